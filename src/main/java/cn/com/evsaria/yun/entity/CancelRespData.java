package cn.com.evsaria.yun.entity;

/**
 * result "1" cancelled, "-1" no such booking, "-2" another user's, "-3" delete failed.
 */
public class CancelRespData {
	private String result;

	public String getResult() {
		return result;
	}
}
