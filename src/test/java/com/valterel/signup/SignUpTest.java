/*
 * Covers trainee and trainer sign-up: the entry screen's buttons, phone prefixes from the country
 * dialog, the city and source pickers, SMS codes read back from the test Backend, and the screens
 * that follow. Tests type into fields and tap through the SignupTestCase helpers. Server calls
 * answer asynchronously, so the tests poll with waitUntil. Several tests turn the Backend down
 * part way through to check that a failed request leaves the form open. The Backend state and the
 * APIManager login carry over to later steps of the same test.
 */
package com.valterel.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.NumberPicker;

import com.valterel.R;
import com.valterel.activities.ConfirmCodeActivity;
import com.valterel.managers.APIManager;
import com.valterel.models.TrainerEntity;
import com.valterel.profilepage.TraineeCompleteProfileActivity;
import com.valterel.profilepage.TrainerWelcomeActivity;
import com.valterel.signuppage.LoginRegisterActivity;
import com.valterel.signuppage.TraineeSignUpActivity;
import com.valterel.signuppage.TrainerSignUpActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import backend.Backend;

public class SignUpTest extends SignupTestCase {

    @Test
    public void traineeSignsUpWithSmsCodeAndReachesProfile() {
        LoginRegisterActivity entry = start(LoginRegisterActivity.class);
        click(entry, R.id.activityLoginRegister_traineeSignUpButton);
        // Captured before follow so the sign-up screen's result code can be passed back to the
        // entry screen, which must then finish.
        Intent forResult = shadowOf(entry).peekNextStartedActivityForResult().intent;
        TraineeSignUpActivity signUp = follow(TraineeSignUpActivity.class);

        String phone = newPhone();
        // The field already holds the country prefix, and the number is appended to it.
        type(signUp, R.id.activitySignUp_phoneTextView, text(signUp, R.id.activitySignUp_phoneTextView) + phone);
        click(signUp, R.id.activitySignUp_verifyButton);
        // The code is sent asynchronously, and the test Backend keys it by the bare phone number.
        waitUntil(() -> Backend.verifyCode(phone) != null);
        type(signUp, R.id.activitySignUp_verifyCodeEditText, Backend.verifyCode(phone));
        // The trailing blank is deliberate; the login at the end uses the password without it.
        type(signUp, R.id.password_txt, "secret1 ");
        click(signUp, R.id.activitySignUp_sendButton);
        waitUntil(signUp::isFinishing);

        Intent next = nextStarted();
        assertEquals(TraineeCompleteProfileActivity.class.getName(), next.getComponent().getClassName());
        // Sign-up also leaves the user logged in as a trainee.
        assertEquals("trainee", APIManager.getInstance().getUsertype());
        shadowOf(entry).receiveResult(forResult, shadowOf(signUp).getResultCode(), null);
        assertTrue(entry.isFinishing());
        logIn(phone, "secret1"); // the login screen trims what is typed
    }

