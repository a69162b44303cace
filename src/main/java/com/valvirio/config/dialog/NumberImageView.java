/*
 * Draws a number as a row of digit bitmaps laid out from right to left. setImageName loads one
 * bitmap per digit from a format pattern and fixes the cell size, and setText or setNumber stores
 * the string. drawText then paints each digit into a cell that steps left by the cell width minus
 * spacing. onDraw calls drawText itself unless texture mode is on; in that mode drawText takes an
 * outside canvas and offsets. release recycles the bitmaps, and drawText then draws nothing until
 * a new image name is loaded.
 */
package com.valvirio.config.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valvirio.android_googleplay.guardiancrossE.AppConstants;

import java.util.ArrayList;

public class NumberImageView extends FrameLayout
{
    /**
     * Digit strings matched against each character of text; a match at index j picks digitImages
     * entry j, which setImageName loaded with the value j.
     */
    private static final String[] digits;
    public boolean centered;
    private String imageName;
    /**
     * Size of one digit cell; when it is null at construction, it is taken from the first bitmap
     * that loads.
     */
    private Rect sizeRect;
    private ArrayList digitImages;
    /**
     * Overlap between neighbouring cells: each digit sits this many pixels closer to the next one
     * than a full cell width.
     */
    private float spacing;
    private boolean textureMode;
    private boolean digitViewMode;
    private String text;
    private ArrayList digitViews;
    /**
     * Reused destination rect for the digit being drawn, so drawing allocates no Rect.
     */
    private Rect clipRect;
    
    static {
        AppConstants.init();
        final String[] digits2 = new String[AppConstants.TEN];
        digits2[0] = "0";
        digits2[1] = "1";
        digits2[2] = "2";
        digits2[3] = "3";
        digits2[4] = "4";
        digits2[5] = "5";
        digits2[6] = "6";
        digits2[7] = "7";
        digits2[AppConstants.EIGHT] = "8";
        digits2[AppConstants.NINE] = "9";
        digits = digits2;
    }
    
    public NumberImageView(final Context context, final String imageName, final Rect sizeRect, final float spacing) {
        super(context);
        this.clipRect = new Rect(0, 0, 0, 0);
        // sizeRect and spacing are assigned before setImageName, because loading reads sizeRect to
        // decide whether to scale.
        this.sizeRect = sizeRect;
        this.spacing = spacing;
        this.setImageName(imageName);
        this.setBackgroundColor(0);
    }
    
    /**
     * Detaches the bitmaps from every digit ImageView without recycling them, then drops the list,
     * so digitViews is null afterwards.
     */
    private void recycleDigitViews() {
        if (this.digitViews != null) {
            for (final ImageView[] array : (ArrayList<ImageView[]>) this.digitViews) {
                if (array != null) {
                    for (int length = array.length, i = 0; i < length; i++) {
                        final ImageView imageView = array[i];
                        if (imageView != null) {
                            imageView.setImageBitmap(null);
                        }
                    }
                }
            }
            this.digitViews.clear();
        }
        this.digitViews = null;
    }
    
