/*
 * Loads battle effect resources on demand and keeps them until dispose. Each loadEffect method
 * builds its frame animations once, guarded by its own field, and requests still textures keyed by
 * file name so repeats are skipped. Animations are listed in groups, textures by name, masked
 * views by key and single-pixel textures by id, and dispose releases everything from those
 * collections. Each loader catches and logs any exception, which leaves whatever it loaded before
 * the failure in place. A recreated GL context triggers dispose.
 */
package com.valvirio.battle.effect;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.valvirio.animation.ResourceUtil;
import com.valvirio.config.dialog.BitmapMasker;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.bellatix.gl.BitmapTexture;
import jp.co.bellatix.gl.GLContextListener;
import jp.co.bellatix.gl.GLFrameAnimation;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.GLView;
import jp.co.bellatix.gl.IntSize;
import jp.co.bellatix.gl.ShaderHolder;
import jp.co.bellatix.gl.StopWatch;
import jp.co.bellatix.view.GlUtils;

public class BattleTextureCaches implements GLContextListener {

	/**
	 * Tag for log, timing and error messages.
	 */
	private final String name = "BattleGLTextureCaches";
	
	/**
	 * One animation per effect variant, created lazily; a non-null field means its frames were
	 * already added.
	 */
	private GLFrameAnimation eff1Main = null;
	private GLFrameAnimation eff1Alt = null;
	private GLFrameAnimation eff2Main = null;
	private GLFrameAnimation eff2Alt = null;
	private GLFrameAnimation eff2Extra = null;
	private GLFrameAnimation eff4Main = null;
	private GLFrameAnimation eff4Alt = null;
	private GLFrameAnimation eff6 = null;
	private GLFrameAnimation eff11 = null;
	private GLFrameAnimation eff10 = null;
	private GLFrameAnimation eff5Main = null;
	private GLFrameAnimation eff5Alt = null;
	private GLFrameAnimation eff12Main = null;
	private GLFrameAnimation eff12Alt = null;

	/**
	 * Every animation built here, without duplicates, so dispose releases each one once.
	 */
	private ArrayList groups = null;
	/**
	 * File name to GLTexture.
	 */
	private HashMap textures = null;
	/**
	 * Key to CacheEntry; the only key written here is "sparkView".
	 */
	private HashMap views = null;
	/**
	 * Id to single-pixel GLTexture, filled by loadBitmap.
	 */
	private SparseArray bitmaps = null;
	private ShaderHolder shaders = null;
	
	public BattleTextureCaches()
	{
		groups  = new ArrayList();
		textures = new HashMap();
		views = new HashMap();
		bitmaps = new SparseArray();
		shaders = new ShaderHolder();
	}
	
	private void addAnimationFrames(GLFrameAnimation anim, String base, int start, int length, String extension) {
		// A null animation, a start past the end, or an empty extension is rejected through
		// GlUtils.throwRuntime.
		if (anim == null || start > length || (extension == null || extension.length() == 0)) {
			GlUtils.throwRuntime(name, "addGLViewAnimationDrawable error.");
		}
		
		StopWatch t = new StopWatch(name);
		t.start();
		
		// Frames run from start to length inclusive. Example: ("btl_eff1_2_", 1, 8, "png") appends
		// btl_eff1_2_1.png through btl_eff1_2_8.png, eight frames, after any frames already
		// present.
		for (int i = start; i <= length; i++) {
			anim.addFrameByName(base + i + "." + extension);
		}

		if (groups.indexOf(anim) == -1) {
			groups.add(anim);
		}

		t.end("addGLViewAnimationDrawable done. " + base);
	}
	
	private void addTexture(String filename) {
		if (filename != null && filename.length() > 0) {
			// A name already present is skipped; a null or empty name throws.
			if (textures.get(filename) == null) {
				StopWatch t = new StopWatch(name);
				t.start();
				textures.put(filename, new GLTexture(filename));
				t.end("addGLView done. " + filename);
			}
		} else {
			GlUtils.throwRuntime(name, "addGLView error ");
		}
	}
	
