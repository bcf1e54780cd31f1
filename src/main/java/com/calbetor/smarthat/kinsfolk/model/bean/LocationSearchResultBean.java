/*
 * Mutable search-result location that implements Parcelable so it can travel in an Intent or
 * Bundle. writeToParcel and the Parcel constructor must handle the fields in the same order: five
 * strings, then longitude, then latitude.
 */
package com.calbetor.smarthat.kinsfolk.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 搜索到的地点（目的地）
 */
public class LocationSearchResultBean implements Parcelable {
    private String name;
    private String city;
    private String province;
    private String address;
    private String district;
    private double longitude;
    private double latitude;

    /**
     * Leaves every string null and both coordinates at 0.0.
     */
    public LocationSearchResultBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; swapping two reads gives wrong values with
     * no error, since the Parcel holds no field names.
     */
    protected LocationSearchResultBean(Parcel in) {
        name = in.readString();
        city = in.readString();
        province = in.readString();
        address = in.readString();
        district = in.readString();
        longitude = in.readDouble();
        latitude = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, which reads back as null.
        dest.writeString(name);
        dest.writeString(city);
        dest.writeString(province);
        dest.writeString(address);
        dest.writeString(district);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Parcel looks up this public static field by the name CREATOR when rebuilding the object.
     */
    public static final Creator<LocationSearchResultBean> CREATOR = new Creator<LocationSearchResultBean>() {
        @Override
        public LocationSearchResultBean createFromParcel(Parcel in) {
            return new LocationSearchResultBean(in);
        }

        @Override
        public LocationSearchResultBean[] newArray(int size) {
            return new LocationSearchResultBean[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
}
