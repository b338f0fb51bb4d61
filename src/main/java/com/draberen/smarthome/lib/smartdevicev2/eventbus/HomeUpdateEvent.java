/*
 * Event that carries a single home id, set once and exposed read-only.
 */
package com.draberen.smarthome.lib.smartdevicev2.eventbus;

public class HomeUpdateEvent {

    private String home_id;

    public HomeUpdateEvent(String id) {
        home_id = id;
    }

    public String getHomeId(){
        return home_id;
    }
}
