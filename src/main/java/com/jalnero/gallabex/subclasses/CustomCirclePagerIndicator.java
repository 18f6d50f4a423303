/*
 * The pager calls back into this view: setViewPager registers it as a page listener and copies the
 * current page, onPageSelected updates that page, and each change invalidates so onDraw repaints
 * from mCurrentPage and the adapter's count.
 */
package com.jalnero.gallabex.subclasses;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.jalnero.gallabex.R;

/**
 * Draws one circle per page of its ViewPager, centred in a row; the current page's circle is
 * filled and the others are outlined.
 */
public class CustomCirclePagerIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mViewPager;
    private int mCurrentPage;

    public CustomCirclePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Radius is 5 dp in pixels; at density 2 it is 10 px, giving a stroke of about 3.3 px and
        // centres 40 px apart.
        mRadius = 5 * getResources().getDisplayMetrics().density;
        mPaint.setColor(ContextCompat.getColor(context, R.color.pager_indicator));
        mPaint.setStrokeWidth(mRadius / 3);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pager or no adapter the count is 0 and nothing is drawn.
        int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
        float spacing = mRadius * 4;
        // First centre, placed so the row is centred: width 300, spacing 40 and 3 pages give x =
        // (300 - 80) / 2 = 110, so the centres are at 110, 150 and 190.
        float x = (getWidth() - (count - 1) * spacing) / 2;
        for (int i = 0; i < count; i++) {
            mPaint.setStyle(i == mCurrentPage ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x + i * spacing, getHeight() / 2f, mRadius, mPaint);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
    }

    /**
     * Scroll progress is ignored, so the filled circle jumps on selection.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
