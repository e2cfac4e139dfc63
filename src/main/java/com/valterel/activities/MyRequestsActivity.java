/*
 * Shows a trainer's bookings in one list with two tabs, pending and accepted. onRefresh fetches
 * the bookings through APIManager, filterBookings sorts them into two lists by status, and
 * updateListView hands the current tab's list to the adapter and restyles the buttons. Accepting
 * or rejecting a booking from the adapter sends a status update and then fetches again, so the
 * lists follow the server. The isPending flag is the state shared by both tab buttons and the
 * fetch callback.
 */
package com.valterel.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valterel.R;
import com.valterel.adapters.MyRequestAdapter;
import com.valterel.bases.BaseActivity;
import com.valterel.managers.APIManager;
import com.valterel.models.Booking;
import com.valterel.models.BookingStatus;
import com.valterel.models.BookingUtils;
import com.valterel.utils.FitiLoadingHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyRequestsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    @Bind(R.id.pendingBtn)
    Button pendingBtn;
    @Bind(R.id.acceptedBtn)
    Button acceptedBtn;
    @Bind(R.id.list)
    RecyclerView mRecyclerView;
    @Bind(R.id.swipe_refresh_widget)
    SwipeRefreshLayout mSwipeLayout;
    private MyRequestAdapter mAdapter;
    /**
     * Both lists are cleared and refilled in place on every successful fetch, never replaced with
     * new instances.
     */
    private ArrayList<Booking> mPendingBookings = new ArrayList<>();
    private ArrayList<Booking> mAcceptedBookings = new ArrayList<>();
    /**
     * True while the pending tab is selected; it picks which list and which button updateListView
     * treats as active.
     */
    private boolean isPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_requests);
        ButterKnife.bind(this);

        pendingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPending = true;
                updateListView();
            }
        });

        acceptedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPending = false;
                updateListView();
            }
        });

        mRecyclerView.setHasFixedSize(true);
        // The adapter's accept and reject callbacks are routed to this activity's private methods,
        // and plain item clicks do nothing.
        mAdapter = new MyRequestAdapter(this, new MyRequestAdapter.RecyclerViewClickListener() {
            @Override
            public void recyclerViewListClicked(View v, int position) {
            }

            @Override
            public void onAcceptBooking(Booking booking) {
                MyRequestsActivity.this.onAcceptBooking(booking);
            }

            @Override
            public void onRejectBooking(Booking booking) {
                MyRequestsActivity.this.onRejectBooking(booking);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary));
        // Converts 24dp to pixels for this screen, so the spinner's end offset is the same
        // physical distance on any density; at density 2.0 it becomes 48px.
        mSwipeLayout.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        // The pending tab is shown first with empty lists, then onRefresh is called directly,
        // because setRefreshing only shows the spinner and does not fire the listener.
        isPending = true;
        updateListView();

        mSwipeLayout.setRefreshing(true);
        onRefresh();
    }

    /**
     * The selected tab's button is made unclickable and given the primary colour, so tapping it
     * again does nothing. The other button is clickable and uses the secondary text colour.
     */
    private void updateListView() {
        Button activeBtn = isPending ? pendingBtn : acceptedBtn;
        Button inactiveBtn = !isPending ? pendingBtn : acceptedBtn;

        activeBtn.setClickable(false);
        activeBtn.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        inactiveBtn.setClickable(true);
        inactiveBtn.setTextColor(ContextCompat.getColor(this, R.color.secondaryText));

        mAdapter.updateWithBookings(isPending ? mPendingBookings : mAcceptedBookings);
    }

    @Override
    public void onRefresh() {
        final Context self = this;

        APIManager.getInstance().getMyBookingsAsTrainer(new APIManager.ListCallback<Booking>() {
            @Override
            public void success(List<Booking> models) {
                // The spinner stops on both success and error. A failed fetch leaves the lists as
                // they were and only shows the error text.
                mSwipeLayout.setRefreshing(false);

                filterBookings(models);
                updateListView();
            }

            @Override
            public void error(Exception error) {
                mSwipeLayout.setRefreshing(false);

                Toast.makeText(self, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sorts each booking by BookingUtils.status: Unconfirmed goes to pending, Confirmed goes to
     * accepted, and any other status is left out of both. An empty input leaves both lists empty.
     */
    private void filterBookings(List<Booking> bookings) {
        mPendingBookings.clear();
        mAcceptedBookings.clear();

        for (Booking booking : bookings) {
            BookingStatus status = BookingUtils.status(booking);

            Log.d("Booking", "status: " + status);

            if (status == BookingStatus.Unconfirmed) {
                mPendingBookings.add(booking);
            } else if (status == BookingStatus.Confirmed) {
                mAcceptedBookings.add(booking);
            }
        }
    }

    private void onRejectBooking(Booking booking) {
        onChangeBookingStatus(booking, BookingStatus.Rejected, R.string.rejecting_booking);
    }

    private void onAcceptBooking(Booking booking) {
        onChangeBookingStatus(booking, BookingStatus.Confirmed, R.string.confirm_booking);
    }

    /**
     * Shows a loading overlay with the given message and sends the enum's string form as the
     * "status" parameter. On success it fetches again so the booking changes tab or drops out. On
     * error it only dismisses the overlay.
     */
    private void onChangeBookingStatus(Booking booking, BookingStatus status, int tipStringId) {
        final Context context = this;

        FitiLoadingHUD.showInView(this, this.getResources().getString(tipStringId));

        Map<String, String> params = new HashMap<String, String>();
        params.put("status", status.toString());

        APIManager.getInstance().updateBooking(booking, params, new APIManager.GenericCallback() {
            @Override
            public void success() {
                FitiLoadingHUD.dismiss(context);

                mSwipeLayout.setRefreshing(true);
                onRefresh();
            }

            @Override
            public void error(Exception error) {
                FitiLoadingHUD.dismiss(context);
            }
        });
    }
}
