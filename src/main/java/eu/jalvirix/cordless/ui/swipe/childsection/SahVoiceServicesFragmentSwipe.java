/*
 * Shows and edits voice services for one or two phone lines: call forwarding, voicemail,
 * missed-call SMS notification and call waiting, plus a page for choosing the default line for
 * calls. The static currentPage picks one of three layouts, and handleLineChoice either loads a
 * tapped line's settings or records it as the default. Requests go out through VoxClient with the
 * handler. Numbered reply messages dismiss the progress dialog, copy results into the fields, and
 * call refreshUi to rewrite status texts and switches. The host activity must implement
 * OnVoiceServicesFragmentCallbacks and keeps its own copy of the forwarding state. The fields
 * survive recreation through the Bundle keys.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxDynamicObject;
import eu.jalvirix.cordless.vox.VoxPreferences;
import eu.jalvirix.cordless.vox.VoxSettings;

/**
 * Fragment for the voice services screen; it handles its own row clicks and receives SMS
 * notification commits through OnSahSmsNotificationCommitDone.
 */
public class SahVoiceServicesFragmentSwipe extends BaseFragment implements View.OnClickListener, SahSmsNotificationFragmentSwipe.OnSahSmsNotificationCommitDone {
	
	/**
	 * Set in onAttach and used for resources, shared preferences and the support fragment manager;
	 * most methods assume it is non-null.
	 */
	private FragmentActivity mActivity;
	// 0 = double line page, 1 = single line page, 2 = default line configuration page
	private static int currentPage = -1;
	/**
	 * newInstance stores the starting page under this argument key and onCreate reads it back into
	 * currentPage; since currentPage is static, every instance of this fragment shares that one
	 * value.
	 */
	private static String startingPageKey = "STARTING_PAGE";
	/**
	 * Passed as the second argument to every error dialog the handler builds.
	 */
	private static int dialogTimeout = 300;
	
	/**
	 * Bound to R.id.switch1, although its checked state mirrors callWaitingEnabled; its touch
	 * listener sends call waiting requests, and onClick passes its state to the call forward and
	 * voicemail screens.
	 */
	public Switch callForwardSwitch;
    /**
     * Bound to R.id.switch2; its state is only stored per line in VoxPreferences and no request is
     * sent for it.
     */
    private Switch callWaitingSwitch;
	private LinearLayout callFwdLayout;
    private LinearLayout smsNotifLayout;
    private LinearLayout voicemailLayout;
    private SaHTextView callFwdStatusText;
    private SaHTextView smsNotifStatusText;
    private SaHTextView voicemailStatusText;
    private LinearLayout linesLayout;
    private LinearLayout line1Layout;
    private LinearLayout line2Layout;
    private LinearLayout defaultLineLayout;
	private ScrollView settingsScrollView;
	private SaHTextView defaultLineStatusText;
	private SaHTextView defaultLineText;
    private SaHTextView line1Text;
    private SaHTextView line2Text;
    private ImageView lineIcon1;
	private ImageView lineIcon2;
    private ImageView defaultLineIcon;
    
    /**
     * The host activity, cast in onAttach; it opens the sub screens and holds the forwarding state
     * shared with them.
     */
    private OnVoiceServicesFragmentCallbacks callbacks;

    /**
     * Non-null from the time showProgressDialog shows a dialog until dismissProgressDialog clears
     * it, so only one progress dialog is shown at a time.
     */
    private SahFragmentProgressDialogSwipe progressDialog;
	
	/**
	 * Created in onCreateView before bindViews, which reads line names from it; refreshUi replaces
	 * it with VoxPreferences.getInstance.
	 */
	private VoxPreferences voxPreferences = null;
	private VoxClient voxClient = null;
	
	/**
	 * These fields hold the last known settings of selectedLine; applySettings, the handler and
	 * onHiddenChanged write them, and refreshUi draws them.
	 */
	private boolean forwardEnabled = false;
    private boolean callWaitingEnabled = false;
    /**
     * The call waiting value requested by the switch while message 415 is pending; only a
     * successful reply copies it into callWaitingEnabled.
     */
    private boolean pendingCallWaiting = false;
    private String forwardNumber = "";
    private String missedCallNumber = "";
    /**
     * refreshUi handles 1, 5 and 6 as special cases and shows the number for any other value; 3
     * and 5 conflict with call waiting.
     */
    private int forwardType = 0;
    /**
     * refreshUi shows "not available" for 0, an empty text for 1 and missedCallNumber for 2, and
     * leaves the text unchanged for any other value.
     */
    private int missedCallState = 0;
    
    public final String lineNumberKey = "LINE_NUMBER";
	
	private LinearLayout customLineNameLayout;
	private SaHTextView customLineNameText;
    
    /**
     * Name of the private preferences file that readChosenLine reads, with chosenLineKey as the
     * key.
     */
    private final String chosenLineAction = "eu.jalvirix.cordless.CHOOSEN_LINE";
    private final String chosenLineKey = "CHOOSEN_LINE";
    
    private SharedPreferences prefs;
    
    /**
     * Reset only in onCreate and set once updateLayout lays out page 0; getTitle gives per-page
     * titles only while it is true.
     */
    private boolean doubleLinePage;
    
