package com.valterel.homepage.trainer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valterel.R;
import com.valterel.activities.LeadingActivity;
import com.valterel.activities.TrainerTutorialActivity;
import com.valterel.adapters.NavigationDrawerAdapter;
import com.valterel.bases.BaseActivity;
import com.valterel.grouppage.GroupActivity;
import com.valterel.homepage.FAQFragment;
import com.valterel.homepage.QRcodeActivity;
import com.valterel.managers.APIManager;
import com.valterel.managers.WXManager;
import com.valterel.models.InviteCodeEntity;
import com.valterel.models.Trainer;
import com.valterel.profilepage.TrainerWelcomeActivity;
import com.valterel.signuppage.LoginRegisterActivity;
import com.valterel.utils.DebugLog;
import com.valterel.utils.FitiLoadingHUD;
import com.valterel.utils.StringUtils;
import com.valterel.utils.Utils;

/**
 * Trainer home screen. A drawer lists the sections, and HOME and FAQ are fragments in
 * R.id.container, each tagged with its Section name. The other sections open an activity or run an
 * action.
 */
public class TrainerMainActivity extends BaseActivity {

	// Drawer menu
	private Toolbar mToolBar;
	private DrawerLayout mDrawLayout;
	private RecyclerView mNavigationDrawer;
	private ActionBarDrawerToggle mDrawerToggle; // Toggle Drawer
	private NavigationDrawerAdapter mNavigationDrawerAdapter;

	final private int CAMERA_REQUEST_CODE = 2;

	private final static int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
	private boolean mMenuMyRequestVisible = true;
	private static final int TRAINER_APPROVED_STATUS = 1;

	/**
	 * The order of these constants must match the drawer rows after the first one, because a row's
	 * position minus one is used as an ordinal.
	 */
	public enum Section {
		HOME, GROUP, PROFILE, SHARE, FAQ, SCANNER, LOGOUT;
		public static Section getSection(String type) {
			return Section.valueOf(type.toLowerCase());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		WXManager.getInstance().initIWXAPI(this);
		// Share answers reach WXManager, not a login screen left registered or none.
		WXManager.getInstance().setHandler(WXManager.getInstance());

		mToolBar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolBar);

		setUpNavigationDrawer();
		checkLocationPermissionOnStart();

		// Setting up init fragment
		mToolBar.setTitle(getString(R.string.nav_home));
		loadSection(Section.HOME);

