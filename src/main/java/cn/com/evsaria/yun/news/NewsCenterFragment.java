/*
 * Builds the news center screen: a banner image scaled to the screen width above a tab bar whose
 * three tabs page through a ViewPager of MyFragment pages. onCreateView inflates the layout into
 * containView first, because initViews and the banner lookup both search inside it. NavTabBar ties
 * the RadioGroup, the ViewPager, the cursor view and the page array together. Each page is a plain
 * vertical list of news item views with thin divider lines between them.
 */
package cn.com.evsaria.yun.news;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.evsaria.common.view.NavTabBar;
import cn.com.evsaria.yun.R;

import java.util.ArrayList;
import java.util.List;

public class NewsCenterFragment extends Fragment {
	protected Resources res;
	private int screenWidth = 0;
	private int itemWidth = 0;
	protected ImageView ivBanner;
	private View containView;
	private NavTabBar tabBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must be assigned before initViews runs, since initViews finds the tab bar, pager and
		// cursor inside this view.
		containView = inflater.inflate(R.layout.fragment_newscenter, container, false);
		initViews();

		ivBanner = (ImageView) containView.findViewById(R.id.banner);
		setImageBanner();
		return containView;
	}

	/**
	 * 图片banner处理
	 */
	public void setImageBanner() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		float screenWidth = (float) dm.widthPixels;

		// Precondition: the banner's layout must give it a bitmap drawable; a null drawable or one
		// of another type throws here.
		BitmapDrawable bd = (BitmapDrawable) ivBanner.getDrawable();
		Bitmap bitmap = bd.getBitmap();
		float imgWidth = bitmap.getWidth();
		float imgHeight = bitmap.getHeight();

		ViewGroup.LayoutParams params = ivBanner.getLayoutParams();
		params.width = (int) screenWidth;
		// Keeps the image's aspect ratio at full screen width; for example, a 720x240 bitmap on a
		// 1080-pixel-wide screen gets 1080 / 720 * 240 = 360 pixels of height.
		params.height = (int) (screenWidth / imgWidth * imgHeight);
		ivBanner.setLayoutParams(params);
	}

	private void initViews() {

		RadioGroup radioGroup = (RadioGroup) containView.findViewById(R.id.news_tabbar);
		ViewPager container = (ViewPager) containView.findViewById(R.id.news_container);

		
		List<Fragment> fts = new ArrayList<>();
		fts.add(new MyFragment(0));
		fts.add(new MyFragment(1));
		fts.add(new MyFragment(2));
		
		// NavTabBar takes an array, so the list is copied into one of exactly its size.
		Fragment[] fragments = new Fragment[fts.size()];
		fts.toArray(fragments);

		// The count 3 passed here equals the number of pages built above and of tabs added below.
		tabBar = new NavTabBar(getActivity(), 3, radioGroup, container,fragments);
		tabBar.setCursorView(containView.findViewById(R.id.news_cursor));

		// 添加 选项及意图
		tabBar.addTabIntent(R.id.news_tabitem1, "01", null);
		tabBar.addTabIntent(R.id.news_tabitem2, "02", null);
		tabBar.addTabIntent(R.id.news_tabitem3, "03", null);
		// Runs after all three tabs are added, so index 0 refers to an existing tab.
		tabBar.setSelectedItem(0);
	}

	// Public with a public empty constructor, so the system can create it again after a restart.
	public static class MyFragment extends Fragment {
		private int type = 0;

		public MyFragment() {
		}

		public MyFragment(int type) {
			this.type = type;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return getNewsView();
		}

		/**
		 * Each of the three loop passes adds one inflated news_item and then a 1-pixel-high
		 * TextView with the show_line colour as a divider, so the layout ends with six children,
		 * the last a divider.
		 */
		private View getNewsView() {
			LinearLayout linear = new LinearLayout(getActivity());
			linear.setOrientation(LinearLayout.VERTICAL);
			LayoutInflater inflater = LayoutInflater.from(getActivity());

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			for (int i = 0; i < 3; i++) {
				// Passing the parent with attachToRoot false resolves the item's layout attributes
				// against a LinearLayout; the next line then adds it with explicit params.
				View v = inflater.inflate(R.layout.news_item, linear, false);
				linear.addView(v, params);

				TextView tv = new TextView(getActivity());
				tv.setLayoutParams(params);
				tv.setHeight(1);
				tv.setBackgroundResource(R.color.show_line);
				linear.addView(tv, params);
			}
			return linear;
		}
	}
}
