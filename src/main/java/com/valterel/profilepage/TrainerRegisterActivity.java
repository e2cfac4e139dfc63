/*
 * Collects a trainer's registration details from a form, posts them through APIManager and, on
 * success, opens TrainerCompleteProfileActivity. The two spinners write their choice into the
 * shared entity as soon as a selection is reported. generateEntity copies the text fields and
 * gender into that same object only when Next is clicked. The success listener starts the profile
 * step with request code 9999; when that step returns result 9999, onActivityResult passes 9999 up
 * to this screen's caller and finishes, so the chain of screens closes together.
 */
package com.valterel.profilepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valterel.R;
import com.valterel.bases.BaseActivity;
import com.valterel.managers.APIManager;
import com.valterel.models.ErrorEntity;
import com.valterel.models.RegisterEntity;
import com.valterel.utils.DebugLog;
import com.valterel.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TrainerRegisterActivity extends BaseActivity{


    /**
     * Single instance shared by the spinner listeners and generateEntity; every Next click reuses
     * and overwrites it rather than building a new one.
     */
    private RegisterEntity entity = new RegisterEntity(true);


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trainer_register);
        setupBackButton();

        initLayout();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the matching pair of request and result codes 9999 closes this screen; any other
        // result, including backing out of the profile step, leaves the form open for another try.
        if (requestCode == 9999 && resultCode == 9999) {
            setResult(9999);
            finish();
        }
    }



    /**
     * The anonymous listeners below reach the shared entity through this getter.
     */
    public RegisterEntity getEntity() {
        return entity;
    }


    private void initLayout() {

        // ID TYPE
        Spinner idType = (Spinner) findViewById(R.id.activityTrainerRegister_idTypeSpinner);
        // The list order fixes the meaning of each spinner position (0 id card, 1 passport, 2
        // MTP), and the switch below relies on that order.
        List<String> idTypeList = new ArrayList<>();
        idTypeList.add(getString(R.string.id_card));
        idTypeList.add(getString(R.string.passport));
        idTypeList.add(getString(R.string.mtp));
        ArrayAdapter<String> idTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, idTypeList);
        idTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        idType.setAdapter(idTypeAdapter);
        idType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Positions map by index, and default catches 2 and anything beyond, so an added
                // fourth entry would also be stored as MTP. A Spinner also reports its first
                // selection once shown, so id_type gets id_card without user action.
                switch (position) {
                    case 0:
                        getEntity().setId_type(RegisterEntity.IdType.id_card.name());
                        break;
                    case 1:
                        getEntity().setId_type(RegisterEntity.IdType.passport.name());
                        break;
                    default:
                        getEntity().setId_type(RegisterEntity.IdType.MTP.name());
                        break;
                }
            }

            // Leaving id_type untouched keeps whatever value was last selected.
            @Override
            public void onNothingSelected(final AdapterView<?> parent) {

            }
        });


        //COURSE TYPE
        Spinner courseType = (Spinner) findViewById(R.id.activityTrainerRegister_courseTypeSpinner);
        // Same index-to-value contract as the ID list: 0 private, 1 group, 2 both.
        List<String> courseTypeList = new ArrayList<>();
        courseTypeList.add(getString(R.string.private_course));
        courseTypeList.add(getString(R.string.group_course));
        courseTypeList.add(getString(R.string.both_private_and_group_course));
        ArrayAdapter<String> courseTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, courseTypeList);
        courseTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        courseType.setAdapter(courseTypeAdapter);
        courseType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Stores the enum's getText value rather than its name as id_type does, so the two
                // fields use different string forms.
                switch (position) {
                    case 0:
                        getEntity().setCourse_type(RegisterEntity.CourseType.privateCourse.getText());
                        break;
                    case 1:
                        getEntity().setCourse_type(RegisterEntity.CourseType.groupCourse.getText());
                        break;
                    default:
                        getEntity().setCourse_type(RegisterEntity.CourseType.bothCourse.getText());
                        break;
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {

            }
        });

    }

    public void onNextClicked(final View v) {
        // Fills the entity from the current form state and posts it; the outcome arrives
        // asynchronously in one of the two listeners built below.
        APIManager.getInstance().postTrainerRegister(generateEntity(), registerSuccessListener(), registerErrorListener());
    }



    private RegisterEntity generateEntity() {
        // Mutates and returns the shared entity, so spinner choices made earlier travel with the
        // text fields.
        RegisterEntity registerEntity = getEntity();
        // Fields are read as typed, with no trimming or validation here; an empty box is sent as
        // an empty string.
        registerEntity.setName(((EditText) findViewById(R.id.activityTrainerRegister_nameEditText)).getText().toString());
        registerEntity.setBirthday(((EditText) findViewById(R.id.activityTrainerRegister_birthdayEditText)).getText().toString());
        registerEntity.setPhone(((EditText) findViewById(R.id.activityTrainerRegister_phoneEditText)).getText().toString());
        registerEntity.setAddress(((EditText) findViewById(R.id.activityTrainerRegister_addressEditText)).getText().toString());
        registerEntity.setEmail(((EditText) findViewById(R.id.activityTrainerRegister_emailEditText)).getText().toString());
        registerEntity.setId_number(((EditText) findViewById(R.id.activityTrainerRegister_idNumberEditText)).getText().toString());
        registerEntity.setWhere_club(((EditText) findViewById(R.id.activityTrainerRegister_whereClubEditText)).getText().toString());
        registerEntity.setAdept_course(((EditText) findViewById(R.id.activityTrainerRegister_adeptCourseEditText)).getText().toString());
        registerEntity.setFitness_years(((EditText) findViewById(R.id.activityTrainerRegister_fitnessYearsEditText)).getText().toString());
        registerEntity.setResume("http://");
        // Any state other than the male button checked, including neither button checked, is sent
        // as the other GenderType value.
        boolean isMale = ((RadioButton) findViewById(R.id.activityTrainerRegister_maleRadioButton)).isChecked();
        registerEntity.setGender(isMale ? RegisterEntity.GenderType.male.name() : RegisterEntity.GenderType.femal.name());
        return registerEntity;
    }



    private Response.Listener registerSuccessListener() {
        // The parsed RegisterEntity is not used; the arrival of a successful response alone
        // triggers the next step.
        return new Response.Listener<RegisterEntity>() {
            @Override
            public void onResponse(final RegisterEntity response) {
                // Request code 9999 is the one onActivityResult checks, so the profile step's 9999
                // result can also finish this form.
                startActivityForResult(new Intent(getBaseContext(), TrainerCompleteProfileActivity.class), 9999);
            }
        };
    }


    private Response.ErrorListener registerErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // No response body when the request failed before reaching the server
                if (error.networkResponse != null) {
                    // Decodes the body bytes with the platform default charset.
                    String data = new String(error.networkResponse.data);
                    // A body that is not JSON carries no message, like an empty one.
                    ErrorEntity errorEntity = Utils.parseError(data);
                    // When parsing yields null, nothing is logged or shown, so the failure gives
                    // the user no message.
                    if (errorEntity != null) {
                        DebugLog.createLog(errorEntity.getMessage());
                        Toast.makeText(getBaseContext(), errorEntity.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                // The user stays on this form to correct it or try again; only success moves on
                // to the profile step.
            }
        };
    }

}
