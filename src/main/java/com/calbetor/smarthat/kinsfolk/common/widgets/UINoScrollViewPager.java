/*
 * ViewPager whose swipe handling can be switched off with setNoScroll; while it is off, pages
 * change only through setCurrentItem.
 */
package com.calbetor.smarthat.kinsfolk.common.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止手势滑动的 ViewPager，禁止后只能通过 setCurrentItem 翻页
 */
public class UINoScrollViewPager extends ViewPager {

    private boolean mNoScroll = false;

    public UINoScrollViewPager(Context context) {
        super(context);
    }

    public UINoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        mNoScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When blocked, returns false without passing the event to ViewPager, so a swipe neither
        // pages nor is consumed.
        return !mNoScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting while blocked leaves touches to the child views of each page.
        return !mNoScroll && super.onInterceptTouchEvent(ev);
    }
}
