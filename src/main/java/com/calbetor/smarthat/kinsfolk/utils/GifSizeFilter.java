/*
 * Picker filter that Matisse consults for each item: constraintTypes limits the checks to GIFs,
 * and filter returns a cause to refuse an item or null to accept it.
 */
package com.calbetor.smarthat.kinsfolk.utils;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.util.EnumSet;
import java.util.Set;

/**
 * Refuses GIFs below a minimum width and height or above a size in bytes; other types pass.
 */
public class GifSizeFilter extends Filter {

    private final int mMinWidth;
    private final int mMinHeight;
    private final int mMaxSize;

    public GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        mMinWidth = minWidth;
        mMinHeight = minHeight;
        mMaxSize = maxSizeInBytes;
    }

    @Override
    protected Set<MimeType> constraintTypes() {
        return EnumSet.of(MimeType.GIF);
    }

    @Override
    public IncapableCause filter(Context context, Item item) {
        // needFiltering compares the item's MIME type with constraintTypes, which is how non-GIF
        // items reach this early null.
        if (!needFiltering(context, item)) {
            return null;
        }
        // A GIF that fails both checks reports only the dimension message, because this test runs
        // first.
        if (item.width < mMinWidth || item.height < mMinHeight) {
            return new IncapableCause("图片尺寸不能小于 " + mMinWidth + "x" + mMinHeight);
        }
        if (item.size > mMaxSize) {
            // Integer division by K*K rounds down, so a limit of 5*K*K + 1 bytes still reads as
            // 5M.
            return new IncapableCause("图片不能大于 " + mMaxSize / (K * K) + "M");
        }
        return null;
    }
}
