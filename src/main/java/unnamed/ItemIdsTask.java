/*
 * Collects item ids from the items array of each JSON batch instead of writing resources to the
 * database. The ids accumulate across batches, and getIds returns the live list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ItemIdsTask extends ResourceSyncTask {
	private List ids = new ArrayList();
	
	private Logger2 log2 = Logger2.getInstance("Business.P2P." + getClass().getSimpleName());

	public ItemIdsTask(long parentId) {
		super(0);
	}

	@Override
	public final void syncResources(JSONObject jObj) throws JSONException {

		final JSONArray itemIdArray = jObj.getJSONArray("items");

		for (int i = 0; i < itemIdArray.length(); i++) {
			final long id = itemIdArray.getLong(i);
			// An id of -1 marks an entry with no match; it is logged, not kept.
			if(id != -1) {
				ids.add(id);
			}else {
				log2.debug("Result with resource id : " + id + " could not be found in DB!");
			}

		}

	}
	
	public final List getIds() {
		return ids;
	}

}
