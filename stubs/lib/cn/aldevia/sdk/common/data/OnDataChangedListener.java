// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.common.data;

import java.util.Collection;
import java.util.Map;

public interface OnDataChangedListener<K, V> {
    void onDataAdd(K key, V value);

    void onDataRemove(K key, V value);

    void onDataChanged(K key, V value);

    void onDataBatchAdd(Collection<Map.Entry<K, V>> entries);

    void onDataBatchRemove(Collection<Map.Entry<K, V>> entries);
}
