/*
 * TextView that reacts when its text reaches the line limit and is ellipsized at the end: a long
 * press shows the full text in a toast, and if the view isn't clickable, its clicks go to the
 * nearest clickable ancestor. The limit is read at construction and kept in step by setMaxLines.
 * onDraw checks it on each draw and attaches or removes the listeners. When that ancestor is a
 * ListView, the click becomes an item click on the row that contains this view.
 */
package views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.lang.reflect.Field;

import utils.DialogUtils;

public class LimitTextView extends AppCompatTextView {
	private int limitMaxLines;
	
	/**
	 * Fires an item click for the visible row whose on-screen rect fully contains this view's
	 * rect, passing the row's position and adapter id; if no row contains it, nothing happens.
	 */
	private void performClickOn(View view)
	{
		if (view instanceof ListView)
		{
			ListView list=(ListView)view;
			Rect itemRc=new Rect();
			Rect viewRc=new Rect();
			getGlobalVisibleRect(viewRc);
			// Child indexes run over the visible rows only; e.g. positions 5..8 map to children
			// 0..3 with idx 5..8.
			for (int i=0;i<=list.getLastVisiblePosition()-list.getFirstVisiblePosition();i++)
			{
				View child=list.getChildAt(i);
				int idx=list.getFirstVisiblePosition()+i;
				child.getGlobalVisibleRect(itemRc);
				if (itemRc.contains(viewRc))
				{
					list.performItemClick(child, idx, list.getAdapter().getItemId(idx));
					break;
				}
			}
		}
		else
		{
			view.performClick();
		}
	}
	
	/**
	 * API 16+ reads the limit through getMaxLines. Older levels read a declared field by
	 * reflection, two superclass levels up from the runtime class. Any exception is printed and
	 * the limit stays 0, which turns the onDraw behaviour off.
	 */
	private void readMaximumLines()
	{
		try
	    {
	        if (Build.VERSION.SDK_INT >= 16)
	        {
	            setLimitMaxLines(getMaxLines());
	        }
	        else
	        {
	        	Class cls=getClass().getSuperclass().getSuperclass();
	        	Field f =cls.getDeclaredField("mMaximum");
				if(f != null)
				{
				    f.setAccessible(true);
				    setLimitMaxLines(f.getInt(this));
				}
	        }
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (limitMaxLines>0 && getLineCount()>=limitMaxLines && getEllipsize()==TextUtils.TruncateAt.END)
		{
			// Setting the listener also makes the view long-clickable, so this runs once until the
			// reset below.
			if (!isLongClickable())
			{
				setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						DialogUtils.showToast(getContext(),((TextView)v).getText().toString());
						return false;
					}
				
				});
			}
			if (!isClickable())
			{
				ViewParent parent=getParent();
				// Climb until a clickable View is found; the walk ends at the first parent that
				// isn't a View.
				while (parent instanceof View && (!((View)parent).isClickable()))
				{
					parent=parent.getParent();
				}
				if (parent instanceof View && ((View)parent).isClickable())
				{
					final View view=(View)parent;
					setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							performClickOn(view);
						}
					});
				}
			}
			return;
		}
		// Below the limit, the toast listener and long-click are dropped; a click listener set
		// earlier stays.
		setOnLongClickListener(null);
		setLongClickable(false);		
	}
	public LimitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readMaximumLines();
	}

	public LimitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readMaximumLines();
	}

	public LimitTextView(Context context) {
		super(context);
		readMaximumLines();
	}

	public void setLimitMaxLines(int r)
	{
		this.limitMaxLines=r;
	}

	@Override
	public void setMaxLines(int r) {
		super.setMaxLines(r);
		this.limitMaxLines=r;
	}


}
