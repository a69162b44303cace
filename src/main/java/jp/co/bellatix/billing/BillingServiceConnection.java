/*
 * Bridges the Android service binding to the billing singleton. When the binding connects, it
 * stores the remote billing interface, wrapped by Stub.asInterface, in the owner's shared service
 * field, and it nulls that field again on disconnect.
 */
package jp.co.bellatix.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

class BillingServiceConnection implements ServiceConnection {
    final InAppBilling owner;

    BillingServiceConnection(InAppBilling owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        this.owner.service = IInAppBillingService.Stub.asInterface(binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.owner.service = null;
    }
}
