/* Stand-in for CityPicker (com.zaaach.citypicker): a list dialog of cities (located city, hot cities,
   then a small built-in list by pinyin); a tap calls onPick and closes, cancel calls onCancel. */
package com.zaaach.citypicker;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;

import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocatedCity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class CityPicker {
    private static final List<City> ALL_CITIES = Arrays.asList(
            new City("北京", "北京", "beijing", "101010100"),
            new City("上海", "上海", "shanghai", "101020100"),
            new City("天津", "天津", "tianjin", "101030100"),
            new City("重庆", "重庆", "chongqing", "101040100"),
            new City("广州", "广东", "guangzhou", "101280101"),
            new City("深圳", "广东", "shenzhen", "101280601"),
            new City("杭州", "浙江", "hangzhou", "101210101"),
            new City("南京", "江苏", "nanjing", "101190101"),
            new City("苏州", "江苏", "suzhou", "101190401"),
            new City("武汉", "湖北", "wuhan", "101200101"),
            new City("成都", "四川", "chengdu", "101270101"),
            new City("西安", "陕西", "xian", "101110101"),
            new City("长沙", "湖南", "changsha", "101250101"),
            new City("郑州", "河南", "zhengzhou", "101180101"),
            new City("济南", "山东", "jinan", "101120101"),
            new City("青岛", "山东", "qingdao", "101120201"),
            new City("沈阳", "辽宁", "shenyang", "101070101"),
            new City("哈尔滨", "黑龙江", "haerbin", "101050101"),
            new City("厦门", "福建", "xiamen", "101230201"),
            new City("昆明", "云南", "kunming", "101290101"));

    private final FragmentActivity activity;
    private boolean enableAnimation;
    private LocatedCity locatedCity;
    private List<HotCity> hotCities = new ArrayList<>();
    private OnPickListener listener;

    private CityPicker(FragmentActivity activity) {
        this.activity = activity;
    }

    public static CityPicker from(FragmentActivity activity) {
        return new CityPicker(activity);
    }

    public CityPicker enableAnimation(boolean enable) {
        enableAnimation = enable;
        return this;
    }

    public CityPicker setLocatedCity(LocatedCity city) {
        locatedCity = city;
        return this;
    }

    public CityPicker setHotCities(List<HotCity> cities) {
        hotCities = cities != null ? cities : new ArrayList<>();
        return this;
    }

    public CityPicker setOnPickListener(OnPickListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        List<City> cities = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // With no located city that row is left out; the library shows a locating row in its
        // place.
        if (locatedCity != null) {
            cities.add(locatedCity);
            labels.add("定位城市  " + locatedCity.getName());
        }
        for (HotCity c : hotCities) {
            cities.add(c);
            labels.add("热门  " + c.getName());
        }
        List<City> rest = new ArrayList<>();
        for (City c : ALL_CITIES) {
            boolean hot = false;
            // Hot cities are dropped from the lettered list here; the library lists every city
            // under its letter, hot ones included.
            for (HotCity h : hotCities) hot |= h.getName().equals(c.getName());
            if (!hot) rest.add(c);
        }
        rest.sort(Comparator.comparing(City::getPinyin));
        for (City c : rest) {
            cities.add(c);
            labels.add(c.getSection() + "  " + c.getName() + " · " + c.getProvince());
        }
        // A plain list dialog; the library shows a full-screen picker with a search box and a
        // letter index bar.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("选择城市")
                .setItems(labels.toArray(new String[0]), (d, which) -> {
                    if (listener != null) listener.onPick(which, cities.get(which));
                })
                .setNegativeButton("取消", (d, which) -> d.cancel())
                .setOnCancelListener(d -> {
                    if (listener != null) listener.onCancel();
                })
                .create();
        if (enableAnimation && dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
        }
        dialog.show();
    }
}
