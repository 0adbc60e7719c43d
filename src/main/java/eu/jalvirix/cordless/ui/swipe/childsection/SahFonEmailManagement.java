/*
 * Lets the user change the email stored for an account. onCreateView prefills the field from the
 * application object and wires the clear button. The action button shows a toast for empty text,
 * goes back when stored credentials are missing, or shows a progress dialog and starts
 * ChangeEmailTask. The task captures the text on the UI thread, sends the request in the
 * background and passes the response to handleResult. handleResult dismisses the dialog and, from
 * the Result tag, stores the email and goes back, or shows an error.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHEditText;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxClient;

import org.apache.http.HttpException;

public class SahFonEmailManagement extends BaseFragment implements View.OnClickListener,SahCustomFragmentDialogSwipe.OnCustomDialogGeneralListener{
    
    private FragmentActivity parentActivity;
    
    /**
     * Set in onCreateView, which always runs before the action button can start the task that uses
     * it.
     */
    private VoxClient voxClient;
    
    private SahFragmentProgressDialogSwipe progressDialog = null;
    
    private SaHEditText emailField;
    
    @Override
    public void onAttach(Activity activity) {
        parentActivity = (FragmentActivity) activity;
        super.onAttach(activity);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// we get the root view and we init the used objects
        View rootView = inflater.inflate(R.layout.sah_fon_edit_email_layout, container,false);
        emailField = (SaHEditText)rootView.findViewById(R.id.edit_email_txt);
        CordlessApplication cordlessApplication = CordlessApplication.getInstance();
        String email = cordlessApplication.getFonEmail();
        if(email !=null)
        {
        	emailField.setText(email);
        }

        rootView.findViewById(R.id.clear_email).setOnClickListener(this);
        
        voxClient= VoxClient.getInstance();
        return rootView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    public String getTitle() {
        return getString(R.string.fon_email);
    }
    
    
    
    @Override
    public int getActionBarMenuBtnType() {
        return 2;
    }
    
    @Override
    public int getMenuResId() {
        return 0;
    }
    
    
    @Override
    public boolean isActionButtonEnabled() {
    	// Before the view exists the field is null, and nothing happens apart from returning true.
    	if(emailField!=null)
    	{
    		// Only an exactly empty string is rejected, so whitespace-only text is sent to the
    		// server.
    		if(emailField.getText().toString().equals(""))
    		{
    			Toast.makeText(parentActivity, getText(R.string.fon_empty_email), Toast.LENGTH_SHORT).show();
    		}
    		else
    		{
    			CordlessApplication cordlessApplication = CordlessApplication.getInstance();
    			String login=cordlessApplication.getUsername190();
    			String pass=cordlessApplication.getPassword190();
    			// Both credentials must be present. Only the username goes into the request; the
    			// password is only checked for null here.
    			if((login!=null)&&(pass!=null))
    			{
	    			showProgressDialog(true);
					new ChangeEmailTask().execute();
    			}
    			else
    			{
    				parentActivity.onBackPressed();
    			}
    		}
    	}
    	// Returns true on every path, including the empty-email and back-navigation paths.
    	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	return false;
    }
    
    
    @Override
    public boolean canHandleActionButton() {
        return super.canHandleActionButton();
    }
    
    @Override
    public void onClick(View v)
    {
    	switch(v.getId())
    	{
    		case R.id.clear_email:
    			if(emailField!=null)
    			{
    				emailField.setText("");
    			}
    			break;
    		default:
    			break;
    	}
    }
    
    /**
     * Shows a modal progress dialog with a circle waiting
     * @param cancelable  {@code true} if the dialog is cancelable, {@code false} otherwise
     */
    private void showProgressDialog(boolean cancelable){
    	SahLog.debug("SahFonEmailManagement","--------------- showProgressDialog");
    	// The null check keeps a second dialog from opening while one is showing;
    	// dismissProgressDialog resets the field.
    	if(progressDialog == null){
    		progressDialog = SahFragmentProgressDialogSwipe.newInstanceWithCancelable(cancelable);
    		progressDialog.setOnCancelListener(null);
    		progressDialog.show(parentActivity.getSupportFragmentManager(), "FON_EMAIL_DIALOG_TAG");
    	}
    }
	
	private void dismissProgressDialog(){
		SahLog.debug("SahFonEmailManagement","--------------- dismissDialog");
		if(parentActivity != null){
    		// The dialog is looked up by the tag used in showProgressDialog rather than through
    		// the field.
    		Fragment fragmentDialog = parentActivity.getSupportFragmentManager().findFragmentByTag("FON_EMAIL_DIALOG_TAG");
    		if(fragmentDialog!= null)
    			((DialogFragment)fragmentDialog).dismiss();
    		// The field is reset only when parentActivity is set, so the next show creates a fresh
    		// dialog.
    		progressDialog = null;
		}
	}
	
	// ASYNC CHANGE EMAIL TASK
      
    private class ChangeEmailTask extends AsyncTask<Void, Void, String> {
      /**
       * Captured in onPreExecute on the UI thread, so the background step does not read the view.
       */
      private String email;
      
      /**
       * handleResult acts only on the OK, invalid-email and generic-error codes. Codes 1, 3, 4, 5
       * and any others just close the progress dialog and show nothing.
       */
      private final String CODE_OK="0";
      private final String CODE_1="1";
      private final String CODE_3="3";
      private final String CODE_4="4";
      private final String CODE_5="5";
      private final String CODE_INVALID_EMAIL="6";
      private final String CODE_GENERIC_ERROR="100";
      
      @Override
            protected String doInBackground(Void... params) {
              return requestEmailUpdate(params);
            }
      
      @Override
            protected void onPostExecute(String result) {
              handleResult(result);
            }
      
      @Override
            protected void onPreExecute() {
              email = emailField.getText().toString();
            }

      /**
       * Requests the email update from the server
       * @return the response, or an empty string on error
       */
    
    protected String requestEmailUpdate(Void... params)
    {
    	CordlessApplication cordlessApplication = CordlessApplication.getInstance();
        // Names and values are parallel: username pairs with the stored username, and email pairs
        // with the captured text.
        String[] paramsName = {"username","email"};
        String[] paramsValue = {cordlessApplication.getUsername190(),email};
        // Stays empty when an HttpException is caught, and handleResult reports an empty string as
        // a server error.
        String response="";
        
	    try
	    {
	    	// we build the request body and launch the request
	    	response = voxClient.sendRequest("updateUserParametersRequestBody", paramsName, paramsValue,
	    			"https://wificommunity.example:8443/customaaws/customAAInterface", "YOUR_USERNAME", "YOUR_PASSWORD");
	    }
	    catch (HttpException e)
	    {
		   SahLog.error("SahFonEmailManagement", e.getMessage());
	    }
	    return response;
    	
    }
	   
/**
 * Analyze the result Code
 * @param result the response
 */
	   
	protected void handleResult(String result) {
			// The progress dialog is closed first, whatever the outcome.
			dismissProgressDialog();
			// Once the user left the screen (isAdded false), an address the server took is still
			// stored, but nothing is shown and back is not pressed.
			if (!isAdded()) {
				if (CODE_OK.equals(VoxClient.getTagValue(result, "Result"))) {
					CordlessApplication.getInstance().setFonEmail(emailField.getText().toString());
				}
				return;
			}

			if (result.equals("")) {
				Toast.makeText(parentActivity, getText(R.string.fon_server_error), Toast.LENGTH_SHORT).show();
			} else {
				String code = VoxClient.getTagValue(result, "Result");
				// A response without a Result tag is only logged, and the user sees no message.
				if(code != null)
				{
					if (code.equals(CODE_OK)) {
						SahLog.debug("SahFonEmailManagement", "CHANGE EMAIL OK");
						CordlessApplication.getInstance().setFonEmail(emailField.getText().toString());
						// After a successful update, the screen leaves through the activity's back
						// handling.
						parentActivity.onBackPressed();
					} else if (code.equals(CODE_INVALID_EMAIL)) {
						SahLog.debug("SahFonEmailManagement", "CHANGE EMAIL INVALID_EMAIL");
						
						SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN,
								1, "SahFonEmailManagement",
								null, R.string.fon_pin_management_title, R.string.fon_invalid_mail,
								R.string.ok, 0, 0).show(parentActivity.getSupportFragmentManager(),"INVALID_EMAIL");
					
					} else if (code.equals(CODE_GENERIC_ERROR)) {
						SahLog.debug("SahFonEmailManagement", "CHANGE EMAIL  GENERIC_ERROR");
						Toast.makeText(parentActivity, getText(R.string.fon_server_error), Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					SahLog.error("SahFonEmailManagement","Result code not found :" +result);
				}

			}

		}
	}
	/**
	 * Empty, so buttons in the dialogs shown from here trigger no further action.
	 */
	@Override
	public void onCustomDialogButtonClicked(int caller, int action, Bundle data) {
		
	}
}
