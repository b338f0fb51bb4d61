/*
 * Shows one home's name and members, and lets the user rename the home, delete it, remove members,
 * invite members and open its device list. The home passed to newInstance is only a seed: onResume
 * refetches it by id through HomeManager, and the result replaces mHomeBean. refreshView then
 * pushes the fetched home into the name field and the member adapter, or leaves the screen if the
 * server returned no home. Member removal and a refreshing rename both go back through the same
 * fetch, so the view mirrors the server. Child screens replace the activity's
 * home_fragment_container and add a back-stack entry, and any edited name is sent in onDetach.
 */
package com.draberen.smarthome.app.main.profile.home;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.lib.smartdevicev2.account.ChxAccount;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxAccountManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.HomeManager;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.request.ModifyHome;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response.HomeListResponse;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.lib.style.widget.BaseFragment;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class HomeDetailFragment extends BaseFragment
        implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {


    /**
     * DeleteHomeDialogFragment looks this fragment up by this tag to call deleteHome.
     */
    public static final String TAG = "HomeDetailFragment";
    public static final String BUNDLE_HOME_KEY = "home";
    private Context mContext = null;
    /**
     * Starts as the argument copy and is replaced by each successful fetch. It can become null if
     * the server returns no home.
     */
    private HomeListResponse.HomeBean mHomeBean = null;
    private ListView mHomeList = null;
    private MemberListAdapter mAdapter = null;
    /**
     * Used only to tell which member row belongs to the signed-in user.
     */
    private ChxAccount mAccount = null;
    private EditText mEdtHomeName = null;
    private TitleBarCustom mTitleBar;

    /**
     * homeBean must be non-null and carry an id, because onResume fetches the home by that id. It
     * is kept in the arguments bundle. The account is read in onCreate and used to label the
     * current user in the list.
     */
    public static HomeDetailFragment newInstance(HomeListResponse.HomeBean homeBean) {
        HomeDetailFragment fragment = new HomeDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_HOME_KEY, homeBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHomeBean = (HomeListResponse.HomeBean) getArguments().getSerializable(BUNDLE_HOME_KEY);
        mAccount = ChxAccountManager.getInstance().getAccount();
        // The context and account are captured here, before onCreateView builds the adapter with
        // mContext.
        mContext = getContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on every resume means that returning from the invitation or device screens
        // shows current data.
        syncHomeInfo(mHomeBean);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_detail, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        view.findViewById(R.id.tv_delete_home).setOnClickListener(this);
        view.findViewById(R.id.tv_device_list).setOnClickListener(this);
        mAdapter = new MemberListAdapter(mContext);
        mHomeList = view.findViewById(R.id.home_member_list);
        mHomeList.setAdapter(mAdapter);
        mHomeList.setOnItemClickListener(this);
        mHomeList.setOnItemLongClickListener(this);
        mEdtHomeName = view.findViewById(R.id.home_detail_edt_name);
        mTitleBar = view.findViewById(R.id.home_detail_title);
        initTitleBar();
    }

    private void initTitleBar() {
        mTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToHomeList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_delete_home) {
            // The dialog is shown through the activity's fragment manager. It later finds this
            // fragment by TAG, so OK only takes effect if this fragment is registered under that
            // tag.
            DeleteHomeDialogFragment.newInstance(mHomeBean).show(getActivity().getSupportFragmentManager(),
                    DeleteHomeDialogFragment.TAG);
        } else if (id == R.id.tv_device_list) {
            launchHomeDeviceList();
        }
    }

    private void launchHomeDeviceList() {
        HomeDevicesFragment homeDevicesFragment = HomeDevicesFragment.newInstance(mHomeBean);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        // DeleteHomeDeviceDialogFragment searches for the tag "HomeDevicesFragment". The four
        // animations cover enter and exit, plus the reverse pair played when the back stack pops.
        transaction.replace(R.id.home_fragment_container, homeDevicesFragment, "HomeDevicesFragment");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Adding to the back stack lets Back return to this screen, which then refetches in
        // onResume.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last item is the "add member" entry
        if (position == mAdapter.getCount() - 1) {
            // Example: with two members the adapter holds three rows, so only position 2 opens the
            // invitation screen.
            HomeInvitationFragment homeInvitationFragment = HomeInvitationFragment.newInstance(mHomeBean);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                    R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            transaction.replace(R.id.home_fragment_container, homeInvitationFragment, "HomeInvitationFragment");
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // The placeholder row returns false so the long press is not consumed and no removal
        // dialog appears. Member rows return true to consume it.
        if (position == mAdapter.getCount() - 1) {
            return false;
        }
        showMemberDialog(mAdapter.getItem(position));
        return true;
    }

    private void showMemberDialog(final HomeListResponse.HomeBean.UserListBean user) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.dialog_title_home_invite)
                .setMessage(R.string.dialog_message_remove_memeber)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the removal for this home and the chosen member's user_id. The
                        // result arrives in mRemoveMemberCallback.
                        HomeManager.getInstance().removeHomeMember(mHomeBean.getId(), user.getUser_id(),
                                mRemoveMemberCallback);
                    }
                })
                .setNegativeButton(R.string.cancel, null).create();
        alertDialog.show();
    }

    /**
     * Any response, whatever its status, triggers a refetch so the list shows the server's current
     * members. An error instead closes the progress dialog and shows the server's info text in a
     * toast.
     */
    private RESTfulCallback<ResponseBody> mRemoveMemberCallback = new RESTfulCallback<ResponseBody>() {
        @Override
        public void onStart() {
            showProgressDialog(getString(R.string.wait_delete_member));
        }

        @Override
        public void onResponse(int status, ResponseBody response) {
            syncHomeInfo(mHomeBean);
        }

        @Override
        public void onError(int code, String info) {
            dismissProgressDialog();
            ToastShowUtil.showSmartisanToast(mContext,
                    getString(R.string.toast_remove_member_failure, info), Toast.LENGTH_LONG);
        }
    };

    /**
     * The name is refreshed first, then the members. refreshMemberList handles the case where the
     * fetch returned no home.
     */
    private void refreshView() {
        refreshHomeInfo();
        refreshMemberList();
    }

    private void refreshMemberList() {
        if (mHomeBean != null) {
            mAdapter.setData(mHomeBean.getUser_list());
        } else {
            // A null home after a fetch is treated as the home having been removed, so the user is
            // told and sent back to the list.
            ToastShowUtil.showSmartisanToast(mContext, R.string.toast_home_has_removed, Toast.LENGTH_SHORT);
            backToHomeList();
        }
    }

    private void refreshHomeInfo() {
        if (mHomeBean != null) {
            mEdtHomeName.setText(mHomeBean.getName());
        }
    }

    /**
     * Called from DeleteHomeDialogFragment. Only HTTP 200 counts as success and pops back to the
     * list. Any other status, or an error, keeps the user here with a toast and a log entry naming
     * the home id.
     */
    public void deleteHome(final HomeListResponse.HomeBean homeBean) {
        HomeManager.getInstance().delete(homeBean.getId(), new RESTfulCallback() {
            @Override
            public void onStart() {
                showProgressDialog(getString(R.string.wait_delete_member));
            }

            @Override
            public void onResponse(int status, Object response) {
                dismissProgressDialog();
                if (status == HttpURLConnection.HTTP_OK) {
                    backToHomeList();
                } else {
                    ToastShowUtil.showSmartisanToast(mContext,
                            getString(R.string.toast_delete_failure_status, String.valueOf(status)),
                            Toast.LENGTH_SHORT);
                    LogUtil.e("Delete home failure, home_id:" + homeBean.getId());
                }
            }

            @Override
            public void onError(int code, String info) {
                dismissProgressDialog();
                ToastShowUtil.showSmartisanToast(mContext,
                        getString(R.string.toast_delete_home_error, String.valueOf(code)), Toast.LENGTH_SHORT);
                LogUtil.e("Delete home error, home_id:" + homeBean.getId()
                        + "; code: " + code + "; info:" + info);
            }
        });
    }


    /**
     * Passes false because this runs while detaching, when the view needs no refresh.
     * updateHomeName itself skips the request if the text is unchanged.
     */
    private void saveHomeName() {
        String newName = mEdtHomeName.getText().toString();
        updateHomeName(newName, false);
    }

    private void backToHomeList() {
        // The back stack is popped only while the list fragment is still registered, so the pop
        // lands on it. Otherwise the stack is left alone and an error is logged.
        if (getActivity().getSupportFragmentManager().findFragmentByTag("HomeListFragment") != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            LogUtil.e("Can't find the fragment:" + "HomeListFragment");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Sending the name here means any edit to the name field is submitted whenever the
        // fragment detaches.
        saveHomeName();
    }

    /**
     * Does nothing when there is no home or the new name equals the stored one; TextUtils.equals
     * treats two nulls as equal. Example: stored "Home" and field "Home" send no request, while
     * field "Flat" sends one update whose ModifyHome carries only the name. needRefreshView
     * chooses whether a 200 reply triggers a refetch.
     */
    public void updateHomeName(String newName, final boolean needRefreshView) {
        if (mHomeBean == null || TextUtils.equals(newName, mHomeBean.getName())) {
            return;
        }
        ModifyHome modifyHome = new ModifyHome();
        modifyHome.setName(newName);
        HomeManager.getInstance().update(mHomeBean.getId(), modifyHome, new RESTfulCallback<ResponseBody>() {
            @Override
            public void onStart() {
                showProgressDialog();
            }

            @Override
            public void onResponse(int status, ResponseBody response) {
                dismissProgressDialog();
                if (status == HttpURLConnection.HTTP_OK) {
                    if (needRefreshView) {
                        syncHomeInfo(mHomeBean);
                    }
                } else {
                    ToastShowUtil.showSmartisanToast(mContext,
                            mContext.getString(R.string.toast_edit_failure, String.valueOf(status)), Toast.LENGTH_SHORT);
                    LogUtil.e("Edit home failure, home_id:" + mHomeBean.getId() + "; status: " + status);
                }
            }

            @Override
            public void onError(int code, String info) {
                dismissProgressDialog();
                ToastShowUtil.showSmartisanToast(mContext,
                        mContext.getString(R.string.toast_edit_home_failure, String.valueOf(code)), Toast.LENGTH_SHORT);
                LogUtil.e("Edit home error, home_id:" + mHomeBean.getId() + "; code:" + code + "; info:" + info);

            }
        });
    }

    /**
     * homeBean must be non-null, and only its id is used. The reply replaces mHomeBean even when
     * it is null, and refreshView then decides whether to stay on this screen. An error only
     * closes the progress dialog, leaving the current view as it was.
     */
    private void syncHomeInfo(HomeListResponse.HomeBean homeBean) {
        HomeManager.getInstance().getHome(homeBean.getId(), new RESTfulCallback<HomeListResponse.HomeBean>() {
            @Override
            public void onStart() {
                showProgressDialog();
            }

            @Override
            public void onResponse(int status, HomeListResponse.HomeBean response) {
                dismissProgressDialog();
                mHomeBean = response;
                refreshView();
                if (mHomeBean != null) {
                    LogUtil.d("refreshHomeInfo onResponse mHomeBean home name:"  +
                            mHomeBean.getName() + "; member count:" + mHomeBean.getUser_list().size());
                }
            }

            @Override
            public void onError(int code, String info) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Holds the member rows followed by one extra row that acts as the add-member entry. The
     * fragment's click handlers rely on that row always being last.
     */
    private class MemberListAdapter extends SmartisanBaseAdapter {
        private List<HomeListResponse.HomeBean.UserListBean> mData = new ArrayList<>();

        public MemberListAdapter(Context context) {
            super(context);
            mInflater = LayoutInflater.from(context);
        }

        public void setData(List<HomeListResponse.HomeBean.UserListBean> data) {
            // The data is copied into a new list, so the home's own user_list is not changed when
            // the placeholder is appended. The count is therefore always members plus one; for
            // example, zero members gives one row.
            List<HomeListResponse.HomeBean.UserListBean> tempList = new ArrayList<>();
            tempList.addAll(data);
            // Placeholder entry shown as the "add member" item
            HomeListResponse.HomeBean.UserListBean object = new HomeListResponse.HomeBean.UserListBean();
            // The id "-1" lets getItemId parse the placeholder like any member, which yields -1.
            object.setUser_id("-1");
            tempList.add(object);
            mData = tempList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public HomeListResponse.HomeBean.UserListBean getItem(int position) {
            return mData == null ? null : mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // User ids must be decimal strings, because Long.valueOf parses them.
            return mData == null ? 0 : Long.valueOf(mData.get(position).getUser_id());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolderHomeMember itemHolder;
            // View-holder pattern: child views are looked up once per inflated row and cached in
            // the tag for recycled rows.
            if (convertView == null) {
                itemHolder = new ItemHolderHomeMember();
                convertView = mInflater.inflate(R.layout.item_home_member, null);
                itemHolder.avatar = convertView.findViewById(R.id.tv_member_avatar);
                itemHolder.name = convertView.findViewById(R.id.tv_member_name);
                itemHolder.info = convertView.findViewById(R.id.tv_member_info);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolderHomeMember) convertView.getTag();
            }

            // A recycled row may have been either kind before, so each branch sets the info
            // visibility explicitly.
            if (position == getCount() - 1) {
                itemHolder.avatar.setImageResource(R.drawable.btn_add_round);
                itemHolder.name.setText(R.string.add_home_memeber);
                itemHolder.info.setVisibility(View.GONE);
            } else {
                HomeListResponse.HomeBean.UserListBean user = getItem(position);
                String nickname;
                // The account's numeric id is turned into a string to compare with the member's
                // string id. A match shows the "myself" label, and any other member shows its raw
                // user id.
                if (TextUtils.equals(String.valueOf(mAccount.getXLink_user_id()), user.getUser_id())) {
                    nickname = mContext.getString(R.string.myself);
                } else {
                    nickname = user.getUser_id();
                }
                itemHolder.avatar.setImageResource(R.drawable.member_default_avatar);
                itemHolder.name.setText(nickname);
                itemHolder.info.setVisibility(View.VISIBLE);
            }
            // The row configured above is handed to the base adapter's getView, and that call's
            // result is returned.
            return super.getView(position, convertView, parent);
        }
    }
}
