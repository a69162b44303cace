/*
 * Draws a row of text runs side by side into one reused ARGB bitmap and uploads it as this
 * texture; each run uses its own Paint or the line's default. Runs are added with addRun, addText,
 * setText or setRuns. rebuild renders them through renderRuns, loads the bitmap under the root
 * view's lock, and sets the view size from the bitmap. With a size from setScreenSize or setSize,
 * the bitmap takes that size and the text is placed by gravity; without one, the bitmap fits the
 * text. Construction registers the line as a context listener, and destroy unregisters it.
 */
package com.valvirio.battle.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.bellatix.gl.GLContextListener;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.GLTextureManager;
import jp.co.bellatix.gl.IntSize;
import jp.co.bellatix.gl.SurfaceCreatedListenerList;
import jp.co.bellatix.view.TextLabel;

/**
 * 表示可能なテキスト.<br>
 * 複数のテキストを1枚のビットマップに描画します.<br>
 */
public class BattleTextLine extends GLTexture implements GLContextListener {

	public static int defaultColor = 0xffffffff;

	private Context context = null;
	private Bitmap bitmap = null;
	private ArrayList runs;
	private Paint paint;
	private IntSize size;
	private int gravity;
	private int backgroundColor;
	private StringBuilder text;

	public BattleTextLine(Context context) {
		super(new Rect(0, 0, 0, 0));

		this.context = context;
		this.onFinished();
		this.text = new StringBuilder();
		SurfaceCreatedListenerList.getInstance().addListener(this);
	}

	public static float getTextHeight(Paint target) {
		// Full font height from metrics top to bottom, so descent is included.
		return target.getFontMetrics().bottom - target.getFontMetrics().top;
	}

	public static float measureWidth(String text, Paint paint) {
		return paint.measureText(text);
	}

	Bitmap renderRuns(final ArrayList runs, final Paint defaultPaint,
			final IntSize size, int gravity, int backgroundColor) {
		float textHeight = 0.0f;
		float baseline = 0.0f;

		RectF boundingRect = new RectF(0, 0, 0, 0);
		Rect rect = new Rect(0, 0, 0, 0);
		PointF origin = new PointF(0, 0);
		PointF buffer = new PointF(0, 0);

		// The first pass adds up run widths and keeps the tallest run height. baseline ends at the
		// last run's font-metrics bottom, which becomes the gap kept below the baseline.
		for (Iterator iter = runs.iterator(); iter.hasNext();) {
			TextLabel it = (TextLabel) iter.next();

			Paint p;
			if (it.getPaint() == null) {
				p = defaultPaint;
			} else {
				p = it.getPaint();
			}
			boundingRect.right += measureWidth(it.getText(), p);

			float runHeight = getTextHeight(p);
			float maxHeight = boundingRect.height() < runHeight ? runHeight : boundingRect.height();
			boundingRect.bottom = maxHeight;

			float runBottom = p.getFontMetrics().bottom;
			baseline = baseline == runBottom ? baseline : runBottom;
		}
		// A fixed size wins; otherwise the bitmap is the text's bounds rounded up.
		if (size != null) {
			rect.right = size.getWidth();
			rect.bottom = size.getHeight();
		} else {
			rect.right = (int) Math.ceil(boundingRect.width());
			rect.bottom = (int) Math.ceil(boundingRect.height());
		}

		// buffer.y is how far text is lifted from the bottom edge: half the slack for
		// CENTER_VERTICAL (16), none for BOTTOM (80), all of it otherwise. Example: height 30,
		// text height 20, metric bottom 4, centred gives y = 30 - 4 - 5 = 21.
		switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
		case 16:
			buffer.y = (rect.height() - boundingRect.height()) / 2;
			break;
		case 80:
			buffer.y = 0;
			break;
		default:
			buffer.y = (rect.height() - boundingRect.height());
			break;
		}

