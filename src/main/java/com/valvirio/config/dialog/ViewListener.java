/*
 * Callbacks for a view that is shown, hidden or tapped, each passed that view.
 */
package com.valvirio.config.dialog;

import android.view.View;

public interface ViewListener
{
    void onViewShown(final View p0);
    
    void onViewHidden(final View p0);
    
    void onViewTapped(final View p0);
}
