/*
 * Holds references to a member row's avatar image and its two text views.
 */
package com.draberen.smarthome.app.main.profile.home;

import android.widget.ImageView;
import android.widget.TextView;

public class HomeMemberItemHolder {
    public ImageView avatar;
    public TextView name;
    public TextView info;
}
