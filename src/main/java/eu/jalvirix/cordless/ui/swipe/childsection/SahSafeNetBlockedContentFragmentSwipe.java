/*
 * Shows the web filter profiles (categories and other entries) in a list, lets the user edit them,
 * and saves them back through background request threads. On creation it shows a progress dialog
 * and fetches category labels; a 424 reply starts the profile list fetch. A 416 reply with status
 * 208 falls back to the default template (419). Saving sends the list (417) and, on success, sets
 * the filter status (415), which closes the screen. Threads, loaded data, the dialog and the
 * activity are static, so they are shared by every instance and outlive the retained fragment.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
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
import eu.jalvirix.cordless.smartathome.ui.SahParentalControlWebFilterProfileAdapter;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahGenericFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class SahSafeNetBlockedContentFragmentSwipe extends BaseFragment implements SahParentalControlWebFilterProfileAdapter.ParentalControlWebFilterProfileAdapterListener,
		SahSafeNetResourceAllowedWebsitesFragmentSwipe.OnSafeNetResourceAllowedWebsitesListener, SahFragmentProgressDialogSwipe.OnSahFragmentProgressDialogCanceled  {

	/**
	 * Set in onAttach and read by the handler, the dialog helpers and the adapter; the static
	 * dismissDialog depends on it being non-null.
	 */
	private static Activity activity;
	private static SahFragmentProgressDialogSwipe progressDialog = null;
	private static Thread profileThread = null;
	private static Thread saveThread = null;
	private static Thread defaultTemplateThread = null;
	private static Thread categoryLabelsThread = null;
	private static Thread setStatusThread = null;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, so these
	 * callbacks, and the list and dialog updates in them, run on that thread. Every case casts
	 * msg.obj to WebServiceResponse and clears its own thread slot first, so onCanceled only
	 * interrupts requests still running.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			WebServiceResponse response = null;
			switch (msg.what)
			{
				case 416: // web filter profile list received
					CordlessApplication.getInstance().removeThread(profileThread);
					profileThread = null;
					response = (WebServiceResponse)msg.obj;
					// Success here is HTTP 201. The same list is stored locally, handed to the
					// application as the default profile, and used to create an empty profile
					// before the list view is filled.
					if (response.getStatus() == HttpURLConnection.HTTP_CREATED) {
						// Profiles GET
						SahLog.debug("SahSafeNetBlockedContentFragment", "MSG_GET_WEBFILTER_PROFILE_DEFAULT STATUS = OK");
						profiles = (List<SahEmazeWebFilterProfile>) response.getArrayList();
						CordlessApplication.getInstance().setDefaultProfile((List<SahEmazeWebFilterProfile>) response.getArrayList());
						CordlessApplication.getInstance().createEmptyProfile((List<SahEmazeWebFilterProfile>) response.getArrayList());
						populateList();
						dismissDialog();
					} else if (response.getStatus()==432){
						// Status 432 shows the generic dialog built with 6. In this branch the
						// progress dialog is not dismissed.
						SahLog.debug("SahSafeNetBlockedContentFragment", "pop up to alert user a new app must be downloaded");
						upgradeDialog = SahGenericFragmentDialogSwipe.newInstance(6, "", "");
						upgradeDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "TAG");
					} else if (response.getStatus()==208){
						// Retrieve default template
						SahLog.warn("SahSafeNetBlockedContentFragment", "DEFAULT PROFILE NOT EXISTING RETRIEVING DEFAULT TEMPLATE");
						// Reached on status 208; the result comes back as message 419, which fills
						// the list the same way as a 201 here.
						defaultTemplateThread = SahRequestsClient.getInstance().newWebfilterDefaultTemplateThread(handler, activity);
						CordlessApplication.getInstance().addThread(defaultTemplateThread);
						defaultTemplateThread.start();
					} else {
						SahLog.error("SahSafeNetBlockedContentFragment", "MSG_GET_WEBFILTER_PROFILE_DEFAULT STATUS = KO");
						dismissDialog();
					}
					break;
				case 417: // web filter profile list saved
					CordlessApplication.getInstance().removeThread(saveThread);
					saveThread = null;
					response = (WebServiceResponse)msg.obj;
					// Saving counts as successful only on HTTP 206. Only then is the status
					// request sent, so the filter is switched on after the profiles are stored.
					if (response.getStatus() == HttpURLConnection.HTTP_PARTIAL) {
						SahLog.debug("SahSafeNetBlockedContentFragment", "MSG_SET_WEBFILTER_PROFILE_DEFAULT STATUS = OK");
						// then set webfilter status
						setStatusThread = SahRequestsClient.getInstance().newSetWebfilterStatusThread(handler,true);
						CordlessApplication.getInstance().addThread(setStatusThread);
						setStatusThread.start();

					} else if (response.getStatus()==432){
						SahLog.debug("SahSafeNetBlockedContentFragment", "pop up to alert user a new app must be downloaded");
						upgradeDialog = SahGenericFragmentDialogSwipe.newInstance(6, "", "");
						upgradeDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "TAG");
					} else {
						SahLog.error("SahSafeNetBlockedContentFragment", "MSG_SET_WEBFILTER_PROFILE_DEFAULT STATUS = KO");
						dismissDialog();
					}
					break;
				case 415: // web filter status set
					CordlessApplication.getInstance().removeThread(setStatusThread);
					setStatusThread = null;
					response = (WebServiceResponse)msg.obj;
					if (response.getStatus() == HttpURLConnection.HTTP_PARTIAL) {
						SahLog.debug("SahSafeNetBlockedContentFragment", "MSG_SET_WEBFILTER_STATUS STATUS = OK");
					} else if (response.getStatus()==432){
						SahLog.debug("SahSafeNetBlockedContentFragment", "pop up to alert user a new app must be downloaded");
						upgradeDialog = SahGenericFragmentDialogSwipe.newInstance(6, "", "");
						upgradeDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "TAG");
					} else {
						SahLog.debug("SahSafeNetBlockedContentFragment", "MSG_SET_WEBFILTER_STATUS STATUS = KO");
					}
					// The dialog is dismissed and the screen left whatever the status, so a failed
					// status request still ends the save flow.
					dismissDialog();
					activity.onBackPressed();
					break;
				case 419: // default profile template received
					CordlessApplication.getInstance().removeThread(defaultTemplateThread);
					defaultTemplateThread = null;
					response = (WebServiceResponse)msg.obj;
					// Handles the same way as a 201 on message 416, but the dialog is dismissed
					// after every outcome below.
					if (response.getStatus() == HttpURLConnection.HTTP_CREATED) {
						SahLog.debug("SahSafeNetBlockedContentFragment", "MSG_GET_WEBFILTER_PROFILE_DEFAULT_TEMPLATE STATUS = OK");
						profiles = (List<SahEmazeWebFilterProfile>) response.getArrayList();
						CordlessApplication.getInstance().setDefaultProfile((List<SahEmazeWebFilterProfile>) response.getArrayList());
						CordlessApplication.getInstance().createEmptyProfile((List<SahEmazeWebFilterProfile>) response.getArrayList());
						populateList();
					} else if (response.getStatus()==432){
						SahLog.debug("SahSafeNetBlockedContentFragment", "pop up to alert user a new app must be downloaded");
						upgradeDialog = SahGenericFragmentDialogSwipe.newInstance(6, "", "");
						upgradeDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "TAG");
					} else {
						SahLog.error("SahSafeNetBlockedContentFragment", "MSG_GET_WEBFILTER_PROFILE_DEFAULT_TEMPLATE STATUS = KO");
					}
					dismissDialog();
					break;
				case 424: // category labels received
					CordlessApplication.getInstance().removeThread(categoryLabelsThread);
					categoryLabelsThread = null;
					response = (WebServiceResponse)msg.obj;
					if (response.getStatus() == HttpURLConnection.HTTP_CREATED) {
						SahLog.debug("SahSafeNetBlockedContentFragment", "MSG_GET_WEBFILTER_CAT_LABELS STATUS = OK");
						// Categories GET
						if (response.getArrayList() != null) {
							categoryLabels = (ArrayList<SahEmazeCategoryLabels>) response.getArrayList();
							CordlessApplication.getInstance().setCategoryLabels(categoryLabels);
							profileThread = SahRequestsClient.getInstance().newWebfilterProfileListThread(handler, activity);
							CordlessApplication.getInstance().addThread(profileThread);
							profileThread.start();
						} else {
							dismissDialog();
						}
					} else if (response.getStatus()==432){
						SahLog.debug("SahSafeNetBlockedContentFragment", "pop up to alert user a new app must be downloaded");
						upgradeDialog = SahGenericFragmentDialogSwipe.newInstance(6, "", "");
						upgradeDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "TAG");
					} else {
						SahLog.error("SahSafeNetBlockedContentFragment", "MSG_GET_WEBFILTER_CAT_LABELS STATUS = KO");
						dismissDialog();
					}

					break;
				// Any other message code only closes the progress dialog.
				default:
					dismissDialog();
					break;
			}
		}
	};
	private ListView listView;
	public SahParentalControlWebFilterProfileAdapter adapter;
	private SahSafeNetResourceBlockedContentFragmentSwipe.OnSafeNetResourceBlockedContentListener listener;
	/**
	 * Loaded profiles. After populateList their category names have been replaced by labels,
	 * because the displayed list holds the same objects.
	 */
	private static List<SahEmazeWebFilterProfile> profiles = null;
	private static ArrayList<SahEmazeCategoryLabels> categoryLabels = null;
	/**
	 * Rebuilt on each populateList. It holds the profiles that pass label lookup and backs the
	 * adapter.
	 */
	private static List<SahEmazeWebFilterProfile> displayedProfiles = null;
	protected static SahGenericFragmentDialogSwipe upgradeDialog;

	@Override
	public void onAttach(Activity activity) {
		// Stored statically before the cast, so it is set even if the cast below fails.
		SahSafeNetBlockedContentFragmentSwipe.activity = activity;
		try {
			// The hosting activity must implement the listener, or attaching fails with a rethrown
			// ClassCastException naming the activity.
			listener = (SahSafeNetResourceBlockedContentFragmentSwipe.OnSafeNetResourceBlockedContentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement missing listener");
		}
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is retained across configuration changes, so onCreate and the fetch below
		// run once per fragment, not once per rotation.
		setRetainInstance(true);
		// Shown before the request starts; a non-null progressDialog tells onCreateView that
		// loading is still running.
		showProgressDialog(true);
		categoryLabelsThread = SahRequestsClient.getInstance().newCategoryLabelsThread(handler);
		CordlessApplication.getInstance().addThread(categoryLabelsThread);
		categoryLabelsThread.start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sah_safenet_blockedcontent_bottom_fragment, container, false);
		findListView(v);
		// A null progressDialog means no request is running, so the list is filled here if the
		// data was loaded. Otherwise the handler fills the list when the response arrives.
		if (progressDialog == null && profiles != null){
			populateList();
		}
		return v;
	}

	private void findListView(View v) {
		listView = (ListView) v.findViewById(R.id.parental_list);
	}

	/**
	 * Appends to displayedProfiles, so populateList must create it first. Category profiles whose
	 * name has no entry in categoryLabels are dropped; other profiles are kept unchanged.
	 */
	private static void fillDisplayedProfiles(){
		for (SahEmazeWebFilterProfile profile : profiles) {
			if (profile.isCategory()){
				// Renames the profile object in place. Because getLabelName also accepts a name
				// that is already a label, calling populateList again on the same objects keeps
				// them.
				String labelName = getLabelName(profile.getName());
				if (labelName!=null) {
					profile.setName(labelName);
					displayedProfiles.add(profile);
				}
			} else {
				displayedProfiles.add(profile);
			}
		}
	}

	/**
	 * Reverse of fillDisplayedProfiles, used before saving: category names go back to
	 * placeholders, and categories with no match are left out of the saved list.
	 */
	private static List<SahEmazeWebFilterProfile> toLabelledProfiles(List<SahEmazeWebFilterProfile> profiles){
		List<SahEmazeWebFilterProfile> result = new ArrayList<SahEmazeWebFilterProfile>();
		for (SahEmazeWebFilterProfile profile : profiles) {
			if (profile.isCategory()){
				String placeHolderName = getPlaceholderName(profile.getName());
				if (placeHolderName!=null) {
					profile.setName(placeHolderName);
					result.add(profile);
				}
			} else {
				result.add(profile);
			}
		}
		return result;
	}

	/**
	 * Accepts either form: a label is turned into its placeholder, and a placeholder is returned
	 * as is. The first entry matching either way wins; null means no match.
	 */
	private static String getPlaceholderName(String labelName){
		SahLog.debug("SahSafeNetBlockedContentFragment", "getPlaceHolderNameFromCategoryList: label name = " + labelName);
		for (SahEmazeCategoryLabels category : categoryLabels) {
			SahLog.debug("SahSafeNetBlockedContentFragment", "getPlaceHolderNameFromCategoryList: placeholder = " + category.getPlaceholder() + " label = " + category.getLabel());
			// Example: for an entry with label "Games" and placeholder "cat_games", both "Games"
			// and "cat_games" return "cat_games".
			if (category.getLabel().compareTo(labelName) == 0) {
				return category.getPlaceholder();
			}
			else if (category.getPlaceholder().compareTo(labelName) == 0) {
				return labelName;
			}
		}
		SahLog.error("SahSafeNetBlockedContentFragment", "getPlaceHolderNameFromCategoryList:  no placeholder found for " + labelName);
		return null;
	}
	/**
	 * Mirror of getPlaceholderName: a placeholder becomes its label, and a label is returned as
	 * is, so an already renamed profile still matches.
	 */
	private static String getLabelName(String placeHolderName){
		SahLog.debug("SahSafeNetBlockedContentFragment", "getLabelNameFromCategoryList: raw category name = " + placeHolderName);
		for (SahEmazeCategoryLabels category : categoryLabels) {
			SahLog.debug("SahSafeNetBlockedContentFragment", "getLabelNameFromCategoryList: label name = " + category.getLabel() + " placeholder = " + category.getPlaceholder());
			if (category.getPlaceholder().compareTo(placeHolderName) == 0) {
				return category.getLabel();
			}
			else if (category.getLabel().compareTo(placeHolderName) == 0) {
				return placeHolderName;
			}
		}
		SahLog.error("SahSafeNetBlockedContentFragment", "getLabelNameFromCategoryList:  no label found for " + placeHolderName);

		return null;
	}
	/**
	 * Builds a new adapter each time, so a second call after a late response replaces the list's
	 * contents; listView must already be set by onCreateView.
	 */
	protected void populateList() {
		displayedProfiles = new ArrayList<SahEmazeWebFilterProfile>();
		fillDisplayedProfiles();
		adapter = new SahParentalControlWebFilterProfileAdapter(activity, R.layout.sah_safenet_parental_webfilter_profile_list_item, displayedProfiles);
		adapter.setParentalControlWebFilterProfileAdapterListener(this);
		listView.setAdapter(adapter);
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * Does nothing until the list has been filled. The adapter's items carry labels, so they are
	 * converted back before being sent; the reply arrives as message 417.
	 */
	public void saveProfiles() {
		if (adapter == null) {
			return;
		}
		showProgressDialog(true);
		SahEmazeWebFilterProfileList profileList = new SahEmazeWebFilterProfileList();
		profileList.setList(toLabelledProfiles(adapter.getItems()));
		saveThread = SahRequestsClient.getInstance().newSetWebfilterProfileListThread(handler,profileList);
		CordlessApplication.getInstance().addThread(saveThread);
		saveThread.start();
	}


	/**
	 * Returns the profiles starting two places after the first one named "whitelist", up to the
	 * end. Example: "whitelist" at index 5 in 10 profiles gives subList(7, 10). Returns null when
	 * no profile has that name. The result is a view backed by profiles.
	 */
	public List<SahEmazeWebFilterProfile> getwhitelist(){
		int max = -1;
		for (int i = 0; i < profiles.size(); i++) {
			SahEmazeWebFilterProfile profile = profiles.get(i);
			if (profile.getName().equals("whitelist")){
				// Any match gives i+2 of at least 2, so the max > 0 test below only separates
				// found from not found.
				max = i+2;
				break;
			}

		}
		if (max > 0)
		return profiles.subList(max, profiles.size());
		return null;
	}

	/**
	 * Returns the profiles from two places after "blacklist" up to the first "whitelist" at index
	 * 1 or more, or up to the end when there is none.
	 */
	public List<SahEmazeWebFilterProfile> getblacklist(){
		int max = -1;
		int end = profiles.size();
		for (int i = 0; i < profiles.size(); i++) {
			SahEmazeWebFilterProfile profile = profiles.get(i);
			if (profile.getName().equals("blacklist")){
				max = i+2;
				break;
			}
		}
		// Runs downward and overwrites end on each match, so the lowest matching index wins; index
		// 0 is never checked. Example: "blacklist" at 0 and "whitelist" at 6 in 12 profiles gives
		// subList(2, 6).
		for (int i = profiles.size()-1; i > 0; i--) {
			SahEmazeWebFilterProfile profile = profiles.get(i);
			if (profile.getName().equals("whitelist")){
				end = i;
			}
		}
		if (max > 0)
			return profiles.subList(max, end);
		return null;
	}

	/**
	 * Finds the dialog through the fragment manager tag rather than the field, so it works from
	 * the static handler paths. Nothing happens when no activity has been attached.
	 */
	public static void dismissDialog(){
		SahLog.debug("SahSafeNetBlockedContentFragment", "--------------- dismissDialog");
		if (null != activity ){
			DialogFragment dialog = ((DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("SAFE_BLOCKED_CONTENT_DIALOG_TAG"));
			if (dialog != null){
				dialog.dismiss();
			}
			// Clearing the field lets showProgressDialog create a new dialog next time and tells
			// onCreateView that no request is pending.
			progressDialog = null;
		}
	}

	private void showProgressDialog(boolean cancelable){
		SahLog.debug("SahSafeNetBlockedContentFragment", "--------------- showProgressDialog");
		// At most one dialog is shown through this field. A second call while one is open does
		// nothing.
		if (progressDialog == null){
			progressDialog =  SahFragmentProgressDialogSwipe.newInstanceWithCancelable(cancelable);
			progressDialog.setOnCancelListener(this);
			progressDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "SAFE_BLOCKED_CONTENT_DIALOG_TAG");
		}
	}

	@Override
	public void onCanceled() {
		SahLog.debug("SahSafeNetBlockedContentFragment", "onSahFragmentProgressDialogCanceled called");
		if (profileThread != null) {
			profileThread.interrupt();
			CordlessApplication.getInstance().removeThread(profileThread);
			profileThread = null;
		}
		if (saveThread != null) {
			saveThread.interrupt();
			CordlessApplication.getInstance().removeThread(saveThread);
			saveThread = null;
		}
		if (defaultTemplateThread != null) {
			defaultTemplateThread.interrupt();
			CordlessApplication.getInstance().removeThread(defaultTemplateThread);
			defaultTemplateThread = null;
		}
		if (categoryLabelsThread != null) {
			categoryLabelsThread.interrupt();
			CordlessApplication.getInstance().removeThread(categoryLabelsThread);
			categoryLabelsThread = null;
		}
		if (setStatusThread != null) {
			setStatusThread.interrupt();
			CordlessApplication.getInstance().removeThread(setStatusThread);
			setStatusThread = null;
		}
		progressDialog = null;
	}

	@Override
	public boolean isActionButtonEnabled() {
		saveProfiles();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isSelected = false;
		if (item.getItemId() == R.id.menu_item_save_blockedcontent) {
			this.saveProfiles();
			isSelected = true;
		}
		return isSelected;
	}

	@Override
	public String getTitle() {
		return getString(R.string.safe_network_edit_restrictions_label);
	}

	@Override
	public int getActionBarMenuBtnType() {
		return 2;
	}

	@Override
	public int getMenuResId() {
		return R.menu.save_blockedcontent;
	}

	@Override
	public List<SahEmazeWebFilterProfile> getAllowedProfiles() {
		return getwhitelist();
	}

	@Override
	public List<SahEmazeWebFilterProfile> getBlockedProfiles() {
		return getblacklist();
	}

	public SahSafeNetResourceAllowedWebsitesFragmentSwipe.OnSafeNetResourceAllowedWebsitesListener getSafeNetResourceAllowedWebsiteListener() {
		return this;
	}

	@Override
	public void onAddRequested(boolean isWhitelist, boolean isEmptyArray) {
		listener.onRestrictionsChanged(isEmptyArray);
	}
}
