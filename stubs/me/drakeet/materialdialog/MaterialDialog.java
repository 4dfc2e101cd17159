// Stand-in for me.drakeet.materialdialog.MaterialDialog: a message dialog built on android.app.AlertDialog.
package me.drakeet.materialdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class MaterialDialog {
	private final AlertDialog dialog;
	private View.OnClickListener positive, negative;

	public MaterialDialog(Context context) {
		dialog = new AlertDialog.Builder(context).create();
	}

	public MaterialDialog setTitle(CharSequence title) {
		dialog.setTitle(title);
		return this;
	}

	public MaterialDialog setMessage(CharSequence message) {
		dialog.setMessage(message);
		return this;
	}

	public MaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, (DialogInterface.OnClickListener) null);
		positive = listener;
		return this;
	}

	public MaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, (DialogInterface.OnClickListener) null);
		negative = listener;
		return this;
	}

	public MaterialDialog setCanceled(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}

	public MaterialDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public void show() {
		dialog.show();
		// Set after show so a click runs only the caller's listener, which dismisses by itself.
		if (positive != null) dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(positive);
		if (negative != null) dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(negative);
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
