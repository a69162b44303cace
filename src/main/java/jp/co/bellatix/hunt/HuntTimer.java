/*
 * Counts down a hunt's remaining time in milliseconds from 60000 and draws it as a cropped bar
 * plus second and millisecond digits. tick measures elapsed milliseconds between calls. update
 * subtracts the elapsed time it is given, unless the owner is in tutorial, and caps the result at
 * 60000. It then sets the low-time flag and either calls the TimeUpListener or redraws the bar and
 * digits. draw paints the background, the bar and both numbers, in that order.
 */
package jp.co.bellatix.hunt;

import android.graphics.PointF;
import android.widget.FrameLayout;

import com.valvirio.config.dialog.TutorialLayout;

import jp.co.bellatix.Accel.GuardedInt;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.TextureShader;
import jp.co.bellatix.gl.Updatable;
import jp.co.bellatix.view.GlUtils;

final class HuntTimer implements Updatable
{
	private HuntScene owner;
	private TimeUpListener listener;

	private GLTexture bgView;
	private GLTexture barView;
	private NumberView secView;
	private NumberView msecView;
	private GuardedInt timeMs;
	private long lastTick;
	private boolean timeUp;
	private boolean lowTime;

	private int barMaxWidth;
	private int barMaxHeight;
	private int barOffsetX;
	private int barOffsetY;


	public HuntTimer(HuntScene owner, TutorialLayout areaData, TimeUpListener listener)
	{
		lastTick = 0L;
		timeMs = new GuardedInt();
		timeUp = false;
		lowTime = false;
		this.listener = null;
		this.owner = owner;
		this.listener = listener;
    	bgView = areaData.createGlImage("hunt_time_bg");

    	// マスクの余白分だけバーをずらす
    	FrameLayout dummy = (FrameLayout)areaData.createView("hunt_time_mask");
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)dummy.getLayoutParams();
    	barView = areaData.createGlImage("hunt_time_bar");

    	// The bar is shifted by the mask's left and top margins. With no layout params, it keeps
    	// its layout position.
    	PointF pos = barView.getPosition();
    	if (lp != null) {
	    	pos.x += (float)lp.leftMargin;
	    	pos.y += (float)lp.topMargin;
	    }
    	barView.setPositionXY(pos.x, pos.y);

    	barMaxWidth = barView.getCurrentSize().getWidth();
    	barMaxHeight = barView.getCurrentSize().getHeight();

    	// barMax* is the on-screen size and barOffset* the viewport size: the bar's screen size
    	// scales against the first and its UV crop against the second.
    	barOffsetX = barView.getViewport().getWidth();
    	barOffsetY = barView.getViewport().getHeight();

	    secView = areaData.createNumberView("hunt_time_sec");
		msecView = areaData.createNumberView("hunt_time_msec");
    	timeMs.set(60000);
	}


	public void setRemaining(long tprev)
	{
		long starttime = timeMs.get() + tprev;
		final long DURATION = 60000L;
		// The stored value is never above 60000.
		long next = DURATION < starttime ? DURATION : starttime;
		timeMs.set((int)next);
		return;
	}


	public void update(long bufferTick, long animFrame)
	{
		long dx = owner.isTutorial() ? 0L : -bufferTick;
		setRemaining(dx);

		final long DELAY_REMAININGTIME = 0xafc8;
		long value = timeMs.get();

		// Below 0xafc8 ms (45000), the timer reports low time.
		lowTime = value < DELAY_REMAININGTIME;

		// isTimeUp guards this branch and timeUp is never cleared, so onTimeUp fires at most once
		// per timer.
		boolean exhausted = value <= 0L && !isTimeUp();
		if (exhausted) {
			timeMs.set(0);
			boolean timeout = true;
			timeUp = timeout;
			if (listener != null)
				listener.onTimeUp();
		} else {
			final int DURATION = 60000;

			// 残り時間に合わせてバーを切り取る
			int uvPixel = Math.round((float)value / (float)DURATION * barOffsetX);
			barView.setUVRect(0, 0, uvPixel, barOffsetY);
    		int screenPixel = Math.round((float)value / (float)DURATION * barMaxWidth);
    		barView.setScreenSize(screenPixel, barMaxHeight);

    		// 数字表示
			int msec = (int)(value % 1000L);
			int sec = (int)(value / 1000L);

			secView.setNumber(sec);
			msecView.setText(String.format("%03d", new Object[] {
				Integer.valueOf(msec)
			}));
		}
	}


	public void draw(TextureShader target, float[] modelViewProjectionMatrix, float alpha, int x, int y)
	{
		bgView.drawWithState(target, modelViewProjectionMatrix, 1.0F);
		barView.drawWithState(target, modelViewProjectionMatrix, 1.0F);
		secView.draw(target, 0, 0, modelViewProjectionMatrix);
		msecView.draw(target, 0, 0, modelViewProjectionMatrix);
	}


	public boolean isTimeUp()
	{
		return timeUp;
	}


	/** 前回呼び出しからの経過ミリ秒 */
	public long tick()
	{
		long time = System.currentTimeMillis();
		// On the first call lastTick is set to now, so the result is 0 rather than the full clock
		// value.
		if (lastTick == 0L)
			lastTick = time;
		long tdiff = time - lastTick;
		lastTick = time;
		return tdiff;
	}


	public void setTime(long time)
	{
		timeMs.set((int) time);
	}


	@Override
	public void release()
	{
		GlUtils.disposeIfNotNull(bgView);
		GlUtils.disposeIfNotNull(barView);
		GlUtils.disposeIfNotNull(secView);
		GlUtils.disposeIfNotNull(msecView);
	}


	public void resetTick()
	{
		long time = System.currentTimeMillis();
		lastTick = time;
	}


	public boolean isLowTime()
	{
		return lowTime;
	}
}
