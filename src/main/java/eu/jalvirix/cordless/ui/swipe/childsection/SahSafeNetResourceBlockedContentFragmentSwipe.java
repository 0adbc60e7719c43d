/*
 * Shows and edits the web-filter profile entries of one device, identified by the MAC address
 * passed in the arguments, in one of three modes: DEFAULT, EMPTY or CUSTOM. onCreate raises a
 * progress dialog and starts a category-labels request. When the handler gets the labels, it
 * stores them in the application and picks the profile source from the profile type: either a list
 * cached in the application or a device-profile request. Both display methods rename category
 * entries from placeholder to label and give the adapter new objects built from them. Committing
 * turns labels back into placeholders and sends a profile write, an association, or the write
 * followed by the association. Request threads, fetched lists, arguments and the progress dialog
 * sit in static fields, so they are shared by every instance of the fragment.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.async.SahEmazeCategoryLabels;
import eu.jalvirix.cordless.async.SahEmazeWebFilterProfile;
import eu.jalvirix.cordless.async.SahEmazeWebFilterProfileList;
import eu.jalvirix.cordless.async.SahRequestsClient;
import eu.jalvirix.cordless.async.WebServiceResponse;
import eu.jalvirix.cordless.smartathome.ui.SahParentalControlResourceWebFilterProfileAdapter;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahGenericFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter callbacks select the default or empty layout and report added items, the
 * allowed-websites listener hands out the white and black list slices, and the progress-dialog
 * cancel callback stops pending requests.
 */
