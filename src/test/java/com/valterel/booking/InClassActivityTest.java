/*
 * Drives the class screen of a booking through its life against the booking service: starting a
 * class on both sides, leaving it mid-class, opening it offline, and rating it once completed.
 * Each test first builds a trainer, a trainee and a booking through the shared BookingTestCase
 * helpers. It then opens InClassActivity with the booking id and a trainee flag as intent extras.
 * Which account is logged in matters, so logIn calls switch users between steps. Waits poll the
 * screen or the service until asynchronous answers arrive.
 */
package com.valterel.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valterel.R;
import com.valterel.bookingpage.BookingContextActivity;
import com.valterel.bookingpage.InClassActivity;
import com.valterel.managers.APIManager;
import com.valterel.models.Booking;
import com.valterel.models.TrainerBookingEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class InClassActivityTest extends BookingTestCase {

    /** The class screen as the home screens open it. */
    static InClassActivity openClass(String bookingId, boolean isTrainee) {
        // Only the booking id and the trainee flag go in as extras; setup() creates, starts and
        // resumes the activity before the caller reads its views.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InClassActivity.class)
                .putExtra(InClassActivity.BOOKING_ID, bookingId)
                .putExtra(InClassActivity.IS_TRAINEE, isTrainee);
        return Robolectric.buildActivity(InClassActivity.class, intent).setup().get();
    }

    /** A trainee books this half hour's class, which the trainer confirms; the trainer stays logged in. */
    private String confirmedClassOfThisHalfHour() throws Exception {
        setUpTrainer();
        // Opening 00:00-23:59 on day(0) puts every half-hour start of today inside the trainer's
        // hours.
        call(l -> APIManager.getInstance().patchTrainerSchedule("{\"my_schedule_list\":{\"" + day(0)
                + "\":[\"00:00-23:59\"]},\"myWeeklyScheduleList\":[]}", l, FAIL));
        signUpTraineeWith(newPhone(), trainerInviteCode);
        Calendar now = Calendar.getInstance();
        // Rounds the start down to the current half hour: at 14:47 the minute gives 47 / 30 * 30 =
        // 30, so "14:30"; at 14:12 it gives "14:00". With a length of 30 minutes, the booked slot
        // contains the present moment.
        return bookConfirmed(day(0), String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE) / 30 * 30), 30, "common");
    }

    /**
     * Clicks start only after the button turns visible, so the click never goes to a hidden
     * button.
     */
    private static void pressStart(InClassActivity activity) {
        View start = activity.findViewById(R.id.activityInClass_startSessionButton);
        waitUntil(() -> start.getVisibility() == View.VISIBLE);
        start.performClick();
    }

    @Test
    public void trainerThenTraineeStartTheClassAndItsTimerRuns() throws Exception {
        String id = confirmedClassOfThisHalfHour();

        InClassActivity trainerScreen = openClass(id, false);
        pressStart(trainerScreen);
        // Advances the main looper 4 s of simulated time so work posted with a delay after the
        // start can run; the test then expects the trainer screen to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitUntil(trainerScreen::isFinishing);

        // The same booking id is now opened with the trainee flag, so the trainee has to be logged
        // in first.
        logIn(traineePhone, PASSWORD);
        InClassActivity traineeScreen = openClass(id, true);
        pressStart(traineeScreen);
        View call110 = traineeScreen.findViewById(R.id.activityInClass_call110Button);
        // The 110 call button turning visible is what the test takes as the trainee's class
        // running.
        waitUntil(() -> call110.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String elapsed = ((TextView) traineeScreen.findViewById(R.id.timeTV)).getText().toString();
        // The timer reads hours, minutes and seconds; after 2 s of simulated time it might read
        // "00:00:02", and the pattern accepts anything under ten minutes.
        assertTrue(elapsed, elapsed.matches("00:0\\d:\\d\\d"));
    }

    /** The class began 29 min 57 s ago; its screen is closed before the 30 minutes are over. */
    @Test
    public void closedClassScreenDoesNotEndTheClass() throws Exception {
        String id = confirmedClassOfThisHalfHour();
        logIn(traineePhone, PASSWORD);
        Booking booking = new Booking();
        booking.setId(id);
        HashMap<String, String> start = new HashMap<>();
        start.put("status", "inprogress");
        // 1797000 ms is 1797 s, that is 29 min 57 s before now; the SSSZ pattern writes
        // milliseconds and a zone offset such as +0800.
        start.put("actualStartTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ").format(new Date(System.currentTimeMillis() - 1797000)));
        // The trainee marks the booking in progress with that start time directly through the
        // service instead of pressing start.
        await(cb -> APIManager.getInstance().updateBooking(booking, start, cb));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InClassActivity.class)
                .putExtra(InClassActivity.BOOKING_ID, id).putExtra(InClassActivity.IS_TRAINEE, true);
        ActivityController<InClassActivity> controller = Robolectric.buildActivity(InClassActivity.class, intent).setup();
        View call110 = controller.get().findViewById(R.id.activityInClass_call110Button);
        waitUntil(() -> call110.getVisibility() == View.VISIBLE);
        // Pausing, stopping and destroying the controller is the screen being closed while the
        // class is still running.
        controller.pause().stop().destroy();
        // Five rounds of 1 s on both the simulated looper clock and the real clock carry the class
        // past its end: 29:57 + 0:05 = 30:02. Looper tasks and real-time requests both get their
        // chance to fire.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(1000);
        }
        List<TrainerBookingEntity> bookings = call(l -> APIManager.getInstance().getTrainerBookings(trainerId, l, FAIL));
        assertEquals("inprogress", bookings.get(0).getStatus());
    }

    @Test
    public void classThatCannotLoadStillLeadsToItsBookingDetail() throws Exception {
        setUpTrainer();
        signUpTraineeWith(newPhone(), trainerInviteCode);
        String id = book(day(1), "09:00", 60, "common");
        // A one-element array, because the lambda given to withoutConnection cannot assign a local
        // variable.
        InClassActivity[] activity = new InClassActivity[1];
        // Opening the screen and awaiting its failure toast both happen inside withoutConnection,
        // so the booking request fails; the link is clicked after the block returns.
        withoutConnection(() -> {
            activity[0] = openClass(id, true);
            waitUntil(() -> "The booking could not be loaded".equals(ShadowToast.getTextOfLatestToast()));
        });
        activity[0].findViewById(R.id.click_to_booking_contextTV).performClick();
        // The booking detail screen still gets the same id under InClassActivity.BOOKING_ID, even
        // though the booking never loaded.
        assertEquals(id, started(BookingContextActivity.class).getStringExtra(InClassActivity.BOOKING_ID));
    }

    @Test
    public void traineeRatesAFinishedClass() throws Exception {
        setUpTrainer();
        signUpTraineeWith(newPhone(), trainerInviteCode);
        String id = bookConfirmed(day(1), "09:00", 60, "common");
        logIn(traineePhone, PASSWORD);
        // The trainee moves the booking to inprogress and then to completed, in that order.
        setStatus(id, "inprogress");
        setStatus(id, "completed");

        InClassActivity activity = openClass(id, true);
        // Opening a completed class as the trainee brings up the rating dialog, where the
        // 60-minute booking shows as "1.0 hours".
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1.0 hours", ((TextView) dialog.findViewById(R.id.duration_TV)).getText().toString());
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) dialog.findViewById(R.id.saySomeThingET)).setText("Great coach");
        dialog.findViewById(R.id.submitTV).performClick();
        waitUntil(activity::isFinishing);

        List<TrainerBookingEntity> bookings = call(l -> APIManager.getInstance().getTrainerBookings(trainerId, l, FAIL));
        // After submit, the service holds status "paid", the stars as the string "4", and the
        // comment.
        assertEquals("paid", bookings.get(0).getStatus());
        assertEquals("4", bookings.get(0).getRating().getStars());
        assertEquals("Great coach", bookings.get(0).getRating().getComment());
    }
}
