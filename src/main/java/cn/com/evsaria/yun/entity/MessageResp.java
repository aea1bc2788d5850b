/*
 * Message list reply: the RespBase outcome plus the MessageItem list in respData.
 */
package cn.com.evsaria.yun.entity;

import java.util.List;

public class MessageResp extends RespBase {
	private List<MessageItem> respData;

	public List<MessageItem> getRespData() {
		return respData;
	}
}
