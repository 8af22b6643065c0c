/*
 * Stand-in for the welcome screen library's WelcomeConfiguration (served by no registry reachable
 * here): the pages, the default background colour and whether swiping past the end closes.
 */
package com.stephentuso.welcome;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WelcomeConfiguration {
    final List<WelcomePage> pages = new ArrayList<>();
    int defaultBackgroundColor;
    boolean swipeToDismiss;

    public static class Builder {
        private final WelcomeConfiguration configuration = new WelcomeConfiguration();

        public Builder(Context context) {
        }

        /**
         * A colour resource, for pages that set none.
         */
        public Builder defaultBackgroundColor(int colorRes) {
            configuration.defaultBackgroundColor = colorRes;
            return this;
        }

        public Builder page(WelcomePage page) {
            configuration.pages.add(page);
            return this;
        }

        public Builder swipeToDismiss(boolean swipeToDismiss) {
            configuration.swipeToDismiss = swipeToDismiss;
            return this;
        }

        public WelcomeConfiguration build() {
            return configuration;
        }
    }
}
