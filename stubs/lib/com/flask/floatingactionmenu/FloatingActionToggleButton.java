/*
 * Stand-in for the floating action menu library's FloatingActionToggleButton (served by no
 * registry reachable here): the button that opens and closes the menu it stands in.
 */
package com.flask.floatingactionmenu;

import android.content.Context;
import android.util.AttributeSet;

public class FloatingActionToggleButton extends FloatingActionButton {

    public FloatingActionToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Closes the menu.
     */
    public void toggleOff() {
        if (getParent() instanceof FloatingActionMenu) {
            ((FloatingActionMenu) getParent()).setOpen(false);
        }
    }
}
