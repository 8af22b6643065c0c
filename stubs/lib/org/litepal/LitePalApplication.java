/*
 * Stand-in for LitePal's LitePalApplication (LitePal is served by no registry reachable here).
 * Named as the manifest's application, it keeps the Context that DataSupport opens its database with.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
