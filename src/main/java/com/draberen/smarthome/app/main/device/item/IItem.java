package com.draberen.smarthome.app.main.device.item;

/**
 * A row of the products list; the type picks the row layout and holder.
 */
public interface IItem {
    int TYPE_SCENE = 0;
    int TYPE_DEVICE = 1;
    int TYPE_CONTROL = 2;
    int TYPE_AIR_PURIFIER = 3;
    int TYPE_HUMIDIFIER = 4;
    int TYPE_JT_HT = 5;

    int getType();
}
