package eu.jalvirix.cordless.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.provider.ContactsContract;

import com.normetix.models.VoiceMailNotice;
import com.normetix.c.PrefsStore;

import eu.jalvirix.cordless.db.SahDBAdapter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Utility methods to manage calling features.
 *
 */
public class DialingUtils {

	private static VoiceMailNotice cachedAccount = null;
	private static long cachedAccountId = -1;
	
	private PrefsStore settings;
	private ToneGenerator toneGenerator = null;
	private final Object lock = new Object();
	
	private int streamType;
	private boolean inCall;
	private Activity activity;
	
	private boolean dialToneEnabled = false;
	private boolean vibrateEnabled = false;
	private Vibrator vibrator = null;
	private Timer dialTimer = null;	
	boolean hasVibratePermission = false;
	

	/**
	 * Constructor
	 * @param activity the calling activity
	 * @param inCall is in call context
	 */
	public DialingUtils(Activity activity, boolean inCall) {
		
		// The permission is checked once, at construction, and this instance does not see a later
		// change.
		this.hasVibratePermission = (PackageManager.PERMISSION_GRANTED == activity.getPackageManager().checkPermission(Manifest.permission.VIBRATE, activity.getPackageName()));
		this.settings = new PrefsStore(activity);
		// In a call, tones use the voice-call stream so they are heard with the call; otherwise
		// they use the music stream.
		this.streamType = (inCall ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);		
		this.activity = activity;
		this.inCall = inCall;
	}
	
	/**
	 * Replace plus sign by 00 inside a number
	 * @param number the number to process
	 * @return the number with plus replaced
	 */
	public static String replacePlusWithZeros(String number) {
		 
		String result = number;
		if (null != number) {
			if (true == number.contains("+")) {
				// Only the first plus is replaced, so "+39 02" becomes "0039 02". Null is returned
				// unchanged.
				result = number.replaceFirst("\\+", "00");
			}
		}
		
		return result;
	}
	
