package com.draberen.feedbackhelper.utils;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stack of the file upload queue: request bodies (the multipart files of MultiPartStringRequest)
 * are streamed in chunks instead of being buffered whole by the connection.
 */
public class MultiPartStack extends HurlStack {

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = super.createConnection(url);
        connection.setChunkedStreamingMode(0);
        return connection;
    }
}
