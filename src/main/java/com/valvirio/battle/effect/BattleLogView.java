/*
 * Shows a scrolling battle log. Text is split into lines, and each line is drawn into one of six
 * reusable BattleTextLine slots kept as a ring. Each frame, updateAnimation moves the next filled
 * slot into a clipped container sprite. Once the container holds more rows than visibleLines,
 * every frame lifts all rows by part of a row height. A row whose bottom reaches zero is cleared
 * and detached, which frees its slot so addLine can write into it again. release frees the slots
 * and the container.
 */
package com.valvirio.battle.effect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.gl.BitmapTexture;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.GLView;
import jp.co.bellatix.view.GlUtils;

public class BattleLogView extends GLTexture { 

    public static final int dimColor = Color.argb(APKExpansionFilesDownloaderActivitya.LOG_COLOR_BASE, APKExpansionFilesDownloaderActivitya.LOG_COLOR_TINT, APKExpansionFilesDownloaderActivitya.LOG_COLOR_TINT, APKExpansionFilesDownloaderActivitya.LOG_COLOR_BASE);
    public static final int highlightColor = Color.argb(APKExpansionFilesDownloaderActivitya.LOG_COLOR_BASE, APKExpansionFilesDownloaderActivitya.LOG_COLOR_BASE, APKExpansionFilesDownloaderActivitya.LOG_COLOR_TINT, APKExpansionFilesDownloaderActivitya.LOG_COLOR_TINT);
    private static final String TAG = BattleLogView.class.getSimpleName();
    /**
     * Single-pixel container that holds the visible rows; its scissor clips rows as they scroll
     * out of the inner rect.
     */
    private BitmapTexture sprite;
    /**
     * Ring index of the next slot updateAnimation will show; it wraps from 5 back to 0.
     */
    private int currentLine;
    /**
     * Rows shown before scrolling starts: 4 on large screens, otherwise 3.
     */
    private int visibleLines;
    /**
     * Six BattleTextLine slots used as a ring; a slot counts as free while its text is empty.
     */
    private ArrayList lines;
    private Paint paint;
    private int tagColor = -1;
    private float lineHeight;
    /**
     * Divisor for the per-frame scroll step: with 3, a row 30 pixels high moves up ceil(30 / 3) =
     * 10 pixels per frame.
     */
    private float lineSpacing;
    /**
     * Only y is written: the first row's top after the latest scroll step.
     */
    private Point offset;

    public BattleLogView(Context context, Rect rect)
    {
        super(new Rect(0, 0, 0, 0));
        offset = new Point(0, 0);
        lineSpacing = 3F;
        currentLine = 0;
        paint = new Paint();
        visibleLines = 0;
        visibleLines = !RootViewController.isLargeScreen() ? 3 : 4;
        loadFile("battle_log.png", rect);
        setBoundsRect(rect);
        // Example: a rect 140 high gives margin 20, so the inner rect starts at (20, 20) and is 10
        // narrower and 4 shorter than rect.
        int margin = rect.height() / 7;
        Rect innerRect = new Rect();
        innerRect.left = margin;
        innerRect.top = margin;
        innerRect.right = (int)((float)innerRect.left + (float)rect.width() - (float)margin * 0.5F);
        innerRect.bottom = (int)((float)innerRect.top + (float)rect.height() - (float)margin * 0.2F);
        // Rows share the height left after taking away 1.2 margins: (140 - 4 - 20) / 4 = 29 on a
        // large screen, with text size 0.533 of that, about 15.5.
        lineHeight = ((float)rect.height() - (float)margin * 0.2F - (float)margin) / (float)visibleLines;
        paint.setTextSize(lineHeight * 0.533F);
        try
        {
            sprite = new BitmapTexture(GlUtils.createSinglePixelBitmap(0), true);
        }
        catch(Exception exception)
        {
            GlUtils.logError(TAG, exception);
        }
        sprite.setBoundsRect(innerRect);
        // The scissor uses rect's origin plus the inner rect's offset, so it covers the inner area
        // in the parent's coordinates.
        sprite.setScissor(rect.left + innerRect.left, rect.top + innerRect.top, innerRect.width(), innerRect.height());
        addView2(sprite);
        lines = new ArrayList();
        for(int j = 0; j < 6; j++)
        {
            BattleTextLine line = new BattleTextLine(context);
            line.setScreenSize(sprite.getBoundsRect().width(), (int)Math.ceil(lineHeight));
            // 19 is CENTER_VERTICAL | LEFT in android.view.Gravity, so each row's text is
            // vertically centred and left aligned within the row.
            line.setGravity(19);
            lines.add(line);
        }

    }

    public void setTagColor(int color)
    {
        tagColor = color;
    }

