/*
 * Shows the text as a short Snackbar as soon as it is constructed; the object keeps nothing, so
 * callers simply discard it.
 */
package org.calledor.andwall.utils;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * 在view所在的界面底部显示一条Snackbar
 */
public class SnackbarUtil {

    public SnackbarUtil(Context context, View view, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
    }
}
