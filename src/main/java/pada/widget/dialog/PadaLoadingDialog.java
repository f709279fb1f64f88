package pada.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dorrerel.gamecenter.R;

/**
 * A small dialog with a spinner and a hint, shown while a request runs.
 */
public class PadaLoadingDialog extends Dialog {

	public PadaLoadingDialog(Context context, String hint) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.pl_pada_loading_dialog);
		((TextView) findViewById(R.id.pl_loading_dialog_hint_text)).setText(hint);
	}
}