    /**
     * These Bundle keys are written in onSaveInstanceState and read in restoreState; both must use
     * the same keys.
     */
    private String currentPageKey = "CURRENT_PAGE";
	private String fwdStateKey = "FWD_STATE";
    private String fwdNumberKey = "FWD_NUMBER";
    private String fwdTypeKey = "FWD_TYPE";
    private String missedCallStateKey = "MISSED_CALL_STATE";
    private String missedCallNumberKey = "MISSED_CALL_NUMBER";
    private String callWaitingKey = "CALL_WAITING";
    private String selectedLineKey = "SELECTED_LINE";

    /**
     * The line whose settings are shown, or -1 until loadLine runs; call waiting and forwarding
     * requests and the per-line switch state target it.
     */
    private int selectedLine = -1;
	
	/**
	 * Must be implemented by the host activity, or onAttach throws; the getCurrent* methods return
	 * the host's copy of the forwarding state.
	 */
	public interface OnVoiceServicesFragmentCallbacks {
        public int getCurrentForwardType();
        public String getCurrentForwardNumber();
        public boolean getCurrentForwardState();
		public void openCallForward(int lineId, boolean callWaitingIsEnabled);
        public void openVoicemail(boolean forwardEnabled, int forwardType, String forwardNumber, int lineId, boolean callWaitingIsEnabled);
        public void openSmsNotification(int missedCallState, String missedCallNumber, int lineId, SahSmsNotificationFragmentSwipe.OnSahSmsNotificationCommitDone callback);
		public void openCustomLineName(int lineId);
		public void onForwardStateChanged(boolean forwardEnabled, String forwardNumber, int forwardType);
        public void onSettingsChanged();
	}
	
	/**
	 * This is passed as the commit callback to openSmsNotification, but the body is empty, so
	 * missedCallState and missedCallNumber keep their values after a commit.
	 */
	@Override
    public void onCommitDone(int state, String number, int lineId) {
    }
	
	/**
	 * Returns 0, 1 or 2 as stored by handleLineChoice and initLinesMode; updateLayout highlights
	 * the ask-me row for 0 and the matching line row for 1 or 2.
	 */
	public int getDefaultLineForCalls() {
		return voxPreferences.getDefaultCallLine();
	}
	
	/**
	 * Dismisses any progress dialog so it does not stay on screen while the fragment is paused.
	 */
	@Override
	public void onPause() {
		dismissProgressDialog();
		super.onPause();
	}

    /**
     * When CordlessApplication reports that the API cannot be used, every click shows an
     * unauthorized message instead. Line rows go to handleLineChoice, and setting rows open sub
     * screens through callbacks for the current line. An IllegalArgumentException is logged and
     * not rethrown.
     */
    @Override
    public void onClick(View v) {
    	try {
	    	if (CordlessApplication.getInstance().isCanUseJungoApi()) {
		        int id = v.getId();
		        switch (id) {
		            case R.id.call_fwd_layout:
		            	SahLog.debug("SahVoiceServicesFrag", "handleLinesChoice to call forward fragment");
		            	// The call forward screen gets the line stored in preferences by
		            	// readChosenLine, not selectedLine, along with the call waiting switch
		            	// state.
		            	if ( callbacks != null )
		            		callbacks.openCallForward(readChosenLine(), callForwardSwitch.isChecked());
		                break;
		            case R.id.sms_notif_layout:
		            	SahLog.debug("SahVoiceServicesFrag", "handleLinesChoice to sms fragment");
		            	if ( callbacks != null )
		            		callbacks.openSmsNotification(missedCallState, missedCallNumber, selectedLine, this);
		                break;
		            case R.id.voicemail_layout:
		            	SahLog.debug("SahVoiceServicesFrag", "handleLinesChoice to voicemail fragment");
		            	// The voicemail screen gets the forwarding values from the host's copy,
		            	// not from this fragment's fields.
		            	if ( callbacks != null )
		            		callbacks.openVoicemail(callbacks.getCurrentForwardState()
		            				, callbacks.getCurrentForwardType(), callbacks.getCurrentForwardNumber()
		            				, selectedLine, callForwardSwitch.isChecked());
		                break;
		            case R.id.custom_line_name_layout:
		            	callbacks.openCustomLineName(selectedLine);
		                break;
		            case R.id.line1_layout:
		            	handleLineChoice(R.id.line1_layout);
		            	break;
		            case R.id.line2_layout:
		            	handleLineChoice(R.id.line2_layout);
		            	break;
		            case R.id.default_line:
		            	handleLineChoice(R.id.default_line);
		            	break;
		            default:
		                break;
		        }
			} else {
				Util.showMessageDialog(mActivity.getSupportFragmentManager(), R.string.unauthorized_state_message, false);
			}
    	} catch (IllegalArgumentException e) {
    		e.printStackTrace();
    		SahLog.e("SahVoiceServicesFrag", "IllegalArgumentException: " + e.getMessage());
    	}
    }
    
    /**
     * Reads the line from the private preferences file named chosenLineAction; returns 1 when no
     * value is stored.
     */
    private int readChosenLine() {
        prefs = mActivity.getSharedPreferences(chosenLineAction, Context.MODE_PRIVATE);
        return prefs.getInt(chosenLineKey, 1);
    }
    
