/*
 * Builds a title-less rename dialog from the device_name_dialog layout and reports the outcome
 * through DeviceDialogListener. Tapping a suggested name copies it into the name field through
 * setDeviceName. Ok passes the trimmed field text to onSelectOk and cancel calls onSelectCancel,
 * and both close the dialog whether or not a listener is set. The owner calls setDeviceName and
 * showSoftInput after construction to prefill the field and raise the keyboard.
 */
package com.draberen.smarthome.lib.style.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.draberen.smarthome.lib.style.R;

/**
 * Rename dialog: a name field, suggested names that fill the field when tapped, and cancel / ok.
 */
public class DeviceNameDialog extends Dialog {

    public interface DeviceDialogListener {
        void onSelectOk(String input);

        void onSelectCancel();
    }

    private final EditText mName;
    private DeviceDialogListener mListener;

    public DeviceNameDialog(Context context, String title, final String[] adviceNames) {
        super(context);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.device_name_dialog);
        ((TextView) findViewById(R.id.device_name_dialog_title)).setText(title);
        mName = (EditText) findViewById(R.id.device_name_dialog_edit);
        GridView advice = (GridView) findViewById(R.id.device_name_dialog_advice);
        advice.setAdapter(new ArrayAdapter<>(context, R.layout.device_name_dialog_item, adviceNames));
        advice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was built from this same array, so the grid position indexes
                // adviceNames directly. The cursor goes to the end instead of selecting the text.
                setDeviceName(adviceNames[position], false);
            }
        });
        findViewById(R.id.device_name_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSelectCancel();
                }
                dismiss();
            }
        });
        findViewById(R.id.device_name_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The text is trimmed, so an entry of "  Lamp " arrives as "Lamp" and an
                    // all-space entry arrives as an empty string.
                    mListener.onSelectOk(mName.getText().toString().trim());
                }
                dismiss();
            }
        });
    }

    public void setDeviceDialogListener(DeviceDialogListener listener) {
        mListener = listener;
    }

    /**
     * Puts name in the field; selectAll selects it so typing replaces it, otherwise the cursor goes
     * to the end.
     */
    public void setDeviceName(String name, boolean selectAll) {
        mName.setText(name);
        if (selectAll) {
            mName.selectAll();
        } else {
            mName.setSelection(mName.length());
        }
    }

    public void showSoftInput() {
        // Focus comes first so the keyboard attaches to the name field. SHOW_IMPLICIT asks for the
        // keyboard without forcing it.
        mName.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mName, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
