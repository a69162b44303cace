/*
 * Loads images, ETC1 textures and raw bytes for named resources, preferring files in a versioned
 * patch directory on storage. Each loader goes through readCacheEntry or loadCacheEntry, which
 * maps the name through the "update_patch" preferences (written by savePatchValue, read by
 * getPatchedName), reads the file from getPatchDir, decrypts it unless it is read as stored, and
 * otherwise asks ResourceLoader. When that yields no bytes, the caller falls back to
 * ResourceUtil.readAssetBytes on the resolved path. Files are written by writeFileAsync on a
 * background thread and checked by deleteIfInvalid, which compares a trailing SHA-256 digest and
 * removes files that fail. getPatchDir shares the static DownloadManager.running flag, so
 * directory creation and cleanup happen only while that flag is false.
 */
package com.valvirio.config.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.ETC1Util;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.animation.ResourceUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;

import jp.co.fentevan.payment.EnvironmentConfig;
import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.Native.NativeMethod;
import jp.co.bellatix.view.GlUtils;
import jp.co.bellatix.view.ResourceLoader;

public class PatchManager{

	/**
	 * 画像読込
	 * @param strFileName	画像リソース名
	 * @param nReqWidth		幅
	 * @param nReqHeight	高さ
	 */
	public Bitmap loadScaledBitmap(String strFileName, int nReqWidth, int nReqHeight ){
		/*		strFileName はアプリ本体に含まれる場合とアセットダウンロードの場合が混在 ,最新パッチがDLリスト上にある場合はこれを上書きする		*/
		final CacheEntry entry = readCacheEntry(RootViewController.getAppContext(), strFileName);
		// A null entry.data means neither the patch directory nor ResourceLoader supplied bytes,
		// so the name is resolved and read through ResourceUtil instead.
		byte[] abyDat = entry.data;
		if ( abyDat == null ){
			//パスにフォルダ指定があるかどうか、
			//あるばあいは、フォルダチェックで、無い場合はシンプルファイル名チェック
			final String resolvedPath = ResourceUtil.resolveResourcePath(strFileName);
			abyDat = ResourceUtil.readAssetBytes(resolvedPath);			
		}
		// When both sources give nothing, the method returns null rather than throwing, so callers
		// must check the result.
		if( abyDat == null ) {
			return null;
		}

		Bitmap dstImage = null;

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 keeps no alpha channel and uses two bytes per pixel, so transparent areas of the
		// source lose their transparency.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		dstImage = BitmapFactory.decodeByteArray(abyDat, 0, abyDat.length, opt);
		
		if ( dstImage == null ){
			return null;
		}

		float nScaleX = 1.0f;
		float nScaleY = 1.0f;
		
		// Each axis is scaled by requested/actual size. For example, a 200x100 image asked for
		// 100x100 gets nScaleX 0.5 and nScaleY 1.0, so the aspect ratio is not kept.
		if(nReqWidth != dstImage.getWidth()){
			nScaleX = (float)nReqWidth/(float)dstImage.getWidth();
		}

		if(nReqHeight != dstImage.getHeight()){
			nScaleY = (float)nReqHeight/(float)dstImage.getHeight();
		}

		Matrix matrix = new Matrix();
		matrix.postScale(nScaleX,nScaleY);
		Bitmap image = null;
		// The final true enables filtering while the bitmap is scaled.
		image = Bitmap.createBitmap(dstImage, 0, 0, dstImage.getWidth(), dstImage.getHeight(), matrix, true);

		// createBitmap can return the source itself when no scaling is needed, so the source is
		// recycled only when a separate bitmap was made; recycling the returned one would hand the
		// caller an unusable bitmap.
		if(image != dstImage){
			dstImage.recycle();
			dstImage = null;
		}
		
		return image;
	}
	
