/*
 * Shows the entry screen with login, trainee sign-up and trainer sign-up buttons, each opening its
 * screen with request code 9000, and closes itself when that screen returns 9000. While open it
 * prefetches the first page of trainers near the user: it registers on EventBus, then fetches at
 * once if a location is known, or starts location updates and fetches on each
 * MinorLocationChangeEvent. The fetched list is stored in APIManager.
 */
package com.valterel.signuppage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.valterel.R;
import com.valterel.bases.BaseActivity;
import com.valterel.events.MinorLocationChangeEvent;
import com.valterel.homepage.trainee.TraineeHomeFragmentPresenter;
import com.valterel.managers.APIManager;
import com.valterel.managers.AppLocationManager;
import com.valterel.models.TrainerEntity;
import com.valterel.utils.ViewUtils;
import com.tencent.mapsdk.raster.model.LatLng;

import de.greenrobot.event.EventBus;

import java.util.List;

public class LoginRegisterActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);

        initFirstPageTrainer();

        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.activityLoginRegister_traineeSignUpButton).setOnClickListener(this);
        findViewById(R.id.activityLoginRegister_trainerSignUpButton).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registration happens in onCreate, so it is undone here to stop events reaching a
        // destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void initFirstPageTrainer() {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        if (AppLocationManager.getInstance().isLocated()){
            // Passes null because onEvent reads the location from AppLocationManager rather than
            // from the event.
            onEvent(null);
        }else {
            AppLocationManager.getInstance().startRequestLocationUpdates();
        }

    }

    public void onEvent(MinorLocationChangeEvent event) {
        LatLng myLocation = AppLocationManager.getInstance().getCurrentLocation();
        // Requests page "0" with the distance tab name; no error listener is given, so a failed
        // fetch leaves the stored list untouched.
        APIManager.getInstance().getTrainers(myLocation.getLatitude(), myLocation.getLongitude(),"", TraineeHomeFragmentPresenter.TabType.distance.name(),"0",getTrainersSuccessListener(),null);
    }

    private Response.Listener getTrainersSuccessListener() {
        return new Response.Listener<List<TrainerEntity>>() {
            @Override
            public void onResponse(List<TrainerEntity> response) {
                APIManager.getInstance().setStorageFirstPageTrainerList(response);
            }
        };
    }

    private void onSkip() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // LoginActivity sets 9000 after a successful login, so this screen closes too and back no
        // longer returns to it.
        if (requestCode == 9000 && resultCode == 9000) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (!ViewUtils.isFastDoubleClick(2000)) {
            switch (v.getId()) {
                case R.id.login_btn:
                    startActivityForResult(new Intent(LoginRegisterActivity.this, LoginActivity.class), 9000);
                    break;
                case R.id.activityLoginRegister_traineeSignUpButton:
                    startActivityForResult(new Intent(getBaseContext(), TraineeSignUpActivity.class), 9000);
                    break;
                case R.id.activityLoginRegister_trainerSignUpButton:
                    startActivityForResult(new Intent(getBaseContext(), TrainerSignUpActivity.class), 9000);
                    break;
                default:
                    break;
            }
        }
    }
}
