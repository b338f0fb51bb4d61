/*
 * Pairs a shared device and hands it back once it is bound. execute rejects a null device or an
 * unsupported protocol version. It then either subscribes at once, when the device is already
 * ready for local connection, or pairs it. Pairing first fetches a cloud ticket when none was
 * supplied, then pairs with that ticket and the pin code. Every path ends in subscribeDevice,
 * which opens or closes the local connection and sets the device as the result. SDK failures
 * become XLinkErrorCode errors that onRetry either stops on or passes to the timeout-based base
 * class.
 */
package cn.aldevia.sdk.v5.module.connection;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.CommonUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.model.XLinkCoreOpenLocalSessionResult;
import cn.aldevia.sdk.core.model.XLinkCorePairingOpt;
import cn.aldevia.sdk.core.model.XLinkCorePairingResult;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.RetryUntilTimeoutTask;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.exception.InterruptTaskException;
import cn.aldevia.sdk.v5.manager.XLinkDeviceManager;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.main.ProtocolException;
import cn.aldevia.sdk.v5.module.main.XLinkErrorCode;

@SuppressWarnings("WeakerAccess")
class XLinkPairShareDeviceTask extends RetryUntilTimeoutTask<XDevice> {
    /**
     * True makes subscribeDevice connect the device locally through the device manager; false
     * makes it close the local session instead.
     */
    private final boolean connectLocal;
    private short pinCode;
    /**
     * Taken from the builder and overwritten by fetchTicket when the builder gave none.
     */
    private byte[] ticket;
    private XDevice device;

