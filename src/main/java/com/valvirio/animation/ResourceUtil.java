/*
 * Static helpers for an Android view layer that build FrameLayout parameters and rectangles,
 * hit-test points, and tear down view trees while releasing their bitmaps. Bare file names are
 * resolved to a downloaded copy under the storage res folder when a shared preference keyed by the
 * name exists, and to a bundled asset URL otherwise; both resolvers consult the shared cache
 * first. Byte helpers cover Java serialization of maps, AES/CBC with the IV stored in front of the
 * ciphertext, and gzip. Failures are logged and reported as null, an empty string or the unchanged
 * input, never thrown.
 */
package com.valvirio.animation;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirio.commu.friend.MaterialListView;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.ImageFrameView;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.TouchButton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.view.GlUtils;
import jp.co.bellatix.view.ResourceLoader;

public class ResourceUtil {
	//キャッシュ処理
    //まずはファイルの存在チェック用の保存を行う。
	private static ResourceCache cache = new ResourceCache();
	
	public static int randomInt() {
		// Math.random is below 1, so the result runs from 0 to 0x7fffffff - 1; for example 0.5
		// gives 1073741823.
		return (int) (0x7fffffff * Math.random());
	}
	
	public static int toArgbColor(float r, float g, float b, float a) {
		// Each channel is scaled from 0..1 to 0..255 and truncated, and anything above 1 clamps to
		// 255; for example r = 0.5 gives 127.
		return Color.argb((int) (a > 1.0f ? 0xff : 0xff * a), 
						  (int) (r > 1.0f ? 0xff : 0xff * r),
						  (int) (g > 1.0f ? 0xff : 0xff * g),
						  (int) (b > 1.0f ? 0xff : 0xff * b));
	}
	
	/**
	 * The view's layout params must be FrameLayout.LayoutParams or the cast throws; a null view or
	 * null params give an empty Rect at the origin.
	 */
	public static Rect getViewRect(View view) {
		LayoutParams param = null;
		int height = 0 ,width = 0 ,top = 0 ,left = 0;
		if (view != null) {
			param = (LayoutParams) view.getLayoutParams();
		}
		if (param != null) {
			// Margins give the origin and width and height give the extent, so margins 10,20 with
			// size 100x50 yield Rect(10, 20, 110, 70).
			left = param.leftMargin;
			top = param.topMargin;
			width = param.width;
			height = param.height;
		}
		return new Rect(left, top, left + width, top + height);
	}
	
	public static Rect getMarginRect(LayoutParams param) {
		if (param != null) {
			// The four margins are packed into the Rect fields, so right and bottom hold margins,
			// not edge coordinates.
			return new Rect(param.leftMargin, param.topMargin, param.rightMargin, param.bottomMargin);
		} else {
			return null;
		}
	}
	
	public static LayoutParams createLayoutParams(int x, int y, int w, int h) {
		LayoutParams param = new LayoutParams(w, h);
		// The margins record the start point and the end point, so (10, 20, 100, 50) sets margins
		// 10, 20, 110, 70 and a size of 100x50.
		param.setMargins(x, y, x + w, y + h);
		param.gravity = Gravity.LEFT;
		return param;
	}
	
