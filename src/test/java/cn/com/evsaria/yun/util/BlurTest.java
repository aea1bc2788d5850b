/*
 * Checks BlurUtil's screenshot blur and the Blur.fastblur filter under Robolectric. The blur
 * helper starts blurScreenShots and then alternates short sleeps with main looper idling until the
 * listener fires. This means the result is produced off the test thread and delivered through the
 * main looper. The width checks compare the bitmap with the display and with a narrowed window.
 */
package cn.com.evsaria.yun.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BlurTest {

    @Test
    public void screenShotIsBlurredOnAThreadAndHandedBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With a full-screen window, the blurred bitmap is as wide as the display.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, blur(activity).getWidth());
        // a window narrower than the display, as in split screen
        View decor = activity.getWindow().getDecorView();
        // Laying the decor view out 200 px wide shows the screenshot follows the window's width,
        // not the display's.
        decor.layout(0, 0, 200, decor.getHeight());
        assertEquals(200, blur(activity).getWidth());
    }

    private static Bitmap blur(Activity activity) throws Exception {
        final Bitmap[] got = new Bitmap[1];
        new BlurUtil(activity).blurScreenShots(new BlurUtil.BlurListener() {
            public void onComplete(Bitmap bitmap) {
                got[0] = bitmap;
            }

            public void onFailure() {
                // A failed capture fails the test at once, rather than leaving the poll loop to
                // time out.
                throw new AssertionError("no drawing cache");
            }
        });
        // Polls up to 100 times at 20 ms, about two seconds. The sleep gives background work time,
        // and idle delivers a result posted to the main looper.
        for (int i = 0; i < 100 && got[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(got[0]);
        return got[0];
    }

    @Test
    public void hardEdgeIsSmoothedInANewBitmap() {
        Bitmap src = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 10; y++) {
                // Left half black, right half white: a hard vertical edge between x=19 and x=20.
                src.setPixel(x, y, x < 20 ? Color.BLACK : Color.WHITE);
            }
        }
        Bitmap out = Blur.fastblur(RuntimeEnvironment.getApplication(), src, 5);
        assertNotSame(src, out);
        assertEquals(Color.BLACK, src.getPixel(19, 5)); // source untouched
        // Black and white have equal channels, so red stands for the grey level. Pixels 18 and 21
        // lie within the radius of 5 from the edge, so both are mixed: left above 0, right below
        // 255, and left darker than right.
        int left = Color.red(out.getPixel(18, 5)), right = Color.red(out.getPixel(21, 5));
        assertTrue(left > 0 && left < right && right < 255);
        // x=0 and x=39 lie farther than the radius from the edge, so their colour survives
        // exactly.
        assertEquals(Color.BLACK, out.getPixel(0, 5)); // far from the edge: unchanged
        assertEquals(Color.WHITE, out.getPixel(39, 5));
    }
}
