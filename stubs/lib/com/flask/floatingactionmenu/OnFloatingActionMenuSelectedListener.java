/*
 * Stand-in for the floating action menu library's listener (served by no registry reachable
 * here): told which button of the menu was tapped.
 */
package com.flask.floatingactionmenu;

public interface OnFloatingActionMenuSelectedListener {
    void onFloatingActionMenuSelected(FloatingActionButton fab);
}
