/*
 * Shows the signed-in account's homes in a list and opens a detail screen for one of them. The
 * list is fetched again through HomeManager on every resume, and on every HomeUpdateEvent received
 * while the fragment is started. Each 200 response replaces the adapter's data. Tapping a row, or
 * creating a new home and then querying it by id, both end in openHome, which swaps
 * HomeDetailFragment into the activity's container and adds a back-stack entry. The nested adapter
 * builds rows through a view holder and leaves row backgrounds to SmartisanBaseAdapter.
 */
package com.draberen.smarthome.app.main.profile.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.lib.smartdevicev2.eventbus.HomeUpdateEvent;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxAccountManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.HomeManager;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response.Home;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response.HomeListResponse;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeListFragment extends Fragment implements View.OnClickListener,
    AdapterView.OnItemClickListener {

    /**
     * Public tag; PickNoHostDevicesFragment looks this fragment up by it in the activity's support
     * fragment manager.
     */
    public static final String TAG = "HomeListFragment";

    private TitleBarCustom mTitleBar;
    private ListView mHomeList = null;
    private HomeListAdapter mAdapter = null;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the adapter built in initView gets a context; onCreate runs before onCreateView,
        // so this is set by then.
        mContext = getContext();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration spans onStart to onStop, so HomeUpdateEvents posted while the fragment is
        // stopped are not delivered here; the fetch in onResume covers that gap when the screen
        // comes back.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume also reloads the list when the detail screen is popped off the
        // back stack.
        fetchHomeList();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_list, container, false);
        initView(rootView);
        return rootView;
    }

    /**
     * ThreadMode.MAIN delivers on the UI thread, so the fetch and the later adapter update start
     * there whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeUpdateEvent(HomeUpdateEvent event) {
        LogUtil.d("onHomeUpdateEvent");
        fetchHomeList();
    }

    private void initView(View view) {
        // The fragment itself is the button's listener; onClick dispatches on the view id.
        view.findViewById(R.id.btn_create_home).setOnClickListener(this);
        mAdapter = new HomeListAdapter(mContext);
        mHomeList = (ListView) view.findViewById(R.id.home_list);
        mHomeList.setAdapter(mAdapter);
        mHomeList.setOnItemClickListener(this);
        mTitleBar = (TitleBarCustom) view.findViewById(R.id.home_list_tilte);
        initTitleBar();
    }

    private void initTitleBar() {
        mTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title bar's left button closes the whole hosting activity, not just this
                // fragment.
                getActivity().finish();
            }
        });

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_create_home) {
            // The create button always passes this fixed name; there is no input step.
            createHome("我的家庭");
        }
    }

    public void createHome(String name) {
        HomeManager.getInstance().insert(name, new RESTfulCallback<Home>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(int statusCode, Home home) {
                if (statusCode == 200) {
                    // On 200 the new home is fetched again by id, and mQueryHomeBean opens its
                    // detail screen; other status codes and errors are dropped without feedback.
                    HomeManager.getInstance().getHome(home.getId(), mQueryHomeBean);
                }
            }

            @Override
            public void onError(int statusCode, String errorMsg) {

            }
        });
    }

    /**
     * 查询home返回接口
     */
    private RESTfulCallback<HomeListResponse.HomeBean> mQueryHomeBean = new RESTfulCallback<HomeListResponse.HomeBean>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onResponse(int statusCode, HomeListResponse.HomeBean response) {
            // Only a 200 response opens the home; anything else leaves the list screen as it is.
            if (statusCode == 200) {
                openHome(response);
            }
        }

        @Override
        public void onError(int statusCode, String errorMsg) {
        }
    };

    private void updateHomeList(List<HomeListResponse.HomeBean> homes) {
        // The adapter keeps this list reference and redraws; a null list shows as empty because
        // getCount returns 0 for it.
        mAdapter.setData(homes);
    }

    private void fetchHomeList() {
        // With no account nothing is fetched, and the list keeps whatever it last showed.
        if (ChxAccountManager.getInstance().getAccount() != null) {
            HomeManager.getInstance()
                .getHomeList(new RESTfulCallback<List<HomeListResponse.HomeBean>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onResponse(int statusCode, List<HomeListResponse.HomeBean> homes) {
                        // Non-200 responses and errors leave the current rows untouched.
                        if (statusCode == 200) {
                            updateHomeList(homes);
                        }
                    }

                    @Override
                    public void onError(int statusCode, String errorMsg) {

                    }
                });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position comes from the ListView and indexes the same list whose size getCount
        // reports.
        HomeListResponse.HomeBean itemAtPosition = mAdapter.getItem(position);
        openHome(itemAtPosition);
    }

    /**
     * 打开家庭界面
     *
     * @param itemAtPosition
     */
    private void openHome(HomeListResponse.HomeBean itemAtPosition) {
        // A callback can arrive after the fragment is detached; without an activity there is no
        // fragment manager to open the screen in, so the request is dropped.
        if (getActivity() == null) {
            return;
        }
        HomeDetailFragment fragment = HomeDetailFragment.newInstance(itemAtPosition);

        FragmentTransaction transaction =
            getActivity().getSupportFragmentManager().beginTransaction();
        // Replace whatever is in the fragment_container view with this fragment,
        // and add the transaction to the back stack
        transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
            R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        // The tag lets other fragments find the detail screen by name.
        transaction.replace(R.id.home_fragment_container, fragment, "HomeDetailFragment");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // With a null back-stack name, pressing back pops this transaction and restores the home
        // list.
        transaction.addToBackStack(null);

        // Commit the transaction
        transaction.commit();
    }

    /**
     * Feeds HomeBean rows to the ListView; getView fills the holder and then calls the base class
     * to set the background for the position.
     */
    static class HomeListAdapter extends SmartisanBaseAdapter {

        private List<HomeListResponse.HomeBean> mData = new ArrayList<>();
        /**
         * Matches create_time text with a literal T, milliseconds and a quoted trailing Z. Because
         * the Z is quoted, the parsed time uses the formatter's default time zone.
         */
        private SimpleDateFormat simpleDateFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        public HomeListAdapter(Context context) {
            super(context);
        }

        public void setData(List<HomeListResponse.HomeBean> data) {
            // The list is stored as passed, and the ListView refreshes from it.
            mData = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public HomeListResponse.HomeBean getItem(int i) {
            return mData == null ? null : mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are the home's create_time in epoch milliseconds. If parsing fails, the
            // position is used instead; for example, row 3 with an unparsable time gets id 3.
            return mData == null ? 0 : converToLong(getItem(i).getCreate_time(), i);
        }

        /**
         * Returns defaultValue only on ParseException.
         */
        private long converToLong(String create_time, long defaultValue) {
            try {
                return simpleDateFormat.parse(create_time).getTime();
            } catch (ParseException e) {
                LogUtil.e("converToLong happen exception:" + e);
                return defaultValue;
            }
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ItemHolderHomeList holder = null;

            // A new row is inflated and its four TextViews are cached in a holder stored as the
            // view's tag; recycled rows read that holder back.
            if (convertView == null) {
                holder = new ItemHolderHomeList();
                convertView = mInflater.inflate(R.layout.item_home_list, null);
                holder.homeName = (TextView) convertView.findViewById(R.id.tv_home_name);
                holder.member01 = (TextView) convertView.findViewById(R.id.tv_member01);
                holder.member02 = (TextView) convertView.findViewById(R.id.tv_member02);
                holder.member03 = (TextView) convertView.findViewById(R.id.tv_member03);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolderHomeList) convertView.getTag();
            }

            HomeListResponse.HomeBean bean = getItem(i);
            holder.homeName.setText(bean.getName());
            // Recycled rows may still hold another home's members, so all three slots are cleared
            // before filling.
            holder.member01.setText("");
            holder.member02.setText("");
            holder.member03.setText("");

            // Show at most the first three members
            for (int j = 0; j < bean.getUser_list().size(); j++) {
                // Only indexes 0 to 2 fill member slots; for example, a home with five users shows
                // the first three user ids and the loop stops at j = 3.
                if (j > 2) {
                    break;
                }
                HomeListResponse.HomeBean.UserListBean userListBean =
                    bean.getUser_list().get(j);
                switch (j) {
                    case 0:
                        holder.member01.setText(userListBean.getUser_id());
                        break;
                    case 1:
                        holder.member02.setText(userListBean.getUser_id());
                        break;
                    case 2:
                        holder.member03.setText(userListBean.getUser_id());
                        break;
                }
            }

            // The base getView sets the row background from the position and returns the same
            // view.
            return super.getView(i, convertView, viewGroup);
        }
    }


}
