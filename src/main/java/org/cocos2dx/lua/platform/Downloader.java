/*
 * Downloads one URL to a file named after its last path segment, in the app's external files
 * folder or, failing that, its internal one. showDownloadDialog shows a dialog, so it has to be
 * called on the UI thread. It opens a non-cancelable 0–100 progress dialog, then a worker thread
 * streams the body. The worker never touches the dialog itself: every progress change and the
 * final dismiss are posted through handler to the main looper. After a non-200 reply or any
 * IOException the file is deleted, and the dialog is dismissed in both outcomes.
 */
package org.cocos2dx.lua.platform;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a URL into the app's files folder while a progress dialog shows how far it got. */
public class Downloader {
    private final Context context;
    private final String url;
    /**
     * Bound to the main looper, so runnables posted from the worker run on the thread that created
     * the dialog.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Assigned before the worker thread starts, and read only inside runnables posted back to the
     * main looper.
     */
    private ProgressDialog dialog;

    public Downloader(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void showDownloadDialog() {
        String name = Uri.parse(url).getLastPathSegment();
        // Null when shared storage is unavailable; the internal files folder is used then.
        File dir = context.getExternalFilesDir(null);
        final File file = new File(dir != null ? dir : context.getFilesDir(), name);

        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setMessage(name);
        dialog.setCancelable(false);
        dialog.show();

        // Network I/O is not allowed on the main thread, so the copy runs on a plain thread and
        // this method returns at once.
        new Thread(new Runnable() {
            public void run() {
                download(file);
            }
        }).start();
    }

    private void download(File file) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                // A 404, for example, becomes an IOException. The outer catch logs it and deletes
                // the file, so no file of that name is left.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
                }
                // -1 when the length is unknown or above Integer.MAX_VALUE. Progress then stays at
                // 0, but the copy still runs to the end.
                long length = conn.getContentLength();
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (length > 0) {
                            // Each read of up to 8 KiB posts one update. For example, 2500 of 5000
                            // bytes done gives 2500 * 100 / 5000 = 50.
                            setProgress((int) (done * 100 / length));
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                // Runs after a bad status or a failed copy too, so the connection is always
                // released.
                conn.disconnect();
            }
        } catch (IOException e) {
            Log.e("cocos2d-x", "download failed: " + url, e);
            file.delete();
        }
        // Reached after success and after a caught IOException alike. Because it is queued behind
        // every progress post, no update arrives after the dialog closes.
        handler.post(new Runnable() {
            public void run() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Called on the worker thread. percent is final so each posted runnable keeps the value from
     * its own chunk.
     */
    private void setProgress(final int percent) {
        handler.post(new Runnable() {
            public void run() {
                dialog.setProgress(percent);
            }
        });
    }
}
