/* Stand-in (stubs/): small working replacement of the swipe-menu list library; builds a row's menu. */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
