/*
 * A Fragment base that caches its context and host activity on attach. It manages one lazily
 * built, non-cancelable progress dialog that the show and dismiss helpers share. The default
 * message is loaded in onCreate, so the no-argument showProgressDialog needs onCreate to have run
 * first.
 */
package com.draberen.smarthome.lib.style.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.draberen.smarthome.lib.style.R;
import com.draberen.smarthome.lib.style.dialog.DialogFactory;

/**
 * 封装通用的Fragment
 */

public class BaseFragment extends Fragment {

    protected Activity mActivity;
    protected Context mContext;

    private String mDefaultMessage;
    private DialogFactory.IProgressDialog mProgressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getString needs the fragment's resources, so this is loaded here rather than in a field
        // initializer.
        mDefaultMessage = getString(R.string.progress_dialog_message);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
        mActivity = getActivity();
    }

    /**
     * 创建进度对话框
     */
    private void buildProgressDialog() {
        // Built from the host activity on the first show and reused on later shows, keeping these
        // settings.
        mProgressDialog = DialogFactory.buildProgressDialog(getActivity());
        // Neither the back key nor an outside touch closes it; only dismissProgressDialog does.
        mProgressDialog.setCancelable(false).setCancelableOutside(false);
    }

    /**
     * 展示进度对话框
     */
    protected void showProgressDialog(String message) {
        // The message is set on every call, whether the dialog is new or reused.
        if (mProgressDialog == null) {
            buildProgressDialog();
            mProgressDialog.setMessage(message);
        } else {
            mProgressDialog.setMessage(message);
        }
        mProgressDialog.show();
    }

    /**
     * 展示进度对话框
     */
    protected void showProgressDialog() {
        showProgressDialog(mDefaultMessage);
    }

    /**
     * 停止进度对话框
     */
    protected void dismissProgressDialog() {
        // Does nothing when the dialog was never built or is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
