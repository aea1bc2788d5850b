/*
 * Ties a trigger view to a WebOptionMenuDialog: clicking the view opens the dialog 80 pixels below
 * the top right, the show and hide menu methods toggle the trigger's visibility, and the item
 * methods pass key arrays to the dialog.
 */
package cn.com.evsaria.yun.view;

import android.content.Context;
import android.view.View;

public class WebOptionMenuView  {

	private WebOptionMenuDialog dialog;
	private View view;
	
	public WebOptionMenuView(Context context, View view) {
		this.view = view;
		dialog = new WebOptionMenuDialog(context);
		dialog.setX(0);
		dialog.setY(80);
		this.view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.show();
			}
		});
	}
	
	
	public void showOptionMenu() {
		view.setVisibility(View.VISIBLE);
	}
	
	public void hideOptionMenu() {
		view.setVisibility(View.GONE);
	}
	
	public void showOptionMenuItems(String[] menuKeys) {
		dialog.setShowOptionMenu(menuKeys);
	}
	
	public void hideOptionMenuItems(String[] menuKeys) {
		dialog.setHideOptionMenu(menuKeys);
	}
	
	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		dialog.setOnMenuItemClickListener(listener);
	}
	
	/**
	 * position is the item's index in the full resource menu, not its visible row.
	 */
	public interface OnMenuItemClickListener {
		public void onMenuItemClick(int position, View view); 
	}

}
