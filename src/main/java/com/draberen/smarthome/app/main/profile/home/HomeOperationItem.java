/*
 * Empty class with no fields or methods, so it carries no state.
 */
package com.draberen.smarthome.app.main.profile.home;

public class HomeOperationItem {
}
