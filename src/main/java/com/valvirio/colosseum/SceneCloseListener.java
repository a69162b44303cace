/*
 * CloseListener that, when the screen it is given to closes, asks the scene's ticketView, if there
 * is one, to lay out its text again.
 */
package com.valvirio.colosseum;

class SceneCloseListener implements CloseListener {
	final ColosseumView scene;
	
	SceneCloseListener(ColosseumView parent)	{
		super();
		this.scene = parent;
	}

	@Override
	public void onClose() {
		if (this.scene.ticketView != null) {
			this.scene.ticketView.layoutText();
		}
	}
}
