/*
 * Holds an error code and message, defaulting to zero and empty.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful;

public class ErrorInfo {

    //错误码
    public int ErrCode = 0;
    //错误信息
    public String ErrInfo = "";
}
