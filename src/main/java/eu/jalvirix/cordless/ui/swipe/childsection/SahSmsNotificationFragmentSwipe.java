/*
 * Edits the missed-call SMS notification setting for one line. missedCallState takes 0, 1 or 2:
 * refreshUi shows the switch on with the number only for 2, and turning the switch off sets 1. The
 * current state and number are static and so shared and kept across recreation;
 * savedMissedCallState and savedNumber hold the baseline that hasChanges compares against.
 * Settings replies (419) and save results (418) arrive on a Handler from VoxClient, while a
 * progress dialog shows. Number entry is delegated to the host activity and returns through
 * onNumberConfirmed; every finished commit reports to the commit listener and then presses back on
 * the host.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.FormatHelper;
import eu.jalvirix.cordless.utils.SaHEditText;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxSettings;

public class SahSmsNotificationFragmentSwipe extends BaseFragment implements View.OnClickListener, SahSmsInsertNumberFragmentSwipe.OnSahSmsInsertNumberFragmentConfirmListener {

	public interface OnSahSmsNotificationCommitDone {
		void onCommitDone(int state, String number, int line);
	}

	public interface OnSmsNotificationFragmentListener {
		void onNumberPickRequested(String initialNumber, SahSmsInsertNumberFragmentSwipe.OnSahSmsInsertNumberFragmentConfirmListener listener);
	}

	/**
	 * Static so that the static dismissDialog and showProgressDialog can reach the activity; each
	 * attach overwrites it.
	 */
	private static Activity hostActivity;
	/**
	 * Non-null means a progress dialog is shown; it is shared by all instances.
	 */
	private static SahFragmentProgressDialogSwipe progressDialog;

	private Handler handler;
	private OnSmsNotificationFragmentListener fragmentListener;
	private OnSahSmsNotificationCommitDone commitDoneListener;

	private LinearLayout notificationLayout;
	private LinearLayout optionsLayout;
	private Switch enableSwitch;
	private SaHEditText numberEditText;
	private ImageView moreButton;

	private VoxClient voxClient = null;

	/**
	 * Static current state and number; onCreate with saved state leaves them untouched, so edits
	 * survive recreation.
	 */
	private static int missedCallState = 0;
	private static String missedCallNumber = null;
	private int savedMissedCallState = 0;
	private String savedNumber = null;
	private int lineId;

	/**
	 * Set by save and read when the save result arrives, to choose between showing the pending
	 * notice and committing at once.
	 */
	private boolean numberChanged = false;
	/**
	 * Set once a settings reply reports state 0; it stops refreshUi from requesting the settings
	 * again and makes it show the not-available dialog instead.
	 */
	private boolean notificationWasDisabled = false;

	private final int stateDisabled = 0;
	private final int stateEnabled = 1;
	private final int stateCustomNumber = 2;

	public static SahSmsNotificationFragmentSwipe newInstance(int state, String number, int fwdType){

		SahSmsNotificationFragmentSwipe fragment = new SahSmsNotificationFragmentSwipe();
		Bundle args = new Bundle();
		args.putInt("eu.jalvirix.cordless.ui.MISSED_CALL_NOTIFICATION_STATE", state);
		args.putString("eu.jalvirix.cordless.ui.MISSED_CALL_NOTIFICATION_NUMBER", number);
		args.putInt("eu.jalvirix.cordless.ui.MISSED_CALL_NOTIFICATION_LINE", fwdType);
		fragment.setArguments(args);
		return fragment;
	}

	public SahSmsNotificationFragmentSwipe() {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Once the fragment is no longer added (the user left the screen), the reply is
				// dropped; only the progress dialog is dismissed.
				if(!isAdded()){
					dismissDialog();
					return;
				}

				switch(msg.what){
				case 418:
					dismissDialog();
					if(msg.obj != null){
						// Save result codes: -1 or 1 show the pending-operation dialog and keep
						// the screen open; 0 either shows the pending notice (number changed) or
						// commits with error 0, which also leaves the screen; any other code only
						// dismisses the progress dialog.
						switch((Integer)msg.obj){
						case -1:
						case 1:
							SahLog.debug("CustomDialogCall", "pending message operation");
							SahCustomFragmentDialogSwipe.newInstanceOfType(SahCustomFragmentDialogSwipe.PENDING_MESSAGE_OPERATION_DIALOG).
							show(((FragmentActivity)hostActivity).getSupportFragmentManager(), "PENDING_MESSAGE_OPERATION_DLG");
							break;
						case 0:
							if(true == numberChanged){
								showDialog(1);
							} else{
								// commit now
								notifyCommitDone(missedCallState, missedCallNumber, 0);
							}
						default: 
							break;
						}
					}
					break;
				case 419:
					dismissDialog();
					if(msg.obj != null){
						// The reply sets both the current values and the baseline, so hasChanges
						// reports no change right after loading.
						final VoxSettings settings = (VoxSettings)msg.obj;
						missedCallState = settings.getMissedCallNotificationState();
						missedCallNumber = settings.getMissedCallNotificationNumber();
						savedNumber = missedCallNumber;
						savedMissedCallState = missedCallState;
						if(missedCallState == 0){
							notificationWasDisabled = true;
						}
						refreshUi();
					}
					break;
				}
				// A reply with a null obj, such as those sent when there is no VoxClient, only
				// dismisses the progress dialog.
				super.handleMessage(msg);
			}
		};
	}

	public void setOnCommitDoneListener(OnSahSmsNotificationCommitDone listener){
		commitDoneListener = listener;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.more){
			if(fragmentListener != null){
				fragmentListener.onNumberPickRequested(getNumber(), this);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		hostActivity = activity;
		try{
			fragmentListener = (OnSmsNotificationFragmentListener) hostActivity;
		} catch(ClassCastException e){
			throw new ClassCastException(activity.toString()+" must implement missing listener");
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		if(savedInstanceState == null){
			readArguments();
		} else{
			// Recreated: the current state and number are static and kept; the line and the
			// baseline come from the arguments again.
			final Bundle arguments = getArguments();
			lineId = arguments.getInt("eu.jalvirix.cordless.ui.MISSED_CALL_NOTIFICATION_LINE", 1);
			savedMissedCallState = arguments.getInt("eu.jalvirix.cordless.ui.MISSED_CALL_NOTIFICATION_STATE", 0);
			savedNumber = arguments.getString("eu.jalvirix.cordless.ui.MISSED_CALL_NOTIFICATION_NUMBER");
		}
	}

	@Override
	public void onResume() {
		// refreshUi runs on every resume, so a state of 0 that has not yet been confirmed triggers
		// a settings request here.
		refreshUi();
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.sah_sms_notif_layout, container, false);

		bindViews(v);
		setupListeners();
		voxClient = VoxClient.getInstance();

		return v;
	}

	private void refreshUi(){

		if (missedCallState == stateDisabled) {
			if(!notificationWasDisabled){
				// First time in state 0: show progress and fetch the line settings. Without a
				// client an empty 419 is sent, which only dismisses the dialog and leaves
				// notificationWasDisabled false.
				showProgressDialog();
				if(voxClient != null){
					voxClient.requestLineSettings(handler, lineId);
				} else{
					handler.sendEmptyMessage(419);
				}
			} else{
				// The server reported the feature off, so the not-available dialog shows and the
				// switch and options are turned off.
				showDialog(0);
				notificationLayout.setEnabled(false);
				enableSwitch.setChecked(false);
				optionsLayout.setVisibility(View.GONE);
			}
		} else if (stateCustomNumber == missedCallState) {			
			enableSwitch.setChecked(true);
			optionsLayout.setVisibility(View.VISIBLE);
			// The number is written into the field only here, so a number from setNumber appears
			// on the next refresh.
			numberEditText.setText(missedCallNumber);	
		} else{
			enableSwitch.setChecked(false);
			optionsLayout.setVisibility(View.GONE);
		}

	}

	public void save() {
		// With no changes, the baseline is reported with error 0 and the screen closes without a
		// request.
		if(true == hasChanges()){
			if(stateCustomNumber == missedCallState){
				// build number
				String raw = missedCallNumber;
				// An empty number, or one equal to the label text, counts as invalid and shows
				// dialog 2 without sending anything.
				if(!raw.equals(getString(R.string.missedcallnotification_num_label)) && !raw.equals("")){
					raw = FormatHelper.toDialableNumber(raw);

					// Three cases: no stored baseline means a new number without overwrite; the
					// same number as the baseline sends no overwrite; a different number replacing
					// a stored one, for example "123" replaced by "456", sends forceOverwrite
					// true.
					if (!raw.equals(savedNumber) && savedNumber == null) {
						numberChanged = true;
						sendSaveRequest(true, false, raw);
					} else if (true == raw.equals(savedNumber)) { 
						numberChanged = false;
						sendSaveRequest(true, false, raw);
					} else {
						numberChanged = true;
						sendSaveRequest(true, true, raw);
					}

				} else{
					// number not valid
					showDialog(2);
					return;
				}
			} else{
				numberChanged = false;
				// Any state other than 2 is saved as disabled, with no number.
				sendSaveRequest(false, false, null);
			}
		}else{
			notifyCommitDone(savedMissedCallState, savedNumber, 0);
		}
	}

	private void sendSaveRequest(boolean enable, boolean forceOverwrite, String number){
		showProgressDialog();

		if(voxClient != null) {
			voxClient.setMissedCallNotification(handler, enable, forceOverwrite, number ,lineId);
		} else {
			handler.sendEmptyMessage(418);
		}		
	}

	/**
	 * Traced: a baseline above 0 equal to the current state means no change for state 1, and for
	 * state 2 only when the baseline number is null or equal to the current one. A current state
	 * of 0 or less is never a change. Anything else, for example baseline 2 with current 1, or
	 * baseline 0 with current 2, is a change.
	 */
	private boolean hasChanges(){

		boolean res = true;
		if(savedMissedCallState > 0 && savedMissedCallState == missedCallState){
			if(missedCallState == stateEnabled){
				res = false;			
			} else if(savedNumber == null || savedNumber.equals(missedCallNumber)){
				res = false;
			}
		} else if(missedCallState <= 0){
			res = false;
		}
		return res;
	}

	private void readArguments(){

		final Bundle arguments = getArguments();
		try{
			missedCallState = arguments.getInt("eu.jalvirix.cordless.ui.MISSED_CALL_NOTIFICATION_STATE", 0);
			missedCallNumber = arguments.getString("eu.jalvirix.cordless.ui.MISSED_CALL_NOTIFICATION_NUMBER");
			lineId = arguments.getInt("eu.jalvirix.cordless.ui.MISSED_CALL_NOTIFICATION_LINE", 1);
			savedNumber = missedCallNumber;
			savedMissedCallState = missedCallState;
		}catch(NullPointerException npe){
			missedCallState = 0;
			savedMissedCallState = missedCallState;
			missedCallNumber = null;
			lineId = 1;
		}
	}

	/**
	 * 0 is the not-available dialog, 1 the pending-change notice, 2 the invalid-number notice;
	 * other values show nothing.
	 */
	private void showDialog(int whichDialog){
		switch(whichDialog){
		case 0:
			SahCustomFragmentDialogSwipe.newInstanceOfType(SahCustomFragmentDialogSwipe.MCN_NOT_AVAILABLE_DIALOG).
			show(((FragmentActivity)hostActivity).getSupportFragmentManager(), "MCN_NOT_AVAILABLE_DLG");
			break;
		case 1:
			Util.showMixedDialog(hostActivity, hostActivity, R.string.missedcallnotification_label, R.string.missedcallnotification_notice_pending, false);
			break;
		case 2:
			Util.showMixedDialog(hostActivity, hostActivity, R.string.missedcallnotification_label, R.string.missedcallnotification_notice, false);
			break;
		default:
			break;
		}
	}

	private void setupListeners(){
		if(enableSwitch != null){
			// The listener consumes every touch, so the switch never toggles itself. On release a
			// checked switch is turned off with state 1, while an unchecked one asks the host for
			// a number and only turns on later through setNumber.
			enableSwitch.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()){
					case MotionEvent.ACTION_UP:
						if(enableSwitch.isChecked()){
							// disable
							enableSwitch.setChecked(false);
							optionsLayout.setVisibility(View.GONE);
							missedCallState = stateEnabled;
						} else{
							// enable
							fragmentListener.onNumberPickRequested(getNumber(), SahSmsNotificationFragmentSwipe.this);
						}
						break;
					}
					return true;
				}
			});
		}

		if(moreButton !=null){
			moreButton.setOnClickListener(this);
		}
	}

	private void bindViews(View layout){
		enableSwitch = (Switch)layout.findViewById(R.id.switch1);
		notificationLayout = (LinearLayout)layout.findViewById(R.id.sms_notif_layout);
		optionsLayout = (LinearLayout)layout.findViewById(R.id.options_container_layout);
		numberEditText = (SaHEditText)layout.findViewById(R.id.sms_notif_editText);
		moreButton = (ImageView)layout.findViewById(R.id.more);
	}

	public void setNumber(String number){
		// The view updates are guarded because setNumber may run while the views are not bound;
		// the state and number below are always set to custom.
		try{
			optionsLayout.setVisibility(View.VISIBLE);
			enableSwitch.setChecked(true);
		}catch(NullPointerException e){
			SahLog.error("SahSmsNotifFrag","null pointer : " + e.getMessage());
		}
		missedCallNumber = number;
		missedCallState = stateCustomNumber;
	}

	public String getNumber(){
		// Reads the bound text field, so it needs onCreateView to have run.
		return numberEditText.getText().toString();
	}

	public void hideOptions(){
		try{
			enableSwitch.setChecked(false);
			optionsLayout.setVisibility(View.GONE);
		} catch(NullPointerException e){
			SahLog.error("SahSmsNotifFrag","null pointer : " + e.getMessage());
		}
	}

	public void sendPendingMessage(){
		// Reports the baseline state and number with error -1, then closes the screen like every
		// commit.
		notifyCommitDone(savedMissedCallState, savedNumber, -1);
	}

	private void notifyCommitDone(int state, String number, int error){
		if(commitDoneListener != null){
			commitDoneListener.onCommitDone(state, number, error);
		} else{
			SahLog.warn("SahSmsNotifFrag", "onCommitDone. no commit listener");
		}
		// The host's back press runs after every commit, whether or not a listener was set.
		hostActivity.onBackPressed();
	}

	@Override
	public void onNumberConfirmed(String num) {
		// An empty pick only hides the options and leaves missedCallState as it is.
		if(TextUtils.isEmpty(num)){
			hideOptions();
		} else{
			setNumber(num);
		}
	}

	public static void dismissDialog(){
		SahLog.debug("SahSmsNotifFrag", "--------------- dismissDialog");
		if(hostActivity != null){
			// Finds the progress dialog by the "DIALOG" tag that showProgressDialog uses; clearing
			// the field lets the next call create a new one.
			Fragment frag = ((FragmentActivity)hostActivity).getSupportFragmentManager().findFragmentByTag("DIALOG");
			if (frag != null){
				((DialogFragment) frag).dismiss();
			}
			progressDialog = null;
		}
	}

	/**
	 * Shows the progress dialog unless it is already shown.
	 */
	private static void showProgressDialog(){
		SahLog.debug("SahSmsNotifFrag", "--------------- showProgressDialog");
		if(progressDialog == null){
			progressDialog = SahFragmentProgressDialogSwipe.newInstance();
			progressDialog.show(
					((FragmentActivity)hostActivity).getSupportFragmentManager(), "DIALOG");
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if(!hasChanges()){
			// Each menu item is disabled when nothing changed; nothing here enables them again.
			for(int i=0;i<menu.size();i++){
				menu.getItem(i).setEnabled(false);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
		if(item.getItemId() == R.id.menu_item_save_sms_notif_settings){
			res = true;
			// The save menu item starts the commit; the reply then decides whether the screen
			// closes.
			save();
		}
		return res;
	}

	@Override
	public boolean isActionButtonEnabled() {
		return false;
	}

	@Override
	public String getTitle() {
		return getString(R.string.settings_section_sms_notif_label);
	}

	@Override
	public int getActionBarMenuBtnType() {
		return 1;
	}

	@Override
	public int getMenuResId() {
		return R.menu.save_sms_notif_settings;
	}
}