	/**
	 * The rect's size becomes the width and height, and its four edges are copied into the
	 * margins; a null rect gives params that fill the parent.
	 */
	public static LayoutParams createLayoutParamsFromRect(Rect rectangle) {
		LayoutParams param;
		if (rectangle != null) {
			param = new LayoutParams(rectangle.width(), rectangle.height());
			param.gravity = Gravity.LEFT;
			param.setMargins(rectangle.left, rectangle.top, rectangle.right, rectangle.bottom);
		} else {
			param = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		return param;
	}
	
	//ファイル名をリソースパスに変換する。
	public static String resolveResourcePath(String path) {
		String toPath = null;
		// A cached entry wins outright; otherwise a null or empty path returns null without
		// touching the cache.
		if (cache.contains(path)) {
			toPath = cache.get(path);
		} else if (path != null && path.length() > 0) {
			Context context = RootViewController.getAppContext();
			int slashPos = path.lastIndexOf("/");
			// Only a leading slash is stripped; with no slash, substring(0) keeps the whole name,
			// and a name with an inner slash is kept as is.
			if (slashPos <= 0) {
				path = path.substring(slashPos + "/".length());
			}
			// Only the presence of this preference matters here; its stored value is not used
			// beyond the null check.
			String resVersion = PreferenceManager.getDefaultSharedPreferences(context).getString(path, null);
			if (resVersion != null && RootViewController.getStoragePath() != null) {
				// A downloaded copy needs both the preference and a storage path; for "a.png" this
				// yields storage path/res/a.png.
				toPath = RootViewController.getStoragePath() + File.separator + "res" + File.separator + path;
			} else {
				//asset内検索
				toPath = "file:///android_asset/" + path;
				AssetManager assetManager = RootViewController.getAppContext().getResources().getAssets();
				InputStream inputStream;
				try {
					// The stream is opened and closed only to probe that the asset exists; a
					// missing asset throws IOException, and the result becomes the empty string.
					inputStream = assetManager.open(path);
					inputStream.close();
				} catch (IOException e) {
					toPath = "";
				}
			}
			if (toPath != null) {
				//キャッシュ保存
				cache.put(path, toPath);
			}
		}
		return toPath;
	}

	/**
	 * Reads one serialized object and casts it to HashMap, so any other top-level type throws
	 * ClassCastException; a corrupt stream, an I/O error or an unknown class is logged and yields
	 * null.
	 */
	public static HashMap deserializeMap(byte[] data) {
		HashMap loadedMap = null;
		try {
			ByteArrayInputStream is = new ByteArrayInputStream(data);
			ObjectInputStream ois = new ObjectInputStream(is);
			loadedMap = (HashMap) ois.readObject();
			ois.close();
			is.close();			
		} catch (StreamCorruptedException e) {
			GlUtils.logError(GlUtils.class.getSimpleName(), e);
		} catch (IOException e) {
			GlUtils.logError(GlUtils.class.getSimpleName(), e);
		} catch (ClassNotFoundException e) {
			GlUtils.logError(GlUtils.class.getSimpleName(), e);
		}
		return loadedMap;
	}

	public static boolean isPointInRect(Rect r, PointF p) {
		// The comparisons are strict, so edge points fall outside: for Rect(0,0,10,10), point
		// (5,5) is inside and (0,5) is not. A null rect or point gives false.
		return r != null && p != null && p.x > r.left && p.x < r.right && p.y > r.top && p.y < r.bottom;
	}
	
	//引数mapをバイト列にシリアライズする。
	public static byte[] serializeMap(HashMap map) {
        byte[] data = null;
        try {
        	ByteArrayOutputStream bs = new ByteArrayOutputStream();
        	ObjectOutputStream os = new ObjectOutputStream(bs);
        	os.writeObject(map);
        	os.close();
        	bs.close();
        	// The bytes are read only after the ObjectOutputStream is closed, which flushes its
        	// buffered block data; on IOException the result stays null.
        	data = bs.toByteArray();
		} catch (FileNotFoundException e) {
			GlUtils.logError(GlUtils.class.getSimpleName(), e);
		} catch (IOException e) {
			GlUtils.logError(GlUtils.class.getSimpleName(), e);
		}
		return data;
	}

	/**
	 * 先頭にIVを付けたデータのAES復号化
	 * @param data 復号化するデータ
	 * @param androidAesCryptKey AES復号化に必要なパスワード
	 * @return 復号化したデータ
	 */
	public static byte[] decryptAes(byte[] data, String androidAesCryptKey) {
	    // Expects the layout that encryptAes produces, one cipher block of IV (16 bytes for AES)
	    // followed by ciphertext; a 48-byte input splits into a 16-byte IV and 32 bytes to
	    // decrypt.
	    try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			int blockSize = cipher.getBlockSize();
			byte[] ivBytes = new byte[blockSize];
			// Data shorter than one block makes arraycopy throw, and that exception is not among
			// the ones caught below.
			System.arraycopy(data, 0, ivBytes, 0, blockSize);
			
			IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
			SecretKeySpec secSpec;
			// The UTF-8 bytes of the key string are used directly as the AES key, so they must be
			// 16, 24 or 32 bytes long or init throws InvalidKeyException.
			secSpec = new SecretKeySpec(androidAesCryptKey.getBytes("UTF-8"), "AES");
			
			cipher.init(Cipher.DECRYPT_MODE, secSpec, ivSpec);
			byte[] extractdata = new byte[data.length - blockSize];
			System.arraycopy(data, blockSize, extractdata, 0, extractdata.length);
			return cipher.doFinal(extractdata);
		} catch (InvalidAlgorithmParameterException e1) {
			GlUtils.logError(GlUtils.class.getSimpleName(), e1);
		} catch (UnsupportedEncodingException e2) {
			GlUtils.logError(GlUtils.class.getSimpleName(), e2);
		} catch (NoSuchPaddingException e3) {
			GlUtils.logError(GlUtils.class.getSimpleName(), e3);
		} catch (NoSuchAlgorithmException e4) {
			GlUtils.logError(GlUtils.class.getSimpleName(), e4);
		} catch (InvalidKeyException e5) {
			GlUtils.logError(GlUtils.class.getSimpleName(), e5);
		} catch (IllegalBlockSizeException e6) {
			GlUtils.logError(GlUtils.class.getSimpleName(), e6);
		} catch (BadPaddingException e7) {
			GlUtils.logError(GlUtils.class.getSimpleName(), e7);
		}
		// When a crypto exception is caught, the input array itself is returned, not null.
		return data;
	}
	
