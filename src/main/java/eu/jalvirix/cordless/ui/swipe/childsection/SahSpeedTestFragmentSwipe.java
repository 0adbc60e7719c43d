/*
 * Runs a two-phase network speed test, download then upload, inside a swipe fragment, and drives
 * the whole sequence from one message handler on the thread that built the fragment. Worker
 * threads, a repeating CountDownTimer and VoxClient callbacks all report back through integer
 * message codes. The handler chains the phases with delayed runnables: token or address lookup,
 * download measurement, result display, upload measurement, result display, then reset. With
 * operator code 3, VoxClient requests run the test and return byte counts and timestamps, which
 * getSpeed turns into a speed. Otherwise a background HTTP request obtains a token and session
 * cookie, and repeated polls read the speeds from HTML tags. Cancel, the failure codes and
 * onDestroy each cancel the timer, interrupt the polling and counter threads, and send message 11
 * to drop pending runnables.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxDynamicObject;
import eu.jalvirix.cordless.vox.VoxPreferences;
import eu.jalvirix.cordless.widgets.CircleProgressBar;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Serves as click listener for both the start area and the cancel area. The fields below are
 * shared between the UI thread, the token and poll threads, and the handler, so most state changes
 * happen by posting message codes rather than touching views from worker threads.
 */
public class SahSpeedTestFragmentSwipe extends BaseFragment implements View.OnClickListener{

	public static String TAG = "SahSpeedTestFragment";
	private RelativeLayout speedTestLayout;
	private CircleProgressBar progressBar;
	private ImageView downloadButton; 
	private ImageView uploadButton; 
	private SaHTextView downloadLine1Text; 
	private SaHTextView downloadLine2Text; 
	private SaHTextView downloadLine3Text; 
	private SaHTextView uploadLine1Text; 
	private SaHTextView uploadLine2Text; 
	private SaHTextView uploadLine3Text; 
	private LinearLayout cancelButtonLayout;
	private SaHTextView speedValueText;
	private SaHTextView topText;
	/**
	 * At most one poll thread is kept here. startPolling interrupts the previous one before
	 * replacing it, and stopDownloadThread interrupts and clears this field, not downloadThread.
	 */
	private Thread pollingThread;
	/**
	 * Holds the token request thread. It is only assigned inside fetchToken, so startSpeedTest
	 * must call fetchToken before starting it.
	 */
	private Thread downloadThread;
	/**
	 * Ticks the percentage display. createCounterThread assigns it, so every start() must follow a
	 * createCounterThread call.
	 */
	private Thread counterThread;
	private VoxPreferences prefs = null;
	/**
	 * Repeating poll timer of the non-code-3 path, created anew by each startTest. cancel() stops
	 * the restart chain in onFinish; the reference itself is kept.
	 */
	private CountDownTimer timer = null;
	/**
	 * Written by the token thread and read by each poll thread when it builds its URL. Message 1
	 * is sent only after a usable value has been stored.
	 */
	protected String token;
	private Activity activity;
	/**
	 * Used as both connect and socket timeout (100 s), and only for the token request. The poll
	 * requests use the HTTP client defaults.
	 */
	private static int connectTimeoutMs = 100000;
	/**
	 * The part of a Set-Cookie header from the cookie name up to the first ';'. It is sent back as
	 * the Cookie header on every poll, and stays null if the token response carried no such
	 * cookie.
	 */
	private String sessionCookie;
	private AnimationDrawable spinnerAnimation;
	/**
	 * Last upload speed. The HTML path stores the tag value divided by 1024; the code 3 path
	 * stores the result of getSpeed, where a negative value means failure.
	 */
	private float uploadSpeed = 0;
	private String uploadSpeedRaw;
	private float downloadSpeed = 0;
	private String downloadSpeedRaw;
	/**
	 * Percentage shown while a phase runs. It is zeroed by resetCounter, by the counter thread
	 * when it starts, and by startUkDownloadAnimation for code 3, and it is incremented only in
	 * message 5 after being displayed.
	 */
	private int counter = 0;
	/**
	 * Phase flag for the HTML path. While false, polls parse the download tag; once a download
	 * value is accepted it becomes true and polls parse the upload tag. Cancel sets it back to
	 * false for the next run.
	 */
	private boolean downloadDone = false;
	/**
	 * Address data received with message 484, kept so that message 10 can start the upload phase
	 * from the same interface data.
	 */
	private VoxClient.UKIPAddress ukAddress = null;

	// DAT files
	private static StreamRateFile download1MbFile = null;
	private static StreamRateFile download2MbFile = null;
	private static StreamRateFile download3MbFile = null;
	private static StreamRateFile download4MbFile = null;
	private static StreamRateFile download5MbFile = null;
	private static StreamRateFile download6MbFile = null;
	private static StreamRateFile download7MbFile = null;
	private static StreamRateFile download8MbFile = null;
	private static StreamRateFile download9MbFile = null;
	private static StreamRateFile download10MbFile = null;
	private static StreamRateFile download11MbFile = null;
	private static StreamRateFile download12MbFile = null;
	private static StreamRateFile download13MbFile = null;
	private static StreamRateFile download14MbFile = null;
	private static StreamRateFile download15MbFile = null;
	private static StreamRateFile download16MbFile = null;
	private static StreamRateFile download17MbFile = null;
	private static StreamRateFile download18MbFile = null;
	private static StreamRateFile download19MbFile = null;
	/**
	 * Rate bands scanned in order by getDatFileName. Only initDatFiles builds the list, and
	 * onCreate calls it only for operator code 3.
	 */
	private static List<StreamRateFile> streamFiles = null;

	/**
	 * Filled by the token thread from the error block of the response, then shown by message 12 as
	 * a long toast.
	 */
	private String errorMessage="";
	/**
	 * Delay between a usable token (message 1) and the first poll started through message 9.
	 */
	private static int uploadStartDelayMs = 45000;
	/**
	 * Period of the repeating poll timer in startTest. Each expiry starts one new poll thread.
	 */
	private static int pollIntervalMs = 15000;

