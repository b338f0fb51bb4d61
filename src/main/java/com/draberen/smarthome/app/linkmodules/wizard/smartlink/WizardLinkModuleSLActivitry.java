/*
 * Sends the Wi-Fi name and password to a module through the smartlink library's multicast linker.
 * The SSID field follows the phone's current network: each scan-results broadcast received between
 * onStart and onStop refreshes it. Tapping connect starts the shared linker with the trimmed
 * password and SSID and shows a waiting dialog, and every way that dialog closes stops the linker.
 * SmartLinkCallback reports found modules, completion and timeout as toasts posted through
 * mHandler. mIsConnecting blocks a second start and tells onDestroy whether a link is still
 * running.
 */
package com.draberen.smarthome.app.linkmodules.wizard.smartlink;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.hiflying.smartlink.v7.MulticastSmartLinker;
import com.draberen.smarthome.app.linkmodules.R;
import com.draberen.smarthome.app.linkmodules.ic.hf.ap.util.Utils;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WizardLinkModuleSLActivitry extends AppCompatActivity{
	private static final String TAG = "SmartLink";
	public final static String EXTRA_SMARTLINK_VERSION = "EXTRA_SMARTLINK_VERSION";
	private TextView edtSsid;
	private EditText edtPwd;
	private TextView btnConnect;
	private LinearLayout layoutInput;
	private ProgressDialog mWaitingDialog;

	WifiManager mWifiManager = null;
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
	private ISmartLinker mSnifferSmartLinker;
	private SmartLinkCallback mSmartLinkCallback = new SmartLinkCallback();
	private boolean mIsConnecting = false;

	public WizardLinkModuleSLActivitry() {
		// The filter and receiver need no Context, so they can be built here, before onCreate.
		initWifi();
	}

	private void initWifi() {
		// Four Wi-Fi actions are registered, but HandleReceive acts only on scan results.
		mFilter = new IntentFilter();
		mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);

		mReceiver = new HandleReceive();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.link_module_ap_activity);
		mWifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		// The scan-results broadcast that follows is what first fills the SSID field, once the
		// receiver is registered in onStart.
		mWifiManager.startScan();
		initHFModule();
		findView();
		initView();
	}

	private void findView() {
		edtSsid = (TextView) findViewById(R.id.tv_target_ssid);
		edtPwd = (EditText) findViewById(R.id.edt_pwd);
		btnConnect = (TextView) findViewById(R.id.btn_connect);
		layoutInput = (LinearLayout) findViewById(R.id.layout_input);
	}

	private void initView() {
		btnConnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				linkModule();
			}
		});
		// The dismiss listener runs stopLinkModule for every dismissal, including the ones in
		// onCompleted and onTimeOut. The cancel button also dismisses the dialog, so cancelling
		// can run stopLinkModule twice; the isShowing check stops the second run from dismissing
		// again.
		mWaitingDialog = new ProgressDialog(this);
		mWaitingDialog.setMessage(getString(R.string.link_module_wait));
		mWaitingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						stopLinkModule();
					}
				});
		mWaitingDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						stopLinkModule();
					}
				});
	}

    private void stopLinkModule(){
	    // The listener is cleared before stopping so no late callback reaches the activity after
	    // it.
	    mSnifferSmartLinker.setOnSmartLinkListener(null);
        mSnifferSmartLinker.stop();
        mIsConnecting = false;
        if (mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
        }
    }

	private void initHFModule() {
		mSnifferSmartLinker = MulticastSmartLinker.getInstance();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered while visible and unregistered in onStop; the two must stay paired, since
		// unregistering a receiver that isn't registered throws IllegalArgumentException.
		registerReceiver(mReceiver, mFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The linker comes from getInstance and outlives this activity, so the callback is cleared
		// to stop it reaching a destroyed screen, and a running link is stopped.
		mSnifferSmartLinker.setOnSmartLinkListener(null);
		if (mIsConnecting) {
			stopLinkModule();
		}
	}

	private void getSSID() {
		int sdkVersion = Build.VERSION.SDK_INT;
	}

    /**
     * The field and password are replaced only when the SSID differs from the one shown, so
     * repeated broadcasts for the same network keep a typed password. An empty SSID clears the
     * password but leaves the SSID text as it was.
     */
    private void updateView(String ssid){
        if(!TextUtils.isEmpty(ssid)){
			String cur = edtSsid.getText().toString();
			ssid = Utils.removeDoubleQuotes(ssid);
			if(!TextUtils.equals(cur,ssid)){
				edtSsid.setText(ssid);
				edtPwd.getText().clear();
				// Prefill the password for known networks
				if(ssid.equalsIgnoreCase("Example-Guest")){
					edtPwd.setText("<GUEST_WIFI_PASSWORD>");
				}else if(ssid.equalsIgnoreCase("Example-Lab")){
					edtPwd.setText("<LAB_WIFI_PASSWORD>");
				}
			}
        }else{
            edtPwd.getText().clear();
        }
    }

	/**
	 * Taps while a link is running are ignored. The listener is set before start so no early
	 * callback is missed. If start throws, the trace is printed and the method returns before the
	 * flag is set or the dialog shown, so another tap can retry.
	 */
	private void linkModule() {
		if (!mIsConnecting) {
			mSnifferSmartLinker.setOnSmartLinkListener(mSmartLinkCallback);
			String ssid = edtSsid.getText().toString();
			String paw = edtPwd.getText().toString();
			try {
				mSnifferSmartLinker.start(getApplicationContext(), paw.trim(),
						ssid.trim());
				mIsConnecting = true;
				mWaitingDialog.show();
				Log.e(TAG, "SmartLink will linkModule.");
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			mIsConnecting = true;
		}
	}

	/**
	 * Lists the scanned SSIDs in a picker; choosing one goes through updateView as if it had been
	 * scanned.
	 */
	private void showWifiList() {
		final List<String> ssidList = getScanResultList();
		final String[] ssidListString = ssidList.toArray(new String[ssidList.size()]);
		new AlertDialog.Builder(this).setTitle("Select a SSID")
				.setItems(ssidListString, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateView(ssidListString[which]);
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).create().show();
	}

	private List<String> getScanResultList() {
		final List<String> ssidList = new ArrayList<String>();
		List<ScanResult> listNetworks = mWifiManager.getScanResults();
		// Strongest signal first
		Collections.sort(listNetworks, new Comparator<ScanResult>() {
			@Override
			public int compare(ScanResult first, ScanResult second) {
				return WifiManager.calculateSignalLevel(second.level, 100)
						- WifiManager.calculateSignalLevel(first.level, 100);
			}
		});
		for (ScanResult scanResult : listNetworks) {
			// Because the list is already sorted, only the strongest entry of a repeated SSID is
			// kept. A network with an empty SSID is added under a label with its BSSID, so each
			// one gets its own row.
			if (ssidList.indexOf(scanResult.SSID) < 0) {
				if (TextUtils.isEmpty(scanResult.SSID)) {
					ssidList.add("No SSID, mac:" + scanResult.BSSID);
				} else {
					ssidList.add(scanResult.SSID);
				}
			}
		}
		return ssidList;
	}

	private static final int MSG_SHOW_TOAST = 0;
	/**
	 * Handler() binds to the looper of the thread that creates the activity, so toasts sent from
	 * linker callbacks show on that thread whichever thread the linker calls back on.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_SHOW_TOAST:
					String info = (String) msg.obj;
					ToastShowUtil.showSmartisanToast(WizardLinkModuleSLActivitry.this,info, Toast.LENGTH_SHORT);
					break;
			}
		}
	};

	private void showToast(String info) {
		// The message comes from the shared pool and carries the text as obj, which handleMessage
		// casts back to String.
		Message msg = Message.obtain(mHandler, MSG_SHOW_TOAST, info);
		msg.sendToTarget();
	}

	private class HandleReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				// getSSID on the connection info can include surrounding quotes; they are stripped
				// here before the compare in updateView.
				String ssid = Utils.removeDoubleQuotes(mWifiManager
						.getConnectionInfo().getSSID());
				updateView(ssid);
			}
		}
	}

	/**
	 * onLinked may fire once for each module found and does not end the session; only onCompleted
	 * and onTimeOut clear the flag and close the dialog, and closing the dialog stops the linker
	 * through the dismiss listener.
	 */
	private class SmartLinkCallback implements OnSmartLinkListener {

		@Override
		public void onLinked(SmartLinkedModule module) {
            Log.e(TAG, "SmartLink on linked module:"+module.toString());
			showToast(getString(R.string.new_module_found)+"; mdoule: "+ module.toString());
		}

		@Override
		public void onCompleted() {
			Log.e(TAG, "SmartLink on Complete");
			showToast(getString(R.string.link_module_complete));
			mIsConnecting = false;
			mWaitingDialog.dismiss();
		}

		@Override
		public void onTimeOut() {
			Log.e(TAG, "SmartLink on TimeOut.");
			showToast(getString(R.string.link_module_timeout));
			mIsConnecting = false;
			mWaitingDialog.dismiss();
		}
	}

	private void updateViewConnect() {

	}

}
