/*
 * Runs a rock-throw effect by placing GL textures itself each frame instead of using animation
 * sets. The constructor adds large textures that all share one rect, plus small stones placed at
 * random. Mode 1 uses 5 and 3 of them instead of particleCount and 5. onFinished records each
 * texture's start point and builds the tweens: one per rock, two per stone, a rock fade, a stone
 * fade and a shared rotation. It also resets elapsed. updateAnimation reads those tweens at the
 * elapsed time it adds up and repositions every texture until 1500 ms times speed have passed.
 */
package com.valvirio.battle.effect2;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.timing.OffsetTween;
import com.valvirio.timing.RangeTween;
import com.valvirio.timing.ScaledTween;
import com.valvirio.animation.ResourceUtil;

import java.util.ArrayList;

import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.view.GlUtils;

public class RockView extends BattleEffectView
{

	private float speed;
	private OffsetTween rotationAnim;
	private ScaledTween fadeAnim;
	private ScaledTween alphaAnim;
	private long elapsed;
	private ArrayList<GLTexture> rocks;
	private ArrayList<RangeTween> rockAnims;
	private ArrayList<RangeTween> stoneAnims;
	private ArrayList<PointF> startPoints;
	private ArrayList<PointF> rockPositions;
	private ArrayList<GLTexture> stones;
	private int mode;
	private int randomValue;

	
	public RockView(Context context, Rect r, int m, float duration) 
	{
		super(context, r);
		
		startPoints = new ArrayList<PointF>();
		rockPositions = new ArrayList<PointF>();
		// A null r returns with both point lists created but the texture and tween lists null, and
		// updateAnimation and release check those lists for null.
		if (r == null){
			return;
		}
		setBoundsRect(r);

		speed = duration;
		rocks = new ArrayList<GLTexture>();
		rockAnims = new ArrayList<RangeTween>();
		
		int max = APKExpansionFilesDownloaderActivitya.particleCount;
		int maxStones = 5;
		if (m == 1){
			max = 5;
			maxStones = 3;
		}
		
		Rect rockSize = new Rect(0,0,0,0);
		// For 1200x800 the rect is left 315, top 615, right 981 and bottom 1281. The height uses
		// the width, so the rect is a square.
		rockSize.left = (int)(r.width() / 3.8f);
		rockSize.top = (int)(r.height() / 1.3f);
		rockSize.right = (int)(rockSize.left + (r.width() / 1.8f));
		rockSize.bottom = (int)(rockSize.top + (r.width() / 1.8f));

		try{
			for (int layer = 0; layer < max; layer++){
				GLTexture rockLayer = new GLTexture("btl_eff3_5_1.png");
				rockLayer.setBoundsRect(rockSize);
				addView2(rockLayer);
				rocks.add(rockLayer);
			}
		}catch(Exception e){
			GlUtils.logError("RockView", e);
		}

		stones = new ArrayList<GLTexture>();
		stoneAnims = new ArrayList<RangeTween>();
		// For 1200x800 with top 0 and a random value of 1000, the stone sits at x 65 + 200 = 265
		// and y 40 + 400 = 440, sized 100x81.
		int totalWidth = r.width()/14;
		int totalHeight = r.height()/5;
		try{
			for (int layer = 0; layer < maxStones; layer++){
				// After the loop, randomValue holds the last stone's draw, and onFinished uses it
				// for every stone.
				randomValue = Math.abs(ResourceUtil.randomInt());
				float x = randomValue % totalWidth + (r.width()/6);
				float y = randomValue % totalHeight + r.height()/2 + r.top;
				int w = (int) ((r.width()/12.0f));
				int h = (int) ((r.height()/9.8f));
				GLTexture stoneLayer = new GLTexture("btl_eff3_6_1.png");
				stoneLayer.setViewRect(x,y,w,h);
				addView2(stoneLayer);
				stones.add(stoneLayer);
			}
		}catch(Exception e){
			GlUtils.logError("RockView", e);
		}

		mode = m;

	}

 
	@Override
	public void onFinished() 
	{
		Rect rect = getBoundsRect();
		float hMove = 0.0f, vMove = 0.0f, sHMove = 0.0f, sVMove = 0.0f, sRand = 0.0f;
		if (mode != 1){
			hMove = rect.width() / 3.0f;
			vMove = -rect.height() / 10.0f;

			sHMove = -rect.width() / 18.0f;
			sVMove = -rect.height() / 4.0f;
			sRand = rect.width() / 72.0f;
		}else{
			hMove = rect.width() / 72.0f;
			vMove = -rect.height() / 5.0f;

			sHMove = -rect.width() / 3.0f;
			sVMove = -rect.height() / 2.0f;
			sRand = -rect.width() / 36.0f;
		}

		// for the rocks
		// Create the animations
		int width = (int)((float)rect.width()/3.8f);

		for (int layer = 0; layer < rocks.size(); layer++) 
		{
			GLTexture rockLayer = rocks.get(layer);
			if (rockLayer == null) continue;

			//keep track of where the rock is
			startPoints.add(new PointF(rockLayer.getPosition().x, rockLayer.getPosition().y));
			// For width 1200 in mode 0, layer 2 ends at X 150 * 2 + 400 = 700 and Y -80.
			RangeTween anim = new RangeTween(0.0f, (int)(rect.width() / 8 * layer + hMove), 0.0f, vMove);
			anim.setInterpolator(new AccelerateDecelerateInterpolator());
			anim.setDuration((long)(1500.0f * speed));
			anim.ensureInterpolator();
			//hang on to the animations
			rockAnims.add(anim);
		}
		//ok, only add one fader
		fadeAnim = new ScaledTween(0.5f, 0.0f);
		// This one fade, from 0.5 to 0, sets the alpha of every rock.
		fadeAnim.setDuration((long)(1500.0f * speed));
		fadeAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		fadeAnim.ensureInterpolator();


		// for the small stones
		// Create the animations
		int w2 = rect.width()/3;
		// These divisors feed the % operations below, so each must be nonzero, which requires a
		// height of at least 2 and a width of at least 24.
		int h2 = rect.height()/2;
		int w3Width = rect.width()/24;
		int h3Width = rect.height()/2;
		
		for (int layer = 0; layer < stones.size(); layer++) 
		{

			GLTexture stoneLayer = stones.get(layer);
			if (stoneLayer == null) continue;

			//keep track of where the stone is
			rockPositions.add(new PointF(stoneLayer.getBoundsRect().centerX(), stoneLayer.getBoundsRect().bottom));
			
			Rect stoneRect = stoneLayer.getBoundsRect();
			// In mode 0 at 1200x800 with randomValue 1000 and layer 0, the sum is 200 * 600 -
			// 66.67 - (16.67 + 240) / 2 = 119805. The stone's left is then subtracted from that.
			// The stones differ only through layer and their own rects.
			int posOffsetX = (int) (randomValue % w2 * (rect.width() / 2) - layer + sHMove - (sRand + (randomValue % w3Width + rect.width() / 5 - layer)) / 2.0f) - stoneRect.left;

			// This is (randomValue % h2) times sVMove plus the stone's top. For randomValue 1000
			// in mode 0, that is 200 * -200 plus top.
			int posOffsetY = (int) ((randomValue % h2 ) * (sVMove)+ (stoneRect.top));
			GlUtils.logInfo("", "stonelayer" + layer + " x = " + posOffsetX + ", y = " + posOffsetY );
			RangeTween anim = new RangeTween(0.0f, posOffsetX, 0.0f, posOffsetY);
			anim.setInterpolator(new DecelerateInterpolator());
			// The throw lasts 700 ms times speed.
			anim.setDuration((long)(700.0f * speed));
			anim.ensureInterpolator();
			//hang on to the animations
			stoneAnims.add(anim);

			// The second tween for the same stone moves only in Y, to the height plus randomValue
			// % h3Width minus the stone's top, and eases in like a fall.
			posOffsetY = (int) (rect.height() + (randomValue % h3Width ) - (stoneRect.top));
			GlUtils.logInfo("", "stonelayer" + layer + " x = " + posOffsetX + ", y = " + posOffsetY );
			anim = new RangeTween(0.0f, 0, 0.0f, posOffsetY);
			anim.setInterpolator(new AccelerateInterpolator());
			anim.setDuration((long)(700.0f * speed));
			anim.ensureInterpolator();
			//hang on to the animations
			stoneAnims.add(anim);
		}
		//one rotation shared by all stones
		rotationAnim = new OffsetTween(360.0f, 0.0f);
		rotationAnim.setDuration((long)(700.0f * speed));
		rotationAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		rotationAnim.ensureInterpolator();
		//ok, only add one fader
		alphaAnim = new ScaledTween(1.0f, 0.0f);
		// Stones fade from 1 to 0 in 1000 ms times speed, faster than the rocks' 1500.
		alphaAnim.setDuration((long)(1000.0f * speed));
		alphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		alphaAnim.ensureInterpolator();
		
		// Resetting here makes every tween start at this call, whatever time built up before it.
		elapsed = 0;
	}

