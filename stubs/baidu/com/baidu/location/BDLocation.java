// Stand-in for the Baidu location SDK (com.baidu.location): one position fix. A fix made from an
// android.location.Location carries its coordinates and accuracy; with no reverse geocoding on the
// device, the address text is the coordinates themselves and the description is empty. A new,
// empty BDLocation has no address text (null).
package com.baidu.location;

import android.location.Location;

import java.util.Locale;

public class BDLocation {
    private double latitude;
    private double longitude;
    private float radius;
    private Address address = new Address(null);
    private String locationDescribe;

    public BDLocation() {
    }

    BDLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        radius = location.hasAccuracy() ? location.getAccuracy() : 0f;
        address = new Address(String.format(Locale.CHINA, "%.6f,%.6f", latitude, longitude));
        locationDescribe = "";
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public Address getAddress() {
        return address;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }
}
