/*
 * Mutable error holder: a numeric code, zero by default, and a message that starts empty.
 */
package com.draberen.smarthome.lib.smartdevicev2.http.restful;

public class ErrorInfo {
    public int ErrCode = 0;
    public String ErrInfo = "";
}
