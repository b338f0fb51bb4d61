/*
 * Value object pairing an AT command string with its reply and a result code: zero for success,
 * negative codes for kinds of failure.
 */
package com.draberen.smarthome.app.linkmodules.wizard.ap.util;

public class ATResponse {
    public static final int RESULT_SUCCESS = 0x0;
    public static final int RESULT_CMD_MODE_FAILED = -1;
    public static final int RESULT_RESPONSE_ERROR = -2;
    public static final int RESULT_RESPONSE_TIME_OUT = -3;

    /**
     * This initial value is always replaced by the constructor's argument.
     */
    private int mResponseType = RESULT_CMD_MODE_FAILED;
    private String mCommand = null;
    private String mResponse = null;

    public ATResponse(int responseType, String command ,String response){
        mResponseType = responseType;
        mCommand = command;
        mResponse = response;
    }

    public int getResponseType(){
        return mResponseType;
    }

    public String getCommand(){
        return mCommand;
    }

    /**
     * Success omits the code, and any other type appends it, e.g. type -3 yields "...;
     * ErrType:-3".
     */
    @Override
    public String toString() {
        if (mResponseType == RESULT_SUCCESS){
            return  String.format("Send HFATCommand:%s; Response:%s",mCommand,mResponse);
        } else {
            return String.format("Send HFATCommand:%s; Response:%s; ErrType:%s",mCommand,mResponse,mResponseType);
        }
    }
}
