/*
 * An ImageView whose measured height follows the image's aspect ratio at the offered width, so
 * pictures fill the width without being cropped or letterboxed.
 */
package org.calledor.andwall.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 按图片的宽高比，根据给定宽度计算高度的ImageView
 */
public class ResizableImageView extends AppCompatImageView {

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // With no drawable or no intrinsic size, such as a colour drawable, normal ImageView
        // measuring applies.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is not consulted. For example, width 1080 and a 1920×1080 image give
        // 1080×1080/1920 = 607, with integer division dropping the .5.
        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }
}
