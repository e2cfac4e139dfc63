/*
 * Binds a list of TrainerEntity rows into recycled row views and loads more trainers when the last
 * row is bound. getView inflates a row or reuses one with its ViewHolder, fills each field through
 * the init methods, then calls checkNextPage. That call may request the next page with the current
 * location and tab name; the reply is appended to the same list, and notifyDataSetChanged binds
 * the rows again. A click on a row or on its share button reads the row position from the view
 * tag: the row opens TrainerActivity, and share loads the profile image before opening a WXManager
 * share.
 */
package com.valterel.homepage.trainee;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.valterel.R;
import com.valterel.bookingpage.TrainerActivity;
import com.valterel.managers.APIManager;
import com.valterel.managers.AppLocationManager;
import com.valterel.managers.WXManager;
import com.valterel.models.TraineeEntity;
import com.valterel.models.TrainerEntity;
import com.valterel.utils.DebugLog;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.tencent.mapsdk.raster.model.LatLng;

import io.techery.properratingbar.ProperRatingBar;

import java.util.List;
import java.util.Locale;

/**
 * One adapter instance is the click listener for every row, and onClick tells the targets apart by
 * view id.
 */
public class TrainerListAdapter extends BaseAdapter implements View.OnClickListener {

    public interface OnShareClickedListener {
        void onShareTrainer(TrainerEntity entity);
    }

    /**
     * Holds the row's views, found once in initView and stored as the row's tag, so rebinding a
     * recycled row skips findViewById.
     */
    public static class ViewHolder {
        ImageView photoImage;
        TextView nameText;
        TextView typeText;
        TextView distanceText;
        ImageView starImage;
        RelativeLayout shareButton;
        ProperRatingBar ratingBar;
        TextView cityText;
        TextView priceText;
        RelativeLayout mainLayout;
        TextView moreText;
        ImageView profileImage;
    }

    /**
     * Keeps the list passed in and appends new pages to it in place; getListData returns this same
     * list.
     */
    private List<TrainerEntity> listData;
    private Context mContext;
    private Activity activity;
    /**
     * A null tab name turns paging off in checkNextPage.
     */
    private String tabName;
    /**
     * The last page requested.
     */
    private int lastPageIndex;

    public TrainerListAdapter(Activity activity, List<TrainerEntity> list, String tabName) {
        this.listData = list;
        // The base context is used to inflate rows, read resources and load images, and the
        // Activity is kept for starting screens and for sharing.
        this.mContext = activity.getBaseContext();
        this.activity = activity;
        this.tabName = tabName;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public TrainerEntity getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            convertView = View.inflate(mContext, R.layout.adapter_trainers_list, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            initView(holder, convertView);
        }
        else{
            holder = (ViewHolder)convertView.getTag();
        }

        // Every field is set on every bind, because a recycled row still shows the previous
        // trainer's values.
        final TrainerEntity e = getItem(position);
        initName(e, holder);
        initPhoto(e, holder);
        initStar(e, holder);
        initType(e, holder);
        initDistance(e, holder);
        initRating(e, holder);
        initCity(e, holder);
        initPrice(e, holder);
        initShareButton(position, holder);
        initLayout(position, holder);

        checkNextPage(position, holder);

        return convertView;
    }

    /**
     * Binding the last row asks once for the page after the rows shown: with 15 items it sends
     * "1", with 30 items "2", with 8 items "1". Re-binds of the same row send nothing, and
     * nothing is asked without a tab (search results) or a location.
     */
    private void checkNextPage(int position, final ViewHolder holder) {
        int defaultPageTotalCount = 15;
        // Number of pages the list fills, rounded up: 16 items give (16 + 14) / 15 = 2.
        int page = (getCount() + defaultPageTotalCount - 1) / defaultPageTotalCount;
        // If a page comes back empty, the count does not change, the same page number is computed,
        // and it is not greater than lastPageIndex, so it is not asked again. Nothing is asked
        // until the list grows.
        if (tabName != null && getCount() == position + 1 && page > lastPageIndex && AppLocationManager.getInstance().isLocated()) {
            holder.moreText.setVisibility(View.VISIBLE);

            String pageIndex = "" + page;
            DebugLog.createLog(pageIndex);
            // Recorded before the request is sent, so binds that happen while it is pending do not
            // send it again.
            this.lastPageIndex = page;

            LatLng myLocation = AppLocationManager.getInstance().getCurrentLocation();
            APIManager.getInstance().getTrainers(myLocation.getLatitude(), myLocation.getLongitude(), ""
                    , tabName, pageIndex,
                    getTrainersSuccessListener(holder.moreText), getTrainersErrorListener(holder.moreText));
        }
        else {
            holder.moreText.setVisibility(View.GONE);
        }
    }

