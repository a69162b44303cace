/*
 * Plays one battle effect at a time over the battle screen. playEffect releases the views of the
 * previous effect, records the source and target cards, and splits the id into kind and level. It
 * then runs the tick method of that name. Each tick builds one or more effect2 views sized to the
 * target card's rect in local coordinates, taking textures and shaders from the renderer's cache
 * where needed. start adds, records and triggers each view. The recorded list is what clearEffects
 * and release later remove and release.
 */
package com.valvirio.battle.effect;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;

import com.valvirio.battle.effect2.BannerEffect;
import com.valvirio.battle.effect2.BurstEffect;
import com.valvirio.battle.effect2.BurstEffect2;
import com.valvirio.battle.effect2.BurstEffect3;
import com.valvirio.battle.effect2.FadeEffect;
import com.valvirio.battle.effect2.FireEffect;
import com.valvirio.battle.effect2.FrameAnimationEffect;
import com.valvirio.battle.effect2.FrameSequenceEffect;
import com.valvirio.battle.effect2.GlowEffect;
import com.valvirio.battle.effect2.GlowEffect2;
import com.valvirio.battle.effect2.OrbitEffect;
import com.valvirio.battle.effect2.ParticleBurstEffect;
import com.valvirio.battle.effect2.ParticleBurstEffect2;
import com.valvirio.battle.effect2.PulseEffect;
import com.valvirio.battle.effect2.PulseEffect2;
import com.valvirio.battle.effect2.RockEffect;
import com.valvirio.battle.effect2.RockShowerView;
import com.valvirio.battle.effect2.RockView;
import com.valvirio.battle.effect2.RotatingEffect;
import com.valvirio.battle.effect2.RotatingSpriteEffect;
import com.valvirio.battle.effect2.ShakeEffect;
import com.valvirio.battle.effect2.SlideFrameEffect;
import com.valvirio.battle.effect2.SlideInPanelEffect;
import com.valvirio.battle.effect2.SmokeEffect;
import com.valvirio.battle.effect2.SparkleEffect;
import com.valvirio.battle.effect2.SpinBurstEffect;
import com.valvirio.battle.effect2.SpinEffect;
import com.valvirio.battle.effect2.TimedSpriteEffect;
import com.valvirio.battle.effect2.TrailEffect;
import com.valvirio.battle.effect2.TrailEffect2;
import com.valvirio.battle.effect2.WaterEffect;
import com.valvirio.battle.effect2.WaveEffect;
import com.valvirio.battle.view.BattleGLRenderer;
import com.valvirio.battle.view.BattleGLSurfaceView;

import java.util.ArrayList;

import jp.co.bellatix.gl.GLView;

/**
 * バトルエフェクトの再生を担うビュー
 * 
 * Registered as "battle_effect_view". An effect id is the effect kind times 100 plus its level
 * (the same encoding BattleGLRenderer.cacheEffects reads). playEffect runs the tick method for
 * that id through a TickEffectTask; the tick builds the effect2 views on the card they hit, adds
 * them to this view and starts them.
 */
public class BattleEffectView extends GLView {

	private final Context context;
	/**
	 * Surface view whose renderer supplies the effect texture cache.
	 */
	private final BattleGLSurfaceView owner;
	/**
	 * Its left and top turn card rects into this view's coordinates.
	 */
	private final Rect bounds;

	/**
	 * Card the effect comes from and card it lands on, and the kind of the effect being played
	 * (Up and Down show the stat image of their kind).
	 */
	private BattleCardEffect from = null;
	private BattleCardEffect to = null;
	private int kind = 0;

	/**
	 * Effects added to this view; they are released when the next effect starts.
	 */
	private final ArrayList<com.valvirio.battle.effect2.BattleEffectView> effects = new ArrayList<com.valvirio.battle.effect2.BattleEffectView>();

