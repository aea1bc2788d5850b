package cn.obvomex.expand.view;

import android.view.View;

/**
 * XScrollView的下拉弹性头部
 */
public interface IPullDownElastic {
	int STATE_NORMAL = 0;
	int STATE_READY = 1;
	int STATE_REFRESHING = 2;

	View getView();

	/** 头部内容高度：拉过它松手即刷新 */
	int getContentHeight();

	int getVisibleHeight();

	void setVisibleHeight(int height);

	void changeState(int state);

	/** 显示上次刷新时间，空串不改 */
	void setLastTime(String lastTime);
}
