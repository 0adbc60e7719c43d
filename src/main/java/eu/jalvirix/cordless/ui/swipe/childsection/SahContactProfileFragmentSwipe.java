/*
 * Shows one contact's profile, built from a phone address-book entry, a station ("vox") contact,
 * or both, and lets the user edit the names, numbers, company, photo and favourite state. Loading
 * runs on a worker thread through run(). run() builds a MergedContact, fills the number sections
 * on the UI thread and posts MSG_LOADED to the handler, which draws the header and notifies the
 * host. Section contents live in sectionHeaders and sectionItems and are mirrored in the static
 * SahUtils lists, which carry edits across trips to the number editor; nulling those lists forces
 * a rebuild from the contact sources. Saving runs on another thread that writes address-book rows
 * in a provider batch and station contacts through VoxClient and the local db, then posts
 * MSG_EDIT_DONE or MSG_EDIT_FAILED.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.api.SipServiceConnection;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.smartathome.ui.CustomTypefaceSpan;
import eu.jalvirix.cordless.smartathome.ui.SahUtils;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.ui.swipe.childsection.SahEditPhoneNumberFragmentSwipe.OnSahEditPhoneNumberFragmentRequest;
import eu.jalvirix.cordless.ui.swipe.widgets.LoadingView;
import eu.jalvirix.cordless.utils.SaHEditText;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe.OnCustomDialogGeneralListener;
import eu.jalvirix.cordless.utils.SahGenericFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahListNewContactFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.SahProgressDialogFragmentSwipe;
import eu.jalvirix.cordless.utils.Tuple4;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.utils.contacts.Contact;
import eu.jalvirix.cordless.utils.contacts.MergedContact;
import eu.jalvirix.cordless.utils.contacts.Phone;
import eu.jalvirix.cordless.utils.contacts.SahContactsPhone;
import eu.jalvirix.cordless.utils.contacts.SubContact;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxContact;
import eu.jalvirix.cordless.vox.VoxPhone;
import eu.jalvirix.cordless.vox.VoxPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpException;

/**
 * Implements OnClickListener so every row, footer and favourite tap lands in onClick(),
 * OnCustomDialogGeneralListener for the delete-confirmation result, and Runnable so
 * loadContactDetails() can run this object on a new thread. The host activity must implement both
 * SahContactProfileFragmentCallback and OnSahEditPhoneNumberFragmentRequest, or onAttach() throws.
 */
