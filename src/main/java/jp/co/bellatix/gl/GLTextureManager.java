/*
 * Caches OpenGL ES textures under string keys built from their source: a resource id plus its
 * decode options, a layout file path plus an image name, or a file path or its pre-converted
 * variant. Repeated loads of the same source return the same texture object and raise a reference
 * count. On a cache miss, a loader decodes a Bitmap or ETC1 data, calls createTexture to reserve a
 * TextureIdPool slot and a GL name, uploads the pixels, then records the entry in entriesByKey and
 * the id-to-key pair in keyById. releaseTexture walks that mapping back and deletes the GL object
 * once no references remain. restoreAllTextures rebuilds every entry from its recorded source and
 * then notifies listeners; the begin/end opacity calls decide whether bitmaps are uploaded as-is
 * or converted by native code first.
 */
package jp.co.bellatix.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.ETC1;
import android.opengl.ETC1Util;
import android.opengl.ETC1Util.ETC1Texture;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.SparseArray;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.PatchManager;
import com.valvirio.config.dialog.TutorialLayout;

import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.opengles.GL10;

import jp.co.bellatix.Native.NativeMethod;
import jp.co.bellatix.view.GlUtils;
import jp.co.bellatix.view.ResourceLoader;

/**
 * Openglテクスチャの一元管理クラス
 * 参照数を管理してテクスチャの重複ロードを防ぐ
 * @see jp.co.bellatix.gl.TextureIdPool
 * @see jp.co.bellatix.gl.TextureEntry
 * @see jp.co.bellatix.Native.NativeMethod
 * */
