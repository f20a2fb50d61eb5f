/*
 * Wraps a list so it can travel in an Intent or Bundle. writeToParcel writes it with
 * Parcel.writeList, and CREATOR rebuilds it through the Parcel constructor into a new ArrayList
 * using this class's class loader. Elements must be types Parcel can write as values, such as maps
 * and strings.
 */
package utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ListParcelable<T> implements Parcelable {
    private List<T> list;

    public ListParcelable(List<T> list) {
        this.list = list;
    }

    public ListParcelable(Parcel source) {
        list = new ArrayList<>();
        source.readList(list, ListParcelable.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(list);
    }

    public static final Creator<ListParcelable> CREATOR = new Creator<ListParcelable>() {
        @Override
        public ListParcelable createFromParcel(Parcel source) {
            return new ListParcelable(source);
        }

        @Override
        public ListParcelable[] newArray(int size) {
            return new ListParcelable[size];
        }
    };

    /**
     * Returns the held list itself, not a copy.
     */
    public List<T> getList() {
        return list;
    }

    public int size() {
        return list.size();
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
