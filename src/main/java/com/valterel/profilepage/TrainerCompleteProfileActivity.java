/*
 * Lets a trainer finish their profile: pick and upload a photo, edit name and gender, and choose
 * one of three levels before going on to the video step. onCreate fills the form from the cached
 * trainer and wires the listeners. The three level buttons share onClick, which stores the choice
 * in level_type and restyles the buttons through changeColor. The Next handler checks hasProfile,
 * the name and level_type, sends a patch and starts VideoActivity; after onCreate, hasProfile only
 * turns true in the photo upload callback. When VideoActivity returns result 9999, this screen
 * passes 9999 on and finishes.
 */
package com.valterel.profilepage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valterel.R;
import com.valterel.activities.VideoActivity;
import com.valterel.bases.BaseActivity;
import com.valterel.managers.APIManager;
import com.valterel.managers.PathUtils;
import com.valterel.models.Trainer;
import com.valterel.models.TrainerEntity;
import com.valterel.utils.ViewUtils;
import com.valterel.views.ThemeColoredButton;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class TrainerCompleteProfileActivity
        extends BaseActivity
        implements View.OnClickListener {
    @Bind(R.id.name_txt) protected EditText nameTxt;
    @Bind(R.id.radioFemale) protected RadioButton radioFemale;
    @Bind(R.id.radioMale) protected RadioButton radioMale;
    @Bind(R.id.cameraImage) protected CircleImageView cameraButton;
    @Bind(R.id.nextBtn) protected ThemeColoredButton nextBtn;
    private static final int PICK_IMAGE = 1;
    /**
     * True once a profile image URL exists or an upload has succeeded; Next refuses to continue
     * while it is false.
     */
    private boolean hasProfile;

    /**
     * Stays empty until a level button is clicked or initLevelType preselects one, so Next is
     * blocked until a level is chosen.
     */
    private String level_type =""; // heartier, trainer or master


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trainer_complete_profile);

        ButterKnife.bind(this);

        Trainer trainer = APIManager.getInstance().getMeTrainer();

        // A null or empty profile URL counts as no photo yet, so the user must upload one before
        // Next passes.
        hasProfile = trainer.getProfile() != null && !trainer.getProfile().isEmpty();
        nameTxt.setText(trainer.getName());
        ViewUtils.moveCursorToEnd(nameTxt);
        // Gender is compared with "M" ignoring case; any other value leaves male unchecked and
        // checks female.
        radioMale.setChecked(trainer.getGender().equalsIgnoreCase("M"));
        radioFemale.setChecked(!radioMale.isChecked());
        final BaseActivity baseActivity =this;
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = nameTxt.getText().toString();

                // The checks run in the order photo, name, level, and only the first failure is
                // shown. For example, no photo plus an empty name shows only the upload message.
                String error = "";
                if (!hasProfile) {
                    error = getString(R.string.please_upload_your_image);
                } else if (name.isEmpty()) {
                    error = getString(R.string.please_enter_your_name);
                } else if (level_type.isEmpty()) {
                    error = getString(R.string.please_select_your_level);
                }

                if (!error.isEmpty()) {
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The previous level is read before the entity's level is overwritten, so the
                // upgrade test compares against the level held before this submission.
                String originLevelType = APIManager.getInstance().getMeTrainer().getLevel_type();

                APIManager.getInstance().getTrainerEntity().setLevel_type(level_type);

                HashMap<String, String> body = new HashMap<>();
                body.put("name", name);
                body.put("gender", radioMale.isChecked() ? "M" : "F");
                body.put("level_type", level_type);
                // A move to a higher level also sends status "0"; keeping or lowering the level
                // leaves status out of the patch.
                if (isUpgradeLevel(originLevelType, level_type)) {
                    body.put("status", "0");
                }

                APIManager.getInstance().patchMeTrainer(body);
                // Request code 9999 is matched in onActivityResult, where a 9999 result closes
                // this screen too.
                startActivityForResult(new Intent(baseActivity, VideoActivity.class), 9999);
            }
        });

        if (trainer.getProfile() != null && !trainer.getProfile().isEmpty()) {
            // MemoryPolicy.NO_CACHE makes Picasso skip its in-memory cache, so the image is loaded
            // from the URL rather than reused from memory.
            Picasso.with(this).load(trainer.getProfile()).memoryPolicy(MemoryPolicy.NO_CACHE).into(cameraButton);
        }
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);

                // The chosen image comes back through onActivityResult under PICK_IMAGE.
                startActivityForResult(Intent.createChooser(intent, ""), PICK_IMAGE);
            }
        });

        initListener();
        // Preselects the trainer's saved level by running the same click path a tap would, which
        // fills level_type and highlights the button.
        initLevelType(trainer.getLevel_type());

        setShowHome(trainer.getStatus() == 1);
    }

    /**
     * Returns true only when the new level's enum position is strictly greater than the old one's,
     * so an unchanged level gives false.
     */
    private boolean isUpgradeLevel(String originLevel, String newLevel) {
        TrainerEntity.LevelType originLevelType = TrainerEntity.LevelType.getLevelType(originLevel);
        TrainerEntity.LevelType newLevelType = TrainerEntity.LevelType.getLevelType(newLevel);

        return newLevelType.ordinal() > originLevelType.ordinal();
    }

    private void initLevelType(String levelType) {
        // A missing level leaves level_type empty and no button highlighted.
        if (levelType == null || levelType.isEmpty()) {
            return;
        }

        TrainerEntity.LevelType level = TrainerEntity.LevelType.getLevelType(levelType);
        switch (level) {
            case heartier:
                onClick(findViewById(R.id.activityTrainerCompleteProfile_heartierButton));
                break;
            case master:
                onClick(findViewById(R.id.activityTrainerCompleteProfile_masterButton));
                break;
            // Trainer, and any other value getLevelType returns, falls through to the trainer
            // button.
            default:
                onClick(findViewById(R.id.activityTrainerCompleteProfile_trainerButton));
                break;
        }
    }

    private void initListener() {
        findViewById(R.id.activityTrainerCompleteProfile_heartierButton).setOnClickListener(this);
        findViewById(R.id.activityTrainerCompleteProfile_masterButton).setOnClickListener(this);
        findViewById(R.id.activityTrainerCompleteProfile_trainerButton).setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photo flow: the picked URI is decoded to a bitmap, written to a temporary file, shown in
        // the circle view right away and then uploaded.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri selectedImageUri = data.getData();

                Bitmap bitmap = null;
                try {
                    // If the URI cannot be opened, the stack trace is printed and bitmap stays
                    // null.
                    bitmap = PathUtils.decodeUri(this, selectedImageUri, 200);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                File imageFile = PathUtils.writeBitmapToTempFile(this, bitmap);
                cameraButton.setImageBitmap(bitmap);

                APIManager.getInstance().uploadMeProfile(imageFile, new APIManager.GenericCallback() {
                    @Override
                    public void success() {
                        // Only a successful upload sets hasProfile, which unlocks Next, and flags
                        // the navigation for a refresh.
                        hasProfile = true;
                        APIManager.getInstance().setNeedRefreshNavigation(true);
                    }
                    @Override
                    public void error(Exception ex) {
                        Toast.makeText(TrainerCompleteProfileActivity.this, ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else if(requestCode ==9999 && resultCode ==9999){
            // Passes VideoActivity's 9999 result up to whoever started this screen, then closes
            // it.
            setResult(9999);
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activityTrainerCompleteProfile_heartierButton:
                level_type = "heartier";
                changeColor(v, R.id.activityTrainerCompleteProfile_heartierTextView);
                break;
            case R.id.activityTrainerCompleteProfile_masterButton:
                level_type = "master";
                changeColor(v, R.id.activityTrainerCompleteProfile_masterTextView);
                break;
            case R.id.activityTrainerCompleteProfile_trainerButton:
                level_type = "trainer";
                changeColor(v, R.id.activityTrainerCompleteProfile_trainerTextView);
                break;
        }
    }

    private void changeColor(View currentButton, int textViewId) {
        Button heartierButton = (Button) findViewById(R.id.activityTrainerCompleteProfile_heartierButton);
        Button masterButton = (Button) findViewById(R.id.activityTrainerCompleteProfile_masterButton);
        Button trainerButton = (Button) findViewById(R.id.activityTrainerCompleteProfile_trainerButton);

        TextView heartierTextView = (TextView) findViewById(R.id.activityTrainerCompleteProfile_heartierTextView);
        TextView masterTextView = (TextView) findViewById(R.id.activityTrainerCompleteProfile_masterTextView);
        TextView trainerTextView = (TextView) findViewById(R.id.activityTrainerCompleteProfile_trainerTextView);

        TextView currentTextView = (TextView) findViewById(textViewId);

        // All three are enabled first and only then is the current one disabled; the reverse order
        // would re-enable the selected button.
        heartierButton.setEnabled(true);
        masterButton.setEnabled(true);
        trainerButton.setEnabled(true);
        currentButton.setEnabled(false);

        // Every label is reset to the secondary color before the selected one turns black, so
        // exactly one label stands out.
        Resources res = getResources();
        heartierTextView.setTextColor(res.getColorStateList(R.color.secondaryText));
        masterTextView.setTextColor(res.getColorStateList(R.color.secondaryText));
        trainerTextView.setTextColor(res.getColorStateList(R.color.secondaryText));
        currentTextView.setTextColor(Color.BLACK);
    }
}
