/*
 * Serves target/update-server through UpdateServer while the app runs, so requests the screens
 * make get answers. NATIVE graphics mode makes the drawn screenshots hold real pixels. Each page
 * is made current, laid out at a fixed 480x800 and drawn into a bitmap. After that the wallpaper
 * engine receives visibility, surface creation and a surface size.
 */
package org.peldelia.momona;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.peldelia.momona.view.activity.MainActivity;
import org.peldelia.momona.view.service.LiveWallpaperService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.sorce.momona.R;

import updateserver.UpdateServer;

/**
 * The start: runs the app in its host, Robolectric, with `mvn test -Dtest=AppLauncher` (its name
 * keeps it out of the test run). It starts the update-server stand-in, opens MainActivity and
 * writes a PNG of each of its three screens under target/, then starts the live wallpaper.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        File served = new File("target/update-server");
        // The folder is created first, so the server has an existing directory on a fresh build.
        served.mkdirs();
        UpdateServer server = new UpdateServer(served);
        System.out.println("started the update server stand-in on 127.0.0.1:80, serving " + served);

        MainActivity activity = AndroidHost.openApp();
        System.out.println("started " + activity.getClass().getName());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        View screen = activity.getWindow().getDecorView();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // With false there is no smooth scroll and the page is current at once; idle then runs
            // the work that the switch posted.
            pager.setCurrentItem(i, false);
            AndroidHost.idle();
            // The decor view is measured and laid out at exactly 480x800, so every screenshot
            // fills a bitmap of the same size.
            screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 480, 800);
            Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            File png = new File("target/screen-" + i + ".png");
            FileOutputStream out = new FileOutputStream(png);
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("screen " + pager.getAdapter().getPageTitle(i) + ": " + png);
        }

        LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onVisibilityChanged(true);
        // The engine gets null holders and the 480x800 size, in the same order as
        // LiveWallpaperServiceTest's startWallpaper.
        engine.onSurfaceCreated(null);
        engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, 480, 800);
        System.out.println("started " + service.getClass().getName() + " and its engine, drawing on 480x800");
        // The server stops only at the end, so requests made while the screens started can still
        // be answered.
        server.stop();
    }
}
