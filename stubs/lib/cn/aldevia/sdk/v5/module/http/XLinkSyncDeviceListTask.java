// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.v5.module.http;

import cn.aldevia.restful.XLinkRestful;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskExecutor;
import cn.aldevia.sdk.v5.manager.XLinkDeviceManager;
import cn.aldevia.sdk.v5.manager.XLinkUserManager;
import cn.aldevia.sdk.v5.model.XDevice;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/** Reads the user's subscribed devices from the cloud into the device manager, connecting them if asked. */
public class XLinkSyncDeviceListTask extends XLinkAuthorizedHttpTask<List<XDevice>> {
    private final boolean connectLocal;

    private XLinkSyncDeviceListTask(Builder builder) {
        super(builder);
        connectLocal = builder.connectLocal;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    protected Call<List<XDevice>> createCall() {
        return XLinkRestful.getApplicationApi().getSubscribedDevices(XLinkUserManager.getInstance().getUid());
    }

    @Override
    protected void handleResult(List<XDevice> result) {
        XLinkDeviceManager.getInstance().syncDevices(result, false);
    }

    /** The devices connect once the app has the list (posted ahead of its onComplete), so their first reports find them held. */
    @Override
    public void onStop(Task<List<XDevice>> task, Task.Result<List<XDevice>> result) {
        super.onStop(task, result);
        if (connectLocal && result.error == null && result.result != null) {
            List<XDevice> list = new ArrayList<>(result.result);
            TaskExecutor.runOnMain(() -> {
                for (XDevice d : list) if (d != null && d.getMacAddress() != null) XLinkDeviceManager.getInstance().connectDevice(d);
            });
        }
    }

    public static final class Builder extends XLinkAuthorizedHttpTask.Builder<XLinkSyncDeviceListTask, Builder, List<XDevice>> {
        private boolean connectLocal;

        private Builder() {
        }

        public Builder setConnectLocal(boolean connectLocal) {
            this.connectLocal = connectLocal;
            return this;
        }

        @Override
        public XLinkSyncDeviceListTask build() {
            return new XLinkSyncDeviceListTask(this);
        }
    }
}
