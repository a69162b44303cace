package jp.co.bellatix.gl;

import jp.co.bellatix.view.GlUtils;

/**
 * テクスチャサーバーからrestoreを通知されるコンポーネントの基底クラスです。
 * <br>
 */
public abstract class BaseGLComponent extends GLViewGroup implements ChangeListener {
    /**
     * 共有カウント
     */
    private static int sharedCount = 0;
    /**
     * フレームカウント
     */
    protected static int frameCount = 0;
    /**
     * 名前
     */
    protected String name;
    /**
     * 準備が整ったかどうか
     */
    protected boolean ready = false;
    /**
     * インデックス
     */
    protected int index = 0;
    /**
     * アタッチされたシェイダ
     */
    private AbstractGLShader shader = null;
    /**
     * このフラグがfalseなら、release時にシェイダも破棄されます
     */
    private boolean ownShader = true;

    /**
     * コンストラクタ。GLTextureManagerが存在すれば、restoreを通知されるように指定する。
     */
    public BaseGLComponent() {
        // Registration is skipped when there is no root renderer yet; onInit registers again once
        // the view is attached.
        if (getRootView2() != null) {
            GLTextureManager texView = getRootView2().getTextureView();
            if (texView == null) {
                GlUtils.logVerboseWith(getClass().getSimpleName(),
                        "GLTextureServer is null!");
            } else {
                // Registers this component so the texture manager notifies it on restore; release
                // removes it again.
                texView.addRestoreListener(this);
            }
        }
    }

    public static  void resetSharedCount() {
        sharedCount = 0;
    }

    public static  void keepSharedCount() {
        sharedCount++;
    }

    /**
     * フレームの値を取得する
     *
     * @return フレームの値がかえされます
     */
    protected static final int getFrameCount() {
        return frameCount;
    }

    /**
     * フレームカウントをゼロクリアします
     */
    protected static final void resetFrameCount() {
        frameCount = 0;
    }

    /**
     * 指定したフレーム値を設定する
     *
     * @param aCount
     */
    protected static final void setFrameCount(int aCount) {
        frameCount = aCount;
    }

    /**
     * インデックスを返す
     *
     * @return インデックスが返される
     */
    public final int getIndex() {
        return index;
    }

    /**
     * シェイダをアタッチします。
     *
     * @param shader         アタッチするシェイダ
     * @param aShouldKeepFor もし破棄する場合は、aShouldKeepForにfalseすること
     */
    public void attach(AbstractGLShader shader, boolean aShouldKeepFor) {
        // Replaces any previous shader without disposing it.
        this.shader = shader;
        this.ownShader = aShouldKeepFor;
    }

    /**
     * 名前を返す
     *
     * @return 名前
     */
    public String getName2() {
        return name;
    }

    /**
     * コンポーネントの準備が整ったかどうかを返す。
     *
     * @return true:準備が整っていること, false: 準備がされていないとき
     */
    public final boolean isReady() {
        return ready;
    }

    protected AbstractGLShader getShader() {
        return shader;
    }

    @Override
    public void onInit() {
        if (getRootView2() != null && getRootView2().getTextureView() != null) {
            // Like the constructor, this skips registration when there is no texture manager.
            getRootView2().getTextureView().addRestoreListener(this);
        }
    }

    @Override
    public GLRenderer getRootView2() {
        // When the parent chain has no renderer yet (as in a constructor), the renderer most
        // recently set on any BasicGLSurfaceView is returned instead.
        GLRenderer aRootView = super.getRootView2();
        if (aRootView == null) {
            return BasicGLSurfaceView.getLastCreatedGLRenderer();
        } else {
            return aRootView;
        }
    }

    @Override
    public void release() {
        // Unregisters first so no restore notification reaches a component being torn down.
        if (getRootView2() != null && getRootView2().getTextureView() != null) {
            getRootView2().getTextureView().removeRestoreListener(this);
        }

        // The shader is disposed only when it was attached with false as the second argument to
        // attach.
        if (shader != null && !ownShader) {
            shader.dispose();
            shader = null;
        }

        // The base class is released last, after the listener and shader are dealt with.
        super.release();
    }

    /**
     * インデックスを設定する
     *
     * @param aValue
     */
    public final void setIndex(int aValue) {
        index = aValue;
    }

    /**
     * 名前をつける事ができます。
     *
     * @param aName
     */
    public void setName(String aName) {
        name = aName;
    }
}
