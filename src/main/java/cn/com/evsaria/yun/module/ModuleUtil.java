/*
 * Factory methods that each build a new Module with a fixed display name, icon and id. The
 * bottom-tab fragments use ids 101 to 106 and the life-service entries use 301 upward. Only the
 * Wifi, home, government, public, personal and news entries attach a target class. The other life
 * entries carry the activity type but no activity class.
 */
package cn.com.evsaria.yun.module;

import android.content.Context;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.alsario.AlsaRioActivity;
import cn.com.evsaria.yun.government.GovernmentFragment;
import cn.com.evsaria.yun.home.HomeFragment;
import cn.com.evsaria.yun.home.NullFragment;
import cn.com.evsaria.yun.news.NewsFragment;
import cn.com.evsaria.yun.publicserve.PublicServeFragment;

/**
 * 模块工具
 */
public class ModuleUtil {

	public static void init(Context context) {

	}

	/**
	 * 免费Wifi
	 * @return
	 */
	public static Module getAlsaRioModule() {
		
		// A new Module is built on every call, so a caller can change the one it gets without
		// affecting other callers.
		Module m = new Module("免费wifi", Module.MODULE_TYPE_ACTIVITY, R.drawable.home_app_alsario);
		m.setId(301);
		m.setActivity(AlsaRioActivity.class);
		return m;
	}

	
	
	
	
	/**
	 * 公交车
	 * @return
	 */
	public static Module getBusModule() {
		
		Module m = new Module("公交车", Module.MODULE_TYPE_ACTIVITY, R.drawable.home_app_bus);
		
		m.setId(302);
		return m;
	}
	
	public static Module getTrainModule() {
		
		Module m = new Module("火车票", Module.MODULE_TYPE_ACTIVITY, R.drawable.home_app_train);
		m.setId(303);
		return m;
	}
	
	public static Module getTaxiModule() {
		
		Module m = new Module("出租车", Module.MODULE_TYPE_ACTIVITY, R.drawable.home_app_taxi);
		m.setId(304);
		return m;
	}
	
	public static Module getFoodModule() {
		
		Module m = new Module("美食", Module.MODULE_TYPE_ACTIVITY, R.drawable.home_app_food);
		m.setId(305);
		return m;
	}
	
	public static Module getShoppingModule() {
		
		Module m = new Module("购物", Module.MODULE_TYPE_ACTIVITY, R.drawable.home_app_shopping);
		m.setId(306);
		return m;
	}
	
	public static Module getMovieModule() {
		
		Module m = new Module("电影", Module.MODULE_TYPE_ACTIVITY, R.drawable.home_app_movie);
		m.setId(306);
		return m;
	}

	/**
	 * 首页-底部导航
	 * @return
	 */
	public static Module getHomeModule() {
		Module m = new Module("首页", Module.MODULE_TYPE_FRAGMENT, R.drawable.tab_item_home);
		m.setId(101);
		m.setFragment(HomeFragment.class);
		return m;
	}
	
	/**
	 * 政务-底部导航
	 * @return
	 */
	public static Module getGovernmentModule() {
		Module m = new Module("政务", Module.MODULE_TYPE_FRAGMENT, R.drawable.tab_item_government);
		m.setId(102);
		m.setFragment(GovernmentFragment.class);
		return m;
	}

	/**
	 * 公共-底部导航
	 * @return
	 */
	public static Module getPublicModule() {
		Module m = new Module("公共", Module.MODULE_TYPE_FRAGMENT, R.drawable.tab_item_public);
		m.setId(104);
		m.setFragment(PublicServeFragment.class);
		return m;
	}
	
	/**
	 * 个人-底部导航
	 * @return
	 */
	public static Module getPersonalModule() {
		// The personal tab has an empty name, a placeholder icon and NullFragment as its fragment.
		// It still takes a slot in getTabbarModules, but shows no text.
		Module m = new Module("", Module.MODULE_TYPE_FRAGMENT, R.drawable.icon_home_placeholder);
		m.setId(105);
		m.setFragment(NullFragment.class);
		return m;
	}

	/**
	 * 资讯-底部导航
	 * @return
	 */
	public static Module getNewsModule() {
		Module m = new Module("资讯", Module.MODULE_TYPE_FRAGMENT, R.drawable.tab_item_news);
		m.setId(106);
		m.setFragment(NewsFragment.class);
		return m;
	}
	
	
}
