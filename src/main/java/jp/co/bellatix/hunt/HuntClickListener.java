/*
 * Subtype of ButtonDelegate that declares no methods of its own.
 */
package jp.co.bellatix.hunt;

import com.valvirio.config.dialog.ButtonDelegate;

public interface HuntClickListener extends ButtonDelegate {
}
