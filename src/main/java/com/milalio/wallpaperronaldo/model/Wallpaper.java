/*
 * Immutable holder of one wallpaper link, created for each home-grid tap.
 */
package com.milalio.wallpaperronaldo.model;

public class Wallpaper {
    private final String link;

    public Wallpaper(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }
}
