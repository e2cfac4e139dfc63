/*
 * Runs the trainee's main screen: a toolbar, a navigation drawer list and one container of
 * fragments. onCreate builds the drawer, asks for a runtime permission and shows the HOME section.
 * onStart refreshes the user, shares an invite code once if the static isShare flag is set, and
 * registers the push alias. Drawer taps become Section values through loadSection, which adds or
 * shows a fragment tagged with the section name, starts another activity and falls back to HOME,
 * or logs out. showFragment relies on those name tags to keep exactly the chosen fragment visible.
 */
package com.valterel.homepage.trainee;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valterel.R;
import com.valterel.adapters.NavigationDrawerAdapter;
import com.valterel.bases.BaseActivity;
import com.valterel.grouppage.GroupActivity;
import com.valterel.homepage.FAQFragment;
import com.valterel.homepage.InviteCodeActivity;
import com.valterel.homepage.QRcodeActivity;
import com.valterel.managers.APIManager;
import com.valterel.managers.AppLocationManager;
import com.valterel.managers.WXManager;
import com.valterel.models.InviteCodeEntity;
import com.valterel.profilepage.TraineeCompleteProfileActivity;
import com.valterel.signuppage.LoginRegisterActivity;
import com.valterel.utils.DebugLog;
import com.valterel.utils.StringUtils;
import com.valterel.utils.Utils;

public class TraineeMainActivity extends BaseActivity {

    /**
     * Request codes that onRequestPermissionsResult uses to tell the location reply from the
     * camera reply.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    private final int CAMERA_REQUEST_CODE = 2;
    private Toolbar mToolBar;
    private RecyclerView mNavigationDrawer;
    private NavigationDrawerAdapter mNavigationDrawerAdapter;
    private DrawerLayout mDrawLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Read and cleared in onStart: while it is true, the next onStart fetches the invite code and
     * opens a share for it.
     */
    public static boolean isShare = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mToolBar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Runs after mToolBar is set, because the drawer toggle is built with the toolbar; it must
        // also run before loadSection, which goes through the drawer adapter.
        setUpNavigationDrawer();
        checkLocationPermissionOnStart();
        // loadSection(Section.HOME) on the next line sets the title again, to nav_home.
        mToolBar.setTitle(getString(R.string.nav_trainee_home));
        loadSection(Section.HOME);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start; on success the drawer rows are bound again with
        // notifyDataSetChanged, and an error leaves the drawer as it was.
        APIManager.getInstance().refreshMe(new APIManager.GenericCallback() {
            @Override
            public void success() {
                mNavigationDrawerAdapter.notifyDataSetChanged();
            }

            @Override
            public void error(Exception e) {

            }
        });

        if(isShare){
            // The flag is cleared before the request, so a later onStart does not start a second
            // share.
            isShare = false;
            APIManager.getInstance().getInviteCode(getInviteCodeSuccessListener(),getInviteCodeErrorListener());
        }