    private void handleLineChoice(int id) {
    	switch (id) {
    	case R.id.line1_layout:
    		if (currentPage == 2) {
    			SahLog.debug("SahVoiceServicesFrag", "handleLinesChoice line 1: choosing as default");
				line1Text.setTextColor(mActivity.getResources().getColor(R.color.vodafone_cyan));
                line2Text.setTextColor(mActivity.getResources().getColor(R.color.contact_name));
                defaultLineText.setTextColor(mActivity.getResources().getColor(R.color.contact_name));
				voxPreferences.setDefaultLineForCalls(1);
				sendDefaultLine(0);
    		} else {
    			SahLog.debug("SahVoiceServicesFrag", "handleLinesChoice line 1: loading vox data");
                currentPage = 1;
				// Clears the previous line's texts so they are not shown while the new line's
				// settings load.
				clearStatusTexts();
                loadLine(1);
				updateLayout();
    		}
    		break;
    	case R.id.line2_layout:
    		if (currentPage == 2) {
    			SahLog.debug("SahVoiceServicesFrag", "handleLinesChoice line 2: choosing as default");
                line2Text.setTextColor(mActivity.getResources().getColor(R.color.vodafone_cyan));
                line1Text.setTextColor(mActivity.getResources().getColor(R.color.contact_name));
                defaultLineText.setTextColor(mActivity.getResources().getColor(R.color.contact_name));
				voxPreferences.setDefaultLineForCalls(2);
				sendDefaultLine(1);
    		} else {
    			SahLog.debug("SahVoiceServicesFrag", "handleLinesChoice line 2: loading vox data");
                currentPage = 1;
				clearStatusTexts();
                loadLine(2);
				updateLayout();
    		}
    		break;
    	case R.id.default_line:
    		if (currentPage == 2) {
    			SahLog.debug("SahVoiceServicesFrag", "handleLinesChoice ask me");
				line2Text.setTextColor(mActivity.getResources().getColor(R.color.contact_name));
                line1Text.setTextColor(mActivity.getResources().getColor(R.color.contact_name));
                defaultLineText.setTextColor(mActivity.getResources().getColor(R.color.vodafone_cyan));
				// The ask-me choice is only stored locally; nothing is sent, so no progress dialog
				// appears and no message 457 arrives.
				voxPreferences.setDefaultLineForCalls(0);
    		} else {
    			SahLog.debug("SahVoiceServicesFrag", "handleLinesChoice show the page with the user choices");
                // Outside page 2, the default row opens the configuration page without loading
                // anything.
                currentPage = 2;
                updateLayout();
    		}
    		break;
    	}
    }
	
	/**
	 * The reply comes back as message 457. On an exception, an empty 457 carries a null obj, and
	 * the handler treats that as a failure and shows the error dialog.
	 */
	private void sendDefaultLine(int line) {
		try {
			showProgressDialog();
			VoxClient.getInstance().setDefaultLine(handler, line);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(457);
		}
	}
		
	@Override
    public void onAttach(Activity activity) {
		// mActivity is stored before the cast, so it is set even when the cast then throws.
		mActivity = (FragmentActivity) activity;
        try {
            callbacks = (OnVoiceServicesFragmentCallbacks) mActivity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement missing listener");
        }
        super.onAttach(activity);
    }