    private XLinkPairShareDeviceTask(final Builder builder) {
        super(builder);
        this.pinCode = builder.mPinCode;
        this.ticket = builder.mTicket;
        this.connectLocal = builder.connectLocal;
        device = builder.device;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * On success the ticket is stored both in this task, where pairDevice2 reads it, and on the
     * device as its pending share ticket, before pairing starts. Pairing runs on the task's own
     * device field. On failure the core exception is mapped to an error code and the chain stops.
     */
    private void fetchTicket(final XDevice device) {
        XLinkCoreSDK.getInstance().getTicketCloud(device, new XLinkCoreSDK.Callback<byte[]>() {
            @Override
            public void onSuccess(byte[] ticket) {
                XLog.d(getTaskName(), "doGetTicket success: " + ByteUtil.bytesToHex(ticket));
                XLinkPairShareDeviceTask.this.ticket = ticket;
                device.setPendingShareTicket(ticket);
                pairDevice2(XLinkPairShareDeviceTask.this.device);
            }

            @Override
            public void onFail(XLinkCoreException e) {
                XLog.d(getTaskName(), "doGetTicket fail: " + e);
                setError(XLinkErrorCode.fromCoreException(e));
            }
        });
    }

    /**
     * Chooses between the two paths. A device that is ready for local connection skips pairing.
     * Otherwise pairing goes through fetchTicket when the ticket is empty, or straight to
     * pairDevice2.
     */
    private void addDevice() {
        XLog.d(getTaskName(), "doAddDevice:" + device.getPairingSession());
        if (device.isReadyForLocalConnection()) {
            XLog.d(getTaskName(), "bound, now do subscribe");

            subscribeDevice(device);
        } else {
            XLog.d(getTaskName(), "unbound, now do pair");

            if (CommonUtil.isEmpty(ticket)) {
                fetchTicket(device);
            } else {
                pairDevice2(device);
            }
        }
    }

    /**
     * Reads the ticket and pin code from the task fields, so fetchTicket must store the ticket
     * before calling this method.
     */
    private void pairDevice2(final XDevice device) {
        XLinkCorePairingOpt opt = new XLinkCorePairingOpt();
        opt.setTicket(ticket);
        opt.setPinCode(pinCode);
        XLinkCoreSDK.getInstance().pairDevice(device, opt, new XLinkCoreSDK.Callback<XLinkCorePairingResult>() {
            @Override
            public void onSuccess(XLinkCorePairingResult result) {
                XLog.d(getTaskName(), "doPair success: " + result);
                XLog.d(getTaskName(), "onSuccess:" + device.getPairingSession());
                subscribeDevice(device);
            }

            @Override
            public void onFail(XLinkCoreException e) {
                XLog.d(getTaskName(), "doPair fail: " + e);
                setError(XLinkErrorCode.fromCoreException(e));
            }
        });
    }

    /**
     * The result is set right after the local connect or close is started, without waiting for it
     * to finish. connectDeviceLocal gets a null callback.
     */
    private void subscribeDevice(XDevice device) {
        if (connectLocal) {
            XLinkDeviceManager.getInstance().connectDeviceLocal(device, null);
        } else {
            closeLocalSession(device);
        }
        setResult(device);
    }

    /**
     * Both outcomes are only logged, so a failed close never changes the task result.
     */
    private void closeLocalSession(XDevice device) {
        XLinkCoreSDK.getInstance().closeSessionLocal(device, new XLinkCoreSDK.Callback<XLinkCoreOpenLocalSessionResult>() {
            @Override
            public void onSuccess(XLinkCoreOpenLocalSessionResult result) {
                XLog.d(getTaskName(), "close local connection in subscribe fail success");
            }

            @Override
            public void onFail(XLinkCoreException e) {
                XLog.d(getTaskName(), "close local connection in subscribe fail fail");
            }
        });
    }

    @Override
    public void execute() {
        if (device == null) {
            // InterruptTaskException is one of the errors onRetry refuses to retry, so a null
            // device ends the task at once.
            setError(new InterruptTaskException("xDevice is null"));
            return;
        }

        if (!ProtocolConstant.isSupportedProtocolVersion(device.getProtocolVersion())) {
            // Its error code ERROR_UNSUPPORTED_PROTOCOL_VERSION is in the no-retry list in
            // onRetry, so this check ends the task instead of repeating.
            setError(new ProtocolException("unsupported protocol version",
                    XLinkErrorCode.ERROR_UNSUPPORTED_PROTOCOL_VERSION
            ));
            return;
        }

        addDevice();
    }

    @Override
    public String getTaskName() {
        return "XLinkPairShareDeviceTas";
    }

    @Override
    public boolean onRetry(Result<XDevice> stop) {
        if (stop.result != null) {
            return false;
        }
        // Errors other than the cases below, such as a mapped pairing or ticket failure whose code
        // is not listed, fall through to the base timeout retry.
        if (stop.error != null && stop.error instanceof InterruptTaskException) {
            XLog.d(getTaskName(), "interrupt task exeception:" + stop.error.getMessage());
            return false;
        }

        if (stop.error != null && stop.error instanceof ProtocolException) {
            XLog.d(getTaskName(), "add device error:" + stop.error);
            XLinkErrorCode errorCode = ((ProtocolException) stop.error).errorCode;
            // Only these three codes stop retrying. Any other ProtocolException code reaches
            // super.onRetry.
            switch (errorCode) {
                case ERROR_CLOUD_SUBSCRIBE_DEVICE_FAIL:
                case ERROR_LOCAL_PAIRING_LIMIT_REACHED:
                case ERROR_UNSUPPORTED_PROTOCOL_VERSION:
                    return false;
            }
        }
        return super.onRetry(stop);
    }

    @Override
    public void onStop(Task<XDevice> task, Result<XDevice> result) {
        super.onStop(task, result);
    }

    public static final class Builder extends RetryUntilTimeoutTask.Builder<XLinkPairShareDeviceTask, Builder, XDevice> {
        /**
         * Public, so callers can also set them directly instead of through the setters.
         */
        public byte[] mTicket;
        public short mPinCode;
        private XDevice device;
        private boolean connectLocal = false;

        private Builder() {
        }

        @Override
        public XLinkPairShareDeviceTask build() {
            // build always forces the per-attempt timeout to 0. The setTimeout override below
            // routes a caller's value to the total timeout instead, so setTimeout(10000) sets the
            // total to 10000 while each attempt still gets 0.
            super.setTimeout(0);
            return new XLinkPairShareDeviceTask(this);
        }

        public Builder setConnectLocal(boolean connectLocal) {
            this.connectLocal = connectLocal;
            return this;
        }

        public Builder setPinCode(short pinCode) {
            mPinCode = pinCode;
            return this;
        }

        public Builder setTicket(byte[] ticket) {
            mTicket = ticket;
            return this;
        }

        @Override
        public Builder setTimeout(int val) {
            super.setTotalTimeout(val);
            return this;
        }

        public Builder setXDevice(XDevice device) {
            this.device = device;
            return this;
        }
    }

}
