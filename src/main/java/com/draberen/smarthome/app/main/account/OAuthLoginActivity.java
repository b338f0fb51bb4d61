/*
 * Runs an external OAuth login as soon as the activity is created. It sends a random state string
 * and a fixed scope, and keeps that state so it can check the result. When the result comes back
 * with the same state, the returned access token and openid go to a one-step account login. A
 * successful login is then chained into a third-party sign-in, whose completion saves a
 * mall-reload flag and finishes. Cancellation, a mismatched state or any other outcome falls back
 * to LoginRegisterActivity, with a failure toast except on the two cancel codes.
 */
package com.draberen.smarthome.app.main.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.aldevia.restful.api.app.ThirdPartyAuthApi;

import com.draberen.oauth.LoginApi;
import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.lib.smartdevicev2.account.ChxAccount;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response.GetOAuthTokenResponse;
import com.draberen.smarthome.lib.smartdevicev2.util.CallbackListener;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.lib.style.widget.BaseAppCompatActivity;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.libcommonutil.utils.SharedPreferenceUtil;

public class OAuthLoginActivity extends BaseAppCompatActivity {
    /**
     * Request code for the OAuth screen, with the result codes it may return; onActivityResult
     * compares them.
     */
    public static final int REQUEST_CODE_OAUTH = 0x15f;
    public static final int RESULT_OAUTH_OK = 0x12c;
    public static final int RESULT_OAUTH_CANCEL = 0x12d;

    /**
     * Comma-separated scopes passed to sendRequest.
     */
    public static final String OAUTH_SCOPE = "user_info,smartisan_smart_home";

    public static final String INTENT_KEY_STATE = "state";
    public static final String INTENT_KEY_ACCESS_TOKEN = "access_token";
    public static final String INTENT_KEY_OPENID = "openid";

    private String mAccessToken;
    private String mOpenId;

    /**
     * Set in onCreate and compared in onActivityResult; a result is accepted only if it echoes
     * this exact value.
     */
    private String state = null;
    private View mMessageView;

    /**
     * Completion of the third-party sign-in: an error only finishes the activity, and success
     * first saves the mall-reload flag as true.
     */
    private CallbackListener<ThirdPartyAuthApi.AuthResponse> mSingInThirdPartyCallback = new CallbackListener<ThirdPartyAuthApi.AuthResponse>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onError(String error) {
            finish();
        }

        @Override
        public void onComplete(ThirdPartyAuthApi.AuthResponse data) {
            SharedPreferenceUtil.saveMallReload(OAuthLoginActivity.this, true);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_smartisan_oauth_login_activity);
        mMessageView = findViewById(R.id.smartisan_oauth_message_layout);

        LoginApi mCoAuthApi = new LoginApi(this);
        // The state must be stored before the request is sent so the returned value can be
        // compared with it.
        state = LoginApi.getRandomString();
        mCoAuthApi.sendRequest(this, state, REQUEST_CODE_OAUTH, OAUTH_SCOPE);
        ChxRestful.getInstance().start();
    }

    /**
     * Attaches the animation resource ids to every activity started for a result.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Every start for a result made through this activity carries the extra int array {0, 1}
        // under anim_resource_id.
        intent.putExtra("anim_resource_id", new int[]{0, 1});
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void finish() {
        super.finish();
        ActivitySwitchUtil.exitModule(this);
    }

    /**
     * Outcomes: RESULT_CANCELED and RESULT_OAUTH_CANCEL fall back without a toast. RESULT_OAUTH_OK
     * with a matching state logs in and skips the fallback. A missing or different state, any
     * other result code, or a different request code shows the failure toast and then falls back.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        boolean failed = true;

        if (requestCode == REQUEST_CODE_OAUTH) {
            if (resultCode == RESULT_CANCELED) {
                failed = false;
                LogUtil.d("oauth login canceled");
            } else if (resultCode == RESULT_OAUTH_OK) {
                failed = true;

                // The state extra must be present and equal to the stored state; otherwise the
                // token is ignored and handled stays false.
                if (data.hasExtra(INTENT_KEY_STATE) && state != null
                        && state.equals(data.getStringExtra(INTENT_KEY_STATE))) {
                    mAccessToken = data.getStringExtra(INTENT_KEY_ACCESS_TOKEN);
                    mOpenId = data.getStringExtra(INTENT_KEY_OPENID);

                    loginSMAccount();

                    handled = true;
                    failed = true;
                }
            } else {
                failed = resultCode != RESULT_OAUTH_CANCEL;
                LogUtil.d("oauth login canceled");
            }
        }

        if (!handled) {
            if (failed) {
                ToastShowUtil.showSmartisanToast(this, R.string.oauth_login_failed, Toast.LENGTH_LONG);
            }
            launchUserLogin();
        }
    }

    /**
     * Opens the login/register screen, runs the module enter step, and finishes; finish also runs
     * the exit step.
     */
    private void launchUserLogin() {
        Intent intent = new Intent();
        intent.setClass(this, LoginRegisterActivity.class);
        startActivity(intent);
        ActivitySwitchUtil.enterModule(this);
        finish();
    }

    private void loginSMAccount() {
        GetOAuthTokenResponse response = new GetOAuthTokenResponse();
        response.setOpenid(mOpenId);
        response.setAccess_token(mAccessToken);
        // onStart reveals the message view while the login runs, onResponse chains the third-party
        // sign-in, and onError toasts and finishes without falling back to the login screen.
        ChxRestful.getInstance().loginSMAccountOneStep(response, new RESTfulCallback<ChxAccount>() {
            @Override
            public void onStart() {
                mMessageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(int statusCode, ChxAccount data) {
                ChxRestful.getInstance().doSingInThirdParty(data, mSingInThirdPartyCallback);
            }

            @Override
            public void onError(int statusCode, String error) {
                ToastShowUtil.showSmartisanToast(OAuthLoginActivity.this,
                        R.string.oauth_login_loading_account_failed, Toast.LENGTH_LONG);
                finish();
            }
        });
    }
}
