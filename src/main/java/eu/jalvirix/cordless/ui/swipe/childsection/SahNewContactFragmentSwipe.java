/*
 * Drives a screen that builds a new contact, either a vox contact (contactType 0) or a smartphone
 * contact with an optional company (contactType 1), and saves it through VoxClient. Typed names,
 * number lists and the photo are kept in static fields of this class and of SahUtils, so they
 * outlive the view being rebuilt. populateContactLists copies the SahUtils lists into
 * contactsByGroup, and the nested expandable-list adapter renders one group per key. Taps on rows
 * or group headers go to the hosting activity through onPhoneNumberRequest, and the edited number
 * comes back through updatePhoneNumber, which adds an entry or updates the one at the last tapped
 * position. Saving runs on a worker thread and reports through a Handler whose messages dismiss
 * the progress dialog, clear the static state and notify the activity through onContactSaved.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.smartathome.ui.SahUtils;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.ui.swipe.subsections.SahContactListFragmentSwipe;
import eu.jalvirix.cordless.utils.SaHEditText;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomAlertDialogSwipe;
import eu.jalvirix.cordless.utils.SahListNewContactFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.SahProgressDialogFragmentSwipe;
import eu.jalvirix.cordless.utils.Tuple4;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.utils.contacts.Contact;
import eu.jalvirix.cordless.utils.contacts.MergedContact;
import eu.jalvirix.cordless.utils.contacts.Phone;
import eu.jalvirix.cordless.utils.contacts.SahContactsPhone;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxContact;
import eu.jalvirix.cordless.vox.VoxPhone;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

/**
 * Implements Runnable so onCreateView can start a thread whose run method hands
 * populateContactLists back to the UI thread; as View.OnClickListener it receives every row and
 * header tap from the adapter.
 */
public class SahNewContactFragmentSwipe extends BaseFragment implements View.OnClickListener, Runnable {
	private static final String TAG = "SahNewContactFragment";
	private String fragmentTag;
	private String imagePath;
	private boolean isImgFromCam;

	public interface OnNewContactFragmentCallbacks {

		public void onContactSaved(String fragmentTag);

	}

	private Activity activity;
	/**
	 * Round photo shown on the add-photo view. It is static, so it survives recreation of this
	 * fragment until clearSavedState resets it, and setupLayout reapplies it for smartphone
	 * contacts.
	 */
	private static Drawable cachedPhotoDrawable = null;
	/**
	 * Names captured by saveTypedNames. They are static so bindViews can put them back after the
	 * view is rebuilt, and the save methods read these rather than the edit fields.
	 */
	private static String savedFirstName = null;
	private static String savedLastName = null;
	private SahEditPhoneNumberFragmentSwipe.OnSahEditPhoneNumberFragmentRequest phoneRequestListener = null;
	/**
	 * 0 selects the vox layout and save path, 1 the smartphone one; any other value, including the
	 * initial -1, shows no groups and saves nothing.
	 */
	private int contactType = -1;
	private SaHTextView addPhotoView = null;
	private ExpandableListView contactListView = null;
	/**
	 * Group titles read from string resources in onCreate. They are the keys of contactsByGroup
	 * and the entries of groupKeys, and onClick compares view tags against them, so they are null
	 * until onCreate has run.
	 */
	private String voxKey = null;
	private String phoneKey = null;
	private String companyKey = null;
	/**
	 * Order of group headers. setupLayout appends a key only when it is absent, so a rebuilt view
	 * does not duplicate groups; the adapter holds this same list, so additions show on the next
	 * refresh.
	 */
	private List<String> groupKeys = new ArrayList<String>();
	/**
	 * Entries per group: Phone, VoxPhone or String (company) objects. After populate* runs, a
	 * group can hold the very list object stored in SahUtils; addEntry and updateEntry replace or
	 * edit lists and then refresh SahUtils with copies.
	 */
	private HashMap<String, List<Object>> contactsByGroup = new HashMap<String, List<Object>>(0);
	private ContactNumberAdapter contactAdapter = null;
	private String contactTypeKey = "CONTACT_TYPE";
	private String smartListKey = "SMART_LIST";
	private String voxListKey = "VOX_LIST";
	private String companyListKey = "COMPANYLIST";
	private String imgPathKey = "IMG_PATH";
	private String isImgFromCamKey = "IS_IMG_FROM_CAM";
	private Context context = null;
	/**
	 * Group and child position of the last tapped number row. updatePhoneNumber reads them when an
	 * edit, rather than an insert, comes back, and they are saved and restored across recreation.
	 */
	private int groupPos;
	private int childPos;

	private SahProgressDialogFragmentSwipe progressDialog = null;

	/**
	 * Full photo passed to insertPhoneContacts; after setPhoto or setPhotoBitmap it is cropped to
	 * a square and scaled to the thumbnail size.
	 */
	private static Bitmap cachedBitmap = null;
	private class ContactNumberAdapter extends BaseExpandableListAdapter {
		private Context context = null;
		private HashMap<String, List<Object>> contactsByGroup = null;
		private List<String> groupKeys = null;
		private View.OnClickListener clickListener = null;

		/**
		 * Keeps the fragment's groupKeys list and contactsByGroup map by reference, so changes the
		 * fragment makes appear after notifyDataSetChanged; clickListener is the fragment itself.
		 */
		public ContactNumberAdapter(Context context, List<String> groupKeys, HashMap<String, List<Object>> contactsByGroup, View.OnClickListener clickListener) {
			this.context = context;
			this.contactsByGroup = contactsByGroup;
			this.groupKeys = groupKeys;
			this.clickListener = clickListener;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// A group whose key has no list yields null through the caught NullPointerException,
			// and onClick checks for that null.
			Object res = null;
			try {
				String key = groupKeys.get(groupPosition);
				res = contactsByGroup.get(key).get(childPosition);
			} catch(NullPointerException npe) {
				// e non esiste
			}
			return res;
		}
	
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}
	
