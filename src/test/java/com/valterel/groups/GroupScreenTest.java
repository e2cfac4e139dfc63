/*
 * Exercises the group screen: its banner pager and the web page a banner opens, its tab pages, and
 * the overflow list of what the user has joined. Data is mostly seeded by one user through
 * APIManager, and after newProcess a different user signs up and browses it through the UI. The
 * join and locate helpers call APIManager and AppLocationManager directly and block with waitUntil
 * until their callbacks have fired.
 */
package com.valterel.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.valterel.R;
import com.valterel.grouppage.GroupActivity;
import com.valterel.grouppage.MyAddsActivity;
import com.valterel.grouppage.activitiespage.DetailActivitiesActivity;
import com.valterel.grouppage.groupspage.DetailGroupsActivity;
import com.valterel.grouppage.groupspage.DetailPresenter;
import com.valterel.homepage.trainee.BannerLinkDetail;
import com.valterel.managers.APIManager;
import com.valterel.managers.AppLocationManager;
import com.valterel.models.ActivitiesEntity;
import com.valterel.models.GroupsEntity;
import com.valterel.models.MemberEntity;
import com.valterel.views.HorizontalListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

/** The group screen's banners and tab pages, and the user's joined lists. */
public class GroupScreenTest extends GroupsTestCase {

