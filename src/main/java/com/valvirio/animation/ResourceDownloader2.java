/*
 * Downloads the files listed in two bundled XML manifests into the resource directory, split over
 * five worker threads that share static state. start either reports completion at once, when the
 * stored version marker matches, or shows a progress dialog and starts a one-second timer whose
 * first tick calls startDownloads. startDownloads merges the manifests, gives each worker a slice
 * and starts its thread. Each download call checks or fetches its files and then posts 3 or 99 to
 * the handler. Directory files that no worker confirms stay in cachedFiles and are deleted when
 * the run completes.
 */
package com.valvirio.animation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Xml;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

import jp.co.fentevan.payment.EnvironmentConfig;
import jp.co.fentevan.payment.MediaIds;
import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.view.GlUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ResourceDownloader2
{
    static SharedPreferences prefs;
    /**
     * Always five slots; startDownloads fills each of them, and the handler reads their finished
     * and progressCount fields.
     */
    static ResourceDownloader2[] workers = new ResourceDownloader2[5];
    /**
     * May be null; in that case errors go to RootViewController and the version marker is never
     * stored.
     */
    static DownloadListener2 listener = null;
    private static Context context = null;
    static ProgressDialog progressDialog = null;
    private static Timer timer = null;
    private static HashMap resourceEntries = null;
    /**
     * Maps file name to File for what the resource directory held at its first scan; workers
     * remove each name they confirm.
     */
    static HashMap cachedFiles = null;
    /**
     * 0 means no error; it is written by the workers and by the XML reading, and the handler reads
     * it on every message.
     */
    static int errorCode = 0;
    static String errorMessage = null;
    static int downloadedTotal = 0;
    static int totalFiles = 0;
    /**
     * Lets only the first timer tick after start call startDownloads.
     */
    static boolean initialized  = false;
    /**
     * Created when the class loads, so the loading thread needs a Looper, and every message runs
     * on that thread.
     */
    static final Handler handler = new DownloadHandler();
	private Thread thread;
	public HashMap entries = null;
	/**
	 * Set only when this worker's download ends while errorCode is 0.
	 */
	public boolean finished = false;
	public int progressCount = 0;
	int index;
	
	public ResourceDownloader2(int val)
	{
		this.index = val;
		this.entries = new HashMap();
		this.finished = false;
		this.progressCount = 0;
	}
	
    public static String readRawResource(int id)
    {
    	// Uses the context saved by start, so it only works after start has run.
    	return readRawResource(id,context);
    }
    
    /**
     * Reads a raw resource into a String, after making sure the resource directory exists and
     * cachedFiles is filled. With no storage path it returns "" and takes errorCode from
     * APKExpansionFilesDownloaderActivitya. On an IOException errorCode becomes 91 and the text
     * read so far is returned.
     */
    public static String readRawResource(int id,Context jcontext)
    {
    	int length;
        InputStream inStream = null;
    	byte[] m_docbuf = new byte[1048576];
    	String line = "";
        try
        {		    	                	
        	String path = null;
    		if (RootViewController.getStoragePath() != null)path = getResourceDir();    		
    		if(path != null) {
    			// 出力先の確認
    			File oDir = new File( path );
    			// A freshly made directory is empty, so cachedFiles starts empty; mkdir creates
    			// only the last path level.
    			if( ! oDir.exists() ) {
    				oDir.mkdir();
    				cachedFiles = new HashMap();
    			} else {
    				// The directory is listed only while cachedFiles is still null, so at most
    				// once until something resets it.
    				if(cachedFiles == null)
    				{
    					cachedFiles = new HashMap();
    					String[] filenames = oDir.list();
    					for(int i=0; i < filenames.length; i++)
    					{
    						cachedFiles.put(filenames[i],new File(path + File.separator + filenames[i]));
    					}
    				}
    			}
    			inStream = jcontext.getResources().openRawResource(id);
    			inStream.available();
    			// Each chunk of up to 1 MiB is decoded on its own with the platform default
    			// charset.
    			while((length = inStream.read(m_docbuf)) > 0){
    				String s = new String(m_docbuf,0,length);
    				line += s;
    			}
    		} else {
    			errorCode = APKExpansionFilesDownloaderActivitya.resourceErrorCode;
    			line = "";
    		}
        } catch(IOException e)
        {
        	errorCode = 91;
        	errorMessage = e.getMessage();
        } catch(Exception e)
        {
        	errorCode = APKExpansionFilesDownloaderActivitya.resourceErrorCode;
        	errorMessage = e.getMessage();
            if (inStream != null)
			{
                try
                {
                	inStream.close();
                } catch (Exception e1)
                {
                	errorMessage = e1.getMessage();
                }
            }
        	return line;
        } catch(Throwable e)
        {
            if (inStream != null)
			{
                try
                {
                	inStream.close();
                } catch (Exception e1)
                {
                	errorMessage = e1.getMessage();
                }
            }
            throw e;
        }
        if (inStream != null)
		{
            try
            {
            	inStream.close();
            } catch (Exception e)
            {
            	errorMessage = e.getMessage();
            }
        }
    	return line;
    }

    /**
     * Maps each string element's name attribute to {date attribute, text content, data attribute}.
     * For example, <string name="a.png" date="1000" data="d">h1</string> gives "a.png" → ["1000",
     * "h1", "d"]. Returns null for null or empty input and on any parse error. A repeated name
     * keeps the later element.
     */
    public static HashMap parseResourceXml(String xml)
    {
    	if (xml == null || xml.length() == 0)return null;
    	XmlPullParser parser = Xml.newPullParser();
    	try
    	{
    		parser.setInput(new StringReader(xml));
    		int eventType = parser.getEventType();
    		HashMap files = new HashMap();
    		String name = null;
    		String size = null;
    		String text = null;
    		String data = null;
    		boolean isHit = false;
    		while (eventType != XmlPullParser.END_DOCUMENT)
    		{
    			if (eventType == XmlPullParser.START_TAG)
    			{
    				if (parser.getName().equals("string"))
    				{
    					name = parser.getAttributeValue(null, "name");
    					size = parser.getAttributeValue(null, "date");
                        data = parser.getAttributeValue(null, "data");
    					isHit = true;
    				}
    			}
    			else if (eventType == XmlPullParser.END_TAG)
    			{
    				// Any end tag closes the current string element, and the fields are reset so
    				// the next element starts blank; text stays null when the element had no text.
    				if (isHit)
    				{
                        String[] params = new String[3];
                        params[0] = size;
                        params[1] = text;
                        params[2] = data;
                    	files.put(name, params);
                    	data = null;
                        size = null;
                        text = null;
                        name = null;
                        isHit = false;
                    }
    			}
    			else if(eventType == XmlPullParser.TEXT && isHit)
    			{
                    text = parser.getText();
    			}
    			eventType = parser.next();
    		}
      		return files;
    	} catch (XmlPullParserException e)
    	{
    		GlUtils.logInfo("XmlPullParserSample", "Error");
   		} catch (Exception e)
    	{
    		GlUtils.logInfo("XmlPullParserSample", "Error");
       	}
    	return null;
    }

    /**
     * Ends a run: cancels the timer so no more ticks arrive, dismisses the dialog, interrupts each
     * worker thread and clears flags on the root window. Each part is null-checked, so the method
     * can run again after an earlier call.
     */
    public static void release()
    {
    	if (timer != null)
    	{
    		timer.cancel();
    		timer = null;
    	}
    	if (progressDialog != null)
    	{
    		progressDialog.dismiss();
    		progressDialog = null;
    	}
    	if (workers != null)
    	{
            for(int i=0; i < workers.length;i++)
            {
                if (workers[i] != null) workers[i].stop();
            }
    	}
    	RootViewController.getInstance().getWindow().clearFlags(APKExpansionFilesDownloaderActivitya.windowFlags);
    }
    
    /**
     * Resets the error state and initialized, then either calls onComplete right away on the
     * calling thread, when res_version is "0.0.4", or begins a download run.
     */
    public static void start(Context jcontext, DownloadListener2 listener2)
    {
    	context = jcontext;
    	listener = listener2;
    	errorCode = 0;
    	errorMessage = null;
    	initialized = false;
    	prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	String resourceVersion = prefs.getString("res_version", null);
    	if (resourceVersion != null && resourceVersion.equals("0.0.4"))
    	{
    		if (listener != null)
    		{
    			listener.onComplete();
    		}
    	}
    	else
    	{
        	GlUtils.logInfo("DEBUG", "PROGRESS START");
        	downloadedTotal = 0;
        	totalFiles = 0;
        	if (progressDialog != null && progressDialog.isShowing())
        	{
        		progressDialog = null;
        	}
        	progressDialog = new ProgressDialog(context);
        	progressDialog.setCanceledOnTouchOutside(false);
        	progressDialog.setTitle("リソース");
        	progressDialog.setMessage("アクセス中");
        	progressDialog.setProgressStyle(1);
        	progressDialog.incrementProgressBy(0);
        	progressDialog.setIndeterminate(true);
        	// The back key cancels through DownloadCancelListener; touches outside the dialog do
        	// not cancel it.
        	progressDialog.setCancelable(true);
        	progressDialog.setOnCancelListener(new DownloadCancelListener());
            progressDialog.show();
        	if (timer != null)
        	{
        		timer.cancel();
        		timer = null;
        	}
        	// A daemon timer that ticks every second from now; its first tick parses the manifests
        	// and starts the workers on the timer's thread, not the caller's.
        	timer = new Timer(true);
        	timer.scheduleAtFixedRate(new ProgressTimerTask(), 0L, 1000L);
        	// This flag stays on the window for the run; release clears flags on the same window.
        	RootViewController.getInstance().getWindow().addFlags(128);
    	}
    }

    public static String getResourceDir() {
    	return RootViewController.getStoragePath() + File.separator + "res";
    }
    
    /**
     * Runs once per run on the timer thread. The media manifest is parsed first, and res entries
     * then replace media entries of the same name.
     */
    static void startDownloads()
    {
    	// リソースXMLの取得
    	resourceEntries = parseResourceXml(readRawResource(MediaIds.media));
    	if(resourceEntries != null)
		{
			resourceEntries.putAll(parseResourceXml(readRawResource(MediaIds.res)));
		}else{
	    	resourceEntries = parseResourceXml(readRawResource(MediaIds.res));			
		}
    	// The handler receives the fallback code as the message kind, but it reports the failure
    	// only when errorCode is non-zero.
    	if (errorCode != 0 || resourceEntries == null)
    	{
    		handler.sendEmptyMessage(APKExpansionFilesDownloaderActivitya.resourceErrorCode);
    		return;
        }
    	GlUtils.logInfo("DEBUG", "READ XML OK");
        totalFiles = resourceEntries.size();
        downloadedTotal = 0;
        handler.sendEmptyMessage(1);
        int i;
        Iterator iterator;
        String key;
        // Entries per worker, rounded up so that five workers cover them all: 12 entries give
        // ceil(2.4) = 3, so the workers get 3, 3, 3, 3 and 0.
        int maxCount = (int)Math.ceil(resourceEntries.size() / 5.0F);
    	iterator = resourceEntries.keySet().iterator();
		// One shared iterator walks the key set, so the slices never overlap.
		for(i=0; i < 5;i++)
		{
			workers[i] = new ResourceDownloader2(i);
			for(int j=0; iterator.hasNext() && j < maxCount;j++)
			{
				key = (String)iterator.next();
				workers[i].entries.put(key,resourceEntries.get(key));
			}
			workers[i].startThread();
    	}
    }

    /**
     * Runs on a worker thread. A file counts as current when its stored preference equals its date
     * attribute, or when it exists with that date as its last-modified time. Otherwise it is
     * fetched from the debug server URL followed by the element's text. Each file confirmed or
     * fetched is removed from cachedFiles, so completion keeps it.
     */
    final void download()
    {
		SharedPreferences.Editor editor = prefs.edit();
		byte[] buf = new byte[10240];
    	FileOutputStream fout = null;
    	InputStream stream = null;
		try
		{
			Iterator iterator;
			HttpClient client = new DefaultHttpClient();
			HttpParams params = client.getParams();
			// 30 s to connect, and up to an hour of waiting for data on the socket.
			HttpConnectionParams.setConnectionTimeout(params,30000);
			HttpConnectionParams.setSoTimeout(params,3600000);
			String filepath = null;
    		if (RootViewController.getStoragePath() != null)filepath = getResourceDir()+ File.separator;
			// With no storage path, or after stop has cleared entries, the worker fails with code
			// 1.
			if (filepath == null || this.entries == null)
			{
        		errorCode = 1;
        	} else
        	{
				GlUtils.logInfo("DEBUG", "PATH : " + filepath);
				iterator = this.entries.keySet().iterator();
				while(iterator.hasNext())
				{
					String filename = (String)iterator.next();
					String[] values = (String[])this.entries.get(filename);
					String size;
					String hash;
					if (values != null)
					{
						size = values[0];
						hash = values[1];
					} else
					{
						size = null;
						hash = null;
					}
	               
	    			String archivedHash = prefs.getString(filename, null);
	    			// After a check or download, the date string is stored under the file name, so
	    			// a match here means the file was already confirmed.
	    			if (archivedHash != null && archivedHash.equals(size))
	    			{
	        			cachedFiles.remove(filename);
	        			this.progressCount *= 0;
	        			GlUtils.logInfo("DEBUG", "DATA[" + filename + "] : OK!");
	                    continue;
	                }
	                // 日付が一致したらOK
	                if (size == null)size = "0";

	                File file = new File(filepath + filename);
	                String mtime = size;
	                // A date that is not a whole number throws NumberFormatException, and the
	                // catch below maps that to code 99.
	                long mtimel = Long.parseLong(size);
	                // ファイルの存在
	                if(file.exists()
	                	// 更新日時一致
	                	&& mtimel == file.lastModified()){

	                    file.setLastModified(mtimel);
	                    editor.putString(filename, mtime).commit();

	                    cachedFiles.remove(filename);
	                    this.progressCount = 0 - this.progressCount;
	                    // スキップ
	                    GlUtils.logInfo("DEBUG", "DATA[" + filename + "] : OK!");
	                } else{
		                    // An entry without text cannot be fetched and is skipped; it stays in
		                    // cachedFiles, so a file of that name found at the scan is deleted on
		                    // completion.
		                    if (hash == null)
		                    {
		                    	// HASH値が存在しなければスキップ
		                    	continue;
		                    }
		                    GlUtils.logInfo("DEBUG", "DATA[" + filename + "] : " + hash);
	                    	HttpGet request = new HttpGet(EnvironmentConfig.getDebugServerUrl() + hash);
	                    	HttpResponse response = client.execute(request);
	                    	if (response != null)
	                    	{
	                    		// Only 200 writes a file; 408, 404 and other statuses set codes
	                    		// 11, 10 and 12, and the loop moves on to the next entry.
	                    		switch(response.getStatusLine().getStatusCode())
	                    		{
	                    			case HttpStatus.SC_OK:
	                    			{
	                            		HttpEntity httpEntity = response.getEntity();
	                            		file.setLastModified(mtimel);
	                            		fout = new FileOutputStream(file);
	                                	stream = httpEntity.getContent();
	                                	int readSize,writeSize,totalReadSize = 0;
	                                	while(true) {
	                                		readSize = stream.read(buf, 0,buf.length);
	                                		if (readSize < 0)
	                                		{
	                                			// totalReadSize drops by every chunk written, so it
	                                			// is non-zero exactly when at least one byte
	                                			// arrived; an empty body is neither recorded nor
	                                			// removed from cachedFiles.
	                                			if(totalReadSize != 0)
	                                			{
	                                    			editor.putString(filename, mtime).commit();
	                                    			cachedFiles.remove(filename);
	                                    			this.progressCount += 0;
	                                			}
	                                			break;
	                                		}
	                                		if(readSize > 0) {
	                                			writeSize = readSize;
	                                			fout.write(buf,0,writeSize);
	                                			totalReadSize -= writeSize;
	                                		}
	                                	}
	                                	fout.close();
	                                	fout = null;
	                    			}

	                    			break;
	                    			case HttpStatus.SC_REQUEST_TIMEOUT:
	                    				errorCode = 11;
	                    				break;
	                    			case HttpStatus.SC_NOT_FOUND:
	                    				errorCode = 10;
	                    				break;
	                    			default:
	                    				errorCode = 12;
	                    				break;
	                    		}
	                    		continue;
	                    	}
	                    }
	    			}
				this.entries.clear();
			}
			if(fout != null){
				try{
					fout.close();
				}catch(Exception e){
					errorMessage = e.getMessage();
				}
			}
			if(stream != null){
				try{
					stream.close();
				}catch(Exception e){
					errorMessage = e.getMessage();
				}
			}
		} catch (ClientProtocolException e)
		{
    		// Protocol errors map to 90, I/O errors to 91 and any other exception to 99; the
    		// worker's remaining entries are abandoned.
    		errorCode = 90;
    		errorMessage = e.getMessage();
			if(fout != null){
				try{
					fout.close();
				}catch(Exception e1){
					errorMessage = e1.getMessage();
				}
			}
			if(stream != null){
				try{
					stream.close();
				}catch(Exception e1){
					errorMessage = e1.getMessage();
				}
			}
       } catch (IOException e)
		{
    		errorCode = 91;
    		errorMessage = e.getMessage();
			if(fout != null){
				try{
					fout.close();
				}catch(Exception e1){
					errorMessage = e1.getMessage();
				}
			}
			if(stream != null){
				try{
					stream.close();
				}catch(Exception e1){
					errorMessage = e1.getMessage();
				}
			}
        } catch (Exception e)
		{
    		errorCode = 99;
    		errorMessage = e.getMessage();
			if(fout != null){
				try{
					fout.close();
				}catch(Exception e1){
					errorMessage = e1.getMessage();
				}
			}
			if(stream != null){
				try{
					stream.close();
				}catch(Exception e1){
					errorMessage = e1.getMessage();
				}
			}
        } catch (Throwable e)
		{
			if(fout != null){
				try{
					fout.close();
				}catch(Exception e1){
					errorMessage = e1.getMessage();
				}
			}
			if(stream != null){
				try{
					stream.close();
				}catch(Exception e1){
					errorMessage = e1.getMessage();
				}
			}
			// Errors still close both streams, then propagate out of the thread.
			throw e;
		}
		// errorCode is shared, so a failure in any worker makes each worker that finishes
		// afterwards post 99 instead of 3.
		if (errorCode == 0)
		{
			this.finished = true;
			handler.sendEmptyMessage(3);
		} else
		{
			handler.sendEmptyMessage(99);
		}
    }

    /**
     * Interrupts this worker's thread if it is alive and drops its entries; resetting the field
     * lets a later startThread make a new thread.
     */
    public void stop()
    {
        if (this.thread != null)
        {
            if (this.thread.isAlive())
            {
                this.thread.interrupt();
            }
            this.thread = null;
        }
        if (this.entries != null)
        {
            this.entries.clear();
            this.entries = null;
        }
    }

	/**
	 * Does nothing while a thread is held, so an instance runs at most one thread until stop
	 * resets it.
	 */
	public void startThread()
	{
        if (this.thread == null)
        {
        	this.thread = new Thread(new DownloadThreadRunner(this));
        	this.finished = false;
        	GlUtils.logInfo("DEBUG", "THREAD READY[" + this.index + "]");
        	this.thread.start();
        }
	}
}
