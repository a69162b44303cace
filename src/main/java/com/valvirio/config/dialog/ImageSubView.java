/*
 * FrameLayout wrapping one full-size ImageView, placed in its parent by left and top margins taken
 * from a Rect. It owns the shown bitmap and recycles it when setBitmap replaces it or on release,
 * unless keepBitmap marks it as owned elsewhere. getBitmap(true) hands ownership out by setting
 * that flag. The geometry getters read the margins and size back from whichever FrameLayout or
 * LinearLayout params are set. After release the ImageView is null, and every image method then
 * does nothing.
 */
package com.valvirio.config.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityHelper;

import java.util.ArrayList;

import jp.co.bellatix.view.GlUtils;

public class ImageSubView extends FrameLayout {

	public ImageView imageView = null;
	
	private ArrayList bitmaps = null;
	// When true, the current bitmap is not recycled on replacement or release
	private boolean keepBitmap = false;

	/**
	 * FIT_XY stretches the image to the view's full size, ignoring aspect ratio.
	 */
	private void initView(Context context) {
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(imageView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
	}

	/**
	 * Removes only the inner ImageView and leaves any other children, such as those InfoView adds,
	 * attached. The count is taken before removal, so once the child list shrinks getChildAt
	 * returns null for the last indices, which the null test tolerates.
	 */
	@Override
	public void removeAllViews() {
		for (int i = 0, count = this.getChildCount(); i < count; i++) {
			final View child = this.getChildAt(i);
			if ((child != null) && (child == imageView)) {
				this.removeView(child);
			}
		}
	}

	public ImageSubView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Sizes the view to the rect and uses its left and top as margins. The right and bottom
	 * margins get the rect's right and bottom coordinates, while withRect sets them to zero. A
	 * null rect leaves the layout params unset.
	 */
	public static ImageSubView create(Context context, Rect rect) {
		ImageSubView view = new ImageSubView(context);
		if ((rect != null) && (view != null)) {
			android.widget.FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					rect.width(), rect.height());
			lp.gravity = Gravity.LEFT;
			lp.setMargins(rect.left, rect.top, rect.right, rect.bottom);
			view.setLayoutParams(lp);
		}
		return view;
	}
	
	/**
	 * With transfer true, returns the shown bitmap itself and sets keepBitmap, so this view will
	 * no longer recycle it. With false, returns a copy with the same config (ARGB_8888 if unknown)
	 * and mutability, and ownership stays here. Returns null after release, when nothing is shown,
	 * or when the drawable has no bitmap. Any drawable shown must be a BitmapDrawable, because it
	 * is cast without a check.
	 */
	public Bitmap getBitmap(boolean transfer) {
		if (imageView == null) {
			return null;
		}
		BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
		if ((drawable == null)) {
			return null;
		}
		Bitmap bitmap = drawable.getBitmap();
		if (bitmap == null) {
			return null;
		}
		if (transfer) {
			this.keepBitmap = true;
		}
		Bitmap result = bitmap;
		if (!transfer) {
			Bitmap.Config config = bitmap.getConfig();
			result = bitmap.copy(config != null ? config : Bitmap.Config.ARGB_8888, bitmap.isMutable());
		}
		return result;
	}
	
