/*
 * Backs a four-column home grid of modules whose icons Universal Image Loader loads from each
 * item's icon string. The constructor pads the given list with blank items, which have an empty
 * icon, until its size is a multiple of four. getView shows a real item's image and title and
 * forwards clicks on its layout to the GridView's own item click handling. A blank cell is cleared
 * and takes no click.
 */
package cn.com.evsaria.yun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.entity.ModuleItem;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomeModuleGridAdapter extends BaseAdapter{
	
	private static final int COLUMN_NUM = 4;
	
	private Context context;
	private List<ModuleItem> data;
	private GridView gridView;
	
	public HomeModuleGridAdapter(Context context,List<ModuleItem> data,GridView girdView) {
		this.context = context;
		// Keeps the caller's list itself, so the blank items that addBlankItem appends also land
		// in that list.
		this.data=data;
		this.gridView=girdView;
		
		addBlankItem();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	// Pad the data with blank items so the last row is full
	private void addBlankItem(){
		int mod = data.size() % COLUMN_NUM;
		if(mod != 0){
			// For example, 9 items give 9 % 4 = 1, so 3 blanks are added, making 12.
			int nullNum = COLUMN_NUM - mod;
			for(int i=0; i<nullNum; i++){
				ModuleItem nullItem = new ModuleItem();
				nullItem.setMODULE_ICON("");
				addModule(nullItem);
			}
		}
	}
	
	public void addModule(ModuleItem m){
		// contains uses equals, so an item equal to one already present is skipped without a
		// redraw.
		if(!data.contains(m)){
			this.data.add(m);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// Views are looked up when first inflated; content is bound on every call, so a recycled
		// view shows its new position.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.index_app_btn, parent, false);
			viewHolder.appImage=(ImageView) convertView.findViewById(R.id.app_image);
			viewHolder.appLayout=(LinearLayout) convertView.findViewById(R.id.ll_btn_app);
			viewHolder.appTitle=(TextView) convertView.findViewById(R.id.app_title);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		ModuleItem item=data.get(position);
		// A blank item shows no icon or title and takes no click.
		if(item.getMODULE_ICON().length()>0){
			ImageLoader.getInstance().displayImage(item.getMODULE_ICON(),viewHolder.appImage);
			viewHolder.appTitle.setText(item.getMODULE_NAME());
			viewHolder.appLayout.setClickable(true);
			final int index=position;
			viewHolder.appLayout.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View v)
	            {
	               // performItemClick passes the click on to the GridView's OnItemClickListener
	               // with this position and its id.
	               gridView.performItemClick(v,index, getItemId(index));
	            }
	        });
		}else{
			// Cancelling the pending load stops an image requested for the view's earlier position
			// from arriving after the cell is blanked.
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.appImage);
			viewHolder.appImage.setImageDrawable(null);
			viewHolder.appTitle.setText("");
			viewHolder.appLayout.setOnClickListener(null);
		}
		
		return convertView;
	}
	
	
	private static class ViewHolder{
		ImageView appImage;
		TextView  appTitle;
		LinearLayout appLayout;
		
	}
	

}
