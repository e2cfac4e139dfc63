/*
 * A screen with one code entry field and a confirm button. The button is enabled only while the
 * trimmed text is non-empty, and this is rechecked on every text change. Tapping it hides the
 * keyboard, shows the loading HUD, parses the country-code list from a JSON string resource and
 * searches it for the logged-in trainee's country. A child activity that returns result 9999 for
 * request 9999 makes this screen finish with result 9999 too.
 */
package com.valterel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valterel.R;
import com.valterel.bases.BaseActivity;
import com.valterel.managers.APIManager;
import com.valterel.models.Trainee;
import com.valterel.utils.FitiLoadingHUD;
import com.valterel.views.CountryCode;
import com.valterel.views.ThemeColoredButton;

import java.util.List;

public class ConfirmCodeActivity extends BaseActivity {

    @Bind(R.id.confirmcodeET)
    EditText confirmcodeET;
    @Bind(R.id.confirmTB)
    ThemeColoredButton confirmTB;
    /**
     * Replaced with a freshly parsed list each time onLogin runs.
     */
    private List<CountryCode> mCountryCodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_code);
        ButterKnife.bind(this);
        confirmTB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLogin();
            }
        });
        // The field is cleared and the button state set before the watcher is attached, so the
        // button starts disabled without relying on a text-change callback.
        confirmcodeET.setText("");
        checkNextBtn();
        TextWatcher fieldValidatorTextWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkNextBtn();
            }
        };
        confirmcodeET.addTextChangedListener(fieldValidatorTextWatcher);
    }

    private void onLogin() {
        hideKeyboard();
        FitiLoadingHUD.showInView(this, "");
        Trainee trainee = APIManager.getInstance().getMeTrainee();
        mCountryCodes = getCountryCodes(getString(R.string.COUNTRY_CODE_JSON));
        for (CountryCode cc : mCountryCodes){
            // The search stops at the first country whose name equals the trainee's country; when
            // no trainee is available, no entry matches and the whole list is scanned.
            if(trainee != null && cc.getCountryName().equals(trainee.getCountry())){
                cc.getCountryCode();
                break;
            }
        }
    }

    /**
     * Whitespace-only input counts as empty: "  " trims to "" and disables the button, while " 12
     * " enables it.
     */
    private void checkNextBtn() {
        String confirmCode = confirmcodeET.getText().toString().trim();
        boolean isValid = !(TextUtils.isEmpty(confirmCode));
        confirmTB.setEnabled(isValid);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the keyboard reopens each time the screen becomes visible again.
        openKeyboardFor(R.id.confirmcodeET);
    }

    /**
     * The anonymous TypeToken subclass keeps the generic List<CountryCode> type, so Gson builds
     * CountryCode elements instead of generic maps.
     */
    private List<CountryCode> getCountryCodes(final String response) {
        Gson gson = new Gson();
        return gson.fromJson(response,
                new TypeToken<List<CountryCode>>() {
                }.getType());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 9999; any other request or result leaves this screen open.
        if(requestCode==9999&&resultCode==9999){
            setResult(9999);
            finish();
        }
    }
}
