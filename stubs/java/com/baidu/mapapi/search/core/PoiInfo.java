/* Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search.core): one place in a search answer. */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public enum POITYPE { POINT, BUS_STATION, BUS_LINE, SUBWAY_STATION, SUBWAY_LINE }

    /** Detail and parent-place data; the stand-in's place list carries none, so these stay null. */
    public static class PoiDetailInfo {}
    public static class ParentPoiInfo {}

    public String name, uid, address, province, city, area, street_id, phoneNum, postCode;
    public int detail, distance;
    public POITYPE type;
    public LatLng location;
    public boolean hasCaterDetails, isPano;
    public PoiDetailInfo poiDetailInfo;
    public String direction;
    public ParentPoiInfo parentPoiInfo;

    public String getName() { return name; }
    public String getAddress() { return address; }
    public String getCity() { return city; }
    public String getProvince() { return province; }
    public String getArea() { return area; }
    public LatLng getLocation() { return location; }
}
