package com.valterel.trainer;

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
import com.valterel.bookingpage.InClassActivity;
import com.valterel.homepage.trainer.TrainerMainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Date;

/** The trainer home's booking list, its task bar and its schedule editor. */
@Config(qualifiers = "h2000dp")
public class TrainerHomeTest extends TrainerTestCase {

    private static final String YESTERDAY = LocalDate.now().minusDays(1).toString();

    private TrainerMainActivity activity;

    private ListView list() {
        return activity.findViewById(R.id.fragmentTrainerHome_mainListView);
    }

    /** Lets the list lay its rows out and returns the row at that position (0 is the header). */
    private View row(int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list().getChildAt(position);
    }

    private void tab(int id) {
        activity.findViewById(id).performClick();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void trainerAcceptsAndRejectsUnconfirmedBookings() throws Exception {
        newTrainer();
        String day = LocalDate.now().plusDays(1).toString();
        String first = book(day, "10:00");
        String second = book(day, "12:00");
        activity = startTrainerMain();
        waitUntil(() -> list().getAdapter().getCount() == 3);
        row(1).findViewById(R.id.itemBookingRecode_trainerAcceptButton).performClick();
        waitUntil(() -> list().getAdapter().getCount() == 2);
        row(1).findViewById(R.id.itemBookingRecode_trainerRejectButton).performClick();
        waitUntil(() -> list().getAdapter().getCount() == 1);
        assertEquals("confirmed", status(first));
        assertEquals("rejected", status(second));

        tab(R.id.fragmentTrainerHomeHead_confirmedButton);
        assertEquals(2, list().getAdapter().getCount());
        assertEquals(activity.getString(R.string.ts_confirmed), text(row(1), R.id.itemBookingRecode_statusTextView));
        assertFalse(row(1).findViewById(R.id.itemBookingRecode_trainerRejectButton).isShown());
        tab(R.id.fragmentTrainerHomeHead_completedButton);
        assertEquals(activity.getString(R.string.ts_rejected), text(row(1), R.id.itemBookingRecode_statusTextView));
        list().performItemClick(row(1), 1, 0);
        Intent detail = nextStarted();
        assertEquals(second, detail.getStringExtra("BOOKING_ID"));
    }

    @Test
    public void lateConfirmedBookingShowsItsTaskBarWhichOpensTheClass() throws Exception {
        newTrainer();
        String id = book(YESTERDAY, "10:00");
        setStatus(id, "status", "confirmed");
        activity = startTrainerMain();
        TextView time = activity.findViewById(R.id.fragmentTrainerHomeHead_timeTaskTextView);
        waitUntil(() -> time.isShown());
        assertEquals(activity.getResources().getColor(R.color.red), time.getCurrentTextColor());
        assertTrue(text(activity.getWindow().getDecorView(), R.id.fragmentTrainerHomeHead_timeTaskContextTextView)
                .contains("Trainee A"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));

        activity.findViewById(R.id.fragmentTrainerHomeHead_timeTaskLayout).performClick();
        Intent inClass = nextStarted();
        assertEquals(InClassActivity.class.getName(), inClass.getComponent().getClassName());
        assertEquals(id, inClass.getStringExtra("BOOKING_ID"));
        assertFalse(inClass.getBooleanExtra("IS_TRAINEE", true));
    }

    @Test
    public void pendingTaskWaitsForTheTraineeToStartTheClass() throws Exception {
        newTrainer();
        String id = book(YESTERDAY, "10:00");
        setStatus(id, "status", "confirmed");
        setStatus(id, "status", "pending");
        activity = startTrainerMain();
        View bar = activity.findViewById(R.id.fragmentTrainerHomeHead_timeTaskLayout);
        waitUntil(() -> bar.isShown());
        bar.performClick();
        setStatus(id, "status", "inprogress");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(id, nextStarted().getStringExtra("BOOKING_ID"));
    }

    @Test
    public void classEndsOnceWhenItsTimeIsUpEvenAfterTheListReloads() throws Exception {
        newTrainer();
        String id = book(YESTERDAY, "10:00");
        String other = book(LocalDate.now().plusDays(1).toString(), "10:00");
        setStatus(id, "status", "confirmed");
        long start = System.currentTimeMillis() - 30 * 60 * 1000 + 3000;
        setStatus(id, "status", "inprogress", "actualStartTime",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ").format(new Date(start)));
        activity = startTrainerMain();
        waitUntil(() -> list().getAdapter().getCount() == 2);
        row(1).findViewById(R.id.itemBookingRecode_trainerAcceptButton).performClick();
        waitUntil(() -> list().getAdapter().getCount() == 1);

        int classes = 0;
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = nextStarted()) != null) {
                classes += next.getComponent().getClassName().equals(InClassActivity.class.getName()) ? 1 : 0;
            }
        }
        assertEquals(1, classes);
        assertEquals("completed", status(id));
        assertEquals("confirmed", status(other));
    }
}
