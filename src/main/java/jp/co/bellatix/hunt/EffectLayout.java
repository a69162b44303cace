/*
 * Plays the hunt effect sequence on a layout: an area-name view over the loaded background with a
 * fade view on top, then a finish effect, then a result effect. Each effect view reports back
 * through onComplete with a control id, and that id decides what is freed and what comes next. All
 * views share one effect data table read from "i_effect.csv". The callback hears onEffectStart
 * when the result effect appears and onEffectEnd when it finishes.
 */
package jp.co.bellatix.hunt;

import android.content.Context;
import android.graphics.Bitmap;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.animation.BaseLayout;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.effect.overlay.AreaNameView;
import com.valvirio.effect.overlay.CompletionListener;
import com.valvirio.effect.overlay.FadeView;
import com.valvirio.effect.overlay.HuntFinishView;
import com.valvirio.effect.overlay.HuntResultView;

import jp.co.bellatix.view.GlUtils;

class EffectLayout extends BaseLayout implements CompletionListener {
    private Bitmap background;
    private EffectCallback callback;
    private TutorialLayout effectData;
    private AreaNameView effectView;
    private FadeView fadeView;
    private HuntFinishView hitEffect;
    private HuntResultView resultEffect;

    static {
        APKExpansionFilesDownloaderActivitya.initialize();
    }

    public EffectLayout(Context context, String bgFileName, EffectCallback cbObj) {
        super(context);
        this.callback = cbObj;
        this.effectData = new TutorialLayout("i_effect.csv");
        this.background = DownloadManager.loadBitmap(bgFileName);
        this.effectView = new AreaNameView(context, this.effectData, this);
        addView(this.effectView);
        // Added after the area-name view, so the fade view is drawn over it.
        this.fadeView = new FadeView(context, this);
        this.fadeView.setBackgroundColor(-16777216);
        addView(this.fadeView);
    }

    @Override // com.valvirio.animation.BaseLayout
    protected void updateLayoutParams() {
    }

    /**
     * Drops every reference. Later onComplete calls then find null fields and skip those steps,
     * except "fadein", which still enables the layout.
     */
    @Override // jp.co.bellatix.gl.Updatable
    public void release() {
        super.release();
        this.callback = null;
        this.effectData = null;
        this.fadeView = null;
        this.hitEffect = null;
        this.effectView = null;
        this.background = null;
        this.resultEffect = null;
        GlUtils.logVerbose("UIEffectLayout");
    }

    @Override // com.valvirio.effect.overlay.CompletionListener
    public void onComplete(String controlResId) {
        if (controlResId != null) {
            if (controlResId.equals("fadein")) {
                setEnabled(true);
            } else if (controlResId.equals("areamame")) {
                // The area-name view and its background bitmap are freed here. After this point
                // startFade would find effectView null, so it has to run before the area-name
                // effect completes.
                if (this.effectView != null) {
                    this.effectView.release();
                    this.effectView = null;
                }
                if (this.background != null && !this.background.isRecycled()) {
                    this.background.recycle();
                    this.background = null;
                }
            } else if (controlResId.equals("huntfinish")) {
                if (this.hitEffect != null) {
                    this.hitEffect.release();
                    this.hitEffect = null;
                }
                if (this.resultEffect != null) {
                    this.resultEffect.release();
                    this.resultEffect = null;
                }
                // A fresh result view is built for each finish event, shown and added, and only
                // then is the callback told the effect started.
                this.resultEffect = new HuntResultView(getContext(), this.effectData, this);
                this.resultEffect.startShow();
                addView(this.resultEffect);
                if (this.callback != null) {
                    this.callback.onEffectStart();
                }
            } else if (controlResId.equals("huntresult")) {
                // The result view is released before onEffectEnd, so the callback runs with no
                // result view held.
                if (this.resultEffect != null) {
                    this.resultEffect.release();
                    this.resultEffect = null;
                }
                if (this.callback != null) {
                    this.callback.onEffectEnd();
                }
            }
        }
    }

    /**
     * Needs the views and background from the constructor. It shows the area name over the
     * background and fades the fade view out over 1000 ms, using the same color value it was
     * filled with.
     */
    public void startFade() {
        this.effectView.show(this.background);
        this.fadeView.startFadeOut(-16777216, 1000L);
    }

    public void showCommonEffect() {
        if (this.hitEffect == null) {
            this.hitEffect = new HuntFinishView(getContext(), this.effectData, this);
        } else {
            // A reused finish view is first detached from its old parent, because Android will not
            // add a view that already has a parent.
            ResourceUtil.removeFromParent(this.hitEffect);
        }
        this.hitEffect.show();
        addView(this.hitEffect);
    }
}
