/*
 * Runs a trainee sign-up screen where the user picks a country, types a phone number behind that
 * country's dialling prefix, asks for a verify code and then submits phone, code, password and
 * invite code. One shared trainerEntity is the request body for both server calls. generateEntity
 * refills it from the form just before each request, and the sign-up success handler reads it
 * again to log in. mSelectedCodeIdx ties the prefix watcher, the country dialog and generateEntity
 * to the same entry of the country list parsed from R.string.COUNTRY_CODE_JSON. After a successful
 * trainee login the screen opens profile completion, sets result 9000 and finishes.
 */
package com.valterel.signuppage;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valterel.R;
import com.valterel.bases.BaseActivity;
import com.valterel.managers.APIManager;
import com.valterel.managers.AppLocationManager;
import com.valterel.models.ErrorEntity;
import com.valterel.models.TraineeEntity;
import com.valterel.models.TrainerEntity;
import com.valterel.profilepage.TraineeCompleteProfileActivity;
import com.valterel.utils.DebugLog;
import com.valterel.utils.StringUtils;
import com.valterel.utils.Utils;
import com.valterel.utils.ViewUtils;
import com.valterel.views.CountryCode;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers itself as the click listener for the country, verify and send views, so every tap
 * passes through onClick before reaching a handler.
 */
