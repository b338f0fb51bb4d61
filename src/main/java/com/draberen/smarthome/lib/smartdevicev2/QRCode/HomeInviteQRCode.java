/*
 * Produces the home-invite JSON text from an invite id and a home id. Callers set both ids and
 * then call toString, which nests them under "data" next to a fixed "Type" of "HomeInvite". This
 * gives the same shape that the HomeInviteGSon and QRObject holders model.
 */
package com.draberen.smarthome.lib.smartdevicev2.QRCode;

import com.google.gson.JsonObject;

public class HomeInviteQRCode {

    /**
     * Type
     */
    private static final String OPERATION_TYPE_KEY = "Type";
    private static final String OPERATION_TYPE_VALUE = "HomeInvite";
    /**
     * data
     */
    private static final String OPERATION_DATA_KEY = "data";
    /**
     * inviteID
     */
    private static final String INVITE_ID_KEY = "inviteID";
    private String inviteID;
    /**
     * homeID
     */
    private static final String HOME_ID_KEY = "homeID";
    private String homeID;

    public String getInviteID() {
        return inviteID;
    }

    public void setInviteID(String inviteID) {
        this.inviteID = inviteID;
    }

    public String getHomeID() {
        return homeID;
    }

    public void setHomeID(String homeID) {
        this.homeID = homeID;
    }

    /**
     * With inviteID "a" and homeID "b", this returns
     * {"Type":"HomeInvite","data":{"inviteID":"a","homeID":"b"}}. JsonObject keeps insertion
     * order, so keys appear in the order they are added.
     */
    @Override
    public String toString() {
        JsonObject dataGson = new JsonObject();
        dataGson.addProperty(INVITE_ID_KEY, inviteID);
        dataGson.addProperty(HOME_ID_KEY, homeID);

        JsonObject gson = new JsonObject();
        gson.addProperty(OPERATION_TYPE_KEY, OPERATION_TYPE_VALUE);
        gson.add(OPERATION_DATA_KEY, dataGson);

        return gson.toString();
    }

}
