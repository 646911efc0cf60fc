/*
 * Builds and shows a two-button alert that runs the first runnable on the positive button and the
 * second on the negative; it returns true as soon as the dialog is shown, so the user's choice is
 * known only through the runnables.
 */
package com.zalvolor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A confirm dialog: OK runs the first procedure, Cancel the second.
 */
public class DialogHandler {

	public boolean Confirm(Activity act, String title, String message, String cancelLabel, String okLabel,
			final Runnable aProcedure, final Runnable bProcedure) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(title);
		builder.setMessage(message);
		// Back or a touch outside closes the dialog without running either runnable.
		builder.setCancelable(true);
		builder.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				aProcedure.run();
			}
		});
		builder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				bProcedure.run();
			}
		});
		builder.show();
		return true;
	}
}
