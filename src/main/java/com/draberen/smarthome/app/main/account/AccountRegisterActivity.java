/*
 * Drives phone-number registration: the user picks a country, enters a number, requests an SMS
 * code, may solve an image captcha, and on a confirmed code moves on to setting a password. The
 * label of the single action button doubles as the flow's state. onClick reads that label back to
 * decide whether to request a code or verify one, while the DisplayTimeCount countdown and the SMS
 * field's watcher keep rewriting it. Server calls go through the ChxRestful singleton, started in
 * onCreate, and results come back through RESTfulCallback instances. QQ and WeChat sign-in feed a
 * platform check whose state code opens the platform account screen; WeChat results arrive through
 * a local broadcast that stays registered from onCreate until onDestroy.
 */
package com.draberen.smarthome.app.main.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.app.main.account.choosecountry.ChooseCountryActivity;
import com.draberen.smarthome.app.main.account.choosecountry.SectionListItem;
import com.draberen.smarthome.gson.QQInfoResponse;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request.PlatformRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response.PlatformResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response.SMResponseBody;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.draberen.smarthome.lib.smartdevicev2.util.SMErrorCode;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;
import com.draberen.smarthome.libcommonutil.utils.AndroidUtil;
import com.draberen.smarthome.libcommonutil.utils.CommonUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.libcommonutil.utils.NetUtil;
import com.draberen.smarthome.libshare.SocialComponentManager;
import com.draberen.trackerlib.utils.LogUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;

import org.json.JSONObject;

/**
 * Serves as the click listener for the action button and the captcha refresh button, and onClick
 * dispatches on the view id.
 */
