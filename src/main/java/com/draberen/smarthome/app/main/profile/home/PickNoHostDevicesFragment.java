/*
 * Lists the devices returned by HomeManager.getNoHostDevices so one can be added to the home
 * passed in at creation. The fetch runs on every resume, with a progress dialog shown from onStart
 * until a response or an error arrives. A 200 response replaces the adapter's list. Tapping a row
 * opens AddHomeDeviceDialogFragment with the home and the tapped device. The title bar's back
 * button pops the back stack only when a fragment tagged HomeDevicesFragment is present.
 */
package com.draberen.smarthome.app.main.profile.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.lib.smartdevicev2.device.AbstractDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.manager.HomeManager;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response.HomeListResponse;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.lib.style.widget.BaseFragment;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class PickNoHostDevicesFragment extends BaseFragment implements
    AdapterView.OnItemClickListener {

    public static final String TAG = "PickNoHostDevicesFragment";
    /**
     * Bundle key shared by newInstance and onCreate for the serialized home.
     */
    public static final String BUNDLE_HOME_KEY = "home";
    private Context mContext;
    private ListView mList;
    private DeviceAdapter mAdapter = null;
    private HomeListResponse.HomeBean mHome = null;
    private TitleBarCustom mTitleBar;

    public static PickNoHostDevicesFragment newInstance(HomeListResponse.HomeBean homeBean) {
        PickNoHostDevicesFragment f = new PickNoHostDevicesFragment();
        // The home is kept in the arguments Bundle and read into mHome in onCreate. Create the
        // fragment only through this method so mHome is set.
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_HOME_KEY, homeBean);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is set only when the fragment was made through newInstance; onItemClick
        // and addDevice both need the home read here.
        mHome = (HomeListResponse.HomeBean) getArguments().getSerializable(BUNDLE_HOME_KEY);
        mContext = getContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume reloads the device list each time the fragment returns to the
        // foreground.
        fetchNoHostDeviceList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pick_nohost_devices, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View view) {
        mAdapter = new DeviceAdapter(mContext);
        mList = (ListView) view.findViewById(R.id.list_no_host_devices);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        mTitleBar = (TitleBarCustom) view.findViewById(R.id.home_pick_no_host_device_title);
        initTitleBar();
    }

    private void initTitleBar() {
        mTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToHomeDevices();
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // pick the device
        ChxDevice chxDevice = mAdapter.getItem(position);
        // The dialog receives the home from the arguments along with the tapped device.
        AddHomeDeviceDialogFragment dlg = AddHomeDeviceDialogFragment.newInstance(mHome, chxDevice);
        dlg.show(getActivity().getSupportFragmentManager(), "AddHomeDeviceDialogFragment");
    }

    private void backToHomeDevices() {
        // The pop runs only when HomeDevicesFragment is in the manager, and it reverses the most
        // recent back-stack transaction; otherwise only an error is logged.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(
            "HomeDevicesFragment");
        if (fragment != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            LogUtil.e("Can't find the fragment:HomeDevicesFragment");
        }
    }

    private void backToHomeList() {
        // Same check-then-pop pattern, keyed on HomeListFragment.TAG.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(
            HomeListFragment.TAG);
        if (fragment != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            LogUtil.e("Can't find the fragment:" + HomeListFragment.TAG);
        }
    }

    public void fetchNoHostDeviceList() {
        HomeManager.getInstance().getNoHostDevices(new RESTfulCallback<List<ChxDevice>>() {
            @Override
            public void onStart() {
                // onStart and the two outcome callbacks bracket the request, so the dialog is
                // dismissed on both the response path and the error path.
                showProgressDialog();
            }

            @Override
            public void onResponse(int statusCode, List<ChxDevice> result) {
                if (statusCode == 200) {
                    // Non-200 responses dismiss the dialog but keep the previous rows.
                    mAdapter.setData(result);
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                dismissProgressDialog();
            }
        });
    }

    public void addDevice(ChxDevice device) {
        // Sends the home id from the arguments and the device id. On 200 a success toast shows and
        // the screen goes back; other codes are put into a failure message; onError puts the error
        // text into a short toast.
        HomeManager.getInstance().addDevice(mHome.getId(), device.getDeviceId(), new RESTfulCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(int statusCode, Object response) {
                if (statusCode == 200) {
                    ToastShowUtil.showSmartisanToast(mContext, R.string.toast_add_device_success,
                        Toast.LENGTH_LONG);
                    backToHomeDevices();
                } else {
                    // getString fills the failure string's placeholder with the status code as
                    // text; for example, 403 becomes "403".
                    ToastShowUtil.showSmartisanToast(mContext, getString(R.string.toast_add_device_failure,
                        String.valueOf(statusCode)), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                ToastShowUtil.showSmartisanToast(mContext, getString(R.string.toast_add_device_error,
                    errorMsg), Toast.LENGTH_SHORT);
            }
        });
    }

    public static class DeviceAdapter extends BaseAdapter {
        /**
         * Starts empty so getCount is 0 before the first fetch; setData then replaces it with the
         * list the response carries.
         */
        private List<ChxDevice> mData = new ArrayList<>();
        private LayoutInflater mInflater;

        public DeviceAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public void setData(List<ChxDevice> data) {
            mData = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public ChxDevice getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The device id doubles as the row id.
            return mData.get(position).getDeviceId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolderNoHostDevice holder = null;
            if (convertView == null) {
                holder = new ItemHolderNoHostDevice();
                convertView = mInflater.inflate(R.layout.item_nohost_device, null);
                holder.mDeviceName = (TextView) convertView.findViewById(R.id.device_name);
                holder.mStatus = (TextView) convertView.findViewById(R.id.status);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolderNoHostDevice) convertView.getTag();
            }


            // The device wrapper is built from the raw ChxDevice each time the row is drawn. Its
            // name goes in the name view and its MAC address in the status view.
            AbstractDevice device = AbstractDevice.buildDevice(mData.get(position));
            holder.mDeviceName.setText(device.getName());
            holder.mStatus.setText(device.getMacAddress());

            // Returned as is; unlike the home list, this adapter sets no position-based
            // background.
            return convertView;
        }
    }
}
