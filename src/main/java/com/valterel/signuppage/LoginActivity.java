/*
 * Runs the phone-and-password login screen with a country picker and an optional WeChat binding
 * step for trainers. A text watcher keeps the chosen country's dialling code plus a space
 * (phonePrefix) at the start of the phone field, and phoneWithoutCode strips it before any
 * request. Login sends trainees to their home screen, trainers with WeChat data to the welcome
 * screen, and other trainers to a bind prompt that continues through onResp, getOpenId and
 * patchUpdateTrainer. Any failure in that chain, or stopping while the prompt is pending, logs
 * out; each success path sets result 9000 and finishes.
 */
package com.valterel.signuppage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valterel.R;
import com.valterel.bases.BaseActivity;
import com.valterel.homepage.trainee.TraineeMainActivity;
import com.valterel.managers.APIManager;
import com.valterel.managers.AppLocationManager;
import com.valterel.managers.WXManager;
import com.valterel.models.TrainerEntity;
import com.valterel.models.WeixinDataEntity;
import com.valterel.profilepage.TrainerWelcomeActivity;
import com.valterel.utils.FitiLoadingHUD;
import com.valterel.utils.ViewUtils;
import com.valterel.views.CountryCode;
import com.valterel.views.ThemeColoredButton;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String COUNTRY_CODE_JSON = "country_phone_codes.json";
    /**
     * Matched case-insensitively against each entry's getCountryCode() to choose the starting
     * selection.
     */
    private static final String DEFAULT_COUNTRY_CODE = "CN";

    @Bind(R.id.phone_txt)
    EditText phoneTxt;
    @Bind(R.id.password_txt)
    EditText passwordTxt;
    @Bind(R.id.login_btn)
    ThemeColoredButton loginBtn;

    @Bind(R.id.forgotPasswordBtn)
    Button forgotPasswordBtn;

    @Bind(R.id.change_country)
    TextView btnChangeCountry;

    @Bind(R.id.country_txt)
    TextView txtCountry;
    /**
     * Parsed from a string resource; its order defines every index stored below.
     */
    private List<CountryCode> mCountryCodes;
    /**
     * Index into mCountryCodes of the active country; it stays -1 unless an entry with code CN is
     * found during setup, and later code passes it straight to mCountryCodes.get.
     */
    private int mSelectedCodeIdx = -1;
    /**
     * Country names in the same order as mCountryCodes, so a picker row index maps straight back
     * to an entry.
     */
    private String[] mCountryCodesForDisplay;

    /**
     * Picker choice held until OK is pressed; Cancel leaves mSelectedCodeIdx as it was.
     */
    private int mTempCodeIdx;

    /**
     * Dialling code plus a trailing space, e.g. "44 " for code 44; reset each time a country is
     * rendered.
     */
    private String phonePrefix;
    /**
     * Kept in a field so updatePhoneTxtSilently can detach and reattach this exact listener.
     */
    private TextWatcher watcher;
    /**
     * Length of the phone text just before the current edit, written in beforeTextChanged and read
     * in onTextChanged.
     */
    private int beforeLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ButterKnife.bind(this);

        // 初始化微信
        WXManager.getInstance().initIWXAPI(this);
        // Hands this activity to WXManager as its IWXAPIEventHandler; onResp below handles the
        // auth result of the bind prompt.
        WXManager.getInstance().setHandler(this);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ViewUtils.isFastDoubleClick(2000)) {
                    // button was clicked
                    onLogin();
                }
            }
        });


        // Must run before the fields are cleared below: it attaches the watcher and sets
        // phonePrefix, and phoneWithoutCode would throw on a null prefix.
        setupPhoneCountryCode();

        forgotPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ViewUtils.isFastDoubleClick(5000)) {
                    onClickForgotPassword();
                }
            }
        });

        // With the watcher attached, clearing the field makes it refill with phonePrefix, so
        // typing starts after the code.
        phoneTxt.setText("");
        ViewUtils.moveCursorToEnd(phoneTxt);
        passwordTxt.setText("");
        // Phone holds only the prefix and the password is empty here, so this disables the login
        // button.
        checkNextBtn();
    }
    @Override
    protected void onStart() {
        super.onStart();
        openKeyboardFor(R.id.phone_txt);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Still true means the user left the bind prompt without starting WeChat auth, so the
        // trainer session just opened is dropped; the bind button clears it before WeChat opens.
        if (isNeedbindWeixin){
            APIManager.getInstance().logout();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void onClickForgotPassword() {
        String phone = phoneWithoutCode();
        CountryCode countryCode = mCountryCodes.get(mSelectedCodeIdx);
        // Empty when the field holds only the prefix or separators; then only a hint toast is
        // shown and no request is made.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, getResources().getString(R.string.forgot_password_alert), Toast.LENGTH_SHORT).show();
        } else {
            hideKeyboard();

            // Both callbacks dismiss the HUD and show their message as a toast, so each outcome
            // clears it.
            FitiLoadingHUD.showInView(this, "");

            final LoginActivity activity = this;
            APIManager.getInstance().forgotPassword(countryCode.getCountryCode(), phone, new APIManager.ForgotPasswordCallback() {
                @Override
                public void success(String msg) {
                    FitiLoadingHUD.dismiss(activity);
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void error(Exception error) {
                    FitiLoadingHUD.dismiss(activity);
                    Toast.makeText(activity, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    private void setupPhoneCountryCode() {

        watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeLength = s.length();
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming drops the prefix's trailing space once only the code is left, so "44 "
                // and "44" both fall to the length check below.
                String phoneText = s.toString().trim();

                // Deleting into the code restores it: with prefix "44 ", text "4" (length 1, not
                // above 3) becomes "44 ".
                if(phoneText.length() <= phonePrefix.length()) {
                    phoneText = phonePrefix;
                }

                // A deletion from text that was longer than 4 characters is left as typed, keeping
                // the cursor where the user deleted; any other edit is rewritten with the cursor
                // moved to the end.
                if((beforeLength  > 4 ) && (beforeLength > phoneText.length())) {

                }else{
                    updatePhoneTxtSilently(phoneText);
                }
                checkNextBtn();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };

        phoneTxt.addTextChangedListener(watcher);
        passwordTxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkNextBtn();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mCountryCodes = getCountryCodes(getString(R.string.COUNTRY_CODE_JSON));
        List<String> displayCodes = new ArrayList<>();
        // Builds display names in list order and records the last entry whose code equals CN,
        // ignoring case, as the starting selection.
        for (int i = 0; i < mCountryCodes.size(); i++) {
            CountryCode countryCode = mCountryCodes.get(i);
            displayCodes.add(countryCode.getCountryName());
            if (DEFAULT_COUNTRY_CODE.equalsIgnoreCase(countryCode.getCountryCode())) {
                mSelectedCodeIdx = i;
            }
        }

        mCountryCodesForDisplay = displayCodes.toArray(new String[displayCodes.size()]);
        // Runs after the watcher is attached, so its setText("") fills the field with the new
        // prefix.
        renderCountryCode();
        btnChangeCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentCountryCodePicker();
            }
        });
    }

    private void updatePhoneTxtSilently(String text) {
        // Detaching first stops setText from re-entering onTextChanged, which would call this
        // method again from inside itself.
        phoneTxt.removeTextChangedListener(watcher);
        phoneTxt.setText(text);
        phoneTxt.setSelection(text.length());
        phoneTxt.addTextChangedListener(watcher);
    }

    private void presentCountryCodePicker() {
        // show picker
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Fiti_AlertDialog);
        // Starts from the current selection so pressing OK without a tap keeps the same country.
        mTempCodeIdx = mSelectedCodeIdx;
        builder.setTitle("Pick country")
                .setSingleChoiceItems(mCountryCodesForDisplay, mSelectedCodeIdx, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int index) {
                        mTempCodeIdx = index;
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The old entry is read before the index changes, because
                        // renderCountryCode needs both the old and the new dialling code.
                        CountryCode countryCode = mCountryCodes.get(mSelectedCodeIdx);
                        CountryCode countryCodeReplaced = mCountryCodes.get(mTempCodeIdx);
                        mSelectedCodeIdx = mTempCodeIdx;
                        renderCountryCode(countryCode.getPhoneCode(), countryCodeReplaced.getPhoneCode());
                    }
                });
        builder.show();
    }

    /**
     * Keeps the typed number and swaps the code. Only the first occurrence of oldCode, the prefix,
     * changes: old "86", new "1" turns "86 1860" into "1 1860".
     */
    private void renderCountryCode(String oldCode, String newCode) {
        // mSelectedCodeIdx already points at the new country here, so the label and prefix follow
        // the new choice.
        CountryCode countryCode = mCountryCodes.get(mSelectedCodeIdx);
        txtCountry.setText(String.format("Not in %s?", countryCode.getCountryName()));

        phonePrefix = String.format("%s ", countryCode.getPhoneCode());

        // Pattern.quote and Matcher.quoteReplacement make both codes match and insert literally,
        // so a '+' in a code is not read as a regex operator.
        String newPhoneTxt = phoneTxt.getText().toString().replaceFirst(Pattern.quote(oldCode), Matcher.quoteReplacement(newCode));
        // Rewrites without the watcher, so its prefix and length rules are skipped for this
        // change.
        updatePhoneTxtSilently(newPhoneTxt);
        ViewUtils.moveCursorToEnd(phoneTxt);
    }

    private void renderCountryCode() {
        CountryCode countryCode = mCountryCodes.get(mSelectedCodeIdx);
        txtCountry.setText(String.format("Not in %s?", countryCode.getCountryName()));

        phonePrefix = String.format("%s ", countryCode.getPhoneCode());

        // Unlike the two-argument form, this drops any typed number; the watcher then fills in the
        // prefix.
        phoneTxt.setText("");
        ViewUtils.moveCursorToEnd(phoneTxt);
    }

    /**
     * The TypeToken keeps the element type List<CountryCode> for Gson, which a plain class literal
     * would lose to erasure.
     */
    private List<CountryCode> getCountryCodes(String response) {
        Gson gson = new Gson();
        return gson.fromJson(response, new TypeToken<List<CountryCode>>() {
        }.getType());
    }

    /**
     * Removes every space, dot and dash: "7700-900 123" becomes "7700900123".
     */
    public String formatPhone(String rawPhone) {
        return rawPhone.replace(" ", "")
                .replace(".", "")
                .replace("-", "");
    }

    private String phoneWithoutCode() {
        String phone = phoneTxt.getText().toString();
        // Removes every occurrence of the prefix, not only the leading one, before separators go:
        // prefix "44 " and text "44 7700-900" give "7700900".
        String stripped = phone.replace(phonePrefix, "");
        return formatPhone(stripped);
    }

    private void onLogin() {
        // login and go to dashboard
        CountryCode countryCode = mCountryCodes.get(mSelectedCodeIdx);
        String phone = phoneWithoutCode();
        String password = passwordTxt.getText().toString().trim();
        // Focus moves to the first empty field and nothing is sent; checkNextBtn disables the
        // button on the same condition.
        if (phone.isEmpty()) {
            phoneTxt.requestFocus();
        } else if (password.isEmpty()){
            passwordTxt.requestFocus();
        } else {
            hideKeyboard();

            FitiLoadingHUD.showInView(this, "");
            final LoginActivity activity = this;
            // The country goes out as its country code (getCountryCode), not its dialling code,
            // with the number already stripped of the prefix.
            APIManager.getInstance().login(countryCode.getCountryCode(), phone, password, new APIManager.LoginCallback() {
                @Override
                public void loggedInTrainer() {

                    // A trainer without WeChat data is asked to bind; setting the flag first makes
                    // onStop log out if the screen is left before auth starts.
                    if (APIManager.getInstance().getTrainerEntity().getWeixinData() == null){
                        isNeedbindWeixin = true;
                        FitiLoadingHUD.dismiss(activity);
                        bindWeixinDialog();
                    }else {
                        FitiLoadingHUD.dismiss(activity);
                        AppLocationManager.getInstance().updateLocationBackend();
                        Intent intent = new Intent(activity, TrainerWelcomeActivity.class);
                        intent.putExtra(TrainerWelcomeActivity.EXTRA_SHOULD_HIDE_BACK_UP, true);
                        startActivity(intent);
                        // LoginRegisterActivity starts this screen with request code 9000 and
                        // finishes itself on this result.
                        setResult(9000);
                        finish();
                    }
                }

                @Override
                public void loggedInTrainee() {
                    FitiLoadingHUD.dismiss(activity);
                    AppLocationManager.getInstance().updateLocationBackend();
                    Intent intent = new Intent(activity, TraineeMainActivity.class);
                    intent.putExtra("EXTRA_SHOULD_HIDE_BACK_UP", false);
                    startActivity(intent);
                    setResult(9000);
                    finish();
                }

                @Override
                public void error(Exception error) {
                    FitiLoadingHUD.dismiss(activity);
                    Toast.makeText(activity, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * Set by a trainer login without WeChat data and cleared when auth is sent or binding
     * succeeds; onStop logs out while it is true.
     */
    private boolean isNeedbindWeixin;

    private void bindWeixinDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Back cannot dismiss the prompt, and it has only a confirm button, so the user either
        // starts WeChat auth or leaves the screen.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        builder.setTitle("是否綁定微信？");

        builder.setPositiveButton(getString(R.string.enter),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Shows the loading overlay; onResp hides it when WeChat answers.
                        findViewById(R.id.activityBannerLinkDetail_loadInclude).setVisibility(View.VISIBLE);
                        // WeChat comes to the front and stops this screen; onResp now decides.
                        isNeedbindWeixin = false;
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "wechat_sdk_demo_test";
                        WXManager.getInstance().getIwxapi().sendReq(req);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void checkNextBtn() {
        String phone = phoneWithoutCode();
        String password = passwordTxt.getText().toString().trim();
        // Login is enabled only when both the number after the prefix and the trimmed password are
        // non-empty.
        boolean enabled = !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password);
        loginBtn.setEnabled(enabled);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Every response hides the overlay shown by the bind button, whatever its result.
        findViewById(R.id.activityBannerLinkDetail_loadInclude).setVisibility(View.GONE);
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                //用户同意
                SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                // The one-time code from WeChat is exchanged through getOpenId, whose listeners
                // continue the bind.
                String code = authResp.code;
                //根据code获取openid
                APIManager.getInstance().getOpenId(code,getOpenIdSuccessListener(),getOpenIdErrorListener());
                break;
            // Every non-success code falls through to the shared logout, ending the session that
            // still needed binding.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //用户拒绝
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //认证被否决
            case BaseResp.ErrCode.ERR_SENT_FAILED:
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                //不支持错误
            case BaseResp.ErrCode.ERR_COMM:
                //一般错误
            default:
                APIManager.getInstance().logout();
                break;
        }
    }

    private Response.Listener getOpenIdSuccessListener() {
        return new Response.Listener<WeixinDataEntity>() {
            @Override
            public void onResponse(WeixinDataEntity response) {
                // Wraps the returned WeChat data in a TrainerEntity and patches the trainer; a
                // failure there also logs out through the same error listener.
                TrainerEntity trainerEntity = new TrainerEntity(true);
                trainerEntity.setWeixinData(response);
                APIManager.getInstance().patchUpdateTrainer(trainerEntity, patchUpdateTrainerSuccessListener(), getOpenIdErrorListener());
            }
        };
    }

    private Response.Listener patchUpdateTrainerSuccessListener() {
        return new Response.Listener<TrainerEntity>() {
            @Override
            public void onResponse(TrainerEntity response) {
                // Binding is done, so a later onStop must not log out.
                isNeedbindWeixin = false;
                AppLocationManager.getInstance().updateLocationBackend();
                Intent intent = new Intent(LoginActivity.this, TrainerWelcomeActivity.class);
                intent.putExtra(TrainerWelcomeActivity.EXTRA_SHOULD_HIDE_BACK_UP, true);
                startActivity(intent);
                setResult(9000);
                finish();
            }
        };
    }

    private Response.ErrorListener getOpenIdErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shared by getOpenId and patchUpdateTrainer, so either failure drops the session
                // rather than leaving a trainer without WeChat data logged in.
                APIManager.getInstance().logout();
            }
        };
    }

}
