/*
 * A horizontal bar that pairs a message with one tappable action, both inflated from a layout and
 * filled in through setters, with taps forwarded to a replaceable click listener.
 */
package smartisan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SnackbarWithButton extends LinearLayout {
    private TextView mActionButton;
    /**
     * Null until setActionListener is called; while null, taps on the action button do nothing.
     */
    private View.OnClickListener mActionListener;
    private TextView mMessageView;

    public SnackbarWithButton(Context context) {
        this(context, null);
    }

    public SnackbarWithButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnackbarWithButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With attachToRoot true the inflated children are added to this layout and the returned
        // view is this layout itself, so the lookups below search its children.
        View view = LayoutInflater.from(context).inflate(R.layout.snackbar_with_btn_layout, this, true);
        setGravity(Gravity.CENTER_VERTICAL);
        mActionButton = view.findViewById(R.id.action_btn);
        mMessageView = view.findViewById(android.R.id.message);
        // Installed once and reads the field on each tap, so a listener set or cleared later takes
        // effect without re-registering.
        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SnackbarWithButton.this.mActionListener != null) {
                    SnackbarWithButton.this.mActionListener.onClick(v);
                }
            }
        });
    }

    public void setMessage(CharSequence message) {
        mMessageView.setText(message);
    }

    /**
     * Takes a string resource id, which TextView resolves into text.
     */
    public void setMessage(int resId) {
        mMessageView.setText(resId);
    }

    public void setActionText(CharSequence message) {
        mActionButton.setText(message);
    }

    public void setActionText(int resId) {
        mActionButton.setText(resId);
    }

    public void setActionListener(View.OnClickListener actionListener) {
        mActionListener = actionListener;
    }
}
