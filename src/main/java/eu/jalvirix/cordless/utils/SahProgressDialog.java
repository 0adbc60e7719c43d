/*
 * Dialog subclass whose only constructor is protected and passes a null context to Dialog.
 */
package eu.jalvirix.cordless.utils;

import android.app.Dialog;

public class SahProgressDialog extends Dialog {


	protected SahProgressDialog() {

		super(null);
	}


}
