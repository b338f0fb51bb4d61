/*
 * Backs the scan list with a list of ScanResults, one row per result showing name, address, a
 * cached MAC when one is known, and RSSI. Rows are recycled through a holder stored in the view
 * tag, so the four TextViews are looked up only when a row is first inflated.
 */
package com.draberen.smarthome.app.humidifier.debug;

import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draberen.smarthome.app.humidifier.R;
import com.draberen.smarthome.lib.smartdevicev2.util.BLEDeviceInfoCache;
import com.draberen.smarthome.libcommonutil.utils.NetUtil;

import java.util.ArrayList;
import java.util.List;

public class ScanDeviceAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;

	private List<ScanResult> mList = new ArrayList<>();

	public ScanDeviceAdapter(Context context)
	{
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list itself rather than a copy, and the caller must call
	 * notifyDataSetChanged afterwards for the rows to redraw.
	 */
	public void setData(List<ScanResult> list)
	{
		this.mList = list;
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public ScanResult getItem(int i)
	{
		return mList.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		// Ids are just positions, so they change whenever the list is re-sorted.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup)
	{
		ItemHolderScanResult holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.item_debug_scan_result, null);
			holder = new ItemHolderScanResult(view);
			view.setTag(holder);
		} else {
			holder = (ItemHolderScanResult) view.getTag();
		}
		ScanResult scanResult = mList.get(i);
		String address = scanResult.getDevice().getAddress();
		// The MAC is looked up in BLEDeviceInfoCache by the BLE address. When it is null or empty
		// the MAC view is hidden, and otherwise it is set visible again, because a recycled row
		// may have hidden it.
		String mac = BLEDeviceInfoCache.getInstance().getDeviceMac(address);

		holder.mName.setText(scanResult.getDevice().getName());
		holder.mAddress.setText(address);
		if (TextUtils.isEmpty(mac)) {
			holder.mMac.setVisibility(View.GONE);
		} else {
			holder.mMac.setVisibility(View.VISIBLE);
			holder.mMac.setText(mac);
		}
		// Shows the raw RSSI followed by the value NetUtil.getWifiLevel returns for it.
		holder.mRssi.setText(String.format("dp:%s (%s)", String.valueOf(scanResult.getRssi()),
				NetUtil.getWifiLevel(scanResult.getRssi())));
		return view;
	}

	private class ItemHolderScanResult
	{
		TextView mName;

		TextView mAddress;

		TextView mMac;

		TextView mRssi;

		public ItemHolderScanResult(View view)
		{
			mName = (TextView) view.findViewById(R.id.tv_debug_scan_result_name);
			mAddress = (TextView) view.findViewById(R.id.tv_debug_scan_result_address);
			mMac = (TextView) view.findViewById(R.id.tv_debug_scan_result_mac);
			mRssi = (TextView) view.findViewById(R.id.tv_debug_scan_result_rssi);
		}
	}
}
