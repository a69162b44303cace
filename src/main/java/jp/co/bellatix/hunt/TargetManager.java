/*
 * Owns the hunt targets, their shared TargetShader and the loaded HuntTargetView. The constructor
 * loads the view at once, and init must then create the shader and targets before update or
 * release. Each update advances every target, runs the slow-mode countdown started by
 * startRespawnDelay, then calls checkRespawn. checkRespawn may restart one dead target and, at
 * most once, start a giant from saved data.
 */
package jp.co.bellatix.hunt;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import com.valvirio.battle.SaveDataManager;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.gl.GLRenderer;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.TextureShader;
import jp.co.bellatix.gl.Updatable;
import jp.co.bellatix.view.GlUtils;

/**
 * 討伐ターゲットの管理と描画
 */
final class TargetManager implements Updatable
{
	public HuntTarget[] targets;
	public HuntTarget currentTarget;

    private TargetShader targetState;
    private HuntTargetView targetView;
	private boolean giantPending = false;

	private ArrayList listeners;

	private long respawnTimer = 0L;


	public TargetManager(GLRenderer renderer)
	{
		listeners = new ArrayList();

		Context ctx = RootViewController.getAppContext();
		this.targetView = new HuntTargetView(renderer);
		this.targetView.load(ctx);
    }

	/**
	 * ターゲットの再出現と巨大ターゲットの出現を判定する
	 */
	private void checkRespawn(HuntScene scene)
	{
		if (scene.isTutorial())
			return;

		int liveCount = 0;
		ArrayList deadlist = new ArrayList();
		HuntTarget leader = null;

		HuntTarget[] list = targets;
		for (int i = 0, count = list.length; i < count; i++) {
			HuntTarget target = list[i];
			// After this loop, leader is the last target with hp 0 that passes the idle/visibility
			// test and does not face left. liveCount counts the targets that fail that test.
			// deadlist collects left-facing dead targets that are farther away than the scope
			// width, or all of them while the scene is in state 0.
			if (target.hp == 0 && (!HuntTarget.idleMode || target.isVisible())) {
				if (target.facingLeft) {
					if (scene.getTargetDistance(target) > scene.getShooter().getScopeBounds().width() || scene.isState(0))
						deadlist.add(target);
					target = leader;
				}
			} else {
				liveCount++;
				target = leader;
			}
			leader = target;
    	}

		int deadCount = deadlist.size();
		// Nothing respawns when liveCount is exactly 4. Otherwise one listed target restarts,
		// picked by randomInt() % deadCount: with 3 candidates and a random value of 7, index 1 is
		// picked.
		if (liveCount != 4 && deadCount > 0) {
			HuntTarget used = (HuntTarget)deadlist.get(RootViewController.randomInt() % deadCount);
			Context ctx = RootViewController.getAppContext();
			used.start(ctx);
			GlUtils.logInfo("TARGET", "respawn target");
    	}

    	if (!giantPending && leader != null && !scene.isTimeUp()) {
			boolean bNeedsCheck = true;
			// giantPending is set before the lookup and is never cleared, so the giant check runs
			// at most once, even if startWithId fails.
			giantPending = bNeedsCheck;

			// The keys are per map: map 3 reads GiantIdArea3 and GiantHpArea3.
			String keyId = String.format("%s%d", new Object[] {
				"GiantIdArea", scene.getMapId()
			});
			String keyHp = String.format("%s%d", new Object[] {
				"GiantHpArea", scene.getMapId()
			});

			SaveDataManager database = SaveDataManager.getInstance();
			int giantId = database.getIntVariable(keyId);
			int giantHp = database.getIntVariable(keyHp);

			Context ctx = RootViewController.getAppContext();
			if (leader.startWithId(ctx, giantId, giantHp)) {
				giantPending = bNeedsCheck;
				scene.showGiantEffect();
			}
    	}
	}


	/**
	 * Gives the anchor relative to basePos plus center. For example, anchor (100,50),
	 * basePos (30,20) and center (10,10) give (60,20).
	 */
	public Point getTargetPoint(HuntTarget target, Point basePos, Point center)
	{
		int adjustedRight = target.getAnchor().x - (basePos.x + center.x);
		int adjustedTop = target.getAnchor().y - (basePos.y + center.y);
		return new Point(adjustedRight, adjustedTop);
    }


	public void startRespawnDelay()
	{
		boolean bNeedsMove = true;
		// Slow mode lasts until update has subtracted 2000 ms of remainTime; for example, 125
		// updates of 16 ms end it.
		respawnTimer = 2000L;
		HuntTarget.setSlowMode(bNeedsMove);
	}


	public void draw(TextureShader shader, float[] matrix, float alpha, int shootX, int shootY, Point viewport, int slerpRemain, int slerpMax)
	{
		if (targets != null) {
			Rect rect = new Rect();
			HuntTarget[] list = targets;
			for (int i = 0, count = list.length; i < count; i++) {
				HuntTarget target = list[i];
				if (target != null) {
					// Every target gets the same rectangle, with its origin at viewport, width
					// slerpRemain and height slerpMax.
					rect.set(viewport.x, viewport.y, viewport.x + slerpRemain, viewport.y + slerpMax);
					target.draw(shader, targetState, shootX, shootY, rect);
				}
			}
		}
	}


	public boolean isGiantPending()
	{
		return giantPending;
	}


	public void init(GuardianInfoList list, float displayDensity)
	{
        targetState = new TargetShader();
        targets = HuntTarget.createTargets(targetView, list, displayDensity);
	}


	public void update(HuntScene scene, long remainTime, long progress)
	{
		HuntTarget[] targets_ = targets;
		for (int i = 0, sz = targets_.length; i < sz; i++) {
			HuntTarget target = targets_[i];
			if (target != null) {
				// In idle mode, the second argument is remainTime instead of progress.
				long dx = !HuntTarget.idleMode ? progress : remainTime;
				target.update(remainTime, dx);
    		}
    	}
    	if (respawnTimer > 0L) {
    		respawnTimer -= remainTime;
    		if (respawnTimer <= 0L) {
    			boolean bFinish = false;
				HuntTarget.setSlowMode(bFinish);
    		}
    	}
    	checkRespawn(scene);
    }


	@Override
	public void release()
	{
		// targets must already exist, so release needs init to have run first.
		for (int i = 0; i < targets.length; i++)
			GlUtils.disposeIfNotNull(targets[i]);
		currentTarget = null;
		GlUtils.disposeIfNotNull(targetView);
		GlUtils.disposeIfNotNull(targetState);

		if (listeners != null) {
			// Each entry in listeners is released as a GLTexture before the list is emptied.
			Iterator it = listeners.iterator();
			while (it.hasNext()) {
				GLTexture next = (GLTexture)it.next();
				next.release();
			}
			listeners.clear();
    	}
	}
}
