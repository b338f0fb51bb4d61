/*
 * All four values, the size included, arrive as strings. Comparing from_version and target_version
 * as text is enough for the equality test above.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.response;

/**
 * Reply of firmware/check: from_version equal to target_version means no newer firmware.
 */
public class UpgradeCheckResponse {

    private String from_version;
    private String target_version;
    private String target_version_size;
    private String description;

    public String getFrom_version() { return from_version; }

    public String getTarget_version() { return target_version; }

    public String getTarget_version_size() { return target_version_size; }

    public String getDescription() { return description; }
}