	//char型からbyte型にキャストする。
	public static byte[] charsToBytes(char[] chars) {
		if (chars != null) {
			byte[] bytes = new byte[chars.length];
			for (int i = 0; i < chars.length; i++) {
				bytes[i] = (byte) chars[i];
			}
			return bytes;
		} else {
			return null;
		}
	}
	
	//sdカードのパスを取得する。
	public static String getSdCardPath() {
		boolean writable;
		// Returns the external storage path, or the literal marker "no mount" when that directory
		// is not writable, so callers must compare against that string rather than test for null.
		File exStrDir = Environment.getExternalStorageDirectory();
		String sdPath = exStrDir.getPath();
		GlUtils.logInfo(GlUtils.class.getSimpleName(), "SD PATH : " + sdPath);
		writable = exStrDir.canWrite();
		if (!writable) {
			sdPath = "no mount";
		}
		return sdPath;
	}

	//ファイル名を読み込み用のパスに変換する。
	public static String resolveAssetPath(String path) {
		// Like resolveResourcePath, a cached entry wins and a null or empty name gives null.
		if (cache.contains(path)) {
			return cache.get(path);
		}
		if (path == null || path.length() == 0) {
			return null;
		}
		
		String toPath = null;
		Context context = RootViewController.getAppContext();
		int slashPos = path.lastIndexOf("/");
		if (slashPos < 0) {
			//スラッシュなし
			path = path.substring(slashPos + "/".length());
		}
		
		String resVersion = PreferenceManager.getDefaultSharedPreferences(context).getString(path, null);
		// Without a downloaded copy, a name that ResourceLoader reports as not loadable is
		// returned bare; otherwise the asset URL is built and becomes null if a File with that
		// literal path exists.
		if (resVersion == null || RootViewController.getStoragePath() == null) {
			//asset内検索
			if (!ResourceLoader.getInstance().isLoadable(path)) {
				toPath = path;
			} else {
				toPath = "file:///android_asset/" + path;
				File f = new File(toPath);
				if (f.exists()) {
					toPath = null;
				}
			}
		} else {
			//resフォルダ内のパス
			toPath = RootViewController.getStoragePath() + File.separator + 
					 "res" + File.separator + path;
		}
		// A null result is not cached, so the lookup runs again on the next call.
		if (toPath != null) {
			//キャッシュ保存
			cache.put(path, toPath);
		}
		return toPath;
	}
	
	//ドロイドアプリ上のクラスから親を取得し排除する。
	public static void removeFromParent(View view) {
		// Nothing happens for a null view or a detached view; the parent must be a ViewGroup for
		// the cast.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
	}
	
	//アセットのURLから先頭のプレフィックスを取り除く。
	public static String stripAssetPrefix(String path) {
		if (path.indexOf("file:///android_asset/") == 0) {
			path = path.substring("file:///android_asset/".length());
		} else {
			path = null;
		}
		return path;
	}
	
