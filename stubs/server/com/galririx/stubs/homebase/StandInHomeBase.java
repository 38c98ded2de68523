/*
 * Stand-in for the user's home-base PC, the program on the PC that the app reaches through unnamed.P2PService. That
 * PC is a device outside this project and is not rebuilt, so this plain server takes its place. It speaks the framing
 * written at the top of P2PService (plain TCP, request and reply frames), listens on 127.0.0.1 and serves one folder,
 * given when it starts. Each answer is computed from that folder (HomeBaseLibrary indexes it); nothing is canned:
 *   192 ping                          PingRequest -> StatResponseHandler
 *   193 library listing and sync      ScopeRequest -> ResourceResponse (changes after "mid", pages of "ipp")
 *   193 folder share listing          FolderShareRequest -> LocalResourceResponse (the children of a shared folder)
 *   195 whole-file download           TransferInitRequest/ShareDownloadTask -> FileDownloadTask (196 details with
 *                                     MD5, 197 data from the resume position)
 *   205 thumbnails and file segments  FileDownloadRequest/FileSegmentRequest -> P2PTransferRequest (206, 207: the
 *                                     picture scaled into the asked size with javax.imageio)
 *   198/200/201/203 upload            UploadRequest -> UploadResponse (199 id and resume offset, 202 length and name);
 *                                     into the folder whose id the header carries, resumable by the upload's uuid
 *   204 favorites                     FavoriteUpdateRequest -> StatusResponse
 *   208 search                        SearchRequest -> SearchTask (names and text content)
 *   220 file info                     FileInfoRequest -> LteDownloadResponse ("download to another home base": it
 *                                     then fetches the file from the source home base over the same framing)
 * It checks what the app's code expects a home base to check, and answers with error frames (255) carrying the
 * ServerErrorCode: unknown client 108 (no such account here), wrong signature 109, wrong db version 107, unknown
 * share 104, missing resource 101. Request signatures are HMAC-SHA1 over ByteFormatter.joinParams' text (the
 * parameters concatenated; byte[] as Base64) under "CLIENT_SIGNING_KEY" + email:password (the password as the app
 * stores it), + the share passphrase, or + "" for a ping; replies carry the signature the app's response recomputes
 * ("SERVER_SIGNING_KEY" + the same suffix), which P2PService compares.
 *
 * The starter gives it the accounts allowed (addClient), the shares the back end knows (setShares), the other home
 * bases (setPeers), and hands getPort()/getUuid()/getDbVersion() to StandInBackEnd.addHomeBase so getserver lists it.
 *
 * In-process (tests):  StandInHomeBase hb = StandInHomeBase.start(folder, 0); hb.addClient(email, pass); ... hb.stop();
 * Command line:        java -cp <test classes> com.galririx.stubs.homebase.StandInHomeBase <folder> [port]
 *                      -Dstandin.homebase.client=<email> -Dstandin.homebase.pass=<password as the app stores it>
 *                      -Dstandin.homebase.uuid=.. -Dstandin.homebase.dbversion=..
 */
package com.galririx.stubs.homebase;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import com.galririx.stubs.Json;

public final class StandInHomeBase {

	/** Message types (protocol notes B.3). */
	static final int PING = 192, SCOPE = 193, TRANSFER = 195, TRANSFER_DETAILS = 196, TRANSFER_DATA = 197,
			UPLOAD_HEADER = 198, UPLOAD_ACCEPTED = 199, UPLOAD_DATA = 200, UPLOAD_END = 201, UPLOAD_DONE = 202,
			UPLOAD_CANCEL = 203, FAVORITES = 204, FILE = 205, FILE_DETAILS = 206, FILE_DATA = 207, SEARCH = 208,
			SEARCH_RESULTS = 209, FILE_INFO = 220, FILE_INFO_ACCEPTED = 221, ERROR = 255;