	/**
	 * Makes the single-pixel texture for id on first use and returns its texture id. A cached
	 * texture whose id is -1 has its bitmap loaded again before its id is returned.
	 */
	public int loadBitmap(final int id) {
		GLTexture tex = (GLTexture)bitmaps.get(id);
		if (tex == null)
		{
			android.graphics.Bitmap bmp = GlUtils.createSinglePixelBitmap(id);
			tex = new GLTexture(bmp);
			bitmaps.put(id, tex);
		} 
		else if (tex.getTextureId() == -1)
		{
			tex.loadBitmap(GlUtils.createSinglePixelBitmap(id), true);
		}
		return tex.getTextureId();
	}
	
	public CacheEntry getView(String key) {
		// Null for a key that was never loaded, such as "sparkView" before loadEffect1.
		return (CacheEntry)views.get(key);
	}
	
	public void dispose() {
		// Each collection is released and then set to null, so the null checks make a second call
		// do nothing.
		if (groups != null) {
			for (int i = 0; i < groups.size(); i++) {
				((GLFrameAnimation)groups.get(i)).release();
			}
			groups.clear();
			groups = null;
		}

		if (textures != null) {
			Iterator i = textures.keySet().iterator();
			while (i.hasNext()) {
				GLTexture tex = (GLTexture)textures.get(i.next());
				if (tex != null) {
					tex.release();
				}
			}
			textures.clear();
			textures = null;
		}

		if (views != null) {
			Iterator i = views.keySet().iterator();
			while (i.hasNext()) {
				CacheEntry entry = (CacheEntry)views.get(i.next());
				if (entry != null) {
					// The entry's fields are cleared too, so an entry still held by a getView
					// caller no longer refers to the released view.
					entry.texture.release();
					entry.texture = null;
					entry.size = null;
				}
			}
			views.clear();
			views = null;
		}

		if (bitmaps != null) {
			for (int i = 0; i < bitmaps.size(); i++) {
				GLTexture bmp = (GLTexture)bitmaps.valueAt(i);
				bmp.release();
			}
			bitmaps.clear();
			bitmaps = null;
		}

		if (shaders != null) {
			shaders.dispose();
			shaders = null;
		}
	}
	
	public void createShaders() {
		shaders.createShader();
		GlUtils.logInfo(name, "createGLShaders");
	}
	
	public ShaderHolder getShaders() {
		return shaders;
	}
	
	/**
	 * Type 4 uses eff1Alt: 8 frames of btl_eff1_1_ then 4 of btl_eff1_5_, 12 in all. Any other
	 * type uses eff1Main: 8 of btl_eff1_2_ then 8 of btl_eff1_1_, 16 in all. The still texture and
	 * sparkView are requested for every type.
	 */
	public void loadEffect1(final int targetType) {
		try {
			if (targetType != 4) 
			{
				if (eff1Main == null) 
				{
					eff1Main = new GLFrameAnimation();
					this.addAnimationFrames(eff1Main, "btl_eff1_2_", 1, 8, "png");
					this.addAnimationFrames(eff1Main, "btl_eff1_1_", 1, 8, "png");
				}
			} 
			else if (eff1Alt == null) 
			{
				eff1Alt = new GLFrameAnimation();
				this.addAnimationFrames(eff1Alt, "btl_eff1_1_", 1, 8, "png");
				this.addAnimationFrames(eff1Alt, "btl_eff1_5_", 1, 4, "png");
			}
			addTexture("btl_eff1_3_1.png");
			
			if (views.get("sparkView") == null) {
				// Built once: the bitmap is masked with a fixed colour through BitmapMasker,
				// wrapped in a BitmapTexture, and cached with its viewport size.
				android.graphics.Bitmap bit = DownloadManager.loadBitmap("material_effect1.png");
				android.graphics.Bitmap bmpSpark = BitmapMasker.applyAlphaMask(bit, ResourceUtil.toArgbColor(1.0f, 0.2f, 0.0f, 1.0f));
				GLView texture = new BitmapTexture(bmpSpark, true);
				IntSize size = texture.getViewport();
				views.put("sparkView", new CacheEntry(this, texture, size));
			}
		} catch (Exception e) {
			GlUtils.logError(name, e);
		}
	}

