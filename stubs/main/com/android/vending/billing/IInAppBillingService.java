// Stand-in for the Google Play in-app billing AIDL v3: com.android.vending.billing.IInAppBillingService.
// Stub.asInterface hands out the stand-in service (InAppBillingStandIn) for any binder that is not itself one.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj instanceof IInAppBillingService) return (IInAppBillingService) obj;
            return InAppBillingStandIn.instance();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
