/*
 * Drives the login screen the way a user does, through the SignupTestCase helpers, against the
 * test Backend. Each test signs a fresh phone up first, then opens the entry or login screen,
 * types and taps. Server replies arrive asynchronously, so the test waits with waitUntil before
 * checking the next started intent, the latest toast or the refreshed profile. Results are passed
 * back between separately built activities by hand with receiveResult. The WeChat test keeps an
 * ActivityController so the login screen can be paused and resumed around the WeChat screen, and
 * it relies on the APIManager singleton's login state and cached lists from one step to the next.
 */
package com.valterel.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.valterel.R;
import com.valterel.homepage.trainee.TraineeMainActivity;
import com.valterel.homepage.trainer.TrainerMainActivity;
import com.valterel.managers.APIManager;
import com.valterel.profilepage.TrainerWelcomeActivity;
import com.valterel.signuppage.LoginActivity;
import com.valterel.signuppage.LoginRegisterActivity;
import com.valterel.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import backend.Backend;

public class LoginTest extends SignupTestCase {

    @Test
    public void traineeLogsInToMain() {
        String phone = newPhone();
        signUpTrainee(phone, "secret1", "");
        LoginRegisterActivity entry = start(LoginRegisterActivity.class);
        click(entry, R.id.login_btn);
        // Kept so the login screen's result code can be handed back to the entry screen at the
        // end, which must then finish.
        Intent forResult = shadowOf(entry).peekNextStartedActivityForResult().intent;
        LoginActivity login = follow(LoginActivity.class);

        // The phone field starts with only the default country prefix, so the number is typed
        // after it.
        assertEquals("+86 ", text(login, R.id.phone_txt));
        type(login, R.id.phone_txt, "+86 " + phone);
        // With the password still empty, the card that receives taps is not clickable yet.
        assertFalse(login.findViewById(R.id.cardview).isClickable());
        type(login, R.id.password_txt, "secret1");
        click(login, R.id.login_btn);
        // Login answers asynchronously; the screen finishes only once the server accepts.
        waitUntil(login::isFinishing);

        Intent next = nextStarted();
        assertEquals(TraineeMainActivity.class.getName(), next.getComponent().getClassName());
        // The default of true makes this fail unless the extra is present and false.
        assertFalse(next.getBooleanExtra("EXTRA_SHOULD_HIDE_BACK_UP", true));
        shadowOf(entry).receiveResult(forResult, shadowOf(login).getResultCode(), null);
        assertTrue(entry.isFinishing());
    }

    /**
     * The entry screen's first location fix fetches the first page of trainers; a trainer without WeChat data binds it
     * through WeChat (in front of the login screen meanwhile), and login sends the position.
     */
    @Test
    public void trainerBindsWeixinAtFirstLoginOnly() {
        String phone = newMasterTrainer();
        // newMasterTrainer leaves the trainer logged in; logging out makes the entry screen and
        // the login below start without a session.
        APIManager.getInstance().logout();

        Application app = RuntimeEnvironment.getApplication();
        // Location permission is granted first so the simulated fix below can reach the entry
        // screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LoginRegisterActivity entry = start(LoginRegisterActivity.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The trainer list is fetched after the fix arrives, and the freshly made master is
        // expected first on page one.
        waitUntil(() -> APIManager.getInstance().getStorageFirstPageTrainerList() != null);
        assertEquals(phone, APIManager.getInstance().getStorageFirstPageTrainerList().get(0).getPhone());

        click(entry, R.id.login_btn);
        // A controller is kept, unlike with follow, so this screen can be paused and stopped while
        // the WeChat screen runs, then restarted and resumed.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, nextStarted()).setup();
        LoginActivity login = controller.get();
        type(login, R.id.phone_txt, "+86 " + phone);
        type(login, R.id.password_txt, "secret1");
        click(login, R.id.login_btn);
        // A trainer with no WeChat data gets a dialog instead of leaving the screen.
        waitUntil(() -> latestDialog() != null && latestDialog().isShowing());

        // Row -1 picks nothing, so only the positive button is pressed; this starts the binding
        // and shows the loading include.
        answerDialog(-1, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, login.findViewById(R.id.activityBannerLinkDetail_loadInclude).getVisibility());
        controller.pause().stop();
        follow(WXEntryActivity.class);
        controller.restart().resume();
        // Resuming after the WeChat screen lets the login finish and open the trainer welcome
        // screen.
        waitUntil(login::isFinishing);
        assertEquals(TrainerWelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(APIManager.getInstance().isLogged());

        // The second login must go straight to the welcome screen with no dialog, because the
        // WeChat data is bound by now.
        login = start(LoginActivity.class);
        type(login, R.id.phone_txt, "+86 " + phone);
        type(login, R.id.password_txt, "secret1");
        click(login, R.id.login_btn);
        waitUntil(login::isFinishing);
        assertEquals(TrainerWelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The position is saved asynchronously, so the profile is refreshed on each poll until its
        // latitude matches the simulated fix, written as a string.
        waitUntil(() -> {
            refreshMe();
            return "31.2304".equals(APIManager.getInstance().getTrainerEntity().getLatitude());
        });

        TrainerMainActivity main = Robolectric.buildActivity(TrainerMainActivity.class).setup().get();
        // Drains the intents started while the main screen was set up, so that follow below meets
        // the one opened from the drawer.
        while (nextStarted() != null) {
            // the tutorial and the intro
        }
        // Drawer row 4 asks through a dialog before opening WeChat; the WeChat screen then
        // finishes right after setup.
        tapDrawerRow(main, 4);
        waitUntil(() -> latestDialog().isShowing());
        answerDialog(-1, DialogInterface.BUTTON_POSITIVE);
        assertTrue(follow(WXEntryActivity.class).isFinishing());
    }

    @Test
    public void loginUnderAnotherCountryStaysWithMessageAndCountryChangeKeepsNumber() {
        String phone = newPhone();
        signUpTrainee(phone, "secret1", "");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phone_txt, "+86 " + phone);
        click(login, R.id.change_country);
        // Row 1 is Hong Kong: the hint text and the phone prefix both change while the digits
        // stay.
        answerDialog(1, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Not in Hong Kong?", text(login, R.id.country_txt));
        assertEquals("+852 " + phone, text(login, R.id.phone_txt));

        type(login, R.id.password_txt, "secret1");
        // The same digits under +852 are refused with the server's message, and the screen stays
        // open.
        click(login, R.id.login_btn);
        waitUntil(() -> toast() != null);
        assertEquals("Wrong phone number or password", toast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgotPasswordSendsANewOneBySms() {
        String phone = newPhone();
        signUpTrainee(phone, "secret1", "");
        LoginActivity login = start(LoginActivity.class);
        // With only the prefix in the field, forgot password shows the alert instead of calling
        // the server.
        click(login, R.id.forgotPasswordBtn);
        assertEquals(login.getString(R.string.forgot_password_alert), toast());

        type(login, R.id.phone_txt, "+86 " + phone);
        click(login, R.id.forgotPasswordBtn);
        // toast() returns the latest toast, so waiting for any text other than the alert catches
        // the server's reply.
        waitUntil(() -> !login.getString(R.string.forgot_password_alert).equals(toast()));
        assertEquals("A new password has been sent to your phone", toast());
        // The password sent by SMS is read back through Backend.verifyCode and must log in.
        logIn(phone, Backend.verifyCode(phone));
    }
}
