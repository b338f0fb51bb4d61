/*
 * Final registration step, where the user sets a password twice and then an account is created and
 * signed in. A shared text watcher enables the login button only while both fields pass the checks
 * in getErrorType. When the login button is clicked, those checks run again with a toast on
 * failure. Then a register request is built from the cellphone number and verification code passed
 * in the launching intent, together with the password. After successful registration the result is
 * chained into a third-party sign-in; completing that sets RESULT_OK and finishes. A
 * non-cancelable waiting dialog stays up from the request's start until either callback ends.
 */
package com.draberen.smarthome.app.main.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.View;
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
import com.draberen.smarthome.lib.style.widget.PasswordEditText;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;

public class AccountSetPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private TitleBarCustom mTitleBar;
    private TextView mLoginBtn;
    private PasswordEditText edt_pwd;
    private PasswordEditText edt_pwd_confirm;
    private ProgressDialog mWaitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_set_passwork);
        findView();
        initView();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish on every exit path, both the back button and a completed
        // sign-in, so the module's exit handling is never skipped.
        ActivitySwitchUtil.exitModule(this);
    }

    private void showErrorDialog(final String error) {
        // Posts the dialog to the UI thread so the sign-in error callback can call this whatever
        // thread it runs on.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(AccountSetPasswordActivity.this).setTitle(R.string.error).setMessage(error)
                        .setNegativeButton(R.string.ok, null).create().show();
            }
        });
    }

    private void showWaitProgressDialog() {
        // Guard so that a second onStart does not show the same dialog twice.
        if (mWaitingDialog.isShowing()) {
            return;
        }
        mWaitingDialog.show();
    }

    private void dismissWaitProgressDialog() {
        mWaitingDialog.dismiss();
    }

    private void findView() {
        mTitleBar = (TitleBarCustom) findViewById(R.id.singIn_setPassword_titleBar);
    }

    private void initTitleBar() {
        mTitleBar.setLeftBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setRightBtnVisible(false);
    }

    private void initView() {
        initTitleBar();
        initLegalView();
        initPasswordEditText();
        // The dialog is created here, and show and dismiss rely on it, so request callbacks must
        // only arrive after onCreate. It cannot be cancelled by touch or back, so the user waits
        // until a callback dismisses it.
        mWaitingDialog = new ProgressDialog(this);
        mWaitingDialog.setMessage(getString(R.string.main_account_logining));
        mWaitingDialog.setCanceledOnTouchOutside(false);
        mWaitingDialog.setCancelable(false);
    }

    private void initLegalView() {
        String legalStatementClickString = getString(R.string.main_account_legalStatement);
        String privacyPolicyClickString = getString(R.string.main_account_privacyPolicy);
        SpannableString spannableString = new SpannableString(getString(R.string.legal_privacy));
        String legalPrivacy = getString(R.string.legal_privacy);
        // Both link strings must appear verbatim inside legal_privacy; otherwise indexOf gives -1
        // and the span range is invalid. Example: with text "Agree to Terms and Policy" and link
        // "Terms", start is 9 and end is 14.
        int legalStatementIndexStart = legalPrivacy.indexOf(legalStatementClickString);
        int legalStatementIndexEnd = legalStatementIndexStart + legalStatementClickString.length();
        int privacyPolicyIndexStart = legalPrivacy.indexOf(privacyPolicyClickString);
        int privacyPolicyIndexEnd = privacyPolicyIndexStart + privacyPolicyClickString.length();
        spannableString.setSpan(new LegalStatementClickableSpan(), legalStatementIndexStart, legalStatementIndexEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new PrivacyPolicyClickableSpans(), privacyPolicyIndexStart, privacyPolicyIndexEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for taps on the text to reach the ClickableSpans.
        TextView legalView = (TextView) findViewById(R.id.legal_privacy_text); legalView.setText(spannableString); legalView.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
        mLoginBtn = (TextView) findViewById(R.id.loginButton);
    }

    /**
     * Draws the legal-statement link without an underline, in the light legal colour, and opens
     * AccountLegalStatementActivity when tapped; setPackage restricts the intent to that package.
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
            Intent intent = new Intent(AccountSetPasswordActivity.this, AccountLegalStatementActivity.class);
            intent.setPackage("com.draberen.smarthome.lib.smartdevicev2");
            startActivity(intent);
        }
    }

    /**
     * Same styling as the legal-statement span, but a tap opens the bundled privacy-policy page.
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
            Intent intent = new Intent(AccountSetPasswordActivity.this, AccountPrivacyPolicyActivity.class);
            intent.setPackage("com.draberen.smarthome.lib.smartdevicev2");
            startActivity(intent);
        }
    }

    private void initPasswordEditText() {
        edt_pwd = (PasswordEditText) findViewById(R.id.account_password);
        edt_pwd_confirm = (PasswordEditText) findViewById(R.id.account_password_confirm);

        // A single watcher is attached to both fields, so an edit in either one re-checks both
        // values without a toast and keeps the button enabled only while the error code is 0.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (isValidPassword(edt_pwd.getText().toString(), edt_pwd_confirm.getText().toString(), false)) {
                    mLoginBtn.setEnabled(true);
                } else {
                    mLoginBtn.setEnabled(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };
        edt_pwd_confirm.addTextChangedListener(textWatcher);
        edt_pwd.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.loginButton:
            checkPassword();
            break;

        default:
            break;
        }
    }

    /**
     * True only when getErrorType returns 0; the toast with the matching message appears only when
     * showToast is set.
     */
    private boolean isValidPassword(String userPwd, String userPwdConfirm, boolean showToast) {
        int result = getErrorType(userPwd, userPwdConfirm);

        if (showToast && result != 0) {
            ToastShowUtil.showSmartisanToast(this, getString(R.string.toast_password_error, getErrorInfo(result)),
                    Toast.LENGTH_LONG);
        }

        return (result == 0);
    }

    /**
     * Codes: 1 means empty or shorter than 6, 4 means mismatch, 2 means longer than 16, 3 means
     * fewer than two character kinds, and 0 means valid. Mismatch is checked before length, so
     * "abc" vs "abd" reports 4. "abc12" matched gives 1, "abcdef" gives 3, and "abc123" gives 0.
     */
    private int getErrorType(String password, String passwordConfirm) {
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordConfirm)) {
            return 1;
        }

        if (!TextUtils.equals(password, passwordConfirm)) {
            return 4;
        }

        if (password.length() < 6) {
            return 1;
        } else if (password.length() > 16) {
            return 2;
        }

        if (!isValidPassword(password)) {
            return 3;
        }
        return 0;
    }

    private String getErrorInfo(int errorType) {
        // Code 0, or any code not listed, keeps the literal "OK".
        String errorInfo = "OK";
        switch (errorType) {
        case 1:
            errorInfo = getString(R.string.pwd_length_is_short);
            break;

        case 2:
            errorInfo = getString(R.string.pwd_length_is_long);
            break;

        case 3:
            errorInfo = getString(R.string.pwd_not_necessary_char);
            break;

        case 4:
            errorInfo = getString(R.string.pwd_not_equals);
            break;
        default:
            break;
        }

        return errorInfo;
    }

    /**
     * Sorts each character into digit, letter (any script, per Character.isLetter) or other, and
     * needs at least two kinds. "abc123" has two kinds and passes; "______" has one kind and an
     * empty string has none, so both fail.
     */
    public static boolean isValidPassword(String password) {
        int n = 0;
        // 是否包含数字
        boolean hasDigit = false;
        // 是否包含英文字母
        boolean hasLetter = false;
        // 是否包含两者以外的其他字符
        boolean hasOther = false;

        for (int i = 0; i < password.length(); i++) {
            if (Character.isDigit(password.charAt(i))) {
                hasDigit = true;
            } else if (Character.isLetter(password.charAt(i))) {
                hasLetter = true;
            } else {
                hasOther = true;
            }
        }
        n = (hasDigit ? 1 : 0) + (hasLetter ? 1 : 0) + (hasOther ? 1 : 0);

        if (n > 1) {
            return true;
        }
        return false;
    }

    private void checkPassword() {
        // Runs the same checks as the watcher, but with the toast, so a click on an invalid pair
        // explains the failure instead of registering.
        if (isValidPassword(edt_pwd.getText().toString(), edt_pwd_confirm.getText().toString(), true)) {
            new SMRegisterRequest();
            registerUser();
        }
    }

    private void registerUser() {
        // Cellphone and verification code come from the intent that started this activity; the
        // code is sent both as captcha and as cellphone_code.
        String userAccount = getIntent().getStringExtra("register_user_cellphone");
        String userConfirm = getIntent().getStringExtra("register_user_verification");
        String userPassword = edt_pwd.getText().toString();

        SMRegisterRequest request = SMRegisterRequest.createRequest();
        request.getUser().setPassword(userPassword);
        request.getUser().setCellphone(userAccount);
        request.getUser().setCaptcha(userConfirm);
        request.getExt().setDurable(true);
        request.getExt().setLogin(true);
        request.getExt().setCellphone_code(userConfirm);

        // onStart shows the waiting dialog, and onResponse keeps it up while sign-in is chained.
        // onError dismisses the dialog and toasts the server's error text.
        ChxRestful.getInstance().registerSMAccount(request, new RESTfulCallback<ChxAccount>() {
            @Override
            public void onStart() {
                showWaitProgressDialog();
            }

            @Override
            public void onResponse(int statusCode, ChxAccount data) {
                ChxRestful.getInstance().doSingInThirdParty(data, mSingInThirdPartyCallback);
            }

            @Override
            public void onError(int statusCode, String error) {
                dismissWaitProgressDialog();
                ToastShowUtil.showSmartisanToast(AccountSetPasswordActivity.this,
                        getString(R.string.toast_register_error, error), Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Ends the flow started by registerUser: either branch dismisses the waiting dialog; an error
     * shows a dialog and the user stays here, while completion returns RESULT_OK to the caller and
     * finishes.
     */
    private CallbackListener<ThirdPartyAuthApi.AuthResponse> mSingInThirdPartyCallback = new CallbackListener<ThirdPartyAuthApi.AuthResponse>() {
        @Override
        public void onStart() {}

        @Override
        public void onError(String error) {
            dismissWaitProgressDialog();
            showErrorDialog(error);
        }

        @Override
        public void onComplete(ThirdPartyAuthApi.AuthResponse data) {
            dismissWaitProgressDialog();
            setResult(RESULT_OK);
            finish();
        }
    };
}
