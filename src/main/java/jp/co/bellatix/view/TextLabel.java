/*
 * Holder for a text string and the Paint used to draw it.
 */
package jp.co.bellatix.view;

import android.graphics.Paint;

public class TextLabel {

    private Paint paint;

    private String text;

    public TextLabel() {
        this(null, null);
    }

    public TextLabel(String text, Paint paint) {
        setText(text);
        setPaint(paint);
    }

    public String getText() {
        return text;
    }

    public void setPaint(Paint paint) {
        // Stores a copy, so later changes to the caller's Paint do not reach this label; getPaint
        // returns the stored copy itself.
        this.paint = paint == null ? null : new Paint(paint);
    }

    public void setText(String text) {
        this.text = text;
    }

    public Paint getPaint() {
        return paint;
    }

    @Override
    public String toString() {
        return this.text;
    }

}
