/*
 * Shows a status panel in MainActivity's layout_status container: the person center when the user
 * is logged in, otherwise a login form. The constructor casts the context to MainActivity, so only
 * that activity can host this handler. After a successful login the delegate removes the login
 * fragment, adds the person center only when className is "MainActivity", then runs the optional
 * IAfterLogin callback. Cancel only removes the login fragment, and failure does nothing.
 */
package cn.com.evsaria.yun.kit;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.com.evsaria.yun.MainActivity;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.personal.LoginFragment;
import cn.com.evsaria.yun.personal.PersonCenterFragment;
import cn.com.evsaria.yun.util.SharedKit;

public class ButtonStatusOnClickHandler {
	private String className;// 当前activity名称
	private Context context;
	private FragmentManager fm;
	/**
	 * Optional; stays null unless setAfterLogin is called, and loginSuccess checks for that.
	 */
	private IAfterLogin after = null;

	public void setAfterLogin(IAfterLogin afterLogin) {
		this.after = afterLogin;
	}

	public interface IAfterLogin {
		public void onCompleted();
	}

	public ButtonStatusOnClickHandler(Context context, String className) {
		this.className = className;
		this.context = context;
		MainActivity activity = (MainActivity) context;
		fm = activity.getSupportFragmentManager();
	}

	public void onHandle() {
		// 是否已登录
		Fragment dest;
		if (SharedKit.isLogin(context)) {
			dest = new PersonCenterFragment();
		} else {
			dest = new LoginFragment();
			((LoginFragment) dest).setLoginDelegate(delegate);
		}
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.fragment_alpha_in, R.anim.fragment_alpha_out);
		// Uses add rather than replace, so each call puts one more fragment tagged "status" into
		// the container.
		ft.add(R.id.layout_status, dest, "status");
		// Lets the commit go through even after the activity has saved its state; the change may
		// then be lost on restore.
		ft.commitAllowingStateLoss();
	}

	private LoginFragment.LoginDelegate delegate = new LoginFragment.LoginDelegate() {

		@Override
		public void loginSuccess(LoginFragment fragment) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.hide(fragment);
			ft.remove(fragment);
			// The exact string compare means any other caller name gets only the removal, with no
			// person center.
			if (className.equals("MainActivity")) {
				
					PersonCenterFragment dest = new PersonCenterFragment();
					ft.setCustomAnimations(R.anim.fragment_alpha_in, R.anim.fragment_alpha_out);
					ft.add(R.id.layout_status, dest, "status");
			}
			ft.commit();

			if (after != null) {
				after.onCompleted();
			}
		}

		@Override
		public void loginFailue(LoginFragment fragment) {
		}

		@Override
		public void loginCancel(LoginFragment fragment) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.hide(fragment);
			ft.remove(fragment);
			ft.commit();
		}
	};
}
