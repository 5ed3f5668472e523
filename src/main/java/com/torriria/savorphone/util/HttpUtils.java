package com.torriria.savorphone.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

public class HttpUtils {
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * GET url into file, the file the handler was made with.
     */
    public static void download(String url, File file, FileAsyncHttpResponseHandler handler) {
        LogUtils.d("HttpUtils", "download " + url + " -> " + file.getPath());
        client.get(url, handler);
    }
}
