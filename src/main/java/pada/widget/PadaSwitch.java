package pada.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The on/off switch of the settings rows.
 */
public class PadaSwitch extends Switch {

	public PadaSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
