// Stand-in for the Baidu map SDK (com.baidu.mapapi): the state of a MapView (centre, zoom and the
// "my location" point), which the view shows as text.
package com.baidu.mapapi.map;

public class BaiduMap {
    private final MapView view;
    private boolean myLocationEnabled = false;
    private MyLocationData locationData;
    private MapStatus mapStatus;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.update();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        view.update();
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        if (update != null) mapStatus = update.status;
        view.update();
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }
}
