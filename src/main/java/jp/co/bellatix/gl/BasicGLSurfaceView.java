package jp.co.bellatix.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityConfig;

import jp.co.bellatix.view.GlUtils;

public class BasicGLSurfaceView extends GLSurfaceView {

	static {
		// Runs once when the class loads, so the config sizes read in the constructor are set
		// before first use.
		APKExpansionFilesDownloaderActivityConfig.init();
	}


	/**
	 * 最後に作成されたレンダラー
	 */
	private static GLRenderer lastCreatedRenderer = null;

	/**
	 * 最後に作成されたレンダラーを返す
	 *
	 * @return 最後に作成されたレンダラーが返される
	 */
	public static synchronized GLRenderer getLastCreatedGLRenderer() {
		return lastCreatedRenderer;
	}

	/**
	 * 生成されたレンダラーを設定する
	 *
	 * @param render レンダラーモジュール
	 */
	public synchronized void setGLRenderer(GLRenderer render) {
		this.renderer = render;
		// Static and shared by every view; getLastCreatedGLRenderer returns whichever view set it
		// last.
		lastCreatedRenderer = render;
	}

	/**
	 * このビューをGLSurfaceViewListに登録するかどうかを返す。
	 *
	 * @return true:登録する, false:登録しない
	 */
	public boolean shouldRegister() {
		return true;
	}

	/**
	 * コンストラクタ。例外が発生したときはログに出力します。
	 *
	 * @param context Androidアプリケーションのコンテキスト
	 */
	public BasicGLSurfaceView(Context context, GLRenderer aRenderer) {

		super(context);
		try {
			// Requests an OpenGL ES 2.0 context; this must come before setRenderer.
			setEGLContextClientVersion(2);
			setEGLConfigChooser(APKExpansionFilesDownloaderActivityConfig.colorSize, APKExpansionFilesDownloaderActivityConfig.colorSize, APKExpansionFilesDownloaderActivityConfig.colorSize, APKExpansionFilesDownloaderActivityConfig.colorSize, APKExpansionFilesDownloaderActivityConfig.depthSize, APKExpansionFilesDownloaderActivityConfig.colorSize);

			// Checks and logs every GL call, which slows rendering.
			setDebugFlags(DEBUG_CHECK_GL_ERROR | DEBUG_LOG_GL_CALLS);
	
		    setRenderer(aRenderer);
		    
		    // A translucent surface lets views behind the GL surface show through.
		    this.getHolder().setFormat(android.graphics.PixelFormat.TRANSLUCENT);
			
		    if(shouldRegister()) GLSurfaceViewList.getInstance().addView(this);
		}catch(Exception e){
			GlUtils.logError("BasicGLSurfaceView", e);
		}
	}
	
	public void dispose(){
		if(shouldRegister()) GLSurfaceViewList.getInstance().removeView(this);
		
		if(renderer != null){
			// Releases the renderer before the static reference is compared below.
			renderer.release();
		}
		
		// Cleared only when the last created renderer is this view's own.
		if(BasicGLSurfaceView.lastCreatedRenderer == renderer){
			BasicGLSurfaceView.lastCreatedRenderer = null;
		}
		renderer = null;
		
		GlUtils.logInfo("BasicGLSurfaceView", "dealloc is called.");
	}

	GLRenderer renderer = null;

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/*(非 Javadoc)
	 * @see android.opengl.GLSurfaceView#setRenderer(android.opengl.GLSurfaceView.Renderer)
	 */
	@Override
	public void setRenderer(Renderer renderer) {
		setGLRenderer((GLRenderer) renderer);
		// Records the renderer before GLSurfaceView starts its render thread with it.
		super.setRenderer(renderer);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent e) {
		// Touch handling runs on the GL thread; the touch is reported as consumed, so the moves and
		// the release of the same gesture reach this view too.
		queueEvent(new TouchEventTask(this, e));
		return true;
	}



	/**
	 * 
	 * 生成したレンダラーを返す
	 * 
	 * @return 生成したレンダラーが返される
	 */
	public synchronized GLRenderer getGLRenderer() {
		return renderer;
	}
}
