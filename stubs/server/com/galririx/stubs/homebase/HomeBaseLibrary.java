/*
 * Part of the stand-in home base (see StandInHomeBase): the index a home-base PC keeps of the one folder it serves.
 * Every file and directory under the folder gets a resource id the first time a scan sees it; every change (new,
 * changed size or time, removed, favorite flag) takes the next change position ("mid"), which is what the app's
 * ScopeRequest syncs from. The four libraries the app browses (Documents 1, Pictures 2, Videos 4, Music 8) are rows
 * of type "l"; the served folder is the one root directory of all four, and a file belongs to the library of its
 * kind (by extension). Nothing is canned: each listing is computed from the folder at the time it is asked for.
 */
package com.galririx.stubs.homebase;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.galririx.stubs.Json;

final class HomeBaseLibrary {

	/** Library bits, as the app's LibIds and "libtype"/"libflags" use them. */
	static final int DOCUMENTS = 1, PICTURES = 2, VIDEOS = 4, MUSIC = 8, ALL = DOCUMENTS | PICTURES | VIDEOS | MUSIC;

	private static final String[] LIBRARY_NAMES = { "Documents", "Pictures", "Videos", "Music" };
	private static final long ROOT_ID = 10;
	private static final long SEARCHED_CONTENT_LIMIT = 1024 * 1024;
	private static final long RECENT_MILLIS = 7L * 24 * 60 * 60 * 1000;

	/** One indexed resource. */
	static final class Entry {
		final long id;
		/** path below the folder with '/' separators; "" for the folder itself, null for a library row */
		final String path;
		final int library;
		boolean dir;
		long size;
		long modified;
		long parent;
		long createdMid;
		long mid;
		boolean deleted;
		boolean favorite;

		Entry(long id, String path, int library) {
			this.id = id;
			this.path = path;
			this.library = library;
		}
	}

	private final File folder;
	private final Map<Long, Entry> byId = new HashMap<Long, Entry>();
	private final Map<String, Entry> byPath = new HashMap<String, Entry>();
	private long nextId = ROOT_ID;
	private long lastMid;

	HomeBaseLibrary(File folder) {
		this.folder = folder.getAbsoluteFile();
		for (int i = 0; i < LIBRARY_NAMES.length; i++) {
			Entry lib = new Entry(i + 1, null, 1 << i);
			lib.createdMid = lib.mid = ++lastMid;
			byId.put(lib.id, lib);
		}
		rescan();
	}

	File folder() {
		return folder;
	}

	/** Brings the index up to date with the folder. */
	synchronized void rescan() {
		Set<String> seen = new HashSet<String>();
		scan(folder, "", 0, seen);
		for (Entry e : byPath.values()) {
			if (!e.deleted && !seen.contains(e.path)) {
				e.deleted = true;
				e.mid = ++lastMid;
			}
		}
	}

