/*
 * A touch button drawn as a GL texture instead of through Android's view drawing. It keeps its own
 * visibility and enabled flags, an origin taken from its frame, and an origin-relative hit area
 * (hitBounds) sized from its layout params. The hunt scene feeds it positions through
 * setTouchPosition and raw pointer actions through handleTouch. The first pointer down claims the
 * button and sets the touch count to 1, and only that pointer's up or cancel releases it. While
 * the count is 1, the hit rectangle spans the whole plane and drawSprite shows the base sprite
 * instead of the overlay.
 */
package jp.co.bellatix.hunt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.config.dialog.TouchButton;

import jp.co.bellatix.gl.AbstractGLShader;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.IntSize;
import jp.co.bellatix.gl.TextureShader;
import jp.co.bellatix.gl.Updatable;
import jp.co.bellatix.view.GlUtils;

public class CustomGLView extends TouchButton implements Updatable {
	/**
	 * When set, this is drawn instead of sprite whenever no touch is active. It may stay null.
	 */
	protected GLTexture     overlaySprite;
	protected GLTexture     sprite;
	
	/**
	 * Id of the pointer that owns the current touch. Integer.MIN_VALUE means no pointer owns it.
	 */
	protected int             activePointerId2                                                       = Integer.MIN_VALUE;
	/**
	 * Top-left corner of the frame from setFrame. Hit and draw rectangles are offset by it.
	 */
	protected Point 		origin = new Point();
	protected Rect 	hitRect2   = new Rect();
	/** The sprite's area, relative to origin (TouchButton's hitRect holds the screen area saved at touch down). */
	protected Rect 	hitBounds  = new Rect();
	/**
	 * This visibility is kept apart from the Android view's. setVisibility, getVisibility, hitTest
	 * and drawSprite use only this field.
	 */
	protected int visibility;
	protected PointF offset       = new PointF(0, 0);
	
	static {
		APKExpansionFilesDownloaderActivitya.init();
	}

	/**
	 * Read by hitTest and isEnabled. The constructor sets it to true.
	 */
	protected boolean       enabled;

	/** Set by the hunt scene: action name, whether it takes touches, and the action that fires it. */
	public String actionTag;
	public boolean touchable;
	public int triggerAction;

	protected boolean       dragging	                                                           = false;
	/**
	 * Latest position from setTouchPosition. It is copied into startTouchPoint at touch down.
	 */
	protected PointF	  touchPoint                                                          = new PointF(0.0F, 0.0F);
	protected PointF startTouchPoint                                                     = new PointF(0.0F, 0.0F);

	/**
	 * Creates a new instance.
	 * 
	 * @param context
	 *            The context where the view runs.
	 * @param res
	 *            The sprite image.
	 * @param spriteWidth
	 *            A width of the sprite in pixels.
	 * @param spriteHeight
	 *            A height of the sprite in pixels.
	 */
	public CustomGLView(Context context, String res, int spriteWidth, int spriteHeight) {
		super(context);
		initialize();
		sprite = new GLTexture(res, new IntSize(spriteWidth, spriteHeight));
		// The off-image bounds start at the texture viewport's size. setLayoutParams later resizes
		// them to the layout's width and height.
		offImageBounds.top = 0;
		offImageBounds.left = 0;
		offImageBounds.right = sprite.getViewport().getWidth();
		offImageBounds.bottom = sprite.getViewport().getHeight();
		setEnabled(true);
	}

	@Override
	protected void updateDimmed(boolean disabled) {
	}

	@Override
	protected void applyTitleBackground(boolean pushedIn) {
	}

	public void setTouchPosition(float x, float y) {
		touchPoint.set(x, y);
	}