	/**
	 * Every effect is built on the GL thread, so the looper is not needed here.
	 */
	public BattleEffectView(Context context, Looper looper, Rect rect, BattleGLSurfaceView owner) {
		super(rect);
		this.context = context;
		this.owner = owner;
		// Copying the rect keeps those offsets fixed even if the caller later changes its own
		// rect.
		this.bounds = new Rect(rect);
	}

	/**
	 * エフェクトの待ち時間（秒）
	 */
	public static float getWaitScale(int effectId) {
		// The kind is the hundreds part of the id, so 305 gives kind 3 and a 1.5 s wait whatever
		// the level.
		int kind = effectId / 100;
		switch (kind) {
		case 3:
			// the rocks fall for 1.5 s
			return 1.5f;
		case 13: case 14: case 15: case 16:
		case 17: case 18: case 19: case 20:
			// one pulse of the stat image lasts 166 * 3 ms
			return 0.5f;
		case 23:
		case 24:
			return 0.6f;
		// Every kind not listed above waits one second.
		default:
			return 1.0f;
		}
	}

	/**
	 * エフェクトの再生（GLスレッド）
	 */
	public void playEffect(int effectId, BattleCardEffect first, BattleCardEffect second) {
		// Clearing first keeps a new effect from ever drawing over the views of the previous one.
		clearEffects();

		this.from = first;
		this.to = second;
		// Example: id 1203 gives kind 12 and level 3, so the tick name is tickEffect12Level3.
		this.kind = effectId / 100;
		int level = effectId % 100;

		String name;
		// The stat-up kinds 13-16 share tickEffectUp and the stat-down kinds 17-20 share
		// tickEffectDown. The kind stays in its field so that those ticks can pick the image and
		// extra effects.
		if (kind >= 13 && kind <= 16) {
			name = "tickEffectUp";
		} else if (kind >= 17 && kind <= 20) {
			name = "tickEffectDown";
		} else {
			// Level 0 is a valid suffix; among the tick methods, only kinds 11 and 12 have a
			// Level0 one.
			name = "tickEffect" + kind + "Level" + level;
		}
		// playEffect runs on the GL thread (PlayBattleEffectTask), where the effect views must be
		// built, so the tick runs here at once.
		new TickEffectTask(this, name).run();
	}

	/**
	 * Rect of the card the effect lands on, in this view's coordinates.
	 */
	private Rect targetRect() {
		// The card rect is in the same coordinates as bounds and is shifted by this view's origin.
		// For example, a card at left 300 in a view starting at left 100 ends up at left 200. It
		// reads the target card, so it works only after playEffect has set the cards.
		Rect r = to.getCardRect();
		r.offset(-bounds.left, -bounds.top);
		return r;
	}

	/**
	 * Direction (-1, 0 or 1 on each axis) from the card hit back to the card the effect came from.
	 */
	private Point backDirection() {
		// Example: attacker centre (100, 50) and target centre (300, 50) give (-1, 0), pointing
		// left toward the attacker. Only the signs count, not the distance.
		Point a = from.getCenter();
		Point b = to.getCenter();
		return new Point(Integer.signum(a.x - b.x), Integer.signum(a.y - b.y));
	}

	private BattleTextureCaches caches() {
		// The cast requires the owner's renderer to be a BattleGLRenderer.
		return ((BattleGLRenderer) owner.getGLRenderer()).getEffectCache();
	}

	/**
	 * Adds the effect to this view and starts it (GL thread).
	 */
	private void start(com.valvirio.battle.effect2.BattleEffectView effect) {
		// Recording the view in the list is what lets clearEffects remove and release it later. A
		// view added without going through start would stay on screen.
		addView2(effect);
		effects.add(effect);
		// Each view is triggered through onFinished only once it is attached and recorded.
		effect.onFinished();
	}

	private void clearEffects() {
		for (com.valvirio.battle.effect2.BattleEffectView effect : effects) {
			// Each view is detached before its resources are released. The list is emptied
			// afterwards so that a later clear does not release them twice.
			removeView(effect);
			effect.release();
		}
		effects.clear();
	}

	// 炎
	void tickEffect1Level1() {
		start(new FireEffect(context, targetRect(), caches().getView("sparkView"), caches().getShaders()));
	}

