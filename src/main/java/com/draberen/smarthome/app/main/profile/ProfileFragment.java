/*
 * Builds the profile screen: it inflates a layout, wires each row, and sends each tap to an
 * activity, a dialog, a clipboard copy or a browser view. Login state from ChxAccountManager
 * decides three things: which user header shows, whether the home row opens homes or login, and
 * whether the home count is fetched. updateAll refreshes user info, home count and the unread-log
 * badge on resume and whenever the fragment is unhidden. An EventBus subscription, live between
 * onStart and onStop, refreshes only the badge. onAttach must run before initViews, because the
 * update-check row reads its version from the ProfileParams obtained there.
 */
package com.draberen.smarthome.app.main.profile;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.common.share.ShareDialog;
import com.draberen.common.share.sharedata.ShareInfos;
import com.draberen.feedbackhelper.FeedbackActivity;
import com.draberen.oauth.LoginApi;
import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.app.main.account.LoginRegisterActivity;
import com.draberen.smarthome.app.main.account.OAuthLoginActivity;
import com.draberen.smarthome.app.main.profile.home.HomeMainActivity;
import com.draberen.smarthome.app.main.profile.log.LogActivity;
import com.draberen.smarthome.lib.smartdevicev2.account.ChxAccount;
import com.draberen.smarthome.lib.smartdevicev2.devicelogger.LogRepository;
import com.draberen.smarthome.lib.smartdevicev2.eventbus.DataPointUpdateEvent;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxAccountManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.util.Config;
import com.draberen.smarthome.lib.style.dialog.DialogFactory;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;
import com.draberen.smarthome.libcommonutil.utils.AndroidUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.libcommonutil.utils.UpdateUtil;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import smartisan.widget.ListContentItemText;

public class ProfileFragment extends Fragment {
    public static final String TAG = "ProfileFragment";

    private Context mContext;
    private View mMainView;

    /**
     * Two alternative user headers; updateUserInfo keeps one VISIBLE and the other GONE according
     * to login state.
     */
    private View mUserInfoHasLogIn;
    private View mUserInfoNotLogIn;
    private ImageView mUserInfoAvatar;
    private TextView mUserInfoNickName;
    private ListContentItemText mMall;
    private ListContentItemText mHome;
    private ListContentItemText mShare;
    private ListContentItemText mFeedback;
    private ListContentItemText mCheckUpdate;
    private ListContentItemText mClause;
    private ListContentItemText mWeChatOA;
    private ListContentItemText mWeBo;
    private ListContentItemText mWebSite;
    private ListContentItemText mLogOut;
    private TitleBarCustom mTitleBar;

    private DialogFactory.IMenuDialog mMenuDialogManager;
    /**
     * Obtained in onAttach; supplies the version subtitle and the home count shown on the home
     * row.
     */
    private ProfileParams mProfileParams;
    /**
     * Created on the first share tap and reused for every later tap.
     */
    private ShareDialog mShareDialog;

    private TextView mVersionName;

