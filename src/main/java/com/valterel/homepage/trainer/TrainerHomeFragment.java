/*
 * Runs the trainer's home screen: a list whose header holds a calendar, status tabs, a live task
 * bar and an availability editor. On create it shows an empty list, reloads the trainer profile
 * and then fills the schedule rows for today. On start it fetches the trainer's bookings, lists
 * the unconfirmed ones and picks currentBooking for the task bar. showTask then runs a one-second
 * TimeManager that counts down to a pending or confirmed booking, or counts up through an
 * in-progress one and marks it completed once its duration passes; onStop stops that timer. Picked
 * schedule times live in EditText hints, which generateScheduleJson reads back to build the body
 * for patchTrainerSchedule.
 */
package com.valterel.homepage.trainer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.valterel.R;
import com.valterel.adapters.BookingAdapter;
import com.valterel.application.FitiApplication;
import com.valterel.bookingpage.BookingContextActivity;
import com.valterel.bookingpage.InClassActivity;
import com.valterel.managers.APIManager;
import com.valterel.managers.AppLocationManager;
import com.valterel.managers.DateUtil;
import com.valterel.managers.TimeManager;
import com.valterel.models.Booking;
import com.valterel.models.SkillUtils;
import com.valterel.models.TrainerEntity;
import com.valterel.utils.DateUtils;
import com.valterel.utils.DebugLog;
import com.valterel.utils.FitiLoadingHUD;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for list rows, calendar dates, header clicks and every CheckBox and
 * Switch, so onClick and onCheckedChanged branch on the view id to tell the sources apart.
 */
