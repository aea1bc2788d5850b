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

import java.io.File;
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
            final String[] done = new String[1];
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent i) {
                    done[0] = i.getStringExtra("downloadFile");
                }
            }, new IntentFilter("cn.com.evsaria.yun.ACTION_DOWNLOAD_FINISH"));
            Intent start = new Intent(app, DownloadService.class)
                    .putExtra("url", server.base("yun") + "/files/yun-1.1.apk");
            DownloadService service = Robolectric.buildService(DownloadService.class, start).create().get();
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            service.onHandleIntent(start);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the broadcast; no progress tick is left
            assertNull("the notification is gone at the end", shadowOf(nm).getNotification(0));
            assertTrue(done[0].endsWith("/cache/temp.apk"));
            assertArrayEquals(Files.readAllBytes(server.state().file("yun-1.1.apk").toPath()),
                    Files.readAllBytes(new File(done[0]).toPath()));
        } finally {
            server.stop();
        }
    }
}
