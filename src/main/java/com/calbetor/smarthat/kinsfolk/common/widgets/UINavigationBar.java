/*
 * Custom title bar view that inflates its own layout holding a title, a progress bar, and
 * clickable left and right areas. Callers set it up with setters that switch each side between its
 * text and its image, or that replace a side's children with a custom view. Taps on either side
 * area reach onClick, which picks the registered listener by view id and does nothing if none is
 * set. A long title switches the title view to a scrolling marquee before its text is set.
 */
package com.calbetor.smarthat.kinsfolk.common.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.calbetor.smarthat.kinsfolk.R;

public class UINavigationBar extends RelativeLayout implements View.OnClickListener {

    private TextView mTitleTv;
    private ProgressBar mProgressBar;
    private LinearLayout mLeftLayout;
    private TextView mLeftTv;
    private ImageView mLeftImg;
    private LinearLayout mRightLayout;
    private TextView mRightTv;
    private ImageView mRightImg;
    private OnLeftClickListener mLeftClickListener;
    private OnRightClickListener mRightClickListener;

    public UINavigationBar(Context context) {
        this(context, null);
    }

    public UINavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UINavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Must run before any setter, since the setters and getters all rely on the fields found here;
     * the bar itself is the click listener for both side layouts.
     */
    private void init() {
        inflate(getContext(), R.layout.widget_nav_bar, this);
        mTitleTv = findViewById(R.id.id_title_tv);
        mProgressBar = findViewById(R.id.id_pb);
        mLeftTv = findViewById(R.id.id_left_tv);
        mLeftImg = findViewById(R.id.id_left_img);
        mLeftLayout = findViewById(R.id.id_back_ll);
        mRightLayout = findViewById(R.id.id_right_ll);
        mRightTv = findViewById(R.id.id_right_tv);
        mRightImg = findViewById(R.id.id_right_img);

        mLeftLayout.setOnClickListener(this);
        mRightLayout.setOnClickListener(this);
    }

    public void setTitle(String title) {
        if (mTitleTv != null) {
            // Width limit of 200 with the 20sp title font: at default font scale 20sp converts to
            // 20dp, so 200 / 20 = 10 and a title longer than 10 characters scrolls. Once applied,
            // the marquee settings stay on the view for later shorter titles.
            if (shouldUseMarqueeStyle(title, 200)) {
                userMarqueeStyle(mTitleTv);
            }
            mTitleTv.setText(title);
        }
    }

    public void setTitle(int titleStringId) {
        // Resolves the string resource first and then applies the same marquee check and text as
        // the String overload.
        String title = getContext().getResources().getString(titleStringId);
        if (mTitleTv != null) {
            if (shouldUseMarqueeStyle(title, 200)) {
                userMarqueeStyle(mTitleTv);
            }
            mTitleTv.setText(title);
        }
    }

    /**
     * 设置头部标题过长时使用跑马灯
     */
    public boolean shouldUseMarqueeStyle(String title, int maxLength) {
        float fontSize = 20.0F;
        int titleFontSizeDp = ConvertUtils.px2dp(ConvertUtils.sp2px(fontSize));
        // A null title throws here, so callers must pass a non-null string.
        int length = title.length();
        if (length > (maxLength / titleFontSizeDp)) {// title 过长启用跑马灯
            return true;
        }
        return false;
    }

    /**
     * @param tv Marquee styled textView.
     */
    public void userMarqueeStyle(TextView tv) {
        // The repeat limit, focus, single line and horizontal scrolling together let the text
        // scroll instead of being cut off.
        tv.setMarqueeRepeatLimit(Integer.MAX_VALUE);
        tv.setFocusable(true);
        tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tv.setSingleLine();
        tv.setFocusableInTouchMode(true);
        tv.setHorizontallyScrolling(true);
    }

    /**
     * Both arguments are color resource ids, resolved through ColorUtils: the first colors the
     * whole bar and the second colors the bottom divider line.
     */
    public void setBackGroudColor(int topColorId, int bottomColorId) {
        this.setBackgroundColor(ColorUtils.getColor(topColorId));
        findViewById(R.id.id_bottom_line).setBackgroundColor(ColorUtils.getColor(bottomColorId));
    }

    public void setLeftImg(int resId) {
        if (mLeftImg != null) {
            mLeftImg.setImageResource(resId);
            // Text and image are shown one at a time on the left side; the image wins here.
            mLeftTv.setVisibility(GONE);
            mLeftImg.setVisibility(VISIBLE);
        }
    }

