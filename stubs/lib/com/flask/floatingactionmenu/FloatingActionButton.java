/*
 * Stand-in for the floating action menu library's FloatingActionButton (served by no registry
 * reachable here): a button of the menu whose label is its android:text.
 */
package com.flask.floatingactionmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FloatingActionButton extends Button {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getLabelText() {
        return getText().toString();
    }
}
