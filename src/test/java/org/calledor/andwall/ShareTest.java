/*
 * Tests sharing through MainActivity's floating action menu with Robolectric. Most of the work is
 * in share(). It taps a menu entry and checks that the ReleaseDialog started for a result. It then
 * picks a small image file, types a unique description and completes the dialog. Finally it hands
 * the dialog's result back to MainActivity and waits until the description shows in the list on
 * the expected tab. The second test covers a signed-out tap, completing without an image and a
 * refused storage permission.
 */
package org.calledor.andwall;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.flask.floatingactionmenu.FloatingActionButton;

import java.io.File;
import java.io.FileOutputStream;

import org.calledor.andwall.activity.MainActivity;
import org.calledor.andwall.dialog.ReleaseDialog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.calledor.andwall.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing a wallpaper or a photo from the FAB menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Each test assigns this before it calls tapMenu or share, because both read it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        serverUrl();
        // 100 is the value StartTest finds under "first" after a first launch, so storing it here
        // makes MainActivity treat this launch as a later one, with no welcome screen and no
        // prompt.
        RuntimeEnvironment.getApplication().getSharedPreferences("first", 0).edit().putInt("first", 100).apply();
    }

    /**
     * Opens the FAB menu and taps the button with that label.
     */
    private void tapMenu(int label) {
        // Tapping the toggle must open the menu, and the fading shade must become visible to show
        // that.
        main.findViewById(R.id.fab_toggle).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fading).getVisibility());
        ViewGroup menu = main.findViewById(R.id.fam);
        // Every child whose label matches the resource string gets a click. The check after the
        // loop expects the chosen action to have hidden the shade again.
        for (int i = 0; i < menu.getChildCount(); i++) {
            FloatingActionButton fab = (FloatingActionButton) menu.getChildAt(i);
            if (fab.getLabelText().equals(main.getString(label))) {
                fab.performClick();
            }
        }
        assertEquals(View.GONE, main.findViewById(R.id.fading).getVisibility());
    }

    /**
     * label picks the menu entry, release is the extra the dialog must receive, type is the extra
     * it must return, and tab is the pager page whose list must show the new item. For example, a
     * wallpaper uses fab_wallpaper, 0, "wall" and 0.
     */
    private void share(int label, int release, String type, int tab) throws Exception {
        tapMenu(label);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ReleaseDialog.class.getName(), started.intent.getComponent().getClassName());
        // The -1 default makes a missing "release" extra fail the next assertion instead of
        // passing by chance.
        assertEquals(4, started.requestCode);
        assertEquals(release, started.intent.getIntExtra("release", -1));

        ActivityController<ReleaseDialog> controller = startDetached(ReleaseDialog.class, started.intent);
        ReleaseDialog dialog = controller.get();
        // The permission is granted before add_image is tapped, so the tap goes straight to a
        // GET_CONTENT picker.
        shadowOf(dialog.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.findViewById(R.id.add_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(dialog).getNextStartedActivityForResult();
        assertEquals("android.intent.action.GET_CONTENT", pick.intent.getAction());
        // A four-byte file that starts with the PNG signature is enough to stand as the picked
        // image.
        File image = File.createTempFile("share", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        shadowOf(dialog).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // nanoTime keeps the description unique, so the later list search cannot match an item
        // from another test on the same server.
        String description = type + " shared " + System.nanoTime();
        ((EditText) dialog.findViewById(R.id.title_input)).setText(description);
        dialog.findViewById(R.id.complete).performClick();
        // The dialog completes asynchronously, so the test polls until it is finishing.
        waitUntil(dialog::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals(type, shadowOf(dialog).getResultIntent().getStringExtra("type"));

        // Robolectric does not pass results between activities, so the dialog's result intent is
        // delivered to MainActivity under the original request.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        RecyclerView list = ((ViewPager) main.findViewById(R.id.main_pager)).getChildAt(tab).findViewById(R.id.wallpaper_recycler);
        waitUntil(() -> texts(list).contains(description));
    }

    @Test
    public void sharedWallpaperAndPhotoShowInTheirListsAfterReturning() throws Exception {
        String uid = signIn(newAccount());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A photo is released with extra 1 and is expected on page 2 of the pager.
        share(R.string.fab_wallpaper, 0, "wall", 0);
        share(R.string.fab_photo, 1, "photo", 2);
        // Two shares by this uid are expected to leave the server's Person record with imgNum "2".
        assertEquals("2", post("Person", "uid", uid).getJSONObject("property").getString("imgNum"));
    }

    @Test
    public void sharingNeedsSignInAndAnImage() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapMenu(R.string.fab_wallpaper);
        // Signed out, the tap starts no dialog; instead the pager moves to its fourth page.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());

        signIn(newAccount());
        ActivityController<ReleaseDialog> controller = startDetached(ReleaseDialog.class, new Intent().putExtra("release", 1));
        ReleaseDialog dialog = controller.get();
        dialog.findViewById(R.id.complete).performClick();
        // Completing without a picked image shows an error text in the dialog and leaves it open.
        waitUntil(() -> texts(dialog).contains("请选择一张壁纸"));
        assertFalse(dialog.isFinishing());

        // Request code 1 with a grant result of -1 (PERMISSION_DENIED) shows a toast, and the
        // dialog stays on the screen for release 1.
        dialog.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals("未得到权限", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(dialog).contains("分享摄影"));
    }
}