	/**
	 * Positions the view by its left and top margins only, and returns this so calls can be
	 * chained.
	 */
	public ImageSubView withRect(Rect rect) {
		android.widget.FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				rect.width(), rect.height());
		lp.gravity = Gravity.LEFT;
		lp.setMargins(rect.left, rect.top, 0, 0);
		setLayoutParams(lp);
		return this;
	}

	/**
	 * Recycles the shown bitmap unless keepBitmap is set, then detaches the ImageView and drops
	 * it, so later image setters do nothing. It also recycles and empties the bitmaps list and
	 * clears any running animation.
	 */
	public void release() {
		if (this.imageView != null) {
			if (!this.keepBitmap) {
				Drawable drawable = this.imageView.getDrawable();
				if ((drawable != null) && (drawable instanceof BitmapDrawable)) {
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					if ((bitmap != null) && (!bitmap.isRecycled())) {
						bitmap.recycle();
					}
				}
			}
			// Clears the image so the view does not draw a bitmap that has just been recycled.
			this.imageView.setImageBitmap(null);
			this.imageView.setImageDrawable(null);
			this.imageView = null;
		}
		if (this.bitmaps != null) {
			for (int i = 0, j = this.bitmaps.size(); i < j; i++) {
				Bitmap bitmap = (Bitmap) this.bitmaps.get(i);
				if ((bitmap != null) && (!bitmap.isRecycled())) {
					bitmap.recycle();
				}
				this.bitmaps.set(i, null);
			}
			this.bitmaps.clear();
			this.bitmaps = null;
		}
		clearAnimation();
	}

	/**
	 * Moves the top-left corner to (x, y). It needs FrameLayout params already set, since it casts
	 * them and reads their size; for example, width 100 at x 20 gives a right margin of 120.
	 */
	public void setOffset(int x, int y) {
		android.widget.FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.gravity = Gravity.LEFT;
		lp.setMargins(x, y, lp.width + x, lp.height + y);
		setLayoutParams(lp);
	}

	/**
	 * The old bitmap is recycled first unless it was kept. flag then becomes keepBitmap for the
	 * new bitmap. True leaves ownership with the caller, so this view never recycles it; false
	 * makes this view recycle it on the next replacement or on release.
	 */
	public void setBitmap(Bitmap bitmap, boolean flag) {
		if (this.imageView != null) {
			if (!this.keepBitmap) {
				Drawable drawable = this.imageView.getDrawable();
				if ((drawable != null) && (drawable instanceof BitmapDrawable)) {
					Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
					if ((bmp != null) && (!bmp.isRecycled())) {
						bmp.recycle();
					}
				}
			}
			this.imageView.setImageBitmap(bitmap);
			this.keepBitmap = flag;
		}
	}

	/**
	 * Loads the named image and shows it as setBitmap does.
	 */
	public void setImage(String fileName, boolean flag) {
		setBitmap(DownloadManager.loadBitmap(fileName), flag);
	}

	/**
	 * Logs a notice when the view is garbage-collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		GlUtils.logNotice("ImageSubView");
	}

	/**
	 * Centre is the margin plus half the size, using integer division. For example, leftMargin 10
	 * and width 101 give x = 10 + 50 = 60. With no params the instanceof test fails, the cast of
	 * null succeeds, and the result is (0, 0).
	 */
	public Point getCenter() {
		int x = 0;
		int y = 0;
		if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams lp = (LayoutParams) getLayoutParams();
			if (lp != null) {
				x = lp.leftMargin + lp.width / 2;
				y = lp.topMargin + lp.height / 2;
			}
		} else {
			LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) getLayoutParams();
			if (lp2 != null) {
				x = lp2.leftMargin + lp2.width / 2;
				y = lp2.topMargin + lp2.height / 2;
			}
		}
		return new Point(x, y);
	}

	/**
	 * Hands out the shown bitmap itself, so after this call the view no longer recycles it.
	 */
	public Bitmap getImageBitmap() {
		return getBitmap(true);
	}

	public Matrix getImageMatrix() {
		if (this.imageView != null) {
			return this.imageView.getImageMatrix();
		}
		return null;
	}

	public Point getPoint() {
		int x = 0;
		int y = 0;
		if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams lp = (LayoutParams) getLayoutParams();
			if (lp != null) {
				x = lp.leftMargin;
				y = lp.topMargin;
			}
		} else {
			LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) getLayoutParams();
			if (lp2 != null) {
				x = lp2.leftMargin;
				y = lp2.topMargin;
			}
		}
		return new Point(x, y);
	}

	/**
	 * Rebuilds the frame from the left and top margins plus the size, so it matches the rect given
	 * to withRect or setRect.
	 */
	public Rect getRect() {
		int x = 0;
		int y = 0;
		int w = 0;
		int h = 0;
		if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams lp = (LayoutParams) getLayoutParams();
			if (lp != null) {
				x = lp.leftMargin;
				y = lp.topMargin;
				w = lp.width;
				h = lp.height;
			}
		} else {
			LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) getLayoutParams();
			if (lp2 != null) {
				x = lp2.leftMargin;
				y = lp2.topMargin;
				w = lp2.width;
				h = lp2.height;
			}
		}
		int right = x + w;
		int bottom = y + h;
		Rect rect = new Rect(x, y, right, bottom);
		return rect;
	}

	public void setAlpha(int alpha) {
		if (this.imageView != null) {
			this.imageView.setAlpha(alpha);
		}
	}

	/**
	 * The caller stays the owner, and this view never recycles the bitmap.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		setBitmap(bitmap, true);
	}

	public void setImageMatrix(Matrix matrix) {
		if (this.imageView != null) {
			this.imageView.setImageMatrix(matrix);
		}
	}

	public void setImageURI(Uri uri) {
		if (this.imageView != null) {
			this.imageView.setImageURI(uri);
		}
	}

	public void setMaxHeight(int maxHeight) {
		if (this.imageView != null) {
			this.imageView.setMaxHeight(maxHeight);
		}
	}

	public void setMaxWidth(int maxWidth) {
		if (this.imageView != null) {
			this.imageView.setMaxWidth(maxWidth);
		}
	}

	/**
	 * Applies to the inner ImageView, not to this frame.
	 */
	@Override
	public void setMinimumHeight(int minHeight) {
		if (this.imageView != null) {
			this.imageView.setMinimumHeight(minHeight);
		}
	}

	@Override
	public void setMinimumWidth(int minWidth) {
		if (this.imageView != null) {
			this.imageView.setMinimumWidth(minWidth);
		}
	}

	/**
	 * Same layout as create: the right and bottom margins take the rect's right and bottom
	 * coordinates.
	 */
	public void setRect(Rect rect) {
		android.widget.FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				rect.width(), rect.height());
		if (lp != null) {
			lp.gravity = Gravity.LEFT;
			lp.setMargins(rect.left, rect.top, rect.right, rect.bottom);
			setLayoutParams(lp);
		}
	}

	static {
		APKExpansionFilesDownloaderActivityHelper.init();
	}
}
