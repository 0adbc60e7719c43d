/*
 * Shows and controls a vox device's lighting: a bottom led switch, a top led switch and a
 * five-step glow seek bar. Each user action calls VoxClient with the fragment's handler. Replies
 * arrive as messages 450 to 456 on that handler, and only the handler redraws the widgets, so a
 * failed request keeps or restores the previous state. pendingRequests counts requests not yet
 * answered: each send raises it, and each reply except 453 and 455 lowers it. A shared progress
 * dialog is shown when the count rises from zero and dismissed when it falls back to zero or
 * below. When no VoxClient instance exists, each send posts its own reply message with no payload,
 * which the handler reads as a failure.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxPreferences;

public class SahLedLightingFragmentSwipe extends BaseFragment {

	private VoxPreferences voxPreferences;
	private VoxClient voxClient = null;

	private ImageView routerImage;
	private Switch bottomLedSwitch;
	private Switch topLedSwitch;
	private boolean bottomLedOn;
	private boolean topLedOn;
	private LinearLayout topLedLayout;
	private LinearLayout buttonsLayout;
	private ImageView ledOnImage;
	private ImageView ledButton1;
	private ImageView ledButton2;
	private ImageView ledButton3;
	private ImageView ledButton4;
	private ImageView ledButton5;
	private ImageView ledOffImage;
	private SeekBar glowSeekBar;
	/**
	 * Static, so every instance shares one dialog reference; null means showProgressDialog will
	 * create a new dialog, and dismissDialog resets it to null.
	 */
	private static SahFragmentProgressDialogSwipe progressDialog = null;
	/**
	 * Level from 1 to 5 last applied to the buttons; onStopTrackingTouch sends this value to the
	 * device.
	 */
	private int glowIntensity;
	/**
	 * Last level reported by the device through message 453; a failed set-level reply (454)
	 * restores it.
	 */
	private int previousGlowIntensity;
	/**
	 * Requests sent and not yet answered; the progress dialog stays up while this is above zero.
	 */
	private int pendingRequests = 0;
	/**
	 * Bottom led state asked for by the last touch; message 451 adopts it when its payload is
	 * true, and message 450 overwrites it with the reported state.
	 */
	private boolean pendingBottomLedState;
	/**
	 * Static and set in onAttach, so the static dialog methods can reach the activity's fragment
	 * manager without an instance.
	 */
	private static Activity hostActivity;

	/**
	 * Bound to the looper of the thread that constructs the fragment, so every widget update below
	 * runs on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reply to the settings request made in onCreateView; the payload is the bottom led
			// state, and a null payload keeps the previous state.
			case 450:
				if (msg.obj != null) {
					bottomLedOn = (Boolean) msg.obj;
					pendingBottomLedState = bottomLedOn;
				}
				// falls through to update the bottom led switch
			case 451:
				// 451 answers setBottomLed. A true payload adopts the requested state, while false
				// or null leaves bottomLedOn unchanged, so the switch snaps back. After a
				// fall-through from 450 the same payload is read again, but pendingBottomLedState
				// already equals bottomLedOn, so nothing changes.
				pendingRequests--;
				boolean responseError = (msg.obj != null ? (Boolean) msg.obj
						: false);
				if (responseError) {
					bottomLedOn = pendingBottomLedState;
				}
				// dismiss dialog if this is the last request
				if (pendingRequests <= 0) {
					dismissDialog();
				}
				// The switch, the on/off images and the buttons row are always redrawn from
				// bottomLedOn, because the touch listener never toggles the switch itself.
				bottomLedSwitch.setChecked(bottomLedOn);
				ledOnImage.setVisibility(bottomLedOn ? View.VISIBLE
						: View.GONE);
				ledOffImage.setVisibility(bottomLedOn ? View.GONE
						: View.VISIBLE);
				buttonsLayout.setVisibility(bottomLedOn ? View.VISIBLE
						: View.GONE);
				break;
			case 453:
				// 453 and 455 come with the subscribe reply, which counts once, as 450.
				if (msg.obj != null) {
					glowIntensity = (Integer) msg.obj;
					previousGlowIntensity = glowIntensity;
					// set in the fragment the saved state
					if (glowSeekBar != null) {
						// Turns a level into a seek bar position, the reverse of the rounding in
						// onProgressChanged: level 3 gives progress 60.
						glowSeekBar.setProgress(glowIntensity * 20);
					}
					applyGlowIntensity(glowIntensity);
					buttonsLayout.setVisibility(bottomLedOn ? View.VISIBLE
							: View.GONE);
				}
				break;
			case 454:
				pendingRequests--;
				// dismiss dialog if this is the last request
				if (pendingRequests <= 0) {
					dismissDialog();
				}
				// A true payload means the level was set. False or null, which includes the
				// no-client case, puts the last reported level back on the buttons and the seek
				// bar.
				boolean result = (msg.obj != null ? (Boolean) msg.obj : false);
				if (result) {
					SahLog.debug("SahLedLightingFragment",
							"led glow intensity correctly setted to "
									+ glowIntensity);
				} else {
					applyGlowIntensity(previousGlowIntensity);
					glowSeekBar.setProgress(previousGlowIntensity * 20);
				}
				break;
			case 455:
				if (msg.obj != null) {
					topLedOn = (Boolean) msg.obj;
				}
				// The top led switch is drawn inverted: checked means the led is off.
				topLedSwitch.setChecked(!topLedOn ? true : false);
				break;
			case 456:
				pendingRequests--;
				// dismiss dialog if this is the last request
				if (pendingRequests <= 0) {
					dismissDialog();
				}
				result = (msg.obj != null ? (Boolean) msg.obj : false);
				if (result) {
					SahLog.debug("SahLedLightingFragment",
							"top led correctly setted to " + topLedOn);

				} else {
					// On failure, the value the touch listener wrote before sending is flipped
					// back, and the inverted switch is then redrawn from it.
					topLedOn = !topLedOn;
				}
				topLedSwitch.setChecked(topLedOn ? false : true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Keeps this instance and its fields, such as pendingRequests and the led states, across
		// activity re-creation.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Removes any progress dialog still showing so it does not outlive the fragment.
		dismissDialog();
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		hostActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.sah_led_light_layout, container,
				false);
		voxPreferences = new VoxPreferences(hostActivity);
		// The dialog goes up before the settings request below, and that request's 450 reply
		// brings the counter back to zero.
		showProgressDialog();

		bindViews(view); // bind the views to their aliases
		setupListeners(); // set listeners to click events

		// hide the top led layout
		topLedLayout.setVisibility(View.GONE);
		// hide the buttons
		buttonsLayout.setVisibility(View.GONE);
		// set the router image in base of device
		try {
			// Colour 0 selects the white router picture, and any other value selects the black
			// one.
			if (voxPreferences.getVoxColor() == 0) {
				routerImage.setImageResource(R.drawable.vox2_5_led_white);
			} else {
				routerImage.setImageResource(R.drawable.vox2_5_led_black);
			}
		} catch (Exception e) {
			e.printStackTrace();
			SahLog.error("SahLedLightingFragment",
					"Probably not enough memory to change image\n"
							+ e.getMessage());
		}
		// get the led state on vox
		voxClient = VoxClient.getInstance();
		// Counts the settings request. Without a client, an empty 450 is posted so the counter
		// still returns to zero and the dialog closes.
		pendingRequests++;
		if (voxClient != null) {
			voxClient.requestLedSettings(handler);
		} else {
			handler.sendEmptyMessage(450);
		}

		return view;
	}

	/**
	 * Sets up listeners for various UI elements
	 */
	private void setupListeners() {
		// bottom leds event
		if (bottomLedSwitch != null) {
			// Handling only ACTION_UP and returning true consumes every touch, so the switch never
			// toggles by itself; it changes only when a 451 reply redraws it. Tapping a checked
			// switch requests off, and tapping an unchecked one requests on.
			bottomLedSwitch.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					switch (arg1.getAction()) {
					case MotionEvent.ACTION_UP:
						if (bottomLedSwitch.isChecked()) {
							pendingBottomLedState = false;
							setBottomLed("false");
						} else {
							pendingBottomLedState = true;
							setBottomLed("true");
						}
						break;
					default:
						break;
					}
					return true;
				}
			});
		}
		// top led event
		if (topLedSwitch != null) {
			topLedSwitch.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					switch (arg1.getAction()) {
					case MotionEvent.ACTION_UP:
						// Because the switch is inverted, unchecked means the led is on, so
						// tapping it requests off. topLedOn is set before the reply arrives, and
						// message 456 reverts it if the request fails.
						if (!topLedSwitch.isChecked()) {
							topLedOn = false;
							setTopLed("false");
						} else {
							topLedOn = true;
							setTopLed("true");
						}
						break;
					default:
						break;
					}
					return true;
				}
			});
		}

		// Dragging only redraws the buttons locally; the level is sent once, when the touch ends.
		glowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int lastStep = 100;

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				setGlowIntensity(glowIntensity);
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onProgressChanged(SeekBar arg0, int progress,
					boolean arg2) {
				// Maps progress to a level by rounding progress/20 and clamping the result to
				// 1..5. For example, 47 gives 2.35, so level 2; 5 gives 0, which is raised to 1;
				// 110 gives 6, which is lowered to 5.
				int delta = Math.round(progress / 20f);
				lastStep = delta;

				delta = ((delta > 5) ? 5
						: delta);
				delta = ((delta < 1) ? 1
						: delta);
				applyGlowIntensity(delta);
			}
		});

	}

	/**
	 * Binds views to their aliases
	 */
	private void bindViews(View layout) {
		routerImage = (ImageView) layout.findViewById(R.id.routerimage);
		bottomLedSwitch = (Switch) layout.findViewById(R.id.switchBottomLed);
		topLedSwitch = (Switch) layout.findViewById(R.id.switchTopLed);
		topLedLayout = (LinearLayout) layout.findViewById(R.id.top_led);
		ledOnImage = (ImageView) layout.findViewById(R.id.led_on_image);
		ledOffImage = (ImageView) layout.findViewById(R.id.led_off_image);
		SaHTextView textTop = (SaHTextView) layout
				.findViewById(R.id.sah_settings_section);
		textTop.setText(getString(R.string.settings_section_top_led_label));
		SaHTextView textBottom = (SaHTextView) layout
				.findViewById(R.id.sah_bottom_led);
		textBottom.setText(getString(R.string.settings_section_bottom_led_label));
		// get the buttons layout
		buttonsLayout = (LinearLayout) layout
				.findViewById(R.id.buttons);
		if (buttonsLayout != null) {
			// get the buttons widget
			ledButton1 = (ImageView) buttonsLayout.findViewById(R.id.led_button1);
			ledButton2 = (ImageView) buttonsLayout.findViewById(R.id.led_button2);
			ledButton3 = (ImageView) buttonsLayout.findViewById(R.id.led_button3);
			ledButton4 = (ImageView) buttonsLayout.findViewById(R.id.led_button4);
			ledButton5 = (ImageView) buttonsLayout.findViewById(R.id.led_button5);
		}
		glowSeekBar = (SeekBar) layout.findViewById(R.id.led_glow_seek_bar);
	}

	/**
	 * notify vox to set the glow level intensity
	 */
	private void setGlowIntensity(int glowLevel) {
		// The dialog is shown only when nothing is pending, so overlapping requests share one
		// dialog. Without a client, an empty 454 is posted, which the handler treats as a failure.
		if (pendingRequests <= 0) {
			showProgressDialog();
		}
		pendingRequests++;
		if (voxClient != null) {
			voxClient.setLedGlowLevel(handler, glowLevel);
		} else {
			handler.sendEmptyMessage(454);
		}
	}

	/**
	 * notify the vox to set the new Led state for bottom led
	 * 
	 * @param setting
	 *            true or false if value is "true" or "false"
	 */
	private void setBottomLed(String setting) {
		// Same pattern as setGlowIntensity; an empty 451 leaves the bottom led state as it was.
		if (pendingRequests <= 0) {
			showProgressDialog();
		}
		pendingRequests++;
		if (voxClient != null) {
			voxClient.setBottomLedStatus(handler, setting);
		} else {
			handler.sendEmptyMessage(451);
		}
	}

	/**
	 * Same pattern as setGlowIntensity; an empty 456 counts as a failure and flips topLedOn back.
	 */
	private void setTopLed(String setting) {
		if (pendingRequests <= 0) {
			showProgressDialog();
		}
		pendingRequests++;
		if (voxClient != null) {
			voxClient.setTopLedStatus(handler, setting);
		} else {
			handler.sendEmptyMessage(456);
		}
	}

	/**
	 * Finds the dialog by its DIALOG tag rather than through the progressDialog field, then clears
	 * the field so showProgressDialog can create a new dialog. Nothing happens before an activity
	 * has been attached.
	 */
	private static void dismissDialog() {
		SahLog.debug("SahLedLightingFragment", "--------------- dismissDialog");
		if (hostActivity != null) {
			Fragment fragment = ((FragmentActivity) hostActivity)
					.getSupportFragmentManager().findFragmentByTag("DIALOG");
			if (fragment != null) {
				((DialogFragment) fragment).dismiss();
			}
			progressDialog = null;
		}
	}

	/**
	 * set the glow intensity level of the buttons
	 * 
	 * @param glowLevel
	 *            level from 1 to 5, other values change only the stored level
	 */
	private void applyGlowIntensity(int glowLevel) {
		// Stores the level first, so a value outside 1..5 changes glowIntensity without touching
		// the views. Level n makes the first n buttons opaque and the rest transparent, and sets
		// the led image alpha to n × 0.2; for example, level 2 gives 0.4.
		glowIntensity = glowLevel;
		switch (glowLevel) {
		case 1:
			ledButton1.setAlpha(1.0f);
			ledButton2.setAlpha(0.0f);
			ledButton3.setAlpha(0.0f);
			ledButton4.setAlpha(0.0f);
			ledButton5.setAlpha(0.0f);
			ledOnImage.setAlpha(0.2f);
			break;
		case 2:
			ledButton1.setAlpha(1.0f);
			ledButton2.setAlpha(1.0f);
			ledButton3.setAlpha(0.0f);
			ledButton4.setAlpha(0.0f);
			ledButton5.setAlpha(0.0f);
			ledOnImage.setAlpha(0.4f);
			break;
		case 3:
			ledButton1.setAlpha(1.0f);
			ledButton2.setAlpha(1.0f);
			ledButton3.setAlpha(1.0f);
			ledButton4.setAlpha(0.0f);
			ledButton5.setAlpha(0.0f);
			ledOnImage.setAlpha(0.6f);
			break;
		case 4:
			ledButton1.setAlpha(1.0f);
			ledButton2.setAlpha(1.0f);
			ledButton3.setAlpha(1.0f);
			ledButton4.setAlpha(1.0f);
			ledButton5.setAlpha(0.0f);
			ledOnImage.setAlpha(0.8f);
			break;
		case 5:
			ledButton1.setAlpha(1.0f);
			ledButton2.setAlpha(1.0f);
			ledButton3.setAlpha(1.0f);
			ledButton4.setAlpha(1.0f);
			ledButton5.setAlpha(1.0f);
			ledOnImage.setAlpha(1.0f);
			break;
		}
	}

	/**
	 * shows the progress dialog while waiting for the vox, unless one is
	 * already shown
	 */
	private static void showProgressDialog() {
		SahLog.debug("SahLedLightingFragment", "--------------- showProgressDialog");
		// hostActivity must already be attached, because it is cast to FragmentActivity to reach
		// the fragment manager.
		if (progressDialog == null) {
			progressDialog = SahFragmentProgressDialogSwipe.newInstance();
			progressDialog.show(((FragmentActivity) hostActivity)
					.getSupportFragmentManager(), "DIALOG");
		}
	}

	@Override
	public String getTitle() {
		return getString(R.string.settings_section_led_lighting_label_upper);
	}

	@Override
	public boolean isActionButtonEnabled() {
		return false;
	}

	@Override
	public int getActionBarMenuBtnType() {
		return 1;
	}

	@Override
	public int getMenuResId() {
		return 0;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

}
