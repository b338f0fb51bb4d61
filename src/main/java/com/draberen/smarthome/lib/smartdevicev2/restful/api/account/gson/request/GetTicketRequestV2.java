/*
 * Carries the phone number and password. Gson takes the JSON keys from the field names, so
 * renaming a field changes the request.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request;

/**
 * Body of v2/oauth/ticket/.
 */
public class GetTicketRequestV2 {

    private String cellphone;
    private String password;

    public void setCellphone(String cellphone) { this.cellphone = cellphone; }

    public void setPassword(String password) { this.password = password; }
}
