/*
 * Themes each screen in two layers. A base style sets the kind of window, and the stored colour
 * overlay from COLORS is applied on top. It must run before setContentView, as every caller shown
 * does, so that inflated views pick up the colours.
 */
package org.calledor.andwall.utils;

import android.app.Activity;
import android.content.Context;

import org.calledor.andwall.R;

/**
 * 应用用户在ThemeActivity中选择的主题颜色：每个界面先取自己需要的主题样式，再叠加所选颜色
 */
public class SetTheme {

    /**
     * Where ThemeActivity stores the choice: the index into COLORS.
     */
    public static final String PREFERENCES = "theme";
    public static final String KEY = "theme";
    /**
     * The order must match ThemeActivity's buttons: 0 blue, 1 pink, 2 green.
     */
    public static final int[] COLORS = {R.style.ThemeColor_Blue, R.style.ThemeColor_Pink, R.style.ThemeColor_Green};

    public static void setTheme(Activity activity) {
        apply(activity, R.style.AppTheme);
    }

    /**
     * Gives launch screens the same result as setTheme.
     */
    public static void setStartTheme(Activity activity) {
        setTheme(activity);
    }

    public static void setTranslucentTheme(Activity activity) {
        apply(activity, R.style.AppTheme_Translucent);
    }

    public static void setDialogTheme(Activity activity) {
        apply(activity, R.style.AppTheme_Dialog);
    }

    private static void apply(Activity activity, int style) {
        // With nothing stored yet the index is 0, the first colour.
        int choice = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getInt(KEY, 0);
        activity.setTheme(style);
        // Passing true lets the overlay's colours replace those of the base style just set.
        activity.getTheme().applyStyle(COLORS[choice], true);
    }
}
