/*
 * Pager adapter that serves an appendable list of fragments by position, with the count equal to
 * the list size; a null array or list gives an empty adapter.
 */
package cn.com.evsaria.common.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：用于多tab导航时的处理
 */
public class NavTabPagerAdapter extends FragmentPagerAdapter{
	private List<Fragment> fragments = new ArrayList<Fragment>();
	
	public NavTabPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public NavTabPagerAdapter(FragmentManager fm,Fragment ...fts) {
		this(fm);
		if(fts != null){
			for(Fragment ft : fts){
				fragments.add(ft);
			}
		}
	}
	
	public NavTabPagerAdapter(FragmentManager fm,List<Fragment> fts) {
		this(fm);
		if(fts != null){
			for(Fragment ft : fts){
				fragments.add(ft);
			}
		}
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	public void addFragment(Fragment ft){
		// Notifying makes the pager read the larger getCount; new fragments go at the end, so
		// earlier positions keep their fragments.
		fragments.add(ft);
		//通知数据改变
		notifyDataSetChanged();
	}
}
