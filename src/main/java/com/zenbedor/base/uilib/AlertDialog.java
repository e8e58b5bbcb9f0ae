/*
 * Wraps the platform AlertDialog with a Builder. The Builder sets title, message, icon, view and
 * buttons directly on a dialog it created up front, instead of collecting them until show().
 */
package com.zenbedor.base.uilib;

import android.content.Context;
import android.view.View;

/**
 * The app's alert dialog. Its Builder fills one dialog in place and show() hands back that same
 * dialog, so callers can keep it and change or dismiss it after it is shown.
 */
public class AlertDialog extends android.app.AlertDialog {

	/**
	 * Protected, so outside its package and subclasses a dialog comes from Builder.
	 */
	protected AlertDialog(Context context) {
		super(context);
	}

	/**
	 * Every setter returns the builder for chaining. A button with a null listener still shows
	 * and only dismisses the dialog.
	 */
	public static class Builder {
		/**
		 * Created once in the constructor, so one Builder always yields this same dialog and a
		 * second show() shows and returns it again.
		 */
		private final AlertDialog mDialog;

		public Builder(Context context) {
			mDialog = new AlertDialog(context);
		}

		public Builder setTitle(CharSequence title) {
			mDialog.setTitle(title);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			mDialog.setMessage(message);
			return this;
		}

		public Builder setIcon(int iconId) {
			mDialog.setIcon(iconId);
			return this;
		}

		public Builder setView(View view) {
			mDialog.setView(view);
			return this;
		}

		public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
			// BUTTON_POSITIVE is inherited through DialogInterface; setting the same button again
			// keeps the last text and listener.
			mDialog.setButton(BUTTON_POSITIVE, text, listener);
			return this;
		}

		public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
			mDialog.setButton(BUTTON_NEGATIVE, text, listener);
			return this;
		}

		public Builder setNeutralButton(CharSequence text, OnClickListener listener) {
			mDialog.setButton(BUTTON_NEUTRAL, text, listener);
			return this;
		}

		public AlertDialog show() {
			mDialog.show();
			return mDialog;
		}
	}
}
