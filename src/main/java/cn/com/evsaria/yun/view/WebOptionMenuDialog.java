/*
 * Builds a popup menu from the web_menu_items string array, whose entries are split on a colon
 * into key and label and kept in resource order in menuMap. optionMenuItems holds the labels now
 * shown and is the same list object the adapter reads, so the show and hide setters refill it in
 * place and notify the adapter. show() places the dialog window at the top right, offset by x and
 * y, and adds the inflated list view on the first call only. A click maps the visible row back to
 * that label's index in the full menu.
 */
package cn.com.evsaria.yun.view;

import android.app.ActionBar;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.adapter.WebMenuListAdapter;
import cn.com.evsaria.yun.publicserve.SelectDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WebOptionMenuDialog {

	private Context context;
	private SelectDialog dialog;
	private WebMenuListAdapter adapter;
	
	private Map<String, String> menuMap;
	private List<String> optionMenuItems;
	private View view;
	private ListView listView;
	
	/**
	 * Set on the first show() so the content view is added only once; adding it again would give
	 * the view a second parent and throw.
	 */
	private boolean isAdded = false;
	
	/**
	 * Pixel offsets read on each show(), so setX and setY take effect on the next show.
	 */
	private int x = 0;
    private int y = 0;
	
	public WebOptionMenuDialog(Context context) {
		this.context = context;
		// menuMap must be loaded first, because getDefaultShowOptionMenuItems copies its values.
		menuMap = getMenuItemsForResources();
		optionMenuItems = getDefaultShowOptionMenuItems();
		dialog = new SelectDialog(context, R.style.dialog2);
		dialog.setCanceledOnTouchOutside(true);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout ly = new LinearLayout(context);
		
		// Inflated against a throwaway LinearLayout with attachToRoot false, so layout params
		// resolve while the view stays unattached until show() adds it.
		view = inflater.inflate(R.layout.webview_menu, ly, false);
		
		listView = (ListView) view.findViewById(R.id.listview);
		adapter = new WebMenuListAdapter(context, optionMenuItems);
		listView.setAdapter(adapter);
	}
	
	public void setOnMenuItemClickListener(final WebOptionMenuView.OnMenuItemClickListener listener) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The listener runs before the dialog closes. It gets the item's index in the full
				// menu of web_menu_items, so a menu showing only some items keeps each action.
				listener.onMenuItemClick(new ArrayList<String>(menuMap.values())
						.indexOf(optionMenuItems.get(position)), view);
				dialog.dismiss();
			}
		});
	}
	
	protected Map<String, String> getMenuItemsForResources() {
		String[] item = context.getResources().getStringArray(R.array.web_menu_items);
		Map<String, String> menuItems = new LinkedHashMap<String, String>();
		for (String itemStr : item) {
			// Each entry needs a colon or result[1] throws ArrayIndexOutOfBoundsException;
			// "k:Label" maps k to Label, text after a second colon is dropped, and a repeated key
			// keeps its first place but takes the last label.
			String[] result = itemStr.split(":");
			menuItems.put(result[0], result[1]);
		}
		return menuItems;
	}
	
	/**
	 * @param menu 形如 "xxx:key" 的菜单项，取冒号后的 key
	 */
	protected List<String> getShowOptionMenuItems(String[] menu) {
		List<String> menuItems = new ArrayList<String>();
		for (String menuStr : menu) {
			// Order follows the argument, not the resource: {"x:b","y:a"} shows b's label then
			// a's; unknown keys are skipped and a repeated key is shown twice.
			String str = menuStr.split(":")[1];
			if (menuMap.containsKey(str)) {
				menuItems.add(menuMap.get(str));
			}
		}
		return menuItems;
	}
	
	protected List<String> getShowOptionMenuItemsAfterHide(String[] menu) {
		// Starts from every label in resource order; remove(Object) drops only the first equal
		// label.
		List<String> menuItems = new ArrayList<String>(menuMap.values());
		for (String menuStr : menu) {
			String str = menuStr.split(":")[1];
			if (menuMap.containsKey(str)) {
				menuItems.remove(menuMap.get(str));
			}
		}
		return menuItems;
	}
	
	protected List<String> getDefaultShowOptionMenuItems() {
		// A fresh copy, so later in-place changes to the shown list never touch menuMap.
		List<String> menuItems = new ArrayList<String>(menuMap.values());
		return menuItems;
	}
	
	// The adapter holds optionMenuItems itself, so the list is changed in place.
	public void setShowOptionMenu(String[] menu) {
		List<String> items = getShowOptionMenuItems(menu);
		optionMenuItems.clear();
		optionMenuItems.addAll(items);
		adapter.notifyDataSetChanged();
	}
	
	public void setHideOptionMenu(String[] menu) {
		List<String> items = getShowOptionMenuItemsAfterHide(menu);
		optionMenuItems.clear();
		optionMenuItems.addAll(items);
		adapter.notifyDataSetChanged();
	}
	
	//显示弹出框
    public void show() {
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // With TOP|RIGHT gravity, lp.x counts from the right edge and lp.y from the top.
        mWindow.setGravity(Gravity.TOP | Gravity.RIGHT);
        lp.x = x; // 新位置X坐标
        lp.y = y; // 新位置Y坐标
        mWindow.setAttributes(lp);
        dialog.show();
        if (!isAdded) {
        	// Fixed width of 450 pixels; height wraps the list.
        	ActionBar.LayoutParams plp = new ActionBar.LayoutParams(450, ActionBar.LayoutParams.WRAP_CONTENT);
        	dialog.addContentView(view, plp);
        	isAdded = true;
        }
    }
    
    public void setX(int x) {
    	this.x = x;
    }
    
    public void setY(int y) {
    	this.y = y;
    }
	
}
