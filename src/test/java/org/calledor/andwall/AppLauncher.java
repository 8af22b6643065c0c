/*
 * Finds the launcher activity through the package manager's launch intent, builds it with
 * Robolectric, and then lets its main looper and background work run for about three seconds
 * before it reads the screen. print walks the laid-out window for visible texts and list row
 * counts. The same 1080 by 1920 layout is drawn into a bitmap and saved as a PNG. Tabs, a next
 * started activity and toasts are reported only when present.
 */
package org.calledor.andwall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as Android would: the manifest's launcher activity, against the
 * server that -Dandwall.url names (or a server stand-in of its own). It prints what the screen
 * shows and writes target/screen.png. Not part of the test run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Called first so that andwall.url is set, starting a server if needed, before the app
        // reads its URLs.
        System.out.println("server: " + AppTestSupport.serverUrl());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the launch component is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("started: " + launcher.getSimpleName());
        // Peeking leaves the intent queued, and it shows whether the launcher hands straight on to
        // another screen.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) {
            System.out.println("it starts: " + next.getComponent().getShortClassName());
        }
        // Each round runs up to 500 looper tasks and then sleeps 50 ms so that network threads can
        // post their answers. The condition is always true, so waitUntil returns after one batch.
        // Three seconds gives about 60 rounds.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            AppTestSupport.waitUntil(() -> true);
            Thread.sleep(50);
        }
        TabLayout tabs = activity.findViewById(R.id.main_tab);
        // The null check covers a launcher layout that has no main_tab.
        for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
            System.out.println("tab " + i + ": icon " + (tabs.getTabAt(i).getIcon() != null ? "shown" : "missing")
                    + (tabs.getTabAt(i).isSelected() ? " (selected)" : ""));
        }
        View root = activity.getWindow().getDecorView();
        // Measured and laid out by hand at the bitmap's exact size, so that both print and draw
        // see real sizes.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        print(root, "");
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("toasts: " + ShadowToast.shownToastCount() + ", latest: " + ShadowToast.getTextOfLatestToast());
        }
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if no target
        // directory exists.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }

    /**
     * The shown texts, and each list's rows, in view order.
     */
    private static void print(View view, String indent) {
        // A hidden view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A list reports its adapter's item count, which can exceed the number of rows laid out.
        // Its child rows then print one level deeper.
        if (view instanceof RecyclerView) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) view).getAdapter();
            System.out.println(indent + "list: " + (adapter == null ? 0 : adapter.getItemCount()) + " rows");
            indent += "  ";
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
