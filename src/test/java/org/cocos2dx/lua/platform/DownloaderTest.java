/*
 * Checks NativeProxy.download end to end against a real HTTP server on the loopback address. A
 * served file must arrive byte for byte, and a 404 must leave no file behind. Each test polls
 * until the progress dialog closes, which only happens when the main looper is run here and the
 * worker's posted dismiss executes.
 */
package org.cocos2dx.lua.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DownloaderTest extends ProxyTestBase {
    private final byte[] body = new byte[5000];
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        for (int i = 0; i < body.length; i++) {
            // Each byte holds i mod 256 as a signed byte, so a shifted or cut-short copy would not
            // match.
            body[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port, which getAddress().getPort() reads back later.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/files/pack.zip");
            // For a 404, -1 means no body is sent. For the file, the 5000-byte length is sent, so
            // the download can report progress.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Downloads through NativeProxy and waits until the dialog that it showed is dismissed. */
    private File download(String path) throws Exception {
        NativeProxy.download("http://127.0.0.1:" + server.getAddress().getPort() + path);
        // download shows the dialog before it returns, so the latest dialog is the one it opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Waits up to 500 × 10 ms = 5 s. The dismiss only runs when the main looper is idled in
        // this loop.
        for (int i = 0; i < 500 && dialog.isShowing(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertFalse(dialog.isShowing());
        // Follows Downloader's naming: the last path segment, under the external files folder.
        return new File(activity.getExternalFilesDir(null), path.substring(path.lastIndexOf('/') + 1));
    }

    @Test
    public void servedFileArrivesWhole() throws Exception {
        assertArrayEquals(body, Files.readAllBytes(download("/files/pack.zip").toPath()));
    }

    @Test
    public void missingFileLeavesNothing() throws Exception {
        assertFalse(download("/files/gone.zip").exists());
    }
}
