/*
 * Stand-in for the GL wallpaper engine library (a GL renderer host that no registry serves).
 * It only lets the project's wallpaper run: the engine is in j.
 */
package net.rbgrn.android.glwallpaperservice;

import android.service.wallpaper.WallpaperService;

public abstract class GLWallpaperService extends WallpaperService {
}
