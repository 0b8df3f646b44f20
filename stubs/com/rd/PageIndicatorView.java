// Stand-in for the page indicator library's view (com.romandanylyk:pageindicatorview is not
// served): one dot per page of the ViewPager, the selected page's dot in the selected colour.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class PageIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private Orientation orientation = Orientation.HORIZONTAL;
    private int selectedColor = 0xFFFFFFFF;
    private int unselectedColor = 0x80FFFFFF;

    /**
     * This stub reads none of the library's piv_ attributes from attrs, such as colours, count or
     * orientation, so set them in code.
     */
    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only redraws once a page is selected; the library instead animates the dot
                // change while the pager scrolls.
                invalidate();
            }
        });
        requestLayout();
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        requestLayout();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setUnselectedColor(int color) {
        unselectedColor = color;
        invalidate();
    }

    public int getCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    public int getSelection() {
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dot = (int) (getResources().getDisplayMetrics().density * 12);
        int length = Math.max(1, getCount()) * dot * 2;
        boolean horizontal = orientation == Orientation.HORIZONTAL;
        setMeasuredDimension(resolveSize(horizontal ? length : dot * 2, widthMeasureSpec),
                resolveSize(horizontal ? dot * 2 : length, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = orientation == Orientation.HORIZONTAL ? getWidth() / (float) Math.max(1, getCount())
                : getHeight() / (float) Math.max(1, getCount());
        float radius = Math.min(step, orientation == Orientation.HORIZONTAL ? getHeight() : getWidth()) / 4f;
        for (int i = 0; i < getCount(); i++) {
            paint.setColor(i == getSelection() ? selectedColor : unselectedColor);
            float along = step * i + step / 2f;
            if (orientation == Orientation.HORIZONTAL) {
                canvas.drawCircle(along, getHeight() / 2f, radius, paint);
            } else {
                canvas.drawCircle(getWidth() / 2f, along, radius, paint);
            }
        }
    }
}