	@Override
	protected final void updateAnimation(long elapsedMillis) 
	{
		super.updateAnimation(elapsedMillis);

		// Returning before elapsed is increased freezes the count, so after 1500 ms times speed
		// the textures keep their last placement.
		if (elapsed > 1500.0f * speed){
			return;
		}
		//check the moving rocks
		if (rocks != null && rockAnims != null){
			for(int layer = 0; layer < rocks.size(); layer++){
				GLTexture texture = rocks.get(layer);
				if (texture == null) continue;

				
				//if we have a fade, update the alpha
				if (fadeAnim != null){
					float alpha = fadeAnim.scaledValue(elapsed);
					texture.setAlpha(alpha);
				}

				float offsetX = 0.0f;
				float offsetY = 0.0f;
				if (rockAnims.size() > layer && rockAnims.size() > layer){
					RangeTween aTween = rockAnims.get(layer);
					if (aTween != null){
						// leftEdge serves as the X offset and rightEdge as the Y offset, matching
						// the X and Y end values passed to the tween.
						offsetX = aTween.leftEdge(elapsed) - 0.0f;
						offsetY = aTween.rightEdge(elapsed) + 0.0f;
					}
				}
				
				// Before onFinished, startPoints is empty, so the rocks are skipped and left where
				// they were placed.
				if (texture == null || layer >= startPoints.size()){
					continue;
				}

				float nowX = ((PointF)startPoints.get(layer)).x;
				float nowY = ((PointF)startPoints.get(layer)).y;
				float distX = offsetX + nowX;
				float distY = offsetY + nowY;
				// The texture is reset before the full start-plus-offset translation is applied.
				texture.resetPosition();
				texture.translateBy(distX, distY);
			}
		}
		
		float rotation = 0.0f;
		if (rotationAnim != null){
			rotation = rotationAnim.subtractedValue(elapsed);
		}
				
		//and check the moving stones
		if (stones != null && stoneAnims != null){
			for(int layer = 0; layer < stones.size(); layer++){
				GLTexture texture = stones.get(layer);

				if (texture == null) continue;

				//if we have a fade, update the alpha
				if (alphaAnim != null){
					float alpha = alphaAnim.scaledValue(elapsed);
					texture.setAlpha(alpha);
				}
				
				float offsetX = 0.0f;
				float offsetY = 0.0f;
				RangeTween aTween = null;
				RangeTween bTween = null;
				int layerDiv = layer % 2;
				// Stone i reads tweens 2i (throw) and 2i+1 (fall) in the order onFinished added
				// them. Its Y offset becomes the throw Y minus the fall Y, halved.
				if (stoneAnims.size() > layer * 2 + 1){
					aTween = stoneAnims.get(layer * 2);
					bTween = stoneAnims.get(layer * 2 + 1);
					if (aTween != null){
						offsetX = aTween.leftEdge(elapsed);
						offsetY = aTween.rightEdge(elapsed);
					}
					if (bTween != null){
						offsetY = (offsetY - bTween.rightEdge(elapsed)) / 2;
					}
				}
				
				// A stone without a recorded position, as before onFinished, is translated by 100
				// on each axis.
				float newOX = 100.0f;
				float newOY = 100.0f;
				if (texture != null && (rockPositions != null && rockPositions.size() > layer)){
					newOX = offsetX + ((PointF)rockPositions.get(layer)).x;
					newOY = offsetY + ((PointF)rockPositions.get(layer)).y;
				}
				
				texture.resetPosition();
				// Even stones turn by the tween value and odd stones by 360 times it, both about
				// their half-width and half-height point.
				if (layerDiv == 0){
					texture.rotateAt(rotation, (int)(texture.getBoundsRect().width() / 2), (int)(texture.getBoundsRect().height() / 2));
				}else{
					texture.rotateAt(360.0f * rotation, (int)(texture.getBoundsRect().width() / 2), (int)(texture.getBoundsRect().height() / 2));
				}
				texture.translateBy(newOX, newOY);
			}
		}
		// elapsed grows after use, so the first frame after onFinished reads the tweens at 0.
		this.elapsed += elapsedMillis;

	}
	

