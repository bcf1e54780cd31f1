/* Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): the map controller. It keeps the map's
 * state; its TextureMapView draws it and redraws on every change. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final Runnable changed;
    private final UiSettings uiSettings;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private MyLocationConfiguration locationConfiguration;
    private MapStatus mapStatus = new MapStatus(new LatLng(39.915, 116.404), 12);

    BaiduMap(Runnable changed) {
        this.changed = changed;
        uiSettings = new UiSettings(changed);
    }

    public void setMapType(int type) { mapType = type; changed.run(); }
    public int getMapType() { return mapType; }
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; changed.run(); }
    public boolean isMyLocationEnabled() { return myLocationEnabled; }
    public void setMyLocationData(MyLocationData data) { locationData = data; changed.run(); }
    public MyLocationData getLocationData() { return locationData; }
    public void setMyLocationConfiguration(MyLocationConfiguration c) { locationConfiguration = c; changed.run(); }
    public MyLocationConfiguration getLocationConfiguration() { return locationConfiguration; }
    public UiSettings getUiSettings() { return uiSettings; }
    public MapStatus getMapStatus() { return mapStatus; }

    /** Unset parts of the update keep their current value; zoom is held to 3..21. */
    public void setMapStatus(MapStatusUpdate update) {
        MapStatus s = update.status;
        float zoom = Float.isNaN(s.zoom) ? mapStatus.zoom : Math.max(3, Math.min(21, s.zoom));
        mapStatus = new MapStatus(s.target != null ? s.target : mapStatus.target, zoom);
        changed.run();
    }

    /** Applied at once: the stand-in has no animation. */
    public void animateMapStatus(MapStatusUpdate update) { setMapStatus(update); }
}
