/*
 * Server-side Binder base for the billing service interface. fromBinder returns the local
 * implementation when the binder is in the same process, otherwise it wraps the binder in
 * MarketBillingProxy. onTransact answers the interface-descriptor query and sends transaction 1 to
 * sendBillingRequest. Any other code goes to Binder's default handling.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;

public abstract class MarketBillingStub extends Binder implements IMarketBillingService {

    public static IMarketBillingService fromBinder(IBinder binder) {
        // A null binder gives null instead of a proxy.
        if (binder == null) {
            return null;
        }
        IInterface iInterface;

        if ((iInterface = binder.queryLocalInterface("com.android.vending.billing.IMarketBillingService")) != null && iInterface instanceof IMarketBillingService) {
            return (IMarketBillingService) iInterface;
        }
        return new MarketBillingProxy(binder);
    }

    @Override
    public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int i1) throws RemoteException {
        switch (i) {
            case INTERFACE_TRANSACTION:
                parcel1.writeString("com.android.vending.billing.IMarketBillingService");
                return true;

            case 1:
                parcel.enforceInterface("com.android.vending.billing.IMarketBillingService");
                // A leading int marks presence: 0 means a null Bundle, otherwise the Bundle
                // follows in the parcel.
                Bundle bundle = sendBillingRequest(parcel.readInt() == 0 ? null : (Bundle) Bundle.CREATOR.createFromParcel(parcel));
                parcel1.writeNoException();
                // The reply uses the same convention: a no-exception header, then 1 and the
                // Bundle, or 0 for null.
                if (bundle != null) {
                    parcel1.writeInt(1);
                    bundle.writeToParcel(parcel1, 1);
                } else {
                    parcel1.writeInt(0);
                }
                return true;
        }
        return super.onTransact(i, parcel, parcel1, i1);
    }
}
