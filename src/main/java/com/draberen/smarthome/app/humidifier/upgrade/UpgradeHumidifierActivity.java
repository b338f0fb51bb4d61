/*
 * Shows a humidifier's firmware version, checks a server for a newer one, and starts and watches
 * an over-the-air upgrade. Each onResume runs a background check through ChxRestful. It compares
 * the device's version with the server's newest, then shows either an up-to-date message or the
 * new version with its description lines. mProcessStep records the current stage of the flow, and
 * a tap on the progress area reads it to either start the upgrade (only after a check found a
 * newer version) or run the check again. The upgrade task sends the request, polls the device's
 * version until it equals the server's newest or about 100 seconds pass, then updates the views
 * and shows a toast.
 */
package com.draberen.smarthome.app.humidifier.upgrade;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.smarthome.app.humidifier.R;
import com.draberen.smarthome.app.humidifier.main.HumidifierParamRepository;
import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.HumidifierDevice;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.response.GetDeviceNewVersionResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.utils.XLinkErrorBody;
import com.draberen.smarthome.lib.smartdevicev2.util.ChxUtils;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.NetUtil;

import retrofit2.Response;

public class UpgradeHumidifierActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Stages of the check-and-upgrade flow kept in mProcessStep; listenerNextStep maps each one to
     * what a tap does, and CHECKING and UPGRADING map to no action, so taps during background work
     * are ignored.
     */
    private static final int PROCESS_VERSION_CHECK_BEFORE = 0;
    private static final int PROCESS_VERSION_CHECKING = 1;
    private static final int PROCESS_VERSION_CHECKED_ERROR = 2;
    private static final int PROCESS_VERSION_CHECKED_HAS_NEW = 3;
    private static final int PROCESS_VERSION_CHECKED_NO_NEW = 4;
    private static final int PROCESS_UPGRADING = 5;
    private static final int PROCESS_UPGRADE_FAILURE = 6;
    private static final int PROCESS_UPGRADE_SUCCESSFUL = 7;



    /**
     * Taken from HumidifierParamRepository; it supplies the product and device ids for the REST
     * calls and the live firmware version that the upgrade poll watches.
     */
    private HumidifierDevice mHumidifierDevice = null;
    private TextView mCurrentVersion = null;
    private TextView mBtnStartUpgrade = null;
    private TextView mNewVersion = null;
    private ViewGroup mNewVersionInfoListContainer = null;

    /**
     * Starts at CHECK_BEFORE, a stage in which a tap runs a fresh check.
     */
    private int mProcessStep = PROCESS_VERSION_CHECK_BEFORE;

    /**
     * The intent carries no extras, because the screen reads its device from the repository, so
     * the repository must hold one before this is called.
     */
    public static void start(Context ctx, String url){

        Intent intent = new Intent(ctx, UpgradeHumidifierActivity.class);

        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.humidifier_setting_upgrade_activity);

        // Read before setupView, which dereferences it whenever a network is present, so the
        // repository must already hold a device.
        mHumidifierDevice = HumidifierParamRepository.getInstance().getDevice();

        initView();
        setupView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running the check in onResume means every return to the foreground starts a new check
        // and resets mProcessStep.
        checkNewestVersion();
    }

    private View mProgressRoot;

    @Override
    public void onClick(View v) {

        // Only the progress area acts as the action button; what it does depends on mProcessStep.
        if (v.getId() == R.id.progress_root) {
            listenerNextStep();
        }
    }

    private View mCurrentVersionRoot;
    private TextView mStatusText;
    private View mNewVersionDescribeRoot;
    private ProgressBar mCheckProgress;

    private void initView() {
        TitleBarCustom titleBarCustom = findViewById(R.id.humidifier_upgrade_titlebar);
        // The title bar's left button just closes the screen.
        titleBarCustom.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpgradeHumidifierActivity.this.finish();
            }
        });

        mCurrentVersionRoot = findViewById(R.id.setting_upgrade_version_layout);
        mCurrentVersion = findViewById(R.id.setting_upgrade_current_version);
        mStatusText = findViewById(R.id.setting_upgrade_status);
        mNewVersionDescribeRoot = findViewById(R.id.setting_upgrade_version_describe_root);
        mProgressRoot = findViewById(R.id.progress_root);
        mCheckProgress = findViewById(R.id.checkProgress);
        mBtnStartUpgrade = findViewById(R.id.setting_upgrade_start_upgrade);
        mNewVersion = findViewById(R.id.setting_upgrade_new_version);
        mNewVersionInfoListContainer = findViewById(R.id.setting_upgrade_info_layout);

    }

    private void setupView() {

        // With no network, the status line shows the offline message and the method returns early,
        // leaving the current-version text unset; onResume still starts the check afterwards.
        if (!NetUtil.hasNetwork(this)) {
            mStatusText.setText(R.string.setting_upgrade_no_net);
            mStatusText.setTextColor(getResources().getColor(R.color.upgrade_status_nonet_textColor));
            mBtnStartUpgrade.setText(R.string.setting_upgrade_btn_start_process);
            return;
        }
        // The firmware version is an int; it is turned into a string and formatted for display by
        // ChxUtils.formatDeviceVer.
        String curVer = String.valueOf(mHumidifierDevice.getFirmwareVersionInt());
        String version = ChxUtils.formatDeviceVer(this, curVer);
        mCurrentVersion.setText(version);
    }

    private void startUpgradeDevice() {

        mStatusText.setVisibility(View.GONE);

        // Background upgrade whose result is true only when the device reports the server's newest
        // version within the polling window.
        new AsyncTask<Void,Void,Boolean>() {

            String errorMsg = "";
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Disables the progress area so that a second tap cannot start another task while
                // this one runs.
                setProgressState(true,false);
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                // Set on the worker thread; while in this stage listenerNextStep ignores taps.
                setProcessSetp(PROCESS_UPGRADING);
                Response<XLinkErrorBody> upgradeDevice = ChxRestful.getInstance()
                        .upgradeDevice(mHumidifierDevice.getProductId(),
                                mHumidifierDevice.getDeviceId());

                // Only an error object in the response body counts as an immediate failure, and
                // its message becomes the toast text; any other result, including a null response,
                // moves on to polling.
                if (upgradeDevice != null &&
                        upgradeDevice.body() != null &&
                        upgradeDevice.body().getError() != null) {
                    errorMsg = upgradeDevice.body().getError().getMsg();
                    return false;
                }

                return waitUpdateProcess();
            }

            // Polls the device firmware version once a second until it matches the newest version
            private boolean waitUpdateProcess() {

                // Asks the server for the newest version again so the poll has a target to compare
                // with; a missing response or body fails with a fixed message.
                Response<GetDeviceNewVersionResponse> newestResponse =
                        ChxRestful.getInstance().checkDeviceH3xxNewestVersion(
                                mHumidifierDevice.getProductId(),
                                mHumidifierDevice.getDeviceId());

                if (newestResponse == null || newestResponse.body() == null) {
                    errorMsg = "无法获取最新版本";
                    return false;
                }

                // The target, named curVer, is the server's newest version; getNewest must be a
                // decimal integer string, or Integer.valueOf throws NumberFormatException.
                int curVer = Integer.valueOf(newestResponse.body().getNewest());

                int curCheckCount = 0;
                // The count rises before each pass and the test is count <= 99, so passes run for
                // counts 1 through 100: at most 100 one-second sleeps.
                do {
                    curCheckCount ++;
                    Log.d("wdebug", "Update process " + curCheckCount);

                    // From the 40th pass on, every tenth pass (40, 50, … 100, seven times in all)
                    // also calls forceGetAllDP on the device.
                    if (curCheckCount >= 40
                            && curCheckCount%10 == 0) {
                        mHumidifierDevice.forceGetAllDP();
                        Log.d("wdebug", "Update forceGetAllDP");
                    }

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {

                    }

                    // Success needs exact equality with the target: with a target of 15, a device
                    // reporting 15 ends the loop, while one reporting 16 keeps polling until the
                    // limit.
                    int nowVer = mHumidifierDevice.getFirmwareVersionInt();
                    if (nowVer == curVer){
                        Log.d("wdebug", "Update Success");
                        return true;
                    }

                } while (curCheckCount <= 99);

                Log.d("wdebug", "Update Failure");

                return false;
            }


            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                // Runs on the UI thread; it records success or failure, and either stage makes the
                // next tap rerun the version check.
                setProcessSetp(aBoolean ? PROCESS_UPGRADE_SUCCESSFUL : PROCESS_UPGRADE_FAILURE);

                setProgressState(false,aBoolean);
                // On failure the toast appends errorMsg, which is still empty if polling simply
                // ran out.
                String toastMsg = aBoolean ? "升级成功" :"升级失败: " + errorMsg;
                ToastShowUtil.showSingleSmartisanToast(UpgradeHumidifierActivity.this,
                        toastMsg, Toast.LENGTH_SHORT);
            }

            // Unlike the check task's method of the same name, the second flag here means the
            // upgrade succeeded, not that a new version exists.
            private void setProgressState(boolean checking, boolean success) {
                mCheckProgress.setVisibility(checking ? View.VISIBLE: View.GONE);
                mProgressRoot.setEnabled(!checking);

                if (checking) {
                    mBtnStartUpgrade.setText(R.string.setting_upgrade_btn_processing);

                } else if (success){

                    // Success shows the device's now-current version labelled as newest and hides
                    // the new-version description and list.
                    String nowVer = ChxUtils.formatDeviceVer(UpgradeHumidifierActivity.this,
                            String.valueOf(mHumidifierDevice.getFirmwareVersionInt()));
                    String newVer = getString(R.string.setting_upgrade_toast_newest_version);
                    String toastMsg = String.format("%s %s", nowVer, newVer);

                    mCurrentVersionRoot.setVisibility(View.VISIBLE);
                    mCurrentVersion.setText(toastMsg);
                    mNewVersionDescribeRoot.setVisibility(View.GONE);
                    mNewVersionInfoListContainer.setVisibility(View.GONE);

                    mBtnStartUpgrade.setText(R.string.setting_upgrade_btn_check_version);
                } else {
                    // Failure shows the current version with the failure label and a failure
                    // toast, and the button text offers the upgrade again; since the stage is
                    // UPGRADE_FAILURE, the next tap runs a check first.
                    String nowVer = ChxUtils.formatDeviceVer(UpgradeHumidifierActivity.this,
                            String.valueOf(mHumidifierDevice.getFirmwareVersionInt()));
                    String newVer = getString(R.string.setting_upgrade_toast_upgrade_failure);
                    String toastMsg = String.format("%s %s", nowVer, newVer);

                    ToastShowUtil.showSingleSmartisanToast(UpgradeHumidifierActivity.this,
                            R.string.setting_upgrade_toast_upgrade_failure, Toast.LENGTH_SHORT);

                    mCurrentVersionRoot.setVisibility(View.VISIBLE);
                    mCurrentVersion.setText(toastMsg);
                    mBtnStartUpgrade.setText(R.string.setting_upgrade_btn_start_process);
                }
            }

        }.execute();
    }

    /**
     * Background check of the server's newest version; onPreExecute and onPostExecute run on the
     * UI thread and the request runs on a worker.
     */
    private void checkNewestVersion() {
        new AsyncTask<Void, Void, Response<GetDeviceNewVersionResponse>>() {

            String upgradeDescribe = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Reset to CHECK_BEFORE before the worker starts, then set to CHECKING inside it;
                // taps in CHECKING do nothing, and the progress area is disabled meanwhile.
                setProcessSetp(PROCESS_VERSION_CHECK_BEFORE);
                setProgressState(true, false);
            }

            @Override
            protected Response<GetDeviceNewVersionResponse> doInBackground(Void... voids) {
                setProcessSetp(PROCESS_VERSION_CHECKING);
                Response<GetDeviceNewVersionResponse> response = ChxRestful.getInstance()
                        .checkDeviceH3xxNewestVersion(mHumidifierDevice.getProductId(),
                                mHumidifierDevice.getDeviceId());

                return response;
            }

            @Override
            protected void onPostExecute(Response<GetDeviceNewVersionResponse> response) {
                super.onPostExecute(response);

                // A null response or body ends in CHECKED_ERROR, so the next tap retries the
                // check.
                if (response == null || response.body() == null) {
                    setProcessSetp(PROCESS_VERSION_CHECKED_ERROR);
                    setProgressState(false, false);
                    ToastShowUtil.showSingleSmartisanToast(UpgradeHumidifierActivity.this,
                            "检测异常", Toast.LENGTH_SHORT);
                    return;
                }

                GetDeviceNewVersionResponse body = response.body();
                processCheckVersion(body);
            }

            private void processCheckVersion(GetDeviceNewVersionResponse body) {
                // Compares the live device version with the server's newest: 12 against 15 gives
                // HAS_NEW and the next tap upgrades, while 15 against 15, or 16 against 15, gives
                // NO_NEW and an up-to-date toast.
                int current = mHumidifierDevice.getFirmwareVersionInt();
                int newest = Integer.valueOf(body.getNewest());

                boolean hasNew = true;
                // An equal or higher current version counts as no new version; a lower one offers
                // the upgrade.
                if (current >= newest) {
                    hasNew = false;
                    setProcessSetp(PROCESS_VERSION_CHECKED_NO_NEW);
                    setProgressState(false,hasNew);
                    ToastShowUtil.showSingleSmartisanToast(UpgradeHumidifierActivity.this,
                            R.string.setting_upgrade_toast_newest_version,
                            Toast.LENGTH_SHORT);
                    } else if (current < newest) {
                        hasNew = true;
                        setProcessSetp(PROCESS_VERSION_CHECKED_HAS_NEW);
                        setProgressState(false,hasNew);
                }

                // The display step then uses the server-reported current version rather than the
                // device's, so the two comparisons can disagree.
                updateFetchInfo(body);
            }


            // Every path that is not checking leaves the status text hidden; the button label
            // becomes checking, start-upgrade or check-again.
            private void setProgressState(boolean checking, boolean hasNewVersion) {
                mCheckProgress.setVisibility(checking ? View.VISIBLE: View.GONE);

                mProgressRoot.setEnabled(!checking);
                mStatusText.setVisibility(checking? View.GONE : View.VISIBLE);
                if (checking) {
                    mBtnStartUpgrade.setText(R.string.setting_upgrade_btn_checking);

                } else if (hasNewVersion) {
                    mBtnStartUpgrade.setText(R.string.setting_upgrade_btn_start_process);

                    mStatusText.setVisibility(View.GONE);
                } else {
                    mBtnStartUpgrade.setText(R.string.setting_upgrade_btn_check_version);
                    mStatusText.setVisibility(View.GONE);
                }
            }

            // Compares body.getCurrent() with getNewest(): if equal, it shows the current version
            // marked newest and hides the new-version parts; if lower, it shows the new version
            // and rebuilds the description list; if higher, it leaves the views as they were.
            private void updateFetchInfo(GetDeviceNewVersionResponse body) {

                int current = Integer.valueOf(body.getCurrent());
                int newest = Integer.valueOf(body.getNewest());


                String nowVersion = ChxUtils.formatDeviceVer(UpgradeHumidifierActivity.this,
                        String.valueOf(current));
                String On300NewVersion = ChxUtils.formatDeviceVer(UpgradeHumidifierActivity.this,
                        body.getNewest());

                if (body == null) {
                    mCurrentVersion.setText(nowVersion);

                } else {
                    if (current == newest) {
                        String newVer = getString(R.string.setting_upgrade_toast_newest_version);
                        String toastMsg = String.format("%s %s",
                                ChxUtils.formatDeviceVer(UpgradeHumidifierActivity.this,
                                        String.valueOf(current)), newVer);

                        mCurrentVersionRoot.setVisibility(View.VISIBLE);
                        mCurrentVersion.setText(toastMsg);

                        mNewVersionDescribeRoot.setVisibility(View.GONE);
                        mNewVersionInfoListContainer.setVisibility(View.GONE);
                    } else if(current < newest) {
                        mCurrentVersionRoot.setVisibility(View.GONE);
                        mNewVersionDescribeRoot.setVisibility(View.VISIBLE);
                        mNewVersion.setText(On300NewVersion);

                    // This line and the list build run only in the current < newest branch.
                    mNewVersionInfoListContainer.setVisibility(View.VISIBLE);
                    buildUpgradeDescItem(body.getDescription());
                }
                }

            }

            // One list item per non-empty line of the description
            private void buildUpgradeDescItem(String items) {
                // A null or empty description leaves the existing list untouched.
                if(TextUtils.isEmpty(items)){
                    return;
                }

                // split drops trailing empty strings, so "\n\n" yields an empty array and returns
                // here before the old items are removed; "Fix A\n\nFix B" yields three parts, and
                // skipping the empty middle one gives two items.
                String[] split = items.split("\n");
                if (split.length < 1) {
                    return;
                }

                LayoutInflater inflater = LayoutInflater.from(UpgradeHumidifierActivity.this);

                mNewVersionInfoListContainer.removeAllViews();
                for (String text : split ) {
                    if (TextUtils.isEmpty(text)) {
                        continue;
                    }
                    // Inflated without a parent, so the item's own root layout params are dropped;
                    // a match-parent width and wrap-content height are supplied when the view is
                    // added.
                    View view = inflater.inflate(R.layout.purifier_upgrade_desc_item,
                            null);

                    TextView login_prompt = (TextView) view.findViewById
                            (R.id.upgrate_desc_item_text);
                    login_prompt.setText(text);

                    LinearLayout.LayoutParams linLp =
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);

                    mNewVersionInfoListContainer.addView(view, linLp);
                }
            }
        }.execute();
    }

    /**
     * The only writer of mProcessStep; it is called from both UI callbacks and worker threads.
     */
    private void setProcessSetp(int step) {
        mProcessStep = step;
    }

    /**
     * HAS_NEW starts the upgrade and each other listed stage reruns the check; CHECKING and
     * UPGRADING fall through with no action.
     */
    private void listenerNextStep() {
        if (mProcessStep == PROCESS_VERSION_CHECKED_HAS_NEW) {
            startUpgradeDevice();

        } else if (mProcessStep == PROCESS_VERSION_CHECK_BEFORE
                || mProcessStep == PROCESS_VERSION_CHECKED_ERROR
                || mProcessStep == PROCESS_VERSION_CHECKED_NO_NEW
                || mProcessStep == PROCESS_UPGRADE_FAILURE
                || mProcessStep == PROCESS_UPGRADE_SUCCESSFUL) {
            checkNewestVersion();
        }
    }
}
