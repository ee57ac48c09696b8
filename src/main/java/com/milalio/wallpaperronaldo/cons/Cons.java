package com.milalio.wallpaperronaldo.cons;

import com.milalio.wallpaperronaldo.model.Wallpaper;

/**
 * The app's shared state: the saved folder and the wallpaper that the preview shows.
 */
public class Cons {
    public static int CLICK_COUNT = 0;
    /**
     * The saved folder is external storage + IMAGE_LOC + IMAGE_LOC_NAME.
     */
    public static final String IMAGE_LOC = "/Pictures/";
    public static final String IMAGE_LOC_NAME = "Wallpapers";
    public static boolean IS_DELETE = false;
    /**
     * Home taps set this false, with POS and SELECTED_WALLPAPER. Saved-grid taps set it true, with
     * SELECTED_WALLPAPER_SAVED holding the file path.
     */
    public static boolean IS_SAVED = false;
    public static int POS;
    public static int POS_SAVED;
    public static Wallpaper SELECTED_WALLPAPER;
    public static String SELECTED_WALLPAPER_SAVED;
}
