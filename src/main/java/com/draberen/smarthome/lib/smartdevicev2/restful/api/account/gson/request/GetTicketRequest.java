package com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body of v2/tickets/: cellphone and password, a durable session and the IMEI check flag.
 */
public class GetTicketRequest {

    private String cellphone;
    private String password;
    private boolean durable;
    @SerializedName("check_imei")
    private int checkImei;

    public void setCellphone(String cellphone) { this.cellphone = cellphone; }

    public void setPassword(String password) { this.password = password; }

    public void setDurable(boolean durable) { this.durable = durable; }

    public void setCheckImei(int checkImei) { this.checkImei = checkImei; }
}
