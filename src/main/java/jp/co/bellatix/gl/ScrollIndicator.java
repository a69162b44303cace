/*
 * Draws scroll bars for a scrollable container as child textures of a GLView covering the visible
 * track area. The constructor builds a vertical and/or a horizontal bar bitmap sized to the
 * track-to-container ratio and records which bars exist in visibilityFlags. updatePosition moves
 * each existing bar as the container is translated, shrinking it when the container is pulled
 * beyond either end. Touch moves show the bars at full alpha and stop any fade timer. onFinished,
 * onTouchStart and onTouchCancel then start a 500 ms timer that runs ScrollFadeTask. release stops
 * the timer before the base class releases the view.
 */
package jp.co.bellatix.gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.math.BigDecimal;
import java.util.Timer;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.view.GlUtils;

public class ScrollIndicator extends GLView {
	private final String verticalKey = "vertical";
	private final String horizontalKey = "horizontal";
	private final long fadeDelayMs = 500;
	
	/**
	 * Bit 1 means a vertical bar exists and bit 2 a horizontal one. updatePosition only touches
	 * bars whose bit is set.
	 */
	private int visibilityFlags = 0;
	private int trackColor = Color.argb(80, 0, 0, 0);
	
	private RectF containerRect = null;
	private RectF trackRect = null;
	/**
	 * Track size divided by container size for each axis, rounded to three decimals, or 1 where
	 * the container is not larger. It maps container translation to bar offset.
	 */
	private PointF scaleRatio = null;
	private PointF offsetPoint = null;
	
	private float barLength = 0.0f;
	private float barThickness = 0.0f;
	private float verticalOffset = 0.0f;
	private float horizontalOffset = 0.0f;
	
	/**
	 * A pinned bar is created with alpha 0. Touch moves show bars and arm the fade only unless
	 * both flags are true.
	 */
	boolean verticalPinned = false;
	boolean horizontalPinned = false;
	/**
	 * Set on a touch move. The next onFinished, onTouchStart or onTouchCancel clears it and
	 * schedules the fade.
	 */
	private boolean hiding = false;
	
	private Timer hideTimer = null;
	
	/**
	 * @param _containerRect containerRect
	 * @param _trackRect trackRect
	 */
	public ScrollIndicator(RectF _containerRect, RectF _trackRect, int orientationFlag)
	{
		super();
		containerRect = new RectF(_containerRect);
		trackRect = new RectF(_trackRect);
		scaleRatio = new PointF(1.0f, 1.0f);
		offsetPoint = new PointF(0.0f, 0.0f);


        setViewRect(_trackRect.left, _trackRect.top, _trackRect.width(), _trackRect.height());

        // Bit 1 of orientationFlag requests the vertical bar and bit 2 the horizontal one.
        if((orientationFlag & 1) > 0)
            layoutBar(true);

        if ((orientationFlag & 2) > 0)
            layoutBar(false);
    }

