/*
 * Texture wrapper that switches to each new texture id it receives, keeping its viewport's width
 * and height.
 */
package jp.co.bellatix.gl;

public class ViewportTexture extends GLTexture implements TextureReadyListener {
	/**
	 * コンストラクタ
	 */
	public ViewportTexture(int textureId, int width, int height) {
		super(textureId, width, height);
	}

	@Override
	public void onTextureReady(int textureId) {
		this.setTexture(textureId, this.getViewport().getWidth(),
				this.getViewport().getHeight());
	}
}
