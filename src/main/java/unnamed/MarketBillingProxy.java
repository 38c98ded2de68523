/*
 * Client stub for the billing service binder: sendBillingRequest writes the interface token and an
 * optional Bundle, makes a blocking transaction, and rebuilds the reply Bundle.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;

/**
 * Caller-side counterpart of MarketBillingStub: packs sendBillingRequest into transaction 1 on
 * the remote binder and unpacks the reply the same way the stub writes it.
 */
final class MarketBillingProxy implements IMarketBillingService {

    private final IBinder remote;

    MarketBillingProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public Bundle sendBillingRequest(Bundle bundle) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The service checks this token before it reads the request.
            data.writeInterfaceToken("com.android.vending.billing.IMarketBillingService");
            // 1 then the Bundle, or 0 for null, as MarketBillingStub reads it.
            if (bundle != null) {
                data.writeInt(1);
                bundle.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // Flag 0 makes the call wait for the reply.
            remote.transact(1, data, reply, 0);
            // Rethrows any exception the service wrote, before the result is read.
            reply.readException();
            // The reply uses the same 1/0 marker, so 0 returns null.
            return reply.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(reply) : null;
        } finally {
            // Both parcels go back to the pool even when transact or parsing throws.
            reply.recycle();
            data.recycle();
        }
    }
}
