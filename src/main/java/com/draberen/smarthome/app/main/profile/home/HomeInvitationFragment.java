/*
 * Asks the server for an invite to one home with a fixed role, authority and mode and an expiry
 * twelve days ahead, written as a UTC timestamp. The reply's invite id is stored in mInviteCode
 * and, together with the home id, encoded by refreshInviteQRCode into a bitmap in the image view.
 * onResume only sends a request while no invite id is stored, and an error clears the id so the
 * next resume tries again.
 */
package com.draberen.smarthome.app.main.profile.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ParseException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.google.zxing.encoding.EncodingHandler;
import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.lib.smartdevicev2.QRCode.HomeInviteQRCode;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxAccountManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.HomeManager;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.request.InviteUser;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response.HomeListResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response.InviteUserResponse;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Requests an invite for one home and shows it as a QR code. mHomeBean is read in onCreate from
 * the arguments that newInstance sets.
 */
public class HomeInvitationFragment extends Fragment {
    public static final String TAG = "HomeInvitationFragment";
    public static final String BUNDLE_HOME_KEY = "home";
    private HomeListResponse.HomeBean mHomeBean = null;
    /**
     * Once a 200 reply sets it, it stays set for the life of this instance, which keeps onResume
     * from requesting again. onError puts it back to null.
     */
    private String mInviteCode = null;
    private Context mContext = null;
    private ImageView mQRCode = null;
    private TitleBarCustom mTitleBar;


    public static HomeInvitationFragment newInstance(HomeListResponse.HomeBean home) {
        HomeInvitationFragment fragment = new HomeInvitationFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_HOME_KEY, home);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        //Return the root view
        View view = inflater.inflate(R.layout.fragment_home_invitation, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHomeBean = (HomeListResponse.HomeBean) getArguments().getSerializable(BUNDLE_HOME_KEY);
        mContext = getContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        // TextUtils.isEmpty treats null and an empty string alike, so both lead to a new request.
        if (TextUtils.isEmpty(mInviteCode)) {
            getInviteQRCode(mHomeBean.getId());
        }
    }

    private void initView(View root) {
        mQRCode = (ImageView) root.findViewById(R.id.iv_invite_qr_code);
        mTitleBar = (TitleBarCustom) root.findViewById(R.id.home_invitation_title);
        initTitleBar();
    }

    private void initTitleBar(){
        mTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToHomeDetail();
            }
        });
    }

    /**
     * Pops the top back-stack entry only when a fragment tagged HomeDetailFragment exists;
     * otherwise it logs and the screen stays.
     */
    private void backToHomeDetail(){
        if(getActivity().getSupportFragmentManager().findFragmentByTag("HomeDetailFragment")!=null){
            getActivity().getSupportFragmentManager().popBackStack();
        }else{
            LogUtil.e("Can't find the fragment:HomeListFragment");
        }
    }

    private void getInviteQRCode(String homeId) {
        ChxAccountManager.getInstance().getAccount();
        long currentTime = System.currentTimeMillis();
        // 12 * 86400 * 1000 = 1,036,800,000 ms, twelve days of 86,400 seconds. It is computed in
        // int, stays below the int limit, and is then added to the long time.
        long acceptableMaxExpirationTime = currentTime + 12 * 86400 * 1000;//12 days
        InviteUser user = new InviteUser();
        user.setRole("2");
        user.setAuthority("RW");
        // The pattern ends in a literal 'Z' and dateToString formats in UTC, so the suffix
        // matches; for example, millisecond 0 becomes 1970-01-01T00:00:00.000Z.
        user.setExpire_time(
                longToString(acceptableMaxExpirationTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
        user.setMode("2");


        // The reply goes to the shared inviteByQRCode callback, which writes mInviteCode.
        HomeManager.getInstance().inviteHomeUser(
                homeId, user, inviteByQRCode);
    }

    /**
     * Wraps the millisecond count in a Date and passes formatType unchanged to SimpleDateFormat.
     */
    public static String longToString(long currentTime, String formatType) throws ParseException {
        Date dateOld = new Date(currentTime); // 根据long类型的毫秒数生命一个date类型的时间
        String sDateTime = dateToString(dateOld, formatType); // 把date类型的时间转换为string
        return sDateTime;
    }

    private static String dateToString(Date data, String formatType) {
        // Each call makes its own formatter, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared between callers. Without setTimeZone the device's local zone
        // would be used.
        SimpleDateFormat format = new SimpleDateFormat(formatType);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(data);
    }

    private RESTfulCallback<InviteUserResponse> inviteByQRCode = new RESTfulCallback<InviteUserResponse>() {
        @Override
        public void onStart() {

        }

        @Override
        public void onResponse(int code, InviteUserResponse data) {
            // Only a 200 stores the id and draws the code. Other codes change nothing, so
            // mInviteCode stays empty and the next onResume asks again.
            if (code == 200) {
                mInviteCode = data.getInvite_id();
                refreshInviteQRCode(mHomeBean, mInviteCode);
            }
        }

        @Override
        public void onError(int code, String msg) {
            mInviteCode = null;
        }
    };

    /**
     * The QR payload is HomeInviteQRCode.toString() after the home id and invite id are set; an
     * empty payload shows a toast instead of an image.
     */
    private void refreshInviteQRCode(HomeListResponse.HomeBean home, String inviteCode) {
        HomeInviteQRCode inviteQRCode = new HomeInviteQRCode();
        inviteQRCode.setHomeID(home.getId());
        inviteQRCode.setInviteID(inviteCode);
        String responseString = inviteQRCode.toString();

        if (!TextUtils.isEmpty(responseString)) {
            Bitmap qrCode = null;
            try {
                // 500 is the size argument given to the encoder. On WriterException the error is
                // logged, qrCode stays null and the image view keeps its current picture.
                qrCode = EncodingHandler.createQRCode(responseString, 500);
            } catch (WriterException e) {
                e.printStackTrace();
                LogUtil.e("refresh QRCode failure, e:" + e);
            }
            if (qrCode != null) {
                mQRCode.setImageBitmap(qrCode);
            }
        } else {
            ToastShowUtil.showSmartisanToast(mContext, R.string.toast_qrcode_build_failure, Toast.LENGTH_SHORT);
        }

    }
}
