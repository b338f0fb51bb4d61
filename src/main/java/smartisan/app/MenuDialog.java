/*
 * Builds a full-width dialog anchored to the bottom of the screen from the menu_dialog layout, and
 * keeps its title view and two buttons for callers to fill in. setTitle writes into the layout's
 * own title view.
 */
package smartisan.app;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import smartisan.widget.R;

/**
 * Confirmation menu at the bottom of the screen: a title, then the positive and the negative
 * button, each shown once it is set.
 */
public class MenuDialog extends Dialog {
    private TextView mTitle;
    private Button mPositiveButton;
    private Button mNegativeButton;

    public MenuDialog(Activity activity) {
        super(activity);
        // The window feature must be requested before setContentView; the framework rejects the
        // request once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu_dialog);
        mTitle = (TextView) findViewById(R.id.menu_title);
        mPositiveButton = (Button) findViewById(R.id.confirm);
        mNegativeButton = (Button) findViewById(R.id.cancel);
        // Bottom gravity with a MATCH_PARENT width makes the dialog span the screen's width along
        // the bottom edge.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes to the layout's title view, not the window title, which FEATURE_NO_TITLE hides.
        mTitle.setText(title);
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        setButton(mPositiveButton, text, listener);
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        setButton(mNegativeButton, text, listener);
    }

    /**
     * A red positive button marks an action that destroys something.
     */
    public void setPositiveRedBg(boolean red) {
        // Passing false restores the normal drawable, so the same dialog can switch back.
        mPositiveButton.setBackgroundResource(red ? R.drawable.menu_button_red : R.drawable.menu_button);
    }

    private static void setButton(Button button, CharSequence text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }
}
