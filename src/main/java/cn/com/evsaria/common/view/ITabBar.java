/*
 * Tab bar contract: select a tab by index and register a listener that can veto a switch by
 * returning false.
 */
package cn.com.evsaria.common.view;

/**
 * 选项卡栏
 */
public interface ITabBar {
	interface OnTabItemSelectedListener {
		/**
		 * 选项卡被选中
		 * @return true 接受此次切换；false 取消，保持原选项
		 */
		boolean onTarItemSelected(ITabBar tb, int index);
	}

	void setSelectedItem(int index);

	void setTabItemSelectedListener(OnTabItemSelectedListener listener);
}