    @Override
    protected void updateAnimation(long time)
    {
        int index = 0;
        super.updateAnimation(time);
        int i = 0;
        if(sprite.getViewCount() > 0)
        {
            BattleTextLine firstLine = (BattleTextLine)sprite.getViewAt(0);
            Rect firstBounds = firstLine.getBoundsRect();
            if(firstBounds.bottom <= 0)
            {
                firstLine.setText("", null);
                // i is the overshoot past zero, so the next row is put back at zero: a removed row
                // with bottom -3 gives i = 3, and the new first row's top of -3 becomes 0.
                i = -firstBounds.bottom;
                sprite.removeView(firstLine);
            }
        }
        // At most one slot is added per frame, and only while the container holds no more than
        // visibleLines rows, so it can hold one extra row that scrolls in. An empty slot stops the
        // advance, which keeps lines in ring order.
        if(sprite.getViewCount() <= visibleLines && currentLine != lines.size() && lines.get(currentLine) != null)
        {
            BattleTextLine nextLine = (BattleTextLine)lines.get(currentLine);
            if(!nextLine.isEmpty())
            {
                sprite.addView2(nextLine);
                currentLine = currentLine + 1;
                if(currentLine == 6)
                    currentLine = 0;
            }
        }
        // Rows are restacked every frame from the first row's position, each placed right under
        // the previous one by its bounds height.
        if(sprite.getViewCount() > 0)
        {
            Rect rect = ((GLView)sprite.getViewAt(0)).getBoundsRect();
            int j = rect.left;
            int k = rect.top + i;
            // Example: 5 rows 30 high with visibleLines 4 lift by 10 per frame. After three frames
            // the first row's bottom is 0, and the next call removes it.
            if(sprite.getViewCount() > visibleLines)
            {
                k -= (int)Math.ceil((float)rect.height() / lineSpacing);
                offset.y = k;
            }
            for(; index < sprite.getViewCount(); index++)
            {
                GLView child = (GLView)sprite.getViewAt(index);
                child.setPositionXY(j, k);
                k = child.getBoundsRect().height() + k;
            }

        }
    }

    /**
     * Each pass looks for CRLF anywhere in the text, then LF, then CR, so the separator is picked
     * by that priority rather than by position. A null argument does nothing, and a trailing
     * separator ends with addLine(""), which adds no runs.
     */
    public void appendText(String text) {
        if (text != null) {
            boolean flag = true;
            while (flag) {
                String s = "\r\n";

                int index = text.indexOf("\r\n");
                if (index < 0) {
                    s = "\n";
                    index = text.indexOf("\n");
                }
                if (index < 0) {
                    s = "\r";
                    index = text.indexOf("\r");
                }
                if (index < 0) {
                    addLine(text);
                    flag = false;
                } else {
                    addLine(text.substring(0, index));
                    text = text.substring(index + s.length());
                }
            }
        }
    }

    /**
     * Writes into the current ring slot, or the next slot when the current one holds a line. Text
     * inside <color>...</color> is drawn in tagColor and all other text in white (-1).
     */
    public void addLine(String text)
    {
        // If the current slot holds text, up to five following slots are checked in ring order;
        // with currentLine 4 that is 5, 0, 1, 2, 3. If all are filled, the runs are appended to
        // the last slot checked.
        BattleTextLine line = (BattleTextLine)lines.get(currentLine);
        if(!line.getText().isEmpty())
        {
            int i = currentLine + 1;
            if(i >= 6)
                i = 0;
            line = (BattleTextLine)lines.get(i);
            for(int n = 1; n < 5 && !line.getText().isEmpty(); n++)
            {
                i = i + 1;
                if(i >= 6)
                    i = 0;
                line = (BattleTextLine)lines.get(i);
            }
        }
        do
        {
            if(text.length() > 0)
            {
                String openTag = "<color>";
                String closeTag = "</color>";
                // Trace: for "Hit <color>Slime</color> for 5", "Hit " is plain, j = 4, k = 16 and
                // "Slime" takes tagColor. The loop then continues on " for 5", which has no tag
                // and is added plain.
                int j = text.indexOf(openTag);
                if(j < 0)
                {
                    paint.setColor(-1);
                    line.addRun(text, paint);
                    break;
                }
                GlUtils.logInfo(TAG, (new StringBuilder("colorTag")).append(text).toString());
                // Text before the tag is added with a null paint, so it is drawn with the line's
                // default paint.
                if(j > 0)
                {
                    paint.setColor(-1);
                    line.addText(text.substring(0, j));
                }
                int k = text.indexOf(closeTag);
                // An unclosed tag colours everything after it.
                if(k < 0)
                    k = text.length();
                paint.setColor(tagColor);
                line.addRun(text.substring(j + openTag.length(), k), paint);
                // The loop stops when nothing follows the closing tag; otherwise it parses the
                // remainder.
                if(text.length() <= closeTag.length() + k)
                    break;
                text = text.substring(k + closeTag.length());
                continue;
            }
            break;
        }
        while(true);
        // The slot's bitmap is rendered here; the slot only appears later, when updateAnimation
        // reaches it.
        line.rebuild();
    }

    @Override
    public void release()
    {
        super.release();
        paint = null;
        // Each slot is unregistered and its bitmap freed by destroy before its texture is
        // released. The fields are set to null, so a second release skips them.
        if(lines != null)
        {
            for(Iterator iterator = lines.iterator(); iterator.hasNext();)
            {
                BattleTextLine line = (BattleTextLine)iterator.next();
                line.destroy();
                line.release();
            }

            lines.clear();
            lines = null;
        }
        if(sprite != null)
        {
            sprite.release();
            sprite = null;
        }
    }

}
