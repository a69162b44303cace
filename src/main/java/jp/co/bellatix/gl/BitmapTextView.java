/*
 * Renders text runs into an ARGB bitmap with Canvas and uploads it as this GL texture through
 * loadBitmap. Runs are TextLabel pairs of text and an optional Paint. renderLines lays them side
 * by side on one baseline. buildBitmap instead joins them, splits the result into lines by newline
 * or by a fixed character count, and stacks one renderLines bitmap per line. The singleLine flag
 * records which path the last setText or setRuns call took, so onChanged can repeat it. Paint,
 * gravity, background color and target size are shared state, read at every redraw.
 */
package jp.co.bellatix.gl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import jp.co.bellatix.view.GlUtils;
import jp.co.bellatix.view.TextLabel;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * ビットマップテクスチャ生成＆書き換えクラス
 */
public class BitmapTextView extends GLTexture implements GLContextListener {

    /**
     * Ordered TextLabel runs; setRuns stores the caller's list itself, so it is not copied.
     */
    private ArrayList runs;
    /**
     * Default paint for runs whose own paint is null; setTextSize, setTextColor and setAntiAlias
     * change it, but the change only shows at the next redraw.
     */
    private Paint paint;
    private Context context;

    private int backgroundColor;
    private int gravity;

    /**
     * True after setText and false after setRuns or setSingleText; onChanged uses it to choose
     * between redrawText and redrawLines.
     */
    private boolean singleLine;

    public static int NONE = -1;

    /**
     * コンストラクタ
     *
     * @param context UIコンテキスト
     */
    public BitmapTextView(Context context) {
        // Starts with an empty rectangle; the real texture size is set from the bitmap after each
        // redraw.
        super(new Rect(0, 0, 0, 0));
        this.context = context;
        // Shared initialisation, which also registers this view for GL context events.
        onFinished();
    }

    /**
     * Characters per line for buildBitmap; zero or less means it splits on newline characters
     * instead.
     */
    private int lineLength;

    /**
     * Returns a new bitmap with all runs drawn left to right on one shared baseline. With
     * inputSize null the bitmap is just large enough for the text, at least 1x1. Otherwise it has
     * exactly inputSize, and the text block is placed inside it by align, so text larger than that
     * size is clipped.
     */
    static Bitmap renderLines(ArrayList runs, Paint defaultPaint, IntSize inputSize, int align, int backgroundColor) {
        float maxDescent = 0;
        RectF rectf = new RectF(0, 0, 0, 0);
        Rect rect = new Rect(0, 0, 0, 0);
        PointF pointf = new PointF(0, 0);

        // Shift of the text block inside the bitmap; y counts up from the bottom edge, because the
        // baseline is bitmap height minus descent minus offset.y.
        PointF offset = new PointF(0, 0);
        for(Object runObj : runs) {
            TextLabel run = (TextLabel)runObj;
            Paint paint;
            if(run.getPaint() != null) {
                paint = run.getPaint();
            } else {
                paint = defaultPaint;
            }

            // Total width is the sum of the run widths, since the runs are drawn one after
            // another.
            rectf.right += BitmapTextView.measureWidth(run.getText(), paint);

            float height = BitmapTextView.lineHeight(paint);
            if (rectf.height() == height) {
                height += paint.descent();
            }
            // Height is the tallest run's font bottom-minus-top line height.
            rectf.bottom = Math.max(rectf.bottom, height);
            // The largest font bottom among the runs is used to place the baseline.
            maxDescent = Math.max(maxDescent, paint.getFontMetrics().bottom);
        }

        if (inputSize != null) {
            rect.right = inputSize.getWidth();
            rect.bottom = inputSize.getHeight();
        } else {
            // The floor of 1 keeps createBitmap from getting a zero width or height when the text
            // is empty.
            rect.right = Math.max(1, (int) Math.ceil(rectf.width()));
            rect.bottom = Math.max(1, (int) Math.ceil(rectf.height()));
        }

        // Example: bitmap 100 high, text 40 high, largest bottom 10. TOP (the default) gives
        // offset 60 and baseline 30, CENTER_VERTICAL gives 30 and baseline 60, and BOTTOM gives 0
        // and baseline 90.
        switch (align & Gravity.VERTICAL_GRAVITY_MASK) {
        default:
            offset.y = rect.height() - rectf.height();
            break;
        case Gravity.CENTER_VERTICAL:
            offset.y = (rect.height() - rectf.height()) / 2;
            break;
        case Gravity.BOTTOM:
            offset.y = 0;
            break;
        }

        // Example: bitmap 200 wide, text 120 wide. LEFT starts at x 0, CENTER_HORIZONTAL at 40 and
        // RIGHT at 80; when the text is wider than the bitmap the result is negative and the text
        // runs past the left edge.
        switch (align & Gravity.HORIZONTAL_GRAVITY_MASK) {
        default:
        case Gravity.LEFT:
            offset.x = 0;
            break;
        case Gravity.CENTER_HORIZONTAL:
            offset.x = (rect.width() - rectf.width()) / 2;
            break;
        case Gravity.RIGHT:
            offset.x = rect.width() - rectf.width();
            break;
        }

        Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);

