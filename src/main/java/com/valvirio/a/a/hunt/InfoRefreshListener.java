/*
 * Callback holding a HuntView; execute re-lays out that view's info text.
 */
package com.valvirio.a.a.hunt;

import jp.co.bellatix.bookcard.ActionCallback;

class InfoRefreshListener implements ActionCallback{

	final HuntView	huntView;

	InfoRefreshListener(HuntView huntView) {
		this.huntView	= huntView;
	}
	@Override
	public void execute() {
		huntView.infoText.layoutText();
	}
	
}