	/**
	 * 画像読込
	 * @param strFileName	画像リソース名
	 * @param nReqWidth		幅
	 * @param nReqHeight	高さ
	 * @param nScale		精度
	 */
	public Bitmap loadScaledBitmapPrecise(String strFileName, int nReqWidth, int nReqHeight , int nScale){
		/*		strFileName はアプリ本体に含まれる場合とアセットダウンロードの場合が混在 ,最新パッチがDLリスト上にある場合はこれを上書きする		*/
		final CacheEntry entry = readCacheEntry(RootViewController.getAppContext(), strFileName);
		byte[] abyDat = entry.data;
		if ( abyDat == null ){
			//パスにフォルダ指定があるかどうか、
			//あるばあいは、フォルダチェックで、無い場合はシンプルファイル名チェック
			final String resolvedPath = ResourceUtil.resolveResourcePath(strFileName);
			abyDat = ResourceUtil.readAssetBytes(resolvedPath);
		}
		if( abyDat == null ) {
			return null;
		}
		
		Bitmap dstImage = null;

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		dstImage = BitmapFactory.decodeByteArray(abyDat, 0, abyDat.length, opt);

		if ( dstImage == null ){
			return null;
		}

		float nScaleX = 1.0f;
		float nScaleY = 1.0f;

		BigDecimal nReqW = new BigDecimal(nReqWidth);
		BigDecimal nReqH = new BigDecimal(nReqHeight);

		BigDecimal nDstW = new BigDecimal(dstImage.getWidth());
		BigDecimal nDstH = new BigDecimal(dstImage.getHeight());

		// Ratios are rounded to nScale decimal places, half up, before conversion to float. For
		// example, 200/300 gives 0.67 with nScale 2 and 0.667 with nScale 3.
		if(nReqWidth != dstImage.getWidth()){
			nScaleX = nReqW.divide(nDstW, nScale, 4 /*ROUND_HALF_UP*/).floatValue();
		}

		if(nReqHeight != dstImage.getHeight()){
			nScaleY = nReqH.divide(nDstH, nScale, 4 /*ROUND_HALF_UP*/).floatValue();
		}

		Matrix matrix = new Matrix();
		matrix.postScale(nScaleX,nScaleY);
		Bitmap image = null;
		image = Bitmap.createBitmap(dstImage, 0, 0, dstImage.getWidth(), dstImage.getHeight(), matrix, true);

		if(image != dstImage){
			dstImage.recycle();
			dstImage = null;
		}
		
		return image;
	}

	/**
	 * An empty extension selects the branch of loadCacheEntry that keeps the file name's own
	 * extension.
	 */
	final CacheEntry readCacheEntry(final Context context, final String fileName) {
		return loadCacheEntry(context, fileName, "");
	}	

