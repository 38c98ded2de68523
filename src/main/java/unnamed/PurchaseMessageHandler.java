/*
 * Runs purchase messages for PurchaseActivity on the looper of the thread that created it.
 * Messages 10 and 11 set the step, queue a redraw and start the Google Play or Amazon check. 13
 * redraws the purchase options, 12 upgrades the account from a subscription bundle, and 14 or 15
 * show a toast.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galririx.ui.activities.PurchaseActivity;

public final class PurchaseMessageHandler extends Handler
{
	final PurchaseActivity activity;
    /**
     * Toast length: 1 is Toast.LENGTH_LONG and 0 is LENGTH_SHORT.
     */
    int duration;

    public PurchaseMessageHandler(PurchaseActivity activity1)
    {
        duration = 1;
        activity = activity1;
    }

    public final void handleMessage(Message message)
    {
        switch(message.what) {
	        default:
	            return;
	        case 10:
	            activity.mPurchaseAvailabilityCheckStep = PurchaseAvailabilityCheckStep.PLAYSTORE_IN_PROGRESS;
	            // Message 13 is queued before the check starts, so the in-progress state is drawn
	            // only after this message returns.
	            sendEmptyMessage(13);
    		    activity.verifyGooglePlayPurchase();
    		    return;
            case 11:
                activity.mPurchaseAvailabilityCheckStep = PurchaseAvailabilityCheckStep.APPSTORE_IN_PROGRESS;
                sendEmptyMessage(13);
                activity.verifyAmazonAppstorePurchase();
                return;
            case 13:
                activity.updatePurchaseOptions();
                return;
            case 12:
                Bundle bundle1 = (Bundle)message.obj;
                // Reads the keys written by both observers; getString gives null when
                // purchaseToken is absent, as it is for Amazon purchases.
                activity.performUpgradeAccount(2, 5, (String)bundle1.get("subscriptionDetails"), (Integer)bundle1.get("subscriptionPeriod"), bundle1.getString("purchaseToken"), (String)bundle1.get("subscriptionUser"), (Long)bundle1.get("subscriptionTimestamp"));
                return;
            case 14:
                // Message 14 switches to a short toast and then shares case 15's toast code, so
                // message.obj must be a String.
                duration = 0;
                // fall through
            case 15:
                Toast.makeText(activity, (String)message.obj, duration).show();
                return;
        }
    }
}
