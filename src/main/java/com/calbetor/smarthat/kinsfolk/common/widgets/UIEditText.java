/*
 * EditText that forwards every text change, with itself and the full current text, to one optional
 * listener through a TextWatcher installed in the constructor.
 */
package com.calbetor.smarthat.kinsfolk.common.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * 输入框，文字变化时通知 OnEditTextChangeListener
 */
public class UIEditText extends AppCompatEditText {

    private OnEditTextChangeListener mOnEditTextChangeListener;

    /**
     * Gets the whole text after the change, not the changed range.
     */
    public interface OnEditTextChangeListener {
        void onTextChanged(UIEditText view, CharSequence s);
    }

    public UIEditText(Context context) {
        this(context, null);
    }

    public UIEditText(Context context, AttributeSet attrs) {
        // Using editTextStyle as the default style keeps the standard EditText look when only
        // attributes are given.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public UIEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The field is read on each change, so a listener set later still gets events;
                // setText from code triggers it too.
                if (mOnEditTextChangeListener != null) {
                    mOnEditTextChangeListener.onTextChanged(UIEditText.this, s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setOnEditTextChangeListener(OnEditTextChangeListener listener) {
        mOnEditTextChangeListener = listener;
    }
}
