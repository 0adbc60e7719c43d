/*
 * Loads the SIP device list in a background task started from onCreate and binds it through
 * SahSipAccountsAdapter, with one progressDialog field shared by loading and deleting. The
 * accounts field and the adapter hold the same ArrayList, so removing a device from accounts and
 * calling notifyDataSetChanged updates the screen. A row's remove icon passes position and
 * instance number through the confirmation dialog's Bundle to onCustomDialogButtonClicked, which
 * starts AsyncDeleteAccount only for the second button. The done button just finishes.
 */
package eu.jalvirix.cordless.smartathome.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.vox.SipDevice;
import eu.jalvirix.cordless.vox.VoxClient;

import java.util.ArrayList;

/**
 * Lists the SIP devices known to VoxClient. Each row's remove icon opens a confirmation dialog.
 * Confirming deletes the device in the background, then removes that device's row.
 */
public class SahEasyBoxUnregisterSipAccountsActivity extends FragmentActivity implements View.OnClickListener, SahCustomFragmentDialogSwipe.OnCustomDialogGeneralListener,
        SahFragmentProgressDialogSwipe.OnSahFragmentProgressDialogCanceled {

    private SaHTextView doneButton = null;

    private VoxClient voxClient;

    private SaHTextView titleView = null;
    private ListView accountList = null;

    /**
     * Filled by AccountsLoadTask off the UI thread and then handed to the adapter, which keeps
     * this same list object; it is null until loading finishes.
     */
    private ArrayList<SipDevice> accounts = null;
    private SahSipAccountsAdapter adapter = null;
    private AccountsLoadTask loadTask = null;
    private SahFragmentProgressDialogSwipe progressDialog = null;
    private AsyncDeleteAccount deleteTask = null;

    private static boolean resumed = false;
    /**
     * Bundle keys written by the row's remove handler and read back in
     * onCustomDialogButtonClicked; both sides must use the same strings.
     */
    private String positionKey = "Position";
    private String instanceKey = "Instance";

    /**
     * Static request code given to every confirmation dialog; onCustomDialogButtonClicked ignores
     * callbacks that carry another code.
     */
    private static int dialogRequestCode = 150;

    private static final String TAG = SahEasyBoxUnregisterSipAccountsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SahLog.debug(TAG, "onCreateView");

        setContentView(R.layout.easybox_unregister_sip_accounts_layout);

        initViews();

        if(!getResources().getBoolean(R.bool.isTablet)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The task starts before the progress dialog is shown, but its onPostExecute runs on the
        // UI thread only after onCreate returns, so the dialog exists by the time showAccounts
        // dismisses it.
        loadTask = new AccountsLoadTask();
        loadTask.execute();

        Util util = new Util();
        titleView = util.setupActionBar(this);
        titleView.setText(getString(R.string.easybox_sip_unregister_accounts_title));

        showProgressDialog(true);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view = super.onCreateView(name, context, attrs);

        // voxClient is assigned only here, and both background tasks call through it, so it has to
        // be set before either task runs.
        voxClient = VoxClient.getInstance();

        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        markResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        markPaused();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.doneButton:
                finish();
                break;
        }
    }

    public static void markResumed() {
        resumed = true;
    }

    public static void markPaused() {
        resumed = false;
    }

    private void initViews() {
        doneButton = (SaHTextView) findViewById(R.id.doneButton);
        accountList = (ListView) findViewById(R.id.sipAccountList);
        doneButton.setOnClickListener(this);
    }

    @Override
    public void onCanceled() {

    }

    @Override
    public void onCustomDialogButtonClicked(int requestCode, int dialogResultCode, Bundle data) {

        // Only the second button of a dialog with the matching request code deletes; the first
        // button and other codes do nothing.
        if (dialogRequestCode == requestCode) {
            switch (dialogResultCode) {
                case SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_BTN2_ID:

                    int position = data.getInt(positionKey);
                    String instanceNumber = data.getString(instanceKey);

                    // Cancelable, yet onCanceled is empty, so cancelling only hides the dialog
                    // while the deletion continues.
                    showProgressDialog(true);
                    deleteTask = new AsyncDeleteAccount();
                    // the row is removed afterwards by the instance number, the position is not used
                    deleteTask.execute(instanceNumber, ""+position);
                    break;
            }
        }
    }

    /*
    Progress Dialog
     */

    private void showProgressDialog(boolean isCancelable) {
        SahLog.debug(TAG, "--------------- showProgressDialog");
        // While a dialog is already shown, another request for one does nothing until
        // dismissProgressDialog resets the field.
        if (progressDialog == null) {
            progressDialog = SahFragmentProgressDialogSwipe.newInstanceWithCancelable(isCancelable);
            progressDialog.setOnCancelListener(this);
            progressDialog.show(getSupportFragmentManager(), "UNREGISTER_SIP_ACCOUNT_DIALOG_TAG");
        }
    }

    public void dismissProgressDialog() {

        SahLog.debug(TAG, "--------------- dismissDialog");

        if(this != null){
            // Looked up by tag, not through the field; the field is cleared either way so the next
            // show makes a new dialog.
            Fragment viewMoreDialog = getSupportFragmentManager().findFragmentByTag("UNREGISTER_SIP_ACCOUNT_DIALOG_TAG");
            if (viewMoreDialog != null) {
                ((DialogFragment) viewMoreDialog).dismiss();
            }
            progressDialog = null;
        }
    }

    /*
    AsyncTasks
     */

    private class AccountsLoadTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void...params) {
            loadAccounts(params);
            return null;
        }

        @Override
        protected void onPostExecute(final Void params) {
            showAccounts(params);
        }

        protected void loadAccounts(Void... params) {
            // getSipDevices(true) runs off the UI thread; the returned list becomes both accounts
            // and the adapter's backing data.
            accounts = voxClient.getSipDevices(true);
        }

        protected void showAccounts(final Void params) {
            // android.R.id.list goes to ArrayAdapter as the text view id, but getView below
            // inflates its own row layout and fills it itself.
            adapter = new SahSipAccountsAdapter(SahEasyBoxUnregisterSipAccountsActivity.this, android.R.id.list, accounts);
            accountList.setAdapter(adapter);
            dismissProgressDialog();
        }
    }

    public class AsyncDeleteAccount extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String ...params) {
            return deleteAccount(params);
        }

        @Override
        protected void onPostExecute(final String instanceNumber) {
            onDeleteResult(instanceNumber);
        }

        protected String deleteAccount(String ...params) {
            // Runs off the UI thread with params[0] as the instance number.
            boolean deleteDone = voxClient.deleteSipDevice(params[0]);
            // On success the instance number is passed through unchanged; on failure "-1" marks that
            // no row should be removed.
            return (deleteDone ? params[0] : "-1");
        }

        protected void onDeleteResult(final String instanceNumber) {
            dismissProgressDialog();
            if(!instanceNumber.equals("-1")) {
                // Found by instance number: an earlier removal may have moved the row since its
                // dialog was opened. ArrayAdapter holds this same list, so removing from accounts
                // and notifying refreshes the rows.
                for (SipDevice device : accounts) {
                    // The loop breaks right after the removal because continuing a for-each over
                    // an ArrayList after removing from it would throw
                    // ConcurrentModificationException; only the first device with that instance
                    // number is removed.
                    if (device.getInstanceNumber().equals(instanceNumber)) {
                        accounts.remove(device);
                        break;
                    }
                }
                // Also runs when no device matched, which redraws the same rows.
                adapter.notifyDataSetChanged();
            }
        }
    }

    public class SahSipAccountsAdapter extends ArrayAdapter<SipDevice> {

        private Context context;
        private ArrayList<SipDevice> devices;

        public SahSipAccountsAdapter(Context context, int textViewResourceId, ArrayList<SipDevice> objects) {

            super(context, textViewResourceId, objects);
            this.context = context;
            this.devices = objects;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call; convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.sah_sip_account_item, parent, false);
            final SipDevice device = getItem(position);

            SaHTextView hostnameText = (SaHTextView) rowView.findViewById(R.id.hostname_text);
            hostnameText.setText(device.getHostName());
            SaHTextView usernameText = (SaHTextView) rowView.findViewById(R.id.username_text);
            usernameText.setText(device.getDisplayName());
            SaHTextView statusText = (SaHTextView) rowView.findViewById(R.id.status_text);
            // Only the exact status string Registered shows the registered text; any other value
            // shows the not-registered text.
            if(device.getStatus().equals("Registered"))
                statusText.setText(R.string.easybox_sip_actually_registered_account);
            else
                statusText.setText(R.string.easybox_sip_actually_not_registered_account);
            ImageView removeView = (ImageView) rowView.findViewById(R.id.remove_image);

            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle data = new Bundle();
                    // Position and instance number come back unchanged in onCustomDialogButtonClicked.
                    data.putInt(positionKey, position);
                    data.putString(instanceKey, device.getInstanceNumber());
                    // The two message strings are joined with a space and used as the format
                    // pattern with the display name as its argument; the dialog carries
                    // dialogRequestCode, this screen's TAG and the Bundle so its answer reaches
                    // onCustomDialogButtonClicked.
                    SahCustomFragmentDialogSwipe.newInstanceWithTexts(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_2_BTN, dialogRequestCode,
                            TAG, data, getResources().getString(R.string.easybox_sip_unregister_accounts_popup_title),
                            String.format(getResources().getString(R.string.easybox_sip_unregister_accounts_message1) + " " +
                                    getResources().getString(R.string.easybox_sip_unregister_accounts_message2), device.getDisplayName()),
                            R.string.cancel, R.string.easybox_sip_unregister_accounts_unregister, 0).show(getSupportFragmentManager(), "UNREGISTER_SIP_ACCOUNT");
                }
            });

            return rowView;
        }
    }
}
