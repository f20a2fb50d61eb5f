/*
 * Checkbox that replaces its button graphic with an app drawable in every constructor; the base
 * constructor has already applied any XML attributes, so this drawable takes their place.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.fensatra.light.R;

public class SwitchBtn extends AppCompatCheckBox {
	private void initButtonDrawable()
	{
		setButtonDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.switchbtn_checkbox));
	}

	public SwitchBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initButtonDrawable();
	}

	public SwitchBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		initButtonDrawable();
	}

	public SwitchBtn(Context context) {
		super(context);
		initButtonDrawable();
	}

}
