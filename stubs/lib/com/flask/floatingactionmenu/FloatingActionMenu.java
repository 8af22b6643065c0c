/*
 * Stand-in for the floating action menu library's FloatingActionMenu (served by no registry
 * reachable here): a column holding a FloatingActionToggleButton and labelled
 * FloatingActionButtons. The toggle opens and closes the menu and its fading background; a tap on
 * any of its buttons goes to the listener with that button.
 */
package com.flask.floatingactionmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class FloatingActionMenu extends LinearLayout {
    private FadingBackgroundView fadingBackgroundView;
    private OnFloatingActionMenuSelectedListener listener;
    private boolean open;

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof FloatingActionButton) {
                final FloatingActionButton fab = (FloatingActionButton) getChildAt(i);
                fab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fab instanceof FloatingActionToggleButton) {
                            setOpen(!open);
                        }
                        if (listener != null) {
                            listener.onFloatingActionMenuSelected(fab);
                        }
                    }
                });
            }
        }
        setOpen(false);
    }

    public void setFadingBackgroundView(FadingBackgroundView view) {
        fadingBackgroundView = view;
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOpen(false);
            }
        });
        setOpen(open);
    }

    public void setOnFloatingActionMenuSelectedListener(OnFloatingActionMenuSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows or hides the labelled buttons and the fading background; the toggle always shows.
     */
    void setOpen(boolean open) {
        this.open = open;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof FloatingActionToggleButton)) {
                child.setVisibility(open ? VISIBLE : GONE);
            }
        }
        if (fadingBackgroundView != null) {
            fadingBackgroundView.setVisibility(open ? VISIBLE : GONE);
        }
    }
}
