/*
 * Runs a Wi-Fi channel analyzer screen with six view states, which setViewState switches and
 * records in pageShown. The channel test registers for system scan results and feeds them through
 * onScanResultsReady into bandScanner until it has enough scans. finishChannelTest then computes
 * per-channel qualities and a suggested channel per band and pushes them to the band pager pages,
 * labels and toasts. In parallel, a background thread streams UDP packets and samples transmit
 * byte counters; pairs of samples are averaged onto a 20-point line chart on the UI thread, and
 * their average can make computeSuggestedChannel keep the current channel. Remote requests through
 * VoxClient report back on messageHandler, and each one is paired with a counted progress dialog.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.CirclePageIndicator;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.communication.BaseThread;
import eu.jalvirix.cordless.models.SahDeviceInfo;
import eu.jalvirix.cordless.models.SahWifiBands;
import eu.jalvirix.cordless.models.SahWifiChannel;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.ConnectionUtility;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.utils.charting.charts.LineChart;
import eu.jalvirix.cordless.utils.charting.components.XAxis;
import eu.jalvirix.cordless.utils.charting.components.YAxis;
import eu.jalvirix.cordless.utils.charting.data.Entry;
import eu.jalvirix.cordless.utils.charting.data.LineData;
import eu.jalvirix.cordless.utils.charting.data.LineDataSet;
import eu.jalvirix.cordless.utils.charting.utils.Highlight;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.widgets.CircleProgressBar;
import eu.jalvirix.cordless.widgets.ResizeViewPager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Wi-Fi analyzer section: runs the channel test, shows the suggested channel,
 * a real-time upload speed chart and the interferences of nearby access points.
 */
public class SahWifiAnalyzerFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, SahCustomFragmentDialogSwipe.OnCustomDialogGeneralListener {

	/**
	 * messageHandler switches on these msg.what codes. When voxClient is null, the request methods
	 * post the same code themselves, so the reply handling and the dialog count still run.
	 */
	private static final int MESSAGE_COMMAND_DEVICE_LIST_2  = 444;
	private static final int MESSAGE_COMMAND_STATUS_2		= 424;
	private static final int MESSAGE_COMMAND_RANGE_SEARCH_2	= 420;
	private static final int MESSAGE_COMMAND_ANALYSIS_2		= 475;

	private FragmentActivity 			hostActivity;
	
	/**
	 * Being static, one dialog reference is shared by every instance of this fragment in the
	 * process. showProgressDialog creates it only while it is null, and dismissProgressDialog
	 * clears it once the pending count reaches zero.
	 */
	private static SahFragmentProgressDialogSwipe	progressDialog;
	/**
	 * Holds either a number text from 0 to 100 while a test runs, or the completion text set by
	 * showPercResult. onResume tells the two apart by trying Integer.parseInt on it.
	 */
	private String 					percValue		= "0";

	//command
	private BaseThread				devicesThread 					= null;
	/**
	 * Each reference holds the request that is still waiting for its reply code. messageHandler
	 * clears it when the reply arrives, and onDestroy stops any that is still set.
	 */
	private BaseThread				channelChangeThread				= null;
	private BaseThread				analysisThread					= null;
	private BaseThread 				statusThread					= null;

	
	//channel section
	private LinearLayout 			detailsChannelsLayout;
	private TextView 				detailsChannelChangeButton;
	private TextView 				detailsChannelSuggestedText;
	private TextView 				detailsChannelCurrentLabel;
	private TextView 				detailsChannelCurrentText;
	private Toast					channelToast;
	private Toast					channelSummaryToast;
	
	private ViewPager 				channelsViewPager;
	private CirclePageIndicator		channelsIndicator;
	
	//interference section
	private ScrollView 				detailsScrollView;
	private ResizeViewPager			interferencesViewPager;
	private CirclePageIndicator		interferencesIndicator;
	
	/**
	 * Built once by setBandResultAdapter and setInterferenceAdapter and posted to messageHandler.
	 * onActivityCreated posts them again, so an adapter set before the activity was ready is still
	 * attached.
	 */
	private Runnable				setBandAdapterTask;
	private Runnable				setInterferenceAdapterTask;
	
	
	/**
	 * Counts the real speed samples still to accept before a speed test started away from the
	 * speed page stops itself; it is reset to 5.
	 */
	private int 					pointDownCounter 	= 0;

	/**
	 * A value of -1 means the box reports no channel on that band. currentBand is 0 for 2.4 GHz, 1
	 * for 5 GHz and -1 when unknown, and currentChannel is channel2G or channel5G to match.
	 */
	private int 					channel2G;
	private int 					channel5G;
	private int 					currentChannel;
	private int 					currentBand;
	/**
	 * Set to 0 by loadWifiSettings until computeSuggestedChannel writes them. updateChannelResults
	 * and updateChannelLabels treat -1 as "no best channel found".
	 */
	private int 					suggestedChannel2G;
	private int 					suggestedChannel5G;
	private String					ssid;
	private DatagramSocket 			udpSocket;
	private DatagramPacket 			udpPacket;
	private List					channelScanLists2G[];
	private List					channelScanLists5G[];
	/**
	 * Both quality arrays are replaced by computeChannelQualities, and computeSuggestedChannel
	 * raises the chosen entry to bestQuality. The band result pages receive them through
	 * showBandData.
	 */
	private Float 					channelQuality2G[];
	private Float					channelLoad2G[];
	private Float 					channelQuality5G[];
	private Float					channelLoad5G[];
	/**
	 * bandScanner gathers the scans for the channel test. interferenceScanner is a separate
	 * instance for the interference page, seeded from bandScanner's access point lists in
	 * showInterferenceView.
	 */
	private SahWifiBands			bandScanner;
	private SahDeviceInfo			deviceInfo;
	
	private SahWifiBands			interferenceScanner;
	private VoxClient				voxClient;
	private ScanResultsReceiver 	scanResultsReceiver;
	/**
	 * Both start at -1, meaning not yet measured; startWifiScan measures the scan interval once
	 * from the first two scans.
	 */
	private long 					lastScanTime;
	private int						scanIntervalMillis;
	private Timer					scanTimer;
	/**
	 * Holds one rank per 2.4 GHz channel index. computeSuggestedChannel reads it only to break
	 * ties between channels at the best quality, and the lowest rank wins.
	 */
	private static final int 		channelPriority2G[] 	= { 2, 6, 10, 13, 8, 3, 7, 12, 11, 9, 5, 4, 1 };
	public static final int 		channelPriority5G[] 	= { 1, 2, 3, 4 };

	private View					rootView;
	private LinearLayout 			introLayout;
	private RelativeLayout 			introTestingLayout;
	private TextView				testButtonText;
	private LinearLayout	 		testBottomLayout;
	private TextView	 			speedDetailsButton;
	private TextView 				interferencesDetailsButton;
	private LinearLayout 			testChannelsDetailsButton;
	private LinearLayout 			testStateLayout;
	private TextView 				testChannelText;
	private TextView 				testChannelSuggested;
	private ImageView				testChannelIcon;
	private TextView 				valueProgressText;
	private TextView 				percProgressText;
	private CircleProgressBar		testProgressBar;
	private RelativeLayout			testProgressLayout;
	private LinearLayout 			testButton;
	private LinearLayout 			detailsSpeedLayout;
	private LinearLayout 			detailsSpeedButton;
	private TextView 				detailsSpeedButtonText;
	private LineChart 				speedChart;
	
	/**
	 * Bundle keys written by onSaveInstanceState and read back by restoreState.
	 */
	private static final String		IS_MAIN_TEST_RUNNING_TAG 			= "IS_MAIN_TEST_RUNNING_TAG";
	private static final String		IS_SPEED_TEST_RUNNING_TAG			= "IS_SPEED_TEST_RUNNING_TAG";
	private static final String		PAGE_SHOWN_TAG						= "PAGE_SHOWN_TAG";
	private static final String		BAND_SHOWN_TAG						= "BAND_SHOWN_TAG";
	private static final String		REAL_TIME_CHART_DATA_TAG			= "REAL_TIME_CHART_DATA_TAG";
	private static final String		POINT_DOWN_COUNTER_TAG				= "POINT_DOWN_COUNTER_TAG";
	private static final String		PERC_VALUE_DIALOG_TAG				= "PERC_VALUE_DIALOG_TAG";

	private LocalBroadcastManager 		localBroadcastManager;
	private WifiManager 				wifiManager;

	/**
	 * mainTestRunning is true from a test button start until finishChannelTest or a stop.
	 * pageShown is the view state from 0 to 5, and bandShown is the pager page, 0 or 1.
	 */
	private boolean 					mainTestRunning;
	private boolean 					speedTestRunning;
	private int 						pageShown;
	private int 						bandShown;
	
