/*
 * Callbacks from the login dialog: success with response values, two error kinds, or cancel.
 */
package com.valvirio.facebook;

import android.os.Bundle;

public interface FacebookDialogListener {
    public void onLogin(Bundle values);
    public void onDialogError(DialogException error);
    public void onError(FacebookException error);
    public void onCancel();
}
