/*
 * Runs the app's main screen. A navigation drawer of sections, a custom action bar and one
 * main_content container are combined here, and fragments are swapped into the container. Drawer
 * taps and notification intents go through showSection, which builds a top-level fragment and
 * replaces the container after emptying the back stack. The many fragment and dialog callbacks
 * instead push child fragments onto the back stack with showChildFragment. Broadcast receivers
 * registered in onCreate and onResume, and removed in onDestroy and onPause, feed badge counts,
 * authentication events and navigation requests into these same methods, while a Handler collects
 * worker-thread replies. Shared fields such as currentSection, selectedPos, actionBtnListener and
 * the static instance tie these paths together.
 */
package eu.jalvirix.cordless.smartathome.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.api.SipServiceConnection;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.application.PNSManager;
import eu.jalvirix.cordless.async.SahPartialCounters;
import eu.jalvirix.cordless.async.SahRequestsClient;
import eu.jalvirix.cordless.async.WebServiceResponse;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.models.DeviceData;
import eu.jalvirix.cordless.network.camera.IPCameraObject;
import eu.jalvirix.cordless.service.ConnectionStateManager;
import eu.jalvirix.cordless.service.LockUtils;
import eu.jalvirix.cordless.service.receiver.ConnectionStateReceiver;
import eu.jalvirix.cordless.smartathome.ui.tutorial.MyFamilyVoxTagSelectionActivity;
import eu.jalvirix.cordless.ui.MyLinkActivity;
import eu.jalvirix.cordless.ui.ViewPagerFragmentActivity;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.ui.swipe.SwipeMainFragment;
import eu.jalvirix.cordless.ui.swipe.childsection.AddressBookFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.FactoryResetFragment;
import eu.jalvirix.cordless.ui.swipe.childsection.MyVodafoneFragment;
import eu.jalvirix.cordless.ui.swipe.childsection.SahAboutAppFragment;
import eu.jalvirix.cordless.ui.swipe.childsection.SahAppSettingsFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahCallFwdFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahCallFwdInsertNumberFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahCallWaitingLineFragmentDESwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahCameraAssistanceFragment;
import eu.jalvirix.cordless.ui.swipe.childsection.SahCameraEditNameFragment;
import eu.jalvirix.cordless.ui.swipe.childsection.SahCameraEmailToFragment;
import eu.jalvirix.cordless.ui.swipe.childsection.SahCameraEventHistoryFragment;
import eu.jalvirix.cordless.ui.swipe.childsection.SahCameraInstallationGuide;
import eu.jalvirix.cordless.ui.swipe.childsection.SahCameraIntrusionDetectionFragment;
import eu.jalvirix.cordless.ui.swipe.childsection.SahCameraQuickTips;
import eu.jalvirix.cordless.ui.swipe.childsection.SahCameraResolutionFragment;
import eu.jalvirix.cordless.ui.swipe.childsection.SahCameraSchedule;
import eu.jalvirix.cordless.ui.swipe.childsection.SahCameraScheduleDaysFragment;
import eu.jalvirix.cordless.ui.swipe.childsection.SahCameraScheduleDetectionFragment;
import eu.jalvirix.cordless.ui.swipe.childsection.SahCameraScheduleStatusFragment;
import eu.jalvirix.cordless.ui.swipe.childsection.SahCameraScheduleSurveillanceFragment;
import eu.jalvirix.cordless.ui.swipe.childsection.SahCameraScheduleTimeframeFragment;
import eu.jalvirix.cordless.ui.swipe.childsection.SahCameraSettingsFragment;
import eu.jalvirix.cordless.ui.swipe.childsection.SahCameraUnregisterClientFragment;
import eu.jalvirix.cordless.ui.swipe.childsection.SahCameraWebAccess;
import eu.jalvirix.cordless.ui.swipe.childsection.SahCamerasShopPromo;
import eu.jalvirix.cordless.ui.swipe.childsection.SahCardsTutorialSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahChatWithAdviserUkFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahContactProfileFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahDefaultLineFragmentDESwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahDiagnosticFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahDnsUnblockingFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahEasyBoxWpsPairingWifiChoice;
import eu.jalvirix.cordless.ui.swipe.childsection.SahEditAddDefaultLineFragmentDESwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahEditPhoneNumberFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahFonDialogActivity;
import eu.jalvirix.cordless.ui.swipe.childsection.SahFonEmailManagement;
import eu.jalvirix.cordless.ui.swipe.childsection.SahFonFavDisplayFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahFonOfflineMaps;
import eu.jalvirix.cordless.ui.swipe.childsection.SahFonPhoneNumberManagement;
import eu.jalvirix.cordless.ui.swipe.childsection.SahFonSecretCodeManagement;
import eu.jalvirix.cordless.ui.swipe.childsection.SahGeneralWebViewFragSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahLedLightingFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahManageStationFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahMyLineHelpFAQFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahMyLineHelpFAQ_DetailFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahNetworkBeamformingFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahNetworkDeviceInfoEditFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahNetworkDeviceInfoFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahNetworkWifiListFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahNewContactFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahNotificationSettingsFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahRemoteAccessFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahRenameLineFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahRingingNumbersFragmentDESwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahSafeNetBlockedContentFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahSafeNetResourceAllowedWebsitesFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahSafeNetResourceBlockedContentFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahSafeNetTimelockCalendarFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahSafeNetworksPinFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahSearchContactFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahSearchFonMapFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahSelectFrequencySwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahSendFeedbackReportProblemFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahSendPositiveFeedbackFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahSmsInsertNumberFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahSmsNotificationFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahTermsConditionsFragment;
import eu.jalvirix.cordless.ui.swipe.childsection.SahVoiceServicesFragmentDESwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahVoiceServicesFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahVoicemailSettingsFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahWifiAnalyzerFragment;
import eu.jalvirix.cordless.ui.swipe.childsection.SahWifiChannel5GHzSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahWifiChannelSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahWifiGuestProtectionSettingsFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahWifiScheduleDaysSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahWifiScheduleSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahWifiScheduleTimeframeSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.WifiAnalyzerBandResultFragment;
import eu.jalvirix.cordless.ui.swipe.interfaces.ContactNumberPickListener;
import eu.jalvirix.cordless.ui.swipe.interfaces.ContactNumberPickerSetupCallbacks;
import eu.jalvirix.cordless.ui.swipe.interfaces.OnActionBtnUserInteractionListener;
import eu.jalvirix.cordless.ui.swipe.interfaces.OnBaseFragmentShownListener;
import eu.jalvirix.cordless.ui.swipe.interfaces.OnOptionsMenuActionListener;
import eu.jalvirix.cordless.ui.swipe.interfaces.OnRequestActionBarUpdateListener;
import eu.jalvirix.cordless.ui.swipe.interfaces.SwipePagerCallbacks;
import eu.jalvirix.cordless.ui.swipe.mainsections.SahFonMainFragment;
import eu.jalvirix.cordless.ui.swipe.mainsections.SahHomeCameraFragment;
import eu.jalvirix.cordless.ui.swipe.mainsections.SahHomeCameraLoader;
import eu.jalvirix.cordless.ui.swipe.mainsections.SahHomeCameraWizard;
import eu.jalvirix.cordless.ui.swipe.mainsections.SahMyFamilyMainFragment;
import eu.jalvirix.cordless.ui.swipe.mainsections.SahMyNetworkMainFragment;
import eu.jalvirix.cordless.ui.swipe.mainsections.SahPhoneMainFragment;
import eu.jalvirix.cordless.ui.swipe.mainsections.SahSafeNetworkMainFragment;
import eu.jalvirix.cordless.ui.swipe.mainsections.SahSendFeedbackMainFragment;
import eu.jalvirix.cordless.ui.swipe.mainsections.SahSettingsMainFragment;
import eu.jalvirix.cordless.ui.swipe.mainsections.SahWifiMainFragment;
import eu.jalvirix.cordless.ui.swipe.subsections.SahCallLogFragSwipe;
import eu.jalvirix.cordless.ui.swipe.subsections.SahCameraLiveViewFragSwipe;
import eu.jalvirix.cordless.ui.swipe.subsections.SahContactListFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.subsections.SahDialerFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.subsections.SahFonInteractiveMapFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.subsections.SahFonVodafoneWiFiCommunityInfos;
import eu.jalvirix.cordless.ui.swipe.subsections.SahFonVodafoneWifiAbroadMapFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.subsections.SahFonVodafoneWifiFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.subsections.SahMyLineHelpFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.subsections.SahMyLineHelpFragmentUK;
import eu.jalvirix.cordless.ui.swipe.subsections.SahMyLineStatusInfoFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.subsections.SahNetworkListFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.subsections.SahNetworkMapFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.subsections.SahPinManagement;
import eu.jalvirix.cordless.ui.swipe.subsections.SahSafeNetParentalFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.subsections.SahSafeNetTimelockFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.subsections.SahSuperVoceFragment;
import eu.jalvirix.cordless.ui.swipe.subsections.SahWiFiFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.subsections.SahWiFiGuestFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.subsections.SahWiFiGuestTopFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.subsections.SahWiFiGuestTopUKFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.subsections.SahWiFiTopFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.subsections.SahWiFiTopNoSplitSSIDFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.subsections.SahWiFiTopUKFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.subsections.SahWifiWpsFragmentSwipe;
import eu.jalvirix.cordless.utils.AppUsage;
import eu.jalvirix.cordless.utils.DialingUtils;
import eu.jalvirix.cordless.utils.LanguageUtils;
import eu.jalvirix.cordless.utils.MyCrashlytics;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahGenericFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahListAddNumberToMergedContactFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahListFromCallLogToContactFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahListNewContactFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.SahSelectLineCallFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SavedMapInfoHelper;
import eu.jalvirix.cordless.utils.TimePickerDialogFragment;
import eu.jalvirix.cordless.utils.Tuple2;
import eu.jalvirix.cordless.utils.Tuple4;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.utils.charting.data.Entry;
import eu.jalvirix.cordless.utils.charting.utils.Highlight;
import eu.jalvirix.cordless.utils.imagecache.ContactImageLoader;
import eu.jalvirix.cordless.utils.imagecache.ImageCache;
import eu.jalvirix.cordless.vox.SipDevice;
import eu.jalvirix.cordless.vox.VoxCallLog;
import eu.jalvirix.cordless.vox.VoxCallLogTag;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxDynamicObject;
import eu.jalvirix.cordless.vox.VoxPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SahMainActSwipe extends FragmentActivity implements ComponentCallbacks2,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		SahNavDrawerListAdapter.OnSahDrawerCallBackListener,
        SwipeMainFragment.OnSwipeFragmentInteractionListener,
        AddressBookFragmentSwipe.OnAddressBookOperationConfirm,
        FactoryResetFragment.OnFactoryResetFragmentListener,
        MyVodafoneFragment.MyVodafoneFragmentListener,
        SahAboutAppFragment.OnAboutAppListener,
		SahCallFwdFragmentSwipe.OnCallFwdFragmentListener,
        SahCameraIntrusionDetectionFragment.OnCameraIntrusionEmailClicked,
        SahCameraQuickTips.OnCameraQuickTipsItemClicked,
        SahCameraScheduleDaysFragment.OnDaysSelected,
        SahCameraScheduleDetectionFragment.OnStatusDone,
        SahCameraScheduleSurveillanceFragment.OnSahCameraScheduleOptionsListener,
        SahCameraScheduleTimeframeFragment.OnCamSchedClickListener,
        SahCameraSettingsFragment.OnCameraSettingsItemClicked,
		SahContactProfileFragmentSwipe.SahContactProfileFragmentCallback,
		SahDefaultLineFragmentDESwipe.OnSahDefaultLineFragmentDESwipeCallbacks,
		SahEditPhoneNumberFragmentSwipe.OnSahEditPhoneNumberFragmentConfirmListener,
		SahEditPhoneNumberFragmentSwipe.OnSahEditPhoneNumberFragmentRequest,
		SahFonFavDisplayFragmentSwipe.FavMapCallbacks,
        SahFonOfflineMaps.OfflineMapCallbacks,
		SahMyLineHelpFAQFragmentSwipe.OnSahMyLineFAQDetailsClicked,
        SahNetworkDeviceInfoFragmentSwipe.OnNetworkDeviceInfoCallbacks,
        SahNetworkWifiListFragmentSwipe.OnNetworkWifiListFragmentCallbacks,
        SahNewContactFragmentSwipe.OnNewContactFragmentCallbacks,
        SahSafeNetResourceAllowedWebsitesFragmentSwipe.SafeNetResourceAllowedWebsitesFragmentCreationListener,
        SahSafeNetResourceBlockedContentFragmentSwipe.OnSafeNetResourceBlockedContentListener,
        SahSafeNetworksPinFragmentSwipe.OnSahSafeNetworksPinFragment,
        SahSearchFonMapFragmentSwipe.OnFonMapFragmentSearchItemClicked,
		SahSelectFrequencySwipe.OnSahSelectFrequencyListener,
        SahSmsNotificationFragmentSwipe.OnSmsNotificationFragmentListener,
		SahTermsConditionsFragment.OnTermsConditionsListener,
		SahVoiceServicesFragmentDESwipe.OnVoiceServicesFragmentDECallbacks,
		SahVoiceServicesFragmentSwipe.OnVoiceServicesFragmentCallbacks,
        SahVoicemailSettingsFragmentSwipe.OnSahVoicemailCommitDone,
        SahWifiScheduleSwipe.OnSahWifiAddScheduleListener,
		SahWifiScheduleTimeframeSwipe.OnDaysClickListener,
        WifiAnalyzerBandResultFragment.OnSahWifiAnalyzerBandResultListener,
        ContactNumberPickerSetupCallbacks,
        OnBaseFragmentShownListener,
        OnRequestActionBarUpdateListener,
        SahHomeCameraLoader.HomeCameraLoaderListener,
        SahMyNetworkMainFragment.OnSahMyNetworkListener,
        SahSendFeedbackMainFragment.OnSendFeedbackListener,
        SahSettingsMainFragment.OnSettingsItemClicked,
        SahCallLogFragSwipe.OnSahCallLogListener,
        SahCameraLiveViewFragSwipe.OnSahHomeCamItemClicked,
        SahContactListFragmentSwipe.SahContactFragmentCallbacks,
        SahDialerFragmentSwipe.OnSahDialerMenuListener,
        SahFonInteractiveMapFragmentSwipe.SahFonMapFragmentCallbacks,
        SahFonVodafoneWifiFragmentSwipe.OnSahFonVodafoneWifiListener,
        SahMyLineHelpFragmentSwipe.OnSahMyLineHelpCallbacks,
        SahMyLineHelpFragmentUK.OnSahMyLineHelpUKCallbacks,
        SahMyLineStatusInfoFragmentSwipe.OnSahMyLineStatusInfoClicked,
        SahNetworkListFragmentSwipe.OnSahNetworkListFragmentListener,
        SahNetworkMapFragmentSwipe.OnSahNetworkMapClicked,
        SahPinManagement.SahPinManagementCallbacks,
        SahSafeNetParentalFragmentSwipe.OnSahParentalControlListener,
        SahSafeNetTimelockFragmentSwipe.OnSafeNetTimelockFragmentListener,
        SahWiFiFragmentSwipe.OnSahWiFiFragmentListener,
        SahWiFiGuestFragmentSwipe.OnSahWiFiGuestFragmentListener,
        SahWiFiGuestTopFragmentSwipe.OnGuestEdit,
        SahWiFiTopFragmentSwipe.OnEdit,
        SahWiFiTopNoSplitSSIDFragmentSwipe.OnNoSplitSSIDEdit,
        SahWifiWpsFragmentSwipe.IWpsEasyBoxUsed,
        SahCustomFragmentDialogSwipe.OnCustomDialogGeneralListener,
        SahCustomFragmentDialogSwipe.OnSahCustomFragmentDialogCameraChangeArmListener,
        SahCustomFragmentDialogSwipe.OnSahCustomFragmentDialogHandleUnknownCallListener,
        SahCustomFragmentDialogSwipe.OnSahCustomFragmentDialogListener,
        SahListAddNumberToMergedContactFragmentDialogSwipe.OnListAddNumberToMergedContactDialogListener,
        SahListFromCallLogToContactFragmentDialogSwipe.OnListFromCallLogToContactFragmentDialogListener,
        SahListNewContactFragmentDialogSwipe.OnNewContactDialogListener,
        SahSelectLineCallFragmentDialogSwipe.OnSahSelectLineCallFragmentDialogListener,
        TimePickerDialogFragment.TimePickerDialogFragmentListener {

	// drawer sections
	private static final int DRAWER_MENU_PHONE = 1;
	// Section ids, which are also the drawer item ids. setupDrawer gives the title at array index
	// i the id i + 1, so index 4 becomes DRAWER_MENU_MY_NETWORK (5). showSection switches on the
	// id that a drawer tap or performItemClick delivers.
	private static final int DRAWER_MENU_SUPERVOCE = 2;
	private static final int DRAWER_MENU_WIFI = 3;
	private static final int DRAWER_MENU_FON = 4;
	private static final int DRAWER_MENU_MY_NETWORK = 5;
	private static final int DRAWER_MENU_MY_LINE = 6;
	private static final int DRAWER_MENU_SAFE_NETWORK = 7;
	private static final int DRAWER_MENU_HOME_CAMERA = 8;
	private static final int DRAWER_MENU_MY_FAMILY = 9;
	private static final int DRAWER_MENU_SETTINGS = 10;
	private static final int DRAWER_MENU_SEND_FEEDBACK = 11;

	// activity request codes
	private static final int SELECT_PHOTO = 100;
	// Request codes passed to startActivityForResult and matched in onActivityResult. Successful
	// SELECT_PHOTO and CAMERA_PIC_REQUEST results are not handled there; they are parked for
	// handleSelectedImage. A cancelled CAMERA_SETUP_REQUEST queues the camera quick tips.
	private static final int FON_CONNECTION_WARNING_DIALOG = 1000;
	private static final int FON_LOGIN_ACTIVITY = 1001;
	private static final int CAMERA_PIC_REQUEST = 1337;
	private static final int CONNECT_NEW_VOX_POPUP = 1338;
	private static final int CAMERA_SETUP_REQUEST = 1339;
	private static final int MY_VODAFONE_USERNAME_CREATION = 1341;
	private static final int SET_MY_FAMILY_VOX_TAG_SELECTION_DONE = 1342;
	private static final int START_VOX_PWD_ACTIVITY_CODE = 1343;
	private static final int START_MIC_ACTIVITY = 1344;

	// log related
	private static String TAG = SahMainActSwipe.class.getSimpleName();

	// intent to main activity related constants
	public static String EXTRA_OTHER_CALL_NAME = "eu.jalvirix.cordless.EXTRA_OTHER_CALL_NAME";
    // This holds the live activity. restartToSplash, disconnectAndQuit and onDestroy clear it.
    private static FragmentActivity instance;

    // fragments general
	private  OnOptionsMenuActionListener optionsMenuListener;
	// Receives back and navigation-button presses for the fragment on screen. It is set by
	// onBaseFragmentShown, setOnActionMenuButtonListener and BackStackListener. It is cleared by
	// showChildFragment and by an emptied back stack, and findInteractionListener fills it on
	// demand while it is still null.
	private  OnActionBtnUserInteractionListener actionBtnListener;
	// Callbacks of the swipe pager now shown. onStart sends onPageSwipeEnd when the app turns
	// visible, and onUserLeaveHint sends onPageSwipeStart. Before a new main fragment replaces the
	// pager, notifySwipePagerExit sends onPagesClosing and drops the reference.
	private SwipePagerCallbacks swipePagerCallbacks;
    private FrameLayout mainContent;
    public static String UNAUTHORIZED_STATE_FRAG_DLG = "UNAUTHORIZED_STATE_FRAG_DLG";

    // app singleton
    private CordlessApplication app;

    // CAMERA related
	private static Uri pendingCameraUri = null;
    // True from onStart until onStop. It is static, so other classes can query it without holding
    // the activity.
    public static boolean isStarted = false;

	// Together with pendingResultData, holds a successful photo result from onActivityResult until
	// onResumeFragments calls handleSelectedImage, which resets it to -1. Both are static, so the
	// parked result stays reachable if the activity instance is recreated in the same process
	// while the picker or camera is open.
	private static int pendingRequestCode = -1;
    private static Intent pendingResultData = null;
	// Set by onBackPressed while the application reports itself invisible. onResumeFragments
	// clears it and replays onBackPressed once.
	private boolean backPressPending;
	// Set when the camera setup activity comes back cancelled. onResumeFragments clears it and
	// pushes the camera quick tips screen.
	private boolean quickTipsPending;
    // Menu resource that inflateMenu inflates while the drawer is closed. A value of 0 or less
    // leaves the options menu empty.
    private int menuResId;

    // Add new contact to smartphone or VOX
	private String numberToSaveInVox;
	// Number carried from one contact screen to the next. onSearchClick and openContact set it,
	// onSaveInstanceState saves it, and showSection clears it whenever the user changes section.
	private String numberToAdd;
	// When set, the contact list is in pick mode. onCallNumber then gives the picked number to
	// this listener instead of calling, pops back to the listener's fragment tag and clears the
	// field. After recreation, restoreState finds the listener again by its tag.
	private ContactNumberPickListener numberPickListener;

    public  static boolean missedCallsPending = false;
    // Worker threads started for server requests. Each is registered with the application when
    // started, and the handler case for its reply removes it from the application and sets the
    // field to null.
    private static Thread partialCountersThread = null;
    private static Thread clearRequestThread = null;

	private PNSManager pnsManager;

	// Device picked in a parental-control or time-lock list. It is kept while Safe Network may
	// first show its PIN screen, so onPinVerified, goBack and dismissDialog can reopen the
	// matching page or profile. goBack and dismissDialog consume it by setting it back to null.
	private DeviceData deviceData;
    private LinearLayout returnCallLayout;
    private TextView returnContactName;
    private ContactImageLoader contactImageLoader;
    // Whether the contact list should sit beside the contact profile on the layout without a
    // DrawerLayout. openContact and the saved state set it, showSection and onProfileDestroyed
    // clear it, and showLandscapeContactList acts on it.
    private boolean sideContactListVisible;
    // True once showLandscapeContactList has actually added the side list. With it set,
    // showChildFragment pops the previous contact profile before pushing another, so profiles do
    // not stack up on the back stack.
    private boolean landscapeContactListShown;
    // Set by showChildFragment when it pops a profile only to replace it, so the
    // onProfileDestroyed call that follows keeps the side list. onProfileDestroyed resets the flag
    // every time it runs.
    private boolean skipContactReset;
    // Asks onResumeFragments to switch to the Wi-Fi section once. Several onActivityResult cases
    // set it, and the switch itself happens only once the fragments have been resumed.
    private boolean goToWifiOnResume;
    // True when a guest Wi-Fi extension notification carried an expiry that is not in the past.
    // hasDurationLimit returns it, and showDurationPicker clears it.
    private boolean guestWifiExtendValid;
    private AppUsage appUsage;
    private LockUtils lockUtils;

    // action bar related
    private LinearLayout actionbarNavLayout;
    private ImageButton actionbarNavIcon;
    private SaHTextView actionbarTitle;
    private ImageView actionbarDrawerIcon;
    // Visibility the title icon had before the drawer opened. onDrawerOpened saves it and forces
    // the icon visible, and onDrawerClosed puts it back.
    private int drawerIconVisibility;
    private VoxPreferences voxPreferences;

    // Navigation-button images chosen by type: 0 is the menu icon, 1 the back icon and 2 the done
    // icon, as onActionBarIconChanged and onBaseFragmentShown map them.
    private Drawable backIcon;
    private Drawable menuIcon;
    private Drawable doneIcon;

    private BackStackListener backStackListener;

    // drawer related
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    private String[] navTitles;
    // Typed array of drawer icons. It is recycled at the end of setupDrawer, so nothing may read
    // it after that call.
    private TypedArray navIcons;
    // Drawer items in list order. Position 0 holds a header item and some titles are skipped, so
    // list positions and section ids differ. getPositionById and highlightDrawerItem translate
    // between them.
    private ArrayList<SahNavDrawerItem> navItems;
    private SahNavDrawerListAdapter navAdapter;
    // Drawer id of the section last shown by showSection. Receivers and notification handling
    // compare it before choosing whether to refresh the current section in place or switch to
    // another one.
    private int currentSection;
    // Title icon and navigation icon captured by switchToLogoTitle, together with savedTitle, when
    // the drawer opens. onDrawerClosed restores them while the title still shows the logo text.
    private Bitmap savedDrawerIcon;
    private Bitmap savedNavIcon;

    // One-shot receiver created in onStart while the stored family tag is unknown. It unregisters
    // itself and clears this field after its first matching broadcast, and onStop unregisters it
    // if it has not fired.
    private BroadcastReceiver familyTagReceiver;

	// Created by the first 480 error dialog and reused by later ones. onDestroy shuts it down.
	private TextToSpeech textToSpeech;

    // onSaveInstanceState for action bar
	private String KEY_ACTIONBAR_TEXT = "ACTIONBAR_TEXT";
	private String KEY_ACTIONBAR_ICON = "ACTIONBAR_ICON";
	private String KEY_ACTIONBAR_VISIBILITY = "ACTIONBAR_VISILIBITY";
	private String KEY_ACTIONBAR_NAVIGATION_ICON = "ACTIONBAR_NAVIGATION_ICON";
    private String KEY_LIST_SELECTED_POS = "LIST_SELECTED_POS";
	private String KEY_LAST_VISIBLE_POS_BEFORE_SAFE_NET = "LAST_VISIBLE_POS_BEFORE_SAFE_NET";
    private String KEY_CONTACT_NUMBER_PICKER_ACTIVE = "CONTACT_NUMBER_PICKER_ACTIVE";
    private String KEY_NUMBER_TO_ADD = "NUMBER_TO_ADD_TO_EXISTING_CONTACT";
    private String KEY_SIDE_CONTACT_LIST_VISIBLE = "SIDE_CONTACT_LIST_VISIBLE";
    private String KEY_CONNECTION_STATUS = "CONNECTION_STATUS";
    private String KEY_IS_CORPORATE_LINE = "IS_CORPORATE_LINE";
    private String KEY_WANMODE = "WANMODE";

	// The progress dialog now shown, or null. If showing it throws, progressDialogPending is set
	// instead, and onResume retries through showPendingProgress.
	private SahFragmentProgressDialogSwipe progressDialog = null;
	private String photoFileName = "file_name_photo";
	// Last known call-forward state. The forwarding callbacks below write it, and it is handed to
	// the call-forward fragments when they open.
	public boolean currentForwardActive = false;
	public int currentForwardType = 0;
	public String currentForwardNumber = "";
	private boolean isTablet = false;
	// Drawer position to return to after a Safe Network tap on a corporate line, which opens a
	// browser instead of a section. onResume copies it back into selectedPos and resets it to -1,
	// the value that means nothing is saved.
	private int lastPosBeforeSafeNet = -1;
	private boolean titleResetPending = false;
    private DialogFragment currentDialog = null;
    private Activity thisActivity = null;
	private SahDBAdapter dbAdapter = null;
    // Checked drawer list position, not a section id. The default of 1 is the first entry after
    // the header at position 0, and the value is saved and restored across recreation.
    protected int selectedPos = 1;
    private String savedTitle = null;
	// open_mode extra of the starting intent, 0 when absent. Mode 1 opens the activity straight
	// into the contact list, and in call mode it makes an emptied back stack finish the activity.
	private int openMode = 0;
	private String otherCallName = null;
	// True when the start intent carries EXTRA_OTHER_CALL_NAME. In this mode the drawer and action
	// bar stay hidden and the return-to-call bar is shown. The broadcast receivers registered in
	// onCreate and onResume are not registered.
	private boolean inCallMode = false;
	// Becomes true in onResume and false after each call request in dialOnLine. As a result only
	// one call can be started between two resumes.
	private boolean sipReady = false;
	// Location client that connects at the end of onCreate. onConnected stores the last known
	// location, which getLastLocation returns.
	private GoogleApiClient apiClient = null;
	// The application's local broadcast manager. It carries every in-app receiver and send here;
	// the receivers registered with registerReceiver go through the system instead.
	private LocalBroadcastManager localBroadcastManager = CordlessApplication.getInstance().getLocalBroadcastManager();

	// Refreshes the badges when the call log or voicemail changes. The phone badge is the missed
	// calls on both lines plus voicemails: 2 and 1 missed calls with 3 voicemails show 6. The My
	// Network badge shows new devices.
	private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            SahLog.debug(TAG, "mNotificationReceiver onReceive");

            String action = arg1.getAction();

            if (action.equals("eu.jalvirix.cordless.NOTIF_UPDATE_CALLLOG_ACTION")) {
				int noMissedCalls = app.getNoMissedCallsLine1() + app.getNoMissedCallsLine2();
                SahLog.info(TAG, "mNotificationReceiver missed call num = " + noMissedCalls);
                updateBadgeCounts(noMissedCalls + app.getNoVMCalls(), app.getNoNewDevices());
            } else if (action.equals("eu.jalvirix.cordless.NOTIF_UPDATE_VOICEMAIL_ACTION")) {
                updateBadgeCounts(app.getNoMissedCallsLine1() + app.getNoMissedCallsLine2() + app.getNoVMCalls(),
                        app.getNoNewDevices());
            }
        }
    };

	// Reacts to SIP registration changes. Type 3 in the extra (1 when the extra is absent) deletes
	// the SIP account, but only while the app is visible. In that case Settings is redrawn from
	// its first page if it is the current section. The drawer is refreshed on every broadcast of
	// this action.
	private BroadcastReceiver registrationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.normetix.service.REGISTRATION_CHANGED")) {
				switch (intent.getIntExtra("eu.jalvirix.cordless.messtype.SIP_REGISTER_MESS_TYPE", 1)) {
					case 3:
						if (app.isAppVisible()) {
							deleteSipAccount();
							if (currentSection == DRAWER_MENU_SETTINGS) {
								showSectionAt(DRAWER_MENU_SETTINGS, 0);
							}
						}
						break;
					default:
						break;
				}
				refreshNavAdapter();
			}
		}
	};

	// One receiver serves two routes. The password action opens the password activity directly.
	// The microphone action opens the activation activity; when that returns with any result other
	// than cancelled or -2, onActivityResult opens the password activity next.
	private BroadcastReceiver voxPasswordReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("eu.jalvirix.cordless.START_VOX_PWD_ACTIVITY")) {
				showVoxPasswordDialog();
			} else if (action.equals("eu.jalvirix.cordless.START_MIC_ACTIVITY")) {
				SahLog.debug(TAG, "start SahInsertVoxPwdActivity");
				startActivityForResult(new Intent(SahMainActSwipe.this, SahVoxActivationActivity.class),
						START_MIC_ACTIVITY);
			}
		}
	};

	// Only invalidates the drawer list, so its items redraw now that no SIP account is present.
	private BroadcastReceiver noSipAccountReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("SIP_SERVICE_BROAD_NO_SIP_ACCOUNT")) {
				navAdapter.notifyDataSetInvalidated();
			}
		}
	};

    // Handles authentication and connectivity events. It is registered in onResume for the actions
    // listed there and removed in onPause, so it runs only while resumed and outside call mode.
    private BroadcastReceiver authReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "eu.jalvirix.cordless.action.ACCEPT_POPUP": {
                    // The static flag stops a second certificate screen from starting once one has
                    // been shown.
                    if (!CordlessApplication.certificatePopupShown) {
                        CordlessApplication.certificatePopupShown = true;
                        startActivity(new Intent(context, AcceptCertificate.class));
                    }
                } break;

                case "eu.jalvirix.cordless.action.AUTH_NOT_VALID_CERT": {
					Util.showAlert(getSupportFragmentManager(), R.string.authentication_cert_not_valid_or_already_present, false);
                } break;

				// The password typed there comes back to onActivityResult as result 1000, which
				// hands it to the application.
				case "eu.jalvirix.cordless.action.AUTH_ERROR_ASK_VOX_PASSWORD": {
					Intent i = new Intent(SahMainActSwipe.this, SahInsertVoxPwdActivity.class);
					startActivityForResult(i, START_VOX_PWD_ACTIVITY_CODE);
                } break;

                case "eu.jalvirix.cordless.action.AUTH_CHECK_CONNECTIVITY": {
					Util.showAlert(getSupportFragmentManager(), R.string.authentication_failed_check_connectivity, true);
                } break;

				case "eu.jalvirix.cordless.action.AUTH_RETRY_LATER": {
					Util.showAlert(getSupportFragmentManager(), R.string.authentication_failed_retry_later, true);
                } break;

                case "eu.jalvirix.cordless.action.AUTH_CHECK_DISPLAY": {
					Util.showAlert(getSupportFragmentManager(), R.string.authentication_failed_check_display, true);
                } break;

                // A pending certificate shows the same message as AUTH_CHECK_DISPLAY.
                case "eu.jalvirix.cordless.action.AUTH_CERTIFICATE_PENDING": {
					Util.showAlert(getSupportFragmentManager(), R.string.authentication_failed_check_display, true);
                } break;

                // After the drawer status is updated, the station-management screen refreshes its
                // status, if it exists in the fragment manager.
                case "eu.jalvirix.cordless.action.AUTH_UPDATE_STATUS_ICON": {
                    updateDrawerStatus();
                    SahManageStationFragmentSwipe f = (SahManageStationFragmentSwipe) getSupportFragmentManager()
                            .findFragmentByTag(SahManageStationFragmentSwipe.TAG);
                    if (f != null)
                        f.refreshStatus();
                } break;

                case "eu.jalvirix.cordless.action.AUTH_REFUSED_BY_USER":
                case "eu.jalvirix.cordless.action.AUTH_FAILED":
                case "eu.jalvirix.cordless.action.AUTH_PAIRING_TIMEDOUT": {
                    // The three failure actions share this branch. The toast uses the static
                    // instance as its context.
                    Toast.makeText(instance, R.string.authentication_failed, Toast.LENGTH_LONG).show();
					updateDrawerStatus();
                    SahManageStationFragmentSwipe f = (SahManageStationFragmentSwipe) getSupportFragmentManager()
                            .findFragmentByTag(SahManageStationFragmentSwipe.TAG);
                    if (f != null)
                        f.refreshStatus();
                } break;

                // On success the drawer redraws, the station screen refreshes, and the progress
                // dialog is dismissed. That dialog was opened in onActivityResult after a new VOX
                // connection.
                case "eu.jalvirix.cordless.AUTH_COMPLETED": {
                    navAdapter.notifyDataSetChanged();
					SahManageStationFragmentSwipe f = (SahManageStationFragmentSwipe) getSupportFragmentManager()
                            .findFragmentByTag(SahManageStationFragmentSwipe.TAG);
                    if (f != null)
                        f.refreshStatus();
					dismissProgressDialog();
				} break;

                case "eu.jalvirix.cordless.WIFI_CONNECTED": {
					SahLog.debug(TAG, "WIFI_CONNECTED");
                } break;

                case "eu.jalvirix.cordless.WIFI_DISCONNECTED": {
					SahLog.debug(TAG, "WIFI_DISCONNECTED");
                    // Losing Wi-Fi resets the new-device count to 0 before the drawer is redrawn
                    // below.
                    CordlessApplication.getInstance().setNoNewDevices(getBaseContext(), 0);

					// From any other section, for example DRAWER_MENU_WIFI, the drawer jumps to My Line.
					if (!Arrays.asList(new Integer[]{DRAWER_MENU_MY_LINE, DRAWER_MENU_HOME_CAMERA, DRAWER_MENU_MY_LINE,
							DRAWER_MENU_SETTINGS, DRAWER_MENU_FON, DRAWER_MENU_SEND_FEEDBACK}).contains(currentSection)) {
                        // getPositionById converts the section id to a list position because the
                        // header and the hidden sections shift positions. performItemClick runs
                        // the drawer's own click listener, so the switch to My Line happens after
                        // that listener's 270 ms delay.
                        int pos = ((SahNavDrawerListAdapter) drawerList.getAdapter()).getPositionById(DRAWER_MENU_MY_LINE);
                        drawerList.performItemClick(drawerList.getAdapter().getView(pos, null, null), pos,
                                DRAWER_MENU_MY_LINE);
                        drawerList.setItemChecked(pos, true);
                    }

					// The drawer is then opened, if it exists and is closed, so the section list
					// is in front of the user.
					if (drawerLayout != null && !drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        drawerLayout.openDrawer(Gravity.LEFT);
                    }
					SahLog.debug(TAG, "calling notifyDataSetChanged 1");
                    navAdapter.notifyDataSetChanged();
                } break;

                case "eu.jalvirix.cordless.FON_CONNECTED": {
					SahLog.error(TAG, "Intent received from connection state receiver: FON connection");
                    // The warning activity answers 100 to open the login activity or 101 to finish
                    // this one; onActivityResult handles both.
                    startActivityForResult(new Intent(instance, SahFonConnectionWarningAct.class), FON_CONNECTION_WARNING_DIALOG);
                } break;

				case "eu.jalvirix.cordless.action.MY_FAMILY_VOX_SELECTION_TAG_ACTION": {
					SahLog.debug(TAG, "start MyFamilyVoxTagSelectionActivity");
					Intent i = new Intent(SahMainActSwipe.this, MyFamilyVoxTagSelectionActivity.class);
					// Any result except cancelled or -2 makes onActivityResult send the user to
					// the Wi-Fi section on the next onResumeFragments.
					startActivityForResult(i, SET_MY_FAMILY_VOX_TAG_SELECTION_DONE);
                } break;

				case "eu.jalvirix.cordless.DISMISS_POPUP_ACTION": {
					dismissProgressDialog();
                } break;

                case "eu.jalvirix.cordless.SHOW_POPUP_ACTION": {
					Log.d(TAG, "SHOW_POPUP_ACTION");
                    // getUnpairPopupFields picks the popup text and a second value from the
                    // current connection status. Both are passed unchanged to showUnpairPopup.
                    Tuple2<String, Integer> unpairErrorFields = SahUtils.getUnpairPopupFields(CordlessApplication.getInstance().getConnectionStatus(), false);
                    Util.showUnpairPopup(SahMainActSwipe.this, unpairErrorFields.a, unpairErrorFields.b);
				} break;

                // These actions are in the filter but do nothing here.
                case "eu.jalvirix.cordless.action.ALERT_DISMISS":
                case "eu.jalvirix.cordless.action.AUTH_FIRST_3G_ATTEMPT":
                default:
                    break;
            }
        }
    };

    // Reacts to requests from the service. A badge update only redraws the counts. A drawer update
    // rebuilds the whole drawer through setupDrawer, which installs a new adapter, so selectedPos
    // is checked again afterwards. The starting section that setupDrawer returns is ignored here.
    private BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("eu.jalvirix.cordless.service.NOTIF_BADGE_ICON_UPDATE")) {
				SahLog.debug(TAG, "mUpdateDrawerAndBadgeBroadReceiver - received: NOTIF_BADGE_ICON_UPDATE");
				updateBadgeCounts(app.getNoMissedCallsLine1() + app.getNoMissedCallsLine2() + app.getNoVMCalls(),
                        app.getNoNewDevices());
            } else if (intent.getAction().equals("eu.jalvirix.cordless.service.NOTIF_UPDATE_DRAWER_UPDATE")) {
				SahLog.debug(TAG, "mUpdateDrawerAndBadgeBroadReceiver - received: NOTIF_UPDATE_DRAWER_UPDATE");
				setupDrawer(app.getNoMissedCallsLine1() + app.getNoMissedCallsLine2() + app.getNoVMCalls(),
                        app.getNoNewDevices(), 1);
                drawerList.setItemChecked(selectedPos, true);
            }
        }
    };

	// Created with the activity, so it runs on the main thread. It takes messages posted by this
	// class and replies from the worker threads that SahRequestsClient builds with it.
	// message.what picks the case, and the log text names each case. The response field holds the
	// last reply.
	private Handler responseHandler = new Handler() {
		WebServiceResponse response = null;

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				// The application holds a number to be saved in the VOX address book. onResume
				// opens the new-contact screen for it and clears the field.
				case 1: {
					SahLog.debug(TAG, "NOTIF_ADD_NEW_CONTACT_VOX");
					numberToSaveInVox = app.getNumbertoSaveinVOX();
				} break;

				// Posted by clearMissedCalls when no VoxClient exists; sendMissedCallsDisplayed is
				// also given this handler as its reply target. Missed calls are zeroed locally,
				// the call-log notification is cancelled and the badges are redrawn before the
				// server is told through a new thread. The 445 case picks up that thread's reply.
				case 434: {
					SahLog.debug(TAG, "Missed calls cleared!");
					missedCallsPending = false;
					Fragment fragment = getSupportFragmentManager().findFragmentByTag(SahPhoneMainFragment.TAG);
					// The phone fragment is refreshed only when it exists and isVisible() holds.
					if (fragment != null && fragment.isVisible()) {
						((SahPhoneMainFragment) fragment).refreshCallLog();
						((SahPhoneMainFragment) fragment).refreshVoicemail();
					}
					app.setNoMissedCalls(thisActivity, 0);
					localBroadcastManager.sendBroadcast(new Intent("eu.jalvirix.cordless.notification.action.CANCEL_NOTIF_CALLLOG"));
					updateBadgeCounts(app.getNoMissedCallsLine1() + app.getNoMissedCallsLine2() + app.getNoVMCalls(),
							app.getNoNewDevices());
					SahLog.debug(TAG, "clearMissedCalls");
					clearRequestThread = SahRequestsClient.getInstance()
							.newClearNotificationThread(responseHandler, "missed_call", thisActivity);
					CordlessApplication.getInstance().addThread(clearRequestThread);
					clearRequestThread.start();
				} break;

				// The thread is removed from the application first, so it is untracked whatever
				// the reply says. Status 206 is logged as success and any other status as failure;
				// nothing else changes.
				case 445: {
					CordlessApplication.getInstance().removeThread(clearRequestThread);
					clearRequestThread = null;
					response = (WebServiceResponse) message.obj;
					if (response.getStatus().intValue() == 206) {
						SahLog.debug(TAG, "MSG_SEND_CLEAR_NOTIFICATION OK");
						break;
					}
					SahLog.debug(TAG, "MSG_SEND_CLEAR_NOTIFICATION KO");
				} break;

				// Reply to partialCountersThread. With status 201 the reply object carries missed
				// calls, connected devices and voicemails. The application's
				// missed-calls-updatable flag is held true while the counts are written and the
				// badges redrawn, then set back to false. A missing object is caught as
				// NullPointerException and only logged. Any other status is logged as failure.
				case 446: {
					CordlessApplication.getInstance().removeThread(partialCountersThread);
					partialCountersThread = null;
					response = (WebServiceResponse) message.obj;
					if (response.getStatus().intValue() == 201) {
						try {
							SahPartialCounters counters = (SahPartialCounters) response.getObject();
							SahLog.debug(TAG, "MSG_GET_PARTIAL_COUNTERS OK - > updating drawers: missed call num = "
									+ counters.getMcn() + " new conn dev num = " + counters.getConnDev()
									+ " voicemail num = " + counters.getVm());
							CordlessApplication.getInstance().setMissedCallsUpdatable(true);
							app.setNoMissedCalls(thisActivity, counters.getMcn());
							app.setNoNewDevices(thisActivity, counters.getConnDev());
							app.setNoVMCalls(thisActivity, counters.getVm());
							updateBadgeCounts(app.getNoMissedCallsLine1() + app.getNoMissedCallsLine2()
									+ app.getNoVMCalls(), app.getNoNewDevices());
							CordlessApplication.getInstance().setMissedCallsUpdatable(false);
							break;
						} catch (NullPointerException e) {
							SahLog.error(TAG, "MSG_GET_PARTIAL_COUNTERS Null Pointer");
							break;
						}
					}
					SahLog.debug(TAG, "MSG_GET_PARTIAL_COUNTERS KO");
				} break;

				default:
					break;
			}
		}
	};

	// Read from NEED_TO_RESTORE in the start intent. onCreate then shows the section id saved in
	// the application instead of the default, and onResume shows it again and clears the extra on
	// the intent.
	private boolean needToRestore = false;
	// Binder wrapper. placeCall uses it to check that the SIP service is connected, and dialOnLine
	// uses it to start the call.
	private SipServiceConnection sipService = new SipServiceConnection();
	private Location lastLocation = null;
    // Set by myLineReceiver before it shows My Line. showSection passes it on as SHOW_DIAGNOSTIC
    // and resets it, so it applies to one section build only.
    private boolean showDiagnosticOnNextPage = false;

    // Pushes a diagnostic screen onto the back stack on top of whatever is shown. It is registered
    // for ACTION_PUSH_DIAGNOSTIC_SECTION only while resumed.
    private BroadcastReceiver diagnosticReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SahDiagnosticFragmentSwipe f = new SahDiagnosticFragmentSwipe();
            showChildFragment(f, "SahDiagnosticFragment");
        }
    };

    // Switches to My Line on its first page. Through showDiagnosticOnNextPage, that page opens
    // with the diagnostic flag.
    private BroadcastReceiver myLineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showDiagnosticOnNextPage = true;
            showSectionAt(DRAWER_MENU_MY_LINE, 0);
        }
    };

    // Receiver behind showChildContent. The class name is turned into a new instance by
    // reflection, so the fragment needs a public no-argument constructor. The payload becomes its
    // arguments, and the tag names both the fragment and its back-stack entry. Only the three
    // reflection exceptions are caught; when one occurs nothing is shown.
    private BroadcastReceiver fragmentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Fragment f = (Fragment) Class.forName(intent.getExtras().getString(KEY_FRAGMENT_CLASS_NAME)).newInstance();
                f.setArguments(intent.getExtras().getBundle(KEY_BUNDLE_PAYLOAD));
                showChildFragment(f, intent.getExtras().getString(KEY_FRAGMENT_TAG));
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

	// True when a progress dialog could not be shown and must be shown on the next onResume.
	private boolean progressDialogPending = false;
	// While set, it is cancelled and restarted on every back press and menu selection. onPause and
	// checkDemoVersion cancel it and clear it.
	private CountDownTimer demoTimer = null;

    // Null on layouts without a DrawerLayout. On those layouts onCreate hides
    // landscape_leftContainer in call mode instead of locking a drawer.
    public DrawerLayout getmDrawerLayout() {
		return this.drawerLayout;
	}

    // First broadcasts that the SIP service may stop. Then, only if the preferred VOX still has a
    // SIP device, it deletes the account, refreshes the drawer through the static instance and
    // shows a one-button dialog tagged no_sip_account. Without a device it only logs. Both callers
    // redraw Settings from its first page afterwards when that section is current.
    private void deleteSipAccount() {
		sendBroadcast(new Intent("com.normetix.service.ACTION_SIP_CAN_BE_STOPPED"));

		if (CordlessApplication.getSipDeviceFromPreferredVox() != null) {
			Util.deleteSipAccount(this);
			((SahMainActSwipe) SahMainActSwipe.getInstance()).refreshNavAdapter();
			SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, 1, SahMainActSwipe.TAG, null, R.string.app_name,
					R.string.error_sip_user_deleted, R.string.label_ok, 0, 0)
					.show(getSupportFragmentManager(), "no_sip_account");
		} else {
            SahLog.debug(TAG, "No sip user to delete... Why I am here?");
		}
	}

	// Simulates a tap. performItemClick runs the drawer's click listener, which records the
	// position and switches section after 270 ms, and the item is checked. The drawer closes one
	// second later, after that switch has been queued. The Fon notification path uses this.
	private void selectDrawerItem(int section) {
		int pos = ((SahNavDrawerListAdapter) drawerList.getAdapter()).getPositionById(section);
		drawerList.performItemClick(drawerList.getAdapter().getView(pos, null, null), pos, section);
		drawerList.setItemChecked(pos, true);
		if (this.drawerLayout != null) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					drawerLayout.closeDrawers();
				}
			}, 1000);
		}
        SahLog.debug(TAG, "calling notifyDataSetChanged 2");
		navAdapter.notifyDataSetChanged();
	}

	public static boolean isActivityAlive() {
		return instance != null;
	}

	// Same answer as isActivityAlive.
	public static boolean isInstanceActive() {
		return isActivityAlive();
	}

	// Returned typed as FragmentActivity. Callers cast it to this class, as deleteSipAccount does,
	// and must allow for null.
	public static FragmentActivity getInstance() {
        return instance;
	}

	// Registered in onCreate before the first section is shown. Every push and pop therefore
	// updates actionBtnListener and, on an empty stack, the action bar.
	private class BackStackListener implements FragmentManager.OnBackStackChangedListener {
		@Override
		public void onBackStackChanged() {
			// With getBackStackEntryCount() at 0 in in-call mode, the activity finishes only for open_mode 1. Outside
			// in-call mode, the action bar and menu icon return and the old listener is dropped.
			// Otherwise the fragment in main_content becomes the listener if it implements the
			// interface.
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				if (inCallMode) {
					if (openMode == 1) {
						finish();
					}
				} else {
					onActionBarRefreshed();
					actionbarNavIcon.setImageDrawable(menuIcon);
					actionBtnListener = null;
				}
			} else {
				Fragment f = getSupportFragmentManager().findFragmentById(R.id.main_content);
				if (f instanceof OnActionBtnUserInteractionListener) {
					actionBtnListener = (OnActionBtnUserInteractionListener) f;
				} else {
					actionBtnListener = null;
				}
			}
		}
	}

	// Calls handleNotificationIntent with run set to true. A call-log or voicemail notification
	// then refreshes an existing phone section in place instead of rebuilding it.
	@Override
	protected void onNewIntent(Intent intent) {
        SahLog.debug(TAG, "onNewIntent CALLED");
		super.onNewIntent(intent);
		if (intent != null) {
			handleNotificationIntent(intent, true);
		}
	}

	// Sets things up in a fixed order: language, layout, push registration, start-intent extras,
	// receivers, back-stack listener, action bar, saved state, drawer, image cache, error dialogs,
	// call-mode views, first section, then the location client. restoreState writes into the
	// action-bar views, so setupActionBar must come before it. setupDrawer reads the wan mode that
	// restoreState puts back into the application.
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        SahLog.debug(TAG, "onCreate CALLED");

        registerComponentCallbacks(this);

        app = CordlessApplication.getInstance();
        VoxClient.getInstance().init(getApplicationContext());

		// lock screen orientation
		isTablet = getResources().getBoolean(R.bool.isTablet);
		// Phones are locked to portrait when the preferred orientation is -1 or 1; other values
		// leave orientation free. Tablets that are neither large nor extra-large have any
		// requested orientation reset to unspecified.
		if (!isTablet) { // smartphone
			if (CordlessApplication.getInstance().getPreferredOrientation() == -1 ||
                    CordlessApplication.getInstance().getPreferredOrientation() == 1) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else { // tablet
			if (!CordlessApplication.getInstance().isXLargeScreen() &&
                    !CordlessApplication.getInstance().isLargeScreen() &&
					this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}

		// Runs before setContentView, so whatever language it applies is in place when the layout
		// is inflated.
		LanguageUtils.applyLanguage(this, LanguageUtils.CURRENT_LANGUAGE);

        lockUtils = LockUtils.getInstance(this);

		setContentView(R.layout.sah_main_act_swipe);
		// The static instance is published once the layout exists. The drawer is only built
		// further down in this method.
		instance = this;

        pnsManager = new PNSManager(this);
        // Push registration happens only when checkPlayServices passes. onResume repeats the check
        // without registering.
        if (pnsManager.checkPlayServices()) {
			pnsManager.register();
		}

		voxPreferences = VoxPreferences.getInstance(this);

		// AppUsage is fetched once per instance, and saved usage is sent at that moment.
		if (appUsage == null) {
			appUsage = AppUsage.getInstance(this);
			appUsage.sendSavedUsage(this);
		}

		openMode = 0;
		otherCallName = null;

		inCallMode = false;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			openMode = extras.getInt("open_mode", 0);
			otherCallName = extras.getString(SahMainActSwipe.EXTRA_OTHER_CALL_NAME, null);
		}
		// The held-call stub is made visible before the return-call views are looked up, because
		// those views are part of it.
		if (otherCallName != null) {
			inCallMode = true;
			findViewById(R.id.held_call_stub).setVisibility(View.VISIBLE);
			returnCallLayout = (LinearLayout) findViewById(R.id.return_call_layout);
			returnContactName = (TextView) findViewById(R.id.return_contact_name);
		} else {
			inCallMode = false;
		}
		thisActivity = this;
		// onDestroy unregisters these receivers under the same inCallMode test, so registration
		// and removal stay paired.
		if (!inCallMode) {
			registerReceiver(registrationReceiver, new IntentFilter("com.normetix.service.REGISTRATION_CHANGED"));
			registerReceiver(noSipAccountReceiver, new IntentFilter("SIP_SERVICE_BROAD_NO_SIP_ACCOUNT"));
			// START_MIC_ACTIVITY comes system-wide, START_VOX_PWD_ACTIVITY through the local manager.
			registerReceiver(voxPasswordReceiver, new IntentFilter("eu.jalvirix.cordless.START_MIC_ACTIVITY"));
			localBroadcastManager.registerReceiver(voxPasswordReceiver, new IntentFilter("eu.jalvirix.cordless.START_VOX_PWD_ACTIVITY"));
		}
        dbAdapter = SahDBAdapter.getInstance(this);
        // listens to back stack changes to update the action bar accordingly
        backStackListener = new BackStackListener();
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mainContent = (FrameLayout)findViewById(R.id.main_content);
        setupActionBar();
		// restoreState runs before setupDrawer. On a new instance navAdapter is therefore still
		// null at that point, which is why restoreState checks it before notifying.
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		}
		// Here the phone badge gets missed calls only; onResume recomputes it with voicemails
		// added. setupDrawer returns DRAWER_MENU_WIFI whenever the title array is not empty,
		// because title index 0 sets it.
		int startingSection = setupDrawer(app.getNoMissedCallsLine1() + app.getNoMissedCallsLine2(),
                app.getNoNewDevices(), DRAWER_MENU_PHONE);
        SahLog.debug(TAG, "startingSection = " + startingSection);
        // Memory cache for contact thumbnails, sized at 8% of app memory. The loader attaches it
        // through the fragment manager; onPause flushes it and onDestroy closes it.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "thumbnails");
        cacheParams.setMemCacheSizePercent(0.08f); // Set memory cache to 8% of app memory

        contactImageLoader = new ContactImageLoader(this);
		contactImageLoader.addImageCache(getSupportFragmentManager(), cacheParams);
        contactImageLoader.setImageFadeIn(false);

        // A failed call can restart this activity with CALL_ERROR. 408 and 480 open their dialogs
        // with the last number called; any other non-zero value is ignored.
        int displayError = getIntent().getIntExtra("CALL_ERROR", 0);
		if (displayError != 0) {
			switch (displayError) {
				case 408:
                    showError408Dialog(getIntent().getStringExtra("LAST_NUMBER_CALLED"));
					break;
				case 480:
                    showError480Dialog(getIntent().getStringExtra("LAST_NUMBER_CALLED"));
					break;
			}
		}
		// In call mode the bar leads back to the call. Tapping it records that no new call is
		// being added, asks for a contact-list reset and finishes this activity.
		if (inCallMode) {
			returnCallLayout.setVisibility(View.VISIBLE);
			returnCallLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    if(v.getId() == R.id.return_call_layout){
                        SahLog.debug(TAG,  "premuto switch to call - reset contact list adapter");
                        CordlessApplication.getInstance().setIsAddingNewCall(false);
                        app.setResetContactList(true);
						finish();
					}
				}
			});
			returnContactName.setText(otherCallName);

			// The drawer list is hidden. Depending on the layout, either the drawer is locked
			// closed or the left container is hidden.
			drawerList.setVisibility(View.GONE);
			if (drawerLayout != null) {
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			} else {
				findViewById(R.id.landscape_leftContainer).setVisibility(View.GONE);
			}
		} else {
			drawerList.setVisibility(View.VISIBLE);
			if (drawerLayout != null) {
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}
		}

		// The first section is built only when there is no saved state, because on recreation the
		// fragment manager restores the fragments itself. Open mode 1 skips sections and opens the
		// contact list instead.
		if (openMode != 1) {
			if (savedInstanceState == null) {
				// A notification intent takes priority over the default section. run is false
				// because no section fragment exists yet.
				boolean notificationFlag = handleNotificationIntent(getIntent(), false);
				if (!notificationFlag) {
					needToRestore = getIntent().getBooleanExtra("NEED_TO_RESTORE", false);
					showSection(needToRestore ? CordlessApplication.getInstance().getDisplaySectionId() : startingSection);

                    // A NUMBER_TO_ADD extra offers to save an unknown number, but only when the
                    // address-book reminder setting is on. Any #31# in the number is removed
                    // first.
                    String numberToAdd = getIntent().getStringExtra("NUMBER_TO_ADD");
                    if (numberToAdd != null) {
                        if (voxPreferences != null && voxPreferences.getAddressBookReminderSetting()) {
                            SahCustomFragmentDialogSwipe.newInstanceWithString(SahCustomFragmentDialogSwipe.UNKNOWN_NUMBER_DIALOG, numberToAdd.replace("#31#","")).
                                    show(getSupportFragmentManager(), "ADDR_BOOK_UPDATE_FRAG_DLG");
                        }
                    }
                }
			}
		} else {
			showContactList(openMode, null, false, SahInCallActivity.class.toString());
		}
		// Checks the restored or default list position.
		drawerList.setItemChecked(selectedPos, true);

		// Gives onDrawerClosed a title and icon to restore if the drawer opens before any fragment
		// has set a title.
		if (TextUtils.isEmpty(savedTitle)) {
			savedTitle = thisActivity.getResources().getString(R.string.tab_dialer_name_text);
            savedDrawerIcon = BitmapFactory.decodeResource(thisActivity.getResources(), R.drawable.title_phone);
		}

		// This activity is registered for both connection callbacks before connect() is called.
		apiClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();

		// The client connects asynchronously and is answered by onConnected or onConnectionFailed.
		// onDestroy unregisters both callbacks and disconnects.
		apiClient.connect();
	}

	// Marks the app visible if it was not, makes AppUsage the connection listener and tells the
	// pager that swiping ended. If the stored family tag is empty or no_response, it requests the
	// tag and waits for the answer with a one-shot local receiver.
	@Override
	public void onStart() {
        super.onStart();

		isStarted = true;
		if (!app.isAppVisible()) {
			if (appUsage != null) {
				app.setOnAppConnectionListener(appUsage);
			}
			app.setAppVisible(true);
			if (swipePagerCallbacks != null) {
				swipePagerCallbacks.onPageSwipeEnd();
			}
        }

        if (TextUtils.equals(voxPreferences.getMyFamilyVoxTag(), "") || TextUtils.equals(voxPreferences.getMyFamilyVoxTag(), "no_response")) {
            ConnectionStateReceiver.LightAuthentication.getInstance(thisActivity).getFamilyTag();

            // A new receiver is made on each onStart while the tag is still unknown. onStop
            // unregisters the one held in the field, so only one is live at a time.
            familyTagReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("eu.jalvirix.cordless.action.MY_FAMILY_TAG_VOX_JUST_READ")) {
                        int numItems = getSupportFragmentManager().getBackStackEntryCount();
                        // The reload happens only when the user is on the Wi-Fi section and getBackStackEntryCount()
                        // returns 0.
                        if (currentSection == DRAWER_MENU_WIFI && numItems == 0) {
                            showSection(DRAWER_MENU_WIFI);
                        }
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                        familyTagReceiver = null;
                    }
                }
            };
            localBroadcastManager.registerReceiver(familyTagReceiver,
                    new IntentFilter("eu.jalvirix.cordless.action.MY_FAMILY_TAG_VOX_JUST_READ"));
        }
	}

    // Action that fragmentReceiver listens for while resumed. The public KEY_ constants name the
    // extras it reads.
    private static String ACTION_SHOW_CHILD_CONTENT = "SAH_MAIN_FRAGMENT_SHOW_CHILD_CONTENT";
	public static String ACTION_GO_TO_DIAGNOSTIC_SECTION = "SAH_MAIN_GO_TO_DIAGNOSTIC_SECTION";
    public static String KEY_FRAGMENT_CLASS_NAME = "SAH_MAIN_ACT_SWIPE_FRAGMENT_CLASS_NAME";
    public static String KEY_FRAGMENT_TAG = "SAH_MAIN_ACT_SWIPE_FRAGMENT_TAG";
    public static String KEY_BUNDLE_PAYLOAD = "SAH_MAIN_ACT_BUNDLE_PAYLOAD";

	public static String ACTION_PUSH_DIAGNOSTIC_SECTION =
			"SAH_MAIN_PUSH_DIAGNOSTIC_SECTION_WHEN_IN_INFO_AND_SUPPORT_MY_LINK";

    // Lets any class open a child fragment without a reference to this activity by sending a local
    // broadcast. The fragment appears only while the activity is resumed and not in call mode,
    // since only then is fragmentReceiver registered; otherwise the request has no effect. A null
    // payload gives the fragment null arguments.
    public static void showChildContent(Context context, String fragmentClassName, String fragmentTag) {
        showChildContent(context, fragmentClassName, fragmentTag, null);
    }

    public static void showChildContent(Context context, String fragmentClassName, String fragmentTag, Bundle payload) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_FRAGMENT_CLASS_NAME, fragmentClassName);
        bundle.putString(KEY_FRAGMENT_TAG, fragmentTag);
        bundle.putBundle(KEY_BUNDLE_PAYLOAD, payload);

        Util.sendLocalBroadcast(context, ACTION_SHOW_CHILD_CONTENT, bundle);
    }

    // Same request as showChildContent under another name; the overload below adds a payload.
    public static void openFragment(Context context, String fragmentClassName, String fragmentTag) {
        showChildContent(context, fragmentClassName, fragmentTag);
    }

    public static void openFragment(Context context, String fragmentClassName, String fragmentTag, Bundle payload) {
        showChildContent(context, fragmentClassName, fragmentTag, payload);
    }

    // Despite its name, it pushes a child fragment exactly as showChildContent does and does not
    // change the drawer section.
    public static void openSectionWithArgs(Context context, String fragmentClassName, String fragmentTag, Bundle payload) {
        showChildContent(context, fragmentClassName, fragmentTag, payload);
    }

	// Resume work takes one of two paths. If an in-call activity exists and this one is not in
	// call mode, it only brings that activity to the front. Otherwise it refreshes the badges,
	// replays pending UI state and registers the local receivers that onPause removes.
	@Override
	protected void onResume() {
        SahLog.debug(TAG,  "onResume CALLED");
		super.onResume();
		sipReady = true;
        // If the drawer is open on resume, the next onBaseFragmentShown keeps the logo title
        // instead of applying the page's values.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(drawerList)) {
			titleResetPending = true;
        }

        // A SIP user deleted while the app was away is handled here once. The flag is cleared
        // after the account has been removed.
        if (voxPreferences.isSipUserDeleted()) {
			deleteSipAccount();
            voxPreferences.setSipUserDeleted(false);
            if (currentSection == DRAWER_MENU_SETTINGS) {
                showSectionAt(DRAWER_MENU_SETTINGS, 0);
            }
        }

		sipReady = true;

		// In this branch none of the receivers below are registered during this resume.
		if (SahInCallActivity.getInstance() != null && !inCallMode) {
			Intent intent = new Intent(this, SahInCallActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		} else {
			pnsManager.checkPlayServices();
			showPendingProgress();

			// Matches setExitTasksEarly(true) in onPause, so image loading runs again.
			contactImageLoader.setExitTasksEarly(false);

			// Restores the drawer position saved before a corporate Safe Network tap opened a
			// browser; -1 means nothing was saved.
			if (lastPosBeforeSafeNet > -1) {
				selectedPos = lastPosBeforeSafeNet;
				lastPosBeforeSafeNet = -1;
			}

			updateDrawerCounts(app.getNoMissedCallsLine1() + app.getNoMissedCallsLine2() + app.getNoVMCalls(),
					app.getNoNewDevices(), selectedPos);
			// disconnectAndQuit sets the show-menu flag. Here it opens the drawer once with the
			// logo title, and the flag is cleared.
			if (app.isShowMenu() && drawerLayout != null) {
				app.setShowMenu(false);
				drawerLayout.openDrawer(Gravity.LEFT);
				actionbarTitle.setText(getResources().getString(R.string.actionbar_title_actionbar));
                actionbarDrawerIcon.setImageResource(R.drawable.title_logo);
			}

			// The unpair popup is shown once, and only while both the popup flag and the unpair
			// status are set.
			if (app.isVoxChangePopupToBeShown() && app.getUnpairStatus()) {
				app.setVoxChangePopupToBeShown(false);
				Tuple2<String, Integer> fields = SahUtils.getUnpairPopupFields(CordlessApplication.getInstance().getConnectionStatus(), false);
				Util.showUnpairPopup(this, fields.a, fields.b);
			}

			if (appUsage != null) {
				app.setOnAppConnectionListener(appUsage);
			}
			app.setAppVisible(true);
			if (!inCallMode) {
				IntentFilter iF = new IntentFilter();
				iF.addAction("eu.jalvirix.cordless.NOTIF_UPDATE_CALLLOG_ACTION");
				iF.addAction("eu.jalvirix.cordless.NOTIF_UPDATE_VOICEMAIL_ACTION");
                localBroadcastManager.registerReceiver(notificationReceiver, iF);

				IntentFilter lightAuthF = new IntentFilter("eu.jalvirix.cordless.WIFI_CONNECTED");
				lightAuthF.addAction("eu.jalvirix.cordless.WIFI_DISCONNECTED");
				lightAuthF.addAction("eu.jalvirix.cordless.action.ACCEPT_POPUP");
                lightAuthF.addAction("eu.jalvirix.cordless.action.ALERT_DISMISS");
				lightAuthF.addAction("eu.jalvirix.cordless.action.AUTH_NOT_VALID_CERT");
				lightAuthF.addAction("eu.jalvirix.cordless.action.AUTH_ERROR_ASK_VOX_PASSWORD");
				lightAuthF.addAction("eu.jalvirix.cordless.action.AUTH_CHECK_CONNECTIVITY");
				lightAuthF.addAction("eu.jalvirix.cordless.action.AUTH_RETRY_LATER");
				lightAuthF.addAction("eu.jalvirix.cordless.action.AUTH_CHECK_DISPLAY");
				lightAuthF.addAction("eu.jalvirix.cordless.action.AUTH_CERTIFICATE_PENDING");
                lightAuthF.addAction("eu.jalvirix.cordless.action.AUTH_UPDATE_STATUS_ICON");
                lightAuthF.addAction("eu.jalvirix.cordless.action.AUTH_FIRST_3G_ATTEMPT");
                lightAuthF.addAction("eu.jalvirix.cordless.action.AUTH_PAIRING_TIMEDOUT");
                lightAuthF.addAction("eu.jalvirix.cordless.action.AUTH_REFUSED_BY_USER");
				lightAuthF.addAction("eu.jalvirix.cordless.action.AUTH_FAILED");
				lightAuthF.addAction("eu.jalvirix.cordless.AUTH_COMPLETED");
				lightAuthF.addAction("eu.jalvirix.cordless.FON_CONNECTED");
				lightAuthF.addAction("eu.jalvirix.cordless.action.MY_FAMILY_VOX_SELECTION_TAG_ACTION");
				lightAuthF.addAction("eu.jalvirix.cordless.DISMISS_POPUP_ACTION");
                lightAuthF.addAction("eu.jalvirix.cordless.SHOW_POPUP_ACTION");
                localBroadcastManager.registerReceiver(authReceiver, lightAuthF);

                IntentFilter badgeIF = new IntentFilter("eu.jalvirix.cordless.service.NOTIF_BADGE_ICON_UPDATE");
                badgeIF.addAction("eu.jalvirix.cordless.service.NOTIF_UPDATE_DRAWER_UPDATE");
                localBroadcastManager.registerReceiver(badgeReceiver, badgeIF);
				localBroadcastManager.registerReceiver(fragmentReceiver, new IntentFilter(ACTION_SHOW_CHILD_CONTENT));
				localBroadcastManager.registerReceiver(myLineReceiver, new IntentFilter(ACTION_GO_TO_DIAGNOSTIC_SECTION));
				localBroadcastManager.registerReceiver(diagnosticReceiver, new IntentFilter(ACTION_PUSH_DIAGNOSTIC_SECTION));
			}

			// Shows the section saved in the application again. A saved Safe Network on a
			// corporate line becomes the phone section, because showSection builds no fragment for
			// that case.
			if (needToRestore) {
				SahLog.debug(TAG, " onResume mListSelectedPos  = " + selectedPos);
				int sectionId = CordlessApplication.getInstance().getDisplaySectionId();
                if (sectionId == DRAWER_MENU_SAFE_NETWORK && app.isCorporateLine()) {
					sectionId = DRAWER_MENU_PHONE;
				}
                SahLog.debug(TAG, " onResume got id  = " + sectionId);
				showSection(sectionId);
				highlightDrawerItem(sectionId);
                // Clears the extra on the activity's intent.
                getIntent().putExtra("NEED_TO_RESTORE", false);
			}
            // While shouldShowMyLine holds, each resume highlights and shows My Line.
            if (app.shouldShowMyLine()) {
                navAdapter.getItemId(selectedPos);
                if (VoxDynamicObject.getInstance().getOpco() != 3) {
                }
				highlightDrawerItem(DRAWER_MENU_MY_LINE);
				showSection(DRAWER_MENU_MY_LINE);
            }

			// Opens the new-contact screen in VOX mode for a number stored by the handler's case
			// 1, then forgets the number.
			if (numberToSaveInVox != null) {
				showNewContact(0, numberToSaveInVox, null);
				numberToSaveInVox = null;
            }
		}
	}

	// Runs once the fragments are resumed, so queued navigation is carried out here. Only the
	// first of the Wi-Fi jump, side contact list, replayed back press and quick tips that applies
	// runs in one call. handleSelectedImage runs every time.
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
        if (appUsage != null) {
            appUsage.setCurrentScreen(this, currentSection);
		}

		if (goToWifiOnResume) {
			goToWifiOnResume = false;
            if (VoxDynamicObject.getInstance().getOpco() != 3) {
			}
			highlightDrawerItem(DRAWER_MENU_WIFI);
			showSection(DRAWER_MENU_WIFI);
		} else if (sideContactListVisible) {
			showLandscapeContactList();
		} else if (backPressPending) {
			backPressPending = false;
			onBackPressed();
		} else if (quickTipsPending) {
			quickTipsPending = false;
			showChildFragment(new SahCameraQuickTips(), "SahCameraQuickTipsFragment");
		}
		handleSelectedImage();
	}

	// Called when the user leaves, for example with the home button. The app is marked invisible,
	// AppUsage records the closing section, the pager is told that swiping starts, and the side
	// contact list is removed.
	@Override
	protected void onUserLeaveHint() {
        super.onUserLeaveHint();
		app.setAppVisible(false);
		app.setOnAppConnectionListener(null);
        if (appUsage != null) {
			appUsage.appClosing(this, currentSection, app.isLocallyConnected(), pnsManager);
		}

		if (swipePagerCallbacks != null) {
			swipePagerCallbacks.onPageSwipeStart();
        }

		removeLandscapeContactList();
	}

	// Checks in order: restart the demo timer, defer the press while the app is invisible, close
	// an open drawer, and otherwise ask the fragment's listener.
	@Override
	public void onBackPressed() {
		if (demoTimer != null) {
			demoTimer.cancel();
			demoTimer.start();
		}

		// While the app is marked invisible, the back press is only recorded; onResumeFragments() replays it.
		if (!app.isAppVisible()) {
			backPressPending = true;
		} else if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(Gravity.LEFT);
		} else {
			// Finds a listener if none was registered, so a fragment that never called back can
			// still intercept back.
			findInteractionListener();
            try {
                if (actionBtnListener != null) {
                    // A listener returning true means the back press is not consumed. With getBackStackEntryCount() at
                    // 0 the task goes to the background instead of finishing; otherwise the
                    // default back handling runs. A listener returning false means the fragment
                    // handled it.
                    if (actionBtnListener.canHandleActionButton()) {
                        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                            app.setAppVisible(false);
                            app.setOnAppConnectionListener(null);
                            if (appUsage != null) {
                                appUsage.appClosing(this, currentSection, app.isLocallyConnected(), pnsManager);
                            }
                            // Sends the task to the background instead of finishing. The app is
                            // marked invisible first, as in onUserLeaveHint.
                            moveTaskToBack(true);
						} else {
							super.onBackPressed();
						}
                    }
                } else {
                    super.onBackPressed();
                }
            } catch (Exception e) {
                // Any exception from the listener or the fragment manager is logged, and the press
                // is dropped.
                SahLog.error(TAG, e.getMessage());
                e.printStackTrace();
            }
		}
	}

	// Fallback for when no fragment has registered a listener. A SwipeMainFragment in main_content
	// contributes its selected page, cast to the listener type; any other BaseFragment is used
	// itself. Anything else leaves the field null.
	private void findInteractionListener() {
		if (actionBtnListener == null) {
			SahLog.debug(TAG, "manually search for the actionbar user interaction listener");
			Fragment f = getSupportFragmentManager().findFragmentById(R.id.main_content);
			if (f instanceof SwipeMainFragment) {
				actionBtnListener = (OnActionBtnUserInteractionListener) ((SwipeMainFragment) f).getSelectedPage();
			} else if (f instanceof BaseFragment) {
				actionBtnListener = (BaseFragment) f;
			}
		}
	}

	// Stops the demo timer, pauses and flushes the image loader, marks the app invisible only when
	// finishing, and removes the six local receivers that onResume registered.
	@Override
	protected void onPause() {
        SahLog.debug(TAG, "onPause CALLED");
		if (demoTimer != null) {
			demoTimer.cancel();
			demoTimer = null;
		}
		super.onPause();
        contactImageLoader.setExitTasksEarly(true);
        contactImageLoader.flushCache();
        if (isFinishing()) {
			app.setAppVisible(false);
			app.setOnAppConnectionListener(null);
        }
		if (!inCallMode) {
            localBroadcastManager.unregisterReceiver(authReceiver);
            localBroadcastManager.unregisterReceiver(badgeReceiver);
			localBroadcastManager.unregisterReceiver(fragmentReceiver);
			localBroadcastManager.unregisterReceiver(myLineReceiver);
			localBroadcastManager.unregisterReceiver(diagnosticReceiver);
			localBroadcastManager.unregisterReceiver(notificationReceiver);
		}
	}

	@Override
	public void onStop() {
        SahLog.debug(TAG, "onStop CALLED");

        // Removes the family-tag receiver if it has not fired yet.
        if (familyTagReceiver != null) {
            localBroadcastManager.unregisterReceiver(familyTagReceiver);
        }

        super.onStop();
        isStarted = false;
	}

	// Releases what onCreate set up: the image cache, the component callbacks, the system and
	// local receivers (under the same inCallMode test), text-to-speech and the location client.
	@Override
	protected void onDestroy() {
        SahLog.debug(TAG, "onDestroy CALLED");
      	if (sipService != null) {
		}

        if (contactImageLoader != null) {
            contactImageLoader.closeCache();
        }

        unregisterComponentCallbacks(this);
		if (!inCallMode) {
			unregisterReceiver(registrationReceiver);
			unregisterReceiver(noSipAccountReceiver);
			unregisterReceiver(voxPasswordReceiver);
			localBroadcastManager.unregisterReceiver(voxPasswordReceiver);
		}

		if (textToSpeech != null) {
			textToSpeech.shutdown();
        }
		if (apiClient != null) {
			apiClient.unregisterConnectionCallbacks(this);
			apiClient.unregisterConnectionFailedListener(this);
			apiClient.disconnect();
		}
		// Cleared only when the static field still points to this instance, so a newer instance
		// that was created first keeps its reference.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	// Syncs the toggle after restore, so the drawer indicator matches the drawer's state. It is
	// skipped on layouts without a drawer.
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

		if (drawerLayout != null) {
			drawerToggle.syncState();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
        SahLog.debug(TAG, "onSaveInstanceState CALLED");
		// On a configuration change the landscape contact list is removed first, so the fragment
		// manager does not restore it into a container the new layout may lack.
		// sideContactListVisible is saved instead, and onResumeFragments() re-adds the list when it is set.
		if (isChangingConfigurations()) {
			removeLandscapeContactList();
		}

		// Icons are saved as bitmaps, which requires them to be BitmapDrawables. Any exception is
		// logged and skips the keys after it, but super still runs below.
		try {
			outState.putString(KEY_ACTIONBAR_TEXT, actionbarTitle.getText().toString());
			if (actionbarDrawerIcon.getDrawable() != null) {
				Bitmap bitmap = ((BitmapDrawable) actionbarDrawerIcon.getDrawable()).getBitmap();
				outState.putParcelable(KEY_ACTIONBAR_ICON, bitmap);
			}

			Bitmap navBitmap = ((BitmapDrawable) actionbarNavIcon.getDrawable()).getBitmap();
			outState.putParcelable(KEY_ACTIONBAR_NAVIGATION_ICON, navBitmap);
            outState.putInt(KEY_LIST_SELECTED_POS, selectedPos);
			outState.putBoolean(KEY_ACTIONBAR_VISIBILITY, getActionBar().isShowing());
			outState.putInt(KEY_LAST_VISIBLE_POS_BEFORE_SAFE_NET, lastPosBeforeSafeNet);
			outState.putString(KEY_CONTACT_NUMBER_PICKER_ACTIVE, numberPickListener != null ? numberPickListener.getContactProfileNumberPickListenerTag() : "");
			outState.putString(KEY_NUMBER_TO_ADD, numberToAdd);
			outState.putBoolean(KEY_SIDE_CONTACT_LIST_VISIBLE, sideContactListVisible);
            outState.putInt(KEY_CONNECTION_STATUS, app.getConnectionStatus());
            outState.putBoolean(KEY_IS_CORPORATE_LINE, app.isCorporateLine());
            outState.putString(KEY_WANMODE, app.getWanMode());
            // Clears the show-menu flag, so a recreated activity does not reopen the drawer.
            app.setShowMenu(false);

		} catch (IllegalStateException e) {
            SahLog.error(TAG, "onSaveInstanceState IllegalStateException " + e.getMessage());
		} catch (Exception e) {
            SahLog.error(TAG, "onSaveInstanceState Exception " + e.getMessage());
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

		// Pass any configuration change to the drawer toggles
		if (drawerLayout != null) {
			drawerToggle.onConfigurationChanged(newConfig);
		}
	}

	// Result -2 is ignored for every request. Successful photo results are parked for
	// onResumeFragments, and among cancelled results only camera setup does anything. All other
	// results go to the per-request switch below.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == -2) {
            return;
        }
        if ((requestCode == SELECT_PHOTO || requestCode == CAMERA_PIC_REQUEST) && resultCode == RESULT_OK) {
            // handled later in onResumeFragments
            pendingResultData = data;
            pendingRequestCode = requestCode;
        } else if (resultCode == RESULT_CANCELED) {
            // Only a cancelled CAMERA_SETUP_REQUEST does anything here: it makes onResumeFragments() open the
            // quick tips. Any other cancelled request, including a cancelled photo pick, is
            // ignored.
            if (requestCode == CAMERA_SETUP_REQUEST) {
                quickTipsPending = true;
            }
        } else {
            switch (requestCode) {
                // Request 201 is only logged.
                case 201: {
                    SahLog.debug(TAG, "Hide DIAL_FRAG_TAG");
                } break;

				// The warning activity answers 100 to open the login activity or 101 to finish
				// this activity; other codes do nothing.
				case FON_CONNECTION_WARNING_DIALOG: {
                    if (resultCode == 100) {
                        startActivityForResult(new Intent(instance, SahFonLoginActivity.class), FON_LOGIN_ACTIVITY);
                    } else if (resultCode == 101) {
                        finish();
                    }
                } break;

				// The login activity answers 457 to finish this activity or 456 to start light
				// authentication.
				case FON_LOGIN_ACTIVITY: {
                    if (resultCode == 457) {
                        finish();
                    } else if (resultCode == 456) {
                        ConnectionStateReceiver.LightAuthentication.getInstance(this).startAuthentication();
                    }
                } break;

                case CONNECT_NEW_VOX_POPUP: {
					// Connection state 2 sends the user to the Wi-Fi section on the next onResumeFragments();
					// states 0 and 1 cancel that.
					switch (ConnectionStateManager.getConnectionState()) {
						case 0:
						case 1:
							goToWifiOnResume = false;
							break;
                        case 2:
							goToWifiOnResume = true;
							break;
                        default:
                            break;
                    }
					// On success the stored VOX info is reset and replaced by the current SSID, if
					// there is one, and the serial number. Authentication is then started by a
					// broadcast limited to this package that skips the serial check, and also the
					// local check when unpaired. A progress dialog waits for AUTH_COMPLETED.
					if (resultCode == RESULT_OK) {
						SahLog.debug(TAG, "onActivityResult CONNECT_NEW_VOX_POPUP and RESULT_OK");
                        voxPreferences.resetVoxInfo();
                        String ssid = Util.getCurrentSsid(this);
                        if (ssid != null) {
                            voxPreferences.setVoxSsid(ssid);
                        }
						voxPreferences.setVoxSerialNumber(CordlessApplication.getInstance().getCurrentSerialNumber());

						Intent startAuth = new Intent("eu.jalvirix.cordless.startauthentication");
						startAuth.putExtra("eu.jalvirix.cordless.SKIP_SERIAL_NUMBER", true);
                        if (CordlessApplication.getInstance().getUnpairStatus()) {
                            startAuth.putExtra("eu.jalvirix.cordless.SKIP_CHECK_LOCAL", true);
                        }
						startAuth.setPackage(getPackageName());
                        sendBroadcast(startAuth);
						showProgressDialog();
                    }
                } break;

                // Reached only for results other than cancelled or -2. It makes the next resume
                // jump to Wi-Fi.
                case CAMERA_SETUP_REQUEST: {
                    goToWifiOnResume = true;
                } break;

                case MY_VODAFONE_USERNAME_CREATION: {
					// 1201 reports a created user name. The SIP account is refreshed and the
					// drawer invalidated.
					if (resultCode == 1201) {
						SahLog.debug(TAG, "USERNAME CREATED SUCCESSFULLY");
                        CordlessApplication.getInstance().refreshSipAccount();
                        navAdapter.notifyDataSetInvalidated();
                    }
                } break;

				case SET_MY_FAMILY_VOX_TAG_SELECTION_DONE: {
					SahLog.debug(TAG, "set MY_FAMILY_VOX_TAG_SELECTION_DONE done");
					goToWifiOnResume = true;
                } break;

                case START_VOX_PWD_ACTIVITY_CODE: {
					// 1000 carries the password in VOXPWD, which is passed to the application. 999
					// disconnects, sets the model to 2.5, marks the app unpaired and copies the
					// model into the preferences.
					if (resultCode == 1000) {
                        if (data != null) {
							String voxPwduserInput = data.getStringExtra("VOXPWD");
							SahLog.debug(TAG, "voxPwduserInput received");
                            CordlessApplication.getInstance().setVoxPwd(voxPwduserInput);
                        }
					} else if (resultCode == 999) {
						Util.setDisconnected(this);
                        CordlessApplication.getInstance().setVoxModel("2.5");
                        CordlessApplication.getInstance().setUnpairStatus(true);
                        voxPreferences.setVoxModel(CordlessApplication.getInstance().getVoxModel());
					}
				} break;

				// After the activation activity returns, the password activity follows.
				case START_MIC_ACTIVITY: {
					showVoxPasswordDialog();
				} break;

                default:
                    break;
			}
        }
    }

	private void showVoxPasswordDialog() {
		SahLog.debug(TAG, "start SahInsertVoxPwdActivity");
		Intent i = new Intent(this, SahInsertVoxPwdActivity.class);
		startActivityForResult(i, START_VOX_PWD_ACTIVITY_CODE);
	}

	// Only returns true. Inflation happens in onPrepareOptionsMenu, so the menu is rebuilt each
	// time it is prepared, which invalidateOptionsMenu triggers.
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		inflateMenu(menu);
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	// Tapping the drawer status of an unpaired station goes back to pairing.
	public void onUnpairedStatusClicked() {
		restartToSplash();
	}

	// Starts the splash screen in a fresh task that replaces this one. The static instance is
	// cleared before finishing, and the unpair status is reset.
	public void restartToSplash() {
        Intent i = new Intent(this, SahSplashScreenActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		instance = null;
		CordlessApplication.getInstance().setUnpairStatus(false);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (demoTimer != null) {
			demoTimer.cancel();
			demoTimer.start();
		}

		boolean canHandle;

		// The exit item shuts everything down and then also runs the default back handling. An
		// IllegalStateException from that call, such as after state has been saved, is logged.
		if (item.getItemId() == R.id.menu_item_exit) {
			disconnectAndQuit();
			try {
				super.onBackPressed();
			} catch (IllegalStateException e) {
                SahLog.error(TAG, SahLog.getStackTrace(e));
			}
			canHandle = true;
        } else {
			// Other items go to the options listener set by the shown fragment, or to the default
			// handling when none is set.
			findInteractionListener();
			canHandle = optionsMenuListener != null ? optionsMenuListener.onOptionsItemSelected(item)
					: super.onOptionsItemSelected(item);
		}

		return canHandle;
    }

	// Adds the contact list to the left container only when all of these hold: there is no
	// DrawerLayout, the side list is wanted, and the container is empty. Open mode 4 and a null
	// shown-listener keep this list from taking over the action bar.
	private void showLandscapeContactList() {
		if (drawerLayout == null && sideContactListVisible
				&& (SahContactListFragmentSwipe) getSupportFragmentManager().findFragmentById(R.id.landscape_leftContainer) == null) {
			landscapeContactListShown = true;
			SahContactListFragmentSwipe f = new SahContactListFragmentSwipe();
			Bundle args = new Bundle();
			args.putInt("open_mode", 4);
			args.putString("PREVIOUS_FRAGMENT", null);
            f.setArguments(args);
            f.setOnBaseFragmentShownListener(null);
			getSupportFragmentManager().beginTransaction().add(R.id.landscape_leftContainer, f, SahContactListFragmentSwipe.TAG).commit();
        }
    }

	// Delivers a parked photo result to whichever contact screen is on show, checking the
	// new-contact screen first. A gallery pick passes its URI. A camera shot passes the bitmap
	// from the data extra together with the URI that startCamera prepared. The parked result is
	// cleared at the end whatever happened.
	private void handleSelectedImage() {
        SahNewContactFragmentSwipe fr = (SahNewContactFragmentSwipe) getSupportFragmentManager().findFragmentByTag("SahNewContactFragment");
        SahContactProfileFragmentSwipe pFr = (SahContactProfileFragmentSwipe) getSupportFragmentManager()
				.findFragmentByTag("SahContactProfileFragm");

        switch (pendingRequestCode) {
            case SELECT_PHOTO: {
				if (pendingResultData != null) {
					SahLog.debug(TAG, "onResumeFragment  SELECT_PHOTO");
                    Uri pendingUriInternal = pendingResultData.getData();
					if (fr != null && fr.isVisible()) {
						SahLog.debug(TAG, " SELECT_PHOTO: new contact frag visible");
                        fr.setPhoto(pendingUriInternal, false);
                    } else if (pFr != null && pFr.isVisible()) {
						SahLog.debug(TAG, " SELECT_PHOTO: contact profile");
                        pFr.setPhoto(pendingUriInternal, false, null);
                        pFr.refreshPhoto();
                    }
                }
            } break;

            case CAMERA_PIC_REQUEST: {
				if (pendingCameraUri != null && pendingResultData != null) {
					SahLog.debug(TAG, "onResumeFragment  CAMERA_PIC_REQUEST");
                    // new photo has been taken
                    Uri pendingCameraUriInternal = pendingCameraUri;
					pendingCameraUri = null;
                    Bitmap selectedImage = (Bitmap) pendingResultData.getExtras().get("data");

					// In the camera case the profile only has to be not hidden, while the gallery
					// case above requires isVisible.
					if (fr != null && fr.isVisible()) {
						SahLog.debug(TAG, " CAMERA_PIC_REQUEST: new contact frag visible");
                        fr.setPhotoBitmap(selectedImage, pendingCameraUriInternal, true);
                    } else if (pFr != null && !pFr.isHidden()) {
						SahLog.debug(TAG, " CAMERA_PIC_REQUEST: contact profile");
                        pFr.setPhoto(pendingCameraUriInternal, true, selectedImage);
                        pFr.refreshPhoto();
                    }
                }
            } break;

            default:
                break;
        }
        pendingResultData = null;
        pendingRequestCode = -1;
    }

	// The start page is set right after showSection. The commit is asynchronous, so the fragment
	// has not built its pages yet when it receives the page number. The drawer item is then
	// highlighted by id.
	private void showSectionAt(int sectionId, int startPage) {
		Fragment f = showSection(sectionId);
		if (f instanceof SwipeMainFragment) {
			((SwipeMainFragment) f).setStartPage(startPage);
        }
		highlightDrawerItem(sectionId);
	}

	// Resets the per-section state and records the section in AppUsage and in the application,
	// where NEED_TO_RESTORE later reads it. It then builds the section's fragment and replaces
	// main_content with it after emptying the back stack. Returns the fragment, or null when
	// nothing was shown.
	private Fragment showSection(int sectionId) {
		Fragment f = null;
		String fragmentTag;

        currentSection = sectionId;
		numberToAdd = null;
		sideContactListVisible = false;
		landscapeContactListShown = false;
        if (appUsage != null) {
            appUsage.setCurrentScreen(this, currentSection);
        }

		CordlessApplication.getInstance().setDisplaySectionId(sectionId);
		SahLog.debug(TAG, "SET section id " + sectionId);
		switch (sectionId) {
			case DRAWER_MENU_PHONE: {
				MyCrashlytics.setCustomKey("ACTUAL_SECTION", "DRAWER_MENU_PHONE");
				fragmentTag = SahPhoneMainFragment.TAG;
				f = new SahPhoneMainFragment();
				((SahPhoneMainFragment) f).setInCallMode(inCallMode);
            } break;

			case DRAWER_MENU_SUPERVOCE: {
				MyCrashlytics.setCustomKey("ACTUAL_SECTION", "DRAWER_MENU_SUPERVOCE");
				fragmentTag = "SahSuperVoceFragment";
				f = new SahSuperVoceFragment();
			} break;

			case DRAWER_MENU_WIFI: {
				fragmentTag = SahWifiMainFragment.TAG;
				f = new SahWifiMainFragment();
			} break;

			case DRAWER_MENU_FON: {
				MyCrashlytics.setCustomKey("ACTUAL_SECTION", "DRAWER_MENU_VFONE_WIFI");
				// On the first visit, tutorial pages 0 to 3 open in a separate activity in front
				// of the section.
				if (voxPreferences.isFonFirstAccess()) {
					voxPreferences.setFonFirstAccess(false);
					Intent startTutorial = new Intent(this, ViewPagerFragmentActivity.class);
                    startTutorial.putExtra(ViewPagerFragmentActivity.EXTRA_INDEXES, new int[]{0, 1, 2, 3});
					startActivity(startTutorial);
				}
                fragmentTag = SahFonMainFragment.TAG;
				f = new SahFonMainFragment();
            } break;

			case DRAWER_MENU_MY_NETWORK: {
				MyCrashlytics.setCustomKey("ACTUAL_SECTION", "DRAWER_MENU_MY_NETWORK");
                fragmentTag = SahMyNetworkMainFragment.TAG;
				f = new SahMyNetworkMainFragment();
			} break;

			case DRAWER_MENU_MY_LINE: {
				MyCrashlytics.setCustomKey("ACTUAL_SECTION", "DRAWER_MENU_MY_LINE");
                // My Line is built from SahMyLineHelpFragmentUK, and the one-time diagnostic flag
                // is consumed here.
                fragmentTag = "SahMyLineHelpFragmentUK";
                f = new SahMyLineHelpFragmentUK();

                if (showDiagnosticOnNextPage) {
                    showDiagnosticOnNextPage = false;

                    Bundle args = new Bundle();
                    args.putBoolean("SHOW_DIAGNOSTIC", true);
                    f.setArguments(args);
                }
            } break;

            case DRAWER_MENU_SAFE_NETWORK: {
				MyCrashlytics.setCustomKey("ACTUAL_SECTION", "DRAWER_MENU_SAFE_NETWORK");
                // A corporate line opens an external page instead. No fragment is made, so the
                // screen keeps its content, although currentSection and the stored section id
                // already say Safe Network.
                if (app.isCorporateLine()) {
                    Intent safeNetIntent = new Intent(Intent.ACTION_VIEW);
                    safeNetIntent.setData(Uri.parse("https://securenet.example/"));
                    startActivity(safeNetIntent);
                    fragmentTag = null;
                } else if (voxPreferences.isSafeNetworkEnabled() && SahRequestsClient.getRegStatus(this)
						&& SahRequestsClient.isSafeNetworkPinValid(this)) {
					// The main Safe Network screen needs the feature enabled, a registered status
					// and a valid PIN. Otherwise the PIN screen opens, and its onPinVerified later
					// reopens the section.
					fragmentTag = SahSafeNetworkMainFragment.TAG;
                    f = new SahSafeNetworkMainFragment();
                } else {
					fragmentTag = "SafeNetworkPinFrag";
                    f = new SahSafeNetworksPinFragmentSwipe();
                }
            } break;

			case DRAWER_MENU_HOME_CAMERA: {
				MyCrashlytics.setCustomKey("ACTUAL_SECTION", "DRAWER_MENU_HOME_CAMERA");
                fragmentTag = SahHomeCameraFragment.TAG;

				// The wizard flag takes priority. Otherwise cameras cached by the loader become
				// the camera fragment and the cache is cleared. With no cache, the loader itself
				// is shown until onCamerasReady.
				if (SahHomeCameraLoader.showWizard) {
					f = new SahHomeCameraWizard();
				} else {
					f = SahHomeCameraLoader.cachedCameras == null ? new SahHomeCameraLoader()
							: SahHomeCameraFragment.newInstance(SahHomeCameraLoader.cachedCameras);
					SahHomeCameraLoader.cachedCameras = null;
				}
			} break;

            case DRAWER_MENU_MY_FAMILY: {
				MyCrashlytics.setCustomKey("ACTUAL_SECTION", "DRAWER_MENU_My_FAMILY");
                fragmentTag = SahMyFamilyMainFragment.TAG;
                f = new SahMyFamilyMainFragment();
            } break;

            case DRAWER_MENU_SETTINGS: {
				MyCrashlytics.setCustomKey("ACTUAL_SECTION", "DRAWER_MENU_SETTINGS");
                fragmentTag = "SahSettingsFragment";
				f = new SahSettingsMainFragment();
			} break;

			case DRAWER_MENU_SEND_FEEDBACK: {
				MyCrashlytics.setCustomKey("ACTUAL_SECTION", "DRAWER_MENU_SEND_FEEDBACK");
                fragmentTag = "SahSendFeedbackMainFragment";
				// An existing feedback fragment with this tag is reused rather than created again.
				f = getSupportFragmentManager().findFragmentByTag("SahSendFeedbackMainFragment");
				if (f == null) {
					f = new SahSendFeedbackMainFragment();
				}
			} break;

			// Unknown ids show nothing, but currentSection and the stored id were already updated
			// above.
			default: {
				fragmentTag = null;
			} break;
        }

        if (f != null) {
            showMainFragment(f, fragmentTag);
        }
        return f;
    }

	// Full shutdown used by the exit menu item. It marks the app invisible, records the closing in
	// AppUsage and closes the pager. It tells the SIP service (system-wide) and the notification
	// and other services (locally, with FULL_STOP) that they may stop. It then releases VoxClient,
	// resets the VOX description and stops light authentication before clearing the stored and
	// in-memory connection flags.
	private void disconnectAndQuit() {
        SahLog.debug(TAG, "disconnectAndQuit CALLED");
		app.setAppVisible(false);
		app.setOnAppConnectionListener(null);
        app.running = false;
        if (appUsage != null) {
			appUsage.appClosing(this, currentSection, app.isLocallyConnected(), pnsManager);
        }
		notifySwipePagerExit();
		sendBroadcast(new Intent("com.normetix.service.ACTION_SIP_CAN_BE_STOPPED"));
		Intent notifServiceStop = new Intent("eu.jalvirix.cordless.service.NOTIF_SERVICE_CAN_BE_STOPPED");
		notifServiceStop.putExtra("FULL_STOP", true);
		localBroadcastManager.sendBroadcast(notifServiceStop);
		localBroadcastManager.sendBroadcast(new Intent("eu.jalvirix.cordless.service.SERVICE_CAN_BE_STOPPED"));
        VoxClient.getInstance().release();
        VoxDynamicObject.getInstance().reset();
        ConnectionStateReceiver.LightAuthentication.getInstance(this).stop();

		// A new VoxPreferences instance resets the boot, SIM and network flags.
		VoxPreferences preferences = new VoxPreferences(this);
		preferences.setBootCompleted(false);
		preferences.setSimLoadedOrAbsent(false);
		preferences.setAppConnectedToNetwork(false);
        // Connection state 4 is stored through Util. Later, show-menu is set true, so the next
        // onResume opens the drawer.
        Util.setConnectionState(this, 4);
		app.setVoxIsLocallyAvailable(false);
		app.setAppIsConnected(false);
        app.setCanUseJungoApi(false);
        app.setIsConnectionToSipServerSucceeded(false);
        app.setUserBlackListed(false);
		app.setShowMenu(true);
	    SahLog.closeLog(this);
		// finish comes before the static instance is cleared and the database adapter is closed.
		finish();
		instance = null;

		SahDBAdapter adapter = SahDBAdapter.getInstance(this);
        if (adapter != null) {
            adapter.close();
        }
	}

	// Tells the current pager it is closing and drops it, so later lifecycle calls do not reach a
	// pager that has been replaced.
	private void notifySwipePagerExit() {
		if (swipePagerCallbacks != null) {
			swipePagerCallbacks.onPagesClosing();
			swipePagerCallbacks = null;
		}
	}

	// Handles notification intents and returns true when one was used, which stops onCreate from
	// showing the default section. run is true from onNewIntent and false from onCreate. Intents
	// without an action, or with IsNew unset, return false. The Fon, campaign and demo actions do
	// not check IsNew.
	private boolean handleNotificationIntent(Intent intent, boolean run) {
		String action = intent.getAction();
		if (!TextUtils.isEmpty(action)) {
			if ((action.equals("eu.jalvirix.cordless.notification.action.CALLLOG")
					|| action.equals("eu.jalvirix.cordless.notification.action.VOICEMAIL"))
					&& intent.getExtras().getBoolean("IsNew", false)) {
				SahLog.debug(TAG, "call log update action received!");
                // Only a call from onNewIntent refreshes in place. In onCreate the phone fragment
                // does not exist yet, so the section is built on page 0.
                if (currentSection == DRAWER_MENU_PHONE && run) {
                    SahPhoneMainFragment frag = (SahPhoneMainFragment) getSupportFragmentManager()
                            .findFragmentByTag(SahPhoneMainFragment.TAG);
                    frag.setCurrentPage(0);
                    if (action.equals("eu.jalvirix.cordless.notification.action.CALLLOG")) {
                        frag.refreshCallLog();
                    } else {
                        frag.refreshVoicemail();
					}
                } else {
					showSectionAt(DRAWER_MENU_PHONE, 0);
                }
				// IsNew is cleared on the activity's own intent, so the same notification is not
				// handled again.
				getIntent().putExtra("IsNew", false);
				return true;
			}
			// A new-device notification opens My Network on page 1, or turns the existing section
			// to that page.
			if (action.equals("eu.jalvirix.cordless.notification.action.NEW_CONN_DEV")
					&& intent.getExtras().getBoolean("IsNew", false)) {
				SahLog.debug(TAG, "New device connected action received!");
                if (currentSection == DRAWER_MENU_MY_NETWORK) {
                    ((SahMyNetworkMainFragment) getSupportFragmentManager().findFragmentByTag(SahMyNetworkMainFragment.TAG)).setCurrentPage(1);
                } else {
					showSectionAt(DRAWER_MENU_MY_NETWORK, 1);
                }
				getIntent().putExtra("IsNew", false);
				return true;
			}
			if (action.equals("eu.jalvirix.cordless.notification.action.GUEST_WIFI_EXTEND")
					&& intent.getExtras().getBoolean("IsNew", false)) {
                // expire_time_millis defaults to 0, a date in the past, so a missing value marks
                // the extension invalid. An expiry of now or later marks it valid, for
                // hasDurationLimit to report.
                long expireTime = intent.getLongExtra("expire_time_millis", 0);
                Date expiryDate = new Date(expireTime);
                guestWifiExtendValid = !expiryDate.before(Calendar.getInstance().getTime());

                if (currentSection == DRAWER_MENU_WIFI) {
                    ((SahWifiMainFragment) getSupportFragmentManager().findFragmentByTag(SahWifiMainFragment.TAG)).setCurrentPage(1);
                } else {
					showSectionAt(DRAWER_MENU_WIFI, 1);
                }
				getIntent().putExtra("IsNew", false);
				return true;
            }
			// Fon notifications select the drawer item like a tap and cancel their notification.
			// An exception returns false, so onCreate falls back to the default section.
			if (action.equals("eu.jalvirix.cordless.notification.action.FON")) {
                try {
					SahLog.debug(TAG, "Fon notification received");
                    selectDrawerItem(DRAWER_MENU_FON);
                    localBroadcastManager.sendBroadcast(new Intent("eu.jalvirix.cordless.notification.CANCEL.FON"));
                    return true;
                } catch (Exception e) {
					SahLog.error(TAG, "Fon notification received exception e = " + e.getMessage());
                    return false;
                }
            }
			if (action.equals("eu.jalvirix.cordless.notification.action.ACTION_NOTIF_CAMERA_DET")
                    && intent.getExtras().getBoolean("IsNew", false)) {
                intent.getExtras().getString("camera_id", "");
				// Camera detections open the camera section on page 1.
				showSectionAt(DRAWER_MENU_HOME_CAMERA, 1);
				getIntent().putExtra("IsNew", false);
				return true;
            }
			// A campaign notification opens a full-screen dialog of layout type 0 with the message
			// text, without changing section.
			if (action.equals("eu.jalvirix.cordless.notification.action.ACTION_NOTIF_CAMPAIGN")) {
				String message = intent.getExtras().getString("message");
				Intent openCampaignDialogIntent = new Intent(this, SahFullscreenActivityDialogSwipe.class);
				Bundle extras = new Bundle();
				extras.putInt("FULLSCREEN_DIALOG_TYPE_LAYOUT", 0);
				extras.putString("FULLSCREEN_DIALOG_MESSAGE_TEXT", message);
				openCampaignDialogIntent.putExtras(extras);
				startActivity(openCampaignDialogIntent);
				return true;
            }
			if (action.equals("eu.jalvirix.cordless.notification.action.ACTION_NOTIF_NEW_DEMO")) {
				String browserUrl = intent.getExtras().getString("LINK_DEMO_TAG");
				if (!browserUrl.startsWith("http://") && !browserUrl.startsWith("https://")){
                    browserUrl = "http://" + browserUrl;
                }
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse(browserUrl));
				startActivity(browserIntent);
				return true;
            }
        }
        return false;
    }

	// Puts back the action-bar title and icons, the drawer positions, the contact-picker state and
	// the action-bar visibility. It also reloads the VOX description and restores the
	// corporate-line and wan-mode values into the application.
	private void restoreState(Bundle savedInstanceState) {
        SahLog.debug(TAG, "restorePreviousState CALLED");

		if (savedInstanceState.containsKey(KEY_ACTIONBAR_ICON)) {
			Bitmap bitmap = (Bitmap) savedInstanceState.getParcelable(KEY_ACTIONBAR_ICON);
			actionbarDrawerIcon.setImageBitmap(bitmap);
		} else {
            actionbarDrawerIcon.setImageDrawable(null);
        }

		Bitmap navBitmap = (Bitmap) savedInstanceState.getParcelable(KEY_ACTIONBAR_NAVIGATION_ICON);
		actionbarNavIcon.setImageBitmap(navBitmap);

		actionbarTitle.setText(savedInstanceState.getString(KEY_ACTIONBAR_TEXT));

        selectedPos = savedInstanceState.getInt(KEY_LIST_SELECTED_POS, 1);
		lastPosBeforeSafeNet = savedInstanceState.getInt(KEY_LAST_VISIBLE_POS_BEFORE_SAFE_NET, -1);

        // The number picker is found again by its fragment tag, so the restored fragment keeps
        // receiving picks.
        String numberPickTag = savedInstanceState.getString(KEY_CONTACT_NUMBER_PICKER_ACTIVE, "");
        if (!TextUtils.isEmpty(numberPickTag)) {
            numberPickListener = (ContactNumberPickListener) getSupportFragmentManager().findFragmentByTag(numberPickTag);
        }
        numberToAdd = savedInstanceState.getString(KEY_NUMBER_TO_ADD, null);
        sideContactListVisible = savedInstanceState.getBoolean(KEY_SIDE_CONTACT_LIST_VISIBLE, false);

		if (savedInstanceState.getBoolean(KEY_ACTIONBAR_VISIBILITY, true)) {
			onActionBarRefreshed();
        } else {
            onActionBarReset();
        }

        // VoxClient reads the VOX description from file, and it is installed as the
        // VoxDynamicObject instance before the drawer and sections read it.
        VoxDynamicObject.setInstance(VoxClient.getInstance().readToc(thisActivity));
		SahLog.debug(TAG, "Restored TOC read from file - VoxModel: " + VoxDynamicObject.getInstance().getModel());

        SahLog.debug(TAG, "calling notifyDataSetChanged 4");
        if (navAdapter != null) {
			navAdapter.notifyDataSetChanged();
        }

		// The corporate-line and wan-mode values go back into the application because setupDrawer,
		// called next in onCreate, reads the wan mode.
		app.setShowMenu(false);
        app.setCorporateLine(savedInstanceState.getBoolean(KEY_IS_CORPORATE_LINE));
        app.setWanMode(savedInstanceState.getString(KEY_WANMODE));
    }

	// Rebuilds the menu from scratch each time. While the drawer is open the drawer menu is used;
	// otherwise the fragment's menuResId is used, and the fragment's options listener may then
	// adjust it. Without a DrawerLayout the drawer counts as closed.
	private void inflateMenu(Menu menu) {
		menu.clear();
		MenuInflater menuInflater = getMenuInflater();
		boolean drawerOpen = (drawerLayout != null) ? drawerLayout.isDrawerOpen(drawerList) : false;
		if (drawerOpen) {
			menuInflater.inflate(R.menu.in_navigationdrawer_menu, menu);
		} else if (menuResId > 0) {
			menuInflater.inflate(menuResId, menu);
			if (optionsMenuListener != null) {
				optionsMenuListener.onCreateOptionsMenu(menu);
			}
		}
	}

	// Replaces the stock action bar with a custom view holding the navigation button, the title
	// and the title icon. Tapping the navigation area goes to onTopbarMenuClick. The three
	// navigation drawables are loaded once here, and the bar is hidden in call mode.
	private void setupActionBar() {
        SahLog.debug(TAG, "setActionBar");

        ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setCustomView(R.layout.sah_action_bar_view);

        View actionbar = getActionBar().getCustomView();
		actionbarNavLayout = (LinearLayout) actionbar.findViewById(R.id.actionbar_navigation);
		actionbarNavLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTopbarMenuClick();
			}
		});
		actionbarNavIcon = (ImageButton) actionbar.findViewById(R.id.actionbar_navigation_icon);
		actionbarTitle = (SaHTextView) actionbar.findViewById(R.id.actionbar_textView);
		actionbarDrawerIcon = (ImageView) actionbar.findViewById(R.id.ic_drawer);

		drawerIconVisibility = actionbarDrawerIcon.getVisibility();

		actionBar.setCustomView(actionbar);
		backIcon = getResources().getDrawable(R.drawable.topbar_back);
		menuIcon = getResources().getDrawable(R.drawable.topbar_menu);
		doneIcon = getResources().getDrawable(R.drawable.topbar_done);

		if (inCallMode) {
			actionBar.hide();
        }
    }

	// Builds the drawer items from the title and icon arrays, installs a new adapter, adds the
	// drawer toggle where a DrawerLayout exists and sets the item listener. Returns the section to
	// start with.
	private int setupDrawer(int nMissedUndisplayed, int nDevices, int defaultStartingSection) {
		navItems = new ArrayList<SahNavDrawerItem>();

		this.drawerList = (ListView) findViewById(R.id.list_slidermenu);
		this.navTitles = getResources().getStringArray(R.array.nav_drawer_items);
		this.navIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);

		int startingSection = defaultStartingSection;

        // Header item at position 0; every real section follows it.
        navItems.add(new SahNavDrawerItem());

		String safelabel = getString(R.string.main_menu_safe_network_label);

		boolean safeNetAvailable = app.getWanMode().equalsIgnoreCase("ADSL") || voxPreferences.isSafeNetworkEnabled();

		for (int i = 0; i < navTitles.length; i++) {
			// Title index 0 adds no item and only sets the starting section to Wi-Fi. Index 4
			// becomes My Network with the new-device badge.
			if (i == 0 || i == 4) {
				SahLog.debug(TAG, "setupLeftMenu section with badge");
                if (i == 0) {
					startingSection = DRAWER_MENU_WIFI;
					SahLog.debug(TAG, "setupLeftMenu startingSection DRAWER_MENU_WIFI for UK");
                } else {
					navItems.add(new SahNavDrawerItem(i + 1, navTitles[i], navIcons.getResourceId(i, -1), true,
							nDevices));
                }
            } else if (navTitles[i].equals(safelabel)) {
				// A title equal to the Safe Network label adds no item.
				if (safeNetAvailable && VoxDynamicObject.getInstance().getOpco() != 2) {
				}
				SahLog.debug(TAG, "setupLeftMenu not showing safe net");
			} else if (i == 3) {
				SahLog.debug(TAG, "setupLeftMenu not showing FON for UK or if API returns false");
            } else if (i == 7) {
				SahLog.debug(TAG, "setupLeftMenu not showing CAMERA for UK");
            } else if (i == 1) {
				SahLog.debug(TAG, "setupLeftMenu not showing Super Voice because not enabled");
            } else if (i == 8) {
				SahLog.debug(TAG, "setupLeftMenu not showing My Family because not enabled");
            } else {
				navItems.add(new SahNavDrawerItem(i + 1, navTitles[i], navIcons.getResourceId(i, -1)));
            }
        }

        // Recycle the typed array
		navIcons.recycle();

		navAdapter = new SahNavDrawerListAdapter(this, navItems);
		drawerList.setAdapter(navAdapter);

		if (drawerLayout != null) {
            // The toggle swaps the title. Opening the drawer saves the title and shows the logo.
            // Closing restores the saved values only if the logo text is still shown, so a
            // fragment that set a new title in the meantime keeps it.
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
					R.drawable.ic_drawer, R.string.app_name, R.string.app_name) {
				// drawer closed: restore the title saved when it was opened
				@Override
				public void onDrawerClosed(View drawerView) {
					if (actionbarTitle.getText().toString().equals(getResources().getString(R.string.actionbar_title_actionbar))) {
                        SahLog.debug(TAG, "onBaseFragmentVisible::actionbar_title " + savedTitle);
                        actionbarTitle.setText(savedTitle);
						actionbarDrawerIcon.setImageBitmap(savedDrawerIcon);
                        actionbarDrawerIcon.setVisibility(drawerIconVisibility);
						savedDrawerIcon = null;
                        actionbarNavIcon.setImageBitmap(savedNavIcon);
						savedDrawerIcon = null;
                    }
                    invalidateOptionsMenu();
                }

				// drawer opened: show the logo title
				@Override
				public void onDrawerOpened(View drawerView) {
					switchToLogoTitle();
					drawerIconVisibility = actionbarDrawerIcon.getVisibility();
					actionbarDrawerIcon.setVisibility(View.VISIBLE);
					invalidateOptionsMenu();
				}
			};
			drawerLayout.setDrawerListener(drawerToggle);
        }
		// Slider menu item click listener
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
				if (drawerLayout != null) {
					drawerLayout.closeDrawers();
                }
				try {
					SahNavDrawerListAdapter adapter = (SahNavDrawerListAdapter) parent.getAdapter();
                    SahLog.debug(TAG, "calling notifyDataSetChanged d");
					adapter.setSelectedPosition(position);
					CordlessApplication.getInstance().setMissedCallsUpdatable(true);
					// On a corporate line a Safe Network tap opens a browser, so the current
					// position is kept for onResume to restore.
					if (id == DRAWER_MENU_SAFE_NETWORK && app.isCorporateLine()) {
						lastPosBeforeSafeNet = selectedPos;
                    }
					selectedPos = position;
					SahLog.debug(TAG, "setupLeftMenu mListSelectedPos = " + selectedPos);
					// The section switch is delayed 270 ms after the drawer starts closing.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							showSection((int) id);
                        }
					}, 270);
                } catch (IllegalArgumentException e) {
                    SahLog.error(TAG, "IllegalArgumentException: " + e.getMessage());
                }
            }
		});
		return startingSection;
	}

	// Replaces main_content and pushes a back-stack entry named by the tag, which popBackStackTo
	// relies on.
	private void showChildFragment(Fragment f, String fragmentTag) {
        try {
			// The listener is cleared so the next onBaseFragmentShown or findInteractionListener
			// picks up the new fragment.
			actionBtnListener = null;
			if (landscapeContactListShown && fragmentTag.equals("SahContactProfileFragm")) {
				popBackStackTo("SahContactProfileFragm");
				skipContactReset = true;
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.main_content, f, fragmentTag).addToBackStack(fragmentTag).commit();
        } catch (Exception e) {
			SahLog.error(TAG, "showChildContentFragment exception e = " + e.getMessage());
        }
	}

	// Shows a top-level section. The pager is told to close, the whole back stack is popped, the
	// action bar returns outside call mode, and main_content is replaced without a back-stack
	// entry. commitAllowingStateLoss lets this run from receivers and delayed runnables even after
	// state is saved. The navigation button goes back to the menu icon.
	private void showMainFragment(Fragment f, String fragmentTag) {
		notifySwipePagerExit();
        try {
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
			if (!getActionBar().isShowing() && !inCallMode) {
				getActionBar().show();
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.main_content, f, fragmentTag).commitAllowingStateLoss();
        } catch (Exception e) {
			SahLog.error(TAG, e.getMessage());
			e.printStackTrace();
        }
		actionbarNavIcon.setImageDrawable(menuIcon);
	}

	// Runs only when some app can take pictures. The file goes to external storage when it is
	// mounted and to the cache directory otherwise, and its URI is kept in pendingCameraUri. The
	// intent carries no output location, so the picture comes back as a bitmap in the result's
	// data extra.
	private void startCamera() {
		SahLog.debug(TAG, "startCamera");
		Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (pictureIntent.resolveActivity(getPackageManager()) != null) {
			File picFile = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
					? new File(Environment.getExternalStorageDirectory(), photoFileName)
					: new File(this.getCacheDir(), photoFileName);
			pendingCameraUri = Uri.fromFile(picFile);
			startActivityForResult(pictureIntent, CAMERA_PIC_REQUEST);
		}
	}

	// Picks any image. The chosen URI comes back under SELECT_PHOTO and is applied in
	// handleSelectedImage.
	private void pickFromGallery() {
		SahLog.debug(TAG, "pick from gallery camera");
		Intent pickPictureIntent = new Intent(Intent.ACTION_PICK);
		pickPictureIntent.setType("image/*");
		startActivityForResult(pickPictureIntent, SELECT_PHOTO);
	}

	// Finds the positions of the Safe Network and Fon items, removes whichever exist and refreshes
	// the list. An out-of-range index is caught and logged.
	public void updateDrawerStatus() {
		int i = 0;
		try {
			int fonPos = -1;
			int safeNetPos = -1;
			for (; i < navItems.size(); i++) {
                int id = navItems.get(i).getId();
				if (id == DRAWER_MENU_SAFE_NETWORK) {
                    safeNetPos = i;
				}
				fonPos = id == DRAWER_MENU_FON ? i : fonPos;
            }

			if (!CordlessApplication.getInstance().getWanMode().equalsIgnoreCase("ADSL") && voxPreferences.isSafeNetworkEnabled()) {
			}
            if (safeNetPos >= 0) {
				navItems.remove(safeNetPos);
            }

            if (voxPreferences.getIsFonAvailable()) {
            }
            if (fonPos >= 0) {
				navItems.remove(fonPos);
            }

			navAdapter.notifyDataSetChanged();
        } catch (IndexOutOfBoundsException e) {
			SahLog.error(TAG, "updateListStatus index out of bound e: " + e.getMessage());
		}
	}

	// With a drawer, an open drawer closes; otherwise a back navigation is tried, and the drawer
	// opens only when there was nothing to go back to. Without a drawer, only back navigation is
	// tried.
	private void onTopbarMenuClick() {
        SahLog.debug(TAG, "onTopbarMenuClick");
		if (drawerLayout != null) {
			if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
				drawerLayout.closeDrawer(Gravity.LEFT);
			} else if (!handleBackNavigation()) {
				drawerLayout.openDrawer(Gravity.LEFT);
			}
		} else {
			handleBackNavigation();
		}
	}

	// Returns true when the press counts as back navigation. A listener whose action button is
	// enabled makes this return true without popping. A disabled button, or no listener, pops one
	// entry if there is one. Example: on an empty stack with no listener the result is false, so
	// onTopbarMenuClick opens the drawer.
	private boolean handleBackNavigation() {
		boolean backNavigationFlag;
		findInteractionListener();
		if (actionBtnListener != null) {
            if (!actionBtnListener.isActionButtonEnabled()) {
                backNavigationFlag = popBackStackOnce();
			} else {
				backNavigationFlag = true;
            }
		} else {
            backNavigationFlag = popBackStackOnce();
        }
		return backNavigationFlag;
    }

	// Queues one pop if there is anything to pop. Returns false on an empty stack or when the pop
	// is refused with IllegalStateException.
	private boolean popBackStackOnce() {
		boolean res = false;
        try { // to avoid freezes
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
				res = true;
            }
        } catch (IllegalStateException e) {
            SahLog.error(TAG, SahLog.getStackTrace(e));
        }
		return res;
    }

	// Pops at once, so callers can look up the uncovered fragment right afterwards, as
	// onMapSelected and onFavouriteSelected do.
	private boolean popBackStackImmediate() {
		boolean res = false;

		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStackImmediate();
			res = true;
        }
		return res;
    }

	private boolean popBackStackTo(String name) {
		boolean res = false;

		// The named entry itself is removed too. The result is true whenever getBackStackEntryCount() is above 0, even
		// if the name is not on the stack.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			res = true;
        }
		return res;
    }

	// Removes the side contact list from the left container if it is there.
	private void removeLandscapeContactList() {
        SahContactListFragmentSwipe f = (SahContactListFragmentSwipe) getSupportFragmentManager()
				.findFragmentById(R.id.landscape_leftContainer);
		if (f != null) {
			getSupportFragmentManager().beginTransaction().remove(f).commit();
        }
	}

	// Uses the current selectedPos as the position to keep checked.
	private void updateBadgeCounts(int noMissedCallsAndVM, int noNewDevicesConnectedLastDay) {
        updateDrawerCounts(noMissedCallsAndVM, noNewDevicesConnectedLastDay, selectedPos);
	}

	// Only the phone and My Network items carry counts. The given position is checked and passed
	// to the adapter as the selected one.
	private void updateDrawerCounts(int noMissedCallsAndVM, int noNewDevicesConnectedLastDay, int position) {
		SahLog.debug(TAG,  "updateDrawer whith noMissCallsAndVM = " + noMissedCallsAndVM + " noNewDevices = "
                + noNewDevicesConnectedLastDay);
		for (SahNavDrawerItem item : navAdapter.getlist()) {
			if (item.getId() == DRAWER_MENU_PHONE) {
				item.setCount(noMissedCallsAndVM);
			} else if (item.getId() == DRAWER_MENU_MY_NETWORK) {
				item.setCount(noNewDevicesConnectedLastDay);
            }
        }
        drawerList.setItemChecked(position, true);
        SahLog.debug(TAG, "calling notifyDataSetChanged 5");
        navAdapter.setSelectedPosition(position);
	}

	// Acts only when connected locally, connected and not in demo mode. The missed calls not yet
	// displayed are read from the database, turned into tags of id, voice profile and line, and
	// sent to the VOX with this handler as reply target. Without a VoxClient the handler's 434
	// case runs at once.
	public void clearMissedCalls() {
		SahLog.debug(TAG, "clearMissedCalls");
        if (app.isLocallyConnected() && app.isAppConnected() && !app.isDemoMode()) {
			VoxClient voxClient = VoxClient.getInstance();
			if (voxClient != null) {
				List<VoxCallLog> missedCallLogs = dbAdapter.getMissedUndisplayedVoxCallLogsList();
				List<VoxCallLogTag> tosend = new ArrayList<>();
				for (VoxCallLog voxCallLog : missedCallLogs) {
					tosend.add(new VoxCallLogTag(voxCallLog.getCallLogId(), voxCallLog.getCallVoiceProfile(), voxCallLog.getCallLogLine()));
				}
				voxClient.sendMissedCallsDisplayed(responseHandler, tosend);
			} else {
				responseHandler.sendEmptyMessage(434);
			}
		}
	}

	// Acts only for VOX model 3 and above. The thread's reply comes back to the handler's 445
	// case; clearVoiceMail below works the same way.
	public void clearNewDevices() {
		if (VoxDynamicObject.getInstance().getModel() >= 3) {
			SahLog.debug(TAG, "clearNewDevices VOX MODEL > 2_5");
            clearRequestThread = SahRequestsClient.getInstance().newClearNotificationThread(responseHandler, "new_device", this);
			CordlessApplication.getInstance().addThread(clearRequestThread);
			clearRequestThread.start();
		}
	}

	public void clearVoiceMail() {
		if (VoxDynamicObject.getInstance().getModel() >= 3) {
			SahLog.debug(TAG, "clearVoiceMail VOX MODEL > 2_5");
            clearRequestThread = SahRequestsClient.getInstance().newClearNotificationThread(responseHandler, "voicemail", this);
			CordlessApplication.getInstance().addThread(clearRequestThread);
			clearRequestThread.start();
		}
	}

	public Handler getNotificationHandler() {
		return responseHandler;
	}

	public boolean isInCallMode() {
		return inCallMode;
	}

    public void placeCall(String number, String contactName, boolean updateCallExistingContact) {
		String num = number.replace(" ", "");
        if (!app.isSipRegistered() && num.equals("41010")) {
			num = "+390000000010";
		}

		SahLog.debug(TAG, "placeCall number = " + num);
        if (Build.VERSION.SDK_INT >= 16) {
			int callState = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getCallState();
			if (callState == TelephonyManager.CALL_STATE_OFFHOOK || callState == TelephonyManager.CALL_STATE_RINGING) {
				Util.showAlert(getSupportFragmentManager(), R.string.gsm_call_in_progress, false);
				return;
			}
			if (!sipService.isConnected() || !ConnectionStateManager.isConnected() || !app.isSipCallAvailable()) {
				showRedirectCallDialog(num, contactName, updateCallExistingContact);
				return;
			}
			if (SahInCallActivity.isCallStopping) {
				Util.showAlert(getSupportFragmentManager(), R.string.call_stopped, false);
				return;
			}
		} else {
			int callState = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getCallState();
			if (callState == TelephonyManager.CALL_STATE_OFFHOOK || callState == TelephonyManager.CALL_STATE_RINGING) {
				Util.showAlert(getSupportFragmentManager(), R.string.gsm_call_in_progress, false);
				return;
			}
			if (!sipService.isConnected() || !ConnectionStateManager.isConnected() || !app.isSipRegistered()) {
				showRedirectCallDialog(num, contactName, updateCallExistingContact);
				return;
			}
			if (SahInCallActivity.isCallStopping) {
				Util.showAlert(getSupportFragmentManager(), R.string.call_stopped, false);
				return;
			}
		}
		if (!TextUtils.isEmpty(num)) {
			if (VoxDynamicObject.getInstance().getModel() >= 3 && app.isCorporateLine() && voxPreferences != null
					&& voxPreferences.getDefaultCallLine() == 0) {
				showLineSelectDialog(num);
			} else {
				dialOnLine(num, voxPreferences.getDefaultCallLine());
			}
		}
	}

	// Needs a cached account id other than -1, and sipReady. A leading + is replaced by zeros, and
	// anonymous lines get #31# in front unless it is already there. The application is told from
	// that prefix whether this single call is anonymous. sipReady is cleared before the request,
	// so a second dial before the next onResume only logs.
	public void dialOnLine(String phNumber, int line) {
		final long accountId = DialingUtils.getCachedAccountId(this);
		if (-1L != accountId && sipReady) {
			try {
				String filteredNumber = DialingUtils.replacePlusWithZeros(phNumber);
				if (voxPreferences != null && voxPreferences.isAnonymousLine(line) && !filteredNumber.startsWith("#31#")) {
					filteredNumber = "#31#" + filteredNumber;
				}

				if (filteredNumber.startsWith("#31#")) {
					app.setSingleAnonymousCall(true);
				} else {
					app.setSingleAnonymousCall(false);
				}

				sipReady = false;
				sipService.makeCall(filteredNumber, (int) accountId);
			} catch (RemoteException e) {
                SahLog.error(TAG, "Service can't be called to make the call");
            }
        } else {
            SahLog.error(TAG, "Sip Service not available or Invalid SipProfile.Cannot make the call");
            SahLog.debug(TAG,  "Cannot make the call to number: " + phNumber);
        }
    }

	// The update flag picks dialog variant 52 instead of 8; both get the same number and name.
	private void showRedirectCallDialog(String number, String contactName, boolean updateCallExistingContact) {
		SahGenericFragmentDialogSwipe d;
		if (updateCallExistingContact) {
			d = SahGenericFragmentDialogSwipe.newInstance(52, number, contactName);
		} else {
			d = SahGenericFragmentDialogSwipe.newInstance(8, number, contactName);
		}
		try {
			d.setContext(this);
			d.show(getSupportFragmentManager(), "REDIRECT_CALL_MOBILE_DLG");
		} catch (Exception e) {
			SahLog.error(TAG, e.getMessage());
		}
	}

	// Dispatches by dialog type and button. The checks are separate ifs, so more than one could
	// run in a single call.
	@Override
	public void onCustomDialogButtonClicked(int messType, int resultCode, Bundle bundle) {
		if (2 == messType && resultCode == SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_BTN1_ID) {
			// Type 2, first button: the preferred VOX's SIP device is marked logged in, stored
			// back and the account refreshed.
			SipDevice sipDevice = CordlessApplication.getSipDeviceFromPreferredVox();
			sipDevice.setLogged(true);
			CordlessApplication.setSipDeviceInPreferredVox(sipDevice);
			CordlessApplication.getInstance().refreshSipAccount();
		}

		if (SahInCallActivity.ERROR_480_DIALOG_ID == messType && resultCode == SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_BTN1_ID) {
			// stop the TTS message
			if (textToSpeech != null) {
                // Speech in progress is stopped; otherwise the engine is shut down.
                if (textToSpeech.isSpeaking()) {
					textToSpeech.stop();
				} else {
					textToSpeech.shutdown();
                }
            }

            // The dialog's bundle carries the number. Only a non-empty number opens the system
            // dialer.
            String phoneNumber = bundle.getString("number");
            if (phoneNumber != null && !phoneNumber.isEmpty()) {
                openSystemDialer(phoneNumber);
            }
        }
        if (SahInCallActivity.ERROR_480_DIALOG_ID == messType && resultCode == SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_BTN2_ID && textToSpeech != null) {
			if (textToSpeech.isSpeaking()) {
				textToSpeech.stop();
			} else {
				textToSpeech.shutdown();
			}
        }
		if (SahInCallActivity.ERROR_408_DIALOG_ID == messType && resultCode == SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_BTN1_ID) {
			String phoneNumber = bundle.getString("number");
			if (phoneNumber != null && !phoneNumber.isEmpty()) {
				openSystemDialer(phoneNumber);
			}
        }

		// Dialog type 432, first button: acts like a back press.
		if (messType == 432) {
			SahLog.debug(TAG, "onDialogBtnClicked" + resultCode);
			switch (resultCode) {
				case SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_BTN1_ID:
					onBackPressed();
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void dialNumber(String number) {
		placeCall(number, null, false);
	}

	// ACTION_DIAL only fills in the number; the user still starts the call. A failure to open a
	// dialer is logged.
	private void openSystemDialer(String number) {
		try {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + number));
			startActivity(intent);
		} catch (Exception e) {
			SahLog.infoWithException(TAG, "Failed to invoke dialer", e);
		}
	}

	// Speech is started before the dialog is shown. The dialog's first button later opens the
	// system dialer with the number.
	private void showError480Dialog(String number) {
		initTextToSpeech();
		Bundle extras = new Bundle();
		extras.putString("number", number);
		SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_3_BTN, SahInCallActivity.ERROR_480_DIALOG_ID, TAG, extras,
				R.string.error480_title, R.string.error480, R.string.make_call_txt_string, R.string.cancel, 0)
				.show(getSupportFragmentManager(), "error480");
    }

	private void showError408Dialog(String number) {
		Bundle extras = new Bundle();
		extras.putString("number", number);
		SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_3_BTN, SahInCallActivity.ERROR_408_DIALOG_ID, TAG, extras,
				R.string.error408_title, R.string.error408, R.string.make_call_txt_string, R.string.cancel, 0)
				.show(getSupportFragmentManager(), "error408");
	}

	// API 21 and above use the four-argument speak. Both forms flush anything already queued.
	private void speakError480() {
		String errorMessage = getString(R.string.error480);

        if (Build.VERSION.SDK_INT >= 21) {
			textToSpeech.speak(errorMessage, TextToSpeech.QUEUE_FLUSH, null, null);
		} else {
			textToSpeech.speak(errorMessage, TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	// Reuses an existing engine. A new engine speaks only after onInit reports success, using the
	// language from the locale string and, on API 21 and above, voice-communication audio
	// attributes.
	private void initTextToSpeech() {
		if (textToSpeech != null) {
			speakError480();
		} else {
			textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
					if (status != TextToSpeech.ERROR) {
						textToSpeech.setLanguage(new Locale(getString(R.string.locale)));
						if (Build.VERSION.SDK_INT >= 21) {
							AudioAttributes aa = new AudioAttributes.Builder()
									.setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION).build();
							textToSpeech.setAudioAttributes(aa);
						}
						speakError480();
					}
                }
            });
        }
    }

	// The chosen line comes back through onLineSelected, which calls dialOnLine.
	public void showLineSelectDialog(final String number) {
        SahSelectLineCallFragmentDialogSwipe.newInstance(number).
                show(getSupportFragmentManager(), "TAG");
    }

	private void showEmptySsidDialog() {
		SahCustomFragmentDialogSwipe.newInstanceOfType(SahCustomFragmentDialogSwipe.WIFI_ENABLE_NULL_SSID_ERROR).
				show(getSupportFragmentManager(), "WIFI_EMPTY_SSID_DLG");
	}

	// Password rules depend on the model. On model 2 the length must be 8 to 64, so an empty
	// password fails. On model 3 an empty password passes but a non-empty one must be 8 to 64, so
	// abc fails. A guest network that is protected, has no hosts or has no password is applied at
	// once. Otherwise a confirmation dialog asks first: type 35 for guest, 34 for the main
	// network.
	private void checkWifiPassword(String wifiPwd, boolean guest, boolean isGuestProtected) {

        int pwdLength = wifiPwd.length();

        if (VoxDynamicObject.getInstance().getModel() == 2 && (pwdLength < 8 || pwdLength > 64)) {
            SahLog.debug("CustomDialogCall", "WIFI_BAD_PASS");
            SahCustomFragmentDialogSwipe.newInstanceOfType(SahCustomFragmentDialogSwipe.WIFI_ENABLE_PASS_ERROR).
					show(getSupportFragmentManager(), "WIFI_BAD_PASS_DLG");
		} else if (VoxDynamicObject.getInstance().getModel() == 3 &&
				!TextUtils.isEmpty(wifiPwd) && (pwdLength < 8 || pwdLength > 64)) {
            SahLog.debug("CustomDialogCall", "WIFI_BAD_PASS");
            SahCustomFragmentDialogSwipe.newInstanceOfType(SahCustomFragmentDialogSwipe.WIFI_ENABLE_PASS_ERROR).
					show(getSupportFragmentManager(), "WIFI_BAD_PASS_DLG");
		} else if (guest && (isGuestProtected || app.getNumberGuestWifiHosts() == 0
                || TextUtils.isEmpty(wifiPwd))) {
            onWifiSsidChangeConfirmed();
        } else {
            SahLog.debug("CustomDialogCall", "WIFI_MOD_NAMEKEY");
			SahCustomFragmentDialogSwipe.newInstanceOfType(guest ? 35 : 34).
					show(getSupportFragmentManager(), "WIFI_MOD_NAMEKEY_DLG");
        }
	}

	// Translates a section id into a list position, stores it in selectedPos, checks it and tells
	// the adapter. An id that is not in the list changes nothing.
	private void highlightDrawerItem(int itemId) {
		for (int i = 0; i < navItems.size(); i++) {
			if (navItems.get(i).getId() == itemId) {
                selectedPos = i;
				drawerList.setItemChecked(i, true);
                SahLog.debug(TAG, "calling notifyDataSetChanged c");
                navAdapter.setSelectedPosition(i);
				break;
			}
		}
	}

	// Pushes the contact list with the open mode and caller tag. The number and the
	// add-to-existing flag are passed only when the number is not empty. This activity becomes the
	// list's shown-listener, unlike the landscape side list.
	private void showContactList(int openMode, String number, boolean addNumberToExistingContact, String callingFragmentTag) {
        SahContactListFragmentSwipe f = new SahContactListFragmentSwipe();
		Bundle args = new Bundle();
		args.putInt("open_mode", openMode);
        if (!TextUtils.isEmpty(number)) {
            args.putString("number", number);
			args.putBoolean("eu.jalvirix.cordless.EXTRA_ADD_NUMBER_TO_EXISTING_CONTACT", addNumberToExistingContact);
        }
		args.putString("PREVIOUS_FRAGMENT", callingFragmentTag);
        f.setArguments(args);
        f.setOnBaseFragmentShownListener(this);
		showChildFragment(f, SahContactListFragmentSwipe.TAG);
	}

	// Operation 0 puts the number in the VOX field and any other operation puts it in the phone
	// field. An empty number fills neither.
	private void showNewContact(int operationType, String number, String callingFragmentTag) {
        SahNewContactFragmentSwipe f = SahNewContactFragmentSwipe.newInstance(callingFragmentTag);
        f.setContactType(operationType);
        if (!TextUtils.isEmpty(number)) {
            if (operationType == 0) {
                f.setVoxNumber(number);
            } else {
                f.setPhoneNumber(number);
            }
        }
		showChildFragment(f, "SahNewContactFragment");
	}

	// 1 opens the 2.4 GHz channel screen; any other value opens the 5 GHz one.
	private void showWifiFrequency(int cmd) {
		SahLog.debug(TAG,  "show wifi frequency: " + (cmd == 1 ? "WIFI_2_4_GHZ_BAND" : "WIFI_5_GHZ_BAND"));
        if (cmd == 1) {
			showChildFragment(new SahWifiChannelSwipe(), "SahWifiChannel");
		} else {
			showChildFragment(new SahWifiChannel5GHzSwipe(), "SahWifiChannel5GHz");
        }
	}

	// Saves the current title, title icon and navigation icon, then shows the logo title with the
	// menu icon. Both icons are read as BitmapDrawables, and a missing title icon is saved as
	// null.
	private void switchToLogoTitle() {
		savedTitle = actionbarTitle.getText().toString();
		if (actionbarDrawerIcon.getDrawable() != null) {
			savedDrawerIcon = ((BitmapDrawable) actionbarDrawerIcon.getDrawable()).getBitmap();
        } else {
            savedDrawerIcon = null;
        }
		actionbarTitle.setText(getResources().getString(R.string.actionbar_title_actionbar));
        actionbarDrawerIcon.setImageResource(R.drawable.title_logo);

		savedNavIcon = ((BitmapDrawable) actionbarNavIcon.getDrawable()).getBitmap();
		actionbarNavIcon.setImageDrawable(menuIcon);
		actionbarDrawerIcon.setImageResource(R.drawable.title_logo);
	}

    // Hides the action bar if it is showing. onActionBarRefreshed does the reverse, and
    // restoreState calls one of the two according to the saved visibility.
    @Override
	public void onActionBarReset() {
		if (getActionBar().isShowing()) {
			getActionBar().hide();
		}
    }

	@Override
	public void onActionBarRefreshed() {
		if (!getActionBar().isShowing()) {
			getActionBar().show();
		}
    }

	// An empty title keeps the current one. The menu change invalidates the options menu.
	@Override
	public void onActionBarUpdateRequested(int navIconType, int menuResId, String title) {
		onActionBarIconChanged(navIconType);
		onActionBarMenuChanged(menuResId);
		onActionBarTitleChanged(title);
	}

	// Type 1 shows back, 2 shows done, and anything else shows the menu icon.
	@Override
	public void onActionBarIconChanged(int navIconType) {
		if (navIconType == 1) {
			actionbarNavIcon.setImageDrawable(backIcon);
		} else if (navIconType == 2) {
			actionbarNavIcon.setImageDrawable(doneIcon);
		} else {
			actionbarNavIcon.setImageDrawable(menuIcon);
		}
    }

	@Override
	public void onActionBarMenuChanged(int menuResId) {
		this.menuResId = menuResId;
		invalidateOptionsMenu();
	}

	@Override
	public void onActionBarTitleChanged(String customTitle) {
		if (!TextUtils.isEmpty(customTitle)) {
			actionbarTitle.setText(customTitle);
		}
	}

	// Applies a page's title, icon, menu and options listener. When the drawer is open these are
	// shown and immediately saved by switchToLogoTitle, so closing the drawer brings back the
	// page's values rather than older ones.
	@Override
	public void onSubSectionSelected(OnOptionsMenuActionListener optionsMenuListener, String title, int rDrawable, int menuResId) {
        this.optionsMenuListener = optionsMenuListener;
		this.menuResId = menuResId;
		actionbarTitle.setText(title);
		actionbarDrawerIcon.setVisibility(View.VISIBLE);
        actionbarDrawerIcon.setImageResource(rDrawable);
		if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
			switchToLogoTitle();
        }
		invalidateOptionsMenu();
    }

	@Override
	public void setOnActionMenuButtonListener(OnActionBtnUserInteractionListener actionBtnListener) {
		this.actionBtnListener = actionBtnListener;
    }

	@Override
	public void setSwipePagerCallBackListener(SwipePagerCallbacks callbacks) {
		swipePagerCallbacks = callbacks;
	}

	public void onDialerAddToVoxContact(String number) {
		showNewContact(0, number, SahDialerFragmentSwipe.TAG);
	}

	public void onBaseFragmentShown() {
	}

    // Forwards a photo tap to the contact profile when that screen exists.
    public void onPhotoClick(View v) {
		SahLog.debug(TAG, "onPhotoClick");
        Fragment f = getSupportFragmentManager().findFragmentByTag("SahContactProfileFragm");
        if (f != null) {
            ((SahContactProfileFragmentSwipe) f).onPhotoClick();
        }
    }

	// While titleResetPending is set and the logo title is shown, the call only re-applies the
	// logo and menu icon and clears the flag; the listeners and menu passed in are dropped.
	// Otherwise the fragment's listeners, title (when non-empty), icon (0 hides it), navigation
	// icon and menu are applied.
	@Override
	public void onBaseFragmentShown(OnActionBtnUserInteractionListener actionBtnListener, String actionbarText,
            int actionbarNavIconType, int menuResId, OnOptionsMenuActionListener optionsMenuListener,
            int actionbarIconResId) {

		if (titleResetPending && actionbarTitle.getText().equals(getResources().getString(R.string.actionbar_title_actionbar))) {
			actionbarTitle.setText(getResources().getString(R.string.actionbar_title_actionbar));
            actionbarDrawerIcon.setImageResource(R.drawable.title_logo);
            actionbarNavIcon.setImageDrawable(menuIcon);
			titleResetPending = false;
        } else {
            this.actionBtnListener = actionBtnListener;
            this.optionsMenuListener = optionsMenuListener;
            if (!TextUtils.isEmpty(actionbarText)) {
                actionbarTitle.setText(actionbarText);
            }
			if (actionbarIconResId == 0) {
				actionbarDrawerIcon.setVisibility(View.GONE);
            } else {
                actionbarDrawerIcon.setVisibility(View.VISIBLE);
                actionbarDrawerIcon.setImageResource(actionbarIconResId);
            }
			// Unlike onActionBarIconChanged, any type other than 0 or 1 shows the done icon
			// here.
			if (actionbarNavIconType == 1) {
				actionbarNavIcon.setImageDrawable(backIcon);
			} else if (actionbarNavIconType == 0) {
				actionbarNavIcon.setImageDrawable(menuIcon);
			} else {
				actionbarNavIcon.setImageDrawable(doneIcon);
			}
            this.menuResId = menuResId;
            invalidateOptionsMenu();
        }
    }

	// Stores the picker and opens the contact list in mode 3 with the picker's tag as the caller,
	// so onCallNumber can pop back to it.
	@Override
	public void setNumberPickListener(ContactNumberPickListener numberPickListener) {
		this.numberPickListener = numberPickListener;
		showContactList(3, null, false, this.numberPickListener.getContactProfileNumberPickListenerTag());
    }

	@Override
	public void prepareNumberPicker() {
		numberPickListener = null;
	}

	@Override
	public void onVoxSelected(String number, String contactName) {
		showNewContact(0, number, contactName);
	}

	@Override
	public void onPhoneSelected(String number, String contactName) {
		showNewContact(1, number, contactName);
	}

	// Take photo and gallery start activities whose results are parked in onActivityResult. Delete
	// acts on the contact profile directly, which must exist.
	@Override
	public void onPhotoAction(int id) {
		switch (id) {
			case R.id.take_photo: {
				startCamera();
			} break;

			case R.id.gallery: {
				pickFromGallery();
			} break;

			case R.id.delete_photo: {
				((SahContactProfileFragmentSwipe) getSupportFragmentManager().findFragmentByTag("SahContactProfileFragm")).deletePhoto();
			} break;

			default:
				break;
		}
    }

	@Override
	public void onNewContactClick() {
		SahLog.debug(TAG, "onContactFragmentAddNewPhoneContact");
		showNewContact(1, null, SahContactListFragmentSwipe.TAG);
	}

	// The number is kept in numberToAdd, and the action bar is hidden while searching.
	@Override
	public void onSearchClick(String number) {
		SahLog.debug(TAG, "onContactFragmentSearchContact");
        numberToAdd = number;
        showChildFragment(SahSearchContactFragmentSwipe.newInstance(inCallMode, numberToAdd), SahSearchContactFragmentSwipe.TAG);
		onActionBarReset();
	}

	// Builds a contact profile. With clearBackStack, one entry (the list) is popped first. Open
	// modes map 0 to 0, 1 to 1 and 3 to 2. Mode 0 asks for the side contact list, but a given
	// number or call mode cancels it: mode 0 with no number outside a call gives true, and mode 0
	// with a number gives false.
	@Override
	public void openContact(int openMode, long key, int contactId, String phoneNumber, boolean clearBackStack) {

		SahLog.debug(TAG, "onContactFragmentContactClicked");
		SahContactProfileFragmentSwipe contactProfileFragment = new SahContactProfileFragmentSwipe();
		numberToAdd = phoneNumber;

		if (clearBackStack) {
			popBackStackOnce(); // remove contact list fragment
			if (!inCallMode) {
				onActionBarRefreshed();
			}
		}

		Bundle args = new Bundle();
		args.putLong("eu.jalvirix.cordless.EXTRA_SMARTPHONE_CONTACT_ID", key);
		args.putInt("eu.jalvirix.cordless.EXTRA_VOX_CONTACT_ID", contactId);
        switch (openMode) {
            case 0:
                sideContactListVisible = true;
				args.putInt("eu.jalvirix.cordless.EXTRA_OPENING_MODE", 0);
                break;

            case 1:
				args.putInt("eu.jalvirix.cordless.EXTRA_OPENING_MODE", 1);
                break;

            case 3:
				args.putInt("eu.jalvirix.cordless.EXTRA_OPENING_MODE", 2);
                break;

            default:
                break;
        }
        if (numberToAdd != null) {
			args.putString("eu.jalvirix.cordless.EXTRA_NUMBER", numberToAdd);
            sideContactListVisible = false;
        }
		contactProfileFragment.setArguments(args);

        sideContactListVisible = sideContactListVisible && !inCallMode;
        showChildFragment(contactProfileFragment, "SahContactProfileFragm");
	}

	// Opens a dialog rather than a screen. The merged contact's ids, the number with mode 1 when
	// one is given, and the merged flag go into its arguments.
	@Override
	public void openMergedContact(long smContactId, int vxContactId, String phoneNumber, boolean shouldShowMerged,
                  String mergedName) {
		Bundle args = new Bundle();
		args.putLong("eu.jalvirix.cordless.EXTRA_SMARTPHONE_CONTACT_ID", smContactId);
		args.putInt("eu.jalvirix.cordless.EXTRA_VOX_CONTACT_ID", vxContactId);
        if (phoneNumber != null) {
			args.putString("eu.jalvirix.cordless.EXTRA_NUMBER", phoneNumber);
			args.putInt("eu.jalvirix.cordless.EXTRA_MODE", 1);
        }
        args.putBoolean("eu.jalvirix.cordless.EXTRA_IS_MERGED", shouldShowMerged);
		SahListAddNumberToMergedContactFragmentDialogSwipe.newInstance(args).show(getSupportFragmentManager(), "TAG");
	}

	// The bundle is copied before the flags are set, so the caller's bundle is left unchanged;
	// onPhoneSelected below does the same.
	@Override
	public void onVoxSelected(Bundle args) {
		SahLog.debug(TAG, "onAddToVoxClicked");
        args = new Bundle(args);
		args.putBoolean("eu.jalvirix.cordless.EXTRA_ADD_TO_VOX", true);
		args.putBoolean("eu.jalvirix.cordless.EXTRA_ADD_TO_PHONE", false);
        SahContactProfileFragmentSwipe fragment = new SahContactProfileFragmentSwipe();
        fragment.setArguments(args);
		showChildFragment(fragment, "SahContactProfileFragm");
    }

	@Override
	public void onPhoneSelected(Bundle args) {
		SahLog.debug(TAG, "onAddToPhoneClicked");
        args = new Bundle(args);
		args.putBoolean("eu.jalvirix.cordless.EXTRA_ADD_TO_VOX", false);
		args.putBoolean("eu.jalvirix.cordless.EXTRA_ADD_TO_PHONE", true);
        SahContactProfileFragmentSwipe fragment = new SahContactProfileFragmentSwipe();
        fragment.setArguments(args);
		showChildFragment(fragment, "SahContactProfileFragm");
    }

	@Override
	public void onLineSelected(String number, int line) {
		dialOnLine(number, line);
	}

	// Opens the link activity on its speed test, using the diagnostic screen's request code.
	// onActivityResult has no case for that code.
	@Override
	public void onSpeedTestClicked() {
		Intent intent = new Intent(this, MyLinkActivity.class);
		intent.putExtra("eu.jalvirix.cordless.MyLinkActivity.Type", 1);
        intent.putExtra(MyLinkActivity.EXTRA_OPENED_FROM_APP, true);
		intent.putExtra(MyLinkActivity.SHOW_SPEED_TEST_EXTRA, true);
		startActivityForResult(intent, SahDiagnosticFragmentSwipe.requestCode);
	}

	// For opco 2 an external page opens; otherwise the account fragment opens on view 2. The two
	// handlers below follow the same pattern with views 1 and 3.
	@Override
	public void onBillClicked() {
		if (VoxDynamicObject.getInstance().getOpco() != 2) {
			showChildFragment(MyVodafoneFragment.newInstance(2), "MyVodafoneFragment");
		} else {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://operator.example")));
        }
    }

	@Override
	public void onLineActivationClicked() {
		if (VoxDynamicObject.getInstance().getOpco() != 2) {
			showChildFragment(MyVodafoneFragment.newInstance(1), "MyVodafoneFragment");
		} else {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://operator.example")));
        }
    }

	public void onMyVodafoneUsedMinutesClicked() {
		if (VoxDynamicObject.getInstance().getOpco() != 2) {
			showChildFragment(MyVodafoneFragment.newInstance(3), "MyVodafoneFragment");
		} else {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://operator.example")));
        }
    }

	@Override
	public void onDiagnosticClicked() {
		SahLog.debug(TAG, "onMyLineStatusInfoDiagnosticClicked");
        showChildFragment(new SahDiagnosticFragmentSwipe(), "SahDiagnosticFragment");
	}

	public void onSahMyLineHelpClicked(int type) {
		SahLog.debug(TAG, "onSahMyLineHelpClicked");
        SahMyLineHelpFAQFragmentSwipe fragment = new SahMyLineHelpFAQFragmentSwipe();
		Bundle args = new Bundle();
		args.putInt("TYPE", type);
        fragment.setArguments(args);
		showChildFragment(fragment, SahMyLineHelpFAQFragmentSwipe.TAG);
	}

	@Override
	public void onTutorialClicked() {
		SahLog.debug(TAG, "onSahMyLineTutorialClicked");
		SahCardsTutorialSwipe fragment = new SahCardsTutorialSwipe();
        Bundle args = new Bundle();
		args.putBoolean("DONT_SHOW_START_APP", true);
        fragment.setArguments(args);
		showChildFragment(fragment, SahCardsTutorialSwipe.TAG);
	}

	@Override
	public void onFaqSelected(int type, int position) {
		SahLog.debug(TAG, "onSahMyLineFAQDetailsClicked");
		SahMyLineHelpFAQ_DetailFragmentSwipe fragment = new SahMyLineHelpFAQ_DetailFragmentSwipe();
		Bundle args = new Bundle();
		args.putInt("TYPE", type);
		args.putInt("POSITION", position);
        fragment.setArguments(args);
		showChildFragment(fragment, "SahMyLineHelpFAQ_DetailFragmentSwipe");
	}

	@Override
	public void onAboutClicked() {
		SahLog.debug(TAG, "onMyLineAboutAppClicked");
        showChildFragment(new SahAboutAppFragment(), SahAboutAppFragment.TAG);
	}

	@Override
	public void onTermsClicked() {
		SahLog.debug(TAG, "onMyLineTermsClicked");
        showChildFragment(new SahTermsConditionsFragment(), SahTermsConditionsFragment.TAG);
	}

	// The user's confirmation comes back through onClearCallLogConfirmed.
	@Override
	public void onEditMenuAction() {
		SahLog.debug(TAG, "onClearCallLog");
		SahCustomFragmentDialogSwipe.newInstanceOfType(SahCustomFragmentDialogSwipe.CLEAR_CALL_LOG_DIALOG).
				show(getSupportFragmentManager(), "CLEAR_LIST_FRAG_DLG");
	}

	@Override
	public void onCallRequested(String number, String contactName) {
		SahLog.debug(TAG, "onCallLogMakeCall");
        placeCall(number, contactName, false);
	}

	@Override
	public void onPageStateChanged(Bundle args) {
		SahLog.debug(TAG, "onCallLogContactProfileLoad");
		SahContactProfileFragmentSwipe fragment = new SahContactProfileFragmentSwipe();
        fragment.setArguments(args);
        fragment.setEditModeAfterLoadingDetails(false);
		showChildFragment(fragment, "SahContactProfileFragm");
	}

	// Pops the new-contact screen, then refreshes the phone section's contact list or call log,
	// depending on which screen started the save.
	@Override
	public void onContactSaved(String callingFragmentTag) {
		popBackStackOnce();
        Fragment f = getSupportFragmentManager().findFragmentByTag(SahPhoneMainFragment.TAG);
        if (f != null) {
			if (callingFragmentTag.equals(SahContactListFragmentSwipe.TAG)) {
                ((SahPhoneMainFragment) f).refreshContactList();
			} else if (callingFragmentTag.equals(SahCallLogFragSwipe.TAG)) {
                ((SahPhoneMainFragment) f).refreshCallLog();
            }
        }
	}

	// The caller's tag travels in FRAGMENT_TAG_TO_RETURN_DATA, so onPhoneNumberConfirmed can find
	// the screen to update.
	@Override
	public void onPhoneNumberRequest(String callingFragmentTag, long smContactId, int voxContactId, String phoneNumber,
                  boolean allowSetPhonePrivate, boolean allowSetPhonePublic, boolean allowSetPhoneContact,
                  int contactType, int phoneType) {
		SahLog.debug(TAG, " onContactEditPhone started by " + callingFragmentTag);
		SahEditPhoneNumberFragmentSwipe fragment = new SahEditPhoneNumberFragmentSwipe();
		Bundle args = new Bundle();

		args.putLong("eu.jalvirix.cordless.EXTRA_SMARTPHONE_CONTACT_ID", smContactId);
		args.putInt("eu.jalvirix.cordless.EXTRA_VOX_CONTACT_ID", voxContactId);
		args.putString("eu.jalvirix.cordless.EXTRA_PHONE_NUMBER", phoneNumber);
		args.putBoolean(SahContactProfileFragmentSwipe.CHECK_SET_PHONE_PRIVATE, allowSetPhonePrivate);
		args.putBoolean(SahContactProfileFragmentSwipe.CHECK_SET_PHONE_PUBLIC, allowSetPhonePublic);
		args.putInt("eu.jalvirix.cordless.CONTACT_TYPE", contactType);
		args.putInt("eu.jalvirix.cordless.PHONE_TYPE", phoneType);
		args.putString("FRAGMENT_TAG_TO_RETURN_DATA", callingFragmentTag);
        fragment.setArguments(args);

		showChildFragment(fragment, SahEditPhoneNumberFragmentSwipe.TAG);
	}

	// The result goes to whichever contact screen asked for it. Any other fragment type is
	// ignored, and a missing one is logged.
	@Override
	public void onPhoneNumberConfirmed(String callingFragmentTag, Tuple4<String, Integer, Boolean, Integer> result) {
		SahLog.debug(TAG,  " onEditPhoneNumberConfirm");
        Fragment f = getSupportFragmentManager().findFragmentByTag(callingFragmentTag);
        if (f == null) {
			SahLog.error(TAG, "fragment asking data is null");
        } else if (f instanceof SahNewContactFragmentSwipe) {
			((SahNewContactFragmentSwipe) f).updatePhoneNumber(result);
			((SahNewContactFragmentSwipe) f).refreshPhoneNumbers();
        } else if (f instanceof SahContactProfileFragmentSwipe) {
			((SahContactProfileFragmentSwipe) f).updatePhoneNumber(result);
			((SahContactProfileFragmentSwipe) f).refreshPhoneNumbers();
        }
	}

	@Override
	public boolean getIsVoiceCallActive() {
		return isInCallMode();
	}

	// These three callbacks clear server-side counters for missed calls, new devices and
	// voicemail, in that order.
	@Override
	public void onMissedCallsCleared() {
		clearMissedCalls();
	}

	@Override
	public void onDataLoaded() {
		clearNewDevices();
	}

	@Override
	public void onSettingsRequested() {
		clearVoiceMail();
	}

	@Override
	public void onAddToExistingContact(String number) {
		showContactList(2, number, true, SahCallLogFragSwipe.TAG);
	}

	@Override
	public void onCreateNewContact(String number) {
		showNewContact(1, number, SahCallLogFragSwipe.TAG);
	}

	public void onCallLogCallAndUpdateContact(String number) {
		placeCall(number, number, true);
	}

	// Model 2 first offers a choice in a dialog; other models go straight to a new phone contact.
	@Override
	public void saveContact(String number) {
		if (VoxDynamicObject.getInstance().getModel() == 2) {
			currentDialog = SahListNewContactFragmentDialogSwipe.newInstanceWithNumber(0, number, SahDialerFragmentSwipe.TAG);
			currentDialog.show(getSupportFragmentManager(), SahListNewContactFragmentDialogSwipe.TAG);
		} else {
			showNewContact(1, number, SahDialerFragmentSwipe.TAG);
		}
	}

	@Override
	public void addExistingContact(String number) {
		SahLog.debug(TAG,  "onDialerAddNumberToExistingContact " + number);
		showContactList(2, number, true, SahDialerFragmentSwipe.TAG);
	}

	// In pick mode the number goes to the picker, the back stack returns to the picker's screen
	// and pick mode ends. Otherwise the number is called.
	@Override
	public void onCallNumber(String number, String contactName) {
		SahLog.debug(TAG, "onContactProfileClickedPhoneNumber: " + number);
		if (numberPickListener != null) {
			numberPickListener.onNumberPicked(number);
			popBackStackTo(numberPickListener.getContactProfileNumberPickListenerTag());
			numberPickListener = null;
        } else {
            placeCall(number, contactName, false);
        }
	}

	@Override
	public void onFavoritesChanged() {
		SahPhoneMainFragment f = (SahPhoneMainFragment) getSupportFragmentManager().findFragmentByTag(SahPhoneMainFragment.TAG);
		if (f != null) {
			f.reloadContacts();
        }
	}

	@Override
	public void onContactEditedWithNumber() {
		popBackStackTo(SahContactListFragmentSwipe.TAG);
	}

	@Override
	public void onContactDetailsLoaded() {
		showLandscapeContactList();
	}

	// When a profile goes away while not finishing and not as part of a replacement, the side-list
	// state is cleared and the list removed. The skip flag is reset in every case.
	@Override
	public void onProfileDestroyed() {
		if (!isFinishing() && !skipContactReset) {
			sideContactListVisible = false;
			landscapeContactListShown = false;
			removeLandscapeContactList();
        }
		skipContactReset = false;
	}

	// The 802.11 argument selects the list: 1 for the main network, 2 for guest.
	public void onWifiDevicesClicked() {
		SahNetworkWifiListFragmentSwipe f = new SahNetworkWifiListFragmentSwipe();
		Bundle args = new Bundle();
		args.putInt("802.11", 1);
        f.setArguments(args);
		showChildFragment(f, "SahNetworkWifiList");
	}

	// The checkbox value is not used; the WPS network choice opens.
	@Override
	public void setWpsOnGuestChecked(boolean checkBox) {
		showChildFragment(new SahEasyBoxWpsPairingWifiChoice(), SahEasyBoxWpsPairingWifiChoice.TAG);
	}

	// Models 3 and above choose a band first; older models go straight to the 2.4 GHz channels.
	@Override
	public void showChannels() {
        SahLog.debug(TAG, "onWifiShowWifiChannelsClicked");
		if (VoxDynamicObject.getInstance().getModel() >= 3) {
			showChildFragment(new SahSelectFrequencySwipe(), "SahSelectFrequency");
        } else {
            showWifiFrequency(1);
        }
	}

	@Override
	public void showSchedules() {
		SahLog.debug(TAG, "onWifiAddScheduleClicked");
		showChildFragment(new SahWifiScheduleSwipe(), "SahWifiScheduleSwipe");
	}

	@Override
	public void onAddScheduleClicked() {
		SahLog.debug(TAG, "onWifiAddNewScheduleClicked");
		showChildFragment(new SahWifiScheduleTimeframeSwipe(), "SahWifiSchedTimeframe");
	}

	@Override
	public void onScheduleEdited(int positionTag, String startTag, String endTag) {
        SahLog.debug(TAG,  "onWifiScheduleElementClicked at position = " + positionTag);
		Bundle args = new Bundle();
		args.putString("START_TAG", startTag);
		args.putString("END_TAG", endTag);
		args.putInt("POSITION_TAG", positionTag);
		SahWifiScheduleTimeframeSwipe wifiScheduleTimeframe = new SahWifiScheduleTimeframeSwipe();
        wifiScheduleTimeframe.setArguments(args);
		showChildFragment(wifiScheduleTimeframe, "SahWifiSchedTimeframe");
	}

	@Override
	public void onDaysSelected(String days) {
		SahLog.debug(TAG, "onDaysClick clicked");
		SahWifiScheduleDaysSwipe wifiScheduleDays = new SahWifiScheduleDaysSwipe();
		Bundle args = new Bundle();
		args.putString("SELECTED_DAYS", days);
        wifiScheduleDays.setArguments(args);
		showChildFragment(wifiScheduleDays, "SahWifiScheduleDays");
	}

	@Override
	public void saveWifiSettings(String password) {
		checkWifiPassword(password, false, false);
	}

	@Override
	public void onFrequencySelected(int cmd) {
		showWifiFrequency(cmd);
	}

	// Opens guest protection settings in duration mode and resets guestWifiExtendValid.
	@Override
	public void showDurationPicker() {
		SahLog.debug(TAG,  "onWifiGuestDurationClicked");
        showChildFragment(SahWifiGuestProtectionSettingsFragmentSwipe.newInstance(
                null, false, false, true), "GuestWifiProtecSettings");
		guestWifiExtendValid = false;
	}

	@Override
	public void showPasswordDialog(String ssid, boolean isProtected) {
		SahLog.debug(TAG, "OnSahGuestWifiProtectionSettingClicked");
		showChildFragment(SahWifiGuestProtectionSettingsFragmentSwipe.newInstance(
                ssid, isProtected, true, false), "GuestWifiProtecSettings");
	}

	// Chooses the guest or main device list from the page now shown in the Wi-Fi section.
	public void showConnectedDevices() {
		Fragment f = getSupportFragmentManager().findFragmentByTag(SahWifiMainFragment.TAG);
		if (f != null && ((SahWifiMainFragment) f).getSelectedPage() instanceof SahWiFiGuestFragmentSwipe) {
			onGuestWifiDevicesClicked();
		} else {
			onWifiDevicesClicked();
		}
	}

	public void onGuestWifiDevicesClicked() {
		SahLog.debug(TAG, "OnSahGuestWifi number of devices Clicked");
		SahNetworkWifiListFragmentSwipe f = new SahNetworkWifiListFragmentSwipe();
		Bundle args = new Bundle();
		args.putInt("802.11", 2);
        f.setArguments(args);
		showChildFragment(f, "SahNetworkWifiList");
	}

	// Passes a fixed non-empty SSID, so only the password checks in checkWifiPassword apply.
	@Override
	public void showEditWifiDialog(String pwd, boolean isProtected) {
		saveGuestWifi("abc", pwd, isProtected);
	}

	// An SSID that is empty or only spaces, such as two blanks, shows the empty-SSID dialog.
	// Otherwise the password rules for guest networks run.
	@Override
	public void saveGuestWifi(String ssid, String pwd, boolean isProtected) {
		if (!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(ssid.trim())) {
			checkWifiPassword(pwd, true, isProtected);
		} else {
			showEmptySsidDialog();
		}
	}

	@Override
	public boolean hasDurationLimit() {
		return guestWifiExtendValid;
	}

	@Override
    public void onBandValueSelected(Entry e, int dataSetIndex, Highlight h, int value) {
		SahLog.debug(TAG, "onBarChartValueSelected - band " + value);
        SahWifiAnalyzerFragment f = (SahWifiAnalyzerFragment) getSupportFragmentManager()
				.findFragmentByTag("SahWifiAnalyzerFragment");
        if (f != null) {
			f.onBarChartValueSelected(e, dataSetIndex, h, value);
        }
    }

	@Override
	public void onGoToMyNetworkList() {
		SahLog.debug(TAG, "changing to My Network device list");
		showSectionAt(DRAWER_MENU_MY_NETWORK, 1);
	}

	@Override
	public void onSectionSelected(int position) {
		SahLog.debug(TAG, "onSahNetworkMapClicked");
        ((SahMyNetworkMainFragment) getSupportFragmentManager().findFragmentByTag(SahMyNetworkMainFragment.TAG))
                .showMapDevice(position);
	}

	@Override
	public void openDeviceInfo(Bundle args) {
		SahLog.debug(TAG, "onNetworkListDeviceClicked");
		SahNetworkDeviceInfoFragmentSwipe fragment = new SahNetworkDeviceInfoFragmentSwipe();
        fragment.setArguments(args);
		showChildFragment(fragment, "SahNetworkDevInfoFrag");
	}

	// Keeps the device for after a possible PIN screen. With seeTimeLock the section opens on its
	// default page; otherwise it opens on page 1.
	@Override
	public void onParentalProfileSelected(String availability, String macAddress, String hostName, boolean seeTimeLock) {
        deviceData = new DeviceData();
        deviceData.setWebProfile(availability);
        deviceData.setMacAddress(macAddress);
        deviceData.setHostName(hostName);
        if (seeTimeLock) {
			showSection(DRAWER_MENU_SAFE_NETWORK);
			highlightDrawerItem(DRAWER_MENU_SAFE_NETWORK);
        } else {
			showSectionAt(DRAWER_MENU_SAFE_NETWORK, 1);
        }
	}

	@Override
	public void onTimelockProfileSelected(String timeLock, String macAddress, String hostName, boolean seeTimeLock) {
        deviceData = new DeviceData();
        deviceData.setTimelockProfile(timeLock);
        deviceData.setMacAddress(macAddress);
        deviceData.setHostName(hostName);
        if (seeTimeLock) {
			showSection(DRAWER_MENU_SAFE_NETWORK);
			highlightDrawerItem(DRAWER_MENU_SAFE_NETWORK);
        } else {
			showSectionAt(DRAWER_MENU_SAFE_NETWORK, 2);
        }
	}

	@Override
	public void onEditDevice(Bundle args) {
		SahNetworkDeviceInfoEditFragmentSwipe fragment = new SahNetworkDeviceInfoEditFragmentSwipe();
        fragment.setArguments(args);
		showChildFragment(fragment, "NetworkDevInfoEditFrag");
	}

	@Override
	public void openBeamformingPage() {
		showChildFragment(new SahNetworkBeamformingFragmentSwipe(), "SahNetworkBeamformingFragment");
	}

	@Override
	public void openParentalControlMainPage() {
		showSectionAt(DRAWER_MENU_SAFE_NETWORK, 1);
	}

	@Override
	public void openTimelockControlMainPage() {
		showSectionAt(DRAWER_MENU_SAFE_NETWORK, 2);
	}

	// After the PIN: with no stored device the section opens normally. A device with a web profile
	// opens page 1, and any other device opens page 2.
	@Override
	public void onPinVerified() {
		if (deviceData == null) {
			showSection(DRAWER_MENU_SAFE_NETWORK);
        } else if (deviceData.getWebProfile() != null) {
			showSectionAt(DRAWER_MENU_SAFE_NETWORK, 1);
        } else {
			showSectionAt(DRAWER_MENU_SAFE_NETWORK, 2);
        }
	}

	// Without a web profile the general blocked-content screen opens; with one, the per-device
	// screen opens.
	@Override
	public void onDeviceSelected(String webProfile, String macAddress, String hostName) {
		SahLog.debug(TAG, "onParentalControlDeviceClicked");
        BaseFragment f;
		String fragmentTag;
        if (webProfile == null) {
            f = new SahSafeNetBlockedContentFragmentSwipe();
			fragmentTag = "SahSafeNetBlockedContentFragment";
        } else {
            f = SahSafeNetResourceBlockedContentFragmentSwipe.newInstance(webProfile, macAddress, hostName);
			fragmentTag = "SafeNetResBlockContFrag";
        }
		showChildFragment(f, fragmentTag);
	}

	@Override
	public void onRestrictionsChanged(boolean seeTimeLock) {
		SahLog.debug(TAG, "onSafeNetResourceBlockedContentAddWebsiteClicked");
		showChildFragment(SahSafeNetResourceAllowedWebsitesFragmentSwipe.newInstance(seeTimeLock),
				"SahSafeNetResourceAllowedWebsitesFragment");
	}

	// Prefers the per-device blocked-content screen. When that is absent it falls back to the
	// general one, which must then exist.
	@Override
	public SahSafeNetResourceAllowedWebsitesFragmentSwipe.OnSafeNetResourceAllowedWebsitesListener getSafeNetResourceAllowedWebsitesListener() {
        SahSafeNetResourceBlockedContentFragmentSwipe frag = (SahSafeNetResourceBlockedContentFragmentSwipe) getSupportFragmentManager()
				.findFragmentByTag("SafeNetResBlockContFrag");
		return frag != null ? frag.getSafeNetResourceAllowedWebsiteListener() :
                ((SahSafeNetBlockedContentFragmentSwipe) getSupportFragmentManager()
						.findFragmentByTag("SahSafeNetBlockedContentFragment")).getSafeNetResourceAllowedWebsiteListener();
	}

	@Override
	public void openTimelockProfile(String timeLock, String macAddress, String hostName) {
		SahLog.debug(TAG, "onSafeNetTimelockFragment_clickedOnDevice");
        showChildFragment(SahSafeNetTimelockCalendarFragmentSwipe.newInstance(macAddress, timeLock, hostName),
                "SafeNetTimelockCalFrag");
	}

	// Reopens the stored device's time-lock calendar and forgets the device; with none stored it
	// does nothing. dismissDialog does the same for the blocked-content screen.
	@Override
	public void goBack() {
		if (deviceData != null) {
			openTimelockProfile(deviceData.getTimelockProfile(), deviceData.getMacAddress(), deviceData.getHostName());
			deviceData = null;
        }
	}

	@Override
	public void dismissDialog() {
		if (deviceData != null) {
			onDeviceSelected(deviceData.getWebProfile(), deviceData.getMacAddress(), deviceData.getHostName());
			deviceData = null;
        }
	}

	@Override
	public void onClearCallLogConfirmed() {
		SahLog.debug(TAG, "onCustomDialog confirm ClearCallLog");
		((SahPhoneMainFragment) getSupportFragmentManager().findFragmentByTag(SahPhoneMainFragment.TAG)).clearCallLog();
	}

	@Override
	public void onWifiPasswordChangeConfirmed() {
		SahLog.debug(TAG, "onCustomDialog wifi confirm name key change");
		if (VoxDynamicObject.getInstance().getOpco() != 3) {
		}
		SahWiFiTopUKFragmentSwipe f = (SahWiFiTopUKFragmentSwipe) getSupportFragmentManager()
				.findFragmentByTag(SahWiFiTopUKFragmentSwipe.TAG);
		if (f != null) {
			f.confirmNameKeyChange();
        }
	}

	// Two independent steps. First, the guest protection screen applies its changes, or else the
	// Wi-Fi section refreshes guest Wi-Fi. Then the UK guest screen confirms, or else the Wi-Fi
	// section refreshes again. With neither screen present, the refresh runs twice.
	@Override
	public void onWifiSsidChangeConfirmed() {
        SahLog.debug(TAG, "onCustomDialog guest wifi confirm name key change");
        SahWifiGuestProtectionSettingsFragmentSwipe f = (SahWifiGuestProtectionSettingsFragmentSwipe) getSupportFragmentManager()
                .findFragmentByTag("GuestWifiProtecSettings");
        if (f != null) {
            f.applyChanges();
        } else {
			((SahWifiMainFragment) getSupportFragmentManager().findFragmentByTag(SahWifiMainFragment.TAG))
                    .refreshGuestWifi();
        }

        SahWiFiGuestTopUKFragmentSwipe fr = (SahWiFiGuestTopUKFragmentSwipe) getSupportFragmentManager()
                .findFragmentByTag(SahWiFiGuestTopUKFragmentSwipe.logTag);

        if (fr != null) {
            fr.confirmNameKeyChange();
        } else {
			((SahWifiMainFragment) getSupportFragmentManager().findFragmentByTag(SahWifiMainFragment.TAG))
                    .refreshGuestWifi();
        }
	}

	// These confirmations act on the Wi-Fi main fragment, which must exist when the dialog
	// answers.
	@Override
	public void onTurnOffWifiConfirmed() {
		SahLog.debug(TAG, "onCustomDialog wifi confirm turn off wifi");
		((SahWifiMainFragment) getSupportFragmentManager().findFragmentByTag(SahWifiMainFragment.TAG)).turnOffWifi();
	}

	@Override
	public void onWifiAccessPointDisableConfirmed() {
		SahLog.debug(TAG, "onCustomDialog guest wifi confirm turn off wifi");
		((SahWifiMainFragment) getSupportFragmentManager().findFragmentByTag(SahWifiMainFragment.TAG)).turnOffGuestWifi();
	}

	@Override
	public void turnOffWithoutDevices() {
		((SahWifiMainFragment) getSupportFragmentManager().findFragmentByTag(SahWifiMainFragment.TAG)).turnOffGuestWifi();
	}

	// Opens guest setup prefilled with the current password and protection state, but only when
	// the Wi-Fi section exists.
	@Override
	public void onGuestWifiSetup() {
        SahLog.debug(TAG, "onCustomDialog WifiGuest SetupPassword");
        SahWifiMainFragment f = (SahWifiMainFragment) getSupportFragmentManager()
                .findFragmentByTag(SahWifiMainFragment.TAG);
        if (f != null) {
            showChildFragment(SahWifiGuestProtectionSettingsFragmentSwipe.newSetupInstance(
                    true, f.getCurrentGuestWifiPassword(), f.isGuestWifiProtected(), true, true),
                    "GuestWifiProtecSettings");
        }
	}

	@Override
	public void onGuestWifiContinue() {
        SahWifiMainFragment f = (SahWifiMainFragment) getSupportFragmentManager()
                .findFragmentByTag(SahWifiMainFragment.TAG);
        if (f != null) {
            f.cancelGuestPasswordSetup();
        }
	}

	public void onManageStationConfirmed() {
		((SahManageStationFragmentSwipe) getSupportFragmentManager().findFragmentByTag(SahManageStationFragmentSwipe.TAG)).confirmOperation();
	}

	@Override
	public void onHandsetBoostEnabled(boolean confirm) {
		SahLog.debug(TAG, "onCustomDialog wifi confirm boost device: " + confirm);
		((SahMyNetworkMainFragment) getSupportFragmentManager().findFragmentByTag(SahMyNetworkMainFragment.TAG))
                .boostDevice(confirm);
	}

	@Override
	public void onConfirm() {
		onAddressBookDeactivationConfirmed();
	}

	// The boost result reaches the device list only if that is the page on show.
	@Override
	public void onBoostAction(int action) {
		Fragment f = getSupportFragmentManager().findFragmentByTag(SahMyNetworkMainFragment.TAG);
		if (f != null && ((SahMyNetworkMainFragment) f).getSelectedPage() instanceof SahNetworkListFragmentSwipe) {
			((SahNetworkListFragmentSwipe) ((SahMyNetworkMainFragment) f).getSelectedPage()).onBoostDialogResult(action);
		}
	}

	@Override
	public void onRedirectCallConfirmed() {
		SahLog.debug(TAG, "onCustomDialog redirect call confirmed");
	}

	// Dialog 11 offers to save the number of the call that ended; the box contact screen opens
	// for it, as for the reminder of HandleUnknownCallActivity.
	@Override
	public void onUnknownNumberAccepted(String number) {
		showNewContact(0, number, null);
	}

	@Override
	public void onUnknownNumberDenied() {
	}

	@Override
	public void onAddressBookDeactivationConfirmed() {
		SahLog.debug(TAG, "onCustomDialog do operation on settings contact list");
		((AddressBookFragmentSwipe) getSupportFragmentManager().findFragmentByTag(AddressBookFragmentSwipe.TAG)).executeOperation();
	}

	// These dialog callbacks cast the fragment found by tag and call it directly, so the fragment
	// must still be in the manager when the dialog answers.
	@Override
	public void onCallForwardOnBusyAccepted() {
		SahLog.debug(TAG, "onCustomDialog call forwarding on busy yes");
		((SahCallFwdFragmentSwipe) getSupportFragmentManager().findFragmentByTag("SahCallFwdFragment"))
                .confirmOnBusy();
	}

	// The My Network section's selected page is cast to the device list directly, so that page
	// must be on show.
	public void onNetworkDeviceDeleteConfirmed(int positionNumber) {
		SahNetworkListFragmentSwipe f = (SahNetworkListFragmentSwipe) ((SahMyNetworkMainFragment)
                getSupportFragmentManager().findFragmentByTag(SahMyNetworkMainFragment.TAG)).getSelectedPage();
		f.removeDevice(positionNumber);
	}

	@Override
	public void onCallForwardOnBusyDenied() {
		SahLog.debug(TAG,  "onCustomDialog call forwarding on busy no");
		((SahCallFwdFragmentSwipe) getSupportFragmentManager().findFragmentByTag("SahCallFwdFragment"))
                .cancelOnBusy();
	}

	@Override
	public void onAntiMalwareAccepted() {
		SahLog.debug(TAG, "onCustomDialog turn off anti malware OK");
        ((SahSafeNetworkMainFragment) getSupportFragmentManager().findFragmentByTag(SahSafeNetworkMainFragment.TAG)).setAntimalware(false);
	}

	@Override
	public void onAntiMalwareDenied() {
		SahLog.debug(TAG, "onCustomDialog don't turn off anti malware");
        ((SahSafeNetworkMainFragment) getSupportFragmentManager().findFragmentByTag(SahSafeNetworkMainFragment.TAG)).setAntimalwareSwitch(true);
	}

	@Override
	public void onPendingMessageOperationConfirmed() {
		SahLog.error(TAG, "onCustomDialog pending message operation");
        Fragment f = getSupportFragmentManager().findFragmentByTag("SahSmsNotifFrag");
        if (f != null) {
            ((SahSmsNotificationFragmentSwipe) f).sendPendingMessage();
        }
	}

	@Override
	public void onVoicemailConflictCallWaitingAccepted() {
		SahLog.debug(TAG, "onCustomDialog voicemail conflict call waiting yes");
        ((SahVoicemailSettingsFragmentSwipe) getSupportFragmentManager().findFragmentByTag("SahVoicemailSettingsFragment")).confirmConflict();
	}

	@Override
	public void onVoicemailConflictCallWaitingDenied() {
		SahLog.debug(TAG, "onCustomDialog voicemail conflict call waiting no");
        ((SahVoicemailSettingsFragmentSwipe) getSupportFragmentManager().findFragmentByTag("SahVoicemailSettingsFragment")).cancelConflict();
	}

	@Override
	public void onCallWaitingForwardConflictAccepted() {
		SahLog.debug(TAG, "onCustomDialog call waiting conflict call forwarding yes");
        ((SahVoiceServicesFragmentSwipe) getSupportFragmentManager().findFragmentByTag("SahVoiceServicesFrag")).confirmConflict();
	}

	@Override
	public void openDnsUnblocking() {
		SahLog.debug(TAG, "onSahDnsUnblockingClicked");
		showChildFragment(new SahDnsUnblockingFragmentSwipe(), "SahDnsUnblockingFrag");
	}

	@Override
	public void openManageStations() {
		SahLog.debug(TAG, "onManageStationsClicked");
		showChildFragment(new SahManageStationFragmentSwipe(), SahManageStationFragmentSwipe.TAG);
	}

	@Override
	public void openAppSettings() {
		SahLog.debug(TAG, "onAppSettingsClicked");
		showChildFragment(new SahAppSettingsFragmentSwipe(), SahAppSettingsFragmentSwipe.TAG);
	}

    // Stops the demo timer and clears it.
    @Override
	public void checkDemoVersion() {
		SahLog.debug(TAG, "onStartGetDemoVersion");
		if (demoTimer != null) {
			demoTimer.cancel();
			demoTimer = null;
        }
	}

	@Override
	public void onDemoVersionChecked() {
        SahLog.debug(TAG, "onEndGetDemoVersion");
        if (demoTimer == null) {
        }
	}

	// Redraws the drawer items; notifyNavDrawerChanged does the same.
	public void refreshNavAdapter() {
		navAdapter.notifyDataSetChanged();
	}

	public void notifyNavDrawerChanged() {
		refreshNavAdapter();
	}

	// The application's own switch decides whether the SIP service really starts.
	public void startSip() {
		app.startSipService();
	}

	@Override
	public void openLedLighting() {
		SahLog.debug(TAG, "onSahLedLightingClicked");
		showChildFragment(new SahLedLightingFragmentSwipe(), "SahLedLightingFragment");
	}

	@Override
	public void openVoiceServices() {
		SahLog.debug(TAG, "onSahVoiceServicesClicked");
		showChildFragment(SahVoiceServicesFragmentSwipe.newInstance
				(VoxDynamicObject.getInstance().getModel() >= 3 && app.isCorporateLine() ? 0 : 1),
				"SahVoiceServicesFrag");
	}

	@Override
	public void openRingNumbers() {
		showChildFragment(new SahRingingNumbersFragmentDESwipe(), "RingingNumbersFragDE");
	}

	@Override
	public void openDefaultLine() {
		showChildFragment(new SahDefaultLineFragmentDESwipe(), "SahDefLineFragDESwipe");
	}

	@Override
	public void openCallWaiting() {
		showChildFragment(new SahCallWaitingLineFragmentDESwipe(), SahCallWaitingLineFragmentDESwipe.TAG);
	}

	@Override
	public void onNumberSelected(int requestType) {
		SahEditAddDefaultLineFragmentDESwipe fragment = SahEditAddDefaultLineFragmentDESwipe.newInstance(requestType);
		showChildFragment(fragment, "editAddDefaultLine");
	}

	@Override
	public void openNotificationSettings() {
		SahLog.debug(TAG, "onSahNotificationSettingsClicked");
		showChildFragment(new SahNotificationSettingsFragmentSwipe(), "SahNotifSettingsFrag");
	}

	@Override
	public void openAddressBook() {
		SahLog.debug(TAG, "onSahAddressBookSettingsClicked");
		showChildFragment(new AddressBookFragmentSwipe(), AddressBookFragmentSwipe.TAG);
	}

	@Override
	public void openRemoteAccess() {
		SahLog.debug(TAG, "onSahRemoteAccessClicked");
		showChildFragment(new SahRemoteAccessFragmentSwipe(), "SahRemoteAccessFragment");
	}

	// Stores the new forward state for the forwarding screens that open next.
	@Override
	public void onForwardStateChanged(boolean active, String number, int type) {
		currentForwardActive = active;
		currentForwardNumber = number;
		currentForwardType = type;
	}

	// Only the forward type changes, to 1.
	@Override
	public void onSettingsChanged() {
		currentForwardType = 1;
	}

	@Override
	public boolean getCurrentForwardState() {
		return currentForwardActive;
	}

	@Override
	public String getCurrentForwardNumber() {
		return currentForwardNumber;
	}

	@Override
	public int getCurrentForwardType() {
		return currentForwardType;
	}

	@Override
	public void openCustomLineName(int line) {
		SahRenameLineFragmentSwipe f = new SahRenameLineFragmentSwipe();
		Bundle args = new Bundle();
		args.putInt("LINE_NUMBER_ARG", line);
		f.setArguments(args);
		showChildFragment(f, SahRenameLineFragmentSwipe.TAG);
	}

	@Override
	public void openVoicemail(boolean active, int time, String url, int mode, boolean pin_required) {
		SahLog.debug(TAG, "onSahVoicemailClicked");
		showChildFragment(SahVoicemailSettingsFragmentSwipe.newInstance(active, time, url, mode, pin_required),
				"SahVoicemailSettingsFragment");
	}

	@Override
	public void openCallForward(int operationType, boolean showDoNotDisturb) {
		SahLog.debug(TAG, "add CALL_FWD_FRAG_TAG fragment");
		showChildFragment(SahCallFwdFragmentSwipe.newInstance(
				operationType, currentForwardActive, currentForwardType, currentForwardNumber,
				showDoNotDisturb), "SahCallFwdFragment");
	}

	@Override
	public void openSmsNotification(int type, String number,
                  int selectedMessage,
                  SahSmsNotificationFragmentSwipe.OnSahSmsNotificationCommitDone listener) {
		SahLog.debug(TAG, "onSahSmsNotificationClicked");
        SahSmsNotificationFragmentSwipe fragment = SahSmsNotificationFragmentSwipe.newInstance(type, number, selectedMessage);
        fragment.setOnCommitDoneListener(listener);
		showChildFragment(fragment, "SahSmsNotifFrag");
	}

	@Override
	public void onSettingsCommitted(boolean done, int type, int selectedMessage) {
		onBackPressed();
	}

	@Override
	public void onForwardingStateLoaded(boolean active, int type, String number) {
		currentForwardActive = active;
		currentForwardType = type;
		currentForwardNumber = number;
	}

	// A commitSubject above -1 means the change was saved, so the local state takes the new
	// values; with -1 it stays as it was. A back press then leaves the screen either way.
	@Override
	public void onForwardingSaved(boolean done, int type, String number, int commitSubject) {
		if (commitSubject > -1) {
			currentForwardActive = done;
			currentForwardType = type;
			currentForwardNumber = number;
		}
		onBackPressed();
	}

	@Override
	public void requestNumberInput(String number, SahCallFwdInsertNumberFragmentSwipe.OnSahCallFwdNumberConfirmed listener) {
		SahLog.debug(TAG, "OnSahCallFwdInsertNumberClicked");
		SahCallFwdInsertNumberFragmentSwipe
				fragment = SahCallFwdInsertNumberFragmentSwipe.newInstance(number, currentForwardActive, currentForwardType);
		fragment.setOnSahCallFwdNumberConfirmedListener(listener);
		showChildFragment(fragment, "SahCallFwdInsertNumberFragment");
	}

	@Override
	public void onNumberPickRequested(String number, SahSmsInsertNumberFragmentSwipe.OnSahSmsInsertNumberFragmentConfirmListener listener) {
		SahLog.debug(TAG, "onSahSmsInsertNumberClicked");
		SahSmsInsertNumberFragmentSwipe fragment = SahSmsInsertNumberFragmentSwipe.newInstance(number);
        fragment.setOnNumberConfirmListener(listener);
		showChildFragment(fragment, "SahSmsInsertNumberFragment");
	}

	public void onLanguageChanged() {
		SahCustomFragmentDialogSwipe.newInstanceOfType(5).
				show(getSupportFragmentManager(), "eu.jalvirix.cordless.smartphone.ui.SahMainActSwipe");
	}

	@Override
	public ContactImageLoader getContactImageLoader() {
		return contactImageLoader;
	}

	// The tag is shared by the Wi-Fi and camera timeframe screens, so whichever holds it must
	// implement OnTimeSetListener. Returns null when neither exists.
	@Override
	public TimePickerDialog.OnTimeSetListener getTimePickerSetListener() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("SahWifiSchedTimeframe");
		return fragment != null ? (TimePickerDialog.OnTimeSetListener) fragment : null;
	}

	public Location getLastLocation() {
		return lastLocation;
    }

	// The fused provider may have no last location, which leaves lastLocation null for
	// getLastLocation.
	@Override
	public void onConnected(Bundle bundle) {
		lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
		if (lastLocation != null) {
			SahLog.debug(TAG, "last loc = " + lastLocation.getLatitude() + "," + lastLocation.getLongitude());
		}
    }

	@Override
	public void onConnectionSuspended(int cause) {
        SahLog.debug(TAG, "onConnectionSuspended");
    }

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		SahLog.debug(TAG, "onConnectionFailed" + connectionResult.getErrorCode());
		SahLog.debug(TAG, "onConnectionFailed" + connectionResult.toString());
	}

	/* SECTION CAMERAS */

	@Override
	public void onEventHistoryClicked(IPCameraObject camera) {
		SahCameraEventHistoryFragment cameraEventHistoryFragment = new SahCameraEventHistoryFragment();
        Bundle args = new Bundle();
		args.putString("eu.jalvirix.cordless.ARG_CAMERA_HOSTNAME", camera.getHostname());
		args.putString("eu.jalvirix.cordless.ARG_CAMERA_MACADDRESS", camera.getMacAddress());
        cameraEventHistoryFragment.setArguments(args);
		showChildFragment(cameraEventHistoryFragment, SahCameraEventHistoryFragment.LOG_TAG);
	}

	@Override
	public void onSurveillanceClicked(IPCameraObject camera) {
		SahLog.debug(TAG, "onSahScheduleSurveillanceClicked");
		Bundle args = new Bundle();
		args.putString("eu.jalvirix.cordless.ARG_CAMERA_MACADDRESS", camera.getMacAddress());
		args.putBoolean("eu.jalvirix.cordless.ARG_CAMERA_ARM", camera.isArmed());
		SahCameraScheduleSurveillanceFragment fragment = new SahCameraScheduleSurveillanceFragment();
        fragment.setArguments(args);
		showChildFragment(fragment, SahCameraScheduleSurveillanceFragment.TAG);
	}

	@Override
	public void onSettingsClicked(IPCameraObject camera) {
		SahLog.debug(TAG, "onSahCameraSettingsClicked");
		Bundle args = new Bundle();
		args.putParcelable("ARG_CAMERA_OBJECT", camera);
		SahCameraSettingsFragment fragment = new SahCameraSettingsFragment();
        fragment.setArguments(args);
		showChildFragment(fragment, "SahCameraSettings");
	}

	@Override
	public void onAssistanceClicked() {
		SahLog.debug(TAG, "onSahCameraAssistanceClicked");
        showChildContent(this, SahCameraAssistanceFragment.class.getName(), SahCameraAssistanceFragment.fragmentName);
	}

	// Camera id -1 sets every camera. Any other id is looked up in the database and turned into a
	// camera object, and the cursor is closed before the fragment updates it. Nothing happens
	// without the camera fragment or a cursor.
	@Override
	public void onCameraChangeArm(String cameraId, boolean cameraStatus) {

		SahHomeCameraFragment fragment = (SahHomeCameraFragment) getSupportFragmentManager()
				.findFragmentByTag(SahHomeCameraFragment.TAG);

		if (fragment != null) {
			if (cameraId.equals("-1")) {
				fragment.setAllCamerasArmed(cameraStatus);
			} else {
                SahDBAdapter adapter = SahDBAdapter.getInstance(this);
				Cursor cIp = null;
                if (adapter != null) {
					cIp = adapter.getIpCamera(cameraId);
				}
				if (cIp != null) {
                    IPCameraObject camera = new IPCameraObject(cIp);
					cIp.close();
					fragment.setCameraArmed(camera, cameraStatus);
				}
			}
		}
	}

	// Pops the favourites screen asynchronously. The Fon main fragment is still found by its tag,
	// so the search runs at once.
	@Override
	public void onAddressSelected(String favId) {
		popBackStackOnce();
        ((SahFonMainFragment) getSupportFragmentManager().findFragmentByTag(SahFonMainFragment.TAG)).searchAddress(favId);
	}

	@Override
	public void onMapSelected(SavedMapInfoHelper savedMapInfo) {
		popBackStackImmediate();
		SahFonMainFragment fonMain = (SahFonMainFragment) getSupportFragmentManager().findFragmentByTag(SahFonMainFragment.TAG);
		if (fonMain != null) {
			fonMain.showSavedMap(savedMapInfo);
			fonMain.setCurrentPage(0);
		}
	}

	// Called when the loader has its cameras. showSection then builds the camera fragment from the
	// cache the loader filled, if it did.
	@Override
	public void onCamerasReady() {
		showSection(DRAWER_MENU_HOME_CAMERA);
	}

	@Override
	public void onHowInstallClicked() {
		showChildFragment(new SahCameraInstallationGuide(), "SahCameraInstallationGuideFragment");
	}

	@Override
	public void onWhereBuyClicked() {
		showChildFragment(new SahCamerasShopPromo(), "SahCamerasShopPromo");
	}

	@Override
	public void onFavoritesRequested() {
		showChildFragment(SahFonFavDisplayFragmentSwipe.getInstance(), SahFonFavDisplayFragmentSwipe.TAG);
	}

	// A dialog activity opens first unless the fon_shared_file flag is set. The map is pushed
	// either way.
	@Override
	public void onAbroadRequested() {
		if (!getSharedPreferences("fon_shared_file", MODE_PRIVATE).getBoolean("key", false)) {
            startActivity(new Intent(this, SahFonDialogActivity.class));
        }
		showChildFragment(new SahFonVodafoneWifiAbroadMapFragmentSwipe(), SahFonVodafoneWifiAbroadMapFragmentSwipe.logTag);
	}

	@Override
	public void onWifiInfosRequested() {
		showChildFragment(new SahFonVodafoneWiFiCommunityInfos(), SahFonVodafoneWiFiCommunityInfos.className);
	}

	@Override
	public void onCameraNameClicked(IPCameraObject ipCameraObject) {
		SahLog.debug(TAG, "onCameraNameClicked");
        Bundle args = new Bundle();
		args.putString("eu.jalvirix.cordless.ARG_CAMERA_HOSTNAME", ipCameraObject.getHostname());
		args.putString("eu.jalvirix.cordless.ARG_CAMERA_MACADDRESS", ipCameraObject.getMacAddress());
        SahCameraEditNameFragment fragment = new SahCameraEditNameFragment();
        fragment.setArguments(args);
		showChildFragment(fragment, "SahCamEditNameFragm");
	}

	@Override
	public void onResolutionClicked(IPCameraObject ipCameraObject) {
		SahLog.debug(TAG, "onCameraResolutionClicked");
		Bundle args = new Bundle();
		args.putParcelable("ARG_CAMERA_OBJECT", ipCameraObject);
		SahCameraResolutionFragment fragment = new SahCameraResolutionFragment();
        fragment.setArguments(args);
		showChildFragment(fragment, SahCameraResolutionFragment.TAG);
	}

	@Override
	public void onIntrusionClicked(IPCameraObject ipCameraObject) {
		SahLog.debug(TAG, "onCameraIntrusionDetectionClicked");
		Bundle args = new Bundle();
		args.putString("eu.jalvirix.cordless.ARG_CAMERA_MACADDRESS", ipCameraObject.getMacAddress());
		SahCameraIntrusionDetectionFragment fragment = new SahCameraIntrusionDetectionFragment();
        fragment.setArguments(args);
		showChildFragment(fragment, "CameraIntrDetectFrag");
	}

	@Override
	public void onUnregisterClicked(IPCameraObject ipCameraObject) {
		SahLog.debug(TAG, "onCameraUnregisterClientsClicked");
		Bundle args = new Bundle();
		args.putString("eu.jalvirix.cordless.ARG_CAMERA_MACADDRESS", ipCameraObject.getMacAddress());
		SahCameraUnregisterClientFragment fragment = new SahCameraUnregisterClientFragment();
        fragment.setArguments(args);
		showChildFragment(fragment, "CamUnregistClientFrag");
	}

	@Override
	public void onWebAccessClicked(IPCameraObject ipCameraObject) {
		showChildFragment(SahCameraWebAccess.newInstance(ipCameraObject), "SahCameraWebAccess");
	}

	@Override
	public void onFonShowInfoPage() {
		showSectionAt(DRAWER_MENU_FON, 1);
	}

	@Override
	public void onFonSecretCodeClicked() {
		showChildFragment(new SahFonSecretCodeManagement(), "FonSecretCodeManag");
	}

	@Override
	public void onFonPhoneNumberClicked() {
		showChildFragment(new SahFonPhoneNumberManagement(), "SahFonSecretCodeManag");
	}

	@Override
	public void onFonEmailClicked() {
		showChildFragment(new SahFonEmailManagement(), "SahFonEmailManagement");
	}

	@Override
	public void onEmailClicked(IPCameraObject ipCameraObject, String emailIntrusion) {
		SahLog.debug(TAG, "onCameraEmailClicked");
		Bundle args = new Bundle();
		args.putString("eu.jalvirix.cordless.ARG_CAMERA_MACADDRESS", ipCameraObject.getMacAddress());
		args.putString("ARG_CAMERA_INTRUSION_EMAIL", emailIntrusion);

		SahCameraEmailToFragment fragment = new SahCameraEmailToFragment();
		fragment.setArguments(args);
		showChildFragment(fragment, "SahCamEmailToFragm");
	}

    // The analyzer needs a local connection. Remote access and no connection each show a toast
    // instead.
    @Override
	public void showAnalyzer() {
        SahLog.debug(TAG, "onWifiAnalyzerClicked");
        if (CordlessApplication.getInstance().isRemoteConnection()) {
			Toast.makeText(this, getString(R.string.wifi_section_channel_not_remotely), Toast.LENGTH_SHORT).show();
		} else if (!CordlessApplication.getInstance().isLocallyConnected()) {
			Toast.makeText(this, getString(R.string.wifi_section_channel_not_connected), Toast.LENGTH_SHORT).show();
        } else {
			showChildFragment(new SahWifiAnalyzerFragment(), "SahWifiAnalyzerFragment");
        }
	}

	// Only a visible request opens the editing screen with the network name and password.
	@Override
	public void onEditCompleted(boolean visible, String networkName, String password) {
		if (visible) {
			Bundle args = new Bundle();
			args.putString("NETWORK_NAME", networkName);
			args.putString("PWD", password);

            SahWiFiTopUKFragmentSwipe wifiFragment = new SahWiFiTopUKFragmentSwipe();
            wifiFragment.setArguments(args);
			showChildFragment(wifiFragment, SahWiFiTopUKFragmentSwipe.TAG);
		}
	}

	@Override
	public void onEditStateChanged(boolean visible, String networkName, String password) {
		onEditCompleted(visible, networkName, password);
	}

	@Override
	public void onEditModeChanged(boolean visible, String networkName, String password, boolean isProtected) {
		if (visible) {
			Bundle args = new Bundle();
			args.putString("NETWORK_NAME", networkName);
			args.putString("PWD", password);
            args.putBoolean("IS_GUEST_PROTECTED", isProtected);

            SahWiFiGuestTopUKFragmentSwipe guestWifiFragment = new SahWiFiGuestTopUKFragmentSwipe();
            guestWifiFragment.setArguments(args);
			showChildFragment(guestWifiFragment, SahWiFiGuestTopUKFragmentSwipe.logTag);
		}
	}

	@Override
	public void onDuringTimesRequested(IPCameraObject ipCameraObject) {
		SahLog.debug(TAG, "onCameraDuringTheseTimesSelected");
		Bundle args = new Bundle();
		args.putString("eu.jalvirix.cordless.ARG_CAMERA_MACADDRESS", ipCameraObject.getMacAddress());
		SahCameraScheduleStatusFragment fragment = new SahCameraScheduleStatusFragment();
        fragment.setArguments(args);
		showChildFragment(fragment, "SahCameraScheduleStatusFragment");
	}

	// Uses the tag shared with the Wi-Fi timeframe screen, which onStatusChanged, onDaysSelected
	// and getTimePickerSetListener look up.
	@Override
	public void onAddScheduleRequested(IPCameraObject ipCameraObject, int newScheduleNumber) {
		SahLog.debug(TAG, "onCameraAddSchedule");
		Bundle args = new Bundle();
		args.putParcelable("ARG_SCHEDULE_CAMERA", ipCameraObject);
		args.putInt("newScheduleNumber", newScheduleNumber);
		SahCameraScheduleTimeframeFragment fragment = new SahCameraScheduleTimeframeFragment();
		fragment.setArguments(args);
		showChildFragment(fragment, "SahWifiSchedTimeframe");
	}

	@Override
	public void onScheduleSelected(IPCameraObject ipCameraObject, SahCameraSchedule sahCameraSchedule) {
        SahLog.debug(TAG, "onCameraScheduleItemClicked");
		Bundle args = new Bundle();
		args.putParcelable("ARG_SCHEDULE_CAMERA", ipCameraObject);
		args.putParcelable("ARG_SCHEDULE_CAMERA_SCHEDULE", sahCameraSchedule);
        SahCameraScheduleTimeframeFragment fragment = new SahCameraScheduleTimeframeFragment();
        fragment.setArguments(args);
		showChildFragment(fragment, "SahWifiSchedTimeframe");
    }

	@Override
	public void onDaysClick(int days) {
        SahLog.debug(TAG, "onCamDaysClick");
		Bundle args = new Bundle();
		args.putInt("days_key", days);
        SahCameraScheduleDaysFragment fragment = new SahCameraScheduleDaysFragment();
        fragment.setArguments(args);
		showChildFragment(fragment, "SahCameraScheduleDaysFragment");
	}

	@Override
	public void onDetectionClick(SahCameraSchedule.Type type) {
        SahLog.debug(TAG, "onCamDetectionClick");
		Bundle args = new Bundle();
		args.putString("detection_key", type.name());
        SahCameraScheduleDetectionFragment fragment = new SahCameraScheduleDetectionFragment();
        fragment.setArguments(args);
		showChildFragment(fragment, SahCameraScheduleDetectionFragment.TAG);
	}

    // Passes the chosen detection type to the timeframe screen under the shared tag, then pops the
    // detection screen. onDaysSelected below works the same way with the days.
    @Override
	public void onStatusChanged(SahCameraSchedule.Type detection) {
        SahLog.debug(TAG, "onStatusDone");
        Fragment t = getSupportFragmentManager().findFragmentByTag("SahWifiSchedTimeframe");
		if (t != null) {
            ((SahCameraScheduleTimeframeFragment) t).setDetection(detection);
        }
        popBackStackOnce();
	}

	@Override
	public void onDaysSelected(int days) {
        SahLog.debug(TAG, "onDaysSelected");
        Fragment t = getSupportFragmentManager().findFragmentByTag("SahWifiSchedTimeframe");
		if (t != null) {
            ((SahCameraScheduleTimeframeFragment) t).setDays(days);
        }
        popBackStackOnce();
	}

	// Records the FAQ screen with AppUsage before showing it.
	@Override
	public void onFaqSelected(int type) {
		SahMyLineHelpFAQFragmentSwipe fragment = new SahMyLineHelpFAQFragmentSwipe();
		Bundle args = new Bundle();
		args.putInt("TYPE", type);
		fragment.setArguments(args);
		if (appUsage != null) {
			appUsage.setCurrentSection(SahMyLineHelpFAQFragmentSwipe.TAG);
        }
		showChildFragment(fragment, SahMyLineHelpFAQFragmentSwipe.TAG);
	}

	@Override
	public void onChatClicked() {
        SahLog.debug(TAG, "onSahMyLineHelpChatClicked");
        SahChatWithAdviserUkFragmentSwipe fragment = new SahChatWithAdviserUkFragmentSwipe();
        if (appUsage != null) {
			appUsage.setCurrentSection("SahChatWithAdviserUkFragmentSwipe");
        }
		showChildFragment(fragment, "SahChatWithAdviserUkFragmentSwipe");
	}

	// Passes the line-loading result to the phone fragment if it exists; otherwise logs.
	public void handleFinishLineLoader() {
		SahLog.error(TAG, "handleFinishLineLoader");
		SahPhoneMainFragment f = (SahPhoneMainFragment) getSupportFragmentManager().findFragmentByTag(SahPhoneMainFragment.TAG);
        if (f != null) {
			f.onLinesLoaded();
		} else {
			SahLog.error(TAG, "handleFinishLineLoader SahPhoneMainFragment not found in the stack");
        }
	}

	@Override
	public void onFavouriteSelected(SahFonFavDisplayFragmentSwipe.FavouriteMarker marker) {
		popBackStackImmediate();
		SahFonMainFragment fonMain = (SahFonMainFragment) getSupportFragmentManager().findFragmentByTag(SahFonMainFragment.TAG);
		if (fonMain != null) {
			fonMain.showFavouriteMarker(marker);
			fonMain.setCurrentPage(0);
		}
	}

	@Override
	public void onReportClicked() {
		SahLog.debug(TAG, "onReportProblemClicked");
		showChildFragment(new SahSendFeedbackReportProblemFragmentSwipe(), SahSendFeedbackReportProblemFragmentSwipe.TAG);
	}

	// Marks the app as rated and opens its store page.
	@Override
	public void onOkClicked() {
		SahLog.debug(TAG, "onSendFeedbackOrRateClicked");
		voxPreferences.setAppIsRated(true);
		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id=eu.jalvirix.cordless.uk")));
	}

	@Override
	public void onFeedbackClicked() {
		Log.d(TAG, "onSendPositiveFeedbackClicked");
		showChildFragment(new SahSendPositiveFeedbackFragmentSwipe(), SahSendPositiveFeedbackFragmentSwipe.className);
	}

	// Web view type 2 shows the legal disclaimer. The licences variant below uses type 1 with zoom
	// enabled.
	@Override
	public void onLegalDisclaimerClicked() {
		SahLog.debug(TAG, "onLegalDisclaimerClick");
		SahGeneralWebViewFragSwipe fragment = new SahGeneralWebViewFragSwipe();
		Bundle args = new Bundle();
		args.putString(SahGeneralWebViewFragSwipe.TITLE_NAME_KEY,
				getString(R.string.my_line_terms_legal_disclaimer_title));
		args.putInt(SahGeneralWebViewFragSwipe.WEB_VIEW_TYPE_KEY, 2);

		fragment.setArguments(args);
		showChildFragment(fragment, SahGeneralWebViewFragSwipe.CLASS_NAME);
	}

	@Override
	public void onLicencesInfoClicked() {
		SahLog.debug(TAG, "onLicencesInfoClick");
		SahGeneralWebViewFragSwipe fragment = new SahGeneralWebViewFragSwipe();
		Bundle args = new Bundle();
		args.putString(SahGeneralWebViewFragSwipe.TITLE_NAME_KEY,
				getString(R.string.my_line_terms_licences_info_label));
		args.putInt(SahGeneralWebViewFragSwipe.WEB_VIEW_TYPE_KEY, 1);
		args.putBoolean(SahGeneralWebViewFragSwipe.IS_ZOOMABLE_KEY, true);

		fragment.setArguments(args);
		showChildFragment(fragment, SahGeneralWebViewFragSwipe.CLASS_NAME);
	}

	/*
    * PROGRESS DIALOG
    */
	private void showPendingProgress() {
		// Retries a dialog that could not be shown earlier.
		if (progressDialogPending) {
			showProgressDialog();
        }
	}

	// Shows at most one dialog at a time. If show throws, for example after state has been saved,
	// the reference is dropped and the pending flag makes onResume try again.
	private void showProgressDialog() {
		SahLog.debug(TAG, "--------------- showProgressDialog");
		progressDialogPending = false;
		if (progressDialog == null) {
			progressDialog = SahFragmentProgressDialogSwipe.newInstanceWithCancelable(true);
			try {
				progressDialog.show(getSupportFragmentManager(), "SAH_MAIN_PROGRESS_DIALOG");
			} catch (Exception e) {
                progressDialog = null;
                progressDialogPending = true;
            }
        }
	}

	// Looks the dialog up by tag rather than through the field, so a dialog restored after
	// recreation is found too. The pending flag and the field are reset even when nothing was
	// shown.
	public void dismissProgressDialog() {
		SahLog.debug(TAG, "--------------- dismissDialog");
        Fragment f = getSupportFragmentManager().findFragmentByTag("SAH_MAIN_PROGRESS_DIALOG");
        if (f != null) {
            DialogFragment mProgressDlg = (DialogFragment) f;
			try {
                mProgressDlg.dismiss();
			} catch (Exception e) {
                e.printStackTrace();
            }
        }
		progressDialogPending = false;
        progressDialog = null;
    }

	// Any exception thrown while dispatching a touch is logged, and the event is reported as
	// unhandled instead of propagating.
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result;
		try {
			result = super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			SahLog.error(TAG, e.getMessage());
			e.printStackTrace();
			result = false;
		}
		return result;
	}
}
