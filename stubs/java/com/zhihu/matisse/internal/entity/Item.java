/* Stand-in for Matisse (com.zhihu.matisse.internal.entity): one picked media item. */
package com.zhihu.matisse.internal.entity;

import android.net.Uri;

public class Item {
    public final Uri uri;
    public final String mimeType;
    public final long size;
    /** Pixel bounds of an image, 0 when they cannot be read. */
    public final int width;
    public final int height;

    public Item(Uri uri, String mimeType, long size, int width, int height) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.size = size;
        this.width = width;
        this.height = height;
    }
}
