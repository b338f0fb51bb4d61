/*
 * Plain holder of one image view and two text views, with no behaviour of its own.
 */
package com.draberen.smarthome.app.linkmodules.wizard.ap;

import android.widget.ImageView;
import android.widget.TextView;

public class ScanWifiResultViewHolder {
    public ImageView img;
    public TextView title;
    public TextView btn;
}
