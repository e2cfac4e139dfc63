/*
 * Robolectric tests that drive the trainer home against the server reached through
 * TrainerTestCase's HTTP helpers. Each test makes a trainer, approved or not, starts the home
 * through the entry activity, and then checks which activities were launched by draining the
 * shadow activity's queue of started intents. Because started() empties that queue, each assertion
 * sees only the launches made since the previous drain. The `activity` field must be set before
 * waitStarted() is called, since it watches that activity's shadow.
 */
package com.valterel.trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.valterel.R;
import com.valterel.activities.DeepLinkActivity;
import com.valterel.activities.LeadingActivity;
import com.valterel.activities.TrainerTutorialActivity;
import com.valterel.grouppage.GroupActivity;
import com.valterel.homepage.QRcodeActivity;
import com.valterel.homepage.trainer.TrainerMainActivity;
import com.valterel.managers.APIManager;
import com.valterel.profilepage.TrainerWelcomeActivity;
import com.valterel.signuppage.LoginRegisterActivity;
import com.valterel.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The trainer home's shell: first-run screens, the drawer's sections and the deep link. */
@Config(qualifiers = "h2000dp")
public class TrainerMainTest extends TrainerTestCase {

    /**
     * A scanned text made of this prefix plus a code is accepted by the scanner, and the code
     * after it (here "abc123") becomes the trainer's "source" on the server.
     */
    private static final String SIGNUP = "http://www.trainerapp.example/zh/signup/";

    private TrainerMainActivity activity;

