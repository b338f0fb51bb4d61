/*
 * Fetches a URL as a raw InputStream with up to three attempts, reads a stream fully into a string
 * in a given charset, and closes streams quietly. Callers chain executeHttpGetWithRetry,
 * getDataFrom and close, and each stage passes null through for a failed fetch instead of
 * throwing.
 */
package com.draberen.updater;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public class HttpGetData {
    private final static int RETRY_TIMES = 3;
    /**
     * 访问网络，失败时重试
     *
     * @param url
     *            资源地址
     * @return 输入流，全部失败时为null
     */
    public InputStream executeHttpGetWithRetry(String url) {
        InputStream input = null;
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Retries immediately with no delay, stopping at the first non-null stream; after
        // RETRY_TIMES failures the result is null.
        for (int i=0;i<RETRY_TIMES;i++) {
            input = executeHttpGet(url);
            if (input != null) {
                break;
            }
        }
        return input;
    }

    public InputStream executeHttpGet(String url) {
        InputStream input = null;
        try {
            // Any failure, such as a malformed URL, an unreachable host or an I/O error, is caught
            // and logged, yielding null so the retry loop tries again.
            input = new URL(url).openStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return input;
    }

    /**
     * 读取输入流
     *
     * @param input
     *            网络请求返回的InputStream
     * @return (返回其中的数据)
     */
    public static String getDataFrom(InputStream input, String encoding)
            throws Exception {
        if (input == null) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        InputStreamReader in = new InputStreamReader(input, encoding);
        // Reads in 10240-char chunks until read returns -1; the reader is not closed here, so the
        // caller must still close input.
        char[] values = new char[1024 * 10];
        int outIndex = 0;
        while ((outIndex = in.read(values)) > 0) {
            buffer.append(values, 0, outIndex);
        }
        return buffer.toString();
    }
    
    public static void close(InputStream input) {
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
