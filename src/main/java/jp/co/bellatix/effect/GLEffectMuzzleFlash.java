/*
 * Flashes a white full-screen layer for about 100 ms, fading in over the first 50 ms and out over
 * the next 50. onFinished sets index 0 and records flashStart. updateAnimation computes alpha from
 * the elapsed time. Once flashStart is cleared, isFinished returns true and the next frame moves
 * the index to hiddenIndex.
 */
package jp.co.bellatix.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import jp.co.bellatix.gl.GLRenderer;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.GLView;
import jp.co.bellatix.view.GlUtils;

public class GLEffectMuzzleFlash extends GLView {
	private long flashStart = 0;
    
	public GLEffectMuzzleFlash(Context context) {
		
		PointF ptScreenSize = GLRenderer.getScreenSize();
		Rect boundsRect = new Rect(0, 0, (int)ptScreenSize.x, (int)ptScreenSize.y);
		// A single white pixel is stretched to screen-sized bounds.
		Bitmap bitmap = GlUtils.createSinglePixelBitmap(Color.WHITE);
		GLTexture view = null;
		try {
			view = new GLTexture(bitmap);
			view.setBoundsRect(boundsRect);
			addNamedView(view, "flashView");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onFinished() {
		setIndex(0);
		
		flashStart = System.currentTimeMillis();
	};

	@Override
	protected void updateAnimation(long t) {
		super.updateAnimation(t);

        if (isFinished()) {
            if (getIndex() == 0) {
                setIndex(APKExpansionFilesDownloaderActivitya.hiddenIndex);
            }
        } else {

			PointF ptLookAt = GLRenderer.getLookAtPoint();
			setPositionXY(ptLookAt.x, ptLookAt.y);

            long now = System.currentTimeMillis();
            // A flashStart of 0 means finished, so the field serves as both the timer and the
            // state.
            long offset = now - flashStart;

            if (offset > 100) {
                // This is cleared once past 100 ms; the current frame still sets the clamped
                // alpha, and the next frame hides the effect.
                flashStart = 0;
            }

            // Alpha rises then falls: 25 ms gives 0.5, 75 ms gives 0.5, and 120 ms gives -0.4,
            // which is clamped to 0 below.
            float alpha = (offset < 50) ? offset / 50.0f : (50 - (offset - 50)) / 50.0f;
            alpha = (1.0f < alpha) ? 1.0f : alpha;
            alpha = (alpha <= 0) ? 0 : alpha;

            GlUtils.logInfo("RESULT","flash alpha=" + alpha);

            GLView view = (GLView)getNamedView("flashView");
            view.setAlpha(alpha);
        }

	}

	@Override
	public void release() {
		super.release();
		GlUtils.logVerbose("GLEffectMuzzleFlash");
	}

	public boolean isFinished() {
		return flashStart == 0;
	}
}
