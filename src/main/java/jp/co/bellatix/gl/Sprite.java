/*
 * One quad inside a SpriteBatch, written into the batch's shared vertices array from spriteOffset
 * as four vertices of eight floats each (x, y, u, v, r, g, b, a). initVertices writes the full
 * layout once. On each frame SpriteBatch calls advanceAnimation and then updateVertices, which
 * combines the placement matrix, the animation frame matrices and the parent matrix and rewrites
 * only positions and alpha. During that update the batch's modelMatrix serves as scratch space.
 */
package jp.co.bellatix.gl;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.Matrix;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityConstants;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.bellatix.view.GlUtils;

/**
 * Spriteの実体。
 */
public class Sprite {
	final int spriteOffset;
	final float red;
	final float green;
	final float blue;

	final SpriteBatch batch;

	private PointF position;
	
	IntSize size = new IntSize();
	Rect bounds = new Rect();

	GLAnimation animation;
	/**
	 * One identity-initialised matrix per animation child, passed to applyTransform on each update
	 * and multiplied together in list order.
	 */
	ArrayList frames;

	/**
	 * Placement matrix, a translation to the top-left of the rect given to setBounds.
	 */
	float[] modelMatrix = new float[APKExpansionFilesDownloaderActivityConstants.MATRIX_SIZE];
	float[] transformedMatrix = new float[APKExpansionFilesDownloaderActivityConstants.MATRIX_SIZE];
	float[] combinedMatrix = new float[APKExpansionFilesDownloaderActivityConstants.MATRIX_SIZE];
	
	/**
	 * Each corner's local position as a homogeneous vector (x, y, 0, 1), set by initVertices and
	 * multiplied by transformedMatrix to get the drawn corner.
	 */
	float[][] uvCoords = {
			new float[]{0.0f, 0.0f, 0.0f, 1.0f},
			new float[]{0.0f, 0.0f, 0.0f, 1.0f},
			new float[]{0.0f, 0.0f, 0.0f, 1.0f},
			new float[]{0.0f, 0.0f, 0.0f, 1.0f},
	};
	float[] tempVector = new float[] { 0.0f, 0.0f, 0.0f, 0.0f };
	RectF uvRect = new RectF(0.0f, 0.0f, 1.0f, 1.0f);

	/**
	 * コンストラクタ。
	 * 
	 * @param batch
	 * @param bounds 表示座標
	 * @param spriteOffset
	 * @param color 
	 */
	public Sprite(SpriteBatch batch, Rect bounds, int spriteOffset, int color) {
		super();

		this.batch = batch;
		position = new PointF(0, 0);
		
		// 初期設定
		setBounds(bounds);

		this.spriteOffset = spriteOffset;

		// Unpacks 0xRRGGBB into 0..1 floats; the top byte is ignored and vertex alpha starts at 1.
		// Example: 0xFF8040 gives red 1.0, green about 0.502 and blue about 0.251.
		red = ((color >> 16) & 0xFF) / 255f;
		green = ((color >> 8) & 0xFF) / 255f;
		blue = (color & 0xFF) / 255f;
	}

	/**
	 * Animation更新処理
	 * 
	 * @param delta
	 */
	void advanceAnimation(long delta) {
		if (animation != null) {
			animation.update(delta);
		}
	}
	
	// ---------------------------------------------------
	// method setAnimation
	// 機能 ：アニメーションのセット
	// 引数 ：アニメーション、開始時刻
	// 戻値 ：なし
	// ---------------------------------------------------
	void setAnimation(GLAnimation animation, long startTime) {
		// A null or already started animation is ignored, and any current animation is kept.
		if (animation != null && !animation.hasStarted()) {
			this.animation = animation;
			this.animation.setStartTime(startTime);

			frames = new ArrayList(this.animation.getChildCount());
			for (int idx = 0; idx < this.animation.getChildCount(); idx++) { 
				float[] data = new float[APKExpansionFilesDownloaderActivityConstants.MATRIX_SIZE];
				FloatBuffer buffer = FloatBuffer.wrap(data);
				Matrix.setIdentityM(data, 0);
				
				frames.add(buffer);
			}
		} 
	}

