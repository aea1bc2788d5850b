/* Replacement server (stubs/server): the WISPr 1.0 gateway of AAA hotspots. POST /wispr/login (UserName =
 * phone@hotspot-users.example, Password = token, Login_LAT_Service = the digest checked below) answers an
 * AuthenticationReply: ResponseCode 50 with a LogoffURL on success, 100 (login failed) otherwise.
 * GET /wispr/logoff?sid= answers a LogoffReply: 150 on success, 255 for an unknown or offline session. */
package stubserver.portal;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class WisprGateway {
    static final String DOMAIN = "@hotspot-users.example";

    static void handle(PortalServer s, PortalServer.Call c) throws IOException {
        String reply;
        if (c.path.equals("/wispr/login")) {
            String user = c.p("UserName"), token = c.p("Password");
            String phone = user != null && user.endsWith(DOMAIN) ? user.substring(0, user.length() - DOMAIN.length()) : "";
            PortalState.Session session = s.state.session(token, phone, "AAA_AUTH");
            boolean ok = session != null && latService(user, token).equals(c.p("Login_LAT_Service"));
            if (ok) {
                session.online = true;
            }
            reply = "<AuthenticationReply><MessageType>120</MessageType><ResponseCode>" + (ok ? 50 : 100)
                    + "</ResponseCode>" + (ok ? "<LogoffURL>" + s.base() + "/wispr/logoff?sid=" + session.token
                    + "</LogoffURL>" : "<ReplyMessage>Login failed</ReplyMessage>") + "</AuthenticationReply>";
        } else {
            PortalState.Session session = c.p("sid") == null ? null : s.state.tokens.get(c.p("sid"));
            boolean ok = session != null && session.online && "AAA_AUTH".equals(session.type);
            if (ok) {
                session.online = false;
            }
            reply = "<LogoffReply><MessageType>130</MessageType><ResponseCode>" + (ok ? 150 : 255)
                    + "</ResponseCode></LogoffReply>";
        }
        c.send(200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WISPAccessGatewayParam "
                + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" + reply + "</WISPAccessGatewayParam>");
    }

    /** MD5 of user + password + "@www.hotspot-users.example@" (platform charset), each byte as a signed decimal. */
    static String latService(String user, String password) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(
                    (user + password + "@www.hotspot-users.example@").getBytes(Charset.defaultCharset()))) {
                b.append(x);
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