		/**
		 * Inflates a fresh row for Phone, VoxPhone and company items instead of reusing
		 * convertView. Each row's item_layout is tagged with its positions so onClick can record
		 * them, and company rows also carry the company key so the edit request is flagged as a
		 * company. An item of any other type falls back to convertView, or to the row_null layout
		 * if that is null.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			SahLog.i(TAG, "getChildView =  group position = " + groupPosition + " child pos = " + childPosition);
			String key = groupKeys.get(groupPosition);
			Object item = contactsByGroup.get(key).get(childPosition);
			View detailView = null;
			int smartRes = 0;
			// Phone type 1 shows the landline icon and 2 the smartphone icon, any other type the
			// generic one; the VoxPhone branch below uses the same mapping.
			if (item instanceof Phone) {
				Phone ph = (Phone) item;
				int type = ph.getPhoneType();
				switch (type) {
				case 1:
					smartRes = R.drawable.iconbox_profile_landline;
					break;

				case 2:
					smartRes = R.drawable.iconbox_smartphone;
					break;
				default:
					smartRes = R.drawable.iconbox_profile_genericphone;
					break;
				}
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				detailView = inflater.inflate(R.layout.sah_contact_number_list_item, parent, false);
				View itemLayout = detailView.findViewById(R.id.item_layout);
				itemLayout.setOnClickListener(clickListener);
				itemLayout.setTag(R.string.child_pos, childPosition);
				itemLayout.setTag(R.string.group_pos, groupPosition);
				((LinearLayout) detailView.findViewById(R.id.new_contact_phone_layout)).setVisibility(View.GONE);
				((ImageView) detailView.findViewById(R.id.type_number_image)).setVisibility(View.VISIBLE);
				((ImageView) detailView.findViewById(R.id.type_number_image)).setImageResource(smartRes);
				// A null type string throws here, and the label for ContactsContract type 2
				// (TYPE_MOBILE) is shown instead.
				try {
					((TextView) detailView.findViewById(R.id.numbertype)).setText(ph.getPhoneTypeStr().toLowerCase());
				} catch(NullPointerException npe) {
					((TextView) detailView.findViewById(R.id.numbertype)).setText((String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(SahNewContactFragmentSwipe.this.context.getResources(), 2, ""));
				}
				((TextView) detailView.findViewById(R.id.number)).setText(ph.getPhoneNumber());
				
			} else if (item instanceof VoxPhone) {
				VoxPhone ph = (VoxPhone) item;
				int type = ph.getPhoneType();
				switch (type) {
				case 1:
					smartRes = R.drawable.iconbox_profile_landline;
					break;

				case 2:
					smartRes = R.drawable.iconbox_smartphone;
					break;

				default:
					smartRes = R.drawable.iconbox_profile_genericphone;
					break;
				}
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				detailView = inflater.inflate(R.layout.sah_contact_number_list_item, parent, false);
				View itemLayout = detailView.findViewById(R.id.item_layout);
				itemLayout.setOnClickListener(clickListener);
				itemLayout.setTag(R.string.child_pos, childPosition);
				itemLayout.setTag(R.string.group_pos, groupPosition);
				((ImageView) detailView.findViewById(R.id.type_number_image)).setVisibility(View.VISIBLE);
				((LinearLayout) detailView.findViewById(R.id.new_contact_phone_layout)).setVisibility(View.GONE);
				((ImageView) detailView.findViewById(R.id.type_number_image)).setImageResource(smartRes);
				try {
					((TextView) detailView.findViewById(R.id.numbertype)).setText(ph.getPhoneTypeStr().toLowerCase());
				} catch(NullPointerException npe) {
					((TextView) detailView.findViewById(R.id.numbertype)).setText((String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(SahNewContactFragmentSwipe.this.context.getResources(), 2, ""));
				}
				((TextView) detailView.findViewById(R.id.number)).setText(ph.getPhoneNumber());

			} else if (item instanceof String) {	// Company
				// Company entries are plain Strings: the row shows the company label as its type
				// and the string itself as its text.
				SahLog.i(TAG, "child company");
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.sah_contact_number_list_item, parent, false);
				View itemLayout = convertView.findViewById(R.id.item_layout);
				itemLayout.setOnClickListener(clickListener);
				itemLayout.setTag(R.string.child_pos, childPosition);
				itemLayout.setTag(R.string.group_pos, groupPosition);
				itemLayout.setTag(R.string.key, companyKey);
				((LinearLayout) convertView.findViewById(R.id.new_contact_phone_layout)).setVisibility(View.GONE);
				((ImageView) convertView.findViewById(R.id.type_number_image)).setVisibility(View.VISIBLE);
				((ImageView) convertView.findViewById(R.id.type_number_image)).setImageResource(R.drawable.iconbox_profile_company);
				((TextView) convertView.findViewById(R.id.numbertype)).setText(SahNewContactFragmentSwipe.this.context.getString(R.string.phone_section_company_label).toLowerCase());
				((TextView) convertView.findViewById(R.id.number)).setText((String)item);
				detailView = convertView;
			} else {
				detailView = convertView;
			}
			// Reached only when the fallback branch found convertView null.
			if(detailView == null) {
				// resetto a riga vuota
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				detailView = inflater.inflate(R.layout.row_null, parent, false);
			}
			
			return detailView;
		}
	
		/**
		 * A key with no list in the map counts as zero children, so a header shows with nothing
		 * under it until a number is added.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			int size = 0;
			try {
				String key = groupKeys.get(groupPosition);
				SahLog.d(TAG, "getChildrenCount group pos = " + groupPosition + " key =" + key + " size = " + contactsByGroup.get(key).size());
				size = contactsByGroup.get(key).size();
			} catch(NullPointerException npe) {
				// non esiste allora .size rimane 0
			}
			return size;
		}
	
		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}
	
		@Override
		public int getGroupCount() {
			return groupKeys.size();
		}
	
		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}
	
		/**
		 * Every header hides the number row and shows its add layout, tagged with group position
		 * and key, except the company group once it holds an entry, so only one company can be
		 * added from the list. The group is expanded each time its header is drawn, which keeps
		 * every group open.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			String key = groupKeys.get(groupPosition);
			SahLog.i(TAG, "getGroupView key = " + key);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View detailView = inflater.inflate(R.layout.sah_contact_number_list_item, parent, false);
			((SaHTextView) detailView.findViewById(R.id.name)).setText(key);
			((RelativeLayout) detailView.findViewById(R.id.item_layout)).setVisibility(View.GONE);
			if(key.compareToIgnoreCase(companyKey) == 0 && contactsByGroup != null && !contactsByGroup.isEmpty() && contactsByGroup.get(key) != null && contactsByGroup.get(key).size() > 0) {
				SahLog.d(TAG, "company already added key: hide new contact phone layout");
				((LinearLayout) detailView.findViewById(R.id.new_contact_phone_layout)).setVisibility(View.GONE);
			} else {
				SahLog.d(TAG, "show new contact phone layout"); 
				((LinearLayout) detailView.findViewById(R.id.new_contact_phone_layout)).setVisibility(View.VISIBLE);
				((LinearLayout) detailView.findViewById(R.id.new_contact_phone_layout)).setOnClickListener(clickListener);
				((LinearLayout) detailView.findViewById(R.id.new_contact_phone_layout)).setTag(R.string.group_pos, groupPosition);
				((LinearLayout) detailView.findViewById(R.id.new_contact_phone_layout)).setTag(R.string.key, key);
				
			}
			
			((ExpandableListView)parent).expandGroup(groupPosition);
			return detailView;
		}
	
		@Override
		public boolean hasStableIds() {
			return false;
		}
	
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * t.a is the number or company name and t.b the group: -1 company, 0 vox, 1 smartphone;
		 * any other value is ignored. t.d is the phone type passed to setPhoneType. Each branch
		 * copies the existing list, appends, puts the new list back and stores another copy in
		 * SahUtils, so saving and populate* see the change. Example: a vox group holding one
		 * VoxPhone plus t = ("123", 0, true, 2) yields a two-item list under voxKey and in
		 * SahUtils.voxPhoneList.
		 */
		public void addEntry(Tuple4<String, Integer, Boolean, Integer> t) {
			SahLog.d(TAG, "insertChild: String, Int, Boolean=" + t.a + " " + t.b + " " + t.c);
			// qui devo distinguere tra phone e vox e aggiornare rispettivamente SahUtils.smartphoneList e SahUtils.voxPhoneList
			if(t.b == -1) {
				SahLog.d(TAG, "insertChild: company");
				List<Object> phones = null;
				if (!contactsByGroup.containsKey(companyKey)) {
					phones = new ArrayList<Object>();
				} else {
					phones = new ArrayList<Object>(contactsByGroup.get(companyKey));
				}
				phones.add(t.a);
				contactsByGroup.put(companyKey, phones);
				// aggiorno SahUtils
				SahUtils.companyList = new ArrayList<Object>(phones);
			} else {
				switch (t.b) {
				case 0:	// vox
					SahLog.d(TAG, "insertChild: VOX");
					List<Object> voxNumbers = null;
					if (!contactsByGroup.containsKey(voxKey)) {
						voxNumbers = new ArrayList<Object>();
					} else {
						voxNumbers = new ArrayList<Object>(contactsByGroup.get(voxKey));
					}
					VoxPhone vp = new VoxPhone();
					vp.setPhoneNumber(t.a);
					vp.setPhoneType(SahNewContactFragmentSwipe.this.context, t.d);
					voxNumbers.add(vp);
					contactsByGroup.put(voxKey, voxNumbers);
					// aggiorno SahUtils
					SahUtils.voxPhoneList = new ArrayList<Object>(voxNumbers);
					break;
				case 1: // smartphone
					SahLog.d(TAG, "insertChild: PHONE");
					List<Object> phoneNumbers = null;
					if (!contactsByGroup.containsKey(phoneKey)) {
						phoneNumbers = new ArrayList<Object>();
					} else {
						phoneNumbers = new ArrayList<Object>(contactsByGroup.get(phoneKey));
					}
					Phone ph = new Phone();
					ph.setPhoneNumber(t.a);
					ph.setPhoneType(SahNewContactFragmentSwipe.this.context, t.d);
					phoneNumbers.add(ph);
					contactsByGroup.put(phoneKey, phoneNumbers);
					// aggiorno SahUtils
					SahUtils.smartphoneList = new ArrayList<Object>(phoneNumbers);
					break;
					
				default:
					break;
				}
			}
		}

