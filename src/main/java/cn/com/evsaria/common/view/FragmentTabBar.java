/*
 * Tab bar that swaps fragments inside one container when the selected tab changes, keeping each
 * fragment alive after its first display instead of recreating it. The constructor stores the
 * fragments in tab order, so index n of the fragment list pairs with tab n in tabIds. viewChanged
 * shows the chosen fragment and hides the bar's other fragments when it is already in the fragment
 * manager; otherwise it hides them, hands over any stored tab arguments and adds it tagged with
 * its tab id.
 */
package cn.com.evsaria.common.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：主要是为了能使View切换时不会每次都重新创建，为了记忆之前的操作之用，这里只是简单的Fragment处理，可能并不是项目所需要，如果要强化该类<br>
 * 				可以在子类里面实现，比如这里只是默认加了setArgument()的传递方式，究竟这一点适不适用呢？每个子类可以根据实际项目修改<br>
 */
public class FragmentTabBar extends TabBar{
	/**
	 * 装载fragment用的容器
	 */
	private ViewGroup container;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentActivity activity;
	public FragmentTabBar(FragmentActivity activity,int itemNumber,RadioGroup radioGroup,ViewGroup container,Fragment ...fts) {
		super(radioGroup,itemNumber);
		this.activity = activity;
		this.container = container;
		if(fts != null){
			for(Fragment ft : fts){
				fragments.add(ft);
			}
		}
	}
	
	@Override
	protected void viewChanged(int nextIndex) {
		Fragment ft = fragments.get(nextIndex);
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction fmt = fm.beginTransaction();
		// Both animation resources must be non-negative; a negative value for either leaves the
		// transaction unanimated.
		if(getTabAnimationIn() >= 0 && getTabAnimationOut() >= 0){
			//非负时才设置动画
			fmt.setCustomAnimations(getTabAnimationIn(), getTabAnimationOut());
		}
		List<Fragment> tempFts = fm.getFragments();
		if(tempFts != null && tempFts.contains(ft)){
			//show出来的
			for(Fragment tempFt : tempFts){
				if(tempFt == null) continue;
				//设置显示和隐藏，不能让两个显示
				if(tempFt.equals(ft)){
					fmt.show(tempFt);
				}else{
					//在本APP中的hide，不能让其他APP的Fragment影响
					if(fragments.contains(tempFt)) fmt.hide(tempFt);
				}
			}
		}else{
			//第一次创建的，需要把上一个隐藏，然后add别的
			if(tempFts != null){
				for(Fragment tempFt : tempFts){
					//hide本应用的
					if(fragments.contains(tempFt)) fmt.hide(tempFt);
				}
			}
			// Arguments are set only here, before the first add, because a fragment already in the
			// manager takes the show/hide branch instead.
			if(tabArguments.get(tabIds.get(nextIndex)) != null)
				ft.setArguments(tabArguments.get(tabIds.get(nextIndex)).getExtras());
			fmt.add(container.getId(), ft,tabIds.get(nextIndex));
		}
		fmt.commit();
		
	}

	@Override
	public void setAnimationListener(Animation.AnimationListener listener) {
		super.setAnimationListener(listener);
		// super runs first, then this always throws, so no listener can be set on this bar.
		throw new RuntimeException("FragmentTabBar can not set AnimationListener, if you still want to do, please override the method onCreateAnimation(int transit, boolean enter, int nextAnim) in Fragment!");
	}
}