	//第一階層を引数として全ての子点を削除する。
	public static void removeAllChildren(View viewId) {
		// The argument must be a ViewGroup; each subtree is emptied before its root is detached.
		if (viewId != null) {
			ViewGroup viewGroup = (ViewGroup) viewId;
			int nMax, i;
			nMax = viewGroup.getChildCount();
			// Walking from the last index down keeps the indices still to be visited valid as
			// children are removed.
			for (i = nMax - 1; i >= 0; i--) {
				View childView;
				childView = viewGroup.getChildAt(i);
				if (childView != null) {
					if (childView instanceof ViewGroup) {
						removeAllChildren((ViewGroup) childView);
					}

					// A MaterialListView still has its children's subtrees emptied, but the
					// children themselves stay attached.
					if (!viewGroup.getClass().equals(MaterialListView.class)) {
						viewGroup.removeView(childView);
					}
				}
			}
		}
	}
	
	//アセットのファイルをバイト列に読み込む。
	public static byte[] readAssetBytes(String assetUrl) {
		byte[] raw = null;
		// Accepts only asset URLs; plain names are turned into null by stripAssetPrefix. A null or
		// empty argument gives null without opening anything.
		if (assetUrl != null && assetUrl.length() != 0) {
			InputStream is = null;
			try {
				String path = stripAssetPrefix(assetUrl);
				if (path != null) {
					is = RootViewController.getAppContext().getResources().getAssets().open(path);
					if (is != null) {
						int fileSize = is.available();
						if (fileSize >= 0) {
							raw = new byte[fileSize];
							is.read(raw);
						}
					}
				}
			} catch (FileNotFoundException e1) {
				GlUtils.logError(DownloadManager.class.getSimpleName(), e1);
			} catch (IOException e2) {
				GlUtils.logError(DownloadManager.class.getSimpleName(), e2);
			} catch (Exception e3) {
				GlUtils.logError(DownloadManager.class.getSimpleName(), e3);
			} finally {
				// Closing happens in finally so the asset stream is released on both the success
				// and the error paths.
				if (is != null) {
					try {
						is.close();
					} catch (Exception e4) {
						System.out.println(e4);
					}
				}
			}
		}
		return raw;
	}
	
	/**
	 * byte型からchar型にキャストする。
	 * @param bytes バイト
	 * @return キャストした文字配列
	 */
	public static char[] bytesToChars(byte[] bytes) {
		if (bytes != null) {
			char[] chars = new char[bytes.length];
			for (int i = 0; i < bytes.length; i++) {
				chars[i] = (char) bytes[i];
			}
			return chars;
		} else {
			return null;
		}
	}
	
	/**
	 * UIにある画像ファイルのリソースを開放する。
	 * @param viewId 対象のView。
	 **/
	public static void recycleViewTree(View viewId) {
		// Works like removeAllChildren but releases image resources first: each child's subtree is
		// recycled, the child is then released by its type, its animation is cleared, and it is
		// detached unless the parent is a MaterialListView.
		if (viewId != null) {
			ViewGroup viewGroup = (ViewGroup) viewId;
			int nMax = viewGroup.getChildCount();
			int i;
			if (nMax > 0) {
				// The walk runs backwards so that removing a child does not shift the indices
				// still to be visited.
				for (i = nMax - 1; i >= 0; i--) {
					View childView = viewGroup.getChildAt(i);
					if (childView != null) {
						if (childView instanceof ViewGroup) {
							recycleViewTree((ViewGroup) childView);	
						}
						if (childView instanceof ImageSubView) {
							((ImageSubView) childView).release();
						} else if (childView instanceof TouchButton) {
							((TouchButton) childView).recycle();
						} else if (childView instanceof TextView) {
							//継承先がImageFrameViewの場合行う
							if (childView instanceof ImageFrameView) {
								((ImageFrameView) childView).recycleImage();
							// 継承先がImageViewの場合行う
							} else if (childView instanceof ImageView) {

								Drawable targetDrawable = ((ImageView) childView).
										getDrawable();

								// Only a BitmapDrawable exposes a Bitmap to recycle, and the
								// isRecycled check skips one already freed; other drawables are
								// just cleared below.
								if (targetDrawable != null
										&& targetDrawable instanceof BitmapDrawable) {
									Bitmap targetBitmap =
											((BitmapDrawable) targetDrawable).getBitmap();

									if (targetBitmap != null
											&& !targetBitmap.isRecycled()) {
										targetBitmap.recycle();
									}
								}
								((ImageView) childView).setImageBitmap(null);
								((ImageView) childView).setImageDrawable(null);
							}
						}

						// Clears any pending animation before the view is detached.
						childView.clearAnimation();

						if (!viewGroup.getClass().equals(MaterialListView.class)) {
							viewGroup.removeView(childView);
						}
					}
				}
			}
		}
	}
	
