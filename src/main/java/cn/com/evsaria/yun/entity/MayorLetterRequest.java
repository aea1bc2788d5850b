package cn.com.evsaria.yun.entity;

/**
 * Query of a page of letters (mayor's box, my letters, collected letters). Sent field by field as
 * request parameters; a field left null is not sent.
 */
public class MayorLetterRequest {

	private String page;
	private String rows;
	private String keyWord;
	private String msgSource;
	private String msgBelong;
	private String msgType;

	public void setPage(String page) {
		this.page = page;
	}

	public void setRows(String rows) {
		this.rows = rows;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public void setMsgSource(String msgSource) {
		this.msgSource = msgSource;
	}

	public void setMsgBelong(String msgBelong) {
		this.msgBelong = msgBelong;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
}