	public void loadEffect2(final int targetType) {
		try {
			// Types 1 to 3 share eff2Main, and type 3 also adds eff2Alt and its texture. Type 4
			// builds eff2Extra from two sequences, and other values load nothing.
			switch (targetType) {
			default:
				break;
			case 1:
			case 2:
			case 3:
				if (eff2Main == null) {
					eff2Main = new GLFrameAnimation();
					this.addAnimationFrames(eff2Main, "btl_eff2_6_", 1, APKExpansionFilesDownloaderActivitya.EFFECT_FRAME_END, "png");
				}
				if (targetType == 3 && eff2Alt == null) {
					eff2Alt = new GLFrameAnimation();
					this.addAnimationFrames(eff2Alt, "btl_eff2_2_", 1, APKExpansionFilesDownloaderActivitya.EFFECT_FRAME_END, "png");
					this.addTexture("btl_eff2_5_1.png");
				}
				break;
			case 4:
				if (eff2Extra == null) {
					eff2Extra = new GLFrameAnimation();
					this.addAnimationFrames(eff2Extra, "btl_eff2_1_", 1, APKExpansionFilesDownloaderActivitya.EFFECT_FRAME_END, "png");
					this.addAnimationFrames(eff2Extra, "btl_eff2_2_", 1, APKExpansionFilesDownloaderActivitya.EFFECT_FRAME_END, "png");
				}
				break;
			}
		} catch (Exception e) {
			GlUtils.logError(name, e);
		}
	}

	/**
	 * Still textures only; addTexture skips any already loaded.
	 */
	public void loadEffect9() {
		try {
			this.addTexture("btl_eff9_3_1.png");
			this.addTexture("btl_eff9_4_1.png");
			this.addTexture("btl_eff9_5_1.png");
		} catch (Exception e) {
			GlUtils.logError(name, e);
		}
	}

	/**
	 * eff4Main is built for every type, eff4Alt for every type but 4, and both textures are always
	 * requested.
	 */
	public void loadEffect4(final int targetType) {
		try {
			if (eff4Main == null) 
			{
				eff4Main = new GLFrameAnimation();
				this.addAnimationFrames(eff4Main, "btl_eff4_1_", 1, APKExpansionFilesDownloaderActivitya.EFFECT_FRAME_END, "png");
			}
			if (targetType != 4)
			{
				if (eff4Alt == null) 
				{
					eff4Alt = new GLFrameAnimation();
					this.addAnimationFrames(eff4Alt, "btl_eff4_3_", 1, APKExpansionFilesDownloaderActivitya.EFFECT_FRAME_END, "png");
				}
			}
			this.addTexture("btl_eff4_4.png");
			this.addTexture("material_effect1.png");
		} catch (Exception e) {
			GlUtils.logError(name, e);
		}
	}

	/**
	 * The texture is requested only together with the first creation of eff11.
	 */
	public void loadEffect11() {
		try {
			if (eff11 == null) 
			{
				eff11 = new GLFrameAnimation();
				this.addAnimationFrames(eff11, "btl_eff11_1_", 1, APKExpansionFilesDownloaderActivitya.EFFECT_FRAME_END, "png");
				this.addAnimationFrames(eff11, "btl_eff11_3_", 1, APKExpansionFilesDownloaderActivitya.EFFECT_FRAME_END, "png");
				this.addTexture("btl_eff11_2_1.png");
			}
		} catch (Exception e) {
			GlUtils.logError(name, e);
		}
	}

