/*
 * Shows and edits a weekly calendar of hourly access slots for one device, identified by MAC
 * address, and saves it through background request threads whose replies come back as messages to
 * the handler. The switch picks the path: when on, enableTimelock shows a cached device calendar,
 * shows a full free week for an EMPTY profile, or starts a device-profile request that may fall
 * back to the default template; when off, the list is hidden. commitChanges sends either the
 * adapter's cells or the full week. A successful save starts a second request that associates the
 * profile type, and the screen then closes. The request threads, MAC address and profile type are
 * static fields, so every instance of this class shares them, and the progress dialog is always
 * found by one fixed tag.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.async.SahEmazeTimelockProfileList;
import eu.jalvirix.cordless.async.SahRequestsClient;
import eu.jalvirix.cordless.async.WebServiceResponse;
import eu.jalvirix.cordless.smartathome.ui.SahSafeNetTimelockCalendarAdapter;
import eu.jalvirix.cordless.smartathome.ui.SahSafeNetTimelockCalendarItem;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahGenericFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.map.MultiValueMap;

/**
 * Implements the progress dialog's cancel callback, so cancelling the spinner interrupts whichever
 * request thread is running.
 */
public class SahSafeNetTimelockCalendarFragmentSwipe extends BaseFragment implements SahFragmentProgressDialogSwipe.OnSahFragmentProgressDialogCanceled {

	//-----------------------------------------------------------------------------------------
	// constants
	//-----------------------------------------------------------------------------------------	
	private static final String TAG = "SafeNetTimelockCalFrag";
	
	/**
	 * Each request thread is kept here so onCanceled can interrupt it and the handler can
	 * deregister it from the application when its reply arrives; the matching handler case sets
	 * the field back to null.
	 */
	private static Thread deviceProfileThread = null;
	private static Thread defaultProfileThread = null;
	private static Thread setProfileThread = null;
	private static Thread setAssociationThread = null;
	
	/**
	 * Set in onAttach. It is the adapter context and, cast to FragmentActivity, the source of the
	 * fragment manager that shows dialogs, so the host must be a FragmentActivity.
	 */
	private Activity hostActivity;
	/**
	 * Non-null while a progress dialog shown here is believed open; showProgressDialog only
	 * creates one when this is null, and dismissDialog and onCanceled reset it.
	 */
	private SahFragmentProgressDialogSwipe progressDialog = null;
	protected SahGenericFragmentDialogSwipe dialog;
	
	// keys
	private static String macAddressKey = "sMacAddress";
	private static String timelockProfileKey = "sTimelockProfile";
	private static String hostNameKey = "sHostName";
	
	// variables
	private static String macAddress;
	/**
	 * Profile name from the arguments, compared case-insensitively with EMPTY to set the switch's
	 * starting state and to decide whether enableTimelock must ask the device for its calendar.
	 */
	private String timelockProfile;
	/**
	 * Sent with the association request after a save. commitChanges or buildServerMap sets it
	 * before the save thread starts, and handler case 429 reads it later.
	 */
	private static String profileType;
	
	/**
	 * Shared list that buildCalendarItems rebuilds in place and that is handed to each new
	 * adapter.
	 */
	private ArrayList<SahSafeNetTimelockCalendarItem> calendarItems = new ArrayList<SahSafeNetTimelockCalendarItem>();	
	private ListView calendarList;
	private Switch timelockSwitch;
	private SahSafeNetTimelockCalendarAdapter calendarAdapter;
	/**
	 * Default template from the server. It is kept only so cancelChanges can restore it when the
	 * device had no profile of its own.
	 */
	private HashMap<Integer, List<Boolean>> defaultCalendar;
	/**
	 * Calendar read from the device, mapping day to hourly flags. While it is non-empty,
	 * enableTimelock and cancelChanges reuse it instead of asking the server again.
	 */
	private HashMap<Integer, List<Boolean>> deviceCalendar;
	private String title;
	
