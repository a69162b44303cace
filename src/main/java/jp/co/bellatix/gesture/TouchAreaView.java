/*
 * A touch catcher with no children, positioned and sized in a parent FrameLayout from a Rect.
 */
package jp.co.bellatix.gesture;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * An empty FrameLayout that only catches touches over the rect it is placed at.
 */
public class TouchAreaView extends FrameLayout {

    public TouchAreaView(Context context) {
        super(context);
    }

    /**
     * Left/top gravity, so the rect's origin goes into the margins.
     */
    public void setLayoutRect(Rect rect) {
        // For example, the rect (10, 20, 110, 70) gives a 100 by 50 view with a left margin of 10
        // and a top margin of 20.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect.width(), rect.height());
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.setMargins(rect.left, rect.top, 0, 0);
        setLayoutParams(params);
    }
}
