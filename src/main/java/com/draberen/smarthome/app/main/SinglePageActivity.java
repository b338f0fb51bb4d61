/*
 * Single-screen home activity whose title bar leads to the profile or sign-up screen and to an
 * operations popup for module linking or QR scanning. The popup reaches this activity through
 * mOperationInterface. A scan comes back through onActivityResult. A text beginning with {"Type":
 * is sliced for its first key/value pair. A HomeInvite payload is then parsed with Gson and
 * offered in a dialog that accepts or denies it through HomeManager. The two RESTfulCallback
 * fields turn the reply into a toast, and any other scanned text is shown as-is in a dialog.
 */
package com.draberen.smarthome.app.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.zxing.activity.CaptureActivity;
import com.draberen.smarthome.app.linkmodules.wizard.ap.LinkModuleAPMainActivity;
import com.draberen.smarthome.app.main.device.SelectOperationPopupWindow;
import com.draberen.smarthome.app.main.interfaces.OperationInterface;
import com.draberen.smarthome.lib.smartdevicev2.QRCode.HomeInviteGSon;
import com.draberen.smarthome.lib.smartdevicev2.manager.HomeManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxAccountManager;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.AndroidUtil;

public class SinglePageActivity extends AppCompatActivity {

    private TitleBarCustom mTitleBar;
    /**
     * Created on the first right-button tap and reused after that, so later taps reuse one popup.
     */
    private SelectOperationPopupWindow mSelectOperationPopupWindow = null;
    private Context mContext;
    /**
     * Links startActivityForResult in startScanQRCode to the case in onActivityResult; both must
     * use this same value.
     */
    private static final int REQUEST_CODE_SCAN_QRCODE = 10;

    /**
     * 回调接口
     */
    private OperationInterface mOperationInterface = new OperationInterface() {
        @Override
        public void openLinkModules() {
            // The activity is passed only as the context for the not-signed-in toast; the launch
            // intent itself is built with mContext.
            startLinkModules(SinglePageActivity.this);
        }

        @Override
        public void openScanQRCode() {
            startScanQRCode();
        }
    };


    /**
     * Reports the outcome of acceptHomeInvite: only status 200 counts as success, any other status
     * is shown with its number, and onError shows the error text.
     */
    private RESTfulCallback mAcceptCallback = new RESTfulCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onResponse(int status, Object response) {
            if(status == 200){
               ToastShowUtil.showSmartisanToast(SinglePageActivity.this, R.string.toast_accpet_home,
                        Toast.LENGTH_LONG);
            } else {
               ToastShowUtil.showSmartisanToast(SinglePageActivity.this, getString(R.string.toast_accpet_home_failure_code,
                        String.valueOf(status)), Toast.LENGTH_LONG);
            }
        }

