/*
 * Response listener that keeps ImageCache's bookkeeping and memory caches current for thumbnail
 * downloads; ThumbnailTarget.run attaches it next to the per-view target. Each callback maps the
 * response class to a ResponseType and ignores everything but GetThumbnailResponse. For wrapped
 * targets it rebuilds the task key and removes it from runningTasks; errors other than
 * thumbnailServiceBusy also add it to loadingKeys, timeouts do not. A successful payload is
 * scaled, written to ThumbnailCache and stored in the in-memory cache chosen by thumb type, either
 * as a Bitmap or as raw bytes.
 */
package unnamed;

import android.graphics.Bitmap;

final class ThumbnailListener implements ResponseListener {

    private ImageCache loader;

    ThumbnailListener(ImageCache loader) {
        this.loader = loader;
    }

    @Override
    public final void error(int requestCode, Response response) {
        loader.log.debug("Error when downloading thumbnail.");
        switch (ResponseType.fromClass(response.getClass())) {
            case GetThumbnailResponse:
                P2PTransferRequest thumbnailResponse = (P2PTransferRequest) response;
                // A busy thumbnail service leaves the key in runningTasks and out of loadingKeys;
                // ThumbnailTarget reacts to busy by retrying.
                if (thumbnailResponse.errorCode != ServerErrorCode.thumbnailServiceBusy) {
                    TransferItem originalItem = thumbnailResponse.getTarget();
                    // Targets that are not ItemWrapper instances get no key bookkeeping here.
                    if (originalItem instanceof ItemWrapper) {
                        ItemWrapper wrapped = (ItemWrapper) originalItem;
                        originalItem = wrapped.getWrapped();
                        if (originalItem instanceof ResourceRecord) {
                            ResourceRecord item = (ResourceRecord) originalItem;
                            // Keys take three shapes by wrapped type: lastAccess_key plus thumb
                            // type for a ResourceRecord, messageId_attachmentId_key plus thumb
                            // type for a MediaFile, otherwise key plus thumb type. Last access 17,
                            // key 42 and a thumb type printing as THUMB give 17_42THUMB.
                            // ThumbnailTarget builds the same strings, and both remove one entry
                            // only while they agree.
                            String taskKey = item.getLastAccess() + "_" + item.getKey() + thumbnailResponse.getThumbType().toString();
                            loader.runningTasks.remove(taskKey);
                            loader.loadingKeys.add(taskKey);
                        } else if (originalItem instanceof MediaFile) {
                            MediaFile item = (MediaFile)originalItem;
                            String taskKey = item.getMessageId() + "_" + item.getAttachmentId() + "_" + item.getKey() + thumbnailResponse.getThumbType().toString();
                            loader.runningTasks.remove(taskKey);
                            loader.loadingKeys.add(taskKey);
                        } else {
                            String taskKey = originalItem.getKey() + thumbnailResponse.getThumbType().toString();
                            loader.runningTasks.remove(taskKey);
                            loader.loadingKeys.add(taskKey);
                        }
                    }
                }
                // The request is cancelled on every thumbnail error, busy or not; anything thrown
                // by cancel is printed and swallowed.
                try {
                    thumbnailResponse.cancel();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onResponseReceived(int requestCode, Response response) {
        switch (ResponseType.fromClass(response.getClass())) {
            case GetThumbnailResponse : {
                P2PTransferRequest thumbnailResponse = (P2PTransferRequest) response;
                // The numeric cache key, not the string task key, indexes the memory cache for
                // most sizes.
                Long taskKey = thumbnailResponse.getCacheKey();
                TransferItem originalItem = thumbnailResponse.getTarget();
                if (originalItem instanceof ItemWrapper) {
                    TransferItem wrappedItem = ((ItemWrapper) originalItem).getWrapped();
                    if (wrappedItem instanceof ResourceRecord) {
                        ResourceRecord item = (ResourceRecord) wrappedItem;
                        loader.runningTasks.remove(item.getLastAccess() + "_" + item.getKey() + thumbnailResponse.getThumbType().toString());
                    } else if (wrappedItem instanceof  MediaFile) {
                        MediaFile item = (MediaFile) wrappedItem;
                        loader.runningTasks.remove(item.getMessageId() + "_" + item.getAttachmentId() + "_" + item.getKey() + thumbnailResponse.getThumbType().toString());
                    } else {
                        loader.runningTasks.remove(wrappedItem.getKey() + thumbnailResponse.getThumbType().toString());
                    }
                }

                byte []thumb = thumbnailResponse.getPayload();
                Throwable exception = thumbnailResponse.exception;
                // Nothing is cached when the payload is null.
                if (thumbnailResponse.getPayload() != null) {
                    LruCache cache = loader.getCacheFor(thumbnailResponse.getThumbType());
                    // already cached, nothing to do
                    if (cache.containsKey(taskKey) && cache.get(taskKey) != null) {
                        break;
                    }
                    // scale to the size requested by the task
                    FileDownloadRequest task = thumbnailResponse.getTask();
                    Bitmap bitmap = loader.scaleBitmap(thumb, task.getThumbType(), task.getWidth(), task.getHeight());
                    // Caching happens only for wrapped targets with a non-null scaled bitmap; the
                    // bitmap goes to ThumbnailCache for every size before the in-memory store.
                    if (bitmap != null && originalItem instanceof ItemWrapper) {
                        TransferItem wrappedItem = ((ItemWrapper) originalItem).getWrapped();
                        ThumbnailCache.getInstance().saveBitmap(wrappedItem, thumbnailResponse.getThumbType(), bitmap);
                        // Shared thumbnails use a string key prefixed with last access, or with
                        // message and attachment ids, so cache key 42 for a ResourceRecord with
                        // last access 17 becomes 17_42; other wrapped types get no memory entry
                        // for this size.
                        if (thumbnailResponse.getThumbType() == ThumbSize.SHARED_THUMB) {
                            if (wrappedItem instanceof ResourceRecord) {
                                ResourceRecord item = (ResourceRecord) wrappedItem;
                                String tempKey = item.getLastAccess() + "_" + taskKey;
                                loader.putInCache(cache, tempKey, bitmap);
                            } else if (wrappedItem instanceof MediaFile) {
                                MediaFile item = (MediaFile) wrappedItem;
                                String tempKey = item.getMessageId() + "_" + item.getAttachmentId() + "_" + taskKey;
                                loader.putInCache(cache, tempKey, bitmap);
                            }
                        }
                        else if (thumbnailResponse.getThumbType() == ThumbSize.THUMB || thumbnailResponse.getThumbType() == ThumbSize.MINI_THUMB || thumbnailResponse.getThumbType() == ThumbSize.VIDEO_THUMB) {
                            // These three sizes keep the Bitmap itself under the numeric key.
                            loader.putInCache(cache, taskKey, bitmap);
                        } else {
                            // other sizes are cached as raw bytes
                            byte[] save = thumbnailResponse.getPayload();
                            loader.putInCache(cache, taskKey, save);
                            // Recycled because the memory cache keeps only the bytes for these
                            // sizes.
                            bitmap.recycle();
                        }
                        ThumbSize thumbType = thumbnailResponse.getThumbType();
                        // Logs the cache size for six of the sizes; the rest log nothing.
                        switch (thumbType) {
                            case AVATAR_THUMB:
                                loader.log.info("LOG avatar img cache size: " + cache.size());
                                break;
                            case LARGE:
                                loader.log.info("LOG large img cache size: " + cache.size());
                                break;
                            case HALF_SCREEN:
                                loader.log.info("LOG half screen img cache size: " + cache.size());
                                break;
                            case THUMB:
                                loader.log.info("LOG thumb cache size: " + cache.size());
                                break;
                            case MAIN_SCREEN_THUMB:
                                loader.log.info("LOG main screen cache size: " + cache.size());
                                break;
                            case OUTBOX_THUMB:
                                loader.log.info("LOG outbox cache size: " + cache.size());
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void timeout(int requestCode, Response response) {
        loader.log.debug("Timeout when downloading thumbnail.");
        switch (ResponseType.fromClass(response.getClass())) {
            case GetThumbnailResponse : {
                P2PTransferRequest thumbnailResponse = (P2PTransferRequest) response;
                TransferItem originalItem = thumbnailResponse.getTarget();
                if (originalItem instanceof ItemWrapper) {
                    ItemWrapper wrapped = (ItemWrapper) originalItem;
                    originalItem = wrapped.getWrapped();
                    if (originalItem instanceof ResourceRecord) {
                        ResourceRecord item = (ResourceRecord) originalItem;
                        String taskKey = item.getLastAccess() + "_" + item.getKey() + thumbnailResponse.getThumbType().toString();
                        loader.runningTasks.remove(taskKey);
                    } else if (originalItem instanceof MediaFile) {
                        MediaFile item = (MediaFile)originalItem;
                        String taskKey = item.getMessageId() + "_" + item.getAttachmentId() + "_" + item.getKey() + thumbnailResponse.getThumbType().toString();
                        loader.runningTasks.remove(taskKey);
                    } else {
                        String taskKey = originalItem.getKey() + thumbnailResponse.getThumbType().toString();
                        loader.runningTasks.remove(taskKey);
                    }
                }
                try {
                    thumbnailResponse.cancel();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                break;
        }
    }

}
