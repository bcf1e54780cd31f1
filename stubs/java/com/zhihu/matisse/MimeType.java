/* Stand-in for Matisse (com.zhihu.matisse): the media types a pick may be limited to. */
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), BMP("image/x-ms-bmp"), WEBP("image/webp");

    private final String mimeTypeName;

    MimeType(String mimeTypeName) {
        this.mimeTypeName = mimeTypeName;
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
    }

    /** Whether a content type belongs to this type ("image/bmp" is taken as BMP too). */
    public boolean matches(String mimeType) {
        return mimeTypeName.equals(mimeType) || (this == BMP && "image/bmp".equals(mimeType));
    }

    @Override
    public String toString() {
        return mimeTypeName;
    }
}