	private void scan(File file, String path, long parent, Set<String> seen) {
		seen.add(path);
		boolean dir = file.isDirectory();
		Entry e = byPath.get(path);
		if (e == null || e.dir != dir) {
			if (e != null) {
				byId.remove(e.id);
			}
			e = new Entry(nextId++, path, 0);
			e.dir = dir;
			e.size = dir ? 0 : file.length();
			e.modified = file.lastModified();
			e.parent = parent;
			e.createdMid = e.mid = ++lastMid;
			byPath.put(path, e);
			byId.put(e.id, e);
		} else if (e.deleted) {
			e.deleted = false;
			e.size = dir ? 0 : file.length();
			e.modified = file.lastModified();
			e.createdMid = e.mid = ++lastMid;
		} else if (!dir && (e.size != file.length() || e.modified != file.lastModified())) {
			e.size = file.length();
			e.modified = file.lastModified();
			e.mid = ++lastMid;
		}
		if (dir) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					scan(child, path.isEmpty() ? child.getName() : path + "/" + child.getName(), e.id, seen);
				}
			}
		}
	}

	/**
	 * The changes after position since under scope (0 for everything, else a directory id), oldest first, as the
	 * "res" items of a ScopeRequest reply; null when scope is no directory.
	 */
	synchronized List<Object> changes(long scope, long since) {
		rescan();
		if (scope != 0 && directory(scope) == null) {
			return null;
		}
		List<Entry> picked = new ArrayList<Entry>();
		for (Entry e : byId.values()) {
			if (scope == 0 || e.path != null && e.id != scope && isWithin(e.id, scope)) {
				picked.add(e);
			}
		}
		return items(picked, since);
	}

	/** The changes after since among the children of one directory (a shared folder); null when it is none. */
	synchronized List<Object> children(long folderId, long since) {
		rescan();
		if (directory(folderId) == null) {
			return null;
		}
		List<Entry> picked = new ArrayList<Entry>();
		for (Entry e : byId.values()) {
			if (e.path != null && e.parent == folderId && e.id != folderId) {
				picked.add(e);
			}
		}
		return items(picked, since);
	}

	private List<Object> items(List<Entry> picked, long since) {
		picked.sort(Comparator.comparingLong(e -> e.mid));
		List<Object> items = new ArrayList<Object>();
		for (Entry e : picked) {
			// a client that never saw a resource learns nothing of its removal
			if (e.mid > since && !(e.deleted && e.createdMid > since)) {
				items.add(json(e, since));
			}
		}
		return items;
	}

	private Map<String, Object> json(Entry e, long since) {
		Map<String, Object> m = Json.object();
		m.put("id", e.id);
		m.put("mtype", e.deleted ? "d" : e.createdMid > since ? "n" : "u");
		m.put("mid", e.mid);
		if (e.deleted) {
			return m;
		}
		if (e.path == null) {
			m.put("name", LIBRARY_NAMES[Integer.numberOfTrailingZeros(e.library)]);
			m.put("pid", 0L);
			m.put("type", "l");
			m.put("size", 0L);
			m.put("libtype", e.library);
			m.put("libflags", e.library);
			return m;
		}
		File file = file(e);
		m.put("name", e.path.isEmpty() ? folder.getName() : file.getName());
		m.put("pid", e.parent);
		m.put("type", e.dir ? "d" : "f");
		m.put("size", e.size);
		int kind = e.dir ? ALL : kind(file.getName());
		m.put("libtype", kind);
		m.put("libflags", ALL);
		m.put("isFavorite", e.favorite);
		m.put("lastAccess", e.modified / 1000); // the app reads seconds
		if (e.path.isEmpty()) {
			m.put("rootFolder", 1);
		}
		if (e.dir) {
			m.put("path", file.getPath());
		} else if (kind == PICTURES || kind == VIDEOS) {
			Map<String, Object> info = Json.object();
			info.put("taken", e.modified / 1000);
			m.put("mediaInfo", info);
		} else if (kind == MUSIC) {
			Map<String, Object> info = Json.object();
			String name = file.getName();
			info.put("title", name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
			m.put("mediaInfo", info);
		}
		return m;
	}

	/** The library a file belongs to, by its extension. */
	static int kind(String name) {
		String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		switch (ext) {
			case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp":
				return PICTURES;
			case "mp4": case "m4v": case "mov": case "avi": case "mkv": case "3gp": case "wmv":
				return VIDEOS;
			case "mp3": case "m4a": case "aac": case "ogg": case "wav": case "flac": case "wma":
				return MUSIC;
			default:
				return DOCUMENTS;
		}
	}

	/** Files changed in the last week: the app's "recents" count. */
	synchronized int recentCount() {
		long since = System.currentTimeMillis() - RECENT_MILLIS;
		int n = 0;
		for (Entry e : byPath.values()) {
			if (!e.deleted && !e.dir && e.modified >= since) {
				n++;
			}
		}
		return n;
	}

	private File file(Entry e) {
		return e.path.isEmpty() ? folder : new File(folder, e.path);
	}

	/** The file with this resource id, or null. */
	synchronized File file(long id) {
		Entry e = byId.get(id);
		if (e == null || e.deleted || e.dir || e.path == null) {
			return null;
		}
		File f = file(e);
		return f.isFile() ? f : null;
	}

	/** The directory with this resource id (0 is the served folder), or null. */
	synchronized File directory(long id) {
		Entry e = byId.get(id == 0 ? ROOT_ID : id);
		if (e == null || e.deleted || !e.dir || e.path == null) {
			return null;
		}
		File f = file(e);
		return f.isDirectory() ? f : null;
	}

	/** Whether the resource is ancestor itself or lies below it. */
	synchronized boolean isWithin(long id, long ancestor) {
		Entry e = byId.get(id);
		while (e != null && e.path != null) {
			if (e.id == ancestor) {
				return true;
			}
			e = e.parent == 0 ? null : byId.get(e.parent);
		}
		return false;
	}

	/** Whether the resource is one of the ids or lies below one of them. */
	synchronized boolean isWithinAny(long id, Collection<Long> ids) {
		for (Long ancestor : ids) {
			if (ancestor != null && isWithin(id, ancestor)) {
				return true;
			}
		}
		return false;
	}

	/** Sets the favorite flags; false (and nothing changed) when an id names no file or directory. */
	synchronized boolean setFavorites(Map<Long, Boolean> flags) {
		for (Long id : flags.keySet()) {
			Entry e = byId.get(id);
			if (e == null || e.deleted || e.path == null) {
				return false;
			}
		}
		for (Map.Entry<Long, Boolean> f : flags.entrySet()) {
			Entry e = byId.get(f.getKey());
			if (e.favorite != f.getValue()) {
				e.favorite = f.getValue();
				e.mid = ++lastMid;
			}
		}
		return true;
	}

	/** Whether the file or directory at that path below the folder ('/' separators) is marked a favorite. */
	synchronized boolean isFavorite(String path) {
		Entry e = byPath.get(path);
		return e != null && !e.deleted && e.favorite;
	}

	/** Ids of the files in the libraries of scope (0: all) whose name or text holds the keyword. */
	synchronized List<Long> search(long scope, String keyword, int count) {
		rescan();
		List<Long> ids = new ArrayList<Long>();
		String k = keyword.toLowerCase(Locale.ROOT);
		if (k.isEmpty()) {
			return ids;
		}
		List<Entry> files = new ArrayList<Entry>();
		for (Entry e : byPath.values()) {
			if (!e.deleted && !e.dir && (scope == 0 || (kind(file(e).getName()) & scope) != 0)) {
				files.add(e);
			}
		}
		files.sort(Comparator.comparing(e -> e.path));
		for (Entry e : files) {
			if (ids.size() >= count) {
				break;
			}
			File f = file(e);
			if (f.getName().toLowerCase(Locale.ROOT).contains(k) || containsText(f, k)) {
				ids.add(e.id);
			}
		}
		return ids;
	}

	private static boolean containsText(File f, String keyword) {
		if (f.length() > SEARCHED_CONTENT_LIMIT) {
			return false;
		}
		try {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).toLowerCase(Locale.ROOT)
					.contains(keyword);
		} catch (IOException e) {
			return false;
		}
	}

	/** A new resource id, for an upload that is not finished yet. */
	synchronized long reserveId() {
		return nextId++;
	}

	/** A name in the directory that no file has yet: the name itself, or "name (2).ext" and so on. */
	static File freeName(File dir, String name) {
		String n = new File(name.replace('\\', '/')).getName();
		if (n.isEmpty() || n.equals(".") || n.equals("..")) {
			n = "upload";
		}
		File f = new File(dir, n);
		int dot = n.lastIndexOf('.') > 0 ? n.lastIndexOf('.') : n.length();
		for (int i = 2; f.exists(); i++) {
			f = new File(dir, n.substring(0, dot) + " (" + i + ")" + n.substring(dot));
		}
		return f;
	}

	/**
	 * Moves a finished upload into the directory (0 is the served folder) under a free name and indexes it with the
	 * id it was given when it started.
	 */
	synchronized File addFile(File part, long dirId, String name, long id) throws IOException {
		File dir = directory(dirId);
		if (dir == null) {
			throw new IOException("No directory " + dirId);
		}
		File dest = freeName(dir, name);
		Files.move(part.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		String path = folder.toPath().relativize(dest.toPath()).toString().replace(File.separatorChar, '/');
		Entry old = byPath.get(path);
		if (old != null) {
			byId.remove(old.id);
		}
		Entry e = new Entry(id, path, 0);
		e.size = dest.length();
		e.modified = dest.lastModified();
		e.parent = byId.get(dirId == 0 ? ROOT_ID : dirId).id;
		e.createdMid = e.mid = ++lastMid;
		byPath.put(path, e);
		byId.put(id, e);
		return dest;
	}
}
