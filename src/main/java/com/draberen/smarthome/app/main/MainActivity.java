/*
 * Hosts four bottom-tab fragments (products, guide, mall, profile) and switches between them by
 * hiding the visible one and adding or showing the chosen one under a tag built from its index.
 * Launch intents can pick a tab or jump straight to a device screen: actTabByIntent runs from
 * onCreate and onNewIntent and may set mCurrentFragmentId, which onStart then shows. Scan results
 * arrive in onActivityResult, where JSON codes whose first key is Type are parsed and home invites
 * open a dialog whose buttons call HomeManager with callbacks that toast the outcome. Callbacks
 * from the guide fragment can open a guide page, switch to the mall tab with an item link, or open
 * a text share dialog.
 */
package com.draberen.smarthome.app.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.draberen.common.share.ShareDialog;
import com.draberen.common.share.sharedata.ShareInfos;
import com.draberen.smarthome.app.airpurifier.PurifierMainActivity;
import com.draberen.smarthome.app.humidifier.main.HumidifierMainActivity;
import com.draberen.smarthome.app.main.device.ProductsFragment;
import com.draberen.smarthome.app.main.guide.GuideActivity;
import com.draberen.smarthome.app.main.guide.GuideFragment;
import com.draberen.smarthome.app.main.mall.MallFragment;
import com.draberen.smarthome.app.main.profile.ProfileFragment;
import com.draberen.smarthome.lib.smartdevicev2.QRCode.HomeInviteGSon;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.control.RunStateMonitor;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxAccountManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.HomeManager;
import com.draberen.smarthome.lib.smartdevicev2.util.ChxUtils;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.lib.style.widget.IconTextTab;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;
import com.draberen.smarthome.libcommonutil.utils.AndroidUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.libcommonutil.utils.UpdateUtil;

