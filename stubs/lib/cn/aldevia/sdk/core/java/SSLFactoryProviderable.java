// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.core.java;

/** Supplier of SSL sockets for the cloud link; the replacement's REST link uses OkHttp's own. */
public interface SSLFactoryProviderable {
}
