package eu.jalvirix.cordless.smartathome.ui.tutorial;

import android.content.Context;

/**
 * The wizard's spinner dialog: the same dialog as MyProgressDialogTransparent, under the name the
 * wizard screens use.
 */
public class MyProgressDialog extends MyProgressDialogTransparent {

    public MyProgressDialog(Context context, int imgSpinner) {
        super(context, imgSpinner);
    }
}