		// finish() does not return, so the trainer status check and the intro screen below still
		// run on this path.
		if (getIntent().getBooleanExtra("SCHEME", false)) {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareData));
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.shareData));
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
			finish();
		}

		Trainer meTrainer = APIManager.getInstance().getMeTrainer();
		Log.d("TrainerMain", "=================onCreate");
		if (meTrainer != null) {
			Log.d("TrainerMain", "status: " + meTrainer.getStatus());
			// A trainer who is not approved gets the tutorial on top of this screen, and the
			// profile is refreshed in the background.
			if (meTrainer.getStatus() != TRAINER_APPROVED_STATUS) {
				Intent i = new Intent(this, TrainerTutorialActivity.class);
				startActivity(i);
				APIManager.getInstance().refreshMe(new APIManager.GenericCallback() {
					@Override
					public void success() {
						APIManager.getInstance().getMeTrainee();
					}

					@Override
					public void error(Exception error) {
					}
				});
			}
		}


		// The intro screen opens on every create until SKIP_TYPE is stored as true in this file.
		SharedPreferences preferences = getSharedPreferences("Introduction", Context.MODE_PRIVATE);

		if (!preferences.getBoolean("SKIP_TYPE", false)) {
			startActivity(new Intent(this, LeadingActivity.class));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The profile is refreshed on every start, and the drawer redraws on success. Errors are
		// ignored.
		APIManager.getInstance().refreshMe(new APIManager.GenericCallback() {
			@Override
			public void success() {
				mNavigationDrawerAdapter.notifyDataSetChanged();
			}

			@Override
			public void error(Exception error) {
			}
		});

		String userId = APIManager.getInstance().getUserid();
		// The debug log and push alias are set only when a user id exists.
		if (!StringUtils.isEmpty(userId)) {

			DebugLog.createLog(userId);

			JPushInterface.setAlias(getApplicationContext(), userId, null);
		}
	}

	/**
	 * Before API 23, permissions are granted at install, so nothing is requested. Location is
	 * asked for only when no rationale is due. Camera is asked for whenever it is not granted.
	 */
	private void checkLocationPermissionOnStart() {

		// For API 23 and above, we need to check manually for permission
		if (Build.VERSION.SDK_INT > 22) {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.ACCESS_FINE_LOCATION)) {
				ActivityCompat.requestPermissions(this, new String[]{
								Manifest.permission.ACCESS_FINE_LOCATION},
						MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
			}
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED
					) {
				ActivityCompat.requestPermissions(this, new String[]{
								Manifest.permission.CAMERA},
						CAMERA_REQUEST_CODE);
			}
		}
	}

	// Setting up navigation drawer menu
	private void setUpNavigationDrawer() {

		mNavigationDrawer = (RecyclerView) findViewById(R.id.navigation_drawer);
		mNavigationDrawer.setHasFixedSize(true);

		String[] navTitles = getResources().getStringArray(R.array.nav_titles_trainers);
		String[] navIcons = getResources().getStringArray(R.array.nav_icons_trainers);

		mNavigationDrawerAdapter = new NavigationDrawerAdapter(this, navTitles, navIcons);
		mNavigationDrawer.setAdapter(mNavigationDrawerAdapter);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		mNavigationDrawer.setLayoutManager(layoutManager);

		mDrawLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawLayout, mToolBar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			@Override
			public void onDrawerOpened(View drawerView) {

				// The refresh runs only when flagged. The flag is cleared on error too, so a
				// failing refresh is not retried on every open.
				if (APIManager.getInstance().isNeedRefreshNavigation()) {
					APIManager.getInstance().refreshMe(new APIManager.GenericCallback() {
						@Override
						public void success() {
							mNavigationDrawerAdapter.refreshAvatar();
							APIManager.getInstance().setNeedRefreshNavigation(false);
						}

						@Override
						public void error(Exception error) {
							mNavigationDrawerAdapter.refreshAvatar();
							APIManager.getInstance().setNeedRefreshNavigation(false);
						}
					});
				}

				super.onDrawerOpened(drawerView);
				// Slide offset 0 keeps the toggle icon in its closed state rather than animating
				// with the drawer.
				super.onDrawerSlide(drawerView, 0);
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, 0);
			}
		};

		mDrawLayout.setDrawerListener(mDrawerToggle);
		mDrawerToggle.syncState();

		mNavigationDrawerAdapter.setOnItemClickListener(new NavigationDrawerAdapter.OnItemClickListener() {
			@Override
			public void onClickItem(View child) {
				if (child != null) {

					mDrawLayout.closeDrawers();

					// Position 0 is not a section row, so it gives -1 and is ignored. For example,
					// position 1 maps to index 0, HOME. Tapping the selected section again does
					// nothing.
					int sectionIndex = mNavigationDrawer.getChildAdapterPosition(child) - 1;
					if (sectionIndex == mNavigationDrawerAdapter.getSelectedSection() || sectionIndex < 0)
						return;
					onClickSection(sectionIndex);
					// An index past the last Section would throw, so the drawer title array must
					// not have more section rows than Section has constants.
					loadSection(Section.values()[sectionIndex]);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer before leaving the activity.
		if (mDrawLayout.isDrawerOpen(Gravity.START)) {
			mDrawLayout.closeDrawer(Gravity.START);
		} else {
			super.onBackPressed();
		}
	}

	private void loadSection(Section section) {
		String fragmentTag = section.name();
		// The flag is set before invalidateOptionsMenu so the rebuilt menu reads the new value. It
		// is true only for HOME.
		mMenuMyRequestVisible = (section == Section.HOME);
		invalidateOptionsMenu();
		switch (section) {
			case HOME:
				mToolBar.setTitle(getString(R.string.nav_home));
				if (this.getSupportFragmentManager().findFragmentByTag(fragmentTag) == null) {
					addFragment(new TrainerHomeFragment(), fragmentTag);
				} else {
					showFragment(fragmentTag);
				}
				break;
			// GROUP is its own activity, so the selection and content fall back to HOME for when
			// the user returns.
			case GROUP:
				startActivity(new Intent().setClass(this, GroupActivity.class));
				onClickSection(Section.HOME.ordinal());
				loadSection(Section.HOME);
				break;
			// HOME is selected before the async refresh. Both outcomes dismiss the loading view
			// and reload HOME.
			case PROFILE:
				onClickSection(Section.HOME.ordinal());
				final Activity activity = this;
				FitiLoadingHUD.showInView(this, "");
				APIManager.getInstance().refreshMe(new APIManager.GenericCallback() {
					@Override
					public void success() {
						FitiLoadingHUD.dismiss(activity);
						startActivity(new Intent().setClass(activity, TrainerWelcomeActivity.class));
						loadSection(Section.HOME);
					}

					@Override
					public void error(Exception error) {
						loadSection(Section.HOME);
						FitiLoadingHUD.dismiss(activity);
						Toast.makeText(activity, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
					}
				});
				break;
			case SHARE:
				APIManager.getInstance().getInviteCode(getInviteCodeSuccessListener(), getInviteCodeErrorListener());
				onClickSection(Section.HOME.ordinal());
				loadSection(Section.HOME);
				break;
			case FAQ:
				mToolBar.setTitle(getString(R.string.nav_faq));
				if (this.getSupportFragmentManager().findFragmentByTag(fragmentTag) == null) {
					addFragment(FAQFragment.newInstance(Utils.isLangZH() ? "http://www.trainer-site.example/zh/trainerfaq" : "http://www.trainer-site.example/en/trainerfaq"), fragmentTag);
				} else {
					showFragment(fragmentTag);
				}
				break;
			// Without camera permission, nothing opens. The permission is only requested at
			// startup. Either way the selection goes back to HOME.
			case SCANNER:
				Log.e("ONclick", "Onclick");
				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.CAMERA)
						== PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent(this, QRcodeActivity.class);
					intent.putExtra("RESOURCE", true);
					startActivity(intent);
				}
				onClickSection(Section.HOME.ordinal());
				loadSection(Section.HOME);
				break;
			case LOGOUT:
				// This replaces the push alias set in onStart before the session is logged out.
				JPushInterface.setAlias(getApplicationContext(), "", null);
				APIManager.getInstance().logout();
				startActivity(new Intent().setClass(this, LoginRegisterActivity.class));
				finish();
				break;
		}
	}

	/**
	 * On success, the invite code is shared through WXManager. The error listener only writes a
	 * debug log.
	 */
	private Response.Listener getInviteCodeSuccessListener() {
		return new Response.Listener<InviteCodeEntity>() {
			@Override
			public void onResponse(InviteCodeEntity response) {
				WXManager.getInstance().shareText("", response.getInvite_code(),
						WXManager.ShareType.share_valterel, null, TrainerMainActivity.this);
			}
		};
	}

	private Response.ErrorListener getInviteCodeErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DebugLog.createLog();
			}
		};
	}

	/**
	 * commit() is asynchronous. showFragment runs the pending transactions first, so the new
	 * fragment is found by its tag.
	 */
	private void addFragment(Fragment fragment, String fragmentTag) {
		getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, fragmentTag).commit();
		showFragment(fragmentTag);
	}

	/**
	 * Shows the fragment with this tag and hides every other section's fragment. Sections with no
	 * fragment are skipped.
	 */
	private void showFragment(String fragmentTag) {
		getSupportFragmentManager().executePendingTransactions();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		for (Section section : Section.values()) {
			String tag = section.name();
			Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
			if (f != null) {
				if (tag.equals(fragmentTag))
					fragmentTransaction.show(f);
				else
					fragmentTransaction.hide(f);
			}
		}
		fragmentTransaction.commit();

	}

	private void onClickSection(int sectionIndex) {
		mNavigationDrawerAdapter.setSelectedSection(sectionIndex);
		mNavigationDrawerAdapter.notifyDataSetChanged();
	}

	/**
	 * Both results are accepted, but granting or denying changes nothing here. An empty result
	 * array means the request was cancelled.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				}
				break;
			case CAMERA_REQUEST_CODE:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Permission Granted

				}
				break;
			default: {

			}
		}
	}

}
