/*
 * Builds and shows a dialog with one line of info text for a humidifier button. setupDialog must
 * run before showDialog; otherwise showDialog logs a warning and returns. The dialog is built once
 * and kept, so later setupDialog calls leave the first text in place.
 */
package com.draberen.smarthome.app.humidifier.main;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.draberen.smarthome.app.humidifier.R;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

/**
 * 点击加湿器  的按钮，显示对应的提示文字
 */
public class PopInfoDialogController {

    public static final String TAG = PopInfoDialogController.class.getSimpleName();
    private Dialog mInfoDialog;
    private Activity mActivity;

    public PopInfoDialogController(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Does nothing when a dialog already exists, so showing a different text needs a new
     * controller.
     */
    public void setupDialog(String infoString) {
        if (mInfoDialog == null) {
            initDialog();
            View downView = LayoutInflater.from(mActivity).inflate(
                    R.layout.humidifier_popup_info_view, null);
            ((TextView) downView.findViewById(R.id.popup_info_text)).setText(infoString);
            mInfoDialog.setContentView(downView);
            initTransparentView(downView);
        }
    }

    /**
     * Tapping the shadow view inside the content also closes the dialog, on top of the
     * cancel-on-outside-touch set in initDialog.
     */
    private void initTransparentView(View view) {
        view.findViewById(R.id.popup_info_view_shadow).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mInfoDialog.dismiss();
                    }
                });
    }

    public void showDialog() {
        if (mInfoDialog == null) {
            LogUtil.w(TAG + "plz init the dialog first!");
            return;
        }

        // Skips showing when the dialog is already visible or the activity is finishing, so a
        // dialog is not attached to an activity that is going away.
        if (!mInfoDialog.isShowing() && !mActivity.isFinishing()) {
            mInfoDialog.show();
            // Copies the window's current attributes and changes only the size, so the dialog
            // spans the full width and is as tall as its content.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(mInfoDialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mInfoDialog.getWindow().setAttributes(params);
        }

    }


    private void initDialog() {
        mInfoDialog = new Dialog(mActivity, R.style.pop_info_dialog_style);
        mInfoDialog.setCancelable(true);
        mInfoDialog.setCanceledOnTouchOutside(true);

    }

    /**
     * False when the dialog was never set up, which makes dismissDialog do nothing before
     * setupDialog.
     */
    public boolean isShowing(){
        return mInfoDialog != null && mInfoDialog.isShowing();
    }


    public void dismissDialog() {
        if (isShowing()) {
            mInfoDialog.dismiss();
        }
    }


}
