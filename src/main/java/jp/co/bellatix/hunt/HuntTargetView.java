/*
 * Loads and owns the images for the hunt target. load reads the i_hunt_area.csv layout and puts
 * named images, with their rectangles, into imageMap and rectMap. It also fills index-aligned
 * lists of frozen part images and rectangles, and builds a table of silhouette textures by size
 * and step. Other classes read these through the getters. The constructor only allocates the
 * collections, so load must run before anything is read, and release disposes the textures and
 * empties the collections.
 */
package jp.co.bellatix.hunt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.TutorialLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import jp.co.bellatix.gl.GLRenderer;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.Updatable;
import jp.co.bellatix.view.GlUtils;

/** 討伐ターゲット UI */
class HuntTargetView implements Updatable
{
    public HuntTargetView(GLRenderer renderer) {
        renderer_ = renderer;

        silhouetteRows = new ArrayList();
        imageMap = new HashMap();
        rectMap = new HashMap();
    }


    /** シルエット画像のファイル名。該当する段階がなければ null */
    private String getSilhouetteFileName(int size, int step) {
        // Steps come in groups of four, and size 2 at step 0 gives "hunt_silh2_w8_1.png". Steps
        // 4-7, 12-15, 20-23, 28-31, 40 and above, and negative steps all return null.
        String filename = null;
        switch (step) {
            case 0: filename = String.format("hunt_silh%d_w8_1.png", size); break;
            case 1: filename = String.format("hunt_silh%d_w8_2.png", size); break;
            case 2: filename = String.format("hunt_silh%d_w8_3.png", size); break;
            case 3: filename = String.format("hunt_silh%d_w8_4.png", size); break;

            case 8: filename = String.format("hunt_silh%d_w4_1.png", size); break;
            case 9: filename = String.format("hunt_silh%d_w4_2.png", size); break;
            case 10: filename = String.format("hunt_silh%d_w4_3.png", size); break;
            case 11: filename = String.format("hunt_silh%d_w4_4.png", size); break;

            case 16: filename = String.format("hunt_silh%d_r4_1.png", size); break;
            case 17: filename = String.format("hunt_silh%d_r4_2.png", size); break;
            case 18: filename = String.format("hunt_silh%d_r4_3.png", size); break;
            case 19: filename = String.format("hunt_silh%d_r4_4.png", size); break;

            case 24: filename = String.format("hunt_silh%d_r2_1.png", size); break;
            case 25: filename = String.format("hunt_silh%d_r2_2.png", size); break;
            case 26: filename = String.format("hunt_silh%d_r2_3.png", size); break;
            case 27: filename = String.format("hunt_silh%d_r2_4.png", size); break;

            case 32: filename = String.format("hunt_silh%d_s1_1.png", size); break;
            case 33: filename = String.format("hunt_silh%d_s1_2.png", size); break;
            case 34: filename = String.format("hunt_silh%d_s1_3.png", size); break;
            case 35: filename = String.format("hunt_silh%d_s1_4.png", size); break;

            case 36: filename = String.format("hunt_silh%d_d1_1.png", size); break;
            case 37: filename = String.format("hunt_silh%d_d1_2.png", size); break;
            case 38: filename = String.format("hunt_silh%d_d1_3.png", size); break;
            case 39: filename = String.format("hunt_silh%d_d1_4.png", size); break;
                default: break;
        }
        return filename;
    }


    private TutorialLayout areaData;
    public TutorialLayout getAreaData() { return areaData; }


    // HP周り
    private int hpBarWidth;
    private int hpBarHeight;
    private Rect targetRect;

    /** モンスターのシルエット サイズごと 入れ替え段階ごとの配列 */
    private ArrayList silhouetteRows;
    /**
     * The row index is the size itself, because row 0 is a null placeholder, so size 0 returns
     * null. The row for size 5 is left empty. In other rows, a step returns its slot, which may
     * hold null.
     */
    public GLTexture getSilhouette(int size, int step)
    {
        ArrayList colums = (ArrayList)silhouetteRows.get(size);
        if (colums == null)
            return null;
        return (GLTexture)colums.get(step);
    }


    private GLRenderer renderer_;
    private HashMap imageMap;
    private HashMap rectMap;

    // 凍結パーツの画像と矩形
    private ArrayList partImages;
    private ArrayList partRects;

