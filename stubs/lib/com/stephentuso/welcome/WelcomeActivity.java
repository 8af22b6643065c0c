/*
 * Stand-in for the welcome screen library's WelcomeActivity (served by no registry reachable
 * here): shows the configured pages in a ViewPager, in order, each with its image, title, text and
 * background colour; with swipeToDismiss, swiping past the last page closes the screen.
 */
package com.stephentuso.welcome;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public abstract class WelcomeActivity extends AppCompatActivity {

    protected abstract WelcomeConfiguration configuration();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final WelcomeConfiguration configuration = configuration();
        final List<WelcomePage> pages = configuration.pages;
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // One empty page after the last: reaching it closes the screen.
                return pages.size() + (configuration.swipeToDismiss ? 1 : 0);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = position < pages.size() ? pageView(pages.get(position), configuration) : new View(WelcomeActivity.this);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == pages.size()) {
                    // This stub only calls finish(); the library's WelcomeActivity also records
                    // the welcome screen as completed and sets an activity result when it closes.
                    finish();
                }
            }
        });
        // The library lays out its own screen with a page indicator and skip and next buttons;
        // here the bare ViewPager is the whole content.
        setContentView(pager);
    }

    private View pageView(WelcomePage page, WelcomeConfiguration configuration) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int color = page.backgroundColor != 0 ? page.backgroundColor : configuration.defaultBackgroundColor;
        layout.setBackgroundColor(ContextCompat.getColor(this, color));
        ImageView image = new ImageView(this);
        image.setImageResource(page.drawable);
        layout.addView(image);
        TextView title = new TextView(this);
        title.setText(page.title);
        title.setTextSize(24);
        TextView text = new TextView(this);
        text.setText(page.text);
        for (TextView view : new TextView[]{title, text}) {
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
            layout.addView(view);
        }
        return layout;
    }
}
