/*
 * Starts LiveWallpaperService and its Live2DEngine and inspects, through reflection on the
 * engine's Live2DModelManager, which bitmaps are loaded and where the model sits. The bundled
 * images are told apart by the colour at their centre, and NATIVE graphics mode makes getPixel
 * return real pixels. Changes come from the main app's screens or from broadcasts, so tests idle
 * to deliver them. A redraw is requested before the background is checked, because a new
 * background is decoded only when a frame is drawn.
 */
package org.peldelia.momona.view.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.peldelia.momona.AndroidHost.idle;
import static org.peldelia.momona.AndroidHost.openApp;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.widget.GridView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.peldelia.momona.AndroidHost;
import org.peldelia.momona.live2d.Live2DModelManager;
import org.peldelia.momona.util.Settings;
import org.peldelia.momona.view.activity.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.sorce.momona.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperServiceTest {

    // The placeholder art: backgrounds 00, 01 and 02, the models of language 0 and 1.
    private static final int SKY_BLUE = 0xff87ceeb, PINK = 0xffffc0cb, PALE_GREEN = 0xff98fb98, RED = 0xffd03030, PURPLE = 0xff6030c0;

    private LiveWallpaperService service;
    private Live2DEngine engine;

    /** Starts the wallpaper as the system does: the service, its engine, shown on a 480x800 surface. */
    private void startWallpaper() {
        service = Robolectric.setupService(LiveWallpaperService.class);
        // The cast gives access to the engine's model field, the Live2DModelManager that the
        // checks read.
        engine = (Live2DEngine) service.onCreateEngine();
        engine.onVisibilityChanged(true);
        engine.onSurfaceCreated(null);
        engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, 480, 800);
    }

    /**
     * Reads a private field of the manager by name, such as "model", "background" or "modelX";
     * floats come back boxed, so assertions compare them with values like 30f.
     */
    private Object model(String field) throws Exception {
        Field f = Live2DModelManager.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(engine.model);
    }

    /** The colour at the centre of the model's or the background's picture. */
    private int colour(String bitmapField) throws Exception {
        Bitmap bitmap = (Bitmap) model(bitmapField);
        // Only the centre pixel is sampled, so each image must have a distinct colour there.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void touch(Live2DEngine engine, int action, float x, float y) {
        engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void wallpaperStartsFromTheSavedModelAndBackground() throws Exception {
        Settings.setInt("lang", 1);
        Settings.setString("bgPath", "image/bg/01.png");
        Settings.setBoolean("customBg", false);
        startWallpaper();
        // lang 1 gives the purple model, and 01.png gives the pink background.
        assertEquals(PURPLE, colour("model"));
        assertEquals(PINK, colour("background"));

        // The service shows a foreground notification whose intent opens MainActivity.
        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        Intent opens = shadowOf(ongoing.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

        // Pause and resume, reload on a configuration change, release on destroy.
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        Bitmap before = (Bitmap) model("model");
        // assertNotSame shows a fresh bitmap was decoded, and the colour shows it is still the
        // saved language's model.
        service.onConfigurationChanged(new Configuration());
        assertNotSame(before, model("model"));
        assertEquals(PURPLE, colour("model"));
        Bitmap shown = (Bitmap) model("model");
        engine.onDestroy();
        // The bitmap shown before destroy ends up recycled, and the engine drops its manager.
        assertTrue(shown.isRecycled());
        assertNull(engine.model);
    }

    @Test
    public void languageButtonSwitchesTheModel() throws Exception {
        Settings.setInt("lang", 0);
        // The wallpaper is made current first, so the dashboard's button switches the language
        // instead of opening the chooser.
        AndroidHost.setWallpaper();
        startWallpaper();
        assertEquals(RED, colour("model"));
        MainActivity activity = openApp();
        activity.findViewById(R.id.change_button).performClick();
        // idle runs the click's posted work, which reaches the running engine.
        idle();
        assertEquals(PURPLE, colour("model"));
        assertEquals(1, Settings.getInt("lang", 0));
        assertEquals(activity.getString(R.string.changed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void touchSwitchTurnsDraggingOnAndOff() throws Exception {
        Settings.setBoolean("canTouch", true);
        AndroidHost.setWallpaper();
        startWallpaper();
        MainActivity activity = openApp();
        // Showing the saved state sends nothing.
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());

        touch(engine, MotionEvent.ACTION_DOWN, 100, 100);
        touch(engine, MotionEvent.ACTION_MOVE, 130, 150);
        // DOWN at (100,100) then MOVE to (130,150) gives an offset of 30 and 50.
        assertEquals(30f, model("modelX"));
        assertEquals(50f, model("modelY"));

        ((SwitchButton) activity.findViewById(R.id.touch_switch)).performClick();
        idle();
        assertEquals(activity.getString(R.string.touch_off), ShadowToast.getTextOfLatestToast());
        assertEquals(false, Settings.getBoolean("canTouch", true));
        // While touch is off, these events are dropped, the last point included, so modelX stays
        // 30.
        touch(engine, MotionEvent.ACTION_DOWN, 100, 100);
        touch(engine, MotionEvent.ACTION_MOVE, 200, 200);
        assertEquals(30f, model("modelX"));

        ((SwitchButton) activity.findViewById(R.id.touch_switch)).performClick();
        idle();
        assertEquals(activity.getString(R.string.touch_on), ShadowToast.getTextOfLatestToast());
        touch(engine, MotionEvent.ACTION_DOWN, 100, 100);
        touch(engine, MotionEvent.ACTION_MOVE, 90, 100);
        // After switching touch back on, DOWN at 100 sets the reference and MOVE to 90 subtracts
        // 10: 30 − 10 = 20.
        assertEquals(20f, model("modelX"));
    }

    @Test
    public void resetButtonAndDoubleTapPutTheModelBack() throws Exception {
        Settings.setBoolean("canTouch", true);
        AndroidHost.setWallpaper();
        startWallpaper();
        MainActivity activity = openApp();
        touch(engine, MotionEvent.ACTION_DOWN, 100, 100);
        touch(engine, MotionEvent.ACTION_MOVE, 150, 100);
        // The drag leaves modelX at 50 and the last point at 150 before the reset button is
        // clicked.
        activity.findViewById(R.id.resetpos_button).performClick();
        idle();
        assertEquals(0f, model("modelX"));
        assertEquals(activity.getString(R.string.reset_pos_success), ShadowToast.getTextOfLatestToast());

        // No DOWN follows the reset, so this MOVE is measured from the last point 150: 200 − 150 =
        // 50.
        touch(engine, MotionEvent.ACTION_MOVE, 200, 100);
        assertEquals(50f, model("modelX"));
        // Down, up and down again at the same point, 50 ms and then 50 ms apart, close enough for
        // the gesture detector to report a double tap, which brings modelX back to 0.
        engine.onTouchEvent(MotionEvent.obtain(1000, 1000, MotionEvent.ACTION_DOWN, 200, 100, 0));
        engine.onTouchEvent(MotionEvent.obtain(1000, 1050, MotionEvent.ACTION_UP, 200, 100, 0));
        engine.onTouchEvent(MotionEvent.obtain(1100, 1100, MotionEvent.ACTION_DOWN, 200, 100, 0));
        assertEquals(0f, model("modelX"));
    }

    @Test
    public void pickedBackgroundIsDrawnOnTheNextFrame() throws Exception {
        Settings.setString("bgPath", "image/bg/00.png");
        Settings.setBoolean("customBg", false);
        startWallpaper();
        assertEquals(SKY_BLUE, colour("background"));
        MainActivity activity = openApp();
        GridView grid = (GridView) activity.findViewById(R.id.bg_list);
        // Clicking the second cell saves image/bg/01.png and notifies the running wallpaper.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        idle();
        assertEquals(activity.getString(R.string.theme_success), ShadowToast.getTextOfLatestToast());
        assertEquals("image/bg/01.png", Settings.getString("bgPath", null));
        // The manager decodes the new background only in onDrawFrame, so a redraw is requested
        // before the colour is read.
        engine.onSurfaceRedrawNeeded(null);
        assertEquals(PINK, colour("background"));
    }

    @Test
    public void customBackgroundIsReadFromItsFile() throws Exception {
        startWallpaper();
        File file = File.createTempFile("background", ".png");
        // A bundled image is copied to a temporary file, so the path has to be read as a file, not
        // as an asset.
        Files.copy(Paths.get("src/main/assets/image/bg/02.png"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        service.sendBroadcast(new Intent("org.peldelia.action.changebg")
                .putExtra("bgPath", file.getPath()).putExtra("customBg", true));
        // idle delivers the broadcast, so the engine records the change before the redraw.
        idle();
        engine.onSurfaceRedrawNeeded(null);
        assertEquals(PALE_GREEN, colour("background"));
    }
}
