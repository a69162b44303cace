/*
 * Declares five notifications (opened, closed, reset, submitted, cleared), each passing the
 * LoginView it concerns.
 */
package com.valvirio.appupdate;

public interface FormCallbacks {
    public void onFormOpened(LoginView form);
    public void onFormClosed(LoginView form);

    public void onFormReset(LoginView form);
    public void onFormSubmitted(LoginView form);
    public void onFormCleared(LoginView form);
}