    /** Confirming a code with a trainer logged in, who has no trainee profile, leaves the screen open. */
    @Test
    public void confirmCodeWithoutTraineeProfileKeepsTheScreen() {
        String phone = newPhone();
        // The logged-in user is a trainer, so the code is confirmed without any trainee profile.
        signUpTrainer(phone, "secret1");
        logIn(phone, "secret1");
        ConfirmCodeActivity confirm = start(ConfirmCodeActivity.class);
        type(confirm, R.id.confirmcodeET, "123456");
        click(confirm, R.id.confirmTB);
        // click idles the main looper after tapping, so the screen is checked once the click's
        // work has run.
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void traineeSignUpWithWrongCodeShowsServerMessageAndStaysWhenTheServerIsDown() {
        TraineeSignUpActivity signUp = start(TraineeSignUpActivity.class);
        String phone = newPhone();
        type(signUp, R.id.activitySignUp_phoneTextView, "+86 " + phone);
        // No code was requested for this phone, so the server rejects 000000 and its message is
        // toasted.
        type(signUp, R.id.activitySignUp_verifyCodeEditText, "000000");
        type(signUp, R.id.password_txt, "secret1");
        click(signUp, R.id.activitySignUp_sendButton);
        waitUntil(() -> "Wrong verify code".equals(toast()));
        assertFalse(signUp.isFinishing());

        Backend.setDown(true);
        // With the Backend down, the verify and send requests fail; waiting for the verify button
        // to be enabled again gives the failed requests time to come back.
        click(signUp, R.id.activitySignUp_verifyButton);
        click(signUp, R.id.activitySignUp_sendButton);
        waitUntil(() -> signUp.findViewById(R.id.activitySignUp_verifyButton).isEnabled());
        // One more second of real time lets any late callback run before checking that the screen
        // is still open.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertFalse(signUp.isFinishing());
    }

    @Test
    public void trainerSignsUpWithPickersAndReachesWelcome() {
        LoginRegisterActivity entry = start(LoginRegisterActivity.class);
        click(entry, R.id.activityLoginRegister_trainerSignUpButton);
        TrainerSignUpActivity signUp = follow(TrainerSignUpActivity.class);

        click(signUp, R.id.activityTrainerSignUp_countryTextView);
        // Row 1 of the country dialog sets the +852 prefix in the phone field.
        answerDialog(1, DialogInterface.BUTTON_POSITIVE);
        assertEquals("+852 ", text(signUp, R.id.activityTrainerSignUp_phoneEditText));

        click(signUp, R.id.activityTrainerSignUp_cityEditText);
        Dialog city = latestDialog();
        // Each picker is moved to value 1 through scroll so its change listener runs; the
        // confirmed text joins the three choices with commas.
        scroll(city, R.id.customDialogTimeUtil_hourNumberPicker, 1);
        scroll(city, R.id.customDialogTimeUtil_cityNumberPicker, 1);
        scroll(city, R.id.customDialogTimeUtil_areaNumberPicker, 1);
        city.findViewById(R.id.customDialogTimeUtil_confirmButton).performClick();
        assertEquals("Beijing,Beijing,Dongcheng", text(signUp, R.id.activityTrainerSignUp_cityEditText));

        click(signUp, R.id.activityTrainerSignUp_sourceEditText);
        // Row 2 of the source dialog is Gym.
        answerDialog(2, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Gym", text(signUp, R.id.activityTrainerSignUp_sourceEditText));

        String phone = newPhone();
        // The phone is typed with the prefix chosen above, so the Hong Kong country is the one
        // saved.
        type(signUp, R.id.activityTrainerSignUp_phoneEditText, "+852 " + phone);
        type(signUp, R.id.activityTrainerSignUp_nameEditText, "Coach Wang");
        type(signUp, R.id.activityTrainerSignUp_emailEditText, "wang@example.com");
        type(signUp, R.id.activityTrainerSignUp_passwordEditText, "secret1");
        click(signUp, R.id.activityTrainerSignUp_verifyButton);
        // The code is looked up under the bare number, without the 852 prefix.
        waitUntil(() -> Backend.verifyCode(phone) != null);
        type(signUp, R.id.activityTrainerSignUp_verifyCodeEditText, Backend.verifyCode(phone));
        click(signUp, R.id.activityTrainerSignUp_sendButton);
        waitUntil(signUp::isFinishing);
        // The sign-up screen must finish with result code 9000.
        assertEquals(9000, shadowOf(signUp).getResultCode());

        TrainerWelcomeActivity welcome = follow(TrainerWelcomeActivity.class);
        assertEquals("Hello, Coach Wang!", text(welcome, R.id.hello));
        // The cached profile is refreshed before its fields are read.
        refreshMe();
        TrainerEntity me = APIManager.getInstance().getTrainerEntity();
        // The country comes from the dialog choice, and the phone is stored without its prefix.
        assertEquals("HK", me.getCountry());
        assertEquals(phone, me.getPhone());
        assertEquals("Beijing,Beijing,Dongcheng", me.getAddress());
    }

    @Test
    public void trainerSignUpNeedsEveryFieldAndAProvinceAndStaysWhenTheServerIsDown() {
        TrainerSignUpActivity signUp = start(TrainerSignUpActivity.class);
        click(signUp, R.id.activityTrainerSignUp_cityEditText);
        // Confirming the city dialog without moving any picker is refused with a toast.
        latestDialog().findViewById(R.id.customDialogTimeUtil_confirmButton).performClick();
        assertEquals(signUp.getString(R.string.please_select_the_correct_address), toast());

        type(signUp, R.id.activityTrainerSignUp_phoneEditText, "+86 " + newPhone());
        type(signUp, R.id.activityTrainerSignUp_nameEditText, "Coach Li");
        type(signUp, R.id.activityTrainerSignUp_passwordEditText, "secret1");
        type(signUp, R.id.activityTrainerSignUp_verifyCodeEditText, "123456");
        // Every field except the email is filled; the check runs before any request, so the toast
        // can be read at once.
        click(signUp, R.id.activityTrainerSignUp_sendButton);
        assertEquals(signUp.getString(R.string.please_enter_your_email), toast());

        type(signUp, R.id.activityTrainerSignUp_emailEditText, "li@example.com");
        // The email is filled now, so only the Backend being down keeps the sign-up from going
        // through.
        Backend.setDown(true);
        click(signUp, R.id.activityTrainerSignUp_verifyButton);
        click(signUp, R.id.activityTrainerSignUp_sendButton);
        waitUntil(() -> signUp.findViewById(R.id.activityTrainerSignUp_verifyButton).isEnabled());
        // As in the trainee test, a late failure must not finish the screen within this extra
        // second.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertFalse(signUp.isFinishing());
    }

    /** A row tapped in the country dialog and then cancelled must not change the code stripped from the phone (trainee and trainer). */
    @Test
    public void cancelledCountryKeepsThePhoneCode() {
        TraineeSignUpActivity signUp = start(TraineeSignUpActivity.class);
        click(signUp, R.id.change_country);
        // Row 2 is tapped but Cancel is pressed, so +86 must still be the prefix stripped from the
        // typed number.
        answerDialog(2, DialogInterface.BUTTON_NEGATIVE);
        String phone = newPhone();
        type(signUp, R.id.activitySignUp_phoneTextView, "+86 " + phone);
        click(signUp, R.id.activitySignUp_verifyButton);
        waitUntil(() -> Backend.verifyCode(phone) != null);
        // A code stored under 86 plus the number would mean the prefix was kept.
        assertNull(Backend.verifyCode("86" + phone));

        TrainerSignUpActivity trainer = start(TrainerSignUpActivity.class);
        click(trainer, R.id.activityTrainerSignUp_countryTextView);
        answerDialog(2, DialogInterface.BUTTON_NEGATIVE);
        String other = newPhone();
        type(trainer, R.id.activityTrainerSignUp_phoneEditText, "+86 " + other);
        click(trainer, R.id.activityTrainerSignUp_verifyButton);
        // Polls for either key, so a wrongly kept prefix fails the assert below instead of
        // stalling the wait.
        waitUntil(() -> Backend.verifyCode(other) != null || Backend.verifyCode("86" + other) != null);
        assertNull(Backend.verifyCode("86" + other));
    }

    /** Scrolls a number picker to a value, as a finger does, so its listener hears of it. */
    private static void scroll(Dialog dialog, int id, int value) {
        // NumberPicker.setValue does not call the change listener; the hidden setValueInternal
        // does when its second argument is true.
        ReflectionHelpers.callInstanceMethod(dialog.findViewById(id), "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
        // Checks that the value took; a value outside the picker's range would land on another
        // one.
        assertEquals(value, ((NumberPicker) dialog.findViewById(id)).getValue());
    }
}
