/*
 * Holds the GL texture names created by GLTextureManager in two parallel structures indexed by
 * slot, a boxed list and a plain int array, with -1 marking an empty slot. allocate hands out a
 * slot, preferring indices returned by freeId over the next never-used index, and doubles both
 * structures through grow when the array is full. The owner then stores the GL name in that slot
 * with setId. freeId finds a name by linear search, marks its slot empty and queues the index for
 * reuse, while initArrays resets everything to 8192 empty slots.
 */
package jp.co.bellatix.gl;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.util.ArrayList;
import java.util.LinkedList;

import jp.co.bellatix.view.GlUtils;

/**Textureキー管理クラス **/
public class TextureIdPool {

	final GLTextureManager owner;
	/* 最大保持数 */
	public final int capacity;
	/*テクスチャID保持配列 */
	private ArrayList idList;
	/*テクスチャオブジェクトIDの配列 */
	public int[] objectIds;
	/*次に使う配列のインデックス */
	private int nextIndex;
	/*開放待ちキュー */
	private LinkedList freeIndices;
	/**
	 * コンストラクタ
	 * @param owner 管理元のテクスチャマネージャ
	 **/
	public TextureIdPool(GLTextureManager owner) {
		this.owner = owner;
		this.capacity = APKExpansionFilesDownloaderActivitya.TEXTURE_ID_CAPACITY;
		this.nextIndex = 0;
		this.freeIndices = new LinkedList();
		initArrays();
	}
	/**
	 * テクスチャID配列の初期化
	 * @see jp.co.bellatix.gl.GLTextureManager
	 **/
	public void initArrays(){
		// Both structures start with 8192 slots set to -1, and nextIndex and the free queue are
		// reset so allocation restarts at slot 0.
		this.idList = new ArrayList(8192);
		this.objectIds = new int[8192];
		this.nextIndex = 0;
		this.freeIndices = new LinkedList();
		int i = 0;
		while(i<8192){
			this.idList.add(-1);
			this.objectIds[i] = -1;
			i++;
		}
		
	}
	/**
	 * テクスチャIDのセット
	 * @see jp.co.bellatix.gl.GLTextureManager
	 **/
	public final void setId(int i, int texId) {
		if (this.idList != null && this.objectIds != null && i < this.objectIds.length) {
			this.idList.set(i, texId);
			this.objectIds[i] = texId;
		}
	}
	/**
	 * ID配列の配列を進める.
	 * @see jp.co.bellatix.gl.GLTextureManager
	 **/
	public final int allocate(int value) {
		int objId = -1;
		if (this.idList != null && this.objectIds != null) {
			//解放済みインデックスの使用
			if (this.freeIndices != null && this.freeIndices.size() > 0) {
				// Freed slots are reused first, oldest first, without advancing nextIndex.
				objId = (Integer)this.freeIndices.poll();
				this.idList.set(objId, value);
				this.objectIds[objId] = value;
			}
			else {
				// Example: after 8192 fresh allocations nextIndex is 8192, so grow doubles the
				// storage to 16384 slots and slot 8192 is handed out.
				if (this.nextIndex >= this.objectIds.length) {
					this.grow();
				}
				//未使用を抜き出し
				objId = this.nextIndex;
				this.idList.set(objId, value);
				this.objectIds[objId] = value;
				this.nextIndex++;
			}
		}
		else {
			GlUtils.throwRuntime(owner.logTag,"_texture_object_array is null.");
		}
		return objId;
	}
	/**
	 * テクスチャIDを解放する
	 * @param value テクスチャID
	 * @return インデックス
	 * @see jp.co.bellatix.gl.GLTextureManager
	 **/
	public final int freeId(int value) {
		int objId = -1;
		if (this.idList != null && this.objectIds != null) {
			// The int is autoboxed and matched by equals against every slot in turn, so the cost
			// is linear in the slot count.
			objId = this.idList.indexOf(value);
			if (objId >= 0) {
				this.idList.set(objId, -1);
				this.objectIds[objId] = -1;
				this.freeIndices.add(objId);
			}
		}
		return objId;
	}
	/**
	 * ID配列をクリア
	 * @see jp.co.bellatix.gl.GLTextureManager
	 **/
	public void clear() {
		this.idList.clear();
		this.idList = null;
		this.objectIds = null;
		this.freeIndices.clear();
		this.freeIndices = null;
	}
	/**
	 * 使用済みインデックス数
	 * @see jp.co.bellatix.gl.GLTextureManager
	 **/
	public final int getUsedCount() {
		// High-water mark of slots handed out since the last reset; freed slots still count.
		int capacity = this.nextIndex;
		return capacity;
	}
	/**
	 * 配列の取得
	 * @see jp.co.bellatix.gl.GLTextureManager
	 * */
	public final int[] getIds(){
		// Returns the live array so GL calls can write names into it; grow replaces it, so a
		// reference kept across an allocate can point to the old array.
		return this.objectIds;
	}
	/**
	 * 保持数を増やす
	 * @see jp.co.bellatix.gl.GLTextureManager
	 **/
	public void grow() {
		if (this.idList != null && this.objectIds != null) {
			int n;
			StopWatch watch = new StopWatch(owner.logTag,true);
			int oldLength = this.objectIds.length;
			// Old entries are copied to the same indices, so slot numbers already handed out stay
			// valid.
			int newLength = oldLength * 2;
			int[] newObjectIds = new int[newLength];
			ArrayList newIdList = new ArrayList(newLength);
			n = 0;
			while (n < newLength) {
				if (n < this.objectIds.length) {
					newIdList.add(this.idList.get(n));
					newObjectIds[n] = this.objectIds[n];
				}
				else {
					//空配列増量
					newIdList.add(-1);
					newObjectIds[n] = -1;
				}
				n++;
			}
			this.objectIds = newObjectIds;
			this.idList = newIdList;
			int newSize = newLength;
			GlUtils.logVerboseWith(owner.logTag,"resizeList current max size : " + newSize);
			watch.end("resizeList");
		}
	}
}
