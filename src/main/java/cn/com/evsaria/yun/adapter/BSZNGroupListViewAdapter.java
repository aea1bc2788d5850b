/*
 * Feeds a grouped list whose groups come from a map of group index to GroupData, each holding a
 * title, categories, loading and failure flags, a fragment and its layout id. The owner marks a
 * group loading, then fills it with addGroupData or marks it failed with setFailure. Each of these
 * calls updates that group's flags and redraws. A group shows at most three rows: a spinner while
 * loading, a message when it has failed or is empty, and otherwise one row per category. A header
 * click puts the group's fragment back into its layout, and a category click opens the approval
 * list for that category.
 */
package cn.com.evsaria.yun.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.evsaria.common.adapter.SimpleGroupListViewAdapter;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.entity.Category;
import cn.com.evsaria.yun.government.ApproveGuideActivity;
import cn.com.evsaria.yun.government.ApproveGuideActivity.GroupData;
import cn.com.evsaria.yun.government.LZApproveListActivity;

import java.util.List;
import java.util.Map;

public class BSZNGroupListViewAdapter extends SimpleGroupListViewAdapter {

	private Context context;
	private Map<Integer, GroupData> data;
	private LayoutInflater inflater;

	public BSZNGroupListViewAdapter(Context context,
			Map<Integer, GroupData> data) {
		super();
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(context);
	}

	public void addGroupData(int groupIndex, List<Category> categories) {
		// Only an index below the map size is updated. Clearing both flags here lets the rows show
		// the new categories.
		if (groupIndex < data.size()) {
			this.data.get(groupIndex).setFailure(false);
			this.data.get(groupIndex).setLoading(false);
			this.data.get(groupIndex).setCategories(categories);
			this.notifyDataSetChanged();
		}
	}

	public void setFailure(int groupIndex) {
		if (groupIndex < data.size()) {
			this.data.get(groupIndex).setFailure(true);
			this.data.get(groupIndex).setLoading(false);
			this.notifyDataSetChanged();
		}
	}

	public void setLoading(int groupIndex) {
		if (groupIndex < data.size()) {
			this.data.get(groupIndex).setFailure(false);
			this.data.get(groupIndex).setLoading(true);
			// Clearing the categories drops the count to the single spinner row that
			// getGroupItemCount gives.
			this.data.get(groupIndex).getCategories().clear();
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getGroupItemCount(int index) {
		// Zero categories still take one row for the spinner, failure text or empty text, and more
		// than three are cut to three. For example, 5 categories give 3 rows and 0 give 1.
		int count = this.data.get(index).getCategories().size();
		if (count == 0) {
			count = 1;
		} else if (count > 3) {
			count = 3;
		}
		return count;
	}

	@Override
	public int getGroupCount() {
		return this.data.size();
	}

	@Override
	public boolean onGroupClick(int group) {
		FragmentActivity activity = (FragmentActivity) context;
		FragmentManager manager = activity.getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();

		GroupData groupData = data.get(group);

		// Removing before adding puts the group's fragment back into its layout with a fade. It is
		// tagged with the group index, for example "2" for group 2. Returning true marks the click
		// as handled.
		transaction.remove(groupData.getFragment());
		transaction.setCustomAnimations(R.anim.fragment_alpha_in,
				R.anim.fragment_alpha_out);
		transaction.add(groupData.getLayoutId(), groupData.getFragment(),
				group + "");
		transaction.commit();

		return true;
	}

	@Override
	public boolean onItemClick(int group, int row) {
		// A failed group's single row loads the group again.
		if (data.get(group).isFailure()) {
			((ApproveGuideActivity) context).refresh(group);
			return true;
		}
		// The spinner row of a loading group and the row of an empty group hold no category.
		if (row >= data.get(group).getCategories().size()) {
			return true;
		}
		Category category = (Category) data.get(group).getCategories().get(row);

		Intent intent = new Intent(context, LZApproveListActivity.class);
		intent.putExtra("categoryId", category.categoryId);
		intent.putExtra("categoryName", category.categoryName);
		// Rows of group 2 pass inputFlag 1 instead of the category's drawable, which the other
		// groups pass.
		if (group == 2) {
			intent.putExtra("inputFlag", 1);
		} else {
			intent.putExtra("categoryDrawable", category.drawableResId);
		}

		context.startActivity(intent);
		return true;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int position, int groupIndex, View convertView,
			ViewGroup parent) {
		// A new view is inflated on every call and convertView is not reused. The null root is why
		// the InflateParams lint warning is suppressed.
		View view = inflater.inflate(R.layout.listview_group, null);

		TextView tvGroupName = (TextView) view
				.findViewById(R.id.tv_group_name);
		tvGroupName.setText(data.get(groupIndex).getTitle());

		return view;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getItemView(int position, int groupIndex, int row,
			View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.listview_item, null);

		GroupData group = data.get(groupIndex);
		boolean isFailure = group.isFailure();
		boolean isLoading = group.isLoading();

		TextView tvItem = (TextView) view.findViewById(R.id.tv_item);
		ImageView imageItem = (ImageView) view.findViewById(R.id.image_item);
		TextView tvLine = (TextView) view.findViewById(R.id.line);
		ImageView more = (ImageView) view.findViewById(R.id.image_more);
		ProgressBar barLoading = (ProgressBar) view.findViewById(R.id.loading);
		TextView tvEmpty = (TextView) view.findViewById(R.id.empty);

		// Loading shows only the spinner and takes precedence over the failure flag.
		if (isLoading) {
			tvItem.setVisibility(View.GONE);
			imageItem.setVisibility(View.GONE);
			tvLine.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
			tvEmpty.setVisibility(View.GONE);
			barLoading.setVisibility(View.VISIBLE);
		} else if (isFailure || group.getCategories().isEmpty()) {
			// A group loaded with no categories shows its single row as empty text.
			tvItem.setVisibility(View.GONE);
			imageItem.setVisibility(View.GONE);
			tvLine.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
			barLoading.setVisibility(View.GONE);
			tvEmpty.setText(isFailure ? "数据加载失败" : "暂无数据");
			tvEmpty.setVisibility(View.VISIBLE);
		} else {
			tvItem.setVisibility(View.VISIBLE);
			imageItem.setVisibility(View.VISIBLE);
			tvLine.setVisibility(View.VISIBLE);
			more.setVisibility(View.VISIBLE);
			barLoading.setVisibility(View.GONE);
			tvEmpty.setVisibility(View.GONE);
			// The first row of a group hides its line view, and later rows show it.
			if (row == 0) {
				tvLine.setVisibility(View.GONE);
			} else {
				tvLine.setVisibility(View.VISIBLE);
			}

			// Reached only when the group is neither loading, failed nor empty. row stays below the
			// count from getGroupItemCount, which is at most 3.
			Category category = (Category) group.getCategories().get(row);

			// A drawable id of 0 means there is no icon, so the image view is hidden.
			if (category.drawableResId != 0) {
				imageItem.setImageResource(category.drawableResId);
			} else {
				imageItem.setVisibility(View.GONE);
			}
			tvItem.setText(category.categoryName);
		}

		return view;
	}

	@Override
	public Object getGroup(int group) {
		return data.get(group);
	}

	@Override
	public Object getGroupItem(int group, int row) {
		// Returns the category at row directly, without the placeholder-row handling that
		// getItemView applies.
		return data.get(group).getCategories().get(row);
	}

}
