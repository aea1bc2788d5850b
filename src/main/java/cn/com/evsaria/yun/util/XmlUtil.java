/*
 * Pull-parses the open-government XML. The root tag creates the response and reads pages, each
 * item tag opens an item, title and link text fill it, and the item end tag appends it to the
 * response.
 */
package cn.com.evsaria.yun.util;

import android.util.Xml;

import cn.com.evsaria.yun.entity.OpenGovernmentItem;
import cn.com.evsaria.yun.entity.OpenGovernmentResp;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * 政务公开 XML 解析：
 * &lt;openGovernment pages="3"&gt;&lt;item&gt;&lt;title&gt;…&lt;/title&gt;&lt;link&gt;…&lt;/link&gt;&lt;/item&gt;…&lt;/openGovernment&gt;
 */
public class XmlUtil {

	public static OpenGovernmentResp readXml(InputStream in) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		OpenGovernmentResp resp = null;
		OpenGovernmentItem item = null;
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("openGovernment".equals(name)) {
					resp = new OpenGovernmentResp();
					String pages = parser.getAttributeValue(null, "pages");
					// A missing pages attribute gives 0, and a non-numeric value throws
					// NumberFormatException.
					resp.setPages(pages == null ? 0 : Integer.parseInt(pages.trim()));
				} else if ("item".equals(name)) {
					item = new OpenGovernmentItem();
				} else if (item != null && "title".equals(name)) {
					// nextText leaves the parser on the end tag, so the loop's next() moves on
					// past it. Title or link tags outside an item are skipped.
					item.setTitle(parser.nextText().trim());
				} else if (item != null && "link".equals(name)) {
					item.setLink(parser.nextText().trim());
				}
			} else if (type == XmlPullParser.END_TAG && "item".equals(parser.getName()) && item != null) {
				// An item that closes before any root tag is rejected.
				if (resp == null)
					throw new IllegalArgumentException("item outside openGovernment");
				resp.getItems().add(item);
				item = null;
			}
		}
		if (resp == null)
			throw new IllegalArgumentException("no openGovernment element");
		return resp;
	}
}
