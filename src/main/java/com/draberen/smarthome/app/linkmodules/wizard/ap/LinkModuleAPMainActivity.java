/*
 * Snapshots the MACs of the devices already known, then at once opens the AP list screen for the
 * chosen link type and passes that screen's result code and data on as its own result. Success
 * requires RESULT_OK, non-null data and the "key_link_module_result_state" extra set to true. Any
 * other result finishes the activity. On success it syncs the device list again and compares MACs
 * with the snapshot. The first device not in the snapshot gets a PickHomeFragment in the
 * container; if none is new, or the sync fails, the activity finishes.
 */
package com.draberen.smarthome.app.linkmodules.wizard.ap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.draberen.smarthome.app.linkmodules.R;
import com.draberen.smarthome.app.linkmodules.wizard.fragment.PickHomeFragment;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.util.CallbackListener;
import com.draberen.smarthome.lib.style.widget.BaseAppCompatActivity;

import java.util.HashSet;
import java.util.Set;

/**
 * Wizard host: leads on to the device AP list for the type picked and passes its result back. When
 * a device was added it lets the user pick the device's home.
 */
public class LinkModuleAPMainActivity extends BaseAppCompatActivity {
    /**
     * Request code for the single launch in onCreate; onActivityResult treats every result the
     * same way and never reads requestCode.
     */
    private static final int REQUEST_AP_LIST = 1;
    /**
     * Upper-cased MACs of the devices that existed before linking, so the comparison after the
     * sync ignores case.
     */
    private final Set<String> mKnownMacs = new HashSet<>();

    public static void start(Activity activity, int linkType) {
        Intent intent = new Intent(activity, LinkModuleAPMainActivity.class);
        // onCreate reads this extra back and uses 1 when it is absent.
        intent.putExtra("link_module_type", linkType);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_module_ap_main_activity);
        // The snapshot is taken before the AP list starts, so a device the wizard adds shows up as
        // unknown afterwards.
        for (ChxDevice device : ChxDeviceManager.getInstance().getAllDevices()) {
            mKnownMacs.add(device.getMacAddress().toUpperCase());
        }
        // Only a first creation launches the AP list; a recreated host does not start a second
        // one.
        if (savedInstanceState == null) {
            LinkModuleAPListActivity.startForResult(this, getIntent().getIntExtra("link_module_type", 1), REQUEST_AP_LIST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is set before any check, so the caller gets the AP list's outcome even when
        // this host then finishes.
        setResult(resultCode, data);
        if (resultCode != RESULT_OK || data == null || !data.getBooleanExtra("key_link_module_result_state", false)) {
            finish();
            return;
        }
        // The device list is fetched again so the manager holds the newly added device before the
        // MAC comparison.
        ChxRestful.getInstance().startSyncDeviceList(new CallbackListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(Object o) {
                for (ChxDevice device : ChxDeviceManager.getInstance().getAllDevices()) {
                    // The isFinishing check keeps a fragment off a closing activity;
                    // commitAllowingStateLoss lets the commit go ahead if the callback arrives
                    // after state was saved.
                    if (!mKnownMacs.contains(device.getMacAddress().toUpperCase()) && !isFinishing()) {
                        getSupportFragmentManager().beginTransaction().replace(R.id.link_module_ap_main_container,
                                PickHomeFragment.newInstance(device.getMacAddress()), PickHomeFragment.TAG).commitAllowingStateLoss();
                        // Only the first unknown device gets a home picker; the loop stops here.
                        return;
                    }
                }
                // No new device found, so the host closes with the result it already set.
                finish();
            }

            @Override
            public void onError(String error) {
                // A failed sync also closes the host, keeping the forwarded result.
                finish();
            }
        });
    }
}
