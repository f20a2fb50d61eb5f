/*
 * Builds an anchored popup of date-range choices and turns each click on one of its leaf text
 * items into a start date, end date and item id. The content view is set through setContentView or
 * inflateLayout, which create the PopupWindow on first use and measure the content; showAtAnchor
 * or showWithTitle must come after that. The listener from createDateClickListener is meant to be
 * passed to setClickListener, and showAtAnchor attaches it to the items just before display. Every
 * handled click closes the popup.
 */
package utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fensatra.light.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class DateFilterPopup {
    private PopupWindow popupWindow;
    private View contentView;
    private String title;
    private int contentWidth, contentHeight;
    private View.OnClickListener itemClickListener;

    private DateFilterPopup() {
    }

    public static DateFilterPopup create() {
        return new DateFilterPopup();
    }

    /**
     * Walks the whole tree depth-first; group views are never given the listener, only their
     * leaves.
     */
    private void setClickListenersRecursively(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setClickListenersRecursively(((ViewGroup) view).getChildAt(i));
            }
            return;
        }

        // A leaf qualifies only if it has an id, is a TextView and has no click listener yet, so
        // listeners set elsewhere are kept and repeated shows do not rebind items.
        if (view.getId() != 0 && view instanceof TextView && !view.hasOnClickListeners()) {
            view.setOnClickListener(itemClickListener);
        }
    }

    public View.OnClickListener createDateClickListener(final Function3<String, String, Integer, Unit> callback) {
        return new View.OnClickListener() {
            // These fields belong to the returned listener and persist across clicks, so the
            // default case and the custom dialog reuse the last chosen range. today is fixed when
            // the listener is created.
            Date today = new Date();
            String startDate = BillUtils.dateFormat.format(today);
            String endDate = BillUtils.dateFormat.format(today);

            @Override
            public void onClick(View v) {
                final int id = v.getId();
                switch (id) {
                    case R.id.today:
                        startDate = BillUtils.dateFormat.format(today);
                        endDate = BillUtils.dateFormat.format(today);
                        callback.invoke(startDate, endDate, id);
                        break;
                    case R.id.week:
                        Calendar calendar = Calendar.getInstance(Locale.CHINA);
                        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        System.out.println(calendar.getTimeInMillis());
                        calendar.setFirstDayOfWeek(Calendar.MONDAY);
                        System.out.println(calendar.getTimeInMillis());
                        // If the Monday set above falls later than now, the range moves back seven
                        // days so it starts on a Monday on or before today.
                        if (calendar.getTime().after(new Date())) {
                            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) - 7);
                            System.out.println(calendar.getTimeInMillis());
                        }
                        startDate = BillUtils.dateFormat.format(calendar.getTime());
                        endDate = BillUtils.dateFormat.format(today);
                        callback.invoke(startDate, endDate, id);
                        break;

                    case R.id.month:
                        Calendar calendar1 = Calendar.getInstance(Locale.CHINA);
                        // Start of the current month; the range ends today.
                        calendar1.set(Calendar.DAY_OF_MONTH, 1);
                        startDate = BillUtils.dateFormat.format(calendar1.getTime());
                        endDate = BillUtils.dateFormat.format(today);
                        callback.invoke(startDate, endDate, id);
                        break;
                    case R.id.custom:
                        // The callback fires later, from the dialog, not within this click; the
                        // popup itself is dismissed at once below.
                        TimeFilterDialogHelper.showTimeFilterDialog(v.getContext(), startDate, endDate, (s, s2) -> {
                            startDate = s;
                            endDate = s2;
                            callback.invoke(startDate, endDate, id);
                            return null;
                        });


                        break;
                    default:
                        callback.invoke(startDate, endDate, id);
                        break;
                }
                // Runs for every case, including custom.
                dismiss();
            }
        };
    }

    public View getContentView() {
        return contentView;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
        // The PopupWindow is created once and reused; later content views replace its content in
        // place.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
        } else {
            popupWindow.setContentView(contentView);
            popupWindow.update();
        }
        measureContent();
    }

    public void showAtAnchor(View anchor) {
        setClickListenersRecursively(contentView);
        final Context context = anchor.getContext();
        int[] anchorOffset = new int[2];
        anchor.getLocationInWindow(anchorOffset);

        if (!popupWindow.isShowing()) {
            // Remeasures if either dimension is zero.
            if (contentWidth * contentHeight == 0) {
                measureContent();
            }

            // If the popup would run past the screen bottom, it is pinned so its bottom edge meets
            // the screen bottom at the anchor's x.
            if (anchorOffset[1] + anchor.getMeasuredHeight() + contentHeight > context.getResources().getDisplayMetrics().heightPixels) {
                popupWindow.showAtLocation(anchor, 0, anchorOffset[0], context.getResources().getDisplayMetrics().heightPixels - contentHeight);
            } else {
                // Otherwise it drops below the anchor. An anchor starting within the left 15% of
                // the screen shifts it right by half its width; any other anchor centres it, e.g.
                // anchor 200 wide and content 400 wide gives an offset of -100.
                popupWindow.showAsDropDown(anchor, (anchorOffset[0] < context.getResources().getDisplayMetrics().widthPixels * 0.15 ? contentWidth / 2 : (anchor.getMeasuredWidth() - contentWidth) / 2), 0);
            }
        }

    }

    public void setClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public void showWithTitle(View view) {
        // The content must contain a TextView with id name; with no title it is hidden.
        final TextView textView = (TextView) contentView.findViewById(R.id.name);
        if (title != null) {
            textView.setText(title);
        } else {
            textView.setVisibility(View.GONE);
        }

        showAtAnchor(view);
    }

    private void measureContent() {
        if (!(contentView instanceof AdapterView)) {
            contentView.measure(0, 0);
            contentHeight = contentView.getMeasuredHeight();
            // Measured unconstrained, then the width is capped at screen width and scaled by
            // 0.88888, e.g. measured 900 on a 1080 screen gives 799.
            contentWidth = (int)(Math.min(contentView.getMeasuredWidth(), contentView.getResources().getDisplayMetrics().widthPixels) * 0.88888);
        } else {
            // AdapterView content is sized at half the screen in each direction instead of being
            // measured.
            contentWidth = contentView.getContext().getResources().getDisplayMetrics().widthPixels / 2;
            contentHeight = contentView.getContext().getResources().getDisplayMetrics().heightPixels / 2;
        }
    }

    /**
     * Does nothing if no popup was created or it is not showing.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void inflateLayout(Context context, int layoutResourcesID) {
        // Non-positive ids are rejected before inflation.
        if (layoutResourcesID <= 0) {
            throw new IllegalArgumentException("LayoutResourcesID must > 0");
        }
        setContentView(LayoutInflater.from(context).inflate(layoutResourcesID, null, false));
    }

}
