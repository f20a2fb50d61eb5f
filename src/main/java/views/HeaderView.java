/*
 * Provides a pull-to-refresh header whose on-screen height is its layout height, which
 * setVisibleHeight sets and onMeasure reports back unchanged, while its content keeps its natural
 * height. The state value, 0, 1 or 2, only chooses the hint text. XListView drives the header by
 * comparing the visible height with getContentHeight to decide when it is ready. The time line
 * stays hidden until setRefreshTime is first called.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The pull-to-refresh header of XListView: a hint and the last refresh time, shown as far as the
 * list has been pulled down.
 */
public class HeaderView extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;

    private final LinearLayout content;
    private final TextView hintView;
    private final TextView timeView;
    private int state = STATE_NORMAL;

    public HeaderView(Context context) {
        this(context, null);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // BOTTOM gravity pins the content to the lower edge, so a partly pulled header shows the
        // lower part of its content first.
        setGravity(Gravity.BOTTOM);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(0, padding, 0, padding);
        hintView = new TextView(context);
        hintView.setText("下拉刷新");
        timeView = new TextView(context);
        timeView.setTextSize(12);
        timeView.setVisibility(GONE);
        content.addView(hintView);
        content.addView(timeView);
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // AbsListView params with height 0 make the header start collapsed; getVisibleHeight and
        // setVisibleHeight read and write these params, so they must exist before either is
        // called.
        setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    public int getState() {
        return state;
    }

    /**
     * The value is stored as given, and any value other than READY or REFRESHING shows the normal
     * hint.
     */
    public void setState(int state) {
        this.state = state;
        if (state == STATE_READY) hintView.setText("松开刷新数据");
        else if (state == STATE_REFRESHING) hintView.setText("正在加载...");
        else hintView.setText("下拉刷新");
    }

    public void setRefreshTime(Date date) {
        // Uses a new formatter on each call and a fixed Locale.CHINA, so the text does not depend
        // on the device locale.
        timeView.setText("最后更新:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date));
        timeView.setVisibility(VISIBLE);
    }

    public void setContentVisible(boolean visible) {
        content.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * The height of the header's content, which is how far the list must be pulled to refresh.
     */
    public int getContentHeight() {
        // Before the first layout the content reports height 0, so it is measured without
        // constraint to get its natural height instead.
        if (content.getHeight() > 0) return content.getHeight();
        content.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return content.getMeasuredHeight();
    }

    /**
     * A list measures a header of height 0 at its natural height: this one takes the height that
     * setVisibleHeight gave it (0 when not pulled).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured at their natural height, and then the header's own height is
        // replaced by the layout height, which may cut the content off.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getMeasuredWidth(), getVisibleHeight());
    }

    public int getVisibleHeight() {
        return getLayoutParams().height;
    }

    public void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Heights below zero, for example from an upward drag on a nearly closed header, are
        // clamped to 0.
        lp.height = Math.max(0, height);
        setLayoutParams(lp);
    }
}