    /**
     * Rethrows any failure as an AssertionError so that the call can sit inside a waitUntil
     * lambda, which cannot throw checked exceptions.
     */
    private static String source(String token) {
        try {
            return me(token).get("source").getAsString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Pops intents until nextStarted() returns null, so a later call sees only newer launches.
     */
    private static List<String> started() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = nextStarted()) != null; ) {
            // An intent with no component, such as the share chooser, is recorded by its action
            // (e.g. Intent.ACTION_CHOOSER) instead of a class name.
            names.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        }
        return names;
    }

    /**
     * Keeps the activity in the field because waitStarted() reads that activity's shadow.
     */
    private TrainerMainActivity createTrainerMain() {
        activity = Robolectric.buildActivity(TrainerMainActivity.class).setup().get();
        return activity;
    }

    /** Waits for the next started activity and returns the activities started until then. */
    private List<String> waitStarted() {
        // Only peeks at the next intent so that started() still collects it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return started();
    }

    @Test
    public void unapprovedTrainerGetsTheTutorialAndTheIntroUntilSkipped() throws Exception {
        newTrainer();
        startTrainerMain();
        createTrainerMain();
        // startTrainerMain() already drained its own launches, so this list holds only what the
        // second home creation started. This shows that the tutorial and the intro come back until
        // they are dismissed.
        List<String> again = started();
        assertTrue(again.contains(TrainerTutorialActivity.class.getName()));
        assertTrue(again.contains(LeadingActivity.class.getName()));

        TrainerTutorialActivity tutorial = Robolectric.buildActivity(TrainerTutorialActivity.class).setup().get();
        ViewPager pages = tutorial.findViewById(R.id.activityTrainerTutorial_viewPager);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(tutorial.getString(R.string.trainer_tutorial_title_1),
                ((TextView) pages.getChildAt(0).findViewById(R.id.title)).getText().toString());
        tutorial.findViewById(R.id.activityTrainerTutorial_closeButton).performClick();
        assertTrue(tutorial.isFinishing());

        LeadingActivity intro = Robolectric.buildActivity(LeadingActivity.class).setup().get();
        ViewPager slides = intro.findViewById(R.id.container);
        // The intro's button row stays hidden until the third slide, index 2.
        assertFalse(intro.findViewById(R.id.buttonLayout).isShown());
        slides.setCurrentItem(2);
        assertTrue(intro.findViewById(R.id.buttonLayout).isShown());
        intro.findViewById(R.id.skipBT).performClick();
        assertTrue(intro.isFinishing());
        // After the intro is skipped, a fresh home no longer starts it, though the tutorial may
        // still appear.
        createTrainerMain();
        assertFalse(started().contains(LeadingActivity.class.getName()));
    }

    @Test
    public void approvedTrainerGoesStraightToTheHome() throws Exception {
        newTrainer(true);
        startTrainerMain();
        createTrainerMain();
        assertFalse(started().contains(TrainerTutorialActivity.class.getName()));
    }

    @Test
    public void drawerShowsTheTrainerAndOpensGroupProfileAndFaq() throws Exception {
        newTrainer(true);
        activity = startTrainerMain();
        RecyclerView drawer = activity.findViewById(R.id.navigation_drawer);
        // Lets the main looper run for 50 ms so the drawer header is bound before it is read. Row
        // 0 is that header.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        TextView name = drawer.getChildAt(0).findViewById(R.id.nav_header_txt_name);
        assertEquals("Trainer " + trainerPhone, name.getText().toString());

        // Drawer rows are addressed by position: 2 group, 3 profile, 4 share, 5 FAQ, 6 scanner, 7
        // log out.
        tapDrawerRow(activity, 2);
        assertEquals(List.of(GroupActivity.class.getName()), waitStarted());
        tapDrawerRow(activity, 3);
        assertEquals(List.of(TrainerWelcomeActivity.class.getName()), waitStarted());
        tapDrawerRow(activity, 5);
        // FAQ does not start an activity. It swaps the visible fragment from "HOME" to "FAQ" and
        // retitles the toolbar.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("FAQ").isVisible());
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("HOME").isVisible());
        assertEquals(activity.getString(R.string.nav_faq), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void drawerSharesTheInviteCodeScansAndLogsOut() throws Exception {
        newTrainer(true);
        activity = startTrainerMain();
        // Sharing is done twice. The reset makes getLatestDialog() return only this round's
        // dialog, and each confirmed share starts a WXEntryActivity that finishes at once.
        for (int share = 0; share < 2; share++) {
            ShadowDialog.reset();
            tapDrawerRow(activity, 4);
            waitUntil(() -> ShadowDialog.getLatestDialog() != null);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertTrue(Robolectric.buildActivity(WXEntryActivity.class, nextStarted()).setup().get().isFinishing());
        }

        // With the camera granted, two taps queue two scanner intents: nextStarted() consumes the
        // first and getNextStartedActivity() the second.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tapDrawerRow(activity, 6);
        tapDrawerRow(activity, 6);
        assertEquals(QRcodeActivity.class.getName(), nextStarted().getComponent().getClassName());
        Intent scanner = shadowOf(activity).getNextStartedActivity();
        assertEquals(QRcodeActivity.class.getName(), scanner.getComponent().getClassName());
        QRcodeActivity scan = Robolectric.buildActivity(QRcodeActivity.class, scanner).setup().get();
        QRCodeReaderView camera = scan.findViewById(R.id.qrdecoderview);
        // A text without the signup prefix shows an error dialog. A valid code decoded while that
        // dialog is up does not finish the scanner; once the dialog is dismissed and the looper is
        // idled, the same code does.
        camera.onFrameDecoded("http://www.elsewhere.example/");
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        camera.onFrameDecoded(SIGNUP + "abc123");
        assertFalse(scan.isFinishing());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        camera.onFrameDecoded(SIGNUP + "abc123");
        assertTrue(scan.isFinishing());
        String token = token(trainerPhone, "secret1");
        // The server records the source after the scanner finishes, so the test polls until it is
        // set.
        waitUntil(() -> source(token).equals("abc123"));

        // Logging out starts only the login screen, finishes the home and clears the API session.
        tapDrawerRow(activity, 7);
        assertEquals(List.of(LoginRegisterActivity.class.getName()), waitStarted());
        assertTrue(activity.isFinishing());
        assertFalse(APIManager.getInstance().isLogged());
    }

    @Test
    public void deepLinkOpensTheTrainerHomeWhichOffersToShareTheApp() throws Exception {
        newTrainer(true);
        // The deep link makes DeepLinkActivity finish and forward to the home with the "SCHEME"
        // extra set to true.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("valterel://share"));
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        assertTrue(deepLink.isFinishing());
        Intent home = nextStarted();
        assertEquals(TrainerMainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("SCHEME", false));

        // Only create() is run. With "SCHEME" set, the home finishes straight away and opens the
        // share chooser.
        TrainerMainActivity main = Robolectric.buildActivity(TrainerMainActivity.class, home).create().get();
        assertTrue(main.isFinishing());
        assertTrue(started().contains(Intent.ACTION_CHOOSER));
    }
}
