/*
 * A horizontal row holding a single-line text field, which takes the free width, and a cancel
 * label that starts hidden. Clicks on the field, focus gained while cancel is not visible, taps on
 * cancel and every text change go to one listener; while it is null, events are dropped. The owner
 * shows or hides cancel through setCancelVisibility, and the focus check reads that visibility, so
 * a visible cancel label stops focus changes from reporting an edit click again. hideSoftInput
 * closes the keyboard and takes focus off the field.
 */
package com.draberen.smarthome.app.airpurifier.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Search field of the location screen with a cancel button. Tapping the field, typing and
 * cancelling are reported to the listener.
 */
public class SearchBar extends LinearLayout {

    public interface Listener {
        void onCancel();

        void onEditClick();

        void onQueryTextChange(String query);
    }

    private final EditText mEditor;
    private final TextView mCancel;
    private Listener mListener;

    public SearchBar(Context context) {
        this(context, null);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mEditor = new EditText(context);
        mEditor.setSingleLine(true);
        mEditor.setHint(android.R.string.search_go);
        // Zero width with weight 1 makes the field fill whatever width the cancel label leaves.
        addView(mEditor, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mCancel = new TextView(context);
        mCancel.setText(android.R.string.cancel);
        mCancel.setPadding(24, 12, 24, 12);
        // GONE takes no space, so the field spans the whole row until the owner shows cancel.
        mCancel.setVisibility(GONE);
        addView(mCancel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mEditor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onEditClick();
                }
            }
        });
        // On Android a tap that first moves focus into an EditText usually does not reach its
        // click listener, so focus gain reports the edit click too, but only while cancel is
        // hidden.
        mEditor.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && mListener != null && mCancel.getVisibility() != VISIBLE) {
                    mListener.onEditClick();
                }
            }
        });
        mCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
        mEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mListener != null) {
                    // The query is trimmed, so surrounding spaces never reach the listener;
                    // clearText also passes through here and reports an empty query.
                    mListener.onQueryTextChange(s.toString().trim());
                }
            }
        });
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public String getText() {
        // Trimmed the same way as the queries sent to onQueryTextChange.
        return mEditor.getText().toString().trim();
    }

    public void clearText() {
        mEditor.setText("");
    }

    public void setCancelVisibility(int visibility) {
        mCancel.setVisibility(visibility);
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field's window token is needed to hide the keyboard, so this acts only while the
        // view is attached.
        imm.hideSoftInputFromWindow(mEditor.getWindowToken(), 0);
        // Dropping focus lets the next focus gain report onEditClick again, as long as cancel is
        // hidden.
        mEditor.clearFocus();
    }
}
