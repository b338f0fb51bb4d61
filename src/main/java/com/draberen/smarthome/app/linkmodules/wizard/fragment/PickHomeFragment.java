/*
 * Lets the user pick one of the account's homes and adds the device with the given MAC address to
 * it, then closes the activity. Each resume asks HomeManager for the home list, and a 200 reply
 * both stores the HomeBean list and fills the single-choice list with one unchecked row per home,
 * in the same order. The bottom button's label and enabled state come from refreshView, which runs
 * when the view is built and again on every check. Because the stored list and the rows share
 * indices, getCheckItem maps the checked row back to its HomeBean by position.
 */
package com.draberen.smarthome.app.linkmodules.wizard.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.smarthome.app.linkmodules.R;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxAccountManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.HomeManager;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response.HomeListResponse;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.draberen.smarthome.lib.style.bean.ItemCheck;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.lib.style.widget.BaseFragment;
import com.draberen.smarthome.lib.style.widget.SingleItemCheckList;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class PickHomeFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "PickHomeFragment";
    private Context mContext;
    private HomeListAdapter mAdapter = null;
    private String mMacAddress = null;
    private SingleItemCheckList mHomeList;
    private TextView mBtnAddHome = null;
    List<HomeListResponse.HomeBean> mHomeItemList;
    private TitleBarCustom mTitleBar;

    /**
     * The MAC is kept only in this field and is read later by addHomeDevice to look the device up;
     * it is null if the caller passes null.
     */
    public static PickHomeFragment newInstance(String macAddress) {
        PickHomeFragment fragment = new PickHomeFragment();
        fragment.mMacAddress = macAddress;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here for the toasts shown from the request callbacks.
        mContext = getContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen reloads the homes. It runs after
        // onCreateView, so the first refreshView always finds no list data yet.
        fetchHomeList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pick_home, container, false);
        initView(v);
        refreshView();
        return v;
    }

    private void initView(View v) {
        mBtnAddHome = (TextView) v.findViewById(R.id.btn_complete);
        mBtnAddHome.setOnClickListener(this);
        mHomeList = (SingleItemCheckList) v.findViewById(R.id.home_list);
        mTitleBar = (TitleBarCustom) v.findViewById(R.id.link_module_fragment_pick_home_title_bar);
        initTitleBar();
    }

    private void initTitleBar() {
        mTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * Three states: no adapter yet keeps the layout's label and enables the button; an empty home
     * list shows the literal label and enables it so a tap just closes; otherwise the button reads
     * next and is enabled only while a row is checked.
     */
    private void refreshView() {
        if (mHomeList.getAdapter() == null) {
            mBtnAddHome.setEnabled(true);
        } else {
            if (mHomeList.getAdapter().getCount() == 0) {
                mBtnAddHome.setText("完成");
                mBtnAddHome.setEnabled(true);
            } else {
                mBtnAddHome.setText(R.string.btn_next);
                mBtnAddHome.setEnabled(getCheckItem() != null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Matches the no-adapter and empty cases of refreshView: with nothing to pick the tap
        // closes the activity, otherwise it tries to add the device.
        int id = v.getId();
        if (id == R.id.btn_complete) {
            ListAdapter adapter = mHomeList.getAdapter();
            if (adapter == null || adapter.getCount() == 0) {
                getActivity().finish();
            } else {
                addHomeDevice();
            }
        }
    }

    /**
     * Needs both a known device and a checked home; an unknown MAC shows a toast naming it and
     * stops, and with no checked row nothing is sent.
     */
    private void addHomeDevice(){
        ChxDevice device = ChxDeviceManager.getInstance().getDevice(mMacAddress);
        HomeListResponse.HomeBean check = getCheckItem();

        if (device == null) {
            ToastShowUtil.showSmartisanToast(mContext, getString(R.string.toast_device_not_exist, mMacAddress), Toast.LENGTH_SHORT);
            return;
        }

        if(check!=null){
            // Sends the home's id and the device's id; the reply is handled by
            // mAddHomeDeviceCallback, which closes the activity.
            HomeManager.getInstance().addDevice(check.getId(), device.getDeviceId(), mAddHomeDeviceCallback);
        }
    }


    /**
     * Returns the first checked row's home by index, for example rows [A unchecked, B checked]
     * give mHomeItemList.get(1); null when there is no adapter or no row is checked. It relies on
     * each adapter item being an ItemCheck and on mHomeItemList having the same order as the rows.
     */
    private HomeListResponse.HomeBean getCheckItem(){
        ListAdapter adapter = mHomeList.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (((ItemCheck) adapter.getItem(i)).isChecked) {
                    return mHomeItemList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Builds one unchecked row per home from its name, in list order, which is what keeps row
     * positions and mHomeItemList indices aligned.
     */
    private void updateHomeList(List<HomeListResponse.HomeBean> homeList) {
        List<ItemCheck> mdatas = new ArrayList<>();
        for (HomeListResponse.HomeBean homeBean : homeList) {
            mdatas.add(new ItemCheck(homeBean.getName(), false));
        }
        mHomeList.init(mdatas, new SingleItemCheckList.OnItemCheckListener() {
            @Override
            public void onItemCheck(ItemCheck check, int position) {
                // Re-evaluates the button on each check, which is what enables next once a home is
                // picked.
                refreshView();
            }
        });
    }

    private void fetchHomeList() {
        // With no signed-in account no request is made, and the list keeps whatever it last
        // showed.
        if (ChxAccountManager.getInstance().getAccount() == null) {
            return;
        }

        HomeManager.getInstance().getHomeList(new RESTfulCallback<List<HomeListResponse.HomeBean>>() {
            @Override
            public void onStart() {
                // The dialog opened here is dismissed in both onResponse and onError.
                showProgressDialog();
            }

            @Override
            public void onResponse(int code, List<HomeListResponse.HomeBean> data) {
                dismissProgressDialog();
                // Only a 200 replaces the list; any other code keeps the previous items and tells
                // the user the device can't be added.
                if (code == HttpURLConnection.HTTP_OK) {
                    mHomeItemList = data;
                    updateHomeList(mHomeItemList);
                } else {
                    ToastShowUtil.showSmartisanToast(mContext, mContext.getString(R.string.toast_add_device_failure, String.valueOf(code)), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onError(int code, String msg) {
                dismissProgressDialog();
                ToastShowUtil.showSmartisanToast(mContext, mContext.getString(R.string.toast_add_device_failure, String.valueOf(code)), Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Any non-200 code shows a toast with that code, but the activity finishes either way; onError
     * does nothing, so the screen then stays open. A reply that comes after the user has left the
     * screen is dropped.
     */
    private RESTfulCallback<ResponseBody> mAddHomeDeviceCallback = new RESTfulCallback<ResponseBody>() {

        @Override
        public void onStart() {

        }

        @Override
        public void onResponse(int code, ResponseBody data) {
            if (getActivity() == null) {
                return;
            }
            if(HttpURLConnection.HTTP_OK != code){
                ToastShowUtil.showSmartisanToast(mContext, getString(R.string.toast_add_device_failure, String.valueOf(code)), Toast.LENGTH_LONG);
            }
            getActivity().finish();
        }

        @Override
        public void onError(int code, String message) {

        }
    };

    /**
     * Adapter over HomeBean items that shows each home's name in a reused row and derives row ids
     * from the create time.
     */
    static class HomeListAdapter extends BaseAdapter {
        private List<HomeListResponse.HomeBean> mData = new ArrayList<>();
        private LayoutInflater mInflater;
        /**
         * The Z is quoted, so it is matched as a literal character and the time is read in the
         * formatter's default time zone.
         */
        private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        public HomeListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Replaces the list reference rather than copying it; a null list makes getCount return 0.
         */
        public void setData(List<HomeListResponse.HomeBean> data) {
            mData = data;
            notifyDataSetChanged();
        }

        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        public HomeListResponse.HomeBean getItem(int position) {
            return mData == null ? null : mData.get(position);
        }

        public long getItemId(int position) {
            // The id is the create time in milliseconds; when the text can't be parsed the row's
            // position is used instead, so an unparseable time at position 2 gives id 2.
            return mData == null ? 0 : converToLong(mData.get(position).getCreate_time(),position);
        }

        private long converToLong(String timestamp, long defaultValue) {
            long result = defaultValue;
            try {
                result = simpleDateFormat.parse(timestamp).getTime();
            } catch (ParseException e) {
                LogUtil.e("converToLong happen exception:" + e);
            }
            return result;
        }


        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolderPickHome holder;
            View view;
            // A fresh row gets a new holder stored as its tag; a recycled row gets its holder back
            // from that tag.
            if (convertView == null) {
                holder = new ItemHolderPickHome();
                view = mInflater.inflate(R.layout.item_pick_home, null);
                holder.name = (TextView) view.findViewById(R.id.home_name);
                view.setTag(holder);
            } else {
                holder = (ItemHolderPickHome) convertView.getTag();
                view = convertView;
            }

            HomeListResponse.HomeBean note = getItem(position);

            holder.name.setText(note.getName());
            return view;
        }

    }
}
