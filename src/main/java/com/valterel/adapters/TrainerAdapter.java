/*
 * Feeds a RecyclerView of trainer summary cards, binding each row to one trainer from a private
 * copy of the list and to the user's current location. Every row's share button and card area
 * report clicks through one listener held in a static field. The static holder class reads that
 * field to pass the tapped view and adapter position back to the caller.
 */
package com.valterel.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valterel.R;
import com.valterel.models.TrainerEntity;
import com.valterel.views.TrainerSummaryView;
import com.tencent.mapsdk.raster.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class TrainerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Static so that the static VHItem can reach it. Each new adapter overwrites it, so all
     * holders report to the listener given most recently.
     */
    private static RecyclerViewClickListener mOnItemClickListener;
    private List<TrainerEntity> mTrainerList;
    private LatLng userLocation;
    public interface RecyclerViewClickListener {
        void recyclerViewListClicked(View view, int position);
        void recyclerViewListShareClicked(View view, int position);
    }

    public TrainerAdapter( Context context, RecyclerViewClickListener itemListener  ) {
        this.mContext = context;
        this.mOnItemClickListener = itemListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {

        View rootView = LayoutInflater.from( parent.getContext() )
                .inflate( R.layout.adapter_trainer_row,
                        parent, false );
        return new VHItem( rootView );
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {
        if( holder instanceof  VHItem ) {
            VHItem vh = (VHItem) holder;

            TrainerEntity trainer = getTrainer(position);
            vh.mTrainerView.setTrainer(trainer);
            vh.mTrainerView.setUserLocation( userLocation );
        }
    }

    @Override
    public int getItemCount() {
        // Stays 0 until setTrainers runs, so no row is bound while the list is still null.
        return mTrainerList == null ? 0 : mTrainerList.size();
    }

    public TrainerEntity getTrainer( int pos ) {
        // Returns null instead of throwing for a position past the end.
        return  ( ( pos < mTrainerList.size() ) ?  mTrainerList.get( pos ) : null );
    }

    public void setTrainers(List<TrainerEntity> trainers) {
        if( trainers == null ) {
            mTrainerList = new ArrayList<>();
        } else {
            // Copies the list, so later changes to the caller's list do not reach the rows until
            // setTrainers is called again.
            mTrainerList = new ArrayList<>( trainers );
        }
        this.notifyDataSetChanged();
    }

    public void setUserLocation(LatLng userLocation) {
        this.userLocation = userLocation;
        // Rebinds every row so each card picks up the new location.
        this.notifyDataSetChanged();
    }

    // View Holders
    public static class VHItem extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TrainerSummaryView mTrainerView;

        VHItem( View itemView ) {
            super( itemView );

            mTrainerView = (TrainerSummaryView)itemView.findViewById(R.id.adapter_trainer_card);
            mTrainerView.setOnShareListener(this);
            mTrainerView.setOnTrainerListener(this);
        }

        @Override
        public void onClick(View v) {
            // Both listeners set on the card are this holder, so the tapped view's id picks which
            // callback fires, and any other id is ignored.
            switch( v.getId() ) {
                case R.id.home_trainer_btn_share: {
                    if( mOnItemClickListener != null ) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION while an update is
                        // pending, and it is passed on unchanged.
                        mOnItemClickListener.recyclerViewListShareClicked( v, this.getAdapterPosition() );
                    }
                    break;
                }

                case R.id.viewTrainerSummary_trainerLayout: {
                    if( mOnItemClickListener != null ) {
                        mOnItemClickListener.recyclerViewListClicked( v, this.getAdapterPosition() );
                    }
                    break;
                }

                default: {
                    break;
                }
            }
        }
    }
}
