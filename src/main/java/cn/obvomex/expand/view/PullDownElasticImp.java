package cn.obvomex.expand.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obvomex.expand.R;

/**
 * 下拉弹性头部：箭头/进度/提示/时间，状态 正常→松开刷新→刷新中
 */
public class PullDownElasticImp implements IPullDownElastic {
	private Context context;
	private View view;
	private View arrow;
	private View progress;
	private TextView hint;
	private TextView time;
	private int contentHeight;

	public PullDownElasticImp(Context context) {
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.xscrollview_header, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		arrow = view.findViewById(R.id.xlistview_header_arrow);
		progress = view.findViewById(R.id.xlistview_header_progressbar);
		hint = (TextView) view.findViewById(R.id.xlistview_header_hint_textview);
		time = (TextView) view.findViewById(R.id.xlistview_header_time);
		contentHeight = view.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public int getContentHeight() {
		return contentHeight;
	}

	@Override
	public int getVisibleHeight() {
		return view.getLayoutParams().height;
	}

	@Override
	public void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = Math.max(0, height);
		view.setLayoutParams(lp);
	}

	@Override
	public void changeState(int state) {
		arrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		arrow.setRotation(state == STATE_READY ? 180 : 0);
		progress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		hint.setText(state == STATE_READY ? R.string.com_xlistview_header_hint_ready
				: state == STATE_REFRESHING ? R.string.com_xlistview_header_hint_loading
						: R.string.com_xlistview_header_hint_normal);
	}

	@Override
	public void setLastTime(String lastTime) {
		if (!TextUtils.isEmpty(lastTime)) {
			time.setText(context.getString(R.string.com_xlistview_header_last_time) + lastTime);
		}
	}
}