	void tickEffect1Level2() {
		start(new BurstEffect2(context, targetRect(), caches().getView("sparkView"), caches().getShaders()));
	}

	void tickEffect1Level3() {
		start(new FireEffect(context, targetRect(), caches().getView("sparkView"), caches().getShaders()));
		// Level 3 plays the effects of levels 1 and 2 together on the same card.
		start(new BurstEffect2(context, targetRect(), caches().getView("sparkView"), caches().getShaders()));
	}

	void tickEffect1Level4() {
		start(new TrailEffect2(context, targetRect(), caches().getView("sparkView"), caches().getShaders()));
	}

	// 水
	void tickEffect2Level1() {
		start(new WaterEffect(context, targetRect(), 0.0f));
	}

	void tickEffect2Level2() {
		start(new WaterEffect(context, targetRect(), 0.0f));
		// The second water view is the same effect with its angle argument at 90 instead of 0.
		start(new WaterEffect(context, targetRect(), 90.0f));
	}

	void tickEffect2Level3() {
		start(new WaterEffect(context, targetRect(), 0.0f));
		start(new WaveEffect(context, targetRect(), 8.0f));
	}

	void tickEffect2Level4() {
		start(new SparkleEffect(context, targetRect(), 0.0f));
	}

	// 岩
	void tickEffect3Level1() {
		// The third argument is 1 here and 2 at level 2; the rest of the call is the same.
		start(new RockView(context, targetRect(), 1, 1.0f));
	}

	void tickEffect3Level2() {
		start(new RockView(context, targetRect(), 2, 1.0f));
	}

	void tickEffect3Level3() {
		start(new RockEffect(context, targetRect(), 1.0f));
	}

	void tickEffect3Level4() {
		start(new RockShowerView(context, targetRect(), 1.0f, caches().getShaders()));
	}

	// 風
	void tickEffect4Level1() {
		start(new FrameSequenceEffect(context, targetRect()));
	}

	void tickEffect4Level2() {
		start(new SmokeEffect(context, targetRect()));
		start(new BurstEffect3(context, targetRect()));
	}

	void tickEffect4Level3() {
		start(new FrameSequenceEffect(context, targetRect()));
		start(new BurstEffect3(context, targetRect()));
		start(new RotatingSpriteEffect(context, targetRect()));
	}

	void tickEffect4Level4() {
		start(new SmokeEffect(context, targetRect()));
		start(new RotatingSpriteEffect(context, targetRect()));
	}

	// 雷
	void tickEffect5Level1() {
		start(new BurstEffect(context, targetRect()));
	}

	void tickEffect5Level2() {
		start(new BurstEffect(context, targetRect()));
	}

	void tickEffect5Level3() {
		start(new BurstEffect(context, targetRect()));
	}

	void tickEffect5Level4() {
		start(new TrailEffect(context, targetRect()));
	}

	// 光
	void tickEffect6Level1() {
		start(new SlideFrameEffect(context, targetRect()));
	}

	void tickEffect6Level2() {
		start(new SlideFrameEffect(context, targetRect()));
	}

	void tickEffect6Level3() {
		start(new FrameAnimationEffect(context, targetRect()));
	}

	void tickEffect6Level4() {
		start(new FrameAnimationEffect(context, targetRect()));
	}

	// 能力アップ: the image of the raised stat slides up over the card
	void tickEffectUp() {
		SlideInPanelEffect panel = new SlideInPanelEffect(context, targetRect());
		// The slide distance is 5% of the card height, for example 8 px for a card 160 px tall.
		panel.slideDistance = targetRect().height() * 0.05f;
		// The image name is built from the kind, so kind 14 uses btl_eff14_1.png.
		panel.setImage("btl_eff" + kind + "_1.png");
		start(panel);
		// Only kinds 13 and 15 add a second effect; kinds 14 and 16 show the panel alone.
		if (kind == 13) {
			start(new TimedSpriteEffect(context, targetRect()));
		} else if (kind == 15) {
			start(new SpinEffect(context, targetRect()));
		}
	}

