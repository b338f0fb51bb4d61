/*
 * Shows the account's devices in a ListView, turning each device cached by ChxDeviceManager into a
 * list item chosen by its product id. On start the fragment subscribes to EventBus and either
 * renders the cached devices at once or, when there are none, asks ChxRestful to sync the list.
 * The sync callback re-renders on completion and starts another sync on the two timeout errors.
 * UpdateListEvent posts also re-render the list on the main thread. The title bar buttons and the
 * empty-state button open QR scanning or device linking, and users who are not signed in are sent
 * to a login screen instead.
 */
package com.draberen.smarthome.app.main.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.zxing.activity.CaptureActivity;
import com.draberen.oauth.LoginApi;
import com.draberen.smarthome.app.humidifier.debug.DebugBLEMainActivity;
import com.draberen.smarthome.app.linkmodules.wizard.SelectProductTypeActivity;
import com.draberen.smarthome.app.main.MainActivity;
import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.app.main.account.LoginRegisterActivity;
import com.draberen.smarthome.app.main.account.OAuthLoginActivity;
import com.draberen.smarthome.app.main.device.baseadapter.ProductsBaseAdapter;
import com.draberen.smarthome.app.main.device.item.AirPurifierItem;
import com.draberen.smarthome.app.main.device.item.DeviceItem;
import com.draberen.smarthome.app.main.device.item.HumidifierItem;
import com.draberen.smarthome.app.main.device.item.IItem;
import com.draberen.smarthome.lib.smartdevicev2.device.AbstractDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.HumidifierDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.AirPurifierDevice;
import com.draberen.smarthome.lib.smartdevicev2.eventbus.UpdateListEvent;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxAccountManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.util.CallbackListener;
import com.draberen.smarthome.lib.smartdevicev2.util.ChxUtils;
import com.draberen.smarthome.lib.smartdevicev2.util.Config;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;
import com.draberen.smarthome.libcommonutil.utils.AndroidUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProductsFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "DevicesListFragment";

    Context mContext;
    private ListView mProductsList;
    private LinearLayoutManager mLinearLayoutManager;
    private TitleBarCustom mTitleBar;

    private View mEmptyView;

    private Executor mParserDeviceListExec = Executors.newSingleThreadExecutor();

    /**
     * Callback handed to ChxRestful.startSyncDeviceList; onComplete rebuilds the list from the
     * manager's cache rather than from the result argument.
     */
    CallbackListener mSyncDeviceCallback = new CallbackListener() {

        @Override
        public void onError(String errorMsg) {
            LogUtil.e("sync device onError: " + errorMsg);
            // Only these two timeout strings start another sync, and each new sync reuses this
            // same callback, so the cycle continues for as long as these errors come back.
            if (TextUtils.equals(errorMsg, "ERROR_TASK_DEPENDENCE_TIMEOUT") ||
                    TextUtils.equals(errorMsg, "ERROR_TASK_TIMEOUT")
                    ) {
                LogUtil.e("sync device Retry it");
                syncDevice();
            }
            // Attaches the empty view whether or not a retry was started, so the empty-state
            // button appears while the list has no rows.
            setListEmptyView();
        }

        @Override
        public void onStart() {
            LogUtil.e("sync device onStart");
        }

        @Override
        public void onComplete(Object result) {
            LogUtil.e("sync device onComplete");
            updateDeviceList();
        }
    };

    RecyclerView.OnScrollListener mProductListScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    LogUtil.d(" SCROLL_STATE_IDLE");
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    LogUtil.d(" SCROLL_STATE_DRAGGING");
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    LogUtil.d(" SCROLL_STATE_SETTLING");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field because initView, which runs later from onCreateView, builds the adapter
        // with it.
        mContext = getContext();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so list update events are handled only while
        // the fragment is started.
        EventBus.getDefault().register(this);
        List<ChxDevice> deviceList = ChxDeviceManager.getInstance().getAllDevices();
        // An empty cache triggers a network sync; otherwise the cached devices are shown
        // immediately with no sync.
        if (deviceList.size() == 0) {
            syncDevice();
        } else {
            updateDeviceList();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // The cast depends on the ProductsBaseAdapter set in initView; the adapter's own event-bus
        // subscription is dropped together with this fragment's.
        ProductsBaseAdapter adapter = (ProductsBaseAdapter) mProductsList.getAdapter();
        adapter.unregisterEventBus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_devices_list, container, false);
        initView(root);
        return root;
    }

    private void initView(View view) {
        ProductsBaseAdapter productsAdapter = new ProductsBaseAdapter(mContext);
        mProductsList = (ListView) view.findViewById(R.id.device_list);
        // The adapter is attached once here, and updateDeviceList later replaces only its data.
        mProductsList.setAdapter(productsAdapter);
        mEmptyView = view.findViewById(R.id.products_empty_root);
        // The empty-state button is the only view routed through this fragment's onClick.
        view.findViewById(R.id.products_empty_btn).setOnClickListener(this);
        initTitleBar(view);
    }

    private void initTitleBar(View view) {
        mTitleBar = (TitleBarCustom)view.findViewById(R.id.products_title_bar);
        mTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScanQRCode();
            }
        });
        mTitleBar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLinkModules();
            }
        });
        // Tapping the title bar opens the BLE debug screen only when Config.DEBUG_OPERATION is
        // true.
        if (Config.DEBUG_OPERATION) {
            mTitleBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugBLEMainActivity.start(getContext());
                }
            });
        }
    }

    private void startScanQRCode() {
        // When AndroidUtil.isCameraCanUse reports false, the toast_open_permission message is
        // shown instead of opening the scanner.
        if (AndroidUtil.isCameraCanUse()) {
            Intent intent = new Intent(mContext, CaptureActivity.class);
            // Pins the intent to this package, so CaptureActivity is resolved only within it.
            intent.setPackage("com.draberen.smarthome.app.main");
            // Started through the hosting activity with MainActivity.REQUEST_CODE_SCAN_QRCODE, so
            // the scan result arrives in the activity's onActivityResult, not in this fragment's.
            getActivity().startActivityForResult(intent, MainActivity.REQUEST_CODE_SCAN_QRCODE);
        } else {
            ToastShowUtil.showSmartisanToast(mContext, R.string.toast_open_permission, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sets the data, attaches the empty view and only then notifies, so the ListView chooses
     * between rows and the empty view after the new data is in place.
     */
    private void updateDeviceList() {
        List<IItem> devicesList = getDeviceList();
        ProductsBaseAdapter adapter = (ProductsBaseAdapter)mProductsList.getAdapter();
        adapter.setData(devicesList);
        setListEmptyView();
        adapter.notifyDataSetChanged();
    }

    private List<IItem> getDeviceList() {
        List<IItem> deviceList = new ArrayList<>();
        List<ChxDevice> chxDeviceList = ChxDeviceManager.getInstance().getAllDevices();
        for(ChxDevice dev: chxDeviceList) {
            LogUtil.d("getDevice mac:" + dev.getMacAddress() + "; state:" + dev.isConnected());

            // The casts below depend on buildDevice returning an AirPurifierDevice for A3XX
            // product ids and a HumidifierDevice for H3XX ids.
            AbstractDevice abstractDev = AbstractDevice.buildDevice(dev);

            if (ChxUtils.isA3XX(dev.getProductId())) {
                AirPurifierDevice airPurifierDevice = (AirPurifierDevice)abstractDev;
                deviceList.add(new AirPurifierItem(airPurifierDevice));
            } else if (ChxUtils.isH3XX(dev.getProductId())){
                HumidifierDevice humidifierDevice = (HumidifierDevice)abstractDev;
                deviceList.add(new HumidifierItem(humidifierDevice));
            } else {
                // Any other product id falls back to a generic DeviceItem filled with the
                // wrapper's name, id, power state, connection state and MAC address.
                DeviceItem deviceItem = new DeviceItem(abstractDev.getName(), abstractDev.getDeviceId());
                deviceItem.setSwitch(abstractDev.isPowerOn());
                deviceItem.setConnectState(abstractDev.getConnectionState());
                deviceItem.setMacAdd(abstractDev.getMacAddress());
                deviceList.add(deviceItem);
            }
        }
        return deviceList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.products_empty_btn:
                startLinkModules();
                break;
            default:
                break;
        }
    }

    private void syncDevice() {
        ChxRestful.getInstance().startSyncDeviceList(mSyncDeviceCallback);
    }

    private void startLinkModules() {
        ChxAccountManager accountManager = ChxAccountManager.getInstance();
        // Signed-in users go straight to product selection; the others get a login screen, and
        // product selection is not opened for them.
        if(accountManager.hasSingIn()) {
            SelectProductTypeActivity.start(getContext());
        } else {
            Intent intent = new Intent();
            // The OAuth login screen is chosen only when both LoginApi checks pass; otherwise the
            // login/register screen is used.
            if (LoginApi.isCloudSyncSupport(mContext)
                    && LoginApi.isSmartisanCloudLogin(mContext)) {
                intent.setClass(mContext, OAuthLoginActivity.class);
            } else {
                intent.setClass(mContext, LoginRegisterActivity.class);
            }
            startActivity(intent);
        }

        // Runs in both branches, after the chosen activity has been started.
        ActivitySwitchUtil.enterModule(getActivity());
    }

    private void setListEmptyView() {
        // The empty view is set only on the first call; later calls leave the same view in place.
        if (mProductsList.getEmptyView() == null) {
            mProductsList.setEmptyView(mEmptyView);
        }
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so updateDeviceList can touch the
     * adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateListEvent(UpdateListEvent event) {
        LogUtil.d("onUpdateListEvent");
        updateDeviceList();
    }

}
