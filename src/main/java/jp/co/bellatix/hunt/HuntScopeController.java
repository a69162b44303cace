/*
 * Handles the rifle scope. Each update checks whether a live target is close enough to lock on and
 * runs the shot cooldown. fire() spends one of five energy pieces and starts the shot animation,
 * and the hit is resolved only once the cooldown has dropped to 200. resolveHits damages or kills
 * at most one target, records the card won and plays the matching sound, while drawShot and
 * drawScope paint the shot effect, scope frame and energy gauge. The fields locked, cooldown,
 * energy and shotTimer carry this state between update, fire and the draw methods.
 */
package jp.co.bellatix.hunt;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.valvirio.card.ui.Card;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.config.dialog.SoundManager;
import com.valvirio.config.dialog.TutorialLayout;

import jp.co.bellatix.gl.GLRenderer;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.TextureShader;
import jp.co.bellatix.gl.Updatable;
import jp.co.bellatix.view.GlUtils;

final class HuntScopeController implements Updatable
  {
    int cursorX;
    int cursorY;
    Rect scopeBounds;
    final HuntScene owner;
    private Point stepPoint;
    private Point cursorPoint;
    private GLTexture shot2Sprite;
    private Point shotStart;
    private Rect shotRect;
    private Rect effectRect;
    private GLTexture shot1Sprite;
    private GLTexture shotSprite;
    private AccelerateInterpolator accelerator;
    private GLTexture[] energyPieces;
    /**
     * Shots left, 5 when full; -1 blocks both firing and the drawing of pieces until resetEnergy.
     */
    private int energy;
    private Point centerPoint;
    /**
     * Time since startShot; drawShot paints only while it is at most 800. It starts at 10000 so
     * nothing is drawn before the first shot.
     */
    private long shotTimer;
    /**
     * True from fire() until the hit is resolved, so resolveHits runs once per shot.
     */
    private boolean locked;
    private Point anchor;
    private Point leftPoint;
    private DecelerateInterpolator decelerator;
    private Point touchPoint;
    private float alpha;
    private int shotHeight;
    /**
     * Counts down from 400 after a shot and is set to Long.MIN_VALUE once the end-of-cooldown work
     * has run.
     */
    private long cooldown;
    private int shot2Height;
    private GLTexture scopeSprite;
    private int targetSize;
    private int lockonSize;
    private GLTexture energyBgSprite;
    private Point center;
    
    public HuntScopeController(final HuntScene owner, final TutorialLayout layout, final Rect scopeBounds, final GLRenderer renderer) {
        this.owner = owner;
        this.energy = 5;
        this.locked = false;
        this.touchPoint = new Point();
        this.center = new Point();
        this.shotTimer = 10000L;
        this.shotStart = new Point();
        this.leftPoint = new Point();
        this.centerPoint = new Point();
        this.stepPoint = new Point();
        this.shotRect = new Rect();
        this.decelerator = null;
        this.accelerator = null;
        this.anchor = new Point();
        this.effectRect = new Rect();
        this.cursorX = 0;
        this.cursorY = 0;
        this.cursorPoint = new Point(0, 0);
        renderer.getLock().lock();
        this.scopeBounds = layout.getBounds("hunt_scope_mask");
        this.center = new Point(this.scopeBounds.centerX(), this.scopeBounds.centerY());
        this.decelerator = new DecelerateInterpolator();
        this.accelerator = new AccelerateInterpolator();
        final TutorialLayout effectLayout = new TutorialLayout("i_effect.csv");
        this.shot1Sprite = effectLayout.createGlImage("hunt_shot1");
        this.shot2Sprite = effectLayout.createGlImage("hunt_shot2");
        // The shot effect sizes are the heights that the effect layout gives its views.
        this.shotHeight = ((FrameLayout.LayoutParams)((FrameLayout)effectLayout.createView("hunt_shot1")).getLayoutParams()).height;
        this.shot2Height = ((FrameLayout.LayoutParams)((FrameLayout)effectLayout.createView("hunt_shot2")).getLayoutParams()).height;
        this.scopeSprite = layout.createGlImage("hunt_scope");
        this.energyBgSprite = layout.createGlImage("hunt_energy_bg");
        this.energyPieces = new GLTexture[5];
        // Slots are filled from the top, so energyPieces[k] holds hunt_energy_piece(k + 1); for
        // example, i = 0 puts piece5 into slot 4.
        for (int i = 0; i < 5; ++i) {
            this.energyPieces[5 - i - 1] = layout.createGlImage(String.format("hunt_energy_piece%d", 5 - i));
        }
        renderer.getLock().unlock();
    }
    
    public void setEnergy(final int energy) {
        this.energy = energy;
    }
    
    /**
     * n is the time step: it shortens cooldown and lengthens shotTimer.
     */
    public void update(final long n, final long n2) {
        final HuntTarget[] targets = this.owner.targets.targets;
        final int n3 = targets.length;
        boolean inSight = false;
        for (int i = 0; i < n3; i++) {
            final HuntTarget huntTarget = targets[i];
            if (huntTarget != null && huntTarget.getBounds() != null) {
                final Rect hitRect = huntTarget.getBounds();
                if (hitRect != null && huntTarget.hp != 0) {
                    final float n4 = (float)this.owner.getTargetDistance(huntTarget);
                    // Lock-on needs a target whose hp is not 0 within 27% of its bounds width.
                    // Example: a width of 200 gives 54, so a target at distance 50 locks on.
                    if (hitRect.width() * 0.27f > n4) {
                        inSight = true;
                    }
                }
            }
        }
        if (inSight) {
            this.owner.setLockon(true);
        }
        else {
            this.owner.setLockon(false);
        }
        // Example with steps of 100 after fire(): 400, 300, 200 (hits resolved here), 100, 0, and
        // the update after that takes the end branch below.
        if (this.cooldown > 0L) {
            this.cooldown -= n;
            if (this.locked && this.cooldown <= 200L) {
                this.locked = false;
                // When time is up, the hit and the respawn delay are skipped, but locked is still
                // cleared.
                if (!this.owner.timer.isTimeUp()) {
                    this.resolveHits(this.owner.targets.targets);
                    this.owner.targets.startRespawnDelay();
                }
            }
        }
        else if (this.cooldown != Long.MIN_VALUE) {
            this.cooldown = Long.MIN_VALUE;
            if (this.energy > 0) {
                if (this.owner.shotButton != null) {
                    this.owner.shotButton.setEnabled(true);
                }
            }
            else if (this.energy == 0) {
                this.energy = -1;
                this.owner.reloadRifle();
            }
        }
        this.shotTimer += n;
    }
    
    /**
     * A shot takes the map point under the scope centre, starts the animation and turns
     * the shot button off until the cooldown ends.
     */
    public void fire(final Point touchPoint) {
        if (this.canFire()) {
            this.locked = true;
            this.cooldown = 400L;
            this.energy -= 1;
            // The argument is an offset from the scope centre: (100, 50) with centre (640, 360)
            // aims at (740, 410). Hits are checked later, in update(), once the cooldown drops to
            // 200.
            this.touchPoint.x = touchPoint.x + this.center.x;
            this.touchPoint.y = touchPoint.y + this.center.y;
            this.startShot(this.touchPoint);
            this.owner.showMuzzleFlash();
            this.owner.shotButton.setEnabled(false);
        }
    }
    
    /**
     * Draws the gauge background and one piece per remaining shot; with energy 0 or -1 only the
     * background shows.
     */
    public void draw(final TextureShader textureShader, final float[] array, final float n, final int n2, final int n3) {
        this.energyBgSprite.drawWithState(textureShader, array, 1.0f);
        for (int i = 0; i < this.energy; i++) {
            this.energyPieces[i].drawWithState(textureShader, array, 1.0f);
        }
    }
    
    /**
     * When b is true, the shot sprite and scope frame are drawn first, under the gauge;
     * setShotSprite must have been called before that.
     */
    public void drawScope(final TextureShader textureShader, final float[] array, final float n, final int n2, final int n3, final boolean b) {
        if (b) {
            this.shotSprite.drawWithState(textureShader, array, 1.0f);
            this.scopeSprite.drawWithState(textureShader, array, 1.0f);
        }
        this.draw(textureShader, array, n, n2, n3);
    }
    
    public void setShotSprite(final GLTexture shotSprite) {
        this.shotSprite = shotSprite;
    }
    
    /**
     * Checks targets in array order and acts on the first live one whose anchor lies within 32% of
     * its bounds width of the aimed point; targets after it are not examined.
     */
    public void resolveHits(final HuntTarget[] array) {
        int missed = 0;
        final int length = array.length;
        int i = 0;
        int critical;
        while (true) {
            if (i >= length) {
                critical = 0;
                missed = 1;
                break;
            }
            final HuntTarget huntTarget = array[i];
            if (huntTarget != null && huntTarget.hp > 0 && huntTarget.getBounds() != null) {
                final float n = huntTarget.getAnchor().x - this.touchPoint.x;
                final float n2 = huntTarget.getAnchor().y - this.touchPoint.y;
                final float n3 = (float)Math.sqrt(n * n + (n2 * n2));
                // Example: a bounds width of 200 gives a radius of 64, so an anchor 50 away is
                // hit.
                if (huntTarget.getBounds().width() * 0.32f > n3) {
                    // A weak-point hit sets hp to 0 and counts as critical; any other hit takes 20
                    // hp.
                    if (huntTarget.isWeakPointHit()) {
                        huntTarget.setHp(huntTarget.hp * 0);
                        critical = 1;
                    }
                    else {
                        huntTarget.setHp(huntTarget.hp - 20);
                        critical = 0;
                    }
                    // A kill sets owner state 3, turns touch input off and hands out a card.
                    if (huntTarget.hp <= 0) {
                        this.owner.state = 3;
                        this.owner.touchInput.setEnabled(false);
                        // Only when facingLeft is false are this area's saved id and hp reset to
                        // 0, keyed by the map's frameIndex, for example GiantIdArea2.
                        if (!huntTarget.facingLeft) {
                            SaveDataManager.getInstance().setIntVariable(String.format("%s%d", "GiantIdArea", this.owner.map.frameIndex), 0);
                            SaveDataManager.getInstance().setIntVariable(String.format("%s%d", "GiantHpArea", this.owner.map.frameIndex), 0);
                        }
                        final boolean isBonus = huntTarget.isRare;
                        final Card card = Card.create(huntTarget.targetId, 1);
                        this.owner.result.layers.add(card);
                        // Cards of type 1 are not added to the result cache.
                        if (card.getType() != 1) {
                            this.owner.result.cache.add(card.cardId);
                        }
                        // Registration runs on a new thread, alongside the rest of this method.
                        new Thread(new ShotRunnable(this, card)).start();
                        if (huntTarget.isRare) {
                            this.owner.result.pending.add(card);
                        }
                        this.owner.showCardGet(card, huntTarget.isRare, this.owner.map.scopeOffset, isBonus, SaveDataManager.getInstance().getUnlinkedCards().size(), SaveDataManager.getInstance().friendMax);
                        // After a kill, energy becomes -1 so update() neither re-enables the
                        // button nor reloads; if energy is already 0, the normal reload still
                        // follows.
                        if (this.energy != 0) {
                            this.energy = -1;
                        }
                        break;
                    }
                    this.owner.showHuntHit();
                    break;
                }
            }
            i++;
        }
        // With a non-zero scopeOffset the sound is SE20 for a critical hit and SE18 otherwise;
        // with offset 0 it is SE19 and SE21. A miss plays the non-critical sound.
        if (this.owner.map.scopeOffset != 0) {
            if (critical != 0) {
                SoundManager.getInstance().playSe("SE20");
            }
            else {
                SoundManager.getInstance().playSe("SE18");
            }
        }
        else if (critical == 0) {
            SoundManager.getInstance().playSe("SE21");
        }
        else {
            SoundManager.getInstance().playSe("SE19");
        }
        if (missed != 0) {
            this.owner.showHuntMiss();
        }
    }
    
    public boolean canFire() {
        // Firing needs energy left and no cooldown running (update() rests it at Long.MIN_VALUE).
        return this.energy > 0 && this.cooldown <= 0L;
    }
    
    /**
     * Refills energy to 5 and re-enables the shot button, which also clears the -1 left after a
     * kill or reload.
     */
    public void resetEnergy() {
        this.energy = 5;
        if (this.owner.shotButton != null) {
            this.owner.shotButton.setEnabled(true);
        }
    }

    /**
     * Restarts the animation clock and sets the shot's points around the aim point. Example:
     * shotHeight 120 and point (740, 410) give shotStart (740, 290) and leftPoint (860, 290), with
     * centre and anchor at the point itself.
     */
    public void startShot(final Point point) {
        this.shotTimer = 0L;
        this.shotStart.x = point.x + this.shotHeight * 0;
        this.shotStart.y = point.y - (this.shotHeight + 0);
        this.leftPoint.x = point.x - (0 - this.shotHeight);
        this.leftPoint.y = point.y - (this.shotHeight + 0);
        this.centerPoint.x = point.x;
        this.centerPoint.y = point.y;
        this.stepPoint.x = (point.x - this.shotStart.x) / 12 * 0;
        this.stepPoint.y = (point.y - this.shotStart.y) / 12 + 0;
        this.anchor.x = point.x;
        this.anchor.y = point.y;
        this.alpha = 255.0f;
        this.lockonSize = 0;
        this.targetSize = 0;
    }
    
    /**
     * Draws in two phases by shotTimer. Before 200, the second effect grows slightly and fades at
     * the anchor; from 200 to 800, the first effect settles at the centre point; after 800,
     * nothing is drawn. n2 and n3 are subtracted from every x and y.
     */
    public void drawShot(final TextureShader textureShader, float[] array, final float n, final int n2, final int n3) {
        if (this.shotTimer <= 800L) {
            if (this.shotTimer >= 200L) {
                final float n4 = Math.min(Math.max((this.shotTimer - 200L) / 600.0f, 0.0f), 1.0f);
                // The size eases from shotHeight - 19.4 at progress 0 to shotHeight + 0.3 at
                // progress 1; with shotHeight 120 that truncates to 100 at shotTimer 200 and to
                // 120 at 800.
                this.lockonSize = (int)(this.shotHeight - (19.7f - this.decelerator.getInterpolation(n4) * 19.7f - 0.3f));
                this.shotStart.x = (int)(this.centerPoint.x + (this.leftPoint.x + this.centerPoint.x - 1.0f * this.accelerator.getInterpolation(n4)));
                final float startY = this.centerPoint.y;
                final float distanceY = this.leftPoint.y - this.centerPoint.y;
                this.shotStart.y = (int)((1.0f - this.decelerator.getInterpolation(n4)) * distanceY * startY);
                // x is clamped to at most centerPoint.x, and y always ends at centerPoint.y.
                if (this.shotStart.x > this.centerPoint.x) {
                    this.shotStart.x = this.centerPoint.x;
                }
                if (this.shotStart.y != this.centerPoint.y) {
                this.shotStart.y = this.centerPoint.y;
                }
                // A square centred on shotStart: with shotStart (740, 410), n2 and n3 at 0 and a
                // size of 120, it spans (680, 350) to (800, 470).
                this.shotRect.left = this.shotStart.x - n2 - this.lockonSize / 2;
                this.shotRect.top = this.shotStart.y - n3 - (this.lockonSize / 2);
                this.shotRect.right = this.shotRect.left + this.lockonSize;
                this.shotRect.bottom = this.shotRect.top + this.lockonSize;
                this.shot1Sprite.setViewRect((float)this.shotRect.left, (float)this.shotRect.top, (float)this.shotRect.width(), (float)this.shotRect.height());
                this.shot1Sprite.setAlpha(1.0f);
                this.shot1Sprite.drawWithState(textureShader, null, 1.0f);
            }
            if (200L > this.shotTimer) {
                final float min = Math.min(Math.max(this.shotTimer / 200.0f, 0.0f), 1.0f);
                // With Android's default DecelerateInterpolator, 1 - (1 - t)^2, shotTimer 100
                // gives t = 0.5. The size is then shot2Height + 2.25 before truncation, and the
                // alpha below is 0.25.
                this.targetSize = (int)(this.shot2Height + 1.5f + this.decelerator.getInterpolation(min));
                final int offsetX = this.anchor.x - n2;
                final int offsetY = this.anchor.y - n3;
                this.effectRect.left = offsetX - (this.targetSize / 2);
                this.effectRect.top = offsetY - (this.targetSize / 2);
                this.effectRect.right = this.effectRect.left + this.targetSize;
                this.effectRect.bottom = this.effectRect.top + this.targetSize;
                this.shot2Sprite.setViewRect((float)this.effectRect.left, (float)this.effectRect.top, (float)this.effectRect.width(), (float)this.effectRect.height());
                // alpha is reused here on a 0 to 1 scale, replacing the 255 that startShot stored
                // in it.
                this.alpha = 1.0f - this.decelerator.getInterpolation(Math.min(Math.max(this.shotTimer / 200.0f, 0.0f), 1.0f));
                this.shot2Sprite.setAlpha(this.alpha);
                this.shot2Sprite.drawWithState(textureShader, null, 1.0f);
            }
        }
    }
    
    @Override
    public void release() {
        this.touchPoint = null;
        this.center = null;
        this.shotStart = null;
        this.leftPoint = null;
        this.centerPoint = null;
        this.stepPoint = null;
        GlUtils.disposeIfNotNull((Updatable)this.shot1Sprite);
        this.shotRect = null;
        this.decelerator = null;
        this.accelerator = null;
        this.anchor = null;
        GlUtils.disposeIfNotNull((Updatable)this.shot2Sprite);
        this.effectRect = null;
        this.scopeBounds = null;
        GlUtils.disposeIfNotNull((Updatable)this.scopeSprite);
        GlUtils.disposeIfNotNull((Updatable)this.energyBgSprite);
        for (int i = 0; i < this.energyPieces.length; i++) {
            GlUtils.disposeIfNotNull((Updatable)this.energyPieces[i]);
        }
        this.cursorPoint = null;
        // The shot sprite set through setShotSprite is dropped without being disposed.
        this.shotSprite = null;
    }
    
    public boolean isEnergyEmpty() {
        return this.energy <= 0;
    }
    
    /**
     * Returns the same Point on every call, refilled from cursorX and cursorY, so a caller's
     * reference changes on the next call.
     */
    public Point getCursorPoint() {
        this.cursorPoint.set(this.cursorX, this.cursorY);
        return this.cursorPoint;
    }
    
    /**
     * Returns the centre object itself, which fire() adds to every aim offset.
     */
    public Point getCenter() {
        return this.center;
    }
    
    public Rect getScopeBounds() {
        return this.scopeBounds;
    }
}
