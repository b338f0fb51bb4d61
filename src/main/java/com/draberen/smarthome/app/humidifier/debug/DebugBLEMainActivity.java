/*
 * Lists nearby BLE devices for debugging, filtered by the device name chosen in a radio group, and
 * opens a device-specific debug screen when a result is tapped. Scanning runs through
 * SearchBLEDevice: startScan stops any running search and starts a new one with the current name
 * filter. Its callback stores each result in a map keyed by device address, then posts a message
 * so the Handler rebuilds the list sorted by signal strength. Scans start in onResume, on a filter
 * change and after Bluetooth is switched on, and stop in onStop, which also empties the list.
 */
package com.draberen.smarthome.app.humidifier.debug;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.draberen.smarthome.app.humidifier.R;
import com.draberen.smarthome.lib.smartdevicev2.util.SearchBLEDevice;
import com.draberen.smarthome.libcommonutil.utils.BluetoothUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 蓝牙扫描页面
 */
public class DebugBLEMainActivity extends AppCompatActivity implements View.OnClickListener
{
	private static final String TAG = "ble_debug_list";

	private static final int REQUEST_ENABLE_BT = 1000;

	private static final int STOP_LESCAN = 1;

	private static final int MSG_UPDATE_LIST = 9;

	private RadioGroup mRGDevices;

	private ListView mScanResultList;

	private ScanDeviceAdapter mAdapter;

	private SearchBLEDevice mSearchBLEDevice;

	/**
	 * Keyed by device address, so repeated advertisements from one device replace its earlier
	 * entry instead of adding rows.
	 */
	private HashMap<String, ScanResult> mScanResultMap = new HashMap<>();

	public static void start(Context context)
	{
		Intent intent = new Intent(context, DebugBLEMainActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debug_humidifier);
		initView();
		initBluetooth();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		startScan();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		stopScan();
	}

	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.btn_start_scan) {
			// If Bluetooth is off, both buttons first ask the user to turn it on; the scan then
			// starts from onActivityResult once the request returns with Bluetooth enabled.
			if (!BluetoothUtil.isOpenBluetoothSwitch(this)) {
				BluetoothUtil.requestBluetoothSwitch(this, REQUEST_ENABLE_BT, true);
				return;
			}
			startScan();
		} else if (view.getId() == R.id.btn_stop_scan) {
			if (!BluetoothUtil.isOpenBluetoothSwitch(this)) {
				BluetoothUtil.requestBluetoothSwitch(this, REQUEST_ENABLE_BT, true);
				return;
			}
			stopScan();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ENABLE_BT) {
			if (BluetoothUtil.isOpenBluetoothSwitch(this))
				startScan();
		}
	}

	private void stopScan()
	{
		// With Bluetooth off nothing is stopped, and the list keeps its entries.
		if (!BluetoothUtil.isOpenBluetoothSwitch(this)) {
			return;
		}
		mSearchBLEDevice.stopSearch();
		// Clearing the map and refreshing empties the list after a stop, so the next scan starts
		// with no rows.
		mScanResultMap.clear();
		updateListView();
	}

	/**
	 * The Handler is created while the activity is constructed, so its messages are handled on
	 * that thread. List updates from the scan callback go through it instead of touching the
	 * adapter directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what) {
				case STOP_LESCAN:
					stopScan();
					break;
				case MSG_UPDATE_LIST:
					updateListView();
					break;
				default:
					break;
			}
		}
	};

	private SearchBLEDevice.SearchCallback mSearchCallback = new SearchBLEDevice.SearchCallback() {
		@Override
		public void onScanResult(ScanResult result)
		{
			BluetoothDevice device = result.getDevice();
			mScanResultMap.put(device.getAddress(), result);
			// One message is sent per result, so a burst of results triggers a full re-sort for
			// each one.
			mHandler.sendEmptyMessage(MSG_UPDATE_LIST);
		}

		@Override
		public void onBatchScanResults(List<ScanResult> results)
		{

		}

		@Override
		public void onScanFailed(int errorCode)
		{

		}
	};

	private void initBluetooth()
	{
		mSearchBLEDevice = new SearchBLEDevice(this);
		mSearchBLEDevice.setCallback(mSearchCallback);
	}

	private void updateListView()
	{
		List<ScanResult> list = new ArrayList<>();
		list.addAll(mScanResultMap.values());
		// Sorts the strongest signal first: result2 is compared against result1, so an RSSI of -40
		// comes before -70. Below API 21 the comparator returns 0, and the map's order is kept.
		Collections.sort(list, new Comparator<ScanResult>()
		{
			@Override
			public int compare(ScanResult result1, ScanResult result2)
			{
				if (Build.VERSION.SDK_INT >= 21) {
					return Integer.compare(result2.getRssi(), result1.getRssi());
				} else
					return 0;
			}
		});
		// The adapter takes this new list by reference and only redraws after the notify call.
		mAdapter.setData(list);
		mAdapter.notifyDataSetChanged();
	}

	private void initView()
	{
		mRGDevices = (RadioGroup) findViewById(R.id.rg_devices);
		mRGDevices.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Changing the filter restarts the scan, so only devices with the newly chosen
				// name are searched.
				startScan();
			}
		});
		mScanResultList = (ListView) findViewById(R.id.lv_scan_result);
		mAdapter = new ScanDeviceAdapter(this);
		mScanResultList.setAdapter(mAdapter);
		mScanResultList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				ScanResult scanResult = mAdapter.getItem(position);
				// ScanResult is an API 21 class, so on older releases a tap does nothing.
				// Otherwise the device name picks which debug screen opens, and other names are
				// ignored.
				if (Build.VERSION.SDK_INT < 21)
					return;
				if (TextUtils.equals(scanResult.getDevice().getName(), "BLE-H330")) {
					DebugHumidifierDeviceActivity.start(DebugBLEMainActivity.this, scanResult);
				} else if (TextUtils.equals(scanResult.getDevice().getName(), "JT-HT-V1")) {
					DebugJthtDeviceActivity.start(DebugBLEMainActivity.this, scanResult);
				}
			}
		});
	}

	/**
	 * 获取当前过滤设备的关键字段
	 */
	public String getFilterKey()
	{
		// Returns null when neither radio button is checked, and startScan passes that null on
		// unchanged to searchDeviceByName.
		if (mRGDevices.getCheckedRadioButtonId() == R.id.humidifier_id) {
			return "BLE-H330";
		} else if (mRGDevices.getCheckedRadioButtonId() == R.id.jt_ht_id) {
			return "JT-HT-V1";
		} else {
			return null;
		}
	}

	private void startScan()
	{
		if (!BluetoothUtil.isOpenBluetoothSwitch(this)) {
			return;
		}
		String deviceNameFilter = getFilterKey();
		// The running search is stopped first, so a new filter replaces the old search rather than
		// running beside it.
		mSearchBLEDevice.stopSearch();
		mSearchBLEDevice.searchDeviceByName(deviceNameFilter);
	}
}