	/**
	 * id 4 skips the animation but still requests both textures.
	 */
	public void loadEffect10(final int id) {
		try {
			if (id != 4)
			{
				if (eff10 == null)
				{
					eff10 = new GLFrameAnimation();
					this.addAnimationFrames(eff10, "btl_eff10_1_", 1, APKExpansionFilesDownloaderActivitya.EFFECT_FRAME_END, "png");
				}
			}
			this.addTexture("btl_eff10_3_1.png");
			this.addTexture("btl_eff10_4_1.png");
		} catch (Exception e) {
			GlUtils.logError(name, e);
		}
	}

	/**
	 * The second sequence starts at frame 5, so frames 1 to 4 of btl_eff6_2_ are not added.
	 */
	public void loadEffect6() {
		try {
			if (eff6 == null) 
			{
				eff6 = new GLFrameAnimation();
				this.addAnimationFrames(eff6, "btl_eff6_1_", 1, APKExpansionFilesDownloaderActivitya.EFFECT_FRAME_END, "png");
				this.addAnimationFrames(eff6, "btl_eff6_2_", 5, APKExpansionFilesDownloaderActivitya.EFFECT_FRAME_END, "png");
				this.addTexture("btl_eff6_3_1.png");
			}
		} catch (Exception e) {
			GlUtils.logError(name, e);
		}
	}

	/**
	 * Type 4 gets frames 3 to 5 of btl_eff5_2_ plus btl_eff5_3_1, four frames; every other type
	 * gets eff5Main.
	 */
	public void loadEffect5(final int targetType) {
		try {
			if (targetType == 4) 
			{
				if (eff5Alt == null)
				{
					eff5Alt = new GLFrameAnimation();
					this.addAnimationFrames(eff5Alt, "btl_eff5_2_", 3, 5, "png");
					this.addAnimationFrames(eff5Alt, "btl_eff5_3_", 1, 1, "png");
				}
			} 
			else if (eff5Main == null) 
			{
				eff5Main = new GLFrameAnimation();
				this.addAnimationFrames(eff5Main, "btl_eff5_1_", 1, APKExpansionFilesDownloaderActivitya.EFFECT_FRAME_END, "png");
			}
		} catch (Exception e) {
			GlUtils.logError(name, e);
		}
	}

	public void loadEffect3() {
		try {
			this.addTexture("btl_eff3_1_1.png");
			this.addTexture("btl_eff3_2_1.png");
			this.addTexture("btl_eff3_3_1.png");
			this.addTexture("btl_eff3_4_1.png");
			this.addTexture("btl_eff3_5_1.png");
			this.addTexture("btl_eff3_6_1.png");
		} catch (Exception e) {
			GlUtils.logError(name, e);
		}
	}

	/**
	 * The animation depends on whether id is 2, and the texture separately on whether id is 3, so
	 * id 3 uses eff12Main with btl_eff1_2.png.
	 */
	public void loadEffect12(final int id) {
		try {
			if (id == 2) 
			{
				if (eff12Alt == null)
				{
					eff12Alt = new GLFrameAnimation();
					this.addAnimationFrames(eff12Alt, "btl_eff12_2_", 1, 6, "png");
				}
			} 
			else if (eff12Main == null) 
			{
				eff12Main = new GLFrameAnimation();
				this.addAnimationFrames(eff12Main, "btl_eff12_1_", 1, 6, "png");
			}
			if (id == 3) 
			{
				this.addTexture("btl_eff1_2.png");
			} 
			else 
			{
				this.addTexture("btl_eff12_3_1.png");
			}
		} catch (Exception e) {
			GlUtils.logError(name, e);
		}
	}
	
	@Override
	public void onContextRecreated() {
		// Recreating the GL context releases every cached resource through dispose.
		this.dispose();
	}

	@Override
	public void onContextResumed() {
	}
}
