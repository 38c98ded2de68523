/*
 * Stand-in for the product's HTTPS back end (the "PDS" API of unnamed.HttpService / PdsRequest / PdsResponse), which
 * cannot be had. It answers the API calls the app makes on api.homecloud.example, api.mediahub.example and
 * api.service.example: HTTPS on 127.0.0.1:443 with the certificate in stubs/tls/server.p12 (it names the three hosts),
 * reached through stubs/hosts (-Djdk.net.hosts.file) and stubs/tls/truststore.p12 (-Djavax.net.ssl.trustStore), so
 * the app's URLs stay as they are. The pages the app shows in a WebView (pricing, terms, privacy: the URLs in
 * res/values/strings.xml) are not served; a request for one gets a failure reply.
 *
 * All work is done in memory, nothing is canned: accounts are made by /register and checked by /login (the password
 * kept in the encoded form the app sends), session ids are issued there and required by every account call, request
 * signatures are checked and reply signatures written exactly as PdsRequest.buildSignedQuery and
 * HttpService/PdsResponse.verifySignature compute them, failures carry the UserErrorCode codes the app handles.
 * A new account is on the free plan; nothing here sells Pro (no store purchase can be verified, so an upgrade to the
 * paid plan is refused). Home bases are added by the starter (addHomeBase: the stand-in home base's address and
 * port) and listed to their owner by /server/getserver; /share puts messages in the recipients' inboxes.
 *
 * In-process (tests):  StandInBackEnd backEnd = StandInBackEnd.start(443); ... backEnd.stop();
 * Command line:        java -cp <test classes>:<android-all jar> com.galririx.stubs.StandInBackEnd [port]
 *                      -Dstandin.demo.email=.. -Dstandin.demo.pass=<password as the app sends it> registers a demo user
 *                      through /register; -Dstandin.homebase.port=.. (and .ip, .owner, .uuid, .name, .dbversion) lists
 *                      the stand-in home base to its owner (by default the demo user).
 */
