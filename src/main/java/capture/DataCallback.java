package capture;

import java.util.List;
import java.util.Map;

/**
 * Result of a request to the data service: the rows (column name to value), the column names in
 * order, and whether the result was empty (the last page); or the failure message.
 */
public interface DataCallback {
    void onDataLoaded(List<Map<String, String>> data, String[] keys, boolean isEmpty);

    void onError(String msg, Exception e);
}
