/*
 * Works through the queue of unknown callers held by UnknownCallHandler, one at a time. For each
 * caller it asks the user whether to keep the number, and when the caller matched a smartphone
 * contact it saves the number on the station and in the local database. A worker thread started by
 * processUnknownCalls takes each entry, copies its details into static fields, posts message 100
 * to the handler to show the prompt, and then waits on saveLock. The prompt callbacks, the save
 * results 102 and 103, the copy-done dialog and a cancelled activity result each call
 * releaseSaveLock so the worker moves on. The static flags paused, saving, copyDoneShown and
 * reminderPending let onResume show again the dialog that was open when the activity paused.
 */
package eu.jalvirix.cordless.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.UnknownCallHandler;
import eu.jalvirix.cordless.utils.contacts.UnknownContact;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxContact;
import eu.jalvirix.cordless.vox.VoxPhone;

import java.util.ArrayList;

import org.apache.http.HttpException;

public class HandleUnknownCallActivity extends FragmentActivity implements SahCustomFragmentDialogSwipe.OnSahCustomFragmentDialogHandleUnknownCallListener {
	
	/**
	 * All fields are static and shared among the worker thread, the handler and whichever instance
	 * is current; onCreate replaces activity and context each time.
	 */
	private static Activity activity = null;
	private static Context context = null;
	private static long contactId;
	/**
	 * Monitor that links the worker to the UI: the worker waits on it once per caller, and
	 * releaseSaveLock wakes it.
	 */
	public static Object saveLock = new Object();
	private static String phoneNumber = "";
	private static String firstName = null;
	private static String lastName = null;
	private static String phoneTypeId = null;
	private static Dialog reminderDialog = null;
	private static Thread workerThread = null;
	private static boolean contactExists = false;
	private static boolean copyDoneShown = false;
	private static boolean saving = false;
	private static boolean reminderPending = false;
	private static boolean paused = false;
	private static ProgressDialog savingDialog = null;
	private static VoxClient voxClient = null;
	private static SahDBAdapter dbAdapter = null;
	
