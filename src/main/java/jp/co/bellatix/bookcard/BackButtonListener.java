/*
 * Handles the book screen's back button: a touch on exactly that button passes the owning book
 * view and true to RootViewController.onViewFocusChanged. Touches from any other view are ignored.
 */
package jp.co.bellatix.bookcard;

import android.view.View;

import com.valvirio.config.dialog.ButtonDelegate;

import jp.co.fentevan.payment.RootViewController;

class BackButtonListener implements ButtonDelegate {
  final GLBookView owner;

  BackButtonListener(GLBookView main) {
    owner = main;
  }
  
  @Override
  public void onTouched(View view) {
    if(view == owner.backButton)
      RootViewController.getInstance().onViewFocusChanged(owner, true);
  }
}
