// Stand-in for the Baidu map SDK (com.baidu.mapapi): no map tiles (no network). The view shows the
// map's centre and the "my location" point as plain text.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {
    private final TextView label;
    private final BaiduMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        map = new BaiduMap(this);
        update();
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * These lifecycle calls do nothing in this stub, while the Baidu MapView uses them to pause,
     * resume and release its map rendering.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    void update() {
        StringBuilder text = new StringBuilder("地图");
        MapStatus status = map.getMapStatus();
        if (status != null && status.target != null)
            text.append("\n中心: ").append(status.target.latitude).append(", ").append(status.target.longitude);
        MyLocationData data = map.getLocationData();
        if (map.isMyLocationEnabled() && data != null)
            text.append("\n我的位置: ").append(data.latitude).append(", ").append(data.longitude);
        label.setText(text);
    }
}
