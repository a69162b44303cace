/*
 * Builds a rock debris effect from a root texture centred in the bounds. The root holds three
 * groups of child textures: rocks and sparks, each numbering
 * APKExpansionFilesDownloaderActivitya.particleCount, and four dust puffs. The constructor places
 * all of them at random offsets. onFinished then gives each child its own animation set, mixing
 * translation, rotation, scaling and fading, with durations derived from timeScale. release frees
 * every group and then the root. The lists are filled in the constructor and read by onFinished
 * and release. After release they are null, and the null checks in onFinished skip those groups.
 */
package com.valvirio.battle.effect2;

import android.content.Context;
import android.graphics.Rect;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.animation.ResourceUtil;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.GLRotateAnimation;
import jp.co.bellatix.gl.GLScaleAnimation;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.TranslateSprite;
import jp.co.bellatix.view.GlUtils;

public class RockEffect extends BattleEffectView
{

    /**
     * timeScale enters the durations in several ways: it multiplies them (700 * timeScale, 1000 *
     * timeScale), is added to them (500 + timeScale), or is subtracted from them (700 -
     * timeScale).
     */
    private float timeScale;
    private GLTexture root;
    private ArrayList rocks;
    private ArrayList sparks;
    private ArrayList dust;

    public RockEffect(Context context, Rect boundsrect, float timeScale)
    {
        super(context, boundsrect);
        if(boundsrect != null)
        {
            setBoundsRect(boundsrect);
            this.timeScale = timeScale;
            // One Rect is reused for every child. It is passed to setBoundsRect and then
            // overwritten for the next child.
            Rect rect1 = new Rect(0, 0, 0, 0);
            root = new GLTexture(boundsrect);
            root.setPositionXY(1.0F * (float)boundsrect.width() / 2.0F, 1.0F * (float)boundsrect.height() / 2.0F);
            addView2(root);
            rocks = new ArrayList();
            try
            {
                // i and j bound the random position, while k and l bound the extra width and
                // height added to a minimum size. A bounds width below 12 makes k zero, and then
                // the modulo throws.
                int i = boundsrect.width() / 5;
                int j = boundsrect.height() / 10;
                int k = boundsrect.width() / 12;
                int l = boundsrect.height() / 10;
                for(int i1 = 0; i1 < APKExpansionFilesDownloaderActivitya.particleCount; i1++)
                {
                    // A single random value drives both the size and the position, through
                    // different divisors.
                    int j1 = Math.abs(ResourceUtil.randomInt());
                    // The rock width is between width / 12 and just under width / 6. For example,
                    // with a width of 240, k is 20, and a random value of 57 gives 57 % 20 + 20 =
                    // 37.
                    int k1 = j1 % k + boundsrect.width() / 12;
                    int l1 = j1 % l + boundsrect.height() / 10;
                    // The x position runs from -width / 6 up to just under width / 5 - width / 6.
                    // With a width of 240, i is 48, so 57 % 48 - 40 = -31.
                    rect1.left = j1 % i - boundsrect.width() / 6;
                    rect1.top = j1 % j;
                    rect1.right = rect1.left + k1;
                    rect1.bottom = rect1.top + l1;
                    GLTexture gltexture = new GLTexture("btl_eff3_6_1.png");
                    gltexture.setBoundsRect(rect1);
                    root.addView2(gltexture);
                    rocks.add(gltexture);
                }

            }
            catch(Exception exception)
            {
                // An exception ends the rock loop early, so fewer rocks are kept. The spark and
                // dust groups are still attempted after it.
                GlUtils.logError("RockView3", exception);
            }
            sparks = new ArrayList();
            try
            {
                int i2 = boundsrect.width() / 5;
                // Sparks use height / 20 for their top range, compared with height / 10 for rocks,
                // so they start in a narrower band.
                int j2 = boundsrect.height() / 20;
                int k2 = boundsrect.width() / 12;
                int l2 = boundsrect.height() / 10;
                for(int i3 = 0; i3 < APKExpansionFilesDownloaderActivitya.particleCount; i3++)
                {
                    int j3 = Math.abs(ResourceUtil.randomInt());
                    int k3 = j3 % k2 + boundsrect.width() / 12;
                    int l3 = j3 % l2 + boundsrect.height() / 10;
                    rect1.left = j3 % i2 - boundsrect.width() / 6;
                    rect1.top = j3 % j2;
                    rect1.right = rect1.left + k3;
                    rect1.bottom = rect1.top + l3;
                    GLTexture gltexture1 = new GLTexture("btl_eff3_4_1.png");
                    gltexture1.setBoundsRect(rect1);
                    root.addView2(gltexture1);
                    sparks.add(gltexture1);
                }

            }
            catch(Exception exception1)
            {
                GlUtils.logError("RockView3", exception1);
            }
            dust = new ArrayList();
            try
            {
                // Each dust puff is a square with side width / 1.8. Its top is minus half that
                // side, so it is vertically centred on the root origin. With a width of 240, the
                // side is 133 and the top is -66. A random value of 17 puts the left at 17 % 80 -
                // 96 = -79.
                int j4 = (int)((float)boundsrect.width() / 1.8F);
                int k4 = (int)((float)boundsrect.width() / 1.8F);
                int l4 = boundsrect.width() / 3;
                for(int i5 = 0; i5 < 4; i5++)
                {
                    GLTexture gltexture2 = new GLTexture("btl_eff3_5_1.png");
                    int j5 = Math.abs(ResourceUtil.randomInt());
                    rect1.left = (int)((float)(j5 % l4) - 1.0F * (float)boundsrect.width() * 0.4F);
                    rect1.top = (int)(-(float)k4 / 2.0F);
                    rect1.right = rect1.left + j4;
                    rect1.bottom = rect1.top + k4;
                    gltexture2.setBoundsRect(rect1);
                    root.addView2(gltexture2);
                    dust.add(gltexture2);
                }

            }
            catch(Exception exception2)
            {
                GlUtils.logError("RockView3", exception2);
            }
        }
    }

