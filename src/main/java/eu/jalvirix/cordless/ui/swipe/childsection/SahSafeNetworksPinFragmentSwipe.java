/*
 * Runs a PIN-gated screen that leads the user through subscribing, registering an email and
 * entering a PIN, and tells the host activity once the PIN is accepted. onCreateView asks
 * VoxClient for the feature status and picks a first screen from saved state or preferences. Every
 * screen switch goes through setLayout with an integer type. SahRequestsClient threads (key fetch,
 * registration status, registration, PIN validation, PIN recovery) each post a reply to one shared
 * handler, which moves between screens, shows errors and dismisses the single tagged progress
 * dialog. Thread references and input fields are static, and cancelling the dialog interrupts and
 * unregisters any thread still held.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.async.SahRequestsClient;
import eu.jalvirix.cordless.async.WebServiceResponse;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.AsteriskPasswordTransformationMethod;
import eu.jalvirix.cordless.utils.SaHEditText;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahGenericFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxPreferences;

public class SahSafeNetworksPinFragmentSwipe extends BaseFragment
  implements SahFragmentProgressDialogSwipe.OnSahFragmentProgressDialogCanceled,
  SahGenericFragmentDialogSwipe.SahGenericFragmentDialogListener {

  /**
   * Set in onAttach from the host activity. Called either when the server accepts a PIN or when
   * SahRequestsClient.isSafeNetworkPinValid lets the PIN step be skipped.
   */
  private OnSahSafeNetworksPinFragment listener;
  /**
   * Static, so the handler and click listeners of any instance reach the activity of the latest
   * attach; onAttach overwrites it each time.
   */
  private static FragmentActivity sActivity;

  private SahGenericFragmentDialogSwipe genericDialog = null;
  private SaHEditText pinInput;
  private SaHTextView forgottenPinText = null;
  private SahFragmentProgressDialogSwipe progressDialog = null;
  /**
   * Screen type: 0 subscribe, 1 setup, 2 PIN entry, 3 email entry, 4 registration success. It is
   * saved under "TYPE_LAYOUT" and read by the back, action-button and menu-type logic.
   */
  private int layoutType = 0;
  static SaHEditText newEmail;
  static SaHEditText newPin;
  static SaHEditText confirmPin;
  static SaHEditText confirmEmail;
  static String accountKey;
  /**
   * emailInput and confirmedEmail hold the two email entries compared before registration;
   * confirmedEmail is the value sent to the server.
   */
  static String emailInput;
  static String confirmedEmail;

  /**
   * Each reference is set when its thread starts and set back to null when its reply is handled or
   * the progress dialog is cancelled. Being static, the references are shared by every instance of
   * this fragment.
   */
  private static Thread keyThread = null;
  private static Thread regStatusThread = null;
  private static Thread registerThread = null;
  private static Thread pinValidationThread = null;
  private static Thread pinRecoveryThread = null;
  /**
   * Registration status, taken from the locally stored value or from the server reply;
   * setLayoutByRegStatus chooses between the setup and PIN screens from it.
   */
  private static boolean registered = false;
  private VoxPreferences voxPrefs;
  private VoxClient voxClient;
  private RelativeLayout pinLayout, regLayout;
  private SaHTextView subscribeText;
  private SaHTextView regText;
  private LinearLayout subscribeLayout;



  /**
   * The host activity must implement this interface; onAttach throws ClassCastException otherwise.
   */
  public interface OnSahSafeNetworksPinFragment {
    public void onPinVerified();
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    // Stores the current screen type so onCreateView can restore that screen after recreation
    // instead of going through preferences again.
    savedInstanceState.putInt("TYPE_LAYOUT", layoutType);
    super.onSaveInstanceState(savedInstanceState);
  }

  @Override
  public void onAttach(Activity activity) {
    sActivity = (FragmentActivity) activity;
    // voxPrefs must exist before onCreateView, which reads isSafeNetworkEnabled from it.
    voxPrefs = new VoxPreferences(sActivity);
    try {
      // The cast is what enforces the listener contract; the rethrown exception names the activity
      // that failed it.
      listener = (OnSahSafeNetworksPinFragment) activity;
    } catch (final ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement missing listener");
    }
    super.onAttach(activity);
  }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SahLog.debug("SafeNetworkPinFrag", "onCreateView");
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.sah_safe_networks, container, false);
        // The client is read before the status request below; its reply comes back to the handler
        // as message 406.
        voxClient = VoxClient.getInstance();
        bindViews(view);

        // The dialog opens before the request, so the 406 reply, which always dismisses it, finds
        // something to close.
        showProgressDialog(true);
        if(voxClient !=null){
            voxClient.requestSafeNetworkStatus(handler);
        }else{
            // Without a client, 406 is posted directly so the progress dialog is still dismissed
            // and the usual 406 logic runs.
            handler.sendEmptyMessage(406);
        }

        // Set to 0 first, so that if no branch below picks a screen (for example when the PIN step
        // is bypassed), the 406 reply still sees 0 and may start initRegistration.
        layoutType = 0;
        if (savedInstanceState != null) {
            setLayout(savedInstanceState.getInt("TYPE_LAYOUT", 0));
        } else {
            // Feature off shows the subscribe screen; feature on starts the key and registration
            // checks.
            if (!voxPrefs.isSafeNetworkEnabled()) {
                setLayout(0);
            } else {
                initRegistration();
            }
        }
        return view;
  }



	/**
	 * Chooses the next request from the locally stored key pair. With both keys present, it uses
	 * the cached registration flag, and asks the server (reply 410) only when that flag is false.
	 * With a key missing, it fetches a token first (reply 408). setLayoutByRegStatus then runs at
	 * once with the current flag, so while a reply is pending the setup screen (1) is shown, and
	 * the reply may switch it later.
	 */
	private void initRegistration() {
		// first thing to be performed is retrieving privkey/pk
		registered = false;
		if (SahRequestsClient.getPrivKey(CordlessApplication.getInstance()) != null
				&& SahRequestsClient.getPubKey(CordlessApplication
						.getInstance()) != null) {
			SahLog.debug("SafeNetworkPinFrag", "key already present");
			registered = SahRequestsClient.getRegStatus(sActivity);
			if (registered) {
				SahLog.debug("SafeNetworkPinFrag", "user registered");
				registered = true;
			} else {
				showProgressDialog(true);
				SahLog.debug("SafeNetworkPinFrag",
						"user not registered. check on the server anyway");
				regStatusThread = SahRequestsClient.getInstance().newRegStatusThread(handler);
				CordlessApplication.getInstance().addThread(regStatusThread);
				regStatusThread.start();
			}
		} else {
			SahLog.debug("SafeNetworkPinFrag", "retrieve key");
			showProgressDialog(true);
			
			keyThread = SahRequestsClient.getInstance().newTokenThread(handler, CordlessApplication.getInstance());
			CordlessApplication.getInstance().addThread(keyThread);
			keyThread.start();
		}
		setLayoutByRegStatus(registered);
	}


  /**
   * Routes a screen type to its layout method and records it in layoutType. requestActionBarFull
   * runs after every switch, since getActionBarMenuBtnType depends on layoutType.
   */
  private void setLayout(int type) {
    layoutType = type;
    if (layoutType == 3) {
      setEmailLayout();
    } else if (layoutType == 0) {
      setSubscribeLayout();
    } else if (layoutType == 1) {
      setSetupLayout();
    } else if (layoutType == 4) {
      setRegSuccessLayout();
    } else if(layoutType == 2) {
      setPinLayout();
    }else {
      // Any type outside 0–4 is resolved from the registration flag. That ends in type 1, type 2
      // or the verified callback.
      setLayoutByRegStatus(registered);
    }
    requestActionBarFull();
  }

  /**
   * Subscribe screen: hides the PIN panel and shows the registration panel with a button that
   * opens a web page.
   */
  private void setSubscribeLayout() {
    SahLog.debug("SafeNetworkPinFrag", "setLayout voxPrefs.isSafeNetworkEnabled() subscription");
    pinLayout.setVisibility(View.GONE);
    regLayout.setVisibility(View.VISIBLE);
    regText.setVisibility(View.VISIBLE);
    subscribeLayout.setVisibility(View.VISIBLE);
    subscribeText.setText(getResources().getString(R.string.subscription_btn_text_string));
    regText.setText(getResources().getString(R.string.subscription_info_text_string));
    subscribeLayout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        SahLog.debug("SafeNetworkPinFrag", "opening browser");
        // Clearing the listener on the first tap stops repeated taps from launching several
        // browser intents; it comes back only when this screen is built again.
        subscribeLayout.setOnClickListener(null);
        // An ACTION_VIEW intent with an https URI lets the system pick a browser to open the
        // subscription page.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://subscription.example/"));
        sActivity.startActivity(i);
      }
    });
  }


  @Override
  public void onDestroy() {
    SahLog.debug("SafeNetworkPinFrag", "onDestroy");
    // keyThread is removed on its own before the application's whole thread list is cleared, then
    // the progress dialog is closed so it does not outlive the fragment.
    CordlessApplication.getInstance().removeThread(keyThread);
    CordlessApplication.getInstance().clearThreads();
    dismissProgressDialog();
    super.onDestroy();
  }

  @Override
  public void onResume() {
    SahLog.debug("SafeNetworkPinFrag", "onResume");
    // Clears any previously typed PIN and restores the hint each time onResume() runs.
    pinInput.getText().clear();
    pinInput.setHint(R.string.safe_network_enter_pin_label);

    super.onResume();
  }

    /**
     * Looks up every view of the inflated layout. The static fields among these are overwritten by
     * each new view, so they always refer to the most recently created screen.
     */
    private void bindViews(View view) {
        pinLayout = (RelativeLayout) view.findViewById(R.id.pin_layout);
        regLayout = (RelativeLayout) view.findViewById(R.id.reg_layout);
        pinInput = (SaHEditText) view.findViewById(R.id.pin);
        forgottenPinText = (SaHTextView) view.findViewById(R.id.forgotten_pin);
        subscribeText = (SaHTextView) view.findViewById(R.id.subscribeText);
        newEmail = (SaHEditText) view.findViewById(R.id.new_email);
        newPin = (SaHEditText) view.findViewById(R.id.new_pin);
        subscribeLayout = (LinearLayout) view.findViewById(R.id.subscribe_l);
        regText = (SaHTextView) view.findViewById(R.id.reg);
        confirmPin = (SaHEditText) view.findViewById(R.id.confirm_pin);
        confirmEmail = (SaHEditText) view.findViewById(R.id.confirm_email);
        // The info text and button start hidden; each layout method makes visible the parts it
        // needs.
        regText.setVisibility(View.GONE);
        subscribeLayout.setVisibility(View.GONE);
    }






  /**
   * Created with the no-argument constructor, so it is bound to the looper of the thread that
   * constructs the fragment. Background threads reply by message code: 408 token, 410 registration
   * status, 411 registration, 406 feature status, 418 PIN validation, 431 PIN recovery; other
   * codes are ignored.
   */
  private Handler handler = new Handler() {
    //  This method is called when handler.sendMessage() or handler.sendEmptyMessage() is called

    @Override
    public void handleMessage(Message msg) {
      // Once the fragment is no longer added (the user left the screen), replies are dropped. Threads are
      // cleared and the dialog dismissed without touching any views.
      if (!isAdded()) {
        SahLog.warn("SafeNetworkPinFrag", "FRAGMENT IS DETACHED");
        CordlessApplication.getInstance().removeThread(keyThread);
        CordlessApplication.getInstance().clearThreads();
        dismissProgressDialog();
        keyThread = null;
        return;
      }
      switch (msg.what) {
        case 408:
          // The thread is unregistered and its reference cleared before the reply is read, so a
          // later cancel does not interrupt a thread that has already finished.
          CordlessApplication.getInstance().removeThread(keyThread);
          keyThread = null;
          WebServiceResponse response = (WebServiceResponse) msg.obj;
          // Status 201 means the token fetch worked. If the cached flag then says the user is
          // registered, the screen is chosen and the dialog closed. Otherwise a server check
          // starts and the dialog stays open until its 410 reply.
          if (response.getStatus().intValue() == 201) {
            SahLog.debug("SafeNetworkPinFrag", "MSG_GET_TOKEN OK");
            registered = SahRequestsClient.getRegStatus(sActivity);
            if (registered) {
              SahLog.debug("SafeNetworkPinFrag", "user registered");
              setLayoutByRegStatus(registered);
              dismissProgressDialog();
            } else {
              SahLog.debug("SafeNetworkPinFrag", "user not registered. check on the server anyway");
              regStatusThread = SahRequestsClient.getInstance().newRegStatusThread(handler);
              CordlessApplication.getInstance().addThread(regStatusThread);
              regStatusThread.start();
            }

          }else if (response.getStatus().intValue() == 432) {
            // pop up to alert user a new app must be downloaded
            SahLog.debug("SafeNetworkPinFrag", "pop up to alert user a new app must be downloaded");
            // Status 432 opens generic dialog type 6, the same handling used for 432 in every
            // reply below.
            genericDialog = SahGenericFragmentDialogSwipe.newInstance(6, "", "");
            genericDialog.show(sActivity.getSupportFragmentManager(), "TAG");
            dismissProgressDialog();
          }else {
            SahLog.debug("SafeNetworkPinFrag", "MSG_GET_TOKEN KO");
            // Any exception from building or showing the toast is swallowed, so the dialog
            // dismissal below still runs.
            try {
              Toast.makeText(sActivity, getResources().getString(R.string.safe_net_auth_error_string),
                Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
            dismissProgressDialog();
          }
          break;
        case 410:
          CordlessApplication.getInstance().removeThread(regStatusThread);
          regStatusThread = null;
          response = (WebServiceResponse) msg.obj;
          if (response.getStatus().intValue() == 201) {
            // For this reply the response object is a Boolean holding the server's registration
            // status; it replaces the cached flag and drives the screen choice.
            registered = (Boolean) response.getObject();
            SahLog.debug("SafeNetworkPinFrag", "MSG_GET_REG_STATUS = " + registered);
            setLayoutByRegStatus(registered);
          } else if (response.getStatus().intValue() == 432) {
            // pop up to alert user a new app must be downloaded
            SahLog.debug("SafeNetworkPinFrag", "pop up to alert user a new app must be downloaded");
            genericDialog = SahGenericFragmentDialogSwipe.newInstance(6, "", "");
            genericDialog.show(sActivity.getSupportFragmentManager(), "TAG");
          } else {
            SahLog.debug("SafeNetworkPinFrag", "MSG_GET_REG_STATUS ERROR = " + response.getStatus());
          }
          dismissProgressDialog();
          break;
        case 411:
          CordlessApplication.getInstance().removeThread(registerThread);
          registerThread = null;
          response = (WebServiceResponse) msg.obj;
          // Registration reports success with 206 rather than 201; success moves to the
          // registration success screen (4).
          if (response.getStatus().intValue() == 206) {
            SahLog.debug("SafeNetworkPinFrag", "MSG_SET_REG_STATUS = OK");
            setLayout(4);
          } else if (response.getStatus().intValue() == 432) {
            // pop up to alert user a new app must be downloaded
            SahLog.debug("SafeNetworkPinFrag", "pop up to alert user a new app must be downloaded");
            genericDialog = SahGenericFragmentDialogSwipe.newInstance(6, "", "");
            genericDialog.show(sActivity.getSupportFragmentManager(), "TAG");
          } else {
            SahLog.debug("SafeNetworkPinFrag", "MSG_SET_REG_STATUS = KO");
            // Rebuilding the email screen reinstalls the submit listener that was cleared before
            // sending, so the user can retry.
            setEmailLayout();
            Toast.makeText(sActivity, getResources().getString(R.string.reg_error_txt_string),
              Toast.LENGTH_SHORT).show();
          }
          dismissProgressDialog();
          break;

        case 406:
          dismissProgressDialog();
          // Registration is set up here only while the subscribe screen (0) shows, as it does when
          // the feature was off at creation; any other screen, one restored from saved state
          // among them, already has its setup.
          if (voxPrefs.isSafeNetworkEnabled() && layoutType == 0) {
            initRegistration();
          }
          break;

        case 418:
          SahLog.debug("SafeNetworkPinFrag", "MSG_PIN_VALIDATION");
          CordlessApplication.getInstance().removeThread(pinValidationThread);
          pinValidationThread = null;
          response = (WebServiceResponse) msg.obj;
          // On 201 the validation time is recorded, then the host is told the PIN is verified; on
          // any other status except 432 a toast is shown and the PIN screen stays.
          if (response.getStatus().intValue() == 201) {
            SahLog.debug("SafeNetworkPinFrag", "MSG_PIN_VALIDATION  = OK");
            SahRequestsClient.setPinValidationTime(CordlessApplication.getInstance());
            listener.onPinVerified();
          } else if (response.getStatus().intValue() == 432) {
            // pop up to alert user a new app must be downloaded
            SahLog.debug("SafeNetworkPinFrag", "pop up to alert user a new app must be downloaded");
            genericDialog = SahGenericFragmentDialogSwipe.newInstance(6, "", "");
            genericDialog.show(sActivity.getSupportFragmentManager(), "TAG");
          }  else {
            SahLog.debug("SafeNetworkPinFrag", "MSG_PIN_VALIDATION  = KO");
            Toast.makeText(sActivity, getResources().getString(R.string.pin_validation_error_string),
              Toast.LENGTH_SHORT).show();
          }
          dismissProgressDialog();
          break;
        case 431:
          CordlessApplication.getInstance().removeThread(pinRecoveryThread);
          pinRecoveryThread = null;
          response = (WebServiceResponse) msg.obj;
          // A successful recovery is only logged; status 213 gets its own toast, separate from
          // other failures.
          if (response.getStatus().intValue() == 201) {
            SahLog.debug("SafeNetworkPinFrag", "MSG_PIN_RECOVERY  = OK");
          } else if (response.getStatus().intValue() == 213) {
            // user not registered or consumer
            SahLog.debug("SafeNetworkPinFrag", "MSG_PIN_RECOVERY  = KO : USER NOT REGISTERED OR CONSUMER");
            Toast.makeText(sActivity, getResources().getString(R.string.pin_recovery_error_user_not_registered_string),
              Toast.LENGTH_SHORT).show();
          } else if (response.getStatus().intValue() == 432) {
            // pop up to alert user a new app must be downloaded
            SahLog.debug("SafeNetworkPinFrag", "pop up to alert user a new app must be downloaded");
            genericDialog = SahGenericFragmentDialogSwipe.newInstance(6, "", "");
            genericDialog.show(sActivity.getSupportFragmentManager(), "TAG");
          } else {
            	SahLog.debug("SafeNetworkPinFrag", "MSG_PIN_RECOVERY  = KO");
            	Toast.makeText(sActivity, getResources().getString(R.string.pin_recovery_error_string),
              Toast.LENGTH_SHORT).show();
          }
          dismissProgressDialog();
          break;
      }
    }
  };


	/**
	 * An unregistered user goes to the setup screen (1). A registered user skips the PIN step when
	 * isSafeNetworkPinValid returns true, in which case layoutType is left unchanged. Otherwise
	 * the PIN screen (2) is shown.
	 */
	private void setLayoutByRegStatus(boolean regStatus) {
		if (!regStatus) {
			setLayout(1);
			SahLog.debug("SafeNetworkPinFrag", "setLayout regStatus = false");
		} else {
			SahLog.debug("SafeNetworkPinFrag", "setLayout regStatus = true");
			if (SahRequestsClient.isSafeNetworkPinValid(sActivity)) {
				SahLog.debug("SafeNetworkPinFrag",
						"time < elapsed_time -> bypass pin");
				listener.onPinVerified();
			} else {
				SahLog.debug("SafeNetworkPinFrag",
						"setLayout setting 'ask pin' layout");
				setLayout(2);
			}
		}
	}


  /**
   * Starts the recovery request, whose reply arrives as 431; here the thread is started before it
   * is added to the application's list.
   */
  public void startPinRecovery() {
    pinRecoveryThread = SahRequestsClient.getInstance().newPinRecoveryThread(handler);
    pinRecoveryThread.start();
    CordlessApplication.getInstance().addThread(pinRecoveryThread);
  }

	/**
	 * Setup screen: an info text and one button, with all four input fields hidden.
	 */
	protected void setSetupLayout() {
		SahLog.debug("SafeNetworkPinFrag", "setSetupLayout");
		subscribeText.setText(getResources().getString(
				R.string.subscription_setup_btn_text_string));
		regText.setText(getResources().getString(
				R.string.subscription_info_text_string));
		regText.setVisibility(View.VISIBLE);
		newEmail.setVisibility(View.GONE);
		newPin.setVisibility(View.GONE);
		confirmPin.setVisibility(View.GONE);
		newEmail.setVisibility(View.GONE);
		confirmEmail.setVisibility(View.GONE);
		subscribeLayout.setVisibility(View.VISIBLE);
		subscribeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is dropped before switching, so a second quick tap cannot run
				// setLayout(3) twice.
				subscribeLayout.setOnClickListener(null);
				setLayout(3);
			}
		});
	}

	/**
	 * Registration success screen: an OK button that goes through setLayoutByRegStatus(true),
	 * which ends in the PIN screen or in the verified callback.
	 */
	private void setRegSuccessLayout() {
		SahLog.debug("SafeNetworkPinFrag", "setSuccesfullRegLayout");
		subscribeText.setText(getResources().getString(
				R.string.label_ok_upper));
		regText.setText(getResources().getString(
				R.string.subscribe_success_info_txt_string));
		regText.setVisibility(View.VISIBLE);
		newEmail.setVisibility(View.GONE);
		newPin.setVisibility(View.GONE);
		confirmPin.setVisibility(View.GONE);
		newEmail.setVisibility(View.GONE);
		confirmEmail.setVisibility(View.GONE);
		subscribeLayout.setVisibility(View.VISIBLE);
		subscribeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				subscribeLayout.setOnClickListener(null);
				setLayoutByRegStatus(true);
    	}
		});
	}



  /**
   * PIN screen: shows the PIN panel, masks input with asterisks, and wires submission and the
   * forgotten-PIN link.
   */
  public void setPinLayout() {
    pinLayout.setVisibility(View.VISIBLE);
    regLayout.setVisibility(View.GONE);
    pinInput.setTransformationMethod(new AsteriskPasswordTransformationMethod());
    pinInput.setOnEditorActionListener(new OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // The IME DONE test comes first, so the key-event test is evaluated only for other
        // actions; a shifted Enter does not submit.
        if (actionId == EditorInfo.IME_ACTION_DONE
          || ((!event.isShiftPressed()) && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event
          .getAction() == KeyEvent.ACTION_DOWN)) {
          Editable pin = (Editable) v.getText();
          // An empty PIN sends nothing, but the keyboard is still hidden and the action reported
          // as handled. A non-empty one starts validation, with reply 418.
          if (pin != null && pin.length() > 0) {
            //PIN VALIDATION
            showProgressDialog(true);
            pinValidationThread =
              SahRequestsClient.getInstance()
                .newPinValidationThread(handler, pin.toString());
            CordlessApplication.getInstance().addThread(pinValidationThread);
            pinValidationThread.start();
          }
          InputMethodManager imm =
            (InputMethodManager) sActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(v.getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS);
          return true;
        }
        return handled;
      }
    });

    forgottenPinText.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Dialog type 3 is the only generic dialog here given this fragment as listener, so
        // onContinue is reached only from it.
        genericDialog =
          SahGenericFragmentDialogSwipe.newInstance(3, "", "");
        genericDialog.show(sActivity.getSupportFragmentManager(), "TAG");
        genericDialog.setGenericFragmentDialogListener(SahSafeNetworksPinFragmentSwipe.this);
      }
    });
  }
  /**
   * Generic dialog type 10, shown by the email screen whenever its compareTo check finds two
   * different strings or reading a field throws NullPointerException.
   */
  private void showPinMismatchDialog() {
      genericDialog =
      SahGenericFragmentDialogSwipe.newInstance(10, "", "");
      genericDialog.show(sActivity.getSupportFragmentManager(), "TAG");
    }

  /**
   * Email screen: shows the two email fields, hides the PIN fields, and turns the button into the
   * registration submit.
   */
  public void setEmailLayout() {
    SahLog.debug("SafeNetworkPinFrag", "setEmailLayout");
    subscribeText.setText(getResources().getString(R.string.subscription_next_btn_text_string));
    regText.setVisibility(View.VISIBLE);
    regText.setText(getResources().getString(R.string.safe_network_anti_malware_label));
    newEmail.setVisibility(View.VISIBLE);

    confirmEmail.setVisibility(View.VISIBLE);
    newPin.setVisibility(View.GONE);
    confirmPin.setVisibility(View.GONE);
    subscribeLayout.setVisibility(View.VISIBLE);

    newEmail.setOnEditorActionListener(new OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // On NEXT, a non-empty first email is stored and focus moves to the confirmation field.
        // The action counts as handled even when the field is empty.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
          Editable email = (Editable) v.getText();
          if (email != null && email.length() > 0) {
            confirmedEmail = email.toString();
            confirmEmail.requestFocus();
          }
          handled = true;
        }
        return handled;
      }
    });
    confirmEmail.setOnEditorActionListener(new OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE
          || ((!event.isShiftPressed()) && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event
          .getAction() == KeyEvent.ACTION_DOWN)) {
          Editable email = (Editable) v.getText();
          // An empty entry skips the comparison and only hides the keyboard. A compareTo mismatch
          // shows the dialog and returns early, leaving the keyboard open.
          if (email != null && email.length() > 0) {
            emailInput = email.toString();
            try {
              confirmedEmail = confirmEmail.getText().toString();
              if (emailInput.compareTo(confirmedEmail) != 0) {
                showPinMismatchDialog();
                return true;
              }
            } catch (NullPointerException e) {
              showPinMismatchDialog();
              return true;
            }
          }
          InputMethodManager imm =
            (InputMethodManager) sActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(v.getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS);
          handled = true;
        }
        return handled;
      }
    });




    subscribeLayout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
          try {
              emailInput = newEmail.getText().toString();
              confirmedEmail = confirmEmail.getText().toString();
              if (emailInput.compareTo(confirmedEmail) != 0) {
                  showPinMismatchDialog();
                  return;
              }
          } catch (NullPointerException e) {
              showPinMismatchDialog();
              return;
          }
        // Cleared before the request so repeated taps cannot start several registrations; the 411
        // failure path restores it through setEmailLayout.
        subscribeLayout.setOnClickListener(null);
        SahLog.debug("SafeNetworkPinFrag", "starting reg thread");
        registerThread = SahRequestsClient.getInstance().newSetRegStatusThread(handler, confirmedEmail, accountKey);
        CordlessApplication.getInstance().addThread(registerThread);
        registerThread.start();
        showProgressDialog(true);
      }
    });


	}

  /**
   * Finds the dialog by its tag rather than through the field, so a dialog shown before recreation
   * is found too. Resetting the field lets the next showProgressDialog create a new one; nothing
   * happens while sActivity is null.
   */
  public void dismissProgressDialog() {
    SahLog.debug("SafeNetworkPinFrag", "--------------- dismissDialog");
    if (sActivity != null) {
      final Fragment prev = sActivity.getSupportFragmentManager().findFragmentByTag("SAFE_NETWORK_PIN_PROG_DIALOG_TAG");
      if (prev != null) {
        ((DialogFragment) prev).dismiss();
      }
      progressDialog = null;
    }
  }

  /**
   * Shows at most one dialog: while progressDialog is non-null, later calls do nothing. For
   * example, onCreateView and initRegistration both call it and only one dialog appears.
   * Cancelling it calls back onCanceled.
   */
  private void showProgressDialog(boolean cancelable) {
    SahLog.debug("SafeNetworkPinFrag", "--------------- showProgressDialog");
    if (progressDialog == null) {
		progressDialog = SahFragmentProgressDialogSwipe.newInstanceWithCancelable(cancelable);
		progressDialog.setOnCancelListener(this);
		progressDialog.show(sActivity.getSupportFragmentManager(),
				"SAFE_NETWORK_PIN_PROG_DIALOG_TAG");
    }
  }

  /**
   * Called when progress dialog get canceled
   */
  @Override
  public void onCanceled() {
    // Interrupts and unregisters every thread still held, then clears the dialog field so the next
    // request can show a new one.
    SahLog.debug("SafeNetworkPinFrag", "onSahFragmentProgressDialogCanceled called");

    if (keyThread != null) {
      keyThread.interrupt();
      CordlessApplication.getInstance().removeThread(keyThread);
      keyThread = null;
    }
    if (regStatusThread != null) {
      regStatusThread.interrupt();
      CordlessApplication.getInstance().removeThread(regStatusThread);
      regStatusThread = null;
    }
    if (registerThread != null) {
      registerThread.interrupt();
      CordlessApplication.getInstance().removeThread(registerThread);
      registerThread = null;
    }
    if (pinValidationThread != null) {
      pinValidationThread.interrupt();
      CordlessApplication.getInstance().removeThread(pinValidationThread);
      pinValidationThread = null;
    }
    if (pinRecoveryThread != null) {
      pinRecoveryThread.interrupt();
      CordlessApplication.getInstance().removeThread(pinRecoveryThread);
      pinRecoveryThread = null;
    }
    progressDialog = null;
  }

  /**
   * Besides reporting the button as enabled, it moves back one step: email (3) to setup (1),
   * success (4) to email (3). It always returns true.
   */
  @Override
  public boolean isActionButtonEnabled() {
    switch (layoutType) {
      case 3:
        setLayout(1);
        break;
      case 4:
        setLayout(3);
        break;
      default:
        break;
    }
    return true;
  }

    @Override
    public boolean canHandleActionButton() {
        // Calling this performs the same back navigation; it returns true only when onBackPressed
        // had nothing to undo.
        return !onBackPressed();
    }

    /**
     * Returns true when the step was consumed: screens 3 and 4 each move back one step, and every
     * other screen is left to the caller.
     */
    public boolean onBackPressed() {
        switch (layoutType) {
            case 3:
                setLayout(1);
                return true;
            case 4:
                setLayout(3);
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public String getTitle() {
        return getString(R.string.safe_network_anti_malware_label);
    }

    @Override
    public int getActionBarMenuBtnType() {
        // Screens 3 and 4, which support the back step, get button type 1; every other screen gets
        // 0.
        switch (layoutType) {
            case 3:
            case 4:
                return 1;
            default:
                return 0;
        }
    }

    @Override
    public int getMenuResId() {
        return 0;
    }

  @Override
  protected int getSubSectionIndex() {
    // Returns a drawable resource id rather than an index.
    return R.drawable.title_safenetwork;
  }


  @Override
  public void onContinue() {
    // Runs when the forgotten-PIN dialog is confirmed and starts recovery, whose result arrives as
    // message 431.
    startPinRecovery();
  }
}
