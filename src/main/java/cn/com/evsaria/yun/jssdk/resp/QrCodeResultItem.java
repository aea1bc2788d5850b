/*
 * Serializable jssdk result that holds a QR code's result string; the no-argument constructor
 * pairs with the setter.
 */
package cn.com.evsaria.yun.jssdk.resp;

public class QrCodeResultItem extends ResultItem{

	private static final long serialVersionUID = 8057580352422768317L;
	private String resultStr;
	public QrCodeResultItem(String resultStr){
		this.resultStr = resultStr;
	}
	public QrCodeResultItem(){
		
	}
	public String getResultStr() {
		return resultStr;
	}
	public void setResultStr(String resultStr) {
		this.resultStr = resultStr;
	}
	
}
