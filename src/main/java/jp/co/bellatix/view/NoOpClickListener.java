/*
 * Button listener with an empty body; pressing just closes the dialog.
 */
package jp.co.bellatix.view;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(final DialogInterface dialog, final int id) {}
}