	/**
	 * Registered with LocalBroadcastManager in onResume and removed in onPause. The boolean extra
	 * tells interferencesViewPager to ask its parents not to intercept touch events, so a gesture
	 * inside a page stays with that page.
	 */
	private BroadcastReceiver 			interceptReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("INTERCEPT_ACTION_INTENT")) {
				// Get intent extras
				boolean intercept = intent.getBooleanExtra("INTERCEPT_ACTION_EXTRA", false);
				interferencesViewPager.requestDisallowInterceptTouchEvent(intercept);
			}
		}
	};

	/**
	 * Counts showProgressDialog calls not yet matched by dismissProgressDialog. The shared dialog
	 * is dismissed only when this reaches zero.
	 */
	private int 				pendingDialogs = 0;
	
	private WifiBandResultPagerAdapter bandResultAdapter = null;
	private WifiInterferencePagerAdapter interferenceAdapter = null;
	/**
	 * Stays false until onActivityCreated or onResume. Until then, the adapter setters store their
	 * task without posting it.
	 */
	private boolean						pagesReady = false;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so each
	 * case touches views directly on that thread.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_COMMAND_STATUS_2:
					statusThread = null;
					dismissProgressDialog();
					break;

				case MESSAGE_COMMAND_DEVICE_LIST_2:
					SahLog.debug("SahWifiAnalyzerFragment","received network hosts...");
					devicesThread = null;
					dismissProgressDialog();
					if(CordlessApplication.getInstance().getMyWifiBand() == null)
						Toast.makeText(hostActivity, getString(R.string.wifi_section_channel_no_band), Toast.LENGTH_LONG).show();
					break;

				// This reply follows a channel change. The view returns to the intro state and two
				// dialogs are counted, one for the device list and one for the status request, and
				// each reply dismisses one. The speed test restarts without changing its button
				// label.
				case MESSAGE_COMMAND_RANGE_SEARCH_2:
					channelChangeThread = null;
					dismissProgressDialog();
					setViewState(0);
					showProgressDialog(true);
					requestDeviceList();
					showProgressDialog(true);
					requestStatusUpdate();
					startSpeedTest(false);
					break;

				case MESSAGE_COMMAND_ANALYSIS_2:
					analysisThread = null;
					dismissProgressDialog();
					break;

				default:
					break;
			}
		}
	};
	
	/**
	 * Registered for SCAN_RESULTS_AVAILABLE_ACTION during the channel test and while the
	 * interference page is shown; it only forwards to onScanResultsReady.
	 */
	private class ScanResultsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			onScanResultsReady();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity 				= (FragmentActivity) activity;
	}
	
	/**
	 * Copies the newest 20 chart values, oldest first. When i is 19, the entry at entryCount-20
	 * goes to slot 0; when i is 0, the newest goes to slot 19. With 25 entries, x-indexes 5 to 24
	 * are saved. bandScanner writes its own state into the same bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Float realChartData[] = new Float[20];
		int entryCount = speedChart.getData().getDataSets().get(0).getEntryCount();
		for(int i = 19; i >= 0 ; i--) {
			Entry e = speedChart.getData().getDataSets().get(0).getEntryForXIndex(entryCount - 1 - i);
			realChartData[19 - i] = e.getVal();
		}
		
		outState.putBoolean(IS_MAIN_TEST_RUNNING_TAG, mainTestRunning);
		outState.putBoolean(IS_SPEED_TEST_RUNNING_TAG, speedTestRunning);
		outState.putInt(PAGE_SHOWN_TAG, pageShown);
		outState.putInt(BAND_SHOWN_TAG, bandShown);
		outState.putSerializable(REAL_TIME_CHART_DATA_TAG, realChartData);
		outState.putInt(POINT_DOWN_COUNTER_TAG, pointDownCounter);
		outState.putString(PERC_VALUE_DIALOG_TAG, percValue);
		outState.putFloat(AVERAGE_THROUGHPUT_TAG, averageThroughput);
		bandScanner.saveState(outState);
		super.onSaveInstanceState(outState);
	}
	
	private static final String		AVERAGE_THROUGHPUT_TAG				= "AVERAGE_THROUGHPUT_TAG";
	
	/**
	 * Replays the saved values through addChartEntry, so the chart gets back the same points and
	 * labels; on any failure it falls back to blank placeholders.
	 */
	private void restoreState(Bundle savedInstanceState) {
		
		mainTestRunning = savedInstanceState.getBoolean(IS_MAIN_TEST_RUNNING_TAG, false);
		speedTestRunning = savedInstanceState.getBoolean(IS_SPEED_TEST_RUNNING_TAG, false);
		pageShown = savedInstanceState.getInt(PAGE_SHOWN_TAG, 0);
		bandShown = savedInstanceState.getInt(BAND_SHOWN_TAG, 0);
		averageThroughput = savedInstanceState.getFloat(AVERAGE_THROUGHPUT_TAG, 0);
		
		try {
			Float[] realChartData = (Float[]) savedInstanceState.getSerializable(REAL_TIME_CHART_DATA_TAG);
			
			if(realChartData != null) {
				for(int i = 0; i < realChartData.length; i++) {
					addChartEntry(realChartData[i]);
				}
			}
		} catch(Exception e) {
			SahLog.error("SahWifiAnalyzerFragment", e.getMessage());
			e.printStackTrace();
			fillChartPlaceholders();
		}
		
		// Read after the replay, so any decrement that addChartEntry makes during the replay is
		// overwritten by the saved count.
		pointDownCounter = savedInstanceState.getInt(POINT_DOWN_COUNTER_TAG, 5);
		percValue = savedInstanceState.getString(PERC_VALUE_DIALOG_TAG, "0");
		bandScanner.restoreState(savedInstanceState);
	}
	
	/**
	 * Order matters here. Views are bound before configureSpeedChart, and the chart gets its
	 * LineData before restoreState or fillChartPlaceholders, because addChartEntry does nothing
	 * while the chart has no data. setViewState comes last because it touches every bound layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.wifi_analyzer_layout, container, false);
		rootView = v;
		wifiManager 			= (WifiManager) hostActivity.getSystemService(Context.WIFI_SERVICE);
		scanResultsReceiver		= new ScanResultsReceiver();
		mainTestRunning 		= false;
		speedTestRunning 		= false;
		pageShown 				= 0;
		bandShown				= 0;
		pointDownCounter		= 5;
		pendingDialogs			= 0;
		
		scanIntervalMillis		= -1;
		lastScanTime			= -1;
		
		bandScanner				= new SahWifiBands(hostActivity);
		interferenceScanner		= new SahWifiBands(hostActivity);
		deviceInfo				= new SahDeviceInfo(hostActivity, SahWifiBands.channels2_4GHz.length, SahWifiBands.channels5GHz.length);
		voxClient 				= VoxClient.getInstance();
		
		scanTimer				= null;
		
		bindMainViews(v);
		bindSpeedViews(v);
		bindChannelViews(v);
		bindInterferenceViews(v);
		
		setClickListeners();
		
		configureSpeedChart();
		
		if(savedInstanceState != null) {
			restoreState(savedInstanceState);
		} else {
			fillChartPlaceholders();
		}
		
		setViewState(pageShown);
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		return v;
	}

	/**
	 * An offscreen limit of 2 keeps both band pages alive. This fragment listens for indicator
	 * page changes in onPageSelected.
	 */
	private void bindInterferenceViews(View v) {
		detailsScrollView			= (ScrollView) v.findViewById(R.id.detailsInterferencesLayout);
		interferencesViewPager		= (ResizeViewPager) v.findViewById(R.id.interferencesViewPager);
		interferencesViewPager.setOffscreenPageLimit(2);
		interferencesIndicator		= (CirclePageIndicator) v.findViewById(R.id.interferencesIndicator);
		interferencesIndicator.setStrokeColor(Color.parseColor("#4a4d4e"));
		interferencesIndicator.setFillColor(getResources().getColor(R.color.black));
		interferencesIndicator.setOnPageChangeListener(this);
	}

	/**
	 * The caller shows one progress dialog first. With no client, posting the reply code directly
	 * still dismisses that dialog.
	 */
	private void requestDeviceList() {

		SahLog.debug("SahWifiAnalyzerFragment", "calling getDevicesList...");
		
		if(voxClient != null)
			devicesThread = voxClient.requestDevicesList(messageHandler);
		else
			messageHandler.sendEmptyMessage(MESSAGE_COMMAND_DEVICE_LIST_2);
	}
	
	/**
	 * Adds 20 entries of -1. addChartEntry gives them blank x labels and does not count them
	 * against pointDownCounter, so the chart shows its full width before real data arrives.
	 */
	private void fillChartPlaceholders() {
		for(int i = 0; i < 20; i++)
			addChartEntry(-1);
	}

	/**
	 * Paired with one showProgressDialog call, as in requestDeviceList.
	 */
	private void requestStatusUpdate() {
		
		if(voxClient != null)
			statusThread = voxClient.requestWifiSettings(messageHandler);
		else
			messageHandler.sendEmptyMessage(MESSAGE_COMMAND_STATUS_2);
	}

	private void bindMainViews(View v) {
		introLayout						= (LinearLayout ) v.findViewById(R.id.introLayout);
		testProgressLayout				= (RelativeLayout ) v.findViewById(R.id.testProgressLayout);
		introTestingLayout				= (RelativeLayout ) v.findViewById(R.id.introTestingLayout);
		testButton						= (LinearLayout) v.findViewById(R.id.testButton);
		testButtonText					= (TextView) v.findViewById(R.id.testButtonText);
		testBottomLayout				= (LinearLayout) v.findViewById(R.id.testBottomLayout);
		speedDetailsButton				= (TextView) v.findViewById(R.id.speedDetailsButton);
		interferencesDetailsButton		= (TextView) v.findViewById(R.id.interferencesDetailsButton);
		testChannelsDetailsButton		= (LinearLayout) v.findViewById(R.id.testChannelsDetailsButton);
		valueProgressText				= (TextView) v.findViewById(R.id.valueProgressDialog);
		testStateLayout					= (LinearLayout) v.findViewById(R.id.testStateLayout);
		testChannelText					= (TextView) v.findViewById(R.id.testChannelText);
		testChannelSuggested			= (TextView) v.findViewById(R.id.testChannelSuggested);
		testChannelIcon					= (ImageView) v.findViewById(R.id.testChannelIcon);
		percProgressText 				= (TextView) v.findViewById(R.id.percProgressDialog);
		testProgressBar 				= (CircleProgressBar) v.findViewById(R.id.testCircularProgressBar);
		testProgressBar.setColors(hostActivity.getResources().getColor(R.color.vodafone_green), hostActivity.getResources().getColor(R.color.contact_list));
		testProgressBar.setAlpha(0.15f);
	}

	private void bindSpeedViews(View v) {
		detailsSpeedLayout			= (LinearLayout) v.findViewById(R.id.detailsSpeedLayout);
		detailsSpeedButton			= (LinearLayout) v.findViewById(R.id.detailsSpeedButton);
		detailsSpeedButtonText		= (TextView) v.findViewById(R.id.detailsSpeedButtonText);
		speedChart					= (LineChart) v.findViewById(R.id.detailsSpeedChart);
	}

	private void bindChannelViews(View v) {
		detailsChannelsLayout		= (LinearLayout) v.findViewById(R.id.detailsChannelsLayout);
		detailsChannelChangeButton	= (TextView) v.findViewById(R.id.detailsChannelChangeButton);
		detailsChannelCurrentText	= (TextView) v.findViewById(R.id.detailsChannelCurrentText);
		detailsChannelSuggestedText	= (TextView) v.findViewById(R.id.detailsChannelSuggestedText);
		detailsChannelCurrentLabel	= (TextView) v.findViewById(R.id.detailsChannelCurrentLabel);
		channelsViewPager			= (ViewPager) v.findViewById(R.id.channelsViewPager);
		channelsViewPager.setOffscreenPageLimit(2);
		channelsIndicator			= (CirclePageIndicator) v.findViewById(R.id.channelsIndicator);
		channelsIndicator.setStrokeColor(Color.parseColor("#4a4d4e"));
		channelsIndicator.setFillColor(getResources().getColor(R.color.black));
		channelsIndicator.setOnPageChangeListener(this);
		
		// Both toasts start empty and always receive the same text later. Reusing one Toast object
		// lets a new text replace the shown one instead of queueing another toast.
		channelToast				= Toast.makeText(hostActivity, "", Toast.LENGTH_LONG);
		channelSummaryToast			= Toast.makeText(hostActivity, "", Toast.LENGTH_LONG);
	}
	
	/**
	 * Works from the display width in pixels. Up to 480 px, three texts get smaller sizes; from
	 * 481 to 1080 px, two description texts are resized; wider screens keep the layout sizes.
	 */
	private void adjustTextSizes() {
		int width = hostActivity.getWindowManager().getDefaultDisplay().getWidth();
		float density = this.getResources().getDisplayMetrics().density;
		
		if(width <= 480) {
			((TextView) rootView.findViewById(R.id.introDescriptionText)).setTextSize(TypedValue.COMPLEX_UNIT_PX, hostActivity.getResources().getDimensionPixelSize(R.dimen.text_size_14));
			((TextView) rootView.findViewById(R.id.detailsChannelDescriptionText)).setTextSize(TypedValue.COMPLEX_UNIT_PX, hostActivity.getResources().getDimensionPixelSize(R.dimen.text_size_12));
			((TextView) rootView.findViewById(R.id.detailsSpeedDescriptionText)).setTextSize(TypedValue.COMPLEX_UNIT_PX, hostActivity.getResources().getDimensionPixelSize(R.dimen.text_size_14));
		} else if(width <= 1080) {
			((TextView) rootView.findViewById(R.id.detailsChannelDescriptionText)).setTextSize(TypedValue.COMPLEX_UNIT_PX, hostActivity.getResources().getDimensionPixelSize(R.dimen.text_size_16));
			((TextView) rootView.findViewById(R.id.detailsSpeedDescriptionText)).setTextSize(TypedValue.COMPLEX_UNIT_PX, hostActivity.getResources().getDimensionPixelSize(R.dimen.text_size_18));
		}
	}

	private void setClickListeners() {
		testButton.setOnClickListener(this);
		speedDetailsButton.setOnClickListener(this);
		interferencesDetailsButton.setOnClickListener(this);
		testChannelsDetailsButton.setOnClickListener(this);
		detailsChannelChangeButton.setOnClickListener(this);
		detailsSpeedButton.setOnClickListener(this);
	}
	
	/**
	 * Empty LineData is installed here so addChartEntry always finds data; the data set itself is
	 * created on the first entry. The left axis is hidden because the set is plotted against the
	 * right axis, which starts at zero.
	 */
	private void configureSpeedChart() {
		speedChart.setHighlightEnabled(false);
		
		speedChart.setDescription("");
		speedChart.setDragEnabled(true);
		speedChart.setScaleEnabled(true);
		speedChart.setDrawGridBackground(false);
		
		LineData data = new LineData();
		data.setValueTextColor(Color.BLACK);
		
		// add empty data
		speedChart.setData(data);
		
		XAxis xl = speedChart.getXAxis();
		xl.setTextColor(Color.BLACK);
		xl.setDrawGridLines(true);
		xl.setAvoidFirstLastClipping(true);
		xl.setSpaceBetweenLabels(5);
		xl.setPosition(XAxis.XAxisPosition.BOTTOM);
		xl.setEnabled(true);
		
		YAxis axisLeft = speedChart.getAxisLeft();
		axisLeft.setEnabled(false);
		
		YAxis axisRight = speedChart.getAxisRight();
		axisRight.setAxisLineColor(this.getResources().getColor(R.color.vodafone_cyan));
		axisRight.setAxisLineWidth(2f);
		axisRight.setTextColor(Color.BLACK);
		axisRight.setStartAtZero(true);
		axisRight.setDrawGridLines(false);
		
		speedChart.getLegend().setEnabled(false);
	}
	
	/**
	 * Posts the adapter tasks that setBandResultAdapter or setInterferenceAdapter stored while
	 * pagesReady was still false.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SahLog.debug("SahWifiAnalyzerFragment", "onActivityCreated");
		
		if(setBandAdapterTask != null)
			messageHandler.post(setBandAdapterTask);
		
		if(setInterferenceAdapterTask != null)
			messageHandler.post(setInterferenceAdapterTask);
		
		pagesReady = true;
	}
	
	/**
	 * Restarts the speed test on every resume. It requests the device list only when the band is
	 * unknown or empty, and the status only when no channel test runs; each request counts one
	 * dialog. A running channel test re-registers for scan results and scans again.
	 */
	@Override
	public void onResume() {
		
		SahLog.debug("SahWifiAnalyzerFragment", "onResume called");
		
		if(mainTestRunning) {
			hostActivity.registerReceiver(scanResultsReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			startSpeedTest(true);
		} else {
			startSpeedTest(false);
		}

		if(CordlessApplication.getInstance().getMyWifiBand() == null || CordlessApplication.getInstance().getMyWifiBand().isEmpty()) {
			showProgressDialog(true);
			requestDeviceList();
		}
		
		if(!mainTestRunning) {
			showProgressDialog(true);
			requestStatusUpdate();
		}
		
		setViewState(pageShown);
		
		if(mainTestRunning) {
			testButtonText.setText(getString(R.string.wifi_section_channel_stop));
			startWifiScan();
		}
		
		// A number means the test is still in progress and is shown as progress; any other text is
		// the finished result and is shown with showPercResult.
		try {
			setPercProgress(Integer.parseInt(percValue), false);
		} catch(Exception e) {
			SahLog.debug("SahWifiAnalyzerFragment","percValue is not a number, percValue = " + percValue);
			showPercResult(percValue, hostActivity.getResources().getColor(R.color.vodafone_green));
		}
		
		// Both adapters are rebuilt on every resume. Their constructors adopt page fragments that
		// the child FragmentManager kept, so pages are not duplicated.
		pagesReady = true;
		bandResultAdapter = new WifiBandResultPagerAdapter(getChildFragmentManager(), 1);		
		if(channelsViewPager != null && bandResultAdapter != null && pagesReady )
			setBandResultAdapter(bandResultAdapter);

		interferenceAdapter = new WifiInterferencePagerAdapter(getChildFragmentManager(), 1);		
		if(interferencesViewPager != null && interferenceAdapter != null && pagesReady)
			setInterferenceAdapter(interferenceAdapter);
		
		// The quality arrays are null until loadWifiSettings runs, so results are redrawn only
		// after a test has filled them.
		if(channelQuality2G != null && channelQuality5G != null) {
			updateChannelResults();
			updateChannelLabels(bandShown);
		}
		
		adjustTextSizes();
		
		localBroadcastManager = CordlessApplication.getInstance().getLocalBroadcastManager();
		localBroadcastManager.registerReceiver(interceptReceiver, new IntentFilter("INTERCEPT_ACTION_INTENT"));

		super.onResume();
	}
	
	/**
	 * Band 1 maps to page 1; any other value, including -1, maps to page 0.
	 */
	private int pageIndexForBand(int band) {
		int result = 0;
		
		if(band == 1)
			result = 1;
		
		return result;
	}

	/**
	 * The interval is measured only once, from the second scan on. First scan at t=1000 ms and
	 * second at t=4000 ms gives 4000-1000-100 = 2900 ms. Both the UI thread and scanTimer's thread
	 * call this.
	 */
	private void startWifiScan() {
		long currentTime = Calendar.getInstance().getTimeInMillis();
		if(scanIntervalMillis < 0 && lastScanTime > 0)
			scanIntervalMillis = (int) (currentTime - lastScanTime - 100);
		lastScanTime = currentTime;
		wifiManager.startScan();
	}
	
	/**
	 * A paused channel test is discarded and the view is left at state 1. mainTestRunning stays
	 * true, so onResume registers for scan results and scans again. Unregistering is wrapped
	 * because the receiver may not be registered, which raises an exception.
	 */
	@Override
	public void onPause() {
		
		if(mainTestRunning) {
			resetTestProgress();
			setViewState(1);
			testProgressBar.clearAnimation();
		}
		
		try {
			hostActivity.unregisterReceiver(scanResultsReceiver);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		if(localBroadcastManager != null)
			localBroadcastManager.unregisterReceiver(interceptReceiver);

		if(throughputThread != null) {
			// Stops the probe thread without touching the speed button label.
			stopSpeedTest(false);
		}
		
		super.onPause();
	}
	
	/**
	 * Stops every request still awaiting a reply and the periodic scan timer, then dismisses once
	 * for each counted dialog.
	 */
	@Override
	public void onDestroy() {
		
		if(devicesThread != null)
			devicesThread.stopRunnable();
		
		if(channelChangeThread != null)
			channelChangeThread.stopRunnable();
		
		if(analysisThread != null)
			analysisThread.stopRunnable();
		
		if(statusThread != null)
			statusThread.stopRunnable();
		
		if(scanTimer != null) {
			scanTimer.cancel();
			scanTimer = null;
		}
		
		while(pendingDialogs > 0)
			dismissProgressDialog();
		
		super.onDestroy();
	}
	
	/**
	 * Each call appends one point. The x label is the value rounded to two decimals, so 3.14159
	 * becomes round(314.159)=314, then 3.14, and is shown as "3.14 Mbps". Negative values are
	 * placeholders with a blank label. The entry's x index is the current count, which keeps
	 * points consecutive.
	 */
	private void addChartEntry(float speedValue) {
		
		SahLog.debug("SahWifiAnalyzerFragment", "New entry for real time chart - value = " + speedValue);
		
        LineData data = speedChart.getData();

        if (data != null) {
        	
            LineDataSet set = data.getDataSetByIndex(0);
            
            if (set == null) {
                set = createSpeedDataSet();
                data.addDataSet(set);
            }
            
            set.setColor(hostActivity.getResources().getColor(R.color.vodafone_cyan));
            
            // add a new x-value first
            if(speedValue >= 0) {
	            float speedRounded = (float)Math.round(speedValue * 100) / 100;
	            data.addXValue(speedRounded + " Mbps");
            } else {
            	data.addXValue("         ");
            }
            Entry e = new Entry(speedValue, set.getEntryCount());
            
            data.addEntry(e, 0);
            
            // let the chart know it's data has changed
            speedChart.notifyDataSetChanged();

            // limit the number of visible entries
            speedChart.setVisibleXRangeMaximum(20);

            // move to the latest entry
            speedChart.moveViewToX(data.getXValCount() - 21);
            
            // The axis only grows here. A new maximum of 35 over an axis maximum of 30 sets the
            // axis to 45.
            YAxis rightAxis = speedChart.getAxisRight();
            float max = data.getYMax();
            if(max > rightAxis.getAxisMaxValue())
            	rightAxis.setAxisMaxValue(max + 10);
            
            speedChart.invalidate();
            
            // Stops a background speed test after enough real points. Starting from 5, samples one
            // to five count down to 0, and the sixth averages the last five points and stops the
            // test. On the speed page (3), the test keeps running.
            if(speedTestRunning && !mainTestRunning && speedValue != -1) {
            	if(pointDownCounter > 0)
            		pointDownCounter--;
            	else if(pageShown != 3) {
            		computeAverageSpeed();
            		stopSpeedTest(false);
            	}
            }
        }
	}

	/**
	 * Refreshes the band pages, selects the page for the connected band and prepares the summary
	 * toast text.
	 */
	private void updateChannelResults() {
	
		deviceInfo.setIsBand5GHzSupported(bandScanner.isScanned());
		// 5 GHz is shown only when the box has a 5 GHz channel and, if deviceInfo exists, it
		// reports 5 GHz support, which is taken from bandScanner.isScanned() just above.
		Boolean is5ghzSupported = channel5G != -1 && (deviceInfo == null || deviceInfo.isBand5GHzSupported());
		
		if(bandResultAdapter != null)
			bandResultAdapter.setDataToBarChannelsCharts(is5ghzSupported);
		
		if(currentBand == 1 && is5ghzSupported)
			bandShown = 1;
		
		channelsViewPager.setCurrentItem(pageIndexForBand(bandShown), false);
		interferencesViewPager.setCurrentItem(pageIndexForBand(bandShown), false);
		
		int suggestedChannel = -1;
		
		if(currentBand == 0) {
			suggestedChannel = suggestedChannel2G;
		} else if(currentBand == 1) {
			suggestedChannel = suggestedChannel5G;
		}
		
		// Three outcomes: no suggestion (-1), the suggestion matches the current channel, or a
		// text that names the current channel (when above 0) and the suggested one.
		if(suggestedChannel == -1) {
			channelToast.setText(getString(R.string.wifi_section_channel_no_best_found));
			channelSummaryToast.setText(getString(R.string.wifi_section_channel_no_best_found));
			
		} else if(suggestedChannel == currentChannel) {
			channelToast.setText(R.string.wifi_section_channel_your_best);
			channelSummaryToast.setText(R.string.wifi_section_channel_your_best);
		} else {
			channelToast.setText(
					(currentChannel > 0 ? String.format(getString(R.string.wifi_section_channel_your), currentChannel) + "\n" : "")
					+ String.format(getString(R.string.wifi_section_channel_to_suggest), suggestedChannel));
			channelSummaryToast.setText(
					(currentChannel > 0 ? String.format(getString(R.string.wifi_section_channel_your), currentChannel) + "\n" : "")
					+ String.format(getString(R.string.wifi_section_channel_to_suggest), suggestedChannel));
		}
		
		// The toasts appear only while the channel details layout is visible; otherwise the text
		// waits for the details button.
		if(detailsChannelsLayout.getVisibility() == View.VISIBLE) {
			channelToast.show();
			channelSummaryToast.show();
		}
	}

	/**
	 * Routes results by view state. The interference page (5) and the running test (1) consume
	 * them, and any other state unregisters the receiver so stray results stop arriving.
	 */
	private void onScanResultsReady() {
		
		SahLog.debug("SahWifiAnalyzerFragment", "onScanResultsReady");
		List<ScanResult> scanResults = wifiManager.getScanResults();
		
		if(pageShown == 5)
			processInterferenceScan(scanResults);
		else if(pageShown == 1)
			processBandScan(scanResults);
		else
			try {
				hostActivity.unregisterReceiver(scanResultsReceiver);
			} catch(Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Clears the previous access points and records the scan first; if that fails, the whole scan
	 * is dropped. Each result's frequency is converted to a channel before it is added.
	 */
	private void processInterferenceScan(List<ScanResult> scanResults) {
		try {
			interferenceScanner.clearAccessPoints();
			interferenceScanner.recordScan();
		} catch(Exception e) {
			e.printStackTrace();
			return;
		}
		
		interferenceScanner.initChannels(ssid, channel2G, channel5G);
		
		for(ScanResult scanResult : scanResults) {
			int channel = Util.frequencyToChannel(scanResult.frequency);
			interferenceScanner.addScanResult(scanResult, channel);
		}

		interferenceScanner.updateInterference();
		// Only the visible interference page is refreshed.
		if(interferenceAdapter != null)
			interferenceAdapter.refreshInterferencePages();
	}

	/**
	 * Records the scan and may request another at once when tryStartScan returns true, before
	 * adding the current results.
	 */
	private void processBandScan(List<ScanResult> scanResults) {
				
		try {
			bandScanner.recordScan();
		} catch(Exception e) {
			e.printStackTrace();
			return;
		}
		
		if(bandScanner.tryStartScan())
			startWifiScan();
		
		for(ScanResult scanResult : scanResults) {
			int channel = Util.frequencyToChannel(scanResult.frequency);
			bandScanner.addScanResult(scanResult, channel);
		}
		
		if(mainTestRunning) {
			// Progress moves in halves of the scan count: a scan number of 0 gives 50 and 1 gives
			// 100, and the result is kept within 0 to 100.
			int percentage = (bandScanner.getScanNumber() + 1) * 100 / 2;
			if(percentage < 0)
				percentage = 0;
			else if(percentage > 100)
				percentage = 100;
			setPercProgress(percentage, true);
		}

		// State 2 runs finishChannelTest. Unregistering afterwards stops more results from
		// reaching the band scanner.
		if(bandScanner.hasEnoughScans() && mainTestRunning) {
			
			setViewState(2);
			
			try {
				hostActivity.unregisterReceiver(scanResultsReceiver);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each array holds only the channels marked to show, packed together. If 11 of 13 channels are
	 * shown, the array has 11 entries, and the 13th list item lands at index 10. Quality is the
	 * scanner quality plus the device's relative signal for that channel, with a floor of 1, so
	 * 0.4 plus -0.2 gives 1.
	 */
	private void computeChannelQualities() {
		
		int index2G, index5G;
		
		channelQuality2G = new Float[bandScanner.getChannelVisibleCount_2_4GHz()];
		channelQuality5G = new Float[bandScanner.getChannelVisibleCount_5GHz()];
		
		List<SahWifiChannel>	wifiChannelList_2_4GHz			= bandScanner.getWifiChannelList_2_4GHz();
		List<SahWifiChannel>	wifiChannelList_5GHz			= bandScanner.getWifiChannelList_5GHz();

		float relativeSignal;
		
		for (int j = 0, consecutiveChannel = 0, countChannel = wifiChannelList_2_4GHz.size(); j < countChannel; j++) {
			if (wifiChannelList_2_4GHz.get(j).isToShow()) {

				relativeSignal = deviceInfo.getRelativeSignal(wifiChannelList_2_4GHz.get(j).getChannel());
				index2G = consecutiveChannel;
				channelQuality2G[index2G] = wifiChannelList_2_4GHz.get(j).getQuality() + relativeSignal;
				if(channelQuality2G[index2G] < 1)
					channelQuality2G[index2G] = 1f;
				
				consecutiveChannel++;
			}
		}
		
		for (int j = 0, consecutiveChannel = 0, countChannel = wifiChannelList_5GHz.size(); j < countChannel; j++) {
			if (wifiChannelList_5GHz.get(j).isToShow()) {

				relativeSignal = deviceInfo.getRelativeSignal(wifiChannelList_5GHz.get(j).getChannel());
				index5G = consecutiveChannel;
				channelQuality5G[index5G] = wifiChannelList_5GHz.get(j).getQuality() + relativeSignal;
				if(channelQuality5G[index5G] < 1)
					channelQuality5G[index5G] = 1f;
				
				consecutiveChannel++;
			}
		}
	}

	private float bestQuality = 0;
	
	/**
	 * Picks the suggested channel for band 0 (2.4 GHz) or 1 (5 GHz). The result goes to
	 * suggestedChannel2G or suggestedChannel5G. It also raises the chosen channel's quality to
	 * bestQuality, so the chart and onBarChartValueSelected treat it as the best.
	 */
	private void computeSuggestedChannel(int band) {
		
		if(band != 0 && band != 1) {
			SahLog.debug("SahWifiAnalyzerFragment", "computeSuggestedChannel band is not valid");
			return;
		}
		
		Float[] channelQuality;
		int[] channelPriority;
		
		if(band == 0)
			channelQuality = channelQuality2G;
		else
			channelQuality = channelQuality5G;
		
		if(band == 0)
			channelPriority = channelPriority2G;
		else
			channelPriority = channelPriority5G;
		
		// This is the box's channel on the requested band, which can differ from the connected
		// band's currentChannel.
		int channel = band == 0 ? this.channel2G : this.channel5G;
		
		List<SahWifiChannel>	wifiChannelList			= null;
		
		if(band == 0)
			wifiChannelList = bandScanner.getWifiChannelList_2_4GHz();
		else
			wifiChannelList = bandScanner.getWifiChannelList_5GHz();
		
		int channelIndex	= bandChannelIndex(channel, band);
		int bestIndex = -1;
		int priorityIndex = channelIndex;
		boolean useDefaultPreference = false;
		
		// A channel replaces the current pick only when its rank in channelPriority is below this
		// value.
		int andata_priority = channelQuality.length + 1;
		bestQuality 		= 0;
		
		// find best channel quality
		for (int j = 0; j < channelQuality.length; j++) {
			// bestQuality is the highest quality among channels that may be suggested. It also
			// stays in the field for onBarChartValueSelected.
			if (channelQuality[j] > bestQuality && wifiChannelList.get(j).isSuggestible())
				bestQuality = channelQuality[j];
		}
		
		// After a confirmed channel change, lockBand fixes the channel, so the connected band
		// suggests the locked channel and marks it as best.
		if(bandScanner.isChannelLocked(currentBand) && band == currentBand) {
			if(band == 0) {
				suggestedChannel2G = bandScanner.getLockedChannel(0);
				channelQuality[bandChannelIndex(suggestedChannel2G, 0)] = bestQuality;
			} else {
				suggestedChannel5G = bandScanner.getLockedChannel(1);
				channelQuality[bandChannelIndex(suggestedChannel5G, 1)] = bestQuality;
			}
		} else {
		
			// The current channel is kept when its quality is within 2 of the best. With a best of
			// 8.0, a current value of 6.5 (above 6.0) is kept and 5.9 is not. An index outside the
			// priority table skips straight to the tie-break.
			if (priorityIndex < 0 || priorityIndex >= channelPriority.length) {
				useDefaultPreference = true;
			// keep the current channel when it is close to the best quality
			} else if (channelQuality[priorityIndex] > bestQuality - 2 ) {
				bestIndex = priorityIndex;
				channelQuality[priorityIndex] = bestQuality;
			} else if(averageThroughput > 20 && band == currentBand) {
				bestIndex = priorityIndex;
				channelQuality[priorityIndex] = bestQuality;
			} else {
				useDefaultPreference = true;
			}
	
			// check channel quality
			if (useDefaultPreference) {
				for (int j = 0; j < channelQuality.length; j++) {
					
					// best quality
					if (channelQuality[j] == bestQuality) {
						// best priority
						if (andata_priority > channelPriority[j] && wifiChannelList.get(j).isSuggestible()) {
							andata_priority = channelPriority[j];
							bestIndex = j;
						}
					}
				}
			}
			
			// bestIndex is an index into the band's channel table, which turns it into a channel
			// number.
			if(band == 0) {
				suggestedChannel2G = SahWifiBands.channels2_4GHz[bestIndex];
			} else {
				suggestedChannel5G = SahWifiBands.channels5GHz[bestIndex];
			}
		}
	}
	
	private float averageThroughput;
	
	/**
	 * Sums the last five chart values: 10, 12, 8, 10 and 10 give a sum of 50 and an
	 * averageThroughput of 10. The sum, not the average, is what deviceInfo receives as the band's
	 * maximum throughput and signal input.
	 */
	private void computeAverageSpeed() {
		float max = 0;
		int entryCount = speedChart.getData().getDataSets().get(0).getEntryCount();
		for(int i = 4; i >= 0 ; i--) {
			Entry e = speedChart.getData().getDataSets().get(0).getEntryForXIndex(entryCount - 1 - i);
			max = max + e.getVal();
		}
		
		averageThroughput = max/5;
		
		if(Util.is24GhzChannel(currentChannel))
			deviceInfo.setThroughputMax_2_4GHz(max);
		else if(Util.isFiveGhzChannel(currentChannel))
			deviceInfo.setThroughputMax_5GHz(max);

		deviceInfo.updateSignalLevel(max, currentChannel);
	}
	
	
	/**
	 * Only the probe thread touches these two fields, through accumulateSpeedSample.
	 */
	float speedAccumulator;
	int sampleCounter;
	
	/**
	 * Averages samples in pairs. The post-increment makes sampleCounter values 0, 2, 4 false and
	 * 1, 3, 5 true, so every second sample posts (a+b)/2 to the UI thread through speedChart.post
	 * and clears the sum.
	 */
	private void accumulateSpeedSample(float sample) {
		speedAccumulator += sample;
		boolean updateChartAndSuggestedChannel = ((sampleCounter++ % 2) == 1);
		if(updateChartAndSuggestedChannel) {
			final float averageSpeedAccumulation = speedAccumulator/2;
			speedChart.post(new Runnable() {
				@Override
				public void run() {
					addChartEntry(averageSpeedAccumulation);
				}
			});
			speedAccumulator = 0f;
		}
	}
	
	// sends UDP packets to the gateway and samples the transmitted bytes to estimate the upload speed
	private class ThroughputProbeThread extends Thread {
		@Override
		public void run() {
			
			try {
				// The packet is built once with 9200 random bytes and kept in a field, so
				// restarted threads reuse it. If the host cannot be resolved, the thread ends
				// before sending anything.
				if(udpPacket == null) {
					byte[] data = ConnectionUtility.randomBytes(9200);
					udpPacket = new DatagramPacket(data, data.length, InetAddress.getByName("gateway.example"), 9);
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
				return;
			}
			
			try {
				
				// Between sample points the loop sends packets nonstop. At each 250 ms mark it
				// reads the counters, turns the difference into a sample, sleeps 250 ms without
				// sending, then takes a new baseline, so each sample covers about 250 ms of
				// sending.
				long elapsed, now, lastReportTime, updatePeriod = 250;

				long[] txBytes = ConnectionUtility.getTxBytes();
				long[] txBytesOld;
				
				lastReportTime = SystemClock.uptimeMillis();
				long nextUpdateTime = lastReportTime + updatePeriod;
				
				// stopSpeedTest clears this volatile flag from the UI thread; the loop also ends
				// on interrupt.
				txRunning = true;
				do {
					now = SystemClock.uptimeMillis();
					if(now >= nextUpdateTime) {
						txBytesOld = txBytes;
						txBytes = ConnectionUtility.getTxBytes();
						elapsed = now - lastReportTime;
						lastTxElapsed = elapsed;
						if(elapsed != 0)
							accumulateSpeedSample(computeThroughputMbps(txBytes, txBytesOld, elapsed));
							
						SystemClock.sleep(250);
						lastReportTime = SystemClock.uptimeMillis();
						// Re-reading the counters after the sleep keeps the idle pause out of the
						// next sample.
						txBytes = ConnectionUtility.getTxBytes();
						nextUpdateTime = lastReportTime + updatePeriod;
					}
					
					sendUdpProbe();
					
				} while(txRunning && !isInterrupted());
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private volatile boolean txRunning;
	private ThroughputProbeThread throughputThread;
	private long lastTxElapsed;

	/**
	 * The returned value is the change in txBytes[0], converted to bits, divided by the elapsed
	 * milliseconds, multiplied by 1000 and divided by 1048576. For example, 131072 bytes over 250
	 * ms gives 1048576 bits, then 4194304 bits per second, then 4 Mbps.
	 */
	private float computeThroughputMbps(long[] txBytes, long[] txBytesOld, long elapsed) {
		long dataBytes;
		long transferBytes = txBytes[0] - txBytesOld[0];
		transferBytes *= 8;
		dataBytes = txBytes[1] - txBytesOld[1];
		dataBytes *= 8L * 1300;
		float mbits = ((float) dataBytes / elapsed) * 1000;
		mbits = mbits / (1024 * 1024);
		mbits = ((float) transferBytes / elapsed) * 1000;
		mbits = mbits / (1024 * 1024);
		return mbits;
	}

	/**
	 * The socket is created lazily and bound to local port 20202 with address reuse, so a new bind
	 * soon after a close can succeed. No socket is created once the thread is interrupted.
	 * Exceptions are only logged, so one failed send does not end the loop. Synchronization keeps
	 * it from overlapping closeUdpSocket.
	 */
	private synchronized void sendUdpProbe() {
		try {
			if(udpSocket == null) {
				if(Thread.currentThread().isInterrupted())
					return;
				udpSocket = new DatagramSocket(null);
				udpSocket.setReuseAddress(true);
				udpSocket.bind(new InetSocketAddress(20202));
			}
			udpSocket.send(udpPacket);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Nulling the field makes the next sendUdpProbe call create a new socket.
	 */
	private synchronized void closeUdpSocket() {
		if(udpSocket != null) {
			udpSocket.disconnect();
			udpSocket.close();
			udpSocket = null;
		}
	}
	
	/**
	 * Both the flag and the interrupt end the loop; the socket is closed so a new thread can bind
	 * the port again.
	 */
	private void stopSpeedTest(boolean refreshButtonLabel) {
		speedTestRunning = false;
		if(refreshButtonLabel)
			detailsSpeedButtonText.setText(getString(R.string.wifi_section_channel_start));
		txRunning = false;
		if(throughputThread != null) {
			throughputThread.interrupt();
			throughputThread = null;
			closeUdpSocket();
		}
	}
	
	/**
	 * Any running thread is stopped and its socket closed before a new one starts, so only one
	 * probe thread is kept.
	 */
	private void startSpeedTest(boolean refreshButtonLabel) {
		speedTestRunning = true;
		if(refreshButtonLabel)
			detailsSpeedButtonText.setText(getString(R.string.wifi_section_channel_stop));
		
		if(throughputThread != null) {
			throughputThread.interrupt();
			throughputThread = null;
			closeUdpSocket();
		}
		throughputThread = new ThroughputProbeThread();
		throughputThread.start();
	}
	
	/**
	 * Reads the box channels from the application. If exactly one band has a channel, the stored
	 * band name is set to that band.
	 */
	private void loadWifiSettings() {
		
		channel2G = CordlessApplication.getInstance().getWifiChannel_2_4GHZ();
		channel5G = CordlessApplication.getInstance().getWifiChannel_5GHZ();
		
		if(channel5G == -1 && channel2G != -1) {
			CordlessApplication.getInstance().setMyWifiBand("2G");
		} else if(channel5G != -1 && channel2G == -1) {
			CordlessApplication.getInstance().setMyWifiBand("5G");
		}
		
		if("2G".equals(CordlessApplication.getInstance().getMyWifiBand()))
			currentBand = 0;
		else if("5G".equals(CordlessApplication.getInstance().getMyWifiBand()))
			currentBand = 1;
		else
			currentBand = -1;
		
		if(currentBand == 0)
			currentChannel = channel2G;
		else if(currentBand == 1)
			currentChannel = channel5G;
		else {
			currentBand = -1;
		}

		StringBuilder wifiInfoReport = new StringBuilder();
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		wifiInfoReport.append(" " + wifiInfo.getSSID())
							.append(" Link speed: ").append(wifiInfo.getLinkSpeed())
							.append("\n RSSI: ").append(wifiInfo.getRssi())
							.append("\n Signal level (max 10): ").append(WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 10))
							.append("\n Supplicant state: ").append(wifiInfo.getSupplicantState().toString()).append("\n\n");

		SahLog.debug("SahWifiAnalyzerFragment", wifiInfoReport.toString());
		deviceInfo.setLinkSpeedMax(wifiInfo.getLinkSpeed());
		
		// WifiInfo.getSSID returns the name in double quotes when it is UTF-8 decodable, so the
		// quotes are removed before the name is compared with scan results.
		ssid = wifiInfo.getSSID().replace("\"", "");
		
		suggestedChannel2G = 0;
		suggestedChannel5G = 0;
		
		// Every channel starts at quality 10; the 5 GHz arrays are sized by the four-entry
		// priority table.
		channelQuality2G 	= new Float[SahWifiBands.channels2_4GHz.length];
		channelLoad2G 		= new Float[SahWifiBands.channels2_4GHz.length];
		channelScanLists2G 	= new List[SahWifiBands.channels2_4GHz.length];
		for (int j = 0; j < SahWifiBands.channels2_4GHz.length; j++) {
			channelScanLists2G[j] = new ArrayList<SahWifiChannel>();
			channelQuality2G[j] = (float) 10;
			channelLoad2G[j] = 0F;
		}
		
		channelQuality5G 	= new Float[channelPriority5G.length];
		channelLoad5G 		= new Float[channelPriority5G.length];
		channelScanLists5G 	= new List[channelPriority5G.length];
		for (int j = 0; j < channelPriority5G.length; j++) {
			channelScanLists5G[j] = new ArrayList<SahWifiChannel>();
			channelQuality5G[j] = (float) 10;
			channelLoad5G[j] = 0F;
		}
	}
	
	/**
	 * The set is drawn against the right axis, which is the only axis shown.
	 */
	private LineDataSet createSpeedDataSet() {
		
		LineDataSet set = new LineDataSet(null, "Mbps");
		set.setAxisDependency(YAxis.AxisDependency.RIGHT);
		
		set.setColor(Color.CYAN);
		set.setCircleColor(hostActivity.getResources().getColor(R.color.vodafone_cyan));
		set.setLineWidth(1f);
		set.setCircleSize(5f);
		set.setFillAlpha(65);
		set.setFillColor(Color.BLUE);
		set.setHighLightColor(Color.rgb(244, 117, 117));
		set.setValueTextColor(Color.BLACK);
		set.setValueTextSize(9f);
		set.setDrawValues(false);
		
		return set;
	}
	
	/**
	 * Ignored once detached. The task is created only once and reads the bandResultAdapter field
	 * when it runs, so a later adapter replaces the earlier one without a new task.
	 */
	private void setBandResultAdapter(WifiBandResultPagerAdapter adapter) {
		
		if(isDetached())
			return;
		
		bandResultAdapter = adapter;
		
		if(setBandAdapterTask == null)
		setBandAdapterTask = new Runnable() {
			@Override
			public void run() {
				
				try {
					channelsViewPager.setAdapter(bandResultAdapter);
					channelsViewPager.setCurrentItem(pageIndexForBand(bandShown));
				} catch(Exception e) {
					e.printStackTrace();
					dismissProgressDialog();
				}
				
				// With one page, for example when 5 GHz is not supported, the indicator is hidden.
				if(channelsIndicator != null) {
					channelsIndicator.setViewPager(channelsViewPager);
					if(bandResultAdapter.getCount() == 1)
						channelsIndicator.setVisibility(View.INVISIBLE);
					else
						channelsIndicator.setVisibility(View.VISIBLE);
				}
			}
		};
		
		if(pagesReady)
			messageHandler.post(setBandAdapterTask);
	}
	
	/**
	 * Works the same way as setBandResultAdapter, but for the interference pager and its
	 * indicator.
	 */
	private void setInterferenceAdapter(WifiInterferencePagerAdapter adapter) {
		
		if(isDetached())
			return;
		
		interferenceAdapter = adapter;
		
		if(setInterferenceAdapterTask == null)
		setInterferenceAdapterTask = new Runnable() {
			@Override
			public void run() {
				
				try {
					interferencesViewPager.setAdapter(interferenceAdapter);
					interferencesViewPager.setCurrentItem(pageIndexForBand(bandShown));
				} catch(Exception e) {
					e.printStackTrace();
					dismissProgressDialog();
				}
				
				if(interferencesIndicator != null) {
					interferencesIndicator.setViewPager(interferencesViewPager);
					if(interferenceAdapter.getCount() == 1)
						interferencesIndicator.setVisibility(View.INVISIBLE);
					else
						interferencesIndicator.setVisibility(View.VISIBLE);
				}
			}
		};
		
		if(pagesReady)
			messageHandler.post(setInterferenceAdapterTask);
	}
	
	/**
	 * Builds the toast text for a tapped bar. It first adds a note when the bar is the suggested
	 * channel or the box's channel, then the unique SSIDs heard on it. A bar with no SSIDs reads
	 * as free, or as free but interfered when its quality is not bestQuality.
	 */
	public void onBarChartValueSelected(Entry e, int dataSetIndex, Highlight h, int band) {
		
		if(band != 0 && band != 1) {
			SahLog.debug("SahWifiAnalyzerFragment", "onBarChartValueSelected band is not valid");
			return;
		}
		
		String 					result					= "";
		List<SahWifiChannel> 	wifiChannelList			= null;
		Float[] 				channelQuality			= null;
		int 					suggestedChannel		= -1;
		// This local holds the box's channel for the tapped band. It shadows the field, which is
		// the connected band's channel, and both are compared below.
		int						currentChannel			= -1;
		
		if(band == 0)
			wifiChannelList = bandScanner.getWifiChannelList_2_4GHz();
		else
			wifiChannelList = bandScanner.getWifiChannelList_5GHz();
		
		if(band == 0)
			channelQuality = channelQuality2G;
		else
			channelQuality = channelQuality5G;
		
		if(band == 0)
			suggestedChannel = suggestedChannel2G;
		else
			suggestedChannel = suggestedChannel5G;
		
		if(band == 0)
			currentChannel = channel2G;
		else
			currentChannel = channel5G;
		
		if(e.getXIndex() == bandChannelIndex(suggestedChannel, band)) {
			
			if(suggestedChannel == this.currentChannel)
				result = getString(R.string.wifi_section_channel_click_your_best);
			else if(suggestedChannel == currentChannel)
				result = getString(R.string.wifi_section_channel_click_vox_best);
			else
				result = getString(R.string.wifi_section_channel_click_to_suggest);
		} else if(e.getXIndex() == bandChannelIndex(currentChannel, band)) {
			
			if(currentChannel == this.currentChannel)
				result = getString(R.string.wifi_section_channel_click_your);
			else
				result = getString(R.string.wifi_section_channel_click_vox);
		}
		
		if(wifiChannelList != null) {
			
			for(int i = 0, c = wifiChannelList.get(e.getXIndex()).getUniqueWifiSSIDList().size(); i < c; i++) {
				if(!result.isEmpty())
					result += "\n";
				result += wifiChannelList.get(e.getXIndex()).getUniqueWifiSSIDList().get(i);
			}
			
			if(result.isEmpty() && channelQuality[e.getXIndex()] != bestQuality)
				result = getString(R.string.wifi_section_channel_click_free_but_intefered);
			else if(result.isEmpty())
				result = getString(R.string.wifi_section_channel_click_free);
			
			channelToast.setText(result);
			channelSummaryToast.setText(result);
			
			channelToast.show();
			channelSummaryToast.show();
		}
	}

	/**
	 * Band 0 and 1 map a channel number to its chart index through Util; any other band gives 0.
	 */
	public static int bandChannelIndex(int channel, int band) {
		int result = 0;
		
		if(band == 0)
			result = Util.channel24GhzToIndex(channel);
		else if(band == 1)
			result = Util.channel5GhzToIndex(channel);
		
		return result;
	}

	@Override
	public void onClick(View v) {

		Bundle args = new Bundle();
		
		// The same switch handles every clickable control registered in setClickListeners.
		switch (v.getId()) {

		case R.id.detailsChannelChangeButton:
			if(currentBand == 0) {
				args.putInt("CHANNEL_TO_SET_TAG", suggestedChannel2G);
				// The dialog arguments use 1 for 2.4 GHz and 2 for 5 GHz, not the internal 0/1,
				// and are passed unchanged to setWifiChannel.
				args.putInt("BAND_TO_SET_TAG", 1);
			} else if(currentBand == 1) {
				args.putInt("CHANNEL_TO_SET_TAG", suggestedChannel5G);
				args.putInt("BAND_TO_SET_TAG", 2);
			} else {
				break;
			}
			
			// Request code 51 is the one onCustomDialogButtonClicked accepts.
			SahCustomFragmentDialogSwipe.newInstanceWithTexts(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_2_BTN, 51, 
					"SahWifiAnalyzerFragment", args, getResources().getString(R.string.warning), getResources().getString(R.string.wifi_section_channel_you_sure), R.string.phone_section_cancel_label, R.string.confirm_del_comm_btn_lbl, 0)
					.show(hostActivity.getSupportFragmentManager(), "CHANGE_CHANNEL_DIALOG_TAG");
			break;
		
		case R.id.interferencesDetailsButton:
			setViewState(5);
			break;
			
		case R.id.speedDetailsButton:
			setViewState(3);
			break;
		
		case R.id.detailsSpeedButton:
			if(!speedTestRunning) {
				startSpeedTest(true);
			} else {
				stopSpeedTest(true);
			}
			break;
			
		case R.id.testChannelsDetailsButton:
			setViewState(4);
			channelToast.show();
			channelSummaryToast.show();
			break;
			
		// A channel test starts only while the connection is settled and the app is connected.
		case R.id.testButton:
			if(CordlessApplication.getInstance().isConnectionStatusPending()) {
				Toast.makeText(hostActivity, getString(R.string.wifi_section_channel_not_remotely), Toast.LENGTH_SHORT).show();
				break;
			}
			
			if(!CordlessApplication.getInstance().isAppConnected()) {
				Toast.makeText(hostActivity, getString(R.string.wifi_section_channel_not_connected), Toast.LENGTH_SHORT).show();
				break;
			}
			
			// Starting is possible only from the intro state; pressing the button in any other
			// state stops and resets the test.
			if(!mainTestRunning && pageShown == 0) {
				mainTestRunning = true;
				setViewState(1);
				setPercProgress(2, false);
				loadWifiSettings();
				bandScanner.initChannels(ssid, channel2G, channel5G);
				bandScanner.reset();
				startWifiScan();
				hostActivity.registerReceiver(scanResultsReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			} else {
				mainTestRunning = false;
				setViewState(0);
				setPercProgress(2, false);
				bandScanner.reset();
				try {
					hostActivity.unregisterReceiver(scanResultsReceiver);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Continues only for the channel change dialog's confirm button and only with both arguments
	 * present.
	 */
	@Override
	public void onCustomDialogButtonClicked(int requestCode, int resultCode, Bundle args) {
		
		if(!(51 == requestCode))
			return;
		
		if(!(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_BTN2_ID == resultCode))
			return;
		
		int channel = args.getInt("CHANNEL_TO_SET_TAG", -1);
		int band = args.getInt("BAND_TO_SET_TAG", -1);
		
		if(band == -1 || channel == -1)
			return;
		
		// The change button stays disabled until resetTestProgress turns it on again.
		detailsChannelChangeButton.setEnabled(false);
		showProgressDialog(true);
		resetTestProgress();
		// Locks the chosen channel, so the next computeSuggestedChannel keeps suggesting it on the
		// connected band.
		bandScanner.lockBand(channel);
		
		if(voxClient != null)
			channelChangeThread = voxClient.setWifiChannel(messageHandler, channel, band);
		else
			messageHandler.sendEmptyMessage(MESSAGE_COMMAND_RANGE_SEARCH_2);
	}
	
	/**
	 * Decrements the count when an activity is attached, and dismisses the dialog found by its tag
	 * only when the count reaches zero. After two shows, the first dismiss only logs and the
	 * second closes the dialog.
	 */
	public void dismissProgressDialog() {
		
		SahLog.debug("SahWifiAnalyzerFragment", "--------------- dismissDialog");

		if (hostActivity != null) {
			pendingDialogs--;
			
			if(pendingDialogs > 0) {
				SahLog.debug("SahWifiAnalyzerFragment", "Still " + pendingDialogs + " to dismiss");
			} else {
				Fragment f = hostActivity.getSupportFragmentManager().findFragmentByTag("DIALOG");
				if(f != null)
					((DialogFragment) f).dismiss();
				progressDialog	= null;
			}
		}
	}
	
	/**
	 * Counts every call but creates and shows the shared dialog only once, so each call needs one
	 * matching dismiss.
	 */
	private void showProgressDialog(boolean cancelable) {
		SahLog.debug("SahWifiAnalyzerFragment", "--------------- showProgressDialog");
		pendingDialogs++;
		
		if(progressDialog == null) {
			progressDialog	= SahFragmentProgressDialogSwipe.newInstanceWithCancelable(cancelable);
			progressDialog.show(hostActivity.getSupportFragmentManager(), "DIALOG");
		}
	}
	
	/**
	 * An empty or null result is ignored. Otherwise the ring is filled to 100 and the text
	 * replaces the number, which onResume later uses to show the result again.
	 */
	private void showPercResult(String result, int color) {
		if(result != null && !result.isEmpty()) {
			valueProgressText.setTextColor(color);
			percProgressText.setVisibility(View.GONE);
			testProgressBar.clearAnimation();
			testProgressBar.setProgress(100);
			percValue = result;
			valueProgressText.setText(result);
		}
	}

	/**
	 * The animation lasts one measured scan interval, or 1000 ms until startWifiScan has measured
	 * one, so the ring fills at the pace of the scans.
	 */
	private void setPercProgress(int percentage, boolean animated) {
		
		if(percentage < 0)
			percentage = 0;
		else if(percentage > 100)
			percentage = 100;
		
		if(animated) {
			int duration = scanIntervalMillis > 0 ? scanIntervalMillis : 1000;
			testProgressBar.setProgressWithAnimation(percentage, duration, valueProgressText);
		} else {
			testProgressBar.clearAnimation();
			testProgressBar.setProgress(percentage);
			valueProgressText.setText("" + percentage);
		}
		
		percValue = "" + percentage;
		percProgressText.setVisibility(View.VISIBLE);
		valueProgressText.setTextColor(hostActivity.getResources().getColor(R.color.vodafone_green));
	}

	/**
	 * States: 0 intro, 1 test running, 2 test result, 3 speed details, 4 channel details, 5
	 * interferences. Any other value acts as 0. Each state ends with requestActionBarTitle, so
	 * getTitle matches the new pageShown.
	 */
	private void setViewState(int state) {
		
		if(state == 1) {
			pageShown = 1;
			introTestingLayout.setVisibility(View.VISIBLE);
			introLayout.setVisibility(View.GONE);
			testProgressLayout.setVisibility(View.VISIBLE);
			testChannelsDetailsButton.setVisibility(View.GONE);
			detailsSpeedLayout.setVisibility(View.GONE);
			detailsChannelsLayout.setVisibility(View.GONE);
			detailsScrollView.setVisibility(View.GONE);
			testBottomLayout.setVisibility(View.VISIBLE);
			
			showChannelTestingView();
		} else if(state == 2) {
			pageShown = 2;
			introTestingLayout.setVisibility(View.VISIBLE);
			introLayout.setVisibility(View.GONE);
			testProgressLayout.setVisibility(View.VISIBLE);
			detailsSpeedLayout.setVisibility(View.GONE);
			detailsChannelsLayout.setVisibility(View.GONE);
			testChannelsDetailsButton.setVisibility(View.VISIBLE);
			testButtonText.setText(R.string.wifi_section_channel_test_again);
			testChannelText.setTextColor(hostActivity.getResources().getColor(R.color.vodafone_cyan));
			testChannelIcon.setImageDrawable(hostActivity.getResources().getDrawable(R.drawable.icon_channel_active));
			detailsScrollView.setVisibility(View.GONE);
			testBottomLayout.setVisibility(View.VISIBLE);
			
			// Entering state 2 computes the results, so processBandScan reaches them only through
			// this call.
			finishChannelTest();
		}  else if(state == 3) {
			pageShown = 3;
			introTestingLayout.setVisibility(View.GONE);
			introLayout.setVisibility(View.GONE);
			testProgressLayout.setVisibility(View.GONE);
			detailsSpeedLayout.setVisibility(View.VISIBLE);
			detailsChannelsLayout.setVisibility(View.GONE);
			detailsScrollView.setVisibility(View.GONE);
			testBottomLayout.setVisibility(View.VISIBLE);
			// Because pageShown is now 3, the speed test does not stop itself after its countdown.
			startSpeedTest(true);
		} else if(state == 4) {
			pageShown = 4;
			introTestingLayout.setVisibility(View.GONE);
			introLayout.setVisibility(View.GONE);
			testProgressLayout.setVisibility(View.GONE);
			detailsSpeedLayout.setVisibility(View.GONE);
			detailsChannelsLayout.setVisibility(View.VISIBLE);
			detailsScrollView.setVisibility(View.GONE);
			channelsViewPager.setCurrentItem(pageIndexForBand(bandShown), false);
			interferencesViewPager.setCurrentItem(pageIndexForBand(bandShown), false);
			testBottomLayout.setVisibility(View.VISIBLE);
		} else if(state == 5) {
			pageShown = 5;
			introTestingLayout.setVisibility(View.GONE);
			introLayout.setVisibility(View.GONE);
			testProgressLayout.setVisibility(View.GONE);
			detailsSpeedLayout.setVisibility(View.GONE);
			detailsChannelsLayout.setVisibility(View.GONE);
			detailsScrollView.setVisibility(View.VISIBLE);
			// Registers for scan results and starts the periodic scans, which onScanResultsReady
			// routes to processInterferenceScan while pageShown is 5.
			showInterferenceView();
			channelsViewPager.setCurrentItem(pageIndexForBand(bandShown), false);
			interferencesViewPager.setCurrentItem(pageIndexForBand(bandShown), false);
			testBottomLayout.setVisibility(View.VISIBLE);
		} else {
			pageShown = 0;
			testProgressLayout.clearAnimation();
			testStateLayout.clearAnimation();
			introTestingLayout.setVisibility(View.VISIBLE);
			introLayout.setVisibility(View.VISIBLE);
			testProgressLayout.setVisibility(View.INVISIBLE);
			detailsSpeedLayout.setVisibility(View.GONE);
			detailsChannelsLayout.setVisibility(View.GONE);
			testChannelsDetailsButton.setVisibility(View.GONE);
			mainTestRunning = false;
			testButtonText.setText(getString(R.string.wifi_section_channel_start));
			detailsSpeedButtonText.setText(getString(R.string.wifi_section_channel_start));
			detailsScrollView.setVisibility(View.GONE);
			testBottomLayout.setVisibility(View.VISIBLE);
			
			// Returning to the intro also clears the chart and the progress text; mainTestRunning
			// is cleared above.
			resetChannelView();
			resetTestProgress();
		}
		
		requestActionBarTitle();
	}

	private void showInterferenceView() {
		
		interferenceScanner.initChannels(ssid, channel2G, channel5G);
		hostActivity.registerReceiver(scanResultsReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		startWifiScan();
		
		interferenceScanner.setAccessPointList(bandScanner.getAccessPointList());
		interferenceScanner.setMyAccessPoint(bandScanner.getMyAccessPoint());

		// Created only once and cancelled only in onDestroy. It starts a scan at once and then
		// every 7000 ms on the timer thread.
		if(scanTimer == null) {
			scanTimer = new Timer();
			scanTimer.scheduleAtFixedRate(new TimerTask() {
				
				@Override
				public void run() {
					startWifiScan();
				}
			}, 0, 7000);
		}
		
		Boolean is5ghzSupported = channel5G != -1 && deviceInfo.isBand5GHzSupported();
		
		if(interferenceAdapter != null)
			interferenceAdapter.setDataToInterferenceCharts(is5ghzSupported);
	}

	private void resetChannelView() {
		testButtonText.setText(getString(R.string.wifi_section_channel_start));
		testChannelText.setTextColor(hostActivity.getResources().getColor(R.color.contact_list));
		testChannelText.setText(R.string.wifi_section_channel_wifi_channel_label);
		testChannelIcon.setImageDrawable(hostActivity.getResources().getDrawable(R.drawable.icon_channel_unactive));
		testChannelSuggested.setVisibility(View.INVISIBLE);
		testChannelSuggested.setText("");
		percProgressText.setVisibility(View.GONE);
	}

	private void showChannelTestingView() {
		testButtonText.setText(getString(R.string.wifi_section_channel_stop));
		testChannelText.setTextColor(hostActivity.getResources().getColor(R.color.vodafone_cyan));
		testChannelText.setText(R.string.wifi_section_channel_wifi_channel_label);
		testChannelIcon.setImageDrawable(hostActivity.getResources().getDrawable(R.drawable.icon_channel_active));
		testChannelSuggested.setVisibility(View.VISIBLE);
		testChannelSuggested.setText("");
		valueProgressText.setText("");
		valueProgressText.setTextColor(hostActivity.getResources().getColor(R.color.contact_list));
	}
	
	/**
	 * Appends 20 blank placeholders, which push earlier points out of the visible window. The
	 * countdown returns to 5, and percValue becomes "2" to match the starting progress that
	 * setPercProgress(2) shows.
	 */
	private void resetTestProgress() {
		detailsChannelChangeButton.setEnabled(true);
		fillChartPlaceholders();
		if(bandResultAdapter != null)
			bandResultAdapter.refreshBandPages();
		pointDownCounter = 5;
		percValue = "2";
	}
	
	/**
	 * The result counts as invalid when any of the suggestion, the current channel or the band is
	 * -1.
	 */
	private boolean isInvalidChannel(int channel) {
		return channel == -1 || currentChannel == -1 || currentBand == -1;
	}

	/**
	 * Order matters. loadWifiSettings reloads the box channels and sets fresh defaults,
	 * bandScanner.update processes the gathered scans, computeChannelQualities replaces the
	 * arrays, and both bands get a suggestion before updateChannelResults and the labels read
	 * them.
	 */
	private void finishChannelTest() {
		
		loadWifiSettings();
		bandScanner.initChannels(ssid, channel2G, channel5G);
		bandScanner.update();
		
		computeChannelQualities();
		computeSuggestedChannel(0);
		computeSuggestedChannel(1);
		
		updateChannelResults();
		showPercResult(getString(R.string.wifi_section_channel_complete), hostActivity.getResources().getColor(R.color.vodafone_green));
		
		mainTestRunning = false;
		String resultText = "";
		
		detailsChannelChangeButton.setVisibility(View.VISIBLE);
		
		//show suggested channel
		int suggestedChannel = -1;
		if(currentBand == 0)
			suggestedChannel = suggestedChannel2G;
		else if (currentBand == 1)
			suggestedChannel = suggestedChannel5G;
		
		// Without a valid suggestion, both the suggestion text and the bottom bar are hidden.
		if(isInvalidChannel(suggestedChannel)) {
			resultText = getString(R.string.wifi_section_channel_try_again_later);
			testChannelSuggested.setText(getString(R.string.wifi_section_channel_no_best_found));
			testChannelSuggested.setTextColor(hostActivity.getResources().getColor(R.color.vodafone_red));
			testChannelSuggested.setVisibility(View.INVISIBLE);
			testBottomLayout.setVisibility(View.INVISIBLE);
		} else {
			if(suggestedChannel == currentChannel)
				resultText = getString(R.string.wifi_section_channel_wifi_channel_label) + " " + currentChannel;
			else if(Util.is24GhzChannel(currentChannel) && currentBand == 0)
				resultText = getString(R.string.wifi_section_channel_wifi_channel_label) + " " + currentChannel;
			else if(Util.isFiveGhzChannel(currentChannel) && currentBand == 1)
				resultText = getString(R.string.wifi_section_channel_wifi_channel_label) + " " + currentChannel;
			
			if(suggestedChannel == currentChannel) {
				
				detailsChannelChangeButton.setVisibility(View.GONE);
				testChannelSuggested.setText(getString(R.string.wifi_section_channel_your_best));
				testChannelSuggested.setTextColor(hostActivity.getResources().getColor(R.color.vodafone_green));
			} else if(Util.is24GhzChannel(suggestedChannel) && currentBand == 0) {
				testChannelSuggested.setText(String.format(getString(R.string.wifi_section_channel_to_suggest), suggestedChannel));
				testChannelSuggested.setTextColor(hostActivity.getResources().getColor(R.color.vodafone_red));
			} else if(Util.isFiveGhzChannel(suggestedChannel) && currentBand == 1) {
				testChannelSuggested.setText(String.format(getString(R.string.wifi_section_channel_to_suggest), suggestedChannel));
				testChannelSuggested.setTextColor(hostActivity.getResources().getColor(R.color.vodafone_red));
			}
			
			// The labels follow the band page currently displayed.
			if(channelsViewPager.getCurrentItem() == 1)
				updateChannelLabels(1);
			else
				updateChannelLabels(0);
		}
		
		testChannelText.setText(resultText);
		
		// With the band unknown, the toasts appear at once rather than waiting for the details
		// page.
		if(currentBand == -1) {
			channelToast.setText(getString(R.string.wifi_section_channel_band_not_found));
			channelSummaryToast.setText(getString(R.string.wifi_section_channel_band_not_found));
			
			channelToast.show();
			channelSummaryToast.show();
		}

		startExitAnimations();
	}

	private void startExitAnimations() {
		Animation exitAnimationProgress  = AnimationUtils.loadAnimation(hostActivity, R.anim.fade_out_progress_analyzer);
		Animation exitAnimationState  = AnimationUtils.loadAnimation(hostActivity, R.anim.slide_up_channel_analyzer);
		
		testProgressLayout.startAnimation(exitAnimationProgress);
		testStateLayout.startAnimation(exitAnimationState);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		SahLog.debug("SahWifiAnalyzerFragment", "onPageScrolled position = " + position);
	}

	/**
	 * Both pagers report to this listener, and pageShown decides which one moved.
	 */
	@Override
	public void onPageSelected(int position) {
		
		SahLog.debug("SahWifiAnalyzerFragment", "onPageSelected position = " + position);
		
		if(pageShown == 4) {
			bandShown = (position == 0) ? 0 : 1;
			updateChannelLabels(bandShown);
		} else if(pageShown == 5) {
			bandShown = (position == 0) ? 0 : 1;
			interferencesViewPager.setMeasureChildIndex(position);
		}
	}

	/**
	 * Fills the current and suggested channel texts for a band, using the "not found" text for -1.
	 * When the band is the connected one and already on its best channel, the suggestion shows the
	 * short "your best" text and the change button is hidden. Other bands show the box label
	 * without a button. When the band is unknown, the button stays visible.
	 */
	private void updateChannelLabels(int bandIndex) {

		String result = "";
		String suggestedChannel = "";
		
		if(bandIndex == 0) {
			result = channel2G != -1 ? channel2G + "" : getString(R.string.wifi_section_channel_channel_not_found);
			suggestedChannel = suggestedChannel2G != -1 ? suggestedChannel2G + "" : getString(R.string.wifi_section_channel_channel_not_found);
		} else {
			result = channel5G != -1 ? channel5G + "" : getString(R.string.wifi_section_channel_channel_not_found);
			suggestedChannel = suggestedChannel5G != -1 ? suggestedChannel5G + "" : getString(R.string.wifi_section_channel_channel_not_found);
		}
		
		if(bandIndex == currentBand && currentChannel != -1) {

			if(suggestedChannel2G == channel2G && currentBand == 0) {
				suggestedChannel = getString(R.string.wifi_section_channel_your_best_short);
			} else if(suggestedChannel5G == channel5G && currentBand == 1) {
				suggestedChannel = getString(R.string.wifi_section_channel_your_best_short);
			}
		} 
		
		if(bandIndex == currentBand) {
			detailsChannelCurrentLabel.setText(R.string.wifi_section_channel_current);
			
			if(currentBand == 0 && currentChannel == suggestedChannel2G) {
				detailsChannelChangeButton.setVisibility(View.INVISIBLE);
			} else if(currentBand == 1 && currentChannel == suggestedChannel5G) {
				detailsChannelChangeButton.setVisibility(View.INVISIBLE);
			} else {
				detailsChannelChangeButton.setVisibility(View.VISIBLE);
			}
		} else {
			detailsChannelCurrentLabel.setText(R.string.wifi_section_channel_vox);
			detailsChannelChangeButton.setVisibility(View.INVISIBLE);
		}
		
		if(currentBand == -1) {
			detailsChannelChangeButton.setVisibility(View.VISIBLE);
			detailsChannelCurrentLabel.setText(R.string.wifi_section_channel_vox);
		}
		
		detailsChannelCurrentText.setText(result);
		detailsChannelSuggestedText.setText(suggestedChannel);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		SahLog.debug("SahWifiAnalyzerFragment", "onPageScrollStateChanged state = " + state);
	}
	
	/**
	 * The title follows pageShown; the intro, test and result states share the default title.
	 */
	@Override
	public String getTitle() {
		return pageShown == 4 ? getString(R.string.wifi_vodafone_analyzer_title_channel)
				: pageShown == 3 ? getString(R.string.wifi_vodafone_analyzer_title_speed)
				: pageShown == 5 ? getString(R.string.wifi_vodafone_analyzer_title_interferences)
				: getString(R.string.wifi_vodafone_analyzer_title);
	}

	@Override
	public int getActionBarMenuBtnType() {
		return 1;
	}

	@Override
	public int getMenuResId() {
		return 0;
	}
	
	/**
	 * Goes back one level: speed or interferences to channel details, channel details to the
	 * result, and the test or result state to the intro. It returns true when it navigated.
	 */
	@Override
	public boolean isActionButtonEnabled() {
		
		boolean result = true;
		
		if(pageShown == 3)
			setViewState(4);
		else if(pageShown == 5)
			setViewState(4);
		else if(pageShown == 4)
			setViewState(2);
		else if(pageShown == 1)
			setViewState(0);
		else if(pageShown == 2)
			setViewState(0);
		else
			result = false;
		
		return result;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result = false;
		
		return result;
	}
	
	/**
	 * Applies the same back navigation but returns false after navigating; only on the intro does
	 * the answer come from the base class.
	 */
	@Override
	public boolean canHandleActionButton() {
		
		boolean result = false;
		
		if(pageShown == 3)
			setViewState(4);
		else if(pageShown == 5)
			setViewState(4);
		else if(pageShown == 4)
			setViewState(2);
		else if(pageShown == 1)
			setViewState(0);
		else if(pageShown == 2)
			setViewState(0);
		else
			result = super.canHandleActionButton();
		
		return result;
	}
	
	/**
	 * Keeps one page per band. The constructor first adopts up to two kept band result fragments,
	 * in the child manager's order, and fills them; it then creates new pages until there are two.
	 * count only sets the list's starting capacity.
	 */
	public class WifiBandResultPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> pageFragments;
		
		public WifiBandResultPagerAdapter(FragmentManager fm, int count) {
			super(fm);
			
			pageFragments = new ArrayList<Fragment>(count);
			
			List<Fragment> retainedPageFragments = fm.getFragments();
			int fragmentIndex = 0;
			
			if(retainedPageFragments != null) {
				for (Fragment f : retainedPageFragments) {
					
					if(f instanceof WifiAnalyzerBandResultFragment && fragmentIndex < 2) {
						pageFragments.add(f);

						if(fragmentIndex == 0)
							((WifiAnalyzerBandResultFragment)f).showBandData(0, channelQuality2G, channel2G, suggestedChannel2G);
						else
							((WifiAnalyzerBandResultFragment)f).showBandData(1, channelQuality5G, channel5G, suggestedChannel5G);
						
						fragmentIndex++;
					}
				} 
			}
			
			// one page per band
			for (int i = pageFragments.size(); i < 2; ++i) {
				WifiAnalyzerBandResultFragment newF = WifiAnalyzerBandResultFragment.newInstance();
				pageFragments.add(newF);
				
				if(i == 0)
					newF.showBandData(0, channelQuality2G, channel2G, suggestedChannel2G);
				else
					newF.showBandData(1, channelQuality5G, channel5G, suggestedChannel5G);
			}
		}

		@Override
		public Fragment getItem(int position) {
			return pageFragments.get(position);
		}

		@Override
		public int getCount() {
			return pageFragments.size();
		}
		
		/**
		 * Without 5 GHz, the second page is dropped and the pager is moved to the first page
		 * beforehand. With 5 GHz, the second page is recreated if needed, and both pages receive
		 * fresh data.
		 */
		public void setDataToBarChannelsCharts(boolean is5gSupported) {
		
			if(!is5gSupported) {
				if(pageFragments.size() == 2) {
					channelsViewPager.setCurrentItem(0);
					pageFragments.remove(1);
					notifyDataSetChanged();
				}
				channelsIndicator.setVisibility(View.INVISIBLE);
				if(pageFragments.size() == 0)
					pageFragments.add(WifiAnalyzerBandResultFragment.newInstance());
				((WifiAnalyzerBandResultFragment)pageFragments.get(0)).showBandData(0, channelQuality2G, channel2G, suggestedChannel2G);
			} else {
				channelsIndicator.setVisibility(View.VISIBLE);
				((WifiAnalyzerBandResultFragment)pageFragments.get(0)).showBandData(0, channelQuality2G, channel2G, suggestedChannel2G);
				if(pageFragments.size() == 1)
					pageFragments.add(WifiAnalyzerBandResultFragment.newInstance());
				((WifiAnalyzerBandResultFragment)pageFragments.get(1)).showBandData(1, channelQuality5G, channel5G, suggestedChannel5G);
				notifyDataSetChanged();
			}
		}

		/**
		 * Clears the chart of every band page.
		 */
		public void refreshBandPages() {

			int fragmentSize = pageFragments.size();
			for(int i = 0; i < fragmentSize; i++)
				((WifiAnalyzerBandResultFragment)pageFragments.get(i)).clearChart();
		}
	}					

	
	/**
	 * Mirrors the band adapter for interference pages, adopting up to two kept fragments and
	 * filling each with its band's access points.
	 */
	public class WifiInterferencePagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> pageFragments;
		
		public WifiInterferencePagerAdapter(FragmentManager fm, int count) {
			super(fm);
			
			pageFragments = new ArrayList<Fragment>(count);
			
			List<Fragment> retainedPageFragments = fm.getFragments();
			int fragmentIndex = 0;
			
			if(retainedPageFragments != null) {
				for (Fragment f : retainedPageFragments) {
			
					if(f instanceof WifiAnalyzerInterferencesFragment && fragmentIndex < 2) {
						pageFragments.add(f);
					
						if(fragmentIndex == 0)
							((WifiAnalyzerInterferencesFragment)f).updateAccessPoints(0, interferenceScanner.getAccessPointList_2_4GHz(), true);
						else
							((WifiAnalyzerInterferencesFragment)f).updateAccessPoints(1, interferenceScanner.getAccessPointList_5GHz(), true);
					
						fragmentIndex++;
					}
				} 
			}
			
			// one page per band
			for (int i = pageFragments.size(); i < 2; ++i) {
				WifiAnalyzerInterferencesFragment newF = WifiAnalyzerInterferencesFragment.newInstance();
				pageFragments.add(newF);
				
				if(i == 0)
					newF.updateAccessPoints(0, interferenceScanner.getAccessPointList_2_4GHz(), true);
				else
					newF.updateAccessPoints(1, interferenceScanner.getAccessPointList_5GHz(), true);
			}
		}

		@Override
		public Fragment getItem(int position) {
			return pageFragments.get(position);
		}

		@Override
		public int getCount() {
			return pageFragments.size();
		}
		
		/**
		 * Follows the same page rules as setDataToBarChannelsCharts, using access point lists
		 * instead of channel qualities.
		 */
		public void setDataToInterferenceCharts(boolean is5gSupported) {
			
			if(!is5gSupported) {
				if(pageFragments.size() == 2) {
					interferencesViewPager.setCurrentItem(0);
					pageFragments.remove(1);
					notifyDataSetChanged();
				}
				interferencesIndicator.setVisibility(View.INVISIBLE);
				((WifiAnalyzerInterferencesFragment)pageFragments.get(0)).setAccessPoints(0, interferenceScanner.getAccessPointList_2_4GHz());
			} else {
				interferencesIndicator.setVisibility(View.VISIBLE);
				((WifiAnalyzerInterferencesFragment)pageFragments.get(0)).setAccessPoints(0, interferenceScanner.getAccessPointList_2_4GHz());
				if(pageFragments.size() == 1)
					pageFragments.add(WifiAnalyzerInterferencesFragment.newInstance());
				((WifiAnalyzerInterferencesFragment)pageFragments.get(1)).setAccessPoints(1, interferenceScanner.getAccessPointList_5GHz());
				notifyDataSetChanged();
			}
		}

		/**
		 * Refreshes only the current page: page 0 gets the 2.4 GHz list and any other page the 5
		 * GHz list.
		 */
		public void refreshInterferencePages() {
			
			((WifiAnalyzerInterferencesFragment)pageFragments.get(interferencesViewPager.getCurrentItem())).setAccessPoints(interferencesViewPager.getCurrentItem(),
					interferencesViewPager.getCurrentItem() == 0 ? interferenceScanner.getAccessPointList_2_4GHz() : interferenceScanner.getAccessPointList_5GHz());
			this.notifyDataSetChanged();
		}
	}					
}
