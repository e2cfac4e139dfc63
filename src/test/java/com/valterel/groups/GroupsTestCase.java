/*
 * Shared steps for the group tests on top of AppTestCase: signing up and logging in a trainer or
 * trainee, opening the group screen from the main drawer, switching tabs, tapping groups and
 * events, building the activity the app started, answering popups and the image picker, and
 * seeding or reading server data through APIManager. APIManager's callbacks are made blocking by
 * setting a flag or result in a one-element array and polling it with waitUntil, and error
 * callbacks throw AssertionError. Each helper acts on the current APIManager user, so the order of
 * sign-up and creation calls decides who owns what.
 */
package com.valterel.groups;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;

import com.valterel.AppTestCase;
import com.valterel.R;
import com.valterel.grouppage.GroupActivity;
import com.valterel.homepage.trainee.TraineeMainActivity;
import com.valterel.homepage.trainer.TrainerMainActivity;
import com.valterel.managers.APIManager;
import com.valterel.models.ActivitiesEntity;
import com.valterel.models.GroupsEntity;
import com.valterel.views.HorizontalListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** The group screens' way in from the drawer, their forms, picked images, and data made through APIManager. */
public abstract class GroupsTestCase extends AppTestCase {

    /**
     * Signs up a trainer under a new phone number with a fixed password, logs in, and returns the
     * phone number.
     */
    protected static String trainer() {
        String phone = newPhone();
        signUpTrainer(phone, "secret1");
        logIn(phone, "secret1");
        return phone;
    }

    /** Signs a new trainee up with the code the server sends by SMS, then logs in. */
    protected static String trainee() {
        String phone = newPhone();
        boolean[] sent = new boolean[1];
        APIManager.getInstance().trainees_sign_up("CN", phone, "secret1", "", new APIManager.GenericCallback() {
            public void success() { sent[0] = true; }
            public void error(Exception error) { throw new AssertionError(error); }
        });
        waitUntil(() -> sent[0]);
        // The SMS code is read from the test backend. The callback fails if the account logs in as
        // a trainer.
        APIManager.getInstance().confirmCode(Backend.verifyCode(phone), phone, "CN", new APIManager.LoginCallback() {
            public void loggedInTrainer() { throw new AssertionError("a trainer"); }
            public void loggedInTrainee() { }
            public void error(Exception error) { throw new AssertionError(error); }
        });
        // Confirmation is complete only once APIManager reports the trainee user type.
        waitUntil(() -> "trainee".equals(APIManager.getInstance().getUsertype()));
        // After confirmation, logs in with the same password, as the trainer path does.
        logIn(phone, "secret1");
        return phone;
    }

    /** Taps GROUP in the drawer of the user's main activity and builds the GroupActivity it starts. */
    protected static ActivityController<GroupActivity> openGroups() {
        boolean isTrainee = "trainee".equals(APIManager.getInstance().getUsertype());
        // The drawer and its section numbers depend on the user type.
        Activity main = isTrainee ? start(TraineeMainActivity.class) : start(TrainerMainActivity.class);
        // Drains every intent the main activity started, so the next nextStarted call returns the
        // GroupActivity intent.
        while (nextStarted() != null) {
            // the screens the main activity opens on top: tutorial, intro, permissions
        }
        RecyclerView nav = main.findViewById(R.id.navigation_drawer);
        // The RecyclerView has no view holders until it is measured and laid out; without this the
        // lookup below returns null.
        nav.measure(0, 0);
        nav.layout(0, 0, 480, 2000);
        int group = isTrainee ? TraineeMainActivity.Section.GROUP.ordinal() : TrainerMainActivity.Section.GROUP.ordinal();
        // Adapter positions are the section's ordinal plus one.
        nav.findViewHolderForAdapterPosition(1 + group).itemView.performClick();
        return follow(GroupActivity.class);
    }

