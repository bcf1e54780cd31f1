/* Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): the camera state, centre and zoom. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {
    /** target is null and zoom NaN where a Builder left them unset: the map keeps its own. */
    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public LatLng getTarget() { return target; }
    public float getZoom() { return zoom; }

    public static final class Builder {
        private LatLng target;
        private float zoom = Float.NaN;

        public Builder target(LatLng target) { this.target = target; return this; }
        public Builder zoom(float zoom) { this.zoom = zoom; return this; }
        public MapStatus build() { return new MapStatus(target, zoom); }
    }
}