public class AccountRegisterActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Modes passed to resumeVerificationBtn. Each one picks a button label and a text size.
     */
    protected static final int SEND_VERIFICATION_CODE = 0;
    protected static final int RESEND_VERIFICATION_CODE = 1;
    protected static final int NEXT_STEP = 2;

    /**
     * Request codes for startActivityForResult. A RESULT_OK from either screen is passed up in
     * onActivityResult, and this screen finishes as well.
     */
    public static final int ACTIVITY_RESULT_ACCOUNT_LOGIN = 10;
    public static final int ACTIVITY_RESULT_ACCOUNT_SET_PASSWORD = 11;

    private Context mContext;

    private RelativeLayout mCountryChooseContainer;
    private TextView mBtnNext;
    private ProgressBar mVerfingProgress;
    private RelativeLayout mVerificationLay;
    private TextView mLocalNumber;
    private TextView mResultCountry;
    private TextView mPhoneStateCode;
    private ImageView mEditPhoneError;
    private EditText mPhoneNum;
    private View mEditVerificationRootBG;
    private View mEditVerificationRoot;
    private ImageView mVerification;
    private ImageButton mBtnRefreshVerification;
    private EditText mEditVerification;

    /**
     * The selected country. It is never null once onCreate has run, because setCountryEntity
     * installs a +86 default, and getPhoneNumWithStateCode dereferences it on every keystroke in
     * the phone field.
     */
    private SectionListItem mCountryEntity;
    private EditText mSmsVerification;
    private TitleBarCustom mTitleBar;
    /**
     * Both social components are filled in by initPlatform and used by the QQ and WeChat click
     * branches and by onActivityResult.
     */
    private SocialComponentManager.QQComponent mQQComponent = null;
    private SocialComponentManager.WXComponent mWXComponent = null;
    /**
     * Null until the first code request. Each request replaces it with a new instance, so
     * timeIsRunning and cancelTimer both check for null first.
     */
    protected DisplayTimeCount mTimer = null;
    /**
     * Captcha image URL taken from the last 1502 response. The refresh button reuses it to fetch a
     * new image.
     */
    private String mVerificationURL = null;

    /**
     * Result of the SMS code request. Success only moves focus to the SMS field and leaves the
     * countdown running. A server error undoes the countdown and offers a resend.
     */
    private RESTfulCallback<SMResponseBody> mRequestSmsVerificationCallback = new RESTfulCallback<SMResponseBody>() {
        @Override
        public void onResponse(int status, SMResponseBody smResponseBody) {
            LogUtil.d("onClick get verification status:" + status + "; error:" + smResponseBody.getErrno());
            // Errno 0 means the code was sent, so the user can type it straight away while the
            // timer keeps counting.
            if (smResponseBody.getErrno() == 0) {
                mSmsVerification.requestFocus();
            } else {
                // The error is shown first, then the timer is stopped, then the label changes. The
                // order matters because a running timer's next tick would overwrite the resend
                // label with the countdown text.
                handleResponse(smResponseBody);
                cancelTimer();
                resumeVerificationBtn(RESEND_VERIFICATION_CODE);
            }
            // The spinner is hidden on both success and failure, because
            // requestVerificationCodeFromServer showed it before the call.
            cleanProgressStatus();
        }

        @Override
        public void onError(int status, String info) {
            // A transport failure only hides the spinner. The countdown started with the request
            // keeps running, so the button unlocks again when the timer finishes.
            cleanProgressStatus();
        }

        @Override
        public void onStart() {

        }

        // Turns a nonzero errno into a toast. For the captcha case it also reveals the captcha
        // input and loads its image.
        private void handleResponse (SMResponseBody smResponseBody) {
            String errorStr = SMErrorCode.getErrorNoticeStr(AccountRegisterActivity.this,
                    smResponseBody.getErrno());
            // 1502: the server requires an image captcha
            if (smResponseBody.getErrno() == 1502) {
                // The captcha URL comes from the response data when present, and falls back to the
                // fixed endpoint otherwise.
                if (smResponseBody.getData() != null) {
                    mVerificationURL = smResponseBody.getData().getCaptcha();
                } else {
                    mVerificationURL = "https://api-account.vendor.example/v2/session/captcha/";
                }
                showVerificationView(mVerificationURL);
            }
            // The error toast appears for every nonzero errno, whether or not a captcha is
            // involved.
            ToastShowUtil.showSmartisanToast(AccountRegisterActivity.this, errorStr,
                    Toast.LENGTH_LONG);
        }
    };

    private RESTfulCallback<PlatformResponse> mPlatformResponseRESTfulCallback = new RESTfulCallback<PlatformResponse>() {
        @Override
        public void onStart() {

        }

        @Override
        public void onResponse(int status, PlatformResponse response) {
            // Only a non-empty state code opens the platform account screen. Without one, the
            // response is dropped silently.
            if (!TextUtils.isEmpty(response.getData().getState_code())) {
                Intent intent = new Intent();
                intent.setPackage("com.draberen.smarthome");
                intent.setClass(AccountRegisterActivity.this, AccountPlatformActivity.class);
                intent.putExtra("state_code",response.getData().getState_code());
                AccountRegisterActivity.this.startActivity(intent);
            }
        }

        @Override
        public void onError(int status, String info) {

        }
    };

    /**
     * Receives the QQ SDK login outcome, delivered through mQQComponent.onActivityResult in
     * onActivityResult.
     */
    private IUiListener mIUiListener = new IUiListener() {
        @Override
        public void onComplete(Object object) {
            LogUtil.d("qq onComplete o:" + object.getClass().getName());
            QQInfoResponse qqInfoResponse;
            // The result object is treated as a JSONObject. Gson maps its text onto QQInfoResponse
            // to extract the openid and access token.
            qqInfoResponse = new Gson().fromJson(((JSONObject) object).toString(), QQInfoResponse.class);

            Intent intent = new Intent();
            intent.setClassName("com.draberen.smarthome",
                    "com.draberen.smarthome.app.main.account.AccountPlatformActivity");
            intent.putExtra("platform", "qq");
            intent.putExtra("open_id", qqInfoResponse.getOpenid());
            intent.putExtra("access_token", qqInfoResponse.getAccess_token());
            startActivity(intent);

        }

        @Override
        public void onError(UiError uiError) {
            LogUtil.d("qq onError uiError:" + uiError.errorMessage);
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Picks up platform sign-in results sent as local broadcasts and turns them into a
     * PlatformRequest for checkPlatformInfo.
     */
    private  BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.draberen.smarthome.LOCAL_ACTION_RECEIVE_PLATFORM_INFO")) {
                String platform = intent.getStringExtra("platform");
                // The WeChat path sends the authorization code carried in the broadcast.
                if (TextUtils.equals(platform, "wechat")) {
                    String code = intent.getStringExtra("code");
                    PlatformRequest platformRequest = new PlatformRequest();
                    platformRequest.setClient_id("YOUR_WECHAT_APP_ID");
                    platformRequest.setCode(code);
                    checkPlatformInfo(platform, platformRequest);
                } else if (TextUtils.equals(platform, "qq")) {
                    // The QQ path reads open_id and access_token from the Intent that launched
                    // this activity, not from the broadcast.
                    String open_id = AccountRegisterActivity.this.getIntent().getStringExtra("open_id");
                    String access_token = AccountRegisterActivity.this.getIntent().getStringExtra("access_token");
                    PlatformRequest platformRequest = new PlatformRequest();
                    platformRequest.setClient_id("YOUR_QQ_APP_ID");
                    platformRequest.setOpen_id(open_id);
                    platformRequest.setAccess_token(access_token);
                    checkPlatformInfo(platform, platformRequest);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_register_activity);

        findView();
        initView();
        // With no country stored yet, this installs the +86 default and ignores the argument. The
        // next line then pushes it into the name and code labels.
        setCountryEntity(null);
        updateCountryInfo(mCountryEntity);
        initPlatform();
        // Starts the REST manager so the code, captcha and platform calls made later on this
        // screen have a running client.
        ChxRestful.getInstance().start();
    }

    /**
     * Only binds views. The listeners for the action button and the country row are attached in
     * initView.
     */
    private void findView() {
        mTitleBar = (TitleBarCustom) findViewById(R.id.main_account_register_title_bar);
        mTitleBar.setOnClickListener(this);

        mCountryChooseContainer = (RelativeLayout) findViewById(R.id.main_account_login_country_choose_container);
        mBtnNext = (TextView) findViewById(R.id.verificationTxt);
        mVerfingProgress = (ProgressBar) findViewById(R.id.verifingProgress);
        mVerificationLay = (RelativeLayout) findViewById(R.id.progress_layout);
        mLocalNumber = (TextView) findViewById(R.id.localPhone);
        mResultCountry = (TextView) findViewById(R.id.main_account_login_country_name);
        mPhoneStateCode = (TextView) findViewById(R.id.register_phone_state_code);
        mEditPhoneError = (ImageView) findViewById(R.id.edit_phone_error);
        mPhoneNum = (EditText) findViewById(R.id.editPhone);
        mEditVerificationRootBG = findViewById(R.id.SmsVerification_layout);
        mEditVerificationRoot = findViewById(R.id.AccountRegisterVerificationCode_layout);
        mVerification = (ImageView) findViewById(R.id.AccountRegisterVerification_iv);
        mBtnRefreshVerification = (ImageButton) findViewById(R.id.AccountRegisterVerificationRefresh_ib);
        mBtnRefreshVerification.setOnClickListener(this);
        mEditVerification = (EditText) findViewById(R.id.AccountRegisterVerificationCode_et);
    }

    /**
     * Wires the title bar, the phone and SMS fields, the clickable legal text, the country chooser
     * and the action button.
     */
    public void initView() {
        initTitleBar();
        initEditView();
        initLegalView();

        mCountryChooseContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current country is passed in so the chooser can mark it. Request code 1 is
                // handled in onActivityResult.
                Intent intent = new Intent(mContext, ChooseCountryActivity.class);
                intent.setPackage("com.draberen.smarthome.lib.smartdevicev2");
                intent.putExtra("selected_country", mCountryEntity);
                startActivityForResult(intent, 1);
            }
        });

        mBtnNext.setOnClickListener(this);
    }

    /**
     * The left button closes the screen through the overridden finish. The right button starts
     * hidden, and its listener opens the login screen for ACTIVITY_RESULT_ACCOUNT_LOGIN.
     */
    private void initTitleBar() {
        mTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setLeftBtnBackground(R.drawable.btn_standard);
        mTitleBar.setRightBtnVisible(false);
        mTitleBar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goLogin = new Intent();
                goLogin.setClassName(getPackageName(), "com.draberen.smarthome.app.main.account.AccountLoginActivity");
                startActivityForResult(goLogin, ACTIVITY_RESULT_ACCOUNT_LOGIN);
            }
        });
    }

    /**
     * Validation rules for the phone field and the SMS code field, which together decide whether
     * the action button is enabled and what it says.
     */
    private void initEditView() {
        mPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The number is validated with the country prefix included, for example "+44
                // 7700900123" for a non-China code or "+8613800000000" for +86.
                String phoneNum = getPhoneNumWithStateCode();
                // Any edit hides the error icon. The focus listener below may show it again.
                mEditPhoneError.setVisibility(View.GONE);
                if (CommonUtil.validMobileNumber(phoneNum)) {
                    mBtnNext.setEnabled(true);
                } else {
                    mLocalNumber.setVisibility(View.GONE);
                    mBtnNext.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The error icon appears only when focus leaves a non-empty field that holds an invalid
        // number, so the user is not flagged while still typing.
        mPhoneNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                String phoneNumLocal = mPhoneNum.getText().toString();
                String phoneNumWithStateCode = getPhoneNumWithStateCode();
                if (!b && !TextUtils.isEmpty(phoneNumLocal))  {
                    if (!CommonUtil.validMobileNumber(phoneNumWithStateCode)) {
                        mEditPhoneError.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        mBtnNext.setOnClickListener(this);
        // The button stays disabled until the phone watcher sees a valid number.
        mBtnNext.setEnabled(false);
        mSmsVerification = (EditText) findViewById(R.id.SmsVerificationCode_et);
        // Recomputes the button state on each SMS keystroke, using the same rule that onTick
        // applies on each second.
        mSmsVerification.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (timeIsRunning()) {
                    // Six trimmed characters counts as a complete code. While the timer runs, that
                    // switches the button from the disabled countdown to "next step".
                    if (mSmsVerification.getText().toString().trim().length() >= 6) {
                        updateTimeCountDownUIForButton(false);
                    } else {
                        updateTimeCountDownUIForButton(true);
                    }
                } else {
                    // Once no countdown is running, updateTimeCountDownUIForButton(false) shows
                    // "next step" for six or more characters and "resend" otherwise.
                    updateTimeCountDownUIForButton(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Makes the legal statement and privacy policy phrases inside the combined legal text
     * clickable, each opening its own screen.
     */
    private void initLegalView() {
        String strLegalStatement = getString(R.string.main_account_legalStatement);
        String strPrivacyPolicy = getString(R.string.main_account_privacyPolicy);
        SpannableString spannableString = new SpannableString(getString(R.string.legal_privacy));
        String strFull = getString(R.string.legal_privacy);
        // Both phrases must occur inside the full legal string. Each span covers the first
        // occurrence, from indexOf to indexOf plus the phrase length.
        int indexLegalStatementBeginning = strFull.indexOf(strLegalStatement);
        int indexLegalStatementEnd = indexLegalStatementBeginning+strLegalStatement.length();
        int indexPrivacyPolicyBeginning = strFull.indexOf(strPrivacyPolicy);
        int indexPrivacyPolicyEnd = indexPrivacyPolicyBeginning+strPrivacyPolicy.length();
        spannableString.setSpan(new LegalStatementClickableSpan(), indexLegalStatementBeginning, indexLegalStatementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new PrivacyPolicyClickableSpans(), indexPrivacyPolicyBeginning, indexPrivacyPolicyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes touches to the ClickableSpans. Without it the phrases
        // would render but not respond.
        TextView legalView = (TextView) findViewById(R.id.legal_privacy_text); legalView.setText(spannableString); legalView.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
    }

    /**
     * Unregistering and stopping the timer here keep later broadcasts and timer ticks from
     * touching this activity's views after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
        cancelTimer();
    }

    /**
     * Gets the QQ and WeChat components from the shared manager and starts listening for platform
     * results.
     */
    private void initPlatform() {
        mQQComponent = SocialComponentManager.getInstance(AccountRegisterActivity.this).getQQComponent();
        mWXComponent = SocialComponentManager.getInstance(AccountRegisterActivity.this).getWXComponent();
        registerReceiver();
    }

    /**
     * A LocalBroadcastManager registration receives only broadcasts sent inside this app process.
     */
    private void registerReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("com.draberen.smarthome.LOCAL_ACTION_RECEIVE_PLATFORM_INFO"));
    }

    private void unRegisterReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }
    
    /**
     * Recomputes the error icon from the current text: hidden for an empty field, shown for a
     * non-empty number that fails validation.
     */
    private void refreshErrorSignStatus() {
        mEditPhoneError.setVisibility(View.GONE);
    
        String phoneNum = mPhoneNum.getText().toString();
        String phoneNumWithStateCode = getPhoneNumWithStateCode();
        if (!TextUtils.isEmpty(phoneNum)) {
            if (!CommonUtil.validMobileNumber(phoneNumWithStateCode)) {
                mEditPhoneError.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Enables the action button exactly when the prefixed number is valid.
     */
    private void refreshVerifyCodeStatus() {
        String phoneNum = getPhoneNumWithStateCode();
        if (TextUtils.isEmpty(phoneNum) || !CommonUtil.validMobileNumber(phoneNum)) {
            mBtnNext.setEnabled(false);
        } else {
            mBtnNext.setEnabled(true);
        }
    }

    /**
     * Builds the number used for validation and requests. "+86" is joined directly, giving
     * "+8613800000000". Other codes get a space, giving "+1 5551234567".
     */
    private String getPhoneNumWithStateCode(){
        String prefix = mCountryEntity.mStateCode;
        if(mCountryEntity.mStateCode.startsWith("+86")){
            prefix = mCountryEntity.mStateCode;
        } else {
            prefix = mCountryEntity.mStateCode + " ";
        }
        String phoneNum = prefix + mPhoneNum.getText().toString();
        return phoneNum;
    }

    /**
     * The action button's current label decides what a click does. It can start the code request,
     * or, once it reads "next step", check the entered code.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.verificationTxt) {
            // For +86 numbers the prefix is stripped, so the server and the password screen
            // receive bare digits such as "13800000000".
            String strWithStateCode = formatMobileNumber(getPhoneNumWithStateCode());
            String strButtonText = mBtnNext.getText().toString();
            // The captcha is null unless the captcha field has been revealed, so it is sent only
            // after a 1502 response.
            String captcha = getCaptcha();
            if (getString(R.string.next_step).equals(strButtonText)) {
                AndroidUtil.hiddenSoftInput(this, getCurrentFocus());
                // The keyboard is hidden first, then a missing connection ends the click with a
                // toast and sends no request.
                if (!NetUtil.isNetworkConnected(this)) {
                    ToastShowUtil.showSmartisanToast(this, R.string.no_network_error, Toast.LENGTH_LONG);
                    return;
                }
                String verification = mSmsVerification.getText().toString().trim();
                checkVerificationCode(strWithStateCode, verification, captcha);
            } else if (getString(R.string.get_verification_code).equals(strButtonText) |
                        getString(R.string.resend).equals(strButtonText)) {
                // The request branch covers both the get-code and resend labels. The formatted
                // number must still validate; for +86 that means the bare digits.
                if (!TextUtils.isEmpty(strWithStateCode) && CommonUtil.validMobileNumber(strWithStateCode)) {
                    requestVerificationCodeFromServer(strWithStateCode, captcha);
                }
            }
        } else if (id == R.id.txt_app_wx) {
            // Starts WeChat sign-in. Its result comes back later as a local broadcast handled by
            // mBroadcastReceiver.
            mWXComponent.login(AccountRegisterActivity.this);
        } else if (id == R.id.txt_app_qq) {
            // Starts QQ sign-in. Its result reaches mIUiListener through onActivityResult.
            mQQComponent.login(AccountRegisterActivity.this, null, mIUiListener);
        } else if (id == R.id.AccountRegisterVerificationRefresh_ib) {
            // The refresh button fetches a new image from the same captcha URL.
            showVerificationView(mVerificationURL);
        }
    }

    /**
     * A hidden captcha field yields null rather than its stale text.
     */
    private String getCaptcha() {
        String captcha = null;
        if (mEditVerification.getVisibility() == View.VISIBLE) {
            captcha = mEditVerification.getText().toString();
        }
        return captcha;
    }

    /**
     * Every exit path goes through the module exit helper, including the title bar's back button
     * and finishing after a successful result.
     */
    @Override
    public void finish() {
        super.finish();
        ActivitySwitchUtil.exitModule(this);
    }

    /**
     * Removes a leading "+86" only. For example "+8613800000000" becomes "13800000000", while "+1
     * 5551234567" is returned unchanged.
     */
    private String formatMobileNumber(String strNumber){
        if (!TextUtils.isEmpty(strNumber) && strNumber.startsWith("+86")) {
            strNumber = strNumber.substring(3, strNumber.length());
        }
        return strNumber;
    }

    /**
     * The spinner, the disabled button and the countdown all start before the call, so a double
     * tap cannot send a second request while this one is pending.
     */
    private void requestVerificationCodeFromServer(String strWithStateCode, String captcha) {
        mVerfingProgress.setVisibility(View.VISIBLE);
        mBtnNext.setEnabled(false);
        startTimeCountDown();

        ChxRestful.getInstance().getSmsVerificationV1(strWithStateCode, captcha, mRequestSmsVerificationCallback);
    }

    /**
     * Reveals the captcha row and swaps the SMS row background so the two inputs read as one
     * stacked group, then loads the image.
     */
    private void showVerificationView(String url) {
        mEditVerificationRootBG.setBackgroundResource(R.drawable.input_bg_middle);
        mEditVerificationRoot.setVisibility(View.VISIBLE);

        getCaptchaFromServer(url);
    }

    /**
     * The manager hands back the path of a downloaded image file rather than image bytes.
     */
    private void getCaptchaFromServer(String url) {
        ChxRestful.getInstance().getCaptcha(url, new RESTfulCallback<String>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(int status, String imagePath) {
                // Only HTTP 200 updates the image; any other status leaves the old one in place.
                if (status == 200) {
                    refreshVerificationCode(imagePath);
                }
            }

            @Override
            public void onError(int status, String info) {
                // Failures show a short toast containing the status and info text.
                Toast.makeText(mContext, "获得验证码错误: " + status + "; info:" + info, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Displays the downloaded captcha file and clears the previously typed answer, because it
     * belongs to the old image.
     */
    private void refreshVerificationCode(String imagePath) {
        File image = new File(imagePath);
        Uri imageUri = Uri.fromFile(image);
        LogUtils.d(String.format("Show verification url: %s", imageUri.toString()));
        // NO_CACHE makes Picasso read the file again, so a refreshed captcha at the same path is
        // not served from memory.
        Picasso.with(this)
                .load(imageUri)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(mVerification);
        mEditVerification.getText().clear();
    }

    /**
     * True only between startTask and stop or onFinish of the current timer.
     */
    private boolean timeIsRunning() {
        return (mTimer != null && mTimer.isRunning());
    }

    /**
     * Stops the countdown only if one is running. Calling it with no timer, or a finished one,
     * does nothing.
     */
    private void cancelTimer() {
        if (mTimer != null && mTimer.isRunning()) {
            mTimer.stop();
        }
    }

    /**
     * Verifies the SMS code on the server. Only errno 0 moves on to the password screen; any other
     * errno shows its mapped message.
     */
    private void checkVerificationCode(final String strWithStateCode, String verification, String captcha){
        ChxRestful.getInstance().checkSmsVerification(strWithStateCode, verification, captcha, new RESTfulCallback<SMResponseBody>() {
            @Override
            public void onResponse(int httpCode, SMResponseBody body) {
                if (body.getErrno() == 0) {
                    cancelTimer();
                    // The number passed on is the formatted one, so +86 numbers reach the password
                    // screen without their prefix.
                    launchSetPasswordActivity(strWithStateCode, verification);
                } else {
                    ToastShowUtil.showSmartisanToast(AccountRegisterActivity.this,
                            SMErrorCode.getErrorNoticeStr(AccountRegisterActivity.this, body.getErrno()),
                            Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onError(int httpCode, String info) {
                // A transport failure gets a generic verification-error toast, with no errno to
                // map.
                ToastShowUtil.showSmartisanToast(AccountRegisterActivity.this, R.string.toast_verification_error,
                        Toast.LENGTH_LONG);
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Opens the password screen only when both the number and the code are non-empty; otherwise it
     * shows a toast asking for the code.
     */
    private void launchSetPasswordActivity(String strWithStateCode, String strVerification) {
        if (!TextUtils.isEmpty(strWithStateCode) && !TextUtils.isEmpty(strVerification)) {
            Intent i = new Intent();
            i.setPackage("com.draberen.smarthome.app.main");
            i.setClass(this, AccountSetPasswordActivity.class);
            i.putExtra("register_user_cellphone", strWithStateCode);
            i.putExtra("register_user_verification", strVerification);
            // Its RESULT_OK is relayed by onActivityResult, which also closes this screen.
            startActivityForResult(i, ACTIVITY_RESULT_ACCOUNT_SET_PASSWORD);
            ActivitySwitchUtil.enterSub(this);
        } else {
            ToastShowUtil.showSmartisanToast(this, R.string.toast_verification_not_empty, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Routes results from the login and password screens, the country chooser and the QQ SDK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case ACTIVITY_RESULT_ACCOUNT_LOGIN:
            case ACTIVITY_RESULT_ACCOUNT_SET_PASSWORD:
                // A successful login or password setup ends registration, and the OK is passed on
                // to whoever started this screen.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 1:
                // Ignored when the chooser returns no data, so the current country stays as it is.
                if (data != null) {
                    updateCountryInfo((SectionListItem)data.getExtras().getSerializable(
                            "country"));
                }
                break;
            // QQ login request code
            case 11101:
                // The result is forwarded so the QQ component can deliver the login outcome to
                // mIUiListener.
                mQQComponent.onActivityResult(requestCode, resultCode, data, mIUiListener);
                break;

            default:
                break;

        }
    }
    
    /**
     * Stores the new country, then refreshes both labels from mCountryEntity.
     */
    private void updateCountryInfo(SectionListItem countryEntity){
        setCountryEntity(countryEntity);
        updateCountryName();
        updateCountryCode();
    }
    
    /**
     * The trailing space separates the code label from the number field.
     */
    private void updateCountryCode(){
        mPhoneStateCode.setText(mCountryEntity.mStateCode+" ");
    }

    private void updateCountryName(){
        mResultCountry.setText(mCountryEntity.mCountryName);
    }
    
    // Clears the state code when no phone number is entered.
    private void refreshPhoneStateCodeStatus() {
        if (TextUtils.isEmpty(mPhoneNum.getText().toString())) {
            mPhoneStateCode.setText("");
        }
    }

    /**
     * The first call installs the +86 default and ignores its argument. Later calls replace the
     * country only with a non-null argument.
     */
    private void setCountryEntity(SectionListItem countryEntity) {
        if (mCountryEntity == null) {
            mCountryEntity = new SectionListItem("China,+86");
            mCountryEntity.mCountryName = getString(R.string.country_name);
            mCountryEntity.mHeaderLetter = "Z";
            mCountryEntity.mStateCode = "+86";
        } else {
            if (countryEntity != null) {
                mCountryEntity = countryEntity;
            }
        }
    }

    /**
     * Hides the request spinner shown by requestVerificationCodeFromServer.
     */
    protected void cleanProgressStatus() {
        mVerfingProgress.setVisibility(View.GONE);
    }

    /**
     * Sets the action button's label and size for a mode, and enables the button when the number
     * is valid.
     */
    protected void resumeVerificationBtn(int status) {
        float txtSize = 0;
        String strButtonText = null;
        // This only ever enables the button. It leaves a disabled button disabled when the number
        // is invalid.
        if (CommonUtil.validMobileNumber(getPhoneNumWithStateCode())) {
            mBtnNext.setEnabled(true);
        }
        switch (status) {
            case SEND_VERIFICATION_CODE:
                strButtonText = getString(R.string.get_verification_code);
                txtSize = getResources().getDimensionPixelSize(R.dimen.tab_button_text_size);
                break;
            case RESEND_VERIFICATION_CODE:
                strButtonText = getString(R.string.resend);
                txtSize = getResources().getDimensionPixelSize(R.dimen.tab_button_varification_size);
                break;
            case NEXT_STEP:
                strButtonText = getString(R.string.next_step);
                txtSize = getResources().getDimensionPixelSize(R.dimen.tab_button_text_size);
                break;
            default:
                break;
        }
        // The pixel dimension is converted to dip and applied with the DIP unit, so the rendered
        // size matches the resource.
        float spSize = CommonUtil.px2dip(this, txtSize);
        mBtnNext.setText(strButtonText);
        mBtnNext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, spSize);
        mBtnNext.setTextColor(Color.WHITE);
    }

    /**
     * 61000 ms with 1000 ms steps gives a displayed countdown starting at 60, as computed in the
     * DisplayTimeCount constructor.
     */
    private void startTimeCountDown() {
        mTimer = new DisplayTimeCount(61000L, 1000L);
        mTimer.startTask();
    }

    /**
     * When true, disables the button and shows the remaining seconds. When false, picks "next
     * step" for a six-character code or "resend" otherwise.
     */
    private void updateTimeCountDownUIForButton(boolean isButtonDisabled) {
        if (isButtonDisabled) {
            mBtnNext.setEnabled(false);
            // The resendCountDownTimer format string is filled with the timer's current seconds
            // value.
            String temp = String.format(getString(R.string.resendCountDownTimer), mTimer.getTimeCountDown());
            mBtnNext.setText(temp);
            float iTxtSize = CommonUtil.px2dip(this, getResources().getDimensionPixelSize(R.dimen.tab_button_varification_size));
            mBtnNext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, iTxtSize);
        } else if (mSmsVerification.getText().toString().trim().length() >= 6) {
            resumeVerificationBtn(NEXT_STEP);
        } else {
            resumeVerificationBtn(RESEND_VERIFICATION_CODE);
        }
    }

    private void checkPlatformInfo(String platform, PlatformRequest platformRequest) {
        ChxRestful.getInstance().platform(platform,platformRequest, mPlatformResponseRESTfulCallback);
    }

    /**
     * A CountDownTimer that tracks its running state and a seconds counter for the button label.
     * Its callbacks drive updateTimeCountDownUIForButton.
     */
    public class DisplayTimeCount extends CountDownTimer {
        private int mOrigionCount;
        protected int mTimeCountDown = 60;
        private Boolean mRunning;

        public DisplayTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // The cast applies to millisInFuture before the division, so 61000 gives 61000 / 1000
            // - 1 = 60.
            mOrigionCount = (int) millisInFuture / 1000 - 1;
            mTimeCountDown = mOrigionCount;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick applies the same six-character rule as the SMS watcher, so a complete code
            // keeps "next step" showing while the countdown runs.
            if (mSmsVerification.getText().toString().trim().length() >= 6) {
                updateTimeCountDownUIForButton(false);
            } else {
                updateTimeCountDownUIForButton(true);
            }
            // The counter drops after the label is drawn, so the first tick shows 60 and each
            // later tick shows one less.
            mTimeCountDown--;
        }

        @Override
        public void onFinish() {
            mRunning = false;
            updateTimeCountDownUIForButton(false);
        }

        /**
         * The flag is cleared along with cancel(), because a cancelled CountDownTimer never calls
         * onFinish.
         */
        public void stop() {
            mRunning = false;
            cancel();
        }

        /**
         * Sets the flag right after start() so isRunning reports true once the countdown has
         * begun.
         */
        public void startTask() {
            start();
            mRunning = true;
        }

        public boolean isRunning() {
            return mRunning;
        }

        public int getTimeCountDown() {
            return mTimeCountDown;
        }
    }

    /**
     * Styles the privacy policy phrase with the legal color and no underline, and opens the
     * privacy policy screen when tapped.
     */
    private class PrivacyPolicyClickableSpans extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(getResources().getColor(R.color.legal_privacy_light_color));
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(AccountRegisterActivity.this, AccountPrivacyPolicyActivity.class);
            intent.setPackage("com.draberen.smarthome.lib.smartdevicev2");
            startActivity(intent);
        }
    }

    /**
     * Does the same for the legal statement phrase, opening the legal statement screen when
     * tapped.
     */
    private class LegalStatementClickableSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(getResources().getColor(R.color.legal_privacy_light_color));
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(AccountRegisterActivity.this, AccountLegalStatementActivity.class);
            intent.setPackage("com.draberen.smarthome.lib.smartdevicev2");
            startActivity(intent);
        }
    }
}
