package com.draberen.smarthome.lib.smartdevicev2.restful;

import android.os.AsyncTask;

import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;

import retrofit2.Response;

/**
 * Runs one REST call off the main thread. Subclasses return the retrofit Response from
 * doInBackground; the callback gets onStart first, then onResponse(http code, body) for any reply
 * (also non-2xx, with a null body) or onError(mErrorInfo) when there was no reply at all.
 */
public class RestfulAsyncTask extends AsyncTask<Object, Object, Object> {

    protected ErrorInfo mErrorInfo = new ErrorInfo();

    private final RESTfulCallback mCallback;

    public RestfulAsyncTask(RESTfulCallback callback) {
        mCallback = callback;
        mErrorInfo.ErrCode = 417;
        mErrorInfo.ErrInfo = "No response";
    }

    @Override
    protected void onPreExecute() {
        if (mCallback != null) {
            mCallback.onStart();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (mCallback == null) {
            return;
        }
        if (result instanceof Response) {
            Response response = (Response) result;
            mCallback.onResponse(response.code(), response.body());
        } else {
            mCallback.onError(mErrorInfo.ErrCode, mErrorInfo.ErrInfo);
        }
    }
}
