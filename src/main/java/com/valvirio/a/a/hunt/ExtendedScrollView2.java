/*
 * A vertical scroll view that stacks its items in one inner LinearLayout and passes each scroll
 * change to one optional listener. Callers add and remove items with addItem and removeItem, not
 * addView, because a ScrollView hosts only one direct child.
 */
package com.valvirio.a.a.hunt;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

public class ExtendedScrollView2 extends ScrollView{
    private OnScrollExListener scrollListener = null;
    private LinearLayout contentLayout = null;

    static {
        // Runs once, when the class is first loaded, before any instance is built.
        APKExpansionFilesDownloaderActivitya.init();
    }
 
    public ExtendedScrollView2(Context context){
        super(context);
        initLayout(context);
    }
 
    private void initLayout(Context context){
 
        //スクロールするオブジェクトを内部に持つ
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
 
        LayoutParams params =
                new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(params);
 
        contentLayout.setClipChildren(false);
        // Neither the inner layout nor the scroll view clips, so children can draw past their own
        // bounds.
        this.setClipChildren(false);

        // The inner layout is the one direct child. A second addView on the scroll view itself
        // would throw.
        this.addView(contentLayout);
    }
 
    /**
     * スクロール対象のView追加
     * @param item
     */
    public void addItem(View item){
        this.contentLayout.addView(item);
    }
 
    public void removeItem(View item){
        this.contentLayout.removeView(item);
    }
 
 
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt){
 
        super.onScrollChanged(l, t, oldl, oldt);
        if(this.scrollListener != null){
            // Passes the new and old offsets on unchanged. With no listener set, the event ends
            // after the super call.
            this.scrollListener.onScrolled(this, l, t, oldl, oldt);
        }
    }
 
    /**
     * スクロールビューのスクロールイベントを受け取るリスナーを設定
     *
     * @param listener
     */
    public void setOnScrollViewExListener(OnScrollExListener listener){
        // Only one listener is kept, so a new one replaces the old. Passing null stops the
        // callbacks.
        this.scrollListener = listener;
    }
}
