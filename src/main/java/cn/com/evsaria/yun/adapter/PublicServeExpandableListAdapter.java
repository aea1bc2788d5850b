/*
 * Backs an ExpandableListView with PublicGroup entries as groups and each group's ITEMS list as
 * its children. Group and child rows are inflated fresh on every call. The item icon is loaded by
 * URL through the Universal Image Loader singleton. A click on a child row hands that child's
 * PublicItem to the owning PublicServeFragment's openWeb.
 */
package cn.com.evsaria.yun.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.entity.PublicGroup;
import cn.com.evsaria.yun.entity.PublicItem;
import cn.com.evsaria.yun.publicserve.PublicServeFragment;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Public service groups with all their items. A tapped item goes through the fragment's openWeb,
 * which checks login and verification and fills the URL placeholders.
 */
public class PublicServeExpandableListAdapter extends BaseExpandableListAdapter {

	private PublicServeFragment fragment;
	private List<PublicGroup> data;

	public PublicServeExpandableListAdapter(PublicServeFragment fragment, List<PublicGroup> data) {
		this.fragment = fragment;
		this.data = data;
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group needs a non-null ITEMS list, or counting its children throws.
		return data.get(groupPosition).getITEMS().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).getITEMS().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are unique only within their group, and hasStableIds returns false, so the
		// list does not rely on them staying fixed.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call inflates a new group row and no state from an
		// earlier row can remain.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_group, parent, false);
		((TextView) view.findViewById(R.id.tv_group_name)).setText(data.get(groupPosition).getGROUP_NAME());
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// A child row is also built fresh each time, which is what lets the click listener below
		// be attached without replacing an older one.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item, parent, false);
		final PublicItem item = data.get(groupPosition).getITEMS().get(childPosition);
		((TextView) view.findViewById(R.id.tv_item)).setText(item.getITEM_NAME());
		// The line view is hidden for the first child of each group and shown for every later
		// child.
		view.findViewById(R.id.line).setVisibility(childPosition == 0 ? View.GONE : View.VISIBLE);
		// displayImage loads the icon asynchronously and sets it when it arrives. The ImageLoader
		// singleton must already have been initialised before this call.
		ImageLoader.getInstance().displayImage(item.getITEM_ICON(), (ImageView) view.findViewById(R.id.image_item));
		// The listener sits on the whole row and captures the final item, so a click opens the
		// item this row was built for.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.openWeb(item);
			}
		});
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
