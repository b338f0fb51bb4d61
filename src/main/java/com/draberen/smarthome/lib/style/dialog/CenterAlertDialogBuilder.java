/*
 * Builds an AlertDialog whose whole body is the custom_dialog layout, inflated once in the
 * constructor and set as the dialog view. Title and message setters write into that layout's
 * TextViews, and buttons are inflated from custom_dialog_button into the layout's buttons row.
 * Each positive or negative setter appends a new button, while setSingleButton clears the row
 * first. create widens the window to full width, and the static factory applies the device default
 * light theme.
 */
package com.draberen.smarthome.lib.style.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draberen.smarthome.lib.style.R;

public class CenterAlertDialogBuilder extends AlertDialog.Builder {

    /**
     * Root of the inflated layout; every other view field is looked up inside it.
     */
    private View mDialogView;
    private Button mNegativeBtn;
    private Button mPositiveBtn;
    private LinearLayout mButtonsLayout;
    private LinearLayout mContent;
    private TextView mMessage;
    private TextView mTitle;
    /**
     * Kept to reach the inflater service again in setContentView(int).
     */
    private Context mContext;
    private LayoutInflater inflater;

    public CenterAlertDialogBuilder(Context context) {
        super(context);
        this.mContext = context;
        initial();
    }

    public CenterAlertDialogBuilder(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        initial();
    }

    private void initial() {

        // Both constructors call this right after super, so every view field is set before any
        // setter runs.
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root's XML layout params are not applied.
        mDialogView = inflater.inflate(R.layout.custom_dialog, null);
        setView(mDialogView);

        mTitle = (TextView) mDialogView.findViewById(R.id.custom_dialog_title);
        mContent = ((LinearLayout) mDialogView.findViewById(R.id.custom_dialog_content));
        mMessage = ((TextView) mDialogView.findViewById(R.id.custom_dialog_message));
        mButtonsLayout = ((LinearLayout) mDialogView.findViewById(R.id.custom_dialog_buttons));
    }

    @Override
    public CenterAlertDialogBuilder setTitle(int texTitleId) {
        // Does not call super; only the custom title TextView gets the text, and the return type
        // allows chaining on this subclass.
        this.mTitle.setText(texTitleId);
        return this;
    }

    @Override
    public CenterAlertDialogBuilder setTitle(CharSequence title) {
        this.mTitle.setText(title);
        return this;
    }

    @Override
    public CenterAlertDialogBuilder setMessage(int textId) {
        this.mMessage.setText(textId);
        return this;
    }

    @Override
    public CenterAlertDialogBuilder setMessage(CharSequence message) {
        this.mMessage.setText(message);
        return this;
    }

    public CenterAlertDialogBuilder setPositiveButton(int textId, View.OnClickListener listener) {

        // attachToRoot is false, so the button gets the row's layout params but is added
        // explicitly below. Each call adds another button; mPositiveBtn only points to the latest
        // one.
        mPositiveBtn = (Button) inflater.inflate(R.layout.custom_dialog_button, mButtonsLayout, false);
        // The background is fixed per setter, not per position; buttons appear in the row in call
        // order.
        mPositiveBtn.setBackgroundResource(R.drawable.dialog_bottom_btn_left_selector);
        this.mPositiveBtn.setText(textId);
        // A plain View listener: nothing here dismisses the dialog, so the listener must do it if
        // needed.
        this.mPositiveBtn.setOnClickListener(listener);

        mButtonsLayout.addView(mPositiveBtn);

        return this;
    }

    public CenterAlertDialogBuilder setPositiveButton(CharSequence text, View.OnClickListener listener) {

        mPositiveBtn = (Button) inflater.inflate(R.layout.custom_dialog_button, mButtonsLayout, false);
        mPositiveBtn.setBackgroundResource(R.drawable.dialog_bottom_btn_left_selector);
        this.mPositiveBtn.setText(text);
        this.mPositiveBtn.setOnClickListener(listener);

        mButtonsLayout.addView(mPositiveBtn);

        return this;
    }

    public CenterAlertDialogBuilder setPositiveButton(CharSequence text, ColorStateList color, View.OnClickListener listener) {

        mPositiveBtn = (Button) inflater.inflate(R.layout.custom_dialog_button, mButtonsLayout, false);
        mPositiveBtn.setBackgroundResource(R.drawable.dialog_bottom_btn_left_selector);
        this.mPositiveBtn.setText(text);
        // Overrides the text color from the button layout.
        this.mPositiveBtn.setTextColor(color);
        this.mPositiveBtn.setOnClickListener(listener);

        mButtonsLayout.addView(mPositiveBtn);

        return this;
    }

