/* Stand-in for GlideImageView (com.sunfusheng): an image view that loads a URL or file path through
   Glide, cropped to a circle; a null or empty url, a failure or the wait show the placeholder. */
package com.sunfusheng;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class GlideImageView extends AppCompatImageView {

    public GlideImageView(Context context) {
        super(context);
    }

    public GlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadCircle(String url, int placeholderResId) {
        RequestOptions options = RequestOptions.circleCropTransform().placeholder(placeholderResId).error(placeholderResId);
        Glide.with(this).load(TextUtils.isEmpty(url) ? null : url).apply(options).into(this);
    }
}
