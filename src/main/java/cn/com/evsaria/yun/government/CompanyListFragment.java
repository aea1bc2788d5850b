/*
 * Supplies the company-services variant of the category list screen defined in PersonListFragment:
 * its banner, title and the shared static category list. getDataSet renders the cached categories
 * when that list is non-empty. Otherwise it asks the host ApproveGuideActivity to load list type 1
 * and passes this fragment as the target.
 */
package cn.com.evsaria.yun.government;

import android.support.v4.app.Fragment;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.entity.Category;
import cn.com.evsaria.yun.util.Config;

import java.util.List;

public class CompanyListFragment extends PersonListFragment {

	@Override
	protected int getImageBanner() {
		return R.drawable.banner_company;
	}

	@Override
	protected String getLocation() {
		return "企业办事";
	}

	@Override
	protected Fragment getFragment() {
		return this;
	}

	@Override
	protected List<Category> getCategories() {
		return Config.Catogory.qybs_azt_categories;
	}

	@Override
	protected void getDataSet() {
		if (Config.Catogory.qybs_azt_categories != null && Config.Catogory.qybs_azt_categories.size() != 0)
			notifyDataSetChange();
		else {
			// The fragment must be hosted by ApproveGuideActivity, or this cast fails.
			ApproveGuideActivity parentActivity = (ApproveGuideActivity) getActivity();
			parentActivity.getApproveList(1, this);
		}
	}
}
