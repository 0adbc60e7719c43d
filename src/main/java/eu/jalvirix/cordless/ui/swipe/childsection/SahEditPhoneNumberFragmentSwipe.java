/*
 * Lets the user enter or edit one phone number and choose its type, then hands the result to the
 * host activity. onCreate reads the contact ids, number, type and flags from the arguments.
 * onCreateView binds the views, wires the clear button, applies any saved state and calls
 * loadContent. loadContent builds the type rows on the UI thread and then posts a message whose
 * handler attaches those rows and shows the keyboard. Tapping a row runs onClick, which updates
 * phoneType and the icons. When the action button is pressed, isActionButtonEnabled rejects empty
 * text or passes getEditedVal() to the host's confirm listener.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHEditText;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Tuple4;

import java.util.ArrayList;

public class SahEditPhoneNumberFragmentSwipe extends BaseFragment implements View.OnClickListener{

	public static abstract interface OnSahEditPhoneNumberFragmentRequest
	{
		public abstract void onPhoneNumberRequest(String fragmentTagToReturn, long smartphoneContactId, int voxContactId, String phoneNumber,
				boolean addMode, boolean hasVoxNumber, boolean hasSmartNumber, int contactType, int phoneType);
	}
	
	/**
	 * The host activity must implement this, as checked in onAttach. It receives the tag read from
	 * FRAGMENT_TAG_TO_RETURN_DATA and the tuple built by getEditedVal: number text, contact type
	 * (-1 for companies), add mode and phone type.
	 */
	public static abstract interface OnSahEditPhoneNumberFragmentConfirmListener
	{
		public abstract void onPhoneNumberConfirmed(String fragmentTag, Tuple4<String, Integer, Boolean, Integer> result);
	}


	public final static String TAG = SahEditPhoneNumberFragmentSwipe.class.getSimpleName();

	private OnSahEditPhoneNumberFragmentConfirmListener confirmListener;

	private FragmentActivity parentActivity = null;
	private View rootView = null;

	private RelativeLayout clearIcon = null;
	private SaHEditText phoneNumberEdit = null;
	private LayoutInflater layoutInflater = null;
	private LinearLayout numberTypeSection;
	private ArrayList<LinearLayout> typeViews = null;

	/**
	 * NAME_KEY stores the phone number text, not a name. Both keys are written in
	 * onSaveInstanceState and read back in restoreState.
	 */
	private String NAME_KEY = "NAME";
	private String PHONE_TYPE_KEY = "PHONE_TYPE";

	/**
	 * A value of -1 in either id picks which type list setupPhoneTypeList builds: -1 smartphone id
	 * gives the three-entry list, otherwise -1 vox id gives the seven-entry list.
	 */
	private long smartphoneContactId;
	private int voxContactId;
	private String phoneNumber;
	/**
	 * The -1 start value is replaced in onCreate by the argument, which is 0 when the key is
	 * absent, and later by restoreState and onClick.
	 */
	private int phoneType = -1;
	private boolean addMode = false;

	/**
	 * A value of 1 hides the clear icon in bindViews; for non-company numbers it is returned
	 * unchanged in getEditedVal.
	 */
	private int contactType = -1;

	private final int SHOW_KEYBOARD_MSG = 200;
	/**
	 * Built with no explicit Looper, so it handles messages on the looper of the thread that
	 * constructs the fragment.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_KEYBOARD_MSG:
				try {
					if (typeViews != null) {
						// Children are removed before the rows are added, so a repeated message
						// does not stack duplicate rows in the section.
						clearTypeViews(numberTypeSection);
						for (LinearLayout typeView : typeViews) {
							numberTypeSection.addView(typeView);
						}
					}
					phoneNumberEdit.requestFocus();
					((InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(phoneNumberEdit,
							InputMethodManager.SHOW_IMPLICIT);
				} catch (IllegalStateException e) {
					// ignored
				}
				break;
			default:
				break;
			}
		}
	};
	private boolean isCompany = false;

	private String fragmentTagToReturn;

	/**
	 * Parallel to voxIconRes and voxActiveIconRes: index i in each array describes the same type.
	 * For example, index 2 is TYPE_MOBILE with the smartphone icons. All three arrays have seven
	 * entries.
	 */
	private static final int[] voxPhoneTypes = new int[] { Phone.TYPE_HOME, Phone.TYPE_WORK, Phone.TYPE_MOBILE, Phone.TYPE_WORK_MOBILE,
			Phone.TYPE_FAX_HOME, Phone.TYPE_FAX_WORK, Phone.TYPE_WORK_PAGER };
	private static final int[] voxIconRes = new int[] { R.drawable.iconbox_profile_landline, R.drawable.iconbox_profile_genericphone,
			R.drawable.iconbox_smartphone, R.drawable.iconbox_smartphone, R.drawable.iconbox_profile_landline,
			R.drawable.iconbox_profile_landline, R.drawable.iconbox_profile_genericphone };
	private static final int[] voxActiveIconRes = new int[] { R.drawable.iconbox_profile_landline_active,
			R.drawable.iconbox_profile_genericphone_active, R.drawable.iconbox_smartphone_active, R.drawable.iconbox_smartphone_active,
			R.drawable.iconbox_profile_landline_active, R.drawable.iconbox_profile_landline_active,
			R.drawable.iconbox_profile_genericphone_active };

	/**
	 * Parallel to the two smartphone icon arrays. Index 0 is TYPE_MOBILE with the smartphone
	 * icons, and all three arrays have three entries.
	 */
	private static final int[] smartphonePhoneTypes = new int[] { Phone.TYPE_MOBILE, Phone.TYPE_HOME, Phone.TYPE_WORK };
	private static final int[] smartphoneIconRes = new int[] { R.drawable.iconbox_smartphone, R.drawable.iconbox_profile_landline,
			R.drawable.iconbox_profile_genericphone };
	private static final int[] smartphoneActiveIconRes = new int[] { R.drawable.iconbox_smartphone_active,
			R.drawable.iconbox_profile_landline_active, R.drawable.iconbox_profile_genericphone_active };
	
	private ImageView phoneIcon = null;
	private LinearLayout chooseTypeLayout = null;

	
    @Override
    public void onAttach(Activity activity)
    {
    	// This cast sits outside the try block, so a host that is not a FragmentActivity fails
    	// with the plain cast exception rather than the rewritten message.
    	parentActivity = (FragmentActivity ) activity;
        try
        {
        	confirmListener = (OnSahEditPhoneNumberFragmentConfirmListener ) activity;
        }
        catch (ClassCastException localClassCastException)
        {
          throw new ClassCastException(activity.toString() + " must implement missing listener");
        }
        super.onAttach(activity);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	// Arguments must be set before the fragment is created; a null bundle makes every read
    	// below throw.
    	final Bundle args = getArguments();

    	smartphoneContactId = args.getLong("eu.jalvirix.cordless.EXTRA_SMARTPHONE_CONTACT_ID");
    	voxContactId = args.getInt("eu.jalvirix.cordless.EXTRA_VOX_CONTACT_ID");
    	// A null number leaves the edit field empty in setupCompanyView and setupPhoneTypeList.
    	phoneNumber = args.getString("eu.jalvirix.cordless.EXTRA_PHONE_NUMBER", null);
    	addMode = args.getBoolean(SahContactProfileFragmentSwipe.NEW_ITEM_ACTION);
    	isCompany = args.getBoolean(SahContactProfileFragmentSwipe.COMPANY_ITEM_ACTION);
    	contactType = args.getInt("eu.jalvirix.cordless.CONTACT_TYPE");
    	phoneType = args.getInt("eu.jalvirix.cordless.PHONE_TYPE");

    	fragmentTagToReturn = args.getString("FRAGMENT_TAG_TO_RETURN_DATA");
    	
        super.onCreate(savedInstanceState);
    }
    
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.sah_add_phone_layout, container, false);
		rootView = view;
		layoutInflater = parentActivity.getLayoutInflater();

		// bindViews must run first, because setupClearButton, restoreState and loadContent all use
		// the fields it fills. restoreState runs before loadContent so that the header icon and
		// the prefilled text use the restored values.
		bindViews(view);

		setupClearButton();
		
		restoreState(savedInstanceState);

		loadContent();

		return view;
	}

	public void onClick(View view) {
		// Only the type rows from setupPhoneTypeList register this fragment as their listener, so
		// these tags are always present here.
		final int type = (Integer) view.getTag(R.id.PHONE_TYPE);
		final int imageRes = (Integer) view.getTag(R.id.PHONE_IMAGE_ACTIVE);
		
		// Every other row is reset to its inactive icon and unselected color, and the tapped row
		// gets its active icon and the selected color. For example, tapping the TYPE_WORK row sets
		// phoneType to TYPE_WORK and the header icon to the active generic-phone image.
		for (int i = 0; i < typeViews.size(); i++) {
			final int tmpType = (Integer) typeViews.get(i).getTag(R.id.PHONE_TYPE);
			if (tmpType != type) {
				((ImageView) typeViews.get(i).findViewById(R.id.type_number_image)).setImageResource(((Integer) typeViews.get(i).getTag(
						R.id.PHONE_IMAGE)));
				((SaHTextView) typeViews.get(i).findViewById(R.id.type_number_text)).setTextColor(parentActivity.getResources().getColor(
						R.color.unselected_text_color));
			}
		}
		((ImageView) view.findViewById(R.id.type_number_image)).setImageResource(imageRes);

		phoneType = type;
		
		phoneIcon.setImageResource(imageRes);

		((SaHTextView) view.findViewById(R.id.type_number_text)).setTextColor(parentActivity.getResources().getColor(R.color.selected_text_color));
	}

	//				*****************************************************
	//				***********************@loadContent**************************
	//				*****************************************************
	private synchronized void loadContent() {
		
		// The header icon is set from the current type before any rows exist; the company path
		// later replaces it.
		phoneIcon.setImageResource(getPhoneIconRes(phoneType));
		
		// The worker thread only posts work. The row setup is queued on the UI thread before the
		// keyboard message, so the handler finds typeViews already filled.
		new Thread(new Runnable() {
			public void run() {
				SahLog.debug(TAG, "Thread launched");
				Looper.prepare();
				parentActivity.runOnUiThread(new Runnable() {

					public void run() {
						if (isCompany) {
							setupCompanyView();
						} else {
							setupPhoneTypeList();
						}
					}

				});
				handler.sendEmptyMessage(SHOW_KEYBOARD_MSG);
			}
		}).start();
	}
	
	/**
	 * No type rows are built on this path, so typeViews stays null and the handler attaches
	 * nothing.
	 */
	private void setupCompanyView()
	{
		if (phoneNumber != null)
		{
			((SaHEditText) rootView.findViewById(R.id.phone_number_edit_text)).setText(phoneNumber);
		}

		chooseTypeLayout.setVisibility(View.GONE);
		phoneIcon.setImageResource(R.drawable.iconbox_profile_company);
	}

	private void setupPhoneTypeList() {

		if (phoneNumber != null) {
			((SaHEditText) rootView.findViewById(R.id.phone_number_edit_text)).setText(phoneNumber);
		}

		// The list is reused and cleared so that a second call does not append a second set of
		// rows.
		if (typeViews == null) {
			typeViews = new ArrayList<LinearLayout>();
		} else {
			typeViews.clear();
		}
		// If neither id is -1, no rows are created and the type section stays empty.
		if (-1 == smartphoneContactId) {
			for (int i = 0; i < smartphonePhoneTypes.length; i++) {

				int phoneType = smartphonePhoneTypes[i];
				// The empty string is the custom label argument; standard types get their
				// localized label.
				String textType = (String) Phone.getTypeLabel(parentActivity.getResources(), phoneType, "");
				int imageType = smartphoneIconRes[i];
				int imageTypeActive = smartphoneActiveIconRes[i];
				LinearLayout phoneTypeLayout = (LinearLayout) layoutInflater.inflate(R.layout.sah_phone_type_list_item, null);
				((ImageView) phoneTypeLayout.findViewById(R.id.type_number_image)).setImageResource(imageType);
				((TextView) phoneTypeLayout.findViewById(R.id.type_number_text)).setText(textType);
				// onClick reads these three tags to learn the row's type and its two icons.
				phoneTypeLayout.setTag(R.id.PHONE_TYPE, phoneType);
				phoneTypeLayout.setTag(R.id.PHONE_IMAGE, imageType);
				phoneTypeLayout.setTag(R.id.PHONE_IMAGE_ACTIVE, imageTypeActive);

				phoneTypeLayout.setOnClickListener(this);

				if (typeViews != null) {
					typeViews.add(phoneTypeLayout);
				}

			}
		}
		else if (-1 == voxContactId) {
			for (int i = 0; i < voxPhoneTypes.length; i++) {

				int phoneType = voxPhoneTypes[i];
				String textType = (String) Phone.getTypeLabel(parentActivity.getResources(), phoneType, "");
				int imageType = voxIconRes[i];
				int imageTypeActive = voxActiveIconRes[i];
				LinearLayout phoneTypeLayout = (LinearLayout) layoutInflater.inflate(R.layout.sah_phone_type_list_item, null);
				((ImageView) phoneTypeLayout.findViewById(R.id.type_number_image)).setImageResource(imageType);
				((TextView) phoneTypeLayout.findViewById(R.id.type_number_text)).setText(textType);
				phoneTypeLayout.setTag(R.id.PHONE_TYPE, phoneType);
				phoneTypeLayout.setTag(R.id.PHONE_IMAGE, imageType);
				phoneTypeLayout.setTag(R.id.PHONE_IMAGE_ACTIVE, imageTypeActive);

				phoneTypeLayout.setOnClickListener(this);

				if (typeViews != null) {
					typeViews.add(phoneTypeLayout);
				}
				
			}
		} 
	}

	/**
	 * Clearing empties only the text; the selected phone type is kept.
	 */
	private void setupClearButton() {
		clearIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (phoneNumberEdit != null) {
					phoneNumberEdit.getEditableText().clear();
				}
			}
		});
	}

	private void bindViews(View view) {
		numberTypeSection = (LinearLayout) view.findViewById(R.id.number_type_section);
		clearIcon = (RelativeLayout) view.findViewById(R.id.clear_icon);
		phoneNumberEdit = (SaHEditText) view.findViewById(R.id.phone_number_edit_text);
		chooseTypeLayout = (LinearLayout) view.findViewById(R.id.choose_type_layout);
		phoneIcon = (ImageView) view.findViewById(R.id.phone_icon_img);
		
		
		// Company entries use a plain text input class, so the field is not restricted to a phone
		// keypad.
		if(isCompany)
		{
			phoneNumberEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		
		if (contactType == 1) {
			clearIcon.setVisibility(View.GONE);
		}
	}
    
    /**
     * Maps a type to its active header icon. Mobile and work-mobile map to the smartphone icon;
     * home and both fax types map to landline; work, pager and any other value, such as -1 or 0,
     * map to generic phone.
     */
    private int getPhoneIconRes(int phoneType)
    {
    	int iconRes = R.drawable.iconbox_profile_landline_active;
    	
    	switch (phoneType) 
    	{
		case Phone.TYPE_MOBILE:
			iconRes = R.drawable.iconbox_smartphone_active;
			break;
		case Phone.TYPE_WORK_MOBILE:
			iconRes = R.drawable.iconbox_smartphone_active;
			break;
		case Phone.TYPE_HOME:
			iconRes = R.drawable.iconbox_profile_landline_active;
			break;
		case Phone.TYPE_FAX_HOME:
			iconRes = R.drawable.iconbox_profile_landline_active;
			break;
		case Phone.TYPE_FAX_WORK:
			iconRes = R.drawable.iconbox_profile_landline_active;
			break;
		case Phone.TYPE_WORK:
			iconRes = R.drawable.iconbox_profile_genericphone_active;
			break;
		case Phone.TYPE_WORK_PAGER:
			iconRes = R.drawable.iconbox_profile_genericphone_active;
			break;
		default:
			iconRes = R.drawable.iconbox_profile_genericphone_active;
			break;
		}
		
		return iconRes;
    }

	
	private void clearTypeViews(LinearLayout container) {
		if (container != null) {
			container.removeAllViews();
		}
	}

	/**
	 * Returns null and logs the error if building the tuple throws, for example when called before
	 * phoneNumberEdit is bound. Company numbers always report -1 as the contact type.
	 */
	public Tuple4<String, Integer, Boolean, Integer> getEditedVal() {
		Tuple4<String, Integer, Boolean, Integer> result = null;

		try {
			SahLog.debug(TAG, "geteditedval : mPhoneType = " + phoneType );
			if(isCompany)
			{
				result = Tuple4.create(phoneNumberEdit.getText().toString(), -1, addMode, phoneType);
			}
			else
			{
				result = Tuple4.create(phoneNumberEdit.getText().toString(), contactType, addMode, phoneType);
			}
			

		} catch (Exception e) {
			SahLog.errorWithThrowable(TAG, e.getMessage(), e);
		}

		return result;
	}

	public int getContactType() {
		return contactType;
	}

	/**
	 * This does nothing until bindViews has run; the window token comes from the edit field.
	 */
	public void hideKeyboard() {
		if (phoneNumberEdit != null)
		{
			InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(phoneNumberEdit.getWindowToken(), 0);
		}
	}
	
	/**
	 * Saved values override the arguments read in onCreate; a missing type key yields 0.
	 */
	private void restoreState(Bundle savedInstanceState) {
		// getting and setting saved state
		if (savedInstanceState != null) {
			phoneNumber = savedInstanceState.getString(NAME_KEY);
			phoneNumberEdit.setText(phoneNumber);
			phoneType = savedInstanceState.getInt(PHONE_TYPE_KEY);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The live text is copied into phoneNumber first, so the saved value reflects edits, not
		// the original argument.
		phoneNumber = phoneNumberEdit.getEditableText().toString();
		// setting some information to be recovered at orientation changing
		outState.putString(NAME_KEY, phoneNumber);
		outState.putInt(PHONE_TYPE_KEY, phoneType);
		super.onSaveInstanceState(outState);
	}
		
	/**
	 * The keyboard is hidden first. Empty text shows an error dialog. Any other text, even a
	 * single space, is sent to confirmListener. The method returns false on both paths.
	 */
	@Override
	public boolean isActionButtonEnabled() {

		hideKeyboard();
		if (phoneNumberEdit.getEditableText().toString().length() > 0) 
		{
			//text edit not null
		}
		else
		{
			SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN,
					50, TAG, null,
					R.string.error, R.string.contact_error_empty_number, R.string.ok, 0, 0).show(parentActivity.getSupportFragmentManager(),
							"contact_error_empty_number");
			return false;
		}
		
		confirmListener.onPhoneNumberConfirmed(fragmentTagToReturn, getEditedVal());

		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public String getTitle() {
		// The company flag takes precedence; otherwise addMode chooses between the add and modify
		// titles.
		return isCompany ? getString(R.string.phone_section_add_company) : addMode ? getString(R.string.phone_section_add_phone) : getString(R.string.phone_section_modify_phone);
	}

	@Override
	public int getActionBarMenuBtnType() {
		return 2;
	}

	@Override
	public int getMenuResId() {
		return 0;
	}

	
}
