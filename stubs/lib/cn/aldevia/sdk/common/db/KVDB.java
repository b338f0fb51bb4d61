// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.common.db;

/** Key-value store handed to a {@link DBImpl}; this replacement keeps no database. */
public class KVDB {
}
