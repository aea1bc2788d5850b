/*
 * Maps the integer method number in a page's request to one of fourteen bridge operations,
 * numbered 0 to 13 in declaration order. JSInterface.doSend reads the number from the request
 * JSON, converts it with getType and switches on the result to choose the handler.
 */
package cn.com.evsaria.yun.jssdk;

public enum EnumInterfaceType {
	METHOD_CONFIG(0), 					// 鉴权认证
	METHOD_OAUTH(1),					// 获取用户当前身份信息的授权
	METHOD_QRCODE(2), 					// 扫一扫二维码（带参数识别）
	METHOD_NETWORK_TYPE(3), 			// 获取手机网络状态
	METHOD_LOCATION(4), 				// 获取地理位置
	METHOD_SHOWMENU(5), 				// 显示当前页导航菜单
	METHOD_HIDEMENU(6), 				// 隐藏当前页导航菜单
	METHOD_SHOWMENUITEMS(7), 			// 在当前页面显示一组操作菜单
	METHOD_HIDEMENUITEMS(8), 			// 在当前页面隐藏一组操作菜单
	METHOD_EXIT(9),  					// 关闭当前网页
	METHOD_MONITOR_BACK_KEY(10), 		// 监听返回按键
	METHOD_HIDE_NAV_BAR(11), 			// 隐藏自定义title
	METHOD_NOTIFY_LOC_CHANGE(12), 		// 监听地理位置变化通知
	METHOD_STOP_NOTIFY_LOC_CHANGE(13); 	// 停止监听地理位置变化通知

	/**
	 * Wire number the page sends in the method field; no two constants share a value.
	 */
	private int value;

	private EnumInterfaceType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	/**
	 * Compares the input against each constant in turn and returns the first match, for example 9
	 * gives METHOD_EXIT; any number outside 0 to 13, such as 14 or -1, returns null.
	 */
	public static EnumInterfaceType getType(int value) {
		if (value == METHOD_CONFIG.getValue()) {
			return METHOD_CONFIG;
		} else if (value == METHOD_OAUTH.getValue()) {
			return METHOD_OAUTH;
		} else if (value == METHOD_QRCODE.getValue()) {
			return METHOD_QRCODE;
		} else if (value == METHOD_NETWORK_TYPE.getValue()) {
			return METHOD_NETWORK_TYPE;
		} else if (value == METHOD_LOCATION.getValue()) {
			return METHOD_LOCATION;
		} else if (value == METHOD_SHOWMENU.getValue()) {
			return METHOD_SHOWMENU;
		} else if (value == METHOD_HIDEMENU.getValue()) {
			return METHOD_HIDEMENU;
		} else if (value == METHOD_SHOWMENUITEMS.getValue()) {
			return METHOD_SHOWMENUITEMS;
		} else if (value == METHOD_HIDEMENUITEMS.getValue()) {
			return METHOD_HIDEMENUITEMS;
		} else if (value == METHOD_EXIT.getValue()) {
			return METHOD_EXIT;
		} else if (value == METHOD_MONITOR_BACK_KEY.getValue()) {
			return METHOD_MONITOR_BACK_KEY;
		} else if (value == METHOD_HIDE_NAV_BAR.getValue()) {
			return METHOD_HIDE_NAV_BAR;
		} else if (value == METHOD_NOTIFY_LOC_CHANGE.getValue()) {
			return METHOD_NOTIFY_LOC_CHANGE;
		} else if (value == METHOD_STOP_NOTIFY_LOC_CHANGE.getValue()) {
			return METHOD_STOP_NOTIFY_LOC_CHANGE;
		} 
		return null;
	}

}
