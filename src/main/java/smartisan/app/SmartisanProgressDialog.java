package smartisan.app;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Spinner with a message, for work of unknown length.
 */
public class SmartisanProgressDialog extends ProgressDialog {

    public SmartisanProgressDialog(Activity activity) {
        super(activity);
        setIndeterminate(true);
        setProgressStyle(STYLE_SPINNER);
    }
}
