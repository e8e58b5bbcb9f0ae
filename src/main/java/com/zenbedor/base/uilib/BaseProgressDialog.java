/*
 * Adds no behaviour to ProgressDialog; only the Context constructor is offered.
 */
package com.zenbedor.base.uilib;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's progress dialog: a plain ProgressDialog.
 */
public class BaseProgressDialog extends ProgressDialog {

	public BaseProgressDialog(Context context) {
		super(context);
	}
}
