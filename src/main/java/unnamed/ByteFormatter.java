/*
 * Stateless static helpers used across the application, plus one shared, mutable date format that
 * init rebuilds. Most methods are pure functions of their arguments. The connection helpers read
 * the current home base from DatabaseManager and the network state from GalririxApplication or
 * ConnectivityManager. The file-state helpers compare a TransferItem with the file at its path.
 * The signing helpers build the text a signature covers with joinParams and sign it with
 * signBytes; the encoding helpers produce Base64 and RFC 3986 forms of request values.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.util.Predicate;
import com.galririx.R;
import com.galririx.state.GalririxApplication;
import com.galririx.ui.activities.MainFolderActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Static helpers shared by the whole application: sizes, durations and dates formatted for display,
 * file kinds by extension, download and storage state, toasts posted through a Handler, connection
 * status, list filtering, and the signing and encoding helpers of the P2P and back-end requests.
 */
public final class ByteFormatter {

	// //////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////Non-UI Section (Members)////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////

	/** The log. */
	private static Logger2 log = Logger2.getInstance("Misc."
			+ ByteFormatter.class.getSimpleName());

	/** Date format of expiry and purchase dates, re-created by init(). */
	public static DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

	/** Bytes of a file that must be local before streaming opens it. */
	private static final long STREAM_START_BYTES = 1024L * 1024L;

	/**
	 * Index 0 is reached after one division by 1024, so the units start at KB; counts below 1024
	 * never reach the array.
	 */
	private static final String[] SIZE_UNITS = { "KB", "MB", "GB", "TB" };

	/**
	 * Entries are lower case because hasExtension lowercases the extension before comparing.
	 */
	private static final String[] IMAGE_EXTENSIONS = { "jpg", "jpeg", "png", "gif", "bmp", "webp" };
	private static final String[] VIDEO_EXTENSIONS = { "mp4", "m4v", "3gp", "3g2", "mov", "avi", "wmv", "mkv", "mpg", "mpeg", "webm", "flv" };
	private static final String[] AUDIO_EXTENSIONS = { "mp3", "m4a", "aac", "wav", "ogg", "oga", "flac", "wma", "amr", "mid", "midi" };
	private static final String[] DOCUMENT_EXTENSIONS = { "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf", "odt", "ods", "odp", "csv", "htm", "html" };

