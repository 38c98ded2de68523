/*
 * Process-wide image cache that puts item images into views, with one LRU cache per thumbnail
 * size. display looks in the cache for the requested size, reading through ThumbnailCache on a
 * miss, and shows a hit. Otherwise, when a network and a home base are available, it starts or
 * joins a download request held in runningTasks, attaching a ThumbnailTarget for the view and a
 * ThumbnailListener for this cache. Cache keys are messageId_attachmentId_key for a MediaFile,
 * lastAccess_key for a ResourceRecord and the plain key otherwise; task keys append the size's
 * string form. Out-of-memory errors while decoding or scaling clear caches and tasks.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.galririx.state.GalririxApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ImageCache {

	Logger2 log = Logger2.getInstance("Business." + DeviceUtils.class.getSimpleName());

	private static ImageCache instance = null;

	/**
	 * One cache per ThumbSize; getCacheFor picks among them.
	 */
	private LruCache mainScreenCache = new LruCache(15);
	private LruCache outboxThumbCache = new LruCache(10);
	private LruCache avatarThumbCache = new LruCache(10);
	private LruCache thumbCache = new LruCache(40);
	private LruCache miniThumbCache = new LruCache(40);
	private LruCache largeCache = new LruCache(10);
	private LruCache halfScreenCache = new LruCache(6);
	private LruCache sharedThumbCache = new LruCache(15);
	/**
	 * display checks this list using task-key form and shows the default image for any listed item
	 * instead of loading it.
	 */
	List loadingKeys = new ArrayList();

	ImageCache() {

	}

	private synchronized Bitmap decodeBitmap(byte[] data) {
		return decodeBitmapWithOptions(data, null);
	}

	/**
	 * Decodes the whole array. An OutOfMemoryError clears caches, asks for garbage collection and
	 * yields null, so callers must handle null.
	 */
	private synchronized Bitmap decodeBitmapWithOptions(byte[] data, BitmapFactory.Options options) {
		Bitmap img = null;
		try {
			img = BitmapFactory.decodeByteArray(data, 0, data.length, null);
		} catch (OutOfMemoryError e) {
			log.info("OutOfMemoryError occured in ImageCache.createBitmap(). Error was handled!");
			clearAll();
			System.gc();
		}
		return img;
	}

	synchronized Bitmap scaleBitmap(byte[] bytes, ThumbSize size, int width, int height) {
		Bitmap bmp = decodeBitmap(bytes);
		// LARGE and HALF_SCREEN keep the decoded size. Other sizes are rescaled only when both
		// height and width differ from the request, e.g. 200x100 to 100x50. The source is
		// recycled, so only the returned bitmap stays usable.
		if(!(size == ThumbSize.LARGE || size == ThumbSize.HALF_SCREEN) && bmp != null && bmp.getHeight() != height && bmp.getWidth() != width) {
			Bitmap scaled = Bitmap.createScaledBitmap(bmp, width, height, false);
			bmp.recycle();
			return scaled;
		} else {
			return bmp;
		}
	}

	public static ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	/**
	 * Looks the image up in the cache of the given size and loads it through
	 * ThumbnailCache when it is not cached yet.
	 * 
	 * @return the cached Bitmap or byte[], or null if there is none
	 */
	private Object getCachedBitmap(TransferItem item, boolean fromDB, ThumbSize thumbSize) {

		Object img = null;
		
		if (item != null) {

			LruCache cache = getCacheFor(thumbSize);
			// The key form depends on the item class, e.g. a MediaFile with message 5, attachment
			// 7 and key 9 uses 5_7_9.
			if(item instanceof ResourceRecord || item instanceof MediaFile) {
				if(item instanceof ResourceRecord) {
					img = cache.get(((ResourceRecord) item).getLastAccess() + "_" +  item.getKey());
				} else if(item instanceof MediaFile) {
					MediaFile file = (MediaFile)item;
					img = cache.get(file.getMessageId() + "_" + file.getAttachmentId() + "_" + file.getKey());
				}
			} else {
				img = cache.get(item.getKey());
			}
			if (img == null) {
				
				log.info("LOG get from db");
				// On a miss, the stored image is read through ThumbnailCache and put under the
				// same key, and that value is returned.
				Bitmap b = ThumbnailCache.getInstance().readBitmap(item, thumbSize);
				if(item instanceof ResourceRecord || item instanceof MediaFile) {
					if(item instanceof ResourceRecord) {
						cache.put(((ResourceRecord) item).getLastAccess() + "_" + item.getKey(), b);
						img = b;
					} else if(item instanceof MediaFile) {
						MediaFile file = (MediaFile)item;
						cache.put(file.getMessageId() + "_" + file.getAttachmentId() + "_" + file.getKey(), b);
						img = b;
					}
				} else {
					cache.put(item.getKey(), b);
					img = b;
				}
				
			} 
			
		} 

		return img;
	}

	/**
	 * Sizes without a case of their own fall back to thumbCache.
	 */
	LruCache getCacheFor(ThumbSize ts) {
		LruCache c = null;
		switch(ts) {
		case LARGE:
			c = largeCache;
			break;
		case HALF_SCREEN:
			c = halfScreenCache;
			break;
		case THUMB:
			c = thumbCache;
			break;
		case MAIN_SCREEN_THUMB:
			c = mainScreenCache;
			break;
		case OUTBOX_THUMB:
			c = outboxThumbCache;
			break;
		case AVATAR_THUMB:
			c = avatarThumbCache;
			break;
		case MINI_THUMB:
			c = miniThumbCache;
			break;
		case SHARED_THUMB:
			c = sharedThumbCache;
			break;
		default:
			c = thumbCache;
		}
		
		return c;
	}
	
	public final void display(ImageView target, ProgressBar targetProgressBar, final TransferItem item, final int defaultResId, final ThumbSize thumbSize, Activity activity, ResponseListener... listeners) {

		boolean isLoading = false;
		if(item instanceof MediaFile) {
			MediaFile f = (MediaFile)item;
			// Task keys add the size's string form to the cache key, so the same image at two
			// sizes loads separately.
			isLoading = loadingKeys.contains(f.getMessageId() + "_" + f.getAttachmentId() + "_" + f.getKey() + thumbSize.toString());
		} else if(item instanceof ResourceRecord) {
			ResourceRecord r = (ResourceRecord)item;
			isLoading = loadingKeys.contains(r.getLastAccess() + "_" + item.getKey() + thumbSize.toString());
		} else {
			isLoading = loadingKeys.contains(item.getKey() + thumbSize.toString());
		}
		// An item listed as loading only gets a hidden progress bar and the default image, unless
		// defaultResId is -1.
		if (isLoading) {

			if (targetProgressBar != null)
				targetProgressBar.setVisibility(View.GONE);

			if (defaultResId != -1)
				target.setImageResource(defaultResId);

		} else {
			FileDownloadRequest oldOperation = (FileDownloadRequest) target.getTag();
			Object cached = getCachedBitmap(item, false, thumbSize);
			// If the view's earlier request for this size is still running for another item and
			// the new image is already cached, the view's ThumbnailTarget is removed from it. This
			// keeps the late result from replacing the cached image.
			if(oldOperation != null && oldOperation.isRunning() && oldOperation.getThumbType().equals(thumbSize) && oldOperation.getSource().getKey() != item.getKey() && cached != null) {
				oldOperation.removeListenersByClass(ThumbnailTarget.class);
			}

			if(cached != null) {
				Bitmap img = null;
				if(cached instanceof Bitmap) {
					img = (Bitmap)cached;
				} else {
					// Cached values may be raw bytes, which are decoded here on each display.
					img = decodeBitmap((byte[])cached);
				}
				target.setImageBitmap(img);
				if (targetProgressBar != null)
					targetProgressBar.setVisibility(View.GONE);
				ThumbnailCache.getInstance().touchThumb(item, thumbSize);
			} else {
				// not cached, start or join a download task

				HomeBaseServer srv = DatabaseManager.getSelectedHomebase(true);
				
				// Without a network, a selected home base, or a connection type other than None,
				// the default image is shown instead.
				if (GalririxApplication.getInstance().isNetworkConnected() && srv != null && srv.getConnType() != ConnectionType.None) {
					
					// Larger sizes first show the cached THUMB image scaled to the screen as a
					// preview.
					if(!(thumbSize == ThumbSize.THUMB || thumbSize == ThumbSize.MINI_THUMB || thumbSize == ThumbSize.SHARED_THUMB)) {
						// show the small thumbnail scaled to the screen while the image loads
						Object smallThumb = getCachedBitmap(item, false, ThumbSize.THUMB);
						if(smallThumb != null) {
							Bitmap img = null;
							if(smallThumb instanceof Bitmap) {
								img = (Bitmap)smallThumb;
							} else {
								img = decodeBitmap((byte[])smallThumb);
							}
							if (img != null) {
							int width = img.getWidth();
							int height = img.getHeight();
							float scaleWidth = (float) ByteFormatter.getScreenWidth(activity) / width;
							float scaleHeight = (float) ByteFormatter.getScreenHeight(activity) / height;
							// The smaller ratio keeps the whole image on screen. A 100x50 thumb on
							// a 1080x1920 screen gives ratios of 10.8 and 38.4, so 10.8 is used
							// and the preview is 1080x540.
							float scaleFactor = Math.min(scaleWidth, scaleHeight);

							Matrix matrix = new Matrix();
							matrix.postScale(scaleFactor, scaleFactor);

							Bitmap resizedBitmap = null;
							try {
								resizedBitmap = Bitmap.createBitmap(img, 0, 0, width,
								        height, matrix, false);
							} catch (OutOfMemoryError e) {
								// A scaling failure only skips the preview; the download still
								// goes ahead.
								log.info("OutOfMemoryError occured in ImageCache.createBitmap(). Error was handled!");
								clearAll();
								System.gc();
							}
							if (resizedBitmap != null) {
								target.setImageBitmap(resizedBitmap);
							}
							}
						}
					} 
					if (item != null) {

						// Only a newly created request is executed, and only after all listeners
						// are attached; an existing one is joined.
						boolean executeTask = false;
						FileDownloadRequest old = null;
						ThumbnailTarget newTarget = new ThumbnailTarget(this, target, targetProgressBar, defaultResId);
						if(item instanceof MediaFile) {
							MediaFile file = (MediaFile)item;
							old = (FileDownloadRequest) runningTasks.get(file.getMessageId() + "_" + file.getAttachmentId() + "_" + file.getKey() + thumbSize.toString());
						} else if(item instanceof ResourceRecord) {
							ResourceRecord r = (ResourceRecord)item;
							old = (FileDownloadRequest) runningTasks.get(r.getLastAccess() + "_" + item.getKey() + thumbSize.toString());
						} else {
							old = (FileDownloadRequest) runningTasks.get(item.getKey() + thumbSize.toString());
						}
						if(old == null) {
							executeTask = true;
							// ResourceRecord and MediaFile items load through FileSegmentRequest
							// and others through FileDownloadRequest, both sized to the screen.
							if(item instanceof ResourceRecord || item instanceof MediaFile) {
								old = new FileSegmentRequest(item, thumbSize, ByteFormatter.getScreenWidth(activity), ByteFormatter.getScreenHeight(activity));
								if(item instanceof MediaFile) {
									MediaFile file = (MediaFile)item;
									runningTasks.put(file.getMessageId() + "_" + file.getAttachmentId() + "_" + file.getKey() + thumbSize.toString(), old);
								} else if(item instanceof ResourceRecord) {
									ResourceRecord r = (ResourceRecord)item;
									runningTasks.put(r.getLastAccess() + "_" + item.getKey() + thumbSize.toString(), old);
								}
							} else {
								old = new FileDownloadRequest(item, thumbSize, ByteFormatter.getScreenWidth(activity), ByteFormatter.getScreenHeight(activity));
								runningTasks.put(item.getKey() + thumbSize.toString(), old);
							}
							old.addListeners(listeners);
							old.addListener(new ThumbnailListener(this));
							
							// Tagging the view lets a later display call find this request as its
							// earlier one.
							target.setTag(old);
						} else {

							// a task for this image is already running
							ThumbnailTarget ta = (ThumbnailTarget) old.getListenerByClass(ThumbnailTarget.class);
							// For a running THUMB or MINI_THUMB request, the tag moves between
							// views. An untagged new view takes it from the old target's view,
							// while an already tagged view re-adds the existing target and re-tags
							// that target's view.
							if(ta != null && (old.getThumbType() == ThumbSize.THUMB || old.getThumbType() == ThumbSize.MINI_THUMB)) {

								if(target.getTag() == null) {
									if(target != ta.imageView) {
										old.addListener(newTarget);
										ta.imageView.setTag(null);
										newTarget.imageView.setTag(old);
									}
								} else {
									old.addListener(ta);
									ta.imageView.setTag(old);
								}

							} 
						}
						// The new view's target is attached in both branches, so it gets the
						// result whether the request is new or joined.
						old.addListener(newTarget);

						if(executeTask) {
							old.executeTaskAsync();
						}

					}
				} else {

					if (targetProgressBar != null)
						targetProgressBar.setVisibility(View.GONE);

					if (defaultResId != -1)
						target.setImageResource(defaultResId);
				}
			}
		}
	}

	/**
	 * Same as the full form, but with no progress bar and no extra listeners.
	 */
	public final void display(ImageView target, final TransferItem item, final int defaultResId, final ThumbSize thumbSize, Activity activity) {
		display(target, null, item, defaultResId, thumbSize, activity);
	}

	/**
	 * Maps task keys to requests in flight, so display and preload join a running request instead
	 * of starting a duplicate.
	 */
	Map runningTasks = new HashMap();
	Handler handler = new Handler();

	/**
	 * Synchronized on the singleton, so cache writes are serialized with decoding, scaling and
	 * clearAll.
	 */
	synchronized void putInCache(LruCache cache, Long key, Bitmap bmp) {
		cache.put(key, bmp);
	}
	
	synchronized void putInCache(LruCache cache, Long key, byte[] bytes) {
		cache.put(key, bytes);
	}

	synchronized void putInCache(LruCache cache, String key, Bitmap bmp) {
		cache.put(key, bmp);
	}
	
	/**
	 * Starts a background FileDownloadRequest unless the size's cache holds the item's plain key
	 * or a task keyed by key plus size is running. The optional listener is added after the
	 * ThumbnailListener.
	 */
	public final void preload(final TransferItem item, final ThumbSize thumbType, final boolean lowPriority, final Activity activity, final ResponseListener listener) {
		if(item != null && thumbType != null) {
			boolean isCached = false;
			if(item != null) {
					LruCache c = getCacheFor(thumbType);
					isCached = c.containsKey(item.getKey());
			
				if(!isCached) {
					if(thumbType == ThumbSize.MAIN_SCREEN_THUMB || thumbType == ThumbSize.AVATAR_THUMB || thumbType == ThumbSize.OUTBOX_THUMB) {
						log.info("LOG search in cache folder");
					}
				}
			}
			if(!isCached && !runningTasks.containsKey(item.getKey() + thumbType.toString())) {
				FileDownloadRequest task = new FileDownloadRequest(item, thumbType, ByteFormatter.getScreenWidth(activity), ByteFormatter.getScreenHeight(activity));
				task.addListener(new ThumbnailListener(this));
				if(listener != null) {
					task.addListener(listener);
				}
				runningTasks.put(item.getKey() + thumbType.toString(), task);
				task.executeTaskAsync();
			}
		}
	}

	/**
	 * Logs sizes, then clears the task map, loadingKeys and the large, half-screen, thumb,
	 * mini-thumb and avatar caches. The out-of-memory handlers call this method.
	 */
	public final synchronized void clearAll() {
		log.info("LOG large img cache size: " + largeCache.size());
		log.info("LOG half screen img cache size: " + halfScreenCache.size());
		log.info("LOG thumb cache size: " + thumbCache.size());
		log.info("LOG main screen cache size: " + mainScreenCache.size());
		log.info("LOG outbox cache size: " + outboxThumbCache.size());
		log.info("LOG avatar img cache size: " + avatarThumbCache.size());
		runningTasks.clear();
		largeCache.clear();
		halfScreenCache.clear();
		thumbCache.clear();
		miniThumbCache.clear();
		avatarThumbCache.clear();
		
		loadingKeys.clear();
	}
}
