/*
 * Holds references to a home-list row's name view and three member text views.
 */
package com.draberen.smarthome.app.main.profile.home;

import android.widget.TextView;

public class HomeListItemHolder {
    public TextView homeName;
    public TextView member01;
    public TextView member02;
    public TextView member03;
}