	// 能力ダウン: the image of the lowered stat slides down over the card
	void tickEffectDown() {
		BannerEffect banner = new BannerEffect(context, targetRect());
		// The banner is given the kind's image file name, for example btl_eff18_1.png for kind 18.
		banner.setText("btl_eff" + kind + "_1.png");
		start(banner);
		// Only kind 17 adds a pulse.
		if (kind == 17) {
			start(new PulseEffect(context, targetRect()));
		}
	}

	/**
	 * ShakeEffect and ParticleBurstEffect2 take their time scale from a public field, 0 until set.
	 */
	private ShakeEffect shake() {
		ShakeEffect shake = new ShakeEffect(context, targetRect());
		shake.delay3 = 1.0f;
		return shake;
	}

	private ParticleBurstEffect2 particles() {
		ParticleBurstEffect2 particles = new ParticleBurstEffect2(context, targetRect());
		particles.delay2 = 1.0f;
		return particles;
	}

	// 闇
	void tickEffect9Level1() {
		start(shake());
	}

	void tickEffect9Level2() {
		start(particles());
	}

	void tickEffect9Level3() {
		start(particles());
		start(shake());
	}

	void tickEffect9Level4() {
		start(particles());
		start(shake());
	}

	// 聖
	void tickEffect10Level1() {
		start(new ParticleBurstEffect(context, targetRect(), 1.0f));
	}

	void tickEffect10Level2() {
		start(new ParticleBurstEffect(context, targetRect(), 1.0f));
	}

	void tickEffect10Level3() {
		start(new ParticleBurstEffect(context, targetRect(), 1.0f));
	}

	void tickEffect10Level4() {
		start(new ParticleBurstEffect(context, targetRect(), 1.0f));
	}

	// 物理攻撃
	void tickEffect11Level0() {
		start(new GlowEffect(context, targetRect()));
	}

	void tickEffect11Level1() {
		start(new GlowEffect(context, targetRect()));
	}

	void tickEffect11Level2() {
		start(new GlowEffect2(context, targetRect()));
	}

	void tickEffect11Level3() {
		start(new GlowEffect(context, targetRect()));
		start(new GlowEffect2(context, targetRect()));
	}

	void tickEffect11Level4() {
		start(new GlowEffect(context, targetRect()));
		start(new GlowEffect2(context, targetRect()));
	}

	void tickEffect12Level0() {
		start(new SpinBurstEffect(context, targetRect()));
	}

	void tickEffect12Level1() {
		start(new SpinBurstEffect(context, targetRect()));
	}

	void tickEffect12Level2() {
		start(new PulseEffect2(context, targetRect()));
	}

	void tickEffect12Level3() {
		start(new FadeEffect(context, targetRect()));
	}

	void tickEffect12Level4() {
		start(new SpinBurstEffect(context, targetRect()));
		start(new PulseEffect2(context, targetRect()));
	}

	// 回復
	void tickEffect21Level1() {
		start(new GlowEffect(context, targetRect()));
	}

	void tickEffect21Level2() {
		start(new GlowEffect2(context, targetRect()));
	}

	// HP吸収: the orb flies from the card hit back to the attacker
	void tickEffect23Level1() {
		OrbitEffect orbit = new OrbitEffect(context, targetRect());
		orbit.timeScale = 1.0f;
		// Both fields are set before start, so they are in place when the effect is triggered.
		orbit.scaleFactor = backDirection();
		start(orbit);
	}

	// MP吸収
	void tickEffect24Level1() {
		// duration is a static field, so the value 1.0 set here is shared by every RotatingEffect.
		RotatingEffect.duration = 1.0f;
		RotatingEffect rotating = new RotatingEffect(context, targetRect());
		rotating.pivot = backDirection();
		start(rotating);
	}

	@Override
	public void release() {
		// The effect views are cleared and the card references dropped before the GLView itself is
		// released.
		clearEffects();
		from = null;
		to = null;
		super.release();
	}
}
