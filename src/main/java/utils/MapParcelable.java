/*
 * Wraps a map for passing in a Parcel. writeToParcel writes it with Parcel.writeMap, and CREATOR
 * rebuilds it through the Parcel constructor into a new HashMap, so the original map class is not
 * kept. getMap returns the held map itself.
 */
package utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class MapParcelable<K, V> implements Parcelable {

    public static final Creator<MapParcelable> CREATOR = new Creator<MapParcelable>() {
        @Override
        public MapParcelable createFromParcel(Parcel source) {
            return new MapParcelable(source);
        }
        @Override
        public MapParcelable[] newArray(int size) {
            return new MapParcelable[size];
        }
    };

    Map<K, V> map;
    public MapParcelable(Map<K, V> map) {
        this.map = map;
    }
    public MapParcelable(Parcel source) {
        map = new HashMap<>();
        source.readMap(map, Map.class.getClassLoader());
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(map);
    }

    public Map<K, V> getMap() {
        return map;
    }

}
