/*
 * Draws up to maxSprites textured, tinted quads with one indexed draw call. addSprite places each
 * Sprite at the next 32-float slot of the shared vertices array and appends six indices for its
 * two triangles. Each drawBatch call advances every sprite's animation and lets the sprites write
 * positions and alpha into the array. It then uploads the array to a GL buffer, points the
 * shader's a_Position, a_TexCoord and a_Color attributes into it, binds the texture and draws. The
 * batch also registers for GL context events and re-attaches its shader when one arrives.
 */
package jp.co.bellatix.gl;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.animation.AnimationUtils;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.bellatix.view.GlUtils;

/**
 * 複数のSpriteをまとめて描画するクラス。
 */
public class SpriteBatch extends BaseGLComponent implements GLContextListener {

	private ShaderHolder viewSettings;

	// Sprite管理格納用
	private ArrayList sprites;
	// 最大SpriteImageコマ数
	private final int maxSprites;

	// Bufferの大きさ管理用
	private final int vertexCount	= 2 + 2 + 4;	/* 位置、テクスチャ、カラー */
	/**
	 * Bytes between vertices, eight floats of four bytes each; the attribute offsets 0, 8 and 16
	 * select position, texture coordinate and color.
	 */
	private final int stride 		= 32;
	private final int indicesPerSprite = 6;

	// Vertex管理
	float[] vertices;
	private FloatBuffer vertexBuffer;
	private IntBuffer vertexBufferId;
	// Index管理
	private short[] indices;
	private ShortBuffer indexBuffer;

	private final String name2 = "GLSpriteBatch";
 
	// index管理用
	private int spriteOffset, indexOffset;

	// バインドするテクスチャID
	private int textureId = -1;
	private String texturePath;
	private IntSize textureSize;
	private boolean ownsTexture;

	// Animation
	private long lastTime = -1L;
	
	/**
	 * Scratch matrix each Sprite overwrites during updateVertices; its contents mean nothing
	 * between calls.
	 */
	float[] modelMatrix = new float[16];
	private int srcBlend = GLES20.GL_SRC_ALPHA;
	private int dstBlend = GLES20.GL_ONE_MINUS_SRC_ALPHA;
	
	/**
	 * Stays identity and is what drawBatch passes to shader.enable, because sprite positions are
	 * already transformed on the CPU.
	 */
	private float[] viewMatrix = new float[16];
	private FloatBuffer matrixBuffer = FloatBuffer.wrap(viewMatrix);

	/**
	 * コンストラクタ<br>
	 */
	public SpriteBatch(int texId, int maxSprites, IntSize size, ShaderHolder holder) {
		super();

		this.maxSprites = maxSprites;
		textureSize = new IntSize(size.getWidth(), size.getHeight());

		initBuffers();
		createBuffers();

		// A texture passed in by ID is marked ownsTexture, which makes releaseTexture leave it
		// alone; a texture loaded from a path is released.
		textureId = texId;
		ownsTexture = true;
		
		attachViewSettings(holder);
	}

	public SpriteBatch(String path, int maxSprites, IntSize size, ShaderHolder holder) {
		super();
		
		this.maxSprites = maxSprites;
		this.texturePath = path;
		textureSize = new IntSize();
		textureSize.setSize(size.getWidth(), size.getHeight());

		initBuffers();
		createBuffers();
		
		createTexture(texturePath, size);
		
		attachViewSettings(holder);
	}

	private void attachViewSettings(ShaderHolder holder) {
		SurfaceCreatedListenerList.getInstance().addListener(this);
		
		attach(holder.getShader(), false);
		
		viewSettings = holder;
	}
	
	private void initBuffers() {
		sprites = new ArrayList(maxSprites);
	
		// Sized for maxSprites up front and never grown: 32 floats and 6 indices per sprite.
		vertices = new float[maxSprites * 32];
		vertexBuffer = FloatBuffer.wrap(vertices);

		indices = new short[maxSprites * 6];
		indexBuffer = ShortBuffer.wrap(indices);

		Matrix.setIdentityM(viewMatrix, 0);
	}

	/**
	 * Spriteを追加して、その位置を返す。
	 *  
	 * @param bounds
	 * @param color
	 * @return 追加できなかった場合は-1
	 */
	public int addSprite(Rect bounds, int color) {
		int index = -1;
		
		if (sprites != null) {
			int size = sprites.size();
			// When the batch is full, or after release when sprites is null, nothing is added and
			// -1 is returned.
			if (size >= maxSprites) {
				GlUtils.logVerboseWith(name2, "addSprite error. size over. " + size);
			}
			else {
				index = sprites.size();

				Sprite sprite = new Sprite(this, bounds, spriteOffset, color);
				sprite.initVertices();

				// Four vertices per sprite, so sprite 2 uses vertices 8 to 11 and writes indices
				// 8, 9, 10, 10, 9, 11 starting at index 12. The short cast holds only while index
				// * 4 + 3 is at most 32767, that is up to 8192 sprites.
				short vOffset = (short) (index * 4);
				indices[indexOffset + 0] = (short) (vOffset + 0);
				indices[indexOffset + 1] = (short) (vOffset + 1);
				indices[indexOffset + 2] = (short) (vOffset + 2);
				//
				indices[indexOffset + 3] = (short) (vOffset + 2);
				indices[indexOffset + 4] = (short) (vOffset + 1);
				indices[indexOffset + 5] = (short) (vOffset + 3);

				indexOffset += 6;
				spriteOffset = spriteOffset + 32;

				sprites.add(sprite);
			}
		}
		return index;
	}

