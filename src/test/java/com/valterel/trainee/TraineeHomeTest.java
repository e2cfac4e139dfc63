/*
 * Robolectric tests of the trainee's home screen: the trainer lists on the tabs, the search and
 * its history, the event banners, and the offer of the matching trainer. Most tests build their
 * scene through home, which adds a near and a far trainer, signs up a trainee and launches the
 * screen. It then feeds a location beside both trainers. Tab lists are read from the
 * GroupPagerAdapter's SortListFragment pages, and rows come from calling the adapter's getView.
 */
package com.valterel.trainee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;

import com.valterel.R;
import com.valterel.bookingpage.TrainerActivity;
import com.valterel.grouppage.activitiespage.DetailActivitiesActivity;
import com.valterel.grouppage.adapters.GroupPagerAdapter;
import com.valterel.grouppage.groupspage.DetailPresenter;
import com.valterel.homepage.trainee.SortListFragment;
import com.valterel.homepage.trainee.TraineeMainActivity;
import com.valterel.managers.APIManager;
import com.valterel.models.ActivitiesEntity;
import com.valterel.models.TraineeEntity;
import com.valterel.models.TrainerEntity;
import com.valterel.utils.FitiDataUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** The trainee's home screen: trainer lists per tab, search, the event banners, the matching trainer. */
public class TraineeHomeTest extends TraineeTestCase {

    /**
     * The counter is static, so it keeps counting across test instances, and each call to home
     * moves one whole degree of latitude away from the trainers of earlier tests.
     */
    private static int places;
    private String near, far, nearId;
    private ActivityController<TraineeMainActivity> controller;

    /** A new trainee with the home screen open, a trainer 0.1 km away and an unpriced one 10 km away, far from earlier tests. */
    private TraineeMainActivity home(boolean matchNear) throws Exception {
        // For example, the first call uses latitude 30, puts the near trainer at 30.0006 and the
        // far one at 30.09, and sets the trainee at 30, 121.4737.
        double lat = 30 + places++;
        near = "Trainer " + addTrainer("master", lat + 0.0006, 121.4740, "500");
        // This is read after addTrainer and before signUpTrainee, so it is the id of the user
        // signed in at that point.
        nearId = APIManager.getInstance().getUserid();
        far = "Trainer " + addTrainer("heartier", lat + 0.09, 121.4737, null);
        signUpTrainee();
        if (matchNear) {
            TraineeEntity match = new TraineeEntity(false);
            match.setMatching_trainer_id(nearId);
            // A one-element array carries the completion flag out of the callback lambda.
            final boolean[] done = new boolean[1];
            // A failed patch is rethrown as an AssertionError inside the error callback.
            APIManager.getInstance().patchTrainee(match, r -> done[0] = true, e -> { throw new AssertionError(e); });
            waitUntil(() -> done[0]);
        }
        grantLocation();
        controller = launchAsTrainee();
        TraineeMainActivity activity = controller.get();
        // The location is simulated only after the trainee's profile has loaded with a non-empty
        // id.
        waitUntil(() -> !APIManager.getInstance().getTraineeEntity().get_id().isEmpty());
        simulateLocation(lat, 121.4737);
        return activity;
    }

    private static ListView listOf(TraineeMainActivity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.activityGroups_contentViewPager);
        // getItem(tab) gives the fragment for that tab, and its view holds the trainer list.
        SortListFragment page = (SortListFragment) ((GroupPagerAdapter) pager.getAdapter()).getItem(tab);
        ListView list = page.getView().findViewById(R.id.fragmentSortList_trainerListView);
        // The adapter is set once the list has loaded, so callers get a list they can read.
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsListTrainersByDistanceAndPriceAndRowsOpenAndShareTheTrainer() throws Exception {
        TraineeMainActivity activity = home(false);
        ListView byDistance = listOf(activity, 0);
        // The row made for position 0 (the priced near trainer) is passed back in as the view to
        // recycle for position 1. The unpriced far trainer must then show an empty price, not the
        // leftover one.
        View recycled = byDistance.getAdapter().getView(1, byDistance.getAdapter().getView(0, null, byDistance), byDistance);
        assertEquals(far, text(recycled, R.id.adapterTrainersList_nameTextView));
        assertEquals("", text(recycled, R.id.adapterTrainersList_priceTextView));
        View row = byDistance.getAdapter().getView(0, null, byDistance);
        assertEquals(near, text(row, R.id.adapterTrainersList_nameTextView));
        assertEquals("(" + activity.getString(R.string.master) + ")", text(row, R.id.adapterTrainersList_typeTextView));
        // Prices are shown as the yen sign followed by the number. Here "500" becomes "¥500".
        assertEquals("\u00A5500", text(row, R.id.adapterTrainersList_priceTextView));
        // The near trainer is about 0.07 km away (0.0006 degrees of latitude plus a small
        // longitude offset), and the row is expected to read 0.1 km.
        assertEquals("0.1 km " + activity.getString(R.string.trainer_order) + ": 0", text(row, R.id.adapterTrainersList_distanceTextView));

        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        ListView byPrice = listOf(activity, 2);
        int previous = 0;
        for (int i = 0; i < byPrice.getAdapter().getCount(); i++) {
            String price = text(byPrice.getAdapter().getView(i, null, byPrice), R.id.adapterTrainersList_priceTextView);
            // substring(1) drops the currency sign. An unpriced row counts as 300, so it is only
            // checked against its neighbours at that value.
            int value = price.isEmpty() ? 300 : Integer.parseInt(price.substring(1));
            // The prices must never go down along the list, so the tab is sorted by ascending
            // price.
            assertTrue(value >= previous);
            previous = value;
        }

        row.findViewById(R.id.adapterTrainersList_mainLayout).performClick();
        Intent trainerPage = startedScreen();
        assertEquals(TrainerActivity.class.getName(), trainerPage.getComponent().getClassName());
        assertEquals(near, ((TrainerEntity) trainerPage.getSerializableExtra("trainer_id")).getName());

        row.findViewById(R.id.adapterTrainersList_shareImageButton).performClick();
        waitUntil(() -> latestDialog() != null);
        shareThroughWeChat(latestDialog());
        // The WeChat id is stored on the server, so the trainee is reloaded on each poll until the
        // id is non-empty.
        waitUntil(() -> {
            refreshMe();
            return !APIManager.getInstance().getTraineeEntity().getMyRedEnvelope().getWeixinOpenId().isEmpty();
        });
    }