package com.galririx.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInBackEnd {

	/** Key prefixes of PdsRequest.buildSignedQuery and PdsResponse.verifySignature. */
	static final String CLIENT_SIGNING_KEY = "CLIENT_SIGNING_KEY";
	static final String SERVER_SIGNING_KEY = "SERVER_SIGNING_KEY";

	/** UserErrorCode values used in replies. */
	static final int INVALID_EMAIL = 1, LOGIN_FAILED = 3, USER_NOT_EXIST = 4, USER_ALREADY_EXISTS = 5,
			SUPPLY_INFO = 100, LOGIN_REQUIRED = 101, USER_ID_REQUIRED = 201, SESSION_ID_REQUIRED = 202,
			UNAUTHORIZED = 403, ERROR_UPDATING_ACCOUNT = 522, PRO_STILL_ACTIVE = 523, ERROR_SETTING_DEFAULT = 601,
			DEFAULT_ALREADY_SET = 602, EMAIL_NOT_REGISTERED = 802, UNKNOWN = -1;

	/** GalririxPlan.type and GalririxSubscription.subscriptionId values. */
	static final int FREE_PLAN = 1, PAID_PLAN = 2, NO_SUBSCRIPTION = 1;

	/** An account: what /register makes and the other paths read and change. */
	public static final class Account {
		public final String uid;
		public final String email;
		/** the password in the encoded form the app sends as "pass" */
		final String pass;
		public String firstName = "";
		public String lastName = "";
		public int planId = FREE_PLAN;
		public String planName = "Free";
		public String planDescription = "Free plan";
		/** SharingFlag bits; FOLDER_SHARING (1) is on for every plan here */
		public int features = 1;
		public int subscriptionId = NO_SUBSCRIPTION;
		public String subscriptionName = "None";
		/** seconds; 0 = never */
		public long expirationDate;
		/** 1 would be a trial, which the app always counts as expired */
		public int status;
		public String defaultHomeBase;
		public int passwordResets;
		/** devices reported by /client/create, by home base uuid */
		public final Map<String, Map<String, String>> clients = new LinkedHashMap<String, Map<String, String>>();
		final List<Message> inbox = new ArrayList<Message>();
		int lastChange;

		Account(String uid, String email, String pass) {
			this.uid = uid;
			this.email = email;
			this.pass = pass;
		}

		boolean paidAndActive() {
			return planId == PAID_PLAN && status != 1
					&& (expirationDate == 0 || expirationDate * 1000 > System.currentTimeMillis());
		}
	}

	/** A home base PC of one owner, as getserver lists it (HomeBaseServer.readJson). */
	public static final class HomeBase {
		public final String ownerEmail;
		public final String name;
		public final String uuid;
		public final String ip;
		public final int port;
		public final String dbVersion;
		/** DeviceType code: 1 = Desktop */
		public int pcType = 1;
		/** 1 = content search, 8 = folder sharing */
		public int features = 9;
		public boolean free;

		HomeBase(String ownerEmail, String name, String uuid, String ip, int port, String dbVersion) {
			this.ownerEmail = ownerEmail;
			this.name = name;
			this.uuid = uuid;
			this.ip = ip;
			this.port = port;
			this.dbVersion = dbVersion;
		}
	}

	/** A share sent by /share: its secret is the attachments' passphrase. */
	public static final class Share {
		public final long id;
		public final String secret;
		public final String senderEmail;
		public final int type;
		public final String homeBaseUuid;
		public final String dbVersion;
		public final List<Map<String, Object>> files;
		public final List<String> recipients;
		/** "<recipient> <file id> downloaded|failed", from /share/notify */
		public final List<String> notifications = new ArrayList<String>();

		Share(long id, String secret, String senderEmail, int type, String homeBaseUuid, String dbVersion,
				List<Map<String, Object>> files, List<String> recipients) {
			this.id = id;
			this.secret = secret;
			this.senderEmail = senderEmail;
			this.type = type;
			this.homeBaseUuid = homeBaseUuid;
			this.dbVersion = dbVersion;
			this.files = files;
			this.recipients = recipients;
		}
	}

	/** One inbox entry of one recipient (ShareNotification.fromJson). */
	static final class Message {
		final int id;
		final Share share;
		final String subject;
		final String body;
		final Account sender;
		final long date;
		final int createdChange;
		int change;
		boolean read;
		boolean deleted;

		Message(int id, Share share, String subject, String body, Account sender, long date, int change) {
			this.id = id;
			this.share = share;
			this.subject = subject;
			this.body = body;
			this.sender = sender;
			this.date = date;
			this.createdChange = change;
			this.change = change;
		}
	}

	/** A failing reply: stat "fail" with a UserErrorCode code. */
	static final class Fail extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private final Map<String, Account> accountsByEmail = new HashMap<String, Account>();
	private final Map<String, Account> sessions = new HashMap<String, Account>();
	private final Map<String, HomeBase> homeBases = new LinkedHashMap<String, HomeBase>();
	private final Map<Long, Share> shares = new LinkedHashMap<Long, Share>();
	private final SecureRandom random = new SecureRandom();
	private int nextUid = 1001;
	private int nextMessageId = 1;
	private long nextShareId = 1;
	private HttpsServer server;
	private ExecutorService executor;

	private StandInBackEnd() {
	}

	/**
	 * Starts an empty back end (no accounts, no home bases) on port of the loopback address that the back end's host
	 * name resolves to (127.0.0.1 by stubs/hosts; another 127.x address lets two test runs share a machine), with
	 * stubs/tls/server.p12
	 * (or -Dstandin.tls.keystore), relative to the working directory, which is the project's under Maven.
	 */
	public static StandInBackEnd start(int port) throws IOException {
		StandInBackEnd backEnd = new StandInBackEnd();
		backEnd.listen(port);
		return backEnd;
	}

	private void listen(int port) throws IOException {
		SSLContext tls;
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("standin.tls.keystore", "stubs/tls/server.p12"))) {
				ks.load(in, "changeit".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "changeit".toCharArray());
			// The JDK's TLS sets up its named groups once, with the first provider's EC parameters. In a Robolectric
			// sandbox that is Conscrypt, which rejects some of them, so the set-up runs with Conscrypt stepped aside.
			Provider[] providers = Security.getProviders();
			Provider conscrypt = Security.getProvider("Conscrypt");
			if (conscrypt != null) {
				Security.removeProvider(conscrypt.getName());
			}
			try {
				tls = SSLContext.getInstance("TLS", "SunJSSE");
				tls.init(kmf.getKeyManagers(), null, null);
				tls.createSSLEngine();
			} finally {
				if (conscrypt != null) {
					Security.insertProviderAt(conscrypt, java.util.Arrays.asList(providers).indexOf(conscrypt) + 1);
				}
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("TLS set-up failed: " + e, e);
		}
		InetAddress address = null;
		try {
			address = InetAddress.getByName("api.homecloud.example");
		} catch (java.net.UnknownHostException e) {
			// started without stubs/hosts
		}
		if (address == null || !address.isLoopbackAddress()) {
			address = InetAddress.getByName("127.0.0.1");
		}
		server = HttpsServer.create(new InetSocketAddress(address, port), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in back end");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::exchange);
		server.start();
	}

	/** Stops listening; the port is free again when this returns. */
	public void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	/** Lists a home base (the stand-in home base's address and port) to the account with ownerEmail, once it exists. */
	public synchronized HomeBase addHomeBase(String ownerEmail, String name, String uuid, String ip, int port,
			String dbVersion) {
		HomeBase hb = new HomeBase(ownerEmail.trim().toLowerCase(), name, uuid, ip, port, dbVersion);
		homeBases.put(uuid, hb);
		return hb;
	}

	public synchronized Account account(String email) {
		return accountsByEmail.get(email.trim().toLowerCase());
	}

	/** The share whose attachments carry this passphrase, or null. */
	public synchronized Share shareBySecret(String secret) {
		for (Share s : shares.values()) {
			if (s.secret.equals(secret)) {
				return s;
			}
		}
		return null;
	}

	/** The resource ids a share passphrase gives access to (null: no such share), for StandInHomeBase.setShares. */
	public synchronized Collection<Long> sharedIds(String secret) {
		Share s = shareBySecret(secret);
		if (s == null) {
			return null;
		}
		List<Long> ids = new ArrayList<Long>();
		for (Map<String, Object> f : s.files) {
			ids.add((Long) f.get("id"));
		}
		return ids;
	}

	/**
	 * Registers an account through the /register path, as RegisterRequest does, and returns its uid.
	 *
	 * @param encodedPass the password in the form the app sends it (ByteFormatter.encode(password))
	 */
	public String register(String email, String encodedPass) {
		Map<String, String> p = new TreeMap<String, String>();
		p.put("cid", "Android-1.0");
		p.put("email", email);
		p.put("pass", encodedPass);
		Map<String, Object> reply = call("/register", p);
		if (!"ok".equals(reply.get("stat"))) {
			throw new IllegalStateException("register " + email + ": " + reply.get("code") + " " + reply.get("msg"));
		}
		return (String) reply.get("uid");
	}

	/**
	 * Sends one call through the same path the HTTPS requests take, signed as PdsRequest signs (key + sid, or
	 * + md5(pass)); lets a test act as another user (login, share) without a second app.
	 */
	public Map<String, Object> call(String path, Map<String, String> params) {
		Map<String, String> p = new TreeMap<String, String>(params);
		p.remove("sig");
		String query = formEncode(p);
		String key = CLIENT_SIGNING_KEY;
		if (p.containsKey("sid")) {
			key += p.get("sid");
		} else if (p.containsKey("pass")) {
			key += md5(p.get("pass"));
		}
		p.put("sig", sign(query, key));
		String reply = handle(path, formEncode(p));
		@SuppressWarnings("unchecked")
		Map<String, Object> json = (Map<String, Object>) Json.parse(reply.substring(0, reply.lastIndexOf(",\"sig\":\"")) + "}");
		return json;
	}

	private static String formEncode(Map<String, String> p) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
		}
		return sb.toString();
	}

	private void exchange(HttpExchange ex) throws IOException {
		try {
			byte[] in = ex.getRequestBody().readAllBytes();
			String body = new String(in, StandardCharsets.UTF_8);
			if (body.isEmpty() && ex.getRequestURI().getRawQuery() != null) {
				body = ex.getRequestURI().getRawQuery();
			}
			String reply = handle(ex.getRequestURI().getPath(), body);
			byte[] out = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.US_ASCII);
			ex.getResponseHeaders().set("Content-Type", "application/json");
			ex.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/**
	 * Answers one call: the signed reply text, or null for a path the back end does not have.
	 *
	 * @param path the URL path, e.g. "/login" or "/inbox/"
	 * @param body the raw form body, key=value pairs in the order the app wrote them
	 */
	synchronized String handle(String path, String body) {
		if (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		Map<String, String> p = new LinkedHashMap<String, String>();
		StringBuilder signed = new StringBuilder();
		String sig = null;
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			if (pair.startsWith("sig=") && sig == null) {
				sig = value;
				continue;
			}
			p.put(pair.substring(0, eq), value);
			if (signed.length() > 0) {
				signed.append('&');
			}
			signed.append(pair);
		}
		String sid = p.containsKey("sid") ? p.get("sid") : "";
		Map<String, Object> reply = Json.object();
		reply.put("stat", "ok");
		reply.put("sid", sid);
		try {
			if (sig == null && !("/user/updateaccount".equals(path) && p.containsKey("cancel_subscription"))) {
				throw new Fail(UNAUTHORIZED, "Request signature not found");
			}
			if (sig != null) {
				String key = CLIENT_SIGNING_KEY;
				if (p.containsKey("sid")) {
					key += p.get("sid");
				} else if (p.containsKey("pass")) {
					key += md5(p.get("pass"));
				}
				if (!sig.equals(sign(signed.toString(), key))) {
					throw new Fail(UNAUTHORIZED, "Could not verify the request signature");
				}
			}
			if (!route(path, p, reply)) {
				log(path, "no such path");
				return null;
			}
		} catch (Fail f) {
			reply.clear();
			reply.put("stat", "fail");
			reply.put("code", f.code);
			reply.put("msg", f.getMessage());
			reply.put("sid", sid);
		}
		log(path, reply.get("stat") + (reply.containsKey("code") ? " " + reply.get("code") + " " + reply.get("msg") : ""));
		// PdsResponse.verifySignature: key = SERVER_SIGNING_KEY + the reply's "sid" (always sent, so the key does not
		// depend on what the device holds); HttpService cuts `,"sig":"..."` off the one-line text before checking.
		String text = Json.write(reply);
		String serverSig = sign(text, SERVER_SIGNING_KEY + reply.get("sid"));
		return text.substring(0, text.length() - 1) + ",\"sig\":\"" + serverSig + "\"}";
	}

	private boolean route(String path, Map<String, String> p, Map<String, Object> reply) throws Fail {
		switch (path) {
			case "/register": register(p, reply); return true;
			case "/login": login(p, reply); return true;
			case "/logout": sessions.remove(session(p).sid); return true;
			case "/forgotpassword": forgotPassword(p, reply); return true;
			case "/client/create": createClient(p); return true;
			case "/user/getaccount": reply.put("account", accountJson(session(p).account)); return true;
			case "/user/updateaccount": updateAccount(p, reply); return true;
			case "/user/setdetails": setDetails(p); return true;
			case "/server/getserver": getServer(p, reply); return true;
			case "/server/setdefault": setDefault(p); return true;
			case "/inbox": inbox(p, reply); return true;
			case "/inbox/mark": markMessage(p); return true;
			case "/inbox/delete": deleteMessage(p); return true;
			case "/share": share(p, reply); return true;
			case "/share/notify": notifyShare(p); return true;
			default: return false;
		}
	}

	/** The caller of a session call. */
	private static final class Caller {
		final String sid;
		final Account account;

		Caller(String sid, Account account) {
			this.sid = sid;
			this.account = account;
		}
	}

	private Caller session(Map<String, String> p) throws Fail {
		String sid = p.get("sid");
		if (sid == null || sid.isEmpty()) {
			throw new Fail(SESSION_ID_REQUIRED, "Session id required");
		}
		Account a = sessions.get(sid);
		if (a == null) {
			throw new Fail(LOGIN_REQUIRED, "Session expired, please log in");
		}
		String uid = p.get("uid");
		if (uid == null || uid.isEmpty()) {
			throw new Fail(USER_ID_REQUIRED, "User id required");
		}
		if (!uid.equals(a.uid)) {
			throw new Fail(UNAUTHORIZED, "Session does not belong to user " + uid);
		}
		return new Caller(sid, a);
	}

	private static String required(Map<String, String> p, String name) throws Fail {
		String v = p.get(name);
		if (v == null || v.trim().isEmpty()) {
			throw new Fail(SUPPLY_INFO, "Missing " + name);
		}
		return v.trim();
	}

	private String newSession(Account a) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sid = new StringBuilder();
		for (byte x : b) {
			sid.append(String.format("%02x", x));
		}
		sessions.put(sid.toString(), a);
		return sid.toString();
	}

	private void register(Map<String, String> p, Map<String, Object> reply) throws Fail {
		String email = required(p, "email").toLowerCase();
		String pass = required(p, "pass");
		// ".invalid" is the top-level domain reserved for names that can never exist (RFC 2606)
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || email.endsWith(".invalid")) {
			throw new Fail(INVALID_EMAIL, "Invalid email address");
		}
		if (accountsByEmail.containsKey(email)) {
			throw new Fail(USER_ALREADY_EXISTS, "A user with this email already exists");
		}
		Account a = new Account(String.valueOf(nextUid++), email, pass);
		accountsByEmail.put(email, a);
		reply.put("sid", newSession(a));
		reply.put("uid", a.uid);
		reply.put("account", accountJson(a));
	}

	private void login(Map<String, String> p, Map<String, Object> reply) throws Fail {
		String email = p.containsKey("email") ? p.get("email").trim().toLowerCase() : "";
		String pass = p.containsKey("pass") ? p.get("pass") : "";
		if (email.isEmpty() || pass.isEmpty()) {
			throw new Fail(LOGIN_FAILED, "Email and password required");
		}
		Account a = accountsByEmail.get(email);
		if (a == null) {
			throw new Fail(USER_NOT_EXIST, "No user with this email");
		}
		if (!MessageDigest.isEqual(a.pass.getBytes(StandardCharsets.UTF_8), pass.getBytes(StandardCharsets.UTF_8))) {
			throw new Fail(LOGIN_FAILED, "Wrong email or password");
		}
		reply.put("sid", newSession(a));
		reply.put("uid", a.uid);
		Map<String, Object> details = Json.object();
		details.put("fname", a.firstName);
		details.put("lname", a.lastName);
		reply.put("details", details);
		reply.put("account", accountJson(a));
	}

	private void forgotPassword(Map<String, String> p, Map<String, Object> reply) throws Fail {
		Account a = accountsByEmail.get(required(p, "email").toLowerCase());
		if (a == null) {
			throw new Fail(EMAIL_NOT_REGISTERED, "This email is not registered");
		}
		// the mail itself is out of the stand-in's reach; the request is counted on the account
		a.passwordResets++;
		reply.put("msg", "Password reset instructions were sent to " + a.email);
	}

	private void createClient(Map<String, String> p) throws Fail {
		Account a = session(p).account;
		Map<String, String> client = new TreeMap<String, String>(p);
		client.remove("sid");
		a.clients.put(required(p, "uuid"), client);
	}

	private static Map<String, Object> accountJson(Account a) {
		Map<String, Object> acc = Json.object();
		acc.put("plan_id", a.planId);
		acc.put("plan_name", a.planName);
		acc.put("plan_description", a.planDescription);
		acc.put("features", a.features);
		acc.put("subscription_id", a.subscriptionId);
		acc.put("subscription_name", a.subscriptionName);
		acc.put("expiration_date", a.expirationDate);
		acc.put("status", a.status);
		return acc;
	}

	private void updateAccount(Map<String, String> p, Map<String, Object> reply) throws Fail {
		if (p.containsKey("cancel_subscription")) {
			// UpdateAccountRequest2: a store subscription ran out; this back end never recorded a purchase
			throw new Fail(ERROR_UPDATING_ACCOUNT, "No purchase with this token");
		}
		Account a = session(p).account;
		int planId;
		try {
			planId = Integer.parseInt(required(p, "plan_id"));
		} catch (NumberFormatException e) {
			throw new Fail(SUPPLY_INFO, "Bad plan_id");
		}
		if (planId == PAID_PLAN) {
			throw new Fail(ERROR_UPDATING_ACCOUNT, "No store purchase can be verified here");
		}
		if (planId != FREE_PLAN) {
			throw new Fail(ERROR_UPDATING_ACCOUNT, "No such plan");
		}
		if (a.paidAndActive()) {
			throw new Fail(PRO_STILL_ACTIVE, "The Pro plan is still active");
		}
		a.planId = FREE_PLAN;
		a.planName = "Free";
		a.planDescription = "Free plan";
		a.subscriptionId = NO_SUBSCRIPTION;
		a.subscriptionName = "None";
		a.expirationDate = 0;
		a.status = 0;
		reply.put("account", accountJson(a));
	}

	private void setDetails(Map<String, String> p) throws Fail {
		Account a = session(p).account;
		if (p.containsKey("fname")) {
			a.firstName = p.get("fname");
		}
		if (p.containsKey("lname")) {
			a.lastName = p.get("lname");
		}
	}

	private Map<String, Object> homeBaseJson(HomeBase hb, Account viewer) {
		Map<String, Object> s = Json.object();
		s.put("hname", hb.name);
		s.put("uuid", hb.uuid);
		s.put("lip", hb.ip);
		s.put("lport", hb.port);
		// no external address and no relay: discovery pings the local address only
		s.put("eip", "");
		s.put("eport", 0);
		s.put("rip", "");
		s.put("rport", 0);
		s.put("tcp", true);
		s.put("dbversion", hb.dbVersion);
		s.put("pc_type", hb.pcType);
		s.put("features", hb.features);
		s.put("is_default", hb.uuid.equals(viewer.defaultHomeBase));
		s.put("is_free", hb.free);
		return s;
	}

	private void getServer(Map<String, String> p, Map<String, Object> reply) throws Fail {
		Account a = session(p).account;
		List<Object> list = new ArrayList<Object>();
		String secret = p.get("secret");
		if (secret != null && !secret.isEmpty()) {
			// an attachment's passphrase: the home base the share was sent from, for its sender and recipients
			Share s = shareBySecret(secret);
			if (s != null && (s.recipients.contains(a.email) || s.senderEmail.equals(a.email))
					&& homeBases.containsKey(s.homeBaseUuid)) {
				list.add(homeBaseJson(homeBases.get(s.homeBaseUuid), a));
			}
		} else {
			for (HomeBase hb : homeBases.values()) {
				if (hb.ownerEmail.equals(a.email)) {
					list.add(homeBaseJson(hb, a));
				}
			}
		}
		boolean hasMessages = false;
		for (Message m : a.inbox) {
			hasMessages |= !m.deleted;
		}
		reply.put("has_messages", hasMessages);
		reply.put("servers", list);
	}

	private void setDefault(Map<String, String> p) throws Fail {
		Account a = session(p).account;
		HomeBase hb = homeBases.get(required(p, "uuid"));
		if (hb == null || !hb.ownerEmail.equals(a.email)) {
			throw new Fail(ERROR_SETTING_DEFAULT, "No such home base on this account");
		}
		if (a.defaultHomeBase != null && !a.defaultHomeBase.equals(hb.uuid)) {
			throw new Fail(DEFAULT_ALREADY_SET, "A default home base is already set");
		}
		a.defaultHomeBase = hb.uuid;
	}

	private void inbox(Map<String, String> p, Map<String, Object> reply) throws Fail {
		Account a = session(p).account;
		long lid;
		try {
			lid = p.containsKey("lid") ? Long.parseLong(p.get("lid")) : 0;
		} catch (NumberFormatException e) {
			throw new Fail(SUPPLY_INFO, "Bad lid");
		}
		List<Message> changed = new ArrayList<Message>();
		for (Message m : a.inbox) {
			if (m.change > lid) {
				changed.add(m);
			}
		}
		changed.sort((x, y) -> Integer.compare(x.change, y.change));
		List<Object> list = new ArrayList<Object>();
		for (Message m : changed) {
			Map<String, Object> r = Json.object();
			r.put("message_id", m.id);
			r.put("change_id", m.change);
			if (m.deleted) {
				r.put("change_type", 3);
				list.add(r);
				continue;
			}
			r.put("change_type", m.createdChange > lid ? 1 : 2);
			r.put("subject", m.subject);
			r.put("body", m.body);
			r.put("sender_email", m.sender.email);
			r.put("sender_fname", m.sender.firstName);
			r.put("sender_lname", m.sender.lastName);
			r.put("read", m.read);
			r.put("date", m.date);
			r.put("share_id", m.share.id);
			r.put("share_type", m.share.type);
			r.put("hb_id", m.share.homeBaseUuid);
			r.put("hb_db_version", m.share.dbVersion);
			HomeBase hb = homeBases.get(m.share.homeBaseUuid);
			if (hb != null) {
				r.put("hb_name", hb.name);
			}
			List<Object> attachments = new ArrayList<Object>();
			for (Map<String, Object> f : m.share.files) {
				Map<String, Object> att = new LinkedHashMap<String, Object>(f);
				att.put("passphrase", m.share.secret);
				attachments.add(att);
			}
			r.put("attachments", attachments);
			list.add(r);
		}
		reply.put("list", list);
	}

	private Message message(Account a, Map<String, String> p) throws Fail {
		String mid = required(p, "mid");
		for (Message m : a.inbox) {
			if (String.valueOf(m.id).equals(mid) && !m.deleted) {
				return m;
			}
		}
		throw new Fail(UNKNOWN, "No such message");
	}

	private void markMessage(Map<String, String> p) throws Fail {
		Account a = session(p).account;
		Message m = message(a, p);
		String oid = required(p, "oid");
		if (!oid.equals("read") && !oid.equals("unread")) {
			throw new Fail(SUPPLY_INFO, "oid must be read or unread");
		}
		m.read = oid.equals("read");
		m.change = ++a.lastChange;
	}

	private void deleteMessage(Map<String, String> p) throws Fail {
		Account a = session(p).account;
		Message m = message(a, p);
		m.deleted = true;
		m.change = ++a.lastChange;
	}

	private void share(Map<String, String> p, Map<String, Object> reply) throws Fail {
		Account sender = session(p).account;
		int type;
		try {
			type = Integer.parseInt(required(p, "type"));
		} catch (NumberFormatException e) {
			type = 0;
		}
		if (type != 1 && type != 2) {
			throw new Fail(SUPPLY_INFO, "type must be 1 (files) or 2 (folder)");
		}
		HomeBase hb = homeBases.get(required(p, "hbuuid"));
		if (hb == null || !hb.ownerEmail.equals(sender.email)) {
			throw new Fail(UNAUTHORIZED, "The home base is not on this account");
		}
		List<Account> to = new ArrayList<Account>();
		List<String> emails = new ArrayList<String>();
		for (String e : required(p, "to").split(",")) {
			e = e.trim().toLowerCase();
			if (e.isEmpty() || emails.contains(e)) {
				continue;
			}
			Account r = accountsByEmail.get(e);
			if (r == null) {
				throw new Fail(USER_NOT_EXIST, "No user with email " + e);
			}
			to.add(r);
			emails.add(e);
		}
		List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
		try {
			for (Object o : (List<?>) Json.parse(p.containsKey("files") ? p.get("files") : "[]")) {
				Map<?, ?> f = (Map<?, ?>) o;
				Map<String, Object> file = Json.object();
				file.put("id", ((Number) f.get("id")).longValue());
				file.put("name", (String) f.get("name"));
				file.put("size", f.get("size") instanceof Number ? ((Number) f.get("size")).longValue() : 0L);
				files.add(file);
			}
		} catch (RuntimeException e) {
			throw new Fail(SUPPLY_INFO, "Bad files list");
		}
		if (files.isEmpty()) {
			throw new Fail(SUPPLY_INFO, "Nothing to share");
		}
		byte[] b = new byte[18];
		random.nextBytes(b);
		String dbVersion = p.containsKey("dbversion") ? p.get("dbversion") : hb.dbVersion;
		Share s = new Share(nextShareId++, Base64.getUrlEncoder().withoutPadding().encodeToString(b), sender.email,
				type, hb.uuid, dbVersion, files, emails);
		shares.put(s.id, s);
		long now = System.currentTimeMillis() / 1000;
		String subject = p.containsKey("subject") ? p.get("subject") : "";
		String body = p.containsKey("msg") ? p.get("msg") : "";
		for (Account r : to) {
			r.inbox.add(new Message(nextMessageId++, s, subject, body, sender, now, ++r.lastChange));
		}
		reply.put("id", s.id);
	}

	private void notifyShare(Map<String, String> p) throws Fail {
		Account a = session(p).account;
		Share s;
		try {
			s = shares.get(Long.valueOf(required(p, "shid")));
		} catch (NumberFormatException e) {
			s = null;
		}
		if (s == null || !s.recipients.contains(a.email)) {
			throw new Fail(UNKNOWN, "No such share for this user");
		}
		String oid = required(p, "oid");
		s.notifications.add(a.email + " " + required(p, "fid") + " " + ("1".equals(oid) ? "downloaded" : "failed"));
	}

	/** RequestUtil.md5: Base64 (no wrap) of the MD5 digest. */
	static String md5(String s) {
		try {
			return Base64.getEncoder().encodeToString(
					MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** RequestUtil.signHmacBase64: Base64 (no wrap) of HMAC-SHA1(key, data). */
	static String sign(String data, String key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void log(String path, String what) {
		System.err.println("[stand-in back end] " + path + " -> " + what);
	}

	/** The start command: see the head of this file. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
		StandInBackEnd backEnd = start(port);
		String demo = System.getProperty("standin.demo.email");
		if (demo != null) {
			String pass = System.getProperty("standin.demo.pass");
			if (pass == null || pass.isEmpty()) {
				throw new IllegalArgumentException("standin.demo.pass (the password as the app sends it) is needed");
			}
			System.err.println("[stand-in back end] demo user " + demo + " registered, uid " + backEnd.register(demo, pass));
		}
		String hbPort = System.getProperty("standin.homebase.port");
		if (hbPort != null) {
			String ip = System.getProperty("standin.homebase.ip", "127.0.0.1");
			String owner = System.getProperty("standin.homebase.owner", demo);
			if (owner == null) {
				throw new IllegalArgumentException("standin.homebase.owner (or standin.demo.email) is needed");
			}
			HomeBase hb = backEnd.addHomeBase(owner, System.getProperty("standin.homebase.name", "Stand-in Home Base"),
					System.getProperty("standin.homebase.uuid",
							UUID.nameUUIDFromBytes(("homebase " + ip + ":" + hbPort).getBytes(StandardCharsets.UTF_8)).toString()),
					ip, Integer.parseInt(hbPort), System.getProperty("standin.homebase.dbversion", "1"));
			System.err.println("[stand-in back end] home base " + hb.uuid + " at " + ip + ":" + hbPort + " for " + owner);
		}
		System.err.println("[stand-in back end] listening on https://127.0.0.1:" + port);
		Thread.currentThread().join();
	}
}