/**
 * Serves as the click listener for all four bottom tabs; onClick maps each tab's view id to its
 * fragment index.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String EXTRA_COMES_FROM = "comes_from";
    public static final String EXTRA_OPEN_TAB_INDEX = "extra_open_tab_index";
    /**
     * Read together with EXTRA_DEVICE_COUNT: a device screen opens only when the count is exactly
     * 1 and this MAC string is non-empty.
     */
    public static final String EXTRA_DEVICE_MAC_ADDRESS = "extra_device_only";
    public static final String EXTRA_DEVICE_COUNT = "extra_device_count";

    /**
     * These indices are also positions in mTabs and suffixes in fragment tags, so their order must
     * match the array built in findView and the loop bound of 4 in getCurrentFragment.
     */
    public static final int FRAGMENT_PRODUCTS = 0;
    public static final int FRAGMENT_GUIDE = 1;
    public static final int FRAGMENT_MALL = 2;
    public static final int FRAGMENT_PROFILE = 3;

    /**
     * Milliseconds within which a second back press finishes the activity in handleBackPressed.
     */
    private static final int INTERVAL_BACK_PRESSED = 2000;

    /**
     * Tab that onStart shows; changed by actTabByIntent for the mall tab and by every
     * doShowFragment call.
     */
    private int mCurrentFragmentId = FRAGMENT_PRODUCTS;
    public static final int REQUEST_CODE_SCAN_QRCODE = 10;
    private IconTextTab[] mTabs;
    private Context mContext;

    private IconTextTab mTabSmartHome;
    private IconTextTab mTabGuide;
    private IconTextTab mTabMall;
    private IconTextTab mTabProfile;

    /**
     * Only response code 200 counts as success; any other code is put into the failure toast, and
     * errors show the message text instead of a code.
     */
    private RESTfulCallback mAcceptCallback = new RESTfulCallback() {
        @Override public void onStart() {
        }

        @Override public void onResponse(int code, Object data) {
            if (code == 200) {
                ToastShowUtil.showSmartisanToast(MainActivity.this, R.string.toast_accpet_home,
                    Toast.LENGTH_LONG);
            } else {
                ToastShowUtil.showSmartisanToast(MainActivity.this,
                    getString(R.string.toast_accpet_home_failure_code, String.valueOf(code)),
                    Toast.LENGTH_LONG);
            }
        }

        @Override public void onError(int code, String message) {
            ToastShowUtil.showSmartisanToast(MainActivity.this,
                getString(R.string.toast_accpet_home_failure_info, message), Toast.LENGTH_LONG);
        }
    };

    /**
     * Same pattern as mAcceptCallback, using the deny strings.
     */
    private RESTfulCallback mDenyCallback = new RESTfulCallback() {
        @Override public void onStart() {
        }

        @Override public void onResponse(int code, Object data) {
            if (code == 200) {
                ToastShowUtil.showSmartisanToast(MainActivity.this, R.string.toast_deny_home,
                    Toast.LENGTH_LONG);
            } else {
                ToastShowUtil.showSmartisanToast(MainActivity.this,
                    getString(R.string.toast_deny_home_failure_code, String.valueOf(code)),
                    Toast.LENGTH_LONG);
            }
        }

        @Override public void onError(int code, String message) {
            ToastShowUtil.showSmartisanToast(MainActivity.this,
                getString(R.string.toast_deny_home_failure_info, message), Toast.LENGTH_LONG);
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.main_activity);
        // Runs before findView, which is fine because it only reads extras, may start a device
        // activity, and may queue a fragment removal or change mCurrentFragmentId for onStart.
        actTabByIntent(getIntent());
        findView();
        initView();
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent, including the extras that actTabByIntent
        // removes.
        setIntent(intent);
        actTabByIntent(intent);
    }

    private void actTabByIntent(Intent intent) {
        // A missing tab extra falls back to the products tab.
        int tabIndex = intent.getIntExtra(EXTRA_OPEN_TAB_INDEX, FRAGMENT_PRODUCTS);
        switch (tabIndex) {
            case FRAGMENT_PRODUCTS: {
                int count = intent.getIntExtra(EXTRA_DEVICE_COUNT, 0);
                String macAddress = intent.getStringExtra(EXTRA_DEVICE_MAC_ADDRESS);
                LogUtil.d("Receive intent device count:" + count + "; mac address:" + macAddress);
                // Example: count 1 with a MAC set opens that device's screen; count 2, count 0 or
                // an empty MAC just leaves the products tab to be shown.
                if (count == 1 && !TextUtils.isEmpty(macAddress)) {
                    // Removing both extras consumes them, so handling the same intent again reads
                    // count 0 and does not reopen the device screen.
                    intent.removeExtra(EXTRA_DEVICE_COUNT);
                    intent.removeExtra(EXTRA_DEVICE_MAC_ADDRESS);
                    openDeviceDetails(mContext, macAddress);
                }
            }
            break;
            case FRAGMENT_MALL: {
                // Queues removal of the mall fragment found by its tag, if any, so it is not
                // reused once the removal has run and getFragment builds a new MallFragment.
                Fragment f = getSupportFragmentManager().findFragmentByTag(getFragmentTag(tabIndex));
                if (f != null) {
                    getSupportFragmentManager().beginTransaction().remove(f).commit();
                }
                // Always FRAGMENT_MALL in this branch; onStart then shows that tab.
                mCurrentFragmentId = intent.getIntExtra(EXTRA_OPEN_TAB_INDEX, FRAGMENT_PRODUCTS);
            }
            break;
            default:
                break;
        }
    }

    @Override protected void onStart() {
        super.onStart();
        // The update check and tab display run on every start, so coming back from another
        // activity re-shows mCurrentFragmentId.
        UpdateUtil.checkUpdate(this, false);
        doShowFragment(mCurrentFragmentId);
    }

    @Override protected void onStop() {
        super.onStop();
    }

    private void findView() {
        mTabGuide = (IconTextTab) findViewById(R.id.main_guide);
        mTabMall = (IconTextTab) findViewById(R.id.main_mall);
        mTabSmartHome = (IconTextTab) findViewById(R.id.main_smarthome);
        mTabProfile = (IconTextTab) findViewById(R.id.main_profile);
        // Order must match the FRAGMENT_* indices because doShowFragment selects mTabs[index].
        mTabs = new IconTextTab[] { mTabSmartHome, mTabGuide, mTabMall, mTabProfile };
    }

    private void initBottomBar() {
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setOnClickListener(this);
        }
    }

    private void setStatusBarColor(int index) {
        if (index == FRAGMENT_MALL) {
            AndroidUtil.setStatusBarColorForce(getWindow(), 0xFF1a1a1a);
        } else {
            AndroidUtil.setStatusBarColorForce(getWindow(), 0xFFf4f4f4);
        }
    }

    private void initView() {
        initBottomBar();
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Starting at -1 puts the first press far outside the interval, so it always shows the toast.
     */
    private long mBackPressedTime = -1;

    private void handleBackPressed() {
        long now = System.currentTimeMillis();
        // Example: presses at 10000 and 11500 ms differ by 1500, so the second finishes; a 2500 ms
        // gap shows the toast again and restarts the window.
        if (now - mBackPressedTime > INTERVAL_BACK_PRESSED) {
            ToastShowUtil.showSmartisanToast(mContext, R.string.twice_press_back_button_please,
                Toast.LENGTH_SHORT);
            mBackPressedTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * Compares by identity, so exactly the passed tab ends up selected; a view not in mTabs
     * deselects all four.
     */
    private void selectTab(View view) {
        for (View temp : mTabs) {
            if (temp == view) {
                temp.setSelected(true);
            } else {
                temp.setSelected(false);
            }
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a scan started with REQUEST_CODE_SCAN_QRCODE that returns result code 161 is
        // handled; the scanned text sits under the qr_scan_result extra.
        if (requestCode == REQUEST_CODE_SCAN_QRCODE && resultCode == 161) {
            String qrCode = data.getStringExtra("qr_scan_result");
            // Recognised JSON codes are parsed; any other text is shown as-is in an info dialog.
            if (isSmartHomeQRCode(qrCode)) {
                parseScanQRCode(qrCode);
            } else {
                showQRCodeINfo(qrCode);
            }
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Stops the shared run-state monitor singleton when this activity is destroyed.
        RunStateMonitor.getInstance().stop();
    }

    private boolean isSmartHomeQRCode(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        // Requires this exact prefix with no whitespace, as in {"Type":"HomeInvite",...}; a space
        // after the brace makes the code count as plain text.
        if (content.startsWith("{\"Type\":")) {
            return true;
        }
        return false;
    }

    // The first key/value pair of the JSON payload tells the code type.
    private void parseScanQRCode(String content) {
        // Takes the text between the first brace and the first comma; a payload with no comma is
        // ignored.
        int begin = content.indexOf('{');
        int end = content.indexOf(',');
        if (end < 0) {
            return;
        }
        // Quotes and spaces are stripped, so {"Type": "HomeInvite", ...} yields Type:HomeInvite,
        // which splits into exactly two parts.
        String body = content.substring(begin + 1, end).replaceAll("\"", "").replaceAll(" ", "");
        String[] bodyDetail = body.split(":");
        // A first value that itself contains a colon gives more than two parts and is ignored.
        if (bodyDetail.length == 2) {
            Gson gson = new Gson();
            String k = bodyDetail[0], v = bodyDetail[1];
            if (TextUtils.equals(k, "Type")) {
                if (TextUtils.equals(v, "HomeInvite")) {
                    HomeInviteGSon invite;
                    try {
                        // The whole payload, not just its first pair, is mapped onto
                        // HomeInviteGSon; malformed JSON ends handling without any message.
                        invite = gson.fromJson(content, HomeInviteGSon.class);
                    } catch (JsonParseException e) {
                        return;
                    }
                    showHomeInviteDialog(invite);
                } else if (TextUtils.equals(v, "DeviceShare")) {

                }
            }
        }
    }

    /**
     * Shows the raw scanned text with one OK button, which only dismisses the dialog.
     */
    private void showQRCodeINfo(String content) {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_qrcode_info)
            .setMessage(content)
            .setPositiveButton(R.string.ok, null)
            .create();
        dialog.show();
    }

    private void showHomeInviteDialog(final HomeInviteGSon homeInvite) {
        ChxAccountManager am = ChxAccountManager.getInstance();
        am.getAccount();
        // OK accepts the invite, No denies it, and Cancel closes without a request; results come
        // back through mAcceptCallback or mDenyCallback.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_home_invite)
            .setMessage(R.string.dialog_message_home_invite)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    HomeManager.getInstance().acceptHomeInvite(homeInvite, mAcceptCallback);
                }
            })
            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    HomeManager.getInstance().denyHomeInvite(homeInvite, mDenyCallback);
                }
            })
            .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                }
            })
            .create();
        dialog.show();
    }

    /**
     * Hides whichever tab fragment is visible, adds the target under its tag if it is not yet
     * added, then shows it, all in one transaction.
     */
    private Fragment doShowFragment(int index) {
        selectTab(mTabs[index]);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment f = getFragment(index);
        // May be f itself when that tab is already visible; hide then show in the same transaction
        // leaves it shown.
        Fragment current = getCurrentFragment();
        if (current != null) {
            ft.hide(current);
        }
        if (!f.isAdded()) {
            ft.add(R.id.main_fragment_container, f, getFragmentTag(index));
        }
        ft.show(f);
        // Does not throw when state has already been saved, at the cost that this change may be
        // lost if the activity is restored.
        ft.commitAllowingStateLoss();
        // Recorded so that the next onStart shows this same tab.
        mCurrentFragmentId = index;
        // Returned so that goBuy can reach the mall fragment it just showed.
        return f;
    }

    /**
     * Reuses the fragment already registered under the index's tag; otherwise builds a new,
     * not-yet-added one, which doShowFragment adds. Any index outside 0 to 3 throws.
     */
    public Fragment getFragment(int index) {
        Fragment f = getSupportFragmentManager().findFragmentByTag(getFragmentTag(index));
        if (f != null) {
            return f;
        }
        switch (index) {
            case FRAGMENT_PRODUCTS:
                f = new ProductsFragment();
                break;
            case FRAGMENT_GUIDE:
                GuideFragment gf = new GuideFragment();
                // The guide base address comes from the smarthome.guide.url system property with a
                // built-in fallback, and the second argument is the message used when loading
                // fails.
                gf.init(System.getProperty("smarthome.guide.url", "http://www.help-site.example") + "/app/help", getString(R.string.connect_guide_failed));
                f = gf;
                gf.setGuideJsCallBack(new GuideFragment.GuideJsCallBack() {
                    // Opens the link requested by the guide page in GuideActivity, passed under
                    // the EXTRA_STRING_GUIDE_URL key.
                    @Override public void onLoadUrl(String url) {
                        LogUtil.d("main url : " + url);
                        Intent intent = new Intent();
                        intent.setClass(mContext, GuideActivity.class);
                        intent.putExtra("EXTRA_STRING_GUIDE_URL", url);
                        startActivity(intent);
                        ActivitySwitchUtil.enterSub(MainActivity.this);
                    }

                    // Switches to the mall tab and points it at an item page picked by index;
                    // index 1 and any index other than 2 or 3 use the same default item.
                    @Override public void goBuy(int index) {
                        Fragment childFragment = doShowFragment(MainActivity.FRAGMENT_MALL);
                        if (childFragment instanceof MallFragment) {
                            MallFragment mallFragment = (MallFragment) childFragment;
                            // The shop base address comes from the smarthome.shop.url system
                            // property with a built-in fallback.
                            String url = System.getProperty("smarthome.shop.url", "https://www.shop.example") + "/item/100033802";
                            switch (index) {
                                case 1:
                                    url = System.getProperty("smarthome.shop.url", "https://www.shop.example") + "/item/100033802";
                                    break;
                                case 2:
                                    url = System.getProperty("smarthome.shop.url", "https://www.shop.example") + "/item/100055701";
                                    break;
                                case 3:
                                    url = System.getProperty("smarthome.shop.url", "https://www.shop.example") + "/item/100056001";
                                    break;
                            }
                            // If the mall page has finished loading, the item loads now; otherwise
                            // it is handed over through setNeedLoadURL.
                            if (mallFragment.isLoaded == true) {
                                mallFragment.loadUrl(url);
                            } else {
                                mallFragment.setNeedLoadURL(url);
                            }
                        }
                    }

                    // Builds share text from a message string followed by a link chosen by index
                    // (1 purifier, 2 humidifier, 3 the jtht strings, anything else falls back to
                    // 1) and shows it in a text-only share dialog.
                    @Override public void shareWindow(int index) {

                        String text = getString(R.string.share_app_purifier_string);
                        String url = getString(R.string.purifier_url);
                        switch (index) {
                            case 1:
                                text = getString(R.string.share_app_purifier_string);
                                url = getString(R.string.purifier_url);
                                break;

                            case 2:
                                text = getString(R.string.share_app_humidifier_string);
                                url = getString(R.string.humidifier_url);
                                break;

                            case 3:
                                text = getString(R.string.share_app_jtht_string);
                                url = getString(R.string.jtht_url);
                                break;
                        }
                        // Only the joined text and the final id argument are filled in; the other
                        // fields are null.
                        ShareInfos info =
                            new ShareInfos(text.concat(url), null, null, null, null, null, null,
                                null, "YOUR_WECHAT_APP_ID");

                        ShareDialog shareDialog =
                            new ShareDialog(mContext, ShareDialog.ShareType.ONLY_TEXT, info);
                        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override public void onDismiss(DialogInterface dialog) {
                            }
                        });
                        shareDialog.setShareCallback(new ShareDialog.ShareCallback() {
                            @Override public void shareCallback(ComponentName name) {
                            }
                        });
                        shareDialog.show();
                    }

                    @Override public boolean changeTitle() {
                        return false;
                    }
                });
                break;
            case FRAGMENT_MALL:
                f = new MallFragment();
                break;
            case FRAGMENT_PROFILE:
                f = new ProfileFragment();
                break;
            default:
                throw new IllegalArgumentException("wrong fragment id");
        }
        return f;
    }

    /**
     * Tags run from MainFragment_0 to MainFragment_3; actTabByIntent, getFragment and
     * getCurrentFragment all look fragments up by this same tag.
     */
    private String getFragmentTag(int index) {
        return "MainFragment_" + index;
    }

    /**
     * Returns the first tab fragment, in index order, that is found by tag and not hidden, or null
     * before any tab has been shown.
     */
    public Fragment getCurrentFragment() {
        for (int i = 0; i < 4; i++) {
            Fragment child = getSupportFragmentManager().findFragmentByTag(getFragmentTag(i));
            if (child == null) {
                continue;
            }
            if (!child.isHidden()) {
                return child;
            }
        }
        return null;
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        if (R.id.main_smarthome == id) {
            doShowFragment(FRAGMENT_PRODUCTS);
        } else if (R.id.main_guide == id) {
            doShowFragment(FRAGMENT_GUIDE);
        } else if (R.id.main_mall == id) {
            doShowFragment(FRAGMENT_MALL);
        } else if (R.id.main_profile == id) {
            doShowFragment(FRAGMENT_PROFILE);
        }
    }

    /**
     * Looks the MAC up in the local device list: A3XX products open the purifier screen, H3XX
     * products the humidifier screen, other products do nothing, and an unknown MAC is only
     * logged.
     */
    private void openDeviceDetails(Context context, String macAddress) {
        ChxDevice device = ChxDeviceManager.getInstance().getDevice(macAddress);
        if (device != null) {
            if (ChxUtils.isA3XX(device.getProductId())) {
                PurifierMainActivity.start(context, macAddress);
                ActivitySwitchUtil.enterStation(MainActivity.this);
            } else if (ChxUtils.isH3XX(device.getProductId())) {
                HumidifierMainActivity.start(context, macAddress);
                ActivitySwitchUtil.enterStation(MainActivity.this);
            }
        } else {
            LogUtil.e("The mac " + macAddress + " device is null, need to sync device list");
        }
    }
}
