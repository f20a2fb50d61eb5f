/*
 * Measures to the full height of all its rows instead of a limited, scrolling height.
 */
package melratra;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ScallerGridView extends GridView {
    public ScallerGridView(Context context) {
        super(context);
    }
    public ScallerGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 fits a MeasureSpec's size bits. AT_MOST lets GridView use all its
        // rows' height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