	final CacheEntry loadCacheEntry( final Context context, final String fileName, final String ext){
		String strPath = "";
		// true: the file is read as is, false: it is decrypted after reading
		boolean plain = false;
		final CacheEntry entry = new CacheEntry(this);
		

		// With an extension, the renamed name is looked up in the patch map. A mapping to a
		// different name is read as stored under that name, while an unmapped name is read and
		// then decrypted.
		if(ext.length() > 0){
			final String fileNameOnExt = GlUtils.renameExtension(fileName, ext);
			strPath = getPatchedName(fileNameOnExt); 
			if (!fileNameOnExt.equals(strPath)){
				plain = true;
			} else {
				strPath = fileNameOnExt;
			}
			
		} else {
			// Without an extension, a name that maps to itself or has no mapping is read as
			// stored. A name mapped elsewhere is read from the original fileName and then
			// decrypted.
			strPath = getPatchedName(fileName);
			if (fileName.equals(strPath)){
				//key の値が自分自身だった場合
				plain = true;
			} else {
				strPath = fileName;
			}
		}
		
		try {
			// The path is built under getPatchDir, which may create the directory and set
			// DownloadManager.running as a side effect.
			final String strFullPath = getPatchDir(context) + File.separator + strPath;
			
			if (new File(strFullPath).exists()){
				final FileInputStream fileIn = new FileInputStream(strFullPath);
				// available() is taken as the whole file size. For an encrypted file no longer
				// than hashLength, length ends up <= 0, so data stays null.
				int length = fileIn.available();
				// Files read as stored keep their bytes; others are decrypted and flagged, so
				// callers can tell the two apart through decrypted. Their trailing SHA-256 digest
				// (see verifyChecksum) is not read.
				if (!plain){
					length -= APKExpansionFilesDownloaderActivitya.hashLength;
				}

				if (length > 0){
					entry.data = new byte[length];
					fileIn.read(entry.data, 0, length);
					fileIn.close();
					if(!plain){
						// The decrypted bytes replace the raw ones, and the decrypted flag is what
						// loadBytes later checks.
						entry.data = ResourceUtil.decryptAes(entry.data, NativeMethod.getString3());
						entry.decrypted = true;
					}
				} else {
					fileIn.close();
				}
			} else {
				entry.decrypted = false;
				// ResourceLoader is asked only when no patch file exists, and it gets the original
				// name and extension rather than the mapped one.
				entry.data = ResourceLoader.getInstance().loadBytes(fileName, ext);
			}
		} catch(final FileNotFoundException e){
			// Read errors are only logged; the entry is still returned, with data null unless it
			// was already set.
			GlUtils.logError("DLCaches", e);
		} catch(final IOException e){
			GlUtils.logError("DLCaches", e);
		}

		return entry;
	}


	// patch directory of the current app version
	public String getPatchDir(final Context context){
		int _newResidue = 0;
		// The patch number is the app version divided by 1000, then floored. For example, 2000500
		// gives 2000.5, floored to 2000, so the directory is "patch2000"; _newResidue adds 0.
		int _newVersion = (int)Math.floor( EnvironmentConfig.loadAppVersion( context ) / 1000.0F );
		
		int _newPatchVersion = _newResidue + _newVersion;

		String strPatch = RootViewController.getStoragePath() + File.separator + "patch" + _newPatchVersion;
		// Creation and cleanup run only while the static DownloadManager.running is false. This
		// method then sets it to true, so later calls only build the path while it stays true.
		if ( !DownloadManager.running ){
			File _path = null;
			_path = new File(strPatch);
			if ( !_path.exists() ){
				_path.mkdir();
				// Only when the directory is newly made and its number is exactly 2000 are
				// existing directories patch0 through patch1999 removed; n starts at 0 because
				// 2000 * 0 is 0.
				if ( _newPatchVersion == 2000 ){
					for ( int n = _newPatchVersion * 0 ; n < _newPatchVersion ; n++ ){
						String _strDeleteTargetPath = RootViewController.getStoragePath() + File.separator + "patch" + n;
						if ( new File(_strDeleteTargetPath).exists() ){
							// deleteRecursively does not wait for rm, so removal may still be
							// running when this method returns.
							new PatchManager().deleteRecursively(_strDeleteTargetPath);
						}
					}
				}
			}
			DownloadManager.running = true;
		}
		return strPatch;
	}

	/** 
	 * write 
	 */
	public void writeFileAsync(
			final Context context,
			final byte[] data, 
			String fileName){
		// Each call starts its own thread and returns at once. The array is handed over by
		// reference, so it must stay unchanged until the write ends, and writes to the same name
		// are not ordered.
		new Thread(
				new WriteFileTask(
						this,
						context,
						fileName,
						data
					)
				).start();
	}
	
	public void savePatchValue(String id, String val){
		final Context context = RootViewController.getAppContext();
		final SharedPreferences preferences = context.getSharedPreferences("update_patch", Context.MODE_PRIVATE);
		// commit writes synchronously, so the next getPatchedName call for id already returns val.
		preferences.edit().putString(id, val).commit();
	}