	/** ServerErrorCode values. */
	static final int BAD_REQUEST_TYPE = 100, RESOURCE_NOT_FOUND = 101, SCOPE_NOT_FOUND = 102,
			FILE_HASH_CHANGED = 103, SHARE_NOT_VALID = 104, THUMBNAIL_ERROR = 105, INCORRECT_DB_VERSION = 107,
			UNKNOWN_CLIENT = 108, INCORRECT_SIGNATURE = 109;

	static final String CLIENT_SIGNING_KEY = "CLIENT_SIGNING_KEY", SERVER_SIGNING_KEY = "SERVER_SIGNING_KEY";

	private static final int CHUNK = 64 * 1024, MAX_FRAME = 16 * 1024 * 1024, UPLOAD_UUID_LENGTH = 36;
	private static final byte[] NONE = new byte[0];

	/** A request the home base refuses; answered by one error frame. */
	static final class Refusal extends Exception {
		final int code;

		Refusal(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** One request frame. */
	static final class Request {
		int type;
		int id;
		String uuid;
		String client;
		String arg;
		byte[] sig;
		byte[] data;
	}

	/** An upload under way, kept by its uuid so a later connection can resume it. */
	static final class Upload {
		final String uuid;
		final long size;
		final long folder;
		final String name;
		final long id;
		final File part;

		Upload(String uuid, long size, long folder, String name, long id, File part) {
			this.uuid = uuid;
			this.size = size;
			this.folder = folder;
			this.name = name;
			this.id = id;
			this.part = part;
		}
	}

	/** What one connection carries from frame to frame: the upload it is sending. */
	static final class Connection {
		final DataOutputStream out;
		Upload upload;
		/** a refusal of an upload data frame, which gets no reply of its own; sent as the answer to 201 */
		Refusal pending;
		int lastDataLength;

		Connection(DataOutputStream out) {
			this.out = out;
		}
	}

	private final HomeBaseLibrary library;
	private final String uuid;
	private final String dbVersion;
	private final File partDir;
	/** lower-case email -> the password as the app stores and signs with it */
	private final Map<String, String> clients = new ConcurrentHashMap<String, String>();
	private final Map<String, Upload> uploads = new ConcurrentHashMap<String, Upload>();
	private volatile Function<String, Collection<Long>> shares = secret -> null;
	private volatile Function<String, InetSocketAddress> peers = id -> null;
	private ServerSocket server;
	private ExecutorService pool;

	private StandInHomeBase(File folder, String uuid, String dbVersion) throws IOException {
		if (!folder.isDirectory()) {
			throw new IOException("Not a folder: " + folder);
		}
		this.library = new HomeBaseLibrary(folder);
		this.uuid = uuid;
		this.dbVersion = dbVersion;
		this.partDir = Files.createTempDirectory("standin-homebase-uploads").toFile();
	}

	/** Serves folder on 127.0.0.1:port (0: any free port) with a uuid made from the folder's path and db version "1". */
	public static StandInHomeBase start(File folder, int port) throws IOException {
		return start(folder, port, UUID.nameUUIDFromBytes(("homebase " + folder.getCanonicalPath())
				.getBytes(StandardCharsets.UTF_8)).toString(), "1");
	}

	public static StandInHomeBase start(File folder, int port, String uuid, String dbVersion) throws IOException {
		StandInHomeBase hb = new StandInHomeBase(folder, uuid, dbVersion);
		hb.listen(port);
		return hb;
	}

	private void listen(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in home base");
			t.setDaemon(true);
			return t;
		});
		pool.execute(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					pool.execute(() -> serve(s));
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
	}

	/** Stops listening, drops the open connections and unfinished uploads. */
	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// already closed
		}
		pool.shutdownNow();
		File[] parts = partDir.listFiles();
		for (File f : parts != null ? parts : new File[0]) {
			f.delete();
		}
		partDir.delete();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public String getUuid() {
		return uuid;
	}

	public String getDbVersion() {
		return dbVersion;
	}

	public File getFolder() {
		return library.folder();
	}

