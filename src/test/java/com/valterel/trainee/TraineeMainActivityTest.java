/*
 * Drives the trainee's home screen through Robolectric against the backend. Each test signs a
 * trainee up, reaches TraineeMainActivity through the TraineeTestCase helpers, then taps drawer
 * rows, the toolbar map item or permission callbacks. It then checks the screen that was started,
 * the fragment shown, or the row the trainer list binds. Started intents are read in the order
 * they were started, through startedScreen, which skips intents without a component. Each
 * assertion therefore consumes the next real screen, and the steps must stay in their order.
 */
package com.valterel.trainee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.valterel.R;
import com.valterel.activities.EntryActivity;
import com.valterel.grouppage.GroupActivity;
import com.valterel.homepage.FAQFragment;
import com.valterel.homepage.InviteCodeActivity;
import com.valterel.homepage.QRcodeActivity;
import com.valterel.homepage.trainee.MapPatternActivity;
import com.valterel.homepage.trainee.TraineeBookingRecodeFragment;
import com.valterel.homepage.trainee.TraineeMainActivity;
import com.valterel.managers.APIManager;
import com.valterel.managers.AppLocationManager;
import com.valterel.models.ZhTwEntity;
import com.valterel.profilepage.TraineeCompleteProfileActivity;
import com.valterel.profilepage.TraineeEditSkillActivity;
import com.valterel.signuppage.LoginRegisterActivity;
import com.valterel.utils.FitiDataUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The trainee's main screen: drawer sections, toolbar map, location prompt, invite share after skill selection. */
public class TraineeMainActivityTest extends TraineeTestCase {

    /**
     * Class name of the next started screen that has a component; use it only where a start is
     * expected, since startedScreen returns null when none is left.
     */
    private static String next() {
        return startedScreen().getComponent().getClassName();
    }

