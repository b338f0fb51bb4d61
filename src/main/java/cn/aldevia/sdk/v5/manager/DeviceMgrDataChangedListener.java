/*
 * Connects changes in the XDevice collection, keyed by device tag, to the device manager. Single
 * and batch adds call onDeviceAdded once per key. Single and batch removes delete each key from
 * the manager's deviceStore, but only when that store exists. Value changes are ignored, and the
 * XDevice values are never read.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.common.data.OnDataChangedListener;
import cn.aldevia.sdk.v5.model.XDevice;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

class DeviceMgrDataChangedListener implements OnDataChangedListener<String, XDevice> {

    private static final String TAG = "DeviceMgrDataChangedListenerImpl";

    /**
     * Package-private fields of the manager are read directly, so the listener must stay in the
     * same package.
     */
    private XLinkDeviceManager manager;

    DeviceMgrDataChangedListener(XLinkDeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDataAdd(String s, XDevice xDevice) {
        manager.onDeviceAdded(s);
    }

    @Override
    public void onDataRemove(String s, XDevice xDevice) {
        // With no store, a removal is dropped silently; the manager is not told about it in any
        // other way.
        if (manager.deviceStore != null) {
            manager.deviceStore.removeDevice(s);
        }
    }

    @Override
    public void onDataChanged(String s, XDevice xDevice) {
    }

    @Override
    public void onDataBatchAdd(Collection<Map.Entry<String, XDevice>> deviceEntries) {
        XLog.d(TAG, "a batch data added once and method is called");
        // Only the keys are used, so a batch of three entries gives three onDeviceAdded calls in
        // iteration order.
        Iterator<Map.Entry<String, XDevice>> iterator = deviceEntries.iterator();
        Map.Entry<String, XDevice> entry;
        String key;
        while (iterator.hasNext()) {
            entry = iterator.next();
            key = entry.getKey();

            manager.onDeviceAdded(key);
        }
    }

    @Override
    public void onDataBatchRemove(Collection<Map.Entry<String, XDevice>> deviceEntries) {
        XLog.d(TAG, "a batch data removed once and method is called");
        // The store is checked once for the whole batch: if it is missing, every entry is skipped.
        if (manager.deviceStore != null) {
            Iterator<Map.Entry<String, XDevice>> iterator = deviceEntries.iterator();
            Map.Entry<String, XDevice> entry;
            String key;
            while (iterator.hasNext()) {
                entry = iterator.next();
                key = entry.getKey();

                manager.deviceStore.removeDevice(key);
            }
        }
    }
}
