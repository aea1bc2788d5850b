/* Stand-in (stubs/): small working replacement of the swipe-menu list library; a list row wrapping the
 * row's own view and its menu (one button per SwipeMenuItem, at the right, shown while open). An open menu
 * stays open until the row is bound to another data position, an item is tapped or another row opens. */
package com.baoyz.swipemenulistview;

import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SwipeMenuLayout extends FrameLayout {
    private View contentView;
    private final LinearLayout menuView;
    private final SwipeMenu menu;
    private int position;
    private SwipeMenuListView.OnMenuItemClickListener listener;

    public SwipeMenuLayout(View contentView, SwipeMenu menu) {
        super(menu.getContext());
        this.menu = menu;
        menuView = new LinearLayout(menu.getContext());
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            final SwipeMenuItem item = menu.getMenuItems().get(i);
            final int index = i;
            TextView button = new TextView(menu.getContext());
            button.setText(item.getTitle());
            button.setGravity(Gravity.CENTER);
            if (item.getTitleSize() > 0) button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            button.setTextColor(item.getTitleColor());
            button.setBackground(item.getBackground() != null ? item.getBackground() : new ColorDrawable(0xFFC9C9CE));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onMenuItemClick(position, SwipeMenuLayout.this.menu, index);
                    close();
                }
            });
            menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
        }
        menuView.setVisibility(GONE);
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        setContentView(contentView);
    }

    public View getContentView() {
        return contentView;
    }

    /** Puts (or replaces) the row's own view under the menu, which keeps its state. */
    public void setContentView(View view) {
        if (contentView != null) removeView(contentView);
        contentView = view;
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (isOpen()) open();
    }

    /** Data index of this row, handed to the click listener; another index closes the menu. */
    public void setPosition(int position) {
        if (position != this.position) close();
        this.position = position;
    }

    public void setOnMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public void open() {
        if (getParent() instanceof ViewGroup) {
            ViewGroup list = (ViewGroup) getParent();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (row != this && row instanceof SwipeMenuLayout) ((SwipeMenuLayout) row).close();
            }
        }
        int width = 0;
        for (SwipeMenuItem item : menu.getMenuItems()) width += item.getWidth();
        menuView.setVisibility(VISIBLE);
        contentView.setTranslationX(-width);
    }

    public void close() {
        menuView.setVisibility(GONE);
        contentView.setTranslationX(0);
    }

    public boolean isOpen() {
        return menuView.getVisibility() == VISIBLE;
    }
}
