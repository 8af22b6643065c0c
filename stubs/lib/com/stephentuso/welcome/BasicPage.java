/*
 * Stand-in for the welcome screen library's BasicPage (served by no registry reachable here):
 * an image, a title and a text.
 */
package com.stephentuso.welcome;

public class BasicPage extends WelcomePage {

    public BasicPage(int drawable, String title, String text) {
        super(drawable, title, text);
    }
}
