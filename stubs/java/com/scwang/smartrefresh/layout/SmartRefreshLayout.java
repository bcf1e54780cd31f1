/* Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout): a layout around one content view.
   Pulling the content down past a threshold while it cannot scroll up starts a refresh; pulling it up at
   the bottom, or (auto load more) scrolling a RecyclerView content to its end, starts one load-more until
   finishLoadMore; after finishLoadMoreWithNoMoreData no load-more starts until setNoMoreData(false). A progress
   spinner shows in the gap the pulled content leaves. */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private final ProgressBar mHeader, mFooter;
    private final int mThreshold, mTouchSlop;
    private boolean mEnableRefresh = true, mEnableLoadMore, mManualLoadMore, mEnableAutoLoadMore = true;
    private boolean mRefreshing, mLoading, mNoMoreData;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private float mDownY;
    private int mDrag; // 1 pulling down, -1 pulling up, 0 none
    private RecyclerView mWatched;
    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (dy > 0 && mEnableAutoLoadMore && canLoadMore() && !rv.canScrollVertically(1)) startLoadMore();
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThreshold = (int) (64 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Plain progress spinners serve as header and footer here; the library uses replaceable
        // RefreshHeader and RefreshFooter views.
        mHeader = new ProgressBar(context);
        mFooter = new ProgressBar(context);
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
        addView(mHeader);
        addView(mFooter);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v != mHeader && v != mFooter) return v;
        }
        return null;
    }

    private static RecyclerView findRecycler(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView rv = findRecycler(((ViewGroup) v).getChildAt(i));
                if (rv != null) return rv;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        View c = content();
        measureChild(mHeader, widthSpec, heightSpec);
        measureChild(mFooter, widthSpec, heightSpec);
        int w = getPaddingLeft() + getPaddingRight(), h = getPaddingTop() + getPaddingBottom();
        if (c != null) {
            measureChild(c, widthSpec, heightSpec);
            w += c.getMeasuredWidth();
            h += c.getMeasuredHeight();
        }
        setMeasuredDimension(resolveSize(w, widthSpec), resolveSize(h, heightSpec));
        if (c != null) {
            c.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft(), top = getPaddingTop(), bottom = b - t - getPaddingBottom();
        View c = content();
        if (c != null) c.layout(left, top, left + c.getMeasuredWidth(), top + c.getMeasuredHeight());
        int cx = (r - l) / 2, hw = mHeader.getMeasuredWidth() / 2, hh = mHeader.getMeasuredHeight();
        mHeader.layout(cx - hw, top + (mThreshold - hh) / 2, cx + hw, top + (mThreshold + hh) / 2);
        mFooter.layout(cx - hw, bottom - (mThreshold + hh) / 2, cx + hw, bottom - (mThreshold - hh) / 2);
        RecyclerView rv = findRecycler(c);
        if (rv != mWatched) {
            if (mWatched != null) mWatched.removeOnScrollListener(mScrollListener);
            mWatched = rv;
            if (rv != null) rv.addOnScrollListener(mScrollListener);
        }
    }

    private boolean canLoadMore() {
        return mEnableLoadMore && !mNoMoreData && !mLoading && !mRefreshing;
    }

    private void setOffset(float offset) {
        View c = content();
        if (c != null) c.setTranslationY(offset);
        mHeader.setVisibility(offset > 0 ? VISIBLE : GONE);
        mFooter.setVisibility(offset < 0 ? VISIBLE : GONE);
    }

    /** Starts a drag when the finger moved past the slop toward a direction the content cannot scroll. */
    private boolean startDrag(float dy) {
        View c = content();
        if (c == null || mRefreshing || mLoading) return false;
        if (dy > mTouchSlop && mEnableRefresh && !c.canScrollVertically(-1)) mDrag = 1;
        else if (dy < -mTouchSlop && canLoadMore() && !c.canScrollVertically(1)) mDrag = -1;
        return mDrag != 0;
    }

    /**
     * Pulls are seen only through touch interception here; the library also takes them through
     * nested scrolling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = e.getY();
            mDrag = 0;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && mDrag == 0) {
            return startDrag(e.getY() - mDownY);
        }
        return mDrag != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float dy = e.getY() - mDownY;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = e.getY();
                mDrag = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDrag == 0) startDrag(dy);
                if (mDrag != 0) setOffset(mDrag > 0 ? Math.max(0, dy / 2) : Math.min(0, dy / 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean past = e.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy / 2) >= mThreshold;
                if (past && mDrag > 0) {
                    setOffset(mThreshold);
                    startRefresh();
                } else if (past && mDrag < 0) {
                    setOffset(-mThreshold);
                    startLoadMore();
                } else {
                    setOffset(0);
                }
                mDrag = 0;
                return true;
        }
        return true;
    }

    private void startRefresh() {
        mRefreshing = true;
        if (mRefreshListener != null) mRefreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        mLoading = true;
        if (mLoadMoreListener != null) mLoadMoreListener.onLoadMore(this);
    }

    @Override
    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        mManualLoadMore = true;
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    /** Setting a listener turns load-more on unless setEnableLoadMore chose otherwise. */
    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        if (!mManualLoadMore) mEnableLoadMore = listener != null;
        return this;
    }

    /** Starts a refresh after the delay, as if the user had pulled; false when refresh is off or busy. */
    @Override
    public boolean autoRefresh(int delayMillis) {
        if (!mEnableRefresh || mRefreshing || mLoading) return false;
        // The content jumps straight to the threshold when the delay ends; the library animates
        // the header open.
        postDelayed(() -> {
            if (mEnableRefresh && !mRefreshing && !mLoading) {
                setOffset(mThreshold);
                startRefresh();
            }
        }, delayMillis);
        return true;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        mRefreshing = false;
        // The content snaps back at once; the library animates the header closed.
        setOffset(0);
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore(boolean success) {
        // success is ignored here; the library hands it on to the footer, which can show a failed
        // state.
        mLoading = false;
        setOffset(0);
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMoreWithNoMoreData() {
        mNoMoreData = true;
        return finishLoadMore(true);
    }

    @Override
    public SmartRefreshLayout setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        return this;
    }
}
