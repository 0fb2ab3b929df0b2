/*
 * Wraps a GL wallpaper engine around a Live2DModelManager, which also serves as its renderer, and
 * forwards lifecycle, touch and settings calls to that model. onResume loads the model, onPause
 * pauses it, and onDestroy releases it and sets it to null. The other forwarding methods assume
 * the model is still set.
 */
package org.peldelia.momona.view.service;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

import org.peldelia.momona.live2d.Live2DModelManager;

class Live2DEngine extends GLWallpaperService.GLEngine
{
    final LiveWallpaperService service;
    public Live2DEngine(LiveWallpaperService service, Context context) {
        // GLEngine is an inner class of GLWallpaperService, so this qualified call binds the
        // engine to this service instance and must run first.
        service.super();
        this.service = service;
        // The null initializer of model runs right after super() and before this line, so this
        // assignment is the one that stands.
        model = new Live2DModelManager(context);
        // gestureListener is already set here because field initializers run before the
        // constructor body.
        gestureDetector = new GestureDetector(context, gestureListener);
        setTouchEventsEnabled(true);
        setRenderer(model);
        // continuous rendering
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    /**
     * Model data
     */
    Live2DModelManager model = null;




    @Override
    public void onResume() {
        super.onResume();
        model.load();
    }

    public void changeBackground(String path, boolean custom) {
        // This is a static call, so the change is not tied to this engine's model instance.
        Live2DModelManager.changeBackground(path, custom);
    }

    public void setTouchEnabled(boolean cantouch) {
        model.setTouchEnabled(cantouch);
    }

    @Override
    public void onPause() {
        super.onPause();
        model.pause();
    }

    public void changeLanguage(int language) {
        model.changeLanguage(language);
    }

    public void resetPosition() {
        model.resetPosition();
    }

    public void reloadModel() {
        model.reloadModel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Release active models
        if (model != null) {
            model.release();
        }
        model = null;
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // The model sees every raw event before the gesture detector gets it.
        model.handleTouch(event);
        gestureDetector.onTouchEvent(event);
    }

    private GestureDetector gestureDetector = null;

    private final GestureDetector.SimpleOnGestureListener gestureListener = new TouchGestureListener(this);
}
