/*
 * Mutable holder pairing an item name with its checked flag as public fields.
 */
package com.draberen.smarthome.lib.style.bean;

/**
 * 用于存储item选择状态
 */
public final class ItemCheck {

    public String itemName;
    public boolean isChecked;

    public ItemCheck(String itemName, boolean isChecked) {
        this.itemName = itemName;
        this.isChecked = isChecked;
    }
}
