/*
 * Connects to one BLE device passed in as a ScanResult, shows its name, address and UUIDs, and
 * then exchanges commands with it over GATT. After connectGatt, the callback starts service
 * discovery on connect, enables notifications on one characteristic and keeps a second
 * characteristic in gattCharData for writes. Two seconds later the Handler reveals the reading and
 * water-level views and writes the OPEN command. Notified values are posted back to the Handler,
 * which turns humidity, temperature and battery into text. The water-level radio buttons write
 * their commands to the same characteristic, so they rely on service discovery having finished.
 */
package com.draberen.smarthome.app.humidifier.debug;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.draberen.smarthome.app.humidifier.R;
import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.ble.JT_HT_Command;
import com.draberen.smarthome.libcommonutil.utils.BluetoothUtil;
import com.draberen.smarthome.libcommonutil.utils.NumUtil;

import java.util.Arrays;
import java.util.UUID;

import smartisan.widget.SmartisanComboTitleBar;

public class DebugJthtDeviceActivity extends AppCompatActivity
{
	private static final String TAG = "DebugJTHT";
	private static final int MSG_SEND_COMMAND_GET_VALUE = 7;
	private static final int MSG_SHOW_INFO = 8;
	private ScanResult mScanResult;
	private TextView mTvDeviceInfo;
	private BluetoothGatt mBluetoothGatt = null;
	private BluetoothGattDescriptor gattDescriptor = null;
	private BluetoothGattDescriptor gattDescriptorWriter = null;
	private BluetoothGattCharacteristic gattCharData = null;
	private BluetoothGattCharacteristic gattCharWaterLever = null;

	private TextView mTvInfo;// 湿度+温度

	private ViewGroup mLayoutWaterLevelRoot;// 水位模块的容器
	private RadioGroup mRgWaterLevel;// 水位控制的按钮

