/*
 * Each test releases items on the server through direct posts, starts MainActivity, and waits for
 * the tab's ViewPager page to show them. assertListAndCache also checks that the tab's LitePal
 * table holds exactly the rows shown, and that a pull to refresh reloads from the server. Two
 * tests point Constant.URL_LOAD_WALL at a refused port or at a local HttpServer, restoring it in
 * finally. One sees the cached fallback and the other answers that arrive after the screen is
 * destroyed. The last test toggles a card's heart and checks the count both on screen and on the
 * server.
 */
package org.calledor.andwall;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;

import org.calledor.andwall.activity.MainActivity;
import org.calledor.andwall.constant.Constant;
import org.calledor.andwall.litepal.CachedWallpaper;
import org.calledor.andwall.litepal.Hot;
import org.calledor.andwall.litepal.Photo;
import org.calledor.andwall.litepal.Wallpaper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.calledor.andwall.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three lists of MainActivity's first tabs, their cache, and the heart on a card.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * A fresh account for each test, which owns every item the test releases.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        // Sets andwall.url before MainActivity reads the app's URLs.
        serverUrl();
        uid = uidOf(newAccount());
    }

    /**
     * The list of page `tab` once it shows `description`.
     */
    private RecyclerView list(MainActivity main, int tab, String description) throws Exception {
        ViewPager pager = main.findViewById(R.id.main_pager);
        // Pages are reached by child index, so the tab number is also the pager child index.
        RecyclerView recycler = pager.getChildAt(tab).findViewById(R.id.wallpaper_recycler);
        waitUntil(() -> texts(recycler).contains(description));
        return recycler;
    }

    private void assertListAndCache(int tab, String type, Class<? extends CachedWallpaper> table) throws Exception {
        // nanoTime keeps the description unique among items that other tests left on the same
        // server.
        String description = type + " " + System.nanoTime();
        // The hot list is fed by releasing a photo, since release takes only "wall" or "photo".
        release(uid, type.equals("hot") ? "photo" : type, description);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView recycler = list(main, tab, description);
        // Reads all cached rows, newest times first. Their count must equal the list's rows, so
        // the cache mirrors what is shown.
        List<? extends CachedWallpaper> cached = DataSupport.select("*").order("times desc").find(table);
        assertEquals(rows(recycler), cached.size());
        assertTrue(cached.stream().anyMatch(row -> row.getDescription().equals(description) && row.getType() != null));

        // pull to refresh shows what the server has now
        String second = description + " again";
        release(uid, type.equals("hot") ? "photo" : type, second);
        // The refresh layout is found through the list's parent, and pull calls its listener as a
        // finished gesture would.
        pull(((View) recycler.getParent()).findViewById(R.id.refresh));
        // Waiting for the second description proves that the list was reloaded and not just
        // redrawn.
        list(main, tab, second);
    }

    @Test
    public void allTabListsWallpapersAndCachesThem() throws Exception {
        assertListAndCache(0, "wall", Wallpaper.class);
    }

    @Test
    public void hotTabListsHotItemsAndCachesThem() throws Exception {
        assertListAndCache(1, "hot", Hot.class);
    }

    @Test
    public void photoTabListsPhotosAndCachesThem() throws Exception {
        assertListAndCache(2, "photo", Photo.class);
    }

    @Test
    public void listsFallBackToTheirCacheWhenTheServerIsDown() throws Exception {
        // Index order matches tabs 0, 1 and 2.
        Class<?>[] tables = {Wallpaper.class, Hot.class, Photo.class};
        for (int i = 0; i < tables.length; i++) {
            // Each table gets two rows, with times "1" and "2", so that their order can be
            // checked.
            for (String times : new String[]{"1", "2"}) {
                CachedWallpaper row = (CachedWallpaper) tables[i].newInstance();
                row.setDescription("cached " + i + " " + times);
                row.setTimes(times);
                row.setCollection("0");
                row.setIsCollection("no");
                row.save();
            }
        }
        String url = Constant.URL_LOAD_WALL;
        // Port 1 on loopback refuses the connection, so every list load fails and falls back to
        // its table.
        Constant.URL_LOAD_WALL = "http://127.0.0.1:1/AndWall/servlet/LoadWallpaper";
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            for (int i = 0; i < tables.length; i++) {
                RecyclerView recycler = list(main, i, "cached " + i + " 2");
                // newest first, as local() orders them
                assertEquals("cached " + i + " 2", ((TextView) recycler.getChildAt(0).findViewById(R.id.description)).getText());
                assertEquals(2, rows(recycler));
            }
            // The failed loads leave the network hint as the latest toast.
            assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        } finally {
            Constant.URL_LOAD_WALL = url;
        }
    }

    @Test
    public void listsLeftBeforeTheServerAnswersTakeTheAnswerQuietly() throws Exception {
        // the server holds its answers until the screen is gone: an error for the "wall" list, a
        // refusal for the others
        CountDownLatch gone = new CountDownLatch(1);
        // Port 0 lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The quoted "wall" in the request body tells the all tab's request apart from the
            // other two.
            boolean wall = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next().contains("\"wall\"");
            byte[] refusal = "{\"resCode\":\"1\",\"resMsg\":\"no\"}".getBytes(StandardCharsets.UTF_8);
            try {
                // Each handler thread blocks here until the screen has been destroyed.
                gone.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // The wall request gets a 500 with no body (length -1). The others get a 200 with a
            // JSON refusal whose resCode is "1".
            exchange.sendResponseHeaders(wall ? 500 : 200, wall ? -1 : refusal.length);
            exchange.getResponseBody().write(wall ? new byte[0] : refusal);
            exchange.close();
        });
        server.start();
        String url = Constant.URL_LOAD_WALL;
        Constant.URL_LOAD_WALL = "http://127.0.0.1:" + server.getAddress().getPort() + "/AndWall/servlet/LoadWallpaper";
        try {
            // setup sends all three list requests, which then hang on the latch.
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            ViewPager pager = controller.get().findViewById(R.id.main_pager);
            List<SwipeRefreshLayout> spinners = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                spinners.add(pager.getChildAt(i).findViewById(R.id.refresh));
            }
            // The screen is destroyed before any answer, and only then does the latch release
            // them.
            controller.pause().stop().destroy();
            gone.countDown();
            // Passes once all three spinners have stopped.
            waitUntil(() -> spinners.stream().noneMatch(SwipeRefreshLayout::isRefreshing));
        } finally {
            Constant.URL_LOAD_WALL = url;
            // stop(0) closes the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void heartOnACardAddsAndRemovesTheFavourite() throws Exception {
        String description = "hearted " + System.nanoTime();
        release(uid, "wall", description);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView recycler = list(main, 0, description);
        View card = row(recycler, R.id.description, description);
        // setUp's account is never stored in the user preferences, so this first click only shows
        // the sign-in toast.
        card.findViewById(R.id.collection).performClick();
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());

        // A second account is signed in, so the favourite comes from someone other than the owner.
        signIn(newAccount());
        card.findViewById(R.id.collection).performClick();
        waitUntil(() -> ((TextView) card.findViewById(R.id.collection_num)).getText().toString().equals("1"));
        // The owner's "my" list holds the single released item at index 0. Its collection count on
        // the server must match the card.
        assertEquals("1", post("LoadWallpaper", "type", "my", "uid", uid).getJSONArray("list").getJSONObject(0).getString("collection"));
        // bound again, as after scrolling away and back, the card keeps the favourite
        recycler.getAdapter().notifyDataSetChanged();
        View again = row(recycler, R.id.description, description);
        ImageView heart = again.findViewById(R.id.collection);
        TextView count = again.findViewById(R.id.collection_num);
        assertEquals("1", count.getText());
        // The shadow's resource id tells which heart drawable the image view holds: the filled one
        // while the item is a favourite.
        assertEquals(R.drawable.ic_favorite_attrs_24dp, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        waitUntil(() -> count.getText().toString().equals("0"));
        // The outline heart returns once the favourite is removed.
        assertEquals(R.drawable.ic_favorite_border_black_24dp, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals("0", post("LoadWallpaper", "type", "my", "uid", uid).getJSONArray("list").getJSONObject(0).getString("collection"));
    }
}
