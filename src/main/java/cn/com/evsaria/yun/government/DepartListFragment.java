/*
 * Supplies the department-services variant of the category list screen: its banner, title and the
 * shared static category list. It loads data the same way as the company list but requests list
 * type 2. Tapping a category opens the approval list screen for that category instead of
 * PersonListFragment's default action.
 */
package cn.com.evsaria.yun.government;

import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.controller.YunVersionCenter;
import cn.com.evsaria.yun.entity.Category;
import cn.com.evsaria.yun.util.Config;

import java.util.List;

public class DepartListFragment extends PersonListFragment {

	@Override
	protected int getImageBanner() {
		return R.drawable.banner_department;
	}

	@Override
	protected String getLocation() {
		return "部门服务";
	}

	@Override
	protected Fragment getFragment() {
		return this;
	}

	@Override
	protected List<Category> getCategories() {
		return Config.Catogory.bmfw_azt_categories;
	}

	@Override
	protected void getDataSet() {
		// A cached, non-empty list skips the network; a null or empty list makes the host activity
		// fetch type 2 and notify this fragment.
		if (Config.Catogory.bmfw_azt_categories != null && Config.Catogory.bmfw_azt_categories.size() != 0)
			notifyDataSetChange();
		else {
			ApproveGuideActivity parentActivity = (ApproveGuideActivity) getActivity();
			parentActivity.getApproveList(2, this);
		}
	}

	@Override
	protected void performance(Category category) {
		Intent intent = YunVersionCenter.getInstance().approveListIntent(getActivity());
		intent.putExtra("categoryId", category.categoryId);
		intent.putExtra("categoryName", category.categoryName);
		// Value 1 tells the target screen that it was opened from the service guide.
		intent.putExtra("inputFlag", 1);// 从办事指南进入的
		getActivity().startActivity(intent);
	}
}