    /**
     * The order matters: voxPreferences must exist before bindViews reads line names. Saved state
     * takes precedence over initLinesMode. updateLayout then applies whatever currentPage ended up
     * as.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sah_voice_services_layout, container, false);
		voxClient = VoxClient.getInstance();
		voxPreferences = new VoxPreferences(mActivity);
		bindViews(rootView);
        setListeners();
        if (savedInstanceState != null)
            restoreState(savedInstanceState);
        else {
			initLinesMode();
		}
		updateLayout();
        return rootView;
    }
	
	private void initLinesMode() {
		boolean isSecondLineEnabled = (voxPreferences.getVoxModel() >= 3 && CordlessApplication.getInstance().isCorporateLine()) ? true : false;
		if (isSecondLineEnabled) {
			SahLog.debug("SahVoiceServicesFrag", "onCreateView: isSecondLineEnabled = true");
			// With two lines nothing is requested here; a line's settings load only when its row
			// is tapped.
			refreshUi();
		} else {
			SahLog.debug("SahVoiceServicesFrag", "onCreateView: isSecondLineEnabled = false");
			voxPreferences.setDefaultLineForCalls(1);
			loadLine(1);
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// currentPage takes the starting page argument, defaulting to 1; when the condition fails,
		// the static currentPage keeps whatever value it already held.
		Bundle arguments = getArguments();
		doubleLinePage = false;
		if (arguments != null || CordlessApplication.getInstance().getVoxModel() > 2) {
			int startingPage = arguments.getInt(startingPageKey, 1);
			currentPage = startingPage;
		}
    }
    
    /**
     * Does nothing once detached. Page 1 shows the settings scroll view. Page 0 shows the lines
     * list with icons and the default line label. Page 2 reuses the same list as a picker,
     * highlighting the current default and hiding the icons and status.
     */
    public void updateLayout() {
    	if (!isDetached()) {
	    	switch (currentPage) {
	        	case 1:
	        	    SahLog.debug("SahVoiceServicesFrag", ">>> setLayout SINGLE_LINE_PAGE <<<");
	        	    linesLayout.setVisibility(View.GONE);
					settingsScrollView.setVisibility(View.VISIBLE);
	                defaultLineStatusText.setVisibility(View.GONE);
	                break;
	        	case 0:
	        	    SahLog.debug("SahVoiceServicesFrag", ">>> setLayout DOUBLE_LINE_PAGE <<<");
					// doubleLinePage stays true from here on until onCreate runs again.
					doubleLinePage = true;
					defaultLineStatusText.setVisibility(View.VISIBLE);
	                updateDefaultLineLabel();
	                linesLayout.setVisibility(View.VISIBLE);
					settingsScrollView.setVisibility(View.GONE);
	                lineIcon1.setVisibility(View.VISIBLE);
	                lineIcon2.setVisibility(View.VISIBLE);
					defaultLineIcon.setVisibility(View.VISIBLE);
					defaultLineStatusText.setVisibility(View.VISIBLE);
					line2Text.setTextColor(mActivity.getResources().getColor(R.color.contact_name));
                    line1Text.setTextColor(mActivity.getResources().getColor(R.color.contact_name));
                    defaultLineText.setTextColor(mActivity.getResources().getColor(R.color.contact_name));
                    // Pages 0 and 2 share this row; its text switches between the default line
                    // label and the ask-me label here and on the page 2 branch.
                    defaultLineText.setText(mActivity.getResources().getString(R.string.settings_section_default_line_label));
	                break;
	        	case 2:
	        	    SahLog.debug("SahVoiceServicesFrag", ">>> setLayout CONF_DOUBLE_LINE_PAGE <<<");
					// Values other than 0, 1 and 2 leave the row colors unchanged.
					switch (getDefaultLineForCalls()) {
					case 0:
					    defaultLineText.setTextColor(mActivity.getResources().getColor(R.color.vodafone_cyan));
					    line1Text.setTextColor(mActivity.getResources().getColor(R.color.contact_name));
					    line2Text.setTextColor(mActivity.getResources().getColor(R.color.contact_name));
					    break;
					case 1:
					    defaultLineText.setTextColor(mActivity.getResources().getColor(R.color.contact_name));
					    line1Text.setTextColor(mActivity.getResources().getColor(R.color.vodafone_cyan));
					    line2Text.setTextColor(mActivity.getResources().getColor(R.color.contact_name));
					    break;
					case 2:
					    defaultLineText.setTextColor(mActivity.getResources().getColor(R.color.contact_name));
					    line1Text.setTextColor(mActivity.getResources().getColor(R.color.contact_name));
					    line2Text.setTextColor(mActivity.getResources().getColor(R.color.vodafone_cyan));
					    break;
	                default:
	                    break;
	            	}
                    defaultLineText.setText(mActivity.getResources().getString(R.string.settings_section_ask_me_before_call_label));
	                lineIcon1.setVisibility(View.GONE);
	                lineIcon2.setVisibility(View.GONE);
					defaultLineIcon.setVisibility(View.GONE);
					defaultLineStatusText.setVisibility(View.GONE);
	                break;
	        	default:
	        	    SahLog.debug("SahVoiceServicesFrag", "setLayout what the hell?");
	            	break;
	        }
	    	requestActionBarFull();
    	}
    }
	
	/**
	 * Uses the stored line name when it is non-empty, or else the generic label for that line; any
	 * value other than 1 or 2 shows the ask-me label. Example: default 2 with an empty stored name
	 * shows the line two label.
	 */
	private void updateDefaultLineLabel() {
		switch(getDefaultLineForCalls()) {
		case 1:
			String firstLineName = voxPreferences.getLineName(1);
			if (!TextUtils.isEmpty(firstLineName))
				defaultLineStatusText.setText(firstLineName);
			else
				defaultLineStatusText.setText(R.string.settings_section_line_one_label);
			break;
		case 2:
			String secondLineName = voxPreferences.getLineName(2);
			if (!TextUtils.isEmpty(secondLineName))
				defaultLineStatusText.setText(secondLineName);
			else
				defaultLineStatusText.setText(R.string.settings_section_line_two_label);
			break;
		default:
			defaultLineStatusText.setText(R.string.settings_section_ask_me_label);
			break;
		}
	}
	
	/**
	 * -1 is only logged and no dialog is shown. selectedLine is set before the request so that the
	 * reply and later requests target this line. Without a client, an empty 414 makes the handler
	 * apply a fresh VoxSettings and show the error dialog.
	 */
	private void loadLine(int lineId) {
		if (lineId == -1) {
			SahLog.e("SahVoiceServicesFrag", "invalid request to line -1");
		} else {
			if (customLineNameText != null)
				customLineNameText.setText("");
			selectedLine = lineId;
			showProgressDialog();
			
		    if (voxClient != null) 
				voxClient.requestLineSettings(handler, lineId);
		    else 
		    	handler.sendEmptyMessage(414);
		}
	}
	
