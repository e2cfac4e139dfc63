/*
 * Shows booking requests to a trainer in a RecyclerView. Each row holds the trainee's name and
 * photo and a description, and unless the booking is confirmed it also holds approve and remove
 * buttons. Clicks go out through a RecyclerViewClickListener supplied by the caller: a tap on the
 * whole row reports its adapter position, and the two buttons report the row's Booking.
 * updateWithBookings replaces the list with a copy and redraws every row.
 */
package com.valterel.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valterel.R;
import com.valterel.models.Booking;
import com.valterel.models.BookingStatus;
import com.valterel.models.BookingUtils;
import com.valterel.models.Trainee;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MyRequestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private RecyclerViewClickListener mClickListener;
    private List<Booking> mBookings;

    /**
     * Implemented by the owning screen: the accept and reject calls get the bound booking, and
     * recyclerViewListClicked gets the tapped view and its current adapter position.
     */
    public interface RecyclerViewClickListener {
        void onAcceptBooking(Booking booking);
        void onRejectBooking(Booking booking);
        void recyclerViewListClicked(View v, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @Bind(R.id.divider)
        View viewDivider;
        @Bind(R.id.profile)
        CircleImageView imgViewProfile;
        @Bind(R.id.duration)
        TextView txtDuration;

        @Bind(R.id.name)
        TextView txtName;

        @Bind(R.id.description)
        TextView txtDescription;

        @Bind(R.id.actions)
        LinearLayout actionsContainer;
        @Bind(R.id.action_approve)
        ImageView imgActionApprove;

        @Bind(R.id.action_remove)
        ImageView imgActionRemove;

        private RecyclerViewClickListener clickHandler;

        ViewHolder(View view, RecyclerViewClickListener clickHandler) {
            super(view);
            this.clickHandler = clickHandler;

            // Binding fills the annotated fields from this row view once, when the holder is
            // created, so later binds only change their content.
            ButterKnife.bind(this, view);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickHandler != null) {
                // getAdapterPosition gives the row's current place in the adapter; while the list
                // is changing it can be RecyclerView.NO_POSITION, which is -1.
                clickHandler.recyclerViewListClicked(v, this.getAdapterPosition());
            }
        }
    }

    /**
     * Constructor
     *
     * @param context
     * @param clickListener
     */
    public MyRequestAdapter(Context context, RecyclerViewClickListener clickListener) {
        this(context, null, clickListener);
    }

    /**
     * Constructor
     *
     * @param context
     * @param bookings
     * @param clickListener
     */
    public MyRequestAdapter(Context context, List<Booking> bookings, RecyclerViewClickListener clickListener) {
        // A null list becomes a new empty one, so counting and binding never see null; a non-null
        // list is kept as given, not copied.
        mBookings = (bookings != null) ? bookings : new ArrayList<Booking>();
        mContext = context;
        mClickListener = clickListener;
    }

    /**
     * callback called when RecyclerView needs a new {@link ViewHolder} to represent an item
     *
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView attaches the row itself, while the parent's layout
        // params still apply.
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_my_request, parent, false);

        return new ViewHolder(rootView, mClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ViewHolder vh = (ViewHolder) holder;
        final Booking booking = mBookings.get(position);
        // Each booking must have a trainee with a name; a null trainee throws on the next line.
        Trainee trainee = booking.getTrainee();

        vh.txtName.setText(trainee.getName());
        vh.txtDescription.setText(BookingUtils.descriptionForTrainer(booking));
        BookingStatus status = BookingUtils.status(booking);
        // Every status other than Confirmed keeps the approve/remove actions visible.
        vh.actionsContainer.setVisibility(status != BookingStatus.Confirmed ? View.VISIBLE : View.GONE);

        String url = trainee.getProfile();
        Picasso picasso = Picasso.with(mContext);
        picasso.setLoggingEnabled(true);
        // The placeholder avatar shows until the photo arrives; NO_CACHE makes every bind skip
        // Picasso's memory cache.
        picasso.load(url)
                .placeholder(R.drawable.trainer_profile_avatar)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(vh.imgViewProfile);


        // set up accept / reject actions
        if (status != BookingStatus.Confirmed) {
            // Holders are recycled, so listeners are set again on every bind: each new listener
            // captures this row's booking, and the else branch clears them for confirmed rows so a
            // previous booking's buttons cannot fire.
            final MyRequestAdapter adapter = this;
            vh.imgActionApprove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter.mClickListener != null) {
                        adapter.mClickListener.onAcceptBooking(booking);
                    }
                }
            });
            vh.imgActionRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter.mClickListener != null) {
                        adapter.mClickListener.onRejectBooking(booking);
                    }
                }
            });
        }
        else {
            vh.imgActionApprove.setOnClickListener(null);
            vh.imgActionRemove.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return mBookings.size();
    }

    public void updateWithBookings(List<Booking> bookingsNew) {
        // Copies the given list, so later changes to the caller's list don't reach the adapter
        // until the next update.
        mBookings = new ArrayList<Booking>(bookingsNew);
        notifyDataSetChanged();
    }
}
