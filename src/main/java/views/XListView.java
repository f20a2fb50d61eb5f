/*
 * Adds a HeaderView and a FooterView to the list and turns the list's own touch and scroll events
 * into refresh and load-more requests. onTouchEvent grows the header while the finger drags down
 * at the top, and on release it either starts a refresh or collapses the header.
 * onScrollStateChanged and a footer tap start a load once the footer row is reached. The
 * refreshing and loading flags block a second request until stopRefresh or stopLoadMore clears
 * them, and each flag also blocks the other kind of request. A scroll listener set from outside is
 * kept and is called after the list's own handling.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.Date;

/**
 * A ListView that refreshes when pulled down past its header and asks for more rows when scrolled
 * to its footer or when the footer is tapped. The listener is told once per gesture; stopRefresh
 * and stopLoadMore end the request.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final HeaderView headerView;
    private final FooterView footerView;
    private XListViewListener listener;
    private OnScrollListener scrollListener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = true;
    private boolean refreshing = false;
    private boolean loading = false;
    /**
     * The value -1 means no gesture has been seen; up and cancel reset it, and a move that arrives
     * without a down sets it on that move.
     */
    private float lastY = -1;
    /**
     * Becomes true once any header height has shown during the current gesture; down clears it,
     * and it decides whether the release is turned into a cancel.
     */
    private boolean pulled = false;
    /**
     * Holds the last count passed to onScroll, including the header and footer rows.
     */
    private int totalItemCount;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public XListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        headerView = new HeaderView(context);
        footerView = new FooterView(context);
        addHeaderView(headerView);
        addFooterView(footerView);
        // A tap on the footer asks for the next page, as reaching it by scrolling does.
        footerView.setOnClickListener(v -> {
            if (pullLoadEnabled && !loading && !refreshing && listener != null) {
                loading = true;
                listener.onLoadMore();
            }
        });
        // The list listens to its own scrolling through super, because setOnScrollListener is
        // overridden below to store the caller's listener instead of replacing this one.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        headerView.setContentVisible(enable);
        // Turning the feature off also closes a header that was left open; the refreshing flag is
        // not changed.
        if (!enable) headerView.setVisibleHeight(0);
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        footerView.setContentVisible(enable);
    }

    /**
     * Must follow each onRefresh call, because until refreshing is cleared, pulls are ignored and
     * loads are not started.
     */
    public void stopRefresh() {
        refreshing = false;
        headerView.setState(HeaderView.STATE_NORMAL);
        headerView.setVisibleHeight(0);
    }

    /**
     * Clears only the block; the footer text stays as the caller last set it.
     */
    public void stopLoadMore() {
        loading = false;
    }

    public void setRefreshTime(Date date) {
        headerView.setRefreshTime(date);
    }

    public void setFootText(String text) {
        footerView.setText(text);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pulled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) lastY = ev.getRawY();
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header takes the move only when position 0 is the first visible position and
                // either the header is already open or the finger is moving down, so an upward
                // move on an open header shrinks it.
                if (pullRefreshEnabled && !refreshing && getFirstVisiblePosition() == 0
                        && (headerView.getVisibleHeight() > 0 || deltaY > 0)) {
                    // Half the finger's travel, so the pull feels heavier than a scroll.
                    headerView.setVisibleHeight(headerView.getVisibleHeight() + (int) (deltaY / 2));
                    // For content 60 px tall, a visible height of 61 px or more makes the header
                    // ready, and shrinking it back to 60 px returns it to normal.
                    headerView.setState(headerView.getVisibleHeight() > headerView.getContentHeight()
                            ? HeaderView.STATE_READY : HeaderView.STATE_NORMAL);
                    pulled |= headerView.getVisibleHeight() > 0;
                    // Keeps the list at its top while pulling, and returning true keeps the move
                    // away from the list's own scrolling.
                    setSelection(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // A release with the header open either commits to a refresh, when the header was
                // ready, or snaps it shut; during a refresh the header stays at its content height
                // until stopRefresh.
                if (headerView.getVisibleHeight() > 0 && !refreshing) {
                    if (pullRefreshEnabled && headerView.getState() == HeaderView.STATE_READY) {
                        refreshing = true;
                        headerView.setState(HeaderView.STATE_REFRESHING);
                        headerView.setVisibleHeight(headerView.getContentHeight());
                        if (listener != null) listener.onRefresh();
                    } else {
                        headerView.setVisibleHeight(0);
                    }
                }
                // The list saw none of the pull's moves, so it ends as cancelled and taps no row.
                if (pulled && ev.getAction() == MotionEvent.ACTION_UP) ev.setAction(MotionEvent.ACTION_CANCEL);
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Reaching the footer by scrolling asks for the next page once until stopLoadMore.
        if (scrollState == SCROLL_STATE_IDLE && pullLoadEnabled && !loading && !refreshing
                && getLastVisiblePosition() == totalItemCount - 1 && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()) {
            loading = true;
            if (listener != null) listener.onLoadMore();
        }
        if (scrollListener != null) scrollListener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Kept for onScrollStateChanged, which receives no item count of its own.
        this.totalItemCount = totalItemCount;
        if (scrollListener != null)
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
}
