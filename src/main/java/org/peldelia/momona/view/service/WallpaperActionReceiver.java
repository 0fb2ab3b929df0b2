/*
 * Turns the four wallpaper broadcasts into calls on the service's current engine, each paired with
 * a short toast. The receiver is registered only after onCreateEngine has stored the engine, so
 * live2DEngine is set whenever a broadcast arrives.
 */
package org.peldelia.momona.view.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.peldelia.momona.util.ToastUtil;
import org.sorce.momona.R;

class WallpaperActionReceiver extends BroadcastReceiver {
    WallpaperActionReceiver(LiveWallpaperService service) {
        this.service = service;
    }

    final LiveWallpaperService service;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(service.TAG, intent.getAction());
        if (intent.getAction().equals("org.peldelia.action.changemodel")) {
            ToastUtil.show(service, R.string.changed, 0);
            // If the "lang" extra is missing, language 0 is used.
            service.live2DEngine.changeLanguage(intent.getIntExtra("lang", 0));
        } else if (intent.getAction().equals("org.peldelia.action.changetouch")) {
            // If the extra is missing, touch stays enabled.
            final boolean cantouch = intent.getBooleanExtra("cantouch", true);
            if (cantouch) {
                ToastUtil.show(service, R.string.touch_on, 0);
            } else {
                ToastUtil.show(service, R.string.touch_off, 0);
            }
            service.live2DEngine.setTouchEnabled(cantouch);
        } else if (intent.getAction().equals("org.peldelia.action.changebg")) {
            final String bgPath = intent.getStringExtra("bgPath");
            // bgPath is null when absent and is passed on unchanged; customBg defaults to false.
            boolean customBg = intent.getBooleanExtra("customBg", false);
            service.live2DEngine.changeBackground(bgPath, customBg);
            ToastUtil.show(service, R.string.theme_success, 0);
        } else if (intent.getAction().equals("org.peldelia.action.resetpos")) {
            service.live2DEngine.resetPosition();
            ToastUtil.show(service, R.string.reset_pos_success, 0);
        }
    }
}
