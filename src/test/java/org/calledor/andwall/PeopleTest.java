/*
 * Sets up an author, renamed to a unique token and holding one released wallpaper, plus a
 * signed-in viewer stored in the user preferences. The tests search for that token through
 * SearchActivity's box and open the author's PersonActivity from a card. They also toggle
 * following from the person page and from the people list. Each follow state is checked both on
 * the label and by asking the server directly through follows().
 */
package org.calledor.andwall;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.calledor.andwall.activity.MainActivity;
import org.calledor.andwall.activity.PersonActivity;
import org.calledor.andwall.activity.SearchActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.calledor.andwall.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search, a person's page, and following from a list.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {
    /**
     * token is unique per test; uid is the author and viewer the signed-in account.
     */
    private String token, name, uid, viewer;

    @Before
    public void setUp() throws Exception {
        serverUrl();
        token = "t" + System.nanoTime();
        name = token + " painter";
        uid = uidOf(newAccount());
        // Renaming the author puts the token in the name, so a search finds both the person and
        // the wallpaper.
        post("Alter", "uid", uid, "userName", name, "userIcon", serverUrl() + "icon.png");
        release(uid, "wall", token + " sunset");
        viewer = signIn(newAccount());
    }

    private String follows() throws Exception {
        // The server's answer to whether viewer follows uid: "yes" or "no".
        return post("Attention", "type", "query", "uid", viewer, "attentionId", uid).getJSONObject("property").getString("type");
    }

    private SearchActivity search(String text) {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText box = search.findViewById(R.id.search_box);
        box.setText(text);
        // Fires the keyboard's search action, as pressing the key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search;
    }

    @Test
    public void searchFindsPeopleAndWallpapersAndOffersTheHistory() throws Exception {
        SearchActivity search = search(token);
        row(search.findViewById(R.id.search_people), R.id.name, name);
        row(search.findViewById(R.id.search_result), R.id.description, token + " sunset");
        // The query is stored as the search history.
        assertEquals(token, search.getSharedPreferences("history", Context.MODE_PRIVATE).getString("history", ""));

        // A blank query is refused with a prompt toast, and the stored history is shown instead.
        SearchActivity again = search("  ");
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        TextView history = again.findViewById(R.id.history);
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals(token, history.getText());
    }

    @Test
    public void personPageFromACardShowsTheProfileAndFollowToggles() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView all = ((ViewPager) main.findViewById(R.id.main_pager)).getChildAt(0).findViewById(R.id.wallpaper_recycler);
        // Tapping the author's icon on the card opens the person page.
        row(all, R.id.description, token + " sunset").findViewById(R.id.icon).performClick();
        // Taking the intent removes it from the queue. It is then used to build PersonActivity,
        // which carries whose profile to load.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonActivity.class.getName(), intent.getComponent().getClassName());

        PersonActivity person = Robolectric.buildActivity(PersonActivity.class, intent).setup().get();
        TextView label = person.findViewById(R.id.attention);
        waitUntil(() -> ((TextView) person.findViewById(R.id.name)).getText().toString().equals(name));
        // The wallpaper count line, for the single release.
        waitUntil(() -> ((TextView) person.findViewById(R.id.number)).getText().toString().equals("1张壁纸"));
        row(person.findViewById(R.id.wallpaper_recycler), R.id.description, token + " sunset");
        // The viewer does not follow the author yet.
        waitUntil(() -> label.getText().toString().equals("关注"));

        label.performClick();
        waitUntil(() -> label.getText().toString().equals("已关注"));
        assertEquals("yes", follows());
        label.performClick();
        waitUntil(() -> label.getText().toString().equals("关注"));
        assertEquals("no", follows());
    }

    @Test
    public void followButtonInAPeopleListFlipsItsLabel() throws Exception {
        SearchActivity search = search(token);
        RecyclerView people = search.findViewById(R.id.search_people);
        Button first = row(people, R.id.name, name).findViewById(R.id.attention);
        assertEquals("关注", first.getText());
        first.performClick();
        waitUntil(() -> first.getText().toString().equals("已关注"));
        assertEquals("yes", follows());
        // bound again, as after scrolling away and back, the row still shows the follow
        people.getAdapter().notifyDataSetChanged();
        Button follow = row(people, R.id.name, name).findViewById(R.id.attention);
        assertEquals("已关注", follow.getText());
        follow.performClick();
        waitUntil(() -> follow.getText().toString().equals("关注"));
        assertEquals("no", follows());

        // Clearing the user preferences signs the viewer out, so the next click only gives the
        // sign-in toast.
        search.getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().apply();
        follow.performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }
}
