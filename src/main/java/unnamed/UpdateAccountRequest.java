/*
 * Builds the signed form body that changes the account's plan: plan id, subscription method,
 * reference and period, plus session and user ids when both are stored. For periods 3 and 4, the
 * purchase token, item id and purchase time are added too; only the seven-argument constructor
 * sets those fields. getResponse lazily creates a GatedResponseHandler as the reply handler.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;

public final class UpdateAccountRequest extends PdsRequest
{
    private int planId;
    private int subscriptionMethod;
    private String subscriptionReference;

    private int period;

    private String purchaseToken;
    private String itemId;
    /**
     * Stays 0 when the four-argument constructor is used.
     */
    private long purchaseTime = 0;

    public UpdateAccountRequest(int planId, int subscriptionMethod, String subscriptionReference, int period)
    {
        super();
        this.planId = planId;
        this.subscriptionMethod = subscriptionMethod;
        this.period = period;
        this.subscriptionReference = subscriptionReference;
    }

    public UpdateAccountRequest(int planId, int subscriptionMethod, String subscriptionReference, int period, String purchaseToken, String itemId, long purchaseTime)
    {
        super();
        this.planId = planId;
        this.subscriptionMethod = subscriptionMethod;
        this.period = period;
        this.subscriptionReference = subscriptionReference;

        this.purchaseToken = purchaseToken;
        this.itemId = itemId;
        this.purchaseTime = purchaseTime;
    }

    @Override
    public final String getUrlPath()
    {
        return "https://api.service.example/user/updateaccount";
    }

    @Override
    public final void prepare()
    {
        Map<String, String> groupParameters = new TreeMap<String, String>();

        String sessionId = AppPreferences.getSessionId();
        String userId = AppPreferences.getStoredUserId();
        // Both ids must be non-empty for either to be sent; if one is missing, the request goes
        // out, and is signed, without both.
        if (!TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(userId))
        {
            groupParameters.put("sid", AppPreferences.getSessionId());
            groupParameters.put("uid", AppPreferences.getStoredUserId());
        }

        // Numeric values are sent as decimal text, for example planId 2 as "2".
        groupParameters.put("plan_id", String.valueOf(planId));
        groupParameters.put("subscription_method", String.valueOf(subscriptionMethod));
        groupParameters.put("subscription_reference", subscriptionReference);
        groupParameters.put("period", String.valueOf(period));

        // purchase details are only sent for these periods
        if (period == 3 || period == 4)
        {
             // With the four-argument constructor these are null, null and 0, and they are still
             // put into the map for periods 3 and 4.
             groupParameters.put("purchase_token", purchaseToken);
             groupParameters.put("item_id", itemId);
             groupParameters.put("purchase_time",  String.valueOf(purchaseTime));
        }

        groupParameters.put("cid", "Android-1.0");

        // The signature is built from all entries above and then added to the map that becomes the
        // body.
        groupParameters.put("sig", buildSignedQuery(groupParameters));
        requestBody = buildQueryString(groupParameters).getBytes();
    }

    /**
     * The getters return the constructor values unchanged; nothing in this class modifies them
     * afterwards.
     */
    public final int getPeriod()
    {
        return period;
    }

    public final int getPlanId()
    {
        return planId;
    }

    public final int getSubscriptionMethod()
    {
        return subscriptionMethod;
    }

    @Override
    public final Response getResponse()
    {
        if (mResponse == null)
        { mResponse = new GatedResponseHandler(); }
        return (GatedResponseHandler)mResponse;
    }

    public final String getSubscriptionReference()
    {
        return subscriptionReference;
    }

    public final String getPurchaseToken()
    {
        return purchaseToken;
    }

    public final String getItemId()
    {
        return itemId;
    }

    public final long getPurchaseTime()
    {
        return purchaseTime;
    }
}
