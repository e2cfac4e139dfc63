/*
 * Presenter for the trainee home screen. It builds three sort tabs (distance, rank, price), each
 * backed by a SortListFragment that gets its tab name through a Bundle, and wires a search box
 * whose history list is read from stored JSON. It also shows a countdown or elapsed-time panel for
 * the trainee's current booking. checkBookingData picks the booking and, for timed states, starts
 * a TimeManager whose callback refreshes the text and may re-run checkBookingData or end the
 * class. currentBooking, timeManager, times and isTimeOut are instance state shared by those
 * callbacks, endClass and showBookingDetail, while currentTabIndex and isShowMatchingTrainer are
 * static and shared by every instance.
 */
package com.valterel.homepage.trainee;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.valterel.R;
import com.valterel.bases.BaseView;
import com.valterel.bookingpage.InClassActivity;
import com.valterel.bookingpage.TrainerActivity;
import com.valterel.grouppage.GroupPresenter;
import com.valterel.grouppage.adapters.GroupPagerAdapter;
import com.valterel.managers.APIManager;
import com.valterel.managers.DateUtil;
import com.valterel.managers.TimeManager;
import com.valterel.models.Booking;
import com.valterel.models.BookingEntity;
import com.valterel.models.SkillUtils;
import com.valterel.models.TraineeEntity;
import com.valterel.models.TrainerEntity;
import com.valterel.utils.DebugLog;
import com.valterel.utils.FitiDataUtils;
import com.valterel.utils.MapUtils;
import com.valterel.views.CustomViewPager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class TraineeHomeFragmentPresenter {
    
    private TraineeHomeFragmentView mView;
    private GroupPagerAdapter mainPagerAdapter;
    private TimeManager timeManager;
    /**
     * Counts countdown ticks since the last reset; the countdown callback acts when it reaches 6,
     * and checkBookingData sets it back to 0 before each new countdown timer.
     */
    private int times = 0;
    /**
     * Set only by the selection loop in checkBookingData and then read by the timer callbacks,
     * endClass and showBookingDetail, which all act on whatever booking the most recent check
     * chose.
     */
    private Booking currentBooking;
    /**
     * True once the chosen booking's start time has passed; while it is true, the sixth-tick
     * re-check in the countdown callback no longer fires.
     */
    private boolean isTimeOut = false;
    /**
     * Static, so every presenter shares one value; setCurrentTabIndex writes this same static
     * field even though it goes through this.
     */
    public static int currentTabIndex;
    /**
     * Guards showMatchingTrainerDialog. Once it is set, later calls return at once until a new
     * presenter is constructed, which sets it back to false.
     */
    private static boolean isShowMatchingTrainer ;
    
    /**
     * The order of the constants matches the order of tab labels in createAllTabText and of pages
     * in initialiseViewPager, so tab i and page i stand for the same sort.
     */
    public enum TabType {
        distance(R.string.distance),
        rank(R.string.rank),
        price(R.string.price);
        
        private int mText;
        
        TabType(int text) {
            mText = text;
        }
        
        /**
         * Lowercases the input before valueOf, so "Distance" and "PRICE" both resolve. A name that
         * is not a constant throws IllegalArgumentException, and a null name throws
         * NullPointerException from toLowerCase.
         */
        public static TabType getTabType(String type) {
            return valueOf(type.toLowerCase());
        }
        
        public String getText(Context context) {
            return context.getString(mText);
        }
    }
    
    public interface TraineeHomeFragmentView extends BaseView<TraineeHomeFragmentPresenter> {
        
    }
    
    /**
     * A null view skips registration, but the static dialog flag is still reset, so
     * showMatchingTrainerDialog can show again after any construction.
     */
    public TraineeHomeFragmentPresenter(TraineeHomeFragmentView mView) {
        this.mView = mView;
        if (mView != null) {
            mView.setPresenter(this);
        }
        isShowMatchingTrainer = false;
    }
    
    public int getCurrentTabIndex() {
        return currentTabIndex;
    }
    
    public void setCurrentTabIndex(int currentTabIndex) {
        this.currentTabIndex = currentTabIndex;
    }
    
    /**
     * setup() has to run before any tab is added to a TabHost found in a layout. The fragment
     * becomes the tab-change listener, and the labels come from TabType in constant order.
     */
    public void initialiseTabHost(TraineeHomeFragment fragment, GroupPresenter groupPresenter) {
        Context context = fragment.getContext();
        TabHost mTabHost = (TabHost) fragment.getView().findViewById(android.R.id.tabhost);
        mTabHost.setup();
        mTabHost.setOnTabChangedListener(fragment);
        
        List<String> textList = createAllTabText(context);
        groupPresenter.addAllTab(mTabHost, context, textList);
        
        groupPresenter.initTabBackground(mTabHost);
    }
    
    private List<String> createAllTabText(Context context) {
        List<String> textList = new ArrayList<>();
        textList.add(TabType.distance.getText(context));
        textList.add(TabType.rank.getText(context));
        textList.add(TabType.price.getText(context));
        
        return textList;
    }
    
    /**
     * Overrides the banner's layout height with 150, which LayoutParams treats as raw pixels, not
     * dp.
     */
    public void initBanner(View view) {
        RelativeLayout banner = (RelativeLayout) view.findViewById(R.id.activityGroups_bannerLayout);
        RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        bannerParams.height = 150;
        banner.setLayoutParams(bannerParams);
    }
    
    public void initTimeTask(View view) {
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.activityGroups_timeTaskInclude).findViewById(R.id.includeTimeTask_timeTaskLayout);
    }
    
    /**
     * Expects the stored search history to parse as a JSON array of strings. The array becomes the
     * list adapter's data, and the fragment receives the click, query-text and focus events.
     */
    public void initSearch(final TraineeHomeFragment fragment, View view) {
        RelativeLayout search = (RelativeLayout) view.findViewById(R.id.activityGroups_trainerSearchLayout);
        search.setVisibility(View.VISIBLE);
        String json = FitiDataUtils.getUserData(FitiDataUtils.UserType.SEARCH_HISTORY);
        List<String> list = APIManager.getInstance().getPlainGson().fromJson(json, new TypeToken<List<String>>() {
        }.getType());

        String[] arr = list.toArray(new String[list.size()]);
        ListView mListView = (ListView) view.findViewById(R.id.activityGroups_searchTrainerHistoryListView);
        final SearchView searchView = (SearchView) view.findViewById(R.id.activityGroups_trainerSearchView);

        mListView.setAdapter(new ArrayAdapter(fragment.getActivity(), android.R.layout.simple_list_item_1, arr));
        mListView.setTextFilterEnabled(true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a history row puts its text into the search box; passing false fills the
                // query without submitting it.
                searchView.setQuery((String) parent.getItemAtPosition(position), false);
            }
        });

        search.setOnClickListener(fragment);
        searchView.setOnQueryTextListener(fragment);
        // Expanding the SearchView and then clearing focus shows the field open without giving it
        // input focus straight away.
        searchView.onActionViewExpanded();
        searchView.clearFocus();
        searchView.setOnQueryTextFocusChangeListener(fragment);
        searchView.setOnFocusChangeListener(fragment);
    }
    
    /**
     * Builds one SortListFragment per sort, in the same order as the tabs. Each gets a Bundle
     * keyed by the simple name "TabType" whose value is the constant name, a form that
     * TabType.getTabType accepts.
     */
    public void initialiseViewPager(TraineeHomeFragment fragment) {
        Context context = fragment.getContext();
        View rootView = fragment.getView();
        FragmentManager fragmentManager = fragment.getFragmentManager();
        
        //get trainer order sort by distance tab
        List<Fragment> fragments = new Vector<>();
        
        //pass type name to next fragment
        Fragment typeFragment = Fragment.instantiate(context, SortListFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putString(TabType.class.getSimpleName(), TabType.distance.name());
                
        typeFragment.setArguments(bundle);
        fragments.add(typeFragment);
        
        //get trainer order sort by ranking tab
        typeFragment = Fragment.instantiate(context, SortListFragment.class.getName());
        bundle = new Bundle();
        bundle.putString(TabType.class.getSimpleName(), TabType.rank.name());
        
        typeFragment.setArguments(bundle);
        fragments.add(typeFragment);
        
        typeFragment = Fragment.instantiate(context, SortListFragment.class.getName());
        bundle = new Bundle();
        bundle.putString(TabType.class.getSimpleName(), TabType.price.name());
        
        typeFragment.setArguments(bundle);
        fragments.add(typeFragment);

        
        mainPagerAdapter = new GroupPagerAdapter(fragmentManager, fragments);
        
        CustomViewPager mViewPager = (CustomViewPager) rootView.findViewById(R.id.activityGroups_contentViewPager);
        mViewPager.setAdapter(mainPagerAdapter);
        mViewPager.setPagingEnabled(false);
    }
    
    /**
     * Chooses one booking and switches between the banner and the time-task panel. The banner is
     * hidden first and shown again on the empty-list, too-early and unmatched-status paths, so the
     * two views take turns.
     */
    public void checkBookingData(View rootView, List<Booking> bookings, Resources res, Activity activity) {
        RelativeLayout banner = (RelativeLayout) rootView.findViewById(R.id.activityGroups_bannerLayout);
        
        banner.setVisibility(View.GONE);
        View includeLayout = rootView.findViewById(R.id.activityGroups_timeTaskInclude);
        LinearLayout timeTaskLayout = (LinearLayout) includeLayout.findViewById(R.id.includeTimeTask_timeTaskLayout);
        final TextView timeTaskTV = (TextView) includeLayout.findViewById(R.id.includeTimeTask_timeTaskTextView);
        TextView timeTaskContextTV = (TextView) includeLayout.findViewById(R.id.includeTimeTask_timeTaskContextTextView);
        
        if (bookings == null || bookings.size() < 1) {
            banner.setVisibility(View.VISIBLE);
            return;
        }
        
        int size = bookings.size();
        // Takes the first booking whose status is completed, inprogress, pending or confirmed. If
        // none matches, currentBooking is left at the last element, and its status picks the switch
        // branch.
        for (int i = 0; i < size; i++) {
            currentBooking = bookings.get(i);
            if (currentBooking.getStatus_string().equals("completed") ||
                currentBooking.getStatus_string().equals("inprogress") ||
                    currentBooking.getStatus_string().equals("pending") ||
                    currentBooking.getStatus_string().equals("confirmed")) {
                break;
            }
        }
        
        // Resets the panel to the blue style before the switch, so a red style from an earlier
        // timed-out check does not carry over to later states.
        timeTaskTV.setTextColor(res.getColor(R.color.colorPrimary));
        timeTaskTV.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.ic_stopwatch_blue), null, null, null);
        // Status.valueOf throws IllegalArgumentException if the status string is not exactly the
        // name of a Status constant.
        BookingEntity.Status type = BookingEntity.Status.valueOf(currentBooking.getStatus_string());
        DebugLog.createLog(currentBooking.getStatus_string());
        switch (type) {
            case pending:
            case confirmed:
                Date now = Calendar.getInstance().getTime();

                timeTaskContextTV.setText(res.getString(R.string.skill_with_person_at_location,
                        SkillUtils.localizedName(currentBooking.getSkill()),
                        currentBooking.getTrainer().getName(),
                        currentBooking.getLocation()));

                // The window is 15 * 60 * 1000 = 900000 ms. A start 10 minutes ahead gives a blue
                // countdown, a start 5 minutes ago gives red with isTimeOut set, and a start 20
                // minutes ahead, or exactly now, shows the banner and starts no timer.
                if (currentBooking.getStartTime().getTime() > now.getTime() && currentBooking.getStartTime().getTime() <= now.getTime() + 15 * 60 * 1000) {
                    isTimeOut = false;
                    timeTaskTV.setTextColor(res.getColor(R.color.colorPrimary));
                    timeTaskTV.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.ic_stopwatch_blue), null, null, null);

                } else {
                    if (currentBooking.getStartTime().getTime() < now.getTime()) {
                        isTimeOut = true;
                        timeTaskTV.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.ic_stopwatch_red), null, null, null);
                        timeTaskTV.setTextColor(res.getColor(R.color.red));

                    } else {
                        banner.setVisibility(View.VISIBLE);
                        timeTaskLayout.setVisibility(View.GONE);
                        return;
                    }

                }
                timeTaskLayout.setVisibility(View.VISIBLE);
                // Stops any earlier timer first, so repeated checks never leave two callbacks
                // writing to the same TextView.
                clearTimeManager();
                times = 0;
                timeManager = new TimeManager();
                timeManager.setting(1000, new TimeManager.TimeCallBack() {
                    @Override
                    public void onTick() {
                        times += 1;
                        Date tickTime = Calendar.getInstance().getTime();

                        // every sixth tick before the start time, re-evaluate the bookings
                        if (timeManager != null && times == 6) {
                            // Ticks 1 to 5 only refresh the text. On tick 6, if the start is still
                            // ahead and not timed out, the timer stops and checkBookingData runs
                            // again, returning before setText. That re-run is how the panel later
                            // turns red or hides.
                            if (currentBooking.getStartTime().getTime() > tickTime.getTime() && isTimeOut == false) {
                                times = 0;
                                timeManager.stop();
                                checkBookingData(rootView, bookings, res, activity);
                                return;
                            }

                        }
                        // Refreshes the label on each tick from the booking's start time and the
                        // tick time, through DateUtil.
                        timeTaskTV.setText(DateUtil.getInstance().getTime(currentBooking.getStartTime(), tickTime));
                    }
                }).start();
                break;

            // Shows a fixed text with no timer, so a completed booking needs no time updates.
            case completed:
                timeTaskLayout.setVisibility(View.VISIBLE);
                timeTaskContextTV.setText(res.getString(R.string.pay_now_overdue));
                timeTaskTV.setText(res.getString(R.string.Finished));
                break;

            case inprogress:
                timeTaskLayout.setVisibility(View.VISIBLE);
                timeTaskTV.setTextColor(res.getColor(R.color.colorPrimary));
                timeTaskTV.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.ic_stopwatch_blue), null, null, null);
                timeTaskContextTV.setText(res.getString(R.string.skill_with_person_at_location,
                        SkillUtils.localizedName(currentBooking.getSkill()),
                        currentBooking.getTrainer().getName(),
                        res.getString(R.string.start)));
                // Stops a live timer from an earlier check before the elapsed-time timer replaces
                // it.
                if (timeManager != null && !timeManager.isShutdown()) {
                    timeManager.stop();
                    timeManager = null;
                }

                timeManager = new TimeManager();
                timeManager.setting(1000, new TimeManager.TimeCallBack() {
                    @Override
                    public void onTick() {
                        timeTaskTV.setText(DateUtil.getInstance().getTime(currentBooking.getActualStartTime(), Calendar.getInstance().getTime()));
                        // End time is the actual start plus getDuration() minutes. With a start at
                        // t and a duration of 45, the first tick after t + 45 minutes stops the
                        // timer and calls endClass.
                        Date dateStart = currentBooking.getActualStartTime();
                        Calendar calEnd = Calendar.getInstance();
                        calEnd.setTime(dateStart);
                        calEnd.add(Calendar.MINUTE, currentBooking.getDuration());
                        if (calEnd.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
                            if (timeManager != null) {
                                timeManager.stop();
                            }
                            // Clearing the field makes the null checks elsewhere skip this stopped
                            // timer.
                            timeManager = null;
                            endClass(activity);
                        }
                    }
                }).start();
                break;
            // Reached by any status other than the four handled ones, for example when no booking
            // matched and the loop left the last element selected.
            default:
                banner.setVisibility(View.VISIBLE);
                timeTaskLayout.setVisibility(View.GONE);
                break;
        }
    }
    
    /**
     * Patches the current currentBooking with status "completed". InClassActivity opens only after the
     * server call succeeds.
     */
    private void endClass(final Activity activity) {
        // Sends only the status field, so the update changes nothing else on the booking.
        Map<String, String> params = new HashMap<>();
        params.put("status", "completed");
        APIManager.getInstance().updateBooking(currentBooking, params, new APIManager.GenericCallback() {
            @Override
            public void success() {
                Intent intent = new Intent(activity, InClassActivity.class);
                // Uses the same "BOOKING_ID" and "IS_TRAINEE" extras as showBookingDetail, so
                // InClassActivity gets the same inputs from either path.
                intent.putExtra("BOOKING_ID", currentBooking.getId());
                intent.putExtra("IS_TRAINEE", true);
                activity.startActivity(intent);
            }

            @Override
            public void error(Exception error) {

            }
        });
    }
    
    /**
     * Precondition: checkBookingData must have run with a non-empty list, because currentBooking is
     * set only there. Pending and confirmed fall through, so all four statuses open the same
     * screen.
     */
    public void showBookingDetail(Activity activity) {
        BookingEntity.Status type = BookingEntity.Status.valueOf(currentBooking.getStatus_string());
        switch (type) {
            
            case pending:
            case confirmed:

            case inprogress:
            case completed:
                
                Intent intent = new Intent(activity, InClassActivity.class);
                intent.putExtra("BOOKING_ID", currentBooking.getId());
                intent.putExtra("IS_TRAINEE", true);
                activity.startActivity(intent);
                
                break;
            
            default:
                break;
        
        }
    }
    
    /**
     * Acts only on a timer that is not shut down. Afterwards the field is null, so calling this
     * again does nothing.
     */
    public void clearTimeManager() {
        if (timeManager != null && !timeManager.isShutdown()) {
            timeManager.stop();
            timeManager.isShutdown();
            timeManager = null;
        }
    }
    
    
    /**
     * Static and keyed on the shared flag. The flag is set before the trainee and trainer checks,
     * so a missing matching id or an unknown trainer also counts as a showing until the next
     * presenter is constructed.
     */
    public static void showMatchingTrainerDialog(final Activity activity) {
        if (isShowMatchingTrainer) {
            return;
        }
        
        if (activity == null) {
            return;
        }
        
        final Resources resources = activity.getResources();
        
        isShowMatchingTrainer = true;
        final TraineeEntity traineeEntity = APIManager.getInstance().getTraineeEntity();
        // After a cancel the local id is set to "", so this check returns early on every later
        // call.
        if (traineeEntity.getMatching_trainer_id().isEmpty()) {
            return;
        }
        
        // Looks the trainer up in the list already loaded in APIManager; if the id is not in that
        // list, no dialog appears.
        final TrainerEntity trainer = MapUtils.findTrainerFromId(APIManager.getInstance().getTrainerList(), traineeEntity.getMatching_trainer_id());
        if (trainer == null) {
            return;
        }
        
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The dialog cannot be cancelled, so only the two buttons close it.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        builder.setMessage(resources.getString(R.string.recommend_trainer_message));
        builder.setTitle(resources.getString(R.string.matching_trainer));
        builder.setPositiveButton(resources.getString(R.string.enter), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Passes the whole trainer entity under the "trainer_id" extra key.
                activity.startActivity(new Intent().setClass(activity, TrainerActivity.class).putExtra("trainer_id", trainer));
            }
        });
        builder.setNegativeButton(resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the cached id so the isEmpty check blocks further dialogs. The patch
                // entity carries just the matching-trainer field and is sent with null listeners,
                // so its result is ignored.
                traineeEntity.setMatching_trainer_id("");
                
                TraineeEntity patch = new TraineeEntity(false);
                patch.setMatching_trainer_id(" ");
                APIManager.getInstance().patchTrainee(patch, null, null);
                
                dialog.dismiss();
                // Expects the activity's layout to hold a drawer_layout, which opens from the left
                // after a cancel.
                DrawerLayout mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        // Shows a dialog built after all the builder settings were applied.
        builder.create().show();

    }
    
    private static Response.Listener patchTraineeSuccessListener() {
        return new Response.Listener<TraineeEntity>() {
            @Override
            public void onResponse(TraineeEntity response) {
                
            }
        };
    }
    
    private Response.ErrorListener patchTraineeErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
    }
    
    public GroupPagerAdapter getMainPagerAdapter() {
        return mainPagerAdapter;
    }

    /**
     * Encodes with URLEncoder in UTF-8, so "yoga class" becomes "yoga+class" and non-ASCII letters
     * become %XX bytes. If the encoding is unsupported, it returns the empty string.
     */
    public String urlEncodeUtf8(String text){

        StringBuffer sb = new StringBuffer();
        sb.append(text);
        String encoded="";
        try {
            encoded = URLEncoder.encode( new String(sb.toString().getBytes("UTF-8")), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encoded;

    }
}
