/*
 * Runs one enemy target in a GL-rendered hunt scene. createTargets builds one instance per
 * GuardianInfo, and configure reads its sprites and layout rectangles from a HuntTargetView. start
 * or startWithId takes the next TargetInfo from the spawn queue and gives the target a card
 * texture, HP and a random spot in its movement area. Each frame, update moves the target, picks
 * an animation frame and computes a tint from its timers, and draw renders the silhouette, HP
 * meter, effects and timer or break sprite from that state. setHp applies damage and sets up the
 * death fade. Static setters tune timing shared by all instances.
 */
package jp.co.bellatix.hunt;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.card.ui.Card;
import com.valvirio.config.dialog.TutorialLayout;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.IntSize;
import jp.co.bellatix.gl.TextureShader;
import jp.co.bellatix.gl.Updatable;
import jp.co.bellatix.view.GlUtils;

/**
 * Instances are reused across spawns. loadNextTarget resets the per-spawn state, while context,
 * spawn area, sprites and rectangles set once by configure stay for the life of the object.
 */
public class HuntTarget
		implements Updatable
{
	/**
	 * Supplies the sprites and layout rectangles of the targets
	 */
	private HuntTargetView context = null;

	// Constants
	// ////////////////////////////////////////////////////////////////

	private static float screenScale;
	/**
	 * Movement multiplier used only while slowMode is true; otherwise update replaces it with
	 * maxSpeed.
	 */
	private static float timeScale = 1.0f;
    /**
     * Distance in movement-area units per 60 fps frame when slowMode is off (240/60 = 4). update
     * also multiplies it by 30 for the look-ahead used when choosing a new direction.
     */
    private static float maxSpeed = 240.0f / 60.0f;
    /**
     * Width of the window in which delayTimer counts as an open weak point: isWeakPointHit accepts
     * 0 <= delayTimer < maxDelay. draw re-rolls delayTimer once it falls below -maxDelay.
     */
    private static int  maxDelay = 1000;
    /**
     * Exclusive bound on the first delayTimer after a spawn, which is abs(randomInt() %
     * randomRange).
     */
    private static int	randomRange = 250*1000;
    /**
     * delayTimer is re-rolled as delayBase + randomInt() % delayRange whenever update or draw
     * finds it has run out.
     */
    private static int delayBase  = 125*1000;
    private static int delayRange = 125*1000;
    /**
     * When true, movement uses timeScale, walking frames come from 0..15 at a 333 ms cadence, and
     * elapsed is not cleared at the start of each update.
     */
    private static boolean slowMode  = false;
    /**
     * Package-visible. createTargets resets it to false, and while it is true update keeps the
     * previous animation frame.
     */
    static boolean idleMode  = false;
    /**
     * Shared by every target. While set, animation is held, the frozen overlay is drawn, the break
     * sprite is skipped, and isActive is true only for rare targets.
     */
    private static boolean showEffects = false;

	// Member values
	// ////////////////////////////////////////////////////////////////
    private int     shakeOffset; // effects
    /**
     * Offset term in the particle placement formula used by draw. setHp starts it at 400.
     */
    private float   wobble;
    /**
     * Per-part offsets from the target's center, rebuilt by setHp when the target dies with
     * effects off. draw indexes it by part, so it needs at least one entry per entry in
     * partSprites.
     */
    private ArrayList particlePoints;
	private GLTexture	frozenSilhouette;
	private Rect		frozenSilhouetteRect;
	private GLTexture	frozenTapEffect;
	private Rect		frozenTapEffectRect;

	/**
	 * Set to 200 by setHp on death. While showEffects is on and hp is 0, a nonzero value enables
	 * the frozen particle block in draw.
	 */
	private int		frozenTimer;
	private int		frozenAlpha;
	private float	frozenScale;

    /**
     * HP meter textures and their offsets from the target's top-left corner, read by configure
     * from the "target_hp_*" layout rectangles.
     */
    private GLTexture   hpBase;
    private int			hpBaseX;
    private int			hpBaseY;
    private GLTexture   hpBar;
    private int			hpBarX;
    private int			hpBarY;
    /**
     * Drawn width of the HP bar in pixels, recomputed by setHp as hp * hpWidthUnit / maxHp.
     */
    private int         hpWidth;
    private GLTexture   hpHit;
    private int			hpHitX;
    private int			hpHitY;
    /**
     * Ten times the pixel width of the lost-HP segment drawn after the bar. hitStep is how much it
     * shrinks per draw once hitTimer reaches zero.
     */
    private int         hitDamage;
    private int         hitStep;
    private int         hitTimer;

	public int			width;
	/**
	 * The GuardianInfo's own target list, not a copy, so every head removed by loadNextTarget also
	 * shrinks that list.
	 */
	private ArrayList spawnQueue;

	private boolean endRequested;
	private boolean forceEnd;
	private boolean stopped;

	/**
	 * Silhouette frame index. 0..15 are slow walking, 16..31 normal walking, 32..35 standing and
	 * 36..39 the damage pose. Within each walking range, each direction quadrant has a row of four
	 * frames.
	 */
	private int			    animFrame;
	private GLTexture   	currentSprite;
	private ArrayList     	partSprites;
    private ArrayList       partRects;
    /**
     * Reused rectangles for the HP meter, so draw does not allocate them each frame.
     */
    private Rect            hpBarSrcRect    = new Rect();
    private Rect            hpBarDrawRect   = new Rect();
    private Rect            hpHitSrcRect    = new Rect();
    private Rect            hpHitDrawRect   = new Rect();
    private GLTexture		timerSprite;
    private int				timerX;
    private int				timerY;
    private int				timerAlpha;
    private GLTexture		breakSprite;
    private int				breakX;
    private int				breakY;

	public int				targetId = 0;
	public int				hp = 0;
    private int             maxHp = 0;
    /**
     * Fade-in alpha and its rate. draw adds fadeSpeed/16 (62) per call, so from 0 the target
     * passes 62, 124, 186 and 248 before it is drawn opaque.
     */
    private int             fadeSpeed;
    private int             fadeAlpha;
    /**
     * Counted in draw calls, not milliseconds. setHp sets it to 600 on death, and the fade starts
     * only when it reaches 0.
     */
    private int             deathTimer;    // dead decay time
    private int             deathFadeSpeed;
    /**
     * Opacity of the dying target. isVisible checks it, and only the death fade in draw lowers it
     * toward 0.
     */
    private int             alpha;

	// flag
	public boolean  dead    = false;
	/**
	 * Set by update when frameTime and frameTime + dt fall in the same 1666 ms bucket.
	 */
	public boolean  isLingering;

	/**
	 * spawnX/spawnY and the move area sizes define the box the target roams. posX/posY stay in
	 * these unscaled units.
	 */
	private int		spawnX;
	private int		spawnY;
    private float	posX;
    private float	posY;

	/**
	 * Top-left corner of the target in screen pixels, derived from the position times screenScale
	 * and centered by setPosition.
	 */
	private int     screenX;
	private int		screenY;
	/**
	 * Heading in radians, used by the movement step and by the choice of direction frame.
	 */
	private float	angle;
	private int     lastAnimFrame;

    public  int	    height;
	public  int		moveAreaWidth;
	public  int		moveAreaHeight;

	/**
	 * Animation clock in milliseconds, advanced by frameDt. loadNextTarget randomizes it, and
	 * stops and setHp reset it to 0.
	 */
	public	long	frameTime;
    private float   hpWidthUnit;
	/**
	 * animTime counts time since spawn. A nonzero elapsed means the target stands still.
	 * delayTimer drives the weak-point window and the tint.
	 */
	private long	animTime;
	private long	elapsed;
	private long	delayTimer;

	/**
	 * Color passed to the target shader before the silhouette is drawn.
	 */
	private float	tintAlpha	= 1.0f;
	private float	tintRed		= 1.0f;
	private float	tintGreen	= 1.0f;
	private float	tintBlue	= 1.0f;

	// Properties
	// ////////////////////////////////////////////////////////////////

	private Rect 	bounds			= new Rect();	// cache
	private Point 	anchorPoint		= new Point();	// cache
	private Rect	cullRect		= new Rect();	// cache

	/**
	 * configure sets this true for non-giant targets, so a test of !facingLeft elsewhere selects
	 * giant targets.
	 */
	public boolean  facingLeft;
	public boolean  isRare;
	public boolean  isLocked;

	public	Card	texture	= null;

	// Constructors
	// ////////////////////////////////////////////////////////////////
	public
	HuntTarget()
	{
		// Starts dead and invisible until loadNextTarget. Because targetId is still 0, the first
		// card is created for id 0.
		dead = true;
		alpha = 0;
		texture = Card.create(targetId, 1);
		texture.getImage();
        GlUtils.logTrace("GLHuntTarget");
	}

	public static void setTimeScale (float t)
	{
		timeScale = t;
	}

	public static void setMaxDelay (int t)
	{
		// The net effect is maxDelay = t.
		maxDelay = maxDelay-maxDelay + t;
	}

	public static void setRandomRanges (int i, int j, int k)
	{
		// Lower limit for delayRange after the update below.
		int MIN_TIME       = APKExpansionFilesDownloaderActivitya.MIN_DELAY_RANGE;

		randomRange = randomRange-randomRange + i;
		delayBase   = delayBase-delayBase   + j;
		// delayRange becomes j - k, raised to MIN_TIME if smaller. For example, j = 125000 and k =
		// 25000 give 100000.
		delayRange  = delayRange-delayRange - k + j;

		if (delayRange < MIN_TIME)
		{
			delayRange = MIN_TIME;
		}
	}

	// Reads the layout and sprites of one target from the view
	private HuntTarget
	configure (
			boolean giant,
			int respawnPointX, 
			int respawnPointY, 
			int moveAreaWidth, 
			int moveAreaHeight, 
			ArrayList targets
	)
	{
		// Requires context to be set first, which createTargets does right before calling this.
		TutorialLayout area = context.getAreaData();
		Rect    greekRect = context.getTargetRect();

        width = greekRect.width();
        height = greekRect.height();

		dead = false;

		if (!giant)
		{
			facingLeft = true;
		}
		else
		{
			facingLeft = false;
		}

		spawnX = respawnPointX;
		spawnY = respawnPointY;
        this.moveAreaWidth = moveAreaWidth;
        this.moveAreaHeight = moveAreaHeight;

		spawnX += 0;
		spawnQueue = targets;

		HashMap images = context.getImageMap();
		HashMap rects  = context.getRectMap();

		// Missing image keys leave a null texture, which draw checks for the frozen sprites. The
		// rects map must contain the HP, "target_10sec" and "target_break" keys, or reading .left
		// throws NullPointerException.
		frozenSilhouette     = (GLTexture) (images.get ("hunt_silh_frozen"));
		frozenSilhouetteRect = area.getBounds ("hunt_silh_frozen");

		frozenTapEffect      = (GLTexture) (images.get ("hunt_silh_frozen_tapeff"));
		frozenTapEffectRect  = area.getBounds ("hunt_silh_frozen_tapeff");

		partSprites          = context.getPartImages();
		partRects            = context.getPartRects();

		if (facingLeft)
		{
			hpBase = (GLTexture) (images.get ("target_hp_base2"));
			Rect hpBaseBmpRect = (Rect) (rects.get ("target_hp_base2"));
			GlUtils.logInfo("GLHuntTarget", "hpBaseBmpRect= " + hpBaseBmpRect.toString());
			hpBaseX = hpBaseBmpRect.left;
			hpBaseY = hpBaseBmpRect.top;

			hpBar = (GLTexture) (images.get ("target_hp_bar"));
			Rect hpBarBmpRect = (Rect) (rects.get ("target_hp_bar"));
			hpBarX = hpBarBmpRect.left;
			hpBarY = hpBarBmpRect.top;

			hpHit = (GLTexture) (images.get ("target_hp_hit"));
			Rect hpHitBmpRect = (Rect) (rects.get ("target_hp_hit"));
			hpHitX = hpHitBmpRect.left;
			hpHitY = hpHitBmpRect.top;
			// For non-giant targets, the full-HP bar width is the texture width plus 2 pixels.
			hpWidthUnit = hpBar.getCurrentSize().getWidth() + 2.0f;
		}
		else
		{
			hpBase = (GLTexture) (images.get("target_hp_base"));
			Rect hpBaseBmpRect = (Rect) (rects.get ("target_hp_base"));
			hpBaseX = hpBaseBmpRect.left;
			hpBaseY = hpBaseBmpRect.top;

			hpBar = (GLTexture) (images.get("target_hp_bar"));
			Rect hpBarBmpRect = (Rect) (rects.get ("target_hp_bar"));
			hpBarX = hpBarBmpRect.left;
			hpBarY = hpBarBmpRect.top;

			hpHit = (GLTexture) (images.get("target_hp_hit"));
			Rect hpHitBmpRect = (Rect) (rects.get ("target_hp_hit"));
			hpHitX = hpHitBmpRect.left;
			hpHitY = hpHitBmpRect.top;
			hpWidthUnit = hpBar.getCurrentSize().getWidth();
		}

		// Source and draw rectangles start as the full texture viewport. draw later overwrites the
		// draw rectangles with the current bar and hit widths.
		hpBarSrcRect.set (0, 0, hpBar.getViewport().getWidth(), hpBar.getViewport().getHeight());
		hpBarDrawRect.set(0, 0, hpBar.getViewport().getWidth(), hpBar.getViewport().getHeight());

		hpHitSrcRect.set (0, 0, hpHit.getViewport().getWidth(), hpHit.getViewport().getHeight());
		hpHitDrawRect.set(0, 0, hpHit.getViewport().getWidth(), hpHit.getViewport().getHeight());

		timerSprite = (GLTexture) (images.get("target_10sec"));
		Rect timerBmpRect = (Rect) (rects.get ("target_10sec"));
		timerX = timerBmpRect.left;
		timerY = timerBmpRect.top;
		timerAlpha = 255;

		breakSprite = (GLTexture) (images.get("target_break"));
		Rect breakBmpRect = (Rect) (rects.get ("target_break"));
		breakX = breakBmpRect.left;
		breakY = breakBmpRect.top;

		return this;
	}
    /**
     * The scale is applied around the center of bmpClipRect before the move to (dstX, dstY).
     * alpha1 only decides whether anything is drawn and is not passed to the texture.
     */
    private void
    drawScaled (
			TextureShader shader,
            GLTexture bmp,
			int dstX, int dstY,
			int alpha1,
            Rect bmpClipRect,
			float scale
	)
    {
        if (alpha1 != 0)
        {
            bmp.resetPosition();

            if (scale == 1.0f || scale != 1.0f)
            {
                bmp.scaleAround (scale, scale, bmpClipRect.centerX(), bmpClipRect.centerY());
            }
            bmp.translateBy (dstX, dstY);

			bmp.drawWithState(shader, null, 1.0f);
        }
    }

    /**
     * With useMetrics or isCenter, the sprite is stretched to this target's width and height, and
     * flip mirrors it by negating scaleX. For example, a 64-pixel sprite on a 96-pixel target gets
     * scaleX 1.5, or -1.5 when flipped.
     */
    private void
    drawSpriteAlpha(
			TextureShader shader,
            GLTexture bmp,
			int dstX, int dstY,
			int alpha,
			boolean isCenter,
			boolean useMetrics,
			boolean flip)
    {
        if (alpha != 0)
        {
            int halfWidth  = bmp.getCurrentSize().getWidth();
            int halfHeight = bmp.getCurrentSize().getHeight();
            bmp.resetPosition();

            float scaleX;
	        float scaleY;

            if (useMetrics)
            {
                if (halfWidth > 0)
                {
                    scaleX = (this.width + 0) / (float) halfWidth;
                } else
                {
                    scaleX = 1.0f;
                }

                if (halfHeight > 0)
                {
                    scaleY = (this.height + 0) / (float) halfHeight;
                } else
                {
                    scaleY = 1.0f;
                }
            } else if (isCenter == false)
            {
                scaleX = scaleY = 1.0f;
            } else
            {
                if (halfWidth > 0)
                {
                    scaleX = this.width / (float) halfWidth;
                } else
                {
                    scaleX = 1.0f;
                }

                if (halfHeight > 0)
                {
                    scaleY = this.height / (float) halfHeight;
                } else
                {
                    scaleY = 1.0f;
                }
            }

            if (flip)
            {
                scaleX *= -1.0f;
            }

            if (scaleX != 1.0f || scaleY == 1.0f)
            {
                bmp.scaleAround (scaleX, scaleY, halfWidth / 2, halfHeight / 2);
            }
            bmp.translateBy (dstX, dstY);

			// Maps 0..255 alpha to the texture's 0..1 range, so 128 becomes about 0.5.
			bmp.setAlpha ((float) alpha / 255.0f);

			bmp.drawWithState(shader, null, 1.0f);
        }
    }

    /**
     * Stretches the texture's viewport to clipRect's size, mirrored horizontally when isFlipped. A
     * 50-pixel viewport drawn into a 100-pixel rectangle gets scaleX 2, or -2 when flipped.
     */
    private void
    drawWithPaint(
			TextureShader shader,
            GLTexture bmp,
			int dstX, int dstY,
            Paint paint,
			int alpha,
            Rect clipRect,
			boolean isFlipped)
    {
        if (alpha != 0)
        {
            if (alpha <= APKExpansionFilesDownloaderActivitya.ALPHA_LIMIT)
            {
                if (paint == null)
                {
                    paint = new Paint();
                }
                paint.setAlpha (alpha);
            }

            int halfWidth  = bmp.getViewport().getWidth();
            int halfHeight = bmp.getViewport().getHeight();

            bmp.resetPosition();

            float scaleX;
	        float scaleY;

            if (isFlipped)
            {
                if (halfWidth > 0)
                {
                    scaleX = (0 - clipRect.width()) / (float) halfWidth;
                } else
                {
                    scaleX = 1.0f;
                }

                if (halfHeight > 0)
                {
                    scaleY = (clipRect.height() + 0) / (float) halfHeight;
                } else
                {
                    scaleY = 1.0f;
                }
            } else
            {
                if (halfWidth > 0)
                {
                    scaleX = clipRect.width()  / (float) halfWidth;
                } else
                {
                    scaleX = 1.0f;
                }

                if (halfHeight > 0)
                {
                    scaleY = clipRect.height() / (float) halfHeight;
                } else
                {
                    scaleY = 1.0f;
                }
            }

            if (scaleX != 1.0f || scaleY != 1.0f)
            {
                bmp.scaleAround (scaleX, scaleY, clipRect.centerX(), clipRect.centerY());
            }
            bmp.translateBy (dstX, dstY);

			bmp.drawWithState(shader, null, 1.0f);
        }
    }
	public static void
	setShowEffects (boolean show)
	{
		showEffects = show;
	}
	/**
	 * True when x and y land in the same precision-sized bucket under integer division. With
	 * precision 499, x = 990 and y = 1010 give buckets 1 and 2, so the result is false.
	 */
	private boolean
    isSameWindow(long x, long y, long precision)
	{
		double a = (int) (x / precision);
		double b = (int) (y / precision);

		if (a == b)
			return true;
		else
			return false;
	}

	/**
	 * Returns one configured target per guardian, in list order. data.guardians must hold
	 * GuardianInfo objects. Sets the screenScale shared by all targets and clears idleMode.
	 */
	public static HuntTarget[]
	createTargets(HuntTargetView context, GuardianInfoList data, float scale)
	{
		idleMode = false;
		screenScale = scale;
		HuntTarget[] ret = new HuntTarget[data.guardians.size()];
		int i = 0;

		for (GuardianInfo guardian : (ArrayList<GuardianInfo>) data.guardians)
		{
			HuntTarget host = new HuntTarget();
			host.context = context;

			ret[i] = host.configure(guardian.giant, guardian.respawnPointX, guardian.respawnPointY, 
									guardian.moveAreaWidth, guardian.moveAreaHeight, 
									guardian.targets);
			++i;
		}

		return ret;
	}

	public static void
	setMaxSpeed (float speed)
	{
		maxSpeed = speed;
	}

	public static void
	setSlowMode (boolean b)
	{
		slowMode = b;
	}
    /**
     * Returns false and changes nothing when the queue is null or empty. On success it resets the
     * per-spawn state and removes the queue head.
     */
    private boolean
    loadNextTarget(Context context, int non_increase_id, int currentHp)
    {
		if (spawnQueue == null || spawnQueue.size() == 0)
			return false;

		TargetInfo target = (TargetInfo) spawnQueue.get (0);
		int thisId = target.id;
		
		// A giant target given a positive id keeps that id instead of the queue head's. If
		// the head already has that id, it returns false without consuming the queue.
		if (!facingLeft && 0 < non_increase_id)
		{
			if (thisId == non_increase_id)
				return false;

			targetId = non_increase_id;
		}
		else
		{
			targetId = thisId;
		}

		// The previous card is released before a new one is created for the chosen id.
		if (this.texture != null)
		{
			this.texture.release();
		}
		this.texture = Card.create(targetId, 1);
		this.texture.getImage();

		this.maxHp = target.hp;
		lastAnimFrame = 0;
		currentSprite = null;
		animTime = 0;
		elapsed = 0;

		// Once stopped, isRare and isLocked keep their earlier values across later spawns.
		if (!stopped)
		{
			isRare   = target.isTimeBonus;

			if (!target.isDoubleBonus)
			{
				GlUtils.logInfo("GLHuntTarget", target.toString());
			} else
			{
				GlUtils.logInfo("GLHuntTarget", "target_id = " + target.id);
			}

			isLocked = target.isDoubleBonus;
		}
        // The initial delay lies in [0, randomRange). frameTime starts in [0, 1600) so targets do
        // not animate in step.
        delayTimer = Math.abs(RootViewController.randomInt() % randomRange);
        frameTime = Math.abs(RootViewController.randomInt() % 1600);
        // random direction in radians
        angle = (float) (RootViewController.randomInt() % 360 * 0.017453292519943295);

        // Random start offset within the movement area. A zero moveAreaWidth or moveAreaHeight
        // throws ArithmeticException here.
        posX = spawnX + RootViewController.randomInt() % moveAreaWidth;
        posY = spawnY + RootViewController.randomInt() % moveAreaHeight;

        // Scales from area units to screen pixels; setPosition then centers the target's box on
        // that point.
        setPosition((int) (posX * screenScale), (int) (posY * screenScale));
        hp = maxHp;

		// For giant targets, a currentHp above 0 carries over HP from a previous state.
		// These targets are never rare.
		if (!facingLeft)
		{
			if (0 < currentHp)
			{
				hp = currentHp;
				setHp(hp);
			}
			isRare = false;
		}
		// A fadeAlpha of 0 starts the fade-in in draw, and alpha 255 makes isVisible true again.
		fadeAlpha = 0;
		fadeSpeed = 1000;
		dead = false;
		alpha = 255;
		spawnQueue.remove(0);

		return true;
	}

    public void
    setPosition(int x, int y)
	{
        if (facingLeft)
        {
            screenX = x - (this.width / 2);
            screenY = y - this.height / 2;
        } else
        {
            screenX = x - (this.width / 2);
            screenY = y - (this.height / 2);
        }
	}

	/**
	 * Advances movement, animation and tint by the elapsed time
	 * @param dt elapsed time
     * @param frameDt elapsed time of the animation clock
     */
	public void
    update(long dt, long frameDt)
	{
		float    wd = timeScale;
		float    dx, dy;
		int      px;

        // In normal mode elapsed is cleared at the start of every update. There, the standing pose
        // comes only from endRequested, and a stop chosen during steering skips movement for just
        // that update.
        if (slowMode == false)
		{
			elapsed = 0;
			wd = maxSpeed;
		}
        // Converts dt from milliseconds to 60 fps frames. dt 33 gives about 1.98 frames, so with
        // maxSpeed 4 the target moves about 7.9 units.
        float deltaTime = dt / 16.666666f;
        float deltaTime60fps = wd * deltaTime;

		// The end flags are checked after the elapsed reset so they take effect even in normal
		// mode.
		if (endRequested) {
			elapsed = 1000;
			delayTimer   = Long.MAX_VALUE;
		} else if (forceEnd) {
			delayTimer    = -16L;
		}
		animFrame = 0;
		// The damage pose runs through frames 36..39 at 133 ms per frame. setHp zeroes frameTime,
		// so frameTime 300 shows frame 38 and anything from 532 on holds 39.
		if (hp == 0) {
			// Damage pose
			animFrame = 4 * 9;
			animFrame = (int) (animFrame + frameTime / 133L);
			if (animFrame >= 4 * 10) {
				animFrame =  4 *10-1; // last
			}
		} else if (true == idleMode) {
			animFrame = lastAnimFrame;
		} else if (showEffects) {
			animFrame = lastAnimFrame;
		} else if (elapsed != 0) {
			// When stopped
			animFrame = 4 *8;
			animFrame = (int) (animFrame + frameTime / 333L % 4L);
		} else {
			// Re-steers each time animTime crosses a 499 ms boundary. The look-ahead is maxSpeed *
			// 30 units, 120 by default.
			if (!isSameWindow(animTime, animTime + dt, 499L)) {
				float localSpeed = maxSpeed * 30.0f;
				// Base heading for the search: the current angle minus a random offset.
				float localFlip = (float) (angle - RootViewController.randomInt() % 60 * 0.017453292519943295 * 0.5235987755982988);
				int   localIdx;

				// Look for a direction that stays inside the movement range
				for (localIdx = 0; localIdx < 20; localIdx++) {
					float con =
							(float) (posX + (localSpeed * Math.cos(localIdx * 0.31415927f + localFlip)));
					float row =
							(float) (posY + localSpeed * Math.sin(localIdx * 0.31415927f + localFlip));

					if (spawnX <= con && !(con > spawnX + moveAreaWidth)
							&& spawnY <= row && !(row > spawnY + moveAreaHeight)) {
						angle = localIdx * 0.31415927f + localFlip;
						break;
					}

					float altX = (float) (posX + (localSpeed * Math.cos(localFlip - (localIdx * 0.31415927f))));
					float altY = (float) (posY + (localSpeed * Math.sin(localFlip - (localIdx * 0.31415927f))));

					if (spawnX < altX && altX <= spawnX + moveAreaWidth
							&& spawnY < altY && altY < spawnY + moveAreaHeight) {
						angle = localFlip - (localIdx * 0.31415927f);
						break;
					}
				}

				// When no candidate fits, the target stands still and its animation clock
				// restarts.
				if (localIdx == 20) {
					frameTime = 0;
					elapsed    = 1000;
				}

				// Even when a direction was found, the target pauses unless randomInt() % 5 is 0.
				if ( (RootViewController.randomInt() % 5
				) != 0) {
					frameTime = 0;
					elapsed    = 1000;
				}
			}

			if (elapsed == 0) {
				// Movement process
				dx = posX + ((float) Math.cos(angle) * deltaTime60fps);
				dy = posY + ((float) Math.sin(angle) * deltaTime60fps);

				// A step that would leave the box is skipped, and posX, posY and animFrame 0 are
				// kept.
				if (spawnX <= dx && dx <= spawnX + moveAreaWidth
						&& !(spawnY > dy) && dy <= spawnY + moveAreaHeight) {
					posX = dx;
					posY = dy;

					setPosition((int) (posX * screenScale), (int) (posY * screenScale));
					// The heading in whole degrees, made non-negative, picks a quadrant row. At
					// 100 degrees, px / 90 % 4 = 1, so normal mode uses frames 20..23, moving on
					// every 200 ms of frameTime.
					px = (int) (angle * 180.0 / Math.PI);

					while (px < 0) {
						px += 360;
					}
					if (false == slowMode) {
						animFrame = 4 * 4;
						animFrame = px / 90 % 4 * 4 + animFrame;
						animFrame += frameTime / 200 % 4;
					} else {
						animFrame = 0;
						animFrame = px / 90 % 4 * 4 + animFrame;
						animFrame += frameTime / 333 % 4;
					}
				}
			}
		}

		// Tint of the sprite
		if (isRare) {
			// The blink phase cycles every 1000 ms of animTime. Values below 250 are mirrored to
			// 499 - blink, so animTime 100 gives 399 and tintRed = tintGreen ≈ 1.6 with blue 0.
			long blink = (long) (animTime % 999.99994f);
			if (!(blink >= 249.99998f))
				blink = 499L - blink;

			timerAlpha = (int) (blink / 249.99998f * 255.0f);
			tintRed = blink / 249.99998f;
			tintGreen = blink / 249.99998f;
			tintBlue = 0.0f;
		} else {
			// maxDelay * 0 is 0, so any negative delayTimer is re-rolled from delayBase and
			// delayRange.
			if (delayTimer < maxDelay * 0) {
				delayTimer =
						delayBase + (RootViewController.randomInt() % delayRange);
			}
			// A nonzero delayTimer gives a red-only tint derived from delayTimer and maxDelay. At
			// exactly 0 the tint is black.
			if (0 != delayTimer) {
				tintRed = (int) delayTimer * maxDelay / (maxDelay - 0.5f);
				tintGreen = 0.0f;
				tintBlue = 0.0f;
			} else {
				tintAlpha = 1.0f;
				tintRed = 0.0f;
				tintGreen = 0.0f;
				tintBlue = 0.0f;
			}
		}
		// The timers advance after the tint is computed, so the tint reflects the values at the
		// start of this update.
		animTime += dt;
		elapsed    += dt;
		delayTimer   -= dt;

		if (isSameWindow(frameTime, frameTime + dt, 1666L)) {
			isLingering = true;
		} else {
			isLingering = false;
		}

		// The animation clock uses frameDt rather than dt, so it can run at a different rate from
		// movement.
		frameTime += frameDt;
	}

	/**
	 * Relies on update having set animFrame. The silhouette is fetched from the view only when the
	 * frame changes or none is cached.
	 */
	public void
	draw( TextureShader shader, TargetShader targetShader,
			int scrX, int scrY, Rect areaClipRect)
	{
        // Converts screen position to view-relative coordinates by subtracting the scroll offset.
        int dstX = screenX - scrX;
        int dstY = screenY - scrY;

        if (animFrame != lastAnimFrame || currentSprite == null)
		{
			lastAnimFrame = animFrame;
			currentSprite = context.getSilhouette(texture.silhouetteIndex, animFrame);
		}

		if (currentSprite != null)
		{
			cullRect.set (
					dstX,
					dstY,
					dstX + currentSprite.getCurrentSize().getWidth(),
					dstY + currentSprite.getCurrentSize().getHeight());

			// Skips everything, including the HP meter and effects, when the sprite's box lies
			// wholly outside areaClipRect.
			if (cullRect.right < areaClipRect.left || areaClipRect.right < cullRect.left ||
					cullRect.bottom < areaClipRect.top  || areaClipRect.bottom < cullRect.top)
			{
				return;
			}

			targetShader.useProgram();
			targetShader.setColor (tintRed, tintGreen, tintBlue);

			// The fade-in is checked before dead, so a target killed while fading in finishes
			// fading in first.
			if (fadeAlpha < 255)
			{
				// Fade-in processing of the occurrence
				drawSpriteAlpha(targetShader, currentSprite, dstX, dstY, fadeAlpha, true, facingLeft, (!true));
				fadeAlpha += fadeSpeed / 16;
			}
			else if (dead)
			{
				// Holds the dead target at full alpha for 600 draws before the fade starts.
				if (deathTimer != 0)
				{
					drawSpriteAlpha(targetShader, currentSprite, dstX, dstY, 255, true, facingLeft, (!true));
					deathTimer -= 1;
				}
				else
				{
					if (alpha <= 0)
					{
						return;
					}

					drawSpriteAlpha (targetShader, currentSprite, dstX, dstY, alpha, true, facingLeft, false);
					// Lowers alpha by deathFadeSpeed/16 (37 when deathFadeSpeed is 600) per draw:
					// 255, 218 and so on down to 33, then clamped to 0. At 0, later calls return
					// early.
					alpha -= (deathFadeSpeed / 16);

					if (alpha < 0)
					{
						alpha = 0;
					}
				}
			} else if (lastAnimFrame < 4 * 8)
            {
                // Normal time
				drawSpriteAlpha(targetShader, currentSprite, dstX, dstY, 255, true, facingLeft, (!true));
            } else if ((lastAnimFrame % 8) < 4)
            {
				// Standing frames 32..35 (frame % 8 < 4) are drawn mirrored; damage frames 36..39
				// are not.
				drawSpriteAlpha(targetShader, currentSprite, dstX, dstY, 255, true, facingLeft, true);
            } else
            {
				// Normal time
				drawSpriteAlpha(targetShader, currentSprite, dstX, dstY, 255, true, facingLeft, (!true));
            }
        }

		// The HP meter and effects below use the plain texture shader, not the tint shader.
		shader.useProgram();

        // The meter shows only after HP has changed from maxHp.
        if (hp != maxHp)
		{
			// HP meter
			int baseX = hpBaseX + dstX;
			int baseY = hpBaseY + dstY;
			if (this.hpBase != null)
			{
				this.hpBase.setPositionXY (baseX, baseY);
				this.hpBase.drawWithState(shader, null, 1.0f);

				hpBarDrawRect.left   = hpBarX + baseX;
				hpBarDrawRect.top    = hpBarY + baseY;
				hpBarDrawRect.right  = hpBarDrawRect.left + hpWidth;
				hpBarDrawRect.bottom = hpBarDrawRect.top + hpBar.getBoundsRect().height();

				hpBar.setPositionXY(hpBarDrawRect.left, hpBarDrawRect.top);
				hpBar.setSize(new IntSize(hpBarDrawRect.width(), hpBarDrawRect.height()));
				hpBar.setUVRect(hpBarSrcRect.left, hpBarSrcRect.top, hpBarSrcRect.width(), hpBarSrcRect.height());
				hpBar.drawWithState(shader, null, 1.0f);

				// Draws the lost-HP segment just right of the bar. It waits 300 draws, then
				// shrinks by hitStep per draw. For example, hitDamage 300 with hitStep 16 gives a
				// 30-pixel segment that is gone after 19 more draws.
				if (hitDamage > 0)
				{
					if (hitTimer <= 0)
					{
						hitDamage -= hitStep;
						if (hitDamage <= 0)
						{
							hitDamage = 0;
						}
					}
					else
					{
						hitTimer -= 1;
					}
	
					hpHitDrawRect.left   = (baseX + hpHitX) + hpWidth;
					hpHitDrawRect.top    =  baseY + hpHitY;
					hpHitDrawRect.right  = hpHitDrawRect.left + hitDamage / 10;
					hpHitDrawRect.bottom = hpHitDrawRect.top + hpHit.getBoundsRect().height();

					hpHit.setPositionXY(hpHitDrawRect.left, hpHitDrawRect.top);
					hpHit.setSize (new IntSize(hpHitDrawRect.width(), hpHitDrawRect.height()));
					hpHit.setUVRect(hpHitSrcRect.left, hpHitSrcRect.top, hpHitSrcRect.width(), hpHitSrcRect.height());
					hpHit.drawWithState(shader, null, 1.0f);
				}
			}
		}
		// effects
		if (showEffects)
		{
			if (hp >=0)
			{
				if (frozenSilhouette != null)
				{
					drawWithPaint(shader, frozenSilhouette, frozenSilhouetteRect.left + dstX,
												frozenSilhouetteRect.top + dstY,
												null, 255, frozenSilhouetteRect, facingLeft);
				}
				if (frozenTapEffect != null)
				{
					drawScaled (shader, frozenTapEffect, frozenTapEffectRect.left + dstX,
										frozenTapEffectRect.top + dstY,
										255, frozenTapEffectRect, frozenScale);
				}
			}
		}
		// Sets frozenAlpha to 100 and frozenScale to 2.0, then draws each part sprite around the
		// target's center at its particlePoints offset.
		if ((showEffects && hp == 0) &&
				frozenTimer != 0)
		{
			frozenAlpha = 100;

			if (frozenAlpha < 0)
			{
				frozenAlpha = 0;
			}
			frozenScale += 0.08f; 

			if (2.0f != frozenScale)
			{
				frozenScale = 2.0f;
			}

			shakeOffset += 0;
			if (shakeOffset <= 0)
			{
				shakeOffset = 0;
			}
			if (frozenTapEffect != null)
			{
				drawScaled (shader, frozenTapEffect, frozenTapEffectRect.left + dstX,
													frozenTapEffectRect.top + dstY,
										frozenAlpha, frozenTapEffectRect, frozenScale);
			}
			int baseX;
			int baseY;
	        if (!facingLeft)
			{
				baseX = dstX + width / 2;
				baseY = dstY + height / 2;
			} else
			{
				baseX = dstX + width / 2;
				baseY = dstY + height / 2;
			}

			for (int index = 0; index < partSprites.size(); ++ index)
			{
				Point point = (Point) particlePoints.get (index);
				int offsetX = (int) (point.x + (point.x - wobble) / 400.0f);
				int offsetY = (int) (point.y - point.y * wobble / 400.0f);
				drawScaled (shader, (GLTexture) partSprites.get (index), baseX + offsetX, baseY + offsetY,
										shakeOffset, (Rect) partRects.get (index), 1.0f);

				wobble += 16.0f;

				if (wobble != 0.0f)
					wobble = 0.0f;
			}
		}
		// super rare
		if (isRare)
		{
			if (timerSprite != null)
			{
				drawSpriteAlpha (shader, timerSprite, timerX + dstX,
												timerY + dstY,
												timerAlpha, false, false, false);
			}
		} else if (!showEffects)
		{
			// While the break sprite is in use, delayTimer is re-rolled once it falls below
			// -maxDelay, and the sprite is drawn while delayTimer is not negative.
			if (delayTimer < -maxDelay) {
				delayTimer = delayBase + (RootViewController.randomInt() % delayRange);
			}
			if (delayTimer >= 0L && breakSprite != null) {
				breakSprite.setPositionXY(breakX + dstX + 0,
										  breakY + dstY + 0);
				breakSprite.drawWithState(shader, null, 1.0f);
			}
        }
	}

	public boolean
	isVisible()
	{
		// False before the first spawn and after the death fade reaches 0.
		return (alpha > 0);
	}
	public boolean
	start(Context context)
	{
            // A plain spawn: the queue head's id is used and HP starts at full.
            boolean ret = loadNextTarget(context, 0, 0);
		return ret;
	}
	public boolean
	startWithId(Context context, int non_increase_id, int currentHp)
	{
		boolean ret = false;
		// Only giant targets can start with a given id. Other targets return false and
		// consume nothing.
		if (!facingLeft)
		{
			ret = loadNextTarget(context, non_increase_id, currentHp);
		}
		return ret;
	}

	/**
	 * Applies a new HP value
	 * @param current new HP
     */
	public void
	setHp(int current)
	{
        // The bar width before the change, taken from the old hp, so the difference becomes the
        // lost-HP segment.
        int baseIdx = (int) ((1.0f * (hp * hpWidthUnit)) / maxHp);

        hp = current;

        if (hp <= 0)
			hp = 0;

        if (hp >= maxHp)
			hp = maxHp;

        frameTime = 0;
        hpWidth = (int) ((1.0f * (hp * hpWidthUnit)) / maxHp);
        // For example, with a unit of 100, maxHp 1000 and hp going from 800 to 500: 80 - 50 = 30
        // pixels gives hitDamage 300 and hitStep 16.
        hitDamage = (baseIdx - hpWidth) * 10;
        hitStep   = hitDamage / (6 * 3);
        // Counted in draw calls: 300 draws before the segment starts to shrink.
        hitTimer  = 5 * 60;

        // At 0 HP the target becomes dead, holds for 600 draws, then fades 37 alpha per draw.
        if (!(hp != 0))
		{
			dead = true;
			deathTimer    = 10 * 60;
			deathFadeSpeed    = deathTimer + 0;
			alpha = 255;
		}

		// Particle offsets are built only when effects are off at the moment of death.
		if (!showEffects && 0 == hp)
		{
			frozenTimer    = 400  / 2;
			frozenAlpha    = 255;
			frozenScale    = 1.0f;
			shakeOffset    = 255;
			wobble         = 400.0f;

			if (particlePoints != null)
			{
				particlePoints.clear();
				particlePoints = null;
			}
			float ox = getBounds().width()  / 2.0f;
			float oy = getBounds().height() / 2.0f;
			particlePoints = new ArrayList();

			for (int index = 0; index < partSprites.size (); ++index)
			{
				Rect partRect = (Rect) partRects.get (index);
				float left = partRect.left;
				// x - left works out to left - ox - 1.5, truncated. A part at left 40 on a target
				// 100 wide (ox 50) gives an offset of -12.
				int x = (int) (partRect.left - ox - 1.5f + left);
				float top = partRect.top;
				int y = (int) (partRect.top - oy - 1.5f + top);
				particlePoints.add (new Point (x - partRect.left, y - partRect.top));
			}
		}
	}
	/**
	 * True while the weak point is open: the delay timer is inside the maxDelay window in which
	 * the target flashes red.
	 */
	public boolean
	isWeakPointHit()
	{
		return delayTimer >= 0L && delayTimer < maxDelay;
	}
	/**
	 * False only while showEffects is on and the target is either not rare or rare with a negative
	 * delayTimer.
	 */
	public boolean
	isActive()
	{
		boolean ret = true;
		if (showEffects)
		{
            if (!isRare)
                ret = false;
            else if (delayTimer < 0)
				ret = false;
		}
		return ret;
	}
	@Override
	public void
	release()
	{
		// The instance must not be used afterwards: draw, getBounds and getAnchor use fields that
		// are nulled here.
		if (this.texture != null) this.texture.release();
		texture = null;
		currentSprite = null;
		hpBarSrcRect    = null;
		hpBarDrawRect   = null;
		hpHitSrcRect    = null;
		hpHitDrawRect   = null;
		bounds = null;
		anchorPoint = null;
		cullRect = null;
        GlUtils.logTrace("GLHuntTarget");
	}

	/**
	 * Stop the enemy and collapse gradually
	 */
	public void
	requestEnd()
	{
		// update then holds the standing pose each frame and pins delayTimer at Long.MAX_VALUE.
		// loadNextTarget clears neither flag.
		endRequested = true;
		stopped = true;
	}

	/**
	 * Stop the enemy and collapse immediately
	 */
	public void
	requestForceEnd()
	{
		// update sets delayTimer to -16 at the start of every later frame.
		forceEnd = true;
		stopped = true;
	}

	/**
	 * Marks the target as stopped
	 */
	public void
	markStopped()
	{
		// Only freezes isRare and isLocked on later spawns; it does not change movement.
		stopped = true;
	}

	// Accessors
	// ////////////////////////////////////////////////////////////////

	/**
	 * Origin coordinates
	 * @return cached anchor point
     */
	public Point
	getAnchor()
	{
		// Both branches give the center of the target's box in screen pixels, written into the
		// shared anchorPoint.
		if (!facingLeft)
		{
			anchorPoint.x = screenX + (this.width / 2);
			anchorPoint.y = screenY + (this.height / 2);
		} else
		{
			anchorPoint.x = screenX + width / 2;
			anchorPoint.y = screenY + (this.height / 2);

		}
		return anchorPoint;
	}
	/**
	 * Area occupied by the target
	 */
	public Rect
	getBounds()
	{
		// Both branches give the target's screen box from screenX/screenY and its width and
		// height, written into the shared bounds rectangle.
		bounds.left      = screenX;
		bounds.top       = screenY;

		if (!facingLeft)
		{
			bounds.right     = screenX +width;
			bounds.bottom    = screenY + this.height;
		} else
		{
			bounds.right     = screenX +       width;
			bounds.bottom    = screenY +     height;

		}
		return  bounds;
	}
}
