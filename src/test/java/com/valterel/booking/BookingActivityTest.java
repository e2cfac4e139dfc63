/*
 * Drives the booking screen as a trainee against the backend replacement and then checks the
 * server's state. Each test sets up the trainer, signs up a trainee with the trainer's invite code
 * or none, opens the booking screen through the trainer list and picks tomorrow. Booking goes
 * through the terms box, the Book button, a dialog and a simulated WeChat share answer. Outcomes
 * are read from toasts, the Book button's enabled state, tomorrow's free slots and the trainee's
 * balance after a fresh login.
 */
package com.valterel.booking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.valterel.R;
import com.valterel.bookingpage.BookingActivity;
import com.valterel.managers.APIManager;
import com.valterel.models.TrainerEntity;
import com.valterel.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import backend.Backend;

public class BookingActivityTest extends BookingTestCase {

    /** Alipay as it answers a paid order. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        @Implementation
        protected String pay(String orderInfo, boolean showPayLoading) {
            return "9000";
        }
    }

    private static String text(BookingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * With the 09:00-11:00 schedule untouched this lists 09:00, 09:30, 10:00 and 10:30; a one-hour
     * booking at 09:00 removes the first two.
     */
    private List<String> freeSlotsTomorrow() {
        return this.<TrainerEntity>call(l -> APIManager.getInstance()
                .getTrainerTeachSchedule(trainerId, day(1), l, FAIL)).getTeach_schedule_list();
    }

    /** Ticks the terms, taps Book, and answers the free-class share the way WeChat does. */
    private static void bookAndShare(BookingActivity activity) {
        ((CheckBox) activity.findViewById(R.id.termsCheckbox)).setChecked(true);
        // Book shows an AlertDialog first, and its positive button leads on to the WeChat share.
        activity.findViewById(R.id.bookBtn).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Building WXEntryActivity from the intent the app started hands it to WXManager's
        // handler, as WeChat's own answer would.
        Robolectric.buildActivity(WXEntryActivity.class, started(WXEntryActivity.class)).setup();
    }

    private static void installAlipay() {
        // Registers a package under Alipay's package name with the shadow package manager, so the
        // app finds Alipay installed.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        alipay.applicationInfo = new ApplicationInfo();
        alipay.applicationInfo.packageName = alipay.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
    }

    @Test
    public void traineeWithCouponBooksTomorrowFromBalance() throws Exception {
        setUpTrainer();
        signUpTraineeWith(newPhone(), trainerInviteCode);
        BookingActivity activity = openBooking();
        pickTomorrow(activity);
        // The 09:00 start and a one-hour length give a 10:00 end, priced at the trainer's first
        // price of 120.
        assertEquals("10:00", text(activity, R.id.endTxt));
        assertEquals("¥ 120.00", text(activity, R.id.activityBooking_priceTextView));

        bookAndShare(activity);
        waitUntil(activity::isFinishing);
        assertEquals("Booking made", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("10:00", "10:30"), freeSlotsTomorrow());
        logIn(traineePhone, PASSWORD);
        // The invite code gave a 200 coupon, so 200 minus the 120 lesson leaves 80.
        assertEquals(80.0, Double.parseDouble(APIManager.getInstance().getTraineeEntity().getRecharge_value()), 0);
    }

