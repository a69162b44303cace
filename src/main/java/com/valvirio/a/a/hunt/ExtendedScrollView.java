/*
 * Horizontal scroll view that passes each scroll-offset change to an optional TouchCallback.
 * Loading the class calls APKExpansionFilesDownloaderActivitya.init(), which forces that constants
 * class to initialise before any instance is created.
 */
package com.valvirio.a.a.hunt;

import android.content.Context;
import android.widget.HorizontalScrollView;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

/**
 * Horizontal twin of ExtendedScrollView2: a HorizontalScrollView that reports scroll changes to
 * an optional TouchCallback. The caller adds the content layout itself.
 */
public class ExtendedScrollView extends HorizontalScrollView{
    /**
     * Null means no listener; the field holds a single listener, so setting it replaces any
     * earlier one.
     */
    private TouchCallback scrollListener = null;

    static {
        // A static method call triggers class initialisation of the target class, so its static
        // fields are ready once this class has loaded.
        APKExpansionFilesDownloaderActivitya.init();
    }
 
    public ExtendedScrollView(Context context){
        super(context);
    }
 
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt){
 
        // The listener is called after the superclass has handled the change, with the new and old
        // offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        // Without this check, a view that has never been given a listener would throw on its first
        // scroll.
        if(this.scrollListener != null){
            this.scrollListener.onTouch(this, l, t, oldl, oldt);
        }
    }
 
    /**
     * スクロールビューのスクロールイベントを受け取るリスナーを設定
     *
     * @param listener
     */
    public void setOnScrollViewExListener(TouchCallback listener){
        // Passing null removes the listener, and later scrolls notify no one.
        this.scrollListener = listener;
    }
}
