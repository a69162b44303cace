/*
 * Holds a cached view, its size, its owning cache, and a texture id read once at construction that
 * does not follow later changes.
 */
package com.valvirio.battle.effect;

import jp.co.bellatix.gl.GLView;
import jp.co.bellatix.gl.IntSize;

public class CacheEntry
{
	GLView texture;
	public IntSize size;
	public int handle;
	final BattleTextureCaches owner;

	public CacheEntry(BattleTextureCaches owner, GLView texture, IntSize size) {
		this.owner = owner;
		this.size = size;
		this.texture = texture;
		this.handle = texture.getTextureId();
	}
}
