/*
 * Shows the trainee's bookings as a list under a header that holds a calendar and status filter
 * buttons. onCreateView attaches the header and an empty list, and onActivityCreated requests the
 * bookings. The success listener keeps the full response in bookingList, shows its unconfirmed
 * subset and sets the static hasAutoBooking flag. Each filter button re-filters that stored list
 * with filterList and rebuilds the adapter through showList. Tapping a row opens
 * BookingContextActivity for that booking, with the position shifted past the header row.
 */
package com.valterel.homepage.trainee;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valterel.R;
import com.valterel.adapters.BookingAdapter;
import com.valterel.application.FitiApplication;
import com.valterel.bookingpage.BookingContextActivity;
import com.valterel.managers.APIManager;
import com.valterel.models.Booking;
import com.valterel.models.BookingEntity;
import com.valterel.models.TraineeBookingEntity;
import com.valterel.models.TraineeEntity;
import com.valterel.utils.DateUtils;
import com.valterel.utils.DebugLog;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TraineeBookingRecodeFragment extends Fragment implements View.OnClickListener, OnDateSelectedListener, AdapterView.OnItemClickListener {

    /**
     * Kept so that later callbacks such as onDateSelected and addCalendarDecorator can find the
     * calendar and date views inside the header.
     */
    private View headLayout;
    /**
     * Full, unfiltered response from the last successful load; it stays null until then, and
     * filterList turns a null list into an empty result.
     */
    private List<TraineeBookingEntity> bookingList;
    private BookingAdapter bookingAdapter;

    /**
     * Static, so every instance shares it; each successful bookings response overwrites it with
     * the result of checkAutoBooking.
     */
    public static boolean hasAutoBooking;

    public TraineeBookingRecodeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_trainee_booking_recode, container, false);
        headLayout = initHeadLayout(v);
        List<TraineeBookingEntity> list = new ArrayList<>();
        // Sets an empty adapter at once so the list has an adapter before any data arrives;
        // initHeadLayout has already added the header, so the header comes before the adapter.
        showList(v, list);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requested here rather than in onCreateView; the listeners call getView() when the
        // response arrives, and showList does nothing if that is null.
        APIManager.getInstance().getTraineeBookings(getBookingsSuccessListener(), getBookingsErrorListener());
        DebugLog.createLog();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Inflates the shared header, adds it to the list as a non-selectable header at position 0,
     * selects today on the calendar and wires the four status buttons to onClick. In this screen
     * the cancelled view and button are shown and the schedule view and button are hidden.
     */
    private View initHeadLayout(View view) {
        View headLayout = getActivity().getLayoutInflater().inflate(R.layout.fragment_trainer_home_head, null);
        ListView listView = (ListView) view.findViewById(R.id.fragmentTraineeBookingRecode_bookingsListView);
        listView.addHeaderView(headLayout, null, false);

        MaterialCalendarView calendarView = (MaterialCalendarView) headLayout.findViewById(R.id.fragmentTrainerHomeHead_calendarView);
        calendarView.setDateSelected(Calendar.getInstance(), true);
        calendarView.setOnDateChangedListener(this);

        headLayout.findViewById(R.id.fragmentTrainerHomeHead_unconfirmedButton).setOnClickListener(this);
        headLayout.findViewById(R.id.fragmentTrainerHomeHead_confirmedButton).setOnClickListener(this);
        headLayout.findViewById(R.id.fragmentTrainerHomeHead_completedButton).setOnClickListener(this);
        headLayout.findViewById(R.id.fragmentTrainerHomeHead_cancelledButton).setOnClickListener(this);

        headLayout.findViewById(R.id.fragmentTrainerHomeHead_cancelledView).setVisibility(View.VISIBLE);
        headLayout.findViewById(R.id.fragmentTrainerHomeHead_cancelledButton).setVisibility(View.VISIBLE);
        headLayout.findViewById(R.id.fragmentTrainerHomeHead_cancelledButton).setOnClickListener(this);

        headLayout.findViewById(R.id.fragmentTrainerHomeHead_scheduleView).setVisibility(View.GONE);
        headLayout.findViewById(R.id.fragmentTrainerHomeHead_scheduleButton).setVisibility(View.GONE);
        return headLayout;
    }

    private Response.Listener getBookingsSuccessListener() {
        return new Response.Listener<List<TraineeBookingEntity>>() {
            @Override
            public void onResponse(List<TraineeBookingEntity> response) {

                // A null response leaves both the current list and hasAutoBooking unchanged.
                if (response != null) {
                    bookingList = response;

                    List<FitiApplication.STATUS> statusList = new ArrayList<>();
                    statusList.add(FitiApplication.STATUS.unconfirmed);
                    showList(getView(), filterList(bookingList, statusList));

                    hasAutoBooking = checkAutoBooking(response);
                }

            }
        };
    }

    /**
     * Returns true when the trainee's account type equals the enterprises name and at least one
     * booking's isAutoBooking string parses as true. For example, values "false" and "TRUE" give
     * true, because Boolean.valueOf ignores case; a null list or any other account type gives
     * false.
     */
    private boolean checkAutoBooking(List<TraineeBookingEntity> list) {
        boolean result = false;
        if (list != null) {
            if (APIManager.getInstance().getTraineeEntity().getAccount_type().equals(TraineeEntity.AccountType.enterprises.name())) {
                for (TraineeBookingEntity e : list) {
                    if (Boolean.valueOf(e.getIsAutoBooking())) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    private Response.ErrorListener getBookingsErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.createLog(error.getMessage());

            }
        };
    }

    /**
     * Keeps the order of bookingList and compares each booking's status string with the enum
     * names. The status lists built in this class have no repeats, so each booking is added at
     * most once.
     */
    private List<TraineeBookingEntity> filterList(List<TraineeBookingEntity> bookingList, List<FitiApplication.STATUS> statusList) {
        List<TraineeBookingEntity> list = new ArrayList<>();
        if (bookingList != null) {
            for (TraineeBookingEntity b : bookingList) {
                for (FitiApplication.STATUS status : statusList) {
                    if (b.getStatus().equals(status.name())) {
                        list.add(b);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Converts each booking's start time from the server format to format4 and adds one decorator
     * per booking, so two bookings on the same day add two decorators for that date.
     */
    private void addCalendarDecorator(List<BookingEntity> bookings) {
        MaterialCalendarView calendarView = (MaterialCalendarView) headLayout.findViewById(R.id.fragmentTrainerHomeHead_calendarView);
        SimpleDateFormat sdFormatDate = new SimpleDateFormat(DateUtils.FormatType.format4.getText());
        for (BookingEntity b : bookings) {
            String date = sdFormatDate.format(DateUtils.strToDate(b.getStartTime(), DateUtils.FormatType.server));
            calendarView.addDecorators(new BookingDayViewDecorator(date));
        }
    }

    /**
     * Converts the entities with generateBookingList and installs a new adapter and item listener
     * on every call. Nothing happens when the view or the list is null, for example when a
     * response arrives after the view is gone.
     */
    private void showList(View view, List<TraineeBookingEntity> list) {
        if (view != null && list != null) {
            ListView listview = (ListView) view.findViewById(R.id.fragmentTraineeBookingRecode_bookingsListView);
            List<Booking> newList = APIManager.getInstance().generateBookingList(list);
            bookingAdapter = new BookingAdapter(null, getActivity(), newList, true);
            listview.setAdapter(bookingAdapter);
            listview.setOnItemClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // A button can cover more than one status: completed shows completed and paid bookings,
        // and cancelled shows cancelled, rejected and withdrawn ones. Any other id does nothing.
        List<FitiApplication.STATUS> statusList = new ArrayList<>();
        switch (v.getId()) {
            case R.id.fragmentTrainerHomeHead_unconfirmedButton:
                statusList.add(FitiApplication.STATUS.unconfirmed);
                showList(getView(), filterList(bookingList, statusList));
                break;
            case R.id.fragmentTrainerHomeHead_confirmedButton:
                statusList.add(FitiApplication.STATUS.confirmed);
                showList(getView(), filterList(bookingList, statusList));
                break;
            case R.id.fragmentTrainerHomeHead_completedButton:
                statusList.add(FitiApplication.STATUS.completed);
                statusList.add(FitiApplication.STATUS.paid);
                showList(getView(), filterList(bookingList, statusList));
                break;
            case R.id.fragmentTrainerHomeHead_cancelledButton:
                statusList.add(FitiApplication.STATUS.cancelled);
                statusList.add(FitiApplication.STATUS.rejected);
                statusList.add(FitiApplication.STATUS.withdrawn);
                showList(getView(), filterList(bookingList, statusList));
                break;

        }

    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {

        // Formats the selected day with format1, which is used as the label for any day other than
        // today.
        long selectTimeMillis = date.getDate().getTime();
        SimpleDateFormat format =  new SimpleDateFormat(DateUtils.FormatType.format1.getText());
        Date d = new Date(selectTimeMillis);
        String dateText = format.format(d);
        DebugLog.createLog(dateText);

        TextView dateTextView = (TextView) headLayout.findViewById(R.id.fragmentTrainerHomeHead_dateTextView);

        // Compare by calendar day; the selected date is at midnight, not the current instant
        if (CalendarDay.today().equals(date)) {
            dateTextView.setText(getString(R.string.today));
        } else {
            dateTextView.setText(dateText);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header holds position 0, so list positions are one ahead of adapter positions:
        // tapping the first booking gives position 1, which reads adapter item 0.
        Booking booking = bookingAdapter.getItem(position-1);

        Intent intent = new Intent(getActivity(), BookingContextActivity.class);
        // The booking id travels to BookingContextActivity under the "BOOKING_ID" key.
        intent.putExtra("BOOKING_ID", booking.getId());
        startActivity(intent);
    }
}
