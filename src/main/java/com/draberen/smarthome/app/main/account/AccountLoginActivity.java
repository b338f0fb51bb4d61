/*
 * Checks the phone and password, then sends them to the account server through loginSMAccount,
 * together with the typed captcha when the captcha row is showing. On success it passes the
 * returned account to doSingInThirdParty. Error 1502 reveals the captcha row, loads a captcha
 * image from the URL carried in that error, and shows a localized message; the next click then
 * sends the captcha. When the third-party sign-in completes, the screen sets the mall reload flag,
 * returns RESULT_OK and finishes. The login button stays disabled while a request runs and is
 * enabled again on either error path.
 */
package com.draberen.smarthome.app.main.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.aldevia.restful.api.app.ThirdPartyAuthApi;

import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.lib.smartdevicev2.account.ChxAccount;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request.SMRegisterRequest;
import com.draberen.smarthome.lib.smartdevicev2.util.CallbackListener;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;
import com.draberen.smarthome.libcommonutil.utils.CommonUtil;
import com.draberen.smarthome.libcommonutil.utils.SharedPreferenceUtil;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Password sign-in: phone and password to the account server, then the cloud's third-party sign-in.
 * errno 1502 asks for the image captcha, sent with the next try. Signed in gives RESULT_OK.
 */
public class AccountLoginActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText mPhone;
    private EditText mPassword;
    private EditText mCaptcha;
    private View mCaptchaLayout;
    private ImageView mCaptchaImage;
    private TextView mError;
    private TextView mBtnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_login_activity);
        TitleBarCustom titleBar = (TitleBarCustom) findViewById(R.id.account_login_title_bar);
        titleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPhone = (EditText) findViewById(R.id.account_login_phone);
        mPassword = (EditText) findViewById(R.id.account_login_password);
        mCaptcha = (EditText) findViewById(R.id.account_login_captcha);
        mCaptchaLayout = findViewById(R.id.account_login_captcha_layout);
        mCaptchaImage = (ImageView) findViewById(R.id.account_login_captcha_image);
        mError = (TextView) findViewById(R.id.account_login_error);
        mBtnLogin = (TextView) findViewById(R.id.account_login_btn);
        mBtnLogin.setOnClickListener(this);
        // Starts the restful manager so the calls made from onClick have it running.
        ChxRestful.getInstance().start();
    }

    @Override
    public void onClick(View v) {
        String phone = mPhone.getText().toString().trim();
        // The password is not trimmed, unlike the phone, so leading or trailing spaces are part of
        // it.
        String password = mPassword.getText().toString();
        if (!CommonUtil.validMobileNumber(phone) || TextUtils.isEmpty(password)) {
            mError.setText(R.string.account_login_input_error);
            return;
        }
        SMRegisterRequest request = SMRegisterRequest.createRequest();
        // Validation above ran on the text with any prefix; here a leading "+86" loses exactly
        // those three characters and any other prefix is sent as typed.
        request.getUser().setCellphone(phone.startsWith("+86") ? phone.substring(3) : phone);
        request.getUser().setPassword(password);
        // The row's visibility is the only record that the server asked for a captcha.
        if (mCaptchaLayout.getVisibility() == View.VISIBLE) {
            request.getUser().setCaptcha(mCaptcha.getText().toString().trim());
        }
        // Disabled to block repeat submits; the error callbacks enable it again, and success ends
        // the screen with the button still disabled.
        mBtnLogin.setEnabled(false);
        mError.setText("");
        ChxRestful.getInstance().loginSMAccount(request, new RESTfulCallback<ChxAccount>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(int statusCode, ChxAccount data) {
                // The account from the server is handed straight on; mSignInCallback handles the
                // outcome.
                ChxRestful.getInstance().doSingInThirdParty(data, mSignInCallback);
            }

            @Override
            public void onError(int statusCode, String error) {
                mBtnLogin.setEnabled(true);
                // For 1502 the error text is the captcha URL; it goes to showCaptcha first and is
                // then replaced by the localized prompt that is shown to the user.
                if (statusCode == 1502) {
                    showCaptcha(error);
                    error = getString(R.string.account_login_captcha_needed);
                }
                mError.setText(error);
                ToastShowUtil.showSmartisanToast(AccountLoginActivity.this, error, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Makes the captcha row visible before the image arrives, so the next submit sends the captcha
     * field even if the download fails.
     */
    private void showCaptcha(String url) {
        mCaptchaLayout.setVisibility(View.VISIBLE);
        ChxRestful.getInstance().getCaptcha(url, new RESTfulCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(int status, String imagePath) {
                // Only status 200 loads a new image; any other response leaves the previous image
                // and text in place.
                if (status == 200) {
                    // Picasso's memory cache is skipped, so each fetched captcha is decoded from
                    // its file rather than served from the cache.
                    Picasso.with(AccountLoginActivity.this).load(Uri.fromFile(new File(imagePath)))
                            .memoryPolicy(MemoryPolicy.NO_CACHE).into(mCaptchaImage);
                    // Old captcha text belonged to the previous image, so it is cleared.
                    mCaptcha.getText().clear();
                }
            }

            @Override
            public void onError(int status, String info) {
            }
        });
    }

    /**
     * Shared by every login attempt; its error path enables the button again, since the success
     * path of loginSMAccount left it disabled.
     */
    private final CallbackListener<ThirdPartyAuthApi.AuthResponse> mSignInCallback = new CallbackListener<ThirdPartyAuthApi.AuthResponse>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onError(String error) {
            mBtnLogin.setEnabled(true);
            mError.setText(error);
        }

        @Override
        public void onComplete(ThirdPartyAuthApi.AuthResponse data) {
            // The mall reload flag is saved before the result is returned and the screen closes.
            SharedPreferenceUtil.saveMallReload(AccountLoginActivity.this, true);
            setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    public void finish() {
        super.finish();
        ActivitySwitchUtil.exitSub(this);
    }
}