    public void setLeftView(View view) {
        if (mLeftImg != null) {
            mLeftLayout.setVisibility(VISIBLE);
            // Removes every child, including the built-in left text and image, so later setLeftImg
            // or hideLeftTv calls change views that are no longer shown. Taps on this layout still
            // reach the left listener.
            mLeftLayout.removeAllViews();
            mLeftLayout.addView(view);
        }
    }

    public void setRightTv(String text) {
        setRightTv(text, true);
    }

    public void setRightTv(String text, boolean ifEnable) {
        if (mRightLayout != null) {
            mRightLayout.setVisibility(VISIBLE);
            mRightImg.setVisibility(GONE);
            mRightTv.setVisibility(VISIBLE);
            mRightTv.setText(text);
            // The right layout is disabled with its text, so a tap no longer notifies the listener.
            mRightTv.setEnabled(ifEnable);
            mRightLayout.setEnabled(ifEnable);
        }
    }

    public void setRightView(View view) {
        if (mRightLayout != null) {
            mRightLayout.setVisibility(VISIBLE);
            // As on the left, this drops the built-in right text and image; the right layout keeps
            // its click listener, and the new view is pinned right and centered vertically.
            mRightLayout.removeAllViews();
            mRightLayout.addView(view);
            mRightLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
    }

    public void setRightImg(int resId) {
        if (mRightLayout != null) {
            mRightLayout.setVisibility(VISIBLE);
            mRightTv.setVisibility(GONE);
            mRightImg.setVisibility(VISIBLE);
            mRightImg.setImageResource(resId);
        }
    }

    public void setRightTvAndImg(String text, int resId) {
        setRightTv(text);
        // setCompoundDrawables draws with the bounds already on the drawable, so they are set to
        // its minimum size first; the icon goes on the text's left side.
        Drawable rightIcon = getResources().getDrawable(resId);
        rightIcon.setBounds(0, 0, rightIcon.getMinimumWidth(), rightIcon.getMinimumHeight());
        mRightTv.setCompoundDrawables(rightIcon, null, null, null);
    }

    public void hideLeft() {
        // Acts only on a currently visible layout, so an INVISIBLE left side stays INVISIBLE
        // rather than becoming GONE.
        if (mLeftLayout != null && mLeftLayout.getVisibility() == VISIBLE) {
            mLeftLayout.setVisibility(GONE);
        }
    }

    public void hideLeftImg() {
        if (mLeftImg != null) {
            mLeftImg.setVisibility(GONE);
            // Turns off clicks on the left area, so taps no longer call the left listener;
            // setLeftImg does not turn them back on.
            findViewById(R.id.id_back_ll).setClickable(false);
        }
    }

    public void hideLeftTv() {
        if (mLeftTv != null) {
            mLeftTv.setVisibility(GONE);
        }
    }

    public void hideCenter() {
        if (mTitleTv != null) {
            mTitleTv.setVisibility(GONE);
        }
    }

    public void hideRight() {
        if (mRightLayout != null && mRightLayout.getVisibility() == VISIBLE) {
            mRightLayout.setVisibility(GONE);
        }
    }

    public void hideRightImg() {
        if (mRightImg != null) {
            mRightImg.setVisibility(GONE);
        }
    }

    public void hideRightTv() {
        if (mRightTv != null) {
            mRightTv.setVisibility(GONE);
        }
    }

    public TextView getTitleTv() {
        return mTitleTv;
    }

    public ProgressBar getTitleProgressBar() {
        return mProgressBar;
    }

    public LinearLayout getLeftLayout() {
        return mLeftLayout;
    }

    public TextView getLeftTv() {
        return mLeftTv;
    }

    public ImageView getLeftImg() {
        return mLeftImg;
    }

    public LinearLayout getRightLayout() {
        return mRightLayout;
    }

    public TextView getRightTv() {
        return mRightTv;
    }

    public ImageView getRightImg() {
        return mRightImg;
    }

    @Override
    public void onClick(View view) {
        // Only the two side layouts are registered, so any other id falls through without action.
        switch (view.getId()) {
            case R.id.id_back_ll:
                if (mLeftClickListener != null) {
                    mLeftClickListener.onLeftClick();
                }
                break;
            case R.id.id_right_ll:
                if (mRightClickListener != null) {
                    mRightClickListener.onRightClick();
                }
                break;
        }
    }

    public interface OnLeftClickListener {
        void onLeftClick();
    }

    public interface OnRightClickListener {
        void onRightClick();
    }

    /**
     * Replaces any earlier listener; passing null makes left taps do nothing.
     */
    public void setOnLeftClickListener(OnLeftClickListener listener) {
        this.mLeftClickListener = listener;
    }

    public void setOnRightClickListener(OnRightClickListener listener) {
        this.mRightClickListener = listener;
    }
}
