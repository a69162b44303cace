/*
 * Callback that a button calls with its own view when a click fires.
 */
package com.valvirio.config.dialog;

import android.view.View;

public interface ButtonDelegate {
    public void onTouched(View view);
}
