/*
 * Callbacks for SAX parse events, one for each event that XmlHandlerAdapter forwards.
 */
package com.alsario.sdk.util;

import org.xml.sax.Attributes;

public interface XmlEventListener {
	void onStartDocument();
    void onEndElement(String uri, String localName, String qName);
    void onStartElement(String uri, String localName, String qName, Attributes attributes);
    void onCharacters(char[] ch, int start, int length);
	void onEndDocument();
}
