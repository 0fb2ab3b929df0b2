/*
 * Stand-in for the host: Robolectric's wallpaper shadow names this SDK 36 class, which the SDK 35
 * runtime lacks. Being there is all it has to do.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
