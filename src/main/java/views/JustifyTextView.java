/*
 * Draws the text itself instead of calling the base drawing: it cuts the string wherever the
 * measured width reaches the content width, draws each piece on its own baseline, then sets the
 * layout height to fit the lines drawn. Line spacing comes from font metrics scaled by the
 * layout's spacing settings. The base layout supplies only the line count and spacing values, and
 * nothing is drawn until it exists.
 */
package views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 描述:按视图宽度逐行绘制文本并按行数调整高度的TextView
 */
public class JustifyTextView extends TextView {
     public JustifyTextView(Context context, AttributeSet attrs) {
          super(context, attrs);
     }

     @Override
     protected void onDraw(Canvas canvas) {
          TextPaint tp=getPaint();
          tp.setColor(getCurrentTextColor());
          tp.drawableState=getDrawableState();
          int viewWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
          int paddingLeft = getPaddingLeft();
          String text = getText().toString();
          // The first baseline sits one text size below the top; each drawn line moves it down by
          // textHeight.
          int y = 0;
          y += getTextSize();
          Layout layout = this.getLayout();
          if(layout == null) return;
          Paint.FontMetrics fm=tp.getFontMetrics();
          int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
          // Example: ascent -20 and descent 6 give 26; with multiplier 1.0 and add 4, lines are 30
          // pixels apart.
          textHeight = (int) (textHeight * layout.getSpacingMultiplier() + layout.getSpacingAdd());
          int i = 0;
          if(layout.getLineCount() > 1) {
               int paintSize = 0;
               int paintLength = 0;
               int lastLine = 0;
               for(; i < layout.getLineCount(); i++) {
                    float desiredWidth = 0.f;
                    // Grow the end index one char at a time until the substring from paintLength
                    // reaches the content width or the text runs out.
                    while(desiredWidth < viewWidth && paintSize < text.length()) {
                         paintSize++;
                         desiredWidth = StaticLayout.getDesiredWidth(text, paintLength, paintSize, tp);
                    }
                    // Stop once a pass consumes nothing new.
                    if(paintLength >= paintSize || paintSize > text.length()) break;
                    // step back one char so the line stays within the width
                    if(paintSize < text.length()) paintSize--;
                    String subStr = text.substring(paintLength, paintSize);
                    canvas.drawText(subStr, paddingLeft, y,
                            tp);
                    y += textHeight;
                    lastLine = i;
                    paintLength = paintSize;
               }
               i = lastLine;
          } else {
               canvas.drawText(text, paddingLeft, y,
                       tp);
          }
          // One textHeight per drawn line. Comparing with the measured height means the layout
          // params change only when the height differs.
          int newHeight=textHeight*(i+1);
          if (newHeight!=getMeasuredHeight())
          {
               ViewGroup.LayoutParams pr=getLayoutParams();
               pr.height=newHeight;
               setLayoutParams(pr);
          }
     }


     @Override
     protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
          super.onLayout(changed, left, top, right, bottom);
     }
}
