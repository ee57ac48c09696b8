/*
 * Single-method callback that hands one boolean, named ready, to its implementer.
 */
package com.milalio.wallpaperronaldo.iface;

public interface ShareCallBack {
    void onReady(boolean ready);
}
