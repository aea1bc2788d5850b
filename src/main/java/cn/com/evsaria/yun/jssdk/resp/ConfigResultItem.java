package cn.com.evsaria.yun.jssdk.resp;

/**
 * Result of config and stopNotifyLocChange: an optional message.
 */
public class ConfigResultItem extends ResultItem {

	private static final long serialVersionUID = 1L;
	private String msg;

	public ConfigResultItem(String msg) {
		this.msg = msg;
	}

	public ConfigResultItem() {
	}
}
