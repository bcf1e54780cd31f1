/* Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): builds MapStatusUpdates. */
package com.baidu.mapapi.map;

public final class MapStatusUpdateFactory {
    private MapStatusUpdateFactory() {}

    public static MapStatusUpdate newMapStatus(MapStatus status) { return new MapStatusUpdate(status); }
}