        @Override
        public void onError(int code, String errorInfo) {
           ToastShowUtil.showSmartisanToast(SinglePageActivity.this, getString(R.string.toast_accpet_home_failure_info,
                    errorInfo), Toast.LENGTH_LONG);
        }
    };

    /**
     * Same reporting as mAcceptCallback, but for denyHomeInvite and with the deny strings.
     */
    private RESTfulCallback mDenyCallback = new RESTfulCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onResponse(int status, Object response) {
            if(status == 200){
               ToastShowUtil.showSmartisanToast(SinglePageActivity.this, R.string.toast_deny_home,
                        Toast.LENGTH_LONG);
            } else {
               ToastShowUtil.showSmartisanToast(SinglePageActivity.this, getString(R.string.toast_deny_home_failure_code,
                        String.valueOf(status)), Toast.LENGTH_LONG);
            }

        }

        @Override
        public void onError(int code, String errorInfo) {
           ToastShowUtil.showSmartisanToast(SinglePageActivity.this, getString(R.string.toast_deny_home_failure_info,
                    errorInfo), Toast.LENGTH_LONG);
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate and the same object as this; the popup and the link-module
        // intent use it later.
        mContext = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_page_activity);
        findView();
        initView();
        // Starts the ChxRestful singleton each time this activity is created.
        ChxRestful.getInstance().start();
    }


    private void findView() {
        mTitleBar = (TitleBarCustom)findViewById(R.id.main_singlePageActivity_title_bar);
    }


    private void initView() {
        initTitleBar();
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {


        mTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-in state is read at click time, so signing in elsewhere changes the target
                // without rebuilding the title bar.
                if (ChxAccountManager.getInstance().hasSingIn()) {
                    startProfileActivity();
                } else {
                    startRegisterAccountActivity();
                }
            }
        });

        mTitleBar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectOperationPopupWindow == null) {
                    mSelectOperationPopupWindow = new SelectOperationPopupWindow(mContext);
                }
                // A tap while the popup is already visible does nothing, so show is never called
                // twice on the open window.
                if (!mSelectOperationPopupWindow.isShowing()) {
                    mSelectOperationPopupWindow.show(v, mOperationInterface);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SCAN_QRCODE:
                // Only result code 161 from the scanner is handled; cancel or any other code is
                // ignored. This branch reads data without a null check.
                if (resultCode == 161) {
                    String scan_code = data.getStringExtra("qr_scan_result");
                    if (isSmartHomeQRCode(scan_code)) {
                        parseScanQRCode(scan_code);
                    } else {
                        showQRCodeINfo(scan_code);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 启动联结模块
     */
    public void startLinkModules(Context context) {
        // Without a signed-in account, only a short toast appears and no screen is opened.
        if (ChxAccountManager.getInstance().hasSingIn()) {
            Intent intent = new Intent();
            intent.setClass(mContext, LinkModuleAPMainActivity.class);
            startActivity(intent);
        } else {
            ToastShowUtil.showSmartisanToast(context, R.string.toast_login_cloud_account,
                    Toast.LENGTH_SHORT);
        }
    }


    /**
     * 启动帐号登录/注册界面
     */
    private void startRegisterAccountActivity() {
        Intent intent = new Intent();
        // The target is named by a string, so renaming that class fails at run time with
        // ActivityNotFoundException, not at compile time.
        intent.setClassName(getPackageName(), "com.draberen.smarthome.app.main.account.AccountRegisterActivity");
        startActivity(intent);
    }


    /**
     * 启动个人资料页面
     */
    private void startProfileActivity() {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(),
                "com.draberen.smarthome.app.main.profile.ProfileDetailActivity");
        startActivity(intent);
    }


    /**
     * 启动二维码扫描页面
     */
    private void startScanQRCode() {
        // When the camera cannot be used, a permission toast is shown and no scan is started.
        if (AndroidUtil.isCameraCanUse()) {
            Intent intent = new Intent(SinglePageActivity.this, CaptureActivity.class);
            intent.setPackage("com.draberen.smarthome.app.main");
            startActivityForResult(intent, REQUEST_CODE_SCAN_QRCODE);
        } else {
            ToastShowUtil.showSmartisanToast(this, R.string.toast_open_permission,
                    Toast.LENGTH_SHORT);
        }
    }


    private boolean isSmartHomeQRCode(String scan_code){
        // Null or empty text returns false. The prefix must match exactly, with no leading
        // whitespace or different key spacing, or the text is shown as plain info instead.
        if(!TextUtils.isEmpty(scan_code) && scan_code.startsWith("{\"Type\":")){
            return true;
        }
        return false;
    }


    /**
     * Only the first key/value pair is read, by text slicing, before any JSON parsing. Example:
     * {"Type":"HomeInvite","Id":5} gives start 1 and end 22 at the first comma, substring
     * "Type":"HomeInvite". Stripping quotes and spaces gives Type:HomeInvite, which splits into
     * Type and HomeInvite.
     */
    private void parseScanQRCode(String qr_code){
        int start = qr_code.indexOf('{') + 1;
        int end = qr_code.indexOf(',');
        // With no comma, indexOf returns -1, so end < start and the code returns silently without
        // showing anything.
        if (end < start) {
            return;
        }
        String operation = qr_code.substring(start, end);
        operation = operation.replaceAll("\"", "");
        operation = operation.replaceAll(" ", "");
        String[] opera_value = operation.split(":");
        // A value that itself contains a colon splits into more than two parts, and the code is
        // skipped.
        if(opera_value.length == 2){
            Gson gson = new Gson();
            String field = opera_value[0];
            String value = opera_value[1];
            if (TextUtils.equals(field, "Type")){
                if(TextUtils.equals(value, "HomeInvite")){
                    HomeInviteGSon homeInviteGSon;
                    // JSON that fails to parse is dropped silently, with no dialog or toast.
                    try {
                        homeInviteGSon = gson.fromJson(qr_code, HomeInviteGSon.class);
                    } catch (JsonParseException e) {
                        return;
                    }
                    showHomeInviteDialog(homeInviteGSon);
                } else if (TextUtils.equals(value, "DeviceShare")){

                }
            }

        }
    }

    private void showQRCodeINfo(String info){
        // The scanned text is shown verbatim as the message, and the OK button only dismisses it.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_qrcode_info)
                .setMessage(info)
                .setPositiveButton(R.string.ok, null)
                .create();
        alertDialog.show();
    }

    /**
     * OK sends an accept and No sends a deny, each reported by its matching callback field. Cancel
     * dismisses the dialog without sending any request.
     */
    private void showHomeInviteDialog(final HomeInviteGSon homeInvite){

        ChxAccountManager.getInstance().getAccount();
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_home_invite)
                .setMessage(R.string.dialog_message_home_invite)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HomeManager.getInstance().acceptHomeInvite(
                                homeInvite, mAcceptCallback);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HomeManager.getInstance().denyHomeInvite(
                                homeInvite, mDenyCallback);
                    }
                })
                .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
        alertDialog.show();
    }
}