public class SahContactProfileFragmentSwipe extends BaseFragment implements OnClickListener,
		OnCustomDialogGeneralListener, Runnable {

	/**
	 * Values for loadMode, which selects the branch taken in run(). loadContactDetails() always
	 * sets MODE_VIEW before starting a thread, so every load built by this class goes through the
	 * MergedContact branch.
	 */
	private static int MODE_VIEW = 0;
	private static int MODE_EDIT = MODE_VIEW + 1;

	/**
	 * Shared by all instances: index 0 holds the last name, index 1 the first name. It carries
	 * edited names across the number editor and recreation, and is reset to empty strings in onDestroy().
	 */
	private static String[] lastFirstName = { "", "" };

	public static String NEW_ITEM_ACTION = "eu.jalvirix.cordless.NEW_ITEM";
	public static String COMPANY_ITEM_ACTION = "eu.jalvirix.cordless.COMPANY_ITEM";
	/**
	 * The two CHECK_ constants hold the same strings as the two action constants, so each pair
	 * compares equal.
	 */
	public static String CHECK_SET_PHONE_PRIVATE = NEW_ITEM_ACTION;
	public static String CHECK_SET_PHONE_PUBLIC = COMPANY_ITEM_ACTION;

	/**
	 * Static flag read by modifySmartPhoneContact() to delete the stored photo instead of writing
	 * pendingPhoto. deletePhoto() sets it; the add-photo button, resetEditMode() and
	 * deleteContactPhoto() clear it.
	 */
	private static boolean photoDeleted = false;
	/**
	 * Static bitmap written to the address book on save. setPhoto() sets it, refreshPhoto() and
	 * setPhotoFromFile() replace it with a square thumbnail-sized copy, and cleanPhoto() drops it.
	 */
	private static Bitmap pendingPhoto = null;

	/**
	 * Created by saveEditedContactAsynch() just before the save thread starts. The handler
	 * dismisses it on every message it receives, including a later MSG_LOADED.
	 */
	private SahProgressDialogFragmentSwipe progressDialog;

	/**
	 * Host-side events: details drawn after MSG_LOADED, a save finished while the fragment was
	 * opened with an extra number, a call requested from a number row, the fragment destroyed, and
	 * the favourite set changed by a toggle or by VoxToPhoneTask.
	 */
	public interface SahContactProfileFragmentCallback {

		void onContactDetailsLoaded();

		void onContactEditedWithNumber();

		/* Requests a call to the given number */
		void onCallNumber(String number, String name);

		void onProfileDestroyed();

		void onFavoritesChanged();
	}

	/**
	 * Taken from the host activity in onAttach(). onDestroy() and the handler use it without a
	 * null check, so it must be set before either one runs.
	 */
	private SahContactProfileFragmentCallback callback;

	/**
	 * Footer inflated under the number list in getViewsReferences(). It is hidden for station-only
	 * contacts, and its clicks go to onClick().
	 */
	private View footerView;

	/**
	 * Exactly one of these two layouts is visible at a time, as set by showFavoriteButton().
	 * Tapping either one toggles currentFavorite.
	 */
	private LinearLayout addFavoriteLayout;
	private LinearLayout removeFavoriteLayout;
	/**
	 * Favourite state as last read from or written to the db. A difference from currentFavorite is
	 * what triggers a db write.
	 */
	private boolean originalFavorite;

	private SaHTextView firstNameView;
	private SaHTextView lastNameView;
	private SaHTextView initialsView;

	// either valid or -1
	private int voxContactId;

	// Specifies the mode of the calling Activity
	private int openingMode;
	/**
	 * Set on the loader thread from MergedContact.getContactType(). The save switch logs 0 as
	 * phone only, 1 as vox only and 2 as phone plus vox. The value picks which sections are built
	 * and which save path runs.
	 */
	private int contactType;
	private int listType;

	/**
	 * Read only by run(). It is kept in step with editMode by setEditModeAndResetVars() and
	 * resetEditMode().
	 */
	private int loadMode;

	/**
	 * Favourite state shown on screen. It is flipped by the favourite layouts and cleared by
	 * isVoxContactFavoriteAndLoaded() when a station contact is converted.
	 */
	private boolean currentFavorite;

	/**
	 * Overlay added to rootView while VoxToPhoneTask runs. It is created once and reused.
	 */
	private LoadingView loadingView;

	public int getVoxContactId() {
		return voxContactId;
	}

	/**
	 * Read by saveVoxContact(). When this is false and the name is unchanged, the station contact
	 * is not rebuilt.
	 */
	public boolean isVoxContactNumbersListModified() {
		return voxNumbersModified;
	}

	/**
	 * Gates two steps in modifySmartPhoneContact(): collecting the old phone row ids, and
	 * re-inserting every number from SahUtils.phoneNumbers.
	 */
	public boolean isSmartNumbersListModified() {
		return smartNumbersModified;
	}

	public void setVoxContactNumbersListModified(boolean modified) {
		this.voxNumbersModified = modified;
	}

	private void setSmartNumbersListModified(boolean smartModified) {
		this.smartNumbersModified = smartModified;
	}

	/**
	 * Returns the shared static array itself, not a copy, so writing into it changes the names
	 * every instance sees.
	 */
	public String[] getLastFirstName() {
		return lastFirstName;
	}

	/**
	 * Copies into the existing array instead of replacing it, so earlier references from
	 * getLastFirstName() see the new values. names needs at least two entries, with the last name
	 * at index 0; a null entry makes the String copy throw NullPointerException.
	 */
	public void setLastFirstName(String[] names) {
		lastFirstName[0] = new String(names[0]);
		lastFirstName[1] = new String(names[1]);
	}

	/**
	 * Decided from the ids passed in the arguments, not from contactType. Example: station id 5
	 * with phone id -1 gives true; both set gives false.
	 */
	public boolean isVoxOnly() {
		return (voxContactId != -1 && smartphoneContactId == -1) ? true : false;
	}

	/**
	 * Photo-source dialog opened by the add-photo button with type 1. onPhotoClick() opens a
	 * separate instance with type 2.
	 */
	protected SahListNewContactFragmentDialogSwipe contactDialog;

	private String editModeKey = "EDIT_MODE";
	private String nameKey = "NAME";
	private String surnameKey = "SURNAME";

	/* Number passed when opening this fragment, added to the contact in edit mode */
	private String extraNumber;

	// Views
	private ImageView photoView = null;

	/**
	 * Shows the section groups. A new NumberListAdapter is attached on every load.
	 */
	private ExpandableListView numberList;

	/**
	 * Message codes posted from the loader and save threads to handler.
	 */
	private final int MSG_LOADED = 100;

	private final int MSG_EDIT_DONE = MSG_LOADED + 1;

	private final int MSG_EDIT_FAILED = MSG_LOADED + 2;

	/**
	 * Id of the phone contact whose numbers populatePhoneNumbersList() last read from the contact.
	 */
	private long loadedContactId = -1;
	/**
	 * -1 when the contact has no address-book entry. saveVoxContact() can replace it with the id
	 * of a newly created phone contact when a vox-only contact is made a favourite.
	 */
	private long smartphoneContactId = -1;
	/**
	 * Set in initWithOpeningMode() before the first load starts. The loader, the save thread and
	 * the favourite toggles all use it.
	 */
	private SahDBAdapter dbAdapter = null;
	private FragmentActivity hostActivity = null;

	private VoxPreferences voxPreferences = null;
	/**
	 * Used by saveVoxContact() to delete and re-add the station contact.
	 */
	private VoxClient voxClient = null;

	private View rootView = null;
	/**
	 * Round "add photo" button shown in edit mode when there is no photo. Its text and background
	 * are cleared once a photo is set.
	 */
	private SaHTextView addPhotoView = null;

	/**
	 * Bold and light spans passed to Util.buildInitialsSpannable() for the initials badge.
	 */
	private CustomTypefaceSpan boldSpan = null;
	private CustomTypefaceSpan lightSpan = null;

	/**
	 * True once the number passed in the arguments has been turned into a pending Phone or
	 * VoxPhone. While true, cancel and back leave the screen instead of returning to view mode,
	 * the passed number is highlighted, and the action bar shows button type 2.
	 */
	private boolean numberHandled = false;
	private Typeface boldTypeface = null;
	private Typeface lightTypeface = null;

	/**
	 * Built on the loader thread in run(). The UI thread and the save thread read it afterwards,
	 * so it is only valid after the first MSG_LOADED.
	 */
	private MergedContact mergedContact = null;
	/**
	 * Modification flags read when saving. They are set by edits, by the extra-number helpers, and
	 * by row removal, and cleared by resetEditMode().
	 */
	private boolean voxNumbersModified = false;
	private boolean smartNumbersModified = false;

	/**
	 * Circle background drawn behind the add-photo label.
	 */
	private Drawable newContactCircle = null;

	// string for no photo
	private String addPhotoLabel = null;

	/**
	 * The same host object as callback, cast to open the number editor. Arguments are the tag,
	 * both contact ids, the number, three flags, a source and a type.
	 */
	private OnSahEditPhoneNumberFragmentRequest phoneRequestListener = null;

	/**
	 * Names captured by enterEditMode() and compared by isNameChanged(). They are saved and
	 * restored with the instance state.
	 */
	private String originalFirstName = null;
	private String originalLastName = null;
	private String originalDisplayName;

	/**
	 * Drives every edit-versus-view branch in drawing, menus and click handling. It is set through
	 * setEditModeAndResetVars() and resetEditMode().
	 */
	private boolean editMode = false;

	/**
	 * Set in initWithOpeningMode() right before bindService(). onDestroy() unbinds only while it
	 * is true.
	 */
	private boolean serviceBound = false;
	private SipServiceConnection sipConnection = new SipServiceConnection();
	/**
	 * Created with no Looper argument, so it handles messages on the thread that constructs the
	 * fragment. The loader and save threads use it to get results back to that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message first dismisses any progress dialog created by an earlier save.
			if (progressDialog != null)
				progressDialog.dismiss();

			switch (msg.what) {
			case MSG_LOADED:
				SahLog.debug("SahContactProfileFragm", "LOADING_CONTACT_DETAILS_DONE");
				// Runs before fillUiWithData() because it reads the freshly built mergedContact
				// and sets the favourite flags that the view then reflects.
				initializeFavoriteLayout();

				fillUiWithData();

				// A photo picked before this reload (imageUri set by setPhoto()) is drawn on top
				// of what fillUiWithData() showed. Camera shots reuse the pendingPhoto bitmap
				// through setPhotoFromFile(); gallery picks are decoded again from the file by
				// refreshPhoto().
				if (getImageUri() != null) {
					SahLog.debug("SahContactProfileFragm",
							"LOADING_CONTACT_DETAILS_DONE: image uri not null: load photo");
					if (imageFromCamera)
						setPhotoFromFile();
					else
						refreshPhoto();

					if (isEditMode()) {
						((TextView) rootView.findViewById(R.id.edit_photo_txt))
								.setVisibility(View.VISIBLE);
					} else {
						((TextView) rootView.findViewById(R.id.edit_photo_txt))
								.setVisibility(View.GONE);
					}
				}

				// Called after the UI is filled, so the host sees a fully drawn profile.
				callback.onContactDetailsLoaded();

				break;
			case MSG_EDIT_DONE:
				SahLog.debug("SahContactProfileFragm", "EDIT CONTACT DONE");
				// When opened with a passed number, the host decides what comes next. Otherwise
				// resetEditMode() clears the flags and reloads in view mode.
				if (extraNumber != null) {
					callback.onContactEditedWithNumber();
				} else {
					resetEditMode();
				}

				// Marks the contact list stale after any successful save.
				CordlessApplication.getInstance().setContactListNeedsRefresh(true);

				break;
			case MSG_EDIT_FAILED:
				SahLog.debug("SahContactProfileFragm", "EDIT CONTACT FAILED");
				// A failed save leaves edit mode and all pending edits in place, so the user can
				// retry.
				Toast.makeText(hostActivity, R.string.save_contact_failed, Toast.LENGTH_LONG)
						.show();
				break;
			default:
				break;
			}
		}
	};

	private NumberListAdapter numberAdapter;

	private String callLogNumber = null;

	private String companySectionLabel = null;

	private String phoneSectionLabel = null;

	private String voxSectionLabel = null;

	/* Phone to be added to the smartphone section when opened with a number */
	private Phone phoneToAdd = null;

	/* Vox phone to be added to the station section when opened with a number */
	private VoxPhone voxPhoneToAdd = null;

	private int previousFragment = -1;

	private boolean isMerged = false;

	private boolean addToVox = false;

	private boolean addToPhone = false;

	private boolean openedFromSearch = false;

	int lastVoxContactId = -1;

	/* Used to enter edit mode after loading contact details from db */
	private boolean editAfterLoading = false;
	private SaHEditText firstNameEdit;
	private SaHEditText lastNameEdit;

	/**
	 * Stores the host, creates VoxPreferences, and checks both listener interfaces. A host missing
	 * either one gets a ClassCastException naming the activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		SahLog.info("SahContactProfileFragm", "onAttach");
		this.hostActivity = (FragmentActivity) activity;
		voxPreferences = new VoxPreferences(hostActivity);
		try {
			callback = (SahContactProfileFragmentCallback) activity;
			// listener for phone number
			phoneRequestListener = (OnSahEditPhoneNumberFragmentRequest) activity;
		} catch (ClassCastException ex) {
			throw new ClassCastException(activity.toString() + " must implement missing listener");
		}
		super.onAttach(activity);
	}

	/**
	 * Reads every argument, turns a passed number into pending entries, caches the section labels,
	 * then starts the load. getArguments() must not be null, because its values are read without a
	 * check.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		SahLog.info("SahContactProfileFragm", "onActivityCreated");
		boldTypeface = Typeface.createFromAsset(hostActivity.getAssets(), "Roboto-Bold.ttf");
		boldSpan = new CustomTypefaceSpan("Roboto", boldTypeface);
		lightTypeface = Typeface.createFromAsset(hostActivity.getAssets(), "Roboto-Light.ttf");
		lightSpan = new CustomTypefaceSpan("Roboto", lightTypeface);

		Bundle extras = getArguments();
		SahUtils.logBundle(extras);

		// A forced view mode from the application overrides any requested opening mode with 0.
		if (CordlessApplication.getInstance().isForcedViewMode()) {
			openingMode = 0;
		} else {
			openingMode = extras.getInt("eu.jalvirix.cordless.EXTRA_OPENING_MODE", 0);
		}
		// -1 means absent for both ids. At least one of them should be set for MergedContact to
		// describe a contact.
		smartphoneContactId = extras.getLong("eu.jalvirix.cordless.EXTRA_SMARTPHONE_CONTACT_ID", -1L);
		voxContactId = extras.getInt("eu.jalvirix.cordless.EXTRA_VOX_CONTACT_ID", -1);
		// No default is given, so a missing list type reads as 0.
		listType = extras.getInt("eu.jalvirix.cordless.EXTRA_LIST_TYPE");
		extraNumber = extras.getString("eu.jalvirix.cordless.EXTRA_NUMBER", null);
		previousFragment = extras.getInt("eu.jalvirix.cordless.EXTRA_PREVIOUS_FRAGMENT", -1);
		callLogNumber = extras.getString("eu.jalvirix.cordless.EXTRA_CALL_LOG_NUMBER", null);
		isMerged = extras.getBoolean("eu.jalvirix.cordless.EXTRA_IS_MERGED", false);
		addToVox = extras.getBoolean("eu.jalvirix.cordless.EXTRA_ADD_TO_VOX", false);
		addToPhone = extras.getBoolean("eu.jalvirix.cordless.EXTRA_ADD_TO_PHONE", false);
		openedFromSearch = extras.getBoolean("eu.jalvirix.cordless.EXTRA_CONTACT_OPENED_FROM_SEARCH",
				false);

		/*
		 * If a number was passed, save it and create either a Phone or VoxPhone
		 * object depending on the lists the contact belongs to (or only the Vox
		 * object if not in the phone book)
		 */
		if (extraNumber != null && !numberHandled) {
			SahLog.debug("SahContactProfileFragm", "number coming from call log = " + extraNumber);
			// Example for a merged contact opened with addToVox and addToPhone both true: the
			// number becomes both a VoxPhone and a Phone. For a contact that is not merged,
			// isVoxOnly() picks exactly one of the two.
			if (isMerged) {
				if (addToVox) {
					voxPhoneToAdd = createVoxByNumber(extraNumber);
				}
				if (addToPhone) {
					phoneToAdd = createPhoneByNumber(extraNumber);
				}
			} else {
				if (isVoxOnly()) {
					voxPhoneToAdd = createVoxByNumber(extraNumber);
				} else {
					phoneToAdd = createPhoneByNumber(extraNumber);
				}
			}
			// numberHandled stops a second conversion in this instance. editAfterLoading makes the
			// first fillUiWithData() switch straight into edit mode so the new number can be
			// saved.
			numberHandled = true;
			editAfterLoading = true;
		}

		// These localized labels are also the keys of sectionItems and the entries of
		// sectionHeaders. They must be set before loading starts, because the populate methods and
		// adapter comparisons use them.
		companySectionLabel = hostActivity.getString(R.string.phone_section_company_label);
		voxSectionLabel = hostActivity.getString(R.string.phone_section_vox_station_label);
		phoneSectionLabel = hostActivity.getString(R.string.phone_section_phone_label);

		// Runs after the ids and labels are set, since the load it starts reads both.
		initWithOpeningMode();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SahLog.info("SahContactProfileFragm", "onCreate");
		// Clears numberHandled before the arguments are read in onActivityCreated().
		cleanStaticVars();

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		SahLog.info("SahContactProfileFragm", "onResume");
		// Logs the shared SahUtils lists on every resume.
		dumpLists();
		super.onResume();
	}

	@Override
	public void onPause() {
		SahLog.info("SahContactProfileFragm", "onPause");

		// Unbinds only when the activity is finishing. Any exception from the unbind is dropped
		// here; onDestroy() may attempt it again while serviceBound is still true.
		if (true == hostActivity.isFinishing()) {
			SahLog.debug("SahContactProfileFragm", "unbinding service");
			try {
				if (sipConnection != null) {
					hostActivity.unbindService(sipConnection);
				}
			} catch (Exception e) {
			}
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		SahLog.info("SahContactProfileFragm", "onDestroy");
		// Clears the shared phone and station lists and the names so the next profile starts from
		// the contact sources. SahUtils.companyNames is not cleared here.
		numberHandled = false;
		// Clean lists
		SahUtils.phoneNumbers = null;
		SahUtils.voxNumbers = null;
		lastFirstName[0] = "";
		lastFirstName[1] = "";
		try {
			if (serviceBound) {
				hostActivity.unbindService(sipConnection);
				serviceBound = false;
			}
		} catch (Exception e) {
			SahLog.infoWithException("SahContactProfileFragm", "Service already unbinded or: " + e.getMessage(), e);
		}
		// Tells the host last, after the shared state and the service binding are released.
		callback.onProfileDestroyed();
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		SahLog.info("SahContactProfileFragm", "onCreateView");
		// Inflates the layout, caches the drawables and strings used for the add-photo button,
		// then wires views, listeners and saved state in that order.
		View view = inflater.inflate(R.layout.sah_contact_profile_fragment, container, false);
		newContactCircle = hostActivity.getResources().getDrawable(R.drawable.sah_new_contact_circle);
		addPhotoLabel = hostActivity.getResources().getString(R.string.phone_section_add_photo_label);

		rootView = view;
		getViewsReferences(view);
		setClickListeners();
		// Runs after the views are found, so restored names and the edit flag are ready for the
		// first fillUiWithData().
		restoreState(savedInstanceState);
		super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}

	@Override
	public synchronized void run() {
		SahLog.debug("SahContactProfileFragm", "-------------------- RUN ----------------------");
		// Each load runs on a fresh thread, so preparing a Looper here is only done once per
		// thread.
		Looper.prepare();
		if (MODE_VIEW == loadMode) {
			// The MergedContact is built off the UI thread. Section population is posted to the UI
			// thread because it touches the adapter and list view.
			mergedContact = new MergedContact(hostActivity, dbAdapter, smartphoneContactId,
					voxContactId);
			contactType = mergedContact.getContactType();
			hostActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					populateContactNumbersLists(hostActivity);
				}
			});

			// Sent after the population post. Both go to the main thread's queue in order, so the
			// sections exist before MSG_LOADED fills the header.
			handler.sendEmptyMessage(MSG_LOADED);
		} else if (MODE_EDIT == loadMode) {
		}
	}

	public boolean getCurrentFavoriteState() {
		return currentFavorite;
	}

	public boolean getOriginalFavoriteState() {
		return originalFavorite;
	}

	public boolean getFavState() {
		return currentFavorite;

	}

	public int getVoxId() {
		return voxContactId;
	}

	/**
	 * Data-row ids of the contact's existing phone rows. storeNumbersToDelete() collects them and
	 * deleteDuplicateNumbers() removes them, so re-inserted numbers replace the old rows.
	 */
	private List<Integer> rowIdsToDelete = new ArrayList<Integer>();

	/**
	 * Finds the first Photo data row of the raw contact. It updates that row in place when found,
	 * and otherwise inserts a new one. The row is marked super-primary in both cases. Example: raw
	 * contact 42 with photo row 7 updates row 7; raw contact 42 with no photo row inserts a new
	 * row.
	 */
	public static void setContactPhoto(ContentResolver resolver, byte[] photo, long rawContactId) {
		SahLog.debug("SahContactProfileFragm", "setContactPhoto");
		ContentValues values = new ContentValues();
		int photoRow = -1;
		String where = ContactsContract.Data.RAW_CONTACT_ID + " = " + rawContactId + " AND "
				+ ContactsContract.Data.MIMETYPE + "=='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";
		Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, null, where, null, null);
		if (cursor != null) {
			int idIdx = cursor.getColumnIndexOrThrow(ContactsContract.Data._ID);
			if (cursor.moveToFirst()) {
				photoRow = cursor.getInt(idIdx);
			}
			cursor.close();
		}
		values.put(ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID, rawContactId);
		values.put(ContactsContract.Data.IS_SUPER_PRIMARY, 1);
		values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, photo);
		values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
		// photoRow stays -1 when the cursor is null or empty, which selects the insert path.
		if (photoRow >= 0) {
			resolver.update(ContactsContract.Data.CONTENT_URI, values, ContactsContract.Data._ID + " = " + photoRow, null);
		} else {
			resolver.insert(ContactsContract.Data.CONTENT_URI, values);
		}
	}

	/**
	 * Finds the first Photo data row of the raw contact and deletes it by id. The static
	 * photoDeleted flag is reset whether or not a row was found.
	 */
	public static void deleteContactPhoto(ContentResolver resolver, long rawContactId) {
		SahLog.debug("SahContactProfileFragm", "deletePhoto");
		int photoRow = -1;
		String where = ContactsContract.Data.RAW_CONTACT_ID + " = " + rawContactId + " AND "
				+ ContactsContract.Data.MIMETYPE + "=='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";

		Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, null, where, null, null);
		if (cursor != null) {
			int idIdx = cursor.getColumnIndexOrThrow(ContactsContract.Data._ID);
			if (cursor.moveToFirst()) {
				photoRow = cursor.getInt(idIdx);
			}
			cursor.close();
			where = ContactsContract.Data._ID + " = " + photoRow;
			resolver.delete(ContactsContract.Data.CONTENT_URI, where, null);
		}
		photoDeleted = false;
	}

	/**
	 * Restores the edit flag, the names and any passed number saved by onSaveInstanceState(). nameKey holds index 0
	 * and surnameKey holds index 1.
	 */
	private void restoreState(Bundle savedState) {
		if (savedState != null) {
			editMode = savedState.getBoolean(editModeKey);
			lastFirstName[0] = savedState.getString(nameKey);
			lastFirstName[1] = savedState.getString(surnameKey);
			// The keys pair up with onSaveInstanceState(): "ORIGINAL_NAME" carries the last name
			// and "ORIGINAL_SURNAME" the first name.
			originalLastName = savedState.getString("ORIGINAL_NAME");
			originalFirstName = savedState.getString("ORIGINAL_SURNAME");
			// The passed number survives recreation only if it was saved.
			extraNumber = savedState.getString("eu.jalvirix.cordless.EXTRA_NUMBER", null);
		}
	}

	@Override
	public void onClick(View v) {
		// Rows carry their group position, child position and section key as view tags, set by the
		// adapter. The positions are copied into SahUtils so updatePhoneNumber() knows which row
		// the editor's result belongs to.
		SahLog.debug("SahContactProfileFragm", "onClick");
		switch (v.getId()) {
		// Removes the child marked through edit_image. Comparing counts before and after detects
		// whether removeChild() actually removed anything, because it can refuse with a toast or
		// skip non-station sections.
		case R.id.confirm_remove_layout:
			SahLog.debug("SahContactProfileFragm", "click su remove");
			dumpVoxPhoneList();

			int startChildCount = numberAdapter.getChildrenCount(SahUtils.selectedGroupPos);
			SahLog.debug("SahContactProfileFragm", "startChildCount =" + startChildCount);

			numberAdapter.removeChild(SahUtils.selectedGroupPos, numberAdapter.getMarkedChild());

			int endChildCount = numberAdapter.getChildrenCount(SahUtils.selectedGroupPos);
			SahLog.debug("SahContactProfileFragm", "endChildCount =" + endChildCount);

			dumpVoxPhoneList();
			if (startChildCount != endChildCount) {
				SahLog.debug("SahContactProfileFragm", "child removed");
				setVoxContactNumbersListModified(true);

			}
			// An emptied station section gets a placeholder VoxPhone with an empty number.
			// getChildView() draws that as an "add number" row in edit mode. Example: a station
			// section of one number with one phone number left passes removeChild()'s check, drops
			// to zero entries, and receives the placeholder.
			if (endChildCount == 0) {
				VoxPhone voxDefault = new VoxPhone();
				voxDefault.setPhoneNumber("");
				List<VoxPhone> defaultList = new ArrayList<VoxPhone>();
				defaultList.add(voxDefault);
				sectionItems.put(voxSectionLabel, (List) defaultList);
				SahUtils.voxNumbers = new ArrayList<Object>(defaultList);
			}
			numberAdapter.resetMarkedChild();
			numberAdapter.notifyDataSetChanged();

			break;
		// The "add number" row. It opens the editor with an empty number and the fifth flag true.
		// The sixth flag is true only when the row is tagged with the company label.
		case R.id.new_contact_phone_layout:
			SahUtils.selectedGroupPos = (Integer) v.getTag(R.string.group_pos);
			if (v.getTag(R.string.key) != null
					&& ((String) v.getTag(R.string.key)).compareTo(companySectionLabel) == 0) {
				SahLog.debug("SahContactProfileFragm", "clikkato su company");
				phoneRequestListener.onPhoneNumberRequest("SahContactProfileFragm",
						smartphoneContactId, voxContactId, "", true, true, false, -1, -1);
			} else {
				phoneRequestListener.onPhoneNumberRequest("SahContactProfileFragm",
						smartphoneContactId, voxContactId, "", true, false, false, -1, -1);
			}

			// Keeps the typed names in the shared array while the editor is on screen, so
			// fillUiWithData() can restore them.
			storeFirstLastName();
			break;
		// An existing row. Company rows open the editor only in edit mode and otherwise do
		// nothing.
		case R.id.item_layout:

			SahUtils.selectedGroupPos = (Integer) v.getTag(R.string.group_pos);
			SahUtils.selectedChildPos = (Integer) v.getTag(R.string.child_pos);

			if (v.getTag(R.string.key) != null
					&& ((String) v.getTag(R.string.key)).compareTo(companySectionLabel) == 0) {
				SahLog.debug("SahContactProfileFragm", "clikkato su company");
				if (true == isEditMode()) {
					String number = (String) ((SaHTextView) v.findViewById(R.id.number)).getText();
					phoneRequestListener.onPhoneNumberRequest("SahContactProfileFragm",
							smartphoneContactId, voxContactId, number, false, true, false, -1, -1);
					storeFirstLastName();
				}

				break;
			}
			String number = (String) ((SaHTextView) v.findViewById(R.id.number)).getText();
			// Spaces and dashes are stripped before editing or calling. Example: "+39 333-12 34"
			// becomes "+393331234".
			number = number.replace(" ", "");
			number = number.replace("-", "");
			SahLog.debug("SahContactProfileFragm", "click su numero : " + number);

			if (true == isEditMode()) {
				// The editor receives the number's type and its source: 1 for a Phone row, 0 for a
				// VoxPhone row, and -1 for both when the child is neither or lookup fails.
				int numberType = -1;
				int phoneSrc = -1;
				try {
					Object phone = numberAdapter.getChild(SahUtils.selectedGroupPos, SahUtils.selectedChildPos);
					if (phone != null) {
						if (phone instanceof Phone) {
							numberType = ((Phone) phone).getPhoneType();
							phoneSrc = 1;
						} else if (phone instanceof VoxPhone) {
							numberType = ((VoxPhone) phone).getPhoneType();
							phoneSrc = 0;
						}
						SahLog.debug("SahContactProfileFragm", "click su phone type : " + numberType);
					}
				} catch (NullPointerException ex) {
					ex.printStackTrace();
				}
				phoneRequestListener.onPhoneNumberRequest("SahContactProfileFragm",
						smartphoneContactId, voxContactId, number, false, false, false, phoneSrc,
						numberType);
				storeFirstLastName();
				break;
			}

			// Opening mode 1 never places a call from a row.
			if (openingMode != 1) {

				if (CordlessApplication.getInstance().isCallCheckEnabled()
						|| CordlessApplication.getInstance().isCallCheckRequired()) {

					// With the call check active, numbers containing "+3" or starting with "3"
					// open dialog type 8 with the number and a "first last" name. Example:
					// "3331234" opens the dialog, while "0612345" calls directly.
					if (number.contains("+3") == true || number.startsWith("3") == true) {
						String name = "";
						String displayName = "";
						name = getLastFirstName()[0];
						displayName = getLastFirstName()[1] + " " + name;
						if (displayName == null || displayName.isEmpty()) {
							displayName = number;
						}
						SahGenericFragmentDialogSwipe.newInstance(8,
								number, displayName).show(hostActivity.getSupportFragmentManager(), "TAG");
					} else {
						SahLog.debug("SahContactProfileFragm", " num = " + number);
						callback.onCallNumber(number, firstNameView.getText() + " " + lastNameView.getText());
					}

				} else {
					// Without the call check, the new-call flag is cleared before the host places
					// the call.
					CordlessApplication.getInstance().setIsAddingNewCall(false);
					callback.onCallNumber(number, firstNameView.getText() + " " + lastNameView.getText());
				}
			}
			break;
		// Marks the row for removal. After the redraw, fillVoxRow() swaps the edit control for
		// confirm_remove_layout on that row.
		case R.id.edit_image:
			SahLog.debug("SahContactProfileFragm", "click su delete");
			try {
				SahUtils.selectedGroupPos = (Integer) v.getTag(R.string.group_pos);
				SahUtils.selectedChildPos = (Integer) v.getTag(R.string.child_pos);
				numberAdapter.markChildToRemove(SahUtils.selectedGroupPos, SahUtils.selectedChildPos);
				numberAdapter.notifyDataSetChanged();

			} catch (NullPointerException e) {
				SahLog.debug("SahContactProfileFragm", "exception : " + SahUtils.exceptionToString(e));
			}
			break;
		case R.id.delete_contact:
			// Deleting the whole contact is offered only in edit mode. The result comes back
			// through onCustomDialogButtonClicked().
			if (true == isEditMode()) {
				SahLog.debug("SahContactProfileFragm", "click su delete full contact");
				// Dialog 902 reports back to onCustomDialogButtonClicked with request id 1.
				SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_3_BTN,
						1, "SahContactProfileFragm", null,
						R.string.app_name, R.string.phone_section_delete_contact_alert_message,
						R.string.ok, R.string.cancel, 0).show(hostActivity.getSupportFragmentManager(),
						"delete_phone_contact");
			}
			break;

		case R.id.add_favourite_layout:
		case R.id.remove_favourite_layout:
			// For a contact with a phone entry, the change is written to the db at once and
			// becomes the new original, so the save path does not write it again. For a
			// station-only contact the toggle stays pending until isVoxContactFavoriteAndLoaded()
			// or saveVoxContact() acts on it.
			currentFavorite = !currentFavorite;
			showFavoriteButton(currentFavorite);
			if (currentFavorite != originalFavorite) {
				if (smartphoneContactId != -1L) {
					if (true == currentFavorite) {
						// add to db
						dbAdapter.addFavorite(smartphoneContactId);
					} else {
						// remove from db
						dbAdapter.removeFavorite(smartphoneContactId);
					}
					originalFavorite = currentFavorite;
					if (callback != null) {
						callback.onFavoritesChanged();
					}
				} else if (voxContactId == -1) {
					SahLog.debug("SahContactProfileFragm", "unknown contact");
				}
			}
			break;

		default:

			// Any other view must carry its number under the PHONE_NUMBER tag. In edit mode it
			// opens the editor; in view mode only opening mode 2 places a call.
			if (true == isEditMode()) {
				phoneRequestListener.onPhoneNumberRequest("SahContactProfileFragm",
						smartphoneContactId, voxContactId,
						(String) v.getTag(R.id.PHONE_NUMBER), false, false, false,
						-1, -1);
				storeFirstLastName();
				return;
			}

			switch (openingMode) {
			case 2:
				String number2 = (String) v.getTag(R.id.PHONE_NUMBER);

				callback.onCallNumber(number2, firstNameView.getText() + " " + lastNameView.getText());
				break;

			default:
				break;
			}
			break;
		}
	}

	/**
	 * Resets only numberHandled, which is an instance field.
	 */
	private void cleanStaticVars() {
		SahLog.debug("SahContactProfileFragm", "cleanStaticVars");
		numberHandled = false;
	}

	private void dumpVoxPhoneList() {
		SahLog.debug("SahContactProfileFragm", "dumpVoxPhoneList");
		// Logging only. Every entry is cast to VoxPhone, so another element type there would throw
		// ClassCastException.
		if (SahUtils.voxNumbers != null) {
			if (SahUtils.voxNumbers.size() > 0) {
				for (int i = 0; i < SahUtils.voxNumbers.size(); i++) {
					VoxPhone phone = (VoxPhone) SahUtils.voxNumbers.get(i);
					SahLog.debug(
							"SahContactProfileFragm",
							"vox number list element[" + i + "]="
									+ phone.getPhoneNumber());
				}
			} else {
				SahLog.debug("SahContactProfileFragm", "vox number list empty");
			}
		} else {
			SahLog.debug("SahContactProfileFragm", "vox number list null");
		}
	}

	private void dumpPhoneList() {
		// Logging only. Every entry is cast to Phone.
		if (SahUtils.phoneNumbers != null) {
			if (SahUtils.phoneNumbers.size() > 0) {
				for (int i = 0; i < SahUtils.phoneNumbers.size(); i++) {
					Phone phone = (Phone) SahUtils.phoneNumbers.get(i);
					SahLog.debug("SahContactProfileFragm", "Phone number list element[" + i + "]="
							+ phone.getPhoneNumber());
				}
			} else {
				SahLog.debug("SahContactProfileFragm", "Phone number list empty");
			}
		} else {
			SahLog.debug("SahContactProfileFragm", "Phone number list null");
		}
	}

	private void dumpCompanyList() {
		if (SahUtils.companyNames != null) {
			if (SahUtils.companyNames.size() > 0) {
				for (int i = 0; i < SahUtils.companyNames.size(); i++) {
					String company = (String) SahUtils.companyNames.get(i);
					SahLog.debug("SahContactProfileFragm", "company list element[" + i + "]=" + company);
				}
			} else {
				SahLog.debug("SahContactProfileFragm", "company  list empty");
			}
		} else {
			SahLog.debug("SahContactProfileFragm", "company  list null");
		}

	}

	/**
	 * Logs all three shared lists, in the order station, phone, company.
	 */
	private void dumpLists() {
		SahLog.info("SahContactProfileFragm",
				"------------ start dumpLists ------------");
		dumpVoxPhoneList();
		dumpPhoneList();
		dumpCompanyList();
		SahLog.info("SahContactProfileFragm",
				"------------ end dumpLists ------------");
	}

	/**
	 * Copies the edit fields into the shared name array as {last, first}. Example: last "Rossi"
	 * and first "Anna" store {"Rossi", "Anna"}. If the edit views are missing, the exception is
	 * logged and empty strings are stored.
	 */
	private void storeFirstLastName() {
		String lastName = "";
		String firstName = "";
		try {
			lastName = lastNameEdit.getText().toString();
			firstName = firstNameEdit.getText().toString();
		} catch (NullPointerException e) {
			SahLog.debug("SahContactProfileFragm", "storeFirstLastName exception e " + SahUtils.exceptionToString(e));
		}
		SahLog.debug("SahContactProfileFragm", "storeFirstLastName = " + lastName + " " + firstName);
		setLastFirstName(new String[] { lastName, firstName });
	}

	/*
	 * In edit mode shows the name edit fields and, for non vox-only contacts,
	 * the photo or the add photo button; in view mode fills name and photo or
	 * initials according to the contact type. Finally, manages also photo
	 * visibility and alignment
	 */
	public void fillUiWithData() {
		SahLog.debug("SahContactProfileFragm", "fillUiWithData");
		if (isEditMode()) {

			// A vox-only contact has no address-book photo, so only the name fields are shown. The
			// details block is left-aligned as in the other edit branch.
			if (isVoxOnly()) {
				SahLog.debug("SahContactProfileFragm", "fillUiWithData EDIT MODE TRUE VOX ONLY");

				LayoutParams lParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT);
				lParam.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				((LinearLayout) rootView.findViewById(R.id.contact_details_layout))
						.setLayoutParams(lParam);

				firstNameEdit.setText(getLastFirstName()[1]);
				lastNameEdit.setText(getLastFirstName()[0]);
				firstNameView.setVisibility(View.GONE);
				lastNameView.setVisibility(View.GONE);

				((LinearLayout) rootView.findViewById(R.id.contact_profile_edit_name_layout))
						.setVisibility(View.VISIBLE);
			} else {
				SahLog.debug("SahContactProfileFragm", "fillUiWithData EDIT MODE TRUE SMART or MERGED");
				LayoutParams lParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT);
				lParam.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				((LinearLayout) rootView.findViewById(R.id.contact_details_layout))
						.setLayoutParams(lParam);
				firstNameEdit.setText(getLastFirstName()[1]);
				lastNameEdit.setText(getLastFirstName()[0]);
				firstNameView.setVisibility(View.GONE);
				lastNameView.setVisibility(View.GONE);

				Bitmap photo = null;
				// Shows the stored address-book photo, if there is one. A freshly picked photo is
				// drawn over it afterwards by the handler.
				Contact smartphoneContact = mergedContact.getSmartphoneContact();
				if (smartphoneContact != null && hostActivity != null) {
					photo = smartphoneContact.getPhoto(hostActivity, null);
				}
				if (photo != null) {
					SahLog.debug("SahContactProfileFragm", "fillUiWithData: there is image: enable edit");
					photoView.setVisibility(View.VISIBLE);
					initialsView.setVisibility(View.GONE);
					photoView.setImageBitmap(Util.toCircle(photo));
					((TextView) rootView.findViewById(R.id.edit_photo_txt))
							.setVisibility(View.VISIBLE);
				} else {
					SahLog.debug("SahContactProfileFragm",
							"fillUiWithData: there is NO image: enable adding");
					((TextView) rootView.findViewById(R.id.edit_photo_txt))
							.setVisibility(View.GONE);
					showAddPhotoButton();
					initialsView.setVisibility(View.GONE);
					photoView.setVisibility(View.GONE);
				}
				((LinearLayout) rootView.findViewById(R.id.contact_profile_edit_name_layout))
						.setVisibility(View.VISIBLE);
			}
			SahLog.debug("SahContactProfileFragm", "fillUiWithData edit first name = ("
					+ getLastFirstName()[1] + ")  edit last name = (" + getLastFirstName()[0]
					+ ")");

		} else {
			SahLog.debug("SahContactProfileFragm", "fillUiWithData EDIT MODE FALSE");
			// View mode first hides and clears the photo, then re-shows the photo and initials
			// views before picking one below.
			cleanPhoto();
			((LinearLayout) rootView.findViewById(R.id.contact_profile_edit_name_layout))
					.setVisibility(View.GONE);
			addPhotoView.setVisibility(View.GONE);
			((TextView) rootView.findViewById(R.id.edit_photo_txt)).setVisibility(View.GONE);
			firstNameView.setVisibility(View.VISIBLE);
			lastNameView.setVisibility(View.VISIBLE);

			photoView.setVisibility(View.VISIBLE);
			initialsView.setVisibility(View.VISIBLE);
			LayoutParams lParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);
			lParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			((LinearLayout) rootView.findViewById(R.id.contact_details_layout))
					.setLayoutParams(lParam);

			// Contact type 1 takes the name and initials from the first station contact and hides
			// the photo. Types 0 and 2 use the phone contact. Either way the names are written
			// back to the shared array, so a later switch to edit mode starts from what is shown.
			if (contactType != 0 && 2 != contactType) {
				SahLog.debug("SahContactProfileFragm", "fillUiWithData: merged contact");
				if (mergedContact.getVoxContactsList() != null
						&& mergedContact.getVoxContactsList().size() > 0) {
					VoxContact vContact = mergedContact.getVoxContactsList().get(0);
					photoView.setVisibility(View.GONE);

					initialsView.setText(Util.buildInitialsSpannable(hostActivity, boldSpan,
							lightSpan, vContact.getLastFirstNameArray(), true));
					setLastFirstName(new String[] { vContact.getContactLastName(),
							vContact.getContactFirstName() });

				} else {
					SahLog.debug("SahContactProfileFragm", "fillUiWithData LIST NULL OR EMPTY");
				}
			} else {
				// phone only contact: fill name and photo (if present)
				Contact sContact = mergedContact.getSmartphoneContact();
				// Types 0 and 2 require a smartphone contact in mergedContact, since it is used
				// here without a null check.
				Bitmap photo = sContact.getPhoto(hostActivity, null);
				setLastFirstName(sContact.getLastFirstNameArray());
				if (photo != null) {
					photoView.setVisibility(View.VISIBLE);
					initialsView.setVisibility(View.GONE);
					photoView.setImageBitmap(Util.toCircle(photo));
				} else {
					photoView.setVisibility(View.GONE);
					initialsView.setVisibility(View.VISIBLE);
					initialsView.setText(Util.buildInitialsSpannable(hostActivity, boldSpan,
							lightSpan, lastFirstName, true));
				}
			}
			// The shared array is drawn after both branches, so the views show whichever names the
			// branch stored.
			firstNameView.setText(getLastFirstName()[1]);
			lastNameView.setText(getLastFirstName()[0]);

		}

		// The flag is cleared before recursing, so only one extra pass runs in edit mode. That
		// pass also starts a new load without clearing the shared lists.
		if (editAfterLoading) {
			editAfterLoading = false;
			enterEditMode(false);
			fillUiWithData();
		}
	}

	/**
	 * Lets the host request that the next fillUiWithData() switch into edit mode.
	 */
	public void setEditModeAfterLoadingDetails(boolean edit) {
		editAfterLoading = edit;
	}

	/**
	 * Sets the edit flag and the matching loadMode without starting a load. With launchLoadDetail
	 * true it nulls all three shared lists, so the populate methods rebuild the sections from the
	 * contact instead of reusing edited copies.
	 */
	public void setEditModeAndResetVars(boolean mode, boolean launchLoadDetail) {

		SahLog.debug("SahContactProfileFragm", "setEditModeAndResetVars = " + String.valueOf(mode));
		editMode = mode;
		if (true == mode) {
			loadMode = MODE_EDIT;
		} else {
			loadMode = MODE_VIEW;
		}
		if (launchLoadDetail) {
			SahUtils.phoneNumbers = null;
			SahUtils.voxNumbers = null;
			SahUtils.companyNames = null;
		}
	}

	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * Opens the photo dialog with type 2, distinct from the add-photo button's type 1.
	 */
	public void onPhotoClick() {
		SahLog.debug("SahContactProfileFragm", "onPhotoClick");
		SahListNewContactFragmentDialogSwipe.newInstance(2).show(
				getFragmentManager(), "TAG");
	}

	/**
	 * Only marks the photo for deletion. The provider row is removed by modifySmartPhoneContact()
	 * on the next save.
	 */
	public void deletePhoto() {
		SahLog.debug("SahContactProfileFragm", "deletePhoto");
		photoDeleted = true;
		((TextView) rootView.findViewById(R.id.edit_photo_txt)).setVisibility(View.GONE);
		showAddPhotoButton();
		cleanPhoto();
	}

	/**
	 * Also drops the picked uri and the pending bitmap, so the handler will not redraw the photo
	 * and a save will not store it.
	 */
	public void cleanPhoto() {
		SahLog.debug("SahContactProfileFragm", "cleanPhoto");
		initialsView.setVisibility(View.GONE);
		photoView.setVisibility(View.GONE);
		photoView.setImageBitmap(null);
		imageUri = null;
		pendingPhoto = null;
	}

	private void initWithOpeningMode() {
		SahLog.debug("SahContactProfileFragm", "-----------------initWithOpeningMode------------------");

		// The db adapter and VoxClient are taken before the load starts, because the loader thread
		// uses the db adapter.
		dbAdapter = SahDBAdapter.getInstance(hostActivity);
		voxClient = VoxClient.getInstance();

		try {
			// Only opening mode 0 binds the service. serviceBound is set before binding so onDestroy()
			// attempts the unbind.
			if (openingMode == 0) {
				serviceBound = true;
				hostActivity.bindService(new Intent(hostActivity, eu.jalvirix.cordless.service.SahSipService.class), sipConnection,
						Context.BIND_AUTO_CREATE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			SahLog.error("SahContactProfileFragm", e.getMessage());
		}

		loadContactDetails();

	}

	/**
	 * Every call starts a new thread running run(); the synchronized run() keeps them from
	 * overlapping. loadMode is forced to view even when enterEditMode() calls this, because edit
	 * rendering follows editMode, not loadMode.
	 */
	public void loadContactDetails() {
		SahLog.debug("SahContactProfileFragm", "-----------------loadContactDetails------------------");
		loadMode = MODE_VIEW;
		new Thread(this).start();
	}

	/**
	 * Clears the photo-deletion flag, edit flags and section maps before reloading, so the
	 * sections rebuild from scratch. The shared SahUtils lists are left as they are, so any
	 * non-empty ones are reused by the populate methods. Finally the action bar is refreshed for
	 * view mode.
	 */
	private void resetEditMode() {
		SahLog.debug("SahContactProfileFragm", "resetEditMode");
		numberHandled = false;
		photoDeleted = false;
		editMode = false;
		loadMode = MODE_VIEW;
		emptyNumberSection();
		loadContactDetails();
		setSmartNumbersListModified(false);
		setVoxContactNumbersListModified(false);
		requestActionBarFull();
	}

	/**
	 * The title follows editMode, so the action bar must be refreshed after the mode changes.
	 */
	@Override
	public String getTitle() {
		String title = "";
		if (isEditMode()) {
			title = getString(R.string.phone_section_modify_profile_label);
		} else {
			title = getString(R.string.phone_section_profile_label);
		}
		return title;
	}

	public void updatePhoneNumber(Tuple4<String, Integer, Boolean, Integer> data) {
		// Applies the editor's result to the selected row: a holds the number, c chooses between
		// adding to the group and updating the selected child, and d is the phone type. A null or
		// empty number is ignored.
		if (data.a != null && (!data.a.isEmpty())) {
			SahLog.debug("SahContactProfileFragm", "updateItem val=" + data.a + " group = "
					+ SahUtils.selectedGroupPos + " child = " + SahUtils.selectedChildPos);
			if (data.c) {
				numberAdapter.addNumberToGroup(SahUtils.selectedGroupPos, data.d, data.a);
			} else {
				numberAdapter
						.updateChildNumber(SahUtils.selectedGroupPos, SahUtils.selectedChildPos, data.d, data.a);
			}
			// Each flag is set whenever its shared list is non-empty, not only when that section
			// was edited. Example: editing a station number while SahUtils.phoneNumbers still
			// holds entries sets both flags.
			if (SahUtils.voxNumbers != null) {
				if (SahUtils.voxNumbers.size() > 0) {
					setVoxContactNumbersListModified(true);
					SahLog.debug("SahContactProfileFragm", "vox number modified");
				}
			}
			if (SahUtils.phoneNumbers != null) {
				if (SahUtils.phoneNumbers.size() > 0) {
					setSmartNumbersListModified(true);
					SahLog.debug("SahContactProfileFragm", "smart number modified");
				}
			}
			numberAdapter.notifyDataSetChanged();

		} else {
			SahLog.debug("SahContactProfileFragm", "updateItem number null or empty. discharge");
		}
	}

	public void refreshPhoneNumbers() {
		numberAdapter.notifyDataSetChanged();
	}

	// ---||--- STATIC UI ---||---
	private void getViewsReferences(View view) {
		SahLog.info("SahContactProfileFragm", "getViewsReferences");
		photoView = (ImageView) view.findViewById(R.id.contact_profile_image);
		initialsView = (SaHTextView) view.findViewById(R.id.contact_profile_initials);
		firstNameView = (SaHTextView) view.findViewById(R.id.contact_profile_first_name);
		lastNameView = (SaHTextView) view.findViewById(R.id.contact_profile_last_name);

		firstNameEdit = (SaHEditText) view.findViewById(R.id.contact_profile_edit_first_name);
		lastNameEdit = (SaHEditText) view.findViewById(R.id.contact_profile_edit_last_name);

		addFavoriteLayout = (LinearLayout) view.findViewById(R.id.add_favourite_layout);
		removeFavoriteLayout = (LinearLayout) view.findViewById(R.id.remove_favourite_layout);
		addPhotoView = (SaHTextView) view.findViewById(R.id.add_photo);
		numberList = (ExpandableListView) view.findViewById(R.id.myexplistview);
		// The footer is inflated against the list and added before any adapter is set in
		// populateContactNumbersLists().
		footerView = LayoutInflater.from(view.getContext()).inflate(R.layout.sah_contact_profile_footer, numberList, false);
		numberList.addFooterView(footerView);

		deleteIcon = getResources().getDrawable(R.drawable.list_delete);
		addPhotoView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Picking a new photo cancels a pending deletion, so the picked photo is stored on
				// save.
				photoDeleted = false;
				contactDialog = SahListNewContactFragmentDialogSwipe.newInstance(1);
				contactDialog.show(getFragmentManager(),
						"TAG");
			}
		});

	}

	/**
	 * Type 1 contacts always start as not favourite. Otherwise the db is queried by the phone
	 * contact id; any failure shows the add button and leaves both favourite fields unchanged.
	 */
	private void initializeFavoriteLayout() {
		SahLog.debug("SahContactProfileFragm", "initializeFavoriteLayout");
		if (1 == mergedContact.getContactType()) {
			showFavoriteButton(false);
			originalFavorite = false;
			currentFavorite = originalFavorite;
		} else {
			try {
				originalFavorite = dbAdapter.isFavorite(mergedContact.getSmartphoneContact()
						.getContactId());
				currentFavorite = originalFavorite;
				showFavoriteButton(originalFavorite);
			} catch (Exception e) {
				showFavoriteButton(false);

			}
		}
	}

	/**
	 * isFavorite true shows the remove layout; false shows the add layout.
	 */
	private void showFavoriteButton(boolean isFavorite) {
		addFavoriteLayout.setVisibility(isFavorite ? View.GONE : View.VISIBLE);
		removeFavoriteLayout.setVisibility(isFavorite ? View.VISIBLE : View.GONE);
	}

	/**
	 * Only the favourite layouts and the footer are wired here. Row views get their listener from
	 * the adapter.
	 */
	private void setClickListeners() {
		addFavoriteLayout.setOnClickListener(this);
		removeFavoriteLayout.setOnClickListener(this);
		if (footerView != null) {
			footerView.setOnClickListener(this);
		}
	}

	private Drawable deleteIcon;


	/**
	 * Type 1 builds only the station section. Type 2 builds station, then phone, then company.
	 * Type 0 builds phone, then company. Headers are added in this call order, which fixes the
	 * group positions: for type 2 with numbers in both sections, station is group 0, phone group 1
	 * and company group 2.
	 */
	private void populateContactNumbersLists(Context context) {
		SahLog.debug("SahContactProfileFragm",
				"---------- populateContactNumbersLists ----------------");
		if (contactType != 0 && 2 != contactType) {
			populateStationNumbersList(context);
		} else {
			if (2 == contactType) {
				populateStationNumbersList(context);
			}
			populatePhoneNumbersList();
			populateCompany();
		}
		// The adapter wraps the same header list and section map objects, so later changes to them
		// show after notifyDataSetChanged().
		numberAdapter = new NumberListAdapter(hostActivity, sectionHeaders, sectionItems, this);
		numberList.setAdapter(numberAdapter);
		// deleteContact removes only a phone book entry, so a station-only contact has no delete.
		footerView.setVisibility(contactType != 0 && 2 != contactType ? View.GONE : View.VISIBLE);

		// The pending passed number is appended only now, because addNumberToSection() lives on
		// the adapter. Nulling the pending object afterwards keeps a later reload from adding it
		// again.
		if (voxPhoneToAdd != null) {
			addExtraNumberToVox();
			setVoxContactNumbersListModified(true);
			voxPhoneToAdd = null;
		}

		if (phoneToAdd != null) {
			addExtraNumberToSmartPhone();
			setSmartNumbersListModified(true);
			phoneToAdd = null;
		}

	}

	/**
	 * Adds the extra number to the smartphone section
	 */
	private void addExtraNumberToSmartPhone() {
		SahLog.debug("SahContactProfileFragm", "addExtraNumberToSmartPhone");

		// Going through the adapter also replaces SahUtils.phoneNumbers with a copy of the grown
		// section. The phone section must already be present in sectionItems.
		numberAdapter.addNumberToSection(phoneSectionLabel, phoneToAdd.getPhoneType(),
				phoneToAdd.getPhoneNumber());

	}

	/**
	 * Adds the extra number to the station section
	 */
	private void addExtraNumberToVox() {
		SahLog.debug("SahContactProfileFragm", "addExtraNumberToVox");

		// The station section must already be present in sectionItems. The adapter also replaces
		// SahUtils.voxNumbers with a copy of the grown section.
		numberAdapter.addNumberToSection(voxSectionLabel, voxPhoneToAdd.getPhoneType(),
				voxPhoneToAdd.getPhoneNumber());

	}

	/**
	 * Creates the phone object for the given number
	 * 
	 * @param number
	 * @return
	 */
	private Phone createPhoneByNumber(String number) {
		SahLog.debug("SahContactProfileFragm", "createPhoneByNumber");

		// Creating the object already marks the phone list as modified, so a save re-inserts the
		// numbers even if the user changes nothing else.
		Phone phone = new Phone();
		phone.setPhoneNumber(number);
		// Set the default phone type : 2 = smartphone
		phone.setPhoneType(hostActivity, 2);

		setSmartNumbersListModified(true);

		return phone;
	}

	private VoxPhone createVoxByNumber(String number) {
		SahLog.debug("SahContactProfileFragm", "createVoxByNumber");

		// Creating the object already marks the station list as modified, so saveVoxContact()
		// rebuilds the contact.
		VoxPhone vPhone = new VoxPhone();

		vPhone.setPhoneNumber(number);

		// Set the default phone type : 2 = smartphone
		vPhone.setPhoneType(hostActivity, 2);

		setVoxContactNumbersListModified(true);

		return vPhone;
	}

	/**
	 * The shared list wins when it is non-empty. Otherwise, if the section is still empty, it is
	 * filled from the contact's company, or with an empty-string placeholder. The placeholder is
	 * drawn as an "add" row in edit mode and hidden in view mode.
	 */
	private void populateCompany() {
		SahLog.debug("SahContactProfileFragm", "populateCompany");

		// Read before the branches; the fallback branch requires a smartphone contact.
		Contact sContact = mergedContact.getSmartphoneContact();
		if (SahUtils.companyNames != null && SahUtils.companyNames.size() > 0) {
			sectionItems.put(companySectionLabel, (List) SahUtils.companyNames);
			addHeaderIfNeeded(companySectionLabel);
		} else {

			if (sectionItems.size() <= 0 || sectionItems.get(companySectionLabel) == null
					|| sectionItems.get(companySectionLabel).size() <= 0) {
				if (TextUtils.isEmpty(sContact.getCompanyName()) == false) {
					sectionHeaders.add(companySectionLabel);
					List<Object> comps = new ArrayList<Object>();
					comps.add(sContact.getCompanyName());
					sectionItems.put(companySectionLabel, comps);
				} else {
					sectionHeaders.add(companySectionLabel);
					List<Object> comps = new ArrayList<Object>();
					comps.add(new String(""));
					sectionItems.put(companySectionLabel, comps);
				}
			}
		}

	}

	private void populatePhoneNumbersList() {
		SahLog.debug("SahContactProfileFragm",
				"populatePhoneNumbersList");

		// Three cases: reuse a non-empty shared list, keep a section that is already filled, or
		// flatten the phones of every sub-contact into one list. Example: sub-contacts holding 2
		// and 1 phones give 3 rows.
		if (SahUtils.phoneNumbers != null && SahUtils.phoneNumbers.size() > 0) {
			sectionItems.put(phoneSectionLabel, (List) SahUtils.phoneNumbers);
			addHeaderIfNeeded(phoneSectionLabel);
		} else if (sectionItems.size() > 0 && sectionItems.get(phoneSectionLabel) != null
				&& sectionItems.get(phoneSectionLabel).size() > 0) {
			SahLog.debug("SahContactProfileFragm",
					"populatePhoneNumbersList already populated: do nothing");
		} else {

			Contact sContact = mergedContact.getSmartphoneContact();
			if (sContact != null) {
				loadedContactId = sContact.getContactId();
			}
			ArrayList<SubContact> subContactsArrayList = mergedContact
					.getSmartphoneContact().getSubContactsList();
			int phonesNum = 0;
			if (subContactsArrayList != null) {
				SahLog.debug("SahContactProfileFragm",
						"populatePhoneNumbersList insert subContactsArrayList ");
				List<Object> subContactsArray = new ArrayList<Object>(0);
				Iterator<SubContact> iterator = subContactsArrayList.iterator();
				while (iterator.hasNext()) {
					SubContact subContact = iterator.next();
					ArrayList<Phone> phoneArray = subContact.getPhonesList();
					if (phoneArray.size() > 0) {
						for (Phone phone : phoneArray) {
							SahLog.debug("SahContactProfileFragm",
									"populatePhoneNumbersList: adding num: "
											+ phone.getPhoneNumber());
							subContactsArray.add(phone);
						}
					}
				}
				sectionItems.put(phoneSectionLabel, subContactsArray);
				phonesNum += subContactsArray.size();
			}
			// The section entry is stored even when empty, but the header is added only when at
			// least one phone was found, so no empty group is drawn.
			if (phonesNum > 0) {
				addHeaderIfNeeded(phoneSectionLabel);
			}

		}
	}

	/**
	 * Guards against duplicate headers when the same section is populated twice.
	 */
	private void addHeaderIfNeeded(String sectionName) {
		if (sectionHeaders.contains(sectionName) == false) {
			SahLog.debug("SahContactProfileFragm",
					"addHeaderIfNeeded add " + sectionName + " to the header list");
			sectionHeaders.add(sectionName);
		} else {
			SahLog.debug("SahContactProfileFragm",
					"populatePhoneNumbersList  " + sectionName
							+ " already added to the header list");
		}
	}

	/**
	 * A non-empty shared list wins. Otherwise the station numbers are read from mergedContact and
	 * db into a new list, and the header is added only if some were found.
	 */
	private void populateStationNumbersList(Context context) {
		SahLog.debug("SahContactProfileFragm", "populateStationNumbersList");
		if (SahUtils.voxNumbers != null && SahUtils.voxNumbers.size() > 0) {
			sectionItems.put(voxSectionLabel, (List) SahUtils.voxNumbers);
			addHeaderIfNeeded(voxSectionLabel);
		} else {
			if (sectionItems.size() <= 0 || sectionItems.get(voxSectionLabel) == null
					|| sectionItems.get(voxSectionLabel).size() <= 0) {
				ArrayList<VoxPhone> phones = mergedContact.getContactPhones(context, dbAdapter);
				if (phones != null && phones.size() > 0) {
					List<VoxPhone> voxPhoneList = new ArrayList<VoxPhone>(phones);
					sectionItems.put(voxSectionLabel, (List) voxPhoneList);
					addHeaderIfNeeded(voxSectionLabel);
				}
			}
		}
	}

	/**
	 * Header order equals group position in the list view, and several click paths look groups up
	 * by that position.
	 */
	private List<String> sectionHeaders = new ArrayList<String>();

	/**
	 * Section label to row objects: Phone, VoxPhone, or the company String.
	 */
	private HashMap<String, List<Object>> sectionItems = new HashMap<String, List<Object>>(0);

	/**
	 * Expandable adapter over the fragment's header list and section map. It draws each section's
	 * rows for view or edit mode and keeps one child marked for removal.
	 */
	private class NumberListAdapter extends BaseExpandableListAdapter {

		private Context context;
		private List<String> headers = null;
		private HashMap<String, List<Object>> sectionMap = null;
		private int markedGroup = -1;
		private int markedChild = -1;
		private OnClickListener childClickListener = null;

		public NumberListAdapter(Context context, List<String> titles,
				HashMap<String, List<Object>> sectionsmap, OnClickListener listener) {
			this.context = context;
			this.sectionMap = sectionsmap;
			this.headers = titles;
			childClickListener = listener;

			logHeaders();

		}

		/**
		 * Clears the removal mark after a confirm, so every row goes back to the edit control.
		 */
		public void resetMarkedChild() {
			markedGroup = -1;
			markedChild = -1;
		}

		public void markChildToRemove(int groupPosition, int childPosition) {
			SahLog.debug("SahContactProfileFragm", " markChildtoberemoved grp pos = " + groupPosition
					+ " child pos = " + childPosition);
			markedGroup = groupPosition;
			markedChild = childPosition;
		}

		public int getMarkedChild() {
			return markedChild;
		}

		private void logHeaders() {
			if (headers != null) {
				if (headers.size() > 0) {
					for (int i = 0; i < headers.size(); i++) {
						SahLog.debug("SahContactProfileFragm",
								" constructor: header element at " + i + " = " + headers.get(i));
					}
				}
			}
		}

		/**
		 * Changes the object at the position in place, then replaces the matching shared SahUtils
		 * list with a copy of the whole section. A company entry is replaced by a one-element list
		 * holding the new value.
		 */
		public void updateChildNumber(int groupPosition, int childPosition, int type,
				String val) {
			String key = headers.get(groupPosition);
			Object o = sectionMap.get(key).get(childPosition);
			if (o instanceof Phone) {
				SahLog.info("SahContactProfileFragm", "child phone");
				((Phone) o).setPhoneNumber(val);
				((Phone) o).setPhoneType(context, type);
				sectionMap.get(key).set(childPosition, (Phone) o);
				SahUtils.phoneNumbers = new ArrayList<Object>();
				SahUtils.phoneNumbers.addAll((List) sectionMap.get(key));
			} else if (o instanceof VoxPhone) {
				SahLog.info("SahContactProfileFragm", "child vox");
				((VoxPhone) o).setPhoneNumber(val);
				((VoxPhone) o).setPhoneType(context, type);
				sectionMap.get(key).set(childPosition, (VoxPhone) o);
				SahUtils.voxNumbers = new ArrayList<Object>();
				SahUtils.voxNumbers.addAll((List) sectionMap.get(key));
			} else if (o instanceof String) {
				SahLog.info("SahContactProfileFragm", "child company");
				List<Object> newMap = new ArrayList<Object>();
				newMap.add(val);
				sectionMap.put(key, newMap);
				SahUtils.companyNames = new ArrayList<Object>(newMap);
			}
		}

		/**
		 * The section is chosen by SahUtils.selectedGroupPos. The company section is replaced by a
		 * single value; phone and station sections get a new object appended to a copy. The
		 * section must already exist in the map.
		 */
		public void addNumberToGroup(int group, int phoneType, String phoneNumber) {
			String key = headers.get(SahUtils.selectedGroupPos);
			List<Object> newMap = new ArrayList<Object>(sectionMap.get(key));
			if (key.compareTo(companySectionLabel) == 0) {
				newMap = new ArrayList<Object>();
				newMap.add(phoneNumber);
				sectionMap.put(key, newMap);
				SahUtils.companyNames = new ArrayList<Object>(newMap);
			} else if (key.compareTo(phoneSectionLabel) == 0) {
				Phone phone = new Phone();
				phone.setPhoneNumber(phoneNumber);
				phone.setPhoneType(context, phoneType);
				newMap.add(phone);
				sectionMap.put(key, newMap);
				SahUtils.phoneNumbers = new ArrayList<Object>(newMap);
			} else if (key.compareTo(voxSectionLabel) == 0) {
				VoxPhone vPhone = new VoxPhone();
				vPhone.setPhoneNumber(phoneNumber);
				vPhone.setPhoneType(context, phoneType);
				newMap.add(vPhone);
				sectionMap.put(key, newMap);
				SahUtils.voxNumbers = new ArrayList<Object>(newMap);
			}
		}

		/**
		 * Same as addNumberToGroup(), but the section is addressed by its label. Calls with a null
		 * map or a null key do nothing.
		 */
		public void addNumberToSection(String key, int phoneType, String phoneNumber) {
			if (sectionMap != null && key != null) {
				List<Object> newMap = new ArrayList<Object>(sectionMap.get(key));
				if (key.compareTo(companySectionLabel) == 0) {
					newMap = new ArrayList<Object>();
					newMap.add(phoneNumber);
					sectionMap.put(key, newMap);
					SahUtils.companyNames = new ArrayList<Object>(newMap);
				} else if (key.compareTo(phoneSectionLabel) == 0) {
					Phone phone = new Phone();
					phone.setPhoneNumber(phoneNumber);
					phone.setPhoneType(context, phoneType);
					newMap.add(phone);
					sectionMap.put(key, newMap);
					SahUtils.phoneNumbers = new ArrayList<Object>(newMap);
				} else if (key.compareTo(voxSectionLabel) == 0) {
					VoxPhone vPhone = new VoxPhone();
					vPhone.setPhoneNumber(phoneNumber);
					vPhone.setPhoneType(context, phoneType);
					newMap.add(vPhone);
					sectionMap.put(key, newMap);
					SahUtils.voxNumbers = new ArrayList<Object>(newMap);
				}
			}
		}

		/**
		 * Refuses with a toast unless phone and station sections together hold more than one
		 * entry, so a contact keeps at least one number. Example: 0 phones and 1 station number
		 * shows the toast. Only the station section is changed; the group comes from
		 * SahUtils.selectedGroupPos.
		 */
		public void removeChild(int grpPos, int childPos) {
			SahLog.info("SahContactProfileFragm", "removeChild grp =" + grpPos + " child "
					+ childPos);

			try {
				if (numberAdapter
						.getSectionSize(phoneSectionLabel) + numberAdapter.getSectionSize(voxSectionLabel) > 1) {
					String key = headers.get(SahUtils.selectedGroupPos);
					if (key.compareTo(companySectionLabel) == 0) {

					} else if (key.compareTo(phoneSectionLabel) == 0) {

					} else if (key.compareTo(voxSectionLabel) == 0) {
						sectionMap.get(key).remove(childPos);
						SahUtils.voxNumbers = new ArrayList<Object>();
						SahUtils.voxNumbers.addAll((List) sectionMap.get(key));
					}
				} else {
					Toast.makeText(hostActivity, R.string.cannot_modify_no_number,
							Toast.LENGTH_LONG).show();
				}
			} catch (NullPointerException e) {
			}
		}

		/**
		 * Returns null when the group's section is missing from the map.
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			Object chld = null;
			try {
				String key = headers.get(groupPosition);
				chld = this.sectionMap.get(key).get(childPosition);

			} catch (NullPointerException e) {
			}
			return chld;
		}

		/**
		 * Fixed ids are consistent with hasStableIds() returning false.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		/**
		 * Recycles convertView where possible. A station entry with an empty number becomes an
		 * "add number" row in edit mode. A company entry that cannot be shown is swapped for the
		 * empty row_null layout.
		 */
		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			View rowView = convertView;

			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				rowView = inflater.inflate(R.layout.sah_contact_number_list_item, null);
			}
			String key = headers.get(groupPosition);
			SahLog.debug("SahContactProfileFragm", "getChildView key = " + key + " group position = "
					+ groupPosition + "child pos = " + childPosition);
			Object o = sectionMap.get(key).get(childPosition);
			if (o instanceof Phone) {

				fillPhoneRow(o, rowView, groupPosition, childPosition);
			} else if (o instanceof VoxPhone) {
				VoxPhone vPhone = (VoxPhone) o;
				if (vPhone.getPhoneNumber().isEmpty() && true == isEditMode()) {

					fillNewPhoneRow(o, rowView, groupPosition, childPosition);
				} else {

					fillVoxRow(o, rowView, groupPosition, childPosition);
				}
			} else if (o instanceof String) {
				if (!fillCompanyRow(o, rowView, groupPosition, childPosition)) {

					rowView = ((LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
							R.layout.row_null, null);
				}
			}

			return rowView;
		}

		/**
		 * Returns false when the company is empty and the row is not the first child in edit mode,
		 * which tells the caller to use the empty layout instead.
		 */
		private boolean fillCompanyRow(Object o, View rowView, int groupPosition, int childPosition) {
			boolean valid = true;
			String number = (String) o;
			if (!number.isEmpty()) {
				if (!isEditMode()) {
					((LinearLayout) rowView.findViewById(R.id.new_contact_phone_layout))
							.setVisibility(View.GONE);
					((ImageView) rowView.findViewById(R.id.type_number_image))
							.setVisibility(View.VISIBLE);

					((ImageView) rowView.findViewById(R.id.type_number_image))
							.setImageResource(R.drawable.iconbox_profile_company);

				} else {
					((LinearLayout) rowView.findViewById(R.id.new_contact_phone_layout))
							.setVisibility(View.GONE);
					((SaHTextView) rowView.findViewById(R.id.name))
							.setText(companySectionLabel);
					((ImageView) rowView.findViewById(R.id.type_number_image))
							.setVisibility(View.GONE);
					((RelativeLayout) rowView.findViewById(R.id.item_layout))
							.setVisibility(View.VISIBLE);
					((RelativeLayout) rowView.findViewById(R.id.item_layout))
							.setOnClickListener(childClickListener);
					((RelativeLayout) rowView.findViewById(R.id.item_layout)).setTag(
							R.string.child_pos, childPosition);
					((RelativeLayout) rowView.findViewById(R.id.item_layout)).setTag(
							R.string.group_pos, groupPosition);
					((RelativeLayout) rowView.findViewById(R.id.item_layout)).setTag(
							R.string.key, companySectionLabel);
				}

				((TextView) rowView.findViewById(R.id.numbertype)).setText((hostActivity
						.getString(R.string.phone_section_company_label)).toLowerCase());
				((TextView) rowView.findViewById(R.id.number)).setText(number);
			} else {
				// case company == "", and edit mode in on
				if (isEditMode() && childPosition == 0) {
					((LinearLayout) rowView.findViewById(R.id.new_contact_phone_layout))
							.setVisibility(View.VISIBLE);
					((RelativeLayout) rowView.findViewById(R.id.item_layout))
							.setVisibility(View.GONE);
					((SaHTextView) rowView.findViewById(R.id.name))
							.setText(companySectionLabel);
					((LinearLayout) rowView.findViewById(R.id.new_contact_phone_layout))
							.setOnClickListener(childClickListener);

					((LinearLayout) rowView.findViewById(R.id.new_contact_phone_layout))
							.setTag(R.string.group_pos, groupPosition);

					((LinearLayout) rowView.findViewById(R.id.new_contact_phone_layout)).setTag(
							R.string.key, companySectionLabel);
				} else {
					valid = false;
				}

			}
			return valid;
		}

		/**
		 * The icon follows the phone type: 1 uses the landline drawables, 2 the smartphone
		 * drawables, and any other type the generic phone drawables. Each has a highlighted
		 * variant used when the number matches callLogNumber.
		 */
		private void fillPhoneRow(Object o, View rowView, int groupPosition, int childPosition) {

			int iconResId = -1;
			int iconHightlightResId = -1;
			Phone phoneObject = (Phone) o;
			switch (phoneObject.getPhoneType()) {
			case 1:
				iconResId = R.drawable.iconbox_profile_landline;
				iconHightlightResId = R.drawable.iconbox_profile_landline_active;
				break;
			case 2:
				iconResId = R.drawable.iconbox_smartphone;
				iconHightlightResId = R.drawable.iconbox_smartphone_active;
				break;
			default:
				iconResId = R.drawable.iconbox_profile_genericphone;
				iconHightlightResId = R.drawable.iconbox_profile_genericphone_active;
				break;
			}
			final View itemLayout = rowView.findViewById(R.id.item_layout);
			itemLayout.setVisibility(View.VISIBLE);
			itemLayout.setOnClickListener(childClickListener);
			itemLayout.setTag(R.string.child_pos, childPosition);
			itemLayout.setTag(R.string.group_pos, groupPosition);

			View deleteImage = rowView.findViewById(R.id.edit_image);
			if (deleteImage != null) {
				// Phone rows never show the remove control; INVISIBLE keeps its space in the row
				// layout.
				deleteImage.setVisibility(View.INVISIBLE);
			}

			if (false == isEditMode()) {

				View numTypeImage = rowView.findViewById(R.id.type_number_image);
				numTypeImage.setVisibility(View.VISIBLE);
				if (callLogNumber != null && ((Phone) o).getPhoneNumber().equals(callLogNumber)) {
					((ImageView) numTypeImage).setImageResource(iconHightlightResId);
				} else {
					((ImageView) numTypeImage).setImageResource(iconResId);
				}

				((LinearLayout) rowView.findViewById(R.id.new_contact_phone_layout))
						.setVisibility(View.GONE);
			} else {
				((ImageView) rowView.findViewById(R.id.type_number_image))
						.setVisibility(View.GONE);
				// In edit mode the first child also carries the section's "add number" row above
				// it.
				if (childPosition == 0) {

					View phoneFooterLayout = rowView
							.findViewById(R.id.new_contact_phone_layout);
					phoneFooterLayout.setVisibility(View.VISIBLE);
					phoneFooterLayout.setOnClickListener(childClickListener);
					phoneFooterLayout.setTag(R.string.group_pos, groupPosition);
					((SaHTextView) rowView.findViewById(R.id.name))
							.setText(phoneSectionLabel);

				} else {
					((LinearLayout) rowView.findViewById(R.id.new_contact_phone_layout))
							.setVisibility(View.GONE);
					((SaHTextView) rowView.findViewById(R.id.name)).setText("");

				}

			}

			TextView numTypetxt = (TextView) rowView.findViewById(R.id.numbertype);
			try {
				// A type with no label text falls back to the platform's mobile label.
				numTypetxt.setText(phoneObject.getPhoneTypeStr().toLowerCase());
			} catch (NullPointerException e) {
				numTypetxt.setText((String) CommonDataKinds.Phone.getTypeLabel(
						context.getResources(), CommonDataKinds.Phone.TYPE_MOBILE, ""));
			}
			TextView numbertxt = (TextView) rowView.findViewById(R.id.number);
			numbertxt.setText(phoneObject.getPhoneNumber());
			// The number from the call log takes precedence; the passed number is highlighted only
			// while numberHandled is true.
			if (callLogNumber != null && ((Phone) o).getPhoneNumber().equals(callLogNumber)) {
				// highlights the call log number
				numbertxt.setTextColor(getResources().getColor(R.color.wifi_info_color));
				numTypetxt.setTextColor(getResources().getColor(R.color.wifi_info_color));
			} else if (numberHandled && phoneObject.getPhoneNumber().equals(extraNumber)) {
				// highlights the passed number
				numbertxt.setTextColor(getResources().getColor(R.color.wifi_info_color));
				numTypetxt.setTextColor(getResources().getColor(R.color.wifi_info_color));
			} else {
				// disables color
				numbertxt.setTextColor(getResources().getColor(R.color.contact_section_font_color));
				numTypetxt.setTextColor(getResources().getColor(R.color.disabled_color));
			}
			SahLog.debug(
					"SahContactProfileFragm", "fillPhoneSection group pos, child pos, number = "
							+ groupPosition
							+ ","
							+ childPosition + "," + phoneObject.getPhoneNumber());

		}

		/**
		 * Draws only the "add number" row, tagged with the station label so onClick() knows the
		 * target section.
		 */
		private void fillNewPhoneRow(Object o, View rowView, int groupPosition, int childPosition) {
			// Show add phone Row
			View phoneFooterLayout = rowView.findViewById(R.id.new_contact_phone_layout);
			phoneFooterLayout.setVisibility(View.VISIBLE);
			((RelativeLayout) rowView.findViewById(R.id.item_layout)).setVisibility(View.GONE);
			((SaHTextView) rowView.findViewById(R.id.name)).setText(voxSectionLabel);
			phoneFooterLayout.setOnClickListener(childClickListener);

			phoneFooterLayout.setTag(R.string.group_pos, groupPosition);

			phoneFooterLayout.setTag(R.string.key, voxSectionLabel);

		}

		/**
		 * Same icon and colour rules as fillPhoneRow(), but in edit mode every station row shows
		 * the remove control, and the marked row shows the confirm control instead.
		 */
		private void fillVoxRow(Object o, View rowView, int groupPosition, int childPosition) {

			int iconResId = -1;
			int iconHightlightResId = -1;

			VoxPhone vPhone = (VoxPhone) o;
			switch (vPhone.getPhoneType()) {
			case 1:
				iconResId = R.drawable.iconbox_profile_landline;
				iconHightlightResId = R.drawable.iconbox_profile_landline_active;
				break;
			case 2:
				iconResId = R.drawable.iconbox_smartphone;
				iconHightlightResId = R.drawable.iconbox_smartphone_active;
				break;
			default:
				iconResId = R.drawable.iconbox_profile_genericphone;
				iconHightlightResId = R.drawable.iconbox_profile_genericphone_active;
				break;
			}
			final View itemLayout = rowView.findViewById(R.id.item_layout);
			itemLayout.setVisibility(View.VISIBLE);
			itemLayout.setOnClickListener(childClickListener);
			itemLayout.setTag(R.string.child_pos, childPosition);
			itemLayout.setTag(R.string.group_pos, groupPosition);

			// Set the correct icons for child : delete,edit saved_number
			if (false == isEditMode()) {
				((LinearLayout) rowView.findViewById(R.id.new_contact_phone_layout))
						.setVisibility(View.GONE);
				View numTypeImage = rowView.findViewById(R.id.type_number_image);
				numTypeImage.setVisibility(View.VISIBLE);
				if (callLogNumber != null && vPhone.getPhoneNumber().equals(callLogNumber)) {
					((ImageView) numTypeImage).setImageResource(iconHightlightResId);
				} else {
					((ImageView) numTypeImage).setImageResource(iconResId);
				}
			} else {
				((ImageView) rowView.findViewById(R.id.type_number_image))
						.setVisibility(View.GONE);
				if (childPosition == 0) {

					View phoneFooterLayout = rowView
							.findViewById(R.id.new_contact_phone_layout);
					phoneFooterLayout.setVisibility(View.VISIBLE);
					phoneFooterLayout.setOnClickListener(childClickListener);
					phoneFooterLayout.setTag(R.string.group_pos, groupPosition);
					((SaHTextView) rowView.findViewById(R.id.name))
							.setText(phoneSectionLabel);

					View imageLayout = rowView.findViewById(R.id.edit_image);
					imageLayout.setVisibility(View.VISIBLE);
					imageLayout.setOnClickListener(childClickListener);
					imageLayout.setTag(R.string.child_pos, childPosition);
					imageLayout.setTag(R.string.group_pos, groupPosition);

					View gobackLayout = rowView.findViewById(R.id.confirm_remove_layout);
					gobackLayout.setOnClickListener(childClickListener);

				} else {
					((LinearLayout) rowView.findViewById(R.id.new_contact_phone_layout))
							.setVisibility(View.GONE);
					((SaHTextView) rowView.findViewById(R.id.name)).setText("");

					View imageLayout = rowView.findViewById(R.id.edit_image);
					imageLayout.setVisibility(View.VISIBLE);
					imageLayout.setOnClickListener(childClickListener);
					imageLayout.setTag(R.string.child_pos, childPosition);
					imageLayout.setTag(R.string.group_pos, groupPosition);

					View gobackLayout = rowView.findViewById(R.id.confirm_remove_layout);
					gobackLayout.setOnClickListener(childClickListener);

				}
				// A mark of -1 never matches, so rows show the edit control until edit_image is
				// tapped.
				if (markedChild >= 0 && markedChild == childPosition) {
					showConfirmRemove(rowView);
				} else {
					showEditButton(rowView);
				}
			}

			TextView numTypetxt = (TextView) rowView.findViewById(R.id.numbertype);
			try {
				numTypetxt.setText(vPhone.getPhoneTypeStr().toLowerCase());
			} catch (NullPointerException e) {
				numTypetxt.setText((String) CommonDataKinds.Phone.getTypeLabel(
						context.getResources(), CommonDataKinds.Phone.TYPE_MOBILE, ""));
			}
			TextView numbertxt = (TextView) rowView.findViewById(R.id.number);
			numbertxt.setText(vPhone.getPhoneNumber());
			if (callLogNumber != null && vPhone.getPhoneNumber().equals(callLogNumber)) {
				// highlights the call log number
				numbertxt.setTextColor(getResources().getColor(R.color.wifi_info_color));
				numTypetxt.setTextColor(getResources().getColor(R.color.wifi_info_color));
			} else if (numberHandled && vPhone.getPhoneNumber().equals(extraNumber)) {
				// highlights the passed number
				numbertxt.setTextColor(getResources().getColor(R.color.wifi_info_color));
				numTypetxt.setTextColor(getResources().getColor(R.color.wifi_info_color));
			} else {
				// disables color
				numbertxt.setTextColor(getResources().getColor(R.color.contact_section_font_color));
				numTypetxt.setTextColor(getResources().getColor(R.color.disabled_color));
			}
			SahLog.debug("SahContactProfileFragm", "fillVoxSection group pos, child pos, number = "
					+ groupPosition + "," + childPosition + "," + vPhone.getPhoneNumber());

		}

		/**
		 * Show Edit button
		 * 
		 * @param rowView
		 */
		private void showEditButton(View rowView) {
			// Shows the remove control and hides its confirmation.
			rowView.findViewById(R.id.edit_image).setVisibility(View.VISIBLE);
			rowView.findViewById(R.id.confirm_remove_layout).setVisibility(View.GONE);
		}

		/**
		 * Show confirm remove button
		 * 
		 * @param rowView
		 */
		private void showConfirmRemove(View rowView) {
			// Shows the confirmation and hides the remove control.
			rowView.findViewById(R.id.edit_image).setVisibility(View.GONE);
			rowView.findViewById(R.id.confirm_remove_layout).setVisibility(View.VISIBLE);
		}

		/**
		 * Returns 0 for a group whose section is missing.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			int count = 0;
			try {
				String key = headers.get(groupPosition);
				count = this.sectionMap.get(key).size();
			} catch (NullPointerException e) {
			}
			return count;
		}

		/**
		 * Returns 0 for a missing map or key. removeChild() relies on this when a section was
		 * never built.
		 */
		public int getSectionSize(String key) {
			int count = 0;
			if (sectionMap != null) {
				if (sectionMap.get(key) != null) {
					count = this.sectionMap.get(key).size();
				}
			}
			return count;
		}

		@Override
		public Object getGroup(int groupPosition) {
			String key = headers.get(groupPosition);
			return sectionMap.get(key);
		}

		@Override
		public int getGroupCount() {
			return headers.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		/**
		 * Three cases: an empty company section in view mode gets the empty layout; an empty
		 * station section in edit mode gets an "add number" header; any other section gets a
		 * section row, hidden entirely for the company. Each drawn group is expanded at once, so
		 * children are always visible.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {

			View rowView = convertView;

			String key = headers.get(groupPosition);
			if (!isEditMode() && key.compareTo(companySectionLabel) == 0
					&& ((String) sectionMap.get(key).get(0)).compareTo("") == 0) {
				SahLog.debug("SahContactProfileFragm",
						"getGroupView key = " + key + " group position = " + groupPosition
								+ " inflating null view");
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				rowView = inflater.inflate(R.layout.row_null, null);
			} else if (true == isEditMode() && key.compareTo(voxSectionLabel) == 0
					&& sectionMap.get(key).size() == 0) {
				SahLog.debug("SahContactProfileFragm", "getGroupView key = vox  empty");

				rowView = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.sah_contact_number_list_item, null);
				((SaHTextView) rowView.findViewById(R.id.name)).setText(key);
				((RelativeLayout) rowView.findViewById(R.id.item_layout))
						.setVisibility(View.GONE);
				((LinearLayout) rowView.findViewById(R.id.new_contact_phone_layout))
						.setOnClickListener(childClickListener);

				((LinearLayout) rowView.findViewById(R.id.new_contact_phone_layout)).setTag(
						R.string.group_pos, groupPosition);

				((LinearLayout) rowView.findViewById(R.id.new_contact_phone_layout)).setTag(
						R.string.key, key);

				ExpandableListView mExpListView = (ExpandableListView) parent;

				mExpListView.expandGroup(groupPosition);
			} else {

				rowView = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.sah_contact_profile_number_section_group_row, null);

				((SaHTextView) rowView.findViewById(R.id.section_title)).setText(key);

				if (key.equals(companySectionLabel)) {
					((SaHTextView) rowView.findViewById(R.id.section_title)).setVisibility(View.GONE);
					((LinearLayout) rowView.findViewById(R.id.vox_section))
							.setVisibility(View.GONE);
					rowView.setVisibility(View.GONE);
				}
				SahLog.debug("SahContactProfileFragm",
						"getGroupView normal inflating key = " + key + " group position = "
								+ groupPosition + " inflating null view");
				ExpandableListView mExpListView = (ExpandableListView) parent;

				mExpListView.expandGroup(groupPosition);
			}

			return rowView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Sets the current uri taken from the camera or gallery;
	 */
	public void setPhoto(Uri uri, boolean fromCamera, Bitmap photo) {
		SahLog.debug("SahContactProfileFragm", "setImageUri");
		this.imageUri = uri;
		imageFromCamera = fromCamera;
		// A null bitmap leaves the previous pending photo in place.
		if (photo != null)
			pendingPhoto = photo;

	}

	public Uri getImageUri() {
		SahLog.debug("SahContactProfileFragm", "getImageUri");
		return imageUri;
	}

	private Uri imageUri = null;
	private Drawable photoDrawable = null;
	private boolean imageFromCamera = false;

	/**
	 * Draws pendingPhoto as a circle sized by the add-photo radius, clears the add-photo label,
	 * then crops pendingPhoto to a square scaled to the thumbnail size so a save stores that
	 * version.
	 */
	public void setPhotoFromFile() {
		try {
			int orientation = 0;
			photoView.setBackgroundDrawable(null);
			String sourcePath = imageFromCamera ? SahUtils.getFilePathFromUri(
					hostActivity, imageUri) : SahUtils.queryDataColumn(hostActivity, imageUri);

			try {
				File file = new File(sourcePath);
				ExifInterface exif = new ExifInterface(file.getAbsolutePath());
				int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
				switch (exifOrientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					orientation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					orientation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					orientation = 270;
					break;
				}
				SahLog.verbose("SahContactProfileFragm", "Exif orientation: " + exifOrientation);
			} catch (Exception e) {
				e.printStackTrace();
			}
			SahLog.verbose("SahContactProfileFragm", "Rotate: " + orientation);

			int addPhotoPixelSize = (int) (hostActivity.getResources()
					.getDimension(R.dimen.new_contact_circle_add_photo_radius));

			Bitmap photo = Util.scaleToCircle(pendingPhoto, addPhotoPixelSize);

			photoDrawable = new BitmapDrawable(hostActivity.getResources(), photo);
			photoView.setBackgroundDrawable(photoDrawable);

			photoView.setVisibility(View.VISIBLE);
			photoView.setImageBitmap(photo);
			addPhotoView.setBackgroundDrawable(null);
			addPhotoView.setText("");

			int sqrSize = SahUtils.getThumbnailMaxDimension(hostActivity);

			// pendingPhoto must already hold the bitmap passed to setPhoto. Any exception here
			// is only logged and leaves the view as it was.
			pendingPhoto = Util.cropToSquare(pendingPhoto);
			pendingPhoto = Bitmap.createScaledBitmap(pendingPhoto, sqrSize, sqrSize, false);
		} catch (Exception ex) {
			SahLog.debug("SahContactProfileFragm", SahLog.getStackTraceString(ex));
		}
	}

	/**
	 * Decodes the picked file twice: first bounds only, then with a power-of-two sample size.
	 * After that it rotates by EXIF, draws a circle, and keeps a square thumbnail-sized copy in
	 * pendingPhoto for saving. Any exception is logged and leaves the view as it was.
	 */
	public void refreshPhoto() {
		SahLog.debug("SahContactProfileFragm", "setPhoto");

		try {
			photoView.setBackgroundDrawable(null);
			String sourcePath = imageFromCamera ? SahUtils.getFilePathFromUri(hostActivity, imageUri) : SahUtils
					.queryDataColumn(hostActivity, imageUri);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			opts.inSampleSize = 1;
			int sampleSize = 1;

			// A bounds-only decode returns null and fills only outWidth and outHeight.
			pendingPhoto = BitmapFactory.decodeFile(sourcePath, opts);

			int dim = (int) (hostActivity.getResources()
					.getDimension(R.dimen.contact_profile_image_w_h));
			// The sample size is 2 to the power round(log2(largest side / dim)). Example: dim 200
			// and a 1600 px side give log2(8) = 3, so 8. A 500 px side gives log2(2.5), which
			// rounds to 1, so 2.
			if (opts.outHeight > dim || opts.outWidth > dim) {
				sampleSize = (int) Math.pow(
						2d,
						((int) Math.round(Math.log(dim
								/ (double) Math.max(opts.outHeight, opts.outWidth)) / Math.log(0.5))));
			}

			BitmapFactory.Options opts2 = new BitmapFactory.Options();
			opts2.inSampleSize = sampleSize;
			pendingPhoto = BitmapFactory.decodeFile(sourcePath, opts2);
			int orientation = 0;
			try {
				File file = new File(sourcePath);
				ExifInterface exif = new ExifInterface(file.getAbsolutePath());
				int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
				switch (exifOrientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					orientation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					orientation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					orientation = 270;
					break;
				}
				SahLog.verbose("SahContactProfileFragm", "Exif orientation: " + exifOrientation);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// EXIF rotation of 90, 180 or 270 degrees is applied to the decoded bitmap before it
			// is drawn and stored.
			if (orientation != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(orientation);
				pendingPhoto = Bitmap.createBitmap(pendingPhoto, 0, 0, pendingPhoto.getWidth(),
						pendingPhoto.getHeight(), matrix, true);
			}

			int addPhotoPixelSize = (int) (hostActivity.getResources()
					.getDimension(R.dimen.new_contact_circle_add_photo_radius));

			Bitmap sqrBmp = Util.scaleToCircle(pendingPhoto, addPhotoPixelSize);

			photoDrawable = new BitmapDrawable(hostActivity.getResources(), sqrBmp);
			photoView.setBackgroundDrawable(photoDrawable);

			photoView.setVisibility(View.VISIBLE);
			photoView.setImageBitmap(sqrBmp);
			addPhotoView.setBackgroundDrawable(null);
			addPhotoView.setText("");

			int sqrSize = SahUtils.getThumbnailMaxDimension(hostActivity);

			pendingPhoto = Util.cropToSquare(pendingPhoto);
			pendingPhoto = Bitmap.createScaledBitmap(pendingPhoto, sqrSize, sqrSize, false);
		} catch (Exception ex) {
			SahLog.debug("SahContactProfileFragm", "setPhotoByUri exception = " + SahUtils.exceptionToString(ex));
		}

	}

	/**
	 * Needs at least one non-blank name, otherwise it only shows a toast. The save runs on a new
	 * thread, picks a path by contactType, and reports MSG_EDIT_DONE or MSG_EDIT_FAILED to the
	 * handler.
	 */
	public void saveEditedContactAsynch() {
		SahLog.debug("SahContactProfileFragm", "saveEditedContactAsynch");
		// hide edit text
		((TextView) rootView.findViewById(R.id.edit_photo_txt)).setVisibility(View.GONE);
		try {
			if ((firstNameEdit.getText() != null && !firstNameEdit.getText().toString().trim()
					.equals(""))
					|| (lastNameEdit.getText() != null && !lastNameEdit.getText().toString().trim()
							.equals(""))) {
				progressDialog = SahProgressDialogFragmentSwipe.newInstance();

				new Thread(new Runnable() {

					@Override
					public void run() {
						progressDialog.show(getFragmentManager(),
								"fragmentdialogprogress");

						// save changes in Handler thread
						Looper.prepare();
						if (canModifyContact()) {
							// Separate cases according to the contact type
							switch (contactType) {
							// Phone only: success is any non-null batch result.
							case 0:
								SahLog.debug("SahContactProfileFragm",
										"saveEditedContact MC_TYPE_PHONE_ONLY");
								if (null != modifySmartPhoneContact()) {
									// Name modification's already handled inside
									// modifySmartPhoneContact
									handler.sendEmptyMessage(MSG_EDIT_DONE);
								} else {
									handler.sendEmptyMessage(MSG_EDIT_FAILED);
								}
								break;
							case 1:
								SahLog.debug("SahContactProfileFragm",
										"saveEditedContact MC_TYPE_VOX_ONLY");
								// Vox only: the phone id passed here is -1 unless an address-book
								// entry was attached earlier.
								boolean editSuccess = saveVoxContact(smartphoneContactId);
								if (true == editSuccess) {
									handler.sendEmptyMessage(MSG_EDIT_DONE);
								} else {
									handler.sendEmptyMessage(MSG_EDIT_FAILED);
								}
								break;
							case 2:
								SahLog.debug("SahContactProfileFragm",
										"saveEditedContact MC_TYPE_PHONE_VOX");
								// The station contact is saved only if the phone contact was saved
								if (null != modifySmartPhoneContact()
										&& true == saveVoxContact(smartphoneContactId)) {
									// Name modification's already handled inside
									// modifySmartPhoneContact
									handler.sendEmptyMessage(MSG_EDIT_DONE);
								} else {
									handler.sendEmptyMessage(MSG_EDIT_FAILED);
								}
								break;
							default:
								// Any other contact type fails without writing anything.
								handler.sendEmptyMessage(MSG_EDIT_FAILED);
							}
						}
					}
				}).start();
			} else {
				Toast.makeText(hostActivity, R.string.save_contact_error, Toast.LENGTH_LONG).show();
			}
		} catch (NullPointerException e) {
			Toast.makeText(hostActivity, R.string.save_contact_error, Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Remove all elements from numbers lists
	 */
	public void emptyNumberSection() {
		SahLog.debug("SahContactProfileFragm", "emptyNumberSection");
		// Clearing both together keeps group positions consistent for the next populate pass.
		sectionItems.clear();
		sectionHeaders.clear();

	}

	/**
	 * Returns true, so the save switch always runs.
	 */
	private boolean canModifyContact() {
		SahLog.debug("SahContactProfileFragm", "canModifyContact");
		return true;
	}

	public boolean getEditMode() {
		SahLog.debug("SahContactProfileFragm", "getEditMode");
		return editMode;
	}

	/**
	 * Reads, from the provider as it is now, the data row ids of every phone row of every
	 * sub-contact. This must run before new rows are inserted, so only the old rows are later
	 * deleted.
	 */
	private void storeNumbersToDelete() {
		SahLog.debug("SahContactProfileFragm", "storeNumbersToDelete");
		rowIdsToDelete.clear();
		ArrayList<SubContact> subContactsArrayList = mergedContact.getSmartphoneContact()
				.getSubContactsList();
		if (subContactsArrayList != null) {
			Iterator<SubContact> iterator = subContactsArrayList.iterator();
			while (iterator.hasNext()) {
				SubContact subContact = iterator.next();
				long subId = subContact.getSubContactId();
				// Phone numbers associated with the subcontact alone
				Cursor phones = null;
				try {
					phones = SahContactsPhone.getInstance().queryPhoneData(
							SahContactProfileFragmentSwipe.this.hostActivity.getContentResolver(),
							subId);
					while (true == phones.moveToNext()) {
						// Column 1 is read only for the log line.
						String number = phones.getString(1);
						int rowId = phones.getInt(phones
								.getColumnIndex(ContactsContract.Data._ID));
						SahLog.debug("SahContactProfileFragm", "storeNumbersToDelete: store row id = "
								+ rowId + " number = " + number);
						rowIdsToDelete.add(rowId);
					}

				} catch (NullPointerException npex) {
					SahLog.error("SahContactProfileFragm", "npe :" + npex.getMessage());
				} finally {
					if (phones != null) {
						phones.close();
					}
				}
			}
		}

	}

	public MergedContact getmMergedContact() {
		return mergedContact;
	}

	public void setmMergedContact(MergedContact mMergedContact) {
		this.mergedContact = mMergedContact;
	}

	/**
	 * Builds one delete per stored row id, restricted to the phone mimetype, and applies them in
	 * their own batch. An empty id list returns a one-element dummy result. Any exception returns
	 * null.
	 */
	private ContentProviderResult[] deleteDuplicateNumbers() {
		SahLog.debug("SahContactProfileFragm", "deleteDuplicateNumber");
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		for (Iterator<Integer> iterator = rowIdsToDelete.iterator(); iterator.hasNext();) {
			int rowId = (int) iterator.next();
			SahLog.debug("SahContactProfileFragm", "delete row id = " + rowId);
			ops.add(ContentProviderOperation
					.newDelete(ContactsContract.Data.CONTENT_URI)
					.withSelection(
							ContactsContract.Data._ID + "=? and "
									+ ContactsContract.Data.MIMETYPE + "=?",
							new String[] { String.valueOf(rowId),
									ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE })
					.build());

		}

		boolean changedApplied = false;

		ContentProviderResult[] result = null;
		try {
			if (ops.size() > 0) {
				result = hostActivity.getContentResolver().applyBatch(ContactsContract.AUTHORITY,
						ops);
				// A batch counts as applied when the result is empty or its first element is
				// non-null.
				if (result != null
						&& (result.length <= 0 || (result.length > 0 && result[0] != null))) {
					changedApplied = true;
				}
			} else {
				changedApplied = true;
				result = new ContentProviderResult[1];
			}
		} catch (RemoteException e) {
			SahLog.debug("SahContactProfileFragm",
					"deleteDuplicateNumber RemoteException e: " + e.getMessage());
			result = null;
		} catch (OperationApplicationException ex) {
			SahLog.debug("SahContactProfileFragm",
					"deleteDuplicateNumber OperationApplicationException e: " + ex.getMessage());
			result = null;
		} catch (Exception ex) {
			SahLog.debug("SahContactProfileFragm",
					"deleteDuplicateNumber Exception e: " + ex.getMessage());
			result = null;
		}

		return result;
	}

	/**
	 * Set by modifySmartPhoneContact() and saveVoxContact(). It decides whether the local
	 * merged-contact name is rewritten.
	 */
	private boolean nameChanged;

	private boolean voxNumbersChanged;

	/**
	 * Modifies contact through a batch only if actual changes have occurred
	 * 
	 * @return the result of the batch
	 */
	private ContentProviderResult[] modifySmartPhoneContact() {
		SahLog.debug("SahContactProfileFragm", "modifySmartPhoneContact");
		ArrayList<ContentProviderOperation> ops = null;

		// The old row ids are captured before any write, while they still describe the unedited
		// contact.
		if (isSmartNumbersListModified()) {
			storeNumbersToDelete();
		}
		ops = new ArrayList<ContentProviderOperation>();

		boolean changedApplied = false;
		ContentProviderResult[] result = null;
		try {
			// Modify name for the existing display name
			if (true == isNameChanged()) {
				SahLog.debug("SahContactProfileFragm", "inserting new first name = "
						+ firstNameEdit.getEditableText().toString());
				SahLog.debug("SahContactProfileFragm", "inserting new last name = "
						+ lastNameEdit.getEditableText().toString());
				if (!hasNoOriginalName()) {
					ops.add(ContentProviderOperation
							.newUpdate(ContactsContract.Data.CONTENT_URI)
							.withSelection(
									ContactsContract.Data._ID
											+ " = ? AND "
											+ ContactsContract.Data.MIMETYPE
											+ "='"
											+ ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
											+ "'",
									new String[] { String.valueOf(mergedContact
											.getSmartphoneContact().getDataNameId()) })
							.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
									firstNameEdit.getEditableText().toString())
							.withValue(
									ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
									lastNameEdit.getEditableText().toString()).build());
				} else {
					ops.add(ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValue(ContactsContract.Data.RAW_CONTACT_ID,
									mergedContact.getSmartphoneContact().getMainRawContactId())
							.withValue(ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
							.withValue(
									ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
									firstNameEdit.getEditableText().toString())
							.withValue(
									ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
									lastNameEdit.getEditableText().toString()).build());
				}
				nameChanged = true;

			} else {
				nameChanged = false;
			}

			// adds each number
			if (isSmartNumbersListModified()) {
				List<Phone> phones = null;
				boolean doDelete = false;
				if (SahUtils.phoneNumbers != null && SahUtils.phoneNumbers.size() > 0) {
					phones = new ArrayList<Phone>();
					for (int i = 0; i < SahUtils.phoneNumbers.size(); i++) {
						phones.add((Phone) SahUtils.phoneNumbers.get(i));
					}
				}
				if (phones != null && phones.size() > 0) {
					doDelete = true;

					for (int i = 0; i < phones.size(); i++) {
						SahLog.debug("SahContactProfileFragm",
								"add number : " + phones.get(i).getPhoneNumber());
						ops.add(ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI)
								.withValue(
										ContactsContract.Data.RAW_CONTACT_ID,
										mergedContact.getSmartphoneContact().getMainRawContactId())
								.withValue(
										ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
								.withValue(
										ContactsContract.CommonDataKinds.Phone.TYPE,
										phones.get(i).getPhoneType())
								.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
										phones.get(i).getPhoneNumber()).build());
					}
				}

				// The deletions are applied immediately, before the insert batch below. If that
				// later batch fails, the old rows are already gone.
				if (doDelete) {
					deleteDuplicateNumbers();
				}
			}

			// Write company changes
			if (SahUtils.companyNames != null && SahUtils.companyNames.size() > 0) {
				String company = (String) SahUtils.companyNames.get(0);
				if (company != null && (!company.isEmpty())) {
					SahLog.debug("SahContactProfileFragm", "inserting company = " + company);
					// The main raw contact's old Organization rows are deleted, then the company
					// is inserted as a new row.
					ops.add(ContentProviderOperation
							.newDelete(ContactsContract.Data.CONTENT_URI)
							.withSelection(
									ContactsContract.Data.RAW_CONTACT_ID + "=? and "
											+ ContactsContract.Data.MIMETYPE + "=?",
									new String[] {
											String.valueOf(mergedContact.getSmartphoneContact()
													.getMainRawContactId()),
											ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE })
							.build());
					ops.add(ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValue(ContactsContract.Data.RAW_CONTACT_ID,
									mergedContact.getSmartphoneContact().getMainRawContactId())
							.withValue(
									ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY,
									company).build());

				}
			}

			// Delete or store the photo
			if (photoDeleted) {
				deleteContactPhoto(hostActivity.getContentResolver(),
						mergedContact.getSmartphoneContact().getMainRawContactId());
			} else {
				if (pendingPhoto != null) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					pendingPhoto.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					byte[] bytes = stream.toByteArray();
					setContactPhoto(hostActivity.getContentResolver(), bytes, mergedContact
							.getSmartphoneContact().getMainRawContactId());
				}
			}

			// sets the new data into the addressbook, in batch mode
			try {
				// With no operations, a dummy one-element result stands for success, so the caller
				// still gets a non-null value.
				if (ops.size() > 0) {
					result = hostActivity.getContentResolver().applyBatch(ContactsContract.AUTHORITY,
							ops);
					if (result != null
							&& (result.length <= 0 || (result.length > 0 && result[0] != null))) {
						changedApplied = true;
					}
				} else {
					changedApplied = true;
					result = new ContentProviderResult[1];
				}
				if (true == changedApplied) {
					SahLog.debug("SahContactProfileFragm", "changedApplied true");
					// The local merged-contact row is replaced so it carries the new names.
					if (true == nameChanged) {
						// Refresh the name in the local db
						dbAdapter.deleteMergedContact(smartphoneContactId, -1);
						dbAdapter.insertMergedContact(firstNameEdit.getEditableText().toString(),
								lastNameEdit.getEditableText().toString(), smartphoneContactId,
								-1, mergedContact
										.getSmartphoneContact().getDisplayName());
					}
					// Favourite changes made while editing are written only after the batch
					// succeeds.
					if (currentFavorite != originalFavorite) {
						if (true == currentFavorite) {
							// add to db
							dbAdapter.addFavorite(smartphoneContactId);
						} else {
							// remove from db
							dbAdapter.removeFavorite(smartphoneContactId);
						}
					}
				}
			} catch (RemoteException e) {
				SahLog.error("SahContactProfileFragm", "RemoteException: " + e.getMessage());
				result = null;
			} catch (OperationApplicationException ex) {
				SahLog.error("SahContactProfileFragm", "OperationApplicationException: "
						+ ex.getMessage());
				result = null;
			} catch (Exception ex) {
				SahLog.error("SahContactProfileFragm", "Exception: " + ex.getMessage());
				result = null;
			}

		} catch (Exception ex) {
			SahLog.error("SahContactProfileFragm", "Exception: " + ex.getMessage());
			ex.printStackTrace();
			result = null;
		}

		return result;
	}

	private boolean isNameChanged() {
		// Example: original first "Anna" and field "Ana" gives true; equal originals and fields
		// give false.
		SahLog.debug("SahContactProfileFragm", "mOriginalContactName = " + originalFirstName);
		SahLog.debug("SahContactProfileFragm", "mOriginalContactLastName = " + originalLastName);
		SahLog.debug("SahContactProfileFragm", "mEditFirstName = "
				+ firstNameEdit.getEditableText().toString());
		SahLog.debug("SahContactProfileFragm", "mEditLastName = "
				+ lastNameEdit.getEditableText().toString());

		// Compares the original names kept by enterEditMode with the edit fields, since
		// lastFirstName already holds the edits. A null original counts as unchanged.
		return (originalFirstName != null && (!originalFirstName.equals(firstNameEdit
				.getEditableText().toString())))
				|| (originalLastName != null && (!originalLastName.equals(lastNameEdit
						.getEditableText().toString())));
	}

	/**
	 * True only when both originals are null or empty, which makes modifySmartPhoneContact()
	 * insert a name row instead of updating one. Example: "" and null give true.
	 */
	private boolean hasNoOriginalName() {
		return (originalFirstName == null || originalFirstName.length() == 0)
				&& (originalLastName == null || originalLastName.length() == 0);
	}

	/**
	 * Performs the update of the Station contact through the VoxClient, followed by the update of the local db
	 * 
	 * @param refSmartphoneContactId
	 *            the smartphone counterpart of the station contact being modified
	 * @return true if editing operation was succesful, false otherwise
	 */
	private boolean saveVoxContact(long refSmartphoneContactId) {
		VoxContact vox = new VoxContact();
		// Uses the first station contact in the merged contact, so that list must not be empty.
		lastVoxContactId = mergedContact.getVoxContactsList().get(0).getContactId();
		String voxContactIdStr = String.valueOf(lastVoxContactId);
		vox.setContactId(voxContactIdStr);
		List<VoxPhone> phoneList = new ArrayList<VoxPhone>();
		boolean success = false;

		try {
			int originalContactType = -1;
			/* Save the vox-only status so that it won't be compromised by operations */
			if (mergedContact.getContactType() == 1)
				originalContactType = 1;
			nameChanged = isNameChanged();
			voxNumbersChanged = isVoxContactNumbersListModified();
			// The station contact is rebuilt only on a name or number change. Steps: delete it on
			// the station side and in the local db, collect its numbers, rewrite the
			// merged-contact link, add it back, then insert it locally. A failure at any return
			// leaves the earlier steps done.
			if (voxNumbersChanged || nameChanged) {
				// First clear the vox contact both from server and local db
				if (voxClient.deleteContact(vox.getContactId()) == false)
					return false;
				dbAdapter.deleteVoxContact(vox.getContactId());

				// Then fill the vox contact object with the numbers list
				phoneList.clear();
				try {
					// Checks all possible sources for stations' phone numbers
					if (SahUtils.voxNumbers != null && SahUtils.voxNumbers.size() > 0) {
						for (int i = 0; i < SahUtils.voxNumbers.size(); i++) {
							phoneList.add((VoxPhone) SahUtils.voxNumbers.get(i));
						}
					} else {
						List<VoxPhone> saveNums = (List<VoxPhone>) numberAdapter
								.getGroup(0);
						for (int i = 0; i < saveNums.size(); i++) {
							phoneList.add(saveNums.get(i));
						}
					}

				} catch (NullPointerException npex) {
					return false;
				}

				vox.setContactFirstName(firstNameEdit.getEditableText().toString());
				vox.setContactLastName(lastNameEdit.getEditableText().toString());

				/*
				 * Delete old table using the smartphone id, unless the contact
				 * was vox only and is still so
				 */
				if (1 == originalContactType) {
					dbAdapter.deleteMergedContact(-1L,
							vox.getContactId());
				} else {
					dbAdapter.deleteMergedNumbers(refSmartphoneContactId);
				}

				if (voxClient.addContact(vox, phoneList) == false)
					return false;
				// Reflect the editing in the local Vox db
				if (-1L == dbAdapter.insertVoxContact(vox)) {
					return false;
				}

				/*
				 * Use the new vox id to write the merged contact table, unless
				 * the contact was vox only and is still so
				 */
				if (1 == originalContactType) {
					// After addContact, the contact id held by vox is used to relink the merged
					// tables.
					voxContactId = vox.getContactId();
					dbAdapter.insertMergedContact(vox.getContactFirstName(),
							vox.getContactLastName(), -1L,
							voxContactId, "");
				} else {
					dbAdapter.insertMergedNumber((int) smartphoneContactId, vox.getContactId());
				}
			}

			/*
			 * If the vox-only contact is elected as favorite, create a new
			 * smartphone contact
			 */
			if (originalContactType == 1 && true == currentFavorite) {
				smartphoneContactId = SahContactsPhone.getInstance().insertContactAndGetId(
						hostActivity, vox);
				if (-1L != smartphoneContactId) {
					dbAdapter.addFavorite(smartphoneContactId);
					voxContactId = -1;

					dbAdapter.deleteMergedContact(-1L,
							vox.getContactId());
					dbAdapter.insertMergedContact(vox.getContactFirstName(),
							vox.getContactLastName(), smartphoneContactId,
							-1, "");
					dbAdapter.insertMergedNumber((int) smartphoneContactId, vox.getContactId());

					// Forces name modification in the following phone
					// contact fill, which uses the dbAdapter
					nameChanged = true;
				} else {
					// Remain with the vox id
					dbAdapter.insertMergedContact(vox.getContactFirstName(),
							vox.getContactLastName(), -1L,
							voxContactId, "");
				}
			}
			success = true;

		} catch (HttpException hex) {
			SahLog.error("SahContactProfileFragm", "HttpException e: " + hex.getMessage());
			success = false;
		} catch (Exception e) {
			SahLog.error("SahContactProfileFragm", "Exception: " + e.getMessage());
			success = false;
		}
		return success;
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) hostActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when both edit fields exist.
		if (firstNameEdit != null && lastNameEdit != null) {
			imm.hideSoftInputFromWindow(firstNameEdit.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(lastNameEdit.getWindowToken(), 0);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		SahLog.debug("SahContactProfileFragm", "onSaveInstanceState");
		outState.putBoolean(editModeKey, editMode);
		// The current field contents replace the shared names before they are saved, so recreation
		// restores what was typed. Both edit views must exist here.
		lastFirstName[0] = lastNameEdit.getEditableText().toString();
		lastFirstName[1] = firstNameEdit.getEditableText().toString();
		outState.putString(nameKey, lastFirstName[0]);
		outState.putString(surnameKey, lastFirstName[1]);
		outState.putString("ORIGINAL_NAME", originalLastName);
		outState.putString("ORIGINAL_SURNAME", originalFirstName);
		if (extraNumber != null) {
			outState.putString("eu.jalvirix.cordless.EXTRA_NUMBER", extraNumber);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean isActionButtonEnabled() {
		boolean consumed = true;
		if (isEditMode()) {
			saveEditedContactAsynch();
			hideKeyboard();
		} else {

			SahUtils.voxNumbers = null;
			SahUtils.phoneNumbers = null;
			SahUtils.companyNames = null;
			if (isVoxContactFavoriteAndLoaded()) {

			} else {
				consumed = false;
			}
		}
		return consumed;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SahLog.debug("SahContactProfileFragm", "onMenuItemClicked");
		int id = item.getItemId();
		if (id == R.id.menu_item_edit) {
			enterEditMode(true);
		} else if (id == R.id.menu_item_cancel) {

			if (numberHandled) {
				hostActivity.onBackPressed();
			} else {
				imageUri = null;
				resetEditMode();
			}

		} else {
			saveEditedContactAsynch();
			hideKeyboard();
		}
		return true;
	}

	@Override
	public int getActionBarMenuBtnType() {
		SahLog.debug("SahContactProfileFragm", "getActionBarMenuBtnType");
		// Button type 2 while editing or holding a passed number, otherwise 1.
		return (isEditMode() || numberHandled) ? 2 : 1;
	}

	@Override
	public int getMenuResId() {
		SahLog.debug("SahContactProfileFragm", "getMenuResId");
		int menuId = -1;

		// Opening mode 1 gets menu id 0; all other modes switch between the edit and save/cancel
		// menus with editMode.
		if (openingMode == 1) {
			menuId = 0;
		} else {
			menuId = (isEditMode()) ? R.menu.save_cancel_menu : R.menu.simple_edit_menu;
		}

		return menuId;
	}

	/**
	 * Shows the round add-photo button with its circle background and label.
	 */
	private void showAddPhotoButton() {
		SahLog.debug("SahContactProfileFragm", "setAddPhotoShapeAndText");
		addPhotoView.setVisibility(View.VISIBLE);
		addPhotoView.setBackgroundDrawable(newContactCircle);
		addPhotoView.setText(addPhotoLabel);
	}

	@Override
	public boolean canHandleActionButton() {
		boolean consumed = true;
		SahLog.debug("SahContactProfileFragm", "onBackBtnPressed");

		SahUtils.voxNumbers = null;
		SahUtils.phoneNumbers = null;
		SahUtils.companyNames = null;
		if (isEditMode() && !numberHandled) {
			resetEditMode();
			if (super.canHandleActionButton()) {
				consumed = false;
			}
		} else {
			numberHandled = false;
			if (isVoxContactFavoriteAndLoaded()) {
				if (super.canHandleActionButton()) {
					consumed = false;
				}
			} else {
				consumed = super.canHandleActionButton();
			}

		}
		return consumed;
	}

	/**
	 * Acts only when a station id is set and the favourite flag is on. It clears the flag,
	 * rebuilds mergedContact from the station id alone on the calling thread, and starts the
	 * conversion task only for a type 1 contact.
	 */
	private boolean isVoxContactFavoriteAndLoaded() {
		int id = -1;
		boolean voxSelectedId = false;
		boolean isFav = false;
		isFav = getCurrentFavoriteState();
		id = getVoxContactId();
		if (id != -1) {
			voxSelectedId = true;
		}

		if (voxSelectedId == true && true == isFav) {
			// add contact
			currentFavorite = false;
			mergedContact = new MergedContact(hostActivity, dbAdapter,
					-1L, id);
			if (mergedContact.getContactType() == 1) {

				startAddToPhoneTask(id);
				return true;
			}
		}
		return false;
	}

	/**
	 * Covers the screen with the loading overlay before the conversion thread starts.
	 */
	private void startAddToPhoneTask(int id) {
		showLoadingView();
		new Thread(new VoxToPhoneTask(id)).start();
		
	}

	/**
	 * Reuses the overlay and adds it only while it is detached. rootView must be a ViewGroup.
	 */
	private void showLoadingView() {
		if (loadingView == null) {
			loadingView = new LoadingView(getActivity());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			loadingView.setLayoutParams(params);
		}
		if (loadingView.getParent() == null) {
			((ViewGroup) rootView).addView(loadingView);

		}
	}

	/**
	 * Converts one station contact into an address-book favourite on its own thread. This field
	 * shadows the fragment's voxContactId.
	 */
	private class VoxToPhoneTask implements Runnable {
		int voxContactId;

		VoxToPhoneTask(int contactId) {
			voxContactId = contactId;
		}

		@Override
		public void run() {
			// Reads the station contact from the local db and creates an address-book entry from
			// it. On success it moves the merged-contact link to the new id, records the favourite
			// and notifies the host from this worker thread.
			VoxContact contact = dbAdapter.getVoxContact(voxContactId);
			long scontactId = SahContactsPhone.getInstance().insertContactAndGetId(
					hostActivity, contact);
			if (-1L != scontactId) {
				dbAdapter.deleteMergedContact(-1L,
						voxContactId);
				dbAdapter.insertMergedContact(contact.getContactFirstName(),
						contact.getContactLastName(), scontactId,
						-1, "");
				dbAdapter.insertMergedNumber(scontactId, voxContactId);
				dbAdapter.addFavorite(scontactId);
				if (callback != null) {
					callback.onFavoritesChanged();
				}
			}
			// Leaves the screen on the UI thread whether or not the conversion succeeded.
			hostActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					hostActivity.onBackPressed();
				}
			});
		}

	}

	@Override
	public void onCustomDialogButtonClicked(int rID, int result, Bundle dialogInfo) {
		// Only request 1 with the first button deletes. On success the contact list is marked
		// stale and back is pressed twice to leave both this screen and the one before it.
		switch (rID) {
		case 1:

			switch (result) {
			case SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_BTN1_ID:
				if (deleteContact()) {
					CordlessApplication.getInstance().setContactListNeedsRefresh(true);
					hostActivity.onBackPressed();
					hostActivity.onBackPressed();
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Deletes the address-book contact through its lookup key. One or more deleted rows count as
	 * success, and more than one is logged.
	 */
	private boolean deleteContact() {
		boolean isDeleted = false;
		boolean ok = false;
		int result = 0;
		ContentResolver res = hostActivity.getContentResolver();

		result = res.delete(Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI,
				mergedContact.getSmartphoneContact().getLookUpKey()), null, null);
		if (result >= 1) {
			ok = true;
			if (result > 1) {
				SahLog.error("SahContactProfileFragm", "More than one contact has been deleted");
			}
		} else {
			ok = false;
		}
		isDeleted = ok;
		return isDeleted;
	}

	/**
	 * The current names are kept as the originals. With fillList true the shared lists are
	 * cleared so sections rebuild for editing. Either way a new load redraws the rows in edit
	 * mode.
	 */
	private void enterEditMode(boolean fillList) {
		/* Keep the original names to detect changes */
		originalLastName = getLastFirstName()[0];
		originalFirstName = getLastFirstName()[1];
		// The originals are captured before the reload, so isNameChanged() compares against the
		// names that were on screen. The action bar is refreshed after editMode is set, so
		// getTitle() and getMenuResId() see edit mode.
		setEditModeAndResetVars(true, fillList);

		loadContactDetails();

		requestActionBarTitle();

		requestActionBarFull();

	}
}
