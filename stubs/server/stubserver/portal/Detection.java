/* Replacement server (stubs/server): the portal detection page and the portal itself. The probe host answers
 * with a 302 to the portal of the hotspot this device is on while it is offline, and with the probe page
 * (title and text the app looks for) once it is online. The portal page is a login page; on a WISPr (AAA)
 * hotspot it carries the WISPr 1.0 Redirect message in an HTML comment, as gateways do. */
package stubserver.portal;

import java.io.IOException;

final class Detection {
    static final String ONLINE_PAGE = "<html><head><meta charset=\"utf-8\"><title>百度一下，你就知道</title></head>"
            + "<body>百度一下，你就知道</body></html>";

    static void probe(PortalServer s, PortalServer.Call c) throws IOException {
        PortalState.Hotspot h = s.state.current;
        if (h == null || s.state.deviceOnline()) {
            c.send(200, "text/html; charset=utf-8", ONLINE_PAGE);
        } else {
            c.redirect(s.base() + "/portal?gw_address=127.0.0.1&gw_port=" + s.port() + "&dev_id=" + h.devId
                    + "&ac_name=" + h.acName + "&url=http%3A%2F%2F" + PortalServer.PROBE_HOST + "%2F");
        }
    }

    /** /portal (the login page of the hotspot named by dev_id) and /portal/online (shown after a login). */
    static void portal(PortalServer s, PortalServer.Call c) throws IOException {
        if (c.path.equals("/portal/online")) {
            c.send(200, "text/html; charset=utf-8", "<html><head><title>已上网</title></head><body>认证成功</body></html>");
            return;
        }
        PortalState.Hotspot h = s.state.hotspots.get(c.p("dev_id"));
        if (h == null) {
            c.send(404, "text/html; charset=utf-8", "<html><body>unknown hotspot</body></html>");
            return;
        }
        String wispr = !"AAA_AUTH".equals(h.type) ? "" : "\n<!--<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<WISPAccessGatewayParam xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<Redirect><AccessProcedure>1.0</AccessProcedure><AccessLocation>" + h.devId + "</AccessLocation>"
                + "<LocationName>alsario-" + h.devId + "</LocationName><LoginURL>" + s.base()
                + "/wispr/login?dev_id=" + h.devId + "&amp;ac_name=" + h.acName + "</LoginURL>"
                + "<MessageType>100</MessageType><ResponseCode>0</ResponseCode></Redirect></WISPAccessGatewayParam>\n-->";
        c.send(200, "text/html; charset=utf-8", "<html><head><title>alsario WiFi</title></head><body>" + wispr
                + "<form method=\"post\" action=\"/portal\"><input name=\"phone\"><input type=\"submit\"></form></body></html>");
    }
}
