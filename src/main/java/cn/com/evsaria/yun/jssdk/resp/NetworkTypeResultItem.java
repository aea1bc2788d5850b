/*
 * Serializable jssdk result that carries a network type string; the empty constructor allows
 * filling it through the setter instead.
 */
package cn.com.evsaria.yun.jssdk.resp;

public class NetworkTypeResultItem extends ResultItem {
	
	private static final long serialVersionUID = -3568237437649228829L;
	private String networkType;
	
	public NetworkTypeResultItem(String networkType){
		this.networkType = networkType;
	}
	public NetworkTypeResultItem(){
		
	}

	public String getNetworkType() {
		return networkType;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}
}
