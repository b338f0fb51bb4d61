/*
 * Declares a key-value storage backend that is bound to a KVDB through init, then read, written,
 * listed, tested, removed and cleared by string key.
 */
package cn.aldevia.sdk.common.db;

import java.util.Collection;

public interface DBImpl {
    void init(KVDB kvdb);

    Object get(String str);

    Object get(String str, Object obj);

    Object get(String str, Object obj, Class cls);

    Collection allKeys();

    boolean contains(String str);

    void set(String str, Object obj);

    void remove(String str);

    void clear();
}