    /** レイアウトと画像を読み込む */
    public void load(Context context) {
        // PART_CNT bounds both the frozen-part list and the range of silhouette sizes.
        int PART_CNT = APKExpansionFilesDownloaderActivitya.guardValue;
        areaData = new TutorialLayout("i_hunt_area.csv");
        // This rectangle is exposed through getTargetRect and also sets the screen size of every
        // silhouette.
        targetRect = areaData.getBounds("target_view");

        imageMap.put("hunt_silh_frozen", areaData.createGlImage("hunt_silh_frozen"));
        rectMap.put("hunt_silh_frozen", areaData.getBounds("hunt_silh_frozen"));

        imageMap.put("hunt_silh_frozen_tapeff", areaData.createGlImage("hunt_silh_frozen_tapeff"));
        rectMap.put("hunt_silh_frozen_tapeff", areaData.getBounds("hunt_silh_frozen_tapeff"));

        partImages = new ArrayList();
        partRects = new ArrayList();
        // Parts are numbered from 1, so partImages.get(0) holds hunt_silh_frozen_parts1 and
        // partRects lines up with it index by index.
        for (int i = 1; i <= PART_CNT; i++) {
            partImages.add(areaData.createGlImage(String.format("hunt_silh_frozen_parts%d", i)));
            partRects.add(areaData.getBounds(String.format("hunt_silh_frozen_parts%d", i)));
        }

        imageMap.put("target_hp_base2", areaData.createGlImage("target_hp_base2"));
        rectMap.put("target_hp_base2", areaData.getBounds("target_hp_base2"));

        imageMap.put("target_hp_bar", areaData.createGlImage("target_hp_bar"));
        // The bar and hit images use the layout's clip rectangle rather than its bounds.
        rectMap.put("target_hp_bar", areaData.getClipRect("target_hp_bar"));

        imageMap.put("target_hp_hit", areaData.createGlImage("target_hp_hit"));
        rectMap.put("target_hp_hit", areaData.getClipRect("target_hp_hit"));

        hpBarWidth = 266;
        imageMap.put("target_hp_base", areaData.createGlImage("target_hp_base"));
        rectMap.put("target_hp_base", areaData.getBounds("target_hp_base"));

        // put returns the image stored earlier under the same key, and that image is disposed here
        // so only the fresh one stays. The rectangle is replaced with the same clip rectangle.
        GlUtils.disposeIfNotNull((Updatable)imageMap.put("target_hp_bar", areaData.createGlImage("target_hp_bar")));
        rectMap.put("target_hp_bar", areaData.getClipRect("target_hp_bar"));

        GlUtils.disposeIfNotNull((Updatable)imageMap.put("target_hp_hit", areaData.createGlImage("target_hp_hit")));
        rectMap.put("target_hp_hit", areaData.getClipRect("target_hp_hit"));

        hpBarHeight = 134;
        imageMap.put("target_10sec", areaData.createGlImage("target_10sec"));
        rectMap.put("target_10sec", areaData.getBounds("target_10sec"));

        imageMap.put("target_break", areaData.createGlImage("target_break"));
        rectMap.put("target_break", areaData.getBounds("target_break"));

        // This placeholder makes each index of silhouetteRows equal its size, since sizes start at
        // 1.
        silhouetteRows.add(null);

        // All silhouette textures are created between beginOpacityMode and endOpacityMode on the
        // renderer's texture view.
        renderer_.getTextureView().beginOpacityMode();

        for (int size = 1; size <= PART_CNT; size++) {
            ArrayList sizeSteps = new ArrayList();
            for (int step = 0; step < APKExpansionFilesDownloaderActivitya.stepCount; step++) {
                GLTexture texture = null;
                // Size 5 gets no entries at all, so its row stays empty.
                if (size != 0x05) {
                    String filename = getSilhouetteFileName(size, step);
                    if (filename != null) {
                        Bitmap bitmap = DownloadManager.loadBitmap(filename);
                        if (bitmap != null) {
                            GlUtils.logWarn("filename=" + filename + ", bmp=" + bitmap + " w" + bitmap.getWidth() + " h" + bitmap.getHeight());
                            try {
                                texture = new GLTexture(bitmap);
                                // Each silhouette is sized to the target_view rectangle. If the
                                // texture fails to build, the error is logged and the slot stays
                                // null.
                                texture.setScreenSize(targetRect.width(), targetRect.height());
                            } catch (Exception e) {
                                GlUtils.logError(getClass().getSimpleName(), e);
                            }
                        }
                    } else {
                        // 画像のない段階は既に読み込んだものを流用する
                        if (step - 4 >= 0 && step - 4 < sizeSteps.size())
                            texture = (GLTexture)sizeSteps.get(step - 4);
                    }
                    // Slots are added even when null, so positions in a row match step numbers.
                    sizeSteps.add(texture);
                }
            }
            silhouetteRows.add(sizeSteps);
        }

        renderer_.getTextureView().endOpacityMode();
    }


    public Rect getTargetRect() { return targetRect; }


    @Override
    public void release() {
        if (areaData != null)
            areaData.release();
        areaData = null;

        // Each texture is disposed and its slot nulled before the row and then the outer list are
        // cleared.
        int size = silhouetteRows.size();
        for (int i = 0; i < size; i++) {
            ArrayList rows = (ArrayList)silhouetteRows.get(i);
            if (rows != null) {
                int count = rows.size();
                for (int k = 0; k < count; k++) {
                    GlUtils.disposeIfNotNull((Updatable)rows.get(k));
                    rows.set(k, null);
                }
                rows.clear();
                silhouetteRows.set(i, null);
            }
        }
        silhouetteRows.clear();

        for (String key : (Set<String>) imageMap.keySet()) {
            GlUtils.disposeIfNotNull((Updatable)imageMap.get(key));
        }
        imageMap.clear();

        if (partImages != null) {
            for (int i = 0; i < partImages.size(); i++)
                GlUtils.disposeIfNotNull((Updatable)partImages.get(i));
            partImages.clear();
        }

        // put on an existing key does not change the map's structure, so values can be nulled
        // while iterating the key set, before clear.
        Iterator it = rectMap.keySet().iterator();
        while (it.hasNext()) {
            String key = (String)it.next();
            rectMap.put(key, null);
        }
        rectMap.clear();

        // After release the renderer is null, so load needs a new instance.
        renderer_ = null;
    }


    /**
     * These getters hand out the live collections, so callers see release empty them.
     */
    public HashMap getImageMap() { return imageMap; }
    public HashMap getRectMap() { return rectMap; }
    public ArrayList getPartImages() { return partImages; }
    public ArrayList getPartRects() { return partRects; }
}
