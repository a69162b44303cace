/*
 * Frame layout that holds at most one full-size ImageView and tracks whether the bitmap it shows
 * belongs to this view. The ImageView is created on the first setBitmap. setBitmap and
 * setImageBitmap swap the image, first recycling the old bitmap when it is owned. recycleImage
 * recycles the bitmap (when owned) and drops the ImageView. The frame is placed with FrameLayout
 * margins: setFrame writes them, and getFrame and getCenter read them back from the layout params.
 * The other setters forward to the ImageView and do nothing before one exists.
 */
package com.valvirio.config.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

/**
 * ImageFrameViewクラス
 */
public class ImageFrameView extends FrameLayout 
{
    static { APKExpansionFilesDownloaderActivitya.ensureLoaded(); }
    
    public ImageView imageView = null;//ImageView
    
    /**
     * Takes the transferOwnership flag of the most recent setBitmap call; setImageBitmap always
     * passes true.
     */
    private boolean m_bBitmapOwnership = false; // YES = release bitmap data on dealloc, NO = the Bitmap should not be included among the resources to recycle
    
    /**
     * コンストラクタ
     * @param context
     */
    public ImageFrameView(Context context) 
    {
        super(context);
        init(context);               
    }
    
    /**
     * 初期化処理
     * @param context
     */
    private void init(Context context)
    {
        
    }
    
    /**
     * イメージを取得
     * @param forEditing
     * @return
     */
    public Bitmap getBitmap2(boolean forEditing)
    {
        if (imageView == null) {
            return null;
        }
        // Assumes the ImageView holds a BitmapDrawable, as setImageBitmap gives it; any other
        // Drawable type makes this cast throw.
        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
        if (drawable != null) {
            Bitmap bitmap = drawable.getBitmap();
            if (bitmap != null) {
                // With forEditing false the caller gets a new immutable copy in the same config,
                // or ARGB_8888 when the config is null. With true it gets the shown bitmap itself,
                // which a later setBitmap or recycleImage may recycle if this view owns it.
                if (forEditing == false) {
                    bitmap = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
                }
                return bitmap;
            }
        }
        return null;
    }
    
    /**
     * イメージをリサイクル
     */
    public void recycleImage() 
    {
        if (imageView != null) {        
            // Only an owned bitmap is recycled; a caller-owned one is merely detached.
            if (m_bBitmapOwnership == true) {
                Drawable drawable = imageView.getDrawable();
                if (drawable != null) {
                    if (drawable instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                        if (bitmap != null) {
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        }
                    }
                }
            } 
            // With imageView null afterwards, the next setBitmap builds and adds a fresh
            // ImageView.
            imageView.setImageBitmap(null);
            imageView.setImageDrawable(null);
            imageView = null;
        }
    }
    
    /**
     * カラーフィルタを適用する
     * @param color
     * @param mode
     */
    public void applyColorFilter(int color, PorterDuff.Mode mode)
    {
        if (imageView != null) {
            imageView.setColorFilter(color, mode);
        }
    }
    
    /**
     * ImageFrameView上にイメージを追加する。
     * @param bitmap
     * @param transferOwnership
     */
    public void setBitmap(Bitmap bitmap, boolean transferOwnership)
    {
        // The old bitmap is judged by the previous ownership flag and recycled before the new one
        // is set; the new flag is recorded only at the end.
        if (m_bBitmapOwnership == true && imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmapOld = ((BitmapDrawable)drawable).getBitmap();
                    if (bitmapOld != null) {
                        if (!bitmapOld.isRecycled()) {
                            bitmapOld.recycle();
                        }
                    }
                }
            }
        }
        
        // The first call creates the ImageView, stretched to fill the frame on both axes with
        // FIT_XY, so the aspect ratio is not kept.
        if (imageView == null) {        
            imageView = new ImageView(getContext());
            imageView.setImageBitmap(bitmap);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            LayoutParams imageParams = new LayoutParams(LayoutParams.FILL_PARENT,   LayoutParams.FILL_PARENT);
            addView(imageView, imageParams);            
        } else {
            imageView.setImageBitmap(bitmap);
        }
        
        m_bBitmapOwnership = transferOwnership;
  
    }
    
    /**
     * 中心座標を返す
     * @return
     */
    public Point getCenter()
    {
        // Centre is the margin plus half the size set by setFrame: leftMargin 10 with width 100
        // gives x 60.
        FrameLayout.LayoutParams params = (LayoutParams) getLayoutParams();
        int centerX = params.leftMargin + params.width/2;
        int centerY= params.topMargin + params.height/2;
        
        Point center = new Point(centerX, centerY);
        return center;
    }
    
    /**
     * フレームを返す
     * @return
     */
    public Rect getFrame()
    {
        // With no layout params the frame is all zeros; margins 10,20 with size 100x50 give (10,
        // 20, 110, 70).
        int left=0,top=0,right=0,bottom=0;
        LayoutParams params = (LayoutParams) getLayoutParams();
        if (params != null) {
            left = params.leftMargin;
            top = params.topMargin;
            right = left + params.width;
            bottom = top + params.height;
        }
        Rect frame = new Rect(left, top, right, bottom);
        return frame;
    }
    
    /**
     * Imageを返す
     * @return
     */
    public Bitmap getImageBitmap()
    {
        // Returns the shown bitmap itself, not a copy.
        return getBitmap2(true);
    }
    
    /**
     * アルファ値を設定する
     * @param alpha
     */
    public void setAlpha(int alpha)
    {
        if (imageView != null) {
            // ImageView's int alpha runs from 0 to 255.
            imageView.setAlpha(alpha);
        }
    }
    
    /**
     * カラーフィルタを適用
     * @param filter
     */
    public void setColorFilter(int filter)
    {
        if (imageView != null) {
            // The single-argument form uses PorterDuff SRC_ATOP; applyColorFilter lets the caller
            // choose the mode.
            imageView.setColorFilter(filter);
        }
    }
    
    /**
     * フレームを設定する
     * @param frame
     */
    public void setFrame(Rect frame)
    {
        // The width and height come from the frame, and the left and top margins place it inside
        // the parent FrameLayout.
        LayoutParams imageParams = new LayoutParams(frame.width(), frame.height());
        if (imageParams != null) {
            imageParams.gravity = Gravity.LEFT;
            imageParams.setMargins(frame.left, frame.top, frame.right, frame.bottom);
            this.setLayoutParams(imageParams);
        }
    }
    
    /**
     * Imageを設定する
     * @param bitmap
     */
    public void setImageBitmap(Bitmap bitmap)
    {
        // Hands ownership to this view, so the bitmap is recycled on the next replace or on
        // recycleImage.
        setBitmap(bitmap, true);
    }
    
    /**
     * マトリックスを設定する
     * @param matrix
     */
    public void setImageMatrix(Matrix matrix)
    {
        if (imageView != null) {

            imageView.setImageMatrix(matrix);
        }
    }
}
