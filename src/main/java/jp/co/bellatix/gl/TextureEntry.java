package jp.co.bellatix.gl;

import android.graphics.BitmapFactory;

import com.valvirio.config.dialog.TutorialLayout;

/**
 * Textureのエントリークラス
 **/
public class TextureEntry {
	/*メンバ変数 */
	/*テクスチャの幅高さを保持 */
	IntSize size;
	/*管理元のテクスチャマネージャ */
	final GLTextureManager owner;
	/*エントリーキー */
	String key;
	/*参照数 */
	Integer refCount;
	/*OpenglのテクスチャID */
	Integer textureId;
	/*リソース管理 */
	/*リソースファイルのリソースID */
	Integer resourceId;
	/*デコードオプション */
	BitmapFactory.Options decodeOptions;
	/*ファイル系管理 */
	/*ファイルのフルパス*/
	String filePath;
	/*InterFaceLayout管理 */
	/*イメージ取り込み元のレイアウト*/
	TutorialLayout layout;
	/*イメージ名称*/
	String layoutName;
	/*生成元の種類*/
	ImageSourceType sourceType;
	
	/**
	 * リソースコンストラクタ 
	 * @param resourceId リソースID
	 * @param decodeOptions デコードオプション
	 * @param refCount リソースカウンタ
	 * @param textureId OpenglのテクスチャID
	 * */
	public TextureEntry(GLTextureManager owner,Integer resourceId, BitmapFactory.Options decodeOptions,
			Integer refCount, Integer textureId, IntSize size) {
		this.owner = owner;
		this.refCount = refCount;
		this.textureId = textureId;
		this.size = size;
		// This matches the key loadFromResource builds: the resource id followed by the options'
		// toString.
		this.key = resourceId.toString() + decodeOptions.toString();
		// sourceType selects which loader restoreAllTextures calls to rebuild this entry.
		this.sourceType = ImageSourceType.CreateFrom_BitmapFactory;
		this.resourceId = resourceId;
		this.decodeOptions = decodeOptions;
	}
	/**
	 * InterfaceLayoutコンストラクタ
	 * @param filePath フルパス
	 * @param refCount 参照カウンタ
	 * @param textureId OpenglのテクスチャID
	 * @param layout InterfaceLayoutクラス
	 * @param layoutName レイアウト中の名称(キー)
	 * @param sourceType 生成元
	 * */
	public TextureEntry(GLTextureManager owner,String filePath,Integer refCount, Integer textureId,
			TutorialLayout layout, String layoutName, ImageSourceType sourceType, IntSize size){
		this.owner = owner;
		this.filePath = filePath;
		this.refCount = refCount;
		this.textureId = textureId;
		this.size = size;
		this.layout = layout;
		this.layoutName = layoutName;
		// Same form as the key in loadFromLayout: the file path followed by the layout name.
		this.key = filePath + layoutName;
		this.sourceType = sourceType;
	} 
	/**
	 * ファイルパスコンストラクタ
	 * @param filePath フルパス
	 * @param refCount 参照カウンタ
	 * @param textureId OpenglのテクスチャID
	 * */	
	public TextureEntry(GLTextureManager owner,String filePath,Integer refCount, Integer textureId, IntSize size){
		this.owner = owner;
		this.filePath = filePath;
		this.refCount = refCount;
		this.textureId = textureId;
		this.size = size;
		// This key appends the size's toString to the path. sourceType FilePath makes restore pick
		// a loader by the file extension.
		this.key = filePath+size.toString();
		this.sourceType = ImageSourceType.CreateFrom_FilePath;
	}
}