	/** Whether the app has marked the file or directory at that path below the folder ('/' separators) a favorite. */
	public boolean isFavorite(String path) {
		return library.isFavorite(path);
	}

	/** Lets an account use this home base: its email and the password in the form the app stores and signs with. */
	public void addClient(String email, String password) {
		clients.put(email.trim().toLowerCase(Locale.ROOT), password);
	}

	/** How a share passphrase maps to the resource ids it shares (null: no such share), e.g. the back end's shares. */
	public void setShares(Function<String, Collection<Long>> sharedIds) {
		shares = sharedIds;
	}

	/** How another home base's uuid maps to its address, for "download to another home base" (220). */
	public void setPeers(Function<String, InetSocketAddress> addresses) {
		peers = addresses;
	}

	// ---------------------------------------------------------------------------------------------- connection

	private void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			Connection c = new Connection(new DataOutputStream(new BufferedOutputStream(s.getOutputStream())));
			Request r;
			while ((r = readRequest(in)) != null) {
				try {
					handle(r, c);
				} catch (Refusal e) {
					if (r.type == UPLOAD_DATA || r.type == UPLOAD_CANCEL) {
						c.pending = c.pending != null ? c.pending : e;
					} else {
						sendError(c.out, r.type, e);
					}
				}
				c.lastDataLength = r.data.length;
			}
		} catch (IOException e) {
			// the app closed the connection, or stop() did
		}
	}

	static Request readRequest(DataInputStream in) throws IOException {
		int type = in.read();
		if (type < 0) {
			return null;
		}
		Request r = new Request();
		r.type = type;
		r.id = in.readInt();
		r.uuid = in.readUTF();
		r.client = in.readUTF();
		r.arg = in.readUTF();
		r.sig = new byte[in.readUnsignedShort()];
		in.readFully(r.sig);
		int length = in.readInt();
		if (length < 0 || length > MAX_FRAME) {
			throw new IOException("Bad frame length " + length);
		}
		r.data = new byte[length];
		in.readFully(r.data);
		return r;
	}

	static void writeRequest(DataOutputStream out, int type, int id, String uuid, String client, String arg, byte[] sig,
			byte[] data) throws IOException {
		out.writeByte(type);
		out.writeInt(id);
		out.writeUTF(uuid);
		out.writeUTF(client);
		out.writeUTF(arg);
		out.writeShort(sig.length);
		out.write(sig);
		out.writeInt(data.length);
		out.write(data);
		out.flush();
	}

	static void send(DataOutputStream out, int type, boolean last, byte[] sig, byte[] data) throws IOException {
		out.writeByte(type);
		out.writeByte(last ? 1 : 0);
		out.writeShort(sig.length);
		out.write(sig);
		out.writeInt(data.length);
		out.write(data);
		out.flush();
	}

	/** One error frame: the code byte, or JSON code/msg for search and file info, whose responses read that. */
	private static void sendError(DataOutputStream out, int type, Refusal e) throws IOException {
		byte[] data;
		if (type == SEARCH || type == FILE_INFO) {
			Map<String, Object> m = Json.object();
			m.put("code", e.code);
			m.put("msg", e.getMessage());
			data = Json.write(m).getBytes(StandardCharsets.UTF_8);
		} else {
			data = new byte[] { (byte) e.code };
		}
		send(out, ERROR, true, NONE, data);
	}

	private void handle(Request r, Connection c) throws IOException, Refusal {
		switch (r.type) {
			case PING:
				// reachability only: any caller may ping, signed with the empty key
				verify(r, "", signed(r));
				reply(c.out, PING, "", ok());
				break;
			case SCOPE:
				scope(r, c.out);
				break;
			case TRANSFER:
				transfer(r, c.out);
				break;
			case FILE:
				thumbnail(r, c.out);
				break;
			case UPLOAD_HEADER:
			case UPLOAD_DATA:
			case UPLOAD_END:
			case UPLOAD_CANCEL:
				upload(r, c);
				break;
			case FAVORITES:
				favorites(r, c.out);
				break;
			case SEARCH:
				search(r, c.out);
				break;
			case FILE_INFO:
				fileInfo(r, c.out);
				break;
			default:
				throw new Refusal(BAD_REQUEST_TYPE, "Unknown message type " + r.type);
		}
	}

	// ---------------------------------------------------------------------------------------------- signatures

	/** ByteFormatter.joinParams: the values concatenated; byte[] as Base64, null as nothing. */
	static String join(List<Object> params) {
		StringBuilder sb = new StringBuilder();
		for (Object p : params) {
			if (p instanceof byte[]) {
				sb.append(Base64.getEncoder().encodeToString((byte[]) p));
			} else if (p != null) {
				sb.append(p);
			}
		}
		return sb.toString();
	}

	/** ByteFormatter.signBytes: HMAC-SHA1 of the text under the key. */
	static byte[] hmac(String key, String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The start of every signed request list: version info, host (this uuid), arg, type and data length. */
	private List<Object> signed(Request r) {
		List<Object> p = new ArrayList<Object>();
		p.add("Android-1.0");
		p.add(uuid);
		p.add(r.arg);
		p.add(r.type);
		p.add(r.data.length);
		return p;
	}

	private static List<Object> with(List<Object> p, Object... more) {
		p.addAll(Arrays.asList(more));
		return p;
	}

	private static void verify(Request r, String key, List<Object> params) throws Refusal {
		if (!MessageDigest.isEqual(hmac(CLIENT_SIGNING_KEY + key, join(params)), r.sig)) {
			throw new Refusal(INCORRECT_SIGNATURE, "Incorrect signature");
		}
	}

	/** The key suffix of the account that sent the request: email:password. */
	private String clientKey(Request r) throws Refusal {
		String password = clients.get(r.client.trim().toLowerCase(Locale.ROOT));
		if (password == null) {
			throw new Refusal(UNKNOWN_CLIENT, "Unknown client " + r.client);
		}
		return r.client + ":" + password;
	}

	private void checkDbVersion(Request r) throws Refusal {
		if (!dbVersion.equals(r.arg)) {
			throw new Refusal(INCORRECT_DB_VERSION, "Incorrect DB version " + r.arg);
		}
	}

	private void checkShared(String passphrase, long id) throws Refusal {
		Collection<Long> ids = shares.apply(passphrase);
		if (ids == null || !library.isWithinAny(id, ids)) {
			throw new Refusal(SHARE_NOT_VALID, "Share not valid");
		}
	}

	/** The signature a HomeBaseResponse computes for a reply: version info, type, length, then the values. */
	private byte[] replySig(String key, int type, int length, Object... values) {
		List<Object> p = new ArrayList<Object>();
		p.add("HomeBase-1.0");
		p.add(uuid);
		p.add(type);
		p.add(length);
		p.addAll(Arrays.asList(values));
		return hmac(SERVER_SIGNING_KEY + key, join(p));
	}

	/** One last reply frame of JSON text, signed over that text as the app's responses sign it. */
	private void reply(DataOutputStream out, int type, String key, Map<String, Object> json) throws IOException {
		String text = Json.write(json);
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		send(out, type, true, replySig(key, type, data.length, text), data);
	}

	private static Map<String, Object> ok() {
		Map<String, Object> m = Json.object();
		m.put("stat", "ok");
		return m;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> jsonOf(Request r) throws Refusal {
		try {
			return (Map<String, Object>) Json.parse(new String(r.data, StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			throw new Refusal(BAD_REQUEST_TYPE, "Bad JSON");
		}
	}

	private static long number(Map<String, Object> m, String key, long fallback) {
		return m.get(key) instanceof Number ? ((Number) m.get(key)).longValue() : fallback;
	}

	// ---------------------------------------------------------------------------------------------- requests

	/** 193: the library's changes after "mid" (ScopeRequest), or the children of a shared folder (FolderShareRequest). */
	private void scope(Request r, DataOutputStream out) throws IOException, Refusal {
		Map<String, Object> q = jsonOf(r);
		String passphrase = q.get("secretKey") instanceof String ? (String) q.get("secretKey") : null;
		String key = passphrase != null ? passphrase : clientKey(r);
		verify(r, key, with(signed(r), new String(r.data, StandardCharsets.UTF_8)));
		checkDbVersion(r);
		long since = number(q, "mid", 0);
		int perPage = (int) Math.max(1, Math.min(500, number(q, "ipp", 500)));
		List<Object> items;
		if (passphrase != null) {
			long folderId = number(q, "folderID", -1);
			checkShared(passphrase, folderId);
			items = library.children(folderId, since);
			if (items == null) {
				throw new Refusal(RESOURCE_NOT_FOUND, "No folder " + folderId);
			}
		} else {
			long scope = number(q, "scope", 0);
			items = library.changes(scope, since);
			if (items == null) {
				throw new Refusal(SCOPE_NOT_FOUND, "No scope " + scope);
			}
		}
		int recents = library.recentCount();
		int sent = 0;
		do {
			List<Object> page = items.subList(sent, Math.min(items.size(), sent + perPage));
			sent += page.size();
			Map<String, Object> m = Json.object();
			m.put("res", page);
			m.put("mcount", items.size() - sent);
			m.put("recents", recents);
			String text = Json.write(m);
			byte[] data = text.getBytes(StandardCharsets.UTF_8);
			send(out, SCOPE, sent >= items.size(), replySig(key, SCOPE, data.length, text), data);
		} while (sent < items.size());
	}

	/** 195: a whole file from the resume position; with a share id appended, a shared file (ShareDownloadTask). */
	private void transfer(Request r, DataOutputStream out) throws IOException, Refusal {
		if (r.data.length < 16) {
			throw new Refusal(BAD_REQUEST_TYPE, "Short transfer request");
		}
		ByteBuffer b = ByteBuffer.wrap(r.data);
		long id = b.getLong();
		long position = b.getLong();
		String shareId = r.data.length > 16 ? new String(r.data, 16, r.data.length - 16, StandardCharsets.UTF_8) : null;
		String key;
		if (shareId != null) {
			// ShareDownloadTask signs its request id where the others sign the data length
			key = shareId;
			verify(r, key, with(new ArrayList<Object>(Arrays.asList("Android-1.0", uuid, r.arg, r.type, r.id)), id,
					position, shareId));
		} else {
			key = clientKey(r);
			verify(r, key, with(signed(r), id, position));
		}
		checkDbVersion(r);
		if (shareId != null) {
			checkShared(shareId, id);
		}
		File file = library.file(id);
		if (file == null) {
			throw new Refusal(RESOURCE_NOT_FOUND, "No file " + id);
		}
		long length = file.length();
		byte[] md5 = md5(file);
		byte[] details = ByteBuffer.allocate(32).putLong(id).put(md5).putLong(length).array();
		boolean nothingLeft = position >= length;
		send(out, TRANSFER_DETAILS, nothingLeft, replySig(key, TRANSFER_DETAILS, details.length, id, md5, length),
				details);
		if (!nothingLeft) {
			try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
				in.seek(position);
				byte[] buffer = new byte[CHUNK];
				long left = length - position;
				while (left > 0) {
					int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
					if (n < 0) {
						send(out, TRANSFER_DATA, true, NONE, NONE);
						break;
					}
					left -= n;
					send(out, TRANSFER_DATA, left == 0, NONE, Arrays.copyOf(buffer, n));
				}
			}
		}
	}

	/** 205: a picture scaled into width x height (thumbnails, previews); with a passphrase, of a shared file. */
	private void thumbnail(Request r, DataOutputStream out) throws IOException, Refusal {
		if (r.data.length < 17) {
			throw new Refusal(BAD_REQUEST_TYPE, "Short file request");
		}
		ByteBuffer b = ByteBuffer.wrap(r.data);
		long id = b.getLong();
		int width = b.getInt();
		int height = b.getInt();
		int mode = b.get();
		String passphrase = r.data.length > 17 ? new String(r.data, 17, r.data.length - 17, StandardCharsets.UTF_8)
				: null;
		String key = passphrase != null ? passphrase : clientKey(r);
		List<Object> p = with(signed(r), id, width, height, mode);
		if (passphrase != null) {
			p.add(passphrase);
		}
		verify(r, key, p);
		checkDbVersion(r);
		if (passphrase != null) {
			checkShared(passphrase, id);
		}
		File file = library.file(id);
		if (file == null) {
			throw new Refusal(RESOURCE_NOT_FOUND, "No file " + id);
		}
		byte[] picture = scaled(file, width, height);
		if (picture == null) {
			throw new Refusal(THUMBNAIL_ERROR, "No picture in " + file.getName());
		}
		byte[] details = ByteBuffer.allocate(16).putLong(id).putLong(picture.length).array();
		send(out, FILE_DETAILS, false, replySig(key, FILE_DETAILS, details.length, id, (long) picture.length), details);
		for (int off = 0; off < picture.length; off += CHUNK) {
			int end = Math.min(picture.length, off + CHUNK);
			send(out, FILE_DATA, end == picture.length, NONE, Arrays.copyOfRange(picture, off, end));
		}
	}

	/** The picture in the file, scaled down to fit width x height, as JPEG; null when it holds no picture. */
	static byte[] scaled(File file, int width, int height) throws IOException {
		BufferedImage src;
		try {
			src = ImageIO.read(file);
		} catch (IOException e) {
			return null;
		}
		if (src == null) {
			return null;
		}
		double scale = width <= 0 || height <= 0 ? 1
				: Math.min(1, Math.min(width / (double) src.getWidth(), height / (double) src.getHeight()));
		int w = Math.max(1, (int) Math.round(src.getWidth() * scale));
		int h = Math.max(1, (int) Math.round(src.getHeight() * scale));
		BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = dst.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, w, h, null);
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(dst, "jpg", bytes);
		return bytes.toByteArray();
	}

	/** 198 header, 200 data, 201 end, 203 cancel: a file into a folder of the library. */
	private void upload(Request r, Connection c) throws IOException, Refusal {
		String key = clientKey(r);
		if (r.type == UPLOAD_HEADER) {
			if (r.data.length < UPLOAD_UUID_LENGTH + 16) {
				throw new Refusal(BAD_REQUEST_TYPE, "Short upload header");
			}
			String id = new String(r.data, 0, UPLOAD_UUID_LENGTH, StandardCharsets.UTF_8);
			ByteBuffer b = ByteBuffer.wrap(r.data, UPLOAD_UUID_LENGTH, 16);
			long size = b.getLong();
			long folder = b.getLong();
			String name = new String(r.data, UPLOAD_UUID_LENGTH + 16, r.data.length - UPLOAD_UUID_LENGTH - 16,
					StandardCharsets.UTF_8);
			verify(r, key, with(signed(r), id, size, folder, name));
			checkDbVersion(r);
			c.pending = null;
			Upload u = uploads.get(id);
			if (u == null || u.size != size || u.folder != folder || !u.name.equals(name) || !u.part.isFile()) {
				if (library.directory(folder) == null) {
					throw new Refusal(RESOURCE_NOT_FOUND, "No folder " + folder);
				}
				u = new Upload(id, size, folder, name, library.reserveId(), new File(partDir, id + ".part"));
				Files.write(u.part.toPath(), NONE);
				uploads.put(id, u);
			}
			c.upload = u;
			long offset = u.part.length();
			byte[] accepted = ByteBuffer.allocate(16).putLong(u.id).putLong(offset).array();
			send(c.out, UPLOAD_ACCEPTED, true, replySig(key, UPLOAD_ACCEPTED, accepted.length, u.id, offset), accepted);
			return;
		}
		Upload u = c.upload;
		if (u == null) {
			throw new Refusal(BAD_REQUEST_TYPE, "No upload header on this connection");
		}
		verify(r, key, with(signed(r), u.uuid, u.size, u.folder, u.name));
		checkDbVersion(r);
		if (r.type == UPLOAD_DATA) {
			if (c.pending == null) {
				try (OutputStream o = new FileOutputStream(u.part, true)) {
					o.write(r.data);
				}
				if (u.part.length() > u.size) {
					throw new Refusal(FILE_HASH_CHANGED, "More data than the announced size");
				}
			}
		} else if (r.type == UPLOAD_CANCEL) {
			uploads.remove(u.uuid);
			u.part.delete();
			c.upload = null;
		} else {
			if (c.pending != null) {
				Refusal e = c.pending;
				c.pending = null;
				throw e;
			}
			// 00 D2, then the signature UploadRequest made while the previous frame's data was still its data
			if (r.data.length < 2 || r.data[0] != 0 || r.data[1] != (byte) 0xD2) {
				throw new Refusal(BAD_REQUEST_TYPE, "Bad upload end");
			}
			List<Object> inner = new ArrayList<Object>(Arrays.asList("Android-1.0", uuid, r.arg, r.type,
					c.lastDataLength, u.uuid, u.size, u.folder, u.name));
			if (!MessageDigest.isEqual(hmac(CLIENT_SIGNING_KEY + key, join(inner)),
					Arrays.copyOfRange(r.data, 2, r.data.length))) {
				throw new Refusal(INCORRECT_SIGNATURE, "Incorrect upload signature");
			}
			if (u.part.length() != u.size) {
				throw new Refusal(FILE_HASH_CHANGED, "Upload has " + u.part.length() + " of " + u.size + " bytes");
			}
			File dest = library.addFile(u.part, u.folder, u.name, u.id);
			uploads.remove(u.uuid);
			c.upload = null;
			byte[] name = dest.getName().getBytes(StandardCharsets.UTF_8);
			byte[] done = ByteBuffer.allocate(8 + name.length).putLong(dest.length()).put(name).array();
			send(c.out, UPLOAD_DONE, true, replySig(key, UPLOAD_DONE, done.length, dest.length(), dest.getName()), done);
		}
	}

	/** 204: sets favorite flags. */
	private void favorites(Request r, DataOutputStream out) throws IOException, Refusal {
		String key = clientKey(r);
		verify(r, key, with(signed(r), new String(r.data, StandardCharsets.UTF_8)));
		checkDbVersion(r);
		Map<Long, Boolean> flags = new LinkedHashMap<Long, Boolean>();
		Object res = jsonOf(r).get("res");
		if (!(res instanceof List)) {
			throw new Refusal(BAD_REQUEST_TYPE, "No res");
		}
		for (Object o : (List<?>) res) {
			Map<?, ?> m = (Map<?, ?>) o;
			if (!(m.get("id") instanceof Number)) {
				throw new Refusal(BAD_REQUEST_TYPE, "No id");
			}
			flags.put(((Number) m.get("id")).longValue(), Boolean.TRUE.equals(m.get("isFavorite")));
		}
		if (!library.setFavorites(flags)) {
			throw new Refusal(RESOURCE_NOT_FOUND, "No such resource");
		}
		reply(out, FAVORITES, key, ok());
	}

	/** 208: ids of the files whose name or text holds the keyword. */
	private void search(Request r, DataOutputStream out) throws IOException, Refusal {
		String key = clientKey(r);
		verify(r, key, with(signed(r), new String(r.data, StandardCharsets.UTF_8)));
		checkDbVersion(r);
		Map<String, Object> q = jsonOf(r);
		String keyword = q.get("keyword") instanceof String ? (String) q.get("keyword") : "";
		Map<String, Object> m = Json.object();
		m.put("items", new ArrayList<Object>(library.search(number(q, "scope", 0), keyword,
				(int) Math.max(0, Math.min(1000, number(q, "count", 100))))));
		reply(out, SEARCH_RESULTS, key, m);
	}

	/**
	 * 220: fetch a file of another home base of the same account into this one's folder. Answers 221 with the name it
	 * will have, then fetches it in the background as the app would (195 signed with the same account's key).
	 */
	private void fileInfo(Request r, DataOutputStream out) throws IOException, Refusal {
		String key = clientKey(r);
		String text = new String(r.data, StandardCharsets.UTF_8);
		verify(r, key, with(signed(r), text));
		checkDbVersion(r);
		Map<String, Object> q = jsonOf(r);
		String source = q.get("uuid") instanceof String ? (String) q.get("uuid") : "";
		String version = q.get("dbVersion") instanceof String ? (String) q.get("dbVersion") : "";
		long sourceId = number(q, "sourceId", -1);
		String name = q.get("filename") instanceof String ? (String) q.get("filename") : "";
		InetSocketAddress peer = source.equalsIgnoreCase(uuid) ? null : peers.apply(source);
		if (peer == null) {
			throw new Refusal(RESOURCE_NOT_FOUND, "No other home base " + source + " to fetch from");
		}
		File root = library.directory(0);
		String target = HomeBaseLibrary.freeName(root, name).getName();
		byte[] accepted = target.getBytes(StandardCharsets.UTF_8);
		send(out, FILE_INFO_ACCEPTED, true, replySig(key, FILE_INFO_ACCEPTED, accepted.length, target), accepted);
		String client = r.client;
		pool.execute(() -> fetch(peer, source, version, client, key, sourceId, root, target));
	}

	private void fetch(InetSocketAddress peer, String source, String version, String client, String key, long id,
			File root, String name) {
		File part = new File(partDir, UUID.randomUUID() + ".fetch");
		try (Socket s = new Socket()) {
			s.connect(peer, 15000);
			s.setSoTimeout(30000);
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			byte[] data = ByteBuffer.allocate(16).putLong(id).putLong(0).array();
			byte[] sig = hmac(CLIENT_SIGNING_KEY + key, join(Arrays.asList("Android-1.0", source, version, TRANSFER,
					data.length, id, 0L)));
			writeRequest(out, TRANSFER, 0, source, client, version, sig, data);
			try (OutputStream o = new FileOutputStream(part)) {
				for (boolean last = false; !last;) {
					int type = in.readUnsignedByte();
					last = in.readUnsignedByte() != 0;
					in.readFully(new byte[in.readUnsignedShort()]);
					byte[] payload = new byte[in.readInt()];
					in.readFully(payload);
					if (type == ERROR) {
						throw new EOFException("Source home base refused: " + (payload.length > 0 ? payload[0] : -1));
					}
					if (type == TRANSFER_DATA) {
						o.write(payload);
					}
				}
			}
			synchronized (library) {
				Files.move(part.toPath(), HomeBaseLibrary.freeName(root, name).toPath());
			}
		} catch (IOException e) {
			part.delete();
		}
	}

	private static byte[] md5(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[CHUNK];
			for (int n; (n = in.read(buffer)) > 0;) {
				digest.update(buffer, 0, n);
			}
			return digest.digest();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Serves a folder until the process is stopped. */
	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: StandInHomeBase <folder> [port]");
			System.exit(2);
		}
		File folder = new File(args[0]);
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		String id = System.getProperty("standin.homebase.uuid");
		StandInHomeBase hb = id != null
				? start(folder, port, id, System.getProperty("standin.homebase.dbversion", "1"))
				: start(folder, port);
		String client = System.getProperty("standin.homebase.client");
		if (client != null) {
			hb.addClient(client, System.getProperty("standin.homebase.pass", ""));
		}
		System.out.println("Stand-in home base " + hb.getUuid() + " serving " + hb.getFolder() + " on 127.0.0.1:"
				+ hb.getPort() + " (db version " + hb.getDbVersion() + ")");
		Thread.currentThread().join();
	}
}
