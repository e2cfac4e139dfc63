/*
 * Startup router. It first triggers APIManager's skills and app-data calls with null arguments,
 * then chooses where to go from the login state. A logged-in user with a trainer profile goes to
 * the trainer home, one with a trainee profile goes to the trainee home, and anyone else goes to
 * login and register.
 */
package com.valterel.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valterel.R;
import com.valterel.homepage.trainee.TraineeMainActivity;
import com.valterel.homepage.trainer.TrainerMainActivity;
import com.valterel.managers.APIManager;
import com.valterel.signuppage.LoginRegisterActivity;

public class EntryActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
        APIManager.getInstance().getSkills(null, null);
        APIManager.getInstance().getAppData(null, null);
        Class<? extends Activity> nextActivity = null;
        boolean userIsLoggedOn =  APIManager.getInstance().isLogged();
        // The trainer profile is checked first, so if both profiles are present the trainer home
        // wins.
        if ((userIsLoggedOn == true) && (APIManager.getInstance().getMeTrainer() != null)){
            nextActivity = TrainerMainActivity.class;
                    //trainer
        } else if ((userIsLoggedOn == true) && (APIManager.getInstance().getMeTrainee() != null)){
            nextActivity = TraineeMainActivity.class;
                    //trainee
        } else{
                    //no login
            nextActivity = LoginRegisterActivity.class;
        }

        // finish() takes this screen off the back stack, so pressing back from the next screen
        // does not return here.
        if (nextActivity != null) {
            Intent startActivityIntent = new Intent(this, nextActivity);
            startActivity(startActivityIntent);
            finish();
        }
    }
}
