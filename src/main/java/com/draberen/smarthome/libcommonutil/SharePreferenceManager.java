/*
 * Empty class with no fields or methods.
 */
package com.draberen.smarthome.libcommonutil;

public class SharePreferenceManager {
}
