package org.peldelia.momona.view.service;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import net.rbgrn.android.glwallpaperservice.j;

import org.peldelia.momona.live2d.Live2DModelManager;

class Live2DEngine extends net.rbgrn.android.glwallpaperservice.j
{
    final LiveWallpaperService service;
    public Live2DEngine(LiveWallpaperService service, Context context) {
        super(service);
        this.service = service;
        model = new Live2DModelManager(context);
        gestureDetector = new GestureDetector(context, gestureListener);
        setTouchEventsEnabled(true);
        a(model);
        // continuous rendering
        a(1);
    }

    /**
     * Model data
     */
    Live2DModelManager model = null;




    @Override
    public void a() {
        super.a();
        model.load();
    }

    public void changeBackground(String path, boolean custom) {
        Live2DModelManager.changeBackground(path, custom);
    }

    public void setTouchEnabled(boolean cantouch) {
        model.setTouchEnabled(cantouch);
    }

    @Override
    public void b() {
        super.b();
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
        model.handleTouch(event);
        gestureDetector.onTouchEvent(event);
    }

    private GestureDetector gestureDetector = null;

    private final GestureDetector.SimpleOnGestureListener gestureListener = new TouchGestureListener(this);
}
