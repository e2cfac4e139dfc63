package com.valterel.booking;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.valterel.AppTestCase;
import com.valterel.R;
import com.valterel.activities.EntryActivity;
import com.valterel.bookingpage.BookingActivity;
import com.valterel.bookingpage.TrainerActivity;
import com.valterel.homepage.trainee.TraineeMainActivity;
import com.valterel.homepage.trainee.TrainerListAdapter;
import com.valterel.managers.APIManager;
import com.valterel.managers.AppLocationManager;
import com.valterel.models.Booking;
import com.valterel.models.CreateBookingEntity;
import com.valterel.models.InviteCodeEntity;
import com.valterel.models.TrainerEntity;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.function.Consumer;

import backend.Backend;


/** A trainer with skills, prices and a schedule, and a trainee who finds that trainer in the app. */
abstract class BookingTestCase extends AppTestCase {

    static final String PASSWORD = "secret1";
    /** The trainer teaches only tomorrow, 09:00-11:00. */
    static final String SCHEDULE = "09:00-11:00";

    String trainerId;
    String trainerPhone;
    String trainerInviteCode;
    String traineePhone;

    /** "yyyy-MM-dd" of today plus days. */
    static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** Runs an APIManager call that takes a success listener and waits for its answer. */
    @SuppressWarnings("unchecked")
    static <T> T call(Consumer<Response.Listener<T>> request) {
        final Object[] result = new Object[1];
        final boolean[] done = new boolean[1];
        request.accept(r -> {
            result[0] = r;
            done[0] = true;
        });
        waitUntil(() -> done[0]);
        return (T) result[0];
    }

    static final Response.ErrorListener FAIL = e -> {
        throw new AssertionError(e.networkResponse == null ? e.toString() : new String(e.networkResponse.data));
    };

    /** Signs a trainer up and sets name, level, skills, place, prices and tomorrow's schedule as the app's profile screens do. */
    void setUpTrainer() {
        trainerPhone = newPhone();
        signUpTrainer(trainerPhone, PASSWORD);
        logIn(trainerPhone, PASSWORD);
        trainerId = APIManager.getInstance().getUserid();
        trainerInviteCode = this.<InviteCodeEntity>call(l -> APIManager.getInstance().getInviteCode(l, FAIL)).getInvite_code();
        HashMap<String, String> profile = new HashMap<>();
        profile.put("name", "Coach Li");
        profile.put("level_type", "trainer");
        profile.put("skills", "fat-loss,boxing");
        profile.put("latitude", "31.2200");
        profile.put("longitude", "121.5400");
        APIManager.getInstance().patchMeTrainer(profile);
        TrainerEntity prices = new TrainerEntity(false);
        prices.setPrice_list(Arrays.asList("120", "200"));
        prices.setSkills_total_user_list(Arrays.asList("1-4", "5-10"));
        prices.setSkills_site_name_list(Arrays.asList("Century Park", ""));
        prices.setSkills_equipment_name_list(Arrays.asList("", ""));
        call(l -> APIManager.getInstance().patchUpdateTrainer(prices, l, FAIL));
        call(l -> APIManager.getInstance().patchTrainerSchedule("{\"my_schedule_list\":{\"" + day(1) + "\":[\""
                + SCHEDULE + "\"]},\"myWeeklyScheduleList\":[]}", l, FAIL));
        // patchMeTrainer takes no listener: wait until the server holds its skills.
        waitUntil(() -> this.<TrainerEntity>call(l -> APIManager.getInstance()
                .getTrainerTeachSchedule(trainerId, day(1), l, FAIL)).getSkills().size() == 2);
    }

    /** Signs a trainee up through the SMS code, with an invite code (a 200 coupon) or "", and logs in. */
    void signUpTraineeWith(String phone, String inviteCode) throws Exception {
        newProcess();
        traineePhone = phone;
        signUpTrainee(phone, PASSWORD, inviteCode);
        logIn(phone, PASSWORD);
    }

    /** As the logged-in trainee, books fat-loss on that day ("yyyy-MM-dd") and time as BookingActivity sends it. */
    String book(String day, String time, int minutes, String bookingType) {
        CreateBookingEntity e = new CreateBookingEntity(false);
        e.setTrainer(trainerId);
        e.setSkill("fat-loss");
        e.setDuration(String.valueOf(minutes));
        e.setStartTime(day.replace('-', '/') + " " + time);
        e.setPeople("1-4");
        e.setLatitude("31.22");
        e.setLongitude("121.54");
        e.setLocation("Century Park");
        e.setCost("120.0");
        e.setRemained("80.0");
        e.setBookingType(bookingType);
        return this.<CreateBookingEntity>call(l -> APIManager.getInstance().postCreateBooking(e, l, FAIL)).get_id();
    }

