/*
 * Applies batches of changed library resources from JSON to the local database and counts the
 * items handled. process drains a one-slot queue while the task runs and until the queue is empty,
 * then sets finished and notifies. stop waits for that flag whenever batches remain. Each batch is
 * split into updates, deletions and inserts, which are written in that order, and the highest mid
 * seen becomes the sync position.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceSyncTask extends LocalTask {

	protected long parentId;
	/**
	 * Running total over all batches; deletions count even when they are not applied.
	 */
	protected int count;
	protected Logger2 log = Logger2.getInstance("Business.P2P." + getClass().getSimpleName());
	private BlockingQueue queue = new ArrayBlockingQueue(1);
	private boolean finished;

	public ResourceSyncTask(long parentId) {
		super();
		mPriority = 1;
		this.parentId = parentId;
	}

	public final int getCount() {
		return count;
	}
	
	public void syncResources(JSONObject jObj) throws InterruptedException, JSONException {
		final List resources = new ArrayList();
		final List foldersToDelete = new ArrayList();
		final List foldersToInsert = new ArrayList();

		final JSONArray resourceArray = jObj.getJSONArray("res");

		try {
			
			// Starting from the stored position means the position never moves back: a stored 100
			// with mids 95, 130 and 120 saves 130.
			long maxSyncMid = AppPreferences.getHbSyncPosition();
			
			for (int i = 0; i < resourceArray.length(); i++) {
				final JSONObject resourceObject = resourceArray.getJSONObject(i);
				
				maxSyncMid = Math.max(maxSyncMid, resourceObject.getLong("mid"));
				
				// At the root (parentId 0), entries whose mtype is Deleted are skipped entirely.
				if (parentId != 0 || !resourceObject.getString("mtype").equals(SyncState.Deleted.toString())) {
					
					int libType = resourceObject.optInt("libtype");
					ItemType type = ItemType.fromString(resourceObject.optString("type"));
					LibraryItem item = null;
					
					// The class follows type and libtype: File with libtype 2 gives PhotoItem,
					// Directory gives FolderPathItem, and anything else gives LibraryItem.
					switch(type) {
						case File:
							switch (libType) {
								case 2: //Photo
									item = new PhotoItem();
									break;
								case 4:
									item = new DateTakenItem();
									break;
								case 8:
									item = new AlbumTrackItem();
									break;
								default:
									item = new LibraryItem();
							}
							break;
						case Directory:
							item = new FolderPathItem();
							break;
						default:
							item = new LibraryItem();
					}
					
					// Add new item in list
					item.readBaseJson(resourceObject);
					if (item.getSyncState() == SyncState.Deleted) {
						foldersToDelete.add(item);
					} else if (item.getSyncState() == SyncState.New) {
						item.parseJson(resourceObject);
						foldersToInsert.add(item);
					} else {
						item.parseJson(resourceObject);
						resources.add(item);
					}
				}
			}

			if (!resources.isEmpty()) {
				count+=resources.size();
				log.info("UPDATING " + resources.size() + " resources !");
				DatabaseManager.saveResources(resources);

				resources.clear();
			}

			if (!foldersToDelete.isEmpty()) {
				count+=foldersToDelete.size();
				// Deletions are applied only below the root, but they are counted either way.
				if (parentId != 0) {
					log.info("DELETING " + foldersToDelete.size() + " resources !");
					DatabaseManager.deleteResources(foldersToDelete);
				}
				foldersToDelete.clear();
			}

			if (!foldersToInsert.isEmpty()) {
				count+=foldersToInsert.size();
				log.info("SAVING " + foldersToInsert.size() + " resources !");
				DatabaseManager.insertResources(foldersToInsert);
				
				foldersToInsert.clear();
			}
			
			// The position is saved only after all writes, so a NoHomeBaseSelectedException leaves
			// it unchanged; that exception is rethrown as InterruptedException.
			AppPreferences.setHbSyncPosition(maxSyncMid);

		} catch(NoHomeBaseSelectedException e) {
			throw new InterruptedException();
		}
	}

	@Override
	public void process() throws InterruptedException, JSONException {
		
		while(isRunning() || !queue.isEmpty()) {
			// Waits practically without limit for the next batch, then drains whatever else is
			// queued without blocking.
			JSONObject jObj = (JSONObject)queue.poll(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
			while(jObj != null) {
				log.info("Pooling resource queue ! Remaining : " + queue.size());
				syncResources(jObj);
				jObj = (JSONObject)queue.poll();
			}
		}
		
		synchronized(this) {
			finished = true;
			notify();
		}
		
	}
	
	@Override
	public void stop() throws InterruptedException {
		super.stop();
			// Waits only when batches are pending; process sets finished under the same monitor.
			if(!queue.isEmpty()) {
				synchronized(this) {
					while(!finished) {
						this.wait();
					}
				}
			}
	}
}
