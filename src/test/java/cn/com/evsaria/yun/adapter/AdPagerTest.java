/*
 * Checks that AdPagerAdapter follows the list it was given as that list is changed in place, and
 * how YunAutoScrollViewPager pages. Robolectric's paused main-looper clock is advanced by hand to
 * step the pager. One placeholder page is shown first. The list is then cleared and refilled with
 * three views, and the adapter is notified. After that, the auto-scroll is stepped one interval at
 * a time to show that it wraps around, and then stopped to show that the page stays put.
 */
package cn.com.evsaria.yun.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import cn.com.evsaria.yun.view.YunAutoScrollViewPager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home ad carousel as HomeFragment sets it up: one list refilled in place, auto-scrolling pager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdPagerTest {

    @Test
    public void refilledListIsShownAndPagesWrapAround() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<ImageView> views = new ArrayList<ImageView>();
        AdPagerAdapter adapter = new AdPagerAdapter(views);
        YunAutoScrollViewPager pager = new YunAutoScrollViewPager(activity);
        // The view is added after the adapter is built, which works only because the adapter reads
        // this same list, as the count of 3 checked later confirms.
        views.add(new ImageView(activity)); // placeholder page
        pager.setAdapter(adapter);
        pager.startAutoScroll();
        activity.setContentView(pager);
        idle(Duration.ofSeconds(10));
        // With ten seconds idled and one page, the item is still 0.
        assertEquals(0, pager.getCurrentItem()); // one page: no paging

        views.clear();
        for (int i = 0; i < 3; i++) {
            views.add(new ImageView(activity));
        }
        adapter.notifyDataSetChanged();
        // A zero idle runs only the tasks already due, so the pager takes in the refilled list
        // without any scroll step passing.
        idle(Duration.ZERO);
        assertEquals(3, adapter.getCount());
        assertSame(pager, views.get(0).getParent()); // the old placeholder page was replaced
        // The ternary is 1 only when the pager holds more than one child view.
        assertEquals(1, pager.getChildCount() > 1 ? 1 : 0);

        int[] seen = new int[4];
        for (int i = 0; i < 4; i++) {
            // Each interval moves one page, 0 to 1 to 2, then wraps to 0 and goes on to 1, which
            // gives [1, 2, 0, 1].
            idle(Duration.ofMillis(YunAutoScrollViewPager.DEFAULT_INTERVAL));
            seen[i] = pager.getCurrentItem();
        }
        assertEquals("[1, 2, 0, 1]", java.util.Arrays.toString(seen));
        pager.stopAutoScroll();
        idle(Duration.ofSeconds(20));
        // Twenty idle seconds after stopAutoScroll leave the pager on page 1.
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Runs every main-looper task that falls due within d of looper time.
     */
    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }
}
