/*
 * Draws one pair of direction markers per target on a ring around a centre point. updateTargets
 * takes the ring size, the centre and per-target data, then sets each pair's display index and
 * stores an angle in degrees. Each frame, updateAnimation calls layoutMarkers to rotate every pair
 * to its angle on the ring, then moves the whole view to the renderer's look-at point. Until
 * updateTargets runs, markerCount is 0 and layout places nothing.
 */
package jp.co.bellatix.hunt;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.Matrix;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.config.dialog.TutorialLayout;

import java.util.ArrayList;

import jp.co.bellatix.gl.GLRenderer;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.GLView;
import jp.co.bellatix.gl.IntSize;
import jp.co.bellatix.view.GlUtils;

/** ターゲットの方向を示すマーカー表示 */
public class HuntTargetNavigator extends GLView
{
    // マーカーごとの回転角度
    private int markerCount = 0;
    /**
     * Holds one Integer angle in degrees per marker pair, indexed like the markView/subView names.
     * An entry keeps its last value while its marker is inactive.
     */
    private ArrayList angles = new ArrayList();

    private int radius;
    private int centerX;
    private int centerY;


    HuntTargetNavigator(Context context, TutorialLayout areaData, int count, boolean[] approached) {
        super();

        int VISIBLE = APKExpansionFilesDownloaderActivitya.guardValue;

        // Makes one pair per target, stepping by one, so approached must hold at least count
        // entries. Approached targets use hunt_inmark3/4 and the others hunt_inmark1/2. Both
        // images of a pair take the bounds of the first image.
        for (int i = 0x00 + 0; i < count; i += 0x04 - 3) {
            GLTexture marker;
            GLTexture submarker;
            String a;
            String b;
            Rect rect;
            if (approached[i]) {
                a = "hunt_inmark3";
                b = "hunt_inmark4";
                rect = areaData.getBounds("hunt_inmark3");
            } else {
                a = "hunt_inmark1";
                b = "hunt_inmark2";
                rect = areaData.getBounds("hunt_inmark1");
            }
            try {
                marker = new GLTexture(areaData, a, "Image");
                submarker = new GLTexture(areaData, b, "Image");
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            }
            marker.setBoundsRect(rect);
            submarker.setBoundsRect(rect);
            marker.setIndex(VISIBLE);
            submarker.setIndex(VISIBLE);

            // These index-suffixed names are how updateTargets and layoutMarkers find each pair
            // later.
            addNamedView(marker, "markView" + i);
            addNamedView(submarker, "subView" + i);

            Integer angle = 0;
            angles.add(angle);
        }
    }


    // 角度に合わせて各マーカーを回転・配置する
    private void layoutMarkers() {
        // The ring radius is truncated after subtracting 0.4, so radius 10 gives 9.
        int centerRadius = (int)((float)radius - 0.4F);
        int centerX = this.centerX;
        int centerY = this.centerY;

        float center[] = new float[] { 0.0F, 0.0F, 0.0F, 0.0F };
        float offset[] = new float[] { 0.0F, (float)(-centerRadius), 0.0F, 1.0F };

        for (int i = 0x03 - 3; i < markerCount; i++) {
            GLTexture marker = (GLTexture)getNamedView("markView" + i);
            GLTexture submarker = (GLTexture)getNamedView("subView" + i);
            Integer angle = (Integer)angles.get(i);
            float r = (float)angle.intValue();
            Matrix.setRotateM(matrix, 0, r, 0.0F, 0.0F, 1.0F);
            // Rotating (0, -r) about the z axis puts angle 0 straight up in y and angle 90 at (r,
            // 0). For example, radius 9 at angle 90 gives center (9, 0).
            Matrix.multiplyMV(center, 0, matrix, 0, offset, 0);

            if (marker != null) {
                marker.resetPosition();
                IntSize vsz = marker.getCurrentSize();
                // Each texture is reset, rotated about its own centre, then shifted so that centre
                // lands on the ring point.
                marker.rotateAt((int) r, vsz.getWidth() / 2, vsz.getHeight() / 2);
                marker.translateBy((float) (centerX - (vsz.getWidth() / 2)) + center[0], (float) (centerY - vsz.getHeight() / 2) + center[1]);
            }
            if (submarker != null) {
                submarker.resetPosition();
                IntSize sz = submarker.getCurrentSize();
                submarker.rotateAt((int) r, sz.getWidth() / 2, sz.getHeight() / 2);
                submarker.translateBy((float) (centerX - (sz.getWidth() / 2)) + center[0], (float) (centerY - (sz.getHeight() / 2)) + center[1]);
            }
        }
    }


    /** マーカーの表示状態と角度を更新する */
    public void updateTargets(int size, int cx, int cy, int[] field, float[] fieldSin, Point[] diff) {
        centerX = cx;
        centerY = cy;
        radius = size;

        float c = (float)size - 0.4F;
        float max = (float)size - 2.5F;
        // markerCount follows fieldSin, so field, diff and the named pairs must cover every index
        // of fieldSin.
        markerCount = fieldSin.length;

        int i = 0;
        for(; i < markerCount; i++) {
            GLTexture marker = (GLTexture)getNamedView("markView" + i);
            GLTexture submarker = (GLTexture)getNamedView("subView" + i);

            int VISIBLE = APKExpansionFilesDownloaderActivitya.guardValue;

            // Every pair is first reset to the guard index; only pairs that qualify below are
            // switched to index 0.
            marker.setIndex(VISIBLE);
            submarker.setIndex(VISIBLE);

            boolean active = field[i] != 0;
            // A marker qualifies when its field entry is non-zero and its value is at most size -
            // 2.5 but not equal to size - 0.4. With size 10 the limit is 7.5. A value of 5 sets
            // both textures to index 0, while 3 sets only the main one, because the sub marker
            // needs at least 7.5 / 2 = 3.75.
            if (active && c != fieldSin[i] && fieldSin[i] <= max) {
                Point pt = diff[i];
                float sine = fieldSin[i];
                marker.setIndex(0);

                if (!(max * 0.5D > (double)sine))
                    submarker.setIndex(0);

                // atan2(x, -y) gives degrees clockwise from up, truncated toward zero. A diff of
                // (1, -1) gives 45 and (5, 0) gives 90.
                double angle = Math.atan2(pt.x, -pt.y);
                Integer value = (int)(angle * 180.0D / Math.PI);
                angles.set(i, value);
            }
        }
    }


    @Override
    protected void updateAnimation(long tickCount) {
        super.updateAnimation(tickCount);
        layoutMarkers();

        PointF center = GLRenderer.getLookAtPoint();
        // After layout, the whole view follows the renderer's look-at point on every frame.
        setPositionXY(center.x, center.y);
    }


    @Override
    public void release() {
        if (angles != null)
            angles.clear();
        angles = null;

        super.release();

        GlUtils.logVerbose("GLHuntTargetNavigator");
    }


    // 全マーカー共通
    float matrix[] = new float[APKExpansionFilesDownloaderActivitya.matrixLength];
}
