/*
 * Holds the process-wide module item list and builds module lists for the bottom tab bar and for
 * native modules. getInstance lazily creates a single instance. appItems is static, so it is
 * shared no matter which instance sets it, and it stays null until setAppItems is called.
 */
package cn.com.evsaria.yun.module;

import cn.com.evsaria.yun.entity.ModuleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块配置
 */
public class ModuleConfig {

	private static ModuleConfig instance = null;
	private static List<ModuleItem> appItems;
	

	private ModuleConfig() {
	}

	public static ModuleConfig getInstance() {
		if (instance == null) {
			instance = new ModuleConfig();
		}
		return instance;
	}

	/**
	 * 初始化参数
	 * 
	 * @param apps
	 */
	public void setAppItems(List<ModuleItem> apps) {
		appItems = apps;
	}
	
	public List<ModuleItem> getModuleItems() {
		return appItems;
	}

	/**
	 * 底部导航栏-item集合
	 * 
	 * @return
	 */
	public List<Module> getTabbarModules() {
		// Tab order follows add order: home, public, personal, government, news. Every call
		// returns a new list of new Module objects.
		List<Module> modules = new ArrayList<Module>();
		modules.add(ModuleUtil.getHomeModule());
		modules.add(ModuleUtil.getPublicModule());
		modules.add(ModuleUtil.getPersonalModule());
		modules.add(ModuleUtil.getGovernmentModule());
		modules.add(ModuleUtil.getNewsModule());
		return modules;
	}

	/**
	 * 本地模块集合
	 */
	public List<Module> getNativeModules() {
		List<Module> modules = new ArrayList<Module>();
		modules.add(ModuleUtil.getAlsaRioModule());
		return modules;
	}

	
	
}