public class GLTextureManager {
	/**
	 * Shared with TextureIdPool, which logs and reports errors under its owner's tag.
	 */
	final String logTag = getClass().getSimpleName();
	/*GlTexenv操作でオパシティモードの設定を取得 */
	private boolean opacityModeEnabled = false;
	/*glTextImageのピクセル配列 */
	private int pixelBuffer[] = new int[1048576];
	/*オパシティモード設定のqueue */
	private Queue<Boolean> opacityModeStack = new LinkedList<Boolean>();
	/*端末のバイトオーダー */
	private ByteOrder byteOrder = null;
	/*テクスチャIDの配列 */
	TextureIdPool textureIds;
	/*テクスチャの配列*/
	private HashMap<String,TextureEntry> entriesByKey;
	/*テクスチャキーの配列*/
	private SparseArray<String> keyById;
	/*リストアテクスチャキーの配列 */
	private SparseArray<String> savedKeyById;
	/*リストア後のコールバック */
	private HashMap<ChangeListener,ChangeListener> restoreListeners;
	/**コンストラクタ */
	public GLTextureManager() {
		//初期化
		textureIds = new TextureIdPool(this);
		// Keyed by the strings the load methods build, so a second load of an identical source
		// finds the existing entry and bumps its refCount instead of uploading again.
		entriesByKey = new HashMap<String,TextureEntry>();
		// Maps a GL texture name back to its entry key; releaseTexture and getKey(id, true) read
		// it, and restoreAllTextures rebuilds it.
		keyById = new SparseArray<String>();
		// Filled only by restoreAllTextures with the pre-restore id-to-key pairs, so code still
		// holding old ids can find their key through getKey(id, false).
		savedKeyById = new SparseArray<String>();
		// Each listener is stored as both key and value, so adding the same one twice keeps a
		// single entry and it is notified once per restore.
		restoreListeners = new HashMap<ChangeListener,ChangeListener>();
		//端末のバイトオーダーを取得
		byteOrder = ByteOrder.nativeOrder();
	}
	/**
	 * GLテクスチャ作成
	 * */
	private int createTexture(int minFilter, int magFilter, int wrapS, int wrapT){
		int textureObjectId = -1;
		// Pool slot reserved before glGenTextures; the generated name is written straight into the
		// pool's objectIds array at this index.
		int index = -1;
		try{
			//idの取得
			index = textureIds.allocate(-1);
			// getIds returns the pool's live array, so glGenTextures fills the reserved slot in
			// place.
			int[] objectIds = textureIds.getIds();
			//テクスチャデータを生成
			GLES20.glGenTextures(1, objectIds,index);
			textureObjectId = objectIds[index];
			// Zero is not a valid texture name, so it is treated as a generation failure.
			if(textureObjectId==0){
				throw new RuntimeException("glGenTextures error.");
			}
			//テクスチャをバインド
			GLES20.glBindTexture(APKExpansionFilesDownloaderActivitya.TEXTURE_TARGET, textureObjectId);
			//テクスチャフィルターの設定
			GLES20.glTexParameterf(APKExpansionFilesDownloaderActivitya.TEXTURE_TARGET,GL10.GL_TEXTURE_MIN_FILTER, minFilter);
			GLES20.glTexParameterf(APKExpansionFilesDownloaderActivitya.TEXTURE_TARGET,GL10.GL_TEXTURE_MAG_FILTER, magFilter);
			//テクスチャラップモードの設定
			GLES20.glTexParameterf(APKExpansionFilesDownloaderActivitya.TEXTURE_TARGET, GL10.GL_TEXTURE_WRAP_S, wrapS);
			GLES20.glTexParameterf(APKExpansionFilesDownloaderActivitya.TEXTURE_TARGET, GL10.GL_TEXTURE_WRAP_T, wrapT);
			
			// Reports any GL error from the bind or parameter calls before the name is recorded in
			// the pool.
			GlUtils.checkGlError(logTag);
			//作成テクスチャを保持
			textureIds.setId(index,textureObjectId);
		}
		catch(Exception e){
			// Any failure, including the zero-name case, is passed to GlUtils.throwRuntime with
			// its message.
			GlUtils.throwRuntime(logTag,e.getMessage());
		}
		return textureObjectId;
	}
	/**
	 * GLテクスチャ転送（bmp）
	 * @param bitmap
	 * @param minFilter
	 * @param magFilter
	 * @param wrapS
	 * @param wrapT
	 * @param pixelFormat
	 * @param key
	 * @return int TextureObjectID
	 * @see createTexture()
	 * */
	private int uploadBitmap(Bitmap bitmap, int minFilter, int magFilter, int wrapS, int wrapT,PixelFormat pixelFormat, String key){
		int textureId = createTexture(minFilter, magFilter, wrapS, wrapT);
		// Only positive names are uploaded to; -1 from createTexture skips the upload and is
		// returned unchanged.
		if(textureId>0){
			//透過モード指定だった場合
			if(this.opacityModeEnabled){
				// In opacity mode the bitmap goes to GL through GLUtils.texImage2D, which uses the
				// bitmap's own format, so the native conversion below is skipped.
				GLUtils.texImage2D(APKExpansionFilesDownloaderActivitya.TEXTURE_TARGET, 0, bitmap, 0);
			}
			else{
				// The shared buffer avoids an allocation per upload; it only ever grows.
				int[] buffer =  this.pixelBuffer;
				int length = (bitmap.getWidth()*bitmap.getHeight());
				// Example: a 2048x1024 bitmap needs 2097152 ints, over the initial 1048576, so a
				// new buffer of exactly that length replaces the old one and is kept for later
				// uploads.
				if(length>pixelBuffer.length){
					this.pixelBuffer = new int[length];
					buffer = this.pixelBuffer;
					GlUtils.logVerboseWith(logTag,"makeGLTexture pixel size is over 1024x1024. width:"+bitmap.getWidth()+"height:"+bitmap.getHeight());
				}
				// getPixels writes packed ARGB ints with a stride equal to the width into the
				// first length entries.
				bitmap.getPixels(buffer , 0 ,bitmap.getWidth(), 0 , 0 , bitmap.getWidth(), bitmap.getHeight());
				long start = System.currentTimeMillis();
				boolean isConvert = false;
				// Only ARGB_Bitmap data is converted, in place by native code, to the layout
				// GL_RGBA with GL_UNSIGNED_BYTE needs on this device's byte order; RGBA_BigEndian
				// and ABGR_LittleEndian data, chosen by loadFromFile for pre-converted files, is
				// uploaded as read.
				if( (this.byteOrder==ByteOrder.LITTLE_ENDIAN) && pixelFormat==PixelFormat.ARGB_Bitmap){
					//ARGB8888 をリトルエンディアン向けに変換
					NativeMethod.convertColorFormatLittleEndian(buffer, length);
					isConvert = true;
				}
				else if((this.byteOrder==ByteOrder.BIG_ENDIAN) && pixelFormat==PixelFormat.ARGB_Bitmap){
					//ARGB8888 をビッグエンディアン向けに変換
					NativeMethod.convertColorFormatBigEndian(buffer, length);
					isConvert = true;
				}
				// Timing is logged only when a conversion ran.
				if (isConvert) {
					long end = System.currentTimeMillis();
					long sa = end - start;
					GlUtils.logVerboseWith(logTag,"Pixel convert [width " + bitmap.getWidth() + " height " + bitmap.getHeight() + "] " + sa + " msec. " + key);
				}
				// IntBuffer.wrap shares the buffer; GL reads width*height texels, so leftover
				// entries from an earlier, larger bitmap are not read.
				GLES20.glTexImage2D(APKExpansionFilesDownloaderActivitya.TEXTURE_TARGET, 0, GL10.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, IntBuffer.wrap(buffer));			
			}
			//glerror出力
			GlUtils.checkGlError(logTag);
		}
		return textureId;
	}
	/**
	 * GLテクスチャ転送（pkm）
	 * @param texture
	 * @param minFilter
	 * @param magFilter
	 * @param wrapS
	 * @param wrapT
	 * @param key
	 * @return int TextureObjectID
	 * */
	private int uploadETC1(ETC1Texture texture,int minFilter, int magFilter, int wrapS, int wrapT,String key){
		//テクスチャデータが無ければ例外
		if(texture==null){
			// A null texture reaches throwRuntime before any GL object is created.
			GlUtils.throwRuntime(getClass().getSimpleName(),"texture is null.");
		}
		
		int textureId = createTexture(minFilter, magFilter, wrapS, wrapT);
		// ETC1 data is uploaded already compressed, with the buffer capacity as the image size, so
		// neither pixel conversion nor opacity mode applies.
		if(textureId!=0){
			//ETC1テクスチャを設定
			GLES20.glCompressedTexImage2D(APKExpansionFilesDownloaderActivitya.TEXTURE_TARGET, 0, ETC1.ETC1_RGB8_OES, texture.getWidth(), texture.getHeight(), 0, texture.getData().capacity(), texture.getData());
			//glerror出力
			GlUtils.checkGlError(logTag);
		}
		return textureId;
	}
    /**
     * リソースからテクスチャの作成を行う
     * @param context
     * @param resourceId リソースID
     * @param decodeOptions BMPのオプション情報
     * @param size Bitmapの情報格納用
     * */
	protected int loadFromResource(Context context, Integer resourceId, BitmapFactory.Options decodeOptions, IntSize size){
		int textureId = -1;
		try{
			if(resourceId==null||decodeOptions==null){
				throw new RuntimeException("loadTexture bitmap factory info is invalidate.");
			}
			//キーの作成
			String key = resourceId.toString()+decodeOptions.toString();
			// The key is the resource id text followed by the Options object's toString; two calls
			// share a texture only when these strings match.
			TextureEntry te = this.entriesByKey.get(key);
			//テクスチャデータ作成
			if(te==null||te.textureId.intValue()==-1){
				//ビットマップを生成
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, decodeOptions);
				if(bitmap==null){
					String msg = String.format("loadTexture resouceId %d is not found in drawable.",resourceId);
					throw new RuntimeException(msg);
				}
				if(size!=null){
					// The size reported is that of the decoded bitmap, after any scaling the
					// decode options apply.
					size.setSize(bitmap.getWidth(), bitmap.getHeight());
				}
				//テクスチャ作成
				textureId = uploadBitmap(bitmap, APKExpansionFilesDownloaderActivitya.TEXTURE_LINEAR, APKExpansionFilesDownloaderActivitya.TEXTURE_LINEAR,GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE,PixelFormat.ARGB_Bitmap,"");
				//エントリーの更新または新規登録
				if(te!=null&&te.textureId.intValue()==-1){
					// An entry left at -1 by restoreAllTextures is refilled in place, keeping its
					// refCount and source data.
					te.textureId = textureId;
				}
				else{
					// New entries start with one reference.
					te = new TextureEntry(this, resourceId, decodeOptions, 1, textureId, new IntSize(bitmap.getWidth(), bitmap.getHeight()));
					this.entriesByKey.put(key, te);
				}
				// The reverse mapping lets releaseTexture find this entry from the texture name
				// alone.
				this.keyById.put(textureId, key);
				//ビットマップ解放
				bitmap.recycle();
			}
			else{
				// Cache hit: no decode or GL work, only one more reference, which needs its own
				// matching releaseTexture.
				textureId = te.textureId;
				if(size!=null){
					size.setSize(te.size.getWidth(), te.size.getHeight());
				}
				te.refCount = te.refCount+1;
			}
		}
		catch(Exception e){
			GlUtils.throwRuntime(logTag,e.getMessage());
		}
		return textureId;
	}
    /**
     * ビットマップリソースからテクスチャ作成を行う
     * @param bitmap
     * @param isRecycle falseでテクスチャ作成後ビットマップの解放を行う
     * @return テクスチャID
     * */
	protected int loadBitmap(Bitmap bitmap, boolean isRecycle) {
		int textureId = -1;
		// With an empty key the texture never enters entriesByKey or keyById, so it is not
		// reference counted, restoreAllTextures does not recreate it, and the first releaseTexture
		// deletes it.
		String key ="";
		try{
			if(bitmap==null){
				throw new RuntimeException("loadTexture bitmap is null.");
			}
			textureId = uploadBitmap(bitmap, APKExpansionFilesDownloaderActivitya.TEXTURE_LINEAR, APKExpansionFilesDownloaderActivitya.TEXTURE_LINEAR,GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE,PixelFormat.ARGB_Bitmap, key);
			if(!isRecycle){
				bitmap.recycle();
			}
		}
		catch(Exception e){
			GlUtils.throwRuntime(logTag,e.getMessage());
		}
		return textureId;
	}
    /**
     * ファイル読み込みでテクスチャ作成(InterfaceLayoutVer)
     * @param layout InterfaceLayout
     * @param layoutName レイアウト中の名称
     * @param type 取り込んだ際の型名 Image / ImageSubView
     * @param contet 取得したファイルパスの格納先
     * @param size 返すImageのサイズ
     * @exception 見つかれなかった場合 RuntimeException
     * */
	protected int loadFromLayout(TutorialLayout layout, String layoutName, String type, StringBuffer contet, IntSize size){
		int textureId = -1;
		// Validation here throws directly and the method has no catch, unlike the other loaders.
		if(layout==null||layoutName==null||layoutName.equals("")){
			throw new RuntimeException("loadTexture InterfaceLayout ver error.");
		}
		// getContents supplies the file path; the literal text "null" is rejected as well as a
		// null reference.
		String filePath = layout.getContents(layoutName);
		if(filePath==null||filePath.equals("null")){
			throw new RuntimeException("loadTexture InterfaceLayout ver filepath is null.");
		}
		// The cache key is the file path followed by the layout name.
		String key = filePath+layoutName;
		TextureEntry te = this.entriesByKey.get(key);
		if(te!=null&&te.textureId!=-1){
			textureId = te.textureId;
			if(size!=null){
				size.setSize(te.size.getWidth(), te.size.getHeight());
			}
			te.refCount = te.refCount+1;
		}
		else{
			Bitmap bitmap;
			ImageSourceType sourceType;
			// type selects how the bitmap is obtained and sets sourceType, so restoreAllTextures
			// can repeat the same route.
			if(type.equals("Image")){
				bitmap = layout.loadBitmap(layoutName);
				sourceType = ImageSourceType.CreateFrom_InterfaceLayout_Image;
			}
			else if(type.equals("ImageSubView")){
				bitmap = ((ImageSubView)layout.createView(layoutName)).getImageBitmap();
				sourceType = ImageSourceType.CreateFrom_InterfaceLayout_ImageSubView;
			}
			else{
				throw new RuntimeException("loadTexture InterfaceLayout ver type select error.");
			}
			if(bitmap==null){
				String msg = String.format("loadTexture InterfaceLayout ver filePath %s is not found.",filePath);
				throw new RuntimeException(msg);
			}
			// contet receives the path only on a fresh load, not on a cache hit.
			if(contet!=null){
				contet.append(layout.getContents(layoutName));
			}
			if(size!=null){
				size.setSize(bitmap.getWidth(), bitmap.getHeight());
			}
			textureId = uploadBitmap(bitmap, APKExpansionFilesDownloaderActivitya.TEXTURE_LINEAR, APKExpansionFilesDownloaderActivitya.TEXTURE_LINEAR,GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE,PixelFormat.ARGB_Bitmap,"");
			if(te!=null&&te.textureId==-1){
				te.textureId = textureId;
			}
			else{
				te = new TextureEntry(this, filePath, 1, textureId, layout, layoutName, sourceType, new IntSize(bitmap.getWidth(), bitmap.getHeight()));
				this.entriesByKey.put(key, te);
			}
			this.keyById.put(textureId, key);
			bitmap.recycle();
		}
		return textureId;
	}
	/**
	 * テクスチャオブジェクトの検索
	 * @param key
	 * @return テクスチャオブジェクトのID 見つからない場合 -1
	 * */
	protected int findTextureId(String key) {
		int textureId = -1;
		if(key!=null){
			// Returns -1 for a null key, an unknown key, or an entry whose id was reset during a
			// restore.
			TextureEntry entry = this.entriesByKey.get(key);
			if(entry!=null){
				textureId = entry.textureId;
			}
		}
		return textureId;
	}
    /**
     * ファイル読み込みでテクスチャ作成(FilePathVer)
     * エンディアンに応じた変換済みファイル(.rgba/.abgr)があればそちらを読み込む、無ければ元のファイルを読み込む
     * @param filePath フルパス
     * @param size テクスチャサイズ
     * */
	protected int loadFromFile(String filePath, IntSize size) {
		int textureId = -1;
		try{
			if(filePath==null||filePath.equals("")){
				GlUtils.throwRuntime(getClass().getSimpleName(), "loadTexture filePath is invalidate."+filePath);
			}
			//エンディアンに応じた変換済みファイルを探す
			String key = filePath;
			// Example on a little-endian device: "a.png" is tried as "a.png.rgba"; if that exists,
			// it becomes the key and the format becomes RGBA_BigEndian, so no conversion runs;
			// otherwise the key falls back to "a.png" with native conversion. A path already
			// ending in rgba is tried unchanged.
			PixelFormat fmt = PixelFormat.ARGB_Bitmap;
			if(byteOrder==ByteOrder.LITTLE_ENDIAN){
				if(!GlUtils.getExtension(filePath).equals("rgba")){
					key = key+".rgba";
				}
				if(ResourceLoader.getInstance().exists(key)){
					fmt = PixelFormat.RGBA_BigEndian;
				}
				else{
					key = filePath;
				}
			}
			else{
				// Big-endian counterpart, which tries the .abgr variant instead.
				if(!GlUtils.getExtension(filePath).equals("abgr")){
					key = key+".abgr";
				}
				if(ResourceLoader.getInstance().exists(key)){
					fmt = PixelFormat.ABGR_LittleEndian;
				}
				else{
					key = filePath;
				}
			}
			// The key is the path actually opened, so a plain file and its converted variant are
			// cached as separate entries.
			TextureEntry te = this.entriesByKey.get(key);
			//エントリーが生きていて且つtextureIdが使用されている場合
			if(te!=null&&te.textureId!=-1){
				//filePathのテクスチャは使用中 IDを返す
				textureId = te.textureId;
				te.refCount = te.refCount+1;
				if(size!=null){
					size.setSize(te.size.getWidth(),te.size.getHeight());
				}
			}
			else{
				//ファイルを開く
				Bitmap bitmap = DownloadManager.loadBitmap(key);
				if(bitmap==null){
					String msg = String.format("loadTexture filePath %s is not found.",key);
					GlUtils.throwRuntime(getClass().getSimpleName(), msg);
				}
				//サイズの設定
				if((size.getWidth()==0)&&size.getHeight()==0){
					// Filled from the bitmap only when the caller passed 0x0; otherwise the
					// caller's size is kept and stored in the entry as given.
					size.setSize(bitmap.getWidth(), bitmap.getHeight());
				}
				//テクスチャ作成
				textureId = uploadBitmap(bitmap, APKExpansionFilesDownloaderActivitya.TEXTURE_LINEAR, APKExpansionFilesDownloaderActivitya.TEXTURE_LINEAR,GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE,fmt, key);
				if(te!=null&&te.textureId==-1){
					te.textureId = textureId;
				}
				else{
					// The caller's IntSize object itself is kept in the entry.
					te = new TextureEntry(this, key, 1, textureId, size);
					this.entriesByKey.put(key, te);
				}
				this.keyById.put(textureId, key);
				bitmap.recycle();
			}
		}
		catch (Exception e) {
			GlUtils.throwRuntime(logTag, e.getMessage());
		}
		return textureId;
	}
	/**
	 * テクスチャキーの取得
	 * @param textureId キーのテクスチャID
	 * @param isRegular trueで現在のキー、falseでリストア前のキー
	 * @return テクスチャキー
	 * */
	protected String getKey(int textureId,boolean isRegular) {
		// SparseArray.get returns null for an id it does not hold, so the result is null rather
		// than empty in that case.
		String name = "";
		if(isRegular){
			name = this.keyById.get(textureId);
		}else
		{
			name = this.savedKeyById.get(textureId);
		}
		return name;
	}
	/**
	 * 透過モード開始
	 **/
	public synchronized void beginOpacityMode(){
		// Only the first begin turns the mode on; nested begins are logged and add another
		// element, so the queue size acts as a nesting depth.
		if(this.opacityModeStack.size()==0){
			this.opacityModeEnabled = true;
		}
		else{
			GlUtils.logVerboseWith(logTag,"setGLTexOpacityModeBegin is already called.");
		}
		// Elements are only counted; their values are never read back.
		this.opacityModeStack.add(this.opacityModeEnabled);
	}
	/**
	 * 透過モード終了
	 **/
	public synchronized void endOpacityMode(){
		//キューが空ならnullを返す
		Boolean temp = this.opacityModeStack.poll();
		// An end with no matching begin is logged, and the mode stays off.
		if(temp==null){
			GlUtils.logVerboseWith(logTag,"setGLTexOpacityModeEnd call error.");
		}
		// The mode ends only once every begin is matched; for example begin, begin, end leaves one
		// element and the mode still on.
		if(opacityModeStack.size()==0){
			this.opacityModeEnabled = false;
		}
	}
	/**
	 * テクスチャ開放
	 * @param textureId
	 * */
	protected void releaseTexture(int textureId) {
		String key = this.keyById.get(textureId);
		// A name with no key, such as one from loadBitmap or createDefaultTexture, is deleted at
		// once.
		boolean isStillUsed = (key != null);
		if(key!=null){
			TextureEntry te = this.entriesByKey.get(key);
			if(te!=null){
				te.refCount = te.refCount-1;
				// On the last reference both mappings are dropped before the GL object is deleted.
				if(te.refCount<=0){
					isStillUsed = false;
					this.keyById.remove(textureId);
					this.entriesByKey.remove(key);
					String filePath = te.filePath;
					if(filePath!=null){
						filePath.length();
					}
				}
			}                         
		}
		if (!isStillUsed) {
			int[] textureObjectIds = textureIds.getIds();
			//textureIdsから除去
			int index = textureIds.freeId(textureId);
			if (index >= 0) {
				//使用してないので開放
				GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
				//glerror出力
				GlUtils.checkGlError(logTag);
			}
		}
	}
	/**
     * テクスチャの復帰
     **/
	protected void restoreAllTextures(Context context) {
		// Opacity mode is cleared first, so every reload takes the converted-pixel path.
		this.resetOpacityMode();
		// Nothing to restore when no slot was ever handed out; getUsedCount is the highest slot
		// index reached, not the live count.
		if (textureIds == null || textureIds.getUsedCount() == 0) {
			return;
		}
		Iterator<ChangeListener> it;
		// The old id-to-key pairs are copied before keyById is cleared, so pre-restore ids can
		// still be mapped through getKey(id, false).
		this.savedKeyById.clear();
		int n = 0;
		while (n < this.keyById.size()) {
			int textureId = this.keyById.keyAt(n);
			this.savedKeyById.append(textureId, this.keyById.get(textureId));
			n++;
		}
		// Both the pool and keyById are reset before reloading, so new names fill slots from 0 and
		// keyById ends up holding only new names.
		this.textureIds.initArrays();
		this.keyById.clear();
		for (String key : this.entriesByKey.keySet()) {
			TextureEntry te = this.entriesByKey.get(key);
			// With -1 each loader sees an entry that exists but is unloaded, so it refills this
			// entry in place, adds no map entry during the iteration, and leaves refCount
			// unchanged.
			te.textureId = -1;
			switch (te.sourceType)
			{
				case CreateFrom_InterfaceLayout_Image:
					te.textureId = this.loadFromLayout(te.layout, te.layoutName, "Image", null, null);
					GlUtils.logInfo(logTag, "CreateFrom_InterfaceLayout_Image " + te.layoutName);
					break;
				case CreateFrom_InterfaceLayout_ImageSubView:
					te.textureId = this.loadFromLayout(te.layout, te.layoutName, "ImageSubView", null, null);
					GlUtils.logInfo(logTag, "CreateFrom_InterfaceLayout_ImageSubView " + te.layoutName);
					break;
				case CreateFrom_FilePath:
					// Entries from loadETC1FromFile and loadFromFile share the CreateFrom_FilePath
					// type, so a ".pkm" in the path selects the loader.
					if (te.filePath.lastIndexOf(".pkm") != -1) {
						te.textureId = this.loadETC1FromFile(te.filePath, te.size);
					}
					else {
						te.textureId = this.loadFromFile(te.filePath, te.size);
					}
					GlUtils.logInfo(logTag, "CreateFrom_FilePath " + te.filePath);
					break;
				case CreateFrom_BitmapFactory:
					te.textureId = this.loadFromResource(context, te.resourceId, te.decodeOptions, null);
					GlUtils.logInfo(logTag, "CreateFrom_BitmapFactory " + te.resourceId);
					break;
				// Any other source type aborts the restore.
				default:
					throw new RuntimeException("restoreAllTexture error.");
			}
		}
		// Listeners run only after every entry has a new name, so they can look their textures up
		// again.
		it = this.restoreListeners.keySet().iterator();
		while (it.hasNext()) {
			it.next().onChanged(this);
		}
	}
	/**
	 * テクスチャリソースへのリスナー追加
	 * @param listener
	 * */
	public void addRestoreListener(ChangeListener listener) {
		// Null is ignored.
		if (listener != null) {
			this.restoreListeners.put(listener, listener);
		}
	}
	/**
     * ファイル読み込みでETC1テクスチャ作成(FilePathVer)
     * @param filePath フルパス
     * @param size テクスチャサイズ
     * */
	protected int loadETC1FromFile(String filePath, IntSize size) {
		int textureId = -1;
		ETC1Texture texture;
		TextureEntry te;
		try{
			if(filePath==null||filePath.equals("")){
				GlUtils.throwRuntime(getClass().getSimpleName(), "loadETC1Texture filePath is invalidate."+filePath);
			}
			//ETC1対応チェック
			if(!ETC1Util.isETC1Supported()){
				// Checked before any cache lookup.
				GlUtils.throwRuntime(getClass().getSimpleName(), "etc1 is not supported.");
			}
			// The cache key is the plain path, with no byte-order variant, since the data stays
			// compressed.
			te = this.entriesByKey.get(filePath);
			if(te==null||te.textureId==-1){
				//ファイルを開いてテクスチャ作成
				texture = new PatchManager().loadEtc1Texture(filePath);
				if(texture!=null){
					// Unlike the cache-hit branch, size must be non-null here and is always
					// overwritten with the file's dimensions.
					size.setSize(texture.getWidth(),texture.getHeight());
				}
				if(texture==null){
					String msg = String.format("loadTexture filePath %s is not found.",filePath);
					throw new RuntimeException(msg);
				}
				textureId = uploadETC1(texture, APKExpansionFilesDownloaderActivitya.TEXTURE_LINEAR, APKExpansionFilesDownloaderActivitya.TEXTURE_LINEAR,GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE,filePath);
				if(te!=null&&te.textureId==-1){
					te.textureId = textureId;
				}
				else{
					te = new TextureEntry(this, filePath, 1, textureId, size);
					this.entriesByKey.put(filePath, te);
				}
				this.keyById.put(textureId, filePath);
			}
			else{
				//エントリーが生きていて且つtextureIdが使用されている場合
				textureId = te.textureId;
				te.refCount = te.refCount+1;
				if(size!=null){
					size.setSize(te.size.getWidth(),te.size.getHeight());
				}
			}
		}
		catch (Exception e) {
			GlUtils.throwRuntime(logTag, e.getMessage());
		}
		return textureId;
	}
    /**
     * テクスチャリソースへのリスナー削除
     * @param listener
     * */
	public void removeRestoreListener(ChangeListener listener) {
		this.restoreListeners.remove(listener);
	}
    /**
     * テクスチャオパシティモード初期化
     * @see opacityModeEnabled
     * @see #beginOpacityMode()
     * */
	public synchronized void resetOpacityMode() {
		// The null branch covers calls made after destroy has dropped the queue.
		if (this.opacityModeStack != null) {
			this.opacityModeStack.clear();
			this.opacityModeEnabled = false;
		}
		else{
			this.opacityModeEnabled = false;
		}
	}
    /**
     * デフォルト設定でテクスチャ作成
     * @return テクスチャID
     * @see createTexture()
     * */
	protected int createDefaultTexture(){
		int minFilter = APKExpansionFilesDownloaderActivitya.TEXTURE_LINEAR;
		int magFilter = APKExpansionFilesDownloaderActivitya.TEXTURE_LINEAR;
		int wrapS = GL10.GL_CLAMP_TO_EDGE;
		int wrapT = GL10.GL_CLAMP_TO_EDGE;
		// The new texture is left bound with no image and has no key, so the first releaseTexture
		// on it deletes it.
		return createTexture(minFilter,magFilter,wrapS,wrapT);
	}
    /**
     * クラスの解放
     * */
	protected void destroy(){
		// A second destroy does nothing, since textureIds is set to null below.
		if(textureIds!=null){
			int [] textureObjectIds = this.textureIds.getIds();
			int count = this.textureIds.getUsedCount();
			int n = 0 ;
			while(n<count){
				int objectId = textureObjectIds[n];
				n++;
			}
			// Only this object's bookkeeping is cleared here; no glDeleteTextures call is made.
			this.textureIds.clear();
			this.textureIds = null;
			this.entriesByKey.clear();
			this.entriesByKey = null;
			this.keyById.clear();
			this.keyById = null;
			this.savedKeyById.clear();
			this.savedKeyById = null;
			this.restoreListeners.clear();
			this.restoreListeners = null;
			this.pixelBuffer = null;
			// resetOpacityMode runs while the queue still exists, clearing it and the flag before
			// the queue is dropped.
			this.resetOpacityMode();
			this.opacityModeStack = null;
		}
	}
	/**
	 *	ファイナライズ時のログ出力
	 * */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Logs the class name when the object is finalized.
		GlUtils.logNotice(getClass().getSimpleName());
	}
}
