/*
 * Variant of the resource sync for a shared folder. Every entry becomes a MediaFile tagged with
 * the folder and owner ids and is written to the shared-resource tables. Splitting, ordering and
 * counting match the parent class, but no sync position is read or saved.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SharedResourceSyncTask extends ResourceSyncTask {
	
	private long ownerId;
	private long folderId;

	public SharedResourceSyncTask(long parentId, long ownerId, long folderId) {
		super(parentId);
		this.ownerId = ownerId;
		this.folderId = folderId;
	}

	@Override
	public final void syncResources(JSONObject jObj) throws InterruptedException, JSONException {
		final List resources = new ArrayList();
		final List foldersToDelete = new ArrayList();
		final List foldersToInsert = new ArrayList();
		
		final JSONArray resourceArray = jObj.getJSONArray("res"); 
		
		try {
		
			for (int i = 0; i < resourceArray.length(); i++) {
				final JSONObject resourceObject = resourceArray.getJSONObject(i);
				
				
				// As in the parent, root-level entries marked Deleted are skipped.
				if (parentId != 0 || !resourceObject.getString("mtype").equals(SyncState.Deleted.toString())) {
					final MediaFile item = new MediaFile();
					
					// Add new item in list
					item.readBaseJson(resourceObject);
					
					// Set after readBaseJson, so the folder id lands in messageId and the owner id
					// in attachmentId; ImageCache uses these fields in its MediaFile keys.
					item.setMessageId(folderId);
					item.setAttachmentId(ownerId);
					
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
				log.info("UPDATING " + resources.size() + " shared resources !");
				DatabaseManager.saveSharedResources(resources);
	
				resources.clear();
			}
	
			if (!foldersToDelete.isEmpty()) {
				count+=foldersToDelete.size();
				// Shared deletions are applied only below the root, but they are counted either
				// way.
				if (parentId != 0) {
					log.info("DELETING " + foldersToDelete.size() + " shared resources !");
					DatabaseManager.deleteSharedResources(foldersToDelete);
				}
				foldersToDelete.clear();
			}
	
			if (!foldersToInsert.isEmpty()) {
				count+=foldersToInsert.size();
				log.info("SAVING " + foldersToInsert.size() + " shared resources !");
				DatabaseManager.insertSharedResources(foldersToInsert);
				
				foldersToInsert.clear();
			}
	
		} catch(NoHomeBaseSelectedException e) {
			// A missing home base ends this batch as an interruption.
			throw new InterruptedException();
		}
	}
}
