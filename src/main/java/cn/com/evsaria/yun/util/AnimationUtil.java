/*
 * Static helpers that start view animations, either built in code or loaded from XML resources.
 * The code-built helpers each wrap one animation in an AnimationSet with a shared interpolator and
 * start it on the view, replacing whatever animation the view was running. The rebound variant
 * chains up to three translations through onAnimationEnd callbacks, so each stage begins only
 * after the previous one ends. executeXMLAnim chains resource animations the same way, one index
 * at a time.
 */
package cn.com.evsaria.yun.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Animation动画工具类
 * 
 */
public class AnimationUtil {

	/**
	 * 
	 * 旋转动画
	 * 
	 * 
	 * 
	 * @param view
	 * 
	 *            当前试图
	 * 
	 * @param fromDegrees
	 * 
	 *            起始旋转角度
	 * 
	 * @param toDegrees
	 * 
	 *            旋转的结束角度
	 * 
	 * @param pivotXType
	 * 
	 *            X轴旋转中心的模式,可以取值为ABSOLUTE、RELATIVE_TO_SELF、RELATIVE_TO_PARENT
	 * 
	 * @param pivotXValue
	 * 
	 *            X坐标的旋转中心值
	 * 
	 * @param pivotYType
	 * 
	 *            Y轴旋转中心的模式,可以取值为ABSOLUTE、RELATIVE_TO_SELF、RELATIVE_TO_PARENT
	 * 
	 * @param pivotYValue
	 * 
	 *            Y坐标的旋转中心值
	 * 
	 * @param duration
	 * 
	 *            动画持续时间
	 */

	public static void animRotate(final View view, float fromDegrees,

	final float toDegrees, int pivotXType, final float pivotXValue,

	final int pivotYType, final float pivotYValue, final long duration) {
		// Builds one rotation with the given pivot modes and values and starts it through a set.
		// The child carries an infinite repeat count and nothing here ends it, so stopping it is
		// left to the caller clearing or replacing the view's animation.
		AnimationSet animationSet = new AnimationSet(true);

		RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees,
				toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
		rotateAnimation.setDuration(duration);
		rotateAnimation.setFillAfter(false);
		rotateAnimation.setRepeatCount(Animation.INFINITE);// 无限重复播放

		animationSet.addAnimation(rotateAnimation);

		view.startAnimation(animationSet);

	}

	/**
	 * 平移动画
	 * 
	 * @param view
	 * @param fromXValue
	 *            X轴起始位置
	 * @param toXValue
	 *            X轴结束位置
	 * @param fromYValue
	 *            Y轴起始位置
	 * @param toYValue
	 *            Y轴结束位置
	 * @param isFillAfter
	 *            是否保持动画之后的状态
	 * @param durationMillis
	 *            动画执行时常
	 * @param startOffset
	 *            延迟
	 * @param listener
	 *            执行监听
	 */
	public static void animTranslate(final View view, final float fromXValue,
			final float toXValue, final float fromYValue,
			final float toYValue, final boolean isFillAfter,
			final long durationMillis, final long startOffset,
			AnimationListener listener) {
		AnimationSet animationSet = new AnimationSet(true);
		// The four-float TranslateAnimation constructor takes pixel offsets from the view's
		// laid-out position, so X from 0 to 100 slides the view 100 px right. The layout itself
		// never moves; isFillAfter only decides whether the view stays drawn at the end offset.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				fromXValue, toXValue, fromYValue, toYValue);
		translateAnimation.setFillAfter(isFillAfter);
		translateAnimation.setDuration(durationMillis);
		translateAnimation.setStartOffset(startOffset);
		animationSet.addAnimation(translateAnimation);
		// The listener goes on the set rather than on the translation, so its callbacks follow the
		// set as a whole. A null listener is simply not attached.
		if (listener != null)
			animationSet.setAnimationListener(listener);
		view.startAnimation(animationSet);
	}

	/**
	 * 平移动画
	 * 
	 * @param view
	 * @param fromXValue
	 * @param toXValue
	 * @param fromYValue
	 * @param toYValue
	 * @param isFillAfter
	 * @param durationMillis
	 */
	public static void animTranslate(final View view, final float fromXValue,
			final float toXValue, final float fromYValue,
			final float toYValue, final boolean isFillAfter,
			final long durationMillis, final long startOffset) {
		animTranslate(view, fromXValue, toXValue, fromYValue, toYValue,
				isFillAfter, durationMillis, startOffset, null);
	}