	/**
	 * 座標と色を反映させたVertex情報を構築する。
	 */
	public void initVertices() {
		float[] vertices = batch.vertices;

		// Each sprite needs 32 floats starting at spriteOffset; a null or short array is reported
		// through GlUtils.throwRuntime.
		if (vertices == null || spriteOffset + 32 > vertices.length) {
			GlUtils.throwRuntime("GLSpriteBatch", "init4VertexPoints error.");
		}

		// １つのSpriteの4点描画用４頂点を設定
		vertices[spriteOffset + 0] = 0.0f;							// v0[x座標]
		vertices[spriteOffset + 1] = 0.0f;							// v0[y座標]
		vertices[spriteOffset + 2] = (float) uvRect.left;		// v0[tx座標]
		vertices[spriteOffset + 3] = (float) uvRect.top;		// v0[ty座標]
		vertices[spriteOffset + 4] = red;			// r
		vertices[spriteOffset + 5] = green;			// g
		vertices[spriteOffset + 6] = blue;			// b
		vertices[spriteOffset + 7] = 1.0f;			// a
		uvCoords[0][0] = 0;
		uvCoords[0][1] = 0;

		vertices[spriteOffset + 8] = 0.0f;				// v1[x座標]
		vertices[spriteOffset + 9] = (bounds.height());							// v1[y座標]
		vertices[spriteOffset + 10] = (float) uvRect.left;		// v1[tx座標]
		vertices[spriteOffset + 11] = (float) uvRect.bottom;	// v1[ty座標]
		vertices[spriteOffset + 12] = red;			// r
		vertices[spriteOffset + 13] = green;			// g
		vertices[spriteOffset + 14] = blue;			// b
		vertices[spriteOffset + 15] = 1.0f;			// a
		uvCoords[1][0] = 0;
		uvCoords[1][1] = bounds.height();

		vertices[spriteOffset + 16] = (bounds.width());							// v2[x座標]
		vertices[spriteOffset + 17] = 0.0f;							// v2[y座標]
		vertices[spriteOffset + 18] = (float) uvRect.right;		// v2[tx座標]
		vertices[spriteOffset + 19] = (float) uvRect.top;		// v2[ty座標]
		vertices[spriteOffset + 20] = red;			// r
		vertices[spriteOffset + 21] = green;			// g
		vertices[spriteOffset + 22] = blue;			// b
		vertices[spriteOffset + 23] = 1.0f;			// a
		uvCoords[2][0] = bounds.width();
		uvCoords[2][1] = 0;

		vertices[spriteOffset + 24] = bounds.width();							// v3[x座標]
		vertices[spriteOffset + 25] = bounds.height();							// v3[y座標]
		vertices[spriteOffset + 26] = (float) uvRect.right;		// v3[tx座標]
		vertices[spriteOffset + 27] = (float) uvRect.bottom;	// v3[ty座標]
		vertices[spriteOffset + 28] = red;			// r
		vertices[spriteOffset + 29] = green;			// g
		vertices[spriteOffset + 30] = blue;			// b
		vertices[spriteOffset + 31] = 1.0f;			// a
		uvCoords[3][0] = bounds.width();
		uvCoords[3][1] = bounds.height();

	}

	/**
	 * 表示座標のセット。
	 * 
	 * @param rect
	 */
	public void setBounds(Rect rect) {
		// Splits the rect into a translation and an origin-based size: rect (10, 20, 50, 60) gives
		// a translation of (10, 20) and bounds (0, 0, 40, 40). A size change reaches the vertices
		// only after initVertices runs again.
		Matrix.setIdentityM(modelMatrix, 0);
	
		Matrix.translateM(modelMatrix, 0, rect.left, rect.top, 0.0f);
		position.x = rect.left;
		position.y = rect.top;
	
		bounds.set(0, 0, rect.width(), rect.height());
		size.setSize(bounds.width(), bounds.height());
	}