    @Override
    public void onFinished()
    {
        Rect boundsrect = getBoundsRect();
        // i and j are the divisors applied to the random values when computing rock and spark
        // offsets. f1, half the height, scales the vertical movement.
        int i = boundsrect.width() / 5;
        int j = boundsrect.height() / 7;
        float f = (float)boundsrect.width() / 7F * 5F;
        float f1 = (float)boundsrect.height() / 2.0F;
        DecelerateInterpolator deceleratinginterpolator = new DecelerateInterpolator();
        AccelerateInterpolator acceleratinginterpolator = new AccelerateInterpolator();
        // Fade-out shared by the rocks and the sparks
        AlphaAnimation2 alphaanimation2 = new AlphaAnimation2(1.0F, 0.0F);
        // Here timeScale is added rather than multiplied. At a timeScale of 1, the fade lasts 501
        // ms and starts after 301 ms.
        alphaanimation2.setDuration((long)(500F + timeScale));
        alphaanimation2.setStartOffset((long)(300F + timeScale));
        alphaanimation2.setInterpolator(deceleratinginterpolator);
        alphaanimation2.setFillAfter(true);
        if(rocks != null)
        {
            // Every part of a rock's motion uses this duration, which is 700 ms at a timeScale of
            // 1.
            long l = (long)(700F * timeScale);
            float f2 = 1.0F * (float)boundsrect.width() - 1.2F;
            float f3 = 1.0F * (float)boundsrect.height() + 0.8F;
            int i1 = 0;
            while(i1 < rocks.size()) 
            {
                GLTexture gltexture = (GLTexture)rocks.get(i1);
                if(gltexture != null)
                {
                    Rect rect = gltexture.getBoundsRect();
                    int j1 = Math.abs(ResourceUtil.randomInt());
                    // j1 % 6 + 1 lies in 1..6, so the integer quotient is one of 120, 60, 40, 30,
                    // 24 or 20, and k1 is never positive. For example, a remainder of 2 and i1 = 5
                    // give -(40 + 5) = -45.
                    int k1 = 0 - (60 * 2 / (j1 % 6 + 1) + i1);
                    if(k1 == 360)
                        k1 = 350;
                    // With k1 = -45, d is (-45 + 3.14159) / 180, about -0.2325.
                    float d = (float)((k1 + 3.1415926535897931D) / 180D);
                    // The cosine adds at most 1, so f4 is mostly j1 % i - f2. With a width of 240,
                    // a remainder of 20 gives about 0.97 + 20 - 238.8 = -217.8.
                    float f4 = (float)(Math.cos(d) + (double)(j1 % i - f2));
                    float f5 = (float)(Math.sin(d) + (double)(j1 % j + f3));
                    TranslateSprite translatesprite = new TranslateSprite(0.0F, f4 * (float)rect.left, 0.0F, f5 + (float)rect.top);
                    translatesprite.setDuration(l);
                    translatesprite.setInterpolator(deceleratinginterpolator);
                    float f6 = 0.0F;
                    // The side shift takes the opposite sign to f4, with a size of width / 7 + 5.
                    // For a width of 240, that is 39.3.
                    if(f4 >= f6)
                        f6 = -((float)boundsrect.width() / 7F + 5F);
                    else
                        f6 = (float)boundsrect.width() / 7F + 5F;
                    TranslateSprite translatesprite1 = new TranslateSprite(0.0F, 1.0F * (float)rect.left + f6, 0.0F, 0.0F);
                    translatesprite1.setDuration(l);
                    translatesprite1.setInterpolator(deceleratinginterpolator);
                    // The vertical move scales with half the height times the rock's top, and it
                    // uses the accelerating interpolator, while the other moves decelerate.
                    TranslateSprite translatesprite2 = new TranslateSprite(0.0F, 0.0F, 0.0F, f1 * (float)rect.top);
                    translatesprite2.setDuration(l);
                    translatesprite2.setInterpolator(acceleratinginterpolator);
                    // Each rock gets its own rotation instance, while the sparks below all share
                    // one.
                    GLRotateAnimation glrotateanimation = new GLRotateAnimation(360F, 0.0F, 1, 0.5F, 1, 0.5F);
                    glrotateanimation.setDuration(l);
                    glrotateanimation.setInterpolator(deceleratinginterpolator);
                    glrotateanimation.setFillAfter(true);
                    AnimationSet2 animationset2 = new AnimationSet2();
                    animationset2.setFillAfter(true);
                    // The same fade instance goes into every rock and spark set.
                    animationset2.addAnimation(alphaanimation2);
                    animationset2.addAnimation(translatesprite);
                    animationset2.addAnimation(translatesprite1);
                    animationset2.addAnimation(translatesprite2);
                    animationset2.addAnimation(glrotateanimation);
                    gltexture.startAnimation(animationset2);
                }
                i1++;
            }
        }
        if(sparks != null)
        {
            GLRotateAnimation glrotateanimation1 = new GLRotateAnimation(360F, 0.0F, 1, 0.5F, 1, 0.5F);
            // The spark rotation and the side and vertical moves last 700 - timeScale ms, which is
            // 699 at a timeScale of 1. The first spark move lasts 1000 * timeScale.
            glrotateanimation1.setDuration((long)(700F - timeScale));
            glrotateanimation1.setInterpolator(deceleratinginterpolator);
            float f7 = 1.0F * (float)boundsrect.width() + 1.2F;
            float f8 = 0.8F * (1.0F * (float)boundsrect.height());
            int j2 = 0;
            while(j2 < sparks.size()) 
            {
                GLTexture gltexture1 = (GLTexture)sparks.get(j2);
                if(gltexture1 != null)
                {
                    Rect rect1 = gltexture1.getBoundsRect();
                    int k2 = Math.abs(ResourceUtil.randomInt());
                    // The divisor runs from -6 to -1 and is never zero, and the product with 0
                    // makes l2 always 0. So d1 is always -π / 180, about -0.01745.
                    int l2 = 0 * (120 / (0 - k2 % 6 - 1) + j2);
                    if(l2 > 360)
                        l2 = 350;
                    float d1 = (float)((l2 - 3.1415926535897931D) / 180D);
                    // When k2 % i is 0, f9 is cos(d1), about 0.99985. Otherwise it is a large
                    // negative value. f10 is a small negative multiple of (k2 % j) times f8,
                    // because sin(d1) is about -0.01745.
                    float f9 = (float)(Math.cos(d1) - (double)((float)(k2 % i) * f7));
                    float f10 = (float)(Math.sin(d1) * (double)((float)(k2 % j) * f8));
                    TranslateSprite translatesprite3 = new TranslateSprite(0.0F, f9, 0.0F, f10);
                    translatesprite3.setDuration((long)(1000F * timeScale));
                    translatesprite3.setInterpolator(deceleratinginterpolator);
                    float f11 = 0.0F;
                    // This is an exact float comparison. Any nonzero f9 takes the second branch,
                    // which gives width / 7 - 5, or 29.3 for a width of 240.
                    if(f9 == f11)
                        f11 = -((float)boundsrect.width() / 7F + 5F);
                    else
                        f11 = (float)boundsrect.width() / 7F - 5F;
                    // The side shift is measured from the spark's own left edge.
                    TranslateSprite translatesprite4 = new TranslateSprite(0.0F, f11 - 1.0F * (float)rect1.left, 0.0F, 0.0F);
                    translatesprite4.setDuration((long)(700F - timeScale));
                    translatesprite4.setInterpolator(deceleratinginterpolator);
                    TranslateSprite translatesprite5 = new TranslateSprite(0.0F, 0.0F, 0.0F, f1 * (float)rect1.top);
                    translatesprite5.setDuration((long)(700F - timeScale));
                    translatesprite5.setInterpolator(acceleratinginterpolator);
                    AnimationSet2 animationset21 = new AnimationSet2();
                    animationset21.setFillAfter(true);
                    animationset21.addAnimation(alphaanimation2);
                    animationset21.addAnimation(translatesprite3);
                    animationset21.addAnimation(translatesprite4);
                    animationset21.addAnimation(translatesprite5);
                    animationset21.addAnimation(glrotateanimation1);
                    gltexture1.startAnimation(animationset21);
                }
                j2++;
            }
        }
        if(dust != null)
        {
            // All four puffs share one fade and one scale animation, with the scale going from 1
            // to 3. Both last 1000 - timeScale ms.
            long l1 = (long)(1000F - timeScale);
            AlphaAnimation2 alphaanimation21 = new AlphaAnimation2(1.0F, 0.0F);
            alphaanimation21.setDuration(l1);
            alphaanimation21.setInterpolator(deceleratinginterpolator);
            alphaanimation21.setFillAfter(true);
            GLScaleAnimation glscaleanimation = new GLScaleAnimation(1.0F, 3F, 1.0F, 3F, 1, 0.5F, 1, 0.5F);
            glscaleanimation.setDuration(l1);
            glscaleanimation.setInterpolator(deceleratinginterpolator);
            int k1 = 0;
            while(k1 < dust.size()) 
            {
                GLTexture gltexture2 = (GLTexture)dust.get(k1);
                if(gltexture2 != null)
                {
                    gltexture2.getBoundsRect();
                    // The integer division by a value from -1 to -10 gives a result from -360 to
                    // -36. For example, a remainder of 3 gives 360 / -4 = -90, and with k1 = 2
                    // that makes -92.
                    double d2 = (360 / (0 - (Math.abs(ResourceUtil.randomInt()) % 10 + 1)) - k1);
                    float d3 = (float)((d2 - 3.1415926535897931D) / 180D);
                    // The cosine and sine add at most ±1, so every puff drifts close to width / 9
                    // across and -height / 13 down. For a width of 240, the horizontal drift is
                    // about 26.7.
                    float f12 = (float)(Math.cos(d3) + (double)((float)boundsrect.width() / 9F));
                    float f13 = (float)(Math.sin(d3) - (double)((float)boundsrect.height() / 13F));
                    TranslateSprite translatesprite6 = new TranslateSprite(0.0F, f12, 0.0F, f13);
                    translatesprite6.setDuration(l1);
                    translatesprite6.setInterpolator(deceleratinginterpolator);
                    AnimationSet2 animationset22 = new AnimationSet2();
                    animationset22.setFillAfter(true);
                    animationset22.addAnimation(alphaanimation21);
                    animationset22.addAnimation(translatesprite6);
                    animationset22.addAnimation(glscaleanimation);
                    gltexture2.startAnimation(animationset22);
                }
                k1++;
            }
        }
    }

    @Override
    public void release()
    {
        // The base class is released first, and then each texture in the three groups. Each list
        // is cleared and nulled, so a second call skips the groups.
        super.release();
        if(dust != null)
        {
            Iterator iterator = dust.iterator();
            do
            {
                if(iterator.hasNext())
                {
                    GLTexture gltexture2 = (GLTexture)iterator.next();
                    if(gltexture2 != null)
                        gltexture2.release();
                } else
                {
                    dust.clear();
                    dust = null;
                    break;
                }
            } while(true);
        }
        if(rocks != null)
        {
            int i = 0;
            while(i < rocks.size()) 
            {
                GLTexture gltexture = (GLTexture)rocks.get(i);
                if(gltexture != null)
                    gltexture.release();
                i++;
            }
            rocks.clear();
            rocks = null;
        }
        if(sparks != null)
        {
            int j = 0;
            while(j < sparks.size()) 
            {
                GLTexture gltexture1 = (GLTexture)sparks.get(j);
                if(gltexture1 != null)
                    gltexture1.release();
                j++;
            }
            sparks.clear();
            sparks = null;
        }
        // The root is released last, after the children it holds.
        if(root != null)
        {
            root.release();
            root = null;
        }
    }
}
