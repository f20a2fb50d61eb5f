/*
 * Shows a centred LinearLayout that holds one TextView, whose text and visibility are the only
 * state that can be set on it; XListView changes the text through setFootText and hides it when
 * loading more is turned off.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The load-more footer of XListView: one line of text, tapped or scrolled to for the next page.
 */
public class FooterView extends LinearLayout {
    private final TextView textView;

    public FooterView(Context context) {
        this(context, null);
    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Converts 12dp to pixels, for example 24 px at density 2.0, and uses it as padding above
        // and below the text.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, padding, 0, padding);
        textView.setText("点击或上拉加载更多");
        addView(textView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden text gives up its height and the footer
     * shrinks around it.
     */
    public void setContentVisible(boolean visible) {
        textView.setVisibility(visible ? VISIBLE : GONE);
    }
}
