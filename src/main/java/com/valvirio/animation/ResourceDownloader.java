/*
 * Base class for downloading resource files behind a progress dialog and for looking up the
 * dialog's texts. The caller runs init to set the name, directory, media map, listener and
 * preferences. Next come showProgressDialog and showDialog, then startDownload with the total,
 * which starts a Timer that pushes updateProgress's count into the dialog. finishDownload reports
 * onComplete and resets everything, either at once or through RetryRunnable and NextRunnable on
 * the handler. Progress fields are package-visible so those helper classes can read them.
 */
package com.valvirio.animation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.valvirio.config.dialog.Digests;
import com.valvirio.config.dialog.PortalBridge;
import com.valvirio.config.dialog.PurchaseDialogs;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Timer;

import jp.co.fentevan.payment.EnvironmentConfig;
import jp.co.fentevan.payment.MediaIds;
import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.view.GlUtils;
import au.com.bytecode.opencsv.CSVReader;

public abstract class ResourceDownloader {

	/**
	 * Media and res entries from loadMediaMap; null before init and after reset.
	 */
	public HashMap resMap;

	public DownloadListener2 callback;
	  protected String resName;
	  public File resDir;
	  protected Context context;
	  public SharedPreferences prefs;
	  protected String version;
	  private Timer timer = null;
	  ProgressDialog progressDialog = null;
	  private Integer progress = Integer.valueOf(0);
	  /**
	   * Holds the latest count from updateProgress. ProgressTask and RetryRunnable write it to the
	   * dialog as the bar's current progress.
	   */
	  Integer maxProgress = Integer.valueOf(0);
	  /**
	   * Not assigned in this class; finishDownload takes the delayed path only when it is set.
	   */
	  public Handler handler;

	protected synchronized void setProgressValue(int value)
	  {
	    this.progress = Integer.valueOf(value);
	  }

	  protected synchronized void setMaxProgress(int value){
	    this.maxProgress = Integer.valueOf(value);
	  }

	  public synchronized void setVersion(String value)
	  {
	    this.version = value;
	  }

	  public static ResourceDownloader getInstance()
	  {
	    // Returns null when there is no portal; otherwise returns whatever the portal stores under
	    // this class's name, cast to this type.
	    PortalBridge portal = PurchaseDialogs.getPortal();
	    return portal != null ? (ResourceDownloader) portal.getValue(ResourceDownloader.class.getName()) : null;
	  }

	  public String getSavedVersion(){
	    // prefs is set by init and cleared by reset, so this needs init first.
	    return this.prefs.getString("res_version", null);
	  }

	  public boolean isVersion(String str){
	    String savedString = getSavedVersion();
	    // Returns false when nothing is saved, so a first run matches no version.
	    return (savedString != null) && (savedString.equals(str));
	  }

	  public String getVersion(){
	    return this.version;
	  }

	  public abstract String getName(Context context);

	  public String getString2(String id)
	  {
	    return getString3(this.context, id);
	  }

	  private HashMap cachedMap = null;

	  public String getString3(Context context, String id){
	   String text = null;
	    // The map is loaded once and cached. A failed or empty load leaves it null, so the next
	    // call tries again. reset does not clear it.
	    if (this.cachedMap == null)
	    {
	      HashMap loaded = loadResourceMap(context);
	      if (loaded != null)
	        this.cachedMap = loaded;
	    }
	    if (this.cachedMap != null)
	    {
	      text = (String)this.cachedMap.get(id);
	      if (text != null)
	      {
	        // Turns each #n into a line break; "a#nb" becomes two lines.
	        text = text.replace("#n", "\n");
	      }
	    }
	    return text;
	  }

	  public static HashMap loadResourceMap(Context context){
	    HashMap map = new HashMap();
	    int i;
	    try{
	      // Picks res_dl_text_jp or res_dl_text_en. If that check throws IllegalArgumentException,
	      // the saved language setting decides instead.
	      i = EnvironmentConfig.isLanguageReady() ? MediaIds.res_dl_text_jp : MediaIds.res_dl_text_en;
	    }
	    catch (IllegalArgumentException e)
	    {
	      i = EnvironmentConfig.isNonDefaultLanguage(EnvironmentConfig.loadLanguage(context)) ? MediaIds.res_dl_text_jp : MediaIds.res_dl_text_en;
	    }

	    InputStream stream = context.getResources().openRawResource(i);
	    InputStreamReader streamReader = new InputStreamReader(stream);
	    CSVReader csvReader = new CSVReader(streamReader, ',');
	    try
	    {
	      String[] row = csvReader.readNext();
	      while (row != null)
	      {
	        // Only two-column rows become key/value pairs; other rows are skipped.
	        if (row.length == 2)
	          map.put(row[0], row[1]);
	        row = csvReader.readNext();
	      }
	    }
	    catch (Exception e)
	    {
	      // A read failure keeps the rows read so far.
	      GlUtils.logException("BaseSQMKResourceDL", "Can not load file of ResDL system message.", e);
	    }
	    finally
	    {
	      try
	      {
	        csvReader.close();
	      }
	      catch (IOException e)
	      {
	        e.printStackTrace();
	      }
	    }
	 	// Returns null instead of an empty map, so getString3 tries loading again.
	 	return map.isEmpty() ? null : map;
	  }
	  public void reset()
	  {
	    if (this.resMap != null)
	      this.resMap.clear();
	    if (this.timer != null)
	      this.timer.cancel();
	    this.resName = null;
	    this.resDir = null;
	    this.resMap = null;
	    this.callback = null;
	    this.context = null;
	    this.prefs = null;
	    this.version = null;
	    this.timer = null;
	    // The dialog is dismissed and dropped only while it is showing. A hidden dialog stays
	    // referenced until showProgressDialog replaces it.
	    if ((this.progressDialog != null) && (this.progressDialog.isShowing()))
	    {
	      this.progressDialog.dismiss();
	      this.progressDialog = null;
	    }
	    this.progress = Integer.valueOf(0);
	    this.maxProgress = Integer.valueOf(0);
	    // Clears the SCREEN_ON_FLAGS window flags; this needs a RootViewController instance.
	    setScreenOn(false);
	  }