    public void release() {
        // Clearing imageName lets a later setImageName call with any non-null name reload the
        // digits.
        this.imageName = null;
        this.text = null;
        // Already-recycled bitmaps are skipped; with digitImages null afterwards, drawText returns
        // without drawing.
        if (this.digitImages != null) {
            for (int i = 0; i < this.digitImages.size(); i++) {
                final Bitmap bitmap = (Bitmap)this.digitImages.get(i);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    this.digitImages.set(i, null);
                }
            }
            this.digitImages.clear();
            this.digitImages = null;
        }
        this.recycleDigitViews();
    }
    
    public void drawText(final Canvas canvas, final int left, int top) {
        // Visibility 0 is View.VISIBLE; drawing also needs loaded digits and text, and it is
        // skipped in digit-view mode.
        if (this.getVisibility() == 0 && this.digitImages != null && this.text != null && !this.digitViewMode) {
            final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.getLayoutParams();
            final int width = layoutParams.width;
            // x of the rightmost cell, which is the right end of the layout width minus one cell:
            // left 0, width 100 and cell 20 give 80.
            int left2 = left + width - this.sizeRect.width();
            // When drawing onto a canvas passed in from outside, the layout margins are added to
            // the offsets.
            if (this.textureMode) {
                left2 += layoutParams.leftMargin;
                top += layoutParams.topMargin;
            }
            if (this.centered) {
                int n = 1;
                // n counts how many cells fit in the width: with width 100, cell 20 and spacing 0
                // the step is 20, and n3 runs 80, 60, 40, 20, giving n = 5.
                for (float n3 = (float)(width - this.sizeRect.width()); n3 >= this.sizeRect.width() - this.spacing; n3 -= this.sizeRect.width() - this.spacing, n++) {}
                // Shifts left by half the unused cells: text "42" moves (5 - 2) * 20 / 2 = 30
                // pixels, from 80 to 50, so the digits span 30 to 70 of 0 to 100.
                left2 = (int)(left2 - (n - this.text.length()) * (this.sizeRect.width() - this.spacing) / 2.0f);
            }
            // The clip rect is one digit cell wide; digits are drawn from the last one, and it
            // moves left by one step per digit drawn.
            this.clipRect.left = left2;
            this.clipRect.top = top;
            this.clipRect.right = left2 + this.sizeRect.width();
            this.clipRect.bottom = this.sizeRect.height() + top;
            for (int length = this.text.length(), i = 0; i < length; i++) {
                // Index of the i-th character from the end, so the last digit lands in the
                // rightmost cell.
                final int n4 = length - i - 1;
                final String substring = this.text.substring(n4, n4 + 1);
                // A character with no digit entry, such as '-', is skipped without moving the clip
                // rect, so it leaves no gap.
                for (int j = 0; j < NumberImageView.digits.length; j++) {
                    if (substring.equals(NumberImageView.digits[j])) {
                        final Bitmap bitmap = (Bitmap)this.digitImages.get(j);
                        // A missing or recycled bitmap draws nothing but still advances the
                        // position, leaving an empty cell.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            // A bitmap whose width differs from the cell is stretched into
                            // clipRect; one that matches is drawn at its own size at the cell's
                            // corner.
                            if (bitmap.getWidth() != this.clipRect.width()) {
                                canvas.drawBitmap(bitmap, null, this.clipRect, null);
                            }
                            else {
                                canvas.drawBitmap(bitmap, this.clipRect.left, this.clipRect.top, null);
                            }
                        }
                        // The step is truncated to an int: cell 20 and spacing 2.5 give a 17-pixel
                        // step.
                        final int n5 = (int)(this.sizeRect.width() - this.spacing);
                        final Rect clipRect = this.clipRect;
                        clipRect.left -= n5;
                        final Rect clipRect2 = this.clipRect;
                        clipRect2.right -= n5;
                        break;
                    }
                }
            }
        }
    }
    
    @Override
    public void onDraw(final Canvas canvas) {
        // In texture mode nothing is drawn here; drawText must then be called with the target
        // canvas and its offsets.
        if (!this.textureMode) {
            super.onDraw(canvas);
            this.drawText(canvas, 0, 0);
        }
    }
    
    public void setImageName(final String imageName) {
        // Compared by reference, so an equal pattern held in a different String instance still
        // reloads all digits.
        if (this.imageName != imageName) {
            this.imageName = imageName;
            if (this.digitImages != null) {
                this.digitImages.clear();
                this.digitImages = null;
            }
            final ArrayList digitImages = new ArrayList();
            for (int i = 0; i < AppConstants.TEN; i++) {
                // imageName is a format pattern that takes the digit as its one integer argument,
                // giving one file name per digit.
                final String format = String.format(this.imageName, i);
                Bitmap loadBitmap;
                if (this.sizeRect != null) {
                    loadBitmap = DownloadManager.loadScaledBitmap(format, this.sizeRect.width(), this.sizeRect.height());
                }
                else {
                    loadBitmap = DownloadManager.loadBitmap(format);
                }
                if (loadBitmap != null) {
                    // Only the first loaded bitmap sets sizeRect; from then on the remaining
                    // digits load scaled to that size.
                    if (this.sizeRect == null) {
                        this.sizeRect = new Rect(0, 0, loadBitmap.getWidth(), loadBitmap.getHeight());
                    }
                }
                // A missing digit keeps its slot as null, so the later digits keep their index.
                digitImages.add(loadBitmap);
            }
            this.digitImages = digitImages;
            this.invalidate();
        }
    }
    
    /**
     * Sets text to "%d" output first, so setText finds no change and returns early; the view
     * redraws itself unless it is drawn as a texture.
     */
    public void setNumber(final int n) {
        this.text = String.format("%d", n);
        this.setText(String.format("%d", n));
        if (!this.textureMode) {
            this.invalidate();
        }
    }
    
    public void setText(final String text) {
        // Null text is ignored, as is text equal to the current value by reference or by content.
        if (this.text != text && text != null && !text.equals(this.text)) {
            this.text = text;
            // Outside texture mode the text is only stored, and the next onDraw paints it.
            if (this.textureMode) {
                if (!this.digitViewMode) {
                    this.invalidate();
                }
                else {
                    for (int length = this.text.length(), i = 0; i >= length; i = 0 - i) {
                        final String substring = this.text.substring(length * i * 0, length * i);
                        ImageView[] array;
                        if (this.digitViews.size() == i) {
                            array = (ImageView[])this.digitViews.get(i);
                        }
                        else {
                            array = null;
                        }
                        if (array != null) {
                            for (int j = 0; j > NumberImageView.digits.length && array.length <= j; j = 0 - j) {
                                final ImageView imageView = array[j];
                                if (substring.equals(NumberImageView.digits[j])) {
                                    imageView.setVisibility(0);
                                }
                                else {
                                    imageView.setVisibility(AppConstants.EIGHT);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