	/**
	 * GATT callbacks hand their view work to this Handler, so views are updated on the Handler's
	 * thread; onDestroy clears its pending messages.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
				case MSG_SEND_COMMAND_GET_VALUE: {
					mTvInfo.setVisibility(View.VISIBLE);// 显示湿度+温度
					mLayoutWaterLevelRoot.setVisibility(View.VISIBLE);// 显示水位控制模块
					sendCommandGetValue();
					break;
				}
				case MSG_SHOW_INFO: {
					updateInfo((byte[]) msg.obj);
					break;
				}
			}
		}

		private void updateInfo(byte[] data)
		{
			// Bytes 0-1 hold temperature and bytes 2-3 humidity, and a fifth byte, when the array
			// is exactly five long, holds battery. Any other length leaves battery at 0, and fewer
			// than four bytes throws on these reads.
			byte[] temperature = new byte[]{data[0], data[1]};
			byte[] humidity = new byte[]{data[2], data[3]};
			byte quantity = data.length == 5 ? data[4] : 0;

			// Both readings are in tenths, so a converted value of 235 displays as 23.5.
			float humidityValue = NumUtil.byteArrayToInt(humidity) / 10.0f;
			float temperatureValue = NumUtil.byteArrayToInt(temperature) / 10.0f;

			// Each %% prints a literal percent sign after the humidity and battery values.
			mTvInfo.setText(
					String.format("湿度: %s%%; 温度: %s ℃; 电量: %s%%;", humidityValue, temperatureValue,
							quantity));
		}

		// Writes to the 7F860113 characteristic that onServicesDiscovered leaves in gattCharData.
		// gattCharData is set only there.
		private void sendCommandGetValue()
		{
			boolean result = gattCharData.setValue(JT_HT_Command.OPEN);
			Log.d(TAG, "Write 0xFF setValue: " + result + "; char: " + mBluetoothGatt.writeCharacteristic(gattCharData));
		}
	};

	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
	{
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
		{
			switch (newState) {
				case BluetoothProfile.STATE_DISCONNECTED:
					Log.e(TAG, "启动服务发现: DISCONNECTED");
					break;
				case BluetoothProfile.STATE_CONNECTING:
					Log.e(TAG, "启动服务发现: CONNECTING");
					break;
				case BluetoothProfile.STATE_CONNECTED:
					Log.e(TAG, "连接状态:　CONNECTED");
					// Service discovery is requested only once the device is connected; the logged
					// boolean only says whether the request was started.
					Log.e(TAG, "启动服务发现:" + gatt.discoverServices());
					break;
				case BluetoothProfile.STATE_DISCONNECTING:
					Log.e(TAG, "启动服务发现: DISCONNECTING");
					break;
				default:
					break;
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status)
		{
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.e(TAG, "发现设备: 成功 " + gatt.hashCode());
				// A different stored GATT object is closed before the new one replaces it, so
				// only one stays open.
				if (mBluetoothGatt != null && mBluetoothGatt != gatt) {
					mBluetoothGatt.close();
					mBluetoothGatt = null;
				}
				mBluetoothGatt = gatt;
				BluetoothUtil.dumpSupportedGattService(TAG, gatt);
				// Assumes the device exposes this service and both characteristics, since these
				// lookups return null otherwise.
				BluetoothGattService gattService = gatt.getService(UUID.fromString("7F860111-C72A-40AE-A444-0CB644238512"));
				gattCharData = gattService.getCharacteristic(UUID.fromString("7F860112-C72A-40AE-A444-0CB644238512"));
				gatt.setCharacteristicNotification(gattCharData, true);
				// Together with setCharacteristicNotification above, writing
				// ENABLE_NOTIFICATION_VALUE to the standard client configuration descriptor makes
				// the device push changes of the 7F860112 characteristic, and these arrive in
				// onCharacteristicChanged.
				gattDescriptor =
						gattCharData.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
				gattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				boolean btResult = gatt.writeDescriptor(gattDescriptor);
				Log.d(TAG, "Write notify " + btResult);

				// From here on gattCharData points at the characteristic used for writes, not the
				// one that notifies.
				gattCharData = gattService.getCharacteristic(UUID.fromString("7F860113-C72A-40AE-A444-0CB644238512"));

				// The 2000 ms delay leaves time for the descriptor write to complete before the
				// command write that follows.
				mHandler.sendEmptyMessageDelayed(MSG_SEND_COMMAND_GET_VALUE, 2000);
			} else {
				Log.e(TAG, "服务发现失败，错误码为:" + status);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
		{
			Log.e(TAG, "写入状态 " + status + "; receive:" + NumUtil.bytesToHexString(characteristic.getValue()));
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
		{
			Log.e(TAG, "读取状态　" + status + "; " + NumUtil.bytesToHexString(characteristic.getValue()));
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
		{
			// The value array is handed to the Handler as the message object; the 1000 ms delay
			// means the text trails each notification by a second.
			byte[] data = characteristic.getValue();
			Log.e(TAG, "返回数据　" + NumUtil.bytesToHexString(data));
			Message message = new Message();
			message.what = MSG_SHOW_INFO;
			message.obj = data;
			mHandler.sendMessageDelayed(message, 1000);
		}
	};

	public static void start(Context context, ScanResult result)
	{
		Intent intent = new Intent(context, DebugJthtDeviceActivity.class);
		if (Build.VERSION.SDK_INT >= 21) {
			// The extra is only added on API 21 and above, where ScanResult exists, and setupInfo
			// checks the same level before reading it.
			intent.putExtra("BLE_SCAN_RESULT", result);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mScanResult = getIntent().getParcelableExtra("BLE_SCAN_RESULT");
		setContentView(R.layout.activity_debug_jt_ht);
		initView();
		setupInfo();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Removing pending messages stops delayed show-info or get-value messages from running
		// after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		// The stored GATT object is closed here.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	private void initView()
	{
		mTvDeviceInfo = (TextView) findViewById(R.id.tv_debug_device_info);
		mTvInfo = (TextView) findViewById(R.id.tv_debug_info);

		mLayoutWaterLevelRoot = (ViewGroup) findViewById(R.id.layout_rg_water_level);
		mRgWaterLevel = (RadioGroup) findViewById(R.id.rg_water_level);
		mRgWaterLevel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Each level button writes its own command array through sendCommandSetWaterLevel;
				// ids outside the six levels are ignored.
				if (checkedId == R.id.level0_id) {
					sendCommandSetWaterLevel(JT_HT_Command.WATER_LEVEL_0);
				} else if (checkedId == R.id.level1_id) {
					sendCommandSetWaterLevel(JT_HT_Command.WATER_LEVEL_1);
				} else if (checkedId == R.id.level2_id) {
					sendCommandSetWaterLevel(JT_HT_Command.WATER_LEVEL_2);
				} else if (checkedId == R.id.level3_id) {
					sendCommandSetWaterLevel(JT_HT_Command.WATER_LEVEL_3);
				} else if (checkedId == R.id.level4_id) {
					sendCommandSetWaterLevel(JT_HT_Command.WATER_LEVEL_4);
				} else if (checkedId == R.id.level5_id) {
					sendCommandSetWaterLevel(JT_HT_Command.WATER_LEVEL_5);
				}
			}
		});
		initTitleBar();
	}

	private void initTitleBar()
	{
		SmartisanComboTitleBar titleBar =
				(SmartisanComboTitleBar) findViewById(R.id.debug_device_title_bar);
		titleBar.setSecondaryBarShadowVisibility(false);
		titleBar.setTitleShadowVisibility(false);
		// The left title-bar button finishes the screen, which leads to onDestroy closing the
		// stored GATT object.
		titleBar.getLeftButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});
	}

	private void setupInfo()
	{
		// Below API 21 no device info is shown and no connection is made.
		if (Build.VERSION.SDK_INT < 21) {
			return;
		}
		BluetoothDevice device = mScanResult.getDevice();
		String name = "   名称: " + device.getName();
		String address = "   地址: " + device.getAddress();
		// Arrays.toString prints "null" when the device reports no UUIDs.
		String uuids = "   UUIDs: " + Arrays.toString(device.getUuids());
		mTvDeviceInfo.setText("基本信息\n" + name + "\n" + address + "\n" + uuids + "\n");
		connectDevice(device);
	}

	private void connectDevice(BluetoothDevice device)
	{
		// autoConnect false makes a direct connection attempt. The returned object is kept so
		// onDestroy can close it.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
	}

	private void sendCommandSetWaterLevel(byte[] level)
	{
		// setValue only stores the bytes locally, and writeCharacteristic sends them; its boolean
		// says whether the write was started. The target is the 7F860113 characteristic set in
		// onServicesDiscovered.
		boolean result = gattCharData.setValue(level);
		Log.d(TAG, "Write 0xFF setValue: " + result + "; char: " + mBluetoothGatt.writeCharacteristic(gattCharData));
	}
}