	@Override
	public void release() 
	{
		// Releases every texture, clears the interpolators of every tween and nulls each list and
		// tween, so the null checks in updateAnimation and in a repeat call skip them.
		super.release();
		speed = 3.0f;
		if (rocks != null){
			for(GLTexture r : rocks){
				if (r == null) continue;
				r.release();
			}
			rocks.clear();
			rocks = null;
		}

		if (stones != null){
			for(GLTexture r : stones){
				if (r == null) continue;
				r.release();
			}
			stones.clear();
			stones = null;
		}

		if (startPoints != null){
			startPoints.clear();
			startPoints = null;
		}

		if (rockPositions != null){
			rockPositions.clear();
			rockPositions = null;
		}

		if (rockAnims != null){
			for (RangeTween tween : rockAnims)
			{
				tween.clearInterpolator();
			}
			rockAnims.clear();
			rockAnims = null;
		}

		if (stoneAnims != null){
			for (RangeTween tween : stoneAnims)
			{
				tween.clearInterpolator();
			}
			stoneAnims.clear();
			stoneAnims = null;
		}

		if (fadeAnim != null)
		{
			fadeAnim.clearInterpolator();
			fadeAnim = null;
		}
		if (alphaAnim != null)
		{
			alphaAnim.clearInterpolator();
			alphaAnim = null;
		}
		if (rotationAnim != null){
			rotationAnim.clearInterpolator();
			rotationAnim = null;
		}
	}


}
