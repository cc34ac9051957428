// Stand-in for PRDownloader: fetches a URL into dirPath/fileName with HttpURLConnection on a worker
// thread and reports the outcome to the OnDownloadListener on the main thread.
package com.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PRDownloader {
    private static ExecutorService executor;

    private PRDownloader() {
    }

    public static void initialize(Context context) {
        if (executor == null) executor = Executors.newFixedThreadPool(3);
    }

    public static Builder download(String url, String dirPath, String fileName) {
        return new Builder(url, new File(dirPath, fileName));
    }

    public static final class Builder {
        private final String url;
        private final File target;

        Builder(String url, File target) {
            this.url = url;
            this.target = target;
        }

        public Request build() {
            return new Request(url, target);
        }
    }

    public static final class Request {
        private final String url;
        private final File target;

        Request(String url, File target) {
            this.url = url;
            this.target = target;
        }

        /**
         * Returns nothing, while PRDownloader's start returns the id of the download it begins.
         */
        public void start(OnDownloadListener listener) {
            if (executor == null) throw new IllegalStateException("PRDownloader.initialize was not called");
            executor.execute(() -> {
                try {
                    fetch();
                    new Handler(Looper.getMainLooper()).post(listener::onDownloadComplete);
                } catch (Exception e) {
                    target.delete();
                    new Handler(Looper.getMainLooper()).post(() -> listener.onError(new Error(e)));
                }
            });
        }

        private void fetch() throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                int code = conn.getResponseCode();
                if (code >= 400) throw new IOException("HTTP " + code + " for " + url);
                File dir = target.getParentFile();
                if (dir != null) dir.mkdirs();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
                }
            } finally {
                conn.disconnect();
            }
        }
    }
}
