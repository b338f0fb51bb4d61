/*
 * Configures an EditText as a one-line password field whose typed characters are masked.
 */
package com.draberen.smarthome.lib.style.widget;

import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Single-line text field whose characters are hidden as they are typed.
 */
public class PasswordEditText extends EditText {

    public PasswordEditText(Context context) {
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        // Passing editTextStyle gives the view the platform's normal text-field look when it is
        // built from code.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Set last because setSingleLine installs its own transformation method, which would
        // otherwise replace the masking.
        setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
}