		// CENTER_HORIZONTAL (1) centres the text and RIGHT (5) puts it flush right; any other
		// value starts at x 0.
		switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
		case 1:
			buffer.x = (rect.width() - boundingRect.width()) / 2;
			break;
		case 5:
			buffer.x = (rect.width() - boundingRect.width());
			break;
		default:
			buffer.x = 0;
			break;
		}
		// The bitmap is at least 1x1, even for empty text with no fixed size. It is reused unless
		// recycled or of another size.
		int bitmapWidth = Math.max(1, rect.width());
		int bitmapHeight = Math.max(1, rect.height());
		if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != bitmapWidth
				|| bitmap.getHeight() != bitmapHeight) {
			bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
					Bitmap.Config.ARGB_8888);
		}
		// Cleared to transparent so the previous render does not show through.
		bitmap.eraseColor(0);
		Canvas canvas = new Canvas(bitmap);
		origin.x += buffer.x;
		for (Iterator iter = runs.iterator(); iter.hasNext();) {
			TextLabel it = (TextLabel) iter.next();

			Paint p;
			if (it.getPaint() == null) {
				p = defaultPaint;
			} else {
				p = it.getPaint();
			}
			// All runs share one baseline; each starts where the previous run's measured width
			// ended.
			origin.y = rect.height() - baseline - buffer.y;
			canvas.drawText(it.getText(), origin.x, origin.y, p);
			origin.x += measureWidth(it.getText(), p);
		}

		return bitmap;
	}

	/**
	 * Resets runs, default paint, size and gravity; the constructor relies on it for initial
	 * state.
	 */
	public void onFinished() {
		runs = new ArrayList();
		paint = new Paint();
		size = null;
		backgroundColor = Color.argb(0, 0, 0, 0);
		gravity = APKExpansionFilesDownloaderActivitya.DEFAULT_TEXT_GRAVITY;
	}

	public void setGravity(int value) {
		// Missing horizontal bits default to LEFT and missing vertical bits to TOP; for example,
		// 16 becomes 16 | 3 = 19.
		if ((value & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
			value = value | Gravity.LEFT;
		}

		gravity = (value & Gravity.VERTICAL_GRAVITY_MASK) == 0 ? value | Gravity.TOP : value;

	}

	@Override
	public void setScreenSize(int width, int height) {
		super.setScreenSize(width, height);
		// Recording the size makes renderRuns use a fixed bitmap size instead of fitting the text.
		size = new IntSize(width, height);
	}

	public void addText(String value) {
		this.addRun(value, null);
	}

	/**
	 * 
	 * @param paint
	 *            nullの場合はsetRunsで設定されたPaintを<br>
	 *            指定された場合はその値を使ってテキストを追加する。
	 */
	public void addRun(String text, Paint paint) {
		// Only appends; nothing is redrawn until rebuild.
		runs.add(new TextLabel(text, paint));
	}

	public void setRuns(ArrayList runs, Paint paint) {
		// The list is kept as given, not copied. A null paint keeps the current default, and the
		// text is re-rendered at once.
		this.runs = runs;
		if (paint != null) {
			this.paint = paint;
		}

		rebuild();
	}

	@Override
	public void setSize(IntSize newSize) {
		super.setSize(newSize);
		size = new IntSize(newSize.getWidth(), newSize.getHeight());
	}

	@Override
	public void onChanged(GLTextureManager manager) {
		// Drops the old texture id, then renders and loads the bitmap again.
		this.resetTextureId();
		rebuild();
	}

	public void setText(String text, Paint paint) {
		// paint serves as both the run's paint and the default; setText("", null) is how
		// BattleLogView clears a slot so isEmpty returns true.
		ArrayList runs = new ArrayList();

		runs.add(new TextLabel(text, paint));
		setRuns(runs, paint);
	}

	@Override
	public void release() {
		super.release();
		if (this.getRootView2() != null) {
			// the texture manager of the root frees the texture (GLTexture.releaseTexture)
			this.releaseTexture();
		}
	}

	public void destroy() {
		SurfaceCreatedListenerList.getInstance().removeListener(this);
		context = null;
		// With bitmap null, a later rebuild makes a new bitmap, since renderRuns replaces a null
		// one.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	public String getText() {
		// Rebuilt from the runs on every call in the shared builder; the returned String is a
		// separate snapshot.
		text.delete(0, text.length());
		for (Iterator iter = runs.iterator(); iter.hasNext();) {
			TextLabel it = (TextLabel) iter.next();
			text.append(it.getText());
		}
		return text.toString();
	}

	public boolean isEmpty() {
		text.delete(0, text.length());
		for (Iterator iter = runs.iterator(); iter.hasNext();) {
			TextLabel it = (TextLabel) iter.next();
			text.append(it.getText());
			// Returns at the first run that makes the text non-empty, so no runs, or only empty
			// runs, count as empty.
			if (text.length() > 0) {
				return false;
			}
		}
		return true;
	}

	public void rebuild() {
		renderRuns(runs, paint, size, gravity, backgroundColor);
		// The bitmap upload happens while the root view's lock is held; the view size then follows
		// the bitmap, so a fit-to-text line takes the text's size.
		getRootView2().getLock().lock();
		loadBitmap(bitmap, false);
		getRootView2().getLock().unlock();
		super.setSize(new IntSize(this.bitmap.getWidth(), this.bitmap
				.getHeight()));
	}

	@Override
	public void onContextRecreated() {
	}

	@Override
	public void onContextResumed() {
	}

}
