/*
 * Uploads a feedback report in two steps over Volley: a JSON POST of the report, whose reply
 * yields a ticket id, then a multipart PUT of the report's log file to a URL carrying that id.
 * Both queues are static and created by the first constructor call, so every instance shares them.
 * Each outcome goes through sendMsg into the Handler, which tells the UploadWorker of success or
 * reruns the whole sequence under a counter before reporting failure. sendReport is the entry
 * point and also the retry path.
 */
package com.draberen.feedbackhelper.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.draberen.feedbackhelper.utils.ComplainReport;
import com.draberen.feedbackhelper.utils.DeviceID;
import com.draberen.feedbackhelper.utils.JsonData;
import com.draberen.feedbackhelper.utils.MultiPartStack;
import com.draberen.feedbackhelper.utils.MultiPartStringRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provide  sending data to service
 */
public class ReportSender {

    private int userType;
    Context context;
    private String uid;
    /**
     * The file queue uses MultiPartStack for the multipart PUT, the report queue the default
     * stack; the null checks in the constructor make each one shared process-wide.
     */
    public static RequestQueue fileQueue;
    public static RequestQueue reportQueue;
    private UploadWorker mUpWorker;
    String TAG = "BugReportReportSender";

    /**
     * The base URL comes from the system property smarthome.feedback.url with a fixed fallback;
     * the file URL expects the ticket id appended to tid=.
     */
    private String reportUrl = System.getProperty("smarthome.feedback.url", "http://feedback.example") + "/v2/api/report";
    private String fileUrl = System.getProperty("smarthome.feedback.url", "http://feedback.example") + "/v2/api/log?tid=";

    public ReportSender(ReliableUploader reliableUPloader, UploadWorker work) {
        context = reliableUPloader.getBaseContext();
        // The device id is read once and sent as X-deviceid on both requests.
        uid = DeviceID.getInstance().getId(context);
        if (reportQueue == null)
            reportQueue = Volley.newRequestQueue(context);
        if (fileQueue == null)
            fileQueue = Volley.newRequestQueue(context,
                    new MultiPartStack());
        mUpWorker = work;
    }

    Handler handler = new Handler() {
        // The counter belongs to this one Handler, so it spans reports rather than being kept per
        // report.
        private int count = 1;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mUpWorker.onUploadFinished(UploadWorker.Result.SUCCESSFUL);
                    // Success resets the counter so a later report gets the full number of
                    // retries.
                    count = 1;
                    break;
                // With count starting at 1, failures one to three resend (count goes to 2, 3, 4);
                // a fourth failure finds 4 > 3, reports FAILED, and the reset to 0 plus the
                // increment below leaves count at 1 for the next report.
                case -1:
                    // retry a failed upload a limited number of times
                    if (count <= 3)
                        sendReport((ComplainReport) msg.obj);
                    else {
                        mUpWorker.onUploadFinished(UploadWorker.Result.FAILED);
                        count = 0;
                    }
                    count++;
                    break;
            }
        }
    };

    /**
     * A JSON build error counts as a failed attempt and takes the same retry path as a network
     * error.
     */
    public void sendReport(ComplainReport report) {
        try {
            postData(reportQueue, reportUrl, report);
        } catch (JSONException e) {
            sendMsg(-1, report);
        }
    }

    private void postData(RequestQueue requestQueue, String url,
            final ComplainReport report) throws JSONException {
        // The body is built by JsonData; a JSONException here propagates to sendReport.
        JSONObject jr = JsonData.toCreateReportRequest(context, report);

        /**
         * Passing some request headers
         */
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jr,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.i(TAG, "Struct Data response");
                            // The ticket id keys the log upload; a reply without data.tid throws
                            // JSONException and leads to a retry.
                            int tid = getReporttid(report, response);
                            String fileUploadUrl = fileUrl + tid;
                            putFile(fileQueue, fileUploadUrl, report);
                        } catch (JSONException e) {
                            sendMsg(-1, report);
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        sendMsg(-1, report);
                    }
                }) {
            // Headers carry the device id, the device model and the user type as a decimal string
            // alongside the JSON content type.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("content-type", "application/json");
                headers.put("X-deviceid", uid);
                headers.put("X-product", android.os.Build.MODEL);
                headers.put("X-usertype", String.valueOf(userType));
                return headers;
            }
        };

        // The tag lets these requests be cancelled together through RequestQueue.cancelAll with
        // the same tag.
        jsonObjectRequest.setTag("obj");
        requestQueue.add(jsonObjectRequest);
        requestQueue.start();
    }

    /**
     * Picks the ticket id: a report already holding an id of the form UploadID:n reuses n, so a
     * retry targets the same ticket (UploadID:42 gives 42); otherwise the id is read from data.tid
     * in the reply and stored on the report in that form.
     */
    private int getReporttid(ComplainReport report, JSONObject response)
            throws JSONException {
        int tid;
        if (report.getUploadId() == null) {
            tid = (response.getJSONObject("data").getInt("tid"));
            report.smartisanloadId("UploadID:" + tid);
        } else {
            if (report.getUploadId().contains("UploadID:")) {
                tid = Integer.parseInt(report.getUploadId().split(":")[1]);
            } else {
                tid = (response.getJSONObject("data").getInt("tid"));
                report.smartisanloadId("UploadID:" + tid);
            }
        }
        return tid;
    }

    private void putFile(RequestQueue requestQueue, String fileUploadUrl,
            final ComplainReport report) {
        String filePath = report.getLogPath();
        Map<String, File> mFiles = new HashMap<String, File>();
        // The log file goes up as a single part named Log-File.
        mFiles.put("Log-File", new File(filePath));
        MultiPartStringRequest m = putUploadFileRequest(fileUploadUrl, mFiles,
                null, new Response.Listener<String>() {
                    public void onResponse(String response) {
                        Log.i(TAG, "File response");
                        sendMsg(1, report);
                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        // Only a non-null error sends the retry message; the body of a server
                        // error reply is logged first when one is present.
                        if (error != null) {
                            if (error.networkResponse != null)
                                Log.i(TAG, " error "
                                        + new String(error.networkResponse.data));
                            sendMsg(-1, report);

                        }
                    }
                }, null);

        requestQueue.add(m);
    }

    /**
     * Builds a multipart PUT whose file and string parts come from the given maps; it returns null
     * when the url or the listener is null.
     */
    private MultiPartStringRequest putUploadFileRequest(String url,
            final Map<String, File> files, final Map<String, String> params,
            Response.Listener<String> listener,
            Response.ErrorListener errorListener, Object tag) {
        if (url == null || listener == null)
            return null;
        MultiPartStringRequest request = new MultiPartStringRequest(Request.Method.PUT,
                url, listener, errorListener) {
            @Override
            public Map<String, File> getFileUploads() {
                return files;
            }

            @Override
            public Map<String, String> getStringUploads() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("X-deviceid", uid);
                headers.put("X-product", android.os.Build.MODEL);
                headers.put("X-usertype", String.valueOf(userType));
                return headers;

            }
        };
        return request;

    }

    /**
     * Wraps the outcome code, 1 for success and -1 for failure, with its report into a Message for
     * the handler above.
     */
    private void sendMsg(int type, ComplainReport report) {
        Message msg = new Message();
        msg.what = type;
        msg.obj = report;
        handler.sendMessage(msg);
    }
}