    /** Shows a tab of the group screen and returns its page once its groups have come. */
    protected static View page(GroupActivity groups, int tab) {
        ((TabHost) groups.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        View[] page = new View[1];
        waitUntil(() -> {
            // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", which
            // is how the tab's fragment is found.
            Fragment f = groups.getSupportFragmentManager().findFragmentByTag(
                    "android:switcher:" + R.id.activityGroups_contentViewPager + ":" + tab);
            page[0] = f == null ? null : f.getView();
            // A page counts as ready only when its fragment view exists and its group strip has an
            // adapter, which is set once the groups have arrived.
            return page[0] != null
                    && ((HorizontalListView) page[0].findViewById(R.id.fragmentEnterprises_groupListView)).getAdapter() != null;
        });
        return page[0];
    }

    /** Taps the group in the page's group strip. */
    protected static void clickGroup(View page, String groupId) {
        HorizontalListView strip = page.findViewById(R.id.fragmentEnterprises_groupListView);
        // Finds the group by id. If the id is missing it fails rather than tapping the wrong item.
        for (int i = 0; i < strip.getAdapter().getCount(); i++) {
            if (((GroupsEntity) strip.getAdapter().getItem(i)).get_id().equals(groupId)) {
                strip.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no group " + groupId);
    }

    /** Taps the event of that name in the page's event list once the list has come. */
    protected static void clickEvent(View page, String name) {
        ListView events = page.findViewById(R.id.fragmentEnterprises_activitiesListView);
        waitUntil(() -> events.getAdapter() != null);
        // Duplicate names resolve to the first match.
        for (int i = 0; i < events.getCount(); i++) {
            if (((ActivitiesEntity) events.getItemAtPosition(i)).getName().equals(name)) {
                events.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no event " + name);
    }

    /** Builds the activity of that type that the app started last. */
    protected static <T extends Activity> ActivityController<T> follow(Class<T> type) {
        Intent intent = nextStarted();
        // Fails when the newest started intent is for another activity, so a test cannot go on
        // with the wrong screen.
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent);
        }
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup();
    }

    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps an entry of the group screen's overflow popup. */
    protected static void menu(GroupActivity groups, int entry) {
        shadowOf(groups).clickMenuItem(R.id.groupEditMenu_overflowItem);
        // The entry is looked up in the popup that the overflow item has just shown.
        popup().getContentView().findViewById(entry).performClick();
    }

    protected static EditText edit(Activity a, int include) {
        // The inputs are includes that share one inner EditText id, so the lookup has to go
        // through the include's id.
        return a.findViewById(include).findViewById(R.id.includeEditUtil_inputEditText);
    }

    protected static void chooseSkill(Activity a, int index) {
        a.findViewById(R.id.activityCreateGroups_skillTypeLayout).performClick();
        ListView list = popup().getContentView().findViewById(R.id.customSpinnerSkillTypeLayout_skillListView);
        // The list creates no child rows until it is laid out. The 4000-pixel height keeps every
        // row, up to index 13 as used by the tests, laid out, and the index counts child rows from
        // the top.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        list.getChildAt(index).performClick();
    }

    /** Answers the image picker that the activity started last with a small image file. */
    protected static void pick(Activity a) throws Exception {
        // The file is written in the activity's cache dir, where failedUploadLetsTheUserSendAgain
        // deletes it.
        File f = File.createTempFile("pick", ".png", a.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(f)) {
            // An 8x8 PNG is enough for the app to load and upload.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        if (!Intent.ACTION_GET_CONTENT.equals(get.getAction()) || !"image/*".equals(get.getType())) {
            throw new AssertionError("picker " + get);
        }
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    /** The groups of a page of the group screen, as the server holds them for the current user. */
    @SuppressWarnings("unchecked")
    protected static List<GroupsEntity> groups(String page) {
        Object[] res = new Object[1];
        APIManager.getInstance().getGroupsList(page, APIManager.getInstance().getUserid(), r -> res[0] = r, e -> { throw new AssertionError(e); });
        // An empty list still counts as a result, so the wait ends on an empty page too.
        waitUntil(() -> res[0] != null);
        return (List<GroupsEntity>) res[0];
    }

    protected static GroupsEntity group(String id) {
        Object[] res = new Object[1];
        APIManager.getInstance().getGroupDetail(id, r -> res[0] = r, e -> { throw new AssertionError(e); });
        waitUntil(() -> res[0] != null);
        return (GroupsEntity) res[0];
    }

    /** A group of the current user, made through APIManager; returns its id. */
    protected static String createGroup(String name, String type) {
        GroupsEntity g = new GroupsEntity(false);
        g.setName(name);
        g.setGroup_type(type);
        g.setSkill_type("Running");
        g.setIs_show_profile("true");
        g.setCompney_name("ACME");
        g.setUser_id(APIManager.getInstance().getUserid());
        // An empty file list creates the group without an icon upload.
        g.setFileList(new ArrayList<File>());
        upload(cb -> APIManager.getInstance().postGroupCreate(g, cb));
        // Reads the id back from the user's own list; index 0 is this group only when the user
        // owns no other.
        return groups("me").get(0).get_id();
    }

    /** An event of the current user in the group, made through APIManager. */
    protected static void createEvent(String groupId, String name, String price) {
        ActivitiesEntity e = new ActivitiesEntity(false);
        e.setName(name);
        e.setGroup_type("user");
        e.setSkill_type("Running");
        e.setPrice(price);
        e.setTotal_user("5");
        e.setArea("Pudong");
        // Fixed UTC times of 09:30 to 11:00 on May 6 2030, which the event tests expect.
        e.setStart_time("2030-05-06T09:30:00.000Z");
        e.setEnd_time("2030-05-06T11:00:00.000Z");
        e.setGroup_id(groupId);
        e.setUser_id(APIManager.getInstance().getUserid());
        upload(cb -> APIManager.getInstance().postEventCreate(e, cb));
    }

    private static void upload(java.util.function.Consumer<APIManager.GenericCallback> call) {
        boolean[] done = new boolean[1];
        // Adapts APIManager's GenericCallback to a blocking call: success sets the flag, and error
        // fails the test from the callback.
        call.accept(new APIManager.GenericCallback() {
            public void success() { done[0] = true; }
            public void error(Exception e) { throw new AssertionError(e); }
        });
        waitUntil(() -> done[0]);
    }
}
