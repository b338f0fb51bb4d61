/*
 * Empty event type that carries no data, only its type.
 */
package com.draberen.smarthome.liblocationinfo.weather.eventbus;

public class UpdateWeatherEvent {
}
