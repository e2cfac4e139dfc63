/*
 * Shows one track read-only by reusing the create-track layout. onCreate reads the track from the
 * intent, initLayout fills its text and images, hides the send button and shows the comment area,
 * and showCommentList adds one row per comment.
 */
package com.valterel.grouppage.groupspage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valterel.R;
import com.valterel.bases.BaseActivity;
import com.valterel.managers.APIManager;
import com.valterel.models.CommentEntity;
import com.valterel.models.TrackEntity;
import com.valterel.utils.DebugLog;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DetailTrackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_track);
        setupBackButton();
        // A missing extra gives a blank TrackEntity, so the layout steps still run on it.
        TrackEntity intentEntity = generateExtra(this);
        initLayout(intentEntity);
        // Comments come from the intent's track alone; no request is made here.
        showCommentList(intentEntity.getComments());
    }

    public TrackEntity generateExtra(Activity activity) {
        TrackEntity intentEntity;
        Intent intent = activity.getIntent();
        if (null != intent && null != intent.getSerializableExtra(DetailPresenter.BundleType.SERIALIZABLE_TRACK_ENTITY.name())) {
            intentEntity = (TrackEntity) intent.getSerializableExtra(DetailPresenter.BundleType.SERIALIZABLE_TRACK_ENTITY.name());
            DebugLog.createLog(APIManager.getInstance().getPlainGson().toJson(intentEntity));
        } else {
            intentEntity = new TrackEntity(false);
        }
        return intentEntity;
    }

    /**
     * A null list leaves the comment layout as it is.
     */
    private void showCommentList(List<CommentEntity> commentEntityList) {
        if (commentEntityList != null) {
            LinearLayout commentListLayout = (LinearLayout) findViewById(R.id.activityCreateTrack_commentListLayout);
            // Existing rows are cleared first, so a repeated call does not stack duplicates.
            commentListLayout.removeAllViews();
            int size = commentEntityList.size();
            for (int index = 0; index < size; index++) {
                CommentEntity commentEntity = commentEntityList.get(index);
                // Inflated with no parent and then added to the list layout below.
                RelativeLayout commentItemLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.util_comment_item, null);
                if (commentEntity.getUser_icon().contains("http://")) {
                    ImageView userIconImageView = (ImageView) commentItemLayout.findViewById(R.id.utilCommentItem_userIconImageView);
                    Picasso.with(this).load(commentEntity.getUser_icon()).memoryPolicy(MemoryPolicy.NO_CACHE).into(userIconImageView);
                    // Clearing the background removes the placeholder once a remote icon is being
                    // loaded.
                    userIconImageView.setBackgroundResource(0);
                }
                ((TextView) commentItemLayout.findViewById(R.id.utilCommentItem_userNameTextView)).setText(commentEntity.getUser_name());
                ((TextView) commentItemLayout.findViewById(R.id.utilCommentItem_commentTextView)).setText(commentEntity.getComment());
                commentListLayout.addView(commentItemLayout);
            }
        }
    }

    private void initLayout(TrackEntity entity) {
        if (entity != null) {
            // A null view means the presenter is used only for setEdit and never attaches to a
            // screen.
            DetailPresenter detailPresenter = new DetailPresenter(null);
            detailPresenter.setEdit(this, R.id.activityCreateTrack_textInclude, R.drawable.group_summary, getString(R.string.please_enter_track_text), entity.getText());
            showImages(entity.getImages());
            findViewById(R.id.activityCreateTrack_commentLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.activityCreateTrack_sendButton).setVisibility(View.GONE);
        }
    }

    /**
     * Fills up to three fixed image slots in order. With two URLs, slots one and two show while
     * slot three is hidden, since index 2 is not below size 2. A null list leaves every slot
     * untouched.
     */
    private void showImages(List<String> list) {
        if (list != null) {
            int[] imageViewIds = {R.id.activityCreateTrack_1imageView, R.id.activityCreateTrack_2imageView, R.id.activityCreateTrack_3imageView};
            int size = imageViewIds.length;
            for (int index = 0; index < size; index++) {
                ImageView imageView = (ImageView) findViewById(imageViewIds[index]);
                // Indexes past the list end become null, and those slots are hidden.
                String url = list.size() <= index ? null : list.get(index);
                if (url != null && url.contains("http://")) {
                    imageView.setVisibility(View.VISIBLE);
                    Picasso.with(this).load(list.get(index)).memoryPolicy(MemoryPolicy.NO_CACHE).into(imageView);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        }
    }
}
