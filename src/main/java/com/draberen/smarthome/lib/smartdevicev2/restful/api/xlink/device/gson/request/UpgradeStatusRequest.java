/*
 * Body for setDeviceUpgradeTasks, naming a product, an upgrade task and the status to record. All
 * three are plain strings with no checks, so any unset field stays null.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.request;

public class UpgradeStatusRequest {

    private String product_id;
    private String upgrade_task_id;
    private String status;

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getUpgrade_task_id() {
        return upgrade_task_id;
    }

    public void setUpgrade_task_id(String upgrade_task_id) {
        this.upgrade_task_id = upgrade_task_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
