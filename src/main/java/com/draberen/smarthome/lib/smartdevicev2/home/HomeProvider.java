/*
 * HomeProvider.insert always returns zero; the class holds no state.
 */
package com.draberen.smarthome.lib.smartdevicev2.home;

public class HomeProvider {

    public int insert() {
        return 0;
    }
}
