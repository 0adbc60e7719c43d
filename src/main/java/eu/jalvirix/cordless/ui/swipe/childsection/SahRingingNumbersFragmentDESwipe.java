/*
 * Lets the user pick which voice profile lines ring the preferred SIP device, and saves that
 * choice to the device. When the view is created, each line is listed with a checkbox, pre-checked
 * when the device's answer line list already holds its instance number. Row clicks flip the
 * checked flag on the shared item list. When the action button is pressed, the checked instance
 * numbers are joined, a progress dialog is shown, and a background task sends them as one
 * parameter. On success the task stores the new list locally and leaves the screen.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.ui.swipe.widgets.CheckableLinearLayout;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.SipDevice;
import eu.jalvirix.cordless.vox.VoiceProfileLine;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxPreferences;

import java.util.ArrayList;

public class SahRingingNumbersFragmentDESwipe extends BaseFragment {
    private VoxPreferences voxPreferences = null;
    private VoxClient voxClient = null;
    private SahFragmentProgressDialogSwipe progressDialog;
    private ListView listView = null;
    private SahRingingNumbersAdapter adapter = null;
    private FragmentActivity activity;
    private SipDevice sipDevice = null;

    @Override
    public void onAttach(Activity activity) {
        // The cast activity is kept for the preferences, the adapter context and the support
        // fragment manager used by the dialog methods.
        this.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sah_ringing_numbers_layout, container, false);

        voxClient = VoxClient.getInstance();
        voxPreferences = new VoxPreferences(activity);
        // sipDevice must be assigned before loadRingingNumbers runs, because that method reads its
        // answer line list at once.
        sipDevice = CordlessApplication.getSipDeviceFromPreferredVox();

        listView = (ListView) view.findViewById(R.id.ringing_numbers_list);
        loadRingingNumbers();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds one item per voice profile line, in the order the application returns them. For
     * example, with answer lines [1, 3] and lines with instances 1, 2 and 3, the items are
     * checked, unchecked and checked.
     */
    private void loadRingingNumbers() {
        ArrayList<RingingNumberItem> ringingNumbersList = new ArrayList<>();
        boolean instanceAddedToList;
        ArrayList<Integer> device_answer_lines = sipDevice.getAnswerLineList();

        for (VoiceProfileLine line : CordlessApplication.getInstance().getVoiceProfileLines()) {
            instanceAddedToList = false;
            for (Integer answerLineInstance : device_answer_lines) {
                if (line.getInstanceNumber() == answerLineInstance) {
                    instanceAddedToList = true;
                }

            }
            // Each line is added even when unmatched, so every line shows up and can be switched
            // on.
            ringingNumbersList.add(new RingingNumberItem(instanceAddedToList, line.getInstanceNumber(), line.getNumber()));
        }

        adapter = new SahRingingNumbersAdapter(activity, android.R.id.list, ringingNumbersList);
        listView.setAdapter(adapter);
    }


    /**
     * Finds the dialog by the same "DIALOG" tag used in showProgressDialog, then clears
     * progressDialog so the next show creates a fresh one.
     */
    public void dismissProgressDialog() {

        if (activity != null) {
            SahLog.debug("RingingNumbersFragDE", "--------------- dismissDialog");
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("DIALOG");
            if (fragment != null) {
                ((DialogFragment) fragment).dismiss();
            }

            progressDialog = null;
        }

    }

    private void showProgressDialog() {
        SahLog.debug("RingingNumbersFragDE", "--------------- showProgressDialog");
        // Only one dialog is created while progressDialog is set, so repeated presses before
        // dismissal do not stack dialogs.
        if (progressDialog == null) {
            progressDialog = SahFragmentProgressDialogSwipe.newInstance();
            progressDialog.show(activity.getSupportFragmentManager(), "DIALOG");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public String getTitle() {
        return this.getString(R.string.settings_section_ring_numbers_title);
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
        // Despite its name, this method starts the save: it reads the checked flags on the
        // adapter's items, which row clicks have been updating.
        String lineList = joinCheckedInstances(adapter.items);
        showProgressDialog();
        // The task casts its parameters to String[], so pass a real String array
        new SaveAnswerLinesTask().execute(new String[]{lineList});
        return true;
    }

    /**
     * Builds a comma-separated list of the checked instance numbers. For example, checked items 1
     * and 3 give "1,3," and then "1,3" once the trailing comma is cut. An empty list, or one with
     * nothing checked, gives "".
     */
    public String joinCheckedInstances(ArrayList<RingingNumberItem> arrayOfNumbers) {
        String join = "";
        if (arrayOfNumbers.size() > 0) {
            for (RingingNumberItem ringingItem : arrayOfNumbers) {
                if (ringingItem.isChecked()) {
                    join += ringingItem.getInstanceNumber() + ",";
                }
            }
            if (!join.isEmpty()) {
                join = join.substring(0, join.length() - 1);
            }

        }
        return join;
    }

    private class SaveAnswerLinesTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the UI thread, so the network call does not block the screen.
            return uploadAnswerLines((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // onPostExecute runs on the UI thread, so dismissing the dialog and navigating back
            // are done from there.
            handleSaveResult((Boolean) result);
        }

        protected Boolean uploadAnswerLines(String... params) {
            // The parameter path embeds the device's own instance number, so only this device's
            // answer line list is written.
            String linesParameter = "InternetGatewayDevice.Services.VoiceService.1.X_JUNGO_COM_SIPProxy.Device." + sipDevice.getInstanceNumber() + ".AnswerLineList";

            String lineList = params[0];

            if (voxClient.setParameterWithRetry(linesParameter, lineList)) {
                // The local copy is updated only after the remote set succeeds, which keeps it
                // matching the device.
                sipDevice.setAnswerLineList(VoiceProfileLine.parseLineList(lineList));
                CordlessApplication.setSipDeviceInPreferredVox(sipDevice);
                return true;
            } else {
                return false;
            }

        }


        /**
         * The dialog is dismissed in both outcomes. Only a successful save pops the screen; on
         * failure the user stays with their selection intact.
         */
        protected void handleSaveResult(Boolean saveResult) {
            dismissProgressDialog();
            if (saveResult) {
                activity.onBackPressed();
            }

        }

    }

    /**
     * One row's state: a description, the line instance number that gets saved, and a checked flag
     * that clicks change in place.
     */
    private class RingingNumberItem {
        private boolean checked = false;
        private int instanceNumber;
        private String description = "";

        public RingingNumberItem(boolean checked, int instanceNumber, String description) {
            this.checked = checked;
            this.instanceNumber = instanceNumber;
            this.description = description;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public int getInstanceNumber() {
            return instanceNumber;
        }

        public String getDescription() {
            return description;
        }

    }

    public class SahRingingNumbersAdapter extends ArrayAdapter<RingingNumberItem> {

        private Context context;
        /**
         * This is the same list object the fragment built, and joinCheckedInstances reads it
         * through adapter.items.
         */
        private ArrayList<RingingNumberItem> items;

        public SahRingingNumbersAdapter(Context context, int textViewResourceId, ArrayList<RingingNumberItem> items) {
            super(context, textViewResourceId, items);
            this.context = context;
            this.items = items;
        }

        /**
         * Inflates a new row on every call. The row's checked look is taken from the item, so
         * scrolled-back rows match the stored flag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView;
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.sah_ringing_number_item, parent, false);

            final RingingNumberItem item = getItem(position);
            final CheckableLinearLayout layout = (CheckableLinearLayout) rowView.findViewById(R.id.ringing_item_layout);

            layout.setChecked(item.isChecked());
            SaHTextView description = (SaHTextView) rowView.findViewById(R.id.ringing_item_description);
            description.setText(item.getDescription());

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout and the item are flipped together so that the visible check state
                    // and the saved state stay in step.
                    layout.setChecked(!layout.isChecked());
                    item.setChecked(!item.isChecked());

                }
            });

            return rowView;
        }
    }

}
