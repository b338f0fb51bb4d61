/*
 * An empty activity that adds nothing to what AppCompatActivity already provides.
 */
package com.draberen.smarthome.app.airpurifier.setting.roomarea;

import android.support.v7.app.AppCompatActivity;

public class PurifierSettingRoomArea extends AppCompatActivity {

}
