/*
 * Background task that logs an Amazon item data response through the observer's logger. A partly
 * successful response first logs each unavailable SKU and then falls through to log the title,
 * type, SKU, price and description of every returned item. Other statuses log nothing, and the
 * task returns null with no onPostExecute, so nothing reaches the UI.
 */
package unnamed;

import android.os.AsyncTask;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class ItemDataFetchTask extends AsyncTask<ItemDataResponse, Void, Void> {
	final AmazonPurchaseObserver observer;
	
	ItemDataFetchTask(AmazonPurchaseObserver observer){
		this.observer = observer;
	}
	
	protected final Void doInBackground(ItemDataResponse... itemdataresponse)
    {
        ItemDataResponse itemdataresponse1 = itemdataresponse[0];
        switch(itemdataresponse1.getItemDataRequestStatus()) {
            default:
            	return null;
            case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
                for (String unavailableSku : (Set<String>) itemdataresponse1.getUnavailableSkus()) {
                	observer.mLogger.info((new StringBuilder("Unavailable SKU:")).append(unavailableSku).toString());
                }
                // fall through
            case SUCCESSFUL:
                Map<String, Item> itemData = itemdataresponse1.getItemData();
                String sku;
                Iterator<String> iterator = itemData.keySet().iterator();
                // Walks the item map keys until the iterator runs out; an empty map logs nothing.
                do {
	                if (!iterator.hasNext())
	                    break;
	                sku = iterator.next();
	                Item item = (Item)itemData.get(sku);
	                observer.mLogger.info(String.format("Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n", new Object[] {
	                    item.getTitle(), item.getItemType(), item.getSku(), item.getPrice(), item.getDescription()
	                }));
	            } while(true);
	            break;
        }
        return null;
    }

}