    private Bitmap createBarBitmap(boolean horizontal) {
        Paint fillPaint = new Paint();
        fillPaint.setColor(trackColor);
        fillPaint.setAntiAlias(true);

        // Each call resets both sizes to 1.6% of the screen height, then replaces the one along
        // its own axis.
        barLength = RootViewController.getScreenRect().height() * 0.016f;
        barThickness = RootViewController.getScreenRect().height() * 0.016f;

        BigDecimal containerWidth = new BigDecimal(containerRect.width());
        BigDecimal containerHeight = new BigDecimal(containerRect.height());
        BigDecimal trackWidth = new BigDecimal(trackRect.width());
        BigDecimal trackHeight = new BigDecimal(trackRect.height());
        if(!horizontal)
        {
            // Example: a track height of 400 and a container height of 1000 give a ratio of 0.400
            // and a vertical bar 160 pixels tall.
            if(containerRect.height() > trackRect.height())
                scaleRatio.y = trackHeight.divide(containerHeight, 3,
                        BigDecimal.ROUND_HALF_UP).floatValue();

            barThickness = trackRect.height() * scaleRatio.y;
        }
        else
        {
            if (containerRect.width() > trackRect.width())
                scaleRatio.x = trackWidth.divide(containerWidth, 3,
                        BigDecimal.ROUND_HALF_UP).floatValue();

            barLength = trackRect.width() * scaleRatio.x;
        }

        // Sizes are truncated to int. A size that truncates to zero makes createBitmap throw, and
        // layoutBar's catch then clears that bar's flag.
        Bitmap fillBitmap = Bitmap.createBitmap((int)barLength, (int)barThickness,
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(fillBitmap);

        RectF rect = new RectF(0, 0, barLength, barThickness);
        canvas.drawRoundRect(rect, 9, 9, fillPaint);

        return fillBitmap;
    }

    private void scheduleFade()
	{
		// Cancelling first keeps at most one fade pending.
		if(hideTimer != null)
			cancelFade();
		
		// A daemon timer, so ScrollFadeTask runs on the timer's background thread after
		// fadeDelayMs.
		hideTimer = new Timer(true);
		hideTimer.schedule(new ScrollFadeTask(this), fadeDelayMs);
	}
	
	private void cancelFade()
	{
		if(hideTimer != null)
		{
			// Cancelling the Timer drops its pending task; the field is cleared so that
			// scheduleFade creates a new one.
			hideTimer.cancel();
			hideTimer = null;
		}
	}
	
	public void onFinished()
	{
		if(hiding)
		{
			hiding = false;
			if(!verticalPinned || !horizontalPinned)
				scheduleFade();
		}
	}
	
	/**
	 * @param dt dt
	 */
	@Override
	protected void updateAnimation(long dt)
	{
		super.updateAnimation(dt);
	}
	
	/**
	 * @param shader shader
	 * @param matrix matrix
	 * @param parentAlpha parentAlpha
	 */
	@Override
	public void drawWithState(TextureShader shader, float[] matrix, float parentAlpha)
	{
		super.drawWithState(shader, matrix, parentAlpha);
	}
	
	/**
	 * @param horizontal horizontal
	 * @return result
	 */
	public boolean layoutBar(boolean horizontal)
	{
		boolean r = true;
		try
		{
			// The vertical bar is created only when the container is taller than the track.
			// Otherwise the method returns false and adds no view.
			if(!horizontal)
			{
				if(containerRect.height() <= trackRect.height())
				{
					r = false;
					visibilityFlags &= ~1;
					return r;
				}


				GLTexture bar = new GLTexture(createBarBitmap(horizontal));
				// Puts the bar against the right edge of the track.
				verticalOffset = trackRect.width() - bar.getBoundsRect().width();
				bar.setViewRect(verticalOffset, 0.0f, bar.getBoundsRect().width(), bar.getBoundsRect().height());

				if (verticalPinned)
					bar.setAlpha(0);

				addNamedView(bar, verticalKey);
				
				visibilityFlags |= 1;
			}
			else
			{
				if(containerRect.width() <= trackRect.width())
				{
					r = false;
					visibilityFlags &= ~2;
					return r;
				}
				
				
				GLTexture bar = new GLTexture(createBarBitmap(horizontal));
		        // Puts the bar along the bottom of the track, with its bottom edge 1.2 pixels
		        // below the track's bottom.
		        horizontalOffset = trackRect.height() - (bar.getBoundsRect().height() - 1.2f);
		        bar.setViewRect(0, horizontalOffset, bar.getBoundsRect().width(), bar.getBoundsRect().height());
		        if (horizontalPinned)
		        	bar.setAlpha(0);

		        addNamedView(bar, horizontalKey);
		        visibilityFlags |= 2;
			}
		}
		catch(Exception e)
		{
			GlUtils.logInfo(getClass().getName(), e.getMessage());
			// On any failure the bar is reported absent and its visibility bit is cleared, so
			// updatePosition skips it.
			if(!horizontal)
			{
				r = false;
				visibilityFlags &= ~1;
			}
			else
			{
				r = false;
				visibilityFlags &= ~2;
			}
		}
		return r;
	}
	
	/**
	 * touch event
	 */
	@Override
	public void onTouchStart(MotionEvent event)
	{
		super.onTouchStart(event);
		if(hiding)
		{
			hiding = false;
			if(!verticalPinned || !horizontalPinned)
				scheduleFade();
		}
	}

	@Override
	public void release()
	{
		containerRect = null;
		trackRect = null;
		scaleRatio = null;
		offsetPoint = null;
		
		cancelFade();
		super.release();
	}
	
	/**
	 * @param containerTranslatedX containerTranslatedX
	 * @param containerTranslatedY containerTranslatedY
	 */
	public void updatePosition(float containerTranslatedX, float containerTranslatedY)
	{
		boolean cond;
		int cY = visibilityFlags; cY &= 1;
		if(cY == (0x1 << 0))
		{
			GLTexture indicator = (GLTexture)getNamedView(verticalKey);
			// This is the in-range position. For example, a translation of -300 with ratio 0.4
			// puts the bar 120 pixels down at full size.
			offsetPoint.y = -containerTranslatedY * scaleRatio.y;
			if (containerTranslatedY <= 0.0f)
			{
				// Scrolled past the end: the translation becomes the overshoot. With container
				// 1000 and track 400, -650 becomes -50, and the offset is capped at 600 * 0.4 =
				// 240.
				if(!(containerTranslatedY >= trackRect.height() - containerRect.height()))
				{	
					containerTranslatedY = (containerRect.height() - trackRect.height()) + containerTranslatedY;
					offsetPoint.y = (containerRect.height() - trackRect.height()) * scaleRatio.y;
					cond = true;
				}
				else
				{
					containerTranslatedY = 0.0f;
					cond = false;
				}
			}
			else
			{
				// Pulled past the top: the bar stays at the top and shrinks by the pull distance.
				offsetPoint.y = 0.0f;
				cond = true;
			}
			
			if(cond)
			{
				int verticalBarHeight = 0;
				// The bar shrinks by the overshoot but never below a quarter of its size. With
				// thickness 160, an overshoot of 50 gives 110, and an overshoot of 200 gives 40.
				if(barThickness - Math.abs(containerTranslatedY) > barThickness * 0.25f)
					verticalBarHeight = (int)(barThickness - Math.abs(containerTranslatedY)); 
				else
					verticalBarHeight = (int)(barThickness * 0.25f);
				indicator.setSizeAndScale(indicator.getBoundsRect().width(), verticalBarHeight);
				// Shifting by the shrink amount keeps the bar's bottom edge where the full bar
				// would end. In the example above, 240 + 50 = 290, so 290 + 110 = 400.
				if(offsetPoint.y != 0.0f)
					offsetPoint.y += barThickness - verticalBarHeight;
			}
			else
				indicator.setSizeAndScale(indicator.getBoundsRect().width(), (int)barThickness);
			indicator.setPositionXY(verticalOffset, offsetPoint.y);
		}
		
		int cX = visibilityFlags; cX &= 2;
		// The horizontal bar follows the same three cases as the vertical bar, using widths and
		// barLength.
		if(cX > (0x0 << 0))
		{
			GLTexture indicator = (GLTexture)getNamedView(horizontalKey);
			offsetPoint.x = -containerTranslatedX * scaleRatio.x;
			
			if(containerTranslatedX <= (0.0f))
			{				
				if(!(containerTranslatedX >= trackRect.width() - containerRect.width()))
				{
					containerTranslatedX = (containerRect.width() - trackRect.width()) + containerTranslatedX;
					offsetPoint.x = (containerRect.width() - trackRect.width()) * scaleRatio.x;
					cond = true;
				}
				else
				{
					containerTranslatedX = 0.0f;
					cond = false;
				}
			}
			else
			{
				offsetPoint.x = (0.0f);
				cond = true;
			}
			
			if(cond)
			{
				int horizontalBarWidth = 0;
				if(barLength - Math.abs(containerTranslatedX) > barLength * 0.25f)
					horizontalBarWidth = (int)(barLength - Math.abs(containerTranslatedX));
				else
					horizontalBarWidth = (int)(barLength * 0.25f);
				indicator.setSizeAndScale(horizontalBarWidth, indicator.getBoundsRect().height());
				if(offsetPoint.x != (0.0f))
					offsetPoint.x += (barLength - horizontalBarWidth);
			}
			else
			{
				// Restores the full width only when an earlier overscroll left the bar shortened.
				if(indicator.getBoundsRect().width() != barLength)
					indicator.setSizeAndScale((int)barLength, indicator.getBoundsRect().height());
			}
			indicator.setPositionXY(offsetPoint.x, horizontalOffset);
		}
	}

	@Override
	public void onTouchMove(MotionEvent event)
	{
		super.onTouchMove(event);
		// Shows both bars and stops the fade while the finger moves; lifting or cancelling
		// schedules it again.
		if (!verticalPinned || !horizontalPinned)
		{
			hiding = true;
			cancelFade();
			
			GLTexture indicator;
			if ((indicator = (GLTexture)getNamedView(verticalKey)) != null)
				indicator.setAlpha(1.0f);
			if ((indicator = (GLTexture)getNamedView(horizontalKey)) != null)
				indicator.setAlpha(1.0f);
		}
	}

	@Override
	public void onTouchCancel(MotionEvent event)
	{
		super.onTouchCancel(event);
		if (hiding)
		{
			hiding = false;
			if (!verticalPinned || !horizontalPinned)
				scheduleFade();
		}
	}
}
