/*
 * Stand-in for the GL wallpaper engine library (a GL renderer host that no registry serves).
 * It only lets the project's wallpaper run. Its engine has no GL thread or context of its own:
 * the renderer's surface callbacks and each frame run on the thread that calls the engine's
 * surface callbacks, and visibility calls onResume or onPause.
 */
package net.rbgrn.android.glwallpaperservice;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public abstract class GLWallpaperService extends WallpaperService {

    public class GLEngine extends Engine {

        private GLSurfaceView.Renderer renderer;

        public void setRenderer(GLSurfaceView.Renderer renderer) {
            this.renderer = renderer;
        }

        /** Frames are drawn only from the surface callbacks here. */
        public void setRenderMode(int renderMode) {
        }

        public void onResume() {
        }

        public void onPause() {
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                onResume();
            } else {
                onPause();
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            // The renderer gets null GL10 and EGLConfig arguments here and in later callbacks,
            // unlike the library, which passes those of its own GL context.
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
}
