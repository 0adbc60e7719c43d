/*
 * Support-library progress dialog: a retained DialogFragment whose onCreateDialog builds a
 * transparent, untitled, full-screen dialog holding one progress bar. It uses the activity saved
 * in onAttach to build that dialog. Cancelling notifies an optional listener before the default
 * handling. Errors from show are not caught here, and dismiss removes the fragment without closing
 * the inner dialog directly.
 */
package eu.jalvirix.cordless.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import eu.jalvirix.cordless.R;

public class SahFragmentProgressDialogSwipe extends DialogFragment {

	public static interface OnSahFragmentProgressDialogCanceled {
			
		public void onCanceled();
			
	}
	
	
	private Activity 	activity;
	private Dialog 		progressDialog;
    

    private OnSahFragmentProgressDialogCanceled cancelListener;

    
	public static SahFragmentProgressDialogSwipe newInstance() {
		return SahFragmentProgressDialogSwipe.newInstanceWithCancelable(false);
	}
    
	/**
	 * newInstance passes false, so callers that want cancellation must use this factory with true.
	 */
	public static SahFragmentProgressDialogSwipe newInstanceWithCancelable(boolean cancelable) {
		SahFragmentProgressDialogSwipe dialog = new SahFragmentProgressDialogSwipe();
		dialog.setRetainInstance(true);
		dialog.setCancelable(cancelable);
        return dialog;
    }

    public void setOnCancelListener(final OnSahFragmentProgressDialogCanceled cancelListener) {
        this.cancelListener = cancelListener;
    }

    
	@Override
	public void onAttach(Activity activity) {
    	this.activity =activity;
		super.onAttach(activity);
	}

	
	@Override
	public void onCancel(final DialogInterface dialog) {
		// notify listener
        if (cancelListener != null) {
            cancelListener.onCanceled();
        }
        
		super.onCancel(dialog);
	}


	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // activity is set in onAttach, which the fragment lifecycle runs before the dialog is
        // created.
        progressDialog = new Dialog(activity, R.style.SahProgressDialog);
    	
        
        progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);        
        progressDialog.getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        progressDialog.addContentView(new ProgressBar(activity), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Touches outside the spinner never cancel it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        
        return progressDialog;
	}

	
	@Override
	public void dismiss() {
        // The fragment is removed with its dialog; one no longer attached has nothing to remove.
        if (getFragmentManager() != null) {
            // Allowing state loss lets the fragment be removed even after the activity has saved
            // its state.
            super.dismissAllowingStateLoss();
        }
	}
	
	
	@Override
	public void onDestroyView() {
	    // For a retained instance, clearing the dismiss message keeps a configuration change's
	    // view teardown from dismissing the dialog.
	    if (getDialog() != null && getRetainInstance()) {
	        getDialog().setDismissMessage(null);
	    }
	    
	    super.onDestroyView();
	}
	
	
}
