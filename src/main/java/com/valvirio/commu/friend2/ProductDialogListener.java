/*
 * Starts the billing purchase for one product once the store's confirmation dialog is dismissed,
 * unless no product is pending or a purchase is already running.
 */
package com.valvirio.commu.friend2;

import android.content.DialogInterface;

import jp.co.bellatix.billing.DialogCallback;
import jp.co.bellatix.billing.ResourceEntry;

class ProductDialogListener implements DialogCallback
{

    final StoreView view;

    private final ResourceEntry product;


    ProductDialogListener(StoreView view, ResourceEntry product)
    {
        super();

        this.view = view;
        this.product = product;
    }


    @Override
    public void onDialogDismiss( DialogInterface dialog )
    {
        if( view.pendingProduct != null && view.purchasing == false )
        {
            // purchasing is raised before the request goes out, so the store's onTouched ignores
            // every tap until onVerified or onError lowers it.
            view.purchasing = true;
            // The key comes from this listener's own product, not from the view's pendingProduct.
            view.sendRequest(product.getKey());
        }
    }

    @Override
    public void onDialogCancel( DialogInterface dialog )
    {
        // No-op
    }
}
