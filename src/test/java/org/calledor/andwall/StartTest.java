/*
 * Tests startup behaviour with Robolectric. On the first MainActivity launch it checks that
 * WelcomeActivity starts, that 100 is stored under "first", that a tap-target prompt appears and
 * that four icon tabs exist. A second launch in the same test shares those preferences and must
 * show neither the welcome screen nor the prompt. Other tests walk the four welcome pages and
 * close the screen past the last one, and check that a theme chosen in ThemeActivity sets
 * colorAccent for activities built afterwards.
 */
package org.calledor.andwall;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.calledor.andwall.activity.MainActivity;
import org.calledor.andwall.activity.SearchActivity;
import org.calledor.andwall.activity.ThemeActivity;
import org.calledor.andwall.activity.WelcomeActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

import static org.calledor.andwall.AppTestSupport.serverUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first launch, the welcome pages and the theme.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        serverUrl();
    }

    /**
     * Depth-first search of the view tree. startsWith also matches nested classes, so a view of
     * class MaterialTapTargetPrompt$PromptView counts.
     */
    private static boolean hasPrompt(View view) {
        if (view.getClass().getName().startsWith(MaterialTapTargetPrompt.class.getName())) {
            return true;
        }
        // The instanceof test sits in the loop condition, so a leaf view runs zero iterations and
        // returns false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasPrompt(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void firstLaunchShowsWelcomeAndPromptOnceAndFourTabs() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertEquals(100, first.getSharedPreferences("first", Context.MODE_PRIVATE).getInt("first", 0));
        assertTrue(hasPrompt(first.getWindow().getDecorView()));
        TabLayout tabs = first.findViewById(R.id.main_tab);
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertNotNull(tabs.getTabAt(i).getIcon());
        }

        // The preferences written by the first launch are still there, so this launch counts as a
        // later one.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(hasPrompt(again.getWindow().getDecorView()));
    }

    @Test
    public void welcomeShowsItsFourPagesInOrderAndClosesPastTheLast() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The pager is taken as the only child of the content frame, which holds because the
        // welcome screen sets a bare ViewPager as its content.
        ViewPager pager = (ViewPager) ((ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(0);
        String[] titles = {"欢迎来到AndWall", "外观精美，方便浏览", "分享您的摄影作品", "让我们开始吧!"};
        int[] colors = {R.color.welcome_a, R.color.welcome_b, R.color.welcome_c, R.color.welcome_d};
        for (int i = 0; i < titles.length; i++) {
            pager.setCurrentItem(i, false);
            // instantiateItem builds and adds a fresh page view for position i, so each check
            // reads a page made from the configuration.
            ViewGroup page = (ViewGroup) pager.getAdapter().instantiateItem(pager, i);
            assertEquals(ContextCompat.getColor(welcome, colors[i]), ((ColorDrawable) page.getBackground()).getColor());
            assertNotNull(((ImageView) page.getChildAt(0)).getDrawable());
            assertEquals(titles[i], ((TextView) page.getChildAt(1)).getText());
            // Only the first page may have empty body text. At i = 0 the test expects false
            // (empty), and at i = 1 to 3 it expects text.
            assertEquals(i > 0, ((TextView) page.getChildAt(2)).getText().length() > 0);
        }
        assertFalse(welcome.isFinishing());
        // Position 4 is the extra empty page after the last one, and selecting it must finish the
        // activity.
        pager.setCurrentItem(titles.length, false);
        assertTrue(welcome.isFinishing());
    }

    /**
     * With resolveRefs set to true, value.data holds the final colour int instead of a reference
     * to a colour resource.
     */
    private static int accent(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
        return value.data;
    }

    @Test
    public void chosenThemeIsStoredAndUsedByScreensOpenedAfterwards() {
        Activity theme = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        theme.findViewById(R.id.theme_green).performClick();
        // Picking a theme closes ThemeActivity at once.
        assertTrue(theme.isFinishing());
        int green = ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.green_dark);
        // The choice is stored, so a SearchActivity built after it resolves green_dark as its
        // accent.
        assertEquals(green, accent(Robolectric.buildActivity(SearchActivity.class).setup().get()));

        theme = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        theme.findViewById(R.id.theme_pink).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int blue = ContextCompat.getColor(main, R.color.blue);
        // After the pink choice, the test expects a new MainActivity's accent to equal the blue
        // colour resource.
        assertEquals(blue, accent(main));
    }
}
