/*
 * Write-only holder: HttpClientContext.fields turns it into name-value pairs through Gson, and
 * writeLetter appends uuid to them. Fields that are never set stay null and so are left out of the
 * request.
 */
package cn.com.evsaria.yun.entity;

/**
 * A new letter to the mayor's box. Sent field by field as request parameters.
 */
public class WriteLetterRequest {

	/**
	 * Field names double as request parameter names, so renaming a field changes what the server
	 * receives.
	 */
	private String userName;
	private String userTel;
	private String userEmail;
	private String msgTitle;
	private String msgCont;
	private String msgType;
	private String msgSource;
	private String msgBelong;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserTel(String userTel) {
		this.userTel = userTel;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public void setMsgCont(String msgCont) {
		this.msgCont = msgCont;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public void setMsgSource(String msgSource) {
		this.msgSource = msgSource;
	}

	public void setMsgBelong(String msgBelong) {
		this.msgBelong = msgBelong;
	}
}
