/*
 * Draws a decimal number with OpenGL, using one texture per digit loaded from a file-name pattern.
 * setImageName loads ten digit bitmaps into textures, held in a list indexed by digit value, and
 * setNumber or setText stores the string. draw walks the string, matches each character against
 * the digit table and draws the matching texture, stepping by the digit width minus the spacing.
 * Placement comes from the view's FrameLayout layout params, so they must be set before draw.
 */
package jp.co.bellatix.hunt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.widget.FrameLayout;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.config.dialog.DownloadManager;

import jp.co.bellatix.gl.BitmapTexture;
import jp.co.bellatix.gl.GLView;
import jp.co.bellatix.gl.TextureShader;
import jp.co.bellatix.gl.Updatable;
import jp.co.bellatix.view.GlUtils;

import java.util.ArrayList;

public class NumberView extends FrameLayout implements Updatable {
    private static final String[] digitStrings;
    public boolean alignRight;
    private String imageName;
    private float spacing;
    private String text;
    private ArrayList digitViews;
    private Rect digitSize;
    private Rect bounds = new Rect(0, 0, 0, 0);
    private Rect tempRect = new Rect(0, 0, 0, 0);

    static {
        APKExpansionFilesDownloaderActivitya.initialize();
        // The index a character matches in this table is used directly as its index into
        // digitViews.
        String[] strings = new String[APKExpansionFilesDownloaderActivitya.arraySize];
        strings[0] = "0";
        strings[1] = "1";
        strings[2] = "2";
        strings[3] = "3";
        strings[4] = "4";
        strings[5] = "5";
        strings[6] = "6";
        strings[7] = "7";
        strings[APKExpansionFilesDownloaderActivitya.eighthIndex] = "8";
        strings[APKExpansionFilesDownloaderActivitya.ninthIndex] = "9";
        digitStrings = strings;
    }

    public NumberView(Context context, String imgName, Rect size, float space) {
        super(context);
        this.digitSize = size;
        this.spacing = space;
        setImageName(imgName);
    }

    public void setImageName(String fileName) {
        // Names are compared by reference, so an equal name held in a different String object
        // still reloads all ten digits.
        if (this.imageName != fileName) {
            this.imageName = fileName;
            if (this.digitViews != null) {
                this.digitViews.clear();
                this.digitViews = null;
            }
            this.digitViews = new ArrayList();
            for (int n = 0; n < 10; n++) {
                // The image name is used as a format pattern with the digit n as its argument,
                // giving one file per digit.
                String path = String.format(this.imageName, Integer.valueOf(n));
                Bitmap bitmap = this.digitSize != null ? DownloadManager.loadScaledBitmap(path, this.digitSize.width(), this.digitSize.height()) : DownloadManager.loadBitmap(path);
                if (bitmap != null) {
                    // Without a given size, the first bitmap that loads sets the digit size for
                    // later digits and for draw.
                    if (this.digitSize == null) {
                        this.digitSize = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    }
                    try {
                        this.digitViews.add(new BitmapTexture(bitmap, false));
                    } catch (Exception e) {
                        // A null entry keeps the list aligned with digit values when a bitmap or
                        // texture is missing. draw skips such a digit but still moves past it.
                        this.digitViews.add(null);
                    }
                } else {
                    this.digitViews.add(null);
                }
            }
        }
    }

    public void setNumber(int number) {
        this.text = String.format("%d", Integer.valueOf(number));
        setText(String.format("%d", Integer.valueOf(number)));
    }

    public void setText(String s) {
        // A null string is ignored and the previous text stays; an equal string is not stored
        // again.
        if (this.text != s && s != null && !s.equals(this.text)) {
            this.text = s;
        }
    }

    public void draw(TextureShader shader, int x, int y, float[] matrix) {
        // Drawing happens only when the view is visible (0 is View.VISIBLE), the textures are
        // loaded and the text is set.
        if (getVisibility() == 0 && this.digitViews != null && this.text != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            int cellWidth = lp.width;
            // The first digit starts one digit width left of x, moved by the left margin; the top
            // is y plus the top margin.
            int left = x - this.digitSize.width() + lp.leftMargin;
            int top = y + lp.topMargin;
            if (this.alignRight) {
                float rest = (float) (cellWidth - this.digitSize.width());
                int lineLen = 1;
                // Counts how many further cells, each a digit width plus the spacing, fit in the
                // layout width after the first one. The start then moves left by an amount taken
                // from that count and the text length.
                while (rest > ((float) this.digitSize.width()) + this.spacing) {
                    rest -= ((float) this.digitSize.width()) + this.spacing;
                    lineLen++;
                }
                left = (int) (((float) left) - (((float) (lineLen + this.text.length())) - (((float) this.digitSize.width()) - this.spacing) / 2.0f));
            }
            this.bounds.left = left;
            this.bounds.top = top;
            this.bounds.right = left + this.digitSize.width();
            this.bounds.bottom = this.digitSize.height() + top;
            // Example without alignRight: digit width 20, spacing 2 and text "123" place the
            // digits 18 pixels apart, starting at x - 20 plus the left margin.
            int len = this.text.length();
            for (int col = 0; col < len; col++) {
                int start = col;
                String s = this.text.substring(start, start + 1);
                int index = 0;
                while (index < digitStrings.length) {
                    if (!s.equals(digitStrings[index])) {
                        index++;
                        continue;
                    }
                    GLView p = (GLView) this.digitViews.get(index);
                    if (p != null) {
                        // A texture whose width differs from the cell gets new bounds before
                        // drawing; one that already matches is only moved.
                        if (p.getCurrentSize().getWidth() != this.bounds.width()) {
                            this.tempRect.set(this.bounds.left, this.bounds.top, this.bounds.width(), this.bounds.height());
                            p.setBoundsRect(this.tempRect);
                            p.draw(shader, matrix, 1.0f);
                        } else {
                            p.setPositionXY((float) this.bounds.left, (float) this.bounds.top);
                            p.draw(shader, matrix, 1.0f);
                        }
                    }
                    // The step is taken even when the digit's texture is null, so a missing image
                    // leaves a gap instead of shifting the later digits.
                    int dw = (int) (((float) this.digitSize.width()) - this.spacing);
                    this.bounds.left += dw;
                    this.bounds.right += dw;
                    break;
                }
            }
        }
    }

    @Override // jp.co.bellatix.gl.Updatable
    public void release() {
        this.imageName = null;
        this.text = null;
        if (this.digitViews != null) {
            int size = this.digitViews.size();
            for (int n = 0; n < size; n++) {
                GlUtils.disposeIfNotNull((Updatable) this.digitViews.get(n));
            }
            this.digitViews.clear();
        }
        this.digitViews = null;
        GlUtils.logVerbose("GLNumberView");
    }
}
