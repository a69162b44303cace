/*
 * Plays a card-combining animation on a GL surface, then shows a before-and-after stats panel for
 * the card that absorbed the others. onSurfaceReady builds every sprite from the layout CSV,
 * snapshots the card into beforeCard, and arms the timer. onPreRender then calls advanceEffectStep
 * each time the current time limit runs out. Each step plays one stage of animation, moves
 * timerCount to the next stage, and sets the next wait. The stages are: the card slides in, the
 * small cards appear, a mascot orbits them, the lights are absorbed, the exp bar fills once per
 * gained level, and the result panel appears. skipCombineEffect jumps straight to the final
 * layout, and release frees the whole sprite tree.
 */
package com.valvirio.card.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.battle.Ability;
import com.valvirio.config.dialog.BitmapLayer;
import com.valvirio.config.dialog.CsvLoader;
import com.valvirio.config.dialog.SoundManager;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.animation.ResourceUtil;

import java.util.ArrayList;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.view.GlUtils;
import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.AnimationFactory;
import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.BaseGLComponent;
import jp.co.bellatix.gl.BitmapTextView;
import jp.co.bellatix.gl.GLRenderer;
import jp.co.bellatix.gl.GLRotateAnimation;
import jp.co.bellatix.gl.GLScaleAnimation;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.IntSize;
import jp.co.bellatix.gl.TranslateSprite;

/**
 * GL renderer that owns every sprite of the combine effect and drives it with a millisecond timer
 * state machine that runs on the render thread.
 */
public class CardCombineEffectRenderer  extends GLRenderer {
	/**
	 * Set only when onSurfaceReady finishes, and cleared by the first skipCombineEffect that gets
	 * past its guard, so the skip body runs at most once and never before the sprites exist.
	 */
	private boolean isReady = false;
	private Rect cardRect;
	/**
	 * Screen centre of the "result_card" layout slot. createResultEffects fills it, and both the
	 * normal result stage and the skip path move the card sprite there.
	 */
	PointF resultCenter;
	/**
	 * The card that receives the combine. After setCombineCards it is read as the "after" side of
	 * every comparison.
	 */
	private Card afterCard;
	/**
	 * Copy of afterCard taken in onSurfaceReady before setCombineCards runs, so it keeps the stats
	 * from before the combine for the exp bar and result rows.
	 */
	private Card beforeCard;
	/**
	 * The cards being consumed. Their order decides which "small_cardN" layout slot each one gets,
	 * starting at small_card1.
	 */
	private ArrayList combineCards;
	private ArrayList smallCardSprites;
	private ArrayList smallCardLightEffects;
	private ArrayList orbitLightEffects;
	private ArrayList sparkleEffects;
	/**
	 * Twenty PointF stops on an ellipse around the screen centre, visited in order by the mascot
	 * during the orbit stages.
	 */
	private ArrayList  orbitPoints;
	/**
	 * Centre of the "combine_card" layout slot, where the main card sits during the combine
	 * stages. onSurfaceReady throws if the slot is missing.
	 */
	private PointF combineCardCenter;
	/**
	 * Main card sprite. The fade overlay, light effects, sparkle group and exp/level badges are
	 * all attached to it as children, so moving it moves them too.
	 */
	GLTexture cardSprite;
	/**
	 * Container for the twelve looping sparkles on the card. It is built once, on the first
	 * createCardEffect call, and reused by later calls.
	 */
	private GLTexture effectGroup;
	private GLTexture backgroundSprite;
	private GLTexture magicCircle;
	private GLTexture cardLightEffect;
	private GLTexture cardLightFilter;
	/**
	 * Tinted single-pixel overlay sized to the card. It starts fully transparent, pulses during
	 * the combine, and fades out when the combine starts or a level is gained.
	 */
	private GLTexture fadeOverlay;
	private GLTexture expBarFrame;
	/**
	 * White silhouette of the exp bar and its frame, used as a flash over the bar on each
	 * level-up.
	 */
	private GLTexture combinedFrame;
	private GLTexture mascotSprite;
	private GLTexture resultPanel;
	private GLTexture resultPanelSecond;
	private GLTexture resultExpFrame;
	private GLTexture resultExpBar;
	private ArrayList resultTextViews;
	private GLTexture resultRightArrow1;
	private GLTexture resultRightArrow2;
	private GLTexture resultRightArrow3;
	private GLTexture resultRightArrow4;
	private GLTexture resultRightArrow5;
	private GLTexture resultRightArrow6;
	private GLTexture resultRightArrow7;
	private GLTexture expBar;
	private GLTexture cardExpUp1;
	private GLTexture cardExpUp2;
	private GLTexture cardLevelUp1;
	private GLTexture cardLevelUp2;
	
	/**
	 * DELAY_MIN of 0 makes the next step run on the next onPreRender call, because accumulatedTime
	 * >= 0 holds at once.
	 */
	private static final int DELAY_MIN = 0;
	private static final int DELAY_SHORT = 200;
	private static final int DELAY_MIDDLE = 500;
	private static final int DELAY_LONG = 1000;
	/**
	 * Time limit value that switches the timer off. onPreRender skips all timing while timeLimit
	 * is negative.
	 */
	private static final int DELAY_FOREVER = -1;

	/**
	 * Current stage of advanceEffectStep. Values 4 to 23 are consecutive orbit ticks, and 33 or 41
	 * end the sequence.
	 */
	private int timerCount;
	/**
	 * Number of level-up flashes already played. TIMER_EXP_UP compares it with the level
	 * difference to choose the next stage.
	 */
	private int levelEffectCount;
	private static final int TIMER_INITIAL			=  0;
	private static final int TIMER_CARD_SHOW_IN		=  1;
	private static final int TIMER_CARD_SHOW_OUT 	=  2;
	private static final int TIMER_ORBIT_BIRTH 		=  3;
	/**
	 * First of twenty orbit ticks. advanceEffectStep uses timerCount minus this value, 0 to 19, as
	 * the index into orbitPoints and orbitLightEffects.
	 */
	private static final int TIMER_CARD_SHAKE 		=  4;
	/**
	 * Stage reached after the twentieth orbit tick (4 + 20 = 24), when the small-card lights fly
	 * to the centre.
	 */
	private static final int TIMER_LIGHT_EFFECT		= 24;
	private static final int TIMER_COMBINE_START	= 25;
	private static final int TIMER_EXP_UP			= 26;
	private static final int TIMER_LEVEL_UP			= 27;
	private static final int TIMER_FIRE_EFFECT		= 28;
	private static final int TIMER_EFFECT_FINISH	= 29;
	/**
	 * Stages 31 to 33 move the card to the result slot and show the result panels.
	 */
	private static final int TIMER_RESULT_START		= 31;
	private static final int TIMER_RESULT_FIRST		= 32;
	private static final int TIMER_RESULT_SECOND	= 33;
	/**
	 * Final stage of the exp-only path. skipCombineEffect returns at once for any timerCount above
	 * 31, so reaching 41 leaves the sequence stopped.
	 */
	private static final int TIMER_RESULT_FINISH	= 41;

	/**
	 * The full renderer rect passed to the constructor. It is used for the screen-sized overlays
	 * and as the reference frame for the orbit ellipse and the screen centre.
	 */
	private Rect screenRect2;
	/**
	 * Milliseconds to wait before the next advanceEffectStep, or -1 while the timer is off.
	 */
	private long timeLimit;
	/**
	 * Timestamp of the previous timed frame. While it is -1, the first frame counts as zero
	 * elapsed time, so the first step is not brought forward by time spent before rendering began.
	 */
	private long lastUpdateTime = -1;
	private long accumulatedTime = 0;
	/**
	 * Guards createResultEffects so that the result panels and text rows are built once, even when
	 * both the timer path and the skip path request them.
	 */
	private boolean resultInitialized = false;
	private GLTexture blackBackground;
	public Card getAfterCard() {
		return afterCard;
	}

	/**
	 * The timer starts switched off. Nothing advances until onSurfaceReady has created the sprites
	 * and set a limit of 0.
	 */
	public CardCombineEffectRenderer(Context context, Rect rect, Card card, ArrayList cards, Rect rect2) {
		super(context, rect);
		afterCard 				= card;
		combineCards 			= cards;
		cardRect 				= rect2;
		screenRect2			= rect;
		// Keeps onPreRender from stepping the state machine before onSurfaceReady has built the
		// sprites.
		this.setTimeLimit(DELAY_FOREVER);
	}

