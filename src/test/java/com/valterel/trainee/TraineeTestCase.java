package com.valterel.trainee;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.valterel.AppTestCase;
import com.valterel.R;
import com.valterel.activities.EntryActivity;
import com.valterel.homepage.trainee.TraineeMainActivity;
import com.valterel.managers.APIManager;
import com.valterel.models.Booking;
import com.valterel.models.CreateBookingEntity;
import com.valterel.models.TrainerEntity;
import com.valterel.models.ZhTwEntity;
import com.valterel.utils.FitiDataUtils;
import com.valterel.wxapi.WXEntryActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;


/** Trainers listed by the backend, a signed-up trainee, and the trainee's start from EntryActivity. */
public abstract class TraineeTestCase extends AppTestCase {

    /**
     * Signs a trainer up and gives the profile a level, a place, a price (or none), the skill fat-loss and a schedule over
     * yesterday and today, as the trainer's own screens do. Returns the trainer's phone; the name is "Trainer " + phone.
     */
    protected static String addTrainer(String level, double lat, double lon, String price) {
        String phone = newPhone();
        signUpTrainer(phone, "secret1");
        logIn(phone, "secret1");
        HashMap<String, String> map = new HashMap<>();
        map.put("level_type", level);
        map.put("latitude", String.valueOf(lat));
        map.put("longitude", String.valueOf(lon));
        map.put("skills", "fat-loss");
        APIManager.getInstance().patchMeTrainer(map);
        TrainerEntity prices = new TrainerEntity(true);
        prices.setPrice_list(price == null ? new ArrayList<>() : Arrays.asList(price));
        final boolean[] done = new boolean[2];
        APIManager.getInstance().patchUpdateTrainer(prices, r -> done[0] = true, e -> { throw new AssertionError(e); });
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        long now = System.currentTimeMillis();
        String schedule = "{\"my_schedule_list\":{\"" + day.format(new Date(now - 86400000L)) + "\":[\"00:00-23:59\"],\""
                + day.format(new Date(now)) + "\":[\"00:00-23:59\"]}}";
        APIManager.getInstance().patchTrainerSchedule(schedule, r -> done[1] = true, e -> { throw new AssertionError(e); });
        waitUntil(() -> done[0] && done[1]);
        waitUntil(() -> {
            refreshMe();
            return level.equals(APIManager.getInstance().getTrainerEntity().getLevel_type());
        });
        return phone;
    }

    protected static String traineePhone;

    /** Signs a trainee up the way TraineeSignUpActivity does, then logs in. */
    protected static void signUpTrainee() {
        String phone = newPhone(), password = "secret1";
        traineePhone = phone;
        signUpTrainee(phone, password, "");
        logIn(phone, password);
    }

    /** A new process of a logged-in trainee: EntryActivity hands on to TraineeMainActivity. */
    protected ActivityController<TraineeMainActivity> launchAsTrainee() throws Exception {
        newProcess();
        start(EntryActivity.class);
        waitUntil(() -> FitiDataUtils.getAppData().contains("shareDialog"));
        Intent next = nextStarted();
        assertEquals(TraineeMainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TraineeMainActivity.class, next).setup();
    }

    protected TraineeMainActivity startAsTrainee() throws Exception {
        return launchAsTrainee().get();
    }

    /** A new trainee's home, found at People's Square, once it lists the trainers near there. */
    protected TraineeMainActivity homeListingTrainers() throws Exception {
        signUpTrainee();
        grantLocation();
        TraineeMainActivity home = startAsTrainee();
        simulateLocation(31.2304, 121.4737);
        ListView list = home.findViewById(R.id.fragmentSortList_trainerListView);
        waitUntil(() -> list.getAdapter() != null);
        return home;
    }

    protected static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    protected static void simulateLocation(double lat, double lon) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    /** The dialog shown last, after the main looper has run. */
    protected static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the WeChat share dialog's button and lets the stand-in WeChat answer through WXEntryActivity. */
    protected static void shareThroughWeChat(AlertDialog shareDialog) {
        assertEquals(APIManager.getInstance().getPlainGson().fromJson(FitiDataUtils.getAppData(), ZhTwEntity.class).getShareDialog(),
                dialogTitle(shareDialog));
        shareDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent answer = startedScreen();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
    }

    protected static String dialogTitle(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    /** The logged-in trainee books a fat-loss class of 30 minutes with the trainer at start; returns the booking. */
    protected static Booking book(String trainerPhone, Date start) {
        logIn(trainerPhone, "secret1");
        String trainerId = APIManager.getInstance().getUserid();
        logIn(traineePhone, "secret1");
        List<String> before = new ArrayList<>();
        for (Booking b : myBookings()) {
            before.add(b.getId());
        }
        CreateBookingEntity entity = new CreateBookingEntity(false);
        entity.setTrainer(trainerId);
        entity.setSkill("fat-loss");
        entity.setStartTime(new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(start));
        entity.setDuration("30");
        entity.setLocation("Century Park");
        final boolean[] done = new boolean[1];
        APIManager.getInstance().postCreateBooking(entity, r -> done[0] = true, e -> { throw new AssertionError(e); });
        waitUntil(() -> done[0]);
        for (Booking b : myBookings()) {
            if (!before.contains(b.getId())) {
                return b;
            }
        }
        throw new AssertionError("no new booking");
    }

    /** The logged-in trainee's bookings, earliest start first. */
    protected static List<Booking> myBookings() {
        final List<Booking> bookings = new ArrayList<>();
        final boolean[] done = new boolean[1];
        APIManager.getInstance().getMyBookingsAsTrainee(new APIManager.ListCallback<Booking>() {
            public void success(List<Booking> list) { bookings.addAll(list); done[0] = true; }
            public void error(Exception error) { throw new AssertionError(error); }
        });
        waitUntil(() -> done[0]);
        return bookings;
    }

    protected static void clickRow(TraineeMainActivity activity, TraineeMainActivity.Section section) {
        tapDrawerRow(activity, section.ordinal() + 1);
    }

    /** The trainer moves the booking on, as the trainer's screens do, and the trainee logs in again. */
    protected static void trainerSets(String trainerPhone, Booking booking, String... statuses) {
        logIn(trainerPhone, "secret1");
        for (String status : statuses) {
            Map<String, String> params = new HashMap<>();
            params.put("status", status);
            await(cb -> APIManager.getInstance().updateBooking(booking, params, cb));
        }
        logIn(traineePhone, "secret1");
    }

    /** The next started screen, past the system's permission requests. */
    protected static Intent startedScreen() {
        Intent intent = nextStarted();
        while (intent != null && intent.getComponent() == null) {
            intent = nextStarted();
        }
        return intent;
    }

    /** The half hour now falls in. */
    protected static Date thisHalfHour() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MINUTE, c.get(Calendar.MINUTE) < 30 ? 0 : 30);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
