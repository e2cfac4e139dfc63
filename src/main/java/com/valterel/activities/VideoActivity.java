/*
 * Lets a trainer upload an MP4 video or, if one is already on record, skip to the bio screen.
 * Picking goes through a system content chooser. The returned URI is turned into a file path with
 * PathUtils and uploaded through APIManager behind a loading overlay, and success opens the bio
 * screen. When the bio screen returns result 9999, this activity passes 9999 on to its own caller
 * and finishes.
 */
package com.valterel.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valterel.R;
import com.valterel.bases.BaseActivity;
import com.valterel.managers.APIManager;
import com.valterel.managers.PathUtils;
import com.valterel.models.Trainer;
import com.valterel.profilepage.TrainerEditSummaryActivity;
import com.valterel.utils.FitiLoadingHUD;
import com.valterel.views.ThemeColoredButton;

import java.io.File;

public class VideoActivity extends BaseActivity {
    @Bind(R.id.upload_btn)
    protected ThemeColoredButton uploadBtn;
    @Bind(R.id.skipBtn)
    protected Button skipBtn;
    /**
     * Request code of the video picker, started in pickVideo and matched in onActivityResult.
     */
    private static final int PICK_VIDEO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        ButterKnife.bind(this);

        // The current trainer and its video URL must be non-null here, since both are dereferenced
        // directly below.
        Trainer trainer = APIManager.getInstance().getMeTrainer();

        Log.d("video activity", "trainer video url: " + trainer.getVideoURL());

        // Skipping is only offered once a video has been uploaded
        if (!trainer.getVideoURL().isEmpty()) {
            skipBtn.setVisibility(View.VISIBLE);
        } else {
            skipBtn.setVisibility(View.GONE);
        }

        this.skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toBio();
            }
        });

        this.uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickVideo();
            }
        });
        // The home button is shown only for a trainer whose status is 1.
        setShowHome(trainer.getStatus() == 1);
    }

    private void toBio() {
        // Request code 9999 is checked together with result 9999 in onActivityResult to close this
        // screen after the bio step.
        startActivityForResult(new Intent(this, TrainerEditSummaryActivity.class), 9999);
    }

    private void pickVideo() {
        Intent intent = new Intent();
        intent.setType("video/mp4");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Only the video/mp4 type is asked for, so the chooser lists apps that can supply that
        // type.
        startActivityForResult(Intent.createChooser(intent, ""), PICK_VIDEO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or a null result intent uploads nothing and leaves the screen as it is.
        if (requestCode == PICK_VIDEO && resultCode == RESULT_OK) {
            if (data != null) {
                Uri selectedUri = data.getData();
                String path = PathUtils.getPath(this, selectedUri);
                final File videoFile = new File(path);

                FitiLoadingHUD.showInView(this, this.getString(R.string.uploading_video));

                APIManager.getInstance().uploadMeVideo(videoFile, new APIManager.GenericCallback() {
                    @Override
                    public void success() {
                        FitiLoadingHUD.dismiss(VideoActivity.this);

                        toBio();
                    }

                    @Override
                    public void error(Exception error) {
                        FitiLoadingHUD.dismiss(VideoActivity.this);

                        Toast.makeText(VideoActivity.this, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else if (requestCode == 9999 && resultCode == 9999) {
            setResult(9999);
            finish();
        }
    }
}
