package cn.com.evsaria.yun.entity;

/**
 * The letter to add to or remove from the user's favourites, by its code.
 */
public class CollectLetterRequest {

	private String code;

	public void setCode(String code) {
		this.code = code;
	}
}
