/*
 * Keeps three lists filled in parallel by addTabIntent and turns RadioGroup check events into tab
 * selections. select asks the listener first; a false answer re-checks the previous button with
 * reverting set, so the check events this causes are ignored. Otherwise currentIndex is updated,
 * the subclass's viewChanged runs and the cursor view slides under the new tab. currentIndex
 * starts at -1, so the first selection always goes through.
 */
package cn.com.evsaria.common.view;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基于RadioGroup的选项卡栏：选中某个RadioButton → 下标 = tabItemIds.indexOf(id) → 监听器 → viewChanged → 移动游标。
 * 子类在viewChanged里切换内容。
 */
public abstract class TabBar implements ITabBar, RadioGroup.OnCheckedChangeListener {
	/** 选项卡对应的RadioButton id，按添加顺序 */
	public List<Integer> tabItemIds = new ArrayList<Integer>();
	/** 选项卡名称（如Fragment的tag），与tabItemIds同序 */
	protected List<String> tabIds = new ArrayList<String>();
	/** 选项卡名称 → 意图（可为null），其extras作为Fragment参数 */
	protected Map<String, Intent> tabArguments = new HashMap<String, Intent>();
	protected RadioGroup radioGroup;
	protected int itemNumber;
	/**
	 * -1 means no tab has been selected yet.
	 */
	protected int currentIndex = -1;
	private OnTabItemSelectedListener listener;
	private int animIn = -1;
	private int animOut = -1;
	private Animation.AnimationListener animationListener;
	private View cursorView;
	private int cursorDuration = 0;
	private float cursorX = 0;
	/**
	 * True only while select restores the previous button, so that onCheckedChanged ignores the
	 * events this produces.
	 */
	private boolean reverting = false;

	public TabBar(RadioGroup radioGroup, int itemNumber) {
		this.radioGroup = radioGroup;
		this.itemNumber = itemNumber;
		radioGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * Call order defines each tab's index; a repeated radioId would resolve to its first index,
	 * because lookups use indexOf.
	 */
	public void addTabIntent(int radioId, String tabId, Intent intent) {
		tabItemIds.add(radioId);
		tabIds.add(tabId);
		tabArguments.put(tabId, intent);
	}

	/** 选中第index项；已选中时也会通知监听器并刷新内容 */
	@Override
	public void setSelectedItem(int index) {
		// An index outside the added tabs throws from List.get.
		int id = tabItemIds.get(index);
		// RadioGroup.check on the button that is already checked fires no change event, so select
		// is called directly; this is how re-selecting still notifies the listener.
		if (radioGroup.getCheckedRadioButtonId() == id) {
			select(index);
		} else {
			radioGroup.check(id);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Buttons never passed to addTabIntent give -1 and are ignored.
		int index = tabItemIds.indexOf(checkedId);
		// RadioGroup.check reports the same id twice; the repeat is dropped
		if (!reverting && index >= 0 && index != currentIndex) {
			select(index);
		}
	}

	private void select(int index) {
		if (listener != null && !listener.onTarItemSelected(this, index)) {
			// 取消切换，恢复原选项
			reverting = true;
			// With no earlier selection, the group is cleared instead.
			if (currentIndex >= 0) radioGroup.check(tabItemIds.get(currentIndex));
			else radioGroup.clearCheck();
			// check runs its callbacks synchronously, so the flag can be reset straight
			// afterwards.
			reverting = false;
			return;
		}
		currentIndex = index;
		viewChanged(index);
		moveCursor(index);
	}

	/** 游标移动到第index项下方 */
	protected void moveCursor(int index) {
		// Skipped when no cursor view is set; the itemNumber check also prevents division by zero.
		if (cursorView == null || itemNumber <= 0) return;
		// Before layout the group's width is 0, so the cursor's parent width is used instead.
		int width = radioGroup.getWidth() > 0 ? radioGroup.getWidth() : ((View) cursorView.getParent()).getWidth();
		// The float cast comes before the multiply to avoid integer division; with width 720, 4
		// items and index 2, toX is 360.
		float toX = (float) index * width / itemNumber;
		// Animates from the last target position; setFillAfter keeps the cursor drawn at the end,
		// because the view itself is not moved.
		TranslateAnimation anim = new TranslateAnimation(cursorX, toX, 0, 0);
		anim.setFillAfter(true);
		anim.setDuration(cursorDuration);
		if (animationListener != null) anim.setAnimationListener(animationListener);
		cursorView.startAnimation(anim);
		// Stored as the start point for the next move.
		cursorX = toX;
	}

	@Override
	public void setTabItemSelectedListener(OnTabItemSelectedListener listener) {
		this.listener = listener;
	}

	/** 切换动画，负值表示不使用 */
	public void setTabAnimation(int in, int out) {
		animIn = in;
		animOut = out;
	}

	public int getTabAnimationIn() {
		return animIn;
	}

	public int getTabAnimationOut() {
		return animOut;
	}

	public void setAnimationListener(Animation.AnimationListener listener) {
		animationListener = listener;
	}

	public void setCursorView(View cursor) {
		cursorView = cursor;
	}

	public void setCursorViewAnimDuration(int duration) {
		cursorDuration = duration;
	}

	/** 选项切换后更新内容 */
	protected abstract void viewChanged(int nextIndex);
}
