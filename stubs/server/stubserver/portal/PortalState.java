/* Replacement server (stubs/server): the state of the replacement captive portal:
 * hotspots with their auth type, SMS codes issued per phone and device (no SMS is sent: a test reads them with
 * code(), a person on the console), verified phones, tokens, which clients are online and the SDK's crash
 * reports. All traffic comes from this machine, so "this device is online" means some session is online. */
package stubserver.portal;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PortalState {
    static final long CODE_LIFE_MS = 10 * 60 * 1000;

    /** A hotspot: dev_id, the auth type GetToken hands out, its AC and (THIRD_AUTH) platform code. */
    static final class Hotspot {
        final String devId, acName, platformCode;
        String type;

        Hotspot(String devId, String type) {
            this.devId = devId;
            this.type = type;
            acName = "ac-" + devId;
            platformCode = "P10";
        }
    }

    /** A token given out by GetToken, and the session it opens. */
    static final class Session {
        String token, phone, mac, ip, type, devId, thirdToken;
        boolean online;
    }

    private final SecureRandom random = new SecureRandom();
    final Map<String, Hotspot> hotspots = new LinkedHashMap<>();
    Hotspot current;
    private final Map<String, String> codes = new HashMap<>(); // phone|mac -> code
    private final Map<String, Long> codeTimes = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    final Map<String, Session> tokens = new HashMap<>();
    private final Map<String, String> accounts = new HashMap<>();
    /** The crash reports uploaded by the SDK (UpdateCrashInfo), their fields as sent. */
    public final List<Map<?, ?>> crashes = new ArrayList<>();
    boolean log;
    /** When true, the third platform's online_url carries get=1 (to be fetched by GET), else it takes a POST. */
    public volatile boolean thirdOnlineByGet;
    /** When true, the third platform's first answer leaves third_token out (the online_url alone). */
    public volatile boolean thirdWithoutToken;

    /** Adds the hotspot or changes its auth type; this device is now on it. */
    public synchronized void hotspot(String devId, String type) {
        current = hotspots.computeIfAbsent(devId, d -> new Hotspot(d, type));
        current.type = type;
    }

    /** The code last sent to the phone on that device (the SMS), or null. */
    public synchronized String code(String phone, String mac) {
        return codes.get(phone + "|" + mac);
    }

    public synchronized boolean online(String phone) {
        return tokens.values().stream().anyMatch(s -> s.online && s.phone.equals(phone));
    }

    synchronized boolean deviceOnline() {
        return tokens.values().stream().anyMatch(s -> s.online);
    }

    synchronized String issueCode(String phone, String mac) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "|" + mac, code);
        codeTimes.put(phone + "|" + mac, System.currentTimeMillis());
        if (log) {
            System.out.println("[SMS to " + phone + " on " + mac + "] code " + code);
        }
        return code;
    }

    /** A matching, unexpired code verifies the phone and is used up. */
    synchronized boolean verify(String phone, String code, String mac) {
        String key = phone + "|" + mac;
        if (code == null || !code.equals(codes.get(key))
                || System.currentTimeMillis() - codeTimes.get(key) > CODE_LIFE_MS) {
            return false;
        }
        codes.remove(key);
        verified.add(phone);
        return true;
    }

    synchronized boolean verified(String phone) {
        return verified.contains(phone);
    }

    synchronized Session newToken(String phone, String mac, String ip, Hotspot h) {
        Session s = new Session();
        s.token = UUID.randomUUID().toString().replace("-", "");
        s.phone = phone;
        s.mac = mac;
        s.ip = ip;
        s.type = h.type;
        s.devId = h.devId;
        tokens.put(s.token, s);
        return s;
    }

    /** The session of a token if it was given to this phone for this auth type, else null. */
    synchronized Session session(String token, String phone, String type) {
        Session s = token == null ? null : tokens.get(token);
        return s != null && s.phone.equals(phone) && s.type.equals(type) ? s : null;
    }

    synchronized String accountId(String phone) {
        return accounts.computeIfAbsent(phone, p -> String.valueOf(100001 + accounts.size()));
    }

    synchronized List<String> ssids() {
        List<String> list = new ArrayList<>();
        for (Hotspot h : hotspots.values()) {
            list.add("alsario-" + h.devId);
        }
        return list;
    }

    String newSecret() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }
}
