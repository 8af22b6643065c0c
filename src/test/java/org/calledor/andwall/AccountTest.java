/*
 * Robolectric tests that drive the account screens against the server at serverUrl(), through
 * statically imported helpers. These helpers create accounts, post straight to servlets, sign in
 * and poll until asynchronous answers arrive. Each test builds real activities and taps their
 * views, then hands the started screen's result back to MainActivity through its shadow. It then
 * checks both the "user" preferences and what the My tab shows. The accounts made by newAccount
 * are signed in with password "12345", and a fresh account's name is its phone number.
 */
package org.calledor.andwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.calledor.andwall.activity.AlterActivity;
import org.calledor.andwall.activity.LoginActivity;
import org.calledor.andwall.activity.MainActivity;
import org.calledor.andwall.activity.RegisterActivity;
import org.calledor.andwall.constant.Constant;
import org.calledor.andwall.fragment.MyFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.calledor.andwall.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign in, register, the my page tabs, editing the profile and signing out, notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        serverUrl();
    }

    /**
     * Starts MainActivity and selects the My tab; returns the tab's view.
     */
    private View myTab() {
        // setup() takes MainActivity through create, start and resume. Page 3 of main_pager is the
        // My tab.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(3);
        return myView();
    }

    /**
     * The view of the My tab that MainActivity shows.
     */
    private View myView() {
        // Found by type rather than by position, so it also finds the fragment MainActivity
        // rebuilds after recreate.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no My tab");
    }

    private static void waitForText(View view, int id, String text) throws Exception {
        // Polls because HttpPostUtil answers arrive later, on the main looper.
        waitUntil(() -> ((TextView) view.findViewById(id)).getText().toString().equals(text));
    }

    private static void waitForRow(View my, String text) throws Exception {
        RecyclerView recycler = my.findViewById(R.id.wallpaper_recycler);
        waitUntil(() -> texts(recycler).contains(text));
    }

    /**
     * Taps the view and returns the screen it starts for a result, as MainActivity's result.
     */
    private ShadowActivity.IntentForResult tap(View view, Class<? extends Activity> expected, int requestCode) {
        view.performClick();
        // Reads the start recorded on MainActivity, the activity that receives the result later.
        // Each call consumes one recorded start.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    private static SharedPreferences user(Context context) {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    @Test
    public void signInStoresTheAccountAndTheMyTabLoadsItsProfile() throws Exception {
        // The second account is followed directly through the Attention servlet, so the follow
        // list has a known entry before the UI loads.
        String phone = newAccount();
        String followed = newAccount();
        String uid = uidOf(phone);
        post("Attention", "type", "add", "uid", uid, "attentionId", uidOf(followed));
        View my = myTab();
        // Prompt shown while signed out; tapping the avatar then starts LoginActivity with request
        // code 1.
        assertEquals("点击头像登录", ((TextView) my.findViewById(R.id.name)).getText());
        ShadowActivity.IntentForResult login = tap(my.findViewById(R.id.icon), LoginActivity.class, 1);

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        ((EditText) activity.findViewById(R.id.user_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_password)).setText("wrong");
        // A wrong password must show the server's message and keep the screen open.
        activity.findViewById(R.id.et_go).performClick();
        waitUntil(() -> texts(activity).contains("登录失败：手机号或密码错误"));
        assertFalse(activity.isFinishing());
        ((EditText) activity.findViewById(R.id.et_password)).setText("12345");
        // The password the helper accounts are created with.
        activity.findViewById(R.id.et_go).performClick();
        waitUntil(activity::isFinishing);
        SharedPreferences user = user(activity);
        assertEquals(phone, user.getString("userPhone", ""));
        assertEquals(uid, user.getString("uid", ""));
        // A new account's name defaults to its phone number, and its avatar to icon.png on the
        // server.
        assertEquals(phone, user.getString("userName", ""));
        assertEquals(serverUrl() + "icon.png", user.getString("userIcon", ""));
        assertEquals("0", user.getString("imgNum", ""));

        // Released after sign-in but before the result is delivered, so the My tab's load counts
        // exactly one item.
        release(uid, "wall", "shared after sign-in");
        // Delivers LoginActivity's RESULT_OK to MainActivity, which makes the My tab reload from
        // the stored account.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals(phone, ((TextView) my.findViewById(R.id.name)).getText());
        waitForText(my, R.id.number, "1张壁纸");
        // the mine tab's load has ended (a late answer would replace the next tab's list)
        waitUntil(() -> !((SwipeRefreshLayout) my.findViewById(R.id.refresh)).isRefreshing());
        my.findViewById(R.id.attention).performClick();
        waitForRow(my, followed);
    }

    @Test
    public void signInReachesTheMyTabOfAScreenRecreatedOnIt() throws Exception {
        String phone = newAccount();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) screen.get().findViewById(R.id.main_pager)).setCurrentItem(3);
        // The activity is rebuilt while on the My tab, so the result below must reach the
        // recreated fragment, not the old one.
        main = screen.recreate().get();
        View my = myView();
        ShadowActivity.IntentForResult login = tap(my.findViewById(R.id.icon), LoginActivity.class, 1);
        signIn(phone);
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        waitForText(my, R.id.number, "0张壁纸");
        assertEquals(phone, ((TextView) my.findViewById(R.id.name)).getText());
    }

    @Test
    public void registerChecksItsInputAndTheNewAccountCanSignIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        register.findViewById(R.id.et_go).performClick();
        // Empty input is rejected before any request.
        waitUntil(() -> texts(register).contains("手机号不能为空，密码不得少于5位"));
        // A phone number built from the clock so each run registers a number unlikely to exist
        // already.
        String phone = "138" + System.nanoTime() % 100000000L;
        ((EditText) register.findViewById(R.id.user_phone)).setText(phone);
        ((EditText) register.findViewById(R.id.et_password)).setText("secret1");
        ((EditText) register.findViewById(R.id.et_repeat_password)).setText("secret2");
        register.findViewById(R.id.et_go).performClick();
        // Mismatched passwords are rejected and the screen stays open.
        waitUntil(() -> texts(register).contains("请核对密码"));
        assertFalse(register.isFinishing());
        ((EditText) register.findViewById(R.id.et_repeat_password)).setText("secret1");
        register.findViewById(R.id.et_go).performClick();
        waitUntil(register::isFinishing);

        // Signs in straight through the Login servlet; resCode "0" is
        // HttpPostUtil.RES_CODE_SUCCESS.
        assertEquals("0", post("Login", "userPhone", phone, "userPass", "e52d98c459819a11775936d8dfbb7929").getString("resCode"));
    }

    @Test
    public void myTabsLoadMineFollowedCircleAndFavouritesAndRefresh() throws Exception {
        String other = newAccount();
        String otherUid = uidOf(other);
        String uid = signIn(newAccount());
        // Sets up one item for each tab: own photo, followed account, its wall item in the circle,
        // and that item as a favourite.
        post("Attention", "type", "add", "uid", uid, "attentionId", otherUid);
        String circle = release(otherUid, "wall", "circle item");
        release(uid, "photo", "my item");
        post("Collection", "CollectType", "add", "type", "wall", "uid", uid, "collectionId", circle);

        View my = myTab();
        waitForRow(my, "my item");
        my.findViewById(R.id.attention).performClick();
        waitForRow(my, other);
        my.findViewById(R.id.people).performClick();
        waitForRow(my, "circle item");
        my.findViewById(R.id.favorite).performClick();
        waitForRow(my, "circle item");

        String later = release(otherUid, "wall", "favourited later");
        post("Collection", "CollectType", "add", "type", "wall", "uid", uid, "collectionId", later);
        // Pulling the refresh layout must reload the favourites tab, which picks up the item
        // favourited after the first load.
        pull(my.findViewById(R.id.refresh));
        waitForRow(my, "favourited later");
    }

    @Test
    public void notificationsTabListsCommentsOthersLeftOnMyItems() throws Exception {
        String other = newAccount();
        String otherUid = uidOf(other);
        String uid = signIn(newAccount());
        String item = release(uid, "wall", "commented item");
        // Both a comment and its notification are posted, as the other account, on the signed-in
        // user's item.
        post("Comment", "CollectType", "add", "type", "wall", "uid", otherUid, "userComment", "nice", "commentId", item);
        post("Notification", "CollectType", "add", "type", "wall", "uid", otherUid, "content", "nice", "notificationId", item);

        View my = myTab();
        my.findViewById(R.id.notification).performClick();
        waitForRow(my, "nice");
        // The row shows the commenter's name alongside the comment text.
        assertTrue(texts(my.findViewById(R.id.wallpaper_recycler)).contains(other));
    }

    @Test
    public void editProfileStoresNameAndAvatarThenSignOutAsksToSignIn() throws Exception {
        String uid = signIn(newAccount());
        View my = myTab();
        // While signed in, tapping the avatar opens AlterActivity with request code 2 instead of
        // sign-in.
        ShadowActivity.IntentForResult alter = tap(my.findViewById(R.id.icon), AlterActivity.class, 2);

        AlterActivity activity = Robolectric.buildActivity(AlterActivity.class, alter.intent).setup().get();
        ((EditText) activity.findViewById(R.id.name)).setText("new name");
        activity.findViewById(R.id.icon).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A small file starting with the PNG signature bytes is enough for AlterActivity to
            // copy.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        // A file Uri, which getContentResolver().openInputStream can open, so onActivityResult
        // copies it and sets iconPath.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        String upload = Constant.URL_UPLOAD_ICON;
        // URL_UPLOAD_ICON is a static field, so it is pointed at a missing servlet to force an
        // upload failure. It is restored in finally so later tests see the real address.
        Constant.URL_UPLOAD_ICON = serverUrl() + "servlet/NoSuchServlet";
        try {
            activity.findViewById(R.id.save).performClick();
            waitUntil(() -> "头像上传失败".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(activity.isFinishing());
        } finally {
            Constant.URL_UPLOAD_ICON = upload;
        }
        // The second save uploads for real, then alter stores the returned URL.
        activity.findViewById(R.id.save).performClick();
        waitUntil(activity::isFinishing);
        String icon = user(activity).getString("userIcon", "");
        assertTrue(icon, icon.startsWith(serverUrl() + "upload/"));
        assertEquals("new name", user(activity).getString("userName", ""));
        // The Person servlet confirms the server now holds the uploaded avatar URL.
        assertEquals(icon, post("Person", "uid", uid).getJSONObject("property").getString("userIcon"));
        shadowOf(main).receiveResult(alter.intent, Activity.RESULT_OK, null);
        assertEquals("new name", ((TextView) my.findViewById(R.id.name)).getText());

        // A fresh AlterActivity for sign-out; exit finishes with RESULT_OK as well.
        AlterActivity signOut = Robolectric.buildActivity(AlterActivity.class, alter.intent).setup().get();
        signOut.findViewById(R.id.exit).performClick();
        assertEquals("", user(signOut).getString("userPhone", "-"));
        assertEquals("", user(signOut).getString("uid", "-"));
        shadowOf(main).receiveResult(alter.intent, Activity.RESULT_OK, null);
        // After sign-out the emptied uid makes the My tab fall back to the sign-in prompt.
        assertEquals("点击头像登录", ((TextView) my.findViewById(R.id.name)).getText());
    }
}
