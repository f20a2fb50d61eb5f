/*
 * ViewPager whose swiping can be switched off. While it is disabled, touches are neither
 * intercepted nor consumed, so they stay with the other views. An IllegalArgumentException from
 * the base touch handling is caught, and the current flag is returned instead.
 */
package views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {
	private boolean pagingEnabled=true;

	public void setPagingEnabled(boolean enable)
	{
		this.pagingEnabled=enable;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
		    return pagingEnabled &&super.onInterceptTouchEvent(ev);
		   } catch (IllegalArgumentException e) {
		    return pagingEnabled;
		  }
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
		    return pagingEnabled && super.onTouchEvent(ev);
		   } catch (IllegalArgumentException e) {
		    return pagingEnabled;
		  }	
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyViewPager(Context context) {
		super(context);
	}

}
