package com.valterel.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.valterel.R;
import com.valterel.homepage.trainee.TraineeMainActivity;
import com.valterel.managers.APIManager;
import com.valterel.profilepage.TrainerWelcomeActivity;
import com.valterel.signuppage.LoginActivity;
import com.valterel.signuppage.LoginRegisterActivity;
import com.valterel.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

public class LoginTest extends SignupTestCase {

    @Test
    public void traineeLogsInToMain() {
        String phone = newPhone();
        signUpTrainee(phone, "secret1");
        LoginRegisterActivity entry = start(LoginRegisterActivity.class);
        click(entry, R.id.login_btn);
        Intent forResult = shadowOf(entry).peekNextStartedActivityForResult().intent;
        LoginActivity login = follow(LoginActivity.class);

        assertEquals("+86 ", text(login, R.id.phone_txt));
        type(login, R.id.phone_txt, "+86 " + phone);
        assertFalse(login.findViewById(R.id.cardview).isClickable());
        type(login, R.id.password_txt, "secret1");
        click(login, R.id.login_btn);
        waitUntil(login::isFinishing);

        Intent next = nextStarted();
        assertEquals(TraineeMainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("EXTRA_SHOULD_HIDE_BACK_UP", true));
        shadowOf(entry).receiveResult(forResult, shadowOf(login).getResultCode(), null);
        assertTrue(entry.isFinishing());
    }

    /** A trainer without WeChat data binds it through WeChat (in front of the login screen meanwhile). */
    @Test
    public void trainerBindsWeixinAtFirstLoginOnly() {
        String phone = newPhone();
        signUpTrainer(phone, "secret1");
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        type(login, R.id.phone_txt, "+86 " + phone);
        type(login, R.id.password_txt, "secret1");
        click(login, R.id.login_btn);
        waitUntil(() -> latestDialog() != null && latestDialog().isShowing());

        answerDialog(-1, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, login.findViewById(R.id.activityBannerLinkDetail_loadInclude).getVisibility());
        controller.pause().stop();
        follow(WXEntryActivity.class);
        controller.restart().resume();
        waitUntil(login::isFinishing);
        assertEquals(TrainerWelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(APIManager.getInstance().isLogged());

        login = start(LoginActivity.class);
        type(login, R.id.phone_txt, "+86 " + phone);
        type(login, R.id.password_txt, "secret1");
        click(login, R.id.login_btn);
        waitUntil(login::isFinishing);
        assertEquals(TrainerWelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordStaysWithMessageAndCountryChangeKeepsNumber() {
        String phone = newPhone();
        signUpTrainee(phone, "secret1");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phone_txt, "+86 " + phone);
        click(login, R.id.change_country);
        answerDialog(1, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Not in Hong Kong?", text(login, R.id.country_txt));
        assertEquals("+852 " + phone, text(login, R.id.phone_txt));

        type(login, R.id.password_txt, "wrong");
        click(login, R.id.login_btn);
        waitUntil(() -> toast() != null);
        assertEquals("Wrong phone number or password", toast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgotPasswordSendsANewOneBySms() {
        String phone = newPhone();
        signUpTrainee(phone, "secret1");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.forgotPasswordBtn);
        assertEquals(login.getString(R.string.forgot_password_alert), toast());

        type(login, R.id.phone_txt, "+86 " + phone);
        click(login, R.id.forgotPasswordBtn);
        waitUntil(() -> !login.getString(R.string.forgot_password_alert).equals(toast()));
        assertEquals("A new password has been sent to your phone", toast());
        logIn(phone, Backend.verifyCode(phone));
    }
}
