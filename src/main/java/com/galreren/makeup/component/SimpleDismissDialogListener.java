/*
 * A dialog button listener that dismisses the dialog whichever button was pressed.
 */
package com.galreren.makeup.component;

import android.content.DialogInterface;

public class SimpleDismissDialogListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
