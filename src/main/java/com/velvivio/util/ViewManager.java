/*
 * Hides the status and navigation bars of a window by setting system UI visibility flags. The two
 * methods differ only in their immersive flag; the LAYOUT flags let content draw behind the bars,
 * and LAYOUT_STABLE keeps the layout insets fixed while the bars show or hide.
 */
package com.velvivio.util;

import android.view.View;
import android.view.Window;

public final class ViewManager {
    public static void setFullscreenImmersive(final Window window) {
        // With the sticky flag, a swipe from the edge shows the bars only briefly, and the hide
        // flags stay set.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public static void setFullscreen(final Window window) {
        // With the plain immersive flag, a swipe from the edge clears the hide flags, so the bars
        // stay visible until this method is called again.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
