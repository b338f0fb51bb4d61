/*
 * Shows the account's avatar, nickname and phone number, and offers a logout button. The account
 * is handed in through newInstance. updateUserInfo reads it both when the view is built and on
 * each onResume, so returning to the screen refreshes the views from the same ChxAccount object.
 * Tapping logout opens a confirmation dialog unless AndroidUtil reports a click just happened.
 * Confirming calls ChxRestful's logout, stores a mall-reload flag in shared preferences and
 * finishes the host activity.
 */
package com.draberen.smarthome.app.main.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.lib.smartdevicev2.account.ChxAccount;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.style.dialog.DialogFactory;
import com.draberen.smarthome.lib.style.widget.BaseFragment;
import com.draberen.smarthome.lib.style.widget.SettingItemText;
import com.draberen.smarthome.libcommonutil.utils.AndroidUtil;
import com.draberen.smarthome.libcommonutil.utils.SharedPreferenceUtil;
import com.squareup.picasso.Picasso;

public class ProfileDetailFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "ProfileDetailFragment";

    private ChxAccount mAccount = null;
    private View mRoot;
    private ImageView mAvatar;
    private TextView mName;
    private TextView mBtnLogout = null;
    private SettingItemText mPhoneNumber;

    /**
     * The account is kept in a field, not in the arguments bundle, so the fragment must be created
     * through this method. updateUserInfo skips the refresh while mAccount is null.
     */
    public static ProfileDetailFragment newInstance(ChxAccount account) {
        ProfileDetailFragment f = new ProfileDetailFragment();
        f.mAccount = account;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        mRoot = inflater.inflate(R.layout.profile_detail_fragment, container, false);
        findView();
        // Must follow findView, because initView calls updateUserInfo, which writes into the views
        // found there.
        initView();
        return mRoot;
    }

    private void findView() {
        mAvatar = (ImageView) myFindView(R.id.profile_detail_avatar_content);
        mName = (TextView) myFindView(R.id.profile_detail_name);
        mBtnLogout = (TextView) myFindView(R.id.profile_detail_logout);
        mPhoneNumber = (SettingItemText) myFindView(R.id.profile_detail_phone_number);
    }

    /**
     * Searches only this fragment's inflated layout, so it works only after onCreateView has set
     * mRoot.
     */
    private View myFindView(int id) {
        return mRoot.findViewById(id);
    }

    private void initView() {
        updateUserInfo();
        mBtnLogout.setOnClickListener(this);
    }

    private void updateUserInfo() {
        if (mAccount == null) {
            return;
        }
        String photoURL = mAccount.getPhotoURL();
        // Picasso loads the photo URL asynchronously into the avatar and shows the default avatar
        // drawable if loading fails.
        Picasso.with(mContext).load(photoURL)
                .error(mContext.getResources().getDrawable(R.drawable.setting_avatar_default))
                .into(mAvatar);
        String nickName = mAccount.getNickname();
        // A null or empty nickname becomes an empty string, so setText never receives null.
        mName.setText(TextUtils.isEmpty(nickName) ? "" : nickName);
        mPhoneNumber.setSubTitle(mAccount.getPhone());

    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display this repeats the refresh already done in onCreateView.
        updateUserInfo();
    }

    private void backToProfile() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.profile_detail_logout) {
            // When a click was just registered, the tap is ignored and no dialog opens.
            if (!AndroidUtil.isUserJustClicked()) {
                DialogFactory.buildMenuDialog(getActivity())
                        .setPositiveButton(
                                mContext.getString(R.string.quit), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ChxRestful.getInstance().logout();
                                        SharedPreferenceUtil.saveMallReload(getContext(), true);
                                        // When the host is ProfileDetailActivity, its overridden
                                        // finish also calls ActivitySwitchUtil.exitSub.
                                        getActivity().finish();
                                    }
                                })
                        .setTitle(mContext.getString(R.string.confirm_logout))
                        .setPositiveRedBg(true)
                        .show();
            }
        }
    }
}
