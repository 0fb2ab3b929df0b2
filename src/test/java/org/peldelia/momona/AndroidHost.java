/*
 * Test helpers that drive the Robolectric host. openApp clears the screens' singletons and starts
 * MainActivity through setup(). setWallpaper registers LiveWallpaperService with WallpaperManager.
 * idle and idleUntil run work posted to the main looper: tests call idle after a click whose
 * effect is posted, and idleUntil when the effect arrives from another thread.
 */
package org.peldelia.momona;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.peldelia.momona.view.activity.MainActivity;
import org.peldelia.momona.view.fragment.DashboardFragment;
import org.peldelia.momona.view.fragment.SettingFragment;
import org.peldelia.momona.view.fragment.ThemeFragment;
import org.peldelia.momona.view.service.LiveWallpaperService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the host does for the tests: start the app, set the wallpaper, run the main loop. */
public final class AndroidHost {

    /**
     * Opens the app as the launcher does. The screens are singletons that outlive an activity, and a
     * test's host does not outlive the test, so each test starts with new ones.
     */
    public static MainActivity openApp() throws Exception {
        for (Class<?> screen : new Class<?>[] { DashboardFragment.class, ThemeFragment.class, SettingFragment.class }) {
            // Each screen class needs a static field named instance, or getDeclaredField throws;
            // nulling it drops the previous test's fragment.
            Field instance = screen.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Makes this app's live wallpaper the current one, as the system's chooser does. */
    public static void setWallpaper() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before setting the wallpaper component.
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, LiveWallpaperService.class));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main loop until the condition holds (network answers arrive on it), for 20 s at most. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        // The condition is checked before each sleep, so a condition already true returns at once.
        // On timeout the method returns quietly, and the caller's own assertions report the
        // failure.
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            idle();
        }
    }
}