	private void setTimeLimit(long timeLimit) {
		this.timeLimit = timeLimit;
	}
	/**
	 * Builds the result screen from the layout CSV. resultPanel gets the exp bar and seven rows,
	 * each a before value, an arrow and an after value. resultPanelSecond gets text only for
	 * abilities the card gained.
	 */
	private void createResultEffects(){
		GlUtils.logInfo("CardCombineEffectGLRenderer","setStatusEffect timerCount = " + timerCount + ", effe" + levelEffectCount );
		// Both TIMER_EFFECT_FINISH and the level-up branch of skipCombineEffect call this method.
		// The flag makes the second call do nothing, so no rows are duplicated.
		if (!resultInitialized) {
		resultInitialized = true;
		TutorialLayout layout = new TutorialLayout("i_card_combine_effect.csv");
		resultPanel  	   		= layout.createGlImage("result_frame1");
		resultPanelSecond  	= layout.createGlImage("result_frame2");
		resultExpFrame  	   	= layout.createGlImage("result_expframe");
		resultExpBar  	   	= layout.createGlImage("result_expbar");
		resultRightArrow1	   = layout.createGlImage("result_rightarrow1");
		resultRightArrow2	   = layout.createGlImage("result_rightarrow2");
		resultRightArrow3	   = layout.createGlImage("result_rightarrow3");
		resultRightArrow4	   = layout.createGlImage("result_rightarrow4");
		resultRightArrow5	   = layout.createGlImage("result_rightarrow5");
		resultRightArrow6	   = layout.createGlImage("result_rightarrow6");
		resultRightArrow7	   = layout.createGlImage("result_rightarrow7");
		// resultCenter keeps its earlier value (0,0 from onSurfaceReady) when the layout has no
		// "result_card" entry.
		Rect rect = layout.getBounds("result_card");
		if (rect != null) {
			resultCenter.x = rect.left + rect.width()/2;
			resultCenter.y = rect.top + rect.height()/2;
		}
		
		// Each addView2 is guarded by a parent check, so a sprite that is already attached is not
		// added a second time.
		if(resultExpFrame.getParent() == null) {
			resultPanel.addView2(resultExpFrame);
		}
		if(resultExpBar != null) {
			Rect bondsRect = resultExpBar.getBoundsRect();
			int next = afterCard.getNextExp();
			if (bondsRect != null && next > 0) {
				// Shrinks the bar to the after card's exp fraction in integer pixels. For example,
				// width 200, exp 30 and next exp 120 give right = left + 200*30/120 = left + 50.
				// When next exp is 0, the bar keeps its full layout width.
				bondsRect.right = (int)(bondsRect.left + (bondsRect.width() * afterCard.exp / next));
				resultExpBar.setBoundsRect(bondsRect);
			}
			if(resultExpBar.getParent() == null) {
				resultPanel.addView2(resultExpBar);
			}
		}
		if(resultRightArrow1.getParent() == null) {
			resultPanel.addView2(resultRightArrow1);
		}
		BitmapTextView textView = layout.createGlText("result_level1");
		textView.setGravity(Gravity.RIGHT);
		// Numbers get a trailing space before they are drawn right-aligned. The before value and
		// the after value of each stat use separate layout keys ("…1" and "…2").
		String levelStr = beforeCard.level + " ";
		textView.setSingleText(levelStr, layout.createTextPaint("result_level1"));
		resultPanel.addView2(textView);
		resultTextViews.add(textView);
		textView = layout.createGlText("result_level2");
		textView.setGravity(Gravity.RIGHT);
		levelStr = afterCard.level + " ";
		textView.setSingleText(levelStr, layout.createTextPaint("result_level2"));
		resultPanel.addView2(textView);
		resultTextViews.add(textView);
		textView = layout.createGlText("result_type1");
		textView.setGravity(Gravity.RIGHT);
		textView.setSingleText(beforeCard.getTypeName(), layout.createTextPaint("result_type1"));
		resultPanel.addView2(textView);
		resultTextViews.add(textView);
		textView = layout.createGlText("result_type2");
		textView.setGravity(Gravity.RIGHT);
		textView.setSingleText(afterCard.getTypeName(), layout.createTextPaint("result_type2"));
		resultPanel.addView2(textView);
		resultTextViews.add(textView);
		if(resultRightArrow2.getParent() == null) {
			resultPanel.addView2(resultRightArrow2);
		}
		textView = layout.createGlText("result_hp1");
		textView.setGravity(Gravity.RIGHT);
		textView.setSingleText(beforeCard.hp + " ", layout.createTextPaint("result_hp1"));
		resultPanel.addView2(textView);
		resultTextViews.add(textView);
		textView = layout.createGlText("result_hp2");
		textView.setGravity(Gravity.RIGHT);
		textView.setSingleText(afterCard.hp + " ", layout.createTextPaint("result_hp2"));
		resultPanel.addView2(textView);
		resultTextViews.add(textView);
		if(resultRightArrow3.getParent() == null) {
			resultPanel.addView2(resultRightArrow3);
		}
		textView = layout.createGlText("result_mp1");
		textView.setGravity(Gravity.RIGHT);
		textView.setSingleText(beforeCard.mp + " ", layout.createTextPaint("result_mp1"));
		resultPanel.addView2(textView);
		resultTextViews.add(textView);
		textView = layout.createGlText("result_mp2");
		textView.setGravity(Gravity.RIGHT);
		textView.setSingleText(afterCard.mp + " ", layout.createTextPaint("result_mp2"));
		resultPanel.addView2(textView);
		resultTextViews.add(textView);
		if(resultRightArrow4.getParent() == null) {
			resultPanel.addView2(resultRightArrow4);
		}
		textView = layout.createGlText("result_atk1");
		textView.setGravity(Gravity.RIGHT);
		textView.setSingleText(beforeCard.attack + " ",layout.createTextPaint("result_atk1"));
		resultPanel.addView2(textView);
		resultTextViews.add(textView);
		textView = layout.createGlText("result_atk2");
		textView.setGravity(Gravity.RIGHT);
		textView.setSingleText(afterCard.attack + " ",layout.createTextPaint("result_atk2"));
		resultPanel.addView2(textView);
		resultTextViews.add(textView);
		if(resultRightArrow5.getParent() == null) {
			resultPanel.addView2(resultRightArrow5);
		}
		textView = layout.createGlText("result_def1");
		textView.setGravity(Gravity.RIGHT);
		textView.setSingleText(beforeCard.defense + " ", layout.createTextPaint("result_def1"));
		resultPanel.addView2(textView);
		resultTextViews.add(textView);
		textView = layout.createGlText("result_def2");
		textView.setGravity(Gravity.RIGHT);
		textView.setSingleText(afterCard.defense + " ", layout.createTextPaint("result_def2"));
		resultPanel.addView2(textView);
		resultTextViews.add(textView);
		if(resultRightArrow6.getParent() == null) {
			resultPanel.addView2(resultRightArrow6);
		}
		textView = layout.createGlText("result_spd1");
		textView.setGravity(Gravity.RIGHT);
		textView.setSingleText(beforeCard.speed + " ", layout.createTextPaint("result_spd1"));
		resultPanel.addView2(textView);
		resultTextViews.add(textView);
		textView = layout.createGlText("result_spd2");
		textView.setGravity(Gravity.RIGHT);
		textView.setSingleText(afterCard.speed + " ", layout.createTextPaint("result_spd2"));
		resultPanel.addView2(textView);
		resultTextViews.add(textView);
		if(resultRightArrow7.getParent() == null) {
			resultPanel.addView2(resultRightArrow7);
		}
		textView = layout.createGlText("result_int1");
		textView.setGravity(Gravity.RIGHT);
		textView.setSingleText(beforeCard.magic + " ", layout.createTextPaint("result_int1"));
		resultPanel.addView2(textView);
		resultTextViews.add(textView);
		textView = layout.createGlText("result_int2");
		textView.setGravity(Gravity.RIGHT);
		textView.setSingleText(afterCard.magic + " ", layout.createTextPaint("result_int2"));
		resultPanel.addView2(textView);
		resultTextViews.add(textView);

		Ability ab;
		// New abilities are assumed to be appended after the old ones, so the first new one is at
		// index beforeAbilitySize. For example, 2 abilities before and 4 after show indexes 2 and
		// 3.
		int beforeAbilitySize =  beforeCard.abilities.size();
		int afterAbilitySize = afterCard.abilities.size();
		// With no gained ability, resultPanelSecond stays empty. Callers check getViewCount() > 0
		// before showing it.
		if (beforeAbilitySize < afterAbilitySize) {
			ab = (Ability) afterCard.abilities.get(beforeAbilitySize);
			textView = layout.createGlText("result_ability1");
			String abilityText = ab.name + ab.description;
			textView.setSingleText(abilityText, layout.createTextPaint("result_ability1"));
			resultPanelSecond.addView2(textView);
			int abilitySize =  beforeAbilitySize + 1;
			// At most two gained abilities are listed. With 2 before and 5 after, only indexes 2
			// and 3 appear.
			if (abilitySize < afterAbilitySize) {
				ab = (Ability) afterCard.abilities.get(abilitySize);
				textView = layout.createGlText("result_ability2");
				abilityText = ab.name + ab.description;
				textView.setSingleText(abilityText, layout.createTextPaint("result_ability2"));
				resultPanelSecond.addView2(textView);
			}
		}
	}
	}
	/*******************************
	 * カードエフェクト設定
	 ******************************/
	private void createCardEffect() {
		float cyclePeriod;
		GlUtils.logInfo("CardCombineEffectGLRenderer","setCardEffect");
		TutorialLayout layout = new TutorialLayout("i_card_combine_effect.csv");
		// Starts the overlay pulsing between alpha 0 and 0.4 over two seconds. This runs on every
		// call, even when the sparkle group already exists.
		AlphaAnimation2 lightAnimation = new AlphaAnimation2(0.f,0.4f);
		lightAnimation.setDuration(DELAY_LONG * 2);
		lightAnimation.setRepeatCount(-1);
		lightAnimation.setRepeatMode(2);
		lightAnimation.setInterpolator(new AccelerateInterpolator());
		lightAnimation.setFillAfter(true);
		fadeOverlay.startAnimation(lightAnimation);

		// The sparkle group is created only once, so the skip path and the combine-start stage can
		// both call this method without stacking two sets of twelve sparkles.
		if( effectGroup == null ) {
			Rect cardRect = cardSprite.getBoundsRect();

			effectGroup = new GLTexture(cardRect);
			effectGroup.setSize(cardSprite.getCurrentSize());
			cardSprite.addView2(effectGroup);

			//キラキラ小エフェクト  画面内　ランダムな位置に　ランダムの大きさで現れる
			for( int i = 0; i < 12; i++ ) {
				// Positions come from randomInt() modulo the card size. For example, a draw of
				// 1234 on a 300-pixel-wide card gives x = 34.
				int x = ResourceUtil.randomInt() %  cardRect.width();  //カードの中のランダムX位置
				int y = ResourceUtil.randomInt() %  cardRect.height();
				// Random start offset below two seconds, so the twelve sparkles twinkle out of
				// step. For example, a draw of 4321 gives 4321 % 2000 = 321 ms.
				long delay = ResourceUtil.randomInt() % (DELAY_LONG * 2);//ランダムの時間で配置される

				GLTexture lightSprite = layout.createGlImage("light_effect3");
				Rect rect = lightSprite.getBoundsRect();
				lightSprite.setPositionXY(x,y);
				lightSprite.setSize(new IntSize(rect.width(),rect.height()));
				effectGroup.addView2(lightSprite);
				AnimationSet2 animationSet = new AnimationSet2();

				AlphaAnimation2 alphaAnimation = new AlphaAnimation2(0.f,1.f);
				alphaAnimation.setDuration(DELAY_LONG);
				alphaAnimation.setRepeatCount(-1);
				alphaAnimation.setRepeatMode(2);
				alphaAnimation.setInterpolator(new DecelerateInterpolator());
				animationSet.addAnimation(alphaAnimation);

				cyclePeriod = DELAY_LONG * 2;
				GLRotateAnimation rotateAnimation = new GLRotateAnimation(0, 180,
						GLRotateAnimation.relativeToSelf,0.5f , 
						GLRotateAnimation.relativeToSelf,0.5f);
				rotateAnimation.setDuration((long)cyclePeriod);
				rotateAnimation.setRepeatCount(-1);
				rotateAnimation.setRepeatMode(1);
				rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
				animationSet.addAnimation(rotateAnimation);

				float startScale = 0.2f;
				float endScale = 1.f;
				GLScaleAnimation scaleAnimation = 
						new GLScaleAnimation(startScale,endScale,startScale,endScale,
								lightSprite.getBoundsRect().width()/2,lightSprite.getBoundsRect().height()/2);
				scaleAnimation.setDuration(DELAY_LONG);
				scaleAnimation.setRepeatCount(-1);
				scaleAnimation.setRepeatMode(2);
				scaleAnimation.setInterpolator(new DecelerateInterpolator());
				animationSet.addAnimation(scaleAnimation);

				// The offset applies to the whole set, so alpha, rotation and scale all start
				// together after the random delay.
				animationSet.setStartOffset(delay);
				lightSprite.startAnimation(animationSet,System.currentTimeMillis());
				// Alpha 1 is given to sprites that should be shown. Hidden placeholders elsewhere
				// use 0.
				lightSprite.setAlpha(1);
			}
		}
	}
	/*******************************
	 * リリースエフェクト
	 ******************************/
	private void releaseCombinedEffects(){
		// Frees the orbit-stage sprites: small cards, their lights, orbit lights, sparkles and the
		// mascot. Each list is nulled after it is cleared, so repeated calls skip it. The orbit
		// stages (1 to 28) read these lists, so they must not run after this method.
		GlUtils.logInfo("CardCombineEffectGLRenderer","combinedEffectRelese");
		
		if( smallCardSprites != null ){
			for(int i =0;i < smallCardSprites.size() ;i++){
				GLTexture sprite = (GLTexture) smallCardSprites.get(i);
				
				if( sprite != null ){
					GlUtils.releaseResource(sprite);
					sprite.release();
				}
			}
			
			smallCardSprites.clear();
			smallCardSprites=null;
		}

		if( smallCardLightEffects != null ) {

			for(int i = 0;i < smallCardLightEffects.size() ;i++){
				GLTexture sprite = (GLTexture) smallCardLightEffects.get(i);
				
				if( sprite != null ){
					GlUtils.releaseResource(sprite);
					sprite.release();
				}
			}
			
			smallCardLightEffects.clear();
			smallCardLightEffects=null; 
		}

		if( orbitLightEffects != null ){
			for( int i = 0;i < orbitLightEffects.size() ;i++){
				GLTexture sprite = (GLTexture) orbitLightEffects.get(i);
				
				if( sprite != null ){
					GlUtils.releaseResource(sprite);
					sprite.release();
				}
			}
			
			orbitLightEffects.clear();
			orbitLightEffects=null; 
		}
		if( sparkleEffects != null ) {
			for(int i =0 ;i < sparkleEffects.size() ;i++){
				GLTexture sprite = (GLTexture) sparkleEffects.get(i);

				if( sprite != null ){
					GlUtils.releaseResource(sprite);
					sprite.release();
				}
			}
			sparkleEffects.clear();
			sparkleEffects=null;     
		}
		// The mascot is released and nulled here, so only stages before TIMER_EFFECT_FINISH may
		// touch it.
		if( mascotSprite != null )	{
			GlUtils.releaseResource(mascotSprite);
			mascotSprite.release();
			mascotSprite=null;
		}
	}
	
