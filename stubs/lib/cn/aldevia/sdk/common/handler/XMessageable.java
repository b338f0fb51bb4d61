// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.common.handler;

public class XMessageable {
    public final int what;
    public final Object obj;

    public XMessageable(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }

    public Object getObj() {
        return obj;
    }
}