		/**
		 * Edits Phone and VoxPhone entries in place at the given positions, then rebuilds the
		 * matching SahUtils list from that group. A company edit replaces the whole company list
		 * with only the new string, so that group keeps a single entry. The positions come from
		 * the last tapped row, so the group must still hold that child.
		 */
		public void updateEntry(int groupPos, int childPos, int cat, String number) {
			String key = groupKeys.get(groupPos);
			Object item = contactsByGroup.get(key).get(childPos);
			if (item instanceof Phone) {
				SahLog.i(TAG, "child phone");
				Phone p = (Phone) item;
				p.setPhoneNumber(number);
				p.setPhoneType(context, cat);
				contactsByGroup.get(key).set(childPos, p);
				// smartphone
				SahUtils.smartphoneList = new ArrayList<Object>();
				SahUtils.smartphoneList.addAll(contactsByGroup.get(key));
				
			} else if (item instanceof VoxPhone) {
				SahLog.i(TAG, "child vox");
				VoxPhone vp = (VoxPhone) item;
				vp.setPhoneNumber(number);
				vp.setPhoneType(context, cat);
				contactsByGroup.get(key).set(childPos, vp);
				SahUtils.voxPhoneList = new ArrayList<Object>();
				SahUtils.voxPhoneList.addAll(contactsByGroup.get(key));
			} else if (item instanceof String) {	// Company
				SahLog.i(TAG, "child company");
				List<Object> l = new ArrayList<Object>();
				l.add(number);
				contactsByGroup.put(key, l);
				SahUtils.companyList = new ArrayList<Object>(l);
			}
		}

	}
	/**
	 * Created in the constructor, so it is bound to the Looper of the thread that constructs the
	 * fragment. saveContacts' worker thread posts here, and this handler is also what
	 * saveNewPhoneContact passes to insertPhoneContacts.
	 */
	private Handler handler = null;

	public SahNewContactFragmentSwipe() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message inputMessage) {
				// Every message, success or failure, closes the progress dialog first.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// 103 and 104 come from saveContacts for vox contacts; 447 and 441 are the
				// smartphone outcomes, and 447 carries the new contact id in its data under
				// "new_contact".
				switch (inputMessage.what) {
				case 103:	// vox contact saved
					SahLog.d(TAG, "saving vox done");
					clearSavedState();
					hideKeyboard();
					callbacks.onContactSaved(fragmentTag);
					break;

				case 104:	// vox contact not saved
					SahLog.d(TAG, "saving vox failed");
					Toast.makeText(activity, activity.getResources().getString(R.string.tutorial_no_wifi_try_again), Toast.LENGTH_SHORT).show();
					break;
				case 447:	// phone contact saved
					clearSavedState();
					int newContactId = inputMessage.getData().getInt("new_contact");
					SahLog.d(TAG, "saving phone done new id = " + newContactId);

					// Mirrors the newly created contact into the local database before the
					// activity is told the save finished.
					insertContactInDb(newContactId);
					hideKeyboard();
					callbacks.onContactSaved(fragmentTag);
					
					break;

				case 441:	// phone contact not saved
					SahLog.d(TAG, "saving phone failed");
					Toast.makeText(activity, activity.getResources().getString(R.string.tutorial_no_wifi_try_again), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;

				}
			}
		};
	}

	private FragmentManager fragmentManager;

	private VoxClient voxClient = VoxClient.getInstance();

	/**
	 * Stores the tag of the fragment to return to; onCreate reads it back, and onContactSaved
	 * hands it to the activity.
	 */
	public static SahNewContactFragmentSwipe newInstance(String tag) {
		Bundle args = new Bundle();
		args.putString("PRECIOUS_FRAGMENT_TAG", tag);
		SahNewContactFragmentSwipe fr = new SahNewContactFragmentSwipe();
		fr.setArguments(args);
		return fr;
	}

	public void setContactType(int ct) {
		contactType = ct;
		SahLog.d(TAG, "contact type = " + ct); 
	}

	public int getContactType() {
		return contactType;
	}

	/**
	 * Seeds the smartphone group with one number of type 2, replacing any list already there, and
	 * mirrors it into SahUtils.smartphoneList, from which populateSmartPhones later restores the
	 * group. It reads context and phoneKey, which onAttach and onCreate set.
	 */
	public void setPhoneNumber(String phone) {
		List<Object> phones = new ArrayList<Object>();
		Phone ph = new Phone();
		ph.setPhoneNumber(phone);
		ph.setPhoneType(context, 2);
		phones.add(ph);
		contactsByGroup.put(phoneKey, phones);
		SahUtils.smartphoneList = new ArrayList<Object>(phones);
	}
	
	/**
	 * Vox counterpart of setPhoneNumber, filling voxKey and SahUtils.voxPhoneList.
	 */
	public void setVoxNumber(String phone) {
		List<Object> phones = new ArrayList<Object>();
		VoxPhone ph = new VoxPhone();
		ph.setPhoneNumber(phone);
		ph.setPhoneType(context, 2);
		phones.add(ph);
		contactsByGroup.put(voxKey, phones);
		SahUtils.voxPhoneList = new ArrayList<Object>(phones);
	}
	
	/**
	 * The activity must implement both callback interfaces, or attaching fails with a
	 * ClassCastException naming the activity. It must also be a FragmentActivity for the fragment
	 * manager cast.
	 */
	@Override
	public void onAttach(Activity act) {
		SahLog.d(TAG, "onAttach");
		activity = act;
		context = act;
		fragmentManager = (((FragmentActivity) act).getSupportFragmentManager());
		try {
			phoneRequestListener = (SahEditPhoneNumberFragmentSwipe.OnSahEditPhoneNumberFragmentRequest) act;
			callbacks = (OnNewContactFragmentCallbacks) act;
		} catch (ClassCastException e) {
			throw new ClassCastException(act.toString() + " must implement missing listener");
		}
		super.onAttach(act);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState) {
		SahLog.d(TAG, "onCreateView");

		
		View v = inflater.inflate(R.layout.sah_new_contact, container, false);

		bindViews(v);
		// A non-null state means the view is being rebuilt. The saved lists go into SahUtils
		// rather than contactsByGroup, and populateContactLists copies them across later; only the
		// lists matching the saved contact type are restored.
		if (inState != null) {
			SahLog.d(TAG, "rotation on tablet");
			contactType = inState.getInt(contactTypeKey);
			switch (contactType) {
			case 0:	// vox
				ArrayList<VoxPhone> voxList = inState.getParcelableArrayList(voxListKey);
				if (voxList != null && voxList.size() > 0) {
					SahUtils.voxPhoneList = new ArrayList<Object>(voxList);
				}

				break;
			case 1:	// smartphone
				ArrayList<Phone> smartList = inState.getParcelableArrayList(smartListKey);
				if (smartList != null && smartList.size() > 0) {
					SahUtils.smartphoneList = new ArrayList<Object>(smartList);
				}
				ArrayList<String> companyList = inState.getStringArrayList(companyListKey);
				if (companyList != null && companyList.size() > 0) {
					SahUtils.companyList = new ArrayList<Object>(companyList);
				}
				
				
				break;

			default:
				break;
			}
			
			groupPos = inState.getInt("groupPos", -1);
			childPos = inState.getInt("childPos", -1);
			// Only the image URI is kept in the bundle, so the photo is decoded again from its
			// source.
			imagePath = inState.getString(imgPathKey, imagePath);
			if(imagePath != null) {
				isImgFromCam = inState.getBoolean(isImgFromCamKey, isImgFromCam);
				setPhoto(Uri.parse(imagePath), isImgFromCam);
			}
		}
		// setupLayout must run before populateContactLists so the group keys exist when the
		// adapter is built. The started thread only posts populateContactLists to the UI thread,
		// which runs it after this method returns.
		setupLayout(v);
		new Thread(this).start();
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SahLog.d(TAG, "onCreate");
		// context is the activity set in onAttach, which runs before onCreate; the keys must be
		// set here before onCreateView and onClick use them.
		companyKey = context.getString(R.string.phone_section_company_label);
		voxKey = context.getString(R.string.phone_section_vox_station_label);
		phoneKey = context.getString(R.string.phone_section_phone_label);
		if (getArguments() != null)
			fragmentTag = getArguments().getString("PRECIOUS_FRAGMENT_TAG", SahContactListFragmentSwipe.TAG);
		else
			fragmentTag = SahContactListFragmentSwipe.TAG;
		super.onCreate(savedInstanceState);
	}

	private OnNewContactFragmentCallbacks callbacks;
	private DialogFragment dialogFragment = null;
	private SaHEditText firstNameEdit = null;
	private SaHEditText lastNameEdit = null;

	@Override
	public void onDestroy() {
		SahLog.d(TAG, "  onDestroy");
		clearSavedState();
		super.onDestroy();
	}

	/**
	 * Puts back any names captured before the view was rebuilt, and otherwise clears both fields.
	 */
	private void bindViews(View rootView) {

		firstNameEdit = (SaHEditText) rootView.findViewById(R.id.firstname);
		lastNameEdit = (SaHEditText) rootView.findViewById(R.id.lastname);

		if (savedFirstName != null) {
			firstNameEdit.setText(savedFirstName);
		} else {
			firstNameEdit.setText("");
		}
		if (savedLastName != null) {
			lastNameEdit.setText(savedLastName);
		} else {
			lastNameEdit.setText("");
		}

		addPhotoView = (SaHTextView) rootView.findViewById(R.id.add_photo);
		addPhotoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogFragment = SahListNewContactFragmentDialogSwipe.newInstance(1);
				dialogFragment.show(getFragmentManager(), "TAG");
			}
		});

		contactListView = (ExpandableListView) rootView.findViewById(R.id.myexplistview);
	}

	/**
	 * Static so the held contact can be dropped without an instance; it runs after a successful
	 * save, in onDestroy and from canHandleActionButton.
	 */
	public static void clearSavedState() {
		savedFirstName = null;
		savedLastName = null;
		SahUtils.voxPhoneList = null;
		SahUtils.smartphoneList = null;		
		SahUtils.companyList = null;
		cachedBitmap = null;
		cachedPhotoDrawable = null;
	}

	/**
	 * Fills only the groups of the current contact type, then builds a new adapter over the shared
	 * groupKeys and contactsByGroup on each call.
	 */
	private void populateContactLists() {
		SahLog.i(TAG, "populateContactNumbersLists");
		switch (contactType) {
		 case 0:	// vox
			populateVoxPhones();
			break;

		 case 1:	// smartphone
			populateSmartPhones();
			populateCompany();
			break;

		}
		contactAdapter = new ContactNumberAdapter(context, groupKeys, contactsByGroup, this);
		contactListView.setAdapter(contactAdapter);
	}

	/**
	 * A non-empty SahUtils list replaces the group with that same list object; otherwise the group
	 * keeps what it has and the else branch only logs. The phone and company variants below follow
	 * the same rule.
	 */
	private void populateVoxPhones() {
		if (SahUtils.voxPhoneList != null && SahUtils.voxPhoneList.size() > 0) {
			SahLog.i(TAG, "populateVoxPhone update");
			contactsByGroup.put(voxKey, SahUtils.voxPhoneList);
		} else if (contactsByGroup.size() > 0 && contactsByGroup.get(voxKey) != null && contactsByGroup.get(voxKey).size() > 0) {
			SahLog.i(TAG, "populateVoxPhone already populated: do nothing");
		}

	}

	private void populateSmartPhones() {
		if (SahUtils.smartphoneList != null && SahUtils.smartphoneList.size() > 0) {
			SahLog.i(TAG, "populateSmartPhone update");
			contactsByGroup.put(phoneKey, SahUtils.smartphoneList);
		} else if (contactsByGroup.size() > 0 && contactsByGroup.get(phoneKey) != null && contactsByGroup.get(phoneKey).size() > 0) {
			SahLog.i(TAG, "populateSmartPhone already populated: do nothing");
		}
	}
	
	private void populateCompany() {
		if (SahUtils.companyList != null && SahUtils.companyList.size() > 0) {
			SahLog.i(TAG, "populateCompany update");
			contactsByGroup.put(companyKey, SahUtils.companyList);
		} else if (contactsByGroup.size() > 0 && contactsByGroup.get(companyKey) != null && contactsByGroup.get(companyKey).size() > 0) {
			SahLog.i(TAG, "populateCompany already populated: do nothing");
		}
	}


	/**
	 * Builds the group keys for the contact type. Vox uses only voxKey and shows the filled vox
	 * circle in place of a photo; smartphone uses phoneKey then companyKey and reapplies any
	 * cached photo. setBackground exists only from API 16, so 15 and below use
	 * setBackgroundDrawable.
	 */
	private void setupLayout(final View rootView) {

		int cVersion = android.os.Build.VERSION.SDK_INT;

		switch (contactType) {
		 case 0:	// vox
			SahLog.i(TAG, "setLayout VOX");
			if (cVersion <= 15) {
				addPhotoView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sah_vox_contact_filled_circle));
			} else {
				addPhotoView.setBackground(context.getResources().getDrawable(R.drawable.sah_vox_contact_filled_circle));
			}
			addPhotoView.setText("");
			if(!groupKeys.contains(voxKey))
				groupKeys.add(voxKey);
			break;

		 case 1:	// smartphone
			SahLog.i(TAG, "setLayout PHONE");
			if(!groupKeys.contains(phoneKey))
				groupKeys.add(phoneKey);
			if(!groupKeys.contains(companyKey))
				groupKeys.add(companyKey);
			if (cachedPhotoDrawable != null) {
				if (cVersion <= 15) {
					addPhotoView.setBackgroundDrawable(cachedPhotoDrawable);
				} else {
					addPhotoView.setBackground(cachedPhotoDrawable);
				}
				addPhotoView.setText("");
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Works on a bitmap the caller already decoded: the round version is shown at once, then
	 * cachedBitmap is cropped square and scaled to the thumbnail size for saving. imagePath and
	 * isImgFromCam are stored first, so they are saved even if a later step throws; every
	 * exception is only logged.
	 */
	public void setPhotoBitmap(Bitmap bitmap, Uri uri, boolean fromCamera) {
		
		try {
			
			imagePath = uri.toString();
			isImgFromCam = fromCamera;
			cachedBitmap = bitmap;

			int border = (int) activity.getResources().getDimension(R.dimen.new_contact_circle_add_photo_diam);
			String realPath = null;
			// Camera URIs and picked URIs are turned into a file path by different helpers; here
			// the path is only used to read the EXIF orientation.
			if (fromCamera) {
				realPath = SahUtils.getFilePathFromUri(context, uri);
			} else {
				realPath = SahUtils.queryDataColumn(context, uri);
			}
			int rotate = 0;
			try {

				File imageFile = new File(realPath);
				ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				}

				SahLog.v(TAG, "Exif orientation: " + orientation);

			} catch (Exception e) {
				SahLog.d(TAG, SahLog.getStackTraceString(e));
			}

			SahLog.v(TAG, "Rotate: " + rotate);

			Bitmap circleMap = Util.scaleToCircle(cachedBitmap, border);

			cachedPhotoDrawable = new BitmapDrawable(getResources(), circleMap);

			if (android.os.Build.VERSION.SDK_INT <= 15) {
				addPhotoView.setBackgroundDrawable(cachedPhotoDrawable);
			} else {
				addPhotoView.setBackground(cachedPhotoDrawable);
			}
			addPhotoView.setText("");

			int maxDimension = SahUtils.getThumbnailMaxDimension((Context) activity);
			// setto alto = largo per avere quadrato
			cachedBitmap = Util.cropToSquare(cachedBitmap);
			cachedBitmap = Bitmap.createScaledBitmap(cachedBitmap, maxDimension, maxDimension, false);

		} catch (Exception e) {
			SahLog.d(TAG, SahLog.getStackTraceString(e));
		}

	}
	
	/**
	 * Decodes the image behind the URI from its file, downsampled toward the profile image size,
	 * and rotates it upright from its EXIF orientation. It then shows it as a circle on the
	 * add-photo view and leaves a square thumbnail in cachedBitmap. Any exception is logged and
	 * not rethrown.
	 */
	public void setPhoto(Uri data, boolean fromCamera) {

		
		int rotate = 0;
		imagePath = data.toString();
		isImgFromCam = fromCamera;
		try {
			String realPath = null;
			if (fromCamera) {
				realPath = SahUtils.getFilePathFromUri(context, data);
			} else {
				realPath = SahUtils.queryDataColumn(context, data);
			}
			// First decode with inJustDecodeBounds=true to check dimensions
		    final BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = true;
		    options.inSampleSize = 1;
		    // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth
		    // and outHeight for the size calculation below.
		    cachedBitmap = BitmapFactory.decodeFile(realPath, options);

		    // Calculate inSampleSize
		    int reqWidth = (int) getResources().getDimension(R.dimen.contact_profile_image_w_h);
		    int reqHeight = (int) getResources().getDimension(R.dimen.contact_profile_image_w_h);
				
		    // inSampleSize is 2 raised to the rounded log2 of the longest side over the required
		    // size. Example: required 200 and longest side 1000 give 1000/200 = 5, log2 5 ≈ 2.32,
		    // which rounds to 2, so 4 and a 250 pixel side; images within the required size keep
		    // 1.
		    int inSampleSize = 1;
		    if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
		    	int max = Math.max(options.outHeight, options.outWidth);
				inSampleSize = (int) Math.pow(2, Math.round(Math.log((double)reqWidth / (double)max) / Math.log(0.5)));
		    }
		    
		    // Decode bitmap with inSampleSize set
		    final BitmapFactory.Options options2 = new BitmapFactory.Options();
		    options2.inSampleSize = inSampleSize;
		    
			cachedBitmap = BitmapFactory.decodeFile(realPath, options2);
			
			int orientation = ExifInterface.ORIENTATION_NORMAL;
			try {
				File imageFile = new File(realPath);
				ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
				orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				}
	
				SahLog.v(TAG, "Exif orientation: " + orientation);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// EXIF orientations of 90, 180 and 270 become a rotation matrix; createBitmap returns
			// the rotated copy, with width and height swapped for 90 and 270.
			if (rotate != 0) {
		        // Getting width & height of the given image.
		        int w = cachedBitmap.getWidth();
		        int h = cachedBitmap.getHeight();
		        // Setting pre rotate
		        Matrix mtx = new Matrix();
		        mtx.postRotate(rotate);
		        // Rotating Bitmap
		        cachedBitmap = Bitmap.createBitmap(cachedBitmap, 0, 0, w, h, mtx, true);
		    }
			int border = (int) activity.getResources().getDimension(R.dimen.new_contact_circle_add_photo_diam);
			Bitmap circleMap = Util.scaleToCircle(cachedBitmap, border);
			cachedPhotoDrawable = new BitmapDrawable(getResources(), circleMap);

			if (android.os.Build.VERSION.SDK_INT <= 15) {
				addPhotoView.setBackgroundDrawable(cachedPhotoDrawable);
			} else {
				addPhotoView.setBackground(cachedPhotoDrawable);
			}
			addPhotoView.setText("");

			// The circle above is cut from the uncropped bitmap; only the saved thumbnail is
			// cropped square and scaled to maxDimension on both sides.
			int maxDimension = SahUtils.getThumbnailMaxDimension((Context) activity);
			cachedBitmap = Util.cropToSquare(cachedBitmap);
			cachedBitmap = Bitmap.createScaledBitmap(cachedBitmap, maxDimension, maxDimension, false);

		} catch (Exception x) {
			SahLog.d(TAG, "setPhotoByUri exception = " + SahUtils.exceptionToString(x));
		}

	}

	
	/**
	 * Saves only non-empty groups. Phone and VoxPhone lists go in as parcelable lists and the
	 * company list as strings, which holds because addEntry and updateEntry only put Strings in
	 * that group; onCreateView restores them by contactType.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(contactTypeKey, contactType);
		if(contactsByGroup.get(phoneKey) != null && contactsByGroup.get(phoneKey).size() > 0) {
			ArrayList<Object> phones = new ArrayList<Object>(contactsByGroup.get(phoneKey));
			outState.putParcelableArrayList(smartListKey, (ArrayList) phones);
		}
		if(contactsByGroup.get(voxKey) != null && contactsByGroup.get(voxKey).size() > 0) {
			ArrayList<Object> vox = new ArrayList<Object>(contactsByGroup.get(voxKey));
			outState.putParcelableArrayList(voxListKey, (ArrayList) vox);
		}
		if(contactsByGroup.get(companyKey) != null && contactsByGroup.get(companyKey).size() > 0) {
			ArrayList<Object> company = new ArrayList<Object>(contactsByGroup.get(companyKey));
			outState.putStringArrayList(companyListKey, (ArrayList<String>) (ArrayList<?>)company);
		}

		outState.putInt("groupPos", groupPos);
		outState.putInt("childPos", childPos);
		if(imagePath != null) {
			outState.putString(imgPathKey, imagePath);
			outState.putBoolean(isImgFromCamKey, isImgFromCam);
		}
		super.onSaveInstanceState(outState);
	}

	
	/**
	 * Names are captured first, so a tap that leads to the phone-number request does not lose what
	 * was typed. A header tap sends the request with the fifth argument true and the sixth true
	 * only for the company group. A row tap records its positions for updatePhoneNumber and sends
	 * its number with the fifth argument false, plus the current phone type, or -1 for a company
	 * row.
	 */
	@Override
	public void onClick(View v) {
		saveTypedNames();
		switch (v.getId()) {
		case R.id.new_contact_phone_layout:
			if(((String)v.getTag(R.string.key)).compareTo(phoneKey) == 0) {
				phoneRequestListener.onPhoneNumberRequest(TAG, -1, -1, "", true, false, true, contactType, -1);
			} else if(((String)v.getTag(R.string.key)).compareTo(voxKey) == 0) {
				phoneRequestListener.onPhoneNumberRequest(TAG, -1, -1, "", true, false, true, contactType, -1);
			} else if(((String)v.getTag(R.string.key)).compareTo(companyKey) == 0) {
				phoneRequestListener.onPhoneNumberRequest(TAG, -1, -1, "", true, true, true, contactType, -1);
			}
			
			break;
		case R.id.item_layout:
			groupPos = (Integer) v.getTag(R.string.group_pos);
			childPos = (Integer) v.getTag(R.string.child_pos);
			boolean isCompany = false;
			if(v.getTag(R.string.key) != null && ((String)v.getTag(R.string.key)).compareTo(companyKey) == 0) {
				isCompany = true;
			}
			// The number is read back from the row's text rather than from the model object.
			String number = (String) ((SaHTextView) v.findViewById(R.id.number)).getText();
			int currentType = -1;
			try {
				// getChild returns null for a group without a list, which leaves currentType at
				// -1.
				Object item = contactAdapter.getChild(groupPos, childPos);
				if (item != null) {
					if (item instanceof Phone) {
						currentType = ((Phone) item).getPhoneType();
					} else if (item instanceof VoxPhone) {
						currentType = ((VoxPhone) item).getPhoneType();
					}
					SahLog.i(TAG, "click su phone type : " + currentType);
				}
				phoneRequestListener.onPhoneNumberRequest(TAG, -1, -1, number, false, isCompany, true, -1, isCompany ? -1 : currentType);
			} catch(NullPointerException npe) {
				// e non esiste
			}

		default:
			break;
		}
	}
	
	/**
	 * Receives the result of the phone-number request. A null or empty value is dropped; t.c true
	 * appends through addEntry, while false overwrites the entry at the last tapped groupPos and
	 * childPos with number t.a and type t.d. Example: after tapping the second vox row, ("555", 0,
	 * false, 1) sets that VoxPhone's number to 555 and its type to 1.
	 */
	public void updatePhoneNumber(Tuple4<String, Integer, Boolean, Integer> t) {

			if (t.a == null || t.a.isEmpty()) {
				SahLog.d(TAG, "insertItem val null or empty. discharge");
			} else {
				if (t.c) {
					SahLog.d(TAG, "insertItem val = " + t.a);
					contactAdapter.addEntry(t);
				} else {
					SahLog.d(TAG, "udpate item val = " + t.a);
					contactAdapter.updateEntry(groupPos, childPos, t.d, t.a);	// groupPos, int childPos, int cat, String number
				}
			
				contactAdapter.notifyDataSetChanged();
			}
	}

	public void refreshPhoneNumbers() {
		contactAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Posts back to the UI thread because populateContactLists touches views and sets the list
	 * adapter.
	 */
	@Override
	public void run() {
		((Activity) context).runOnUiThread(new Runnable() {
			   public void run() {
			     populateContactLists();
			   }
		});
		
	}

	/**
	 * Copies the field text into the static names; a null field leaves the previous value in
	 * place.
	 */
	private void saveTypedNames() {
		if(firstNameEdit != null && firstNameEdit.getText() != null) {
			savedFirstName = new String(firstNameEdit.getText().toString());
		}
		if(lastNameEdit != null && lastNameEdit.getText() != null) {
			savedLastName = new String(lastNameEdit.getText().toString());
		}
	}

	/**
	 * Runs on the saveContacts worker thread. It needs at least one smartphone number, else an
	 * alert is shown; only the first company string is sent. When both names are blank, the first
	 * number becomes the first name.
	 */
	private void saveNewPhoneContact() {
		SahLog.i(TAG, "saveNewPhoneContact");
		if (SahUtils.smartphoneList != null && SahUtils.smartphoneList.size() > 0) {
			ArrayList<Phone> phones = new ArrayList<Phone>();
			for (int i = 0; i < SahUtils.smartphoneList.size(); i++) {
				phones.add((Phone) SahUtils.smartphoneList.get(i));
			}
			String company = null;
			if(SahUtils.companyList != null && SahUtils.companyList.size() > 0) {
				company = (String) SahUtils.companyList.get(0);
			}
			progressDialog = SahProgressDialogFragmentSwipe.newInstance();
			progressDialog.show(getFragmentManager(), "fragmentdialogprogress");
			if ((savedFirstName == null || savedFirstName.isEmpty()) && (savedLastName == null || savedLastName.isEmpty())) {
				savedFirstName = phones.get(0).getPhoneNumber();
				SahLog.d(TAG, "saveNewPhoneContact : first name last name are null so first name become : " + savedFirstName);
			} else {
				if (savedFirstName != null && !savedFirstName.isEmpty()) {
					SahLog.d(TAG, "saveNewPhoneContact: first name" + savedFirstName);
				}
				if (savedLastName != null && !savedLastName.isEmpty()) {
					SahLog.d(TAG, "saveNewPhoneContact: last name" + savedLastName);
				}
			}
			voxClient.insertPhoneContacts(handler, phones, savedFirstName, savedLastName, company, cachedBitmap);
		} else {
			SahCustomAlertDialogSwipe.newInstance(R.string.cannot_modify_no_number).show(getActivity().getSupportFragmentManager(), "alert_dialog");
		}
	}
	
	/**
	 * Loads the contact with the given id from the phone's contacts, wraps it in a MergedContact,
	 * attaches any stored vox contacts whose names match, and saves the result through
	 * SahDBAdapter. Errors are logged and not rethrown.
	 */
	private void insertContactInDb(int contactId) {
		Cursor smartPhoneContactsCursor = null;
		SahDBAdapter sahdb = SahDBAdapter.getInstance(context);
		try {
			MergedContact mc = new MergedContact();
			if (mc != null) {
				smartPhoneContactsCursor = SahContactsPhone.getInstance().queryContactById(context, contactId);
				if (smartPhoneContactsCursor == null) {
	                SahLog.d(TAG, "insertContactInDb smartPhoneContactsCursor nulll");
				} else {
					Contact c = new Contact(context, smartPhoneContactsCursor);
					if(c != null) {
						mc.setSmartphoneContact(c);
                        // Name matching is skipped when no vox contacts are stored.
                        if(sahdb != null && !sahdb.isVoxContactsEmpty()) {
                    		String[] fn = c.getLastFirstNameArray();
                            Cursor cursor = sahdb.queryVoxContactByName(fn[0], fn[1]);
                            if(cursor != null) {
	                            while (cursor.moveToNext()) {
	                            	mc.addVoxContact(new VoxContact(cursor));
	                            }
	                            cursor.close();
                            }
                        }
						mc.save(sahdb);
						SahLog.d(TAG, "insertContactInDb savng contat with id " + contactId + " in the db");
					}
					
					
					smartPhoneContactsCursor.close();
				}
			}
			
		} catch (Exception e) {
			SahLog.e(TAG, "errore: " + e.getMessage());
		}
	}
	
	/**
	 * Returns true only when the vox list is non-empty, addContact succeeds and the database
	 * insert does not return -1 (or no database adapter is available). A missing number, a failed
	 * addContact, a -1 insert or an HttpException all return false. When both names are blank, the
	 * first number becomes the first name.
	 */
	private boolean saveNewVoxContact() {
		SahLog.i(TAG, "saveNewVoxContact");
		VoxContact c = new VoxContact();
		c.setContactFirstName(savedFirstName);
		c.setContactLastName(savedLastName);
		// The contact starts with one empty VoxPhone; the numbers themselves go to addContact as a
		// separate list.
		c.addPhone(new VoxPhone());
		if (SahUtils.voxPhoneList != null && SahUtils.voxPhoneList.size() > 0) {
			if ((savedFirstName == null || savedFirstName.isEmpty()) && (savedLastName == null || savedLastName.isEmpty())) {
				savedFirstName = ((VoxPhone) SahUtils.voxPhoneList.get(0)).getPhoneNumber();
				SahLog.d(TAG, "saveNewVoxContact : first name last name are null so first name become : " + savedFirstName);
				c.setContactFirstName(savedFirstName);
			} else {
				if (savedFirstName != null && !savedFirstName.isEmpty()) {
					SahLog.d(TAG, "saveNewVoxContact: first name" + savedFirstName);
				}
				if (savedLastName != null && !savedLastName.isEmpty()) {
					SahLog.d(TAG, "saveNewVoxContact: last name" + savedLastName);
				}
			}
			ArrayList<VoxPhone> phones = new ArrayList<VoxPhone>();
			for (int i = 0; i < SahUtils.voxPhoneList.size(); i++) {
				phones.add((VoxPhone) SahUtils.voxPhoneList.get(i));
			}
			try {
				if (phones.size() > 0) {
					progressDialog = SahProgressDialogFragmentSwipe.newInstance();
					progressDialog.show(this.fragmentManager, "fragmentdialogprogress");
					if (!voxClient.addContact(c, phones)) {
						SahLog.d(TAG, "saveNewVoxContact critical error");
						return false;
					} else {
						SahDBAdapter dap = SahDBAdapter.getInstance(context);
						if (dap != null) {
							long ret = dap.insertVoxContact(c);
							if(ret == -1) {
								return false;
							}
						}
					}

				}
			} catch (HttpException e) {
				SahLog.d(TAG, "saveNewVoxContact exception e : " + SahUtils.exceptionToString(e));
				return false;
			}
		} else {
			SahCustomAlertDialogSwipe.newInstance(R.string.cannot_modify_no_number).show(this.fragmentManager, "alert_dialog");
			return false;
		}
		return true;
	}

	/**
	 * Captures the names on the calling thread, then saves off the UI thread because the vox path
	 * calls VoxClient synchronously. Only the vox path posts 103 or 104 here; a contact type other
	 * than 0 or 1 does nothing.
	 */
	public void saveContacts() {
		SahLog.d(TAG, "saveContacts");
	     saveTypedNames();
	     new Thread(new Runnable() {
			public void run() {
				// Prepares a Looper for this worker thread so code on it that needs one, such as
				// creating a Handler, does not throw.
				Looper.prepare();
				switch (getContactType()) {
				 case 0:	// vox
					if (true == saveNewVoxContact()) {
						handler.sendEmptyMessage(103);
					} else {
						handler.sendEmptyMessage(104);
					}
					break;

				 case 1:	// smartphone
					saveNewPhoneContact();
					break;
				}
			  }
			}).start();
	}

	/**
	 * Asks both fields' windows to hide the soft keyboard; a missing activity or view ends in a
	 * logged NullPointerException.
	 */
	public void hideKeyboard() {
		try {
			if ((firstNameEdit != null) && (lastNameEdit != null)) {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(firstNameEdit.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(lastNameEdit.getWindowToken(), 0);
			}

		} catch (NullPointerException npe) {
			SahLog.e(TAG, "hideKeyboard: " + npe.getMessage());
		}
	}

	/**
	 * Serves as the save trigger for the action button: starts saveContacts, hides the keyboard
	 * and always reports true.
	 */
	@Override
	public boolean isActionButtonEnabled() {
		saveContacts();
		hideKeyboard();
		return true;
	}

	/**
	 * Drops the contact held in static state before deferring to the base behaviour.
	 */
	@Override
	public boolean canHandleActionButton() {
		clearSavedState();
		return super.canHandleActionButton();
	}

	@Override
	public String getTitle() {
		return getString(R.string.phone_section_new_profile_label);
	}

	@Override
	public int getActionBarMenuBtnType() {
		return 2;
	}

	/**
	 * Only the save item triggers saving, but true is returned for every item, which marks each as
	 * handled here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_item_save_new_contact:
			SahLog.d(TAG, "onOptionsItemSelected  menu_item_save_new_contact");
			saveContacts();
			hideKeyboard();
			break;

		}
		return true;
	}

	@Override
	public int getMenuResId() {
		return R.menu.save_new_contact;
	}

}
