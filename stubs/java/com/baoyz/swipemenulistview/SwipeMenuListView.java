/* Stand-in (stubs/): small working replacement of the swipe-menu list library; holds the menu click callback. */
package com.baoyz.swipemenulistview;

public class SwipeMenuListView {
    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
