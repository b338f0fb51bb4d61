/*
 * Shows the devices of one home in two lists and lets the user remove them or go on to add more.
 * On every resume, fetchHostDeviceList asks HomeManager for the devices bound to the home's id and
 * fetchNoHostDeviceList asks for devices without a host. Each callback hands its list to the
 * matching adapter, which then redraws. A long press on a host row opens
 * DeleteHomeDeviceDialogFragment for that device, and deleteDevice removes a device from the home
 * and then reloads the host list. The title bar's left button pops back toward the home detail
 * screen and its right button swaps this screen for PickNoHostDevicesFragment.
 */
package com.draberen.smarthome.app.main.profile.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.lib.smartdevicev2.device.AbstractDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.HomeManager;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response.HomeDeviceListResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response.HomeListResponse;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.lib.style.widget.BaseFragment;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Both lists send clicks to this fragment, but only the host list sends long presses, so the two
 * listener methods read from different adapters.
 */
public class HomeDevicesFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    public static final String TAG = "HomeDevicesFragment";
    public static final String BUNDLE_HOME_KEY = "home";

    private ListView mHostDevicesList;
    private HostDevicesAdapter mHostDevicesAdapter = null;
    private ListView mNoHostDevicesList;
    private NoHostDevicesAdapter mNoHostDevicesAdapter = null;
    /**
     * Set in onCreate from the arguments; both fetches and deleteDevice read its id, so it must be
     * present before onResume runs.
     */
    private HomeListResponse.HomeBean mHome = null;
    private TitleBarCustom mTitleBar;
    /**
     * Captured in onCreate, which runs before onCreateView, so initView can build its adapters
     * with it and the network callbacks can show toasts with it.
     */
    private Context mContext;


    /**
     * The home is kept in the arguments bundle and read into mHome in onCreate. Create instances
     * through this method, because the fetches and deleteDevice read mHome.getId().
     */
    public static HomeDevicesFragment newInstance(HomeListResponse.HomeBean home) {
        HomeDevicesFragment fragment = new HomeDevicesFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_HOME_KEY, home);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only non-null after setArguments, as newInstance does, so a fragment
        // built any other way fails here.
        mHome = (HomeListResponse.HomeBean) getArguments().getSerializable(BUNDLE_HOME_KEY);
        mContext = getContext();
    }

    @Override
    public void onResume() {
        // onResume comes after onCreateView, so both adapters exist before any callback calls
        // setData. Reloading on each resume also refreshes the lists when Back returns from
        // PickNoHostDevicesFragment.
        super.onResume();
        fetchHostDeviceList();
        fetchNoHostDeviceList();
    }

    /**
     * Shows a progress dialog while the request runs and closes it on every outcome.
     */
    private void fetchHostDeviceList() {
        // 获取设备列表
        HomeManager.getInstance().getHomeDevices(mHome.getId(), new RESTfulCallback<HomeDeviceListResponse>() {
            @Override
            public void onStart() {
                showProgressDialog();
            }

            @Override
            public void onResponse(int code, HomeDeviceListResponse data) {
                dismissProgressDialog();
                // Any code other than 200 puts the code in a toast and leaves the rows that were
                // already shown.
                if (code != 200) {
                    ToastShowUtil.showSmartisanToast(mContext,
                            getString(R.string.toast_fetch_failure_for_home_device, String.valueOf(code)),
                            Toast.LENGTH_SHORT);
                    return;
                }

                // An empty list still replaces the adapter data, so old rows disappear, and a
                // toast then says the home has no devices.
                updateHomeDevices(data.getList());
                if (data.getList().size() == 0) {
                    ToastShowUtil.showSmartisanToast(mContext, R.string.toast_device_is_empty, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(int code, String msg) {
                // A transport error only closes the dialog; no message is shown and the list keeps
                // its rows.
                dismissProgressDialog();
            }
        });
    }

    /**
     * Takes no home id. Unlike the host fetch, a code other than 200 shows no toast and keeps the
     * old rows.
     */
    public void fetchNoHostDeviceList() {
        // 获取设备列表
        HomeManager.getInstance().getNoHostDevices(new RESTfulCallback<List<ChxDevice>>() {
            @Override
            public void onStart() {
                showProgressDialog();
            }

            @Override
            public void onResponse(int code, List<ChxDevice> data) {
                if (code == 200) {
                    mNoHostDevicesAdapter.setData(data);
                }

                dismissProgressDialog();
            }

            @Override
            public void onError(int code, String msg) {
                dismissProgressDialog();
            }
        });
    }

    private void updateHomeDevices(List<HomeDeviceListResponse.HostDevice> data) {
        mHostDevicesAdapter.setData(data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        //Return the root view
        View view = inflater.inflate(R.layout.fragment_home_devices, container, false);
        initView(view);
        return view;
    }


    /**
     * The long-press listener goes on the host list alone, so onItemLongClick can index
     * mHostDevicesAdapter directly.
     */
    private void initView(View root) {
        mHostDevicesAdapter = new HostDevicesAdapter(mContext);
        mHostDevicesList = (ListView) root.findViewById(R.id.host_devices_list);
        mHostDevicesList.setAdapter(mHostDevicesAdapter);
        mHostDevicesList.setOnItemClickListener(this);
        mHostDevicesList.setOnItemLongClickListener(this);


        mNoHostDevicesAdapter = new NoHostDevicesAdapter(mContext);
        mNoHostDevicesList = (ListView) root.findViewById(R.id.no_host_devices_list);
        mNoHostDevicesList.setAdapter(mNoHostDevicesAdapter);
        mNoHostDevicesList.setOnItemClickListener(this);

        mTitleBar = (TitleBarCustom) root.findViewById(R.id.home_devices_title);
        initTitleBar();
    }


    /**
     * Rows for devices bound to the home. setData keeps the given list itself rather than a copy,
     * and getCount calls size() on it, so the list must not be null.
     */
    public static class HostDevicesAdapter extends SmartisanBaseAdapter {
        private List<HomeDeviceListResponse.HostDevice> mData = new ArrayList<HomeDeviceListResponse.HostDevice>();
        private LayoutInflater mInflater;

        public HostDevicesAdapter(Context context) {
            super(context);
            mInflater = LayoutInflater.from(context);
        }

        public void setData(List<HomeDeviceListResponse.HostDevice> data) {
            mData = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public HomeDeviceListResponse.HostDevice getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the device id from the server response, not the position.
            return mData.get(position).getId();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolderNoHostDevice holder;
            View itemView = null;
            // A row is inflated only when no recycled view is given, and its TextViews are kept in
            // a holder stored as the tag. A recycled view reuses that tag, so findViewById runs
            // once per row view.
            if (convertView == null) {
                holder = new ItemHolderNoHostDevice();
                itemView = mInflater.inflate(R.layout.item_nohost_device, null);
                holder.mDeviceName = (TextView) itemView.findViewById(R.id.device_name);
                holder.mStatus = (TextView) itemView.findViewById(R.id.status);

                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (ItemHolderNoHostDevice) itemView.getTag();
            }

            HomeDeviceListResponse.HostDevice hostDevice = mData.get(position);
            // Looks the MAC up among the devices ChxDeviceManager holds. When none matches, the
            // row shows a fixed label with the raw MAC as status; otherwise it shows the name and
            // MAC of the built device.
            ChxDevice device = ChxDeviceManager.getInstance().getDevice(hostDevice.getMac());
            if (device == null) {
                holder.mDeviceName.setText("非订阅设备");
                holder.mStatus.setText(hostDevice.getMac());
            } else {
                AbstractDevice addDevice = AbstractDevice.buildDevice(device);
                holder.mDeviceName.setText(addDevice.getName());
                holder.mStatus.setText(addDevice.getMacAddress());
            }
            return super.getView(position, itemView, parent);
        }
    }

    /**
     * Uses the same row layout and holder as HostDevicesAdapter, but its items are ChxDevice
     * objects, so no manager lookup is needed.
     */
    public static class NoHostDevicesAdapter extends SmartisanBaseAdapter {
        private List<ChxDevice> mData = new ArrayList<ChxDevice>();
        private LayoutInflater mInflater;

        public NoHostDevicesAdapter(Context context) {
            super(context);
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
            // Row ids come from each ChxDevice's device id.
            return mData.get(position).getDeviceId();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolderNoHostDevice holder;
            View itemView = null;
            if (convertView == null) {
                holder = new ItemHolderNoHostDevice();
                itemView = mInflater.inflate(R.layout.item_nohost_device, null);
                holder.mDeviceName = (TextView) itemView.findViewById(R.id.device_name);
                holder.mStatus = (TextView) itemView.findViewById(R.id.status);

                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (ItemHolderNoHostDevice) itemView.getTag();
            }

            // Each bind wraps the ChxDevice with AbstractDevice.buildDevice to read its display
            // name and MAC address.
            AbstractDevice device = AbstractDevice.buildDevice(mData.get(position));
            holder.mDeviceName.setText(device.getName());
            holder.mStatus.setText(device.getMacAddress());
            return super.getView(position, itemView, parent);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int viewId = view.getId();
        if (viewId != R.id.host_devices_list && viewId == R.id.no_host_devices_list) {
            mNoHostDevicesAdapter.getItem(position);
        }
    }

    /**
     * Returning false reports the long press as not consumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        HomeDeviceListResponse.HostDevice device =  mHostDevicesAdapter.getItem(position);
        // Passes the home and the pressed device to the dialog, shown through the activity's
        // fragment manager.
        DeleteHomeDeviceDialogFragment.newInstance(mHome, device).show(getActivity().getSupportFragmentManager(), "DeleteHomeDeviceDialogFragment");
        return false;
    }

    /**
     * Called with the device chosen in the delete dialog. Any response code or error reloads the
     * host list.
     */
    public void deleteDevice(HomeDeviceListResponse.HostDevice device) {
        // Sends the home id and the device's own id. A 200 shows the success toast, and other
        // codes and errors show the failure text with the code. The no-host list is not reloaded
        // here.
        HomeManager.getInstance().deleteDevice(mHome.getId(), device.getId(), new RESTfulCallback<ResponseBody>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(int code, ResponseBody data) {
                if (code == 200) {
                    ToastShowUtil.showSmartisanToast(mContext, R.string.toast_delete_device_success, Toast.LENGTH_LONG);
                } else {
                    ToastShowUtil.showSmartisanToast(mContext,
                            getString(R.string.toast_delete_device_failure, String.valueOf(code)),
                            Toast.LENGTH_LONG);
                }
                fetchHostDeviceList();
            }

            @Override
            public void onError(int code, String msg) {
                ToastShowUtil.showSmartisanToast(mContext,
                        getString(R.string.toast_delete_device_failure, String.valueOf(code)),
                        Toast.LENGTH_LONG);
                fetchHostDeviceList();
            }
        });
    }

    /**
     * Left button goes back; right button opens the picker for devices without a host.
     */
    private void initTitleBar(){
        mTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToHomeDetail();
            }
        });
        mTitleBar.setRightBtnClickListener(v -> launchPickNoHostDevices());

    }

    /**
     * Pops the top back-stack entry only when a fragment tagged HomeDetailFragment is in the
     * manager; otherwise it logs and the screen stays.
     */
    private void backToHomeDetail(){
        if(getActivity().getSupportFragmentManager().findFragmentByTag("HomeDetailFragment")!=null){
            getActivity().getSupportFragmentManager().popBackStack();
        }else{
            LogUtil.e("Can't find the fragment:HomeDetailFragment");
        }
    }

    /**
     * Replaces whatever is in home_fragment_container and adds the transaction to the back stack,
     * so Back restores this fragment and its onResume reloads both lists. The four animations are,
     * in order, enter, exit, pop enter and pop exit.
     */
    private void launchPickNoHostDevices() {
        PickNoHostDevicesFragment fragment = PickNoHostDevicesFragment.newInstance(mHome);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        fragmentTransaction.replace(R.id.home_fragment_container, fragment, "PickNoHostDevicesFragment");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
