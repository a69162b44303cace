/*
 * Background task started by SplashView in phase 7 that loads the sound table, then clears loading
 * and resourceThread so ticking resumes into phase 8.
 */
package com.valvirio.appupdate;

import com.valvirio.config.dialog.SoundManager;

class ResourceLoadTask	implements Runnable
{
	final SplashView view;

	ResourceLoadTask(final SplashView v) {
		super();
		this.view = v;
	}

	@Override
	public void run() {
		SoundManager.getInstance().loadSoundTable(view.getContext(), 1);

		view.loading = false;
		view.resourceThread = null;
	}
}