	public Sprite getSprite(int index) {
		Sprite sprite = null;
		// Returns null for an index past the end or after release.
		if ((sprites != null) && index < sprites.size()) {
			sprite = (Sprite) sprites.get(index);
		}
		return sprite;
	}

	/**
	 * BufferId初期化。
	 */
	protected void createBuffers() {
		// Deletes any existing GL buffer first, so repeated calls do not leave buffers behind.
		if (vertexBufferId != null) {
			releaseBuffers();
		}

		vertexBufferId = IntBuffer.allocate(1);
		GLES20.glGenBuffers(1, vertexBufferId.array(), 0);

		GlUtils.checkGlError("ConcreteGLView");
	}

	/**
	 * テクスチャブレンドモード設定処理。
	 * 
	 * @param srcBlend 転送元ブレンディング値
	 * @param dstBlend 転送先ブレンディング値
	 */
	public void setBlendFunc(int srcBlend, int dstBlend) {
		this.srcBlend = srcBlend;
		this.dstBlend = dstBlend;
	}

	protected void createTexture(String path, IntSize size) {
		// A batch holds one texture, and calling this after an ID is set is reported as an error.
		// A null or empty path leaves textureId at -1, so drawBatch draws nothing.
		if (textureId >= 0) {
			GlUtils.throwRuntime("GLSpriteBatch", "texture object already exists.");
		}

		if (path != null && path.length() > 0) {
			textureId = getRootView2().getTextureView().loadFromFile(path, size);
		}

		GlUtils.checkGlError("GLSpriteBatchView.createGLTexture");
	}

	/**
	 * 自分と子要素の描画を行う。
	 * 
	 * @param rootShader シェーダー
	 */
	@Override
	public void draw(AbstractGLShader rootShader, float[] parentMatrix, float parentAlpha) {
		// Draws only when the inherited index is 0: first the batch, then each child view with the
		// shader that the root view's ShaderSwitcher picks for it. Exceptions are logged, not
		// rethrown.
		if (index == 0) {
			try {
				drawBatch(rootShader, parentMatrix, parentAlpha);
				
				ArrayList views = getViews();
				if (views == null) {
					GlUtils.logVerboseWith(name2, "Child views list is null.");
				}
				else {
					ShaderSwitcher switcher = getRootView2().getShaderSwitcher();
					for (int idx = 0; idx < views.size(); idx++) {
						BaseGLComponent view = (BaseGLComponent)views.get(idx);
						view.draw(switcher.switchShader(rootShader, view), parentMatrix, parentAlpha);
					}
				}
			}
			catch(Exception e) {
				GlUtils.logError(name2, e);
			}
		}
	}

	@Override
	public void onChanged(GLTextureManager textureManager) {
		// Switches to the manager's texture stored under the old ID's key; with no manager or no
		// previous texture, textureId stays -1 and drawing is skipped.
		int texId = textureId;
		textureId = -1;

		if (textureManager != null) {
			if (texId != -1) {
				String key = textureManager.getKey(texId, false);
				textureId = textureManager.findTextureId(key);
				
				GlUtils.logInfo(getClass().getSimpleName(), "onLostGLTextures " + textureId);
			}
		}
	}

	// ---------------------------------------------------
	// method startAnimation
	// 機能 ：アニメーションの開始
	// 引数 ：アニメーション、Spriteの位置
	// 戻値 ：なし
	// ---------------------------------------------------
	public void startAnimation(GLAnimation animation, int index) {
		startAnimation(animation, System.currentTimeMillis(), index);
	}

	public void startAnimation(GLAnimation animation, long startTime, int index) {
		// An out-of-range index is reported through GlUtils.throwRuntime rather than ignored.
		if (index >= 0 && index < sprites.size()) {
			Sprite sprite = (Sprite) (sprites.get(index));
			sprite.setAnimation(animation, startTime);
		}
		else {
			GlUtils.throwRuntime(name2, "startAnimation error.");
		}
	}

	protected void updateAnimations(float[] parentMatrix, float parentAlpha) {
		long time = AnimationUtils.currentAnimationTimeMillis();
		long delta = 0;

		// lastTime starts at -1, so the first call advances animations by 0; after that delta is
		// the gap between calls, e.g. 1016 - 1000 = 16 ms.
		if (lastTime > 0) {
			delta = time - lastTime;
		}
		lastTime = time;

		if (sprites != null) {
			Iterator it = sprites.iterator();
			while(it.hasNext()) {
				Sprite sprite = (Sprite)it.next();

				sprite.advanceAnimation(delta);
				sprite.updateVertices(parentMatrix, parentAlpha);
			}
		}
	}

