/*
 * Maps the home list. HomeBean and its nested UserListBean both implement Serializable; the nested
 * class must, or serializing a HomeBean that has a user list throws NotSerializableException.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of v2/homes?user_id=: {"list":[{"id","name","create_time","user_list":[{"user_id"}]}]}.
 */
public class HomeListResponse {

    private List<HomeBean> list;

    public List<HomeBean> getList() { return list; }

    public static class HomeBean implements Serializable {
        private String id;
        private String name;
        /**
         * Kept as the raw string from the server.
         */
        private String create_time;
        private List<UserListBean> user_list;

        public String getId() { return id; }

        public String getName() { return name; }

        public String getCreate_time() { return create_time; }

        public List<UserListBean> getUser_list() { return user_list; }

        public static class UserListBean implements Serializable {
            private String user_id;

            public String getUser_id() { return user_id; }

            /**
             * user_id is the only member field; setUser_id lets a caller build an entry by hand.
             */
            public void setUser_id(String user_id) { this.user_id = user_id; }
        }
    }
}
