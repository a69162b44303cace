/*
 * Draws a snapshot of a TextView's text straight onto a Canvas, outside the view system. create
 * copies the text size, text, default color, typeface and on-screen rectangle of the view into a
 * Paint and bounds. drawText puts the top of the first line at bounds.top, places lines
 * horizontally by the Paint's alignment, and wraps within the bounds width only when maxLines is
 * positive. maxLines starts at -1 and gravity at 0, so unless they change, drawing uses the
 * single-line path.
 */
package com.valvirio.config.dialog;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.widget.TextView;

import com.valvirio.animation.ResourceUtil;
import jp.co.bellatix.view.GlUtils;

public class TextLayer {
    private Rect bounds = new Rect(0, 0, 0, 0);
    private String text;
    private int gravity = 0;
    private Paint paint = new Paint();
    private int maxLines = -1;

    public static TextLayer create(TextView textView) {
        TextLayer layer = null;
        if (textView != null) {
            layer = new TextLayer();
            layer.setTextSize(textView.getTextSize());
            
            if (textView.getText() != null) {
                layer.setText(textView.getText().toString());
            }
            
            if (textView.getTextColors() != null) {
            	layer.setColor(textView.getTextColors().getDefaultColor());
            }
            
            if (textView.getTypeface() != null) {
                layer.setTypeface(textView.getTypeface());
            }
            
            layer.setBounds(ResourceUtil.getViewRect(textView));
        }
        return layer;
    }

	public void reset() {
	}

	public void setTextSize(float size) {
		paint.setTextSize(size);
		// Setting the size also turns on anti-aliasing, and create always calls this.
		paint.setAntiAlias(true);
	}

	public void setColor(int color) {
		paint.setColor(color);
	}
	
	public void draw(Canvas canvas) {
		drawText(canvas, paint);
	}

    public void drawText(Canvas canvas, Paint paint)
    {
      // Text is drawn only while gravity is 0 and text is set; otherwise nothing is drawn.
      if ((this.gravity != 0) || (this.text == null))
    	  return;

      float baseline = 0.0F;
      // Ascent is negative, so its negation is the gap from the top of a line to its baseline;
      // with an ascent of -28, the first baseline sits 28 px below bounds.top.
      if (paint != null)
        baseline = -paint.ascent();

      float offsetX = 0.0F;
      // The x anchor follows the Paint alignment: RIGHT anchors at the right edge, CENTER at half
      // the width using integer division (width 101 gives 50), LEFT at 0.
      if (paint.getTextAlign() == Paint.Align.RIGHT)
        offsetX = this.bounds.width();
      else if (paint.getTextAlign() == Paint.Align.CENTER)
        offsetX = this.bounds.width() / 2;

      if (this.maxLines > 0)
      {
        int y = this.bounds.top;
        paint.breakText(this.text, true, this.bounds.width(), null);
        int start = 0;
        int line = 0;
        while (line < this.maxLines)
        {
          String rest = this.text.substring(start);
          // breakText returns how many leading characters fit in the bounds width. If all of them
          // fit, the rest is drawn and the loop stops; otherwise the fitting prefix is drawn and
          // the next line starts after it. Text left over after maxLines lines is not drawn.
          int count = paint.breakText(rest, true, this.bounds.width(), null);
          if (count == rest.length())
          {
            canvas.drawText(rest, offsetX + this.bounds.left, y + baseline, paint);
            break;
          }
          canvas.drawText(rest.substring(0, count), offsetX + this.bounds.left, y + baseline, paint);
          // Lines are spaced 1.2 times the text size, truncated to int: size 20 gives 24 px.
          y = (int)(y + (paint.getTextSize() * 1.2F));
          start += count;
          line++;
        }
      }
      else
      {
        canvas.drawText(this.text, offsetX + this.bounds.left, this.bounds.top + baseline, paint);
      }
    }

	/**
	 * The values are copied into the layer's own Rect, so later changes to the argument do not
	 * move the layer, and null is ignored.
	 */
	public void setBounds(Rect bounds) {
		if (bounds != null) {
			this.bounds.left = bounds.left;
			this.bounds.top = bounds.top;
			this.bounds.right = bounds.right;
			this.bounds.bottom = bounds.bottom;
		}
	}

	public void setTypeface(Typeface tf) {
		Typeface t = tf;
		if (tf == null) {
			// A null typeface is replaced by style 2, Typeface.ITALIC.
			t = Typeface.defaultFromStyle(2);
		}
		paint.setTypeface(t);
	}

	public void setText(String text) {
		this.text = text;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	    GlUtils.logNotice("TextLayer");
	}
}
