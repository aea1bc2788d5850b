/*
 * Drives the update download service end to end against a local replacement server. A receiver
 * registered for the finish action copies the downloadFile extra into a one-slot array. Each
 * onHandleIntent call is followed by idling the main looper so that broadcast is delivered. One
 * Intent is reused throughout, with only its url extra overwritten, so every case depends on the
 * slot being reset or left as it was before. The cases cover a normal download, a missing file, a
 * target that cannot be written, and a chunked reply with no length.
 */
package cn.com.evsaria.yun.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import cn.com.evsaria.yun.net.TestBackend;
import cn.com.evsaria.yun.util.FileUtil;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ReplacementServer;

/** The update download: the file fetched from the replacement server, the finish broadcast, no notification left. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Test
    public void fetchesTheReleaseBroadcastsTheFileAndLeavesNoNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReplacementServer server = TestBackend.start(app);
        try {
            // One-element array so the anonymous receiver can hand its result back; it stays null
            // until a finish broadcast arrives.
            final String[] done = new String[1];
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent i) {
                    done[0] = i.getStringExtra("downloadFile");
                }
            }, new IntentFilter("cn.com.evsaria.yun.ACTION_DOWNLOAD_FINISH"));
            Intent start = new Intent(app, DownloadService.class)
                    .putExtra("url", server.base("yun") + "/files/yun-1.1.apk");
            // The service is only created here; onHandleIntent is then called directly, so each
            // download runs synchronously on the test thread.
            DownloadService service = Robolectric.buildService(DownloadService.class, start).create().get();
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            service.onHandleIntent(start);
            // idleFor advances the paused main looper clock by two seconds, so tasks posted with a
            // delay inside that window run before the notification check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the broadcast; no progress tick is left
            // Notification id 0 is the one checked; null means whatever the service posted under
            // it was cancelled by the end of the run.
            assertNull("the notification is gone at the end", shadowOf(nm).getNotification(0));
            assertTrue(done[0].endsWith("/cache/temp.apk"));
            // Comparing the bytes with the file the server serves proves the whole body reached
            // the temp file, not just a prefix.
            assertArrayEquals(Files.readAllBytes(server.state().file("yun-1.1.apk").toPath()),
                    Files.readAllBytes(new File(done[0]).toPath()));

            // a failed download hands on no file
            done[0] = null;
            start.putExtra("url", server.base("yun") + "/files/missing.apk");
            service.onHandleIntent(start);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(done[0]);
            // nor does a file that can't be written
            File temp = new File(FileUtil.getCacheDir(), "temp.apk");
            temp.delete();
            // temp.apk is deleted as a file and recreated as a non-empty directory, so opening it
            // for writing fails and the service must report nothing.
            new File(temp, "busy").mkdirs();
            start.putExtra("url", server.base("yun") + "/files/yun-1.1.apk");
            service.onHandleIntent(start);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(done[0]);
            // File.delete removes only empty directories, so the child has to go before temp.apk
            // itself.
            new File(temp, "busy").delete();
            temp.delete();

            // a reply sent in chunks, without a length, is fetched whole
            HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            chunked.createContext("/", x -> {
                // A length of 0 in sendResponseHeaders makes the JDK server use chunked transfer
                // encoding, so the client gets no Content-Length.
                x.sendResponseHeaders(200, 0);
                try (OutputStream out = x.getResponseBody()) {
                    out.write(Files.readAllBytes(server.state().file("yun-1.1.apk").toPath()));
                }
            });
            chunked.start();
            try {
                start.putExtra("url", "http://127.0.0.1:" + chunked.getAddress().getPort() + "/yun-1.1.apk");
                service.onHandleIntent(start);
                shadowOf(Looper.getMainLooper()).idle();
                // done[0] is still null from the failure cases, so if no broadcast arrives, new
                // File(null) throws here instead of comparing stale bytes.
                assertArrayEquals(Files.readAllBytes(server.state().file("yun-1.1.apk").toPath()),
                        Files.readAllBytes(new File(done[0]).toPath()));
            } finally {
                // stop(0) closes the server at once, without waiting for open exchanges.
                chunked.stop(0);
            }
        } finally {
            // The outer finally stops the replacement server even when an assertion above fails.
            server.stop();
        }
    }
}