	public void computeHitRect(Rect hitRect, boolean local) {
		// && binds tighter than ||, so a null hitRect always yields an empty rectangle, but
		// visibility only counts when local is true.
		if (local && visibility != View.VISIBLE || hitBounds == null) {
			hitRect.set(0, 0, 0, 0);
		} else {
			// Converts the origin-relative hitBounds to absolute coordinates. For example, origin
			// (100, 50) with bounds (0, 0, 40, 20) gives (100, 50, 140, 70).
			hitRect.set(
					origin.x + hitBounds.left,
					origin.y + hitBounds.top,
					origin.x + hitBounds.left + hitBounds.width(),
					origin.y + hitBounds.top + hitBounds.height());
		}

		// While one touch is active, the hit area covers the whole plane so the release is still
		// caught.
		if (touchCount == 1) {
			hitRect.set(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
		}
	}

	/**
	 * Draws the sprite, or the overlay sprite, with the given shader.
	 */
	public void drawSprite(TextureShader rs, float[] matrix) {

		if (visibility == View.VISIBLE) {
			rs.useProgram();
			if (touchCount == 1 || overlaySprite == null) {
				if (sprite != null) {
					if (offImageBounds.width() != hitBounds.width()) {
						// The texture is stretched to the hitBounds size at the origin, so any
						// change to hitBounds also changes the drawn size.
						sprite.setViewRect(
								(float) (origin.x + hitBounds.left),
								(float) (origin.y + hitBounds.top),
								(float) hitBounds.width(),
								(float) hitBounds.height());
						sprite.draw((AbstractGLShader) rs, matrix, 1.0f);
					} else {
						sprite.setViewRect(
								(float) (origin.x + hitBounds.left),
								(float) (origin.y + hitBounds.top),
								(float) hitBounds.width(),
								(float) hitBounds.height());
						sprite.draw((AbstractGLShader) rs, matrix, 1.0f);
					}
				}
			} else {
				if (offImageBounds.width() == hitBounds.width()) {
					overlaySprite.setViewRect(
							(float) (origin.x + hitBounds.left),
							(float) (origin.y + hitBounds.top),
							(float) hitBounds.width(),
							(float) hitBounds.height());
					overlaySprite.draw((AbstractGLShader) rs, matrix, 1.0f);
				} else {
					overlaySprite.setViewRect(
							(float) (origin.x + hitBounds.left),
							(float) (origin.y + hitBounds.top),
							(float) hitBounds.width(),
							(float) hitBounds.height());
					overlaySprite.draw((AbstractGLShader) rs, matrix, 1.0f);
				}
			}
		}
	}

	/**
	 * Tests if this object includes the (x,y) point.
	 * 
	 * @param inX
	 *            The x coordinate (in pixels).
	 * @param inY
	 *            The y coordinate (in pixels).
	 */
	public boolean hitTest(int inX, int inY) {
		// hitRect2 is refreshed through getHitRect, so the whole plane counts while a touch is
		// active. A hidden or disabled button still never reports a hit.
		getHitRect(hitRect2);
		return visibility == View.VISIBLE && enabled ? hitRect2.contains(inX, inY) : false;
	}

	/**
	 * Releases the sprite images.
	 */
	@Override
	public void release() {
		// origin and hitRect2 are nulled, so the view must not be used after release. setFrame,
		// hitTest and getVisibleRect would then dereference null.
		origin = null;
		hitRect2 = null;
		GlUtils.disposeIfNotNull((Updatable) sprite);
		GlUtils.disposeIfNotNull((Updatable) overlaySprite);
		super.recycle();
		GlUtils.logVerbose("GLCustomView");
	}

	@Override
	public void onTouchUp(MotionEvent event) {
		pressed = true;
		super.onTouchUp(event);
	}

	public boolean handleTouch(int action, int pointerId, int pointerIndex, int x, int y) {
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
				// A second pointer going down while one is active is ignored, yet still reported
				// as handled.
				if (activePointerId2 != Integer.MIN_VALUE) {
					return true;
				}
				currentPointerId = pointerId;
				activePointerId2 = pointerId;
				// startTouchPoint takes the position last given to setTouchPosition, not the x and
				// y of this event.
				startTouchPoint.set(touchPoint.x, touchPoint.y);
				touchBegan(action, pointerId, pointerIndex, x, y);
				setTouchCount(1);
			break;
		case MotionEvent.ACTION_MOVE:
			// Every move returns true, whether or not it comes from the active pointer or falls
			// inside getRect().
			if (activePointerId2 != pointerId && !getRect().contains(x, y)) {
				break;
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_POINTER_UP:
				// Only the pointer that started the touch ends it.
				if (activePointerId2 == pointerId) {
						// The reported position is corrected by how far setTouchPosition moved
						// since touch down. For example, start x 10, current x 25 and event x 100
						// give 100 - (10 - 25) = 115.
						touchEnded(action, pointerId, pointerIndex, x - (int) (startTouchPoint.x - touchPoint.x), y - (int) (startTouchPoint.y - touchPoint.y));
					// Resetting these points lets the next touch down claim the button and start
					// from zero.
					startTouchPoint.set(0, 0);
					touchPoint.set(0, 0);
					activePointerId2 = Integer.MIN_VALUE;
				}
			break;
		default:
			break;
		}
		return true;
	}
	
	@Override
	public Rect getVisibleRect() {
		// Returns the shared hitRect2, which is overwritten on every call. Callers that keep it
		// should copy it.
		getHitRect(hitRect2);
		return hitRect2;
	}

	@Override
	public void getHitRect(Rect r) {
		// Passing true for local makes a hidden button report an empty rectangle.
		computeHitRect(r, true);
	}

	@Override
	public int getVisibility() {
		return this.visibility;
	}

	@Override
	public void invalidate() {
	}

	@Override
	public void invalidate(int l, int t, int r, int b) {
	}

	@Override
	public void invalidate(Rect rect) {
	}

	@Override
	public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
		return super.invalidateChildInParent(location, dirty);
	}

