package org.calledor.andwall;

import android.os.Looper;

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
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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
}