	/**
	 * Retrieve the account id for first active account.
	 * @param context the current context
	 * @return the account db row id or -1 if none
	 */
	public static long getCachedAccountId(Context context) {
		long id=-1;
    	
	  	// Retrieve from cache if valid, otherwise load it
	  	if (null != cachedAccount && 
	  		true == cachedAccount.active &&
	  		-1 != cachedAccountId) {
	  		// The cache is used only while the cached account is still active and has a real id.
	  		// Otherwise it is cleared and reloaded.
	  		id = cachedAccountId;
	  	} else {
	  		
	  		//not loaded or invalid
	  		cachedAccount = null;
	  		cachedAccountId = -1;	  		
	  		// The id stays -1 when there is no active account or the load fails, so each call
	  		// queries the database again.
	  		DialingUtils.loadCachedAccount(context);
	  		id = cachedAccountId;
		}
	  	
	  	return id;
	}
	
	
	/**
	 * Load account details from db
	 * @param context the current context
	 */
	private static void loadCachedAccount(Context context) {
		
		SahDBAdapter database = SahDBAdapter.getInstance(context);
		
	 	// Any exception leaves the cache cleared, and the caller then gets -1.
	 	try {
	 		if (null != database) {
	 			List<VoiceMailNotice> listAcc=null;
	 			
	 			// Retrieve all active accounts
	 			synchronized (database) {
	 				// Locking on the shared adapter keeps this read apart from other code that
	 				// locks the same instance.
	 				listAcc = database.getAccounts(true);
				}
	 			
	 			// Save account
	 			if (null != listAcc &&
	 				listAcc.size() > 0) {	 			
	 				// Only the first active account returned is kept.
	 				cachedAccount = listAcc.get(0);
	 			}
	 			
	 			// Save account id
	 			if (null != cachedAccount) {
	 				cachedAccountId = cachedAccount.id;
	 			}
			}
	 	} catch (Exception e) {	 		
	 	}
		
		
	}
	
	
	/**
	 * Insert a new contact providing default values if any (phone number)
	 * @param activity the current caller activity
	 * @param phoneNumber phone number for default
	 * @param forResult result expected
	 */
	public static void insertContact(Activity activity, String phoneNumber, boolean forResult) {
		
		if (null != activity) {
			// Nothing is launched for a null activity or an empty number.
			if (null != phoneNumber &&
				0 != phoneNumber.length()) {
				
				Intent intent = new Intent(Intent.ACTION_INSERT);
				intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
				intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
				
				// Result expected
				if (true == forResult) {
					// The caller's onActivityResult uses request code 200 to recognise this
					// result.
					activity.startActivityForResult(intent, 200);
				} else {
					activity.startActivity(intent);
				}				
			}
		}
	}

	
	/**
	 * Display a list of existing contact to pick
	 * @param activity the current caller activity
	 */
	public static void pickContact(Activity activity) {
	
		// The caller's onActivityResult uses request code 201 to recognise the picked contact.
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		
		// Result is expected back from picker
		activity.startActivityForResult(intent, 201);
	}
	
	
	/**
	 * Refresh the state of settings and manage activity timer for different objects
	 * calling this method can have different behavior depending if you are in call or not
	 */
	public void refreshState() {
		
		// Refresh settings
		this.vibrateEnabled = this.settings.isSupported();
		this.dialToneEnabled = this.settings.applyFlag(inCall);
		
		// Refresh the tone generator
		synchronized (this.lock) {
			// The timer and the generator are created lazily and reused across refreshes.
			if (true == this.dialToneEnabled) {
				
				if (null == this.dialTimer) {
					this.dialTimer = new Timer("DIALTONE_TIMER_TAG");
				}				
				if (null == this.toneGenerator) {
					try {
						// The volume of 78 is on ToneGenerator's 0–100 scale. A RuntimeException
						// here leaves key presses silent and does not crash.
						this.toneGenerator = new ToneGenerator(this.streamType, 78);
						if (!this.inCall) {
							// Outside a call, the volume keys are pointed at the tone stream so
							// the user can adjust it.
							this.activity.setVolumeControlStream(this.streamType);
						}
					} catch (RuntimeException e) {
						this.toneGenerator = null;
					}
				}
				
			} else {
				// Turning the tone off cancels the timer and releases the generator before
				// dropping the references.
				if (null != this.dialTimer) {
					this.dialTimer.cancel();
				}
				if (null != this.toneGenerator) {
					this.toneGenerator.release();
				}
				this.toneGenerator = null; 
				this.dialTimer = null;
			}
		}
		
		
		// Refresh vibrator
		if (true == this.vibrateEnabled) {
			this.vibrator = (Vibrator) this.activity.getSystemService(Context.VIBRATOR_SERVICE);
		} else {
			this.vibrator = null;
		}
		
	}
	
	
	/**
	 * Stop current dialing tone
	 */
	public void stopDialTone() {
		
		synchronized (this.lock) {
			if (null != this.dialTimer) {
				this.dialTimer.cancel();
				this.dialTimer.purge();
				// After this, no tone plays until refreshState creates the generator again.
				this.dialTimer = null;
			}
			if (null != this.toneGenerator) {
				this.toneGenerator.stopTone();
			    this.toneGenerator.release();
			    this.toneGenerator = null;
			}
		}

	}

	
	/**
	 * Give key press feedback (vibration and/or tone) depending on the ringer mode
	 * @param toneId the tone to play
	 */
	public void playFeedback(int toneId) {
			

		int curRingerMode=0;
		AudioManager audioManager = (AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE);
		curRingerMode = audioManager.getRingerMode();			

		// Vibrate mode only vibrates. Normal mode vibrates and plays a tone. Other modes give no
		// feedback.
		switch (curRingerMode) {
			case AudioManager.RINGER_MODE_VIBRATE:{
				if (true == this.vibrateEnabled) {
					if (true == this.hasVibratePermission) {
						// A 45 ms pulse.
						this.vibrator.vibrate(45);
					}
				}
			} break;
			
			case AudioManager.RINGER_MODE_NORMAL:{
				if (true == this.vibrateEnabled) {
					this.vibrator.vibrate(45);
				}			
				if (true == this.dialToneEnabled) {
					ToneThread t = new ToneThread(toneId);
					t.start();
				} 
			}			
			default: {
				
			} break;
			
		}
		
	}
	
	
	/**
	 * A special thread to handle tone generation.
	 */
	class ToneThread extends Thread {
		
		/**
		 * The tone runs on its own thread, so waiting for the lock does not block the key-press
		 * caller.
		 */
		private final int tone;
		
		ToneThread(int tone) {
			this.tone = tone;
		}
		
		@Override
		public void run() {
			
			// The start and the delayed stop take the same lock as refreshState and stopDialTone,
			// so the generator cannot be released halfway through.
			synchronized (DialingUtils.this.lock) {
				
				// Tone generator may have been released by another thread
				if (null != DialingUtils.this.toneGenerator) {
					
					DialingUtils.this.toneGenerator.stopTone();
					// Any tone still playing from a previous key is cut off first.
					DialingUtils.this.toneGenerator.startTone(this.tone);
					// The timer cannot be null here, because it is always created before the
					// generator and cleared along with it. The tone is stopped 160 ms later, and
					// the generator is kept.
					DialingUtils.this.dialTimer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							
							synchronized (DialingUtils.this.lock) {
								
								if (null != DialingUtils.this.toneGenerator) {
									DialingUtils.this.toneGenerator.stopTone();
								}
							}
						}
					}, 160);
				}
				
			}
			
		}
		
	}
	
	
}
