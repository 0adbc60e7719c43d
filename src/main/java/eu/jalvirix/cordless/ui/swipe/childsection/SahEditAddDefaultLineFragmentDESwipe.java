/*
 * Lets the user choose which voice profile line sits at one position of the preferred SIP device's
 * outgoing line list, either replacing an existing entry or appending a new one. newInstance
 * stores the position in the arguments, onCreate reads it back, and onCreateView builds one
 * LineItem per voice profile line, disabling lines already used at earlier positions and
 * preselecting the current one. Row taps in LineAdapter move selectedItem. When the action button
 * is pressed, isActionButtonEnabled rebuilds the list with the choice at that position, and
 * LineSaveTask writes it to the gateway, updating the cached device only on success.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.SipDevice;
import eu.jalvirix.cordless.vox.VoiceProfileLine;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxPreferences;

import java.util.ArrayList;

public class SahEditAddDefaultLineFragmentDESwipe extends BaseFragment {

	private FragmentActivity activity								= null;
	private int linePosition;

	private VoxClient voxClient										= null;
	private SipDevice sipDevice										= null;
	private SahFragmentProgressDialogSwipe progressDialog					= null;
	private VoxPreferences voxPreferences							= null;
	private ListView linesList				    					= null;
	private LineAdapter adapter										= null;
	private LineItem selectedItem									= null;
	/**
	 * Built on the UI thread by isActionButtonEnabled and read by LineSaveTask in the background,
	 * which stores it on sipDevice after a successful write.
	 */
	private ArrayList<Integer> outgoingLines;

    public static SahEditAddDefaultLineFragmentDESwipe newInstance(int linePosition) {
    	SahEditAddDefaultLineFragmentDESwipe f = new SahEditAddDefaultLineFragmentDESwipe();

        // Supply the line position as an argument.
        Bundle args = new Bundle();
        args.putInt("LINE_POSITION_TO_SET", linePosition);
        f.setArguments(args);

        return f;
    }
	
	@Override
	public void onAttach(Activity activity) {
		this.activity = (FragmentActivity) activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.sah_edit_add_default_line_layout_de, container, false);

		voxPreferences =  new VoxPreferences(activity);
		voxClient = VoxClient.getInstance();
		sipDevice = CordlessApplication.getSipDeviceFromPreferredVox();
		
		findViews(view);
		populateLines();
	
		return view;
	}

	private void populateLines(){		
		ArrayList<LineItem> items		= new ArrayList<>();
		ArrayList<VoiceProfileLine> lines 	= CordlessApplication.getInstance().getVoiceProfileLines();
		ArrayList<Integer> activeLines 		= sipDevice.getOutgoingLineList();
	
		// A position past the end of the current list means a new entry, so nothing is
		// preselected. For example, with the list [3, 1], position 2 creates an entry, while
		// position 1 edits one and preselects the line with instance number 1.
		boolean create = linePosition >= activeLines.size();
	
		for(VoiceProfileLine line : lines ){
			LineItem li = new LineItem(line.getInstanceNumber(), line.getName(), line.getNumber());
			
			// lines already used at earlier positions cannot be chosen again
			for(int i=0; i < linePosition && i < activeLines.size(); i++)
				if (activeLines.get(i) == li.getInstanceNumber())
					li.setEnabled(false);				

			// Only the line currently stored at this position starts out selected; it also becomes
			// selectedItem, so the action button can save right away without a tap.
			if( !create && li.getInstanceNumber() == sipDevice.getOutgoingLineList().get(linePosition) ){
				li.setSelected(true);
				selectedItem = li;
			}
			else
				li.setSelected(false);
			
			items.add(li);
		}

		adapter = new LineAdapter(activity, android.R.id.list, items);
		linesList.setAdapter(adapter);
	}
	
	private void findViews(View rootView) {
		linesList = (ListView) rootView.findViewById(R.id.lines_list);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		Bundle args = getArguments();
        if (args != null) {
        	// Defaults to 0, the preferred-number position. If there are no arguments, only an
        	// error is logged and linePosition keeps its field default of 0.
        	linePosition = args.getInt("LINE_POSITION_TO_SET",0);
        } else {
            SahLog.error("editAddDefaultLine", "ERROR: Empty arguments / fragment not created with getInstance");
        }
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	return false; }

	@Override
	public String getTitle() {
		// Position 0 is titled as the preferred number; any other position is titled as an
		// alternative number.
		return linePosition == 0 ? getString(R.string.settings_section_default_line_preferred_number_label) : getString(R.string.settings_section_default_line_add_alternative_number) ;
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
    	// Without a selection the method saves nothing but still returns true.
    	if( selectedItem != null ){
    		outgoingLines = (ArrayList<Integer>) sipDevice.getOutgoingLineList().clone();
    		if(linePosition < outgoingLines.size() ) outgoingLines.remove(linePosition);
    		outgoingLines.remove((Object)selectedItem.getInstanceNumber());
    		outgoingLines.add(linePosition, selectedItem.getInstanceNumber());
    		
    		// The rebuilt list is joined into a single string, which becomes the parameter value
    		// handed to the task.
    		final String nameList = VoiceProfileLine.joinLineList(outgoingLines);
    		showProgressDialog();
    		
    		LineSaveTask task = new LineSaveTask();
			task.execute(nameList); 		
    	}
		return true;
	}

	private class LineSaveTask extends AsyncTask<String, String, Boolean> {
	
		@Override
		protected Boolean doInBackground(String... params) {
			boolean success = false;
			
			final String parameter = "InternetGatewayDevice.Services.VoiceService.1.X_JUNGO_COM_SIPProxy.Device."
					+ sipDevice.getInstanceNumber() + ".OutgoingLineList";
			
			// The remote parameter is written first. The cached device and the stored preferred
			// device change only if that write succeeds, so a failed write leaves the local copy
			// as it was.
			if( voxClient.setParameterWithRetry(parameter, params[0]) ){
				sipDevice.setOutgoingLineList(outgoingLines);
				CordlessApplication.setSipDeviceInPreferredVox(sipDevice);
				success = true;
			}
			return success;
		}
		
		@Override
	    protected void onPostExecute(Boolean result) {
			onSaveResult(result);
	    }
		
		protected void onSaveResult(Boolean success){
			// The dialog is closed on both outcomes, but the fragment is left only on success, so
			// after a failure the user stays on this screen with the choice intact.
			dismissProgressDialog();
				if(success)
       				activity.onBackPressed();
		}
		
	}
    
    public void dismissProgressDialog() {
		if (activity != null) {
			SahLog.debug("editAddDefaultLine", "--------------- dismissDialog");
			// Looks the dialog up by the "DIALOG" tag that showProgressDialog uses, so a dialog
			// restored by the fragment manager is found too. Clearing progressDialog lets the next
			// save show a fresh one.
			Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("DIALOG");
			if (fragment != null) {
				((DialogFragment) fragment).dismiss();
			}
			progressDialog = null;
		}
	}

	private void showProgressDialog() {
		SahLog.debug("editAddDefaultLine", "--------------- showProgressDialog");
		// This guard keeps to a single progress dialog while one is already tracked.
		if (progressDialog == null) {
			progressDialog = SahFragmentProgressDialogSwipe.newInstance();
			progressDialog.show(activity.getSupportFragmentManager(), "DIALOG");
		}
	}

	
	
	
	private class LineItem  {
	
		/**
		 * When false, the line is used at an earlier position; it is drawn in the disabled color
		 * and ignores taps.
		 */
		private boolean enabled;
		private boolean selected;
		private int instanceNumber;
		private String name;
		private String number;
		
		public LineItem(int instanceNumber, String name, String number) {
			this.instanceNumber = instanceNumber;
			this.name = name;
			this.number = number;
			enabled = true;
			selected = false;
		}

		public int getInstanceNumber(){ return instanceNumber; }
		
		public String getName(){ return name; }
		
		public String getNumber(){ return number; }
		
		public boolean isEnabled(){ return enabled; }
	
		public void setEnabled(boolean enabled){ this.enabled = enabled; }
	
		public boolean isSelected(){ return selected; }
		
		public void setSelected(boolean selected){ this.selected = selected; }
	}
	
	
	private class LineViewHolder {
		public SaHTextView lineText;
		public LinearLayout lineLayout;
	}
	
	private class LineAdapter extends ArrayAdapter<LineItem> {
	
		private ArrayList<LineItem> lines;
		private Context context;
		
		public LineAdapter(Context context, int id, ArrayList<LineItem> lines) {
			super(context, id, lines);
			this.context = context;
			this.lines = lines;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final LineItem item = getItem(position);
			LineViewHolder tagHolder;
			View v;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			  	v = inflater.inflate(R.layout.sah_edit_add_default_line_item, parent, false);
	            tagHolder = new LineViewHolder();
	            tagHolder.lineText = (SaHTextView) v.findViewById(R.id.def_line_item);
	            tagHolder.lineLayout = (LinearLayout) v.findViewById(R.id.def_line_layout);
	           
	    	    v.setTag(tagHolder);
	        } 
			else {
	            v = convertView;
	            tagHolder = (LineViewHolder) v.getTag();
	        }
			
			// The listener is rebound on every call because recycled rows get a different item. A
			// tap on an enabled row deselects the previous item, and the data-set notification
			// redraws all rows so their colors follow the new selection.
			tagHolder.lineLayout.setOnClickListener(
					new View.OnClickListener(){
						@Override
						public void onClick(View v){
							if ( item.isEnabled() ) {
								if(selectedItem != null) selectedItem.setSelected(false);
								item.setSelected(true);
								selectedItem = item;
								adapter.notifyDataSetInvalidated();
							}
						}
					}
			);
			tagHolder.lineText.setText( item.getNumber() + " ("+ item.getName() + ")");
			// The disabled color wins over selection. Otherwise the selected row uses the
			// highlight color and every other row uses the normal text color.
			if( !item.isEnabled() ) tagHolder.lineText.setTextColor(getResources().getColor(R.color.disabled_color));
			else 
				if (item.isSelected())
					tagHolder.lineText.setTextColor(getResources().getColor(R.color.vodafone_cyan));
				else 
					tagHolder.lineText.setTextColor(getResources().getColor(R.color.classic_btn_text_color_enabled));
			return v;
		}
	}
}
