/*
 * Applies a font from assets to every TextView under a view, Buttons and EditTexts included, by
 * walking the view tree. Each font path is loaded from assets once and cached in a static map for
 * the life of the process. Views added after the call keep their own font.
 */
package org.calledor.andwall.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * 把assets中的字体设置到界面的每个TextView上
 */
public class TypefaceUtil {
    // 每个字体文件只读取一次：列表的每一行都会调用
    private static final Map<String, Typeface> typefaces = new HashMap<>();

    /**
     * For an Activity, every TextView its content holds now; any other Context has no views.
     */
    public static void replaceFont(Context context, String fontPath) {
        if (context instanceof Activity) {
            // The activity's content root, so the whole inflated layout is covered.
            replaceFont(((Activity) context).findViewById(android.R.id.content), fontPath);
        }
    }

    public static void replaceFont(View view, String fontPath) {
        Typeface typeface = typefaces.get(fontPath);
        if (typeface == null) {
            // Only the first call for a path opens the asset; later calls reuse the cached
            // Typeface.
            typeface = Typeface.createFromAsset(view.getContext().getAssets(), fontPath);
            typefaces.put(fontPath, typeface);
        }
        apply(view, typeface);
    }

    private static void apply(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i), typeface);
            }
        }
    }
}
