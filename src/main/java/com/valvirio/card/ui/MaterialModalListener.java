/*
 * Relays GameConnection answers to CardMaterialModal. When data is ready it refreshes the list and
 * stats and, if a backup exists, shows the gain popup and drops the backup.
 */
package com.valvirio.card.ui;

import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;

class MaterialModalListener implements HuntListener {

	final CardMaterialModal owner;

	MaterialModalListener(CardMaterialModal owner) {
		this.owner = owner;
	}

	@Override
	public void onCancelled(GameConnection conn) {
		// NOP
	}

	@Override
	public void onSelected(GameConnection conn) {
		if (!conn.isDataReady()) {
			return;
		}

		owner.refreshMaterials();
		owner.refreshCardInfo(owner.statusFrame);
		if (owner.backupCard != null) {
			owner.placePopup(owner.card, owner.backupCard);
			// Cleared so that a later special-material request shows no popup.
			owner.backupCard.release();
			owner.backupCard = null;
		}
	}

}