	/**
	 * The data is split into a body and a trailing digest of hashSize bytes, compared against the
	 * SHA-256 of the body; true when they match.
	 */
	public boolean verifyChecksum(byte[] data){
		final int hashSize = APKExpansionFilesDownloaderActivitya.hashLength;
		boolean result = false;

		if(data != null){
			final int bodyLength = data.length - hashSize;
			// Null data, or data no longer than hashSize, leaves no body and returns false.
			if(bodyLength > 0){
				final char[] hexBuffer = new char[hashSize];
				final byte[] body = Arrays.copyOf(data, bodyLength);
				// The trailing bytes pass through bytesToChars, are cut or zero-padded to hashSize
				// chars, then go back through charsToBytes. Arrays.equals also needs the result to
				// have the same length as the digest.
				final char[] hexTarget = Arrays.copyOf(ResourceUtil.bytesToChars(Arrays.copyOfRange(data, bodyLength, data.length)), hashSize);
				if(Arrays.equals(ResourceUtil.charsToBytes(hexTarget), Digests.sha256(body))){
					result = true;
				}
			}
		}

		return result;
	}

	public byte[] loadBytes(String fileName){
		byte[] result = null;

		CacheEntry entry = readCacheEntry(RootViewController.getAppContext(), fileName);
		byte[] abyDat = entry.data;
		if ( abyDat == null ){
			/* 		strFileName はアプリ本体に含まれる場合とアセットダウンロードの場合が混在 ,最新パッチがDLリスト上にある場合はこれを上書きする		*/
			//パスにフォルダ指定があるかどうか、
			//あるばあいは、フォルダチェックで、無い場合はシンプルファイル名チェック
			abyDat = ResourceUtil.readAssetBytes(ResourceUtil.resolveResourcePath(fileName));
		}

	    // When the entry reports decrypted, its bytes go through decryptAes again with the same
	    // key. If that returns null, the bytes are returned unchanged.
	    if(abyDat != null && entry.decrypted){
			result = ResourceUtil.decryptAes(abyDat, NativeMethod.getString3());
			if(result != null){
				return result;
			}
		}

		result = abyDat;
		return result;
	}

	/**
	 * Uses the same lookup as loadScaledBitmap but does no scaling; returns null when no bytes are
	 * found or decoding fails.
	 */
	public Bitmap loadBitmap(String fileName){
		Bitmap result = null;

		byte[] abyDat = readCacheEntry(RootViewController.getAppContext(), fileName).data;
		if ( abyDat == null ){
			//パスにフォルダ指定があるかどうか、
			//あるばあいは、フォルダチェックで、無い場合はシンプルファイル名チェック
			abyDat = ResourceUtil.readAssetBytes(ResourceUtil.resolveResourcePath(fileName));
		}

		if(abyDat != null){
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			result = BitmapFactory.decodeByteArray(abyDat, 0, abyDat.length, opt);
		}

		return result;
	}

