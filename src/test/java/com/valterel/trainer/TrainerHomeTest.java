/*
 * Tests the trainer home fragment of TrainerMainActivity against the backend. Each test creates a
 * trainer and bookings through TrainerTestCase helpers, sets statuses on the server, then starts
 * the main screen. It drives the booking list, header tabs, the time-task bar and the schedule
 * editor, idling the main looper so that posted layouts and timers run. Results are read back from
 * the backend with me(token(...)) or status(id). The activity field must be set by a test before
 * the list, row and tab helpers are used.
 */
package com.valterel.trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.valterel.R;
import com.valterel.bookingpage.InClassActivity;
import com.valterel.homepage.trainer.TrainerHomeFragment;
import com.valterel.homepage.trainer.TrainerMainActivity;
import com.valterel.managers.APIManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/** The trainer home's booking list, its task bar and its schedule editor. */
@Config(qualifiers = "h2000dp")
public class TrainerHomeTest extends TrainerTestCase {

    /**
     * Yesterday's ISO date (yyyy-MM-dd); a booking on it is already past its start.
     */
    private static final String YESTERDAY = LocalDate.now().minusDays(1).toString();

    /**
     * Set by each test, or by openSchedule, before any helper reads it.
     */
    private TrainerMainActivity activity;

    private ListView list() {
        return activity.findViewById(R.id.fragmentTrainerHome_mainListView);
    }

    /** Lets the list lay its rows out and returns the row at that position (0 is the header). */
    private View row(int position) {
        // getChildAt indexes laid-out children, so the tall screen from @Config keeps every row of
        // these short lists on screen and child index equal to adapter position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list().getChildAt(position);
    }

    private void tab(int id) {
        // The 50 ms idle lets the tab's click handlers and posted updates finish before the next
        // lookup.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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
        // A count of 3 is the header plus the two bookings.
        waitUntil(() -> list().getAdapter().getCount() == 3);
        row(1).findViewById(R.id.itemBookingRecode_trainerAcceptButton).performClick();
        // Accepting removes the 10:00 booking from this tab, so row 1 then holds the 12:00 booking
        // that is rejected next.
        waitUntil(() -> list().getAdapter().getCount() == 2);
        row(1).findViewById(R.id.itemBookingRecode_trainerRejectButton).performClick();
        waitUntil(() -> list().getAdapter().getCount() == 1);
        assertEquals("confirmed", status(first));
        assertEquals("rejected", status(second));

        tab(R.id.fragmentTrainerHomeHead_confirmedButton);
        // The confirmed tab holds the header and the accepted booking, which no longer offers a
        // reject button.
        assertEquals(2, list().getAdapter().getCount());
        assertEquals(activity.getString(R.string.ts_confirmed), text(row(1), R.id.itemBookingRecode_statusTextView));
        assertFalse(row(1).findViewById(R.id.itemBookingRecode_trainerRejectButton).isShown());
        tab(R.id.fragmentTrainerHomeHead_completedButton);
        assertEquals(activity.getString(R.string.ts_rejected), text(row(1), R.id.itemBookingRecode_statusTextView));
        // Clicking the rejected row opens its detail screen with that booking's id.
        list().performItemClick(row(1), 1, 0);
        Intent detail = nextStarted();
        assertEquals(second, detail.getStringExtra("BOOKING_ID"));
    }