    @Test
    public void drawerRowsOpenTheirSections() throws Exception {
        signUpTrainee();
        // Camera and location are granted before the launch, so the scanner row and the map item
        // can start their screens right away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        grantLocation();
        TraineeMainActivity activity = startAsTrainee();

        // clickRow taps drawer row Section.ordinal() + 1, so the Section order has to match the
        // drawer's rows.
        clickRow(activity, TraineeMainActivity.Section.GROUP);
        assertEquals(GroupActivity.class.getName(), next());
        clickRow(activity, TraineeMainActivity.Section.PROFILE);
        assertEquals(TraineeCompleteProfileActivity.class.getName(), next());
        clickRow(activity, TraineeMainActivity.Section.INVITE);
        assertEquals(InviteCodeActivity.class.getName(), next());
        clickRow(activity, TraineeMainActivity.Section.SCANNER);
        // The scanner intent is kept to read its extra; getBooleanExtra defaults to true here, so
        // a missing RESOURCE extra also fails the check.
        Intent scanner = startedScreen();
        assertEquals(QRcodeActivity.class.getName(), scanner.getComponent().getClassName());
        assertFalse(scanner.getBooleanExtra("RESOURCE", true));
        // A second tap must open the scanner again, not just the first time.
        clickRow(activity, TraineeMainActivity.Section.SCANNER);
        assertEquals(QRcodeActivity.class.getName(), next());

        // In-activity sections swap fragments by tag: the new one is added and the previous one
        // hidden, so each isHidden check depends on which section was shown just before.
        clickRow(activity, TraineeMainActivity.Section.REQUEST_HISTORY);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("REQUEST_HISTORY") instanceof TraineeBookingRecodeFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("HOME").isHidden());
        clickRow(activity, TraineeMainActivity.Section.FAQ);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("FAQ") instanceof FAQFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("REQUEST_HISTORY").isHidden());
        // Returning to HOME shows the hidden home fragment again.
        clickRow(activity, TraineeMainActivity.Section.HOME);
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("HOME").isHidden());

        // The map item opens nothing without a location (see the denied-location test), so a fix
        // is simulated and awaited first.
        simulateLocation(31.23, 121.47);
        waitUntil(() -> AppLocationManager.getInstance().isLocated());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menuTraineeMain_mapItem));
        assertEquals(MapPatternActivity.class.getName(), next());

        // Logout starts the login screen, finishes the home and clears the APIManager session.
        clickRow(activity, TraineeMainActivity.Section.LOGOUT);
        assertEquals(LoginRegisterActivity.class.getName(), next());
        assertTrue(activity.isFinishing());
        assertFalse(APIManager.getInstance().isLogged());
    }

    @Test
    public void grantingLocationAtThePromptLoadsTheTrainerList() throws Exception {
        // addTrainer returns the trainer's phone; the listed name is "Trainer " followed by that
        // phone.
        String trainer = "Trainer " + addTrainer("master", 31.23, 121.47, "300");
        signUpTrainee();
        TraineeMainActivity activity = startAsTrainee();
        // The permission is granted before the callback runs, so the activity finds it held when
        // it answers the prompt.
        grantLocation();
        // The prompt's answer is delivered by calling the callback directly, as the system would
        // after the user allows it.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The fix lies a few metres from the trainer added above, so that trainer is expected
        // first in the list.
        simulateLocation(31.2304, 121.4737);
        ListView list = activity.findViewById(R.id.fragmentSortList_trainerListView);
        waitUntil(() -> list.getAdapter() != null);
        // getView with a null convertView builds row 0 directly, without the list having to lay
        // out.
        assertEquals(trainer, ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.adapterTrainersList_nameTextView)).getText().toString());
    }

    @Test
    public void finishingSkillSelectionSharesTheInviteCodeAndStoresTheWeChatOpenId() throws Exception {
        start(EntryActivity.class);
        assertEquals(LoginRegisterActivity.class.getName(), next());
        waitUntil(() -> FitiDataUtils.getAppData().contains("shareDialog"));
        signUpTrainee();
        TraineeEditSkillActivity skills = start(TraineeEditSkillActivity.class);
        RecyclerView grid = skills.findViewById(R.id.recycler_view1);
        // The grid is measured and laid out by hand at 900 by 900 px; without it the RecyclerView
        // has no children and getChildAt(0) is null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 900, 900);
        grid.getChildAt(0).findViewById(R.id.adapter_trainer_skill_icon).performClick();
        // The next button's click is taken by its inner cardview, so that view is the one tapped.
        skills.findViewById(R.id.nextBtn).findViewById(R.id.cardview).performClick();
        Intent main = startedScreen();
        assertEquals(TraineeMainActivity.class.getName(), main.getComponent().getClassName());

        // The home is built from the started intent, so it receives whatever extras the skill
        // screen put on it.
        Robolectric.buildActivity(TraineeMainActivity.class, main).setup();
        ZhTwEntity appData = APIManager.getInstance().getPlainGson().fromJson(FitiDataUtils.getAppData(), ZhTwEntity.class);
        // The share dialog comes after the free-class one, so the wait is on the latest dialog's
        // title and the first shown dialog is then the free-class notice.
        waitUntil(() -> dialogTitle(latestDialog()).equals(appData.getShareDialog()));
        AlertDialog freeClass = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(appData.getFree200Class(), ((TextView) freeClass.findViewById(android.R.id.message)).getText().toString());
        shareThroughWeChat(latestDialog());

        // refreshMe is repeated until the backend's trainee record carries a WeChat open id, which
        // the share answer stores asynchronously.
        waitUntil(() -> {
            refreshMe();
            return !APIManager.getInstance().getTraineeEntity().getMyRedEnvelope().getWeixinOpenId().isEmpty();
        });
    }

    @Test
    public void withLocationDeniedTheHomeListKeepsWaitingAfterAnotherScreenAndSearchStillWorks() throws Exception {
        // The trainer sits at 0, 0, so only the name search, not the location, can bring it into
        // the list.
        String trainer = "Trainer " + addTrainer("master", 0, 0, "300");
        signUpTrainee();
        ActivityController<TraineeMainActivity> main = launchAsTrainee();
        // The denial reaches the activity through the same callback the system would use.
        main.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        clickRow(main.get(), TraineeMainActivity.Section.GROUP);
        assertEquals(GroupActivity.class.getName(), next());
        // The lifecycle is driven as after a return from GroupActivity; the list must still be
        // waiting, with its progress bar shown.
        main.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.fragmentSortList_trainerProgressBar).getVisibility());
        main.get().onOptionsItemSelected(new RoboMenuItem(R.id.menuTraineeMain_mapItem));
        // With no location, the map item starts nothing, so startedScreen returns null.
        assertNull("no map without a location", startedScreen());

        ((SearchView) main.get().findViewById(R.id.activityGroups_trainerSearchView)).setQuery(trainer.substring(8), true);
        // The query is the text after "Trainer " (8 characters), that is the phone, and the search
        // alone fills the list.
        ListView list = main.get().findViewById(R.id.fragmentSortList_trainerListView);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(trainer, ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.adapterTrainersList_nameTextView)).getText().toString());
    }
}
