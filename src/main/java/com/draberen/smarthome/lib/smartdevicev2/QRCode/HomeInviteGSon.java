/*
 * Plain data holder shaped like the home-invite JSON: a top-level Type string and a nested data
 * object with an invite id and a home id, each reached through getters and setters. Field names
 * match that JSON's keys exactly, including the capitalized Type.
 */
package com.draberen.smarthome.lib.smartdevicev2.QRCode;

public class HomeInviteGSon {

    /**
     * Type : HomeInvite
     * data : {"inviteID":"wrwrwr","homeID":"yy"}
     */

    private String Type;
    private DataBean data;

    public String getType() {
        return Type;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Holds the nested "data" object of the payload.
     */
    public static class DataBean {
        /**
         * inviteID : wrwrwr
         * homeID : yy
         */

        private String inviteID;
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
    }
}