    @Test
    public void lateConfirmedBookingShowsItsTaskBarWhichOpensTheClass() throws Exception {
        newTrainer();
        String id = book(YESTERDAY, "10:00");
        // Confirming a booking whose start is past makes the header show the task bar in red.
        setStatus(id, "status", "confirmed");
        activity = startTrainerMain();
        TextView time = activity.findViewById(R.id.fragmentTrainerHomeHead_timeTaskTextView);
        waitUntil(() -> time.isShown());
        assertEquals(activity.getResources().getColor(R.color.red), time.getCurrentTextColor());
        assertTrue(text(activity.getWindow().getDecorView(), R.id.fragmentTrainerHomeHead_timeTaskContextTextView)
                .contains("Trainee A"));
        // One second of looper time lets the bar's timer tick, so its text is an hh:mm:ss counter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));

        activity.findViewById(R.id.fragmentTrainerHomeHead_timeTaskLayout).performClick();
        Intent inClass = nextStarted();
        assertEquals(InClassActivity.class.getName(), inClass.getComponent().getClassName());
        assertEquals(id, inClass.getStringExtra("BOOKING_ID"));
        // IS_TRAINEE defaults to true here, so a missing extra also fails.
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
        // The trainee's start is simulated on the server after the bar was tapped; five seconds of
        // looper time let the screen see the change and open the class.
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
        // With an actual start of now − 1,800,000 + 3,000 ms, a 30-minute class ends about 3 s
        // later, inside the 8 s loop below.
        long start = System.currentTimeMillis() - 30 * 60 * 1000 + 3000;
        setStatus(id, "status", "inprogress", "actualStartTime",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ").format(new Date(start)));
        activity = startTrainerMain();
        waitUntil(() -> list().getAdapter().getCount() == 2);
        // Accepting the other booking makes the list reload while the class is running.
        row(1).findViewById(R.id.itemBookingRecode_trainerAcceptButton).performClick();
        waitUntil(() -> list().getAdapter().getCount() == 1);

        int classes = 0;
        // Each pass runs one second of looper time, then sleeps 500 ms real time so backend
        // replies can arrive, and then drains every started intent, counting InClassActivity
        // starts.
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = nextStarted()) != null) {
                classes += next.getComponent().getClassName().equals(InClassActivity.class.getName()) ? 1 : 0;
            }
        }
        // Exactly one class start is expected despite the reload, and only the running booking is
        // completed.
        assertEquals(1, classes);
        assertEquals("completed", status(id));
        assertEquals("confirmed", status(other));
    }

    /** Opens the schedule tab once the trainer's schedule of today is shown. */
    private void openSchedule() throws Exception {
        newTrainer();
        activity = startTrainerMain();
        TextView date = activity.findViewById(R.id.fragmentTrainerHomeHead_dateTextView);
        // The date label reading "today" is the sign that today's schedule has loaded.
        waitUntil(() -> date.getText().toString().equals(activity.getString(R.string.today)));
        tab(R.id.fragmentTrainerHomeHead_scheduleButton);
        assertTrue(activity.findViewById(R.id.fragmentTrainerHomeHead_scheduleLayout).isShown());
    }

    /** Taps a time field and picks that time in its dialog. */
    private void pick(int field, String time) {
        activity.findViewById(field).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.customDialogTimeUtil_hourNumberPicker);
        // The time must be one of the picker's displayed values; its index becomes the picker
        // value.
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(time));
        dialog.findViewById(R.id.customDialogTimeUtil_confirmButton).performClick();
    }

    private void selectDate(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        MaterialCalendarView calendar = activity.findViewById(R.id.fragmentTrainerHomeHead_calendarView);
        ((TrainerHomeFragment) activity.getSupportFragmentManager().findFragmentByTag("HOME"))
                .onDateSelected(calendar, CalendarDay.from(day), true);
    }

    private void save(int toast) {
        // The reset makes the wait below match only the toast of this save; toast is a string
        // resource id.
        ShadowToast.reset();
        tab(R.id.fragmentTrainerHomeHead_saveTextView);
        waitUntil(() -> activity.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void scheduleEditorSavesTheDayAndItsWeeklyRepeat() throws Exception {
        openSchedule();
        pick(R.id.fragmentTrainerHomeHead_start1EditText, "09:00");
        pick(R.id.fragmentTrainerHomeHead_end1EditText, "11:00");
        CheckBox weekly = activity.findViewById(R.id.fragmentTrainerHomeHead_1WeekCheckBox);
        // The weekly checkbox appears only once the first slot has both times, and checking it
        // adds one row to the weekly layout.
        assertTrue(weekly.isShown());
        weekly.performClick();
        LinearLayout rows = activity.findViewById(R.id.fragmentTrainerHomeHead_weeklyScheduleLayout);
        assertEquals(1, rows.getChildCount());
        save(R.string.update_successfully);

        // Weekly entries use DAY_OF_WEEK − 1, so Sunday is 0; on a Wednesday (4) the entry is "3
        // 09:00-11:00".
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        JsonObject me = me(token(trainerPhone, "secret1"));
        assertEquals("[{\"" + LocalDate.now() + "\":[\"09:00-11:00\"]}]", me.get("my_schedule_list").toString());
        assertEquals("[\"" + weekday + " 09:00-11:00\"]", me.get("myWeeklyScheduleList").toString());
    }

    @Test
    public void scheduleNeedsATimeAndADateWithinAWeekAndKeepsAllDay() throws Exception {
        openSchedule();
        // Saving with no slot filled is refused with a prompt.
        save(R.string.please_enter_schedule_time);
        // Tapping the second slot's end before its start shows a prompt at once, without opening a
        // picker.
        activity.findViewById(R.id.fragmentTrainerHomeHead_end2EditText).performClick();
        assertEquals(activity.getString(R.string.please_select_start_time), ShadowToast.getTextOfLatestToast());

        // Eight days ahead is outside the seven-day window, so the save is refused.
        selectDate(8);
        pick(R.id.fragmentTrainerHomeHead_start1EditText, "09:00");
        pick(R.id.fragmentTrainerHomeHead_end1EditText, "11:00");
        save(R.string.can_only_be_modified_within_7_days);

        selectDate(2);
        Switch allDay = activity.findViewById(R.id.fragmentTrainerHomeHead_allDaySwitch);
        // The all-day switch saves that day as the single slot 08:00-22:00.
        allDay.performClick();
        save(R.string.update_successfully);
        String day = LocalDate.now().plusDays(2).toString();
        assertEquals("[{\"" + day + "\":[\"08:00-22:00\"]}]",
                me(token(trainerPhone, "secret1")).get("my_schedule_list").toString());
        // The app's trainer entity must hold the saved schedule before the day is reselected, so
        // the switch is restored from it.
        waitUntil(() -> !APIManager.getInstance().getTrainerEntity().getMy_schedule_list().isEmpty());
        selectDate(2);
        assertTrue(allDay.isChecked());
    }
}
