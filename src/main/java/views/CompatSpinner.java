package views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * The spinner the bill cost pages lay out for their choices.
 */
public class CompatSpinner extends AppCompatSpinner {
    public CompatSpinner(Context context) {
        super(context);
    }

    public CompatSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompatSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
