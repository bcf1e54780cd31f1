/* Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): the map view. A renderer of its BaiduMap's
 * state: background, the "my location" marker placed relative to the centre (with accuracy circle
 * and direction arrow), the line "lat,lng zoom" of the centre, a compass mark, and two children:
 * a scale label (index 0) and zoom buttons (index 1). */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ZoomControls;

import java.util.Locale;

public class TextureMapView extends ViewGroup {
    private final BaiduMap map = new BaiduMap(this::changed);
    private final TextView scale;
    private final ZoomControls zoom;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private boolean running = true;

    public TextureMapView(Context context) { this(context, null); }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        dp = getResources().getDisplayMetrics().density;
        scale = new TextView(context);
        scale.setTextColor(Color.DKGRAY);
        zoom = new ZoomControls(context);
        zoom.setOnZoomInClickListener(v -> zoomBy(1));
        zoom.setOnZoomOutClickListener(v -> zoomBy(-1));
        addView(scale);
        addView(zoom);
        changed();
    }

    public BaiduMap getMap() { return map; }
    public void showScaleControl(boolean show) { scale.setVisibility(show ? VISIBLE : GONE); }
    public void showZoomControls(boolean show) { zoom.setVisibility(show ? VISIBLE : GONE); }
    public void onResume() { running = true; invalidate(); }
    public void onPause() { running = false; invalidate(); }
    public void onDestroy() { running = false; removeAllViews(); invalidate(); }

    private void zoomBy(int step) {
        map.setMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().zoom(map.getMapStatus().zoom + step).build()));
    }

    /** Pixels per degree at the current zoom (256 px tiles spanning 360 degrees at zoom 0). */
    private double pixelsPerDegree() { return 256 * Math.pow(2, map.getMapStatus().zoom) / 360 * dp; }

    private void changed() {
        scale.setText(String.format(Locale.US, "100dp ≈ %.0f m", 100 * dp / pixelsPerDegree() * 111320));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int m = (int) (8 * dp), w = r - l, h = b - t;
        scale.layout(m, h - m - scale.getMeasuredHeight(), m + scale.getMeasuredWidth(), h - m);
        zoom.layout(w - m - zoom.getMeasuredWidth(), h - m - zoom.getMeasuredHeight(), w - m, h - m);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Unlike the SDK, which renders map tiles, this stub paints a flat background with a text
        // line, a compass mark and the location marker.
        canvas.drawColor(0xFFF3F1EC);
        if (!running) return;
        MapStatus s = map.getMapStatus();
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(14 * dp);
        paint.setColor(Color.DKGRAY);
        canvas.drawText(String.format(Locale.US, "%.6f,%.6f %.1f", s.target.latitude, s.target.longitude, s.zoom),
                8 * dp, 20 * dp, paint);
        if (map.getUiSettings().isCompassEnabled()) canvas.drawText("N↑", getWidth() - 32 * dp, 20 * dp, paint);
        MyLocationData d = map.getLocationData();
        if (!map.isMyLocationEnabled() || d == null) return;
        double ppd = pixelsPerDegree();
        float x = cx + (float) ((d.longitude - s.target.longitude) * ppd);
        // Latitude is scaled linearly, just like longitude, at about 111320 m per degree, unlike
        // the SDK's Mercator projection, so a marker far from the centre lands away from where the
        // SDK would place it.
        float y = cy - (float) ((d.latitude - s.target.latitude) * ppd);
        paint.setColor(0x332196F3);
        canvas.drawCircle(x, y, (float) (d.accuracy / 111320 * ppd), paint);
        MyLocationConfiguration c = map.getLocationConfiguration();
        if (c != null && c.customMarker != null && c.customMarker.getBitmap() != null) {
            Bitmap bm = c.customMarker.getBitmap();
            canvas.drawBitmap(bm, x - bm.getWidth() / 2f, y - bm.getHeight() / 2f, null);
        } else {
            paint.setColor(0xFF2196F3);
            canvas.drawCircle(x, y, 7 * dp, paint);
        }
        if (c == null || c.enableDirection) {
            Path arrow = new Path();
            arrow.moveTo(x, y - 18 * dp);
            arrow.lineTo(x - 6 * dp, y - 9 * dp);
            arrow.lineTo(x + 6 * dp, y - 9 * dp);
            arrow.close();
            canvas.save();
            canvas.rotate(d.direction, x, y);
            paint.setColor(0xFF1565C0);
            canvas.drawPath(arrow, paint);
            canvas.restore();
        }
    }
}