    public CenterAlertDialogBuilder setNegativeButton(int textId, View.OnClickListener listener) {

        mNegativeBtn = (Button) inflater.inflate(R.layout.custom_dialog_button, mButtonsLayout, false);
        // Same as the positive setter but with the right-side background.
        mNegativeBtn.setBackgroundResource(R.drawable.dialog_bottom_btn_right_selector);
        this.mNegativeBtn.setText(textId);
        this.mNegativeBtn.setOnClickListener(listener);

        mButtonsLayout.addView(mNegativeBtn);

        return this;
    }

    public CenterAlertDialogBuilder setNegativeButton(CharSequence text, View.OnClickListener listener) {

        mNegativeBtn = (Button) inflater.inflate(R.layout.custom_dialog_button, mButtonsLayout, false);
        mNegativeBtn.setBackgroundResource(R.drawable.dialog_bottom_btn_right_selector);
        this.mNegativeBtn.setText(text);
        this.mNegativeBtn.setOnClickListener(listener);

        mButtonsLayout.addView(mNegativeBtn);

        return this;
    }

    public CenterAlertDialogBuilder setNegativeButton(CharSequence text, ColorStateList color, View.OnClickListener listener) {

        mNegativeBtn = (Button) inflater.inflate(R.layout.custom_dialog_button, mButtonsLayout, false);
        mNegativeBtn.setBackgroundResource(R.drawable.dialog_bottom_btn_right_selector);
        this.mNegativeBtn.setText(text);
        this.mNegativeBtn.setTextColor(color);
        this.mNegativeBtn.setOnClickListener(listener);

        mButtonsLayout.addView(mNegativeBtn);

        return this;
    }

    public CenterAlertDialogBuilder setSingleButton(String text, View.OnClickListener listener) {

        mPositiveBtn = (Button) inflater.inflate(R.layout.custom_dialog_button, mButtonsLayout, false);
        // Uses the confirm background meant for a lone button.
        mPositiveBtn.setBackgroundResource(R.drawable.dialog_bottom_btn_confirm_selector);
        this.mPositiveBtn.setText(text);
        this.mPositiveBtn.setOnClickListener(listener);

        // Clears the row so this button replaces any earlier ones; a later positive or negative
        // setter would still append beside it.
        mButtonsLayout.removeAllViews();
        mButtonsLayout.addView(mPositiveBtn);

        return this;
    }

    public CenterAlertDialogBuilder setSingleButton(int textId, View.OnClickListener listener) {

        mPositiveBtn = (Button) inflater.inflate(R.layout.custom_dialog_button, mButtonsLayout, false);
        mPositiveBtn.setBackgroundResource(R.drawable.dialog_bottom_btn_confirm_selector);
        this.mPositiveBtn.setText(textId);
        this.mPositiveBtn.setOnClickListener(listener);

        mButtonsLayout.removeAllViews();
        mButtonsLayout.addView(mPositiveBtn);

        return this;
    }

    public CenterAlertDialogBuilder setSingleButton(CharSequence text, ColorStateList color, View.OnClickListener listener) {

        mPositiveBtn = (Button) inflater.inflate(R.layout.custom_dialog_button, mButtonsLayout, false);
        mPositiveBtn.setBackgroundResource(R.drawable.dialog_bottom_btn_confirm_selector);
        this.mPositiveBtn.setText(text);
        this.mPositiveBtn.setTextColor(color);
        this.mPositiveBtn.setOnClickListener(listener);

        mButtonsLayout.removeAllViews();
        mButtonsLayout.addView(mPositiveBtn);

        return this;
    }

    public CenterAlertDialogBuilder setContentView(View contentView) {
        // Replaces whatever the content area held; the message TextView is separate from it and is
        // untouched.
        this.mContent.removeAllViews();
        this.mContent.addView(contentView);
        return this;
    }

    public CenterAlertDialogBuilder setContentView(int resId) {
        this.mContent.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views are added to mContent directly.
        inflater.inflate(resId, mContent, true);
        return this;
    }

    @Override
    public AlertDialog create() {
        AlertDialog dlg = super.create();
        // Forces the dialog window to full width with content height.
        dlg.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        return dlg;
    }

    public View findViewById(int id) {
        // Lets callers reach views inside the custom layout, including content added with
        // setContentView, before the dialog is shown.
        return this.mDialogView.findViewById(id);
    }

    public static CenterAlertDialogBuilder createCustomDialogBuilder(Context context) {
        // Wrapping the context makes every view inflated by this builder use the device default
        // light theme, whatever theme the caller has.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light);
        return new CenterAlertDialogBuilder(wrapper);
    }
}
