/*
 * Stand-in for the Play Store's in-app billing (v1/v2) AIDL interface
 * com.android.vending.billing.IMarketBillingService, which the Play Store app served and no longer does.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface {

	Bundle sendBillingRequest(Bundle bundle) throws RemoteException;
}
