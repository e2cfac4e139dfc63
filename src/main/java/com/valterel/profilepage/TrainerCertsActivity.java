/*
 * Lets a trainer upload a certificate image for each of their skills before continuing to the
 * pricing step. onCreate lists the trainer's skills with their existing certificates and enables
 * Next only when every certificate is present or the account type is enterprises. Tapping a row
 * remembers that skill and opens an image picker. onActivityResult decodes the chosen image,
 * writes it to a temp file, uploads it for the remembered skill, then refreshes the list on the
 * main thread. When PriceActivity returns 9999, this activity passes 9999 on and finishes.
 */
package com.valterel.profilepage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valterel.R;
import com.valterel.adapters.SkillCertAdapter;
import com.valterel.bases.BaseActivity;
import com.valterel.managers.APIManager;
import com.valterel.managers.PathUtils;
import com.valterel.models.Skill;
import com.valterel.models.TraineeEntity;
import com.valterel.models.Trainer;
import com.valterel.models.TrainerEntity;
import com.valterel.utils.FitiLoadingHUD;
import com.valterel.views.ThemeColoredButton;

import java.io.File;
import java.io.FileNotFoundException;

public class TrainerCertsActivity extends BaseActivity {
    /**
     * Request code for the image picker; onActivityResult tells it apart from the PriceActivity
     * request code 9999.
     */
    private static final int PICK_IMAGE = 9;
    @Bind(R.id.certsView)
    ListView certsView;
    @Bind(R.id.nextBtn)
    protected ThemeColoredButton nextBtn;
    SkillCertAdapter mAdapter;

    /**
     * Skill whose row was tapped last. The upload in onActivityResult attaches the picked image to
     * this skill, so it must be set before the picker is launched.
     */
    private Skill mSelectedSkill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trainer_certs);
        ButterKnife.bind(this);

        final Trainer trainer = APIManager.getInstance().getMeTrainer();
        // Home navigation is shown only for a trainer whose status is 1.
        setShowHome(trainer.getStatus() == 1);

        Log.e("TEST", "" + trainer.getSkillCerts().size());
        Log.e("TEST2", "" + trainer.getSkills().size());
        mAdapter = new SkillCertAdapter(this, trainer.getSkills(), trainer.getSkillCerts());
        certsView.setAdapter(mAdapter);
        nextBtn.setEnabled(mAdapter.allCertificatesUploaded());

        final TrainerEntity trainerEntity = APIManager.getInstance().getTrainerEntity();
        // The account type string must equal an AccountType constant name, because valueOf throws
        // otherwise. Enterprise accounts may continue without certificates.
        if (TraineeEntity.AccountType.valueOf(trainerEntity.getAccount_type()) == TraineeEntity.AccountType.enterprises) {
            nextBtn.setEnabled(true);
        }

        certsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes the trainer's skills list, the same list that was
                // handed to the adapter.
                Skill skill = trainer.getSkills().get(position);
                Intent photoPickerIntent = new Intent();
                photoPickerIntent.setType("image/*");
                photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
                mSelectedSkill = skill;
                startActivityForResult(Intent.createChooser(photoPickerIntent, ""), PICK_IMAGE);
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Applies the enable rule again at tap time: a non-enterprise trainer with any
                // certificate missing gets a message instead of moving on.
                if (TraineeEntity.AccountType.valueOf(trainerEntity.getAccount_type()) != TraineeEntity.AccountType.enterprises && !mAdapter.allCertificatesUploaded()) {
                    Toast.makeText(TrainerCertsActivity.this, getString(R.string.upload_cert_error), Toast.LENGTH_LONG).show();
                } else {
                    final Intent intent = new Intent(TrainerCertsActivity.this, PriceActivity.class);
                    startActivityForResult(intent, 9999);
                }

            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // A cancelled picker or a null result intent does nothing, and the loading overlay appears
        // only once there is data to upload.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
            if (imageReturnedIntent != null) {
                FitiLoadingHUD.showInView(this, "");
                final Uri selectedImageUri = imageReturnedIntent.getData();

                // A FileNotFoundException from decoding is only printed, which leaves bitmap null
                // for the temp-file write.
                Bitmap bitmap = null;
                try {
                    bitmap = PathUtils.decodeUri(this, selectedImageUri, 1024);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                File file = PathUtils.writeBitmapToTempFile(this, bitmap);


                // Both callbacks post their UI work through this handler, so it runs on the main
                // thread whatever thread APIManager calls back on.
                final Handler handler = new Handler(Looper.getMainLooper());
                APIManager.getInstance().uploadSkillCert(mSelectedSkill, file, new APIManager.GenericCallback() {
                    @Override
                    public void success() {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Certificates are reloaded from the current trainer after the
                                // upload, then the Next state is recomputed as in onCreate.
                                mAdapter.setSkillCerts(APIManager.getInstance().getMeTrainer().getSkillCerts());
                                mAdapter.notifyDataSetChanged();
                                nextBtn.setEnabled(mAdapter.allCertificatesUploaded() || TraineeEntity.AccountType.valueOf(APIManager.getInstance().getTrainerEntity().getAccount_type()) == TraineeEntity.AccountType.enterprises);
                                FitiLoadingHUD.dismiss(TrainerCertsActivity.this);
                            }
                        };
                        handler.post(runnable);
                    }

                    @Override
                    public void error(final Exception error) {
                        // On failure the list and the Next state stay unchanged; only the message
                        // is shown and the overlay dismissed.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(TrainerCertsActivity.this, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                FitiLoadingHUD.dismiss(TrainerCertsActivity.this);
                            }
                        };
                        handler.post(runnable);
                    }
                });

            }
        } else if (requestCode == 9999 && resultCode == 9999) {
            // Forwards PriceActivity's 9999 result to this activity's own caller before closing.
            setResult(9999);
            finish();
        }
    }
}