    /** The slot is taken (here by the trainee, from elsewhere) after the screen loaded it, so the server refuses it. */
    @Test
    public void refusedBookingLeavesTheBalance() throws Exception {
        setUpTrainer();
        signUpTraineeWith(newPhone(), trainerInviteCode);
        BookingActivity activity = openBooking();
        pickTomorrow(activity);
        // Takes 09:00 through the API while the screen still shows it free, so the server refuses
        // the screen's request.
        book(day(1), "09:00", 60, "common");

        bookAndShare(activity);
        waitUntil(() -> "The trainer is not available at that time".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.bookBtn).isEnabled());
        logIn(traineePhone, PASSWORD);
        // The full 200 remains because the refused booking charged nothing.
        assertEquals(200.0, Double.parseDouble(APIManager.getInstance().getTraineeEntity().getRecharge_value()), 0);
    }

    @Test
    public void bookingWithoutConnectionOrWithTheServerDownIsToldAndMayTryAgain() throws Exception {
        setUpTrainer();
        signUpTraineeWith(newPhone(), trainerInviteCode);
        BookingActivity activity = openBooking();
        pickTomorrow(activity);
        ((CheckBox) activity.findViewById(R.id.termsCheckbox)).setChecked(true);
        activity.findViewById(R.id.bookBtn).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // The first attempt meets the backend replacement answering as down, and the second meets
        // it stopped altogether; after each, Book must be enabled again.
        Backend.setDown(true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Robolectric.buildActivity(WXEntryActivity.class, started(WXEntryActivity.class)).setup();
        waitUntil(() -> "Booking failed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.bookBtn).isEnabled());

        Backend.setDown(false);
        // Clears the old toast so the wait below sees only a new one, and keeps the old dialog so
        // the new one can be told apart.
        ShadowToast.reset();
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.bookBtn).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        withoutConnection(() -> {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Robolectric.buildActivity(WXEntryActivity.class, started(WXEntryActivity.class)).setup();
            waitUntil(() -> "Booking failed".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertTrue(activity.findViewById(R.id.bookBtn).isEnabled());
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void traineeWithoutBalancePaysWithAlipay() throws Exception {
        setUpTrainer();
        // Without an invite code there is no coupon, so the trainee has no balance to pay from.
        signUpTraineeWith(newPhone(), "");
        installAlipay();
        BookingActivity activity = openBooking();
        pickTomorrow(activity);

        bookAndShare(activity);
        waitUntil(activity::isFinishing);
        // Tomorrow's 09:00 and 09:30 are gone, which shows that the booking was made after the
        // shadowed payment.
        assertEquals(Arrays.asList("10:00", "10:30"), freeSlotsTomorrow());
    }

    @Test
    public void unpaidOrderBooksNothingAndLetsTheTraineeTryAgain() throws Exception {
        setUpTrainer();
        signUpTraineeWith(newPhone(), "");
        BookingActivity activity = openBooking();
        pickTomorrow(activity);

        // With the terms unticked, Book is refused with a toast.
        activity.findViewById(R.id.bookBtn).performClick();
        assertEquals("Please accept the terms", ShadowToast.getTextOfLatestToast());

        bookAndShare(activity);
        // With no Alipay package installed, the app reports this and the same screen stays usable.
        waitUntil(() -> "Alipay is not available".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.bookBtn).isEnabled());

        installAlipay();
        bookAndShare(activity);
        // Alipay is installed but PayTask is not shadowed here, and the app reports the payment as
        // cancelled; nothing is booked, so all four slots stay free.
        waitUntil(() -> "Payment cancelled".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.bookBtn).isEnabled());
        assertFalse(activity.isFinishing());
        assertEquals(Arrays.asList("09:00", "09:30", "10:00", "10:30"), freeSlotsTomorrow());
    }

    @Test
    public void enterpriseTraineeWithoutBalanceIsToldAndMayTryAgain() throws Exception {
        setUpTrainer();
        // Both accounts become enterprise accounts. The trainee's id is read right after sign-up,
        // while APIManager still holds the trainee, and the new login loads the changed type.
        Backend.setAccountType(trainerId, "enterprises");
        signUpTraineeWith(newPhone(), "");
        Backend.setAccountType(APIManager.getInstance().getUserid(), "enterprises");
        logIn(traineePhone, PASSWORD);
        BookingActivity activity = openBooking();
        pickTomorrow(activity);
        ((TextView) activity.findViewById(R.id.addressET)).setText("Office 12F");
        // Clears earlier toasts so the wait below matches only the toast from this booking.
        ShadowToast.reset();

        bookAndShare(activity);
        // The expected text comes from the app's string resource, so the test follows any change
        // to its wording.
        waitUntil(() -> activity.getString(R.string.message_enterprises_recharge_value_lack).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.bookBtn).isEnabled());
        assertEquals(Arrays.asList("09:00", "09:30", "10:00", "10:30"), freeSlotsTomorrow());
    }

    @Test
    public void halfHourEndHalvesThePrice() throws Exception {
        setUpTrainer();
        signUpTraineeWith(newPhone(), "");
        BookingActivity activity = openBooking();
        pickTomorrow(activity);

        // The end-time dialog offers lengths, not clock times. Index 0, half an hour, moves the
        // end from 10:00 to 09:30 and halves 120 to 60.
        activity.findViewById(R.id.endTxt).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.customDialogTimeUtil_hourNumberPicker);
        assertArrayEquals(new String[]{"0.5 hours", "1.0 hours"}, picker.getDisplayedValues());
        picker.setValue(0);
        dialog.findViewById(R.id.customDialogTimeUtil_confirmButton).performClick();
        assertEquals("09:30", text(activity, R.id.endTxt));
        assertEquals("¥ 60.00", text(activity, R.id.activityBooking_priceTextView));
    }
}
