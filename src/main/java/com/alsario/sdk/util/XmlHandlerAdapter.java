/*
 * Forwards each SAX event to the listener held by an XmlParser, then runs DefaultHandler's own
 * handling. The listener is read again at every event, so setting or clearing it during a parse
 * takes effect from the next event. With no listener, events reach only DefaultHandler.
 */
package com.alsario.sdk.util;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class XmlHandlerAdapter extends DefaultHandler {
    final XmlParser delegate;

    public XmlHandlerAdapter(XmlParser delegate) {
        this.delegate = delegate;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if(delegate.listener != null) {
        	// ch is the parser's own buffer. Only the range from start to start plus length is
        	// valid, and one text run can arrive in several calls.
        	delegate.listener.onCharacters(ch, start, length);
        }
        super.characters(ch, start, length);
    }

    @Override
    public void endDocument() throws SAXException {
        if(delegate.listener != null) {
        	delegate.listener.onEndDocument();
        }
        super.endDocument();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if(delegate.listener != null) {
        	delegate.listener.onEndElement(uri, localName, qName);
        }
        super.endElement(uri, localName, qName);
    }

    @Override
    public void startDocument() throws SAXException {
        if(delegate.listener != null) {
        	delegate.listener.onStartDocument();
        }
        super.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if(delegate.listener != null) {
        	delegate.listener.onStartElement(uri, localName, qName, attributes);
        }
        super.startElement(uri, localName, qName, attributes);
    }
}
