// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.core;

/** Callback slot of {@link cn.aldevia.sdk.core.model.XLinkCoreConfig}. */
public interface XLinkCoreCallback {
}
