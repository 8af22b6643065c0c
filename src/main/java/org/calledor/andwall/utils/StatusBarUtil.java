package org.calledor.andwall.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 状态栏浅色模式（深色图标），用于API 23以下的调用
 */
public class StatusBarUtil {

    /**
     * type 1 and 2 name vendor systems whose private window flags this app does not use; only
     * type 3, the platform's own light status bar, has an effect.
     *
     * @return the type that took effect, or 0
     */
    public static int StatusBarLightMode(Activity activity, int type) {
        if (type == 3 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            return type;
        }
        return 0;
    }
}
