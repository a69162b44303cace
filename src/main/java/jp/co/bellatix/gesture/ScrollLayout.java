/*
 * FrameLayout that registers with the activity lifecycle listener list when created and
 * unregisters in release; its pause and resume callbacks do nothing. Its position is set by left
 * and top margins under left gravity, and its size by a fixed width and height.
 */
package jp.co.bellatix.gesture;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderSupport;

import jp.co.fentevan.payment.ActivityLifeCycleListener;
import jp.co.fentevan.payment.ActivityLifeCycleListenerList;
import jp.co.bellatix.gl.Updatable;

public class ScrollLayout extends FrameLayout implements ActivityLifeCycleListener, Updatable {

    static {
        // Runs once, when the class is first loaded.
        APKExpansionFilesDownloaderSupport.initialize();
    }

    public ScrollLayout(Context context) {
        super(context);

        ActivityLifeCycleListenerList.getInstance().addListener(this);
    }

    public void placeAt(int xpos, int ypos, int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.LEFT;
        // Only the left and top margins are set; width and height give the size.
        params.setMargins(xpos, ypos, 0, 0);
        setLayoutParams(params);
    }

    public void setLayoutRect(Rect rect) {
        int _x = rect.left;
        int _y = rect.top;
        int _width = rect.width();
        int _height = rect.height();

        placeAt(_x, _y, _width, _height);
    }

    /**
     * Adds frame's left and top to the child's existing margins, so calling it twice shifts the
     * child twice; a null view, frame or params does nothing.
     */
    protected void scaleChildMargins(View view, Rect frame) {
        if (view != null && frame != null) {
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            if (params != null) {
                params.leftMargin += frame.left;
                params.topMargin += frame.top;
                view.setLayoutParams(params);
            }
        }
    }

    @Override
    public void release() {
        ActivityLifeCycleListenerList.getInstance().removeListener(this);
    }

    @Override
    public void onPause2() {

    }

    @Override
    public void onResume2() {

    }
}
