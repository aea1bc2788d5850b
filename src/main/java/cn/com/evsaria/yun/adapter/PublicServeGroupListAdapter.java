/*
 * Shows public service groups as headers, each followed by at most three item rows whose icons
 * load through ImageLoader. Clicking a header replaces the R.id.layout_fragment container with a
 * PublicServeListFragment that receives the whole group under "publicGroup". Clicking an item
 * opens WebActivity with the item's URL, its name and login flags taken from its AUTH value. The
 * context must be a FragmentActivity, since onGroupClick casts it to reach the support fragment
 * manager.
 */
package cn.com.evsaria.yun.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evsaria.common.adapter.SimpleGroupListViewAdapter;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.WebActivity;
import cn.com.evsaria.yun.entity.PublicGroup;
import cn.com.evsaria.yun.entity.PublicItem;
import cn.com.evsaria.yun.publicserve.PublicServeListFragment;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 公共服务Adapter 只显示前三个元素
 */
public class PublicServeGroupListAdapter extends SimpleGroupListViewAdapter {

	protected LayoutInflater inflater;
	protected List<PublicGroup> data;
	protected Context context;

	public PublicServeGroupListAdapter(Context ctx, List<PublicGroup> data) {
		inflater = LayoutInflater.from(ctx);
		this.data = data;
		this.context = ctx;
	}

	@Override
	public int getGroupItemCount(int group) {
		// Caps the shown rows at three: a group with 5 items reports 3, one with 2 reports 2.
		int temp = data.get(group).getITEMS().size();
		if (temp > 3) {
			temp = 3;
		}
		return temp;
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public boolean onGroupClick(int groupIndex) {
		PublicServeListFragment ff = new PublicServeListFragment();
		Bundle b = new Bundle();
		// putSerializable takes a Serializable, so PublicGroup and everything it holds must
		// serialize.
		b.putSerializable("publicGroup", data.get(groupIndex));
		ff.setArguments(b);
		FragmentActivity fa = (FragmentActivity) context;
		FragmentManager fm = fa.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.fragment_alpha_in,
				R.anim.fragment_alpha_out);
		// The transaction is not added to the back stack, so the replaced fragment is not restored
		// by back navigation.
		ft.replace(R.id.layout_fragment, ff, "group");
		ft.commit();
		return true;
	}

	@Override
	public boolean onItemClick(int groupIndex, int itemIndex) {
		PublicItem p = (PublicItem) data.get(groupIndex).getITEMS()
				.get(itemIndex);
		Intent i = new Intent(context, WebActivity.class);
		i.putExtra("url", p.getITEM_URL());
		i.putExtra("location", p.getITEM_NAME());
		// AUTH 1 asks for login only and 2 for login plus authentication; any other value adds
		// neither extra, so WebActivity sees them as absent.
		switch (p.getAUTH()) {
		case 1:
			i.putExtra("isLogin", true);
			i.putExtra("isAuthenticate", false);
			break;
		case 2:
			i.putExtra("isLogin", true);
			i.putExtra("isAuthenticate", true);
			break;
		}
		context.startActivity(i);
		return true;
	}

	@Override
	public View getGroupView(int groupIndex, int visibleGroupPosition,
			View convertView, ViewGroup parent) {
		// A new header view is inflated on every call; convertView is not reused.
		View view = inflater.inflate(R.layout.listview_group, parent, false);
		TextView text = (TextView) view.findViewById(R.id.tv_group_name);
		// Both the group name and, in getItemView, the items are looked up by
		// visibleGroupPosition, not groupIndex.
		text.setText(data.get(visibleGroupPosition).getGROUP_NAME());
		return view;
	}

	@Override
	public View getItemView(int groupIndex, int visibleGroupPosition,
			int itemIndex, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.listview_item, parent, false);
		TextView text = (TextView) view.findViewById(R.id.tv_item);
		ImageView img = (ImageView) view.findViewById(R.id.image_item);
		TextView line = (TextView) view.findViewById(R.id.line);

		// The divider is hidden on a group's first row so it only separates consecutive items.
		if (itemIndex == 0) {
			line.setVisibility(View.GONE);
		} else {
			line.setVisibility(View.VISIBLE);
		}

		PublicItem item = (PublicItem) data.get(visibleGroupPosition)
				.getITEMS().get(itemIndex);
		String url = item.getITEM_ICON();
		// ImageLoader.getInstance() must have been initialized with a configuration before this
		// call, or displayImage throws.
		ImageLoader.getInstance().displayImage(url, img);

		text.setText(item.getITEM_NAME());
		return view;
	}

	@Override
	public Object getGroup(int groupIndex) {
		return data.get(groupIndex);
	}

	@Override
	public Object getGroupItem(int visibleGroupPosition, int itemIndex) {
		return data.get(visibleGroupPosition).getITEMS().get(itemIndex);
	}

}
