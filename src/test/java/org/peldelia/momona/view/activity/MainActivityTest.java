/*
 * Opens MainActivity on the Robolectric host and checks each screen through its views. The checks
 * cover page count and titles, the dashboard before and after the live wallpaper is set, and the
 * grid of bundled backgrounds. They also follow the gallery-then-crop path for a custom
 * background, read the version line, and confirm that Settings writes to config.ini under
 * AppPaths.baseDir. Settings values are written before openApp, so the screens show them from the
 * start.
 */
package org.peldelia.momona.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.peldelia.momona.AndroidHost.openApp;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.peldelia.momona.AndroidHost;
import org.peldelia.momona.app.AppPaths;
import org.peldelia.momona.util.IniFile;
import org.peldelia.momona.util.Settings;
import org.peldelia.momona.view.service.LiveWallpaperService;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.sorce.momona.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithDashboardBackgroundsAndSettings() throws Exception {
        MainActivity activity = openApp();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Three pages with titles from the English strings; each isShown check follows a
        // setCurrentItem that brings that page into view.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Settings", pager.getAdapter().getPageTitle(2));
        assertTrue(activity.findViewById(R.id.change_button).isShown());
        pager.setCurrentItem(1);
        assertTrue(activity.findViewById(R.id.bg_list).isShown());
        pager.setCurrentItem(2);
        assertTrue(activity.findViewById(R.id.version_name).isShown());
    }

    @Test
    public void dashboardSetsTheLiveWallpaperAndShowsItIsSet() throws Exception {
        Settings.setInt("lang", 0);
        MainActivity activity = openApp();
        // Before this app's wallpaper is current, the dashboard offers to set it and hides the
        // button list.
        assertEquals(activity.getString(R.string.setbg), text(activity, R.id.change_label));
        assertEquals(activity.getString(R.string.setbtn), text(activity, R.id.change_button));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_list).getVisibility());

        activity.findViewById(R.id.change_button).performClick();
        // The chooser is started for a result, and it names LiveWallpaperService as the component
        // to preview.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.intent.getAction());
        assertEquals(new ComponentName(activity, LiveWallpaperService.class),
                chooser.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // The wallpaper is made current before RESULT_OK is delivered, so the returning dashboard
        // finds its own service set.
        AndroidHost.setWallpaper();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.change), text(activity, R.id.change_label));
        // With lang 0 saved, the button then shows the chinese string and the button list appears.
        assertEquals(activity.getString(R.string.chinese), text(activity, R.id.change_button));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_list).getVisibility());
    }

    @Test
    public void backgroundsListTheBundledOnesWithTheSavedOneChecked() throws Exception {
        Settings.setString("bgPath", "image/bg/01.png");
        MainActivity activity = openApp();
        GridView grid = (GridView) activity.findViewById(R.id.bg_list);
        // There are three bundled backgrounds; the saved path 01.png marks only the second cell as
        // checked.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.check).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.check).getVisibility());
    }

    @Test
    public void customBackgroundGoesFromGalleryThroughCropToTheWallpaper() throws Exception {
        Settings.setBoolean("customBg", false);
        MainActivity activity = openApp();
        activity.findViewById(R.id.custom_button).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // The gallery returns the picked image's URI, and the same URI appears as the data of the
        // crop request.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.parse("content://media/1"), crop.getData());

        // A crop that returns nothing changes nothing.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.theme_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(Settings.getBoolean("customBg", false));

        // A successful crop with an empty intent is enough: customBg becomes true, bgPath points
        // to background.png, and a changebg broadcast carries customBg.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertTrue(Settings.getBoolean("customBg", false));
        assertEquals("/sdcard/momona/background.png", Settings.getString("bgPath", null));
        Intent changed = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals("org.peldelia.action.changebg", changed.getAction());
        assertTrue(changed.getBooleanExtra("customBg", false));
    }

    @Test
    public void settingsShowTheAppNameAndVersion() throws Exception {
        MainActivity activity = openApp();
        assertEquals("Momona v1.0", text(activity, R.id.version_name));
    }

    @Test
    public void whatAScreenSavesIsReadBackFromConfigIni() {
        Settings.setString("bgPath", "image/bg/02.png");
        Settings.setBoolean("customBg", false);
        // The values are read back with IniFile from config.ini in AppPaths.baseDir, section
        // Config, and booleans are stored as the text "false" or "true".
        IniFile saved = new IniFile(new File(AppPaths.baseDir, "config.ini"));
        assertEquals("image/bg/02.png", saved.getValue("Config", "bgPath", null));
        assertEquals("false", saved.getValue("Config", "customBg", null));
        // Blank values count as absent.
        Settings.setString("lang", " ");
        assertEquals(1, Settings.getInt("lang", 1));
    }
}
