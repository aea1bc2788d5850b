package com.alsario.sdk.util;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * SAX parser whose events go to one XmlEventListener, through XmlHandlerAdapter.
 */
public class XmlParser {
    XmlEventListener listener = null;

    public void setListener(XmlEventListener listener) {
        this.listener = listener;
    }

    public void parse(InputStream in) throws Exception {
        SAXParserFactory.newInstance().newSAXParser().parse(in, new XmlHandlerAdapter(this));
    }
}
