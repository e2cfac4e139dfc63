/*
 * Tests the detail screen of a confirmed booking tomorrow at 09:00: what it shows, switching
 * auto-booking, and moving the booking to another start time. The screen is reached from the
 * in-class screen's link or directly with a BOOKING_ID extra. Rescheduling goes through the edit
 * menu's date picker and then a dialog of free start times. The results are read from toasts, the
 * time shown and tomorrow's free slots on the server.
 */
package com.valterel.booking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.valterel.R;
import com.valterel.bookingpage.BookingContextActivity;
import com.valterel.bookingpage.InClassActivity;
import com.valterel.homepage.trainee.TraineeBookingRecodeFragment;
import com.valterel.managers.APIManager;
import com.valterel.models.TrainerEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

import backend.Backend;

public class BookingContextActivityTest extends BookingTestCase {

    private static String text(BookingContextActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the edit menu's date picker and picks tomorrow; the start times of that day come up next. */
    private static void pickTomorrowToReschedule(BookingContextActivity activity) {
        // Confirming a date replaces the picker with the start-time dialog, which the wait detects
        // as a different latest dialog.
        shadowOf(activity).clickMenuItem(R.id.groupDetailMenu_editItem);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // DatePickerDialog counts months from 0 like Calendar, so the values pass across
        // unchanged.
        datePicker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != datePicker);
    }

    @Test
    public void enterpriseTraineeSeesHotelBookingSetsItToAutoBookAndMovesItToAnotherFreeHour() throws Exception {
        setUpTrainer();
        signUpTraineeWith(newPhone(), trainerInviteCode);
        // Only the trainee becomes an enterprise account here. Its id is read while APIManager
        // still holds the trainee's session.
        Backend.setAccountType(APIManager.getInstance().getUserid(), "enterprises");
        // The trainer confirms this booking and stays logged in, so the trainee logs back in next.
        String id = bookConfirmed(day(1), "09:00", 60, "hotel");
        logIn(traineePhone, PASSWORD);
        locate(31.2300, 121.5400);

        InClassActivity inClass = InClassActivityTest.openClass(id, true);
        TextView link = (TextView) inClass.findViewById(R.id.click_to_booking_contextTV);
        // The link is tapped only after the class context text has loaded.
        waitUntil(() -> ((TextView) inClass.findViewById(R.id.contextTV)).length() > 0);
        link.performClick();
        BookingContextActivity activity = Robolectric.buildActivity(BookingContextActivity.class,
                started(BookingContextActivity.class)).setup().get();
        waitUntil(() -> text(activity, R.id.trainer_name_TV).length() > 0);
        assertEquals("Coach Li", text(activity, R.id.trainer_name_TV));
        assertEquals("Fat Loss", text(activity, R.id.class_name_TV));
        assertEquals("1.0 hours", text(activity, R.id.duration_TV));
        // The screen shows the date with slashes, as yyyy/MM/dd.
        assertEquals(day(1).replace('-', '/'), text(activity, R.id.dateTV));
        assertEquals("09:00", text(activity, R.id.timeTV));
        assertEquals("Century Park", text(activity, R.id.addressTV));
        // The screen shows the cost that book() sent, 120.0, unlike the booking screen's "¥
        // 120.00".
        assertEquals("¥120.0", text(activity, R.id.priceTV));

        CheckBox autoBooking = (CheckBox) activity.findViewById(R.id.activityBookingContext_isAutoBookingCheckBox);
        assertEquals(View.VISIBLE, autoBooking.getVisibility());
        autoBooking.performClick();
        waitUntil(() -> "Updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Besides the toast, the change sets the static flag that newProcess clears before each
        // test.
        assertTrue(TraineeBookingRecodeFragment.hasAutoBooking);
        ShadowToast.reset();

        pickTomorrowToReschedule(activity);
        Dialog starts = ShadowDialog.getLatestDialog();
        NumberPicker picker = (NumberPicker) starts.findViewById(R.id.customDialogTimeUtil_hourNumberPicker);
        // This booking holds 09:00-10:00, and 10:00 is the only start left where a one-hour class
        // ends by the 11:00 close.
        assertArrayEquals(new String[]{"10:00"}, picker.getDisplayedValues());
        starts.findViewById(R.id.customDialogTimeUtil_confirmButton).performClick();
        waitUntil(() -> "Updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("10:00", text(activity, R.id.timeTV));
        // After the move, 09:00 and 09:30 are free again and 10:00-11:00 is taken.
        assertEquals(Arrays.asList("09:00", "09:30"), this.<TrainerEntity>call(l -> APIManager.getInstance()
                .getTrainerTeachSchedule(trainerId, day(1), l, FAIL)).getTeach_schedule_list());
    }

    /** The hour offered is taken (here by the trainee, from elsewhere) before the new time is confirmed. */
    @Test
    public void refusedNewTimeGivesWayToTheSavedOne() throws Exception {
        setUpTrainer();
        signUpTraineeWith(newPhone(), trainerInviteCode);
        String id = bookConfirmed(day(1), "09:00", 60, "hotel");
        logIn(traineePhone, PASSWORD);
        BookingContextActivity activity = Robolectric.buildActivity(BookingContextActivity.class,
                new Intent().putExtra("BOOKING_ID", id)).setup().get();
        waitUntil(() -> text(activity, R.id.timeTV).length() > 0);

        pickTomorrowToReschedule(activity);
        // Takes 10:00 through the API between opening the start-time dialog and confirming it, so
        // the server refuses the move.
        book(day(1), "10:00", 60, "common");
        ShadowDialog.getLatestDialog().findViewById(R.id.customDialogTimeUtil_confirmButton).performClick();
        waitUntil(() -> "Update failed".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, the screen shows the saved 09:00 again.
        waitUntil(() -> "09:00".equals(text(activity, R.id.timeTV)));
    }
}
