/*
 * Stand-in for the render thread of android.opengl.GLSurfaceView, which under Robolectric never
 * gets a surface and so never calls its Renderer: a Robolectric shadow (listed in
 * robolectric.properties, in place of Robolectric's own GLSurfaceView shadow) that plays the render
 * thread on the main looper, so each GL screen's own frame logic runs. GL calls stay no-ops (GLES20
 * does nothing under Robolectric); the renderer gets null for its GL10 and EGLConfig.
 * - queueEvent() runnables run on the main looper in order, before the next frame, as the render
 *   thread runs them (also while paused or without a surface).
 * - Once setRenderer() was called and the view is attached, shown and laid out with a size, the
 *   renderer gets onSurfaceCreated, then onSurfaceChanged with the view's size (again whenever it
 *   changes), then onDrawFrame: every 16 ms of the main looper's clock in RENDERMODE_CONTINUOUSLY
 *   (the default), once per requestRender() in RENDERMODE_WHEN_DIRTY.
 * - onPause() stops the frames and drops the "GL context" (as GLSurfaceView does unless told to
 *   preserve it), so onResume() brings onSurfaceCreated and onSurfaceChanged again; detaching the
 *   view drops it too, with the events still queued (the render thread ends; a new one starts
 *   with the next attach).
 */
package standin.gl;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
    private static final long FRAME_MS = 16;

    @RealObject
    private GLSurfaceView glView;
    private GLSurfaceView.Renderer renderer;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private final ArrayList<Runnable> events = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = this::runFrame;
    private boolean paused;
    private boolean created;
    private boolean detached;
    private boolean drawRequested = true;
    private int width;
    private int height;

    /**
     * GLSurfaceView throws IllegalStateException when setRenderer is called a second time; this
     * shadow takes the new renderer and adds another pair of listeners on every call.
     */
    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        glView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                detached = false;
                schedule(0);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                created = false;
                detached = true;
                synchronized (events) {
                    events.clear();
                }
            }
        });
        glView.addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) -> schedule(0));
        schedule(0);
    }

    /**
     * GLSurfaceView rejects a mode other than RENDERMODE_WHEN_DIRTY or RENDERMODE_CONTINUOUSLY
     * with IllegalArgumentException; this shadow stores any value, and runFrame then treats an
     * unknown mode like RENDERMODE_WHEN_DIRTY, so it draws only on request.
     */
    @Implementation
    protected void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        schedule(0);
    }

    @Implementation
    protected int getRenderMode() {
        return renderMode;
    }

    @Implementation
    protected void requestRender() {
        drawRequested = true;
        schedule(0);
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        if (r == null) throw new IllegalArgumentException("r must not be null");
        synchronized (events) {
            if (!detached) events.add(r);
        }
        schedule(0);
    }

    @Implementation
    protected void onPause() {
        paused = true;
        created = false;
    }

    @Implementation
    protected void onResume() {
        paused = false;
        drawRequested = true;
        schedule(0);
    }

    private void schedule(long delay) {
        handler.removeCallbacks(frame);
        handler.postDelayed(frame, delay);
    }

    private void runFrame() {
        while (true) {
            Runnable event;
            synchronized (events) {
                if (events.isEmpty()) break;
                event = events.remove(0);
            }
            event.run();
        }
        if (renderer == null || paused || !glView.isAttachedToWindow()) return;
        if (glView.isShown() && glView.getWidth() > 0 && glView.getHeight() > 0) {
            if (!created) {
                created = true;
                width = 0;
                height = 0;
                renderer.onSurfaceCreated(null, null);
            }
            if (glView.getWidth() != width || glView.getHeight() != height) {
                width = glView.getWidth();
                height = glView.getHeight();
                renderer.onSurfaceChanged(null, width, height);
                drawRequested = true;
            }
            if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY || drawRequested) {
                drawRequested = false;
                renderer.onDrawFrame(null);
            }
        }
        if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) schedule(FRAME_MS);
    }
}
