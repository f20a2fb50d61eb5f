/*
 * Square TextView that paints a filled circle, red until setColor, behind its text and is shifted
 * right by half its width when laid out. Measuring uses the larger side for both dimensions, e.g.
 * 30×40 becomes 40×40, so a circle of radius width/2 centred at (r, r) fills it.
 */
package views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class NumberText extends AppCompatTextView {
	private int color=Color.RED;
	private Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumberText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NumberText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NumberText(Context context) {
		super(context);
	}

	@Override
	public void draw(Canvas canvas) {
		int r=getMeasuredWidth()/2;
		paint.setColor(color);
		canvas.drawCircle(r, r, r, paint);
		// The circle goes first so the text lies on top; setColor does not invalidate, so a new
		// colour appears at the next draw.
		super.draw(canvas);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int n=Math.max(getMeasuredWidth(), getMeasuredHeight());
		setMeasuredDimension(n,n);
	}
	
	public void setColor(int color)
	{
		this.color=color;
	}

	@Override
	public void layout(int l, int t, int r, int b) {
		// Left and right move by the same amount, so the size is unchanged.
		int offset=getMeasuredWidth()/2;
		super.layout(l+offset, t, r+offset, b);
	}
}