        // Only a non-empty user id is registered as the push alias; LOGOUT replaces the alias when
        // the user leaves.
        final String userId = APIManager.getInstance().getUserid();
        if(!StringUtils.isEmpty(userId)){
            DebugLog.createLog(userId);
            JPushInterface.setAlias(getApplicationContext(),userId,null);
        }
    }

    /**
     * On success the invite code is passed as the text of a WXManager share of type
     * share_valterel, with no image.
     */
    private Response.Listener getInviteCodeSuccessListener(){
        return new Response.Listener<InviteCodeEntity>() {
            @Override
            public void onResponse(InviteCodeEntity response) {
                WXManager.getInstance().shareText("",response.getInvite_code(),
                        WXManager.ShareType.share_valterel,null,TraineeMainActivity.this);
            }
        };
    }

    /**
     * A failed invite-code request is only logged, and nothing is shared.
     */
    private Response.ErrorListener getInviteCodeErrorListener(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.createLog();
            }
        };
    }

    /**
     * Runtime permissions exist from API 23, hence SDK_INT > 22. Location is requested only while
     * the rationale flag is false, which is the case on first run. Camera is requested when it is
     * not granted and no location request is open, as one request is taken at a time; the SCANNER
     * section checks it again.
     */
    private void checkLocationPermissionOnStart(){
        if(Build.VERSION.SDK_INT > 22){
            // request Location permission
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);

            }

            // request Camera permission
            else if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        CAMERA_REQUEST_CODE);
            }
        }
    }

    // ***********************************************************
    //                          Setup Drawer
    // ***********************************************************
    private void setUpNavigationDrawer() {
        mNavigationDrawer = (RecyclerView)findViewById(R.id.navigation_drawer);
        // The drawer list does not resize with its content, so setHasFixedSize lets the
        // RecyclerView skip relayout of the list itself.
        mNavigationDrawer.setHasFixedSize(true);

        String[] navTitles = getResources().getStringArray(R.array.nav_titles_trainees);
        String[] navIcons = getResources().getStringArray(R.array.nav_icons_trainees);
        // Titles and icons come from two parallel resource arrays, and the adapter pairs them by
        // index.
        mNavigationDrawerAdapter = new NavigationDrawerAdapter(this, navTitles, navIcons);
        mNavigationDrawer.setAdapter(mNavigationDrawerAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mNavigationDrawer.setLayoutManager(layoutManager);

        mDrawLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation button to the drawer, so tapping the button
        // opens or closes the drawer.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawLayout,
                mToolBar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // super.onDrawerOpened sets the indicator to its open state; passing offset 0
                // straight after resets it, so the icon stays as the plain menu icon.
                super.onDrawerSlide(drawerView, 0);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Every slide is reported with offset 0, so the toolbar icon never animates while
                // the drawer moves.
                super.onDrawerSlide(drawerView, 0);
            }
        };
        mDrawLayout.setDrawerListener(mDrawerToggle);
        // Matches the toolbar indicator to the drawer's current open or closed state.
        mDrawerToggle.syncState();

        mNavigationDrawerAdapter.setOnItemClickListener(new NavigationDrawerAdapter.OnItemClickListener() {
            @Override
            public void onClickItem(View v) {
                if (v != null) {
                    mDrawLayout.closeDrawers();
                    // Adapter rows are one ahead of Section ordinals, because row 0 is not a
                    // section: tapping row 3 gives 2, which is PROFILE. Row 0 gives -1 and is
                    // ignored.
                    int position = mNavigationDrawer.getChildAdapterPosition(v);
                    position = position - 1;
                    // Tapping the section that is already selected does nothing, so HOME is not
                    // reloaded when it is already shown.
                    if (position != mNavigationDrawerAdapter.getSelectedSection() && position >= 0) {
                        // The drawer highlight is moved first; sections that start another
                        // activity then move it back to HOME inside loadSection.
                        onClickSection(position);
                        loadSection(Section.values()[position]);
                    }
                }
            }
        });
    }

    // ***********************************************************
    //               Handle Back Pressed
    // ***********************************************************
    @Override
    public void onBackPressed() {
        // While the drawer is open, Back only closes it; otherwise Back goes to the default
        // handling, which finishes the activity.
        if (mDrawLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawLayout.closeDrawer(GravityCompat.START);
        }
        else {
            super.onBackPressed();
        }
    }

    // ***********************************************************
    //                          Option Menu
    // ***********************************************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_trainee_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.menuTraineeMain_mapItem:
                // The map centres on the device location, so it opens only once one is known.
                if (AppLocationManager.getInstance().isLocated())
                startActivity(new Intent(getBaseContext(), MapPatternActivity.class)
                        .putExtra(TraineeHomeFragmentPresenter.TabType.class.getSimpleName(), "tab"));
                handled = true;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    // ***********************************************************
    //                          Section
    // ***********************************************************
    public enum Section {
        HOME, GROUP, PROFILE, REQUEST_HISTORY, FAQ, SCANNER, INVITE, LOGOUT;

        /**
         * Matches case-insensitively by upper-casing the input, so "faq" gives FAQ; an unknown
         * name makes valueOf throw IllegalArgumentException, and null throws NullPointerException.
         */
        public static Section getSection(String type) {
            return Section.valueOf(type.toUpperCase());
        }
    }

    /**
     * Only HOME, REQUEST_HISTORY and FAQ live in the container. GROUP, PROFILE, SCANNER and INVITE
     * start an activity and then reload HOME, and LOGOUT ends this activity.
     */
    private void loadSection(Section section) {
        String fragmentTag = section.name();
        switch (section) {
            case HOME:
                mToolBar.setTitle(getString(R.string.nav_home));
                // Each fragment is created once per activity and found again by its tag, so
                // switching back shows the existing instance with its state instead of a new one.
                Fragment homeFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
                if (homeFragment == null) {
                    addFragment(new TraineeHomeFragment(), fragmentTag);
                }
                else {
                    showFragment(fragmentTag);
                }
                break;
            case GROUP:
                Intent groupIntent = new Intent();
                groupIntent.setClass(this, GroupActivity.class);
                this.startActivity(groupIntent);
                // When the user comes back from the started activity, the drawer highlights HOME
                // and HOME is visible. The recursion stops because the HOME branch calls
                // loadSection no further.
                onClickSection(Section.HOME.ordinal());
                loadSection(Section.HOME);
                break;
            case PROFILE:
                Intent profileIntent = new Intent();
                profileIntent.setClass(this, TraineeCompleteProfileActivity.class);
                this.startActivity(profileIntent);
                onClickSection(Section.HOME.ordinal());
                loadSection(Section.HOME);
                break;
            case REQUEST_HISTORY:
                mToolBar.setTitle(getString(R.string.nav_request_history));
                if (getSupportFragmentManager().findFragmentByTag(fragmentTag) == null) {
                    addFragment(new TraineeBookingRecodeFragment(), fragmentTag);
                }
                else {
                    showFragment(fragmentTag);
                }
                break;
            case FAQ:
                mToolBar.setTitle(getString(R.string.nav_faq));
                if (getSupportFragmentManager().findFragmentByTag(fragmentTag) == null) {
                    // The FAQ page is chosen by language, with one page for Chinese and one for
                    // the other languages.
                    addFragment(FAQFragment.newInstance(Utils.isLangZH() ? "http://www.fitness-app.example/zh/faq" : "http://www.fitness-app.example/en/faq"), fragmentTag);
                }
                else {
                    showFragment(fragmentTag);
                }
                break;
            case SCANNER:
                // Opens the scanner only when the camera permission is already granted; otherwise
                // nothing opens. Either way the selection goes back to HOME.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, QRcodeActivity.class);
                    intent.putExtra("RESOURCE", false);
                    startActivity(intent);
                }
                onClickSection(Section.HOME.ordinal());
                loadSection(Section.HOME);
                break;
            case INVITE:
                Intent inviteIntent = new Intent();
                inviteIntent.setClass(this, InviteCodeActivity.class);
                this.startActivity(inviteIntent);
                onClickSection(Section.HOME.ordinal());
                loadSection(Section.HOME);
                break;
            case LOGOUT:
                // The push alias is replaced and the session is ended before the login screen
                // opens. finish() takes this screen off the back stack, so Back from the login
                // screen does not come back here.
                JPushInterface.setAlias(getApplicationContext(),"",null);
                APIManager.getInstance().logout();
                Intent loginIntent = new Intent(this, LoginRegisterActivity.class);
                startActivity(loginIntent);
                finish();
                break;
        }
    }

    /**
     * commit() only schedules the add; showFragment runs the pending transactions first, so the
     * new fragment can be found by its tag.
     */
    private void addFragment(Fragment fragment, String fragmentTag) {
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, fragment, fragmentTag).commit();
        showFragment(fragmentTag);
    }

    private void showFragment(String fragmentTag) {
        // Without this step, a fragment added just before would not yet be found by
        // findFragmentByTag and would not be shown or hidden.
        getSupportFragmentManager().executePendingTransactions();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Walks every Section name, but only the sections that have a fragment are changed. The
        // one matching fragmentTag is shown and every other fragment is hidden, all in one
        // transaction.
        for(Section section : Section.values()) {
            String tag = section.name();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null) {
                if (tag.equals(fragmentTag)) {
                    fragmentTransaction.show(fragment);
                }
                else {
                    fragmentTransaction.hide(fragment);
                }
            }
        }
        fragmentTransaction.commit();
    }

    /**
     * The position is a Section ordinal, the same index the adapter uses for its highlight; the
     * adapter is redrawn so the highlight moves.
     */
    private void onClickSection(int position) {
        mNavigationDrawerAdapter.setSelectedSection(position);
        mNavigationDrawerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
        switch (requestCode){
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
                // grantResults can be empty when the request is interrupted, so the length is
                // checked before the first result is read. Location updates start only after the
                // user grants access.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppLocationManager.getInstance().startRequestLocationUpdates();
                }
                break;
            case CAMERA_REQUEST_CODE:
                // A camera grant needs no action here, because the SCANNER section checks the
                // permission each time it is chosen.
                if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED)
                {

                }
                break;
        }
    }
}
