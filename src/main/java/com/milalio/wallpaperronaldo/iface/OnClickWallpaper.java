/*
 * Callback through which a grid reports the position of a tapped cell.
 */
package com.milalio.wallpaperronaldo.iface;

public interface OnClickWallpaper {
    void onClick(int pos);
}
