/*
 * GL surface view that hosts a BookLayer renderer. shouldRegister returns false and release
 * disposes the surface. The static block runs the shared init when the class loads.
 */
package jp.co.bellatix.bookcard;

import android.content.Context;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import jp.co.bellatix.gl.BasicGLSurfaceView;
import jp.co.bellatix.gl.GLRenderer;
import jp.co.bellatix.gl.Updatable;

/**
 * 図鑑のカードページを表示するGLView
 */
final class BookPageView extends BasicGLSurfaceView
    implements Updatable {
  static {
    APKExpansionFilesDownloaderActivitya.init();
  }

  public BookPageView(Context ctx, GLRenderer renderer)
  {
    super(ctx, renderer);
  }

  @Override
  public boolean shouldRegister() {
    return false;
  }

  @Override
  public void release() {
    dispose();
  }
}