	/**
	 * 表示位置などの更新。
	 * 
	 * @param parentMatrix
	 * @param parentAlpha
	 */
	public void updateVertices(float[] parentMatrix, float parentAlpha) {
		float[] vertices = batch.vertices;
		if (vertices == null || spriteOffset + 32 > vertices.length) {
			GlUtils.throwRuntime("GLSpriteBatch", "update4VertexPoints error.");
		}
		
		Matrix.setIdentityM(combinedMatrix, 0);
		Matrix.setIdentityM(batch.modelMatrix, 0);
		
		if (animation != null) {
			animation.applyTransform(size, frames, 0);
			clearFinishedAnimation();
			// Multiplies the frame matrices in order, alternating the output between
			// combinedMatrix and batch.modelMatrix because multiplyMM must not write into one of
			// its own inputs. With frames A and B, combinedMatrix becomes A and then
			// batch.modelMatrix becomes A×B.
			Iterator it = frames.iterator();
			boolean toggle = false;
			while(it.hasNext()) {
				FloatBuffer buffer = (FloatBuffer)it.next();
				if (toggle) {
					Matrix.multiplyMM(batch.modelMatrix, 0, combinedMatrix, 0, buffer.array(), 0);
				}
				else {
					Matrix.multiplyMM(combinedMatrix, 0, batch.modelMatrix, 0, buffer.array(), 0);
				}
				toggle = !toggle;
			}
			// An even number of frames, including none after clearFinishedAnimation, leaves the
			// product in batch.modelMatrix, so it is copied back.
			if (!toggle) {
				for(int idx = 0; idx < batch.modelMatrix.length; idx++ ) {
					combinedMatrix[idx] = batch.modelMatrix[idx];
				}
			}
		}
		
		float alpha = parentAlpha;
		if (animation != null) {
			// The animation's getScale value also scales the written alpha.
			alpha *= animation.getScale();
		}
		 
		// マトリックスかけ
		if (parentMatrix == null) {
			Matrix.multiplyMM(transformedMatrix, 0, modelMatrix, 0, combinedMatrix, 0);
		}
		else {
			Matrix.multiplyMM(batch.modelMatrix, 0, modelMatrix, 0, combinedMatrix, 0);
			Matrix.multiplyMM(transformedMatrix, 0, parentMatrix, 0, batch.modelMatrix, 0);
		}

		// Only x, y and alpha are rewritten, while texture coordinates and RGB stay as
		// initVertices set them. At sprite offset 64, corner 2 is written at 80, 81 and 87.
		for (int idx = 0; idx < 4; idx++) {
			Matrix.multiplyMV(tempVector, 0, transformedMatrix, 0, uvCoords[idx], 0);

			int offset = spriteOffset + (8 * idx);
			vertices[offset] = tempVector[0];
			vertices[offset + 1] = tempVector[1];
			vertices[offset + 7] = alpha;
		}
	}

	// ---------------------------------------------------
	// method clearFinishedAnimation
	// 機能 ：効果終了しているアニメーションのクリア
	// 引数 ：なし
	// 戻値 ：なし
	// ---------------------------------------------------
	protected void clearFinishedAnimation() {
		if (animation != null) {
			// Drops the animation once isNotCancelled returns false; this also empties frames.
			if (!animation.isNotCancelled()) {
				stopAnimation();
			}
		}
	}

	/**
	 * アニメーションの停止。
	 */
	protected void stopAnimation() {
		animation = null;

		if (frames != null) {
			frames.clear();
		}
	}

	/**
	 * 自分の表示座標を作成して返す。
	 * 
	 * @return 自分が並んでいるSpriteListの親タイルマップに対する描画座標(原点を左上にしたシーン内座標)
	 */
	public Rect computeRect() {
		// Built from the position and size set by setBounds, with no animation transform applied,
		// so rect (10, 20, 50, 60) comes back unchanged.
		Rect rect = new Rect();
		
		rect.left = (int)position.x;
		rect.top = (int)position.y;

		rect.right = rect.left + size.getWidth();
		rect.bottom = rect.top + size.getHeight();
		
		return rect;
	}
	
	/**
	 * 自分の表示座標を作成して返す。
	 * 
	 * @return 自分が並んでいるSpriteListの親タイルマップに対する描画座標(原点を左上にしたシーン内座標)
	 */
	public Rect getRect() {
		return computeRect();
	}
	
	/**
	 * After this call modelMatrix and bounds are null, so the sprite can no longer be laid out or
	 * updated.
	 */
	public void release() {
		animation = null;
		bounds = null;
		modelMatrix = null;
        if (frames != null) {
        	frames.clear();
        	frames = null;
        }
	}
}
