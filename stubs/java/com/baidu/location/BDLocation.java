/* Stand-in for the Baidu location SDK (com.baidu.location): a plain location fix. */
package com.baidu.location;

/**
 * Holds only these five values, unlike the SDK's BDLocation, which also reports locType, address
 * and city.
 */
public class BDLocation {
    private double latitude, longitude;
    private float direction, radius;
    private String locationDescribe;

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public float getDirection() { return direction; }
    public void setDirection(float direction) { this.direction = direction; }
    public float getRadius() { return radius; }
    public void setRadius(float radius) { this.radius = radius; }
    public String getLocationDescribe() { return locationDescribe; }
    public void setLocationDescribe(String locationDescribe) { this.locationDescribe = locationDescribe; }
}
