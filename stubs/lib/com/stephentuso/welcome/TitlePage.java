/*
 * Stand-in for the welcome screen library's TitlePage (served by no registry reachable here):
 * an image and a title.
 */
package com.stephentuso.welcome;

public class TitlePage extends WelcomePage {

    public TitlePage(int drawable, String title) {
        super(drawable, title, "");
    }
}