    public ProfileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is not attached here because the fragment machinery adds the returned view
        // itself; findViews must follow because it resolves every child through mMainView.
        mMainView = inflater.inflate(R.layout.main_profile_fragment, container, false);
        findViews();
        initViews();
        return mMainView;
    }

    /**
     * Runs on the main thread, so the title bar can be changed directly; it refreshes only the log
     * badge, not user info or home count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnDataPointUpdateEvent(DataPointUpdateEvent event) {
        updateLogState();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events arrive only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment shown again through show/hide gets no onResume, so unhiding runs the same
        // refresh that onResume does.
        if (!hidden) {
            updateAll();
        }
    }

    /**
     * Each step reads account or log state itself, so the three calls do not depend on each
     * other's order.
     */
    private void updateAll() {
        updateUserInfo();
        updateHomeNumber();
        updateLogState();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateAll();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for intents, resources, Picasso and the clipboard throughout the fragment's life.
        this.mContext = context;
        mMenuDialogManager = DialogFactory.buildMenuDialog(getActivity());
        // The version lookup can throw NameNotFoundException; it is only printed and attachment
        // continues.
        try {
            mProfileParams = ProfileParams.getInstance(this.mContext);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works only after onCreateView has assigned mMainView.
     */
    private View myFindView(int id) {
        return mMainView.findViewById(id);
    }

    private void findViews() {
        mUserInfoHasLogIn = myFindView(R.id.main_profile_main_userInfo_has_log_in);
        mUserInfoNotLogIn = myFindView(R.id.main_profile_main_userInfo_not_log_in);
        mUserInfoAvatar = (ImageView) myFindView(R.id.main_profile_main_avatar_content);
        mUserInfoNickName = (TextView) myFindView(R.id.main_profile_main_userInfo_has_log_in_userName);
        mMall = (ListContentItemText) myFindView(R.id.main_profile_main_mall);
        mHome = (ListContentItemText) myFindView(R.id.main_profile_main_home);
        mShare = (ListContentItemText) myFindView(R.id.main_profile_main_share);
        mFeedback = (ListContentItemText) myFindView(R.id.main_profile_main_feedback);
        mCheckUpdate = (ListContentItemText) myFindView(R.id.main_profile_main_checkUpdate);
        mClause = (ListContentItemText) myFindView(R.id.main_profile_main_clause);
        mWeChatOA = (ListContentItemText) myFindView(R.id.main_profile_main_wechatOA);
        mWeBo = (ListContentItemText) myFindView(R.id.main_profile_main_weiBo);
        mWebSite = (ListContentItemText) myFindView(R.id.main_profile_main_webSite);
        mLogOut = (ListContentItemText) myFindView(R.id.main_profile_main_logout);
        mVersionName = (TextView) myFindView(R.id.main_profile_version);
        // getVersion returns null if the lookup fails, and a TextView shows null as empty text.
        mVersionName.setText(getVersion());
        initTitleBar();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBarCustom) myFindView(R.id.profile_title_bar);
        // The right button opens the log list; updateLogState sets its background as the unread
        // badge.
        mTitleBar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent();
                intent.setClass(mContext, LogActivity.class);
                startActivity(intent);
                ActivitySwitchUtil.enterSub(getActivity());
            }
        });
        if (Config.DEBUG_OPERATION) {
            // Three taps on the title bar toggle the home entry
            mTitleBar.setOnClickListener(new View.OnClickListener() {
                // The count lives in the listener, so it persists across taps and resets only
                // after a toggle: taps 1 and 2 do nothing, tap 3 toggles and sets it back to 0.
                private int clickCount = 0;

                @Override
                public void onClick(View v) {
                    clickCount++;
                    if (clickCount >= 3) {
                        clickCount = 0;
                        // isShown is also false when an ancestor is hidden, so the toggle follows
                        // what is on screen, not only the row's own flag.
                        mHome.setVisibility(mHome.isShown() ? View.GONE : View.VISIBLE);
                    }
                }
            });
        }
    }

    private void initViews() {
        updateUserInfo();
        mUserInfoHasLogIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProfileDetailActivity();
            }
        });
        mUserInfoNotLogIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLogInActivity();
            }
        });
        mHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home screen needs an account, so a logged-out tap goes to login instead.
                if (isAccountSmartisanHasLogIn()) {
                    startHomeMainActivity();
                } else {
                    startLogInActivity();
                }

            }
        });
        updateHomeNumber();
        mFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFeedback();
            }

            private void startFeedback() {
                String backText = null;
                // The back_text extra is added only when the string resolves and is non-empty.
                Resources resources = getResources();
                if (resources != null)
                    backText = resources.getString(R.string.title_bar_back);
                final Intent feedback = new Intent();
                feedback.setClass(mContext, FeedbackActivity.class);
                feedback.putExtra("theme_style", "light");
                feedback.putExtra("app_name", getString(R.string.app_name));
                feedback.putExtra("package_name", mContext.getPackageName());
                if (!TextUtils.isEmpty(backText)) {
                    feedback.putExtra("back_text", backText);
                }
                startActivity(feedback);
                ActivitySwitchUtil.enterSub(getActivity());
            }
        });
        // The subtitle comes from the version name that ProfileParams cached when it was created.
        mCheckUpdate.setSubtitle(mProfileParams.getAppVersionName());
        mCheckUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateUtil.checkUpdate(getActivity(), true);
            }
        });
        mClause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LicenseActivity.class);
                mContext.startActivity(intent);
                ActivitySwitchUtil.enterSub(getActivity());
            }
        });
        mWeBo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyWeiBo();
            }
        });
        mWeChatOA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyWeChatOA();
            }
        });
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share text joins the promo string and the download address; every other
                // ShareInfos slot is null.
                if (mShareDialog == null) {
                    ShareInfos mShareInfo = new ShareInfos(getString(R.string.share_app_purifier_string) + getString(R.string.app_download_address), null, null, null, null, null, null, null, "YOUR_WECHAT_APP_ID");
                    mShareDialog = new ShareDialog(mContext, ShareDialog.ShareType.ONLY_TEXT, mShareInfo);
                    mShareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    mShareDialog.setShareCallback(new ShareDialog.ShareCallback() {
                        @Override
                        public void shareCallback(ComponentName name) {

                        }
                    });
                }
                mShareDialog.show();
            }
        });
        mWebSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOfficialWebSite();
            }
        });
        mLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel has no listener, so it only dismisses the dialog.
                new AlertDialog.Builder(mContext)
                        .setTitle(android.R.string.dialog_alert_title)
                        .setMessage(R.string.dialog_message_logout)
                        .setNegativeButton(R.string.cancel,
                                null)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Logging out then finishes the host activity, closing the
                                        // whole screen instead of redrawing the logged-out
                                        // profile.
                                        ChxRestful.getInstance().logout();
                                        getActivity().finish();
                                    }
                                })
                        .create().show();
            }
        });
    }

    private void startLogInActivity() {
        final Intent intent = new Intent();
        // The OAuth screen is used only when cloud sync is supported and cloud login is active;
        // any other combination uses the app's own login/register screen.
        if (LoginApi.isCloudSyncSupport(mContext) && LoginApi.isSmartisanCloudLogin(mContext)) {
            intent.setClass(mContext, OAuthLoginActivity.class);
        } else {
            intent.setClass(mContext, LoginRegisterActivity.class);
        }
        startActivity(intent);
        ActivitySwitchUtil.enterModule(getActivity());
    }

    private void startProfileDetailActivity() {
        final Intent intent = new Intent();
        intent.setClass(mContext, ProfileDetailActivity.class);
        startActivity(intent);
        ActivitySwitchUtil.enterSub(getActivity());
    }

    private void startHomeMainActivity() {
        Intent intent = new Intent(mContext, HomeMainActivity.class);
        // setPackage limits resolution to that package, in addition to the explicit class.
        intent.setPackage("com.draberen.smarthome");
        startActivity(intent);
    }

    private void startLogActivity() {
        Intent intent = new Intent(mContext, LogActivity.class);
        intent.setPackage("com.draberen.smarthome");
        startActivity(intent);
    }

    private boolean isAccountSmartisanHasLogIn() {
        return ChxAccountManager.getInstance().hasSingIn();
    }

    private void updateUserInfo() {
        boolean hasLogIn = isAccountSmartisanHasLogIn();
        LogUtil.d("hasLogIn : " + hasLogIn);
        if (hasLogIn) {
            mUserInfoHasLogIn.setVisibility(View.VISIBLE);
            mUserInfoNotLogIn.setVisibility(View.GONE);
            // The nickname is shown when it is non-empty; otherwise the phone number is shown in
            // its place.
            ChxAccount account = ChxAccountManager.getInstance().getAccount();
            String nickName = account.getNickname();
            mUserInfoNickName.setText(TextUtils.isEmpty(nickName) ? account.getPhone() : nickName);
            String avatrUrl = ChxAccountManager.getInstance().getAccount().getPhotoURL();
            // Picasso loads the photo URL asynchronously and falls back to the default avatar
            // drawable if the load fails.
            Picasso.with(mContext)
                    .load(avatrUrl)
                    .error(mContext.getResources().getDrawable(R.drawable.setting_avatar_default))
                    .into(mUserInfoAvatar);
        } else {
            mUserInfoHasLogIn.setVisibility(View.GONE);
            mUserInfoNotLogIn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the configured account name on the clipboard under label wx_id and confirms with a
     * short toast; copyWeiBo does the same with label weibo_id.
     */
    private void copyWeChatOA() {
        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("wx_id", mContext.getString(R.string.main_profile_main_wechatOA_name)));
        ToastShowUtil.showSingleSmartisanToast(mContext, R.string.copied_WeChat, Toast.LENGTH_SHORT);
    }

    private void copyWeiBo() {
        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("weibo_id", mContext.getString(R.string.main_profile_main_webo_name)));
        ToastShowUtil.showSingleSmartisanToast(mContext, R.string.copied_WeiBo, Toast.LENGTH_SHORT);
    }

    private void openOfficialWebSite() {
        String url = "http://" + mContext.getResources().getString(R.string.main_profile_main_webSite_url);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * LogRepository.needRead chooses the badge: the new-message drawable when unread logs exist,
     * the plain one otherwise. It is public and also runs on every DataPointUpdateEvent.
     */
    public void updateLogState() {
        boolean hasNewLog = LogRepository.getInstance().needRead();
        LogUtil.d("needRead: " + hasNewLog);
        mTitleBar.setRightBtnBackground(hasNewLog ? R.drawable.btn_message_new : R.drawable.btn_message_no_new);
    }


    /**
     * When logged out, the subtitle is cleared. When logged in, the callback can fire twice: first
     * with the cached count (0 before any fetch), then with the refreshed size, e.g. "0"+suffix
     * becoming "2"+suffix.
     */
    private void updateHomeNumber() {
        if (!isAccountSmartisanHasLogIn()) {
            mHome.setSubtitle("");
        } else {
            mProfileParams.fetchHomeListSize(new ProfileParams.HomeNumCallBack() {
                @Override
                public void onFetchHomeNum(int number) {
                    mHome.setSubtitle(number + mContext.getResources().getString(R.string.main_profile_main_home_subTitle));
                }
            });
        }

    }

    /**
     * Formatting with %s yields the version name as a String; null is returned if the package
     * lookup throws.
     */
    public String getVersion() {
        try {
            return String.format("%s", AndroidUtil.getAppVersionName(mContext));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

}
