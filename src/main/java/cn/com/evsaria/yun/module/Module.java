/*
 * Describes one entry the app can show as a button or tab: a name, an icon resource, a numeric id
 * and a type code saying what kind of target it opens. The MODULE_TYPE_* codes pair with the class
 * fields, so type 0 goes with activity and type 1 with fragment. The ModuleUtil factories set at
 * most the class field that matches the type. The constructors set name, type, icon and optionally
 * id, and everything else goes through setters.
 */
package cn.com.evsaria.yun.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

import java.io.Serializable;

public class Module implements Serializable {

	/** Activity */
	public static final int MODULE_TYPE_ACTIVITY = 0;
	/** Fragment */
	public static final int MODULE_TYPE_FRAGMENT = 1;
	/** View */
	public static final int MODULE_TYPE_VIEW = 2;
	/** 外部软件 */
	public static final int MODULE_TYPE_APK = 3;


	/** 其它 */
	public static final int MODULE_TYPE_URI = 10;


	/**
	 * Fixed so that serialized forms stay compatible as long as this value is unchanged.
	 */
	private static final long serialVersionUID = -5210122653999545498L;

	/** 名称 */
	private String name;
	/** 类型 */
	private int type;
	/** Activity */
	private Class<? extends Activity> activity;
	/** Fragment */
	private Class<? extends Fragment> fragment;
	/** View */
	private Class<? extends View> view;

	/** URI */
	private Class<? extends Uri> uri;

	/** 图标 */
	private int icon;
	/** ID */
	private int id;
	/** intent */
	private Intent intent;
	/** 权限 **/
	private int auth;
	
	/**
	 * Leaves name, the class fields and intent null and every int at 0. A type of 0 means
	 * MODULE_TYPE_ACTIVITY.
	 */
	public Module() {
	}

	public Module(String name, int type, int icon) {
		this.name = name;
		this.type = type;
		this.icon = icon;
	}

	/**
	 * Delegates to the three-argument constructor and then sets id, which the three-argument form
	 * leaves at 0.
	 */
	public Module(String name, int type, int icon, int id) {
		this(name, type, icon);
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Class<? extends Activity> getActivity() {
		return activity;
	}

	public void setActivity(Class<? extends Activity> activity) {
		this.activity = activity;
	}

	public Class<? extends Fragment> getFragment() {
		return fragment;
	}

	public void setFragment(Class<? extends Fragment> fragment) {
		this.fragment = fragment;
	}

	public Class<? extends View> getView() {
		return view;
	}

	public void setView(Class<? extends View> view) {
		this.view = view;
	}

	public Class<? extends Uri> getUri() {
		return uri;
	}

	public void setUri(Class<? extends Uri> uri) {
		this.uri = uri;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public int getAuth() {
		return auth;
	}

	public void setAuth(int auth) {
		this.auth = auth;
	}

}