        // The background is fully transparent unless setBackgroundColor changed it.
        bitmap.eraseColor(backgroundColor);

        Canvas canvas = new Canvas(bitmap);
        pointf.x += offset.x;

        // The second pass picks each run's paint the same way as the measuring pass, so the drawn
        // widths match the measured total.
        for(Object runObj : runs) {
            TextLabel run = (TextLabel)runObj;
            Paint paint;
            if(run.getPaint() != null) {
                paint = run.getPaint();
            } else {
                paint = defaultPaint;
            }


            // Every run shares one baseline computed from the bitmap height, the largest bottom
            // and the vertical offset.
            pointf.y = rect.height() - maxDescent - offset.y;
            canvas.drawText(run.getText(), pointf.x, pointf.y, paint);
            // Advances by this run's own width, so the next run starts where this one ended.
            pointf.x += BitmapTextView.measureWidth(run.getText(), paint);
        }
        return bitmap;
    }

    /**
     * Distance from the font metrics top to bottom at the paint's current size and typeface.
     */
    public static float lineHeight(Paint paint) {
        return paint.getFontMetrics().bottom - paint.getFontMetrics().top;
    }


    public static float measureWidth(String str, Paint paint) {
        return paint.measureText(str);
    }

    /**
     * イニシャライザ
     */
    public void onFinished() {
        // Resets to an empty run list and a fresh default paint; a null size means redraws size
        // the bitmap to fit the text.
        this.runs = new ArrayList();
        this.paint = new Paint();

        this.size = null;
        this.lineLength = 0;

        this.backgroundColor = Color.argb(0, 0, 0, 0);
        // The default gravity comes from a static field of APKExpansionFilesDownloaderActivitya,
        // not through setGravity.
        this.gravity = APKExpansionFilesDownloaderActivitya.defaultGravity;

        // addListener ignores a listener that is already present, so repeated calls do not
        // register twice; release removes it.
        SurfaceCreatedListenerList.getInstance().addListener(this);
    }

    /**
     * Requested bitmap size from setSize or setScreenSize; null lets the text decide.
     */
    private IntSize size;

    public void setGravity(int gravity) {
        // Fills in LEFT when no horizontal bit is set and TOP when no vertical bit is set. For
        // example, CENTER_VERTICAL alone becomes CENTER_VERTICAL | LEFT, so a value set here
        // always carries both axes.
        if((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.LEFT;
        }

        this.gravity = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0 ? gravity | Gravity.TOP : gravity;
    }

    public void setTextSize(int unit, float size) {
        Context c = this.context;
        Resources r;

        // After release clears the context, the conversion uses system resources.
        if (c == null)
            r = Resources.getSystem();
        else
            r = c.getResources();

        // Converts to pixels; for example, 12 in COMPLEX_UNIT_SP with a scaled density of 2 gives
        // a 24 px text size.
        size = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        this.paint.setTextSize(size);
    }

    /**
     * スクリーンサイズをセットする
     *
     * @param width  表示幅
     * @param height 表示高さ
     */
    @Override
    public void setScreenSize(int width, int height) {
        super.setScreenSize(width, height);
        // Also keeps the size, so the next redraw renders into exactly this width and height.
        this.size = new IntSize(width, height);
    }

    public void setPaint(Paint paint) {
        if(paint == null) return;
        // Copies the paint, so later changes to the caller's object do not reach this view.
        this.paint = new Paint(paint);
    }

    public void appendText(String text, Paint paint) {
        TextLabel newRun = new TextLabel(text, paint);
        // Only adds the run; nothing is redrawn until setText, setRuns or onChanged.
        runs.add(newRun);
    }


    /**
     * Replaces all runs with one run and redraws through buildBitmap, which wraps every lineLength
     * characters when lineLength is positive.
     */
    public void setText(String text, Paint paint, int lineLength) {
        this.runs.clear();
        appendText(text, paint);
        this.lineLength = lineLength;
        singleLine = true;
        redrawText();
    }

    public void setRuns(ArrayList runs, Paint defaultPaint) {
        // Kept by reference, so later changes the caller makes to the list show up at the next
        // redraw.
        this.runs = runs;
        if(defaultPaint != null) {
            // Unlike setPaint, this keeps the caller's Paint object itself.
            this.paint = defaultPaint;
        }
        singleLine = false;
        redrawLines();
    }

    @Override
    public void setSize(IntSize size) {
        super.setSize(size);
        // Stores a copy of the requested size for later redraws.
        this.size = new IntSize(size.getWidth(), size.getHeight());
    }
    /**
     * コンテキストの再生成/復活コールバック
     */
    @Override
    public void onContextRecreated() {

    }

    /**
     * Neither context callback does any work; drawing happens in onChanged and the redraw methods.
     */
    @Override
    public void onContextResumed() {

    }

    @Override
    public void onChanged(GLTextureManager g) {
        super.onChanged(g);
        // Repeats whichever rendering path the last setText or setRuns call chose.
        if(singleLine) {
            redrawText();
        } else {
            redrawLines();
        }
    }

    public void setAntiAlias(boolean sw) {
        this.paint.setAntiAlias(sw);
    }

    public void setBackgroundColor(int backgroundColor) {
        // Takes effect only at the next redraw.
        this.backgroundColor = backgroundColor;
    }

    /**
     * テキストの内容をセットする。
     *
     * @param text  文字列
     * @param paint テキストのペイント
     */
    public void setSingleText(String text, Paint paint) {
        ArrayList run = new ArrayList();
        run.add(new TextLabel(text, paint));
        // Goes through setRuns, so the text uses the one-line renderLines path and its paint
        // becomes the default paint; a null paint leaves the current default paint in place.
        this.setRuns(run, paint);
    }


    /**
     * 解放
     */
    @Override
    public void release() {
        super.release();
        // Clearing the context makes later setTextSize calls fall back to system resources, and
        // removing the listener stops context notifications for this view.
        this.context = null;
        SurfaceCreatedListenerList.getInstance().removeListener(this);
    }

    public void redrawLines() {
        // All runs go onto a single line, sized by size or by the text.
        Bitmap bitmap = BitmapTextView.renderLines(runs, paint, size, gravity, backgroundColor);

        // The upload is bracketed by beginOpacityMode and endOpacityMode on the root view's
        // texture view.
        this.getRootView2().getTextureView().beginOpacityMode();
        this.loadBitmap(bitmap, true);

        this.getRootView2().getTextureView().endOpacityMode();
        // super.setSize is called so the requested size stored in size by this class's setSize is
        // left unchanged.
        super.setSize(new IntSize(bitmap.getWidth(), bitmap.getHeight()));
    }

    /**
     * テクスチャを再描画する
     */
    public void redrawText() {
        // Unlike redrawLines, the upload here has no opacity-mode bracket.
        Bitmap bitmap = buildBitmap();
        this.loadBitmap(bitmap, true);
        //テクスチャサイズ変更
        super.setSize(new IntSize(bitmap.getWidth(), bitmap.getHeight()));
    }

    /**
     * テキストカラーをセットする。
     *
     * @param textColor テキストカラー
     */
    public void setTextColor(int textColor) {
        // Changes only the default paint; runs that carry their own paint keep their color.
        this.paint.setColor(textColor);
    }




    /**
     * テキストから行数を考慮したビットマップを構築する
     * @return 生成されたビットマップ
     */
    public Bitmap buildBitmap() {
        // Joins all run texts into one string. Every line is given the last non-null run paint, or
        // null, in which case renderLines falls back to this.paint.
        StringBuilder builder = new StringBuilder();
        //テキスト結合
        Rect bitmapSize = new Rect(0, 0, 0, 0);
        Point drawPoint = new Point(0, 0);
        ArrayList bitmaps = new ArrayList();

        Paint paint = null;

        ArrayList lines = new ArrayList();
        for(Object runObj : this.runs) {
            TextLabel run = (TextLabel)runObj;

            if(run.getPaint() != null) {
                paint = run.getPaint();
            }

            builder.append(run.getText());
        }

        //改行マークでの行分割
        if(lineLength <= 0) {
            // String.split drops trailing empty strings, so "a\n\n" yields the single line "a".
            String[] strings = builder.toString().split("\n");
            for(String line : strings) {
                lines.add(new TextLabel(line, paint));
            }

        } else {
            //指定行文字数での行分割
            int i = 0;
            int endNum;
            do {
                // Fixed-width chunks: 10 characters with lineLength 4 give [0,4), [4,8) and
                // [8,10). Empty text still yields one empty line, because the loop body runs once.
                int startNum = i * this.lineLength;
                endNum = startNum + this.lineLength;

                String line = builder.substring(startNum, endNum >= builder.length() ? builder.length() : endNum);

                if (line != null) {
                    lines.add(new TextLabel(line, paint));
                }
                i++;
            } while (endNum < builder.length());
        }



        //ラベルごとの画像を作成
        IntSize lineFragmentSize = null;

        if (this.size != null) {
            // With a fixed size, each line gets the full width and an equal share of the height.
            // The int division happens before Math.ceil, so 100 pixels over 3 lines gives 33 each.
            lineFragmentSize = new IntSize(
                    this.size.getWidth(),
                    (int) Math.ceil(this.size.getHeight() / lines.size()));
            bitmapSize = new Rect(0, 0, this.size.getWidth(), this.size.getHeight());
        }

        for(Object lineObj : lines) {
            TextLabel line = (TextLabel)lineObj;
            ArrayList temp = new ArrayList(Arrays.asList(line));

            // Each line is rendered on its own with this view's gravity, so vertical gravity acts
            // inside each line slice.
            Bitmap lineBitmap =
                    BitmapTextView.renderLines(temp, this.paint, lineFragmentSize, this.gravity, this.backgroundColor);

            bitmaps.add(lineBitmap);

            // サイズ未指定の場合は行画像から全体サイズを求める
            if (this.size == null) {
                // Without a fixed size, the result is as wide as the widest line and as tall as
                // all lines together.
                bitmapSize.right = bitmapSize.right < lineBitmap.getWidth() ? lineBitmap.getWidth() : bitmapSize.right;
                bitmapSize.bottom += lineBitmap.getHeight();
            }
        }

        Bitmap result = Bitmap.createBitmap(bitmapSize.width(), bitmapSize.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        for (Object bitmapObj : bitmaps) {
            Bitmap bitmap = (Bitmap)bitmapObj;
            // Lines are placed across the full result width by horizontal gravity and stacked top
            // down from y 0.
            switch (this.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            default:
            case Gravity.LEFT:
                drawPoint.x = 0;
                break;
            case Gravity.CENTER_HORIZONTAL:
                drawPoint.x = (bitmapSize.width() - bitmap.getWidth()) / 2;
                break;
            case Gravity.RIGHT:
                drawPoint.x = bitmapSize.width() - bitmap.getWidth();
                break;
            }

            canvas.drawBitmap(bitmap, drawPoint.x, drawPoint.y, null);
            //次の描画Y位置
            drawPoint.y += bitmap.getHeight();

            // The line bitmap is already drawn into result, so it is recycled here to free its
            // pixels.
            bitmap.recycle();
        }
        return result;
    }

    /**
     * ファイナライズ
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Only logs the class name when the object is collected.
        GlUtils.logNotice(this.getClass().getSimpleName());
    }
}
