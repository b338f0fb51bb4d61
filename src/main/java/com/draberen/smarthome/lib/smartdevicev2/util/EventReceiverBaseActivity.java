/*
 * An abstract base for screens that show a device event and close themselves once the device is
 * back to normal. startDeviceEventActivity is the entry point: event id 0 sends a local "normal"
 * broadcast, and any other id starts an activity by implicit intent, with the event id and MAC
 * address as extras. Each instance registers a local receiver in onCreate, before the subclass
 * builds its views in bindView, and unregisters it in onDestroy. While the screen is alive, that
 * receiver finishes it on the normal broadcast.
 */
package com.draberen.smarthome.lib.smartdevicev2.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.smarthome.lib.smartdevicev2.R;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

public abstract class EventReceiverBaseActivity extends Activity implements View.OnClickListener {
    // 设备事件ID关键字
    public static final String EVENT_KEY = "device_event_id";
    /**
     * Event id meaning the device has recovered; it closes open event screens instead of opening a
     * new one.
     */
    protected static final int EVENT_NORMAL = 0;


    public static final String CATEGORY_DEVICE_AIR_PURIFIER_A380 = "smarthome.category.air.purifier.a380";
    public static final String ACTION_EVENT_VIEW_A380 = "smarthome.action.device.event.VIEW.A380";
    public static final String ACTION_EVENT_VIEW_A381 = "smarthome.action.device.event.VIEW.A381";
    public static final String EVENT_DEVICE_MAC_KEY = "event_device_mac";

    public static final String LOCAL_ACTION_DEVICE_IS_NORMAL = "local.action.device.is.normal";

    private TextView mMessage = null;

    /**
     * Finishes this screen when the normal-state broadcast arrives; the action check also ignores
     * any other intent that reaches this receiver.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (LOCAL_ACTION_DEVICE_IS_NORMAL.equals(intent.getAction())) {
                EventReceiverBaseActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver();
        bindView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the LocalBroadcastManager singleton keeps no
        // reference to a destroyed activity.
        unRegisterReceiver();
    }

    private void registerReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter(LOCAL_ACTION_DEVICE_IS_NORMAL));
    }

    private void unRegisterReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Shows the text as a long toast and then closes the screen; the toast stays visible after the
     * activity is gone.
     */
    protected void setMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        finish();
    }

    private void initView() {
        mMessage = (TextView) findViewById(R.id.message);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    private static String getCategory(String productId) {
        if (ChxUtils.isA3XX(productId)) {
            return CATEGORY_DEVICE_AIR_PURIFIER_A380;
        }
        return null;
    }

    /**
     * Products that ChxUtils.isA3XX does not match fall back to the A381 action, so every product
     * id yields an action.
     */
    private static String getAction(String productId) {
        if (ChxUtils.isA3XX(productId)) {
            return ACTION_EVENT_VIEW_A380;
        } else {
            return ACTION_EVENT_VIEW_A381;
        }
    }

    public static void startDeviceEventActivity(Context context, String deviceMac, String productId, int eventId) {
        if (eventId == EVENT_NORMAL) {
            // Uses the application context, and the broadcast goes only to receivers registered in
            // this process, so every open event screen in the app closes.
            LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(new Intent(LOCAL_ACTION_DEVICE_IS_NORMAL));
        } else {
            try {
                Intent intent = new Intent();
                // Needed because the caller's context may not be an activity, and starting an
                // activity from a non-activity context requires a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(getAction(productId));
                intent.putExtra(EVENT_KEY, eventId);
                intent.putExtra(EVENT_DEVICE_MAC_KEY, deviceMac);
                // Throws when no activity declares the chosen action; the catch only logs it, so
                // the event is dropped silently.
                context.startActivity(intent);
                LogUtil.d("startDeviceEventActivity, productId: " + productId + "; eventId: " + eventId);
            } catch (Exception e) {
                LogUtil.e("Cann't find event receiver, e:" + e + ";\n productId: " + productId + "; eventId: " + eventId);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Only the btn_ok button closes the screen; clicks from other views are ignored.
        if (v.getId() == R.id.btn_ok) {
            this.finish();
        }
    }

    protected abstract void bindView();
}
