package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the replacement server: the state all four bases share. Accounts, issued SMS codes
 * (there is no SMS gateway: read them with {@link #sms(String)} or GET /sms?phone=), login
 * sessions keyed by uuid, push binds, and the data tables each area reads and writes, loaded on
 * first use from dataDir/&lt;name&gt;.json and then kept in memory (files are never written back).
 * Handlers run one at a time, holding this object's lock.
 */
public final class State {

	/** A user of the app; seeded from accounts.json, keyed by phone. */
	public static final class Account {
		public String phone;
		public String password;
		public String fullName;
		public String idNumber;
		public int verifyFlag;
	}

	public final File dataDir;
	public final Map<String, Account> accounts = new LinkedHashMap<>();
	/** Push device id to {account, model, os, appVersion, time}. */
	public final Map<String, Map<String, String>> pushBinds = new LinkedHashMap<>();
	private final Map<String, JsonElement> tables = new HashMap<>();
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, String> lastSms = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	public State(File dataDir) throws IOException {
		this.dataDir = dataDir;
		File f = new File(dataDir, "accounts.json");
		if (f.isFile()) {
			try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
				List<Account> list = Exchange.GSON.fromJson(r, new TypeToken<List<Account>>() {}.getType());
				for (Account a : list)
					accounts.put(a.phone, a);
			}
		}
	}

	/** The table of dataDir/name.json (an array or object, changed in place), or null if absent. */
	public synchronized JsonElement table(String name) {
		if (!tables.containsKey(name)) {
			File f = new File(dataDir, name + ".json");
			try {
				tables.put(name, f.isFile() ? JsonParser.parseString(
						new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : null);
			} catch (IOException e) {
				throw new IllegalStateException(f.toString(), e);
			}
		}
		return tables.get(name);
	}

	/** The array table of that name; an empty one is created if there is no file. */
	public synchronized JsonArray list(String name) {
		JsonElement e = table(name);
		if (e == null)
			tables.put(name, e = new JsonArray());
		return e.getAsJsonArray();
	}

	/** A file served under /&lt;base&gt;/files/. */
	public File file(String name) {
		return new File(new File(dataDir, "files"), name);
	}

	// ---------------------------------------------------------------- sessions

	/** Opens a session for the account of that phone; returns its uuid. */
	public synchronized String login(String phone) {
		String uuid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(uuid, phone);
		return uuid;
	}

	/** The account of a live session, or null. */
	public synchronized Account user(String uuid) {
		String phone = uuid == null ? null : sessions.get(uuid);
		return phone == null ? null : accounts.get(phone);
	}

	public synchronized boolean logout(String uuid) {
		return sessions.remove(uuid) != null;
	}

	// ---------------------------------------------------------------- SMS codes

	/** Issues a new 6-digit code for (phone, type) and returns it. */
	public synchronized String issueSms(String phone, String type) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone + "/" + type, code);
		lastSms.put(phone, code);
		return code;
	}

	/** The code last issued for (phone, type), or null. */
	public synchronized String sms(String phone, String type) {
		return smsCodes.get(phone + "/" + type);
	}

	/** The code last sent to that phone, of any type, or null. */
	public synchronized String sms(String phone) {
		return lastSms.get(phone);
	}
}
