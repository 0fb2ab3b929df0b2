/*
 * Stand-in for the GL wallpaper engine library's engine. It has no GL thread or context of its
 * own: the renderer's surface callbacks and each frame run on the thread that calls the engine's
 * surface callbacks, and visibility calls a() (resume) or b() (pause).
 */
package net.rbgrn.android.glwallpaperservice;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

public class j extends GLWallpaperService.Engine {

    private GLSurfaceView.Renderer renderer;

    public j(GLWallpaperService service) {
        service.super();
    }

    /** Sets the renderer. */
    public void a(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    /** Sets the render mode; frames are drawn only from the surface callbacks here. */
    public void a(int renderMode) {
    }

    /** Resume. */
    public void a() {
    }

    /** Pause. */
    public void b() {
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            a();
        } else {
            b();
        }
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder holder) {
        renderer.onSurfaceCreated(null, null);
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        renderer.onSurfaceChanged(null, width, height);
        renderer.onDrawFrame(null);
    }

    @Override
    public void onSurfaceRedrawNeeded(SurfaceHolder holder) {
        renderer.onDrawFrame(null);
    }
}
