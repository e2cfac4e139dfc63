/*
 * Fills a navigation drawer RecyclerView with one header at position 0 and one title row per entry
 * after it. Each title is the name of a string resource and is resolved to text at bind time. The
 * header reads the logged-in user from APIManager. A trainer gets a name, a photo, a star line and
 * an enterprise badge. A trainee gets a name, a photo, recharge and point values, and a course
 * count when the account is an enterprise one. Title row clicks go to the listener given to
 * setOnItemClickListener.
 */
package com.valterel.adapters;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valterel.R;
import com.valterel.managers.APIManager;
import com.valterel.models.Trainee;
import com.valterel.models.TraineeEntity;
import com.valterel.models.Trainer;
import com.valterel.models.TrainerEntity;
import com.valterel.utils.ViewUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.ViewHolder> {

    /**
     * View types: the header uses 0 and title rows use 1; getItemViewType picks 0 only for
     * position 0.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private Context mContext;

    private int mSelectedSection = 0;

    private String[] mNavTitles;

    private String[] mNavIcons;
    private boolean mAvatarCache = true;

    private OnItemClickListener mOnItemClickListener;


    /**
     * The titles are string resource names, not display text; the icon array is stored alongside
     * them.
     */
    public NavigationDrawerAdapter(Context ctx, String[] navTitles, String[] icons) {
        this.mContext = ctx;
        this.mNavTitles = navTitles;
        this.mNavIcons = icons;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        ViewHolder holder = null;

        if (viewType == TYPE_ITEM) {

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_navigation_row,parent,false);
            // The listener field is read at click time, so setOnItemClickListener must be called
            // before any row can be clicked.
            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    mOnItemClickListener.onClickItem(view);
                }
            });

            holder = new ViewHolder(v, viewType);

        } else if (viewType == TYPE_HEADER) {

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_navigation_header,parent,false);

            // From Lollipop on, the header gets top padding equal to the status bar height, and
            // the other sides get 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                v.setPadding(0, ViewUtils.getStatusBarHeight(mContext), 0, 0);
            }

            // The header has no click listener, so taps on it never reach OnItemClickListener.
            v.setOnClickListener(null);
            holder = new ViewHolder(v, viewType);

        }

        return holder;
    }

    private boolean loadAvatar(Uri uri, ImageView imgAvatar) {
        return false;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if (getItemViewType(position) == TYPE_ITEM) {

            // Position 0 is the header, so title rows are shifted by one: position 3 reads title
            // index 2.
            final int index = position - 1;

            if (mSelectedSection == index) {
            }

            Log.d("title",mNavTitles[index]);
            // getIdentifier turns the title name into a string id in the app's package; a name
            // with no matching resource gives 0, and getString then throws
            // Resources.NotFoundException.
            int titleID = mContext.getResources().getIdentifier(mNavTitles[index], "string",  mContext.getPackageName());

            holder.mTitleView.setText(mContext.getResources().getString(titleID));

        } else{
            // The header depends on the login type string: trainer and trainee each fill it, and
            // any other value leaves the header views as the layout set them.
            if(APIManager.getInstance().getLoginType().equals("trainer")){
                // Trainer 側邊抽屜欄位內容
                Trainer trainer = APIManager.getInstance().getMeTrainer();
                if ( trainer != null ) {
                    holder.mNameView.setText(trainer.getName());
                }
                else {
                    // With no trainer loaded, the name falls back to the literal text Trainer.
                    holder.mNameView.setText("Trainer");
                }
                TrainerEntity trainerEntity = APIManager.getInstance().getTrainerEntity();
                // For trainers the recharge view holds the star line and the point view holds the
                // enterprise badge; with no trainer entity, both keep their layout state.
                showStar(holder,trainerEntity);
                showEnterprises(holder,trainerEntity);
                assert trainer != null;
                if(trainer!=null && trainer.getProfile()!=null && !trainer.getProfile().isEmpty()) {
                    Log.e("Test", trainer.getProfile());
                    Picasso.with(mContext).load(trainer.getProfile()).into(holder.mProfileView);
                }
            }else if(APIManager.getInstance().getLoginType().equals("trainee")){
                // Trainee 側邊抽屜欄位內容
                Trainee trainee = APIManager.getInstance().getMeTrainee();
                if ( trainee != null ) {
                    holder.mNameView.setText(trainee.getName());
                }
                else {
                    // With no trainee loaded, the name falls back to the literal text Trainee.
                    holder.mNameView.setText("Trainee");
                }
                TraineeEntity traineeEntity = APIManager.getInstance().getTraineeEntity();
                // Each helper returns without changes when the trainee entity is null, so the
                // header then keeps its layout state.
                showRecharge(holder,traineeEntity);
                showPoint(holder,traineeEntity);
                showMealCount(holder,traineeEntity);
                assert trainee != null;
                assert trainee.getProfile() != null;
                if(trainee!=null&&trainee.getProfile()!=null&& !trainee.getProfile().isEmpty()) {
                    Log.e("Test", trainee.getProfile());
                    Picasso.with(mContext).load(trainee.getProfile()).into(holder.mProfileView);
                }
            }

        }

    }

    private void showStar(ViewHolder holder,TrainerEntity trainerEntity){
        if(trainerEntity!=null){
            holder.mRechargeValue.setVisibility(View.VISIBLE);
            // Boolean.valueOf is true only for the text true, in any letter case. Otherwise the
            // line joins the current label, the average rating and the star suffix, so a rating of
            // 4.5 sits between the two strings.
            if(Boolean.valueOf(trainerEntity.getIs_star())){
                holder.mRechargeValue.setText(mContext.getString(R.string.star_trainer));
            }else{
                holder.mRechargeValue.setText(
                        mContext.getString(R.string.current)+
                                trainerEntity.getAverageRating()+
                                mContext.getString(R.string.how_many_star));

            }
        }
    }

    private void showEnterprises(ViewHolder holder,TrainerEntity trainerEntity){
        if(trainerEntity!=null){
            // valueOf throws IllegalArgumentException for an account type that is not a
            // TraineeEntity.AccountType constant, and NullPointerException for null.
            if (TraineeEntity.AccountType.valueOf(trainerEntity.getAccount_type()) == TraineeEntity.AccountType.enterprises){
                holder.mPointValue.setText(mContext.getString(R.string.enterprises_trainer));
                holder.mPointValue.setVisibility(View.VISIBLE);
            }else{
                // Emptying the text and using GONE removes the badge's space from the header.
                holder.mPointValue.setText("");
                holder.mPointValue.setVisibility(View.GONE);
            }
        }
    }

    private void showPoint(ViewHolder holder,TraineeEntity traineeEntity){
        if(traineeEntity!=null){

            // The text is the point_value label, then a colon and space, then the number; a point
            // value of 120 ends in ": 120".
            holder.mPointValue.setText(mContext.getString(R.string.point_value)+": "+traineeEntity.getPoint_value());
            holder.mPointValue.setVisibility(View.VISIBLE);

        }
    }

    private void showRecharge(ViewHolder holder,TraineeEntity traineeEntity){
        if(traineeEntity!=null){
            // Shown in the same view that holds the star line for trainers; the trainee branch
            // overwrites its text and makes it visible.
            holder.mRechargeValue.setText(mContext.getString(R.string.recharge_value)+": "+traineeEntity.getRecharge_value());
            holder.mRechargeValue.setVisibility(View.VISIBLE);
        }
    }

    private void showMealCount(ViewHolder holder,TraineeEntity traineeEntity){
        if(traineeEntity!=null){
            // Compares by name, so an unknown account type hides the meal count instead of
            // throwing; a null type still throws.
            if(traineeEntity.getAccount_type().equals(TraineeEntity.AccountType.enterprises.name())){
                holder.mMealCount.setText(mContext.getString(R.string.courses_count)+": "+traineeEntity.getMeal_count());
                holder.mMealCount.setVisibility(View.VISIBLE);
            }else{
                holder.mMealCount.setText("");
                holder.mMealCount.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Title count plus the header: 5 titles give 6 positions.
        return mNavTitles.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    public int getSelectedSection() {
        return mSelectedSection;
    }

    public void setSelectedSection(int selectedSection) {
        this.mSelectedSection = selectedSection;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Clears mAvatarCache and redraws every row, so the header is bound again and its profile
     * photo is requested again.
     */
    public void refreshAvatar() {
        mAvatarCache = false;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTitleView;

        TextView mNameView;

        CircleImageView mProfileView;

        TextView mRechargeValue;

        TextView mPointValue;

        TextView mMealCount;


        /**
         * Only the views of the holder's own type are looked up; the other type's fields stay
         * null, so header fields must not be used on title rows.
         */
        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            // Every row, the header included, is made clickable here, but only title rows get a
            // click listener.
            itemView.setClickable(true);
            if (viewType == TYPE_ITEM) {
                mTitleView = (TextView) itemView.findViewById(R.id.row_text);
            } else {
                mNameView = (TextView) itemView.findViewById(R.id.nav_header_txt_name);
                mProfileView = (CircleImageView) itemView.findViewById(R.id.nav_header_image_profile);
                mRechargeValue = (TextView) itemView.findViewById(R.id.adapterNavigationHeader_rechargeValueTextView);
                mPointValue = (TextView) itemView.findViewById(R.id.adapterNavigationHeader_pointValueTextView);
                mMealCount = (TextView) itemView.findViewById(R.id.adapterNavigationHeader_mealCountTextView);
            }
        }
    }

    public interface OnItemClickListener {
        void onClickItem(View view);
    }
}
