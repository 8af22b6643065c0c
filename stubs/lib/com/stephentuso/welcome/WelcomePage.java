/*
 * Stand-in for the welcome screen library's page type (served by no registry reachable here):
 * an image, a title, a text and a background colour resource.
 */
package com.stephentuso.welcome;

public abstract class WelcomePage {
    final int drawable;
    final String title;
    final String text;
    int backgroundColor;

    WelcomePage(int drawable, String title, String text) {
        this.drawable = drawable;
        this.title = title;
        this.text = text;
    }

    public WelcomePage background(int colorRes) {
        this.backgroundColor = colorRes;
        return this;
    }
}
