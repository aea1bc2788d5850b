/*
 * Feeds WISPr gateway replies to WisperParser for a given stage and checks the typed payload it
 * returns: a redirect, authentication or logoff reply, the first one wrapped in HTML. Malformed
 * XML, or a reply that belongs to another stage, must give a null payload. A last test checks the
 * username and lat_service that AuthRequest.buildAuthParams builds from a phone number and a
 * token.
 */
package com.alsario.sdk.manager.auth.wisper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alsario.sdk.manager.auth.AuthRequest;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;

/** WISPr replies as gateways send them, and the Login_LAT_Service digest of the login form. */
public class WisperTest {
    private static ParsedResponse parse(String text, WisperStage stage) {
        // The parser reads a stream, so each text is first turned into UTF-8 bytes.
        return new WisperParser().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), stage);
    }

    @Test
    public void parsesEachStageAlsoInsideAnHtmlComment() {
        // The WISPr XML sits inside an HTML comment, and the &amp; in LoginURL must come out as a
        // plain &.
        RedirectResponse redirect = (RedirectResponse) parse("<html><body><!--<?xml version=\"1.0\"?>"
                + "<WISPAccessGatewayParam><Redirect><MessageType>100</MessageType><ResponseCode>0</ResponseCode>"
                + "<LoginURL>http://gw/login?a=1&amp;b=2</LoginURL></Redirect></WISPAccessGatewayParam>--></body></html>",
                WisperStage.STAGE_REDIRECT).payload;
        assertEquals("http://gw/login?a=1&b=2", redirect.loginUrl);
        AuthenResponse authen = (AuthenResponse) parse("<WISPAccessGatewayParam><AuthenticationReply><MessageType>120"
                + "</MessageType><ResponseCode>50</ResponseCode><LogoffURL>http://gw/off</LogoffURL></AuthenticationReply>"
                + "</WISPAccessGatewayParam>", WisperStage.STAGE_AUTHEN).payload;
        assertEquals(50, authen.responseCode);
        // MessageType lands in the type field, and ResponseCode 50 lands in responseCode.
        assertEquals(120, authen.type);
        assertEquals("http://gw/off", authen.logoffUrl);
        LogoffResponse logoff = (LogoffResponse) parse("<WISPAccessGatewayParam><LogoffReply><MessageType>130"
                + "</MessageType><ResponseCode>150</ResponseCode></LogoffReply></WISPAccessGatewayParam>",
                WisperStage.STAGE_LOG_OFF).payload;
        assertEquals(150, logoff.responseCode);
        // For a logoff reply, MessageType 130 lands in status instead.
        assertEquals(130, logoff.status);
    }

    @Test
    public void brokenOrOtherStageReplyGivesNoPayload() {
        assertNull(parse("<html><body>Login</body></html>", WisperStage.STAGE_REDIRECT).payload);
        // The XML is cut off inside ResponseCode.
        assertNull(parse("<WISPAccessGatewayParam><LogoffReply><ResponseCode>150", WisperStage.STAGE_LOG_OFF).payload);
        // A complete LogoffReply read at the authentication stage also gives null, because it is
        // not that stage's reply.
        assertNull(parse("<WISPAccessGatewayParam><LogoffReply><ResponseCode>150</ResponseCode></LogoffReply>"
                + "</WISPAccessGatewayParam>", WisperStage.STAGE_AUTHEN).payload);
    }

    @Test
    public void loginLatServiceIsTheSignedDecimalMd5() {
        // A null client is enough to build the parameters; the username is the phone number plus a
        // fixed realm.
        Map params = new AuthRequest(null).buildAuthParams("13800000000", "tok123");
        assertEquals("13800000000@hotspot-users.example", params.get("username"));
        assertEquals("10855-63-98-12079-47-1516-5869-2660-73-8", params.get("lat_service"));
    }
}