	/** 
	 * check 
	 */
	public boolean deleteIfInvalid(final Context context, final String fileName){
		boolean result = false;

		// A null context or a null or empty name returns false without touching disk; a missing
		// file also returns false and deletes nothing.
		if(context==null) return false;
		if(fileName==null) return false;
		if(fileName.length() == 0) return false;
		
		String patchedFileName = getPatchedName(fileName);
		// getPatchDir here can create the directory and set the shared flag, just as it does for
		// loaders.
		String fullPath = getPatchDir(context) + File.separator + patchedFileName; 
		File f = new File(fullPath);

		if (f.exists()){
			FileInputStream fileIn = null;
			try {
				fileIn = new FileInputStream(f);
				int length = fileIn.available();
				// An empty file skips verification and stays false, so the finally block deletes
				// it.
				if (length > 0){
					byte[] data = new byte[length];
					fileIn.read(data, 0, length);
					result = verifyChecksum(data);
				}
			} catch(final FileNotFoundException e){
				e.printStackTrace();
			} catch(final IOException e){
				e.printStackTrace();
			} finally {
				try{
					if(fileIn!=null){
						fileIn.close();
					}
				} catch(IOException e){
					
				}
				// Deletion runs in finally on every false result, including open and read errors.
				if(!result){f.delete();}
			}
		}
		return result;
	} 

	
	public ETC1Util.ETC1Texture loadEtc1Texture(String fileName) throws IOException{
		ETC1Util.ETC1Texture result = null;
		
		// The "pkm" variant is tried first through the patch directory and ResourceLoader. Failing
		// that, the asset path of the .pkm name is tried, then that of the original name.
		byte[] abyDat = loadCacheEntry(RootViewController.getAppContext(), fileName, "pkm").data;
		if (abyDat == null){
			String _fileName = ResourceUtil.resolveResourcePath(GlUtils.renameExtension(fileName, "pkm"));
			if (_fileName == null) {
				//拡張子変更 失敗したのでpngのまま
				_fileName = ResourceUtil.resolveResourcePath(fileName);
			}
			if(_fileName==null){
				GlUtils.throwRuntime(DownloadManager.class.getSimpleName(),fileName + " not found.");
			} else {
				abyDat = ResourceUtil.readAssetBytes(_fileName);
			}
		}

		// Every failure is passed to GlUtils.throwRuntime, tagged with DownloadManager's class
		// name and carrying the file name in the message.
		if(abyDat == null){
			GlUtils.throwRuntime(DownloadManager.class.getSimpleName(),"data is null." + fileName);
		}

		// ETC1Util.createTexture reads the PKM header from the stream and throws IOException on
		// invalid data, which this method declares.
		result = ETC1Util.createTexture(new ByteArrayInputStream(abyDat));

		if(result==null){
			GlUtils.throwRuntime(DownloadManager.class.getSimpleName(),"ETC1Util.createTexture error." + fileName);
		}

		return result;
	}
	
	
	public String getPendingPath(final Context context, String _path) {
		// Calling getPatchDir here has the same directory and flag side effects.
		final String patchDir = getPatchDir(context);
		if (!(new File(patchDir + File.separator + _path).exists())){
			// An empty string is returned for missing files so callers can test length instead of
			// null.
			return "";
		}
		return patchDir + File.separator + _path;
	}

	public String getPatchedName(String fileName){
		final Context context = RootViewController.getAppContext();
		final SharedPreferences preferences = context.getSharedPreferences("update_patch", Context.MODE_PRIVATE);
		
		// With no stored mapping, the name maps to itself.
		String result = preferences.getString(fileName, null);
		
		return result == null ? fileName : result;
	}

	public Process deleteRecursively(String target){
		Process result = null;
		
		Runtime r = Runtime.getRuntime();
		// Passing the command as an array makes target a single argument with no shell parsing. On
		// a start failure the error is logged and null is returned.
		String[] _cmd = {"rm", "-R", target};
		try{
			result = r.exec(_cmd);
		} catch (IOException e) {
			GlUtils.logError(DownloadManager.class.getSimpleName(), e);
		}
		return result;
	}

	// pending patch path, the loader's own name, or the resolved asset path
	public String resolvePatchPath(String fileName){
		String patchedName = getPatchedName(fileName);
		// A non-empty pending path means the mapped file exists in the patch directory, and it
		// takes priority.
		String result = getPendingPath(RootViewController.getAppContext(), patchedName);
		if (result.length() == 0) {
			// Otherwise the mapped name is returned as is when ResourceLoader has it; only when it
			// does not is the name resolved through ResourceUtil.
			if (ResourceLoader.getInstance().hasResource(patchedName)) {
				result = patchedName;
			} else {
				result = null;
			}
		}
		return result == null ? ResourceUtil.resolveResourcePath(patchedName) : result;
	}
}