public class SahSafeNetResourceBlockedContentFragmentSwipe extends BaseFragment implements
		SahParentalControlResourceWebFilterProfileAdapter.ParentalControlResourceWebFilterProfileAdapterListener,
		SahSafeNetResourceAllowedWebsitesFragmentSwipe.OnSafeNetResourceAllowedWebsitesListener,
		SahFragmentProgressDialogSwipe.OnSahFragmentProgressDialogCanceled {

	private static final String LOG_TAG = "SafeNetResBlockContFrag";
	private static final String BUNDLE_KEY_PROFILE_TYPE = "eu.jalvirix.cordless.ui.PROFILETYPE";
	private static final String BUNDLE_KEY_MAC_ADRESS = "eu.jalvirix.cordless.ui.MACADRESS";
	/**
	 * dismissDialog finds the progress dialog again by this tag in the fragment manager.
	 */
	private static final String SAFE_RES_BLOCKED_CONTENT_DIALOG_TAG = "SAFE_RES_BLOCKED_CONTENT_DIALOG_TAG";

	// handler message codes of the webservice answers
	private static final int MSG_GET_WEBFILTER_PROFILE_DEFAULT = 416;
	private static final int MSG_GET_WEBFILTER_PROFILE_DEFAULT_TEMPLATE = 419;
	private static final int MSG_GET_WEBFILTER_PROFILE_DEVICE = 421;
	private static final int MSG_SET_WEBFILTER_PROFILE_DEVICE = 422;
	private static final int MSG_SET_WEBFILTER_PROFILE_DEVICE_ASSOCIATION = 423;
	private static final int MSG_GET_WEBFILTER_CAT_LABELS = 424;

	private ListView listView;
	/**
	 * Holds the last generic dialog shown for status 432; each such response replaces it.
	 */
	protected static SahGenericFragmentDialogSwipe genericDialog;
	private OnSafeNetResourceBlockedContentListener listener;
	/**
	 * Null means no request is pending. showProgressDialog creates a dialog only when this is
	 * null, and onCreateView builds the list only when it is null.
	 */
	private static SahFragmentProgressDialogSwipe progressDialog = null;
	private static String deviceNameKey = "eu.jalvirix.cordless.ui.DEVICE_NAME";

	// thread and threads data retrieved by webservice answers
	private static Thread profileThread = null;
	private static Thread associationThread = null;
	private static Thread categoryLabelsThread = null;
	private static Thread commitThread = null;
	private static Thread defaultProfileThread = null;
	/**
	 * Placeholder and label pairs from the labels response. This is null until that answer
	 * arrives, and both label lookups loop over it, so no renaming can run before then.
	 */
	private static ArrayList<SahEmazeCategoryLabels> categoryLabels = null;
	/**
	 * Source list for display and for the white and black list slices; its category entries are
	 * renamed in place.
	 */
	public static List<SahEmazeWebFilterProfile> profiles;
	/**
	 * Rebuilt from scratch on every showProfileList call.
	 */
	private static List<SahEmazeWebFilterProfile> visibleProfiles = null;
	/**
	 * Reused across showProfiles calls: cleared rather than replaced.
	 */
	private static List<SahEmazeWebFilterProfile> filteredProfiles = null;

	// arguments read from the fragment bundle
	private static String macAddress = "";
	/**
	 * Fixed from the arguments, this picks the profile source once the labels arrive.
	 * restrictionMode starts from it and then changes with user choices and commits.
	 */
	private static String profileType = "";

	// profile setting, default, custom or empty
	private String restrictionMode = "CUSTOM";

	private float swipeStartX = 0.0F;
	private float swipeStartY = 0.0F;
	private float swipeDistance = 0.0F;
	private float swipeMinDistance = 30.0F;

	public static int actionBarMenuBtnType = 2;

	/**
	 * Set in onAttach; used as the adapter context and as the fragment-manager owner for every
	 * dialog.
	 */
	private Activity activity;
	/**
	 * Replaced on each display. The commit and the change checks read its items, so they see the
	 * list the user is working on.
	 */
	public SahParentalControlResourceWebFilterProfileAdapter adapter;
	private String title;

	// create new instance passing profile type, mac address and title
	public static SahSafeNetResourceBlockedContentFragmentSwipe newInstance(
			String profileType, String macAddress,
			String title) {
		// The title is stored under deviceNameKey and read back into title by readArguments.
		SahSafeNetResourceBlockedContentFragmentSwipe fragment = new SahSafeNetResourceBlockedContentFragmentSwipe();
		Bundle args = new Bundle();
		args.putString(BUNDLE_KEY_PROFILE_TYPE, profileType);
		args.putString(BUNDLE_KEY_MAC_ADRESS, macAddress);
		args.putString(deviceNameKey, title);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		// The activity must implement OnSafeNetResourceBlockedContentListener; otherwise the cast
		// failure is rethrown as a ClassCastException naming the activity.
		try {
			listener = (OnSafeNetResourceBlockedContentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement missing listener");
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SahLog.debug(LOG_TAG, "onCreate");
		// A retained fragment instance is kept across activity recreation, so instance fields such
		// as title and restrictionMode survive along with the static state.
		setRetainInstance(true);
		// The dialog stays up until a handler branch dismisses it or the user cancels it, which
		// calls onCanceled.
		showProgressDialog(true);
		// Arguments are read only on a fresh start. On restore, the static macAddress and
		// profileType keep their earlier values.
		if (savedInstanceState == null) {
			readArguments();
		}
		// Labels are fetched first because both display paths rename categories through them. The
		// profile source is chosen only when this answer reaches the handler as
		// MSG_GET_WEBFILTER_CAT_LABELS. The thread is registered with the application before it
		// starts, and removed again when its answer arrives or on cancel.
		categoryLabelsThread = SahRequestsClient.getInstance().newCategoryLabelsThread(handler);
		CordlessApplication.getInstance().addThread(categoryLabelsThread);
		categoryLabelsThread.start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		SahLog.debug(LOG_TAG, "onCreateView");
		View v = inflater.inflate(
				R.layout.sah_safenet_resource_blockedcontent_bottom_fragment,
				container, false);
		findViews(v);
		// A null progress dialog means no request is pending, so profiles was already loaded and
		// the list can be built now. While a request runs, the handler builds the list instead.
		if (progressDialog == null) {
			showProfileList();
		}
		return v;
	}

	private void readArguments() {
		Bundle args = getArguments();
		macAddress = args.getString(BUNDLE_KEY_MAC_ADRESS, "");
		profileType = args.getString(BUNDLE_KEY_PROFILE_TYPE, "");
		// restrictionMode starts equal to the profile type, so a commit without any user selection
		// uses the mode the screen opened in.
		restrictionMode = profileType;
		title = args.getString(deviceNameKey, "");
	}

	// get this fragment (to call its method)
	public SahSafeNetResourceAllowedWebsitesFragmentSwipe.OnSafeNetResourceAllowedWebsitesListener getSafeNetResourceAllowedWebsiteListener() {
		// Returns this fragment typed as the allowed-websites listener, so callers reach
		// getAllowedProfiles and getBlockedProfiles.
		return this;
	}

	// map layout elements to java variables
	private void findViews(View fragmentView) {
		this.listView = (ListView) fragmentView.findViewById(R.id.parental_list);
	}

	protected void showProfileList() {
		// A fresh list on each call keeps repeated calls from stacking duplicate rows.
		visibleProfiles = new ArrayList<SahEmazeWebFilterProfile>();
		fillVisibleProfiles();
		// The adapter gets new objects built by the copy constructor, held apart from the entries
		// of profiles.
		List<SahEmazeWebFilterProfile> listProf = new ArrayList<SahEmazeWebFilterProfile>(
				visibleProfiles.size());
		for (SahEmazeWebFilterProfile arg : visibleProfiles) {
			listProf.add(new SahEmazeWebFilterProfile(arg));
		}
		adapter = new SahParentalControlResourceWebFilterProfileAdapter(
				activity, R.layout.sah_safenet_resource_profile_list_item,
				listProf);
		adapter.setParentalControlResourceWebFilterProfileAdapterListener(this);
		listView.setAdapter(adapter);
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * Works like showProfileList but fills from the given list through filteredProfiles. It is
	 * used for the empty and default selections and for an EMPTY start.
	 */
	private void showProfiles(List<SahEmazeWebFilterProfile> profilesList) {
		fillFilteredProfiles(profilesList);
		List<SahEmazeWebFilterProfile> listProf = new ArrayList<SahEmazeWebFilterProfile>(
				filteredProfiles.size());
		for (SahEmazeWebFilterProfile arg : filteredProfiles) {
			listProf.add(new SahEmazeWebFilterProfile(arg));
		}
		adapter = new SahParentalControlResourceWebFilterProfileAdapter(
				activity, R.layout.sah_safenet_resource_profile_list_item,
				listProf);
		adapter.setParentalControlResourceWebFilterProfileAdapterListener(this);
		listView.setAdapter(adapter);
		listView.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
	}

	private static void fillFilteredProfiles(
			List<SahEmazeWebFilterProfile> srcProfiles) {
		// The static list is cleared and reused, so any reference to it taken earlier sees the new
		// contents.
		if (filteredProfiles == null) {
			filteredProfiles = new ArrayList<SahEmazeWebFilterProfile>();
		} else {
			filteredProfiles.clear();
		}

		for (SahEmazeWebFilterProfile profile : srcProfiles) {
			// Renaming changes the source entries themselves, so the passed list keeps label names
			// afterwards. Because getLabelName also accepts names that are already labels, a
			// second pass keeps those entries. Category entries with no match are left out of the
			// display but stay in the source list.
			if (profile.isCategory()) {
				String newName = getLabelName(profile.getName());
				if (newName != null) {
					profile.setName(newName);
					filteredProfiles.add(profile);
				}
			} else {
				filteredProfiles.add(profile);
			}
		}
	}

	/**
	 * Only the block-list flag reaches the activity; the allow-list flag is dropped.
	 */
	public void notifyListener(boolean allowList_IsNotEmpty,
			boolean blockList_IsNotEmpty) {
		listener.onRestrictionsChanged(blockList_IsNotEmpty);
	}

	@SuppressWarnings("static-access")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			WebServiceResponse serviceResponse = null;
			switch (msg.what) {
			case MSG_GET_WEBFILTER_PROFILE_DEVICE:
				// Each case first unregisters and clears the thread that produced the answer, so
				// onCanceled does not interrupt a thread that has already finished.
				CordlessApplication.getInstance().removeThread(profileThread);
				profileThread = null;
				serviceResponse = (WebServiceResponse) msg.obj;
				// This handler checks 201 as the success status for reads, and 206 for profile
				// writes and associations. A 432 shows the generic dialog of type 6.
				if (serviceResponse.getStatus() == 201) {
					SahLog.debug(LOG_TAG,
							"MSG_GET_WEBFILTER_PROFILE_DEVICE STATUS = OK");
					profiles = (List<SahEmazeWebFilterProfile>) serviceResponse
							.getArrayList();
					showProfileList();
				} else if (serviceResponse.getStatus() == 432) {
					genericDialog = SahGenericFragmentDialogSwipe
							.newInstance(6, "", "");
					genericDialog.show(((FragmentActivity) activity)
							.getSupportFragmentManager(), "TAG");
					SahLog.debug(LOG_TAG,
							"pop up to alert user a new app must be downloaded");
				} else {
					SahLog.debug(LOG_TAG,
							"MSG_GET_WEBFILTER_PROFILE_DEVICE STATUS = KO");
				}
				// Dismissed whatever the status.
				dismissDialog();
				break;
			case MSG_SET_WEBFILTER_PROFILE_DEVICE:
				CordlessApplication.getInstance().removeThread(commitThread);
				commitThread = null;
				serviceResponse = (WebServiceResponse) msg.obj;
				if (serviceResponse.getStatus() == 206) {
					SahLog.debug(LOG_TAG,
							"MSG_SET_WEBFILTER_PROFILE_DEVICE STATUS = OK");
					// After a custom profile is written, the device is associated with "CUSTOM".
					// The progress dialog stays up until that association answer arrives, so both
					// requests run under one loading dialog.
					if (restrictionMode.compareTo("CUSTOM") == 0) {
						SahLog.debug(LOG_TAG,
								"CREATING CUSTOM PROFILE: STARTING ASSOCIATION THREAD");
						associationThread = SahRequestsClient.getInstance()
								.newSetWebfilterAssociationThread(handler, macAddress,
										"CUSTOM");
						CordlessApplication.getInstance().addThread(
								associationThread);
						associationThread.start();
					} else {
						dismissDialog();
					}
				} else if (serviceResponse.getStatus() == 432) {
					dismissDialog();
					SahLog.debug(LOG_TAG,
							"pop up to alert user a new app must be downloaded");
					genericDialog = SahGenericFragmentDialogSwipe
							.newInstance(6, "", "");
					genericDialog.show(((FragmentActivity) activity)
							.getSupportFragmentManager(), "TAG");
				} else {
					dismissDialog();
					SahLog.debug(LOG_TAG,
							"MSG_SET_WEBFILTER_PROFILE_DEVICE STATUS = KO");
				}
				break;
			case MSG_SET_WEBFILTER_PROFILE_DEVICE_ASSOCIATION:
				CordlessApplication.getInstance().removeThread(
						associationThread);
				associationThread = null;
				serviceResponse = (WebServiceResponse) msg.obj;
				// Dismissed before the status check, so it closes on every outcome.
				dismissDialog();
				if (serviceResponse.getStatus() == 206) {
					SahLog.debug(LOG_TAG,
							"MSG_SET_WEBFILTER_PROFILE_DEVICE_ASSOCIATION STATUS = OK --- BACK PRESS");
					// On success, the screen is left through the activity's back handling.
					activity.onBackPressed();
				} else if (serviceResponse.getStatus() == 432) {
					SahLog.debug(LOG_TAG,
							"pop up to alert user a new app must be downloaded");
					genericDialog = SahGenericFragmentDialogSwipe
							.newInstance(6, "", "");
					genericDialog.show(((FragmentActivity) activity)
							.getSupportFragmentManager(), "TAG");
				} else {
					SahLog.debug(LOG_TAG,
							"MSG_SET_WEBFILTER_PROFILE_DEVICE_ASSOCIATION STATUS = KO");
				}
				break;
			case MSG_GET_WEBFILTER_CAT_LABELS:
				CordlessApplication.getInstance().removeThread(categoryLabelsThread);
				categoryLabelsThread = null;
				serviceResponse = (WebServiceResponse) msg.obj;
				if (serviceResponse.getStatus() == 201) {
					SahLog.debug(LOG_TAG, "MSG_GET_WEBFILTER_CAT_LABELS STATUS = OK");
					if (serviceResponse.getArrayList() != null) {
						categoryLabels = (ArrayList<SahEmazeCategoryLabels>) serviceResponse
								.getArrayList();
						// The labels are kept in the application as well as in the static field
						// used by the lookups.
						CordlessApplication.getInstance().setCategoryLabels(categoryLabels);
						// The source is chosen by profileType, the opening mode, not by
						// restrictionMode.
						if (profileType.compareTo("DEFAULT") == 0) {
							profiles = CordlessApplication.getInstance().getDefaultProfile();
							if (profiles != null) {
								showProfileList();
							} else {
								SahLog.error(LOG_TAG,
										"PROFILE IS DEFAULT AND DEFAULT LIST NOT CREATED");
							}
							dismissDialog();
						} else if (profileType.compareTo("EMPTY") == 0) {
							profiles = CordlessApplication.getInstance().getDefaultEmptyProfile();
							if (profiles != null) {
								showProfiles(profiles);
							} else {
								SahLog.error(LOG_TAG,
										"PROFILE IS EMPTY AND EMPTY LIST NOT CREATED");
							}
							dismissDialog();
						} else if (profileType.compareTo("CUSTOM") == 0) {
							// A CUSTOM profile is fetched for the device, and the dialog stays up
							// until MSG_GET_WEBFILTER_PROFILE_DEVICE arrives. With an empty MAC
							// address, no request is made and no list is shown.
							if (!macAddress.equals("")) {
								profileThread = SahRequestsClient.getInstance().newWebfilterDeviceProfileThread(
										handler, macAddress, activity);
								CordlessApplication.getInstance().addThread(profileThread);
								profileThread.start();
							} else {
								SahLog.error(LOG_TAG,
										"MAC ADDRESS EMPTY");
								dismissDialog();
							}
						} else {
							dismissDialog();
						}
					} else {
						dismissDialog();
					}
				} else if (serviceResponse.getStatus() == 432) {
					SahLog.debug(LOG_TAG,
							"pop up to alert user a new app must be downloaded");
					genericDialog = SahGenericFragmentDialogSwipe
							.newInstance(6, "", "");
					genericDialog.show(((FragmentActivity) activity)
							.getSupportFragmentManager(), "TAG");
					dismissDialog();
				} else {
					SahLog.error(LOG_TAG,"MSG_GET_WEBFILTER_CAT_LABELS STATUS = KO");
					dismissDialog();
				}
				break;
			case MSG_GET_WEBFILTER_PROFILE_DEFAULT:
				CordlessApplication.getInstance().removeThread(profileThread);
				profileThread = null;
				serviceResponse = (WebServiceResponse) msg.obj;
				if (serviceResponse != null) {
					if (serviceResponse.getStatus() == 201) {
						SahLog.debug(LOG_TAG,
								"MSG_GET_WEBFILTER_PROFILE_DEFAULT STATUS = OK");
						// The default and the empty profile are both derived from this one answer
						// list, and profiles is then read back from the application.
						CordlessApplication.getInstance().setDefaultProfile(
								(List<SahEmazeWebFilterProfile>) serviceResponse
										.getArrayList());
						CordlessApplication.getInstance().createEmptyProfile(
								(List<SahEmazeWebFilterProfile>) serviceResponse
										.getArrayList());
						profiles = CordlessApplication.getInstance().getDefaultProfile();
						showProfileList();
						dismissDialog();
					} else if (serviceResponse.getStatus() == 432) {
						SahLog.debug(LOG_TAG,
								"pop up to alert user a new app must be downloaded");
						genericDialog = SahGenericFragmentDialogSwipe
								.newInstance(6, "", "");
						genericDialog.show(((FragmentActivity) activity)
								.getSupportFragmentManager(), "TAG");
					} else if (serviceResponse.getStatus() == 208) {
						SahLog.debug(LOG_TAG,
								"DEFAULT PROFILE NOT EXISTING");
						defaultProfileThread = SahRequestsClient.getInstance()
								.newWebfilterDefaultTemplateThread(handler, activity);
						CordlessApplication.getInstance().addThread(defaultProfileThread);
						defaultProfileThread.start();
					} else {
						SahLog.debug(LOG_TAG,
								"MSG_GET_WEBFILTER_PROFILE_DEFAULT STATUS = KO");
					}
				} else {
					SahLog.debug(LOG_TAG, "serviceResponse = null");
				}
				break;
			case MSG_GET_WEBFILTER_PROFILE_DEFAULT_TEMPLATE:
				CordlessApplication.getInstance().removeThread(defaultProfileThread);
				defaultProfileThread = null;
				serviceResponse = (WebServiceResponse) msg.obj;
				if (serviceResponse != null) {
					if (serviceResponse.getStatus() == 201) {
						SahLog.debug(LOG_TAG,
								"MSG_GET_WEBFILTER_PROFILE_DEFAULT_TEMPLATE STATUS = OK");
						// The template list is stored as the default profile and shown; unlike the
						// previous case, no empty profile is built from it.
						CordlessApplication.getInstance().setDefaultProfile(
								(List<SahEmazeWebFilterProfile>) serviceResponse
										.getArrayList());
						profiles = (List<SahEmazeWebFilterProfile>) serviceResponse
								.getArrayList();
						showProfileList();
					} else if (serviceResponse.getStatus() == 432) {
						SahLog.debug(LOG_TAG,
								"pop up to alert user a new app must be downloaded");
						genericDialog = SahGenericFragmentDialogSwipe
								.newInstance(6, "", "");
						genericDialog.show(((FragmentActivity) activity)
								.getSupportFragmentManager(), "TAG");
					} else {
						SahLog.error(LOG_TAG,
								"MSG_GET_WEBFILTER_PROFILE_DEFAULT_TEMPLATE STATUS = KO");
					}
				} else {
					SahLog.debug(LOG_TAG, "serviceResponse = null");
				}
				// Dismissed on every outcome of the template answer.
				dismissDialog();
				break;
			}
		}
	};

	// commit changes when button OK is pressed
	public void commitChanges() {
		// Shown first. Since showProgressDialog only creates a dialog when none is pending, a
		// second commit while a request runs does not stack dialogs.
		showProgressDialog(true);
		if (restrictionMode.compareTo("CUSTOM") == 0) {
			SahLog.debug(LOG_TAG, "commitChanges CUSTOM restrictions");
			commitCustomProfile();
		} else if (restrictionMode.compareTo("DEFAULT") == 0) {
			SahLog.debug(LOG_TAG, "commitChanges DEFAULT restrictions");
			// An edited default is sent as a custom profile. An untouched one only sends the
			// association with "DEFAULT" and writes no profile.
			if (isDefaultProfileChanged()) {
				SahLog.debug(LOG_TAG,
						"commitChanges user has changed the default profile");
				// The mode is switched before sending, so that the write answer chains an
				// association with "CUSTOM".
				restrictionMode = "CUSTOM";
				commitCustomProfile();
			} else {
				associationThread = SahRequestsClient.getInstance()
						.newSetWebfilterAssociationThread(handler, macAddress, "DEFAULT");
				CordlessApplication.getInstance().addThread(associationThread);
				associationThread.start();
				// The application's device list is set to null after each commit request is
				// started.
				CordlessApplication.getInstance().setDevicesList(null);
			}
		} else if (restrictionMode.compareTo("EMPTY") == 0) {
			SahLog.debug(LOG_TAG, "commitChanges EMPTY restrictions");
			// Same choice as for DEFAULT, judged against the empty profile and associating with
			// "EMPTY".
			if (isEmptyProfileChanged()) {
				SahLog.debug(LOG_TAG,
						"commitChanges user has changed the empty profile");
				restrictionMode = "CUSTOM";
				commitCustomProfile();
			} else {
				associationThread = SahRequestsClient.getInstance()
						.newSetWebfilterAssociationThread(handler, macAddress, "EMPTY");
				CordlessApplication.getInstance().addThread(associationThread);
				associationThread.start();
				CordlessApplication.getInstance().setDevicesList(null);
			}
		}
	}

	/**
	 * Sends the adapter's entries with category names turned back into placeholders. Category
	 * entries are copied before renaming, and categories with no placeholder are left out of the
	 * request.
	 */
	private void commitCustomProfile() {
		SahEmazeWebFilterProfileList myProfileToSend = new SahEmazeWebFilterProfileList();
		// The adapter's items are read here, so the list the user is working on is what gets sent.
		List<SahEmazeWebFilterProfile> listOfToSend = toPlaceholderNames(adapter
				.getItems());
		myProfileToSend.setList(listOfToSend);
		commitThread = SahRequestsClient.getInstance().newSetWebfilterDeviceProfileThread(handler, macAddress,
				myProfileToSend);
		CordlessApplication.getInstance().addThread(commitThread);
		commitThread.start();
		CordlessApplication.getInstance().setDevicesList(null);
	}

	// compare current profile with default
	private boolean isDefaultProfileChanged() {
		// Compares the adapter items with the application's default profile. A null on one side
		// only counts as a change; null on both sides counts as no change.
		List<SahEmazeWebFilterProfile> curProfiles = adapter.getItems();
		List<SahEmazeWebFilterProfile> defProfiles = CordlessApplication.getInstance().getDefaultProfile();

		if (curProfiles == null && defProfiles == null) {
			return false;
		}
		if (curProfiles == null && defProfiles != null) {
			return true;
		}
		if (curProfiles != null && defProfiles == null) {
			return true;
		}

		int curSize = curProfiles.size();

		// Different sizes count as a change. With equal sizes, items are compared with equals by
		// position: for example, 12 identical entries on each side give false, while swapping two
		// of them gives true at the first differing index.
		if (curSize != defProfiles.size()) {
			return true;
		}

		// each current item is compared with the item at the same position of the default profile
		for (int i = 0; i < curSize; i++) {
			if (!curProfiles.get(i).equals(defProfiles.get(i))) {
				return true;
			}
		}
		return false;
	}

	// compare current profile with empty
	private boolean isEmptyProfileChanged() {
		// Same rules as isDefaultProfileChanged, applied against the application's empty profile.
		List<SahEmazeWebFilterProfile> curProfiles = adapter.getItems();
		List<SahEmazeWebFilterProfile> emptyProfile = CordlessApplication.getInstance().getDefaultEmptyProfile();

		if (curProfiles == null && emptyProfile == null) {
			return false;
		}
		if (curProfiles == null && emptyProfile != null) {
			return true;
		}
		if (curProfiles != null && emptyProfile == null) {
			return true;
		}

		int curSize = curProfiles.size();

		if (curSize != emptyProfile.size()) {
			return true;
		}

		// each current item is compared with the item at the same position of the empty profile
		for (int i = 0; i < curSize; i++) {
			if (!curProfiles.get(i).equals(emptyProfile.get(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The inverse of the label mapping, applied before sending. The placeholder is set on a copy
	 * of the labeled entry.
	 */
	private static List<SahEmazeWebFilterProfile> toPlaceholderNames(
			List<SahEmazeWebFilterProfile> listOfLabeledProf) {
		List<SahEmazeWebFilterProfile> newList = new ArrayList<SahEmazeWebFilterProfile>();

		// Non-category entries pass through as the adapter's own objects, without copying.
		for (SahEmazeWebFilterProfile profile : listOfLabeledProf) {
			if (profile.isCategory()) {
				// A name with no label match, for example one that is still a placeholder, yields
				// null, and the entry is left out of the request.
				String newName = getPlaceholderName(profile.getName());
				if (newName != null) {
					SahEmazeWebFilterProfile copy = new SahEmazeWebFilterProfile(profile);
					copy.setName(newName);
					newList.add(copy);
				}
			} else {
				newList.add(profile);
			}
		}
		return newList;
	}

	/**
	 * Looks up by label only and returns the first match. categoryLabels must already be loaded,
	 * because the loop dereferences it.
	 */
	private static String getPlaceholderName(String category) {
		String resultName = null;

		for (SahEmazeCategoryLabels catLabel : categoryLabels) {
			if (catLabel.getLabel().compareTo(category) == 0) {
				resultName = catLabel.getPlaceholder();
				return resultName;
			}
		}
		SahLog.error(LOG_TAG,
				"getPlaceHolderNameFromCategoryList:  no placeholder found for "
						+ category);
		return null;
	}

	/**
	 * Pairs are checked in order, and the first pair matching either way decides. For example,
	 * with the single pair placeholder "P1" and label "Games", "P1" returns "Games" and "Games"
	 * returns "Games" unchanged, so renaming the same entries twice does not drop them. Any other
	 * name logs an error and returns null.
	 */
	private static String getLabelName(String placeholder) {
		String resultName = null;

		for (SahEmazeCategoryLabels catLabel : categoryLabels) {
			if (catLabel.getPlaceholder().compareTo(placeholder) == 0) {
				resultName = catLabel.getLabel();
				return resultName;
			} else if (catLabel.getLabel().compareTo(placeholder) == 0) {
				return placeholder;
			}
		}
		SahLog.error(LOG_TAG,
				"getLabelNameFromCategoryList:  no label found for "
						+ placeholder);
		return null;
	}

	// fill visible profile list
	// category entries get their labeled name, entries without a label are skipped
	private static void fillVisibleProfiles() {
		// Relies on profiles being set and on the caller having allocated visibleProfiles; entries
		// of profiles are renamed in place.
		for (SahEmazeWebFilterProfile profile : profiles) {

			if (profile.isCategory()) {
				String newName = getLabelName(profile.getName());
				if (newName != null) {
					profile.setName(newName);
					visibleProfiles.add(profile);
				}
			} else {
				visibleProfiles.add(profile);
			}
		}
	}

	// get all elements of white list
	public List<SahEmazeWebFilterProfile> getwhitelist() {
		// The slice starts two entries after the first "whitelist" entry and runs to the end of
		// profiles. For example, the names blacklist, h1, a, b, whitelist, h2, c give a start of 4
		// + 2 = 6 and return [c]. With no "whitelist" entry, the result is null. The result is a
		// subList view, so changes through it reach profiles.
		int startIndex = -1;
		int endIndex = -1;
		int profSize = profiles.size();
		for (int i = 0; i < profSize; i++) {
			if (profiles.get(i).getName().equals("whitelist")) {
				startIndex = i + 2;
				break;
			}
		}
		endIndex = profiles.size();
		if (startIndex > 0)
			return profiles.subList(startIndex, endIndex);
		return null;
	}

	// get all elements of black list, up to the whitelist entry
	public List<SahEmazeWebFilterProfile> getblacklist() {
		// The list starts two entries after the "blacklist" entry. It ends before the
		// lowest-indexed "whitelist" entry above index 0, because the backward loop does not
		// break. With no "whitelist" entry it runs to the end.
		int startIndex = -1;
		int endIndex = profiles.size();
		int profSize = profiles.size();
		for (int i = 0; i < profSize; i++) {
			if (profiles.get(i).getName().equals("blacklist")) {
				startIndex = i + 2;
				break;
			}
		}

		for (int i = profiles.size() - 1; i > 0; i--) {
			if (profiles.get(i).getName().equals("whitelist")) {
				endIndex = i;
			}
		}
		// With the same example names, start is 0 + 2 = 2 and end is 4, so [a, b] is returned.
		// Without a "blacklist" entry, the result is null.
		if (startIndex > 0)
			return profiles.subList(startIndex, endIndex);
		return null;
	}

	// This interface needs to be implemented by the container activity to receive
	// notifications
	public static interface OnSafeNetResourceBlockedContentListener {
		/**
		 * Called with the block-list flag when the adapter reports an added item.
		 */
		public void onRestrictionsChanged(boolean blockListIsNotEmpty);
	}

	// select the empty profile list
	public void selectEmptyProfile() {
		// The list is shown first and the mode set after, so the next commit compares against the
		// empty profile.
		showProfiles(CordlessApplication.getInstance().getDefaultEmptyProfile());
		restrictionMode = "EMPTY";
	}

	// select the default profile list
	public void selectDefaultProfile() {
		// Likewise, the next commit will compare against the default profile.
		showProfiles(CordlessApplication.getInstance().getDefaultProfile());
		restrictionMode = "DEFAULT";
	}

	// dismiss the progress dialog when needed
	public void dismissDialog() {
		SahLog.debug(LOG_TAG, "--------------- dismissDialog");
		if (activity != null) {
			// The dialog is found by tag in the fragment manager, so it is dismissed even when
			// progressDialog was created by another instance.
			DialogFragment prev = (DialogFragment) ((FragmentActivity) activity)
					.getSupportFragmentManager()
					.findFragmentByTag(
							SAFE_RES_BLOCKED_CONTENT_DIALOG_TAG);
			if (prev != null) {
				prev.dismiss();
			}
			// Clearing the field lets the next showProgressDialog create a new dialog and tells
			// onCreateView the data is ready. With no activity attached, the field keeps its
			// value.
			progressDialog = null;
		}
	}

	// show loader during async request
	private void showProgressDialog(boolean isCancelable) {
		SahLog.debug(LOG_TAG, "--------------- showProgressDialog");
		if (progressDialog == null) {
			progressDialog = SahFragmentProgressDialogSwipe
					.newInstanceWithCancelable(isCancelable);
			// Cancelling the dialog calls onCanceled on this fragment.
			progressDialog.setOnCancelListener(this);
			progressDialog.show(
					((FragmentActivity) activity).getSupportFragmentManager(),
					SAFE_RES_BLOCKED_CONTENT_DIALOG_TAG);
		}
	}

	@Override
	public void onCanceled() {
		SahLog.debug(LOG_TAG, "onSahFragmentProgressDialogCanceled called");
		// Each pending request thread is interrupted, unregistered from the application and
		// cleared.
		if (profileThread != null) {
			profileThread.interrupt();
			CordlessApplication.getInstance().removeThread(profileThread);
			profileThread = null;
		}
		if (associationThread != null) {
			associationThread.interrupt();
			CordlessApplication.getInstance().removeThread(associationThread);
			associationThread = null;
		}
		if (categoryLabelsThread != null) {
			categoryLabelsThread.interrupt();
			CordlessApplication.getInstance().removeThread(categoryLabelsThread);
			categoryLabelsThread = null;
		}
		if (commitThread != null) {
			commitThread.interrupt();
			CordlessApplication.getInstance().removeThread(commitThread);
			commitThread = null;
		}
		if (defaultProfileThread != null) {
			defaultProfileThread.interrupt();
			CordlessApplication.getInstance().removeThread(defaultProfileThread);
			defaultProfileThread = null;
		}
		// Cleared so the next request can show a new dialog.
		progressDialog = null;
	}

	@Override
	public void onDefaultLayoutClicked() {
		// The adapter's default-layout click loads the default profile into the list.
		selectDefaultProfile();
	}

	@Override
	public void onRemoveLayoutClicked() {
		// The adapter's remove-layout click loads the empty profile into the list.
		selectEmptyProfile();
	}

	@Override
	public void onAddItemClicked(boolean allowList_IsNotEmpty,
			boolean blockList_IsNotEmpty) {
		notifyListener(allowList_IsNotEmpty, blockList_IsNotEmpty);
	}

	@Override
	public List<SahEmazeWebFilterProfile> getAllowedProfiles() {
		// The allowed-websites screen reads the whitelist slice of profiles, not the adapter's
		// objects.
		return getwhitelist();
	}

	@Override
	public List<SahEmazeWebFilterProfile> getBlockedProfiles() {
		return getblacklist();
	}

	@Override
	public boolean isActionButtonEnabled() {
		// Each call starts a commit and then reports true.
		commitChanges();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The save item starts a commit. False is returned for every item, so normal menu
		// processing continues.
		if (item.getItemId() == R.id.menu_item_save_resourceblockedcontent) {
			commitChanges();
		}
		return false;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public int getActionBarMenuBtnType() {
		// Returns the literal 2 rather than reading actionBarMenuBtnType.
		return 2;
	}

	@Override
	public int getMenuResId() {
		// The menu resource that holds the save item handled in onOptionsItemSelected.
		return R.menu.save_resourceblockedcontent;
	}

}
