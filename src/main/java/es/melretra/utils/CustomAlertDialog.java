package es.melretra.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's message dialog: an AlertDialog builder with an OK button that closes it.
 */
public class CustomAlertDialog extends AlertDialog.Builder {

	public CustomAlertDialog(Context context) {
		super(context);
		setPositiveButton(android.R.string.ok, null);
	}
}
