/*
 * Callback contract with one method that takes a removed Material and one for dismissal.
 */
package com.valvirio.commu.friend;

import com.valvirio.battle.Material;

public interface MaterialListener {
	public void onMaterialRemoved(Material material);
	public void onDismiss();
}