	/**
	 * BufferID解放処理。
	 */
	protected void releaseBuffers() {
		if (vertexBufferId != null) {
			GLES20.glDeleteBuffers(vertexBufferId.array().length, vertexBufferId);
			vertexBufferId.clear();
			vertexBufferId = null;
		}
	}

	/**
	 * 描画実行。
	 * 
	 * @param shader GLShader
	 * @param parentMatrix 親の変換行列
	 * @param parentAlpha 親のα値
	 */
	
	public void drawBatch(AbstractGLShader shader, float[] parentMatrix, float parentAlpha) {
		if (textureId == -1) {
			return;
		}
		try {
			// テクスチャ・ブレンドモード設定
			GLES20.glBlendFunc(srcBlend,  dstBlend);

			shader.onBegin();

			// The vertices must be updated before the upload below so that this frame's positions
			// are sent.
			updateAnimations(parentMatrix, parentAlpha);

			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId.array()[0]);
			// Uploads the whole array, maxSprites * 32 floats times 4 bytes, including slots that
			// have no sprite yet.
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexBuffer.limit() * 4, vertexBuffer, GLES20.GL_STATIC_DRAW);

			int program = shader.getProgram();
			
			int shaderPosAttr = GLES20.glGetAttribLocation(program, "a_Position");
			if (shaderPosAttr == -1) {
				GlUtils.throwRuntime(name2, "a_Position glGetAttribLocation error.");
			}
			GLES20.glVertexAttribPointer(shaderPosAttr, 2, GLES20.GL_FLOAT, false, stride, 0);
			GLES20.glEnableVertexAttribArray(shaderPosAttr);

			int shaderTexAttr = GLES20.glGetAttribLocation(program, "a_TexCoord");
			if (shaderTexAttr == -1) {
				GlUtils.throwRuntime(name2, "a_TexCoord glGetAttribLocation error.");
			}
			GLES20.glVertexAttribPointer(shaderTexAttr, 2, GLES20.GL_FLOAT, false, stride, 8);
			GLES20.glEnableVertexAttribArray(shaderTexAttr);

			int shaderColrAttr = GLES20.glGetAttribLocation(program, "a_Color");
			if (shaderColrAttr == -1) {
				GlUtils.throwRuntime(name2, "a_Color glGetAttribLocation error.");
			}
			GLES20.glVertexAttribPointer(shaderColrAttr, 4, GLES20.GL_FLOAT, false, stride, 16);
			GLES20.glEnableVertexAttribArray(shaderColrAttr);

			shader.enable(matrixBuffer);

			int curTextureId = textureId;
			int frameCnt = getFrameCount();
			// Binds only when the value from getFrameCount differs from this texture ID, then
			// stores the ID with setFrameCount, so a repeated ID skips glBindTexture.
			if (curTextureId != frameCnt) {
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
				setFrameCount(textureId);
			}
			
			// Draws maxSprites * 6 indices; unused slots still hold index 0 and form zero-area
			// triangles.
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexBuffer.limit(), GLES20.GL_UNSIGNED_SHORT, indexBuffer);
			
			keepSharedCount();

			// Unbinds the buffer and disables the three attributes so that later draws with other
			// vertex layouts are not affected.
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			GLES20.glDisableVertexAttribArray(shaderPosAttr);
			GLES20.glDisableVertexAttribArray(shaderTexAttr);
			GLES20.glDisableVertexAttribArray(shaderColrAttr);

			shader.onEnd();

			if (GlUtils.isDebug() == false) {
				GlUtils.checkGlError(name2);
			}
		}
		catch(Exception e) {
			GlUtils.logError(name2, e);
		}
	}

	/**
	 * インスタンス削除。
	 */
	@Override
	public void release() {
        // Releases the sprites, the GL buffer and the texture before dropping the arrays.
        // Afterwards addSprite returns -1 and drawBatch returns early because textureId is -1.
        if (sprites != null) {
        	Iterator it = sprites.iterator();
        	while(it.hasNext()) {
        		Sprite sprite = (Sprite)it.next();
        		sprite.release();
        	}
        	sprites.clear();
        	sprites = null;
        }
        
        releaseBuffers();
        
		releaseTexture();

		if (vertexBuffer != null) {
			vertexBuffer.clear();
			vertexBuffer = null;
		}
		vertices = null;

		if (indexBuffer != null) {
			indexBuffer.clear();
			indexBuffer = null;
		}
		indices = null;
		
		viewSettings = null;
		
		SurfaceCreatedListenerList.getInstance().removeListener(this);
		super.release();
	}

	protected void releaseTexture() {
		if (textureId != -1 && ownsTexture == false) {
            getRootView2().getTextureView().releaseTexture(textureId);
		}
		textureId = -1;
	}
	
	public int getSpriteCount() {
		return sprites.size();
	}

	@Override
	public void onContextRecreated() {
		// Repeats the constructor's listener registration and shader attach with the stored
		// ShaderHolder.
		attachViewSettings(viewSettings);
	}

	@Override
	public void onContextResumed() {
		attachViewSettings(viewSettings);
	}
}