	/**
	 * Message codes: 414 line settings, 415 call waiting, 426 call forwarding, 457 default line.
	 * When the isDetached()/isAdded() check fails, the whole message is dropped, and so is the progress-dialog
	 * dismissal in its case.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				if (!isDetached() && isAdded()) {
					switch (msg.what) {
						case 414: // line settings received
						    dismissProgressDialog();
						    // A null result still goes through applySettings, so the fields take a
						    // fresh VoxSettings' values instead of keeping the previous line's.
						    if (msg.obj != null) {
						        applySettings((VoxSettings) msg.obj);
						        // The line name label is updated only when settings arrive.
						        updateCustomLineName();
						    } else {
						        applySettings(null);
						        SahCustomFragmentDialogSwipe
					                .newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, dialogTimeout, "SahVoiceServicesFrag", null, R.string.error,
					                R.string.call_sett_alert_onerror, R.string.ok, 0, 0)
					                .show(mActivity.getSupportFragmentManager(), "call_sett_alert_onerror");
		                	}
		                    break;
                        case 415: // call waiting changed
                            dismissProgressDialog();
                            // The touch listener consumes the event, so the switch only changes
                            // here, after the reply. For an "off" request, pendingCallWaiting was
                            // already false, so success leaves the switch unchecked.
                            if ((Boolean) msg.obj) {
                                callWaitingEnabled = pendingCallWaiting;
                                callForwardSwitch.setChecked(pendingCallWaiting);
                                pendingCallWaiting = false;
                            } else {
                            	SahCustomFragmentDialogSwipe
			                    .newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, dialogTimeout, "SahVoiceServicesFrag", null, R.string.error,
			                    	R.string.call_sett_alert_onerror, R.string.ok, 0, 0)
			                    .show(mActivity.getSupportFragmentManager(), "call_sett_alert_onerror");
                            }
                            break;
						case 426: // call forwarding enabled
						    dismissProgressDialog();
                            // On success, the fields become forwarding enabled with type 1 and
                            // call waiting on. The host is told, and refreshUi then clears both
                            // forwarding status texts because the type is 1.
                            if ((Boolean) msg.obj) {
                                callForwardSwitch.setChecked(true);
                        		pendingCallWaiting = false;
                        		forwardType = 1;
                        		forwardEnabled = true;
                        		callWaitingEnabled = true;
                        		callbacks.onSettingsChanged();
                        		refreshUi();
        						updateLayout();
                            } else {
                            	SahCustomFragmentDialogSwipe
			                    .newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, dialogTimeout, "SahVoiceServicesFrag", null, R.string.error,
			                    	R.string.call_sett_alert_onerror, R.string.ok, 0, 0)
			                    .show(mActivity.getSupportFragmentManager(), "call_sett_alert_onerror");
                            }
                            break;
						case 457: // default line sent
							dismissProgressDialog();
							// A null obj, as sent by sendDefaultLine's exception path, counts as a
							// failure just like false.
							if (msg.obj == null || !(Boolean)msg.obj) {
								SahCustomFragmentDialogSwipe
			                    .newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, dialogTimeout, "SahVoiceServicesFrag", null, R.string.error,
			                    	R.string.call_sett_alert_onerror, R.string.ok, 0, 0)
			                    .show(mActivity.getSupportFragmentManager(), "call_sett_alert_onerror");
							}
							break;
						default:
							break;
					}
				}
			} catch (IllegalArgumentException e) {
				SahLog.e("SahVoiceServicesFrag", "IllegalArgumentException: " + e.getMessage());
			}
		}
	};
	
	/**
	 * null is replaced by a fresh VoxSettings. The forwarding values are pushed to the host so
	 * that its copy, used by the voicemail click and onHiddenChanged, matches these fields before
	 * refreshUi redraws.
	 */
	private void applySettings(VoxSettings settings) {
	    if (settings == null) {
	        settings = new VoxSettings();
	    }
	    forwardEnabled = settings.isCallForwardingState();
	    forwardNumber = settings.getForwardingNumber();
	    forwardType = settings.getForwardingServiceState();
    	callbacks.onForwardStateChanged(forwardEnabled, forwardNumber, forwardType);
        missedCallState = settings.getMissedCallNotificationState();
        missedCallNumber = settings.getMissedCallNotificationNumber();
        callWaitingEnabled = settings.isCallWaiting();
        SahLog.debug("SahVoiceServicesFrag", "setStateUi fwd_state = " + String.valueOf(forwardEnabled));
        SahLog.debug("SahVoiceServicesFrag", "setStateUi fwd_number = " + forwardNumber);
        SahLog.debug("SahVoiceServicesFrag", "setStateUi fwd_type = " + forwardType);
        refreshUi();
	}
	
	/**
	 * When the fragment becomes visible, the forwarding fields are reloaded from the host instead
	 * of the device; the missed-call and call waiting fields keep their values.
	 */
	@Override
    public void onHiddenChanged(boolean hidden) {
		SahLog.debug("SahVoiceServicesFrag", "onHiddenChanged");
		if (!hidden) {
			forwardEnabled = callbacks.getCurrentForwardState();
	    	forwardNumber = callbacks.getCurrentForwardNumber();
	    	forwardType = callbacks.getCurrentForwardType();
  			refreshUi();
		}
        super.onHiddenChanged(hidden);
    }