	/**
	 * データのAES暗号化する。
	 * @param data 暗号化する内容
	 * @param androidAesCryptKey 暗号化に必要なパスワード。
	 * @return 暗号化したデータ
	 **/
	public static byte[] encryptAes(byte[] data, String androidAesCryptKey) {
		try {
			SecretKeySpec secKeySpec = new SecretKeySpec(androidAesCryptKey.getBytes("UTF-8"), "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// No IV is passed, so the provider generates one, and the IV is stored in front of the
			// ciphertext where decryptAes reads it back.
			cipher.init(Cipher.ENCRYPT_MODE, secKeySpec);
			byte[] ivByte = cipher.getIV();
			byte[] cryptData = cipher.doFinal(data);
			// PKCS5 padding rounds up to the next 16-byte block, so a 20-byte input gives 32 bytes
			// of ciphertext and a 48-byte result with the IV.
			byte[] combined = new byte[ivByte.length + cryptData.length];
			System.arraycopy(ivByte, 0, combined, 0, ivByte.length);
			System.arraycopy(cryptData, 0, combined, ivByte.length, cryptData.length);
            return combined;
		} catch (UnsupportedEncodingException e1) {
			GlUtils.logError(GlUtils.class.getSimpleName(), e1);
		} catch (NoSuchPaddingException e2) {
			GlUtils.logError(GlUtils.class.getSimpleName(), e2);
		} catch (NoSuchAlgorithmException e3) {
			GlUtils.logError(GlUtils.class.getSimpleName(), e3);
		} catch (InvalidKeyException e4) {
			GlUtils.logError(GlUtils.class.getSimpleName(), e4);
		} catch (IllegalBlockSizeException e5) {
			GlUtils.logError(GlUtils.class.getSimpleName(), e5);
		} catch (BadPaddingException e6) {
			GlUtils.logError(GlUtils.class.getSimpleName(), e6);
		}
		// On a caught exception the plaintext input itself is returned.
		return data;
	}
	
	/**
	 * データのgzip圧縮する。
	 * @param data 圧縮するデータ。
	 * @return 圧縮したデータ。
	 **/
	public static byte[] gzipCompress(byte[] data) {
		// The input must not be null; an empty array is returned as the same array without
		// compressing.
		if (data.length != 0) {
			byte[] buffer = new byte[1024];
			byte[] compressed = null;
			int len = 0;
			try {
				ByteArrayInputStream is = new ByteArrayInputStream(data);
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				GZIPOutputStream out = new GZIPOutputStream(os);
				while((len = is.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				is.close();
				// Closing the GZIP stream writes the trailer, so the bytes are read only
				// afterwards; on IOException compressed stays null and null is returned.
				out.close();
				compressed = os.toByteArray();
			} catch (FileNotFoundException e1) {
				GlUtils.logError("Util", e1);
			} catch (IOException e2) {
				GlUtils.logError("Util", e2);
			}
			data = compressed;
		}
		return data;
	}
		
	/**
	 * gzip圧縮したデータを復元する。
	 * @param data 圧縮したデータ。
	 * @return 復元したデータ。
	 **/
	public static byte[] gzipDecompress(byte[] data) {
		byte[] output = null;
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream os = null;
		int len = 0;
		GZIPInputStream unzip = null;
		try {
			//圧縮データ読み込みの下準備。
			unzip = new GZIPInputStream(new ByteArrayInputStream(data));
			//書き込み用のストリームを準備。
			os = new ByteArrayOutputStream();
			//展開したデータを書き込みする。
			while((len = unzip.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			// Data is inflated through a 1 KB buffer until read returns -1, so output of any size
			// accumulates in os.
			output = os.toByteArray();
		} catch (IOException e) {
			//エラーメッセージを表示する。
			e.printStackTrace();
			System.err.println(LocalizedStrings.get("android_file_type_not_zip"));
		}
		//ストリームを閉じる。
		try {
			// The streams are closed in a separate try so that cleanup also runs when
			// decompression fails.
			if (unzip != null) {
				unzip.close();
			}
			if (os != null) {
				os.close();
			}
		} catch (IOException e) {
			//エラーメッセージを表示する。
			e.printStackTrace();
		}
		return output;
	}
	
}
