/*
 * Volley request that writes its own body: getBody puts the string parts first and then the file
 * parts, each opened by part() with a boundary line, and ends with the closing boundary; the
 * response bytes are decoded with the charset from the headers and handed to mListener. Subclasses
 * override the two upload getters; with both left at their null defaults the body is only the
 * closing line.
 */
package com.draberen.feedbackhelper.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Map;

/**
 * A multipart/form-data request: the parts are getStringUploads() and getFileUploads(), which
 * subclasses supply (either may be null). The answer is delivered as text.
 */
public class MultiPartStringRequest extends Request<String> {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * One boundary per request, fixed at construction, so the content type and the body always
     * agree.
     */
    private final String mBoundary = "----feedback" + System.currentTimeMillis();
    private final Response.Listener<String> mListener;

    public MultiPartStringRequest(int method, String url, Response.Listener<String> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    public Map<String, File> getFileUploads() {
        return null;
    }

    public Map<String, String> getStringUploads() {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (getStringUploads() != null) {
                for (Map.Entry<String, String> e : getStringUploads().entrySet()) {
                    // Each part is the boundary line, its headers, a blank line, the data and a
                    // CRLF; e.g. key a with value b yields a form-data part named "a" holding b.
                    part(out, "name=\"" + e.getKey() + "\"", "text/plain; charset=utf-8");
                    out.write(e.getValue().getBytes(UTF8));
                    out.write("\r\n".getBytes(UTF8));
                }
            }
            if (getFileUploads() != null) {
                for (Map.Entry<String, File> e : getFileUploads().entrySet()) {
                    part(out, "name=\"" + e.getKey() + "\"; filename=\"" + e.getValue().getName() + "\"",
                            "application/octet-stream");
                    // Each file is read whole into memory, and the full body is built as one byte
                    // array.
                    out.write(Files.readAllBytes(e.getValue().toPath()));
                    out.write("\r\n".getBytes(UTF8));
                }
            }
            out.write(("--" + mBoundary + "--\r\n").getBytes(UTF8));
        } catch (IOException e) {
            // getBody cannot throw IOException, so an unreadable file surfaces as an unchecked
            // exception.
            throw new IllegalStateException("Cannot read the upload: " + e.getMessage(), e);
        }
        return out.toByteArray();
    }

    private void part(ByteArrayOutputStream out, String disposition, String type) throws IOException {
        out.write(("--" + mBoundary + "\r\nContent-Disposition: form-data; " + disposition
                + "\r\nContent-Type: " + type + "\r\n\r\n").getBytes(UTF8));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // parseCharset falls back to Volley's default charset when the headers name none.
        return Response.success(new String(response.data, Charset.forName(
                HttpHeaderParser.parseCharset(response.headers))), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
