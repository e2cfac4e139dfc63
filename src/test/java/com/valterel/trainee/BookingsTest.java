/*
 * Robolectric tests of the trainee's bookings, run against the backend that the TraineeTestCase
 * helpers drive. Each test creates its own trainer and trainee, books and sets statuses through
 * the API, and only then starts the home screen, because the screen reads bookings when it starts.
 * Checks are made by polling with waitUntil until the asynchronous loads show up in the views.
 * Screens that get opened are checked through the intent that startedScreen returns, so no second
 * activity is launched.
 */
package com.valterel.trainee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valterel.R;
import com.valterel.bookingpage.BookingContextActivity;
import com.valterel.bookingpage.InClassActivity;
import com.valterel.homepage.trainee.TraineeMainActivity;
import com.valterel.managers.APIManager;
import com.valterel.models.Booking;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import backend.Backend;

/** The trainee's bookings: the home screen's time task and the booking records section. */
public class BookingsTest extends TraineeTestCase {

    @Test
    public void confirmedClassPastItsStartShowsARedCountdownThatOpensTheClass() throws Exception {
        // Creating the trainer comes before signUpTrainee, so the trainee is the user signed in
        // when book and startAsTrainee run.
        String trainer = addTrainer("master", 31.23, 121.47, "300");
        signUpTrainee();
        Booking booking = book(trainer, thisHalfHour());
        // The booking has to be confirmed before the home screen starts, or there is no confirmed
        // class for the time task to show.
        trainerSets(trainer, booking, "confirmed");

        TraineeMainActivity activity = startAsTrainee();
        View task = activity.findViewById(R.id.includeTimeTask_timeTaskLayout);
        waitUntil(() -> task.getVisibility() == View.VISIBLE);
        TextView time = activity.findViewById(R.id.includeTimeTask_timeTaskTextView);
        assertEquals(activity.getResources().getColor(R.color.red), time.getCurrentTextColor());
        assertEquals(activity.getString(R.string.skill_with_person_at_location, "Fat Loss", "Trainer " + trainer, "Century Park"),
                ((TextView) activity.findViewById(R.id.includeTimeTask_timeTaskContextTextView)).getText().toString());
        // One simulated second on the main looper lets the countdown tick at least once before its
        // text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The text must read hh:mm:ss, and the minutes field is limited to 00 through 29.
        assertTrue(time.getText().toString().matches("\\d\\d:[0-2]\\d:\\d\\d"));

        task.performClick();
        // startedScreen hands back the intent from the click without launching the class screen,
        // so its extras can be checked directly.
        Intent inClass = startedScreen();
        assertEquals(InClassActivity.class.getName(), inClass.getComponent().getClassName());
        assertEquals(booking.getId(), inClass.getStringExtra("BOOKING_ID"));
        assertTrue(inClass.getBooleanExtra("IS_TRAINEE", false));
    }

    @Test
    public void classInProgressPastItsEndIsCompletedAndOpensTheClass() throws Exception {
        String trainer = addTrainer("master", 31.23, 121.47, "300");
        signUpTrainee();
        // The class starts 3600000 ms, one hour, before thisHalfHour, so it is well past its start
        // when the screen opens.
        Date start = new Date(thisHalfHour().getTime() - 3600000L);
        Booking booking = book(trainer, start);
        // Both statuses are set in the order given, confirmed first and then pending.
        trainerSets(trainer, booking, "confirmed", "pending");
        Map<String, String> params = new HashMap<>();
        params.put("status", "inprogress");
        // actualStartTime is sent as text in this pattern, with a US locale so the digits and zone
        // offset do not depend on the machine's locale.
        params.put("actualStartTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US).format(start));
        await(cb -> APIManager.getInstance().updateBooking(booking, params, cb));

        TraineeMainActivity activity = startAsTrainee();
        View task = activity.findViewById(R.id.includeTimeTask_timeTaskLayout);
        waitUntil(() -> task.getVisibility() == View.VISIBLE);
        // No click is made here, so the screen must open the class by itself within a simulated
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A one-element array holds the intent because the lambda cannot assign a local variable.
        Intent[] inClass = new Intent[1];
        waitUntil(() -> (inClass[0] = startedScreen()) != null);
        assertEquals(InClassActivity.class.getName(), inClass[0].getComponent().getClassName());
        assertEquals(booking.getId(), inClass[0].getStringExtra("BOOKING_ID"));
        // The trainee's only booking must now be completed, so the screen also sends the status
        // change.
        assertEquals("completed", myBookings().get(0).getStatus_string());
    }

    @Test
    public void bookingRecordsListUnconfirmedFirstAndFilterByStatus() throws Exception {
        String trainer = addTrainer("master", 31.23, 121.47, "300");
        signUpTrainee();
        // The waiting booking starts two hours (7200000 ms) before thisHalfHour and stays
        // unconfirmed. The confirmed one starts three hours (10800000 ms) before it.
        Booking waiting = book(trainer, new Date(thisHalfHour().getTime() - 7200000L));
        Booking confirmed = book(trainer, new Date(thisHalfHour().getTime() - 10800000L));
        trainerSets(trainer, confirmed, "confirmed");

        TraineeMainActivity activity = startAsTrainee();
        clickRow(activity, TraineeMainActivity.Section.REQUEST_HISTORY);
        ListView list = activity.findViewById(R.id.fragmentTraineeBookingRecode_bookingsListView);
        // Two adapter rows are expected: the disabled header at position 0 and one booking at
        // position 1.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertFalse("a tap on the header is no booking", list.getAdapter().isEnabled(0));
        // Position 1 is the first booking row. It must be the unconfirmed one, even though the
        // confirmed booking exists too.
        list.performItemClick(null, 1, 0);
        Intent detail = startedScreen();
        assertEquals(BookingContextActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(waiting.getId(), detail.getStringExtra("BOOKING_ID"));

        // The status buttons change which bookings the same ListView shows, so position 1 now
        // holds the confirmed booking.
        activity.findViewById(R.id.fragmentTrainerHomeHead_confirmedButton).performClick();
        list.performItemClick(null, 1, 0);
        assertEquals(confirmed.getId(), startedScreen().getStringExtra("BOOKING_ID"));
        activity.findViewById(R.id.fragmentTrainerHomeHead_cancelledButton).performClick();
        // No booking was cancelled, and the list keeps a single row.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void bookingsFailingAfterTheHomeIsClosedChangeNothing() throws Exception {
        signUpTrainee();
        ActivityController<TraineeMainActivity> home = launchAsTrainee();
        // From here on every backend call fails, including the ones the home screen started while
        // launching.
        Backend.setDown(true);
        // The full lifecycle runs down to destroy while those calls are still pending.
        home.pause().stop().start().pause().stop().destroy();
        // Waiting one wall-clock second lets the failures arrive after destruction while the test
        // is still running. The test passes if nothing throws in that time.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
    }
}
