/*
 * Draws a four-piece lock-on reticle that follows the camera look-at point and animates between
 * two states. The constructor sizes a screen-sized container from the screen size and places it at
 * the "hunt_targetlock" view's margins. It then spreads the four pieces around the container using
 * that view's width. setLocked acts only when the state changes; it starts a rotation on the
 * container and a move on each piece, built by buildRotation plus either buildExpandMoves or
 * buildContractMoves. The four move fields are rebuilt on each change and read right after.
 */
package jp.co.bellatix.effect;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.widget.FrameLayout;

import com.valvirio.config.dialog.TutorialLayout;

import jp.co.bellatix.gl.GLRenderer;
import jp.co.bellatix.gl.GLRotateAnimation;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.GLView;
import jp.co.bellatix.gl.TranslateSprite;
import jp.co.bellatix.view.GlUtils;

public class GLEffectLockon extends GLView {
	/**
	 * This view only supplies layout values (margins and width) for sizing, pivots and distances;
	 * it is not drawn here.
	 */
	private FrameLayout targetView;
	private TranslateSprite leftMove;
	private TranslateSprite topMove;
	private TranslateSprite rightMove;
	private TranslateSprite bottomMove;
	private boolean locked = false;

	public GLEffectLockon(Context context,TutorialLayout layout) {
		
		try{
			// ロックオン用ビューの生成
			targetView = (FrameLayout) layout.createView("hunt_targetlock");
			
			FrameLayout.MarginLayoutParams params = (FrameLayout.MarginLayoutParams)targetView.getLayoutParams();
			
			// ビューのサイズを生成
			PointF ptScreenSize = GLRenderer.getScreenSize();
			Rect boundsRect = new Rect(0, 0, (int)ptScreenSize.x, (int)ptScreenSize.y);
			addNamedView(new GLTexture(boundsRect), "lockOnView");
			
			((GLView)getNamedView("lockOnView")).setPositionXY(params.leftMargin, params.topMargin);
			
			getNamedView("lockOnView").addNamedView(layout.createGlImage("hunt_targetlock1"), "lock1View");
			getNamedView("lockOnView").addNamedView(layout.createGlImage("hunt_targetlock2"), "lock2View");
			getNamedView("lockOnView").addNamedView(layout.createGlImage("hunt_targetlock3"), "lock3View");
			getNamedView("lockOnView").addNamedView(layout.createGlImage("hunt_targetlock4"), "lock4View");

			// ビューの位置を調整
			float s = (float)(0.5f+0.9f)*(targetView.getLayoutParams().width*0.5f);
			
			GLView v = (GLView)getNamedView("lockOnView").getNamedView("lock1View");
			PointF pf = v.getPosition();
			pf.x += s;
			v.setPositionXY(pf.x,pf.y);
	
			v = (GLView)getNamedView("lockOnView").getNamedView("lock2View");
			pf = v.getPosition();
			pf.y -= s;
			v.setPositionXY(pf.x,pf.y);
	
			v = (GLView)getNamedView("lockOnView").getNamedView("lock3View");
			pf = v.getPosition();
			pf.x -= s;
			v.setPositionXY(pf.x,pf.y);
			
			v = (GLView)getNamedView("lockOnView").getNamedView("lock4View"); 
			pf = v.getPosition();
			pf.y += s;
			v.setPositionXY(pf.x,pf.y);
		}catch(Exception e){
			// Any failure, such as a layout that does not yield a FrameLayout with margin params,
			// is rethrown unchecked, so construction stops.
			throw new RuntimeException("GLEffectLockon error.");
		}
	}
	
	/**
	 * @return transform information
	 */
	private GLRotateAnimation buildRotation(FrameLayout targetView, boolean lockExpand)
	{
		// Both pivot coordinates come from half the width, divided as integers before becoming
		// floats, so the pivot lies on the diagonal even when the view is not square.
		float x = targetView.getLayoutParams().width / 2;
		float y = targetView.getLayoutParams().width / 2;
		// Locking rotates from -45 to 0 and unlocking from 0 to -45; fill-after keeps the final
		// angle.
		float fromAngle = lockExpand ? -45 : 0;
		float toAngle = lockExpand ? 0 : -45;

		GLRotateAnimation rotation = new GLRotateAnimation(fromAngle, toAngle, x, y);
		rotation.setDuration(150);
		rotation.setFillAfter(true);

		return rotation;
	}

