/*
 * TextView that scrolls down one line height each time text is appended, but only once it holds
 * more than four lines. The line height is read on the first scroll and then cached.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ScrollTextView extends AppCompatTextView {
	int lineHeight = 0;
	
	@Override
	public void append(CharSequence text, int start, int end) {
		super.append(text, start, end);
		// TextView scroll automatically when it receives text
		scrollLines(1);
	}
	
	 /**
	  * Each step adds the cached line height to the vertical offset, e.g. lines=2 with 18-pixel
	  * lines moves 36 pixels.
	  */
	 public void scrollLines(int lines) {	
	    	if (lineHeight == 0) {
	    		lineHeight = getLineHeight();
	    	}
	    	// only scroll once there are more than 4 lines
	    	if ( this.getLineCount() > 4+0) {
	    		
				for ( int i = 0; i < lines; i++ ) {
				    	scrollTo(getScrollX(), getScrollY() + lineHeight);
				}
	    	}
	 }	

	public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollTextView(Context context) {
		super(context);
	}


}