    private Response.Listener getTrainersSuccessListener(final TextView moreText) {
        return new Response.Listener<List<TrainerEntity>>() {
            @Override
            public void onResponse(List<TrainerEntity> response) {
                // The "more" label is hidden on success and on error. It is the label of the row
                // view that was bound when the request was sent.
                moreText.setVisibility(View.GONE);
                if (response != null && response.size() > 0) {
                    DebugLog.createLog();
                    // Appending and notifying binds the rows again; binding the new last row can
                    // then ask for the page after it.
                    TrainerListAdapter.this.listData.addAll(response);
                    TrainerListAdapter.this.notifyDataSetChanged();
                }
            }
        };
    }

    private Response.ErrorListener getTrainersErrorListener (final TextView moreText) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                moreText.setVisibility(View.GONE);
            }
        };
    }

    private void initLayout(int position, ViewHolder holder) {
        // The position stored in the tag is what onClick uses to find the trainer for this row.
        holder.mainLayout.setOnClickListener(this);
        holder.mainLayout.setTag(position);
    }

    public void initName(TrainerEntity e, ViewHolder holder) {
        holder.nameText.setText(e.getName());
    }

    public void initShareButton(int position, ViewHolder holder) {
        holder.shareButton.setOnClickListener(this);
        holder.shareButton.setTag(position);
    }

    public void initProfile(TrainerEntity e, ViewHolder holder) {
        String profile = "http://";
        if (e.getProfile() != null && !e.getProfile().isEmpty()) {
            profile = e.getProfile();
        }

        Picasso.with(mContext)
                .load(profile)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(holder.profileImage);
    }

    public void initPhoto(TrainerEntity e, ViewHolder holder) {
        // Only the first photo is used, and only when it contains an http or https scheme;
        // otherwise the default image is set as the background.
        List<String> list = e.getMy_photos();
        String photo = "";
        if (list != null && list.size() > 0) {
            photo = list.get(0);
        }

        if (photo.contains("http://") || photo.contains("https://")) {
            // The default background is removed, so only the loaded photo shows in the view.
            holder.photoImage.setBackgroundResource(0);
            // NO_CACHE makes Picasso skip the memory cache, so each bind loads the photo again.
            Picasso.with(mContext)
                    .load(photo)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(holder.photoImage);
        }
        else {
            holder.photoImage.setBackgroundResource(R.drawable.female_fitness_default);
            Picasso.with(mContext)
                    .load("http://")
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(holder.photoImage);
        }
    }

    public void initRating(TrainerEntity e, ViewHolder holder) {
        // The rating text is parsed and rounded to a whole star count, so "3.6" shows 4. A null or
        // non-numeric rating makes Float.valueOf throw.
        holder.ratingBar.setRating( Math.round(Float.valueOf(e.getAverageRating())) );
    }

    public void initCity(TrainerEntity e, ViewHolder holder) {
        holder.cityText.setText(e.getCity());
    }

    public void initPrice(TrainerEntity e, ViewHolder holder) {
        // The price is cleared first, because views are recycled. Trainees with an enterprises
        // account never see a price.
        holder.priceText.setText("");
        if(!APIManager.getInstance().getTraineeEntity().getAccount_type().equals(TraineeEntity.AccountType.enterprises.name())) {
            List<String> list = e.getPrice_list();
            String firstPrice = "200";
            if (list != null && list.size() > 0) {
                firstPrice = list.get(0);
            }

            if (list != null && list.size() > 0) {
                // The currency symbol depends on the device's default locale country.
                String currencySymbol = Locale.getDefault().getCountry().equals("TW") ? "NT$" : "\u00A5";
                // The first price must be a whole number; "200.5" makes Integer.valueOf throw.
                int price = Integer.valueOf(firstPrice);
                holder.priceText.setText(currencySymbol + price);
            }
        }
    }

    public void initDistance(TrainerEntity e, ViewHolder holder) {
        // A missing or empty distance is shown as 99 in the formatted km text.
        String rawDistance = "99";
        if (e.getDistance() != null && !e.getDistance().isEmpty()) {
            rawDistance = e.getDistance();
        }

        double distance = Double.valueOf(rawDistance);

        String distanceText = String.format(mContext.getResources().getString(R.string.trainer_km), distance);

        // The booking count is added after the distance, for example the formatted km text, a
        // space, the order label, ": 12".
        distanceText = distanceText + " " + mContext.getResources().getString(R.string.trainer_order) + ": " +
                        e.getBookingCount();

        holder.distanceText.setText(distanceText);
    }

    public void initType(TrainerEntity e, ViewHolder holder) {
        // The type label is chosen in this order: a star trainer shows star_trainer, then an
        // enterprises account shows the account text, and otherwise the level text is shown. An
        // account or level string that matches no enum constant makes valueOf throw.
        TrainerEntity.AccountType accountType = TrainerEntity.AccountType.valueOf(e.getAccount_type());
        TrainerEntity.LevelType levelType = TrainerEntity.LevelType.valueOf(e.getLevel_type());
        boolean isStar = Boolean.valueOf(e.getIs_star());

        String typeText = levelType.getText(mContext);

        if (accountType == TrainerEntity.AccountType.enterprises) {
            typeText = accountType.getText(mContext);
        }

        if (isStar) {
            typeText = mContext.getString(R.string.star_trainer);
        }

        holder.typeText.setText("(" + typeText + ")");
    }

    public void initStar(TrainerEntity e, ViewHolder holder) {
        // A null flag counts as not a star. Boolean.valueOf is true only for "true" in any letter
        // case.
        String status = "false";
        if (e.getIs_star() != null) {
            status = e.getIs_star();
        }
        boolean isStar = Boolean.valueOf(status);

        if (isStar) {
            holder.starImage.setVisibility(View.VISIBLE);
        }
        else {
            holder.starImage.setVisibility(View.GONE);
        }
    }

    public void initView(ViewHolder holder, View convertView) {
        holder.photoImage = (ImageView) convertView.findViewById(R.id.adapterTrainersList_photoImageView);
        holder.nameText = (TextView) convertView.findViewById(R.id.adapterTrainersList_nameTextView);
        holder.typeText = (TextView) convertView.findViewById(R.id.adapterTrainersList_typeTextView);
        holder.distanceText = (TextView) convertView.findViewById(R.id.adapterTrainersList_distanceTextView);
        holder.starImage = (ImageView) convertView.findViewById(R.id.adapterTrainersList_starImageView);
        holder.shareButton = (RelativeLayout) convertView.findViewById(R.id.adapterTrainersList_shareImageButton);
        holder.ratingBar = (ProperRatingBar) convertView.findViewById(R.id.adapterTrainersList_trainerProperRatingBar);
        holder.cityText = (TextView) convertView.findViewById(R.id.adapterTrainersList_cityTextView);
        holder.priceText = (TextView) convertView.findViewById(R.id.adapterTrainersList_priceTextView);
        holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.adapterTrainersList_mainLayout);
        holder.moreText = (TextView) convertView.findViewById(R.id.adapterTrainersList_moreTextView);
    }

    public List<TrainerEntity> getListData() {
        return listData;
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer position set in initLayout or initShareButton, and it is unboxed
        // here.
        int index = (int)v.getTag();

        switch (v.getId()) {
            case R.id.adapterTrainersList_mainLayout:
            {
                DebugLog.createLog("" + index);
                TrainerEntity e = getItem(index);
                DebugLog.createLog("" + e.get_id());
                Intent intent = new Intent(activity, TrainerActivity.class);
                intent.putExtra("trainer_id", e);
                activity.startActivity(intent);
                break;
            }
            case R.id.adapterTrainersList_shareImageButton:
            {
                final TrainerEntity trainer = getItem(index);
                // Loads the trainer's profile image as a 120 by 120 RGB_565 bitmap through Volley.
                // The share opens with that bitmap on success, or with no image on error, so a
                // share follows either way.
                ImageRequest imageRequest = new ImageRequest(trainer.getProfile(),
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                WXManager.getInstance().shareText(trainer.getName(),
                                        APIManager.getInstance().getTraineeEntity().getMyRedEnvelope().getCashOut(),
                                        WXManager.ShareType.share_trainer,response,TrainerListAdapter.this.activity);
                            }
                        },
                        120, 120, Bitmap.Config.RGB_565,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                WXManager.getInstance().shareText(trainer.getName(),
                                        APIManager.getInstance().getTraineeEntity().getMyRedEnvelope().getCashOut(),
                                        WXManager.ShareType.share_trainer,null,TrainerListAdapter.this.activity);
                            }
                        });
                // The request only starts once it is added to the queue that APIManager provides.
                APIManager.getInstance().addRequestToQueue(imageRequest);
                break;
            }
        }
    }
}
