package org.calledor.andwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.calledor.andwall.server.WallServer;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the server stand-in (started once per JVM unless andwall.url names one),
 * waiting for the main looper, and direct calls to the server to set up or check its state.
 */
public final class AppTestSupport {
    private static int phones;

    private AppTestSupport() {
    }

    /**
     * The server's base URL; call before the app's Constant class is first used.
     */
    public static synchronized String serverUrl() throws IOException {
        if (System.getProperty("andwall.url") == null) {
            System.setProperty("andwall.url", new WallServer().start(0));
        }
        return System.getProperty("andwall.url");
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds. Tasks run one by
     * one, a bounded number at a time, so that an endless animation can't hold the loop.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (true) {
            for (int i = 0; i < 500 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Starts a screen whose progress animation never ends (ReleaseDialog, WallpaperActivity)
     * without attaching its window, as such an animation would hold Robolectric's looper; its
     * views are measured and laid out by hand.
     */
    public static <T extends Activity> ActivityController<T> startDetached(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).create().start().postCreate(null).resume();
        View root = controller.get().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return controller;
    }

    /**
     * Posts {"requestParam": {key: value, ...}} to a servlet and returns the answer.
     */
    public static JSONObject post(String servlet, String... keyValues) throws Exception {
        JSONObject param = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            param.put(keyValues[i], keyValues[i + 1]);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl() + "servlet/" + servlet).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new JSONObject().put("requestCode", "").put("requestParam", param).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    /**
     * Registers a new account with password "12345" (MD5) and returns its phone number.
     */
    public static String newAccount() throws Exception {
        String phone = "139" + System.nanoTime() % 100000000L + (phones++);
        post("Register", "userPhone", phone, "userPass", "827ccb0eea8a706c4c34a16891f84e7b",
                "userIcon", serverUrl() + "icon.png", "imgNum", "0");
        return phone;
    }

    /**
     * Signs the account in on the server and returns its uid.
     */
    public static String uidOf(String phone) throws Exception {
        return post("Login", "userPhone", phone, "userPass", "827ccb0eea8a706c4c34a16891f84e7b")
                .getJSONObject("property").getString("uid");
    }

    /**
     * Stores the account in the "user" preferences as LoginActivity does; returns its uid.
     */
    public static String signIn(String phone) throws Exception {
        JSONObject property = post("Login", "userPhone", phone, "userPass", "827ccb0eea8a706c4c34a16891f84e7b")
                .getJSONObject("property");
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("userPhone", phone).putString("uid", property.getString("uid"))
                .putString("userName", property.getString("userName")).putString("userIcon", property.getString("userIcon"))
                .putString("imgNum", property.getString("imgNum")).apply();
        return property.getString("uid");
    }

    /**
     * Releases an item of the type ("wall" or "photo") for uid, with icon.png as its image;
     * returns its id.
     */
    public static String release(String uid, String type, String description) throws Exception {
        post("Release", "uid", uid, "userIcon", serverUrl() + "icon.png", "description", description,
                "collection", "0", "image", serverUrl() + "icon.png", "type", type);
        return post("LoadWallpaper", "type", "my", "uid", uid).getJSONArray("list").getJSONObject(0).getString("id");
    }

    /**
     * Lays the list out at phone size, so that its rows exist as views.
     */
    public static RecyclerView layout(RecyclerView recycler) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        recycler.layout(0, 0, 1080, recycler.getMeasuredHeight());
        return recycler;
    }

    public static int rows(RecyclerView recycler) {
        return recycler.getAdapter() == null ? 0 : recycler.getAdapter().getItemCount();
    }

    /**
     * Every text shown in the view and below it.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof RecyclerView) {
            layout((RecyclerView) view);
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * A pull to refresh, as the user's gesture ends it.
     */
    public static void pull(SwipeRefreshLayout refresh) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    /**
     * The row of the list whose view `id` shows the text, once the list shows it.
     */
    public static View row(RecyclerView recycler, int id, String text) throws Exception {
        waitUntil(() -> texts(recycler).contains(text));
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView view = recycler.getChildAt(i).findViewById(id);
            if (view != null && view.getText().toString().equals(text)) {
                return recycler.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
