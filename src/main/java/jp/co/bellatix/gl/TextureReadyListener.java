package jp.co.bellatix.gl;

public interface TextureReadyListener {
	/**
	 * テクスチャが準備された時のリスナ
	 * @param textureId テクスチャId
	 */
	void onTextureReady(int textureId);
}