	//-----------------------------------------------------------------------------------------
	// static methods
	//-----------------------------------------------------------------------------------------	
	public static SahSafeNetTimelockCalendarFragmentSwipe newInstance(String macAddress, String timelockProfile, String hostName) {

		// Packs the three values into the arguments, which onCreate reads back, so they survive
		// the system recreating the fragment.
		SahSafeNetTimelockCalendarFragmentSwipe fragment = new SahSafeNetTimelockCalendarFragmentSwipe();
		SahLog.debug(TAG, "createOrderedListforAdapter");
		Bundle args = new Bundle();
		args.putString(macAddressKey, macAddress);
		args.putString(timelockProfileKey, timelockProfile);
		args.putString(hostNameKey, hostName);
		fragment.setArguments(args);
		
		return fragment;
	}

	
	//create a full week calendar
	private HashMap<Integer, List<Boolean>> fullWeekMap = new HashMap<Integer, List<Boolean>>() {{
	   // Days 0 to 6 each get 24 true values, one per hour, so every slot is free. This map is
	   // shown for an EMPTY profile and sent when the switch is off. The Collections.nCopies lists
	   // cannot be modified.
	   put(0, Collections.nCopies(24, true));
	   put(1, Collections.nCopies(24, true));
	   put(2, Collections.nCopies(24, true));
	   put(3, Collections.nCopies(24, true));
	   put(4, Collections.nCopies(24, true));
	   put(5, Collections.nCopies(24, true));
	   put(6, Collections.nCopies(24, true));
	}};

