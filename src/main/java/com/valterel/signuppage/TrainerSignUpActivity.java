/*
 * Runs a trainer sign-up screen. Phone, verification code, password, name, email, invite code,
 * country, address and source are gathered into one TrainerEntity, which is sent first to request
 * a verification code and later to register. The country dialog sets the dialling prefix held at
 * the start of the phone field. The address dialog walks a province, city and district tree loaded
 * from an asset, and the source dialog picks from a string array. The watcher, the country dialog
 * and generateEntity all index their own parse of COUNTRY_CODE_JSON with mSelectCountryIndex, so
 * they rely on that list keeping one order.
 */
package com.valterel.signuppage;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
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
import com.valterel.models.AddressEntity;
import com.valterel.models.ErrorEntity;
import com.valterel.models.TraineeEntity;
import com.valterel.models.TrainerEntity;
import com.valterel.profilepage.TrainerWelcomeActivity;
import com.valterel.utils.DebugLog;
import com.valterel.utils.StringUtils;
import com.valterel.utils.Utils;
import com.valterel.utils.ViewUtils;
import com.valterel.views.CountryCode;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrainerSignUpActivity extends BaseActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * One instance serves both requests. generateEntity overwrites the typed fields on each call,
     * while country, address and source keep whatever the dialogs last stored.
     */
    private TrainerEntity trainerEntity = new TrainerEntity(true);
    /**
     * Index into the parsed country list. It starts at 0 and changes only when OK is pressed in
     * the country dialog.
     */
    private int mSelectCountryIndex;
    /**
     * Tree of AddressEntity nodes: provinces, whose getSub gives cities, whose getSub gives
     * districts. It is filled once in onCreate and read by the address dialog.
     */
    private List<AddressEntity> chinaList;
    private TextWatcher watcher;
    /**
     * Seconds left before the verify button is enabled again. It goes back to 60 when it reaches
     * zero, so the next countdown starts full.
     */
    private int count = 60;
    private Handler handler = new Handler();
    /**
     * Counts down one second per run. The first run comes one second after a successful code
     * request and shows 59. After the 60th run count is 0, so the label is restored and the button
     * is enabled about 60 seconds after the success.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            count--;
            TextView tv = (TextView) findViewById(R.id.activityTrainerSignUp_verifyButton);
            if (count == 0) {
                count = 60;
                tv.setText(getString(R.string.send_verify));
                tv.setEnabled(true);
            } else {
                tv.setText(count + " " + getString(R.string.second_after_resend));
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trainer_sign_up);
        // initCountry installs the phone watcher and the default country before any input.
        // initChina must fill chinaList before the address dialog can open.
        initCountry();
        initChina();
        initListener();
        // Asks for READ_PHONE_STATE with request code 1 only when it is not already granted.
        checkPhonePermission();
    }

    private void initListener() {
        findViewById(R.id.activityTrainerSignUp_verifyButton).setOnClickListener(this);
        findViewById(R.id.activityTrainerSignUp_sendButton).setOnClickListener(this);
    }

    private void checkPhonePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    1);
        }
    }

    private void initChina() {
        String addressAsset = "china_address.json";
        // Only the exact locale string zh_TW selects the second asset. Every other locale,
        // including other Chinese ones, loads china_address.json.
        if (Locale.getDefault().toString().equals("zh_TW")) {
            addressAsset = "china_address_zh_TW.json";
        }
        DebugLog.createLog(addressAsset);
        String chinaAddress = Utils.loadJSONFromAsset(this, addressAsset);
        chinaList = APIManager.getInstance().getPlainGson().fromJson(chinaAddress,
                new TypeToken<List<AddressEntity>>() {
                }.getType());
    }

    private void initCountry() {
        findViewById(R.id.activityTrainerSignUp_countryTextView).setOnClickListener(this);
        findViewById(R.id.activityTrainerSignUp_cityEditText).setOnClickListener(this);
        findViewById(R.id.activityTrainerSignUp_sourceEditText).setOnClickListener(this);
        // Stores the enum name, because showCountryDialog later turns this string back into a
        // TrainerEntity.Country with valueOf.
        trainerEntity.setCountry(TrainerEntity.Country.CN.name());
        Type listType = new TypeToken<List<CountryCode>>() {
        }.getType();

        // Parsed again in showCountryDialog and generateEntity. Positions from one parse are used
        // to index the others, so all three depend on the same resource order.
        final List<CountryCode> mCountryCodes = new Gson().fromJson(
                getString(R.string.COUNTRY_CODE_JSON),
                listType);
        watcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // keep the country phone prefix from being deleted
                String phoneTxt = s.toString().trim();
                // Looks up the prefix of the currently selected country and appends a space. With
                // a prefix such as +86, the guard length is 4. Deleting down to "+86" (length 3)
                // or to nothing puts "+86 " back, while "+86 1" (length 5) is left alone.
                String phonePrefix = mCountryCodes.get(mSelectCountryIndex).getPhoneCode();
                phonePrefix = String.format("%s ", phonePrefix);
                if (phoneTxt.length() <= phonePrefix.length()) {
                    updatePhoneTxtSilently(phonePrefix);
                }
            }

        };
        final EditText phone = (EditText) findViewById(R.id.activityTrainerSignUp_phoneEditText);
        phone.addTextChangedListener(watcher);
        // Places the cursor after any text already in the field.
        phone.setSelection(phone.getText().toString().length());
    }

    /**
     * The watcher is detached around setText. Otherwise the text set here would fire onTextChanged
     * again, and the watcher could call back into this method. The cursor is moved to the end so
     * typing continues after the prefix.
     */
    private void updatePhoneTxtSilently(String text){
        EditText phoneTxt = (EditText)findViewById(R.id.activityTrainerSignUp_phoneEditText);
        phoneTxt.removeTextChangedListener(watcher);
        phoneTxt.setText(text);
        phoneTxt.setSelection(text.length());
        phoneTxt.addTextChangedListener(watcher);
    }

    @Override
    public void onClick(View v) {
        // Taps that ViewUtils.isFastDoubleClick flags for a 2000 interval are dropped, for all
        // five views handled below.
        if (!ViewUtils.isFastDoubleClick(2000)) {
            switch (v.getId()) {
                case R.id.activityTrainerSignUp_verifyButton:
                    onSendVerifyClicked();
                    break;
                case R.id.activityTrainerSignUp_countryTextView:
                    showCountryDialog();
                    break;
                case R.id.activityTrainerSignUp_cityEditText:
                    showCityDialog();
                    break;
                case R.id.activityTrainerSignUp_sourceEditText:
                    showSourceDialog();
                    break;
                case R.id.activityTrainerSignUp_sendButton:
                    onSendClicked();
                    break;
            }
        }
    }

    /**
     * Uses the three pickers of a shared dialog layout: the one with the hour id holds provinces.
     * generateAddress refuses index 0 for province and city, so the first entry of those two
     * levels cannot be confirmed.
     */
    private void showCityDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.custom_dialog_time_util);
        // The city and district lists are reusable buffers. createPickerArray clears and refills
        // them on every change.
        final List<String> provinceList = new ArrayList<>();
        final List<String> citiesList = new ArrayList<>();
        final List<String> districtsList = new ArrayList<>();


        for (AddressEntity addressEntity : chinaList) {

            provinceList.add(addressEntity.getName());

        }
        final String[] provinceArr = provinceList.toArray(new String[provinceList.size()]);
        NumberPicker province = (NumberPicker) dialog.findViewById(R.id.customDialogTimeUtil_hourNumberPicker);
        province.setMaxValue(provinceArr.length - 1);
        province.setMinValue(0);
        province.setDisplayedValues(provinceArr);
        // Picking a province loads its cities, which sets the city picker back to 0, and blanks
        // the district picker. An older district list therefore cannot outlive its city.
        province.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                initPicker(dialog,
                        createPickerArray(citiesList, chinaList
                                .get(newVal)
                                .getSub()),
                        R.id.customDialogTimeUtil_cityNumberPicker);
                showEmptyPicker(dialog, R.id.customDialogTimeUtil_areaNumberPicker);
            }
        });
        NumberPicker city = (NumberPicker) dialog.findViewById(R.id.customDialogTimeUtil_cityNumberPicker);
        // Until a province is scrolled, the city picker shows one blank entry at value 0, so
        // pressing confirm only brings up the address toast.
        showEmptyPicker(dialog, R.id.customDialogTimeUtil_cityNumberPicker);
        city.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                NumberPicker province = (NumberPicker) dialog.findViewById(R.id.customDialogTimeUtil_hourNumberPicker);

                // Reads the current province value to reach the chosen city's district list.
                String[] districtsArr = createPickerArray(districtsList, chinaList.get(province.getValue())
                        .getSub()
                        .get(newVal)
                        .getSub());
                final int maxValue = districtsArr.length - 1;
                // A city with no districts yields an empty array and maxValue -1. Such a city gets
                // the one-entry blank picker instead of an invalid range.
                if (maxValue < 0) {
                    showEmptyPicker(dialog, R.id.customDialogTimeUtil_areaNumberPicker);
                } else {
                    initPicker(dialog, districtsArr, R.id.customDialogTimeUtil_areaNumberPicker);
                }
            }

        });
        showEmptyPicker(dialog, R.id.customDialogTimeUtil_areaNumberPicker);
        dialog.findViewById(R.id.customDialogTimeUtil_confirmButton)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        generateAddress(dialog);
                    }
                });

        dialog.show();

    }

    /**
     * Builds "province,city", adding ",district" only when the district index is not 0. For
     * example, indices 3, 2 and 0 give the names of province 3 and of its city 2 joined by a
     * comma. If province or city is 0, the method returns early and the dialog stays open.
     */
    private void generateAddress(Dialog dialog) {

        NumberPicker province = (NumberPicker) dialog.findViewById(R.id.customDialogTimeUtil_hourNumberPicker);
        NumberPicker city = (NumberPicker) dialog.findViewById(R.id.customDialogTimeUtil_cityNumberPicker);
        NumberPicker area = (NumberPicker) dialog.findViewById(R.id.customDialogTimeUtil_areaNumberPicker);
        int provincesIndex = province.getValue();
        int citiesIndex = city.getValue();
        int districtsIndex = area.getValue();
        if (provincesIndex == 0 || citiesIndex == 0) {
            Toast.makeText(getBaseContext(), getString(R.string.please_select_the_correct_address), Toast.LENGTH_SHORT).show();
            return;
        }
        String address = "";
        address += chinaList.get(provincesIndex).getName() + ",";
        address += chinaList.get(provincesIndex).getSub().get(citiesIndex).getName();

        if (districtsIndex != 0)
            address += "," + chinaList.get(provincesIndex).getSub().get(citiesIndex).getSub().get(districtsIndex).getName();

        // The same text goes into the entity for sending and into the field for display.
        trainerEntity.setAddress(address);
        EditText cityTxt = (EditText) findViewById(R.id.activityTrainerSignUp_cityEditText);
        cityTxt.setText(trainerEntity.getAddress());

        DebugLog.createLog("getAddress " + trainerEntity.getAddress());


        dialog.dismiss();

    }

    /**
     * NumberPicker.setDisplayedValues needs at least as many entries as the current range. When
     * growing from 0..0 to 12 values, the values go in first and then the max becomes 11. When
     * shrinking from 0..9 to 4 values, the max drops to 3 first, so the shorter array fits.
     */
    private void initPicker(Dialog dialog, String[] values, int id) {
        final int maxValue = values.length - 1;
        NumberPicker picker = (NumberPicker) dialog.findViewById(id);
        if (picker.getMaxValue() < maxValue) {
            picker.setDisplayedValues(values);
            picker.setMaxValue(maxValue);
        } else {
            picker.setMaxValue(maxValue);
            picker.setDisplayedValues(values);
        }

        // Each reload starts from the first entry, whatever was picked before.
        picker.setValue(0);
    }

    /**
     * Clears and refills the caller's list with the node names in order, then returns an array
     * copy of it.
     */
    private String[] createPickerArray(List<String> names, List<AddressEntity> sub) {
        names.clear();
        for (AddressEntity addressEntity : sub) {
            names.add(addressEntity.getName());
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * The max is set to 0 before the one-entry array, so the array already fits the range.
     * Afterwards the picker can only report value 0.
     */
    private void showEmptyPicker(Dialog dialog, int id) {
        String[] emptyArr = {""};
        NumberPicker picker = (NumberPicker) dialog.findViewById(id);
        picker.setVisibility(View.VISIBLE);
        picker.setMaxValue(0);
        picker.setDisplayedValues(emptyArr);
        picker.setMinValue(0);
    }


    /**
     * The preselected row is the ordinal of the stored country in TrainerEntity.Country. Country
     * codes saved from this list must therefore be enum names, or valueOf throws on the next
     * opening.
     */
    private void showCountryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Fiti_AlertDialog);

        Type listType = new TypeToken<List<CountryCode>>() {
        }.getType();

        final List<CountryCode> mCountryCodes = new Gson().fromJson(
                getString(R.string.COUNTRY_CODE_JSON),
                listType);
        List<String> displayCodes = new ArrayList<>();
        for (int i = 0; i < mCountryCodes.size(); i++) {

            CountryCode countryCode = mCountryCodes.get(i);
            displayCodes.add(countryCode.getCountryName());

        }
        final String[] mCountryCodesForDisplay = displayCodes.toArray(new String[displayCodes.size()]);

        // Captured when the dialog opens. OK uses it as the prefix to replace.
        final int currentIndex = TrainerEntity.Country.valueOf(trainerEntity.getCountry()).ordinal();
        DebugLog.createLog(trainerEntity.getCountry());
        builder
                .setTitle("Pick country")
                .setSingleChoiceItems(mCountryCodesForDisplay, currentIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int index) {
                    }
                })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                            }
                        })

                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row checked when OK is pressed; a row tapped before Cancel is dropped.
                        mSelectCountryIndex = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        CountryCode countryCode = mCountryCodes.get(mSelectCountryIndex);
                        trainerEntity.setCountry(countryCode.getCountryCode());
                        // Pressing OK on the row that was already checked replaces the code with
                        // itself.
                        renderPhoneCode(mCountryCodes.get(currentIndex).getPhoneCode(), countryCode.getPhoneCode());
                    }
                });

        builder.show();
    }

    private void showSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Fiti_AlertDialog);

        final String[] sources = getResources().getStringArray(R.array.source_list);
        // A one-element list acts as a mutable holder the anonymous listeners can write to. It
        // starts at 0, so OK without a tap picks the first source, and every opening starts again
        // at row 0.
        final List<Integer> select = new ArrayList<>(Arrays.asList(0));

        builder
                .setTitle("Pick source")
                .setSingleChoiceItems(sources, 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int index) {
                        select.set(0, index);
                    }
                })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                            }
                        })

                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Shows the chosen source in the field and stores it on the entity.
                        String source = sources[select.get(0)];
                        DebugLog.createLog("selece: " + source);
                        ((EditText) findViewById(R.id.activityTrainerSignUp_sourceEditText)).setText(source);
                        trainerEntity.setSource(source);
                    }
                });

        builder.show();
    }

    private void renderPhoneCode(String oldCode, String newCode) {
        EditText phone = (EditText) findViewById(R.id.activityTrainerSignUp_phoneEditText);
        // Only the first occurrence of the old code, the prefix, is replaced.
        String newPhoneTxt = phone.getText().toString().trim().replaceFirst(Pattern.quote(oldCode), Matcher.quoteReplacement(newCode));

        phone.setText(newPhoneTxt);
        // With only the prefix present, "+86 " trims to "+86" and becomes "+1". setText then fires
        // the watcher, which rewrites the field to "+1 ", so length 2 + 1 = 3 is its end. With
        // digits, "+86 138" becomes "+1 138" and the cursor goes to its end, 6.
        if (newCode.length() == newPhoneTxt.length())
            phone.setSelection(newPhoneTxt.length() + 1);
        else
            phone.setSelection(newPhoneTxt.length());
    }

    public void onSendVerifyClicked() {
        // onClick has already run the double-click check for this tap.
        // Disabled until the request fails or the resend countdown finishes.
        findViewById(R.id.activityTrainerSignUp_verifyButton).setEnabled(false);


        // Sends the whole entity built from every field, not only the phone number.
        APIManager.getInstance().postVerifyCode(
                generateEntity(),
                createVerifySuccessListener(),
                createVerifyErrorListener());
    }

    private Response.ErrorListener createVerifyErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The button is enabled first, so it comes back even when there is no response or
                // no message to show.
                findViewById(R.id.activityTrainerSignUp_verifyButton).setEnabled(true);
                if (error == null || error.networkResponse == null) {
                    return;
                }
                // Decoded with the platform default charset before parsing.
                String data = new String(error.networkResponse.data);
                // A body that is not JSON carries no message, like an empty one.
                ErrorEntity errorEntity = Utils.parseError(data);
                if (errorEntity == null) {
                    return;
                }
                DebugLog.createLog(errorEntity.getMessage());
                Toast.makeText(getBaseContext(), errorEntity.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
    }

    public void onSendClicked() {
        // Sign-up is sent only when every required field has text. The invite code field is never
        // checked. onClick has already run the double-click check for this tap.
        if (isShowPromptToast()) {
            return;
        }

        APIManager.getInstance().postTrainerSignup(
                generateEntity(),
                createSignUpSuccessListener(),
                createSignUpErrorListener());
    }

    /**
     * Checks run email, name, password, verify code, phone, and each later empty field overwrites
     * the message. With email and phone both empty, only the phone prompt is shown. Returns true
     * when a toast was shown.
     */
    private boolean isShowPromptToast() {
        String message = "";
        if (StringUtils.isEditTextEmpty(this, R.id.activityTrainerSignUp_emailEditText))
            message = getString(R.string.please_enter_your_email);
        if (StringUtils.isEditTextEmpty(this, R.id.activityTrainerSignUp_nameEditText))
            message = getString(R.string.please_enter_your_name);
        if (StringUtils.isEditTextEmpty(this, R.id.activityTrainerSignUp_passwordEditText))
            message = getString(R.string.please_enter_your_password);
        if (StringUtils.isEditTextEmpty(this, R.id.activityTrainerSignUp_verifyCodeEditText))
            message = getString(R.string.please_enter_your_verify_code);
        if (StringUtils.isEditTextEmpty(this, R.id.activityTrainerSignUp_phoneEditText))
            message = getString(R.string.please_enter_your_phone);

        if (!message.isEmpty())
            return showToast(message);

        return false;
    }

    private boolean showToast(String message) {
        Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
        return true;
    }


    private TrainerEntity generateEntity() {
        String phone = ((EditText) findViewById(R.id.activityTrainerSignUp_phoneEditText)).getText().toString();
        String verify = ((EditText) findViewById(R.id.activityTrainerSignUp_verifyCodeEditText)).getText().toString();
        String pwd = ((EditText) findViewById(R.id.activityTrainerSignUp_passwordEditText)).getText().toString();
        String name = ((EditText) findViewById(R.id.activityTrainerSignUp_nameEditText)).getText().toString();
        String email = ((EditText) findViewById(R.id.activityTrainerSignUp_emailEditText)).getText().toString();
        String invite = ((EditText) findViewById(R.id.activityTrainerSignUp_inviteCodeEditText)).getText().toString();

        Type listType = new TypeToken<List<CountryCode>>() {
        }.getType();
        final List<CountryCode> mCountryCodes = new Gson().fromJson(
                getString(R.string.COUNTRY_CODE_JSON),
                listType);

        // Strips the selected country's code text, then trim drops the separating space. For
        // example, "+86 13800" becomes " 13800" and then "13800". Only phone and password are
        // trimmed; name, email, verification code and invite code are sent as typed.
        phone = phone.replace(mCountryCodes.get(mSelectCountryIndex).getPhoneCode(), "");

        trainerEntity.setPhone(phone.trim());
        trainerEntity.setPassword(pwd.trim());
        trainerEntity.setName(name);
        trainerEntity.setEmail(email);
        trainerEntity.setVerify_code(verify);
        trainerEntity.setInvite_code(invite);
        // Sends zh when Utils.isLangZH is true, otherwise en.
        trainerEntity.setLang(Utils.isLangZH() ? TrainerEntity.LangType.zh.name(): TrainerEntity.LangType.en.name());
        trainerEntity.setUniqueId(StringUtils.getUniquePseudoID());
        return trainerEntity;
    }

    private Response.Listener createVerifySuccessListener() {
        return new Response.Listener<TrainerEntity>() {
            @Override
            public void onResponse(TrainerEntity response) {
                Toast.makeText(getBaseContext(), getString(R.string.successfully_send), Toast.LENGTH_SHORT).show();
                // Starts the countdown. The button stays disabled from the tap until runnable
                // re-enables it.
                handler.postDelayed(runnable, 1000);
            }
        };
    }

    private Response.Listener createSignUpSuccessListener() {
        return new Response.Listener<TraineeEntity>() {
            @Override
            public void onResponse(TraineeEntity response) {
                // saving token and user id
                APIManager.getInstance().saveTokenAndID(
                        response.get_id(),
                        response.getResource_id(),
                        response.getResource());

                // Logs in with the stored country and the trimmed phone and password sent for
                // sign-up. This runs after saveTokenAndID has stored the id, resource id and
                // resource from the response.
                APIManager.getInstance().login(trainerEntity.getCountry(), trainerEntity.getPhone(), trainerEntity.getPassword(), new APIManager.LoginCallback() {
                    @Override
                    public void loggedInTrainer() {
                        DebugLog.createLog();

                        // Updates the backend location, then opens the welcome screen with its
                        // back control hidden.
                        AppLocationManager.getInstance().updateLocationBackend();

                        Intent intent = new Intent(getBaseContext(), TrainerWelcomeActivity.class);
                        intent.putExtra(TrainerWelcomeActivity.EXTRA_SHOULD_HIDE_BACK_UP, true);
                        startActivity(intent);

                        // Hands result code 9000 to the caller, then closes this screen so the
                        // user cannot go back to the form.
                        setResult(9000);
                        finish();
                    }

                    @Override
                    public void loggedInTrainee() {
                        // Both the trainee outcome and a login exception show a generic toast and
                        // leave the form open.
                        Toast.makeText(getBaseContext(),"error",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void error(Exception error) {
                        Toast.makeText(getBaseContext(),"error",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
    }

    private Response.ErrorListener createSignUpErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Mirrors the verify error handling, but there is no button to re-enable here.
                if (error == null || error.networkResponse == null) {
                    return;
                }
                String data = new String(error.networkResponse.data);
                // A body that is not JSON carries no message, like an empty one.
                ErrorEntity errorEntity = Utils.parseError(data);
                if (errorEntity == null) {
                    return;
                }
                DebugLog.createLog(errorEntity.getMessage());
                Toast.makeText(getBaseContext(), errorEntity.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
    }
}
