/*
 * Tests the wallpaper detail screen against the server used by AppTestSupport. In setUp an owner
 * account releases a "wall" item with a unique description, and then a second account is signed in
 * as the viewer. Each test opens that item from the All tab of a fresh MainActivity and drives
 * WallpaperActivity. The tests cover the favourite icon and count (checked against the owner's
 * list on the server), the comment sheet and the owner's notification, and setting or saving the
 * picture with and without storage permission. Because server calls finish later, the checks poll
 * with waitUntil.
 */
package org.calledor.andwall;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.calledor.andwall.activity.MainActivity;
import org.calledor.andwall.activity.WallpaperActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.calledor.andwall.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallpaper detail screen: its favourite, comments, and setting and saving the wallpaper.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /**
     * All four are set in setUp; item is the id that release returns for the owner's upload.
     */
    private String owner, viewer, item, description;

    @Before
    public void setUp() throws Exception {
        serverUrl();
        owner = uidOf(newAccount());
        description = "detail " + System.nanoTime();
        item = release(owner, "wall", description);
        // signIn runs last and only for the viewer, so the screens act as the viewer on the
        // owner's item.
        viewer = signIn(newAccount());
    }

    /**
     * Taps the item's card on the All tab and starts the screen it opens.
     */
    private WallpaperActivity openFromAllTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Page 0 of the pager is the All tab, and the card is found there by its description.
        RecyclerView all = ((ViewPager) main.findViewById(R.id.main_pager)).getChildAt(0).findViewById(R.id.wallpaper_recycler);
        row(all, R.id.description, description).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), intent.getComponent().getClassName());
        // The intent the card started is run in its own controller to get the detail activity.
        return startDetached(WallpaperActivity.class, intent).get();
    }

    private static int shownIcon(ImageView view) {
        // Robolectric's drawable shadow records the resource id a drawable was made from, so icons
        // can be compared with R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private int favourites() throws Exception {
        // The owner's "my" list holds only the item released in setUp, so row 0 is that item and
        // its "collection" string is its favourite count.
        JSONObject row = post("LoadWallpaper", "type", "my", "uid", owner).getJSONArray("list").getJSONObject(0);
        return Integer.parseInt(row.getString("collection"));
    }

    @Test
    public void detailShowsTheItemItsFavouriteStateAndCommentsAndTogglesTheFavourite() throws Exception {
        // Before the screen opens, the viewer has already favourited the item and the owner has
        // commented, so the screen should start filled, with a count of "1".
        post("Collection", "CollectType", "add", "type", "wall", "uid", viewer, "collectionId", item);
        post("Comment", "CollectType", "add", "type", "wall", "uid", owner, "userComment", "first!", "commentId", item);
        WallpaperActivity detail = openFromAllTab();
        ImageView collection = detail.findViewById(R.id.collection);
        TextView count = detail.findViewById(R.id.collection_num);
        assertEquals(description, ((TextView) detail.findViewById(R.id.description)).getText());
        waitUntil(() -> shownIcon(collection) == R.drawable.ic_favorite_attrs_24dp);
        assertEquals("1", count.getText());
        RecyclerView comments = detail.findViewById(R.id.comment_recycler);
        waitUntil(() -> texts(comments).contains("first!"));
        // The comment_state view is hidden once at least one comment is listed.
        assertEquals(View.GONE, detail.findViewById(R.id.comment_state).getVisibility());

        // The first tap removes the favourite: the count goes from 1 to 0, the icon becomes the
        // border icon and the server count becomes 0. The second tap restores 1.
        collection.performClick();
        waitUntil(() -> count.getText().toString().equals("0"));
        assertEquals(R.drawable.ic_favorite_border_black_24dp, shownIcon(collection));
        assertEquals(0, favourites());
        collection.performClick();
        waitUntil(() -> count.getText().toString().equals("1"));
        assertEquals(1, favourites());

        // Clearing the "user" preferences leaves the screen with no signed-in user, so the tap
        // only shows a toast and the server count stays at 1.
        detail.getSharedPreferences("user", 0).edit().clear().apply();
        collection.performClick();
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        assertEquals(1, favourites());
    }

    @Test
    public void commentIsCheckedSentReloadedAndNotifiesTheOwner() throws Exception {
        WallpaperActivity detail = openFromAllTab();
        detail.findViewById(R.id.comment).performClick();
        // The comment button opens a dialog, and the input's root view is the sheet that holds
        // send and clear.
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.input).getRootView();
        EditText input = sheet.findViewById(R.id.input);
        // Sending with an empty input only shows a toast.
        sheet.findViewById(R.id.send).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        input.setText("draft");
        sheet.findViewById(R.id.clear).performClick();
        assertEquals("", input.getText().toString());

        input.setText("lovely colours");
        sheet.findViewById(R.id.send).performClick();
        waitUntil(() -> texts(detail.findViewById(R.id.comment_recycler)).contains("lovely colours"));
        // A successful send empties the input.
        assertEquals("", input.getText().toString());
        // The owner's unread notifications are polled until one contains the comment text.
        waitUntil(() -> post("Notification", "CollectType", "loadNew", "uid", owner).toString().contains("lovely colours"));
    }

    @Test
    public void tapSetsAndLongPressSavesThePictureWithPermission() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The Pictures folder is created first so that the save has a place to write under it.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        WallpaperActivity detail = openFromAllTab();
        // The picture must finish loading before it can be set or saved.
        waitUntil(() -> detail.findViewById(R.id.loading).getVisibility() == View.GONE);
        View fab = detail.findViewById(R.id.set_wallpaper);

        fab.performClick();
        // Without the permission, a tap requests it with request code 1.
        assertEquals(1, shadowOf(detail).getLastRequestedPermission().requestCode);
        detail.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("未得到权限", ShadowToast.getTextOfLatestToast());

        // With the permission granted, the same tap starts an ACTION_ATTACH_DATA intent that
        // carries the picture's URI.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        fab.performClick();
        Intent attach = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertTrue(attach.getData() != null);

        // A long press saves the picture into Pictures/AndWall. The test expects exactly one .png
        // file there, beginning with the four PNG signature bytes.
        fab.performLongClick();
        waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AndWall").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        byte[] signature = new byte[4];
        try (InputStream in = new FileInputStream(saved[0])) {
            assertEquals(4, in.read(signature));
        }
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, signature);
    }
}
