/*
 * View holder caching the name and status views of a device row.
 */
package com.draberen.smarthome.app.main.profile.home;

import android.widget.TextView;

class ItemHolderNoHostDevice {
    TextView mDeviceName;
    TextView mStatus;
}
