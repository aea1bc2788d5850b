/*
 * Pages through the images in IMAGES with a ViewPager, each page a ZoomImageView that handles its
 * own pinch and double-tap gestures. setIndex must be called before the view is created, since
 * onCreateView reads index only once to pick the starting page. Zoom uses the view's scaleX and
 * scaleY around a pivot at the gesture point, leaving the drawable and its matrix untouched.
 */
package cn.com.evsaria.yun.government;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.evsaria.yun.R;

/**
 * 市民中心图片全屏查看：从第 index 张起左右翻看三张大厅图片，双指缩放、双击放大/还原；
 * 由 HallGuideActivity 以标签 "scale" 加入并在返回键时移除。
 */
public class ScaleImageFragment extends Fragment {

	static final int[] IMAGES = { R.drawable.hallguide_01_normal, R.drawable.hallguide_02_normal,
			R.drawable.hallguide_03_normal };
	static final float MAX_SCALE = 4f;

	private int index;

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gov_fragment_scale_image, container, false);
		ViewPager pager = (ViewPager) view.findViewById(R.id.scale_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return IMAGES.length;
			}

			@Override
			public boolean isViewFromObject(View v, Object o) {
				return v == o;
			}

			@Override
			public Object instantiateItem(ViewGroup parent, int position) {
				// A new view is made for each page and destroyItem removes it again.
				// isViewFromObject matches because the view itself serves as the page key.
				ImageView image = new ZoomImageView(parent.getContext());
				image.setImageResource(IMAGES[position]);
				parent.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup parent, int position, Object o) {
				parent.removeView((View) o);
			}
		});
		// Clamped into range: 5 becomes 2 and -1 becomes 0.
		pager.setCurrentItem(Math.max(0, Math.min(index, IMAGES.length - 1)));
		return view;
	}

	/** 以手势焦点为中心缩放（1 至 MAX_SCALE 倍）的图片 */
	static class ZoomImageView extends ImageView {
		private final ScaleGestureDetector scaleDetector;
		private final GestureDetector tapDetector;

		ZoomImageView(Context context) {
			super(context);
			setScaleType(ScaleType.FIT_CENTER);
			scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector d) {
					// Each step's factor multiplies the current scale, and zoom then clamps the
					// product.
					zoom(getScaleX() * d.getScaleFactor(), d.getFocusX(), d.getFocusY());
					return true;
				}
			});
			tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					// Toggles: any zoom above 1 resets to 1, and otherwise the image doubles
					// around the tap point.
					zoom(getScaleX() > 1f ? 1f : 2f, e.getX(), e.getY());
					return true;
				}
			});
		}

		void zoom(float scale, float x, float y) {
			// Keeps scale from 1 to MAX_SCALE, so the image never shrinks below its fitted size; 5
			// becomes 4.
			scale = Math.max(1f, Math.min(MAX_SCALE, scale));
			setPivotX(x);
			setPivotY(y);
			setScaleX(scale);
			setScaleY(scale);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			scaleDetector.onTouchEvent(event);
			tapDetector.onTouchEvent(event);
			// 放大时自行处理触摸，不让翻页抢走
			if (getScaleX() > 1f || event.getPointerCount() > 1)
				getParent().requestDisallowInterceptTouchEvent(true);
			// Always consumes the event, so both detectors receive the whole gesture.
			return true;
		}
	}
}