	/**
	 * Reports completion by comparing the stage counter with an end count defined outside this
	 * class.
	 */
	protected boolean isCombineFinished() {
		boolean iRet = false;
		if (this.timerCount >= APKExpansionFilesDownloaderActivitya.EFFECT_END_COUNT){
			iRet = true;
		}
		return iRet;
	}

	/**
	 * Jumps to the final layout. The exp-only case shows the exp badge and bar. The level-up case
	 * shows the result panels. It does nothing before the sprites exist, more than once, or after
	 * stage 31.
	 */
	protected void skipCombineEffect(){
		GlUtils.logInfo("CardCombineEffectGLRenderer","skipCombineEffect");
		// The limit is TIMER_COMBINE_START + 6 = 31. The result-stage calls with timerCount 32 and
		// 41 therefore return here without changing anything.
		if( this.timerCount > TIMER_COMBINE_START+6 ) {
			return;
		}
		if( this.isReady == false ){
			return;
		}else{
			isReady = false;
		}

		float scale = RootViewController.getScale();
		SoundManager.getInstance().stopSe("SE28");
		SoundManager.getInstance().stopSe("SE29");
		// Stops the combine sounds and frees the orbit sprites before rebuilding the final view.
		// timerCount is set to 33 at the end, so no stage that reads those lists can run
		// afterwards.
		this.releaseCombinedEffects();

		// The number of levels gained. Zero selects the exp-only ending, and any other value
		// selects the result-panel ending.
		int upLebel = this.afterCard.level - this.beforeCard.level;
		if (backgroundSprite.getParent() == null) this.addView2(backgroundSprite);
		if (magicCircle.getParent() == null)this.addView2(magicCircle);

		if(cardSprite.getParent() == null) this.addView2( this.cardSprite);
		backgroundSprite.stopAnimation();
		magicCircle.stopAnimation();
		cardSprite.stopAnimation();

		IntSize cardSize= cardSprite.getCurrentSize();
		// The card is snapped to the combine slot before its animations are replaced, so a
		// half-finished slide does not leave it off position.
		cardSprite.setPositionInt((int)combineCardCenter.x,(int)combineCardCenter.y);
		// Zero-length move whose only job is to fire SlideOutListener right away.
		TranslateSprite translateSprite = new TranslateSprite(0,0,0,0);
		translateSprite.setDuration(DELAY_MIN);
		cardSprite.startAnimation(translateSprite);
		translateSprite.setListener( new SlideOutListener(this));
		// Re-attaches the overlay pulse and the card sparkles, which a skip during the early
		// stages would not have created yet.
		createCardEffect();
		
		AlphaAnimation2 alphaAnimation = new AlphaAnimation2(1.f,0.8f);
		alphaAnimation.setDuration(DELAY_LONG * 3/5);
		alphaAnimation.setRepeatCount(-1);
		alphaAnimation.setRepeatMode(2);
		magicCircle.startAnimation(alphaAnimation);
		
		// Exp-only ending: badges on the card, the exp bar frame on screen, and the bar animated
		// to its final fill.
		if( upLebel == 0 ) {
			cardSprite.setPositionInt((int)combineCardCenter.x, (int)combineCardCenter.y);
			if(cardExpUp1.getParent() == null) {
				cardSprite.addView2(cardExpUp1);
			}
			if (cardExpUp2.getParent() == null) {
				cardExpUp1.addView2(cardExpUp2);
				
			}

			if (expBarFrame.getParent() == null)  {
				this.addView2(expBarFrame);
			}
					

			cardExpUp1.setAlpha(1);
			cardExpUp2.setAlpha(1);

			// Fractions fall back to 0 when next exp is 0, which avoids a division by zero. For
			// example, exp 45 of next 60 gives 0.75.
			float old_exp_per = this.beforeCard.getNextExp() > 0 ? (float)this.beforeCard.exp/this.beforeCard.getNextExp() : 0.0f;
			float cur_exp_per = this.afterCard.getNextExp() > 0 ? (float)this.afterCard.exp/this.afterCard.getNextExp() : 0.0f;
			// Animates the bar's x scale from the old fraction to the new one over 200 ms,
			// anchored at the left edge.
			GLScaleAnimation scaleAnimation = new GLScaleAnimation(old_exp_per,cur_exp_per,1.0f,1.0f,0,0);
			scaleAnimation.setDuration(200);
			scaleAnimation.setFillAfter(true);
			this.expBar.startAnimation(scaleAnimation);

			Rect rect =(Rect) cardExpUp1.getBoundsRect();

			//スケールアニメーション
			scaleAnimation = 
					new GLScaleAnimation(2.f,1.f,2.f,1.f,rect.width()/2,rect.height()/2);
			scaleAnimation.setDuration(300);
			scaleAnimation.setFillAfter(true);
			cardExpUp1.startAnimation( scaleAnimation );

			//フェードアウトアニメーション
			AlphaAnimation2 fadeAnimationUp = new AlphaAnimation2(1.f,0.f);
			fadeAnimationUp.setDuration(500);
			fadeAnimationUp.setFillAfter(true);
			cardExpUp2.startAnimation(fadeAnimationUp);
		} else {
			// The exp bar frame is not shown on the level-up ending, so it is released and nulled
			// here.
			if (this.expBarFrame != null) {
				GlUtils.releaseResource(this.expBarFrame);
				this.expBarFrame.release();
				this.expBarFrame = null;
			}
			
			// Builds the panels unless the timer path already built them. Either way, resultCenter
			// is valid for the card move below.
			createResultEffects();
			if(cardLevelUp1.getParent() == null) {
				cardSprite.addView2(cardLevelUp1);
			}
			if (cardLevelUp2.getParent() == null) {
				cardLevelUp1.addView2(cardLevelUp2);
			}
			if (resultPanel.getParent() == null) {
				this.addView2(resultPanel);
			}

			cardLevelUp1.setAlpha(1);
			cardLevelUp2.setAlpha(0);
			
			// Puts the card on the result slot straight away, instead of animating it there as
			// TIMER_RESULT_START does.
			cardSprite.setPositionInt((int)resultCenter.x,(int)resultCenter.y);
			AnimationSet2 animationSet = new AnimationSet2();
			TranslateSprite translate1Sprite = new TranslateSprite((0-DELAY_SHORT/10)-scale,0,0,0);
			translate1Sprite.setDuration(DELAY_SHORT * 2);
			animationSet.addAnimation( translate1Sprite );

			AlphaAnimation2 alphaAnimation1 = new AlphaAnimation2(0.f,1.f);
			alphaAnimation1.setDuration(DELAY_SHORT * 2);
			animationSet.addAnimation( alphaAnimation1 );

			animationSet.setFillAfter(true);
			resultPanel.startAnimation(animationSet);

			// The second panel slides in DELAY_SHORT*2 ms after the first, and only when
			// createResultEffects gave it ability text.
			if (resultPanelSecond.getViewCount() > 0)  {
				if (resultPanelSecond.getParent() == null) {
					this.addView2(resultPanelSecond);
				}
				AnimationSet2 animationSet2 = new AnimationSet2();
				TranslateSprite translate2Sprite = new TranslateSprite((0-DELAY_SHORT/10)*scale,0,0,0);
				translate2Sprite.setStartOffset(DELAY_SHORT * 2);
				translate2Sprite.setDuration(DELAY_SHORT * 2);
				animationSet2.addAnimation( translate2Sprite );
				AlphaAnimation2 alphaAnimation2 = new AlphaAnimation2(0.f,1.f);
				alphaAnimation2.setStartOffset(DELAY_SHORT * 2);
				animationSet2.addAnimation( alphaAnimation2 );
				animationSet2.setFillAfter(true);
				resultPanelSecond.startAnimation(animationSet2,
						System.currentTimeMillis() + DELAY_SHORT * 2);
			}
			
		}
		// 33 is TIMER_RESULT_SECOND, which advanceEffectStep has no branch for. With the timer
		// still off, the sequence ends here.
		timerCount = 33;
	}
	
