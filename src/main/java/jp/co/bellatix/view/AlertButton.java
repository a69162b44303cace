/*
 * Button layouts offered by the error dialog built in showErrorDialog.
 */
package jp.co.bellatix.view;

public enum AlertButton {
    ERR_DIALOG_BUTTON_OK, ERR_DIALOG_BUTTON_RETRY, ERR_DIALOG_BUTTON_CANCEL, ERR_DIALOG_BUTTON_RETRY_CANCEL,
}