    /**
     * Runs only while added and not detached. Example: forwarding enabled with type 6 puts the
     * after-thirty-seconds label in the voicemail text and clears the call forward text. Type 2
     * falls to the default branch and shows forwardNumber. When forwarding is disabled, both texts
     * show "not available".
     */
    private void refreshUi() {
    	if (isAdded() && !isDetached()) {
	        if (forwardEnabled) {
	            switch (forwardType) {
	                case 1:
                        callFwdStatusText.setText("");
                        voicemailStatusText.setText("");
	                    break;
                    case 6:
                    	String afterTrentySec = getString(R.string.settings_section_after_thirty_sec_label);
                        voicemailStatusText.setText(afterTrentySec);
                        callFwdStatusText.setText("");
                        break;
                    case 5:
                    	String onBusy = getString(R.string.settings_section_on_busy_label);
                        voicemailStatusText.setText(onBusy);
                        callFwdStatusText.setText("");
                        break;
	                default:
	                	callFwdStatusText.setText(forwardNumber);
                        voicemailStatusText.setText("");
	                    break;
	            }
	        } else {
	        	voicemailStatusText.setText(getString(R.string.not_available));
	        	callFwdStatusText.setText(getString(R.string.not_available));
	        }
	        
	        switch (missedCallState) {
                case 0:
                    smsNotifStatusText.setText(getString(R.string.not_available));
                    break;
                case 1:
                    smsNotifStatusText.setText("");
                    break;
                case 2:
                    smsNotifStatusText.setText(missedCallNumber);
                    break;
                default:
                    break;
            }
	        
            callForwardSwitch.setChecked(callWaitingEnabled);
			voxPreferences = VoxPreferences.getInstance(mActivity);
            // selectedLine may still be -1 here, and it is passed as is to getLineSwitchState.
            callWaitingSwitch.setChecked(voxPreferences.getLineSwitchState(selectedLine));
            
            // Call waiting together with forward type 5 or 3 opens the busy conflict dialog each
            // time this runs.
            if (callWaitingEnabled && (forwardType == 5 || forwardType == 3)) {
            	showBusyConflictDialog();
            }
    	}
    }
    
    /**
     * Both switches act only on ACTION_UP and return true for every event, so neither toggles
     * itself. The first sends a request, while the second is flipped by hand. Row layouts are
     * routed to onClick.
     */
    private void setListeners() {
    	if (callForwardSwitch != null) {
	    	callForwardSwitch.setOnTouchListener(new View.OnTouchListener() {

	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                switch (event.getAction()) {
	                    case MotionEvent.ACTION_UP :
	                        // Checked means request off. Unchecked while forwarding type 3 or 5 is
	                        // enabled shows the conflict dialog and sends no request. Otherwise
	                        // request on.
	                        if(callForwardSwitch.isChecked()) {
	                        	pendingCallWaiting = false;
	                            setCallWaiting("false");
	                        } else if (forwardEnabled && (forwardType == 5 || forwardType == 3)) {
	                        	showCallWaitingConflictDialog();
	                        }
	                            
	                        else {
	                        	pendingCallWaiting = true;
	                            String callWaitingOn = "true";
	                            setCallWaiting(callWaitingOn);
	                        }
	                        break;
	                }
	                return true;
	            } 
	        });
    	}
        