	/**
	 * The pattern spans exactly 23 characters, which is why parseDate cuts its input to the first
	 * 23.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
	
	/**
	 * Central state machine. An argument-less Handler binds to the looper of the thread that
	 * creates the fragment, so view updates requested by worker threads and VoxClient run there.
	 * Codes 0, 2 and 12 mean failure, 3 and 4 phase results, 5 a progress tick, 6 to 10 chained
	 * steps, 11 cleanup, and 484 to 495 VoxClient replies.
	 */
	private Handler handler = new Handler() {
		// Second handler on the same looper, used only for the delayed runnables so that message
		// 11 can remove them by reference with removeCallbacks.
		Handler delayHandler = new Handler();
		  @Override
		  public void handleMessage(Message msg) {
		   switch(msg.what)
		   {
		    // Failure from the token thread (0) or from a poll or VoxClient step (2). Both stop
		    // polling, progress and timer, then restore the idle screen.
		    case 0:
		    case 2:
		    {
		    	SahLog.debug(TAG, "TESTFAILED  TOKENTESTFAILED");
		    	if (spinnerAnimation!= null){
		    		spinnerAnimation.stop();
		    		
		    	}
			    stopDownloadThread();
			    resetCounter();
			    cancelTimer();
			    // Posting 11 drops any delayed step still pending, for example a scheduled
			    // download or upload start, so it cannot fire after the failure.
			    if (handler != null){
			    	handler.sendEmptyMessage(11);
			    }

				Toast.makeText(activity, activity.getString(R.string.speed_test_error), Toast.LENGTH_SHORT).show();
		     resetUi();
		     break;
		    }
		    // A usable token arrived. The token thread is interrupted and its reference dropped so
		    // that a later cancel or onDestroy does not act on it again.
		    case 1:
		    	if(downloadThread != null){
		    		downloadThread.interrupt();
		    		downloadThread = null;
		    	}

		    	if (delayHandler != null){
		    		// After 45 s startDownloadRunnable posts 9, which calls startTest and begins
		    		// polling.
		    		delayHandler.postDelayed(startDownloadRunnable, uploadStartDelayMs);			    
		    	}

		    	break;		    

		    // Download value accepted. Polling and progress stop, the result is shown, and a chain
		    // follows: 1500 ms later message 6 shows the speed, and 3000 ms after that message 10
		    // starts the upload phase.
		    case 3:
		    {
		    	SahLog.debug(TAG, "DOWNLOADTESTSUCCEED ");


		    	// Stops the 15 s re-polling between phases; message 10 creates a fresh timer
		    	// through startTest for the upload phase.
		    	cancelTimer();
		    	stopDownloadThread();		    	
		    	resetCounter();
		    	

		    	if (spinnerAnimation!= null){
		    		spinnerAnimation.stop();
		    		
		    	}


		    	showDownloadResultUi();
		    	if (delayHandler != null){
		    		delayHandler.postDelayed(updateDownloadSpeedRunnable, 1500);
		    	}

		    	break;
		    }
		    // Upload value accepted. After 1500 ms message 7 shows the speed, and 4000 ms later
		    // message 8 returns the screen to its start state.
		    case 4:
		    {
		    	SahLog.debug(TAG, "UPLOADTESTSUCCEED ");
		    	stopDownloadThread();		    	
		    	resetCounter();
		    	cancelTimer();
		    	if (spinnerAnimation!= null){
		    		spinnerAnimation.stop();
		    		
		    	}
		    	showUploadResultUi();
		    	if (delayHandler != null){
		    		delayHandler.postDelayed(updateUploadSpeedRunnable, 1500);	
		    	}


		    	break;
		    }
		    // Each tick shows the current value, then increments it. Ninety-six ticks therefore
		    // display 0% to 95%, and the result screens overwrite this with 100%.
		    case 5:
		    {
		    	SahLog.debug(TAG, "UPDATECOUNTER");
		    	speedValueText.setText(String.valueOf(counter)+"%");
		    	counter++;
		    	break;
		    }
		    case 6:
		    {
		    	SahLog.debug(TAG, "UPDATESPEED speed dl = "+ downloadSpeed);

		    	// One decimal, for example 20.0 for a tag value of 20480 divided by 1024.
		    	speedValueText.setText(String.format("%.1f", downloadSpeed));
		    	if (delayHandler != null){
		    		delayHandler.postDelayed(startUploadRunnable, 3000); 
		    	}
		    	break;
		    }
		    case 7:
		    {
		    	SahLog.debug(TAG, "UPDATEUPLOADSPEED speed ul = "+ uploadSpeed);
		    	speedValueText.setText(String.format("%.1f", uploadSpeed));
		    	if (delayHandler != null){
		    	delayHandler.postDelayed(resetRunnable, 4000);
		    	}
		    	break;
		    }
		    // End of a complete run. resetUiForRestart keeps the two measured values visible, and
		    // the start area is already clickable again from showUploadResultUi.
		    case 8:
		    {
		    	SahLog.debug(TAG, "RESET");
		    	
		    	if (spinnerAnimation!= null){
		    		spinnerAnimation.stop();
		    		
		    	}
		    	
		    	if (downloadThread != null){
		    		downloadThread.interrupt();
		    		downloadThread = null;
		    	}
		    	
		    	resetCounter();
		    	resetUiForRestart();
		    	break;
		    }
		    case 9: // start download
		    {
		    	SahLog.debug(TAG, "STARDOWNLOAD");
		    	// startTest polls at once and then once per 15 s until a value or a failure stops
		    	// the timer.
		    	startTest();
		    	
		    	break;
		    }
		    // Upload phase. Its look mirrors the download start, then either VoxClient or the HTML
		    // poller measures.
		    case 10:{ // start upload 
		    	
		    	SahLog.debug(TAG, "STARTUPLOAD");
		    	uploadButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.speedtest_upload_active));
		    	uploadLine1Text.setTextColor(activity.getResources().getColor(R.color.speedtest_text_selected));
		    	uploadLine2Text.setText(activity.getResources().getString(R.string.my_network_section_speedtest_testing));
		    	uploadLine2Text.setTextColor(activity.getResources().getColor(R.color.speedtest_text_selected));
		    	uploadLine3Text.setTextColor(activity.getResources().getColor(R.color.speedtest_text_selected));
		    	topText.setText(R.string.my_network_section_speedtest_upload);
		    	if(VoxDynamicObject.getInstance().getOpco() == 3){

		    		// Uses ukAddress saved by message 484; the reply comes back as message 486.
		    		startUkUploadTest();
		    		SahLog.debug(TAG, "uk upload speed test");

		    	}else{
		    		SahLog.debug(TAG, "mylink upload speed test");
		    		// Here downloadDone is already true, so the polls now read the upload tag.
		    		startTest();
		    	}
		    	progressBar.setProgress(0);
		    	progressBar.clearAnimation();
		    	// The animation ends at 96 after 57600 ms, matching the counter thread's 96 ticks
		    	// of 600 ms each.
		    	progressBar.setProgressWithAnimation(96, 57600);
		    	createCounterThread();
		    	counterThread.start();
		    	break;
		    }
		    // Removes every delayed runnable; sent by the failure paths, cancel and onDestroy.
		    // Messages already queued on the main handler are not affected.
		    case 11:{ // stop all processes
		    	SahLog.debug(TAG, "STOP_ALL_PROCESSES");
		    	if (delayHandler != null){
		    	delayHandler.removeCallbacks(startDownloadRunnable);
		    	delayHandler.removeCallbacks(updateDownloadSpeedRunnable);
		    	delayHandler.removeCallbacks(updateUploadSpeedRunnable);
		    	delayHandler.removeCallbacks(startUploadRunnable);
		    	delayHandler.removeCallbacks(resetRunnable);
		    	}
		    	break;
		    }
			// The server returned the -3 token together with an error block. Same cleanup as the
			// failure path, but the toast shows the extracted server text.
			case 12: {
				SahLog.debug(TAG, "TOKENTESTNOTAVAILABLE ");

				if (spinnerAnimation!= null){
					spinnerAnimation.stop();

				}
				stopDownloadThread();		    	
				resetCounter();
				cancelTimer();
				if (handler != null){
					handler.sendEmptyMessage(11);
				}
				Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
				resetUi();
				break;
			}

			// Reply to requestSpeedTestAddresses. The object is kept in ukAddress for the later
			// upload phase; a missing object is reported as failure 2.
			case 484: {
				SahLog.debug(TAG, "MSG_UK_SETTINGS_GET_STATE_DONE");
				if (msg.obj != null) {
					ukAddress = (VoxClient.UKIPAddress)msg.obj;
					if (ukAddress != null) {
						SahLog.debug(TAG, "MSG_UK_SETTINGS_GET_STATE_DONE returned something");
						String urlDownload =  "";
						if (TextUtils.isEmpty(urlDownload)) {
							Log.w(SahSpeedTestFragmentSwipe.class.getSimpleName(), "Download url is empty!!!!!!!!!!");
						} else {
							String url =  buildDownloadUrl(ukAddress);
							String ppp = getValidInterface(ukAddress);
							String protocol = getProtocol();
							startDownloadTest(url,ppp,protocol);
						}
						
					} else {
						SahLog.error(TAG, "MSG_UK_SETTINGS_GET_STATE_DONE returned null");
						handler.sendEmptyMessage(2);
					}
				} else {
					handler.sendEmptyMessage(2);
				}
				
				break;
			}

			// Reply to startDownloadTest. True moves on to waiting for the test, while false or a
			// missing value is failure 2.
			case 485: {
				SahLog.debug(TAG, "MSG_UK_SPEED_DL_TEST_STARTED");
				if (msg.obj != null) {
					boolean startDLTestResult= (Boolean)msg.obj;
					if (startDLTestResult) {
						SahLog.debug(TAG, "MSG_UK_SPEED_DL_TEST_STARTED returned true start polling");
						startDownloadPolling();
					} else {
						SahLog.error(TAG, "MSG_UK_SPEED_DL_TEST_STARTED returned false");
						handler.sendEmptyMessage(2);
					}
				} else {
					handler.sendEmptyMessage(2);
				}
				break;
			}
			
			// Reply to startUploadTest, handled the same way as 485 but waiting on the upload
			// test.
			case 486: {
				SahLog.debug(TAG, "MSG_UK_SPEED_UL_TEST_STARTED");
				if (msg.obj != null) {
					boolean startULTestResult= (Boolean)msg.obj;
					if (startULTestResult) {
						SahLog.debug(TAG, "MSG_UK_SPEED_UL_TEST_STARTED returned true start polling");
						startUploadPolling();
					} else {
						SahLog.error(TAG, "MSG_UK_SPEED_UL_TEST_STARTED returned false");
						handler.sendEmptyMessage(2);
					}
				} else {
					handler.sendEmptyMessage(2);
				}
				break;
			}
			
			// The download wait finished. True requests the result, which arrives as message 488.
			case 487: {
				SahLog.debug(TAG, "MSG_UK_SPEED_POLLING_DONE");
				if (msg.obj != null) {
					boolean pollingResult= (Boolean)msg.obj;
					if (pollingResult) {
						SahLog.debug(TAG, "MSG_UK_SPEED_POLLING_DONE returned true recover data");
						fetchDownloadResult();
					} else {
						SahLog.error(TAG, "MSG_UK_SPEED_POLLING_DONE error");
						handler.sendEmptyMessage(2);
					}
				} else {
					handler.sendEmptyMessage(2);
				}
				break;
			}
			
			// The upload wait finished. True requests the upload result, which also arrives as
			// message 488.
			case 495: {
				SahLog.debug(TAG, "MSG_UK_SPEED_UL_POLLING_DONE");
				if (msg.obj != null) {
					boolean pollingResult= (Boolean)msg.obj;
					if (pollingResult) {
						SahLog.debug(TAG, "MSG_UK_SPEED_UL_POLLING_DONE returned true recover data");
						fetchUploadResult();
					} else {
						SahLog.error(TAG, "MSG_UK_SPEED_POLLING_DONE error");
						handler.sendEmptyMessage(2);
					}
				} else {
					handler.sendEmptyMessage(2);
				}
				break;
			}
			
			
			// Result for either phase. A result whose isSuccess is true fills downloadSpeed and
			// continues with 3; otherwise it fills uploadSpeed and continues with 4. A negative
			// speed from getSpeed, meaning no usable duration, becomes failure 2.
			case 488: {
				SahLog.debug(TAG, "MSG_UK_SPEED_TEST_RESULT");
				if (msg.obj != null) {
					SahLog.debug(TAG, "MSG_UK_SPEED_TEST_RESULT returned  data");
					VoxClient.SpeedTestResult result= (VoxClient.SpeedTestResult)msg.obj;
					if (result.isSuccess()) {
						SahLog.debug(TAG, "MSG_UK_SPEED_TEST_RESULT download");
						downloadSpeed = getSpeed(result);
						if (downloadSpeed >=0) {
							handler.sendEmptyMessage(3);
						} else {
							handler.sendEmptyMessage(2);
						}
						
					} else {
						SahLog.debug(TAG, "MSG_UK_SPEED_TEST_RESULT upload");
						uploadSpeed = getSpeed(result);
						if (uploadSpeed >=0) {
							handler.sendEmptyMessage(4);
						} else {
							handler.sendEmptyMessage(2);
						}
					}
				} else {
					SahLog.error(TAG, "MSG_UK_SPEED_TEST_RESULT error");
					handler.sendEmptyMessage(2);
				}
				break;
			}

		   }
		   
		  }
		 };
		 /**
		  * Interrupts and drops the counter thread and zeroes the percentage.
		  */
		 private void resetCounter(){
				if (counterThread != null){
			    	counterThread.interrupt();
			    	counterThread = null;
			    }
			    counter = 0;
		 }
		 /**
		  * Interrupts and drops only the current poll thread; the timer may still start a new one
		  * unless cancelTimer is also called, which every caller does.
		  */
		 private void stopDownloadThread(){
			if (pollingThread != null){
		    	pollingThread.interrupt();
		    	pollingThread = null;
		    }
		 }
		 /**
		  * cancel() prevents the pending onFinish, so no further poll threads are started by this
		  * timer.
		  */
		 private void cancelTimer(){
			 if (timer != null){
				 timer.cancel();
			    }
		 }
		@Override
		public void onClick(View v) {
			// Start area and cancel area are the only views registered with this listener.
			switch (v.getId()) {
			case R.id.speedtest_layout:
				// opco 3 is the UK operator
				if(VoxDynamicObject.getInstance().getOpco() == 3){
					loadVoxData();
					SahLog.debug(TAG, "onClick speed test  uk");
				}else{
					SahLog.debug(TAG, "onClick speed test  mylink");
					startSpeedTest();
				}
				break;
			case R.id.cancel_button_layout:
				SahLog.debug(TAG, "onClick cancel_button_layout");
				// Resetting the phase flag makes the next run parse the download tag first.
				downloadDone = false;
				cancelTimer();

				if (handler != null){
					handler.sendEmptyMessage(11);
				}

				// The token thread is only interrupted here, not cleared; its own interrupted
				// check makes it return before reading the body.
				if (downloadThread != null){
			    	downloadThread.interrupt();
			    }
			    
			    stopDownloadThread();
			    resetCounter();

			    if (spinnerAnimation!= null){
			    	spinnerAnimation.stop();
			    	
			    }
				resetUi();
				break;
			}
		}


		 /**
		  * Each runnable only posts a message code, so the step itself runs in handleMessage.
		  * Keeping them as fields lets message 11 remove them. This one posts 9 to start polling.
		  */
		 Runnable startDownloadRunnable = new Runnable() {
			    public void run() {
			    	handler.sendEmptyMessage(9);
			    }
			    
		 };
		 /**
		  * Posts 10 to begin the upload phase.
		  */
		 Runnable startUploadRunnable = new Runnable() {
			    public void run() {
			    	handler.sendEmptyMessage(10);
			    }
			    
		 };
		 /**
		  * Posts 7 to show the upload speed.
		  */
		 Runnable updateUploadSpeedRunnable = new Runnable() {
			    public void run() {
			    	handler.sendEmptyMessage(7);
			    }
			    
		 };
		 /**
		  * Posts 6 to show the download speed.
		  */
		 Runnable updateDownloadSpeedRunnable = new Runnable() {
			    public void run() {
			    	handler.sendEmptyMessage(6);
			    }
			    
		 };
		 /**
		  * Posts 8 for the final reset.
		  */
		 Runnable resetRunnable = new Runnable() {
			    public void run() {
			    	handler.sendEmptyMessage(8);
			    }
			    
		 };
		 
		 /**
		  * Called when the fragment is attached to its activity.
		  */
		 @Override 
		 public void onAttach(Activity activity) {
		 // The stored activity supplies resources, toasts and the preferences object, so the view
		 // code depends on attachment having happened first.
		 this.activity = activity;
		 super.onAttach(activity);
		 }
		 
		 @Override
		  public void onDestroy() {
			 // Stops re-polling and clears pending steps before the fragment goes away, so no
			 // worker result tries to update views afterwards through a chained runnable.
			 if (timer != null){
				    timer.cancel();
			    }
			 if (handler != null){
				    handler.sendEmptyMessage(11);
			    }
			 if (downloadThread != null){
			    	downloadThread.interrupt();
			    	downloadThread = null;
			    }
			    
			    if (pollingThread != null){
			    	pollingThread.interrupt();
			    	pollingThread = null;
			    }
			    resetCounter();
			    super.onDestroy();
		  }
		 
		 /**
		  * Retains the fragment across Activity re-creation.
		  */
		 @Override
		  public void onCreate(Bundle savedInstanceState) {
		  // A retained instance survives activity re-creation, so the threads, timer and handler
		  // keep their state across it.
		  setRetainInstance(true);	
		  // The rate-band table is needed only by the code 3 URL builders.
		  if(VoxDynamicObject.getInstance().getOpco() == 3){
			  initDatFiles();
		  }
		  super.onCreate(savedInstanceState);
		  }
		 
		 @Override
		 public View onCreateView(LayoutInflater inflater, ViewGroup container,
		   Bundle savedInstanceState) {
		  View convertView = inflater.inflate(R.layout.sah_network_speedtest_layout,container, false);
		  SahLog.debug(TAG, "onCreateView");
		  // Preferences provide the directory number and link account for the token request.
		  prefs = new VoxPreferences(activity);

		  bindViews(convertView);
		  bindClickListener();
		  return convertView;
		 }
		/**
		 * The animation is started before the request so the progress runs while VoxClient works;
		 * its reply arrives as message 485.
		 */
		private void startDownloadTest(String link, String pppInterface, String protocol) {
			SahLog.debug(TAG, "startUKspeedTestDL url = "+link +" interface = "+pppInterface+ "protocol "+protocol);
			startUkDownloadAnimation();
			VoxClient.getInstance().startDownloadTest(handler,link, pppInterface, protocol);
			
		}
		
		/**
		 * Forwards to VoxClient; the reply arrives as message 486.
		 */
		private void startUploadTest(String url, String pppInterface, String protocol, int fileLenght) {
			SahLog.debug(TAG, "startUKspeedTestUL: url = "+url +" interface = "+pppInterface+ "protocol "+protocol+ " filelenght = "+fileLenght);
			VoxClient.getInstance().startUploadTest(handler,url,pppInterface,protocol,fileLenght);
		}
		
		/**
		 * VoxClient reports completion through message 487.
		 */
		private void startDownloadPolling() {	
			SahLog.debug(TAG, "startUKSpeedTestPolling");
			VoxClient.getInstance().waitForDownloadTest(handler);
		}
		
		/**
		 * VoxClient reports completion through message 495.
		 */
		private void startUploadPolling() {	
			SahLog.debug(TAG, "startUKSpeedULTestPolling");
			VoxClient.getInstance().waitForUploadTest(handler);
		}
		
		/**
		 * The result arrives as message 488.
		 */
		private void fetchDownloadResult() {
			SahLog.debug(TAG, "getUKSpeedTestResult");
			VoxClient.getInstance().requestDownloadTestResult(handler);
		}
		
		/**
		 * The result also arrives as message 488, where isSuccess decides which speed it fills.
		 */
		private void fetchUploadResult() {
			SahLog.debug(TAG, "getUKULSpeedTestResult");
			VoxClient.getInstance().requestUploadTestResult(handler);
		}
		
		/**
		 * First step of the code 3 path; the reply is message 484.
		 */
		private void loadVoxData(){
			SahLog.debug(TAG, "loadingDataFromVox");
			VoxClient.getInstance().requestSpeedTestAddresses(handler);
		}
		
		/**
		 * Same look as startSpeedTest except that, for code 3, the upload line keeps its "-"
		 * placeholder and the counter is zeroed here as well.
		 */
		private void startUkDownloadAnimation() {
			SahLog.debug(TAG, "startSpeedTestUKAnimation");
			downloadDone = false;
			cancelButtonLayout.setVisibility(View.VISIBLE);
	    	downloadButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.speedtest_download_active));
	    	downloadLine1Text.setTextColor(activity.getResources().getColor(R.color.speedtest_text_selected));
	    	downloadLine2Text.setText(activity.getResources().getString(R.string.my_network_section_speedtest_testing));
	    	downloadLine2Text.setTextColor(activity.getResources().getColor(R.color.speedtest_text_selected));
	    	downloadLine3Text.setTextColor(activity.getResources().getColor(R.color.speedtest_text_selected));
	    	uploadLine1Text.setTextColor(activity.getResources().getColor(R.color.speedtest_text_selected));

			if(VoxDynamicObject.getInstance().getOpco() == 3){
		    	SahLog.debug(TAG, "startSpeedTestUKAnimation reset counter");
				counter = 0;
			}else{
		    	uploadLine2Text.setText(activity.getResources().getString(R.string.my_network_section_speedtest_testing));
		    }
	    	uploadLine2Text.setTextColor(activity.getResources().getColor(R.color.speedtest_text_selected));
	    	uploadLine3Text.setTextColor(activity.getResources().getColor(R.color.speedtest_text_selected));
	    	progressBar.setProgress(0);
	    	progressBar.clearAnimation();
	    	progressBar.setProgressWithAnimation(96, 57600);
	    	// Disabling clicks blocks a second run until a result, reset or failure enables the
	    	// area again.
	    	speedTestLayout.setClickable(false);
	    	topText.setText(R.string.my_network_section_speedtest_download);
	    	createCounterThread();
	    	counterThread.start();
			
		}
		
	 /**
	  * Non-code-3 start. The view order matters less than the thread order at the end.
	  */
	 private void startSpeedTest(){
	    	SahLog.debug(TAG, "startSpeedTest");
	    	downloadDone = false;
	    	cancelButtonLayout.setVisibility(View.VISIBLE);
	    	downloadButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.speedtest_download_active));
	    	downloadLine1Text.setTextColor(activity.getResources().getColor(R.color.speedtest_text_selected));
	    	downloadLine2Text.setText(activity.getResources().getString(R.string.my_network_section_speedtest_testing));
	    	downloadLine2Text.setTextColor(activity.getResources().getColor(R.color.speedtest_text_selected));
	    	downloadLine3Text.setTextColor(activity.getResources().getColor(R.color.speedtest_text_selected));
	    	uploadLine1Text.setTextColor(activity.getResources().getColor(R.color.speedtest_text_selected));
	    	uploadLine2Text.setText(activity.getResources().getString(R.string.my_network_section_speedtest_testing));
	    	uploadLine2Text.setTextColor(activity.getResources().getColor(R.color.speedtest_text_selected));
	    	uploadLine3Text.setTextColor(activity.getResources().getColor(R.color.speedtest_text_selected));
	    	topText.setText(R.string.my_network_section_speedtest_download);
	    	speedTestLayout.setClickable(false);
	    	progressBar.setProgress(0);
	    	progressBar.clearAnimation();
	    	progressBar.setProgressWithAnimation(96, 57600);
	    	createCounterThread();
	    	counterThread.start();
	    	// Creates downloadThread without starting it; calling start() before this line would
	    	// act on a null or old reference.
	    	fetchToken();
	    	downloadThread.start();
	    }
	 
	 /**
	  * Replaces the download line with the measured value to one decimal and fills the ring, while
	  * the upload line stays highlighted for the next phase.
	  */
	 private void showDownloadResultUi() {
		 SahLog.debug(TAG, "setDownloadUi");
		 downloadButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.speedtest_download));
		 downloadLine1Text.setTextColor(activity.getResources().getColor(R.color.speedtest_text));
		 downloadLine2Text.setText(String.format("%.1f", downloadSpeed));
		 downloadLine2Text.setTextColor(activity.getResources().getColor(R.color.speedtest_text_selected));
		 downloadLine3Text.setTextColor(activity.getResources().getColor(R.color.speedtest_text));
	     progressBar.clearAnimation();
		 progressBar.setProgress(100);
		 speedValueText.setText("100%");
	 }
	 /**
	  * Final result screen. The upload value uses two decimals, the cancel button is hidden, and
	  * the start area becomes clickable again.
	  */
	 private void showUploadResultUi() {
		 SahLog.debug(TAG, "setUploadUi");
		 progressBar.clearAnimation();
		 progressBar.setProgress(100);
		 speedValueText.setText("100%");
		 uploadButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.speedtest_upload));
		 uploadLine1Text.setTextColor(activity.getResources().getColor(R.color.speedtest_text));
		 uploadLine2Text.setText(String.format("%.2f", uploadSpeed));
		 uploadLine2Text.setTextColor(activity.getResources().getColor(R.color.speedtest_text_selected));
		 uploadLine3Text.setTextColor(activity.getResources().getColor(R.color.speedtest_text));
		 cancelButtonLayout.setVisibility(View.INVISIBLE);
		 speedTestLayout.setClickable(true);
	 }
	 /**
	  * Full idle state used on failure and cancel. The value lines get "-" for code 3 and their
	  * label strings otherwise, so earlier results are erased.
	  */
	 private void resetUi(){
		 	SahLog.debug(TAG, "resetUi");
			cancelButtonLayout.setVisibility(View.INVISIBLE);
	    	downloadButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.speedtest_download));
	    	speedValueText.setText(activity.getResources().getString(R.string.my_network_section_speedtest_start));
	    	uploadButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.speedtest_upload));

			downloadLine1Text.setTextColor(activity.getResources().getColor(R.color.speedtest_text));
			downloadLine2Text.setTextColor(activity.getResources().getColor(R.color.speedtest_text));
			downloadLine3Text.setTextColor(activity.getResources().getColor(R.color.speedtest_text));
			uploadLine1Text.setTextColor(activity.getResources().getColor(R.color.speedtest_text));
	    	uploadLine2Text.setTextColor(activity.getResources().getColor(R.color.speedtest_text));
	    	uploadLine3Text.setTextColor(activity.getResources().getColor(R.color.speedtest_text));
	    	topText.setText(R.string.my_network_section_speedtest_download);
	    	progressBar.clearAnimation();
	    	progressBar.setProgress(0);
	    	speedTestLayout.setClickable(true);
	    	if(VoxDynamicObject.getInstance().getOpco() == 3){
	    		uploadLine2Text.setText("-");
	    		downloadLine2Text.setText("-");
	    	}else{
	    		downloadLine2Text.setText(activity.getResources().getString(R.string.my_network_section_speedtest_download));
	    		uploadLine2Text.setText(activity.getResources().getString(R.string.my_network_section_speedtest_upload));
	    	}
	    	
	    }
	 /**
	  * Lighter reset after a completed run. The value lines keep their text, and progress and
	  * clickability are left as they are.
	  */
	 private void resetUiForRestart(){
		 	SahLog.debug(TAG, "resetUiForRestart");
		 	cancelButtonLayout.setVisibility(View.INVISIBLE);
	    	downloadButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.speedtest_download));
	    	speedValueText.setText(activity.getResources().getString(R.string.my_network_section_speedtest_start));
	    	uploadButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.speedtest_upload));
			downloadLine1Text.setTextColor(activity.getResources().getColor(R.color.speedtest_text));
			downloadLine2Text.setTextColor(activity.getResources().getColor(R.color.speedtest_text));
			downloadLine3Text.setTextColor(activity.getResources().getColor(R.color.speedtest_text));
			uploadLine1Text.setTextColor(activity.getResources().getColor(R.color.speedtest_text));
	    	uploadLine2Text.setTextColor(activity.getResources().getColor(R.color.speedtest_text));
	    	uploadLine3Text.setTextColor(activity.getResources().getColor(R.color.speedtest_text));
	    	topText.setText(R.string.my_network_section_speedtest_download);
	    	
	    }
	 private void bindClickListener() {
			// The cancel area gets its listener in bindViews, so only the start area is bound
			// here.
			if (speedTestLayout != null)
				speedTestLayout.setOnClickListener(this);		
		}
		/**
		 * Must run before any other method that touches the views, because all view fields are
		 * assigned here.
		 */
		private void bindViews(View convertView) {

			speedTestLayout = (RelativeLayout) convertView.findViewById(R.id.speedtest_layout);
			progressBar = (CircleProgressBar) convertView.findViewById(R.id.speedtestCircularProgressBar);
			progressBar.setColors(activity.getResources().getColor(R.color.vodafone_green), activity.getResources().getColor(R.color.contact_list));
			progressBar.setAlpha(0.15f);
			downloadButton = (ImageView) convertView.findViewById(R.id.download_button);
			uploadButton = (ImageView) convertView.findViewById(R.id.upload_button);
			downloadLine1Text = (SaHTextView) convertView.findViewById(R.id.download_text_line_1);
			downloadLine2Text = (SaHTextView) convertView.findViewById(R.id.download_text_line_2);
			downloadLine3Text = (SaHTextView) convertView.findViewById(R.id.download_text_line_3);
			uploadLine1Text = (SaHTextView) convertView.findViewById(R.id.upload_text_line_1);
			uploadLine2Text = (SaHTextView) convertView.findViewById(R.id.upload_text_line_2);
			uploadLine3Text = (SaHTextView) convertView.findViewById(R.id.upload_text_line_3);
			cancelButtonLayout = (LinearLayout) convertView.findViewById(R.id.cancel_button_layout);
			cancelButtonLayout.setOnClickListener(this);
			speedValueText = (SaHTextView) convertView.findViewById(R.id.speedtest_value);
			topText = (SaHTextView) convertView.findViewById(R.id.toptext_speedtest);
			SaHTextView ukSpeedLabel = (SaHTextView) convertView.findViewById(R.id.test_speed_label_uk);
			// For code 3 the extra label is shown and the value lines start as "-", matching
			// resetUi.
			if(VoxDynamicObject.getInstance().getOpco() == 3){
				ukSpeedLabel.setVisibility(View.VISIBLE);
				uploadLine2Text.setText("-");
	    		downloadLine2Text.setText("-");
	    		SahLog.debug(TAG, "test_speed_label_uk visible");
			}
		}

		@Override
		public boolean isActionButtonEnabled() {
			return false;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			return false;
		}
		
	    @Override
	    public String getTitle() {
	        return getString(R.string.my_network_section_speed_test);
	    }

	    @Override
	    public int getActionBarMenuBtnType() {
	        return 1;
	    }

	    @Override
	    public int getMenuResId() {
	        return 0;
	    }
	    
	    // AES-encrypts the text with the link account (padded to 16 chars) as key, Base64 without the trailing newline
	    private String encrypt(String key) {
	    	byte[] raw = null;
	    	String textEncrypt = "";
	    	try{
	    	// The link account is padded with '0' to at least 16 characters. A longer account is
	    	// passed unchanged, and a key length AES does not accept makes init throw.
	    	SecretKeySpec skey = new SecretKeySpec(padKey(prefs.getLinkAccount(),'0').getBytes(), "AES");
	    	Cipher cipher = Cipher.getInstance("AES");
	    	cipher.init(Cipher.ENCRYPT_MODE, skey);
	    	// The parameter is the plaintext, not the key; getBytes uses the platform default
	    	// charset.
	    	raw = cipher.doFinal(key.getBytes());
	    	textEncrypt = Base64.encodeToString(raw, Base64.DEFAULT);
	    	textEncrypt = textEncrypt.substring(0,textEncrypt.length()-1);
	    	}catch(Exception e){
	    		SahLog.debug(TAG, "AES encryption error");
	    	}
	    	// On any exception the empty string is returned, which urlEncode then passes through
	    	// unchanged.
	    	return textEncrypt;
		}
	    /**
	     * Pads on the right until the length is 16. For example, "12345" gains eleven '0'
	     * characters, while strings of 16 or more are returned as is.
	     */
	    private String padKey(String key, char c){
	    	while(key.length() < 16){
	    		key += c;
	    	}
	    	return key;
	    }
	    
	    /**
	     * Only builds the thread. The caller starts it, and its outcome returns as message 1, 0 or
	     * 12.
	     */
	    private void fetchToken(){
	    	SahLog.debug(TAG, "getToken");
	    	
			downloadThread = new Thread(new Runnable() {
				public void run() {
					
				        String phoneNumber = prefs.getDirectoryNumber();
				        // Only the first character is URL-encoded, for example a leading '+'
				        // becomes "%2B", and the rest is appended raw. A one-character number is
				        // left untouched.
				        if (phoneNumber.length()>1){
				        	phoneNumber = URLEncoder.encode(phoneNumber.substring(0, 1))+phoneNumber.substring(1);
				        }
				        // The encrypted directory number travels as the id parameter; an empty
				        // encryption result is sent as an empty value.
				        String dealID=urlEncode(encrypt(prefs.getDirectoryNumber()));
				        final String downloadURL = "https://speedtest.example/m/portal/speedTestDownload?phone="+phoneNumber+"&id="+dealID+"&mode=async";
				        SahLog.debug(TAG, "Loading "+ downloadURL);
				        DefaultHttpClient httpclient = null;
				        try {
							HttpGet httpget = new HttpGet(downloadURL);
							HttpParams params = new BasicHttpParams();
							params.setParameter("http.useragent", System.getProperty("http.agent"));
							
							
							// Both timeouts apply only to this request.
							HttpConnectionParams.setConnectionTimeout(params, connectTimeoutMs);
							HttpConnectionParams.setSoTimeout(params, connectTimeoutMs);
								httpclient = new DefaultHttpClient(params);
								
								HttpResponse response = httpclient.execute(httpget);
								// The first Set-Cookie header containing the session name wins.
								// The substring runs to the first ';', so a header without ';'
								// throws and ends in the general catch as failure 0.
								Header[] headers = response.getHeaders("Set-Cookie");
								for (Header header :headers) {
								    SahLog.debug(TAG, header.getName());
								    if (header != null && header.getValue().contains("JSESSIONID")){
								    	sessionCookie = header.getValue();
								    	sessionCookie = sessionCookie.substring(sessionCookie.indexOf("JSESSIONID"),sessionCookie.indexOf(";"));
								    	SahLog.debug(TAG, "JSESSIONID received");
								    	break;
								    }
								}
								HttpEntity entity = response.getEntity();

								        // A cancel during the request is seen here, and the thread
								        // returns without sending any message.
								        if (Thread.interrupted()){
								        	return;
								        }

								        
								        String htmlPageOut = EntityUtils.toString(entity,"UTF-8");
								        SahLog.debug(TAG, "response Token: "+ htmlPageOut);
								        
								        if (!TextUtils.isEmpty(htmlPageOut)){
									        // For a body containing token">abc<, start is the tag
									        // index plus 7 and end is the next '<', giving "abc".
									        // A missing tag gives -1 + 7 = 6, and a tag at index 0
									        // gives 7; neither passes the greater-than-7 check, so
									        // both send 0.
									        int startDownload = htmlPageOut.indexOf("token\">");
									        startDownload = startDownload+"token\">".length();
									        if (startDownload > "token\">".length()){
									        	int endDownload = htmlPageOut.indexOf("<", startDownload);
									        	token = htmlPageOut.substring(startDownload, endDownload);
									        	// -1 and -3 are excluded. -3 takes the error-text
									        	// branch, while -1, an empty value or anything
									        	// failing the tag check sends 0.
									        	if (!TextUtils.isEmpty(token) && !token.equalsIgnoreCase("-1") && !token.equalsIgnoreCase("-3")){
									        		SahLog.debug(TAG, "token: "+ token);
									        		handler.sendEmptyMessage(1);
									        	} else if (token.equalsIgnoreCase("-3")){
									        		// Takes the text between the first error div and its
									        		// closing tag; fromHtml strips markup and entities.
									        		// A missing div throws and is caught as failure 0.
									        		errorMessage = htmlPageOut.split("<div id=\"error\">")[1].split("</div>")[0];
									        		errorMessage = Html.fromHtml(errorMessage).toString();
									        		handler.sendEmptyMessage(12);
									        		
									        	} 
									        	
									        	else {
									        		handler.sendEmptyMessage(0);
									        	}
									        }else{
									        	handler.sendEmptyMessage(0);
									        }
									        
									       
								           
								        } else {
								        	handler.sendEmptyMessage(0);
								        }
								        
								        
								        
							
								
				        } catch (ConnectTimeoutException e) {
				        	handler.sendEmptyMessage(0);
				        }catch (IllegalArgumentException ile){
				        	handler.sendEmptyMessage(0);
				        	
				        }catch (ClientProtocolException cpe){
				        	handler.sendEmptyMessage(0);
				        }catch (IOException ioe){
				        	handler.sendEmptyMessage(0);
				        }catch(Exception e) {
			    			 handler.sendEmptyMessage(0);
			    		 } finally {
			    			 // The client is created per request and shut down here on every path.
			    			 if (httpclient != null){
			    				 httpclient.getConnectionManager().shutdown();
			    			 }
			    		 }
			    		
			    	
				}
			});
	    }
		
		/**
		 * Null, empty and one-character strings are returned unchanged. If encoding throws, the
		 * original string is returned.
		 */
		private String urlEncode(String url){
        	
        	if (!TextUtils.isEmpty(url) && url.length()>1){
				try {
					url = URLEncoder.encode(url, "UTF-8");
					SahLog.debug(TAG, url);
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}

    		
        	
        	return url;
        }
		
		/**
		 * Entered from message 10 for code 3. It depends on ukAddress from message 484 and reports
		 * through message 486.
		 */
		private void startUkUploadTest() {


			SahLog.debug(TAG, "startUKULtest");
			String urlUpload =  "";
			if (TextUtils.isEmpty(urlUpload)) {
				Log.w(SahSpeedTestFragmentSwipe.class.getSimpleName(), "UPLOAD url is empty!!!!!!!!!!");
			} else {
				String url =  buildUploadUrl(ukAddress);
				String ppp = getValidInterface(ukAddress);
				String protocol = getProtocol();
				int filelength = getDownloadFileLength(ukAddress); // here file length to be used in the get depends on the bitstream rate
				startUploadTest(url,ppp,protocol,filelength);
			}
			
		}
		
		
		/**
		 * Polls once at once. The timer then fires every 15 s, and its onFinish polls again and
		 * restarts itself, so polling repeats until cancelTimer runs.
		 */
		private void startTest(){
			startPolling();
			timer = new CountDownTimer(pollIntervalMs, pollIntervalMs) {

				@Override
				public void onFinish() {
					startPolling();
					start();
				}

				@Override
				public void onTick(long millisUntilFinished) {

				}
			};

			if (timer != null){
				timer.start();
			}
			
		}
			
		
		/**
		 * Starts one GET whose response decides between no message (value still -2), success 3 or
		 * 4, and failure 2.
		 */
		private void startPolling(){
	    	SahLog.debug(TAG, "startPolling");

	    	// A previous poll thread is interrupted and dropped so that its late response is
	    	// discarded by the interrupted check.
	    	if (pollingThread != null){
	    		if (!pollingThread.isInterrupted()){
	    			pollingThread.interrupt();
	    			pollingThread = null;

	    		}
	    	}
		pollingThread = new Thread(new Runnable() {
				public void run() {
					
					
			        // Token and cookie are read at thread run time, so each poll uses the latest
			        // values.
			        final String url = "https://speedtest.example/m/portal/speedTestUpload?token="+ token+"&mode=async";
			        SahLog.debug(TAG, "Loading "+ url);
			        DefaultHttpClient httpclient = null;
			        try {
						HttpGet httpget = new HttpGet(url);
						HttpParams params = new BasicHttpParams();
						params.setParameter("http.useragent", System.getProperty("http.agent"));
						
						httpclient = new DefaultHttpClient(params);
						httpget.addHeader("Cookie", sessionCookie);
						
						HttpResponse response = httpclient.execute(httpget);
						HttpEntity entity = response.getEntity();

					        
								// A poll interrupted by a newer poll or by a stop returns here
								// without reporting.
								if (Thread.interrupted()){
						        	return;
						        }
					
						        final String htmlPageOut = EntityUtils.toString(entity,"UTF-8");
						        SahLog.debug(TAG, "response: "+ htmlPageOut);
						        
						        if (!TextUtils.isEmpty(htmlPageOut)){
						        	// The phase flag decides which tag this response is searched
						        	// for.
						        	if (!downloadDone){
							        	// The tag is 15 characters long. A missing tag gives -1 +
							        	// 15 = 14, which fails the greater-than-15 check and sends
							        	// 2.
							        	int startDownload = htmlPageOut.indexOf("speeddownload\">");
								        startDownload = startDownload+"speeddownload\">".length();
								        if (startDownload > "speeddownload\">".length()){
								        	int endDownload= htmlPageOut.indexOf("<", startDownload);
								        	downloadSpeedRaw = htmlPageOut.substring(startDownload, endDownload);
								        	// A value of -2 sends nothing, so the test simply
								        	// waits for the next timer poll. An empty value
								        	// reaches parseFloat, throws, and fails with 2.
								        	if (TextUtils.isEmpty(downloadSpeedRaw) || !downloadSpeedRaw.equalsIgnoreCase("-2") ){
										        try{
										        	// Divided by 1024, so for example 20480 becomes
										        	// 20.0.
										        	downloadSpeed = Float.parseFloat(downloadSpeedRaw)/1024;

											        SahLog.debug(TAG, "speeddownload: "+ downloadSpeed);
										        }catch(Exception e){
										        	e.printStackTrace();
										        	handler.sendEmptyMessage(2);
										        	return;
										        }
									        
									        if (downloadSpeed >= 0){
									        	// Set before message 3 so that any later poll reads
									        	// the upload tag instead.
									        	downloadDone = true;
									        	handler.sendEmptyMessage(3);
									        	
									        	
									        }else{
									        	handler.sendEmptyMessage(2);
									        }
								        	}
									       
								        	
								        }else{
								        	handler.sendEmptyMessage(2);
								        }
							        	
						        	} else {
						        		
							        	// The tag is 13 characters long; a missing tag gives 12,
							        	// fails the greater-than-13 check and sends 2.
							        	int startUpload = htmlPageOut.indexOf("speedupload\">");
								        startUpload = startUpload+"speedupload\">".length();
								        if (startUpload > "speedupload\">".length()){
								        	int endUpload= htmlPageOut.indexOf("<", startUpload);
								        	uploadSpeedRaw = htmlPageOut.substring(startUpload, endUpload);
								        	if (TextUtils.isEmpty(uploadSpeedRaw) ||!uploadSpeedRaw.equalsIgnoreCase("-2")){
										        try{
										        	// Same scaling as download, so 5120 becomes 5.0.
										        	uploadSpeed = Float.parseFloat(uploadSpeedRaw)/1024;

											        SahLog.debug(TAG, "speedupload: "+ uploadSpeed);
										        }catch(Exception e){
										        	e.printStackTrace();
										        	handler.sendEmptyMessage(2);
										        	return;
										        }
									        
									        
									        if (uploadSpeed >=0){
									        	handler.sendEmptyMessage(4);
									        	
									        }else{
									        	handler.sendEmptyMessage(2);
									        }
								        }
									       
								        	
								        }else{
								        	handler.sendEmptyMessage(2);
								        }
							        
							        
						        	}
						        	
						        	
						        }else{
						        	handler.sendEmptyMessage(2);
						        }
			        } catch (ConnectTimeoutException e) {
			        	handler.sendEmptyMessage(2);
			        }catch (IllegalArgumentException ile){
			        	handler.sendEmptyMessage(2);
			        	
			        }catch (ClientProtocolException cpe){
			        	handler.sendEmptyMessage(2);
			        }catch (IOException ioe){
			        	handler.sendEmptyMessage(2);
			        }catch(Exception e) {
		    			 handler.sendEmptyMessage(2);
		    		 } finally {
		    			 if (httpclient != null){
		    				 httpclient.getConnectionManager().shutdown();
		    			 }
		    		 }
					
				}

				
				
			});
			pollingThread.start();
		}
		
		/**
		 * Only creates the thread. Ninety-six ticks 600 ms apart take 57.6 s, the same length as
		 * the ring animation.
		 */
		private void createCounterThread(){
			counterThread = new Thread(new Runnable() {
				public void run() {
					counter = 0;
					for (int i=0; i< 96; i++){
						SahLog.debug(TAG, "counter = "+ i);
						// interrupted() clears the flag. An interrupt seen here skips that single
						// tick, while an interrupt during sleep ends the loop.
						if (!Thread.interrupted()){
							handler.sendEmptyMessage(5);
							try {
								Thread.sleep(600);
							} catch (InterruptedException e) {
								e.printStackTrace();
								return;
							}
						}
					}
					
					
				}
			});
		}
		private String getValidInterface(VoxClient.UKIPAddress ukAddress) {
			SahLog.debug(TAG, "getValidInterface");
			String interfaceName = null;
			if (ukAddress.getIpAddress() != null && ukAddress.getIpAddress().compareTo("0.0.0.0") != 0) {
				interfaceName = ukAddress.getIpAddress();
			} else if (ukAddress.getPppAdslAddress() != null && ukAddress.getPppAdslAddress().compareTo("0.0.0.0") != 0) {
				interfaceName = ukAddress.getSpeedPPPADSLTestInterface();
			} else if (ukAddress.getPppVdslAddress() != null && ukAddress.getPppVdslAddress().compareTo("0.0.0.0") != 0){
				interfaceName = ukAddress.getSpeedPPPVDSLTestInterface();
		    } else {
		    	SahLog.error(TAG, "getValidInterface: interface not found");
		    	
		    } 
			return interfaceName;
		}
	
		/**
		 * Maps an upstream rate to a size. For example, 1000 gives 340000, 3000 gives 3170304 and
		 * 8000 gives 10485760, while zero or a negative rate gives 0.
		 */
		private int getUploadFileLength(int bitrate){
			SahLog.debug(TAG, "getFileLenght for upload");
			int fileLenght=0;
			if(bitrate > 0 && bitrate < 2048){
				fileLenght = 340000;
			}else if(bitrate >= 2048 && bitrate < 5120){
				fileLenght = 3170304;
			}else if(bitrate >= 5120){
				fileLenght = 10485760;
			}
			return fileLenght;
		}
		
		/**
		 * Uses the same interface order as getValidInterface. Only the PPP cases derive a size
		 * from their upstream rate; the direct IP case and the no-interface case return 0.
		 */
		private int getDownloadFileLength(VoxClient.UKIPAddress ukAddress) {
			SahLog.debug(TAG, "getFileLenght for download");
			int fileLenght=0;
			if (ukAddress.getIpAddress() != null && ukAddress.getIpAddress().compareTo("0.0.0.0") != 0) {
				SahLog.debug(TAG, "prepareDownloadURL IP interface = " + ukAddress.getIpAddress());
			} else if (ukAddress.getPppAdslAddress() != null && ukAddress.getPppAdslAddress().compareTo("0.0.0.0") != 0) {
				SahLog.debug(TAG, "prepareDownloadURL PPP aDSL interface = " + ukAddress.getPppAdslAddress());
				fileLenght = getUploadFileLength(ukAddress.getPppADSLUpstreamRate());
			} else if (ukAddress.getPppVdslAddress() != null && ukAddress.getPppVdslAddress().compareTo("0.0.0.0") != 0){
					SahLog.debug(TAG, "prepareDownloadURL PPP VDSL interface = " + ukAddress.getPppVdslAddress());
					fileLenght = getUploadFileLength(ukAddress.getPppVDSLUpstreamRate());
		    } else {
		    	SahLog.error(TAG, "prepareDownloadURL: interface not found");
		    } 
			return fileLenght;
		}
		
		/**
		 * The protocol passed to every VoxClient test request.
		 */
		private String getProtocol() {
			SahLog.debug(TAG, "getProtocol");
			return "FTP";
		}
		
		private String buildUploadUrl(VoxClient.UKIPAddress ukAddress) {
			SahLog.debug(TAG, "prepareUploadURL");
			String downloadURL = null;
			String datAlias = null;
			// The file band comes from the downstream rate of the first usable interface in the
			// same order as getValidInterface; null remains when no interface qualifies.
			if (ukAddress.getIpAddress() != null && ukAddress.getIpAddress().compareTo("0.0.0.0") != 0) {
				SahLog.debug(TAG, "prepareDownloadURL IP interface = " + ukAddress.getIpAddress());
				datAlias = getDatFileName(ukAddress.getIpdDownstreamRate()); // here the file to be used is based on download bitstream rate
			} else if (ukAddress.getPppAdslAddress() != null && ukAddress.getPppAdslAddress().compareTo("0.0.0.0") != 0) {
				SahLog.debug(TAG, "prepareDownloadURL PPP aDSL interface = " + ukAddress.getPppAdslAddress());
				datAlias = getDatFileName(ukAddress.getPppADSLDownstreamRate());
			} else if (ukAddress.getPppVdslAddress() != null && ukAddress.getPppVdslAddress().compareTo("0.0.0.0") != 0){
					SahLog.debug(TAG, "prepareDownloadURL PPP VDSL interface = " + ukAddress.getPppVdslAddress());
					datAlias = getDatFileName(ukAddress.getPppVDSLDownstreamRate());
		    } else {
		    	SahLog.error(TAG, "prepareDownloadURL: interface not found");
		    	
		    } 
			if (datAlias != null){
				downloadURL = "";
			}
			
			return downloadURL;
		}
		
		private String buildDownloadUrl(VoxClient.UKIPAddress ukAddress) {
			SahLog.debug(TAG, "prepareDownloadURL");
			
			String downloadURL = null;
			String datAlias = null;
			// Chooses the file band from the downstream rate of the first usable interface. The
			// result stays null when no interface qualifies or no band matches.
			if (ukAddress.getIpAddress() != null && ukAddress.getIpAddress().compareTo("0.0.0.0") != 0) {
				SahLog.debug(TAG, "prepareDownloadURL IP interface = " + ukAddress.getIpAddress());
				datAlias = getDatFileName(ukAddress.getIpdDownstreamRate()); // here the file to be used is based on download bitstream rate
			} else if (ukAddress.getPppAdslAddress() != null && ukAddress.getPppAdslAddress().compareTo("0.0.0.0") != 0) {
				SahLog.debug(TAG, "prepareDownloadURL PPP aDSL interface = " + ukAddress.getPppAdslAddress());
				datAlias = getDatFileName(ukAddress.getPppADSLDownstreamRate());
			} else if (ukAddress.getPppVdslAddress() != null && ukAddress.getPppVdslAddress().compareTo("0.0.0.0") != 0){
					SahLog.debug(TAG, "prepareDownloadURL PPP VDSL interface = " + ukAddress.getPppVdslAddress());
					datAlias = getDatFileName(ukAddress.getPppVDSLDownstreamRate());
		    } else {
		    	SahLog.error(TAG, "prepareDownloadURL: interface not found");
		    	
		    } 
			if (datAlias != null){
				downloadURL = "" + datAlias;
			}
			
			return downloadURL;
		}
		
		
		
		/**
		 * Bytes become megabits per second. For example, 31457280 bytes in 10 s gives 251658240
		 * bits, divided by 1048576 gives 240, then 24. A duration of 0 or less returns -1, which
		 * message 488 treats as failure.
		 */
		private float getSpeed(VoxClient.SpeedTestResult speedTestResult) {
			SahLog.debug(TAG, "getSpeed");

			long durationInSeconds = getTestDuration(speedTestResult);
			if (durationInSeconds <= 0) {
				return -1;
			}

			float speedValueInMbps = ((speedTestResult.getTotalBytesRecv() * 8) / 1024 / 1024) / durationInSeconds;

			return speedValueInMbps;
		}

		/**
		 * Seconds between the two result timestamps, truncated by long division: a 10.5 s gap
		 * gives 10. A parse failure, including a null date from parseDate, is caught and returns
		 * 0.
		 */
		private long getTestDuration(VoxClient.SpeedTestResult speedTestResult) {
			SahLog.debug(TAG, "getTestTimeDuration");
			
			long durationInMillis = 0;
			long duration = 0;
			try {
				Date requestTime = parseDate(speedTestResult.getBomTime());
				Date statusTime = parseDate(speedTestResult.getEOMTime());
				durationInMillis = (statusTime.getTime() - requestTime.getTime()) / 1000;
                duration = durationInMillis;
                
			} catch (Exception e) {
				SahLog.error(TAG, "getTestTimeDuration exception e : " + e.getMessage());
				
			}
			return duration;
		}
		
		
		
		/**
		 * Parses the first 23 characters with the shared pattern, dropping anything after the
		 * milliseconds. A ParseException returns null; a string shorter than 23 characters throws,
		 * and the caller catches that.
		 */
		public static Date parseDate(String date) { 
			SahLog.debug(TAG, "getDate");
			try {
				return dateFormat.parse(date.substring(0,23));  
			} catch (ParseException e) {
				SahLog.error(TAG, "getDate:parse exception e : " + e.getMessage());
				e.printStackTrace();
			} 
			return null;
		}
		
		/**
		 * Returns the file of the first band containing the rate, or null when none does. For
		 * example, 2500 lies in 2048 to 3071 and selects DL_3MB.dat.
		 */
		private String getDatFileName(int streamBitRate){
			SahLog.debug(TAG, "getDATFileByStreamRate");
			String datFileName = null;
			for (StreamRateFile streamFile : streamFiles) {
				if (streamFile.matchesRate(streamBitRate)) {
					datFileName = streamFile.getFileName();
					return datFileName;
				}
			}
			SahLog.error(TAG, "getDATFileByStreamRate: file not found for stream rate ="+streamBitRate);
			return null;
			
		}
		
		/**
		 * One rate band and the file name chosen for it.
		 */
		private class StreamRateFile {
			int minRate;
			int maxRate;
			String fileName;
			
			public StreamRateFile(int minRate, int maxRate, String fileName) {
				this.minRate = minRate;
				this.maxRate = maxRate;
				this.fileName = fileName;
			}
			
			public boolean matchesRate(int rate) {
				// Half-open band, so a rate equal to maxRate belongs to the next band: 1024
				// matches the second band, not the first.
				return (rate >= minRate && rate < maxRate);
			}
			
			public String getFileName() {
				return fileName;
			}
		}
		
		/**
		 * Builds nineteen contiguous bands of width 1024 covering rates 0 to 19455. Rates below 0
		 * or at 19456 and above match no band.
		 */
		private void initDatFiles() {
			download1MbFile = new StreamRateFile(0,1024,"DL_1MB.dat");
			download2MbFile = new StreamRateFile(1024,2048,"DL_2MB.dat");
			download3MbFile = new StreamRateFile(2048,3072,"DL_3MB.dat");
			download4MbFile = new StreamRateFile(3072,4096,"DL_4MB.dat");
			download5MbFile = new StreamRateFile(4096,5120,"DL_5MB.dat");
			download6MbFile = new StreamRateFile(5120,6144,"DL_6MB.dat");
			download7MbFile = new StreamRateFile(6144,7168,"DL_7MB.dat");
			download8MbFile = new StreamRateFile(7168,8192,"DL_8MB.dat");
			download9MbFile = new StreamRateFile(8192,9216,"DL_9MB.dat");
			download10MbFile = new StreamRateFile(9216,10240,"DL_10MB.dat");
			download11MbFile = new StreamRateFile(10240,11264,"DL_11MB.dat");
			download12MbFile = new StreamRateFile(11264,12288,"DL_12MB.dat");
			download13MbFile = new StreamRateFile(12288,13312,"DL_13MB.dat");
			download14MbFile = new StreamRateFile(13312,14336,"DL_14MB.dat");
			download15MbFile = new StreamRateFile(14336,15360,"DL_15MB.dat");
			download16MbFile = new StreamRateFile(15360,16384,"DL_16MB.dat");
			download17MbFile = new StreamRateFile(16384,17408,"DL_17MB.dat");
			download18MbFile = new StreamRateFile(17408,18432,"DL_18MB.dat");
			download19MbFile = new StreamRateFile(18432,19456,"DL_19MB.dat");
			// Starts with capacity 0 and grows as the bands are added in ascending order, the
			// order getDatFileName relies on.
			streamFiles = new ArrayList<StreamRateFile>(0);
			streamFiles.add(download1MbFile);
			streamFiles.add(download2MbFile);
			streamFiles.add(download3MbFile);
			streamFiles.add(download4MbFile);
			streamFiles.add(download5MbFile);
			streamFiles.add(download6MbFile);
			streamFiles.add(download7MbFile);
			streamFiles.add(download8MbFile);
			streamFiles.add(download9MbFile);
			streamFiles.add(download10MbFile);
			streamFiles.add(download11MbFile);
			streamFiles.add(download12MbFile);
			streamFiles.add(download13MbFile);
			streamFiles.add(download14MbFile);
			streamFiles.add(download15MbFile);
			streamFiles.add(download16MbFile);
			streamFiles.add(download17MbFile);
			streamFiles.add(download18MbFile);
			streamFiles.add(download19MbFile);
		}

}
