/*
 * Holds a member row's avatar image together with its name and info text views.
 */
package com.draberen.smarthome.app.main.profile.home;

import android.widget.ImageView;
import android.widget.TextView;

class ItemHolderHomeMember {
    public ImageView avatar;
    public TextView name;
    public TextView info;
}