        if (callWaitingSwitch != null) {
	    	callWaitingSwitch.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                switch (event.getAction()) {
	                    case MotionEvent.ACTION_UP :
	                    	boolean checked = callWaitingSwitch.isChecked();
	                        // The switch is flipped manually because the event is consumed, and
	                        // the new state is saved under selectedLine.
	                        callWaitingSwitch.setChecked(!checked);
	                        checked = !checked;
	                        if (voxPreferences != null) {
	                        	voxPreferences.setLineSwitchState(checked, selectedLine);
	                        }
	                        break;
	                }
	                return true;
	            } 
	        });
        }
        
        if (callFwdLayout != null) {
	    	callFwdLayout.setOnClickListener(this);
        }
        
        if (smsNotifLayout != null) {
        	smsNotifLayout.setOnClickListener(this);
        }
        
        if (voicemailLayout != null) {
        	voicemailLayout.setOnClickListener(this);
        }
        
		if (line1Layout != null) {
            line1Layout.setOnClickListener(this);
        }
        
        if (line2Layout != null) {
            line2Layout.setOnClickListener(this);
        }
                
        if (defaultLineLayout != null) {
            defaultLineLayout.setOnClickListener(this);
        }
		
		if (customLineNameLayout != null) {
            customLineNameLayout.setOnClickListener(this);
        }
    }
	
	private void updateCustomLineName() {
    	if (!isDetached()) {
	    	try {
				String lineName = voxPreferences.getLineName(selectedLine);
		        if (TextUtils.isEmpty(lineName)) {
		        	if (selectedLine == 2)
						lineName = getString(R.string.my_line_line2_label);
					else 
						lineName = getString(R.string.my_line_line1_label);
				}
				if (customLineNameText != null)
					customLineNameText.setText(lineName);
			} catch (Exception e) {
				SahLog.e("SahVoiceServicesFrag", e.getMessage());
				e.printStackTrace();
			}
    	}
	}
    
    /**
     * Needs voxPreferences to be set first. Stored line names replace the layout's texts only when
     * they are non-empty. The custom line name row starts hidden.
     */
    private void bindViews(View rootView) {
    	callForwardSwitch = (Switch) rootView.findViewById(R.id.switch1);
        callWaitingSwitch = (Switch) rootView.findViewById(R.id.switch2);
        callFwdLayout = (LinearLayout) rootView.findViewById(R.id.call_fwd_layout);
        smsNotifLayout = (LinearLayout) rootView.findViewById(R.id.sms_notif_layout);
        voicemailLayout = (LinearLayout) rootView.findViewById(R.id.voicemail_layout);
        callFwdStatusText = (SaHTextView) rootView.findViewById(R.id.call_fwd_status_txt);
        smsNotifStatusText = (SaHTextView) rootView.findViewById(R.id.sms_notif_status_txt);
        voicemailStatusText = (SaHTextView) rootView.findViewById(R.id.voice_mail_status_txt);
        linesLayout = (LinearLayout) rootView.findViewById(R.id.lines_layout);
        line1Layout = (LinearLayout) rootView.findViewById(R.id.line1_layout);
        line2Layout = (LinearLayout) rootView.findViewById(R.id.line2_layout);
        defaultLineLayout = (LinearLayout) rootView.findViewById(R.id.default_line);
		settingsScrollView = (ScrollView) rootView.findViewById(R.id.sett_scroll_view);
		defaultLineStatusText = (SaHTextView) rootView.findViewById(R.id.default_line_status_txt);
        lineIcon1 = (ImageView) rootView.findViewById(R.id.line_icon1);
		lineIcon2 = (ImageView) rootView.findViewById(R.id.line_icon2);
        defaultLineIcon = (ImageView) rootView.findViewById(R.id.defaultline_icon);
		defaultLineText = (SaHTextView) rootView.findViewById(R.id.default_line_txt);
        line1Text = (SaHTextView) rootView.findViewById(R.id.line1_txt);
        line2Text = (SaHTextView) rootView.findViewById(R.id.line2_txt);

		customLineNameLayout = (LinearLayout) rootView.findViewById(R.id.custom_line_name_layout);
		customLineNameText = (SaHTextView) rootView.findViewById(R.id.custom_line_name_txt);
    	String line1Name = voxPreferences.getLineName(1);
		if (!TextUtils.isEmpty(line1Name)) 
			line1Text.setText(line1Name);
		
		String line2Name = voxPreferences.getLineName(2);
		if (!TextUtils.isEmpty(line2Name)) 
			line2Text.setText(line2Name);
		
		customLineNameLayout.setVisibility(View.GONE);
    }
    
    /**
     * The dialog cannot be cancelled, so one of the two ways out must be taken. The first button
     * turns call waiting off; the second disables forwarding on the displayed line.
     */
    private void showBusyConflictDialog() {
    	final Dialog dialog = new Dialog(mActivity);
    	dialog.setContentView(R.layout.custom_dialog_buttons);
    	dialog.setTitle(R.string.app_name);
    	dialog.setCancelable(false);
    	TextView text = (TextView) dialog.findViewById(R.id.warning_text);
    	// forwardType 5 selects the voicemail wording and label; any other value, reached here
    	// with 3, selects the forward-on-busy wording.
    	text.setText(forwardType == 5 ? R.string.callsettings_conflict_onbusy_to_VM_with_callwaiting : R.string.callsettings_conflict_onbusy_with_callwaiting);
    	Button button1 = (Button) dialog.findViewById(R.id.dialogButton1);
    	button1.setText(forwardType == 5 ? R.string.voicemail_label : R.string.call_forward_busy);
    	button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pendingCallWaiting = false;
                String callWaitingOn = "false";
                setCallWaiting(callWaitingOn);
				dialog.dismiss();
			}
		});
    	Button button2 = (Button) dialog.findViewById(R.id.dialogButton2);
    	button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showProgressDialog();
                if (voxClient != null) {
					voxClient.setCallForwarding(handler, "Disable", null, selectedLine);
                } else {
                	handler.sendEmptyMessage(417);
                }
				dialog.dismiss();
			}
		});
    	dialog.show();
    }
    
    /**
     * Only 3 and 5 set a message; any other forwardType leaves dialogText at 0. The touch listener
     * calls this only for 3 or 5.
     */
    private void showCallWaitingConflictDialog() {
    	int dialogText = 0;
		switch (forwardType) {
			case 3:
				dialogText = R.string.callwaiting_conflict_with_forward_onbusy;
				break;
			case 5:
				dialogText = R.string.callwaiting_conflict_with_voicemail_onbusy;
				break;
		}
		SahLog.debug("CustomDialogCall", "call waiting and forward on busy conflict");
		SahCustomFragmentDialogSwipe
    	.newInstanceWithMessageId(26, dialogText)
    	.show(getActivity().getSupportFragmentManager(), "CALLWAITING_FWD_CONFLICT_DLG");
	}

    /**
     * The value is sent as the string "true" or "false", and it targets selectedLine, the line
     * being displayed.
     */
    private void setCallWaiting(String callWaiting) {
    	// The progress dialog shown here is dismissed by the 415 case in the handler.
    	showProgressDialog();
        if (voxClient != null) {
			voxClient.setCallWaiting(handler, callWaiting, selectedLine);
        } else {
            handler.sendEmptyMessage(415);
        }
    }
    
    /**
     * Like setCallWaiting, this targets selectedLine. The result arrives as message
     * 426.
     */
    public void confirmConflict() {
        showProgressDialog();
        if (voxClient != null) {
			// The reply is handled by the 426 case, which turns call waiting on locally.
			voxClient.disableForwardingAndEnableCallWaiting(handler, selectedLine);
        } else {
            handler.sendEmptyMessage(426);
        }
    }
	
	/**
	 * The starting page travels in the arguments so that onCreate can read it after the framework
	 * recreates the fragment.
	 */
	public static SahVoiceServicesFragmentSwipe newInstance(int startingPage) {
		SahVoiceServicesFragmentSwipe sahVoiceServicesFragment = new SahVoiceServicesFragmentSwipe();
		Bundle arguments = new Bundle();
		arguments.putInt(startingPageKey, startingPage);
		sahVoiceServicesFragment.setArguments(arguments);
        return sahVoiceServicesFragment;
    }

    /**
     * Restores the static currentPage along with the fields, with selectedLine defaulting to -1.
     * The line is not reloaded from the device, so the saved values are what refreshUi draws.
     */
    private void restoreState(Bundle savedInstanceState) {
        currentPage = savedInstanceState.getInt(currentPageKey);
        forwardEnabled = savedInstanceState.getBoolean(fwdStateKey);
        forwardNumber = savedInstanceState.getString(fwdNumberKey);
        forwardType = savedInstanceState.getInt(fwdTypeKey);
        missedCallState = savedInstanceState.getInt(missedCallStateKey);
        missedCallNumber = savedInstanceState.getString(missedCallNumberKey);
        callWaitingEnabled = savedInstanceState.getBoolean(callWaitingKey);
        selectedLine = savedInstanceState.getInt(selectedLineKey, -1);
        refreshUi();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(currentPageKey, currentPage);
        outState.putBoolean(fwdStateKey, forwardEnabled);
        outState.putString(fwdNumberKey, forwardNumber);
        outState.putInt(fwdTypeKey, forwardType);
        outState.putInt(missedCallStateKey, missedCallState);
        outState.putString(missedCallNumberKey, missedCallNumber);
        outState.putBoolean(callWaitingKey, callWaitingEnabled);
        outState.putInt(selectedLineKey, selectedLine);
        super.onSaveInstanceState(outState);
    }

	private void clearStatusTexts() {
		voicemailStatusText.setText("");
		callFwdStatusText.setText("");
		smsNotifStatusText.setText("");
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public int getMenuResId() {
        return 0;
    }

    @Override
    public int getActionBarMenuBtnType() {
        return 1;
    }

    /**
     * Line titles appear only once page 0 has been shown. Example: on page 1 with selectedLine 2
     * the title is the line two label, and any other line gives line one. Page 2 gives the default
     * line label, and other pages give the voice services label.
     */
    @Override
    public String getTitle() {
    	String title = "";
    	if (doubleLinePage) {
    		switch (currentPage) {
    		case 1:
    			if (selectedLine == 2) {
    				title = getString(R.string.settings_section_line_two_label);
    			} else {
    				title = getString(R.string.settings_section_line_one_label);
    			}
    			break;
    		case 2:
    			title = getString(R.string.settings_section_default_line_label);
    			break;
    		default:
    			title = getString(R.string.actionbar_settings_section_voice_services_label);
    			break;
    		}
    	} else {
    		title = getString(R.string.actionbar_settings_section_voice_services_label);
    	}
    	return title;
    }

    /**
     * prepareLayoutState has side effects: on page 1 or 2 this call itself moves back to page 0
     * and redraws.
     */
    @Override
    public boolean isActionButtonEnabled() {
        return !prepareLayoutState();
    }

    /**
     * On a sub page, the step back is done here and false is returned; only at the top level is
     * the base class asked.
     */
    @Override
    public boolean canHandleActionButton() {
        return (prepareLayoutState() ? super.canHandleActionButton() : false);
    }
	
	// Goes back to the double line page from a sub page; returns true when there is nothing to go back to
	private boolean prepareLayoutState() {
		boolean answer = false;
		// The two-line test here reads the model from VoxDynamicObject, while initLinesMode reads
		// it from VoxPreferences. Pages 0 and -1, or a single-line setup, return true.
		if (VoxDynamicObject.getInstance().getModel() >= 3 && CordlessApplication.getInstance().isCorporateLine()) {
			switch (currentPage) {
				case 1:
				case 2:
					currentPage = 0;
					updateLayout();
					break;
				default:
					answer = true;
					break;
			}
		} else {
			answer = true;
		}
		return answer;
	}

	/**
	 * Looks up the dialog by the tag "DIALOG", so any dialog fragment carrying that tag is
	 * dismissed. Clearing progressDialog lets the next showProgressDialog create a new one.
	 */
	public void dismissProgressDialog() {
		if (mActivity != null) {
    		SahLog.debug("SahVoiceServicesFrag", "--------------- dismissDialog");
			Fragment fragment = mActivity.getSupportFragmentManager().findFragmentByTag("DIALOG");
				if (fragment != null) {
					((DialogFragment) fragment).dismiss();
				}
			progressDialog = null;
    	}
    }
	
	/**
	 * Does nothing while progressDialog is set, so nested requests share one dialog until
	 * dismissProgressDialog runs.
	 */
	private void showProgressDialog() {
		SahLog.debug("SahVoiceServicesFrag", "--------------- showProgressDialog");
		if (progressDialog == null) {
        	progressDialog = SahFragmentProgressDialogSwipe.newInstance();
        	progressDialog.show(mActivity.getSupportFragmentManager(), "DIALOG");
        }
	}
}