	private void buildExpandMoves(FrameLayout targetView)
	{
		// アニメーションの幅を計算 
		float alongWay = (float)((targetView.getLayoutParams().width) + 0.5 + 1.4 - ((targetView.getLayoutParams().width+0.1)/1.4));
		
		// Each piece moves against its constructor offset: piece 1 (+x) goes to -alongWay, 2 (-y)
		// to +alongWay, 3 (-x) to +alongWay and 4 (+y) to -alongWay.
		leftMove = new TranslateSprite(0.0f, -alongWay, 0.0f, 0.0f);
		leftMove.setDuration(150);
		leftMove.setFillAfter(true);

		topMove = new TranslateSprite(0.0f, 0.0f, 0.0f, alongWay);
		topMove.setDuration(150);
		topMove.setFillAfter(true);

		rightMove = new TranslateSprite(0.0f, alongWay, 0.0f, 0.0f);
		rightMove.setDuration(150);
		rightMove.setFillAfter(true);

		bottomMove = new TranslateSprite(0.0f, 0.0f, 0.0f, -alongWay);
		bottomMove.setDuration(150);
		bottomMove.setFillAfter(true);
	}
	
	private void buildContractMoves(FrameLayout targetView)
	{
		// With width 100, 99.5 * 1.4 + 10 / 1.4 gives about 146.4.
		float contractVector = (float)((targetView.getLayoutParams().width-0.5)*1.4+(targetView.getLayoutParams().width*0.1)/1.4);
		
		// Each contract move starts shifted by contractVector in the same direction as the
		// matching expand move and ends at zero offset.
		leftMove = new TranslateSprite(-contractVector, 0.0f, 0.0f, 0.0f);
		leftMove.setDuration(150);
		leftMove.setFillAfter(true);

		topMove = new TranslateSprite(0.0f, 0.0f, contractVector, 0.0f);
		topMove.setDuration(150);
		topMove.setFillAfter(true);

		rightMove = new TranslateSprite(contractVector, 0.0f, 0.0f, 0.0f);
		rightMove.setDuration(150);
		rightMove.setFillAfter(true);

		bottomMove = new TranslateSprite(0.0f, 0.0f, -contractVector, 0.0f);
		bottomMove.setDuration(150);
		bottomMove.setFillAfter(true);
	}

	@Override
	protected void updateAnimation(long t) {
		super.updateAnimation(t);
		
		PointF ptLookAt = GLRenderer.getLookAtPoint();
		// Unlike the timed effects, this runs whatever the index, so the reticle tracks the
		// look-at point on every frame.
		setPositionXY(ptLookAt.x, ptLookAt.y);
	};
	
	public void setLocked(boolean lockExpand) {
		// Asking for the current state again does nothing, so an animation already running is not
		// restarted.
		if (locked != lockExpand) {
			locked = lockExpand;

			GLRotateAnimation anim = buildRotation(targetView, lockExpand);
			if (lockExpand) {
		        // One start time is shared by the rotation and all four moves so they stay in
		        // step.
		        long start1 = System.currentTimeMillis();
		        
				((GLView)getNamedView("lockOnView")).startAnimation(anim,start1);
				// The moves are built here because buildExpandMoves and buildContractMoves both
				// overwrite the same four fields.
				buildExpandMoves(targetView);
				((GLView)getNamedView("lockOnView").getNamedView("lock1View")).startAnimation(leftMove,start1);
				((GLView)getNamedView("lockOnView").getNamedView("lock2View")).startAnimation(topMove,start1);
				((GLView)getNamedView("lockOnView").getNamedView("lock3View")).startAnimation(rightMove,start1);
				((GLView)getNamedView("lockOnView").getNamedView("lock4View")).startAnimation(bottomMove,start1);
			} else {
		        long start2 = System.currentTimeMillis();
		        
				((GLView)getNamedView("lockOnView")).startAnimation(anim,start2);
				buildContractMoves(targetView);
				((GLView)getNamedView("lockOnView").getNamedView("lock1View")).startAnimation(leftMove,start2);
				((GLView)getNamedView("lockOnView").getNamedView("lock2View")).startAnimation(topMove,start2);
				((GLView)getNamedView("lockOnView").getNamedView("lock3View")).startAnimation(rightMove,start2);
				((GLView)getNamedView("lockOnView").getNamedView("lock4View")).startAnimation(bottomMove,start2);
			}
		}
	}

	@Override
	public void release() {
		super.release();
		GlUtils.logVerbose("GLEffectLockon");
	}
}
