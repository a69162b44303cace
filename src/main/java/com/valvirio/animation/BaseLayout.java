/*
 * A FrameLayout that sizes and places itself over RootViewController's clip rectangle when it is
 * attached to a window. It sends raw touch events to empty hook methods that subclasses override.
 * getCenter and getFrame read position and size back from the margins and dimensions that
 * updateLayoutParams sets. The static block runs initialize once, when the class loads.
 */
package com.valvirio.animation;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.gl.Updatable;
import jp.co.bellatix.view.GlUtils;

public class BaseLayout extends FrameLayout implements Updatable{

    static {
    	APKExpansionFilesDownloaderActivitya.initialize();
	}

	// レイアウトをXMLで記述しない場合用のコンストラクタ
    public BaseLayout(Context context){
    	super(context);
	}

    public void onTouchDown(MotionEvent event){}
	public void onMessage(String message) {}

	protected void updateLayoutParams(){

		// If there is no clip rectangle, the current layout params stay as they are.
		Rect frame = RootViewController.getClipRect();
		LayoutParams params;
		if(frame != null){
			params = new LayoutParams(frame.width(), frame.height());
			params.setMargins(RootViewController.getClipRect().left, RootViewController.getClipRect().top, 0, 0);
			params.gravity = Gravity.LEFT;
			setLayoutParams(params);
		}
	}

	public void onFocusState(boolean hasFocus){}

	@Override
	public void onWindowFocusChanged(boolean focused){
		GlUtils.logInfo(this.getClass().getSimpleName() , "onWindowFocusChanged" );
	}

	public void pauseAll(){
		GlUtils.logInfo(this.getClass().getSimpleName() , "BaseLayout onCreate" );
	}

	public void onTouchMove2(MotionEvent event){}
	@Override
	public void release(){
		ResourceUtil.removeAllChildren(this);
		  GlUtils.logVerbose("" + getClass().getSimpleName());
	}

	public void onTouchUp(MotionEvent event){}
	public void onTouchCancel2(MotionEvent event) {}

	public boolean isActive(){
		return true;
	}

	public Point getCenter(){
		 LayoutParams params = (LayoutParams)getLayoutParams();
		 int cenX = 0;
		 int cenY = 0;
		 if(params != null){
		  // Halves use integer division: leftMargin 100 and width 201 give cenX 200.
		  cenX = params.leftMargin + params.width / 2;
		  cenY = params.topMargin + params.height / 2;
		 }
		 return new Point(cenX, cenY);
		}

	public Rect getFrame(){
		 LayoutParams params = (LayoutParams)getLayoutParams();
		 int left = 0;
		 int top = 0;
		 int right = 0;
		 int bottom = 0;
		 // With no layout params, the frame is the empty rectangle at 0,0.
		 if(params != null){
		  left = params.leftMargin;
		  top = params.topMargin;
		  right = left + params.width;
		  bottom = top + params.height;
		 }
		 return new Rect(left, top, right, bottom);
		}

	@Override
	public void onAttachedToWindow (){
		super.onAttachedToWindow ();
		// Params are recomputed on each attach, so they use the clip rectangle current at that
		// time.
		updateLayoutParams();
	}



		/** {@inheritDoc}
		 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
		 * */
	@Override
	public boolean onTouchEvent(MotionEvent event){

		// Clears the pointer index bits. Because & binds tighter than ^, (action & mask) ^ action
		// keeps only the action code. A second finger down, 0x0105, becomes 0x0005, which is
		// ACTION_POINTER_DOWN.
		switch(event.getAction()
				& MotionEvent.ACTION_POINTER_INDEX_MASK ^ event.getAction()){
			// Primary and secondary pointers share the same down and up hooks.
			case MotionEvent.ACTION_DOWN:
				onTouchDown(event);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				onTouchUp(event);
				break;
			case MotionEvent.ACTION_UP:
				onTouchUp(event);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				onTouchDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				onTouchMove2(event);
				break;
			case MotionEvent.ACTION_CANCEL:
				onTouchCancel2(event);
				break;
			default:
				// Every event is consumed, handled or not, so the view keeps getting the rest of
				// each gesture.
				return true;
		}
		return true;
	}

}
