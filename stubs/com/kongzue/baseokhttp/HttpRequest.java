// Stand-in for BaseOkHttp's HttpRequest: a real HTTP download into a file, reported on the main thread.
package com.kongzue.baseokhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kongzue.baseokhttp.listener.OnDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest {

    public static void DOWNLOAD(Context context, String url, File file, OnDownloadListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        // This downloads with HttpURLConnection on a new daemon thread, while BaseOkHttp makes the
        // request through OkHttp.
        Thread t = new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(15000);
                c.setReadTimeout(15000);
                if (c.getResponseCode() / 100 != 2) throw new IOException("HTTP " + c.getResponseCode() + " " + url);
                long total = c.getContentLengthLong(), done = 0;
                int last = -1;
                file.getParentFile().mkdirs();
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        int p = total > 0 ? (int) (done * 100 / total) : 0;
                        if (p != last) main.post(() -> listener.onDownloading(p));
                        last = p;
                    }
                }
                main.post(() -> listener.onDownloadSuccess(file));
            } catch (Exception e) {
                main.post(() -> listener.onDownloadFailed(e));
            }
        }, "download");
        t.setDaemon(true);
        t.start();
    }
}