    /** As the logged-in trainee, books as {@link #book} does; the trainer then confirms it and stays logged in. */
    String bookConfirmed(String day, String time, int minutes, String bookingType) {
        String id = book(day, time, minutes, bookingType);
        logIn(trainerPhone, PASSWORD);
        setStatus(id, "confirmed");
        return id;
    }

    /** Sets a booking's status through APIManager.updateBooking, as the class screens do, as the logged-in user. */
    static void setStatus(String id, String status) {
        Booking[] booking = new Booking[1];
        APIManager.getInstance().getBookingById(id, new APIManager.BookingCallback() {
            public void success(Booking b) { booking[0] = b; }
            public void error(Exception error) { throw new AssertionError(error); }
        });
        waitUntil(() -> booking[0] != null);
        boolean[] done = new boolean[1];
        HashMap<String, String> map = new HashMap<>();
        map.put("status", status);
        APIManager.getInstance().updateBooking(booking[0], map, new APIManager.GenericCallback() {
            public void success() { done[0] = true; }
            public void error(Exception error) { throw new AssertionError(error); }
        });
        waitUntil(() -> done[0]);
    }

    /** Runs the steps with the backend replacement down, as when the device has no connection, then starts a fresh one. */
    static void withoutConnection(Runnable steps) {
        backend.stop();
        try {
            steps.run();
        } finally {
            backend = Backend.start();
        }
    }

    /** Grants the location permission and feeds the device a fix. */
    static void locate(double latitude, double longitude) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppLocationManager.getInstance().startRequestLocationUpdates();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitUntil(() -> AppLocationManager.getInstance().isLocated());
    }

    /** Starts the app as a logged-in trainee near the trainer and taps the trainer's row in the home list. */
    TrainerActivity openTrainerFromList() throws Exception {
        newProcess();
        locate(31.2300, 121.5400);
        start(EntryActivity.class);
        Intent home = nextStarted();
        Activity main = Robolectric.buildActivity(TraineeMainActivity.class, home).setup().get();
        ListView list = (ListView) main.findViewById(R.id.fragmentSortList_trainerListView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        TrainerListAdapter adapter = (TrainerListAdapter) list.getAdapter();
        int position = 0;
        while (!trainerId.equals(adapter.getItem(position).get_id())) {
            position++;
        }
        View row = adapter.getView(position, null, list);
        row.findViewById(R.id.adapterTrainersList_mainLayout).performClick();
        return Robolectric.buildActivity(TrainerActivity.class, started(TrainerActivity.class)).setup().get();
    }

    /** Taps Book on the trainer's page and opens the booking screen with the intent it sends. */
    BookingActivity openBooking() throws Exception {
        openTrainerFromList().findViewById(R.id.trainer_btn_book).performClick();
        return Robolectric.buildActivity(BookingActivity.class, started(BookingActivity.class)).setup().get();
    }

    /** Shows tomorrow's month on the calendar and taps tomorrow, then waits for the free slots. */
    static void pickTomorrow(Activity activity) throws Exception {
        MaterialCalendarView calendar = (MaterialCalendarView) activity.findViewById(R.id.calendarView);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        calendar.setCurrentDate(tomorrow);
        shadowOf(Looper.getMainLooper()).idle();
        findDay(calendar, CalendarDay.from(tomorrow)).performClick();
        TextView start = (TextView) activity.findViewById(R.id.startTxt);
        waitUntil(() -> "09:00".contentEquals(start.getText()));
    }

    private static View findDay(View root, CalendarDay day) throws Exception {
        if (root.getClass().getSimpleName().equals("DayView") && root.getVisibility() == View.VISIBLE) {
            Method getDate = root.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            return day.equals(getDate.invoke(root)) ? root : null;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findDay(((ViewGroup) root).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The next activity started of that type, skipping others. */
    static Intent started(Class<?> type) {
        Intent[] intent = new Intent[1];
        waitUntil(() -> (intent[0] = nextStarted()) != null && intent[0].getComponent() != null
                && type.getName().equals(intent[0].getComponent().getClassName()));
        return intent[0];
    }

    static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
