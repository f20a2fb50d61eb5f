/*
 * Loads eight summary figures for one date and writes them into paired value and rate text views.
 * loadStats sends a single request whose callback fills the views in row order. valueIndex doubles
 * as a loaded marker: it stays 0 until a row is written, so onHiddenChanged retries when the page
 * is shown. setDate stores a new date and reloads at once only while the view is visible.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import capture.DataCallback;

import com.fensatra.light.R;
import com.fensatra.t1fxzyb.activity.BaseApplication;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;
import utils.DataProviderFactory;
import utils.DialogUtils;

public class StatsFragment extends Fragment {
    /**
     * Eight views in server row order, each value view followed by its rate view.
     */
    private TextView[] valueViews;
    /**
     * Reset to 0 at the start of each load; after n rows it equals n.
     */
    int valueIndex = 0;
    /**
     * Taken from the server date when the fragment is constructed.
     */
    private String date = BillUtils.dateFormat.format(BaseApplication.getServerDate());

    private void loadStats() {
        valueIndex = 0;
        DataProviderFactory.createDataProvider(getActivity(), 0).requestObjects(new DataCallback() {
            // A counter for each request, so every load starts writing at the first view.
            private int row = 0;

            @Override
            public void onDataLoaded(List<Map<String, String>> list, String[] columns, boolean isEmpty) {
                // Results that arrive after the fragment is detached are ignored.
                if (getActivity() == null) {
                    return;
                }
                if (!isEmpty) {
                    for (Map<String, String> map : list) {
                        valueIndex = row++;
                        // Labels containing 率 or 比 are ratios: the value is multiplied by 100,
                        // formatted at scale 2 and given a percent sign, so 0.1234 becomes 12.34
                        // before formatting. Other values use the default money format. The
                        // response must have no more than eight rows.
                        if (!map.get(columns[0]).contains("率") && !map.get(columns[0]).contains("比")) {//normal value
                            valueViews[valueIndex++].setText(CommonUtils.formatMoneyDefault(map.get(columns[1])));
                        } else {
                            valueViews[valueIndex++].setText(BillUtils.concatAll(new String[]{CommonUtils.formatMoneyScale(CommonUtils.toBigDecimal(map.get(columns[1])).multiply(BigDecimal.valueOf(100.0))
                                   , 2), "%"}));
                        }
                    }
                }
            }

            @Override
            public void onError(String message, Exception e) {
                DialogUtils.showToast(getActivity(), message);
            }
        }, 41, BaseApplication.getUserID(), date);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.index_view, container, false);
        // The order here must match the order of the server's rows.
        valueViews = new TextView[8];
        valueViews[0] = view.findViewById(R.id.gp);
        valueViews[1] = view.findViewById(R.id.gp_rate);
        valueViews[2] = view.findViewById(R.id.in_out);
        valueViews[3] = view.findViewById(R.id.in_out_rate);
        valueViews[4] = view.findViewById(R.id.sales_store);
        valueViews[5] = view.findViewById(R.id.sales_store_rate);
        valueViews[6] = view.findViewById(R.id.purin);
        valueViews[7] = view.findViewById(R.id.purin_rate);
        loadStats();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads only when no row has been written yet, for example after an empty or failed
        // load.
        if (!hidden && valueIndex == 0)
            loadStats();
    }

    public void setDate(String date) {
        this.date = date;
        // Before the view exists, the new date is just stored and onCreateView loads it. While
        // hidden, no row counts as written, so onHiddenChanged loads it when shown.
        valueIndex = 0;
        if (valueViews != null && isVisible())
            loadStats();
    }

    public String getDate() {
        return date;
    }
}
