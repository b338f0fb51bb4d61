/*
 * Maps the error envelope. error is null when the body has no error key, so callers check it
 * before reading code or msg.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.utils;

/**
 * Error body of the IoT cloud REST API: {"error":{"code":4001001,"msg":"..."}}.
 */
public class XLinkErrorBody {

    private ErrorBean error;

    public ErrorBean getError() { return error; }

    public void setError(ErrorBean error) { this.error = error; }

    public static class ErrorBean {
        /**
         * 0 when the key is missing.
         */
        private int code;
        private String msg;

        public int getCode() { return code; }

        public void setCode(int code) { this.code = code; }

        public String getMsg() { return msg; }
    }
}
