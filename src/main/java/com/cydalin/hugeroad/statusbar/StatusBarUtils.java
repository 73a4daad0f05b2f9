package com.cydalin.hugeroad.statusbar;

import android.view.View;
import android.view.Window;

public class StatusBarUtils {

    /**
     * Dark status-bar text and icons, for screens with a light title bar.
     */
    public static void setDarkMode(Window window) {
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
