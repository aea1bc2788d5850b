package cn.com.evsaria.yun.publicserve;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog whose content is added by the caller after show (the web option menu). The theme
 * (R.style.dialog2) gives it no title.
 */
public class SelectDialog extends Dialog {

	public SelectDialog(Context context, int theme) {
		super(context, theme);
	}
}
