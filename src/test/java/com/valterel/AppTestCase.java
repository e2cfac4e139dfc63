package com.valterel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valterel.application.FitiApplication;
import com.valterel.homepage.trainee.TraineeBookingRecodeFragment;
import com.valterel.managers.APIManager;
import com.valterel.managers.AppLocationManager;
import com.valterel.managers.WXManager;
import com.valterel.models.TrainerEntity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import backend.Backend;
import de.greenrobot.event.EventBus;

/**
 * Runs the app under Robolectric against the backend replacement, with fresh singletons per test. Conscrypt is
 * off: under it the JDK's HTTPS server of the backend replacement fails its TLS set-up.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static Backend backend;
    private static int phones;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** A new process: the singletons are built again on the new application, the stored files stay. */
    @Before
    public void newProcess() throws Exception {
        setStatic(APIManager.class, "ourInstance", null);
        setStatic(APIManager.class, "mAppContext", FitiApplication.getContext());
        setStatic(AppLocationManager.class, "ourInstance", null);
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(WXManager.class, "handler", null);
        TraineeBookingRecodeFragment.hasAutoBooking = false;
        Backend.setDown(false);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper, where Volley delivers, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static String newPhone() {
        return String.format("1390000%04d", ++phones);
    }

    /** Signs a trainer up through APIManager with the code that the server sends by SMS. */
    protected static void signUpTrainer(String phone, String password) {
        TrainerEntity entity = new TrainerEntity(true);
        entity.setPhone(phone);
        entity.setPassword(password);
        entity.setName("Trainer " + phone);
        entity.setCountry("CN");
        final boolean[] done = new boolean[2];
        APIManager.getInstance().postVerifyCode(entity, r -> done[0] = true, e -> { throw new AssertionError(e); });
        waitUntil(() -> done[0]);
        entity.setVerify_code(Backend.verifyCode(phone));
        APIManager.getInstance().postTrainerSignup(entity, r -> done[1] = true, e -> { throw new AssertionError(e); });
        waitUntil(() -> done[1]);
    }

    /** Signs a trainee up through APIManager with the code that the server sends by SMS, and an invite code or "". */
    protected static void signUpTrainee(String phone, String password, String inviteCode) {
        TrainerEntity entity = new TrainerEntity(true);
        entity.setPhone(phone);
        entity.setPassword(password);
        entity.setInvite_code(inviteCode);
        entity.setCountry("CN");
        final boolean[] done = new boolean[2];
        APIManager.getInstance().postVerifyCode(entity, r -> done[0] = true, e -> { throw new AssertionError(e); });
        waitUntil(() -> done[0]);
        entity.setVerify_code(Backend.verifyCode(phone));
        APIManager.getInstance().postTraineeSignUp(entity, r -> done[1] = true, e -> { throw new AssertionError(e); });
        waitUntil(() -> done[1]);
    }

    /** Logs in and loads /me through APIManager, as the app does after its login screen. */
    protected static void logIn(String phone, String password) {
        final boolean[] done = new boolean[1];
        APIManager.getInstance().login("CN", phone, password, new APIManager.LoginCallback() {
            public void loggedInTrainer() { done[0] = true; }
            public void loggedInTrainee() { done[0] = true; }
            public void error(Exception error) { throw new AssertionError(error); }
        });
        waitUntil(() -> done[0]);
        refreshMe();
    }

    protected static void refreshMe() {
        await(cb -> APIManager.getInstance().refreshMe(cb));
    }

    /** Waits for the call's GenericCallback to succeed. */
    protected static void await(Consumer<APIManager.GenericCallback> call) {
        final boolean[] done = new boolean[1];
        call.accept(new APIManager.GenericCallback() {
            public void success() { done[0] = true; }
            public void error(Exception error) { throw new AssertionError(error); }
        });
        waitUntil(() -> done[0]);
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Opens the main screen's drawer and taps a row (1 is HOME). */
    protected static void tapDrawerRow(Activity activity, int position) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        RecyclerView drawer = activity.findViewById(R.id.navigation_drawer);
        drawer.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        drawer.layout(0, 0, 600, 4000);
        drawer.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the banner pager out and taps its first page. */
    protected static void tapFirstBanner(ViewPager banners) {
        banners.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        banners.layout(0, 0, 600, 300);
        banners.getChildAt(0).findViewById(R.id.adapterBannerImage_imageView).performClick();
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