	//-----------------------------------------------------------------------------------------
	// override methods
	//-----------------------------------------------------------------------------------------	
	@Override
	public void onAttach(Activity activity) {
		SahLog.debug(TAG, "onAttach");
		hostActivity  = activity;
		super.onAttach(activity);
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SahLog.debug(TAG, "onCreate");
		
		//To be retained when the orientation changes
		setRetainInstance(true);
		// With the instance retained, onCreate does not run again on rotation, so fields such as
		// deviceCalendar keep the loaded calendar across it.
		Bundle bundle = getArguments();
		// A missing argument falls back to the given default rather than null, so the later
		// compareToIgnoreCase calls on timelockProfile cannot fail on null.
		macAddress = bundle.getString(macAddressKey, "");
		timelockProfile = bundle.getString(timelockProfileKey, "");
		title = bundle.getString(hostNameKey, "");
		SahLog.debug(TAG, "onCreate mac addr = " +macAddress + " timelock profile = " + timelockProfile);
		
		if (defaultCalendar != null) {
			defaultCalendar.clear();
		} 
		
		if (defaultCalendar != null) {
			defaultCalendar.clear();
		} 
	}
	 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	SahLog.debug(TAG, "onCreateView");
    	
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sah_safenet_timelock_calendar_main, container, false);

        // Both views are looked up before the switch state is set, because enableTimelock and
        // disableTimelock change the list's visibility.
        timelockSwitch = (Switch)view.findViewById(R.id.timelockSwitch);
        calendarList = (ListView) view.findViewById(R.id.calendar_list);

        //set button parameters
        if (timelockProfile.compareToIgnoreCase("EMPTY") == 0) {
        	// An EMPTY profile starts with the switch off and the list hidden. Any other name
        	// starts it on, which may start the device-profile request at once.
        	timelockSwitch.setChecked(false);
        	disableTimelock();
        }
        else {
        	timelockSwitch.setChecked(true);
        	enableTimelock();
        }
        
        // This listens for clicks, not checked-state changes, so setChecked above does not fire
        // it. By the time onClick runs the switch has already toggled, so isChecked gives the new
        // state.
        timelockSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((Switch) v).isChecked()) {
					SahLog.debug(TAG, "timelockRestrictionSwitch checked");
					enableTimelock();
                }
				else {
					SahLog.debug(TAG, "timelockRestrictionSwitch unchecked");
					disableTimelock();
				}
            }
        });
        
        return view;
    }

	//-----------------------------------------------------------------------------------------
	// public methods
	//-----------------------------------------------------------------------------------------

	public void clearCalendarData() {
		// Drops the device calendar reference so the next enableTimelock asks the server again,
		// and empties the item list; defaultCalendar is left as it is.
		SahLog.debug(TAG, "clearTmelockCalendarData");
		if (deviceCalendar != null) {
			deviceCalendar.clear();
			deviceCalendar = null;
		}
		
		if (calendarItems != null) {
			calendarItems.clear();
		}
	}

	//-----------------------------------------------------------------------------------------
	// private methods
	//-----------------------------------------------------------------------------------------
	private void enableTimelock() {
		
		// A device calendar that is already loaded is shown again without a request.
		if (deviceCalendar != null && !deviceCalendar.isEmpty()) {
			SahLog.debug(TAG, "timelock restriction switch true calendar list already retrieved");
			calendarList.setVisibility(View.VISIBLE);
			buildCalendarItems(deviceCalendar);
			updateAdapter(calendarItems);
		}
		else {
			// Nothing is loaded yet: an EMPTY profile needs no request and shows every hour free.
			if (timelockProfile.compareToIgnoreCase("EMPTY") == 0) {
				SahLog.debug(TAG, "timelock empty");
				buildCalendarItems(fullWeekMap);
				updateAdapter(calendarItems);
			}
			else {
				// The calendar comes back asynchronously as message 428 to the handler, which
				// builds the list and dismisses the progress dialog shown here.
				SahLog.debug(TAG, "timelock list to be retrieved");
				// show the progress dialog
				showProgressDialog(true);
				// start thread to call the route to retrieved device timelock calendar
				deviceProfileThread = SahRequestsClient.getInstance().newTimelockDeviceProfileThread(handler,macAddress);
				deviceProfileThread.start();
				// Registered with the application as a running request thread; the handler removes
				// it when the reply arrives.
				CordlessApplication.getInstance().addThread(deviceProfileThread);
			}
		}
	}

	private void disableTimelock() {
		// Also closes any open progress dialog. The calendar data stays in memory, so turning the
		// switch back on shows it again without a request.
		SahLog.debug(TAG, "handleSwitchOFF");
		dismissDialog();
		calendarList.setVisibility(View.GONE);
	}
	    
	/**
	 * Replaces calendarItems with one item per key of the given map.
	 */
	private void buildCalendarItems(HashMap<Integer,List<Boolean>> calendar) {
		SahLog.debug(TAG, "createOrderedListforAdapter");
		calendarItems.clear();
					
		// Items follow the map's key iteration order; no sorting is done here.
		for (Integer day : calendar.keySet()) {
			SahSafeNetTimelockCalendarItem newItem = new SahSafeNetTimelockCalendarItem(day, calendar.get(day));
			calendarItems.add(newItem);
		}		
	}

	private void updateAdapter(ArrayList<SahSafeNetTimelockCalendarItem> list) {
			
		// A new adapter is built on every call with the given list. Passing null hides the list
		// and empties both calendars. Because the maps are emptied rather than set to null, the
		// non-empty checks in enableTimelock and cancelChanges then treat them as not loaded.
		if (list != null) {
			SahLog.debug(TAG, "updateAdapter list not null");
			calendarAdapter = new SahSafeNetTimelockCalendarAdapter(hostActivity, list);
			calendarList.setAdapter(calendarAdapter);
			calendarAdapter.notifyDataSetChanged();
			calendarList.setVisibility(View.VISIBLE);
		}
		else  {
			SahLog.debug(TAG, "updateAdapter list null");
			calendarList.setAdapter(null);
			if (calendarAdapter != null) {
				calendarAdapter.notifyDataSetChanged();
			}
			calendarList.setVisibility(View.GONE);
			
			if (defaultCalendar != null) {
				defaultCalendar.clear();
			}
			
			if (deviceCalendar != null) {
				deviceCalendar.clear();
			}
		}
	}

	//-----------------------------------------------------------------------------------------
	// public methods
	//-----------------------------------------------------------------------------------------
	public void commitChanges() {
		
		// When the switch is on, the cells are read from calendarAdapter. Before updateAdapter has
		// set it, no calendar is loaded and nothing is sent.
		SahEmazeTimelockProfileList dataToSend;
		SahLog.debug(TAG, "commitChanges");
		if (timelockSwitch.isChecked()) {
			if (calendarAdapter == null) {
				return;
			}
			SahLog.debug(TAG, "commitChanges timelock a true");
			// buildServerMap also sets profileType: CUSTOM when any slot is not free, otherwise
			// EMPTY.
			HashMap<Integer, List<Boolean>> weekCurrentMap = buildServerMap(calendarAdapter.getCellMap());
			dataToSend = new SahEmazeTimelockProfileList();
			dataToSend.setWeekMap(weekCurrentMap); 
		}
		else {
			SahLog.debug(TAG, "commitChanges timelock a false");
			//if empty always full week, nothing to be selected
			dataToSend = new SahEmazeTimelockProfileList();
			dataToSend.setWeekMap(fullWeekMap);
			profileType = "EMPTY";
			updateAdapter(null);
		}
		SahLog.debug(TAG, "start thread for saving setTimelockProfileDeviceThread");
		// The save result arrives as message 429. On success the handler sends the association
		// request with profileType, so profileType must be set before this point.
		setProfileThread =  SahRequestsClient.getInstance().newSetTimelockDeviceProfileThread(handler, macAddress, dataToSend);
		setProfileThread.start();
		CordlessApplication.getInstance().addThread(setProfileThread);
		
		// Shown after the thread starts. The dialog stays up through the association request until
		// message 430, an error or a cancel closes it.
		showProgressDialog(true);
	}
	
	//-----------------------------------------------------------------------------------------
	// private methods
	//-----------------------------------------------------------------------------------------
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, List<Boolean>> buildServerMap(MultiValueMap<Integer, List<SahSafeNetTimelockCalendarAdapter.CellItem>> cellMap) {
		// Turns the adapter's cells into the map sent to the server. For each day, the first three
		// rows of the cell collection are read in order and each cell's slotFree is appended, so
		// row i, cell j becomes hour 8*i + j of that day's 24-entry list. For example, a blocked
		// cell at row 1, position 2 writes false at index 10. profileType starts at EMPTY and
		// becomes CUSTOM at the first blocked cell of any day.
		SahLog.debug(TAG, "getHashMapForServer");
		profileType = "EMPTY";
		HashMap<Integer, List<Boolean>> serverMap = new HashMap<Integer, List<Boolean>>(0);
		for (Integer day : cellMap.keySet()) {
			SahLog.debug(TAG, "getHashMapForServer day = " + day);
			// The day's rows come as one collection of row lists. toArray fills the given array
			// when it is large enough.
			List[] grid = cellMap.getCollection(day).toArray(new List[8]);
					
			SahSafeNetTimelockCalendarAdapter.CellItem[][] horGrid = new SahSafeNetTimelockCalendarAdapter.CellItem[3][8];
					
			//get only cells with 8 timeslots in each row
			List<Boolean> dayList = new ArrayList<Boolean>(24);
			
			// Only rows 0 to 2 are read, and each is expected to hold eight cells.
			for (int i = 0; i < 3; i++) {
				horGrid[i] = (SahSafeNetTimelockCalendarAdapter.CellItem[]) grid[i].toArray(new SahSafeNetTimelockCalendarAdapter.CellItem[8]);
				for (SahSafeNetTimelockCalendarAdapter.CellItem selectedCell: horGrid[i]) {
					SahLog.debug(TAG, "cell cliked = " + selectedCell.slotFree);
					dayList.add(selectedCell.slotFree);
					if (!selectedCell.slotFree && profileType.compareTo("CUSTOM") != 0) {
						SahLog.debug(TAG, "set profile custom");
						profileType = "CUSTOM";
					}
				}
			}
			serverMap.put(day, dayList);
		}

		return serverMap;
	}

	public void cancelChanges() {
		
		// Restores the last calendar loaded from the server, preferring the device's own over the
		// default template. Edits held only in the adapter are dropped, because a new adapter is
		// built from the stored map. With neither calendar loaded, the current view is left as it
		// is.
		if (deviceCalendar != null && !deviceCalendar.isEmpty()) {
			SahLog.debug(TAG, "cancelChanges: reset the original device calendar");
			buildCalendarItems(deviceCalendar);
			updateAdapter(calendarItems);
		}
		else {
			if (defaultCalendar != null && !defaultCalendar.isEmpty()) {
				SahLog.debug(TAG, "cancelChanges: reset the original default calendar");
				buildCalendarItems(defaultCalendar);
				updateAdapter(calendarItems);
			}
			else {
				SahLog.debug(TAG, "cancelChanges: nothing to do");
			}
		}
	}


	
	public void dismissDialog() {
		// Looks the dialog up by its tag rather than through progressDialog, so it also closes a
		// dialog shown before that reference was reset. Without a host activity nothing is
		// dismissed and progressDialog is kept.
		SahLog.debug(TAG, "--------------- dismissDialog");
		if (hostActivity != null) {
			Fragment loadingDialog = ((FragmentActivity)hostActivity).getSupportFragmentManager().findFragmentByTag("SAFE_TIMELOCK_CALENDAR_DIALOG_TAG");
			if (loadingDialog != null) {
				((DialogFragment) loadingDialog).dismiss();
			}
			progressDialog = null;
		}
	}


	
	private void showProgressDialog(boolean cancelable) {
		// The progressDialog check keeps this to one dialog at a time. The fragment registers
		// itself as cancel listener so onCanceled runs if the user cancels. Both callers pass
		// true.
		SahLog.debug(TAG, "--------------- showProgressDialog");
		
		if (progressDialog == null) {
			progressDialog = SahFragmentProgressDialogSwipe.newInstanceWithCancelable(cancelable);		
			progressDialog.setOnCancelListener(SahSafeNetTimelockCalendarFragmentSwipe.this);
			progressDialog.show(((FragmentActivity)hostActivity).getSupportFragmentManager(), "SAFE_TIMELOCK_CALENDAR_DIALOG_TAG");
		}
	}
	
	//-----------------------------------------------------------------------------------------
	// interface methods
	//-----------------------------------------------------------------------------------------
	@Override
	public void onCanceled() {
		// Interrupts and deregisters every request thread still referenced, whichever step of the
		// load or save chain was running, and clears its field. A thread whose reply was already
		// handled is null here. Resetting progressDialog lets the next showProgressDialog create a
		// fresh dialog.
		SahLog.debug(TAG, "onSahFragmentProgressDialogCanceled called");
		if (deviceProfileThread != null) {
			deviceProfileThread.interrupt();
			CordlessApplication.getInstance().removeThread(deviceProfileThread);
			deviceProfileThread = null;
		}
		if (defaultProfileThread != null) {
			defaultProfileThread.interrupt();
			CordlessApplication.getInstance().removeThread(defaultProfileThread);
			defaultProfileThread = null;
		}
		if (setProfileThread != null) {
			setProfileThread.interrupt();
			CordlessApplication.getInstance().removeThread(setProfileThread);
			setProfileThread = null;
		}
		if (setAssociationThread != null) {
			setAssociationThread.interrupt();
			CordlessApplication.getInstance().removeThread(setAssociationThread);
			setAssociationThread = null;
		}
		progressDialog = null;
	}




    /**
     * Built with the no-argument constructor, this handler runs on the looper of the thread that
     * constructs the fragment. Each request thread posts its reply here, with a what code naming
     * the request and a WebServiceResponse in obj.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
        @SuppressWarnings("unchecked")
		@Override
        public void handleMessage(Message msg) {
            WebServiceResponse response = null;
            switch (msg.what) {
	            //---------------------------------------------------------------------------------------
				// All the messages related to device timeslot profile
				//---------------------------------------------------------------------------------------
	            // device timelock profile retrieved
	            case 428:
	            	// Each case first deregisters and clears its thread field, since the request
	            	// is over whatever the status.
	            	CordlessApplication.getInstance().removeThread(deviceProfileThread);
					deviceProfileThread = null;
            		response = (WebServiceResponse)msg.obj;
	                // Status 201, logged as OK, stores and shows the device calendar. 212, logged
	                // as the device having no profile, chains the default-template request and
	                // keeps the progress dialog open for it. 432 replaces the progress dialog with
	                // the generic dialog asking for a new app.
	                if (response.getStatus() == 201) {
	                	SahLog.debug(TAG, "MSG_GET_TIMELOCK_PROFILE_DEVICE STATUS = OK");
	                	// Unchecked cast: the response object is expected to be a map from day to
	                	// hourly flags.
	                	deviceCalendar = (HashMap<Integer, List<Boolean>>)response.getObject();
	                	//create the list to be sorted to be shown in the widget
						buildCalendarItems(deviceCalendar);
						//update the adapter
						updateAdapter(calendarItems);
						dismissDialog();
	                }
	                else if (response.getStatus() == 432) {
						SahLog.debug(TAG, "pop up to alert user a new app must be downloaded");
						dismissDialog();
						dialog = SahGenericFragmentDialogSwipe.newInstance(6, "", "");
						dialog.show(((FragmentActivity)hostActivity).getSupportFragmentManager(), "DIALOG_TAG");
	                }
	                else if (response.getStatus() == 212) {
						SahLog.debug(TAG, "MSG_GET_TIMELOCK_PROFILE_DEVICE STATUS = DEVICE_PROFILE_NOT_EXISTING");
	                	defaultProfileThread = SahRequestsClient.getInstance().newTimelockDefaultTemplateThread(handler);
	                	defaultProfileThread.start();
	                	CordlessApplication.getInstance().addThread(defaultProfileThread);
	                }
	                else {
	                	SahLog.debug(TAG, "MSG_GET_TIMELOCK_PROFILE_DEVICE STATUS = KO");
	                	dismissDialog();
	                }
	                break;
	            // default timelock template retrieved
	            case 427:
	            	CordlessApplication.getInstance().removeThread(defaultProfileThread);
					defaultProfileThread = null;
	            	response = (WebServiceResponse)msg.obj;
	                // A default template fills the list but is stored only in defaultCalendar.
	                // deviceCalendar stays unset, so a later enableTimelock asks the device again.
	                if (response.getStatus() == 201) {
	                	SahLog.debug(TAG, "MSG_GET_TIMELOCK_PROFILE_DEFAULT_TEMPLATE STATUS = OK");
	                	defaultCalendar = (HashMap<Integer, List<Boolean>>)response.getObject();
	                	//create the list to be sorted to be shown in the widget
						buildCalendarItems(defaultCalendar);
						//update the adapter
						updateAdapter(calendarItems);
	                }
	                else if (response.getStatus() == 432) {
	            		SahLog.debug(TAG, "pop up to alert user a new app must be downloaded");
	            		dialog = SahGenericFragmentDialogSwipe.newInstance(6, "", "");
						dialog.show(((FragmentActivity)hostActivity).getSupportFragmentManager(), "DIALOG_TAG");
		            }
					else {
						SahLog.debug(TAG, "MSG_GET_TIMELOCK_PROFILE_DEFAULT_TEMPLATE STATUS = KO");
					}
	                // This request ends the load chain, so the dialog is closed for every status.
	                dismissDialog();
	                break;
	            // device timelock profile saved
	            case 429:
	            	CordlessApplication.getInstance().removeThread(setProfileThread);
					setProfileThread = null;
	                response = (WebServiceResponse)msg.obj;
	                // Status 206 means saved. The progress dialog stays open while the association
	                // request carries the profileType set during commitChanges.
	                if (response.getStatus() == 206) {
	                	SahLog.debug(TAG, "MSG_SET_TIMELOCK_PROFILE_DEVICE STATUS = OK");
	                	setAssociationThread = SahRequestsClient.getInstance().newSetTimelockAssociationThread(handler, macAddress, profileType);
	                	setAssociationThread.start();
	                	CordlessApplication.getInstance().addThread(setAssociationThread);
	                }
	                else if (response.getStatus() == 432) {
	               		SahLog.debug(TAG, "pop up to alert user a new app must be downloaded");
	               		dismissDialog();
	               		dialog = SahGenericFragmentDialogSwipe.newInstance(6, "", "");
						dialog.show(((FragmentActivity)hostActivity).getSupportFragmentManager(), "DIALOG_TAG");
		             }
					else {
						SahLog.debug(TAG, "MSG_SET_TIMELOCK_PROFILE_DEVICE STATUS = KO");
	                	dismissDialog();
					}
	                break;
	            // device timelock profile association saved
	            case 430:
	               	CordlessApplication.getInstance().removeThread(setAssociationThread);
					setAssociationThread = null;
	               	response = (WebServiceResponse)msg.obj;
	                // Once the association succeeds, the cached calendar is dropped, the main
	                // activity is flagged visible and the host's back action closes this screen;
	                // dismissDialog below runs for every status.
	                if (response.getStatus() == 206) {
	                	SahLog.debug(TAG, "MSG_SET_TIMELOCK_PROFILE_DEVICE_ASSOCIATION STATUS = OK");
						clearCalendarData();
						CordlessApplication.mainActivityVisible = true;
	                	hostActivity.onBackPressed();
	                }
	                else if (response.getStatus() == 432) {
	               		SahLog.debug(TAG, "pop up to alert user a new app must be downloaded");
	               		dialog = SahGenericFragmentDialogSwipe.newInstance(6, "", "");
						dialog.show(((FragmentActivity)hostActivity).getSupportFragmentManager(), "DIALOG_TAG");
	                }
					else {
						SahLog.debug(TAG, "MSG_SET_TIMELOCK_PROFILE_DEVICE_ASSOCIATION STATUS = KO");
					}
	                dismissDialog();
	                break;

	            default: break;
            }
        }
    };


	@Override
	public boolean isActionButtonEnabled () {
		// Each call starts a save through commitChanges and then returns true.
		commitChanges();
		return true;
	}
	
    
    @Override
    public int getActionBarMenuBtnType()
    {
        return 2;
    }
    
    
    @Override
    public boolean canHandleActionButton()
    {
    	// Drops the loaded device calendar before deferring to the base class, so the next
    	// enableTimelock asks the server again.
    	clearCalendarData();
        return super.canHandleActionButton();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        SahLog.debug(TAG, "onMenuItemClicked");
        // The save item runs commitChanges and the cancel item restores the loaded calendar. False
        // is returned for every item, these two included.
        int id = item.getItemId();
        if (id == R.id.menu_item_save_timelock_hours) {
            commitChanges();
        }
        else if (id == R.id.menu_item_cancel_timelock_hours){
        	cancelChanges();
		}

        return false;
    }
    
    
    @Override
    public int getMenuResId()
    {
        return R.menu.save_timelock_calendar_content;
    }

	
	@Override
	public String getTitle() {
		// Host name from the arguments, read in onCreate.
		return title;
	}
}
