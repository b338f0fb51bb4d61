/*
 * View holder for a home-list row, cached as the row view's tag by HomeListAdapter.
 */
package com.draberen.smarthome.app.main.profile.home;

import android.widget.TextView;

class ItemHolderHomeList {
    public TextView homeName;
    public TextView member01;
    public TextView member02;
    public TextView member03;
}
