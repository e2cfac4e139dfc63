/*
 * Lets a trainee finish their profile with a picture, name, email and gender. It reuses the
 * trainer profile layout, hiding the trainer-type section and showing the email section. Fields
 * start from the cached trainee entity, and a picked picture is decoded, shown and uploaded at
 * once. Next requires a picture, then a name, then an email, sends a patch and opens
 * TraineeEditSkillActivity. When that screen returns result 9999, this one passes the same result
 * on and finishes.
 */
package com.valterel.profilepage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valterel.R;
import com.valterel.bases.BaseActivity;
import com.valterel.managers.APIManager;
import com.valterel.managers.PathUtils;
import com.valterel.models.TraineeEntity;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;

public class TraineeCompleteProfileActivity extends BaseActivity {
    private static final int PICK_IMAGE = 1;
    /**
     * True once a picture exists, either from a stored profile URL at start or after an upload
     * succeeds; Next refuses to continue while it is false.
     */
    private boolean hasProfile = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trainer_complete_profile);
        setupBackButton();

        findViewById(R.id.activityTrainerCompleteProfile_trainerTypeLayout).setVisibility(View.GONE);
        findViewById(R.id.activityTrainerCompleteProfile_emailLayout).setVisibility(View.VISIBLE);

        // Fields are filled from the cached trainee. refreshMe below runs afterward with no
        // callback, and this screen does not re-read the refreshed data.
        TraineeEntity trainee = APIManager.getInstance().getTraineeEntity();

        initName(trainee.getName());
        initEmail(trainee.getEmail());
        initGender(trainee.getGender());
        initNextButton();
        initCameraButton(trainee.getProfile());

        APIManager.getInstance().refreshMe(null);
    }

    private void initEmail(String email) {
        if (email != null) {
            TextView emailEditText = (TextView)findViewById(R.id.activityTrainerCompleteProfile_emailEditText);
            emailEditText.setText(email);
        }
    }

    private void initCameraButton(String profile) {
        CircleImageView cameraButton = (CircleImageView) findViewById(R.id.cameraImage);
        if (profile != null && !profile.isEmpty()) {
            hasProfile = true;
            // NO_CACHE skips Picasso's memory cache for this load, so a picture changed under the
            // same URL is fetched again rather than served from memory.
            Picasso.with(this)
                    .load(profile)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(cameraButton);
        }

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, ""), PICK_IMAGE);
            }
        });
    }

    private void initNextButton() {
        findViewById(R.id.nextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String name = ((TextView) findViewById(R.id.name_txt)).getText().toString();
                final String email = ((TextView)findViewById(R.id.activityTrainerCompleteProfile_emailEditText)).getText().toString();

                // The checks run in this order and stop at the first failure, so only one toast
                // shows; a name or email of only spaces passes because nothing is trimmed.
                if (!hasProfile) {
                    Toast.makeText(getApplicationContext(), getString(R.string.please_upload_your_image), Toast.LENGTH_SHORT).show();
                    return;
                } else if (name.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.please_enter_your_name), Toast.LENGTH_SHORT).show();
                    return;
                } else if (email.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.please_enter_your_email), Toast.LENGTH_SHORT).show();
                    return;
                }

                TraineeEntity traineeEntity = new TraineeEntity(true);
                traineeEntity.setName(name);
                traineeEntity.setEmail(email);
                // Gender is sent as "M" or "F" from the male radio button alone; initGender checks
                // that button only for a stored "M".
                traineeEntity.setGender(((RadioButton) findViewById(R.id.radioMale)).isChecked() ? "M" : "F");

                // The patch is sent without callbacks, and the skill screen opens right away under
                // request code 9999 with no success check.
                APIManager.getInstance().patchTrainee(traineeEntity, null, null);
                startActivityForResult(new Intent(getBaseContext(), TraineeEditSkillActivity.class), 9999);
            }
        });
    }

    private void initGender(String gender) {
        if (gender != null && gender.equalsIgnoreCase("M"))
            ((RadioButton) findViewById(R.id.radioMale)).setChecked(true);
    }

    private void initName(String name) {
        if (name != null) {
            ((TextView) findViewById(R.id.name_txt)).setText(name);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
            if (data != null) {
                Uri selectedImageUri = data.getData();

                Bitmap bitmap = null;
                try {
                    bitmap = PathUtils.decodeUri(this, selectedImageUri, 200);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // The picture is shown before the upload finishes. hasProfile turns true only in
                // success, so Next still refuses while the upload is pending or after it fails.
                final File tempFile = PathUtils.writeBitmapToTempFile(this, bitmap);
                CircleImageView imageView = (CircleImageView)findViewById(R.id.cameraImage);
                imageView.setImageBitmap(bitmap);

                APIManager.getInstance().uploadMeProfile(tempFile, new APIManager.GenericCallback() {
                    @Override
                    public void success() {
                        hasProfile = true;
                        if (APIManager.getInstance().getMeTrainee() != null && APIManager.getInstance().getMeTrainee().getProfile() != null)
                        {
                            // The navigation refresh flag is set only when the current trainee
                            // already carries a profile value.
                            APIManager.getInstance().setNeedRefreshNavigation(true);
                        }

                    }

                    @Override
                    public void error(Exception error) {
                        Toast.makeText(TraineeCompleteProfileActivity.this, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else if (requestCode == 9999 && resultCode == 9999) {
            setResult(9999);
            finish();
        }
    }

}