	@Override
	public void invalidateDrawable(Drawable dr) {
	}

	@Override
	public boolean isEnabled() {
		return this.enabled;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Framework drawing is not used here. onDraw only sets the Android view's visibility to
		// HIDDEN, and the sprite is drawn through drawSprite.
		super.setVisibility(APKExpansionFilesDownloaderActivitya.HIDDEN);
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void setFrame(Rect layoutbox) {
		// The origin follows the frame's top-left corner before the superclass stores the frame.
		origin.x = layoutbox.left;
		origin.y = layoutbox.top;
		super.setFrame(layoutbox);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);

		if (offImageBounds != null)	{
			// The image bounds keep their left and top and take the layout size. For example, left
			// 0 and width 120 give right 120.
			offImageBounds.right = offImageBounds.left + params.width;
			offImageBounds.bottom = offImageBounds.top + params.height;
			// An untouched button is hit over its image bounds, as setTouchCount(0) leaves it.
			hitBounds.set(offImageBounds);
		}
		if (onImageBounds != null) {
			onImageBounds.right = onImageBounds.left + params.width;
			onImageBounds.bottom = onImageBounds.top + params.height;
		}
	}

	@Override
	protected void setTouchCount(int count) {
		if (touchCount != count) {
			touchCount = count;
			GlUtils.logInfo("setTouchCount", "setTouchCount=" + count);
			// hitBounds is reset from offImageBounds only when pressedScale is exactly 1.0.
			// Otherwise it keeps its previous value.
			if (pressedScale == 1.0f) {
				if (touchCount > 0) {
					hitBounds.left = offImageBounds.left;
					hitBounds.top = offImageBounds.top;
					hitBounds.right = offImageBounds.right;
					hitBounds.bottom = offImageBounds.bottom;
				} else {
					hitBounds.left = offImageBounds.left;
					hitBounds.top = offImageBounds.top;
					hitBounds.right = offImageBounds.right;
					hitBounds.bottom = offImageBounds.bottom;

					hitBounds.left -= (int) ((offImageBounds.width() * pressedScale - offImageBounds.width()) / 2.0f);
					hitBounds.top -= (int) ((offImageBounds.height() * pressedScale - offImageBounds.height()) / 2.0f);
					hitBounds.right = hitBounds.left + (int) (offImageBounds.width() * pressedScale);
					hitBounds.bottom = hitBounds.top + (int) (offImageBounds.height() * pressedScale);
				}
			}
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// Only the local field changes. The Android view's own visibility is changed only by
		// onDraw.
		this.visibility = visibility;
	}
}
