/*
 * Offers three theme colours. Tapping one stores its index under SetTheme.KEY in the "theme"
 * preferences and closes the screen, and SetTheme applies that colour to screens created
 * afterwards.
 */
package org.calledor.andwall.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import org.calledor.andwall.R;
import org.calledor.andwall.utils.SetTheme;
import org.calledor.andwall.utils.TypefaceUtil;

/**
 * 选择主题颜色；之后打开的界面由SetTheme使用它
 */
public class ThemeActivity extends AppCompatActivity {
    /**
     * The order must match SetTheme.COLORS, because the stored value is the position. For example,
     * index 1 is the pink button and selects ThemeColor_Pink.
     */
    private static final int[] BUTTONS = {R.id.theme_blue, R.id.theme_pink, R.id.theme_green};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetTheme.setTheme(this);
        setContentView(R.layout.activity_theme);
        TypefaceUtil.replaceFont(this, "font/Product Sans Regular.ttf");
        for (int i = 0; i < BUTTONS.length; i++) {
            // A final copy of the loop index, so each listener keeps its own position.
            final int choice = i;
            findViewById(BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // apply() writes in the background. Screens already open keep their colour,
                    // since SetTheme reads the choice only when it is called.
                    getSharedPreferences(SetTheme.PREFERENCES, MODE_PRIVATE).edit().putInt(SetTheme.KEY, choice).apply();
                    Toast.makeText(ThemeActivity.this, "主题已更换", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
    }
}