public class TrainerHomeFragment extends Fragment implements AdapterView.OnItemClickListener, OnDateSelectedListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final String TAG = TrainerHomeFragment.class.getSimpleName();

    /**
     * Header view added to the ListView; every header widget (calendar, tabs, schedule fields,
     * checkboxes) is looked up through it, so it must be set before initScheduleListener or any
     * schedule method runs.
     */
    private LinearLayout headLayout;
    private BookingAdapter bookingAdapter;
    /**
     * Full, unfiltered list from the last successful fetch; the tab buttons filter it with
     * filterList, and it stays null until the first fetch returns.
     */
    private List<Booking> bookingList;
    /**
     * Millis of the date picked in the calendar, taken from CalendarDay.getDate(); the save range
     * check, the saved date key and the weekday digit of new weekly entries are all derived from
     * it.
     */
    private long selectTimeMillis;
    /**
     * Task bar text; its tag holds the status string of currentBooking, which taskClicked reads to
     * decide what a tap on the bar does.
     */
    private TextView timeTaskTV;
    /**
     * Booking shown in the task bar; read by both timers, endClass, startPendingTimer and
     * taskClicked, and replaced on each successful fetch.
     */
    private Booking currentBooking;
    /**
     * The one running timer, shared by the countdown, the in-class count-up and the pending poll;
     * whichever path stops it sets it to null so the next path can start fresh.
     */
    private TimeManager timeManager;
    /**
     * Ticks seen by the countdown since it started; on the sixth tick the booking list is fetched
     * again.
     */
    private int times = 0;
    /**
     * True once a pending or confirmed booking's start time has passed, which turns off the
     * periodic refetch so the bar just keeps counting.
     */
    private boolean isTimeOut = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root is cast to RelativeLayout because initHeadLayout takes that type.
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_trainer_home, container, false);
        // This loading HUD is dismissed in the callbacks of requestBookingList, which onStart
        // triggers.
        FitiLoadingHUD.showInView(getActivity(), "");
        timeTaskTV = (TextView) view.findViewById(R.id.fragmentTrainerHomeHead_timeTaskTextView);
        // Order matters: headLayout is assigned here before initScheduleListener reads it, and the
        // header must be on the ListView before showList sets the adapter.
        headLayout = initHeadLayout(view);
        initScheduleListener(this);
        // An empty adapter right away so the header, with its calendar and tabs, is visible before
        // any booking data arrives.
        showList(view, new ArrayList<Booking>());
        // Only after the profile refresh succeeds are today's schedule rows filled, since
        // onDateSelected reads the trainer entity.
        requestTrainer();
        moveToMyLocation();
        return view;
    }

    @Override
    public void onStart() {
        // Re-selecting the unconfirmed tab shows whatever bookingList already holds (empty while
        // it is null), then the fetch below replaces it with fresh data.
        super.onStart();
        //手動點更新to查看list status
        onClick(headLayout.findViewById(R.id.fragmentTrainerHomeHead_unconfirmedButton));

        // Passing true makes the callback redraw the list as well as the task bar.
        requestBookingList(true);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stopping here keeps timer ticks from touching the task bar views while the fragment is
        // stopped; onStart builds a new timer through the fetch and showTask.
        if (timeManager != null && !timeManager.isShutdown()) {
            timeManager.stop();
            timeManager.isShutdown();
            timeManager = null;
        }
    }

    /**
     * isShowList is false when the countdown asks for a refetch, so only the task bar is redrawn
     * and the tab the user is on is left alone.
     */
    public void requestBookingList(boolean isShowList) {
        APIManager.getInstance().getMyBookingsAsTrainer(new APIManager.ListCallback<Booking>() {
            @Override
            public void success(List<Booking> bookings) {
                FitiLoadingHUD.dismiss(getActivity());
                bookingList = bookings;

                // pick the first booking that is relevant for the task bar
                int size = bookings.size();
                // Scans in server order and stops at the first completed, inprogress, pending or
                // confirmed booking; for example with statuses [unconfirmed, confirmed, pending]
                // it picks the second one.
                for (int i = 0; i < size; i++) {
                    // If nothing matches, currentBooking ends as the last booking in the list. On an
                    // empty list it keeps its earlier value.
                    currentBooking = bookings.get(i);

                    // A null status string would throw here, since equals is called on it.
                    if (currentBooking.getStatus_string().equals("completed")
                            || currentBooking.getStatus_string().equals("inprogress")
                            || currentBooking.getStatus_string().equals("pending")
                            || currentBooking.getStatus_string().equals("confirmed")) {
                        break;
                    }
                }

                // After a fetch the list always shows the unconfirmed tab, matching the tab
                // onStart selected.
                List<FitiApplication.STATUS> statusList = new ArrayList<>();
                statusList.add(FitiApplication.STATUS.unconfirmed);

                if (isShowList)
                    showList(getView(), filterList(bookingList, statusList));

                // Called on every successful fetch, so the task bar follows the latest
                // currentBooking.
                showTask();
            }

            @Override
            public void error(Exception error) {
                FitiLoadingHUD.dismiss(getActivity());
                Toast.makeText(getContext(), error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reloads the signed-in user; on success the calendar handling is run for today so the
     * schedule rows show the saved ranges for the current date.
     */
    private void requestTrainer() {
        APIManager.getInstance().refreshMe(new APIManager.GenericCallback() {
            @Override
            public void success() {
                // A null widget is passed; onDateSelected only reads the date, so this is how the
                // rows get filled without a real tap.
                onDateSelected(null, CalendarDay.from(Calendar.getInstance()), true);
            }

            // A failed refresh leaves the schedule rows as they are, with no message.
            @Override
            public void error(Exception error) {

            }
        });
    }

    /**
     * Draws the task bar for currentBooking and starts the timer that keeps it current; nothing
     * happens while currentBooking is null, and statuses other than pending, confirmed and
     * inprogress hide the bar.
     */
    private void showTask() {
        LinearLayout timeTaskLayout = (LinearLayout) getView().findViewById(R.id.fragmentTrainerHomeHead_timeTaskLayout);
        TextView timeTaskContextTV = (TextView) getView().findViewById(R.id.fragmentTrainerHomeHead_timeTaskContextTextView);
        // Resets to the blue style first so a red style from an earlier late booking does not
        // carry over.
        timeTaskTV.setTextColor(getResources().getColor(R.color.colorPrimary));
        timeTaskTV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_stopwatch_blue), null, null, null);

        if (currentBooking != null) {
            // The tag is read by taskClicked to choose between opening the class and waiting for
            // the trainee.
            timeTaskTV.setTag(currentBooking.getStatus_string());
            DebugLog.createLog(currentBooking.getStatus_string());

            // valueOf needs the status string to match an enum constant name exactly.
            switch (FitiApplication.STATUS.valueOf(currentBooking.getStatus_string())) {
                case pending:
                case confirmed:
                    // Window rule: with now at 10:00, a start at 10:10 falls inside the next 15
                    // minutes (900,000 ms) and shows blue; a start at 09:50 has passed and shows
                    // red; a start at 10:20 hides the bar and no timer is started.
                    Date now = Calendar.getInstance().getTime();

                    timeTaskContextTV.setText(getString(R.string.skill_with_person_at_location,
                            SkillUtils.localizedName(currentBooking.getSkill()), currentBooking.getTrainee().getName(), currentBooking.getLocation()));

                    // starts within the next 15 minutes
                    if (currentBooking.getStartTime().getTime() > now.getTime() && currentBooking.getStartTime().getTime() <= (now.getTime() + 60 * 15 * 1000)) {
                        isTimeOut = false;
                        timeTaskTV.setTextColor(getResources().getColor(R.color.colorPrimary));
                        timeTaskTV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_stopwatch_blue), null, null, null);

                    } else if (currentBooking.getStartTime().getTime() < now.getTime()) {
                        // A booking already past its start stays on the bar in red and counts on,
                        // instead of being refetched.
                        isTimeOut = true;
                        timeTaskTV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_stopwatch_red), null, null, null);
                        timeTaskTV.setTextColor(getResources().getColor(R.color.red));

                    } else {
                        // Bookings more than 15 minutes away get no bar and no timer, so the only
                        // update until the next fetch comes from onStart.
                        timeTaskLayout.setVisibility(View.GONE);
                        break;
                    }
                    timeTaskLayout.setVisibility(View.VISIBLE);

                    // A new countdown counts its ticks from zero.
                    times = 0;
                    // Ticks every 1000 ms; on the sixth tick, while not late, it stops and
                    // refetches, and that fetch calls showTask again, which starts a new timer, so
                    // an upcoming booking is rechecked about every six seconds.
                    timeManager = new TimeManager();

                    timeManager.setting(1000, new TimeManager.TimeCallBack() {
                        @Override
                        public void onTick() {

                            times++;

                            Date tickTime = Calendar.getInstance().getTime();

                            // The refetch tick does not redraw the text; on all other ticks the
                            // bar shows the time between the booking's start and now as formatted
                            // by DateUtil.
                            if (timeManager != null && times == 6 && !isTimeOut) {
                                DebugLog.createLog();
                                times = 0;
                                timeManager.stop();
                                requestBookingList(false);

                            } else {
                                timeTaskTV.setText(DateUtil.getInstance().getTime(currentBooking.getStartTime(), tickTime));
                            }

                        }
                    }).start();
                    break;

                case inprogress:

                    // In progress: the bar shows time elapsed since the actual start, and the
                    // person named depends on the signed-in user type.
                    timeTaskLayout.setVisibility(View.VISIBLE);
                    timeTaskTV.setTextColor(getResources().getColor(R.color.colorPrimary));
                    timeTaskTV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_stopwatch_blue), null, null, null);
                    String name = "";

                    // For a user type that is neither trainer nor trainee the name stays empty.
                    if (APIManager.getInstance().getUsertype().equals("trainer"))
                        name = currentBooking.getTrainee().getName();

                    if (APIManager.getInstance().getUsertype().equals("trainee"))
                        name = currentBooking.getTrainer().getName();

                    timeTaskContextTV.setText(getString(R.string.skill_with_person_at_location,
                            SkillUtils.localizedName(currentBooking.getSkill()), name, getString(R.string.start)));

                    // Any running countdown is stopped first so only one timer updates the bar.
                    if (timeManager != null && !timeManager.isShutdown()) {
                        timeManager.stop();
                        timeManager = null;
                    }

                    // Each tick adds the booking duration in minutes to the actual start; with
                    // actual start 14:00 and duration 60 the end is 15:00, and the first tick
                    // after 15:00 stops the timer and calls endClass.
                    timeManager = new TimeManager();

                    // show elapsed time and end the class once its duration has passed
                    timeManager.setting(1000, new TimeManager.TimeCallBack() {
                        @Override
                        public void onTick() {

                            timeTaskTV.setText(DateUtil.getInstance().getTime(currentBooking.getActualStartTime(), Calendar.getInstance().getTime()));

                            Date dateStart = currentBooking.getActualStartTime();

                            Calendar calEnd = Calendar.getInstance();
                            calEnd.setTime(dateStart);
                            calEnd.add(Calendar.MINUTE, currentBooking.getDuration());

                            if (calEnd.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
                                // The timer is stopped and cleared before endClass so the
                                // completion request is sent once.
                                timeManager.stop();
                                timeManager = null;
                                endClass();
                            }
                        }
                    }).start();
                    break;

                default:
                    // Any other status hides the bar and leaves any existing timer as it is.
                    timeTaskLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Inflates the header into the ListView, selects today on the calendar, and routes the task
     * bar, tab buttons, save button and all-day switch to this fragment.
     */
    private LinearLayout initHeadLayout(RelativeLayout view) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ListView listview = (ListView) view.findViewById(R.id.fragmentTrainerHome_mainListView);
        LinearLayout headLayout = (LinearLayout) inflater.inflate(R.layout.fragment_trainer_home_head, listview, false);
        listview.addHeaderView(headLayout);
        MaterialCalendarView calendarView = (MaterialCalendarView) headLayout.findViewById(R.id.fragmentTrainerHomeHead_calendarView);
        // Only marks today in the calendar; the schedule rows for today are filled later by
        // requestTrainer.
        calendarView.setDateSelected(Calendar.getInstance(), true);
        calendarView.setOnDateChangedListener(this);
        // The task bar is found through the root view, not the header; both point their clicks at
        // onClick.
        view.findViewById(R.id.fragmentTrainerHomeHead_timeTaskLayout).setOnClickListener(this);
        headLayout.findViewById(R.id.fragmentTrainerHomeHead_unconfirmedButton).setOnClickListener(this);
        headLayout.findViewById(R.id.fragmentTrainerHomeHead_confirmedButton).setOnClickListener(this);
        headLayout.findViewById(R.id.fragmentTrainerHomeHead_completedButton).setOnClickListener(this);
        headLayout.findViewById(R.id.fragmentTrainerHomeHead_scheduleButton).setOnClickListener(this);
        headLayout.findViewById(R.id.fragmentTrainerHomeHead_saveTextView).setOnClickListener(this);
        ((Switch) headLayout.findViewById(R.id.fragmentTrainerHomeHead_allDaySwitch)).setOnCheckedChangeListener(this);

        return headLayout;
    }

    /**
     * Passing null removes the click handlers from the six time fields, which the all-day switch
     * does so the fields cannot open the picker; passing this puts them back. The three week
     * checkboxes always point at this.
     */
    private void initScheduleListener(TrainerHomeFragment listener) {
        headLayout.findViewById(R.id.fragmentTrainerHomeHead_start1EditText).setOnClickListener(listener);
        headLayout.findViewById(R.id.fragmentTrainerHomeHead_end1EditText).setOnClickListener(listener);
        headLayout.findViewById(R.id.fragmentTrainerHomeHead_start2EditText).setOnClickListener(listener);
        headLayout.findViewById(R.id.fragmentTrainerHomeHead_end2EditText).setOnClickListener(listener);
        headLayout.findViewById(R.id.fragmentTrainerHomeHead_start3EditText).setOnClickListener(listener);
        headLayout.findViewById(R.id.fragmentTrainerHomeHead_end3EditText).setOnClickListener(listener);
        ((CheckBox) headLayout.findViewById(R.id.fragmentTrainerHomeHead_1WeekCheckBox)).setOnCheckedChangeListener(this);
        ((CheckBox) headLayout.findViewById(R.id.fragmentTrainerHomeHead_2WeekCheckBox)).setOnCheckedChangeListener(this);
        ((CheckBox) headLayout.findViewById(R.id.fragmentTrainerHomeHead_3WeekCheckBox)).setOnCheckedChangeListener(this);
    }

    /**
     * A new adapter is built on every call rather than updating the old one; a null view (fragment
     * without a view) or null list leaves the screen untouched.
     */
    private void showList(View view, List<Booking> list) {
        if (null != view && null != list) {
            ListView listview = (ListView) view.findViewById(R.id.fragmentTrainerHome_mainListView);
            bookingAdapter = new BookingAdapter(this, getActivity(), list, false);
            listview.setAdapter(bookingAdapter);
            listview.setOnItemClickListener(this);
        }
    }

    /**
     * 篩選出狀態符合 statusList 的 booking,放到新的陣列來顯示資料
     *
     * @param bookingList 完整的bookingList,有包含各種狀態的booking資料
     * @param statusList  要保留的狀態
     * @return 狀態符合的bookingList
     */
    public static List<Booking> filterList(List<Booking> bookingList, List<FitiApplication.STATUS> statusList) {
        // A booking is added once per matching entry in statusList, so statusList is expected to
        // hold no duplicates; a null bookingList gives an empty result.
        List<Booking> list = new ArrayList<>();

        if (null != bookingList)

            for (Booking b : bookingList) {

                // Example: statuses [completed, paid] keep a completed booking and a paid one and
                // drop a confirmed one.
                for (FitiApplication.STATUS status : statusList)

                    if (b.getStatus_string().equals(status.name()))

                        list.add(b);
            }
        return list;
    }

    /**
     * Starts location updates only when the location manager has no fix yet.
     */
    private void moveToMyLocation() {
        if (!AppLocationManager.getInstance().isLocated())
            AppLocationManager.getInstance().startRequestLocationUpdates();
    }

    /**
     * Sets the current booking's status to completed on the server and, on success, opens the
     * in-class screen for it with IS_TRAINEE false; on failure it only removes the HUD.
     */
    private void endClass() {
        FitiLoadingHUD.showInView(getActivity(), "");

        Map<String, String> map = new HashMap<>();
        map.put("status", "completed");

        APIManager.getInstance().updateBooking(currentBooking, map, new APIManager.GenericCallback() {
            @Override
            public void success() {
                FitiLoadingHUD.dismiss(getActivity());

                // currentBooking can have been replaced by a later fetch while the request was in
                // flight, so it is checked again here.
                if (currentBooking != null) {
                    Intent intent = new Intent(getActivity(), InClassActivity.class);
                    intent.putExtra("BOOKING_ID", currentBooking.getId());
                    intent.putExtra("IS_TRAINEE", false);
                    startActivity(intent);
                }
            }

            @Override
            public void error(Exception error) {
                FitiLoadingHUD.dismiss(getActivity());
            }
        });

    }

    /**
     * Polls the server every 5000 ms for currentBooking until its status becomes inprogress, then
     * stops polling and opens the in-class screen; an error also stops polling and shows a toast.
     */
    private void startPendingTimer() {
        timeManager = new TimeManager();
        timeManager.setting(5000, new TimeManager.TimeCallBack() {
            @Override
            public void onTick() {
                if (currentBooking != null) {
                    // Every tick sends a new request without waiting for the previous one to
                    // answer.
                    APIManager.getInstance().getBookingById(currentBooking.getId(), new APIManager.BookingCallback() {
                        @Override
                        public void success(Booking booking) {
                            // Any status other than inprogress leaves the poll running.
                            if (booking.getStatus_string().equals(FitiApplication.STATUS.inprogress.name())) {

                                timeManager.stop();
                                FitiLoadingHUD.dismiss(getActivity());
                                timeManager = null;
                                Intent intent = new Intent(getActivity(), InClassActivity.class);
                                intent.putExtra("BOOKING_ID", currentBooking.getId());
                                intent.putExtra("IS_TRAINEE", false);
                                startActivity(intent);

                            }
                        }

                        @Override
                        public void error(Exception error) {
                            timeManager.stop();
                            FitiLoadingHUD.dismiss(getActivity());
                            timeManager = null;
                            Toast.makeText(getActivity(), "unable to start booking\n" + error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are numbered with the header at 0, so adapter item position - 1 is the tapped
        // booking.
        if (position != 0) {// position 0 is the headLayout

            // This guard checks the full bookingList, while getItem reads from the filtered list
            // the adapter holds.
            if (null != bookingList && bookingList.size() >= position) {
                Intent intent = new Intent(getActivity(), BookingContextActivity.class);
                intent.putExtra("BOOKING_ID", bookingAdapter.getItem(position - 1).getId());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // Stored for later use by save, the weekly entry builders and the weekly dialog.
        selectTimeMillis = date.getDate().getTime();

        // Hides and unchecks the week checkboxes left from the previous date; onCheckedChanged
        // acts only on a checked state, so unchecking here adds no weekly entry.
        showAllWeekCheckBox(false);

        // yyyy-MM-dd is the same key format used in my_schedule_list, so dateText both labels the
        // header and looks up the saved ranges.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date d = new Date(selectTimeMillis);
        String dateText = format.format(d);

        TextView dateTextView = (TextView) headLayout.findViewById(R.id.fragmentTrainerHomeHead_dateTextView);
        // Shows the today label when the chosen day formats to the same string as now, otherwise
        // the date itself.
        if (format.format(new Date()).equals(dateText))
            dateTextView.setText(getString(R.string.today));

        else dateTextView.setText(dateText);

        ((Switch) headLayout.findViewById(R.id.fragmentTrainerHomeHead_allDaySwitch)).setChecked(false);

        // Clears all three rows first, because the array saved for a date can have fewer than
        // three ranges and initScheduleLayout only writes the rows the array covers.
        initScheduleLayout(new String[]{"", "", ""});

        // The saved ranges for this date are then loaded into the rows; an unknown date gives an
        // empty array, which leaves the cleared rows as they are.
        TrainerEntity trainer = APIManager.getInstance().getTrainerEntity();

        //拿scheduleList成一維使用
        initScheduleLayout(generateScheduleTimeArray(trainer, dateText));

        // Rebuilds the weekly list from the trainer's stored entries on every date change.
        initWeeklyScheduleLayout(trainer.getMyWeeklyScheduleList());
    }

    /**
     * Clears the weekly container and adds one row per entry, passing each entry's index so rows
     * can be deleted and grouped by day; a null list leaves the container as it is.
     */
    private void initWeeklyScheduleLayout(List<String> list) {
        if (list != null) {
            LinearLayout itemsContainer = (LinearLayout) getView().findViewById(R.id.fragmentTrainerHomeHead_weeklyScheduleLayout);
            itemsContainer.removeAllViews();

            int size = list.size();
            for (int row = 0; row < size; row++) {
                String text = list.get(row);
                addWeeklySchedule(itemsContainer, text, row);
            }
        }
    }

    /**
     * Entries look like "1 09:00-12:00": the first character is the weekday digit (0 is Sunday)
     * and the time range starts at index 2.
     */
    private void addWeeklySchedule(final LinearLayout itemsContainer, String scheduleText, final int index) {
        final TrainerEntity trainer = APIManager.getInstance().getTrainerEntity();

        headLayout.findViewById(R.id.fragmentTrainerHomeHead_everyWeeklyTextView).setVisibility(View.VISIBLE);

        RelativeLayout rowLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.util_weekly_schedule_item, null);

        String dayOfWeek = generateDayOfWeek(scheduleText.substring(0, 1));
        String time = scheduleText.substring(2, scheduleText.length());

        // The row's label depends on the previous entry in the trainer's list; for index 0 the
        // entry is compared with itself, but createDayAndTimeText always labels that row with its
        // day.
        String dayAndTimeText = createDayAndTimeText(dayOfWeek, time, trainer.getMyWeeklyScheduleList().get(index != 0 ? index - 1 : 0), index);

        ((TextView) rowLayout.findViewById(R.id.utilWeeklyScheduleItem_dateTextView)).setText(dayAndTimeText);

        View delete = rowLayout.findViewById(R.id.utilWeeklyScheduleItem_deleteTextView);

        // Deleting removes the entry by the index captured when the row was built and then
        // rebuilds every row, so all rows get fresh indexes.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> list = trainer.getMyWeeklyScheduleList();
                list.remove(index);
                trainer.setMyWeeklyScheduleList(list);
                initWeeklyScheduleLayout(trainer.getMyWeeklyScheduleList());
            }
        });

        itemsContainer.addView(rowLayout);
    }

    /**
     * Groups rows by day: with entries "1 09:00-12:00" then "1 14:00-16:00", the second row shows
     * only " 14:00-16:00" because its day matches the one before it.
     */
    private String createDayAndTimeText(String dayOfWeek, String time, String previous, int index) {
        String previousDayOfWeek = generateDayOfWeek(previous.substring(0, 1));

        return index != 0 && dayOfWeek.equals(previousDayOfWeek) ? " " + time :
                dayOfWeek + "\n " + time;
    }

    /**
     * Maps the weekday digit used in weekly entries to a localized name; "0" and any unmatched
     * string both give Sunday.
     */
    private String generateDayOfWeek(String index) {
        String dayName;
        switch (index) {
            case "1":
                dayName = getString(R.string.monday);
                break;
            case "2":
                dayName = getString(R.string.tuesday);
                break;
            case "3":
                dayName = getString(R.string.wednesday);
                break;
            case "4":
                dayName = getString(R.string.thursday);
                break;
            case "5":
                dayName = getString(R.string.friday);
                break;
            case "6":
                dayName = getString(R.string.saturday);
                break;
            case "0":
            default:
                dayName = getString(R.string.sunday);
                break;
        }
        return dayName;
    }

    /**
     * Fills the three start/end rows from an array of "HH:MM-HH:MM" ranges; an array that
     * serializes the same as the all-day range instead turns the all-day switch on.
     */
    private void initScheduleLayout(String[] arr) {

        // The check compares JSON text, so only the exact one-element array ["08:00-22:00"] counts
        // as all day; for example ["08:00-22:00", ""] is shown in the rows.
        String allDayJson = APIManager.getInstance().getPlainGson().toJson(new String[]{"08:00-22:00"});
        String selectDayJson = APIManager.getInstance().getPlainGson().toJson(arr);

        if (allDayJson.equals(selectDayJson)) {
            Switch allDaySwitch = (Switch) headLayout.findViewById(R.id.fragmentTrainerHomeHead_allDaySwitch);
            allDaySwitch.setChecked(true);
            // The listener is called directly as well, so the all-day setup runs even when
            // setChecked did not change the switch state.
            onCheckedChanged(allDaySwitch, true);

        } else {

            // Only indexes 0 to 2 have rows; further ranges in the array are not shown.
            for (int i = 0; i < arr.length; i++) {
                String startText = parseStartTimeText(arr[i]);
                String endText = parseEndTimeText(arr[i]);

                switch (i) {
                    case 0:
                        settingScheduleText(startText, endText, R.id.fragmentTrainerHomeHead_start1EditText,
                                R.id.fragmentTrainerHomeHead_end1EditText);
                        break;
                    case 1:
                        settingScheduleText(startText, endText, R.id.fragmentTrainerHomeHead_start2EditText,
                                R.id.fragmentTrainerHomeHead_end2EditText);
                        break;
                    case 2:
                        settingScheduleText(startText, endText, R.id.fragmentTrainerHomeHead_start3EditText,
                                R.id.fragmentTrainerHomeHead_end3EditText);
                        break;
                }
            }
        }
    }

    /**
     * Returns the first five characters as the start time: "09:00-12:00" gives "09:00"; null,
     * empty, "-" or a string shorter than five characters gives "".
     */
    public static String parseStartTimeText(String s) {
        return s == null || s.isEmpty() || s.equals("-") ? "" : s.length() < 5 ? "" : s.substring(0, 5);
    }

    /**
     * Returns everything after index 6 as the end time: "09:00-12:00" gives "12:00"; null, empty,
     * "-" or a string of six characters or fewer gives "".
     */
    public static String parseEndTimeText(String s) {
        return s == null || s.isEmpty() || s.equals("-") ? "" : s.length() <= 6 ? "" : s.substring(6, s.length());
    }

    /**
     * The chosen times are kept in the hints while the text is cleared, and every reader (save,
     * dialogs, weekly entries) reads the hints, not the text.
     */
    private void settingScheduleText(String startText, String endText, int startId, int endId) {
        EditText start = (EditText) headLayout.findViewById(startId);
        EditText end = (EditText) headLayout.findViewById(endId);

        final String empty = "";

        start.setHint(startText);
        end.setHint(endText);

        start.setText(empty);
        end.setText(empty);
    }

    /**
     * Searches each map in the trainer's schedule list for a key equal to dateText and returns the
     * first matching array; a null trainer, an empty list or no match gives an empty array.
     */
    public static String[] generateScheduleTimeArray(TrainerEntity trainer, String dateText) {
        if (trainer == null)
            return new String[]{};

        List<Map<String, String[]>> scheduleList = trainer.getMy_schedule_list();

        if (scheduleList == null || scheduleList.size() <= 0)
            return new String[]{};

        DebugLog.createLog(trainer.getName() + " getName");

        for (Map<String, String[]> scheduleMap : scheduleList)
            for (String dateKey : scheduleMap.keySet())
                if (dateKey != null && scheduleMap.get(dateKey) != null)
                    if (dateKey.equals(dateText)) {
                        String ranges[] = scheduleMap.get(dateKey);

                        for (String range : ranges)
                            DebugLog.createLog(range);

                        // The array comes back as the map holds it, so changing its elements
                        // changes the trainer's stored schedule.
                        return scheduleMap.get(dateKey);
                    }
        return new String[]{};
    }

    @Override
    public void onClick(View v) {
        // Shared by every branch; the tab branches build statusList from the clicked button.
        ListView listview = (ListView) getView().findViewById(R.id.fragmentTrainerHome_mainListView);
        LinearLayout scheduleLayout = (LinearLayout) headLayout.findViewById(R.id.fragmentTrainerHomeHead_scheduleLayout);

        List<FitiApplication.STATUS> statusList = new ArrayList<>();

        // Pixel offset the schedule tab scrolls the list by so the schedule part of the header
        // comes into view.
        int scroll = 300;

        switch (v.getId()) {
            case R.id.fragmentTrainerHomeHead_timeTaskLayout:

                taskClicked();
                break;

            case R.id.fragmentTrainerHomeHead_unconfirmedButton:
                scheduleLayout.setVisibility(View.GONE);
                statusList.add(FitiApplication.STATUS.unconfirmed);
                showList(getView(), filterList(bookingList, statusList));
                break;

            case R.id.fragmentTrainerHomeHead_confirmedButton:
                scheduleLayout.setVisibility(View.GONE);
                statusList.add(FitiApplication.STATUS.confirmed);
                showList(getView(), filterList(bookingList, statusList));
                break;

            // The completed tab groups every finished state: completed, paid, cancelled, rejected
            // and withdrawn.
            case R.id.fragmentTrainerHomeHead_completedButton:
                scheduleLayout.setVisibility(View.GONE);
                statusList.add(FitiApplication.STATUS.completed);
                statusList.add(FitiApplication.STATUS.paid);
                statusList.add(FitiApplication.STATUS.cancelled);
                statusList.add(FitiApplication.STATUS.rejected);
                statusList.add(FitiApplication.STATUS.withdrawn);
                showList(getView(), filterList(bookingList, statusList));
                break;

            case R.id.fragmentTrainerHomeHead_scheduleButton:
                scheduleLayout.setVisibility(View.VISIBLE);
                // The schedule tab replaces the bookings with an empty list so only the header is
                // shown.
                showList(getView(), new ArrayList<Booking>());
                listview.scrollTo(0, scroll);
                break;

            // Picking a new start clears the paired end hint, since an end chosen for the old
            // start may no longer come after it; "" tells the dialog to offer every start slot.
            case R.id.fragmentTrainerHomeHead_start1EditText:
                ((EditText) headLayout.findViewById(R.id.fragmentTrainerHomeHead_end1EditText)).setHint("");
                showScheduleTimeDialog(v, "", true);
                break;

            case R.id.fragmentTrainerHomeHead_end1EditText:
                // An empty start hint becomes null, which makes the dialog show a toast instead of
                // opening, so an end can only be picked after its start.
                String start1 = ((EditText) headLayout.findViewById(R.id.fragmentTrainerHomeHead_start1EditText)).getHint().toString();
                showScheduleTimeDialog(v, start1.isEmpty() ? null : start1, false);
                break;

            case R.id.fragmentTrainerHomeHead_start2EditText:

                ((EditText) headLayout.findViewById(R.id.fragmentTrainerHomeHead_end2EditText)).setHint("");
                showScheduleTimeDialog(v, "", true);
                break;

            case R.id.fragmentTrainerHomeHead_end2EditText:

                String start2 = ((EditText) headLayout.findViewById(R.id.fragmentTrainerHomeHead_start2EditText)).getHint().toString();
                showScheduleTimeDialog(v, start2.isEmpty() ? null : start2, false);
                break;

            case R.id.fragmentTrainerHomeHead_start3EditText:

                ((EditText) headLayout.findViewById(R.id.fragmentTrainerHomeHead_end3EditText)).setHint("");
                showScheduleTimeDialog(v, "", true);
                break;

            case R.id.fragmentTrainerHomeHead_end3EditText:

                String start3 = ((EditText) headLayout.findViewById(R.id.fragmentTrainerHomeHead_start3EditText)).getHint().toString();
                showScheduleTimeDialog(v, start3.isEmpty() ? null : start3, false);

                break;

            case R.id.fragmentTrainerHomeHead_saveTextView:
                // generateScheduleJson returns null when no complete range was entered and "" when
                // the date is outside the seven-day window; each gets its own message.
                String json = generateScheduleJson();

                if (json == null) {
                    Toast.makeText(getContext(), getString(R.string.please_enter_schedule_time), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (json.isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.can_only_be_modified_within_7_days), Toast.LENGTH_SHORT).show();
                    return;
                }

                DebugLog.createLog(json);
                // Sends the body with the trainer's weekly list included, so weekly edits are
                // saved together with the day's ranges.
                APIManager.getInstance().patchTrainerSchedule(json, patchScheduleUpdateSuccessListener(), patchScheduleUpdateErrorListener());

        }
    }

    /**
     * On success the user is told and the profile is reloaded without a callback, so the cached
     * trainer entity picks up the saved schedule.
     */
    private Response.Listener patchScheduleUpdateSuccessListener() {
        return new Response.Listener<TrainerEntity>() {
            @Override
            public void onResponse(TrainerEntity response) {
                Toast.makeText(getContext(), getString(R.string.update_successfully), Toast.LENGTH_SHORT).show();
                APIManager.getInstance().refreshMe(null);
            }
        };
    }

    private Response.ErrorListener patchScheduleUpdateErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(), getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * @return "" when the selected date is outside today..today+7 days,
     * null when no valid time range is entered, otherwise the request body
     */
    private String generateScheduleJson() {
        // todayTime is now rendered with DateUtils format1 and parsed back, and the allowed window
        // runs from it to seven days later.
        long todayTime = DateUtils.strToDate(DateUtils.dateToStr(new Date(), DateUtils.FormatType.format1.getText()), DateUtils.FormatType.format1).getTime();
        // 7 days is 604,800,000 ms added to todayTime.
        long add7DayTime = addDayTime(todayTime, 7);

        // Both ends are inclusive: a selection exactly seven days after todayTime is still
        // accepted.
        boolean isOutOfRange = !(selectTimeMillis <= add7DayTime && selectTimeMillis >= todayTime);
        String json;

        if (isOutOfRange) {// 如果點日期不在範圍內，就不能儲存
            json = "";

        } else {
            TrainerEntity trainer = APIManager.getInstance().getTrainerEntity();
            Gson g = APIManager.getInstance().getPlainGson();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date d = new Date(selectTimeMillis);
            String dateText = format.format(d);

            // With the switch on, the single range 08:00-22:00 is saved and the row fields are
            // ignored.
            boolean isAllDay = ((Switch) headLayout.findViewById(R.id.fragmentTrainerHomeHead_allDaySwitch)).isChecked();

            if (isAllDay) {
                String[] arr = {"08:00-22:00"};

                HashMap<String, String[]> body = new HashMap<>();
                body.put(dateText, arr);

                // The body has two keys, e.g.
                // {"my_schedule_list":{"<yyyy-MM-dd>":["08:00-22:00"]},"myWeeklyScheduleList":[...]}.
                json = "{" + "\"my_schedule_list\":" + g.toJson(body) + "," + "\"myWeeklyScheduleList\":" + g.toJson(trainer.getMyWeeklyScheduleList()) + "}";

            } else {
                // The 29 half-hour slots from 08:00 to 22:00; a row counts only when both hints
                // are slots from this list, so empty hints or stray text are dropped.
                List<String> list = new ArrayList<>(Arrays.asList(
                        new String[]{"08:00", "08:30", "09:00", "09:30", "10:00", "10:30", "11:00", "11:30",
                                "12:00", "12:30", "13:00", "13:30", "14:00", "14:30", "15:00", "15:30", "16:00", "16:30",
                                "17:00", "17:30", "18:00", "18:30", "19:00", "19:30", "20:00", "20:30", "21:00", "21:30", "22:00"
                        }));

                // Hints, not text, hold the chosen times; see settingScheduleText and the picker
                // dialog.
                String start1 = ((EditText) headLayout.findViewById(R.id.fragmentTrainerHomeHead_start1EditText)).getHint().toString();
                String end1 = ((EditText) headLayout.findViewById(R.id.fragmentTrainerHomeHead_end1EditText)).getHint().toString();
                String start2 = ((EditText) headLayout.findViewById(R.id.fragmentTrainerHomeHead_start2EditText)).getHint().toString();
                String end2 = ((EditText) headLayout.findViewById(R.id.fragmentTrainerHomeHead_end2EditText)).getHint().toString();
                String start3 = ((EditText) headLayout.findViewById(R.id.fragmentTrainerHomeHead_start3EditText)).getHint().toString();
                String end3 = ((EditText) headLayout.findViewById(R.id.fragmentTrainerHomeHead_end3EditText)).getHint().toString();

                List<String> timeList = new ArrayList<>();

                // Each row is checked separately, so filling rows 1 and 3 and leaving 2 empty
                // saves two ranges in row order.
                if (!start1.isEmpty() && !end1.isEmpty() && list.contains(start1) && list.contains(end1))
                    timeList.add(start1 + "-" + end1);

                if (!start2.isEmpty() && !end2.isEmpty() && list.contains(start2) && list.contains(end2))
                    timeList.add(start2 + "-" + end2);

                if (!start3.isEmpty() && !end3.isEmpty() && list.contains(start3) && list.contains(end3))
                    timeList.add(start3 + "-" + end3);

                // No complete row means null, which onClick reports as a missing schedule time.
                if (timeList.size() > 0 && (selectTimeMillis <= add7DayTime && selectTimeMillis >= todayTime)) {
                    String[] arr = timeList.toArray(new String[timeList.size()]);

                    HashMap<String, String[]> body = new HashMap<>();
                    body.put(dateText, arr);

                    json = "{" + "\"my_schedule_list\":" + g.toJson(body) + "," + "\"myWeeklyScheduleList\":" + g.toJson(trainer.getMyWeeklyScheduleList()) + "}";

                } else {
                    json = null;
                }
            }
        }
        return json;
    }

    /**
     * Adds whole days as 86,400,000 ms each; the long literal keeps the product from overflowing
     * int for larger day counts.
     */
    private long addDayTime(long time, int day) {
        return 24 * 60 * 60 * 1000L * day + time;
    }

    /**
     * Opens a half-hour slot picker for a start or end field and writes the picked slot into the
     * field's hint; a null text means no start was picked yet, so only a toast is shown.
     */
    private void showScheduleTimeDialog(View v, String text, boolean isStart) {
        if (null == text) {
            Toast.makeText(getContext(), getString(R.string.please_select_start_time), Toast.LENGTH_SHORT).show();

        } else {
            final EditText field = (EditText) v;
            final String[] scheduleArr;

            List<String> list = new ArrayList<>(Arrays.asList(
                    new String[]{"08:00", "08:30", "09:00", "09:30", "10:00", "10:30", "11:00", "11:30",
                            "12:00", "12:30", "13:00", "13:30", "14:00", "14:30", "15:00", "15:30", "16:00", "16:30",
                            "17:00", "17:30", "18:00", "18:30", "19:00", "19:30", "20:00", "20:30", "21:00", "21:30", "22:00"
                    }));

            if (!isStart) {
                // For an end field the choices are trimmed to the slots after the start: start
                // "09:00" leaves "09:30" through "22:00", 26 slots.
                if (!text.isEmpty()) {// 先前有選過時間了，要顯示可選的結束時間
                    List<String> timeList = new ArrayList<>();
                    boolean startFound = false;

                    // If the start text is not one of the slots, nothing is marked found and the
                    // list ends up empty.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).equals(text))
                            startFound = true;

                        else if (startFound)
                            timeList.add(list.get(i));
                    }
                    list = timeList;
                }
            }
            scheduleArr = list.toArray(new String[list.size()]);

            // A start may not be 22:00, so its picker stops one slot early; an end picker offers
            // every remaining slot.
            final int maxIndex = isStart ? scheduleArr.length - 2 : scheduleArr.length - 1;

            final Dialog dialog = new Dialog(getContext());
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.custom_dialog_time_util);
            final NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.customDialogTimeUtil_hourNumberPicker);
            picker.setMaxValue(maxIndex);
            picker.setMinValue(0);
            picker.setDisplayedValues(scheduleArr);
            dialog.findViewById(R.id.customDialogTimeUtil_confirmButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int selectIndex = picker.getValue();
                    // The displayed value array is indexed by the picker value, so the picked
                    // index maps straight to its slot.
                    field.setHint(scheduleArr[selectIndex]);
                    field.setText("");
                    // Picking an end value shows that row's week checkbox; start fields match no
                    // case in showWeekCheckBox.
                    showWeekCheckBox(field);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * true shows all three week checkboxes; false hides and unchecks them, which adds no weekly
     * entries because onCheckedChanged only reacts to a checked state.
     */
    private void showAllWeekCheckBox(boolean isShow) {
        if (isShow) {
            showWeekCheckBox(headLayout.findViewById(R.id.fragmentTrainerHomeHead_end1EditText));
            showWeekCheckBox(headLayout.findViewById(R.id.fragmentTrainerHomeHead_end2EditText));
            showWeekCheckBox(headLayout.findViewById(R.id.fragmentTrainerHomeHead_end3EditText));

        } else {
            //舊時點要解開
            CheckBox ch1 = (CheckBox) headLayout.findViewById(R.id.fragmentTrainerHomeHead_1WeekCheckBox);
            CheckBox ch2 = (CheckBox) headLayout.findViewById(R.id.fragmentTrainerHomeHead_2WeekCheckBox);
            CheckBox ch3 = (CheckBox) headLayout.findViewById(R.id.fragmentTrainerHomeHead_3WeekCheckBox);

            ch1.setVisibility(View.GONE);
            ch2.setVisibility(View.GONE);
            ch3.setVisibility(View.GONE);

            ch1.setChecked(false);
            ch2.setChecked(false);
            ch3.setChecked(false);
        }
    }

    /**
     * Maps each end field to the week checkbox on the same row; any other view is ignored.
     */
    private void showWeekCheckBox(View endField) {
        switch (endField.getId()) {
            case R.id.fragmentTrainerHomeHead_end1EditText:
                headLayout.findViewById(R.id.fragmentTrainerHomeHead_1WeekCheckBox).setVisibility(View.VISIBLE);
                break;
            case R.id.fragmentTrainerHomeHead_end2EditText:
                headLayout.findViewById(R.id.fragmentTrainerHomeHead_2WeekCheckBox).setVisibility(View.VISIBLE);
                break;
            case R.id.fragmentTrainerHomeHead_end3EditText:
                headLayout.findViewById(R.id.fragmentTrainerHomeHead_3WeekCheckBox).setVisibility(View.VISIBLE);
                break;
        }
    }

    private void showWeeklyDialog() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(selectTimeMillis));
        // Calendar.DAY_OF_WEEK runs 1 to 7 from Sunday, so subtracting 1 gives the 0 to 6 digit
        // used in weekly entries.
        final int dayOfWeekIndex = cal.get(Calendar.DAY_OF_WEEK) - 1;// 0為星期日
        String dayOfWeek = generateDayOfWeek(String.valueOf(dayOfWeekIndex));

        String start1 = ((EditText) headLayout.findViewById(R.id.fragmentTrainerHomeHead_start1EditText)).getHint().toString();
        String end1 = ((EditText) headLayout.findViewById(R.id.fragmentTrainerHomeHead_end1EditText)).getHint().toString();

        // Builds the weekly range from row 1 only, joined as "start-end".
        final String time = start1 + "-" + end1;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // The message joins the localized weekday and the row 1 range into a confirmation prompt.
        builder.setMessage("\u662f\u5426\u8bbe\u5b9a\u4e3a\u6bcf\u5468" + dayOfWeek + "\u7684" + time);
        builder.setPositiveButton("\u786e\u8ba4", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TrainerEntity trainer = APIManager.getInstance().getTrainerEntity();

                // Same "D start-end" format that addWeeklySchedule and sortWeeklyScheduleList
                // expect.
                String schedule = String.valueOf(dayOfWeekIndex) + " " + time;
                trainer.getMyWeeklyScheduleList().add(schedule);

                LinearLayout itemsContainer = (LinearLayout) getView().findViewById(R.id.fragmentTrainerHomeHead_weeklyScheduleLayout);

                // The new row's index is one less than the number of rows already shown, which its
                // label uses to find the previous entry for day grouping.
                addWeeklySchedule(itemsContainer, schedule, itemsContainer.getChildCount() - 1);

                dialog.dismiss();
            }
        });
        builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Acts on the status saved in the task bar tag by showTask; valueOf throws if no tag has been
     * set yet.
     */
    private void taskClicked() {

        switch (FitiApplication.STATUS.valueOf((String) timeTaskTV.getTag())) {
            // An in-progress or confirmed booking opens the in-class screen directly as trainer.
            case inprogress:
            case confirmed:
                if (currentBooking != null) {
                    Intent intent = new Intent(getActivity(), InClassActivity.class);
                    intent.putExtra("BOOKING_ID", currentBooking.getId());
                    intent.putExtra("IS_TRAINEE", false);
                    startActivity(intent);
                }
                break;
            case pending:
                FitiLoadingHUD.showInView(getActivity(), getString(R.string.waiting_for_trainee));

                // The poll takes over from the countdown timer.
                if (timeManager != null)
                    timeManager.stop();
                // The 3000 ms handler below hides the waiting HUD whether or not the poll has
                // finished, and the poll keeps running after that.
                startPendingTimer();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FitiLoadingHUD.dismiss(getActivity());
                    }
                }, 3000);

                break;

            default:

                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.fragmentTrainerHomeHead_1WeekCheckBox:
                if (isChecked) {
                    // Example: with Wednesday selected and row 1 at 09:00 to 12:00, the entry is
                    // "3 09:00-12:00".
                    String schedule1 = createScheduleTime(R.id.fragmentTrainerHomeHead_start1EditText, R.id.fragmentTrainerHomeHead_end1EditText);

                    initWeeklyScheduleLayout(sortWeeklyScheduleList(schedule1));
                }
                break;
            case R.id.fragmentTrainerHomeHead_2WeekCheckBox:
                if (isChecked) {
                    String schedule2 = createScheduleTime(R.id.fragmentTrainerHomeHead_start2EditText, R.id.fragmentTrainerHomeHead_end2EditText);

                    initWeeklyScheduleLayout(sortWeeklyScheduleList(schedule2));
                }
                break;
            case R.id.fragmentTrainerHomeHead_3WeekCheckBox:
                if (isChecked) {
                    String schedule3 = createScheduleTime(R.id.fragmentTrainerHomeHead_start3EditText, R.id.fragmentTrainerHomeHead_end3EditText);

                    initWeeklyScheduleLayout(sortWeeklyScheduleList(schedule3));
                }
                break;
            case R.id.fragmentTrainerHomeHead_allDaySwitch:
                if (isChecked) {
                    // All day on: the row fields stop opening the picker and show "-"; their
                    // hints, which save reads, are left as they were.
                    initScheduleListener(null);
                    initScheduleText("-");

                } else {
                    // All day off: the pickers are enabled again and the "-" text is cleared, so
                    // the hints show through.
                    initScheduleListener(this);
                    initScheduleText("");
                }
                break;
        }
    }

    /**
     * Appends the entry to the trainer's weekly list in place, sorts the whole list by weekday
     * digit and returns it for redrawing.
     */
    private List<String> sortWeeklyScheduleList(String schedule) {
        final TrainerEntity trainer = APIManager.getInstance().getTrainerEntity();
        List<String> list = trainer.getMyWeeklyScheduleList();
        // Entries already in the list are not checked, so checking the same box again adds a
        // duplicate entry.
        list.add(schedule);
        // sort by the leading day-of-week digit
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                // Only the first character is compared; Collections.sort is stable, so entries for
                // the same day keep the order they were added. A non-digit first character makes
                // Integer.valueOf throw.
                int i1 = Integer.valueOf(o1.substring(0, 1));
                int i2 = Integer.valueOf(o2.substring(0, 1));
                return i1 - i2;
            }
        });
        trainer.setMyWeeklyScheduleList(list);

        return trainer.getMyWeeklyScheduleList();
    }

    /**
     * Builds a weekly entry from the selected date's weekday and a row's hint times, e.g. a Monday
     * with 10:00 and 11:30 gives "1 10:00-11:30".
     */
    private String createScheduleTime(int startId, int endId) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(selectTimeMillis));
        final int dayOfWeekIndex = cal.get(Calendar.DAY_OF_WEEK) - 1;// 0為星期日
        String start = ((EditText) headLayout.findViewById(startId)).getHint().toString();
        String end = ((EditText) headLayout.findViewById(endId)).getHint().toString();
        String time = start + "-" + end;
        return String.valueOf(dayOfWeekIndex) + " " + time;
    }

    /**
     * Sets only the visible text of all six fields; hints are untouched, so the saved choices
     * survive turning the all-day switch on and off.
     */
    private void initScheduleText(String text) {

        ((EditText) headLayout.findViewById(R.id.fragmentTrainerHomeHead_start1EditText)).setText(text);
        ((EditText) headLayout.findViewById(R.id.fragmentTrainerHomeHead_end1EditText)).setText(text);
        ((EditText) headLayout.findViewById(R.id.fragmentTrainerHomeHead_start2EditText)).setText(text);
        ((EditText) headLayout.findViewById(R.id.fragmentTrainerHomeHead_end2EditText)).setText(text);
        ((EditText) headLayout.findViewById(R.id.fragmentTrainerHomeHead_start3EditText)).setText(text);
        ((EditText) headLayout.findViewById(R.id.fragmentTrainerHomeHead_end3EditText)).setText(text);
    }

}
