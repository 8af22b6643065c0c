/*
 * Stand-in for the floating action menu library's FadingBackgroundView (served by no registry
 * reachable here): the shade behind an open menu; the menu shows and hides it, and a tap on it
 * closes the menu.
 */
package com.flask.floatingactionmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class FadingBackgroundView extends View {

    public FadingBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
