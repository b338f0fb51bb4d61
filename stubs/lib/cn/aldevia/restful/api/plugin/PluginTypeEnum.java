// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.restful.api.plugin;

/** Cloud plugins a user may hold a separate token for. */
public enum PluginTypeEnum {
    MESSAGE, HOME
}
