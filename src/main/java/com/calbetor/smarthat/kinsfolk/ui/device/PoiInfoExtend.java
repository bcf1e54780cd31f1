/*
 * Copies a list of PoiInfo into PoiInfoExtend objects field by field, so that string conversion of
 * an item yields its POI name.
 */
package com.calbetor.smarthat.kinsfolk.ui.device;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiInfoExtend extends PoiInfo {
    /**
     * A null list throws NullPointerException at the loop. Object fields such as location,
     * poiDetailInfo and parentPoiInfo are copied by reference, so they stay shared with the source
     * items.
     */
    public static List<PoiInfoExtend> poiListToExtendList(List<PoiInfo> list){
        List<PoiInfoExtend> finals = new ArrayList<>();
        for (PoiInfo item:list) {
            PoiInfoExtend extend = new PoiInfoExtend();
            extend.name = item.name;
            extend.uid = item.uid;
            extend.address = item.address;
            extend.province = item.province;
            extend.city = item.city;
            extend.area = item.area;
            extend.street_id = item.street_id;
            extend.phoneNum = item.phoneNum;
            extend.postCode = item.postCode;
            extend.detail = item.detail;
            extend.type = item.type;
            extend.location = item.location;
            extend.hasCaterDetails = item.hasCaterDetails;
            extend.isPano = item.isPano;
            extend.poiDetailInfo = item.poiDetailInfo;
            extend.direction = item.direction;
            extend.distance = item.distance;
            extend.parentPoiInfo = item.parentPoiInfo;
            finals.add(extend);
        }
        return finals;
    }


    @Override
    public String toString() {
        // Returns the name field as is, which may be null.
        return name;
    }
}
