/*
 * Holds state for one download job: the files to fetch, the target directory, the done and total
 * counts, and the listener to notify. reset clears all of these but keeps state and owner.
 */
package com.valvirio.animation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class DownloadTask {
	public int state;
	public DownloadListener listener;
	protected List files = null;
	  protected int total;
	  protected File dir;
	  protected int done;
	  final ResourceDownloader owner;
	  
	public DownloadTask(ResourceDownloader owner, DownloadListener listener, List files, File dir, int total)
	  {
	    this.owner = owner;
	    this.state = 0;
	    this.listener = listener;
	    // Copies the caller's list, so later changes to it don't affect the task; files must not
	    // be null.
	    this.files = new ArrayList(files);
	    this.total = total;
	    this.dir = dir;
	    if (!this.dir.exists())
	      this.dir.mkdirs();
	    this.done = 0;
	  }

	  public void reset(){
		  if (this.files != null)
		      this.files.clear();
		    this.listener = null;
		    this.files = null;
		    this.done = 0;
		    this.dir = null;
		    this.total = 0;
	  } 
	
}
