/*
 * Pulls the fields of a WISPr reply into a ParsedResponse for the given stage. parse reads the
 * whole stream, cuts it down to the gateway-param element when there is one, and runs the SAX
 * parser with this object as listener. It then builds a stage-specific payload from the collected
 * values. The callbacks fill shared state: parent names the reply element being read, text gathers
 * character data, and values maps keys such as Redirect/LoginURL to trimmed text.
 */
package com.alsario.sdk.manager.auth.wisper;

import com.alsario.sdk.util.XmlEventListener;
import com.alsario.sdk.util.XmlParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Reads the WISPr 1.0 reply of a stage (Redirect, AuthenticationReply, LogoffReply). Gateways
 * often hide the XML in an HTML comment of their page, so the WISPAccessGatewayParam element is
 * cut out of the text first when there is one.
 */
class WisperParser implements XmlEventListener {
    private static final String ROOT = "WISPAccessGatewayParam";
    private final Map values = new HashMap();
    private final StringBuilder text = new StringBuilder();

    ParsedResponse parse(InputStream in, WisperStage stage) {
        ParsedResponse r = new ParsedResponse();
        r.stage = stage;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            String xml = out.toString("UTF-8");
            int start = xml.indexOf("<" + ROOT), end = xml.indexOf("</" + ROOT + ">");
            if (start >= 0 && end > start) {
                // The added 3 covers the "</" and ">" around the name, so the cut keeps the whole
                // closing tag; when both tags are not found in order, the full text is parsed.
                xml = xml.substring(start, end + ROOT.length() + 3);
            }
            XmlParser parser = new XmlParser();
            parser.setListener(this);
            parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
            // A payload is set only when the stage matches and its key element was found;
            // otherwise payload is left unset.
            if (stage == WisperStage.STAGE_REDIRECT && values.containsKey("Redirect/LoginURL")) {
                RedirectResponse p = new RedirectResponse();
                p.loginUrl = (String) values.get("Redirect/LoginURL");
                p.code = number("Redirect/ResponseCode");
                r.payload = p;
            } else if (stage == WisperStage.STAGE_AUTHEN && values.containsKey("AuthenticationReply/ResponseCode")) {
                AuthenResponse p = new AuthenResponse();
                p.responseCode = number("AuthenticationReply/ResponseCode");
                p.type = number("AuthenticationReply/MessageType");
                p.logoffUrl = (String) values.get("AuthenticationReply/LogoffURL");
                r.payload = p;
            } else if (stage == WisperStage.STAGE_LOG_OFF && values.containsKey("LogoffReply/ResponseCode")) {
                LogoffResponse p = new LogoffResponse();
                p.responseCode = number("LogoffReply/ResponseCode");
                p.status = number("LogoffReply/MessageType");
                r.payload = p;
            }
        } catch (Exception e) {
            e.printStackTrace();
            r.payload = null;
        }
        return r;
    }

    private int number(String key) {
        String v = (String) values.get(key);
        // A missing element gives -1; non-numeric text throws, which parse catches, leaving
        // payload null.
        return v == null ? -1 : Integer.parseInt(v);
    }

    private String parent = null;

    @Override
    public void onStartDocument() {
    }

    @Override
    public void onStartElement(String uri, String localName, String qName, Attributes attributes) {
        if ("Redirect".equals(qName) || "AuthenticationReply".equals(qName) || "LogoffReply".equals(qName)) {
            parent = qName;
        }
        // Clearing the buffer at every start keeps only the text of the innermost element.
        text.setLength(0);
    }

    @Override
    public void onCharacters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void onEndElement(String uri, String localName, String qName) {
        // Closing the reply element stops recording, and elements outside any reply element are
        // never stored.
        if (qName.equals(parent)) {
            parent = null;
        } else if (parent != null) {
            values.put(parent + "/" + qName, text.toString().trim());
        }
        text.setLength(0);
    }

    @Override
    public void onEndDocument() {
    }
}
