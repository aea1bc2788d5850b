/* Replacement server (stubs/server): the AP gateway at <DHCP gateway>:<gw_port>/smartwifi/auth. Login (phone,
 * token, dev_type, dev_id, url) with a token given out for AP_AUTH answers a 302 to the portal's online page
 * and lets the client online; an unknown token is refused with 403. Logoff (phone, token, logout=1) answers
 * JSON {"result":"OK"} or {"result":"FAIL","message":...}. */
package stubserver.portal;

import java.io.IOException;

final class ApGateway {
    static void handle(PortalServer s, PortalServer.Call c) throws IOException {
        PortalState.Session session = s.state.session(c.p("token"), c.p("phone"), "AP_AUTH");
        if ("1".equals(c.p("logout"))) {
            boolean ok = session != null && session.online;
            if (ok) {
                session.online = false;
            }
            c.send(200, "application/json; charset=utf-8",
                    ok ? "{\"result\":\"OK\"}" : "{\"result\":\"FAIL\",\"message\":\"user is not online\"}");
        } else if (session == null || !session.devId.equals(c.p("dev_id"))) {
            c.send(403, "text/html; charset=utf-8", "<html><body>403 Forbidden: invalid token</body></html>");
        } else {
            session.online = true;
            c.redirect(s.base() + "/portal/online?dev_id=" + session.devId);
        }
    }
}
