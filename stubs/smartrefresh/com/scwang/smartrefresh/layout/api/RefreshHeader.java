// Stand-in for the SmartRefreshLayout SDK (com.scwang.smartrefresh.layout, 1.x): a header that the
// refresh layout shows above its content while pulled or refreshing.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    View getView();

    /** Called by the layout when the pull passes the threshold (true) or drops below it. */
    void onPulling(boolean pastThreshold);

    void onRefreshing();

    void onFinish();
}
