// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.restful;

import cn.aldevia.restful.api.plugin.PluginTypeEnum;

public interface XLinkPluginAuthProvider {
    String getPluginAppId(PluginTypeEnum type);

    String getPluginAccessToken(PluginTypeEnum type);

    void setPluginAccessToken(PluginTypeEnum type, String accessToken);
}