	/**
	 * 平移动画，在移动之后有一个回弹的效果
	 * 
	 * @param view
	 * @param fromXValue
	 * @param toXValue
	 * @param fromYValue
	 * @param toYValue
	 * @param isFillAfter
	 * @param durationMillis
	 */
	private static void animTranslateWithRebound(final View view,
			final float fromXValue, final float toXValue,
			final float fromYValue, final float toYValue,
			final boolean isFillAfter, final long durationMillis) {
		// Plays the translation forward, then in onAnimationEnd plays the mirror move from the end
		// values back to the start values. The return move uses the same duration, no start offset
		// and no listener; for example, X goes 100 to 120 and then 120 back to 100.
		AnimationUtil.animTranslate(view, fromXValue, toXValue, fromYValue,
				toYValue, isFillAfter, durationMillis, 0, new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						AnimationUtil.animTranslate(view, toXValue, fromXValue,
								toYValue, fromYValue, isFillAfter,
								durationMillis, 0);
					}
				});
	}

	public static void animTranslateWithRebound(final View view,
			final float fromXValue, final float toXValue,
			final float fromYValue, final float toYValue,
			final int distance, final boolean isFillAfter,
			final long durationForSlate, final long durationForRebound,
			final long startOffset) {
		AnimationUtil.animTranslate(view, fromXValue, toXValue, fromYValue,
				toYValue, isFillAfter, durationForSlate, startOffset,
				new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Runs after the first slide ends. Each axis whose start and end differ
						// gets distance added to its end value, while an unchanged axis keeps its
						// end value. Example: X 0 to 100, Y 50 to 50, distance 20 gives a rebound
						// of X 100 to 120 and back, with Y staying at 50; a negative distance
						// bounces the other way.
						float toXValue2 = toXValue;
						float toYValue2 = toYValue;
						if (fromXValue != toXValue) {
							// 说明是水平平移，那么这里给toXValue2赋值。
							toXValue2 = toXValue + distance;
						}
						if(fromYValue != toYValue){
							// 说明是竖直平移，那么这里给toYValue2赋值。
							toYValue2 = toYValue + distance;
						}
						animTranslateWithRebound(view, toXValue,
								toXValue2,toYValue,toYValue2, isFillAfter,
								durationForRebound);
					}
				});
	}

	/**
	 * 淡入淡出动画
	 * 
	 * @param view
	 * @param fromAlpha
	 * @param toAlpha
	 * @param durationMillis
	 * @param startOffset
	 * @param fillAfter
	 */
	public static void animAlpha(final View view, float fromAlpha,
			final float toAlpha, final long durationMillis,
			final long startOffset, final boolean fillAfter) {

		AnimationSet animationSet = new AnimationSet(true);
		// Alpha runs from 0, fully transparent, to 1, fully opaque. startOffset delays the fade
		// after startAnimation, and fillAfter keeps the final alpha drawn once it ends.
		AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);

		alphaAnimation.setDuration(durationMillis);// 设置动画时间
		alphaAnimation.setFillAfter(fillAfter);
		alphaAnimation.setStartOffset(startOffset);// 在ImageView执行动画之前的等待事件结束后播放
		animationSet.addAnimation(alphaAnimation);
		view.startAnimation(animationSet);
	}

	/**
	 * 执行再xml中写好的动画
	 * 
	 * @param context
	 */
	public static void executeXMLAnim(final View view, final Context context,
			final int[] animIds, final int index) {
		// index must be a valid position in animIds, otherwise the array access throws before
		// anything starts; an empty array always throws.
		Animation anim = AnimationUtils.loadAnimation(context, animIds[index]);
		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Starts the next resource only after this one ends, so three ids from index 0
				// play 0, 1, 2 in order. At index 2 the test 2 < 2 fails and the chain stops.
				if(index < animIds.length -1){
					executeXMLAnim(view, context, animIds, index+1);
				}
			}
		});
		view.startAnimation(anim);
	}

}
