/*
 * Binds a WeChat or QQ user to a phone number. The state code comes from the intent; for QQ
 * without one, the client id, open_id and access token are exchanged for it through platform().
 * Both buttons share onClick, and both need a valid phone. The code button requests an SMS
 * verification code. The submit button posts a platform registration with the state code, phone,
 * password and SMS code. After the registration succeeds, login() runs loginSMAccount and then
 * doSingInThirdParty, which sets the mall reload flag, returns RESULT_OK and finishes. Failures
 * show the server errno, or the HTTP status when there is no body, through SMErrorCode.
 */
package com.draberen.smarthome.app.main.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.aldevia.restful.api.app.ThirdPartyAuthApi;

import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.lib.smartdevicev2.account.ChxAccount;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request.PlatformRegisterRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request.PlatformRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request.SMRegisterRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response.PlatformRegisterResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response.PlatformResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response.SMResponseBody;
import com.draberen.smarthome.lib.smartdevicev2.util.CallbackListener;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.draberen.smarthome.lib.smartdevicev2.util.SMErrorCode;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;
import com.draberen.smarthome.libcommonutil.utils.CommonUtil;
import com.draberen.smarthome.libcommonutil.utils.SharedPreferenceUtil;
import com.draberen.smarthome.libshare.SocialComponentManager;

/**
 * Finishes a WeChat/QQ sign-in: the platform user (state_code, or QQ's open_id and token, traded for
 * one) is bound to a phone with its SMS code and a password, then signed in like a password sign-in.
 */
public class AccountPlatformActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Ties the platform user to the registration; it comes from the intent or the QQ exchange, and
     * while it is empty a submit only shows the input error.
     */
    private String mStateCode;
    private EditText mPhone;
    private EditText mCode;
    private EditText mPassword;
    private TextView mError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_platform_activity);
        TitleBarCustom titleBar = (TitleBarCustom) findViewById(R.id.account_platform_title_bar);
        titleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPhone = (EditText) findViewById(R.id.account_platform_phone);
        mCode = (EditText) findViewById(R.id.account_platform_code);
        mPassword = (EditText) findViewById(R.id.account_platform_password);
        mError = (TextView) findViewById(R.id.account_platform_error);
        findViewById(R.id.account_platform_get_code).setOnClickListener(this);
        findViewById(R.id.account_platform_btn).setOnClickListener(this);
        ChxRestful.getInstance().start();

        Intent intent = getIntent();
        mStateCode = intent.getStringExtra("state_code");
        // The exchange runs only when no state code was passed and the platform is "qq"; any other
        // platform without a state code never gets one.
        if (TextUtils.isEmpty(mStateCode) && "qq".equals(intent.getStringExtra("platform"))) {
            PlatformRequest request = new PlatformRequest();
            request.setClient_id(SocialComponentManager.QQ_APP_ID);
            request.setOpen_id(intent.getStringExtra("open_id"));
            request.setAccess_token(intent.getStringExtra("access_token"));
            // The exchange is asynchronous, so a submit made before it answers finds mStateCode
            // empty and gets the input error.
            ChxRestful.getInstance().platform("qq", request, new RESTfulCallback<PlatformResponse>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResponse(int status, PlatformResponse response) {
                    // Success needs a body, errno 0 and a data object; for example, errno 0 with
                    // null data goes to showError with errno 0.
                    if (response != null && response.getErrno() == 0 && response.getData() != null) {
                        mStateCode = response.getData().getState_code();
                    } else {
                        // With no body the HTTP status is shown; otherwise the server's errno is
                        // shown.
                        showError(response == null ? status : response.getErrno());
                    }
                }

                @Override
                public void onError(int status, String info) {
                    showError(status);
                }
            });
        }
    }

    /**
     * Trims the field and removes a leading "+86"; both buttons validate and send this form.
     */
    private String getPhone() {
        String phone = mPhone.getText().toString().trim();
        return phone.startsWith("+86") ? phone.substring(3) : phone;
    }

    @Override
    public void onClick(View v) {
        final String phone = getPhone();
        if (!CommonUtil.validMobileNumber(phone)) {
            mError.setText(R.string.account_login_input_error);
            return;
        }
        // Only the code button is checked by id; any other click is treated as a submit.
        if (v.getId() == R.id.account_platform_get_code) {
            ChxRestful.getInstance().getPlatformVerification(phone, new RESTfulCallback<SMResponseBody>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResponse(int status, SMResponseBody body) {
                    // Only failures produce text; a sent code shows nothing.
                    if (body == null || body.getErrno() != 0) {
                        showError(body == null ? status : body.getErrno());
                    }
                }

                @Override
                public void onError(int status, String info) {
                    showError(status);
                }
            });
            // Ends here so a code request never goes on to the registration.
            return;
        }
        final String password = mPassword.getText().toString();
        // A state code, an SMS code and a password are all required before anything is sent.
        if (TextUtils.isEmpty(mStateCode) || TextUtils.isEmpty(mCode.getText()) || TextUtils.isEmpty(password)) {
            mError.setText(R.string.account_login_input_error);
            return;
        }
        PlatformRegisterRequest request = new PlatformRegisterRequest();
        request.setState_code(mStateCode);
        request.getUser().setCellphone(phone);
        request.getUser().setPassword(password);
        // The SMS code goes in the request's ext part, not in its user part.
        request.getExt().setCellphone_code(mCode.getText().toString().trim());
        ChxRestful.getInstance().platformRegister(request, new RESTfulCallback<PlatformRegisterResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(int status, PlatformRegisterResponse response) {
                if (response != null && response.getErrno() == 0) {
                    // Signs in at once with the same phone and password that were just bound.
                    login(phone, password);
                } else {
                    showError(response == null ? status : response.getErrno());
                }
            }

            @Override
            public void onError(int status, String info) {
                showError(status);
            }
        });
    }

    /**
     * Any error here, including one asking for a captcha, is shown only as text; this screen has
     * no captcha row.
     */
    private void login(String phone, String password) {
        SMRegisterRequest request = SMRegisterRequest.createRequest();
        request.getUser().setCellphone(phone);
        request.getUser().setPassword(password);
        ChxRestful.getInstance().loginSMAccount(request, new RESTfulCallback<ChxAccount>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(int statusCode, ChxAccount data) {
                ChxRestful.getInstance().doSingInThirdParty(data, new CallbackListener<ThirdPartyAuthApi.AuthResponse>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onError(String error) {
                        // The third-party sign-in failure is only shown; no control was disabled,
                        // so nothing needs to be enabled again.
                        mError.setText(error);
                    }

                    @Override
                    public void onComplete(ThirdPartyAuthApi.AuthResponse data) {
                        SharedPreferenceUtil.saveMallReload(AccountPlatformActivity.this, true);
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }

            @Override
            public void onError(int statusCode, String error) {
                mError.setText(error);
            }
        });
    }

    /**
     * Turns an errno or HTTP status into localized text through SMErrorCode.
     */
    private void showError(int errno) {
        mError.setText(SMErrorCode.getErrorNoticeStr(this, errno));
    }

    @Override
    public void finish() {
        super.finish();
        ActivitySwitchUtil.exitSub(this);
    }
}
