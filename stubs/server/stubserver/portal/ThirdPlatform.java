/* Replacement server (stubs/server): the third platform at http://portal.example/platform10/. appauth.htm
 * checks a token given out for THIRD_AUTH and answers {"result":"OK","online_url":...,"third_token":...}
 * (third_token left out when PortalState.thirdWithoutToken);
 * online.htm (a POST with the query as text, or a GET when the URL has get=1) puts the client online;
 * useroffline.htm takes it offline. Refusals answer {"result":"FAIL","message":...} (online.htm: 403). */
package stubserver.portal;

import java.io.IOException;

final class ThirdPlatform {
    static void handle(PortalServer s, PortalServer.Call c) throws IOException {
        PortalState st = s.state;
        String json = "application/json; charset=utf-8";
        if (c.path.equals("/platform10/appauth.htm")) {
            PortalState.Session session = st.session(c.p("token"), c.p("auth_id"), "THIRD_AUTH");
            if (session == null || !st.hotspots.get(session.devId).platformCode.equals(c.p("platform_code"))) {
                c.send(200, json, "{\"result\":\"FAIL\",\"message\":\"invalid token\"}");
                return;
            }
            session.thirdToken = st.newSecret();
            c.send(200, json, "{\"result\":\"OK\",\"online_url\":\"http://" + PortalServer.THIRD_HOST
                    + "/platform10/online.htm?" + (st.thirdOnlineByGet ? "get=1&" : "") + "third_token=" + session.thirdToken
                    + "&dev_id=" + session.devId + "\"" + (st.thirdWithoutToken ? "" : ",\"third_token\":\"" + session.thirdToken + "\"") + "}");
        } else if (c.path.equals("/platform10/online.htm")) {
            String third = c.p("third_token");
            PortalState.Session session = st.tokens.values().stream()
                    .filter(t -> third != null && third.equals(t.thirdToken) && t.devId.equals(c.p("dev_id")))
                    .findFirst().orElse(null);
            if (session == null) {
                c.send(403, "text/plain", "forbidden");
            } else {
                session.online = true;
                c.send(200, "text/html; charset=utf-8", "<html><body>online</body></html>");
            }
        } else if (c.path.equals("/platform10/useroffline.htm")) {
            PortalState.Session session = st.session(c.p("token"), c.p("auth_id"), "THIRD_AUTH");
            boolean ok = session != null && session.online;
            if (ok) {
                session.online = false;
            }
            c.send(200, json, ok ? "{\"result\":\"OK\"}" : "{\"result\":\"FAIL\",\"message\":\"user is not online\"}");
        } else {
            c.send(404, "text/plain", "not found");
        }
    }
}