	@Override
	public void release() {
		GlUtils.logInfo("CardCombineEffectGLRenderer","dealloc");

		// Only the children of the sparkle group are released here. The group object itself is
		// dropped together with its parent card sprite.
		if (effectGroup != null) {
			for( int i = 0; i < effectGroup.getViewCount(); i++ ) {
				GLTexture child = (GLTexture) effectGroup.getViewAt(i);
				if ( child != null ) {
					child.release();
				}
			}
			effectGroup = null;
		}

		if (expBarFrame != null) {
			expBarFrame.release();
		}
		if (resultPanel != null) {
			resultPanel.release();
		}
		if (resultPanelSecond != null) {
			resultPanelSecond.release();
		}
		if (resultExpBar != null) {
			resultExpBar.release();
		}
		expBarFrame 		= null;
		resultPanel 		= null; 
		resultPanelSecond	= null;
		resultExpBar 		= null;
		if(resultRightArrow1	!= null) resultRightArrow1.release();
		if(resultRightArrow2	!= null) resultRightArrow2.release();
		if(resultRightArrow3	!= null) resultRightArrow3.release();
		if(resultRightArrow4	!= null) resultRightArrow4.release();
		if(resultRightArrow5	!= null) resultRightArrow5.release();
		if(resultRightArrow6	!= null) resultRightArrow6.release();
		if(resultRightArrow7	!= null) resultRightArrow7.release();
		resultRightArrow1	= null;
		resultRightArrow2	= null;
		resultRightArrow3	= null;
		resultRightArrow4	= null;
		resultRightArrow5	= null;
		resultRightArrow6	= null;
		resultRightArrow7	= null;
		if(backgroundSprite != null) backgroundSprite.release();
		if( magicCircle != null) magicCircle.release();
		if( cardLightEffect != null ) cardLightEffect.release();
		if( cardLightFilter != null ) cardLightFilter.release();
		if(resultExpFrame != null) resultExpFrame.release();
		if(cardExpUp1 != null) cardExpUp1.release();
		if(cardExpUp2 != null) cardExpUp2.release();
		if(cardLevelUp1 != null) cardLevelUp1.release();
		if(  cardLevelUp2 != null) cardLevelUp2.release();
		backgroundSprite = null;
		magicCircle = null;
		cardLightEffect = null;
		cardLightFilter= null;
		resultExpFrame=null;
		cardExpUp1 = null;
		cardExpUp2 = null;
		cardLevelUp1 = null;
		cardLevelUp2 = null;
		
		
		// beforeCard is a private copy made in onSurfaceReady, so it is released here. afterCard
		// and combineCards are only dereferenced.
		if(beforeCard != null) {
			beforeCard.release();
			beforeCard =null;
		}
		
		this.afterCard = null;
		this.combineCards = null;
		if(cardSprite != null) cardSprite.release();
		cardSprite = null;

		// Frees any orbit-stage sprites still alive, for example after a release during the orbit
		// stages.
		releaseCombinedEffects();

		if(resultTextViews != null) resultTextViews.clear();
		if(orbitPoints != null) orbitPoints.clear();
		resultTextViews=null;
		orbitPoints = null;

		if(expBar != null) expBar.release();
		if(combinedFrame != null) combinedFrame.release();
		fadeOverlay = null;
		expBar = null;
		combinedFrame = null;
		if(blackBackground != null) {
			blackBackground.release();
		}
		blackBackground = null;
		screenRect2 = null;
		// Frees the cached layout data that every TutorialLayout in this class reads.
		CsvLoader.releaseFile("i_card_combine_effect.csv");
		// Called last, after every child reference has been handled, so the base class tears down
		// the remaining view tree.
		super.release();
	}
	@Override
	public void onPreRender() {
		// Accumulates real elapsed milliseconds only while a limit is armed. When it reaches the
		// limit, it disarms, resets and runs one step, and that step usually arms the next limit.
		if (this.timeLimit >= 0) {
			long currentTime  = System.currentTimeMillis();
			// The first timed frame counts as zero. After that, the delta is the time since the
			// previous frame.
			long    deltaTime = lastUpdateTime>=0 ?  (currentTime - lastUpdateTime) : 0;
			accumulatedTime +=deltaTime;
			if (accumulatedTime >= timeLimit) {
				// The timer is disarmed before the step runs, so a step that sets no new limit,
				// such as TIMER_RESULT_FIRST, stops the sequence.
				this.setTimeLimit(-1);
				accumulatedTime =0;
				advanceEffectStep();
			}
			lastUpdateTime= currentTime;
		}
	}
	@Override
	public void onSurfaceReady() {
		GlUtils.logInfo("CardCombineEffectGLRenderer","createGLResources");
		TutorialLayout layout = new TutorialLayout( "i_card_combine_effect.csv" );

		PointF point = new PointF();
		combineCardCenter = point;

		resultCenter = new PointF();
		resultInitialized = false;
		// The snapshot has to be taken before setCombineCards, so that beforeCard keeps the card
		// as it was before this call while afterCard is read afterwards.
		beforeCard = Card.copyOf(this.afterCard);
		this.afterCard.setCombineCards(combineCards);
		GlUtils.logInfo("CardCombineEffectGLRenderer","afterCard.lv = " + afterCard.level);

		backgroundSprite = layout.createGlImage("bg");
		magicCircle 	= layout.createGlImage("magic_circle");
		expBarFrame   = layout.createGlImage("combine_expbar_frame");
		mascotSprite 	= layout.createGlImage("mascot");
		cardExpUp1 		= layout.createGlImage("card_expup1");
		cardExpUp2 		= layout.createGlImage("card_expup2");
		cardLevelUp1 	= layout.createGlImage("card_levelup1");
		cardLevelUp2 	= layout.createGlImage("card_levelup2");
		cardLightEffect 	= layout.createGlImage("card_light_effect");
		cardLightFilter = layout.createGlImage("card_light_filter");

		cardSprite = new GLTexture(cardRect);

		// The card texture comes from the snapshot, and cardRect supplies both the texture size
		// and the on-screen bounds.
		cardSprite.loadBitmap(beforeCard.getImage(), false);
		cardSprite.setBoundsRect(cardRect);
		smallCardSprites 	= new ArrayList();
		smallCardLightEffects 	= new ArrayList();
		orbitLightEffects 		= new ArrayList();
		sparkleEffects 			= new ArrayList();
		orbitPoints 				= new ArrayList();
		resultTextViews 			= new ArrayList();

		timerCount=TIMER_INITIAL;
		levelEffectCount=0;
		FrameLayout.LayoutParams layoutParams =
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		//fade out first
		AlphaAnimation2 lightAnimation = new AlphaAnimation2(0.f,0.f);
		lightAnimation.setFillAfter(true);
		lightAnimation.setDuration(DELAY_MIN);

		// A 1×1 bitmap stretched over the card acts as a tint layer. It is made fully transparent
		// right away through the zero-length 0-to-0 alpha animation.
		fadeOverlay = new GLTexture(screenRect2);
		Bitmap bitmap = GlUtils.createSinglePixelBitmap(Color.argb(255, 255, 229, 229));
		fadeOverlay.loadBitmap(bitmap,true);
		fadeOverlay.setSize(cardSprite.getCurrentSize());
		cardSprite.addView2(fadeOverlay);

		// The same zero-alpha animation is reused on combinedFrame below, so both layers start
		// hidden.
		fadeOverlay.startAnimation(lightAnimation);

		// The combine slot is required. Without it, the card has no target for its slide, so the
		// method throws instead of continuing.
		Rect cardCombineRect = layout.getBounds("combine_card");
		if ( cardCombineRect != null ) {
			combineCardCenter.x = cardCombineRect.left + cardCombineRect.width()/2;
			combineCardCenter.y =  cardCombineRect.top + (cardCombineRect.height()/2);
		} else {
			GlUtils.throwRuntime("CardCombineEffectGLRenderer", "createGLResources rect is null.");
		}

		/*
 * 合成される　カード　エフェクト設定
 */
		for (int i = 0; i < this.combineCards.size(); i++) {
			// Layout keys are numbered from 1, so combine card i uses "small_card(i+1)". A missing
			// key leaves x and y at 0 for the matching light below.
			GLTexture sprite = layout.createGlImage("small_card" + (i + 1));
			Rect rect;
			float y = 0.f;
			float x = 0.f;

			// Each small card is reloaded with its card's image but keeps the bounds of its layout
			// slot.
			if( sprite != null ){
				Card card =(Card) this.combineCards.get(i);
				if( card != null ){
					Rect boundsRect = sprite.getBoundsRect();
					Bitmap cardBitmap = card.getImage();
					sprite.loadBitmap(cardBitmap, false); 
					sprite.setBoundsRect(boundsRect);
				}
				
				smallCardSprites.add(sprite);
				rect = sprite.getBoundsRect();

				// layoutParams is never null here, so x and y always become the centre of the
				// small card.
				if( layoutParams != null ){
					x = rect.left + (rect.width() / 2);
					y = rect.top + (rect.height() / 2);
				}
			}

			//ウィンドウ以外光エフェクトセット
			sprite = layout.createGlImage("light_effect1");
			// Each small card gets a hidden light of the light_effect1 size centred on it. Index i
			// in smallCardLightEffects matches index i in smallCardSprites.
			if( sprite != null ){
				rect = sprite.getBoundsRect();
				int halfWidth = rect.width() / 2; 
				int halfHeight = rect.height() / 2;
				sprite.setAlpha(0);
				rect = new Rect((int) x - halfWidth, (int) y - halfHeight, (int) x + halfWidth, (int) y + halfHeight);
				sprite.setBoundsRect(rect);
				smallCardLightEffects.add(sprite);
			}
		}

		/*
		 * 合成カード設定
		 */
		float scaleX = cardCombineRect.width() - 0.875f;
		Rect bounds = this.screenRect2;
		// Twenty stops around the screen centre, with radii 0.375 of the screen width and 0.25 of
		// the screen height, starting at the bottom (90°).
		for(int i = 0; i < 20; i++ ) {
			// The angle step is 360/19, so stop 19 lands back on stop 0 and the orbit closes. On
			// an 800×480 screen, stop 0 is at (400, 240 + 120) = (400, 360).
			float x = (float) ((bounds.width() /2) + (Math.cos(((i * 360.f) / 19.f + 90.f) * Math.PI/180.0) * bounds.width() * 0.375));
			float y = (float) ((bounds.height() / 2) + (Math.sin(((i * 360.f) / 19.f + 90.f) * Math.PI/180.0) * bounds.height() * 0.25));
			orbitPoints.add(new PointF(x,y));
			
			GLTexture spriteOrbit =  layout.createGlImage("light_effect3");
			spriteOrbit.setAlpha(0);
			spriteOrbit.setPositionInt((int)x,(int)y);
			orbitLightEffects.add(spriteOrbit);
		}

		//設計(カード)サイズ内　ランダムな位置に　ランダムのサイズで現れる
		Rect cardBounds = layout.getBounds("combine_card");
		// Thirty-two hidden sparkles spread across the card width in a horizontal band from 40% to
		// 60% of its height.
		for(int i = 0; i < 32; i++){
			GLTexture sprite = layout.createGlImage("light_effect3");
			// For example, with a card height of 300 the y offset is (r % 60) + 120, which places
			// a sparkle between top + 120 and top + 179 for a non-negative draw r.
			sprite.setPositionInt((int)(cardBounds.left + (ResourceUtil.randomInt() % (int) cardBounds.width())),
					(int)(cardBounds.top + (ResourceUtil.randomInt() % (int)(cardBounds.height() * 0.2f)) + (cardBounds.height() * 0.4f))	);
			sprite.setAlpha(0);
			sparkleEffects.add(sprite);
		}
		bounds = layout.getBounds("combine_expbar");

		// The exp bar is a child of its frame, so the frame's fades also hide the bar.
		expBar = new GLTexture(bounds);
		Bitmap expBarBitmap = layout.loadBitmap("combine_expbar");
		expBar.loadBitmap(expBarBitmap, true);
		expBar.setBoundsRect(bounds);
		expBarFrame.addView2(expBar);

		// The starting fill is the snapshot's exp fraction, or 0 when next exp is 0. For example,
		// exp 30 of 120 gives 0.25.
		float nextExpPer = 0;
		if (this.beforeCard.getNextExp() != 0) {
			nextExpPer = (float) this.beforeCard.exp/ this.beforeCard.getNextExp();
		}
		// A zero-length scale makes the bar show its starting fill as soon as the first frame is
		// drawn.
		GLScaleAnimation scaleAnimation = new GLScaleAnimation(nextExpPer,nextExpPer,1.f,1.f,0,0);

		scaleAnimation.setDuration(0);
		scaleAnimation.setFillAfter(true);
		expBar.startAnimation(scaleAnimation);

		expBarBitmap = layout.loadBitmap("combine_expbar");
		Bitmap expBarFrameBitmap = layout.loadBitmap("combine_expbar_frame");
		IntSize size = expBarFrame.getCurrentSize();
		// The frame and the bar are drawn into one bitmap, frame first, and then tinted to build
		// the level-up flash layer.
		Bitmap combineBitmap = Bitmap.createBitmap(size.getWidth(),size.getHeight(),Bitmap.Config.ARGB_4444);
		BitmapLayer bitmapLayer = new BitmapLayer();
		Canvas canvas = new Canvas(combineBitmap);
		Paint paint = new Paint();

		bitmapLayer.setImage(expBarFrameBitmap);
		bitmapLayer.setBounds(new Rect(0,0,size.getWidth(),size.getHeight()));
		bitmapLayer.draw(canvas, paint);
		bitmapLayer.setImage(expBarBitmap);
		bitmapLayer.setBounds(expBar.getBoundsRect());
		bitmapLayer.draw(canvas, paint);

		if( ! expBarBitmap.isRecycled()){
			expBarBitmap.recycle();
		}
		if(expBarFrameBitmap.isRecycled())	expBarFrameBitmap.recycle();

		// SRC_IN with white keeps each pixel's alpha and paints it white, giving a white
		// silhouette of the frame and the bar.
		canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
		bounds = expBarFrame.getBoundsRect();
		combinedFrame = new GLTexture(bounds);
		// Hidden by the zero-alpha animation until TIMER_FIRE_EFFECT fades it from 1 to 0.
		combinedFrame.startAnimation(lightAnimation);
		combinedFrame.loadBitmap(combineBitmap,true);
		combinedFrame.setBoundsRect(new Rect(0,0,bounds.width(),bounds.height()));
		expBarFrame.addView2(combinedFrame);
		// Full-screen layer added before the timer starts. Stage 0 later loads it with a black
		// pixel.
		blackBackground = new GLTexture(screenRect2);
		this.addView2(blackBackground);
		// A limit of 0 makes the very next onPreRender run stage 0.
		setTimeLimit(0);
		isReady = true;
	}
	/**
	 * One stage of the combine sequence per call, chosen by timerCount. Each branch starts its
	 * animations, sets the following stage and usually arms the timer again. Stage order and waits
	 * are listed with the TIMER constants above.
	 */
	public void advanceEffectStep() {
		AlphaAnimation2 alphaAnimation;
		TranslateSprite translateSprite;
		GlUtils.logInfo("CardCombineEffectGLRenderer","timerCount = " + this.timerCount);
		// Stage 0 puts the background, magic circle and card on screen, fades them in, and slides
		// the card from its original rect into the combine slot.
		if( timerCount == TIMER_INITIAL )
				{
			blackBackground.removeAllViews();
			this.addView2(backgroundSprite);
			this.addView2(magicCircle);
			this.addView2(this.cardSprite);  //ユーザのカード表示

			if (this.cardLightEffect.getParent() == null) {
				this.cardSprite.addView2(this.cardLightEffect);
			}
			if (cardLightFilter.getParent() == null) {
				this.cardSprite.addView2(this.cardLightFilter);
			}
			Bitmap blackBitmap =  GlUtils.createSinglePixelBitmap(Color.BLACK);
			blackBackground.loadBitmap(blackBitmap,true);
			blackBackground.setBoundsRect(screenRect2);

			alphaAnimation = new AlphaAnimation2(0.f,1.f);
			alphaAnimation.setDuration(DELAY_LONG * 3/5);
			magicCircle.startAnimation(alphaAnimation);
			cardLightFilter.startAnimation(alphaAnimation);

			AnimationSet2 animationSet;
			GLScaleAnimation scaleAnimation;

			IntSize size = this.cardLightEffect.getCurrentSize();
			animationSet = new AnimationSet2();
			scaleAnimation = new GLScaleAnimation(1.f,1.3f,1.f,1.3f,size.getWidth()/2,size.getHeight()/2);
			scaleAnimation.setDuration(DELAY_LONG * 4/5);
			scaleAnimation.setRepeatCount(-1);
			scaleAnimation.setRepeatMode(1);
			animationSet.addAnimation(scaleAnimation);

			alphaAnimation = new AlphaAnimation2(0.f,1.f);
			alphaAnimation.setDuration(DELAY_LONG * 2/5);
			alphaAnimation.setRepeatCount(-1);
			alphaAnimation.setRepeatMode(2);
			animationSet.addAnimation(alphaAnimation);
			cardLightEffect.startAnimation(animationSet);

			size = cardSprite.getCurrentSize();
			// The card is placed at the combine slot first. The slide below then starts from an
			// offset that puts it back over cardRect.
			this.cardSprite.setPositionInt((int)this.combineCardCenter.x, (int)this.combineCardCenter.y);
			/*
			* 移動先の座標 
			*/
			float x = 0-(this.combineCardCenter.x - (float)(size.getWidth() / 2) - cardRect.left);
			float y = 0-(this.combineCardCenter.y - (float)(size.getHeight() / 2) - cardRect.top);

			// 漂う　カードを目標座標から既定サイズのに移動
			translateSprite = new TranslateSprite(x,0f,y,0f);
			translateSprite.setDuration(DELAY_LONG * 3/5);
			cardSprite.startAnimation(translateSprite);
			translateSprite.setListener( new SlideInListener(this));

			//タイマー起動
			timerCount = TIMER_CARD_SHOW_IN;
			// Waits as long as the slide, 600 ms, before the small cards appear.
			setTimeLimit(DELAY_LONG * 3/5);
		} else if (timerCount == TIMER_CARD_SHOW_IN) {
			alphaAnimation = new AlphaAnimation2(1.f,0.8f);
			alphaAnimation.setDuration(DELAY_LONG * 3/5);
			alphaAnimation.setRepeatCount(-1);
			alphaAnimation.setRepeatMode(2);
			magicCircle.startAnimation(alphaAnimation);

			alphaAnimation = new AlphaAnimation2(1.f,0.5f);
			alphaAnimation.setDuration(DELAY_LONG * 3/5);
			alphaAnimation.setRepeatCount(-1);
			alphaAnimation.setRepeatMode(2);
			cardLightFilter.startAnimation(alphaAnimation);

			// 合成される小カードを画面に追加
			Rect bounds = this.screenRect2;
			// Small cards enter sideways: one whose left edge is in the right half of the screen
			// is offset by minus its width, the others by plus their width.
			for (int index = 0; index < this.smallCardSprites.size(); index++) {
				GLTexture sprite = (GLTexture) this.smallCardSprites.get(index);
				if (sprite != null) {
					Rect rect = sprite.getBoundsRect();
					int offsetX = rect.left >= bounds.width() / 2 ? -rect.width() : rect.width();
					translateSprite = new TranslateSprite(offsetX,0,0,0);
					translateSprite.setDuration(DELAY_SHORT * 2);
					sprite.startAnimation(translateSprite);
					this.addView2(sprite);
				}
			}
			timerCount = TIMER_CARD_SHOW_OUT;
			setTimeLimit(DELAY_SHORT * 2);
		} else if(timerCount == TIMER_CARD_SHOW_OUT){
			// The lights are attached now but still have alpha 0. The orbit ticks reveal them one
			// by one.
			for(int index = 0; index < this.smallCardLightEffects.size(); index++ ) {
				this.addView2((BaseGLComponent) this.smallCardLightEffects.get(index));
			}
			for( int index = 0;index < this.orbitLightEffects.size(); index++) {
				this.addView2((BaseGLComponent) this.orbitLightEffects.get(index));
			}
			timerCount= TIMER_ORBIT_BIRTH;
			// Zero wait, so the orbit starts on the next frame.
			setTimeLimit(DELAY_MIN);
		} else if (timerCount == TIMER_ORBIT_BIRTH){
			// SE28 plays until TIMER_EFFECT_FINISH or skipCombineEffect stops it.
			SoundManager.getInstance().playSe("SE28");
			addView2(mascotSprite);
			//初期座標設定
			PointF point = (PointF) orbitPoints.get(0);
			// The mascot is moved to stop 0 and then drops in vertically by an offset taken from
			// its layout bounds.
			Rect bounds = mascotSprite.getBoundsRect();
			mascotSprite.setPositionInt((int)point.x, (int)point.y );

			translateSprite = new TranslateSprite(0, 0, bounds.centerY() - point.y - (bounds.height()/2) ,0);
			translateSprite.setDuration(DELAY_MIDDLE);
			translateSprite.setFillAfter(true);

			mascotSprite.startAnimation(translateSprite);
			timerCount= TIMER_CARD_SHAKE;
			setTimeLimit(DELAY_LONG * 3/5);
		} else if (timerCount >= TIMER_CARD_SHAKE && timerCount < TIMER_LIGHT_EFFECT){
			// Orbit tick: count runs from 0 to 19. Each tick moves the mascot to the next stop,
			// reveals that stop's light, and may fire small-card absorptions.
			float toX = 0;
			float toY = 0;
			int count = timerCount - TIMER_CARD_SHAKE;
			Rect rect = mascotSprite.getBoundsRect();
			// If orbitPoints is shorter than count + 1, the move offsets stay 0 and the mascot
			// does not move.
			if(orbitPoints.size() > count){
				toX = ((PointF) orbitPoints.get(count)).x - rect.centerX();
				toY = ((PointF) orbitPoints.get(count)).y - rect.centerY();
			}	
			// The move target is the stop's centre minus the mascot's current centre, so each tick
			// continues from the previous stop.
			TranslateSprite translateAnimation = 
					AnimationFactory.createTranslateAnimation(mascotSprite,DELAY_SHORT/2000.0f,toX,toY);
			// Every tick before the last also fades the mascot out after 100 ms. On the last tick
			// (count 19) it only moves.
			if( count < 19 ){
				AnimationSet2 animationSet = new AnimationSet2();

				alphaAnimation = new AlphaAnimation2(1.f,0.f);
				alphaAnimation.setDuration(DELAY_MIDDLE);
				alphaAnimation.setStartOffset(DELAY_SHORT/2);
				animationSet.addAnimation(alphaAnimation);
				animationSet.addAnimation(translateAnimation);
				animationSet.setFillAfter(true);
				mascotSprite.startAnimation(animationSet);
			} else {
				mascotSprite.startAnimation(translateAnimation);
			}

			// One value per small card. A card is absorbed on the tick whose window [factor,
			// factor + 0.1) holds its value, so 0.50 fires around tick 5 and 1.70 around tick 17.
			float angles[] = {       
					          1.40f,0.70f, 1.50f,0.50f,
					          1.50f,0.80f, 1.60f,0.60f,
					          1.30f,0.90f, 1.60f,0.40f,
					          1.40f,0.80f, 1.70f,0.50f };
			// factor grows by 0.1 per tick, so ticks 0 to 19 cover values from 0 to about 2.0.
			float factor = count * (DELAY_SHORT / 2000.0f);  
			// The loop is limited by the shortest of the three arrays, so combines with more than
			// 16 cards use only the first 16 values.
			for (int i = 0; i < angles.length && i < smallCardLightEffects.size() &&
					 i < smallCardSprites.size(); i++ ) {
				// Only cards whose value falls in this tick's window are animated. All the others
				// wait for their own tick.
				if (angles[i] >=  factor && angles[i] < (DELAY_SHORT / 2000.0f) + factor) {
					GLTexture sprite = (GLTexture) smallCardLightEffects.get(i);
					if(sprite != null) {
						Rect rect_small = sprite.getBoundsRect();
						AnimationSet2 animationSet = new AnimationSet2();
						alphaAnimation = new AlphaAnimation2(0.f,1.f);
						alphaAnimation.setDuration(DELAY_SHORT);
						// Every absorption is delayed by at least DELAY_LONG, 1000 ms, plus a
						// value-dependent part.
						alphaAnimation.setStartOffset((long)((DELAY_SHORT /2000.0f+factor)*angles[i]+DELAY_LONG));
						animationSet.addAnimation(alphaAnimation);

						long delay = (ResourceUtil.randomInt()%100 * 0) / 100;
						GLScaleAnimation scaleAnimation = new GLScaleAnimation(1.f,1.5f,1.f,1.5f, 
								rect_small.width()/2, rect_small.height()/2);
						scaleAnimation.setDuration(DELAY_SHORT);
						scaleAnimation.setRepeatCount(10);
						scaleAnimation.setRepeatMode(2);
						scaleAnimation.setStartOffset(delay/2);
						animationSet.addAnimation(scaleAnimation);

						animationSet.setFillAfter(true);
						sprite.setAlpha(1);
						sprite.startAnimation(animationSet);
					}

					// The small card itself fades to 0 and stays hidden while its light pulses in
					// its place.
					sprite = (GLTexture) smallCardSprites.get(i);
					if( sprite != null ){
						alphaAnimation = new AlphaAnimation2(1.f,0.f);
						alphaAnimation.setDuration(DELAY_SHORT);
						alphaAnimation.setFillAfter(true);
						alphaAnimation.setStartOffset((long)(factor*angles[i]-0.3f+DELAY_LONG));
						sprite.startAnimation(alphaAnimation);
					}
				}
			}

			// 吸い込みエフェクト
			GLTexture effectLightSprite = null;
			// Shows the light of the current orbit stop with a one-time fade, a spin, a scale
			// pulse and a small random drift.
			if( this.orbitLightEffects.size() > count ) {
				effectLightSprite = (GLTexture) this.orbitLightEffects.get(count);
			}

			if(effectLightSprite != null) {
				AnimationSet2 animationSet = new AnimationSet2();

				//アルファアニメーション
				alphaAnimation = new AlphaAnimation2(0.f,1.f);
				alphaAnimation.setDuration(DELAY_LONG);
				alphaAnimation.setRepeatCount(1);
				alphaAnimation.setRepeatMode(2);
				alphaAnimation.setInterpolator(new AccelerateInterpolator());

				//移動アニメーション
				int wh = effectLightSprite.getBoundsRect().width();
				// The drift is randomInt() % wh minus half of wh. For example, with wh 40 and a
				// draw of 57, the end offset is 17 - 20 = -3.
				float endX = 0 - wh / 2 + ResourceUtil.randomInt() %  wh; 
				float endY = 0 - wh / 2 + ResourceUtil.randomInt() %  wh;
				translateSprite = new TranslateSprite(0,endX,0,endY);
				translateSprite.setDuration(DELAY_LONG*2);

				//回転アニメーション
				GLRotateAnimation rotateAnimation =  
						new GLRotateAnimation(0, 180,
								GLRotateAnimation.relativeToSelf,0.5f ,
								GLRotateAnimation.relativeToSelf,0.5f);
				rotateAnimation.setDuration(DELAY_LONG*2);
				rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

				float startScale = .2f;
				float endSclae = 1.f;
				Rect rect_small = effectLightSprite.getBoundsRect();
				GLScaleAnimation scaleAnimation =
						new GLScaleAnimation(startScale,endSclae, startScale, endSclae,
								rect_small.width()/2, rect_small.height()/2 );
				scaleAnimation.setDuration(DELAY_LONG);
				scaleAnimation.setRepeatCount(1);
				scaleAnimation.setRepeatMode(2);
				scaleAnimation.setInterpolator(new AccelerateInterpolator());

				animationSet.addAnimation(alphaAnimation);    
				animationSet.addAnimation(rotateAnimation);  
				animationSet.addAnimation(scaleAnimation);
				animationSet.addAnimation(translateSprite); 

				animationSet.setFillAfter(true);

				effectLightSprite.setAlpha(1);

				effectLightSprite.startAnimation(animationSet);
			}
			//次のアニメーション設定
			timerCount++;
			// Orbit ticks come every 50 ms. After twenty of them timerCount reaches 24,
			// TIMER_LIGHT_EFFECT.
			setTimeLimit(DELAY_SHORT / 2);
		} else if (timerCount == TIMER_LIGHT_EFFECT) {
			Rect rect;
			Rect bounds = this.screenRect2;
			// Centre of the screen rect, where every small-card light converges.
			Point point = new Point(bounds.width() / 2,bounds.height() / 2);

			for(int index = 0; index < this.smallCardLightEffects.size(); index++) {
				GLTexture sprite = (GLTexture) this.smallCardLightEffects.get(index);
				if (  sprite != null)  {
					rect = sprite.getBoundsRect();
					AnimationSet2 animationSet = new AnimationSet2();
					// Random start delay. A draw r of randomInt() % 100 gives r / 500 × 1000 = 2r
					// ms, so r = 50 gives 100 ms.
					long delay = (long) ((ResourceUtil.randomInt() % 100) / 500.0f * DELAY_LONG);
					// The sprite is placed at the centre, and the move starts from its old offset,
					// so it appears to fly from its card into the middle.
					sprite.setPositionInt(point.x, point.y);

					translateSprite =new TranslateSprite(0-(point.x - rect.centerX()),0,0-(point.y - rect.centerY()),0);
					translateSprite.setDuration(DELAY_SHORT *3);
					translateSprite.setStartOffset(delay);
					animationSet.addAnimation(translateSprite);
					GLScaleAnimation scaleAnimation = new GLScaleAnimation(1.f,3.f,1.f,3.f,rect.width()/2,rect.height()/2);
					scaleAnimation.setDuration(DELAY_SHORT * 2);
					scaleAnimation.setRepeatCount(1);
					scaleAnimation.setRepeatMode(2);
					// The pulse at the centre starts after the 600 ms flight plus the same random
					// delay, and FadeOutListener is attached to it.
					scaleAnimation.setStartOffset(DELAY_SHORT * 3 + delay);
					animationSet.addAnimation( scaleAnimation );
					scaleAnimation.setListener( new FadeOutListener(this));

					//アルファアニメーション
					AlphaAnimation2 aAlphaAnimation = new AlphaAnimation2(1.f,0.f);
					aAlphaAnimation.setDuration(DELAY_LONG);
					// The fade starts earlier for lights with a later flight. For example, a 100
					// ms delay starts the fade at 900 ms.
					aAlphaAnimation.setStartOffset(DELAY_LONG-delay);
					animationSet.addAnimation(aAlphaAnimation);
					animationSet.setFillAfter(true);
					sprite.startAnimation(animationSet);
				}
			}

			// The combine itself starts one second later.
			timerCount = TIMER_COMBINE_START + 0;
			setTimeLimit(DELAY_LONG / 1);	
		} else if(timerCount == TIMER_COMBINE_START ){
			// Stage 25 fades the overlay out, starts the card sparkles, and attaches the hidden
			// exp and level badges and the sparkle band.
			alphaAnimation = new AlphaAnimation2(1.f,0.f);
			alphaAnimation.setDuration(DELAY_LONG / 1);
			alphaAnimation.setFillAfter(true);
			fadeOverlay.startAnimation(alphaAnimation);

			this.createCardEffect();

			// Added with no parent check. The stages before this one do not attach the frame, so
			// only this stage does.
			this.addView2(this.expBarFrame);

			// Both badge pairs start at alpha 0. The exp-up stage or the level-up stage later
			// makes one of them visible.
			cardSprite.addView2(cardLevelUp1);
			cardLevelUp1.addView2(cardLevelUp2);
			cardLevelUp1.setAlpha(0);
			cardLevelUp2.setAlpha(0);

			cardSprite.addView2(cardExpUp1);
			cardExpUp1.addView2(cardExpUp2);
			cardExpUp1.setAlpha(0);
			cardExpUp2.setAlpha(0);

			for(int index = 0; index < this.sparkleEffects.size(); index++){
				this.addView2((BaseGLComponent) this.sparkleEffects.get(index));
			}

			// Exp animation starts after one second.
			timerCount = TIMER_EXP_UP+0;
			setTimeLimit(DELAY_LONG / 1);
		} else if (timerCount == TIMER_EXP_UP){
			// Stage 26 runs once per gained level plus once more. Each pass fills the bar over one
			// segment. With 2 levels: before fraction → 1, then 0 → 1, then 0 → after fraction.
			SoundManager.getInstance().playSe("SE29");
			// Level difference between the result card and the snapshot. 0 means an exp-only gain.
			int upLebel = this.afterCard.level - this.beforeCard.level;

			float cur;
			float old;

			// The default segment is a full bar, from 0 to 1, used for the passes between levels.
			old = 0.0f;
			cur = 1.0f;
			// Only the first pass starts from the snapshot's fill. For example, exp 30 of 100
			// gives old = 0.3.
			if(levelEffectCount==0 && this.beforeCard.getNextExp() > 0) {
				old = (float) this.beforeCard.exp / this.beforeCard.getNextExp();
			}    
			// Only the final pass, once every level flash has played, ends at the result card's
			// fill. When next exp is 0 the bar stays full.
			if(levelEffectCount == upLebel && this.afterCard.getNextExp() != 0) {
				cur = (float) this.afterCard.exp / this.afterCard.getNextExp();
				GlUtils.logInfo("CardCombineEffectGLRenderer","afterCard.exp = " + this.afterCard.exp + ", afterCard.nextExp = " + this.afterCard.getNextExp());
			}
			if (old == 1) old = 1.f;
			if (cur == 1) cur = 1.f;

			// Segment length, which also sets the duration. Going from 0.3 to 0.8 gives 0.5, so
			// 1000 × 0.5 = 500 ms.
			float scale = cur - old; 

			GlUtils.logInfo("CardCombineEffectGLRenderer","upLebel = " +
					upLebel + ", expTime = " +
					scale + ", effLevelCount = " + this.levelEffectCount);

			GlUtils.logInfo("CardCombineEffectGLRenderer","startX = " + old + ", endX = " + cur);

			// Replaces the previous fill animation. Each new segment starts from its own old
			// value.
			expBar.stopAnimation();
			GLScaleAnimation scaleAnimation = new GLScaleAnimation(old,cur,1.f,1.f,0,0);
			scaleAnimation.setDuration((long)(DELAY_LONG*scale));
			scaleAnimation.setFillAfter(true);
			expBar.startAnimation(scaleAnimation);

			// Next stage: exp badge for an exp-only gain, a level flash while levels remain, or
			// the finish once all flashes have played.
			if (upLebel == 0) {
				timerCount = TIMER_LEVEL_UP;
			} else if (levelEffectCount < upLebel) {
				timerCount = TIMER_FIRE_EFFECT;
			} else {
				timerCount = TIMER_EFFECT_FINISH;
			}
			// Waits about one second before the next stage, whatever the segment length.
			setTimeLimit((long)(DELAY_LONG + scale));
		} else if(timerCount == TIMER_LEVEL_UP){
			// Stage 27, exp-only ending: stops the fill sound and pops the exp badge from double
			// size while its second layer fades out.
			SoundManager.getInstance().stopSe("SE29");
			Rect rect = cardExpUp1.getBoundsRect();
			AnimationSet2 animationSet = new AnimationSet2();
			AlphaAnimation2 alphaAnimation2 = new AlphaAnimation2(0.f,1.f);
			alphaAnimation2.setDuration(DELAY_SHORT);
			animationSet.addAnimation(alphaAnimation2);
			GLScaleAnimation scaleAnimation = new GLScaleAnimation(2.f,1.f, 2.f,1.f,
					rect.width() /2,rect.height() / 2 );
			scaleAnimation.setDuration(DELAY_SHORT *3/2);
			animationSet.addAnimation(scaleAnimation);
			animationSet.setFillAfter(true);
			cardExpUp1.setAlpha(1);
			cardExpUp1.startAnimation(animationSet);

			alphaAnimation = new AlphaAnimation2(1.f,0.f);
			alphaAnimation.setDuration(DELAY_MIDDLE);
			alphaAnimation.setFillAfter(true);
			cardExpUp2.setAlpha(1);
			cardExpUp2.startAnimation(alphaAnimation);

			// Goes to 41 after 500 ms. Stage 41's skipCombineEffect call returns at once, so the
			// sequence stops there.
			timerCount = TIMER_RESULT_FINISH;
			setTimeLimit(DELAY_MIDDLE);
		} else if (timerCount == TIMER_FIRE_EFFECT) {
			// Stage 28, one level-up: sound, badge pop, white flash over the exp bar, and a burst
			// from the sparkle band.
			SoundManager.getInstance().stopSe("SE29");
			SoundManager.getInstance().playSe("SE30");
			Rect rect = cardLevelUp1.getBoundsRect();
			// Counted before returning to stage 26, so the pass after the last flash sees
			// levelEffectCount == upLebel and uses the after fill.
			levelEffectCount++;

			GLScaleAnimation scaleAnimation = new GLScaleAnimation(0.5f,1.f, 0.5f,1.f,
					rect.width() /2,rect.height() / 2 );
			scaleAnimation.setDuration(DELAY_SHORT);
			scaleAnimation.setFillAfter(true);
			cardLevelUp1.setAlpha(1);
			cardLevelUp1.startAnimation(scaleAnimation);

			alphaAnimation = new AlphaAnimation2(1.f,0.f);
			alphaAnimation.setDuration(DELAY_MIDDLE);
			alphaAnimation.setFillAfter(true);
			cardLevelUp2.startAnimation(alphaAnimation);

			alphaAnimation = new AlphaAnimation2(1.f,0.f);
			alphaAnimation.setDuration(DELAY_LONG);
			alphaAnimation.setFillAfter(true);
			fadeOverlay.startAnimation(alphaAnimation);
			// The same alpha animation object is used for the overlay and for the bar flash, so
			// both fade together.
			combinedFrame.startAnimation(alphaAnimation);

			AnimationSet2 animationSet;
			// One shared fade-in-and-out is used by every sparkle in the burst. Each sparkle gets
			// its own random drift, scale and spin.
			alphaAnimation = new AlphaAnimation2(0.f,1.f);
			alphaAnimation.setRepeatCount(1);
			alphaAnimation.setRepeatMode(2);
			alphaAnimation.setDuration(DELAY_LONG);
			alphaAnimation.setInterpolator(new AccelerateInterpolator());

			for (int index = 0; index < sparkleEffects.size();index++){
				GLTexture sprite = (GLTexture) sparkleEffects.get(index);
				if(sprite != null){
					rect = sprite.getBoundsRect();
					animationSet = new AnimationSet2();
					int wh = rect.width() + 0;
					// The drift is up to half a sprite width in each direction, computed as draw %
					// wh - wh/2.
					translateSprite = 
							new TranslateSprite( 0,ResourceUtil.randomInt() % wh - (wh/2),0,
									ResourceUtil.randomInt() % wh - (wh/2));
					translateSprite.setDuration(DELAY_LONG * 2 );

					float startScale = 0.2f;
					float endScale = 1.f;
					GLRotateAnimation rotateAnimation =  
							new GLRotateAnimation(0, 180,
									GLRotateAnimation.relativeToSelf,0.5f ,
									GLRotateAnimation.relativeToSelf,0.5f);
					rotateAnimation.setDuration(DELAY_LONG * 2 );
					rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

					scaleAnimation = 
							new GLScaleAnimation(startScale, endScale, startScale, endScale,
									rect.width() / 2, rect.height()/ 2 );
					scaleAnimation.setDuration(DELAY_LONG);
					scaleAnimation.setRepeatCount(1);
					scaleAnimation.setRepeatMode(2);
					scaleAnimation.setInterpolator(new AccelerateInterpolator());

					animationSet.addAnimation(alphaAnimation);
					animationSet.addAnimation(translateSprite); 
					animationSet.addAnimation(scaleAnimation);  
					animationSet.addAnimation(rotateAnimation); 
					animationSet.setFillAfter(true);
					sprite.setAlpha(1);

					sprite.startAnimation(animationSet);
				}
			}

			//経験値アニメーションに戻る
			timerCount = TIMER_EXP_UP;
			// Returns to the exp fill for the next segment after one second.
			setTimeLimit(DELAY_LONG);       
		} else if (timerCount == TIMER_EFFECT_FINISH) {
			// Stage 29: every level flash has played, so the orbit sprites are freed and the
			// result panels are built.
			SoundManager.getInstance().stopSe("SE29");
			// timerCount is set before the release and build calls, so the next step is the result
			// stage whatever those calls do.
			timerCount = TIMER_RESULT_START;      
			releaseCombinedEffects();
			this.createResultEffects();
			setTimeLimit(DELAY_MIDDLE);    
		} else if (timerCount == TIMER_RESULT_START) {
			// Stage 31 hides the exp bar frame and slides the card from its combine position to
			// the result slot.
			alphaAnimation = new AlphaAnimation2(1.f,0.f);
			alphaAnimation.setDuration(DELAY_SHORT);
			alphaAnimation.setFillAfter(true); 
			expBarFrame.startAnimation(alphaAnimation);
			expBarFrame.setAlpha(0);

			Rect rect = cardSprite.getBoundsRect();
			// The offset is the result centre minus the card's current centre.
			// ResetPositionListener is attached to this move.
			translateSprite = AnimationFactory.createTranslateAnimation(cardSprite,
					DELAY_SHORT/1000.f,resultCenter.x - rect.centerX(),resultCenter.y - rect.centerY());
			cardSprite.startAnimation(translateSprite);
			translateSprite.setListener(new ResetPositionListener(this));

			// Panels appear 200 ms later, when the card move is done.
			timerCount = TIMER_RESULT_FIRST;
			setTimeLimit(DELAY_SHORT);
		} else if (timerCount == TIMER_RESULT_FIRST) {
			// Stage 32 adds the stat panel and, when abilities were gained, the ability panel,
			// each with a fade and slide.
			this.addView2(resultPanel);
			float scale = RootViewController.getScale();
			AnimationSet2 animationSet2 = new AnimationSet2();
			AlphaAnimation2  alphaAnimation2 = new AlphaAnimation2(0.f,1.f);
			alphaAnimation2.setDuration(DELAY_SHORT * 2);
			animationSet2.addAnimation(alphaAnimation2);

			TranslateSprite translateSprite2 = new TranslateSprite((int)(-20 + scale),0,0, 0);
			translateSprite2.setDuration(DELAY_SHORT * 2);
			animationSet2.addAnimation(translateSprite2);
			animationSet2.setFillAfter(true);
			resultPanel.startAnimation(animationSet2);

			// Skipped when no ability was gained, so an empty second panel is never shown.
			if(resultPanelSecond.getViewCount() > 0) {
				this.addView2(resultPanelSecond);
				animationSet2 = new AnimationSet2();
				alphaAnimation2 = new AlphaAnimation2(0.f,1.f);
				alphaAnimation2.setDuration(DELAY_SHORT * 2);
				animationSet2.addAnimation(alphaAnimation2);

				translateSprite2 = new TranslateSprite((int)(scale - -20),0,0,0);
				translateSprite2.setDuration(DELAY_SHORT*2 );
				animationSet2.addAnimation(translateSprite2);
				animationSet2.setFillAfter(true);
				resultPanelSecond.startAnimation(animationSet2,System.currentTimeMillis() - DELAY_SHORT*2);
			}
			// With timerCount at 32 this returns at once because of the stage guard. The timer is
			// also left off, so stage 33 ends the sequence.
			skipCombineEffect();
			timerCount = TIMER_RESULT_SECOND;
		} else if(timerCount == TIMER_RESULT_FINISH){
			// Stage 41, reached from the exp-only ending. The guard in skipCombineEffect returns
			// at once, and no further limit is set.
			skipCombineEffect();
		}
	}
}
