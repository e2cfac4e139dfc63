package com.valterel.trainee;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.location.Location;
import android.location.LocationManager;

import android.widget.TextView;

import com.valterel.AppTestCase;
import com.valterel.R;
import com.valterel.activities.EntryActivity;
import com.valterel.homepage.trainee.TraineeMainActivity;
import com.valterel.managers.APIManager;
import com.valterel.models.TrainerEntity;
import com.valterel.models.ZhTwEntity;
import com.valterel.utils.FitiDataUtils;
import com.valterel.wxapi.WXEntryActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;

import backend.Backend;

/** Trainers listed by the backend, a signed-up trainee, and the trainee's start from EntryActivity. */
public abstract class TraineeTestCase extends AppTestCase {

    /** Signs a trainer up and gives the profile a level, a place and a price, as the trainer's own screens do. */
    protected static String addTrainer(String level, double lat, double lon, String price) {
        String phone = newPhone();
        signUpTrainer(phone, "secret1");
        logIn(phone, "secret1");
        HashMap<String, String> map = new HashMap<>();
        map.put("level_type", level);
        map.put("latitude", String.valueOf(lat));
        map.put("longitude", String.valueOf(lon));
        APIManager.getInstance().patchMeTrainer(map);
        TrainerEntity prices = new TrainerEntity(true);
        prices.setPrice_list(Arrays.asList(price));
        final boolean[] done = new boolean[1];
        APIManager.getInstance().patchUpdateTrainer(prices, r -> done[0] = true, e -> { throw new AssertionError(e); });
        waitUntil(() -> done[0]);
        waitUntil(() -> {
            logIn(phone, "secret1");
            return level.equals(APIManager.getInstance().getTrainerEntity().getLevel_type());
        });
        return "Trainer " + phone;
    }

    /** Signs a trainee up the way TraineeSignUpActivity does, then logs in. */
    protected static void signUpTrainee(String phone, String password) {
        TrainerEntity entity = new TrainerEntity(true);
        entity.setPhone(phone);
        entity.setPassword(password);
        entity.setCountry("CN");
        final boolean[] done = new boolean[2];
        APIManager.getInstance().postVerifyCode(entity, r -> done[0] = true, e -> { throw new AssertionError(e); });
        waitUntil(() -> done[0]);
        entity.setVerify_code(Backend.verifyCode(phone));
        APIManager.getInstance().postTraineeSignUp(entity, r -> done[1] = true, e -> { throw new AssertionError(e); });
        waitUntil(() -> done[1]);
        logIn(phone, password);
    }

    /** A new process of a logged-in trainee: EntryActivity hands on to TraineeMainActivity. */
    protected TraineeMainActivity startAsTrainee() throws Exception {
        newProcess();
        start(EntryActivity.class);
        waitUntil(() -> FitiDataUtils.getAppData().contains("shareDialog"));
        Intent next = nextStarted();
        assertEquals(TraineeMainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TraineeMainActivity.class, next).setup().get();
    }

    protected static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    protected static void simulateLocation(double lat, double lon) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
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
        assertEquals(APIManager.getInstance().getG().fromJson(FitiDataUtils.getAppData(), ZhTwEntity.class).getShareDialog(),
                dialogTitle(shareDialog));
        shareDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent answer = nextStarted();
        while (answer.getComponent() == null) {
            answer = nextStarted();
        }
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
    }

    protected static String dialogTitle(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    protected static void refreshMe() {
        final boolean[] done = new boolean[1];
        APIManager.getInstance().refreshMe(new APIManager.GenericCallback() {
            public void success() { done[0] = true; }
            public void error(Exception error) { throw new AssertionError(error); }
        });
        waitUntil(() -> done[0]);
    }
}
