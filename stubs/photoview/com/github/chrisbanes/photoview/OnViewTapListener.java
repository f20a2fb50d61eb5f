// Stand-in for the PhotoView library (com.github.chrisbanes.photoview): the tap callback that
// PhotoViewAttacher reports single taps on its ImageView to.
package com.github.chrisbanes.photoview;

import android.view.View;

public interface OnViewTapListener {
    /**
     * A confirmed single tap on the view; x and y are in the view's own coordinates.
     */
    void onViewTap(View view, float x, float y);
}
