/*
 * Shows a trainer's profile read-only from a TrainerEntity passed in the launching intent.
 * onCreate sets the layout and calls initLayout, which reads the extra with generateTrainerExtra
 * and, only when one is present, shows the trainer section and fills each text view with a label
 * and the entity's value.
 */
package com.valterel.grouppage.groupspage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valterel.R;
import com.valterel.bases.BaseActivity;
import com.valterel.managers.APIManager;
import com.valterel.models.TrainerEntity;
import com.valterel.utils.DebugLog;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

public class TrainerDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trainer_detail);
        setupBackButton();
        initLayout();
    }

    private void initLayout() {
        TrainerEntity entity = generateTrainerExtra();
        // With no extra the trainer section keeps the visibility the layout gives it and nothing
        // is filled.
        if (null != entity) {
            DebugLog.createLog(APIManager.getInstance().getPlainGson().toJson(entity));
            findViewById(R.id.activityTrainerDetail_trainerLayout).setVisibility(View.VISIBLE);
            if (entity.getProfile().contains("http://")) {
                Picasso.with(this).load(entity.getProfile()).memoryPolicy(MemoryPolicy.NO_CACHE).into((ImageView) findViewById(R.id.activityTrainerDetail_iconImageView));
            }
            ((TextView) findViewById(R.id.activityTrainerDetail_nameTextView)).setText(entity.getName());
            ((TextView) findViewById(R.id.activityTrainerDetail_heightTextView)).setText(entity.getHeight() + " " + getString(R.string.centimetre));
            ((TextView) findViewById(R.id.activityTrainerDetail_weightTextView)).setText(entity.getWeight() + " " + getString(R.string.kilogram));
            ((TextView) findViewById(R.id.activityTrainerDetail_summaryTextView)).setText(getString(R.string.self_introduction) + ": " + entity.getBio());
            ((TextView) findViewById(R.id.activityTrainerDetail_seniorityTextView)).setText(getString(R.string.seniority) + ": " + entity.getSeniority());
            ((TextView) findViewById(R.id.activityTrainerDetail_trainingExperienceTextView)).setText(getString(R.string.training_experience_detail) + ": " + entity.getExperience());
            ((TextView) findViewById(R.id.activityTrainerDetail_successCaseTextView)).setText(getString(R.string.success_case_detail) + ": " + entity.getSuccess_case());
            ((TextView) findViewById(R.id.activityTrainerDetail_certificateTextView)).setText(getString(R.string.certification) + ": " + entity.getCertificate());
        }
    }

    public TrainerEntity generateTrainerExtra() {
        // Starts as null, unlike the other screens' blank fallback, so callers must check for
        // null.
        TrainerEntity intentEntity = null;
        Intent intent = getIntent();
        if (null != intent && null != intent.getSerializableExtra(DetailPresenter.BundleType.SERIALIZABLE_TRAINER_ENTITY.name())) {
            intentEntity = (TrainerEntity) intent.getSerializableExtra(DetailPresenter.BundleType.SERIALIZABLE_TRAINER_ENTITY.name());
            DebugLog.createLog(APIManager.getInstance().getPlainGson().toJson(intentEntity));
        }
        return intentEntity;
    }

}
