package pada.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * A short toast with the given text.
 */
public class PadaToast {

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