    @Test
    public void searchShowsTheMatchesAndAHistoryEntryPicksItsOwnQuery() throws Exception {
        TraineeMainActivity activity = home(false);
        listOf(activity, 0);
        SearchView search = activity.findViewById(R.id.activityGroups_trainerSearchView);
        // Both names start with "Trainer ", which is 8 characters, so substring(8) leaves the id
        // that addTrainer returned to use as the search key.
        String nearKey = near.substring(8), farKey = far.substring(8);
        ListView list = listOf(activity, 0);
        for (String key : new String[]{nearKey, farKey}) {
            search.setQuery(key, true);
            // Each submitted key must narrow the list to one row, the trainer whose name ends with
            // that key.
            waitUntil(() -> list.getAdapter().getCount() == 1
                    && text(list.getAdapter().getView(0, null, list), R.id.adapterTrainersList_nameTextView).endsWith(key));
        }
        // The history is stored as a JSON array with the newest query first: farKey was searched
        // last and comes before nearKey.
        assertEquals("[\"" + farKey + "\",\"" + nearKey + "\"]", FitiDataUtils.getUserData(FitiDataUtils.UserType.SEARCH_HISTORY));

        ListView history = activity.findViewById(R.id.activityGroups_searchTrainerHistoryListView);
        // With submit set to false the query is only typed, so the history list is shown instead
        // of the search result.
        search.setQuery(nearKey, false);
        assertEquals(View.VISIBLE, history.getVisibility());
        // Of the two stored queries, only one entry is expected to remain for this text.
        waitUntil(() -> history.getAdapter().getCount() == 1);
        // Picking that entry puts its own query back in the search box.
        history.performItemClick(null, 0, 0);
        assertEquals(nearKey, search.getQuery().toString());
    }

    @Test
    public void aSearchAfterComingBackFromATrainerLandsOnTheTabShown() throws Exception {
        TraineeMainActivity activity = home(false);
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        ListView byPrice = listOf(activity, 2);
        // Leaving and returning this way stands in for coming back from a trainer page. The search
        // must then still go to the price tab that was shown.
        controller.pause().stop().restart().start().resume();
        ((SearchView) activity.findViewById(R.id.activityGroups_trainerSearchView)).setQuery(near.substring(8), true);
        waitUntil(() -> byPrice.getAdapter().getCount() == 1);
        assertEquals(near, ((TrainerEntity) byPrice.getAdapter().getItem(0)).getName());
    }

    @Test
    public void eventBannersShowAndOpenTheirEvent() throws Exception {
        // The trainer added here is the signed-in user whose id owns the event. Coordinates 0, 0
        // keep it away from the trainers of other tests.
        addTrainer("master", 0, 0, "300");
        ActivitiesEntity event = new ActivitiesEntity(false);
        event.setName("Morning run");
        event.setGroup_type("user");
        event.setUser_id(APIManager.getInstance().getUserid());
        File icon = File.createTempFile("event", ".jpg");
        // A small file with a .jpg suffix is written to be the event's single attached file.
        Files.write(icon.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        event.setFileList(Collections.singletonList(icon));
        await(cb -> APIManager.getInstance().postEventCreate(event, cb));
        // The trainee signs up only after the event exists, so the home screen finds the event
        // when it loads the banners.
        signUpTrainee();

        TraineeMainActivity activity = startAsTrainee();
        ViewPager banners = activity.findViewById(R.id.activityGroups_bannerViewPager);
        waitUntil(() -> banners.getAdapter() != null);
        assertEquals(1, banners.getAdapter().getCount());
        // The banner progress bar is hidden once the banners have loaded.
        assertEquals(View.GONE, activity.findViewById(R.id.activityGroups_bannerProgressBar).getVisibility());
        tapFirstBanner(banners);
        Intent detail = startedScreen();
        assertEquals(DetailActivitiesActivity.class.getName(), detail.getComponent().getClassName());
        // The event reaches the detail screen serialized under the name of
        // SERIALIZABLE_EVENT_ENTITY, and it has a server id.
        assertTrue(((ActivitiesEntity) detail.getSerializableExtra(DetailPresenter.BundleType.SERIALIZABLE_EVENT_ENTITY.name())).get_id().length() > 0);
    }

    @Test
    public void theMatchingTrainerIsOfferedOnceTheListLoadsAndOpensTheTrainerPage() throws Exception {
        TraineeMainActivity activity = home(true);
        // The offer is expected only after the trainer list has loaded, so the dialog is read
        // after this wait.
        listOf(activity, 0);
        AlertDialog offer = latestDialog();
        assertEquals(activity.getString(R.string.matching_trainer), dialogTitle(offer));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the button posted, so the trainer page intent has
        // been started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent trainerPage = startedScreen();
        assertEquals(TrainerActivity.class.getName(), trainerPage.getComponent().getClassName());
        // The offered trainer is the one set as the match, checked by id and not by name.
        assertEquals(nearId, ((TrainerEntity) trainerPage.getSerializableExtra("trainer_id")).get_id());
    }
}
