package android.app.wallpaper;

/**
 * Robolectric 4.18's ShadowWallpaperManager names this class, which android-all 35 lacks.
 */
public class WallpaperDescription {
}