	private ByteFormatter() {
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////Non-UI Section (Formatting)////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Re-creates the date formats, so they follow the current locale.
	 */
	public static void init() {
		// The field initializer already builds the same format once, so dateFormat is usable
		// before init runs; later calls pick up a changed locale.
		dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
	}

	/**
	 * A byte count for display: "512 B", "1.5 KB", "2.0 MB", "3.1 GB" (units of 1024).
	 */
	public static String formatFileSize(long bytes) {
		// Negative counts also take this branch: -5 gives "-5 B".
		if (bytes < 1024) {
			return bytes + " B";
		}
		double value = bytes;
		int unit = -1;
		// Divides until the value is under 1024 or the largest unit is reached.
		while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		// For 1536 the loop divides once to 1.5 at unit 0, giving "1.5 KB". Past the last unit the
		// value just grows, so 2^50 bytes is "1024.0 TB". String.format uses the default locale,
		// so the decimal separator may be a comma.
		return String.format("%.1f %s", Double.valueOf(value), SIZE_UNITS[unit]);
	}

	/**
	 * Formats TransferItem.getSpeed(), which is the estimated number of seconds left, as a duration.
	 */
	public static String formatSpeed(long seconds) {
		// Math.min caps the value before the int cast. A huge estimate therefore shows as 596523
		// hours instead of wrapping to a negative number, which would show as 0:00.
		return formatDuration((int) Math.min(seconds, Integer.MAX_VALUE));
	}

	/**
	 * Seconds as "m:ss", or "h:mm:ss" from one hour on. For example, 45 gives "0:45" and 3725 gives
	 * "1:02:05". Negative values show as "0:00".
	 */
	public static String formatDuration(int seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		// Minutes are padded to two digits only when hours are shown: 59 gives "0:59" and 3600
		// gives "1:00:00".
		int hours = seconds / 3600;
		int minutes = (seconds % 3600) / 60;
		int secs = seconds % 60;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(secs));
		}
		return String.format("%d:%02d", Integer.valueOf(minutes), Integer.valueOf(secs));
	}

	/**
	 * The text of a share message, trimmed; a missing body gives "".
	 */
	public static CharSequence formatBody(String body) {
		return body == null ? "" : body.trim();
	}

	/**
	 * A message time in milliseconds: the time of day for today, the date otherwise.
	 */
	public static CharSequence formatTime(long time) {
		// formatSameDayTime uses the short time style when time falls on the current day and the
		// medium date style otherwise.
		return DateUtils.formatSameDayTime(time, System.currentTimeMillis(), DateFormat.MEDIUM, DateFormat.SHORT);
	}

	/**
	 * Display name of a shared item whose name is a URL: its last path segment, URL-decoded.
	 */
	public static String format(String name) {
		// Uri.getPath already decodes percent escapes, and URLDecoder then decodes the segment
		// again, which also turns '+' into a space. An opaque URI has no path, so the whole name
		// is used.
		String path = Uri.parse(name).getPath();
		String segment = path == null ? name : path.substring(path.lastIndexOf('/') + 1);
		// Java always supports UTF-8, so the first catch only satisfies the checked exception.
		try {
			segment = URLDecoder.decode(segment, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		} catch (IllegalArgumentException e) {
			// A stray '%' leaves the segment as it is.
		}
		// A path ending in '/' leaves an empty segment, so the whole name is shown instead.
		return segment.length() > 0 ? segment : name;
	}

	/**
	 * True when a shared item's name is an absolute http(s) URL, which is downloaded over HTTP and
	 * shown by its last path segment.
	 */
	public static boolean needsShareInfo(String name) {
		if (name == null) {
			return false;
		}
		String lower = name.toLowerCase();
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	/**
	 * Name of the current home base, or null when none is selected.
	 */
	public static String getHomeBaseName(Context context) {
		HomeBaseServer homebase = DatabaseManager.getCurrentHomebase();
		return homebase != null ? homebase.getName() : null;
	}

	/**
	 * How the current home base is reached: "Local", "Direct", "Relayed", "Connecting" or "Not
	 * connected", prefixed by the home base name when withName is set. Without Internet it is the
	 * no-connection text, and with no home base null.
	 */
	public static String formatConnection(Context context, boolean withName) {
		HomeBaseServer homebase = DatabaseManager.getCurrentHomebase();
		if (homebase == null) {
			return null;
		}
		// The home base check comes first, so having no home base gives null even when offline.
		if (!GalririxApplication.isNetworkConnected()) {
			return context.getString(R.string.no_internet_connection);
		}
		int textId;
		switch (homebase.getConnType()) {
		case Local:
			textId = R.string.local_connection;
			break;
		case External:
			textId = R.string.direct_connection;
			break;
		case Relay:
			textId = R.string.relay_connection;
			break;
		case Discovering:
			textId = R.string.establishing;
			break;
		default:
			textId = R.string.not_connected;
			break;
		}
		String text = context.getString(textId);
		// notif_connectivity is filled with the home base name first, then the connection text.
		return withName ? String.format(context.getString(R.string.notif_connectivity), homebase.getName(), text) : text;
	}

	/**
	 * Status-bar connection text of the screens: the connection type of the current home base.
	 */
	public static CharSequence getConnectionStatus(Context context) {
		return formatConnection(context, false);
	}

	/**
	 * Status-bar connection icon: local, direct or relayed, and the offline icon otherwise. While
	 * discovering, the offline icon is the background of the animation BaseActivity draws over it.
	 */
	public static int getConnectionIconId() {
		HomeBaseServer homebase = DatabaseManager.getCurrentHomebase();
		// Unlike formatConnection, having no home base gives the offline icon rather than null.
		if (homebase == null || !GalririxApplication.isNetworkConnected()) {
			return R.drawable.icon_conn_offline;
		}
		switch (homebase.getConnType()) {
		case Local:
			return R.drawable.icon_conn_local;
		case External:
			return R.drawable.icon_conn_roaming_direct;
		case Relay:
			return R.drawable.icon_conn_roaming_relayed;
		default:
			return R.drawable.icon_conn_offline;
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////Non-UI Section (File types)////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * The text after the last dot, or "" when there is none.
	 */
	public static String getExtension(String name) {
		if (name == null) {
			return "";
		}
		// Only the last dot counts: "a.tar.gz" gives "gz", ".nomedia" gives "nomedia", and "a."
		// gives "".
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	private static boolean hasExtension(String name, String[] extensions) {
		// The comparison is case-insensitive, so "IMG.JPG" is an image; a name without a dot has
		// the extension "" and matches no list.
		return Arrays.asList(extensions).contains(getExtension(name).toLowerCase());
	}

	public static boolean isImageFile(String name) {
		return hasExtension(name, IMAGE_EXTENSIONS);
	}

	public static boolean isVideoFile(String name) {
		return hasExtension(name, VIDEO_EXTENSIONS);
	}

	public static boolean isAudioFile(String name) {
		return hasExtension(name, AUDIO_EXTENSIONS);
	}

	public static boolean isDocument(String name) {
		return hasExtension(name, DOCUMENT_EXTENSIONS);
	}

	/**
	 * Audio and video, the kinds that can be streamed and played.
	 */
	public static boolean isPlayableFile(String name) {
		return isAudioFile(name) || isVideoFile(name);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////Non-UI Section (Item state)////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Compares the local file with the item's size: missing or empty is NOT_DOWNLOADED, the full
	 * size is DOWNLOADED, anything else DOWNLOADED_INCOMPLETE.
	 */
	public static DownloadStatus getDownloadStatus(TransferItem item) {
		File file = new File(item.getPath());
		// For an item of size 100, no file or an empty file is NOT_DOWNLOADED, 100 bytes is
		// DOWNLOADED, and 40 or 150 bytes is DOWNLOADED_INCOMPLETE. An empty file for an item of
		// size 0 passes this check, and because the lengths match it is DOWNLOADED.
		if (!file.exists() || (file.length() == 0 && item.getSize() > 0)) {
			return DownloadStatus.NOT_DOWNLOADED;
		}
		return file.length() == item.getSize() ? DownloadStatus.DOWNLOADED : DownloadStatus.DOWNLOADED_INCOMPLETE;
	}

	public static boolean isFileDownloaded(TransferItem item) {
		return getDownloadStatus(item) == DownloadStatus.DOWNLOADED;
	}

	/**
	 * A complete local copy that is not an image (images go to the photo viewer).
	 */
	public static boolean canOpenDirectly(TransferItem item) {
		// The image test runs first, so for images the file system is never touched.
		return !isImageFile(item.getName()) && isFileDownloaded(item);
	}

	/**
	 * No modification time is known (it comes with an upload reply), so there is no size and date
	 * line to show.
	 */
	public static boolean hasNoDetails(TransferItem item) {
		// Both 0 and negative lengths count as no details.
		return item.getLength() <= 0;
	}

	/**
	 * Transferred bytes at which a streamed file is opened (kept as GalririxApplication's last sync
	 * value): the first megabyte, or the whole file if it is smaller.
	 */
	public static long getStreamingTarget(TransferItem item) {
		// A 300 KB file (307200 bytes) opens at 307200; a 5 MB file opens at 1048576.
		return Math.min(item.getSize(), STREAM_START_BYTES);
	}

	/**
	 * True for a real item key; -1 is the key of an item that has none.
	 */
	public static boolean isTransferKey(long key) {
		return key != -1L;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////Non-UI Section (Storage)////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * External storage state: mounted for writing, or also read-only when requireWritable is false.
	 */
	public static boolean isExternalStorageMounted(boolean requireWritable) {
		String state = Environment.getExternalStorageState();
		// Read-only media satisfy the check only when requireWritable is false.
		return Environment.MEDIA_MOUNTED.equals(state)
				|| (!requireWritable && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
	}

	/**
	 * Free bytes on the external storage.
	 */
	public static long getFreeExternalSpace() {
		return RequestUtil.getAvailableSize();
	}

	/**
	 * File path behind a content URI (MediaStore DATA column), or null.
	 */
	public static String getFilePath(Context context, Uri uri) {
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		// Only the first row is read. getColumnIndexOrThrow throws if the provider lacks the DATA
		// column, and the finally block still closes the cursor.
		try {
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) : null;
		} finally {
			cursor.close();
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////UI Section////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////

	public static int toVisibility(boolean visible) {
		// GONE, unlike INVISIBLE, also frees the view's space in the layout.
		return visible ? View.VISIBLE : View.GONE;
	}

	public static float dpToPx(int dp) {
		return RequestUtil.dipToPx(GalririxApplication.getInstance(), dp);
	}

	public static int getScreenWidth(Activity activity) {
		return getMetrics(activity).widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		return getMetrics(activity).heightPixels;
	}

	private static DisplayMetrics getMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	public static boolean isTablet() {
		// Uses the application context, so it can be called without an Activity.
		return isTablet(GalririxApplication.getInstance());
	}

	/**
	 * A large or extra-large screen.
	 */
	public static boolean isTablet(Context context) {
		// The size values grow from small to extra-large, so >= LARGE includes extra-large; an
		// undefined size (0) is not a tablet.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Icon of a row by item type, and for files by kind.
	 */
	public static void setFileIcon(ItemType type, String name, ImageView view) {
		int resourceId;
		switch (type) {
		case Directory:
		// Timelines share the folder icon with directories.
		case Timeline:
			resourceId = R.drawable.folder;
			break;
		case Library:
			resourceId = R.drawable.icon_library_custom;
			break;
		case File:
			if (isImageFile(name)) {
				resourceId = R.drawable.icon_file_photo_thumb;
			} else if (isVideoFile(name)) {
				resourceId = R.drawable.icon_file_video_thumb;
			} else if (isAudioFile(name)) {
				resourceId = R.drawable.thumb_audio;
			} else {
				// Documents have no icon of their own here and get the generic file icon.
				resourceId = R.drawable.icon_file;
			}
			break;
		// Any other ItemType gets the unknown-file icon.
		default:
			resourceId = R.drawable.icon_file_unknown;
			break;
		}
		view.setImageResource(resourceId);
	}

	/**
	 * Picture folders show the collage; no setting in the application turns it off.
	 */
	public static boolean isCollageEnabled() {
		return true;
	}

	/**
	 * Back on the dashboard: the library screens leave share mode and drop their shared state.
	 */
	public static void resetNavigation() {
		MainFolderActivity.clearStates();
	}

	/**
	 * A short toast, posted through the handler so it shows on that handler's thread.
	 */
	public static void showToast(Context context, Handler handler, String message) {
		// post returns at once and the toast appears when the handler's Looper runs the runnable,
		// so background threads can call this.
		handler.post(new ShortToast(context, message));
	}

	/**
	 * A message in a long toast, posted through the handler.
	 */
	public static void showMessage(Context context, Handler handler, String message) {
		handler.post(new LongToast(context, message));
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////Non-UI Section (Connection)////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////

	public static boolean isConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network the answer is false rather than an exception.
		return info != null && info.isConnected();
	}

	/**
	 * True when the active network is of the given ConnectivityManager type (0 is mobile, on which
	 * a home base's LAN address cannot be reached).
	 */
	public static boolean isBlocked(Context context, Integer networkType) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// networkType is unboxed here, so it must not be null; with no active network the answer
		// is false.
		return info != null && info.getType() == networkType.intValue();
	}

	/**
	 * True for a socket or task timeout; null (a failure with only an error code) is not one.
	 */
	public static boolean isTimeout(Throwable t) {
		// Only the throwable itself is tested, not its cause, so a timeout wrapped in another
		// exception gives false.
		return t instanceof SocketTimeoutException || t instanceof TimeoutException;
	}

	public static List getOwnedServers() {
		return DatabaseManager.getOwnedHomebases();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////Non-UI Section (Collections)////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////

	public static boolean anyMatch(List items, Predicate predicate) {
		// Stops at the first match; an empty list gives false.
		for (Iterator it = items.iterator(); it.hasNext();) {
			if (predicate.apply(it.next())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes, in place, the items the predicate rejects. A null predicate keeps everything.
	 */
	public static void applyFilter(List items, Predicate predicate) {
		if (items == null || predicate == null) {
			return;
		}
		// Removal goes through the iterator, so items must support Iterator.remove; removing
		// through the list itself inside this loop would throw ConcurrentModificationException.
		for (Iterator it = items.iterator(); it.hasNext();) {
			if (!predicate.apply(it.next())) {
				it.remove();
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////Non-UI Section (Signing and encoding)////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * The text a P2P signature covers: the parameters concatenated in order, with no separator.
	 * byte[] values (file hashes) are Base64 (NO_WRAP), null values add nothing, and everything
	 * else is its String.valueOf.
	 */
	public static String joinParams(List params) {
		StringBuilder sb = new StringBuilder();
		for (Iterator it = params.iterator(); it.hasNext();) {
			// For the parameters "abc", null and 42 the text is "abc42".
			Object param = it.next();
			if (param instanceof byte[]) {
				sb.append(new String(Base64.encode((byte[]) param, 2)));
			} else if (param != null) {
				sb.append(param);
			}
		}
		return sb.toString();
	}

	/**
	 * HMAC-SHA1 of data under key, as raw bytes (RequestUtil.hmacSha1 over the platform-charset
	 * bytes, like the back-end signature).
	 */
	public static byte[] signBytes(String key, String data) throws InvalidKeyException, NoSuchAlgorithmException {
		try {
			// Both strings become bytes in the platform default charset. A SignatureException is
			// rethrown as InvalidKeyException with the same message, so callers handle only two
			// checked exceptions.
			return RequestUtil.hmacSha1(data.getBytes(), key.getBytes());
		} catch (SignatureException e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}

	/**
	 * Raw MD5 of a local file, or null when it cannot be read.
	 */
	public static byte[] md5OfFile(String path) throws NoSuchAlgorithmException {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(path);
			// The file is read in 8 KB chunks, so a large file is hashed without loading it whole.
			// A missing file also ends in the IOException branch and gives null, while a missing
			// MD5 algorithm is thrown to the caller.
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
			return digest.digest();
		} catch (IOException e) {
			log.debug("No MD5 for " + path + ": " + e.getMessage());
			return null;
		} finally {
			RequestUtil.closeQuietly(in);
		}
	}

	public static String hashString(String s) {
		return RequestUtil.md5(s);
	}

	/**
	 * The password as sent and stored: Base64 (NO_WRAP) of its bytes.
	 */
	public static String encode(String s) {
		// getBytes uses the platform default charset.
		return encode(s.getBytes());
	}

	public static String encode(byte[] bytes) {
		return new String(Base64.encode(bytes, 2));
	}

	/**
	 * Turns URLEncoder's form encoding into RFC 3986 percent-encoding: "+" becomes "%20", "*"
	 * becomes "%2A" and "%7E" becomes "~".
	 */
	public static String normalizeEncoding(String s) {
		// URLEncoder has already turned every literal '+' into "%2B", so each remaining '+' stands
		// for a space: "a b*~" encodes to "a+b*%7E" and becomes "a%20b%2A~".
		return s.replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////Non-UI Section (Validation)////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////

	public static boolean isValidEmail(CharSequence email) {
		// The null check gives false instead of a NullPointerException from the matcher.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** 0 is no time at all (an account's "never" expiry), so it is not past. */
	public static boolean isPast(long millis) {
		// Every other time before now is past, including negative values.
		return millis != 0 && millis < System.currentTimeMillis();
	}
}