public class TraineeSignUpActivity extends BaseActivity implements
        View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * One entity is reused for the life of the screen: generateEntity mutates and returns this
     * same object, so the verify request, the sign-up request and the follow-up login all see the
     * values from the latest generateEntity call.
     */
    private TrainerEntity		trainerEntity	= new TrainerEntity(true);
    private TextWatcher         watcher;
    /**
     * Index into the parsed country list. It starts at 0 and changes only when the country
     * dialog's OK button is pressed.
     */
    private int                 mSelectedCodeIdx;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        initEditText();
        initCountry();
        initListener();
        checkPhonePermission();
    }

    private void initListener() {
        findViewById(R.id.activitySignUp_verifyButton).setOnClickListener(
                this);
        findViewById(R.id.activitySignUp_sendButton).setOnClickListener(this);
    }

    /**
     * Asks for READ_PHONE_STATE with request code 1 only when it is not already granted; onCreate
     * does not wait for the answer.
     */
    private void checkPhonePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.READ_PHONE_STATE }, 1);
        }
    }

    private void initCountry() {
        findViewById(R.id.change_country).setOnClickListener(this);
        // Default country before the dialog is ever opened. showCountryDialog uses this name's
        // ordinal in TrainerEntity.Country as its preselected row.
        trainerEntity.setCountry(TrainerEntity.Country.CN.name());

        // set phone prefix by country code
        Type type = new TypeToken<List<CountryCode>>() {}.getType();
        // Parsed once here and captured by the watcher, while generateEntity and showCountryDialog
        // each parse their own copy.
        final List<CountryCode> mCountryCodes = new Gson().fromJson(getString(R.string.COUNTRY_CODE_JSON), type);

        watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming drops the prefix's trailing space, so deletions that bring the text
                // down to the prefix length restore it. For a prefix of "+86", phonePrefix is "+86
                // " (4 chars): "+86" or "+86 " (trimmed to 3) is reset to "+86 ", while "+86 1" (5
                // chars) is kept. Any text of 4 characters or fewer is replaced, whatever it
                // contains.
                String phoneTxt = s.toString().trim();
                String phonePrefix = mCountryCodes.get(mSelectedCodeIdx).getPhoneCode();
                phonePrefix = String.format("%s ", phonePrefix);
                if (phoneTxt.length() <= phonePrefix.length()) {
                    updatePhoneTxtSilently(phonePrefix);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        EditText phone = (EditText) findViewById(R.id.activitySignUp_phoneTextView);
        phone.addTextChangedListener(watcher);
        // The cursor goes after any existing text. The watcher has not inserted a prefix yet,
        // because it only runs on a change.
        phone.setSelection(phone.getText().toString().length());
    }

    // update phone textview silently to prevent trigger listener infinite loop
    private void updatePhoneTxtSilently(String text) {
        EditText phoneTxt = (EditText) findViewById(R.id.activitySignUp_phoneTextView);
        phoneTxt.removeTextChangedListener(watcher);
        phoneTxt.setText(text);
        // Placing the cursor after the trailing space means the next digit is typed after the
        // prefix, not inside it.
        phoneTxt.setSelection(text.length());
        phoneTxt.addTextChangedListener(watcher);
    }

    /**
     * Blanks the password and invite code fields when the screen is created.
     */
    private void initEditText() {
        ((EditText) findViewById(R.id.password_txt)).setText("");
        ((EditText) findViewById(R.id.activitySignUp_inviteCodeEditText))
                .setText("");

    }

    public void onSendVerifyClicked() {
        // onClick has already run the double-click check for this tap.
        // The verify button stays disabled until either the error listener runs or the countdown
        // finishes.
        findViewById(R.id.activitySignUp_verifyButton).setEnabled(false);

        // generateEntity reads the whole form, so this request carries password, invite code,
        // language and unique id along with the phone number.
        APIManager.getInstance().postVerifyCode(generateEntity(), createVerifySuccessListener(),
                createVerifyErrorListener());
    }

    private Response.ErrorListener createVerifyErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The button is re-enabled for every error, including ones without a network
                // response, so the user can retry. Only errors with a response body produce a
                // toast.
                findViewById(R.id.activitySignUp_verifyButton).setEnabled(true);
                if (error != null && error.networkResponse != null) {
                    // The String constructor decodes the body with the platform default charset.
                    String data = new String(error.networkResponse.data);
                    DebugLog.createLog(data);
                    // A body that is not JSON carries no message, like an empty one.
                    ErrorEntity errorEntity = Utils.parseError(data);
                    if (errorEntity != null) {
                        DebugLog.createLog(errorEntity.getMessage());

                        Toast.makeText(getBaseContext(), errorEntity.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }

    /**
     * Seconds left in the resend countdown. The runnable decrements before displaying and puts it
     * back to 60 at 0, so the next countdown starts fresh.
     */
    private int		count		= 60;

    private Handler	handler		= new Handler();
    /**
     * Each run is one tick. The first run comes 1 s after success and shows 59. After 59 more
     * ticks count reaches 0, the label returns to send_verify and the button is enabled again. The
     * label is unchanged during the first second.
     */
    private Runnable	runnable	= new Runnable() {

                                        @Override
                                        public void run() {
                                            count--;
                                            TextView tv = (TextView) findViewById(R.id.activitySignUp_verifyButton);
                                            if (count == 0) {
                                                count = 60;
                                                tv.setText(getString(R.string.send_verify));
                                                tv.setEnabled(true);
                                            } else {
                                                tv.setText(count + " "
                                                        + getString(R.string.second_after_resend));
                                                // Reposts only while counting, so the chain stops by
                                                // itself at 0.
                                                handler.postDelayed(this, 1000);
                                            }
                                        }
                                    };

    /**
     * The countdown starts only on success. Until it ends, the button stays disabled from
     * onSendVerifyClicked.
     */
    private Response.Listener createVerifySuccessListener() {
        return new Response.Listener<TrainerEntity>() {

            @Override
            public void onResponse(TrainerEntity response) {
                Toast.makeText(getBaseContext(),
                        getString(R.string.successfully_send),
                        Toast.LENGTH_SHORT).show();
                handler.postDelayed(runnable, 1000);
            }
        };
    }

    /**
     * Unlike the verify error listener, this one changes no button state. Failures without a
     * network response show nothing.
     */
    private Response.ErrorListener createSignUpErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null) {
                    String data = new String(error.networkResponse.data);
                    // A body that is not JSON carries no message, like an empty one.
                    ErrorEntity errorEntity = Utils.parseError(data);
                    if (errorEntity != null) {
                        DebugLog.createLog(errorEntity.getMessage());

                        Toast.makeText(getBaseContext(), errorEntity.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }

    public void onSendClicked() {
        // onClick has already run the double-click check for this tap.
        APIManager.getInstance().postTraineeSignUp(generateEntity(),
                createSignUpSuccessListener(),
                createSignUpErrorListener());
    }

    /**
     * Sign-up success is followed at once by a login with the country, phone and password held in
     * trainerEntity, which generateEntity set just before the request.
     */
    private Response.Listener createSignUpSuccessListener() {
        return new Response.Listener<TraineeEntity>() {

            @Override
            public void onResponse(TraineeEntity response) {
                // The ids from the sign-up response are stored before the login call starts.
                APIManager.getInstance().saveTokenAndID(response.get_id(),
                        response.getResource_id(), response.getResource());
                APIManager.getInstance().login(trainerEntity.getCountry(), trainerEntity.getPhone(), trainerEntity.getPassword(),
                        new APIManager.LoginCallback() {

                            @Override
                            public void loggedInTrainer() {

                            }

                            @Override
                            public void loggedInTrainee() {
                                DebugLog.createLog();
                                AppLocationManager.getInstance().updateLocationBackend();
                                Intent intent = new Intent(getBaseContext(), TraineeCompleteProfileActivity.class);
                                intent.putExtra("EXTRA_SHOULD_HIDE_BACK_UP", true);
                                startActivity(intent);
                                // onActivityResult also sets 9000, so the caller gets the same
                                // code both ways this screen completes.
                                setResult(9000);
                                finish();
                            }

                            @Override
                            public void error(Exception error) {
                                // The account was already created and its ids saved, yet the user
                                // stays here with only a fixed "error" toast.
                                Toast.makeText(getBaseContext(), "error",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });

            }
        };
    }

    /**
     * Builds the request body from the current form into the shared trainerEntity. It strips the
     * selected country's phone code from the phone text so only the local number is sent.
     */
    private TrainerEntity generateEntity() {
        String phone = ((EditText) findViewById(R.id.activitySignUp_phoneTextView))
                .getText().toString();
        String verify = ((EditText) findViewById(R.id.activitySignUp_verifyCodeEditText))
                .getText().toString();
        String pwd = ((EditText) findViewById(R.id.password_txt)).getText()
                .toString();
        String invite = ((EditText) findViewById(R.id.activitySignUp_inviteCodeEditText))
                .getText().toString();

        // Only include the main phone number
        Type type = new TypeToken<List<CountryCode>>() {}.getType();
        List<CountryCode> mCountryCodes = new Gson().fromJson(getString(R.string.COUNTRY_CODE_JSON), type);

        // Use phone prefix to trim phone number
        phone = phone.replace(mCountryCodes.get(mSelectedCodeIdx).getPhoneCode(), "");

        trainerEntity.setPhone(phone.trim());
        trainerEntity.setPassword(pwd.trim());
        // Verify and invite codes are sent untrimmed, unlike phone and password.
        trainerEntity.setVerify_code(verify);
        trainerEntity.setInvite_code(invite);
        trainerEntity.setLang(Utils.isLangZH() ? TrainerEntity.LangType.zh.name() : TrainerEntity.LangType.en.name());
        trainerEntity.setUniqueId(StringUtils.getUniquePseudoID());
        return trainerEntity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pair 9999/9999 closes this screen; any other result leaves it open.
        if (requestCode == 9999 && resultCode == 9999) {
            setResult(9000);
            finish();
        }
    }

    /**
     * Shows the country list as single-choice items. Nothing is stored until OK, which updates the
     * index, the entity's country and the prefix in the phone field together.
     */
    private void showCountryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Fiti_AlertDialog);

        Type type = new TypeToken<List<CountryCode>>() {}.getType();
        final List<CountryCode> mCountryCodes = new Gson().fromJson(getString(R.string.COUNTRY_CODE_JSON), type);

        // get display txt
        List<String> displayCodes = new ArrayList<>();
        for (int i = 0; i < mCountryCodes.size(); i++) {
            CountryCode countryCode = mCountryCodes.get(i);
            displayCodes.add(countryCode.getCountryName());
        }

        final String[] mCountryCodesForDisplay = displayCodes.toArray(new String[displayCodes.size()]);

        // The ordinal of the stored country in TrainerEntity.Country is used as an index into the
        // JSON list. It is computed when the dialog opens, so the OK handler below takes the old
        // phone code from the country selected at that time.
        final int currentIndex = TrainerEntity.Country.valueOf(trainerEntity.getCountry()).ordinal();
        DebugLog.createLog(trainerEntity.getCountry());
        builder.setTitle("Pick country")
                .setSingleChoiceItems(mCountryCodesForDisplay, currentIndex, new DialogInterface.OnClickListener() {
                            // A tap only moves the check mark; the choice is read from the list
                            // view when OK is pressed.
                            @Override
                            public void onClick(DialogInterface dialog, int index) {
                            }
                        }
                ).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog. Do nothing
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSelectedCodeIdx = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        CountryCode countryCode = mCountryCodes.get(mSelectedCodeIdx);
                        trainerEntity.setCountry(countryCode.getCountryCode());
                        // mSelectedCodeIdx is already updated, so the watcher fired by
                        // renderPhoneCode's setText checks against the new prefix.
                        renderPhoneCode(mCountryCodes.get(currentIndex).getPhoneCode(), countryCode.getPhoneCode());
                    }
                });

        builder.show();
    }

    /**
     * Swaps the first literal occurrence of the old code for the new one. Pattern.quote and
     * Matcher.quoteReplacement stop characters such as "+" or "$" from acting as regex syntax.
     */
    private void renderPhoneCode(String oldCode, String newCode) {
        EditText phone = (EditText) findViewById(R.id.activitySignUp_phoneTextView);
        String newPhoneTxt = phone.getText().toString().trim().replaceFirst(Pattern.quote(oldCode), Matcher.quoteReplacement(newCode));
        // This setText is not silent, so the watcher runs here and may append the new prefix's
        // trailing space.
        phone.setText(newPhoneTxt);
        // Example: old "+86", new "+1", field "+86 " trims to "+86" and becomes "+1". The watcher
        // sees 2 ≤ 3 characters and rewrites the field to "+1 ", so length + 1 = 3 puts the cursor
        // after that space. With "+86 1234" the result "+1 1234" is longer than the code, and the
        // cursor goes to its end.
        if (newCode.length() == newPhoneTxt.length()) {
            phone.setSelection(newPhoneTxt.length() + 1);
        } else {
            phone.setSelection(newPhoneTxt.length());
        }
    }

    @Override
    public void onClick(View v) {
        // A tap that ViewUtils.isFastDoubleClick(2000) flags is ignored for all three views,
        // including the country picker.
        if (ViewUtils.isFastDoubleClick(2000)) {
            return;
        }

        switch (v.getId()) {
            case R.id.change_country:
                showCountryDialog();
                break;

            case R.id.activitySignUp_verifyButton:
                onSendVerifyClicked();
                break;

            case R.id.activitySignUp_sendButton:
                onSendClicked();
                break;
        }

    }
}