    @Test
    public void traineeBrowsesGroupsAndEventsByTab() throws Exception {
        trainer();
        String groupId = createGroup("Office runners", "enterprises");
        createEvent(groupId, "Lunch run", "");
        // A trainer seeds an enterprises group with one event, and a new trainee then views them.
        newProcess();
        trainee();
        GroupActivity groups = openGroups().get();
        // Banners load asynchronously, and the progress bar is hidden once they have arrived.
        waitUntil(() -> groups.findViewById(R.id.activityGroups_bannerProgressBar).getVisibility() == View.GONE);
        ViewPager banners = groups.findViewById(R.id.activityGroups_bannerViewPager);
        assertEquals(3, banners.getAdapter().getCount());
        tapFirstBanner(banners);
        // The banner tap only starts an intent, so the link page is built from that intent here.
        BannerLinkDetail page = Robolectric.buildActivity(BannerLinkDetail.class, nextStarted()).setup().get();
        WebView web = page.findViewById(R.id.activityBannerLinkDetail_detailWebView);
        String link = shadowOf(web).getLastLoadedUrl();
        // Fetches the link itself to check that the server really serves the banner's page.
        assertTrue(new String(new URL(link).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("Spring offer"));
        // Robolectric's WebView loads nothing, so the page-finished callback is invoked by hand;
        // it must hide the loading include.
        shadowOf(web).getWebViewClient().onPageFinished(web, link);
        assertEquals(View.GONE, page.findViewById(R.id.activityBannerLinkDetail_loadInclude).getVisibility());

        HorizontalListView enterprises = page(groups, 0).findViewById(R.id.fragmentEnterprises_groupListView);
        assertEquals(groupId, ((GroupsEntity) enterprises.getAdapter().getItem(0)).get_id());
        View recommend = page(groups, 2);
        // Selecting tab 2 must also move the content pager to page 2.
        assertEquals(2, ((ViewPager) groups.findViewById(R.id.activityGroups_contentViewPager)).getCurrentItem());
        clickGroup(recommend, groupId);
        Intent detail = nextStarted();
        assertEquals(DetailGroupsActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent records which page it came from, here "recommend".
        assertEquals("recommend", detail.getStringExtra(DetailPresenter.BundleType.STRING_PAGE_TYPE.name()));
        clickEvent(recommend, "Lunch run");
        Intent event = nextStarted();
        assertEquals(DetailActivitiesActivity.class.getName(), event.getComponent().getClassName());
        // The event travels to its detail as a serialized entity in the intent.
        assertEquals("Lunch run", ((ActivitiesEntity) event.getSerializableExtra(DetailPresenter.BundleType.SERIALIZABLE_EVENT_ENTITY.name())).getName());
    }

    @Test
    public void bannersRotateAgainAfterTheUserComesBack() {
        trainer();
        ActivityController<GroupActivity> controller = openGroups();
        GroupActivity groups = controller.get();
        ViewPager banners = groups.findViewById(R.id.activityGroups_bannerViewPager);
        waitUntil(() -> banners.getAdapter() != null);
        // Five seconds of idle time on the main looper must move the banners forward one page,
        // from 0 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, banners.getCurrentItem());
        // A full trip through the background and back must restart the rotation, so the next five
        // seconds reach page 2.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, banners.getCurrentItem());
    }

    @Test
    public void nearbyTabListsGroupsNearTheDevice() throws Exception {
        // Granted before anything asks for a fix, so AppLocationManager can start location
        // updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        trainer();
        // Each group takes its owner's location at creation: one near 31.23,121.47 and one near
        // 25.03,121.56.
        locate(31.23, 121.47);
        createGroup("Bund runners", "user");
        newProcess();
        trainer();
        locate(25.03, 121.56);
        String far = createGroup("Taipei runners", "user");
        newProcess();
        trainee();
        // The trainee stands about 0.01 degrees from the first group and several degrees from the
        // second.
        locate(31.22, 121.48);
        HorizontalListView nearby = page(openGroups().get(), 3).findViewById(R.id.fragmentEnterprises_groupListView);
        assertEquals(1, nearby.getAdapter().getCount());
        assertEquals("Bund runners", ((GroupsEntity) nearby.getAdapter().getItem(0)).getName());
        // The far group does exist and is listed under recommend, so its absence from the nearby
        // tab comes from the distance filter.
        assertTrue(groups("recommend").stream().anyMatch(g -> g.get_id().equals(far)));
    }

    @Test
    public void myAddsListsWhatTheUserJoined() throws Exception {
        trainer();
        String groupId = createGroup("Runners", "user");
        createEvent(groupId, "Night run", "");
        // The event id is read back from the group detail, since createEvent returns nothing.
        String eventId = group(groupId).getEvents().get(0).get_id();
        newProcess();
        trainee();
        join(groupId, eventId);
        GroupActivity groups = openGroups().get();
        menu(groups, R.id.customMenuGroupMoreItem_myAddTextView);
        MyAddsActivity mine = follow(MyAddsActivity.class).get();
        // Both the groups heading and the events heading become visible only after both joined
        // lists have loaded.
        waitUntil(() -> mine.findViewById(R.id.fragmentEnterprises_groupsTextView).getVisibility() == View.VISIBLE
                && mine.findViewById(R.id.fragmentEnterprises_eventsTextView).getVisibility() == View.VISIBLE);
        HorizontalListView joinedGroups = mine.findViewById(R.id.fragmentEnterprises_groupListView);
        assertEquals(1, joinedGroups.getAdapter().getCount());
        ListView joinedEvents = mine.findViewById(R.id.fragmentEnterprises_activitiesListView);
        assertEquals(1, joinedEvents.getAdapter().getCount());
        // A joined event's row shows the share button.
        assertEquals(View.VISIBLE, joinedEvents.getAdapter().getView(0, null, joinedEvents).findViewById(R.id.adapterActivities_shareImageButton).getVisibility());
        joinedEvents.performItemClick(null, 0, 0);
        DetailActivitiesActivity event = follow(DetailActivitiesActivity.class).get();
        // An event opened from this list carries the page type "myjoin", and its send button is
        // hidden.
        assertEquals("myjoin", event.getIntent().getStringExtra(DetailPresenter.BundleType.STRING_PAGE_TYPE.name()));
        assertEquals(View.GONE, event.findViewById(R.id.activityDetailGroups_eventSendButton).getVisibility());
    }

    /** Joins the group and the event through APIManager, as their detail screens do. */
    private static void join(String groupId, String eventId) {
        // The join requests name the member by the current user's id.
        MemberEntity me = new MemberEntity(false);
        me.setUser_id(APIManager.getInstance().getUserid());
        GroupsEntity g = new GroupsEntity(false);
        g.setGroup_id(groupId);
        // The group and the event share the same one-member list.
        g.setMembers(new ArrayList<MemberEntity>());
        g.getMembers().add(me);
        ActivitiesEntity e = new ActivitiesEntity(false);
        e.setEvent_id(eventId);
        e.setMembers(g.getMembers());
        boolean[] done = new boolean[2];
        // A failing request throws AssertionError from its callback instead of leaving the wait
        // below to spin.
        APIManager.getInstance().postGroupJoin(g, r -> done[0] = true, error -> { throw new AssertionError(error); });
        APIManager.getInstance().postEventJoin(e, r -> done[1] = true, error -> { throw new AssertionError(error); });
        // Both joins are sent at once, and the helper returns only when both have succeeded.
        waitUntil(() -> done[0] && done[1]);
    }

    /** Gives the device a fix and sends it to the user's profile, as the app does after logging in. */
    private static void locate(double latitude, double longitude) {
        // Updates must be requested before the fix is simulated, or AppLocationManager never
        // receives the fix.
        AppLocationManager.getInstance().startRequestLocationUpdates();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
        waitUntil(() -> AppLocationManager.getInstance().isLocated());
        // Pushes the fix to the user's profile on the server.
        AppLocationManager.getInstance().updateLocationBackend();
        // Repeats refreshMe until a trainer's profile shows a non-zero latitude, which means the
        // server has stored the fix; for any other user type one successful refresh is enough.
        waitUntil(() -> {
            boolean[] done = new boolean[1];
            APIManager.getInstance().refreshMe(new APIManager.GenericCallback() {
                public void success() { done[0] = true; }
                public void error(Exception error) { throw new AssertionError(error); }
            });
            waitUntil(() -> done[0]);
            return !"trainer".equals(APIManager.getInstance().getUsertype()) || APIManager.getInstance().getMeTrainer().getLatitude() != 0;
        });
    }
}
