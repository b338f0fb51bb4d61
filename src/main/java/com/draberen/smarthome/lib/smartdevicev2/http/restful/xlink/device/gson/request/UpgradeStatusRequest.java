/*
 * Request body for the firmware task-status call, holding the product id, the upgrade task id and
 * a status word such as DOWNLOADING.
 */
package com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.device.gson.request;

public class UpgradeStatusRequest {
    /**
     * product_id : 888064632251776302
     * upgrade_task_id : 12345654
     * status : DOWNLOADING
     */

    private String product_id;
    /**
     * Kept as a string like product_id; the sample product id 888064632251776302 is larger than an
     * int can hold.
     */
    private String upgrade_task_id;
    /**
     * Free-form text, sent as given with no check against a fixed set of values.
     */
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
