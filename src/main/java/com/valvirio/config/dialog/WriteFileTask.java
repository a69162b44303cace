/*
 * Runnable that writes one byte array to a file inside the patch directory, run on the thread
 * started by PatchManager.writeFileAsync. The target is built from getPatchDir and the given name
 * and rejected if it resolves outside that directory; otherwise it is overwritten. Errors are
 * printed or logged and never reach the caller.
 */
package com.valvirio.config.dialog;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.bellatix.view.GlUtils;

class WriteFileTask implements Runnable{
	final PatchManager owner;
	private final Context context;
	private final String fileName;
	private final byte[] data; // buffer

	WriteFileTask(final PatchManager owner,
				  final Context context,
				  String fileName,
				  final byte[] data){
		this.owner = owner;
		this.context = context;
		this.fileName = fileName;
		this.data = data;
	}

	@Override
	public void run() {
		FileOutputStream output = null;
		try {

			final String patchDir = owner.getPatchDir(context);
			final String strFullPath = patchDir + File.separator + fileName; 

			File newF = new File(strFullPath);
			// The IOException thrown here is caught below, so a rejected name just skips the
			// write.
			if (!isInsideDir(new File(patchDir), newF)) {
				throw new IOException("invalid file name: " + fileName);
			}
			newF.setLastModified( Long.parseLong("0") );
			output = new FileOutputStream(newF);

			output.write(data, 0, data.length);
		} catch(final FileNotFoundException e){
			e.printStackTrace();
		} catch(final IOException e){
			e.printStackTrace();
		} finally {
			if(output != null){
				try{
					output.close();
				} catch(final IOException e){
					GlUtils.logError(this.getClass().getSimpleName(), e);
				}
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and symlinks. The added separator stops a sibling such as
	 * patch2000x from matching patch2000, and rejects the directory itself as a target.
	 */
	private static boolean isInsideDir(final File baseDir, final File target) throws IOException {
		final String basePath = baseDir.getCanonicalPath();
		final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return target.getCanonicalPath().startsWith(prefix);
	}
}
