/*
 * Turns Amazon in-app purchasing callbacks into messages on a PurchaseActivity. A successful
 * purchase sends message 12 with a subscription bundle, an unknown SKU sends 15 with toast text,
 * and the SDK availability check sends 13 so the purchase options get redrawn. Item data responses
 * go to ItemDataFetchTask, which only logs them, off the callback thread.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.Receipt;
import com.galririx.ui.activities.PurchaseActivity;

import java.util.Date;

public final class AmazonPurchaseObserver extends BasePurchasingObserver
{
    /**
     * Package-visible so ItemDataFetchTask can log through this same logger, named "Misc." plus
     * the simple class name.
     */
    Logger2 mLogger;
    final PurchaseActivity activity;

    public AmazonPurchaseObserver(PurchaseActivity activity1, Context context)
    {
        super(context);
        mLogger = Logger2.getInstance((new StringBuilder("Misc.")).append(getClass().getSimpleName()).toString());
        activity = activity1;
    }

    private void printReceipt(Receipt receipt)
    {
        mLogger.info(String.format("Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s", new Object[] {
            receipt.getItemType(), receipt.getSku(), receipt.getSubscriptionPeriod()
        }));
    }

    public final void onItemDataResponse(ItemDataResponse itemdataresponse)
    {
        // Starts a new task for each response, so the logging runs on a background thread and this
        // callback returns at once.
        mLogger.info("onItemDataResponse recieved");
        (new ItemDataFetchTask(this)).execute(new ItemDataResponse[] {
            itemdataresponse
        });
    }

    public final void onPurchaseResponse(PurchaseResponse purchaseresponse)
    {
        mLogger.info("onPurchaseResponse recieved");
        // Only SUCCESSFUL, FAILED and INVALID_SKU are handled; any other status returns without
        // telling the activity.
        switch(purchaseresponse.getPurchaseRequestStatus()) {
            default:
            	return;
            case SUCCESSFUL:
                Receipt receipt = purchaseresponse.getReceipt();
                // Only CONSUMABLE receipts produce an upgrade message; other item types break out
                // without one.
                switch(receipt.getItemType()) {
                    default: 
                    	break;
                    case CONSUMABLE:
                        printReceipt(purchaseresponse.getReceipt());
                        Bundle bundle = new Bundle();
                        int i;
                        // Maps the SKU to the period code the handler reads: the monthly SKU gives
                        // 1, the yearly SKU gives 2, and any other SKU still sends a message with
                        // 0.
                        if ("galririx.pro.subscription.1month".equals(receipt.getSku()))
                            i = 1;
                        else
                        if ("galririx.pro.subscription.1year".equals(receipt.getSku()))
                            i = 2;
                        else
                            i = 0;
                        bundle.putInt("subscriptionPeriod", i);
                        bundle.putLong("subscriptionTimestamp", System.currentTimeMillis());
                        bundle.putString("subscriptionDetails", (new StringBuilder("Amazon Appstore purchase (")).append(ByteFormatter.dateFormat.format(new Date())).append(")").toString());
                        bundle.putString("subscriptionUser", AppPreferences.getUserEmail());
                        // PurchaseMessageHandler case 12 passes these fields to
                        // performUpgradeAccount; no purchaseToken key is set here, so the handler
                        // reads null for it.
                        activity.sendMessage(12, bundle);
                        return;
                }
                break;
            case FAILED:
                mLogger.info((new StringBuilder("Failed purchase for request")).append(purchaseresponse.getRequestId()).toString());
                break;
            case INVALID_SKU:
                mLogger.info((new StringBuilder("Invalid Sku for request ")).append(purchaseresponse.getRequestId()).toString());
                // Only an unknown SKU reaches the user, as a toast through message 15; FAILED is
                // only logged.
                activity.sendMessage(15, activity.getString(com.galririx.R.string.appstore_product_not_available));
                break;            
        }
    }

    public final void onSdkAvailable(boolean flag)
    {
        mLogger.info((new StringBuilder("onSdkAvailable recieved: Response -")).append(flag).toString());
        // The step is written before message 13 is sent, so updatePurchaseOptions sees the new
        // value.
        if(!flag)
            activity.mPurchaseAvailabilityCheckStep = PurchaseAvailabilityCheckStep.RESULT_AVAILABLE;
        else
            activity.mPurchaseAvailabilityCheckStep = PurchaseAvailabilityCheckStep.RESULT_NOT_AVAILABLE;
        activity.sendEmptyMessage(13);
    }
}