	/**
	 * Message 100 shows the prompt for phoneNumber, 102 ends a successful save, and 103 ends a
	 * failed one.
	 */
	private static Handler handler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 100: {
				// Set before the paused check, so a prompt missed while paused is posted again by
				// onResume.
				reminderPending = true;
				if (!paused) {
					try {
						SahCustomFragmentDialogSwipe dialog = SahCustomFragmentDialogSwipe.newInstanceWithString(
								11, phoneNumber);
						dialog.show(((FragmentActivity) activity).getSupportFragmentManager(),
								"ADDR_BOOK_UPDATE_FRAG_DLG");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
				break;

			case 102: {
				saving = false;
				if (savingDialog != null) {
					savingDialog.dismiss();
					savingDialog = null;
				}
				if (!paused) {
					// The lock is not released here; the OK button of dialog 2 releases it, and
					// copyDoneShown lets onResume show that dialog again.
					copyDoneShown = true;
					try {
						activity.showDialog(2);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// When paused, a toast takes the place of dialog 2 and the worker is released
					// at once.
					Toast.makeText(context, R.string.saving_contact_success, Toast.LENGTH_SHORT).show();
					releaseSaveLock();
				}
			}
				break;

			case 103: {
				saving = false;
				if (savingDialog != null) {
					savingDialog.dismiss();
					savingDialog = null;
				}
				// On failure, the toast is shown and the lock released whether paused or not, so
				// the worker goes on to the next caller.
				Toast.makeText(context, R.string.saving_contact_failure, Toast.LENGTH_SHORT).show();
				releaseSaveLock();
			}
				break;
			}
		}

	};
    ArrayList<String> pendingNumbers = null;

	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Devices that are not tablets are locked to portrait.
        if(!this.getResources().getBoolean(R.bool.isTablet))
        {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        activity = this;
        context = this;
        initServices();
        
        // Starts only on a fresh creation; after a restore from saved state, the worker started
        // earlier keeps driving the queue.
        if (savedInstanceState == null) {
            processUnknownCalls();
        }
    }

	@Override
	protected void onPause() {
		paused = true;
		// The progress dialog is dropped on pause; onResume calls showDialog(1) again while saving
		// is still true.
		if (true == saving) {
			if (savingDialog != null) {
				savingDialog.dismiss();
				savingDialog = null;
			}
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		paused = false;
		if (true == saving) {
			showDialog(1);
		}
		if (true == copyDoneShown) {
			showDialog(2);
		}
		// Posts the prompt again only if its fragment is not already attached, so a fragment
		// restored by the system is not shown twice.
		if (true == reminderPending && getSupportFragmentManager().findFragmentByTag("ADDR_BOOK_UPDATE_FRAG_DLG") == null) {
			handler.sendEmptyMessage(100);
		}
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result wakes the worker, so the current caller is skipped.
		if (resultCode == RESULT_CANCELED) {
			releaseSaveLock();
		}
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		getLayoutInflater();
		switch (id) {
		case 1:
			// The progress dialog is built only while a save runs, and kept in savingDialog so
			// that messages 102 and 103 can dismiss it.
			if (saving) {
				ProgressDialog pDialog = new ProgressDialog(this);
				pDialog.setCancelable(false);
				pDialog.setMessage(getText(R.string.saving_new_contact));
				savingDialog = pDialog;
				dialog = savingDialog;
			} else {
				dialog = super.onCreateDialog(id);
			}
			break;
		case 2:
			
			AlertDialog alertDialog = new AlertDialog.Builder(HandleUnknownCallActivity.this)
            .setTitle(R.string.ab_reminder_popup_txt)
            .setMessage(String.format(getString(R.string.update_addressbook_copy_done), 
            		(new String(firstName + " " + lastName)).trim(), phoneNumber))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    copyDoneShown = false;
                    // The queue is checked before the worker is woken, and the activity finishes
                    // here only when no entries were left.
                    boolean morePending = UnknownCallHandler.getInstance().hasUnknownContacts();
                    releaseSaveLock();
                    if (!morePending) {
                        HandleUnknownCallActivity.this.finish();
                    }
                }
            }).create();
			
			dialog = alertDialog;
			break;
		default:
				dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		AlertDialog alertDialog = null;
		switch (id) {
		case 0:
			if (null != reminderDialog) {
				alertDialog = (AlertDialog) reminderDialog;
				alertDialog.setMessage(String.format(getString(R.string.address_book_reminder), phoneNumber));
			}
			break;
		case 1:
			// showDialog reuses the dialog made the first time, so the reference is bound again to
			// the instance actually shown.
			if (saving && null != dialog) {
				savingDialog = (ProgressDialog) dialog;
			}
			break;
		case 2:
			if (null != dialog) {
				alertDialog = (AlertDialog) dialog;
				// The message is set again because the cached dialog would otherwise still show
				// the previous contact's name and number.
				alertDialog.setMessage(String.format(getString(R.string.update_addressbook_copy_done),
						(new String(firstName + " " + lastName)).trim(), phoneNumber));
			}
			break;
		default:
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	private void initServices() {        
        dbAdapter = SahDBAdapter.getInstance(this);
        voxClient = VoxClient.getInstance();
	}
	
	private static void releaseSaveLock() {
		try {
			// Wakes the one worker waiting on the lock; if no worker is waiting, the notify has no
			// effect.
			synchronized (saveLock) {
				saveLock.notify();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}
	
	/**
	 * Shows the progress dialog, then saves on a new thread and reports the result to the handler
	 * as 102 or 103.
	 */
	private void startSaving() {
		saving = true;
		try {
			activity.showDialog(1);
		} catch (Exception e) {
			e.printStackTrace();
		}			
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				if (true == saveContact()) {
					handler.sendEmptyMessage(102);
				} else {
					handler.sendEmptyMessage(103);
				}
			}
		}).start();
	}
	
	
	/**
	 * Returns true only if the station accepts the contact, the database insert does not return
	 * -1, contactId is set, both names are non-null and match the contact's names after trimming,
	 * and insertMergedNumber succeeds. An HttpException gives false.
	 */
	private static boolean saveContact() {
		boolean saved = false;

		VoxContact vox = new VoxContact();
		VoxPhone voxPhone = new VoxPhone();
		voxPhone.setPhoneNumber(phoneNumber);
		voxPhone.setType(context, phoneTypeId);
		vox.addPhone(voxPhone);

		vox.setContactFirstName(firstName);
		vox.setContactLastName(lastName);
		ArrayList<VoxPhone> newPhoneArray = new ArrayList<VoxPhone>();
		newPhoneArray.add(voxPhone);
		try {
			if (true == voxClient.addContact(vox, newPhoneArray)) {
				if (-1 != dbAdapter.insertVoxContact(vox)) {
					if (contactId != -1L) {
						if (null != firstName && null != lastName) {
							if (vox.getContactFirstName().trim().equals(firstName.trim())
									&& vox.getContactLastName().trim().equals(lastName.trim())) {
								boolean res = false;
								res = dbAdapter.insertMergedNumber(contactId, vox.getContactId());
								saved = res;
							}
						}
					}
				}
			}
		} catch (HttpException e) {
		}
		return saved;
	}
	
	private void processUnknownCalls() {
		
		// The do-while(false) loop lets break leave the method early.
		do {
			// If a worker from an earlier instance is still running, this new instance finishes
			// and leaves the queue to that worker.
			if (workerThread != null && true == workerThread.isAlive()) {
				CordlessApplication.getInstance().setHandleUnknownCallActivityRunning(false);
				activity.finish();
				break;
			}
			
			if (true != UnknownCallHandler.getInstance().hasUnknownContacts()) {
				break;
			}
			
			workerThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					for (UnknownContact unknownContact = UnknownCallHandler.getInstance().getUnknownContact(); null != unknownContact; unknownContact = UnknownCallHandler.getInstance().getUnknownContact()) {
						
						// Reset for each entry, so an entry that matches no smartphone contact
						// does not inherit the previous entry's name or id.
						firstName = "";
						lastName = "";
						phoneTypeId = "";
						contactId = -1L;
						
						HandleUnknownCallActivity.phoneNumber = unknownContact.getPhNumber();
						
						if (true == unknownContact.getSmartphoneContact()) {
							contactExists = true;
							firstName = unknownContact.getFirstName();
							lastName = unknownContact.getLastName();
							phoneTypeId = unknownContact.getPhTypeId();
							// If both names are empty, the number is used as the first name; "",
							// "" and "0123" become "0123" and "".
							if (true == TextUtils.isEmpty(firstName) && true == TextUtils.isEmpty(lastName) && !TextUtils.isEmpty(phoneNumber)) {
								firstName = phoneNumber;
							}					
							contactId = unknownContact.getContactId();
						}
						
						// An entry with an empty number is skipped without a prompt.
						if (!TextUtils.isEmpty(phoneNumber)) {
							synchronized (saveLock) {
								try {
									// The message is posted while the worker holds saveLock.
									// releaseSaveLock needs the same lock, so its notify cannot
									// come before wait has released it.
									handler.sendEmptyMessage(100);
									saveLock.wait();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}
					// Reached once the queue is empty; the running flag is cleared and the
					// activity is closed.
					CordlessApplication.getInstance().setHandleUnknownCallActivityRunning(false);
					activity.finish();
				}
			});
			workerThread.start();
			
		} while (false);
	}
    

    
	@Override
	public void onUnknownNumberAccepted(String action) {
		reminderPending = false;
		// A number that matched a smartphone contact is saved straight away. Any other number is
		// handed to the application and the main screen's notification handler, and the worker is
		// released to continue.
		if (true == contactExists) {
			contactExists = false;
			startSaving();
		} else {
			CordlessApplication.getInstance().setNumbertoSaveinVOX(phoneNumber);
			releaseSaveLock();
			((SahMainActSwipe) SahMainActSwipe.getInstance()).getNotificationHandler().sendEmptyMessage(1);
		}
	}


	@Override
	public void onUnknownNumberDenied() {
		reminderPending = false;
		if (true == contactExists) {
			contactExists = false;
		}
		// The queue is checked before the worker is woken, as in dialog 2, so the activity
		// finishes only when no entries were left.
		boolean morePending = UnknownCallHandler.getInstance().hasUnknownContacts();
		releaseSaveLock();
		if (!morePending) {
			finish();
		}
	}
}
