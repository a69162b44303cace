/*
 * Holds one bitmap together with the rectangle it is drawn into, a visibility code and a list of
 * Tween children. Callers build a layer directly or from an ImageSubView, then place it with
 * setBounds or offsetBounds and call draw each frame. When done they call recycle, which frees the
 * bitmap and clears every child's interpolator.
 */
package com.valvirio.config.dialog;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.valvirio.timing.Tween;

import java.util.ArrayList;
import java.util.Iterator;

public class BitmapLayer {
	public Bitmap image;
	public ArrayList children;
	public Rect bounds;
	public int visibility;

	public BitmapLayer() {
		super();
		bounds = new Rect( 0, 0, 0, 0);
		// visibility 0 is View.VISIBLE, so a new layer draws until it is set to 4 (INVISIBLE).
		visibility = 0;
	}
	
	public static BitmapLayer createFromSource( ImageSubView imageView, boolean recycle, boolean enableAlias ) {
		BitmapLayer bitmapLayer = null;
		if( imageView != null ) {
			bitmapLayer  = new BitmapLayer();
			bitmapLayer.setImage( imageView.getBitmap( enableAlias ) );
			bitmapLayer.setBounds( imageView.getRect() );
			// release runs only after the bitmap and rect have already been taken from the view
			// above.
			if( recycle ) {
				imageView.release();
			}
		}
		return bitmapLayer;
	}
	
	public void recycle() {
		if(image != null && !image.isRecycled()) {
			image.recycle();
			image = null;
		}
		if( children != null ) {
			Iterator it = children.iterator();
			while( it.hasNext() ) {
				// Each child must be a Tween, or this cast throws.
				Tween nextChild = (Tween) it.next();
				nextChild.clearInterpolator();
			}
			children.clear();
			children = null;
		}
	}
	
	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}
	
	public void setImage(Bitmap image) {
		setImage(image, true);
	}
	
	public void setImage(Bitmap image, boolean fixedFrame) {
		// Any bitmap already held is recycled before the new one is stored, so the layer owns its
		// bitmap. Passing null only frees the old bitmap and leaves bounds unchanged.
		if(this.image != null && !this.image.isRecycled()) {
			this.image.recycle();
			this.image = null;
		}
		if(image != null) {
			this.image = image;
			if(fixedFrame) {
				this.bounds.left = 0;
				this.bounds.top  = 0;
				this.bounds.right  = image.getWidth();
				this.bounds.bottom = image.getHeight();
			}
		}
	}
	
	public void draw(Canvas canvas, Paint paint) {
		if(visibility == 0 && image != null) {
			// A null source rect draws the whole bitmap, scaled into bounds.
			canvas.drawBitmap(image, null, bounds, paint);
		}
	}
	
	//座標設定
	public void setBounds(Rect bounds) {
		if(bounds != null) {
			this.bounds.left = bounds.left;
			this.bounds.top  = bounds.top;
			this.bounds.right  = bounds.right;
			this.bounds.bottom = bounds.bottom;
		}
	}
	
	public Rect getBounds() {
		return bounds;
	}
	//座標オフセット
	public void offsetBounds(Rect bounds) {
		// Only left and top of the argument are used, as x and y shifts: bounds (10,20,110,70)
		// offset by a rect with left 5 and top -3 becomes (15,17,115,67).
		if(bounds != null) {
			this.bounds.left += bounds.left;
			this.bounds.top += bounds.top;
			this.bounds.right += bounds.left;
			this.bounds.bottom += bounds.top;
		}
	}
}
