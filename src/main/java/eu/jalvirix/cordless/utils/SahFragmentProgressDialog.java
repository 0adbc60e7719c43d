/*
 * Shows a full-screen, transparent, untitled dialog that holds only a spinning progress bar, as a
 * framework DialogFragment. The factory methods create a retained instance whose cancelability the
 * caller chooses. onAttach stores the activity that onCreateDialog later uses to build the dialog,
 * so the dialog can only be built after attach. Cancelling notifies the optional listener first,
 * and dismiss closes the inner dialog and removes the fragment, even after state has been saved.
 */
package eu.jalvirix.cordless.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import eu.jalvirix.cordless.R;

public class SahFragmentProgressDialog extends DialogFragment {
	
	/**
	 * Callback that onCancel invokes before the default cancel handling runs.
	 */
	public static interface OnSahFragmentProgressDialogCanceled {
			
		public void onCanceled();
			
	}
	
	
	private Activity	activity;
	private Dialog 		progressDialog;
    

    private OnSahFragmentProgressDialogCanceled cancelListener;

    
	public static SahFragmentProgressDialog newInstance() {
		return SahFragmentProgressDialog.newInstanceWithCancelable(false);
	}
    
	public static SahFragmentProgressDialog newInstanceWithCancelable(final boolean cancelable) {
		final SahFragmentProgressDialog dialog = new SahFragmentProgressDialog();
		// Retaining the instance keeps the listener and dialog across activity recreation;
		// onAttach then refreshes the activity field each time.
		dialog.setRetainInstance(true);
		dialog.setCancelable(cancelable);
        return dialog;
    }

    public void setOnCancelListener(final OnSahFragmentProgressDialogCanceled cancelListener) {
        this.cancelListener = cancelListener;
    }

    
    @Override
    public void show(final FragmentManager manager, final String tag) {  
      // Any throwable from showing is swallowed, such as the fragment manager refusing a
      // transaction after state is saved. The caller keeps running without a dialog.
      try {  
        super.show(manager, tag);  
      } catch (Throwable e) {  
    	  // failures while showing the dialog are ignored
      }
    }  
	  

	@Override
	public void onAttach(final Activity activity) {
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
        progressDialog = new Dialog(activity, R.style.SahProgressDialog);
    	
        
        progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);        
        progressDialog.getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        progressDialog.addContentView(new ProgressBar(activity), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        
        return progressDialog;
	}

	
	@Override
	public void dismiss() {
        // The inner dialog is dismissed if it was created, and the fragment is removed as well.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Without a fragment manager the fragment is not attached and there is nothing to remove.
        // Allowing state loss lets the removal happen after the activity has saved its state.
        if (getFragmentManager() != null) {
            super.dismissAllowingStateLoss();
        }
	}
	
	
	@Override
	public void onDestroyView() {
	    if (getDialog() != null && getRetainInstance()) {
	        getDialog().setDismissMessage(null);
	    }
	    
	    super.onDestroyView();
	}
	
	
}
