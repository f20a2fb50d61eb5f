/*
 * Horizontal scroll view that changes how far it scrolls to reveal a focused EditText, and reports
 * each scroll change to one optional listener after the base class has updated its state.
 */
package views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;

public class BothMovingScrollView extends HorizontalScrollView {

   public interface ScrollListener {
		void onScrolled(BothMovingScrollView view, int x, int y,
				int oldx, int oldy);
	}
	
	private ScrollListener scrollListener;

	public BothMovingScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public BothMovingScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BothMovingScrollView(Context context) {
		super(context);
	}



	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		int delta = super.computeScrollDeltaToGetChildRectOnScreen(rect);
		View focused = findFocus();
		if (focused instanceof EditText)
		{
			// Refill the caller's rect with the focused field's visible area; a base delta outside
			// that left–right span is replaced by the span's width, e.g. visible 100..300 with
			// delta 350 gives 200.
			rect.set(0, 0, 0, 0);
			getChildVisibleRect (focused,rect,null);
			if (delta<rect.left || delta>rect.right)
				delta=rect.right-rect.left;
		}
		return delta;
	}
	
	@Override
	protected void onScrollChanged(
			int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener!=null)
			scrollListener.onScrolled(this, l, t, oldl, oldt);
	}



	/**
	 * Replaces any earlier listener; null stops notifications.
	 */
	public void setViewChangeCallBack(ScrollListener scrollListener)
	{
		this.scrollListener=scrollListener;
	}

}
