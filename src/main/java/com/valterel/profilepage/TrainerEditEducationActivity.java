/*
 * Collects a trainer's body and training details and sends them before opening the skills screen.
 * initEditTextData fills the fields from the cached trainer and hides the ones that do not apply
 * to the trainer's level. onNextClicked checks the required fields for that level, patches the
 * trainer and starts TrainerEditSkillsActivity with request code 9999. A 9999 result from that
 * screen is passed back and this one finishes.
 */
package com.valterel.profilepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valterel.R;
import com.valterel.bases.BaseActivity;
import com.valterel.managers.APIManager;
import com.valterel.models.Trainer;

import java.util.HashMap;

public class TrainerEditEducationActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_education);
        initEditTextData();
    }

    /**
     * Reads all seven fields whether visible or not, so hidden fields are read and sent along with
     * the visible ones.
     */
    public void onNextClicked(View v) {
        String height = ((EditText) findViewById(R.id.activityEditEducation_heightEditText)).getText().toString();
        String weight = ((EditText) findViewById(R.id.activityEditEducation_weightEditText)).getText().toString();
        String seniority = ((EditText) findViewById(R.id.activityEditEducation_seniorityEditText)).getText().toString();
        String weekly_traing_count = ((EditText) findViewById(R.id.activityEditEducation_weeklyTrainingCountEditText)).getText().toString();
        String success_case = ((EditText) findViewById(R.id.activityEditEducation_successCaseEditText)).getText().toString();
        String experience = ((EditText) findViewById(R.id.activityEditEducation_trainingExperienceEditText)).getText().toString();
        String certificate = ((EditText) findViewById(R.id.activityEditEducation_certificateEditText)).getText().toString();

        Trainer trainer = APIManager.getInstance().getMeTrainer();

        // Height, weight and weekly training count are required at every level.
        if (height.isEmpty() || weight.isEmpty() || weekly_traing_count.isEmpty()) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_enter_your_all_education), Toast.LENGTH_SHORT).show();
            return;
        }

        // Because | binds tighter than &&, this reads as "any of the four fields is empty and the
        // level is trainer"; other levels skip this check.
        if (seniority.isEmpty() | success_case.isEmpty() | experience.isEmpty() | certificate.isEmpty()
                && trainer.getLevel_type().equals(Trainer.LevelType.TRAINER.getLevel_type())) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_enter_your_all_education), Toast.LENGTH_SHORT).show();
            return ;
        }

        // Master needs only seniority and experience, so a master with an empty certificate
        // passes. A heartier trainer passes with just the three fields checked first.
        if (seniority.isEmpty() | experience.isEmpty() && trainer.getLevel_type().equals(Trainer.LevelType.MASTER.getLevel_type())) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_enter_your_all_education), Toast.LENGTH_SHORT).show();
            return ;
        }

        // All seven keys are sent, including fields hidden for the trainer's level, with key names
        // exactly as written here.
        HashMap<String, String> body = new HashMap<>();
        body.put("height", height);
        body.put("weight", weight);
        body.put("seniority", seniority);
        body.put("weekly_traing_count", weekly_traing_count);
        body.put("success_case", success_case);
        body.put("experience", experience);
        body.put("certificate",certificate);
        APIManager.getInstance().patchMeTrainer(body);
        Intent intent = new Intent(this, TrainerEditSkillsActivity.class);
        // Request code 9999 ties this call to the relay in onActivityResult.
        startActivityForResult(intent,9999);
    }

    private void initEditTextData() {
        Trainer trainer = APIManager.getInstance().getMeTrainer();

        ((EditText) findViewById(R.id.activityEditEducation_heightEditText)).setText(trainer.getHeight());
        ((EditText) findViewById(R.id.activityEditEducation_weightEditText)).setText(trainer.getWeight());
        ((EditText) findViewById(R.id.activityEditEducation_seniorityEditText)).setText(trainer.getSeniority());
        ((EditText) findViewById(R.id.activityEditEducation_weeklyTrainingCountEditText)).setText(trainer.getWeekly_training_count());

        EditText successCase = ((EditText) findViewById(R.id.activityEditEducation_successCaseEditText));
        EditText trainingExperience = ((EditText) findViewById(R.id.activityEditEducation_trainingExperienceEditText));
        EditText certificate=((EditText) findViewById(R.id.activityEditEducation_certificateEditText));
        // Heartier shows only height, weight and weekly count. Master also shows seniority and
        // experience and fills experience. Any other level shows all seven fields and fills the
        // three extra ones.
        if(trainer.getLevel_type().equals(Trainer.LevelType.HEARTIER.getLevel_type())){
            findViewById(R.id.activityEditEducation_seniorityEditText).setVisibility(View.GONE);
            successCase.setVisibility(View.GONE);
            trainingExperience.setVisibility(View.GONE);
            certificate.setVisibility(View.GONE);
        } else if(trainer.getLevel_type().equals(Trainer.LevelType.MASTER.getLevel_type())){
            ((EditText) findViewById(R.id.activityEditEducation_trainingExperienceEditText)).setText(trainer.getExperience());
            successCase.setVisibility(View.GONE);
            certificate.setVisibility(View.GONE);
        } else {
            ((EditText) findViewById(R.id.activityEditEducation_successCaseEditText)).setText(trainer.getSuccess_case());
            ((EditText) findViewById(R.id.activityEditEducation_trainingExperienceEditText)).setText(trainer.getExperience());
            ((EditText) findViewById(R.id.activityEditEducation_certificateEditText)).setText(trainer.getCertificate());
        }

        // As on the profile screen, setShowHome receives whether status equals 1.
        setShowHome(trainer.getStatus() == 1);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 9999 result from the skills screen is relayed upward and this screen closes, so each
        // screen started with code 9999 that relays it closes in turn.
        if(requestCode ==9999 && resultCode ==9999){
            setResult(9999);
            this.finish();
        }
    }
}
