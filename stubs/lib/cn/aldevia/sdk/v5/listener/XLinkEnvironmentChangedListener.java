// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.v5.listener;

public interface XLinkEnvironmentChangedListener {
    void onNetworkChanged(int state);
}
