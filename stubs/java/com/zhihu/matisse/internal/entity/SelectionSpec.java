/* Stand-in for Matisse (com.zhihu.matisse.internal.entity): the settings of the current pick. */
package com.zhihu.matisse.internal.entity;

import android.content.pm.ActivityInfo;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class SelectionSpec {
    private static SelectionSpec instance = new SelectionSpec();

    public Set<MimeType> mimeTypeSet = MimeType.ofImage();
    public int maxSelectable = 1;
    public int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    public final List<Filter> filters = new ArrayList<>();
    public ImageEngine imageEngine;

    public static SelectionSpec getInstance() {
        return instance;
    }

    /**
     * Matisse resets its single spec in place; this stub replaces it, so older getInstance results
     * keep stale settings.
     */
    public static SelectionSpec getCleanInstance() {
        instance = new SelectionSpec();
        return instance;
    }
}