	  public void setScreenOn(boolean on){
		int flag =  APKExpansionFilesDownloaderActivitya.SCREEN_ON_FLAGS;
	    if (on)
	     RootViewController.getInstance().getWindow().addFlags(flag);
	    else
	    RootViewController.getInstance().getWindow().clearFlags(flag);
	  }

	  public boolean init(Context context, String mediaName, File dir, DownloadListener2 listener){
	    // b tracks whether setup succeeded; result stays false unless a listener is given.
	    boolean b = true;
		boolean result = false;
	    this.context = context;

	    if (mediaName != null)
	      this.resName = mediaName;
	    else
	      b = false;

	    if (dir != null)
	    {
	      this.resDir = dir;
	      // A missing directory is created; if creating it fails, init fails.
	      if ((!this.resDir.exists()) && (!this.resDir.mkdirs()))
	        b = false;
	    }
	    else
	      b = false;

	    this.resMap = loadMediaMap();
	    if (this.resMap == null)
	        b = false;

	    this.callback = listener;

	    // With a valid name, directory and map but a null listener, init returns false, yet
	    // context, fields and prefs are still set.
	    if (this.callback != null)
	      result = b;

	    this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
	    return result;
	  }

	  public HashMap loadMediaMap(){
	    // Parses the media XML, then merges the res XML on top, so the res value wins on a shared
	    // key. If media fails, res alone is returned, and it may be null.
	    HashMap resMap = ResourceDownloader2.parseResourceXml(ResourceDownloader2.readRawResource(MediaIds.media, RootViewController.getAppContext()));
	    if (resMap != null)
	      resMap.putAll(ResourceDownloader2.parseResourceXml(ResourceDownloader2.readRawResource(MediaIds.res, RootViewController.getAppContext())));
	    else {
	      resMap = ResourceDownloader2.parseResourceXml(ResourceDownloader2.readRawResource(MediaIds.res, RootViewController.getAppContext()));
	    }
	    return resMap;
	  }

	  public boolean isFileValid(String resId, String md5)
	  {
		File fileObj;
		String targetMd5;
	    boolean isValid = false;
	    if ((resId != null) && (md5 != null)  ){
	      fileObj = new File(resId);
	      if (fileObj.exists())
	      {
	        targetMd5 = Digests.md5Hex(fileObj.getAbsolutePath());
	        // If the digest is missing, empty or differs from md5, the file is deleted; equals is
	        // case-sensitive.
	        if ((targetMd5 == null) || (targetMd5.length() == 0) || (!md5.equals(targetMd5)))
	          fileObj.delete();
	        else
	          isValid = true;
	      }
	    }

	    return isValid;
	  }

	  public abstract void start();

	  public void showProgressDialog(Context context){
	    this.maxProgress = Integer.valueOf(0);
	    this.progress = Integer.valueOf(0);

	    if ((this.progressDialog != null) && (!this.progressDialog.isShowing()))
	    	this.progressDialog = null;
	    // Builds a new dialog on each call; it is not shown until showDialog.
	    this.progressDialog = new ProgressDialog(context);
	    this.progressDialog.setCanceledOnTouchOutside(false);
	    this.progressDialog.setTitle(getString2("progress_dialog_title"));
	    this.progressDialog.setMessage(getString2("progress_dialog_message_access"));
	    // Style 1 is the horizontal bar. It stays indeterminate until startDownload sets a max.
	    this.progressDialog.setProgressStyle(1);
	    this.progressDialog.incrementProgressBy(0);
	    this.progressDialog.setIndeterminate(true);
	    this.progressDialog.setCancelable(true);

	    this.progressDialog.setOnCancelListener(new CancelListener(this));
	  }

	  public boolean showDialog()
	  {
	    boolean b = false;
	    // Returns true only when this call showed the dialog. It returns false when there is no
	    // dialog or it is already visible.
	    if ((this.progressDialog != null) && (!this.progressDialog.isShowing()))
	    {
	    	this.progressDialog.show();
	    	b = true;
	    }

	    return b;
	  }

	  public void startDownload(int value){
	    // Needs showProgressDialog first, since the dialog is used directly.
	    setProgressValue(value);
	    this.progressDialog.setMessage(getString2("progress_dialog_message_downloading"));
	    this.progressDialog.setIndeterminate(false);
	    this.progressDialog.setMax(value);
	    this.progressDialog.setProgress(0);
	    // A cancelled Timer cannot be rescheduled, so each call cancels the old timer and makes a
	    // new one.
	    if (this.timer != null)
	      this.timer.cancel();
	    this.timer = new Timer();
	    // ProgressTask starts at once and then runs every 100 ms on the Timer thread.
	    this.timer.schedule(new ProgressTask(this), 0L, 100L);
	  }

	  public void updateProgress(int value)
	  {
	    // Only records the count; the dialog updates on the next ProgressTask tick.
	    if (value != this.maxProgress.intValue())
	      setMaxProgress(value);
	  }

	  public void finishDownload()
	  {
	    // With a handler and a visible dialog, completion goes through RetryRunnable, so the final
	    // count shows first. Otherwise onComplete runs at once, before reset clears the callback.
	    if ((this.handler != null) && (this.progressDialog.isShowing()))
	      this.handler.post(new RetryRunnable(this));
	    else
	    {
	      this.callback.onComplete();
	      reset();
	    }
	  }

}
