/*
 * Runs the app's home screen: a four-page pager with icon tabs, a floating action menu for
 * posting, and a search bar that opens a search screen. A stored "first" marker decides whether
 * the welcome screen and the tap-target hint appear; both happen only on the launch that finds the
 * marker at 0. The pager callbacks copy each page fragment's ActivityResultListener into the
 * public listener fields, and onActivityResult later routes results from the sign-in, save and
 * posting screens to them by request code. Page indices 0 to 3 follow the insertion order in
 * setupViewPager, and several methods depend on that order.
 */
package org.calledor.andwall.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.flask.floatingactionmenu.FadingBackgroundView;
import com.flask.floatingactionmenu.FloatingActionButton;
import com.flask.floatingactionmenu.FloatingActionMenu;
import com.flask.floatingactionmenu.FloatingActionToggleButton;
import com.flask.floatingactionmenu.OnFloatingActionMenuSelectedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.calledor.andwall.R;
import org.calledor.andwall.dialog.ReleaseDialog;
import org.calledor.andwall.fragment.AllFragment;
import org.calledor.andwall.fragment.HotFragment;
import org.calledor.andwall.fragment.MyFragment;
import org.calledor.andwall.fragment.PhotoFragment;
import org.calledor.andwall.interfaces.ActivityResultListener;
import org.calledor.andwall.utils.SetTheme;
import org.calledor.andwall.utils.StatusBarUtil;
import org.calledor.andwall.utils.TypefaceUtil;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class MainActivity extends AppCompatActivity {
    private SharedPreferences sharedPreferences;
    private SharedPreferences userPreferences;
    private SharedPreferences.Editor editor;
    private FadingBackgroundView fading;
    private FloatingActionToggleButton fab_toggle;
    private FloatingActionMenu fam;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private Toolbar toolbar;
    /**
     * Set by onCreate before initView reads it, so the hint prompt is shown only on the run that
     * wrote the marker.
     */
    private boolean isFirst = false;
    private View searchIcon, searchBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The check runs before super.onCreate, and any stored value other than 0 counts as
        // already seen; apply writes 100 asynchronously, so the welcome screen opens on top of
        // this activity only once.
        sharedPreferences = getSharedPreferences("first", MODE_PRIVATE);
        userPreferences = getSharedPreferences("user", MODE_PRIVATE);
        editor = getSharedPreferences("first", MODE_PRIVATE).edit();
        if (sharedPreferences.getInt("first", 0) == 0) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            startActivity(intent);
            editor.putInt("first", 100);
            editor.apply();
            isFirst = true;
        }
        super.onCreate(savedInstanceState);
        // The theme must be set after super.onCreate but before setContentView inflates the
        // layout, or the layout would be built with the old theme.
        SetTheme.setStartTheme(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            // Below Android M the light bars are requested through StatusBarUtil, which is called
            // with the mode values 1, 2 and 3 in turn.
            StatusBarUtil.StatusBarLightMode(this, 1);
            StatusBarUtil.StatusBarLightMode(this, 2);
            StatusBarUtil.StatusBarLightMode(this, 3);
        }
        setContentView(R.layout.activity_main);
        TypefaceUtil.replaceFont(this,"font/Product Sans Regular.ttf");
        initView();
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        searchBar=findViewById(R.id.search_bar);
        searchIcon=findViewById(R.id.search_icon);

        mTabLayout = findViewById(R.id.main_tab);
        mViewPager = findViewById(R.id.main_pager);
        // A limit of 4 with four pages keeps every page alive, so the fragment lookups in the
        // pager callbacks keep finding live instances.
        mViewPager.setOffscreenPageLimit(4);
        setupViewPager(mViewPager);
        mTabLayout.setupWithViewPager(mViewPager);
        // Tab positions match the order in setupViewPager (All, Hot, Photo, My); requireNonNull
        // throws if the pager supplied fewer than four tabs.
        Objects.requireNonNull(mTabLayout.getTabAt(0)).setIcon(R.drawable.ic_dashboard_black_24dp);
        Objects.requireNonNull(mTabLayout.getTabAt(1)).setIcon(R.drawable.ic_whatshot_black_24dp);
        Objects.requireNonNull(mTabLayout.getTabAt(2)).setIcon(R.drawable.ic_camera_black_24dp);
        Objects.requireNonNull(mTabLayout.getTabAt(3)).setIcon(R.drawable.ic_person_black_24dp);

        fading = findViewById(R.id.fading);
        fab_toggle =  findViewById(R.id.fab_toggle);
        fam =  findViewById(R.id.fam);
        fam.setFadingBackgroundView(fading);
        fam.setOnFloatingActionMenuSelectedListener(new OnFloatingActionMenuSelectedListener() {
            @Override
            public void onFloatingActionMenuSelected(FloatingActionButton fab) {
                // Menu items are told apart by their label text matched against string resources,
                // so a renamed label that no longer equals the resource is silently ignored.
                Intent intent = new Intent(MainActivity.this, ReleaseDialog.class);
                // The toggle button itself only opens and closes the menu, so it has no action
                // here.
                if (fab instanceof FloatingActionToggleButton) {
                } else if (fab.getLabelText().equals(getResources().getString(R.string.fab_wallpaper))) {
                    // A missing or empty "userPhone" means nobody is signed in; the user is sent
                    // to page 3 (My) instead, and the menu is collapsed.
                    if (userPreferences.getString("userPhone","").length()==0) {
                        mViewPager.setCurrentItem(3);
                        fab_toggle.toggleOff();
                    } else {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.fab_wallpaper), Toast.LENGTH_SHORT).show();
                        fab_toggle.toggleOff();
                        // The "release" extra is 0 for a wallpaper and 1 for a photo; request code
                        // 4 is handled together with 3 in onActivityResult.
                        intent.putExtra("release", 0);
                        startActivityForResult(intent, 4);
                    }
                } else if (fab.getLabelText().equals(getResources().getString(R.string.fab_photo))) {
                    if (userPreferences.getString("userPhone","").length()==0) {
                        mViewPager.setCurrentItem(3);
                        fab_toggle.toggleOff();
                    } else {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.fab_photo), Toast.LENGTH_SHORT).show();
                        fab_toggle.toggleOff();
                        intent.putExtra("release", 1);
                        startActivityForResult(intent, 4);
                    }
                }
            }
        });

        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                String transitionBar=getResources().getString(R.string.transition_bar);
                String transitionIcon=getResources().getString(R.string.transition_icon);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Clearing the window's own enter and exit transitions leaves only the shared
                    // search bar and icon to animate between the screens.
                    getWindow().setExitTransition(null);
                    getWindow().setEnterTransition(null);
                    // Each view is paired with a transition name from string resources, so both
                    // screens can refer to the same names.
                    Pair<View, String> bar = Pair.create(searchBar,transitionBar);
                    Pair<View, String> icon = Pair.create(searchIcon,transitionIcon);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(MainActivity.this, bar, icon);
                    startActivity(intent,options.toBundle());
                } else {
                    startActivity(intent);
                }
            }
        });
        // The hint points at the toggle button, and its state listener is left empty.
        if (isFirst) {
            new MaterialTapTargetPrompt.Builder(this)
                    .setTarget(findViewById(R.id.fab_toggle))
                    .setPrimaryText("点击它创建一个分享")
                    .setSecondaryText("分享精美的壁纸和您的摄影作品")
                    .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener()
                    {
                        @Override
                        public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state)
                        {
                        }
                    })
                    .show();
        }

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Each scroll callback re-reads the listeners of pages 0 and 2 through
                // getFragment, so after recreation they point at the restored fragments rather
                // than the fresh ones built in setupViewPager.
                SectionsPagerAdapter adapter = (SectionsPagerAdapter) mViewPager.getAdapter();
                AllFragment allFragment = (AllFragment) adapter.getFragment(0);
                allListener = allFragment.listener;
                PhotoFragment photoFragment = (PhotoFragment) adapter.getFragment(2);
                photoListener = photoFragment.listener;
            }
            @Override
            public void onPageSelected(int position) {
                SectionsPagerAdapter adapter = (SectionsPagerAdapter) mViewPager.getAdapter();
                // Only position 3 is handled: selecting the My page stores its listener and calls
                // exit on it at once.
                switch (position){
                    case 3:
                        MyFragment myFragment = (MyFragment) adapter.getFragment(3);
                        myListener = myFragment.listener;
                        myListener.exit();
                }
            }
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without doing anything; every other item goes to the
        // default handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pages and titles are kept in two parallel lists that share one index. getFragment hands back
     * the page the pager shows: the instance that getItem gives it or, once the activity has been
     * recreated, the one that the FragmentManager restored in its place.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        private SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The prebuilt instances are returned; FragmentPagerAdapter asks for one only when its
            // FragmentManager holds no fragment for that position.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        private void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        /**
         * Matching is by exact class, so it relies on each page having a distinct class. For
         * example, after recreation getFragment(0) returns the restored AllFragment from the
         * manager rather than the unattached one added in setupViewPager.
         */
        public Fragment getFragment(int position){
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment.getClass() == mFragmentList.get(position).getClass()) {
                    return fragment;
                }
            }
            return mFragmentList.get(position);
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // Titles are empty because the tabs show icons only; the order here fixes the indices used
        // by the tab icons, the menu and the pager callbacks.
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new AllFragment(), "");
        adapter.addFragment(new HotFragment(), "");
        adapter.addFragment(new PhotoFragment(), "");
        adapter.addFragment(new MyFragment(), "");
        viewPager.setAdapter(adapter);
    }
    /**
     * These stay null until the pager callbacks fill them, and onActivityResult dereferences them
     * without a check.
     */
    public ActivityResultListener allListener,myListener,photoListener;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored. Code 1 signs in and 2 saves, both on the My
        // page; 3 and 4 read the "type" extra, and "wall" refreshes the All page while any other
        // value refreshes the Photo page. Unknown codes only show the code in a toast.
        switch (requestCode) {
            case 1:
                if (resultCode==RESULT_OK){
                    myListener.login();
                }
                break;
            case 2:
                if (resultCode==RESULT_OK){
                    myListener.save();
                }
                break;
            case 3:
            case 4:
                if (resultCode==RESULT_OK){
                    if (data.getStringExtra("type").equals("wall")){
                        allListener.refreshWall();
                    }else {
                        photoListener.refreshPhoto();
                    }
                }
                break;
            default:
                Toast.makeText(this,""+requestCode,Toast.LENGTH_SHORT).show();
        }
    }
}
