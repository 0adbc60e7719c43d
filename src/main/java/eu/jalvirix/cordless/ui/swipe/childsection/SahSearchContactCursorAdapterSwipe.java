/*
 * Backs a sectioned contact list, in which the cursor's rows are spread over list positions with a
 * favorites header and one header per alphabet letter placed between them. On construction or on a
 * cursor change, refreshCursor runs these steps: an AlphabetIndexer gives each row a letter
 * section, createMultimap groups the rows by section, createSections places the headers in the
 * static sections map, and createCursorPositions maps every list position to a cursor row, or to
 * -1 for a header. getView reads that map to build either a header or a contact row. A contact row
 * is filled from cursor columns with names, cached initials and an image loaded asynchronously.
 * The section maps and caches are static, so every instance of the adapter shares them and resets
 * them.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.constants.VoxDataConstants;
import eu.jalvirix.cordless.smartathome.ui.CustomTypefaceSpan;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.contacts.Contact;
import eu.jalvirix.cordless.utils.contacts.SahContactsPhone;
import eu.jalvirix.cordless.utils.imagecache.ContactImageLoader;
import eu.jalvirix.cordless.utils.imagecache.ImageWorker;
import eu.jalvirix.cordless.vox.VoxContact;

import java.util.HashMap;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.collections4.map.MultiValueMap;

/**
 * Implements the image worker listener so that finished contact images come back through
 * onImageLoaded.
 */
public class SahSearchContactCursorAdapterSwipe extends ResourceCursorAdapter implements
		ImageWorker.OnImageWorkerFinishLoadListener {

	private Drawable checkIcon;

	private static boolean sorting = false;

	/**
	 * getView reads the vox id from column 1 when this is 2, and binds no names, initials or image
	 * when it is 1.
	 */
	private static int displayMode;

	/**
	 * Maps a list position to the header shown there: 99999 for favorites, otherwise the char code
	 * of the section letter. Positions without a header have no entry.
	 */
	private static SparseIntArray sections;
	/**
	 * Maps each list position to a cursor row, or to -1 for a header. Its size is the list length
	 * that getCount reports.
	 */
	private static SparseIntArray cursorPositions;

	private static final SahContactsPhone contactsPhone = SahContactsPhone.getInstance();
	private boolean firstNameFirst;
	private static boolean initFlag = false;

	private ContactImageLoader imageLoader;
	private static HashMap<Long, Contact> contactsById = new HashMap<Long, Contact>();
	/**
	 * Records, per smart contact id, whether the first image load returned a bitmap. A false entry
	 * stops getView from requesting that image again.
	 */
	private static HashMap<Long, Boolean> imageLoadedById = new HashMap<Long, Boolean>(100);

	private static HashMap<Long, String[]> nameCache = new HashMap<Long, String[]>();
	/**
	 * Holds the initials spans per smart contact id, built once by buildInitials and reused on
	 * later binds. Vox contacts use voxInitialsCache, which is keyed by the int vox id.
	 */
	@SuppressLint("UseSparseArrays")
	private static HashMap<Long, SpannableStringBuilder> smartInitialsCache = new HashMap<Long, SpannableStringBuilder>();
	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, VoxContact> voxContactsById = new HashMap<Integer, VoxContact>();
	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, SpannableStringBuilder> voxInitialsCache = new HashMap<Integer, SpannableStringBuilder>();
	private static HashMap<Long, Integer> contactIndexById = new HashMap<Long, Integer>();
	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, Integer> voxIndexCache = new HashMap<Integer, Integer>();
	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, Integer> sectionForPosition = new HashMap<Integer, Integer>();

	/**
	 * Holds the section letters for the indexer: A to Z, then the non-alphabetic marker as the
	 * last section, which getView shows as '#'.
	 */
	private static final CharSequence alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + VoxDataConstants.NON_ALPHA_SECTION_CHAR;
	/**
	 * Static, and set to null on every refresh, so setSortedCursorColumn builds a new indexer over
	 * the current cursor.
	 */
	private static AlphabetIndexer alphabetIndexer = null;

	private LayoutInflater inflater;

	private Context context = null;

	/* Typefaces */
	private Typeface boldTypeface = null;
	private Typeface lightTypeface = null;

	private CustomTypefaceSpan boldSpan = null;
	private CustomTypefaceSpan lightSpan = null;

	private int displayStyle = 1;

	private Cursor sourceCursor;
	private SahSearchContactCursorAdapterListener listener;
	/**
	 * Passed as sortedColumn into setSortedCursorColumn, where it counts the leading cursor rows
	 * placed under the favorites header.
	 */
	private int sortColumn;

	/**
	 * Loads the fonts used for initials, registers this adapter for image callbacks and runs a
	 * full refresh. That refresh also clears every static cache shared with other instances.
	 */
	public SahSearchContactCursorAdapterSwipe(final Context context, final Cursor c, int sortColumn,
			final ContactImageLoader imageLoader, SahSearchContactCursorAdapterListener listener) {
		super(context, R.layout.sah_contact_list_item, c);

		this.listener = listener;
		this.firstNameFirst = true;
		this.context = context;
		this.imageLoader = imageLoader;
		this.imageLoader.setOnImageLoadListener(this);
		this.sortColumn = sortColumn;
		this.sourceCursor = c;

		checkIcon = this.context.getResources().getDrawable(R.drawable.list_iconbox_check);

		boldTypeface = Typeface.createFromAsset(this.context.getAssets(), "Roboto-Bold.ttf");
		boldSpan = new CustomTypefaceSpan("Roboto", boldTypeface);

		lightTypeface = Typeface.createFromAsset(this.context.getAssets(), "Roboto-Light.ttf");
		lightSpan = new CustomTypefaceSpan("Roboto", lightTypeface);

		this.inflater = LayoutInflater.from(context);

		// Clear all caches and build the sections for the initial cursor
		refreshCursor(sourceCursor, true);

	}

	/**
	 * Resetting the indexer forces it to be rebuilt from c. The clear flag chooses between wiping
	 * every static cache (construction) and wiping only the section and position maps (cursor
	 * change).
	 */
	private void refreshCursor(Cursor c, boolean clear) {

		SahLog.debug("SettingsContCursAdap",
				"SahMergedContactCursorAdapter sort");

		alphabetIndexer = null;
		if (clear) {
			clearCaches();
		} else {
			clearSections();
		}

		setSortedCursorColumn(c, sortColumn);
	}

	/**
	 * sectionForPosition is not touched here. The rebuilt indexer overwrites its entries for rows
	 * 0..count-1, and entries past the new row count are never read.
	 */
	private void clearSections() {
		if (null != sections) {
			sections.clear();
		}

		if (null != cursorPositions) {
			cursorPositions.clear();
		}

	}

	/**
	 * Only stores the value, which takes effect at the next refresh, such as the one changeCursor
	 * triggers.
	 */
	public void setSortColumn(int sortColumn) {
		this.sortColumn = sortColumn;
	}

	/**
	 * Counts list positions, headers included, rather than cursor rows. Returns 0 before any
	 * mapping has been built.
	 */
	@Override
	public int getCount() {

		if (null == cursorPositions) {
			return 0;
		}
		return cursorPositions.size();
	}

	public SparseIntArray getSections() {
		return sections;
	}

	public SparseIntArray getCursorPositions() {
		return cursorPositions;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void bindView(final View view, final Context context, final Cursor cursor) {
		// Binding is done in getView
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Cursor swapCursor(Cursor newCursor) {

		// Unlike changeCursor, this passes straight through without rebuilding sections or
		// cursorPositions.
		return super.swapCursor(newCursor);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void changeCursor(Cursor newCursor) {

		// The maps are rebuilt from newCursor first. The listener then runs while getCursor()
		// still returns the old cursor. Only after that does super.changeCursor install the new
		// cursor, closing the old one as CursorAdapter does.
		SahLog.debug("SettingsContCursAdap", "changeCursor start");

		refreshCursor(newCursor, false);

		listener.onCursorChanged();

		super.changeCursor(newCursor);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// bindView is empty because this method does all the binding itself, bypassing
		// CursorAdapter's newView/bindView path. A recycled view of the same type keeps its
		// ListItemHolder in its tag, so views are inflated only when convertView is null.
		int type = getItemViewType(position);

		ListItemHolder viewHolder = null;

		if (null == convertView) {
			if (type == 0) {
				convertView = inflater.inflate(R.layout.sah_contact_list_item, parent, false);

				viewHolder = new ListItemHolder();
				viewHolder.extLayout = (RelativeLayout) convertView.findViewById(R.id.ext_layout);
				viewHolder.voxIcon = (ImageView) convertView.findViewById(R.id.vox_icon);
				viewHolder.firstName = (SaHTextView) convertView.findViewById(R.id.contact_first_name);
				viewHolder.lastName = (SaHTextView) convertView.findViewById(R.id.contact_last_name);
				viewHolder.contactImage = (ImageView) convertView.findViewById(R.id.contact_image);
				viewHolder.initials = (SaHTextView) convertView.findViewById(R.id.initials);

				convertView.setTag(viewHolder);
			} else if (type == 1) {
				// Section header
				viewHolder = new ListItemHolder();
				convertView = inflater.inflate(R.layout.sah_contact_list_header, parent, false);
				viewHolder.sectionHeader = (SaHTextView) convertView.findViewById(R.id.section_header);
				convertView.setTag(viewHolder);
			} else {
				// A ViewStub draws nothing and carries no holder tag.
				convertView = new ViewStub(context);
			}
		} else {
			viewHolder = (ListItemHolder) convertView.getTag();
		}

		if (type == 0) {
			String firstName = null;
			String lastName = null;

			boolean mergedSmartContact = false;

			long mergedSmartContactId = -1;
			int mergedVoxContactId = -1;

			// The list position is translated into a cursor row. For example, with two favorites
			// and an 'A' header at position 3, position 4 reads row 2.
			Cursor cursor = getCursor();

			// Move to the cursor row of this list position
			cursor.moveToPosition(cursorPositions.get(position));

			viewHolder.extLayout.setVisibility(View.VISIBLE);

			// Get flag if this contact is a merged sahara/vox contact
			if (2 == displayMode) {

				// In this mode column 1 holds the vox id and no smart id is read, so
				// mergedSmartContactId stays -1.
				mergedVoxContactId = cursor.getInt(1);

			} else {
				// Column 3 is the smart contact id and column 4 the vox id. Column 6 equals 1 when
				// both are merged into one entry.
				mergedSmartContactId = cursor.getLong(3);
				mergedVoxContactId = cursor.getInt(4);
				mergedSmartContact = cursor.getInt(6) == 1 ? true : false;
				if (mergedSmartContact) {
					SahLog.debug("SettingsContCursAdap",
							"vox contact id of merged contact: " + mergedSmartContactId + " = "
									+ mergedVoxContactId);
				}
			}

			// The ids are stored on the row view under resource keys so they can be read back from
			// the view without the cursor. Each bind overwrites them on a recycled view.
			convertView.setTag(R.id.MERGED_SMART_CONTACT_ID, mergedSmartContactId);
			convertView.setTag(R.id.MERGED_VOX_CONTACT_ID, mergedVoxContactId);
			convertView.setTag(R.id.MERGED_CONTACT_ID, mergedSmartContact);

			if (1 != displayMode) {

				// Columns 1 and 2 hold the first and last names.
				firstName = cursor.getString(1);
				lastName = cursor.getString(2);

				// #######################################################################
				// Smart contact
				// #######################################################################
				if (mergedSmartContactId != -1) {
					// A smart id other than -1 takes precedence over the vox id. The vox icon is
					// hidden here and shown again at the end of this branch only for merged
					// contacts.
					viewHolder.voxIcon.setVisibility(View.GONE);

					boolean noName = false;
					// When both names are empty, column 5 is shown alone in whichever view comes
					// first, and the initials become '-'.
					if (firstName.isEmpty() && lastName.isEmpty()) {
						noName = true;
						if (true == firstNameFirst) {
							// first name last name mode
							viewHolder.firstName.setText(cursor.getString(5));
							viewHolder.lastName.setText("");
						} else {
							// last name first name mode
							viewHolder.lastName.setText(cursor.getString(5));
							viewHolder.firstName.setText("");
						}
					} else {
						if (true == firstNameFirst) {
							// first name last name mode
							viewHolder.firstName.setText(firstName + " ");
							viewHolder.lastName.setText(lastName);
						} else {
							// last name first name mode
							viewHolder.firstName.setText(lastName + " ");
							viewHolder.lastName.setText(firstName);
						}
					}

					// Show the initials until the image is loaded
					viewHolder.contactImage.setVisibility(View.INVISIBLE);
					viewHolder.initials.setVisibility(View.VISIBLE);

					// No name was set on the contact
					if (noName) {
						viewHolder.initials.setText("-");
					} else {
						SpannableStringBuilder builder = null;
						// Initials are built once per smart id and then reused. The names array is
						// ordered last name, then first name, as buildInitials expects.
						if (!smartInitialsCache.containsKey(mergedSmartContactId)) {
							String[] names = new String[] { lastName != null ? lastName : "",
									firstName != null ? firstName : "" };
							builder = buildInitials(context, names);
							smartInitialsCache.put(mergedSmartContactId, builder);
						} else {
							builder = smartInitialsCache.get(mergedSmartContactId);
						}
						viewHolder.initials.setText(builder);
					}

					// Load the image!
					boolean concatLoadBitmap = true;

					// With no entry yet, the image is requested. Once onImageLoaded has recorded a
					// result, true allows the request again and false suppresses it.
					if (imageLoadedById.containsKey(mergedSmartContactId)) {
						concatLoadBitmap = imageLoadedById.get(mergedSmartContactId);
					}

					if (concatLoadBitmap) {
						// Get images from image loader
						imageLoader.loadImage("" + mergedSmartContactId, viewHolder.contactImage);
					}

					viewHolder.voxIcon.setVisibility(mergedSmartContact ? View.VISIBLE : View.GONE);

				// #######################################################################
				// Vox Contact
				// #######################################################################
				} else if (mergedVoxContactId != -1) {
					// No image is requested for a vox-only contact: the image stays hidden, and
					// the initials, cached by vox id, are shown together with the vox icon.
					viewHolder.contactImage.setVisibility(View.INVISIBLE);
					viewHolder.initials.setVisibility(View.VISIBLE);

					if (true == firstNameFirst) {

						SahLog.debug("SettingsContCursAdap", "position = "
								+ position + " voxContactId = " + mergedVoxContactId + " first name = "
								+ firstName + " second name = " + lastName);

						viewHolder.firstName.setText(firstName + " ");
						viewHolder.lastName.setText(lastName);
					} else {
						SahLog.debug("SettingsContCursAdap", "position = "
								+ position + " voxContactId = " + mergedVoxContactId + " first name = "
								+ firstName + " second name = " + lastName);
						viewHolder.firstName.setText(lastName + " ");
						viewHolder.lastName.setText(firstName);
					}
					SpannableStringBuilder builder = null;
					if (!voxInitialsCache.containsKey(mergedVoxContactId)) {
						String[] names = new String[] { lastName != null ? lastName : "",
								firstName != null ? firstName : "" };
						builder = buildInitials(context, names);

						voxInitialsCache.put(mergedVoxContactId, builder);
					} else {
						builder = voxInitialsCache.get(mergedVoxContactId);
					}
					viewHolder.initials.setText(builder);

					viewHolder.voxIcon.setVisibility(View.VISIBLE);
				}
			}

		} else if (type == 1) {

			// 99999 marks the favorites section
			if (sections.get(position) == 99999) {
				// 99999 is the favorites marker that createSections places at position 0.
				viewHolder.sectionHeader.setText(R.string.phone_section_favorites_label);
				viewHolder.sectionHeader.setTextColor(Color.parseColor("#00b9ca"));
			} else {
				// Other values are char codes of section letters. The non-alphabetic section is
				// shown as '#', and trailing spaces pad the header text.
				Character charHeader = (char) sections.get(position);
				if (charHeader.equals(VoxDataConstants.NON_ALPHA_SECTION_CHAR)) {
					charHeader = '#';
				}
				viewHolder.sectionHeader.setText(charHeader + "               ");
				viewHolder.sectionHeader.setTextColor(Color.parseColor("#4a4d4e"));
			}

		}
		return convertView;

	}

	public static void setInitFlag(boolean initFlag) {

		SahSearchContactCursorAdapterSwipe.initFlag = initFlag;
	}

	/**
	 * Rebuilds sections and cursorPositions for the cursor and returns the list length including
	 * headers, or 0 for a null cursor. sortedColumn is the number of leading rows grouped under
	 * favorites. createSections must run before createCursorPositions, because the latter reads
	 * sections to find where the headers fall.
	 */
	public int setSortedCursorColumn(Cursor cursor, int sortedColumn) {

		int count = 0;

		SahLog.debug("SettingsContCursAdap",
				"setSortedCursorColumn start");

		initFlag = true;

		if (null != cursor) {

			// AlphabetIndexer assumes the indexed column is sorted alphabetically. Its
			// row-to-section map is filled only when a new indexer is built here.
			if (null == alphabetIndexer) {
				// Index over the title character column
				alphabetIndexer = new AlphabetIndexer(cursor, cursor.getColumnIndex("vox_merged_title_char"),
						alphabet);

				// For each index create an alphabet mapping
				createSectionPositionMap(alphabetIndexer, cursor.getCount());

			}

			Object[] sectionTitles = alphabetIndexer.getSections();

			MultiValueMap<Integer, Integer> multimap = createMultimap(cursor, sortedColumn);

			count = createSections(multimap, sectionTitles, sortedColumn);

			createCursorPositions(cursor, sortedColumn);

			SahLog.debug("SettingsContCursAdap",
					"setSortedCursorColumn end");
		}
		return count;

	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Headers (-1) are not clickable. Because areAllItemsEnabled returns false, the list asks this
	 * method position by position.
	 */
	@Override
	public boolean isEnabled(int position) {
		// Disable when section header
		return (cursorPositions.get(position) >= 0);

	}

	@Override
	public int getItemViewType(int position) {
		// 0 = contact row, 1 = section header, 2 = anything else
		return cursorPositions.get(position) >= 0 ? 0
				: (cursorPositions.get(position) == -1 ? 1 : 2);
	}

	/**
	 * The count must cover all three view types so that a recycled view is only reused for a
	 * position of the same type.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * pair is the cursor row count. Each row 0..pair-1 gets its section index; for example, a row
	 * whose title char is 'C' gets 2.
	 */
	private void createSectionPositionMap(AlphabetIndexer alphabetIndexer, int pair) {

		SahLog.debug("SettingsContCursAdap",
				"createSectionPositionMap start");
		for (int i = 0; i < pair; i++) {
			sectionForPosition.put(i, alphabetIndexer.getSectionForPosition(i));
		}

		SahLog.debug("SettingsContCursAdap",
				"createSectionPositionMap end");
	}

	/**
	 * count is the number of favorites rows. The list length is rows plus headers
	 * (cursor.getCount() + sections.size()), and each header found in sections shifts the later
	 * rows down by one. Example: with 2 favorites, A holding 3 rows and B 1, sections {0:99999,
	 * 3:'A', 7:'B'} gives 0→-1, 1→0, 2→1, 3→-1, 4→2 … 6→4, 7→-1, 8→5.
	 */
	private void createCursorPositions(Cursor cursor, int count) {

		int sectionCount, sectionPos, cmpPos, itr;

		cursorPositions = new SparseIntArray();

		// index counter counting offset
		cmpPos = 0;
		// position in transfer array
		sectionPos = 0;
		// number of section headers passed so far
		sectionCount = 0;
		// With favorites, position 0 is their header, and positions 1..count map directly to rows
		// 0..count-1 without consulting sections.
		if (count > 0) {

			// favorites header
			cursorPositions.put(sectionPos, -1);
			sectionCount++;

			// Positions
			for (itr = sectionPos + 1; itr <= count; itr++) {
				cursorPositions.put(itr, itr - sectionCount);
			}

			// Remaining positions, including alphabet section headers
			for (itr = sectionPos + count + 1; itr < cursor.getCount() + sections.size(); itr++) {
				// The -1 default marks an absent key, so any stored header value, a letter or
				// 99999, counts as a header.
				if (sections.get(itr, -1) != -1) {
					// Format position to make space for section headers...

					sectionCount++; // increment alphabet section
					// Add entry to array
					cursorPositions.put(itr, -1);
				} else {
					cursorPositions.put(itr, itr - sectionCount);
				}
			}

		} else {
			// All positions, including alphabet section headers
			for (itr = cmpPos + sectionCount; itr < cursor.getCount() + sections.size(); itr++) {

				if (sections.get(itr, -1) != -1) {

					// Format position to make space for section headers...
					sectionCount++;
					// Add entry to array
					cursorPositions.put(itr, -1);
				} else {
					cursorPositions.put(itr, itr - sectionCount);
				}
			}

		}

	}

	/**
	 * The keys are section indices from createMultimap, with -1 for favorites, and sorting them
	 * puts favorites first and the letters in alphabet order. itr tracks the header position
	 * within the lettered part, and first moves it past the favorites block. Example with count 2,
	 * A holding 3 rows and B 1: key -1 puts 99999 at 0 and sets first to 3; A goes to 3 and itr
	 * becomes 4; B goes to 7 and itr becomes 6. The result, 9, is rows plus headers.
	 */
	private int createSections(MultiValueMap<Integer, Integer> multimap, Object[] sectionTitles, int count) {

		SahLog.debug("SettingsContCursAdap", "createSections start");

		SortedSet<Integer> keySet;
		int itr, first = 0;

		keySet = new TreeSet<Integer>();
		Set<Integer> set = multimap.keySet();
		sections = new SparseIntArray();
		// Update the sections
		for (Integer key : set) {
			keySet.add(key);
		}

		Integer prevKey = -1;
		Integer hash = -1;
		itr = 0;

		for (Integer key : keySet) {

			// prevKey starts at -1 and the keys are distinct, so compareTo returns 0 only for the
			// favorites key -1, which comes first in sorted order.
			hash = prevKey.compareTo(key);

			if (0 == hash) {
				sections.put(itr, 99999);
				// The favorites block is its header plus count rows, so the lettered headers start
				// right after it.
				first = 1 + count + itr;
			} else {
				sections.put(itr + first, getSectionLetter(sectionTitles, key).charValue());
				// Skips past this section's rows plus its own header to reach the next header
				// position.
				itr = multimap.size(key) + itr;
				itr++;
			}
			prevKey = key;

		}

		SahLog.debug("SettingsContCursAdap", "createSections end");

		return itr + first;

	}

	private Character getSectionLetter(Object[] sectionTitles, Object key) {

		// key indexes the indexer's section titles, so it must lie between 0 and the alphabet
		// length minus 1. The favorites key -1 never reaches here.
		return ((String) sectionTitles[(Integer) key]).charAt(0);
	}

	/**
	 * Create the hashmap counting for each section nr of elements
	 */
	private MultiValueMap<Integer, Integer> createMultimap(final Cursor cur, int columnIndex) {

		// Rows 0..columnIndex-1 go under key -1 (favorites), and every later row goes under its
		// alphabet section, so multimap.size(key) is the row count of each section.
		org.apache.commons.collections4.map.MultiValueMap<Integer, Integer> multimap = new MultiValueMap<Integer, Integer>();

		int itr;
		SahLog.debug("SettingsContCursAdap", "createMultimap start");

		// #######################################################
		// Create multimap with favorite header
		// #######################################################

		for (itr = 0; itr < columnIndex; itr++) {
			SahLog.debug("SettingsContCursAdap", "element at pos (" + itr
					+ ") belongs to alphabet section: -1");
			multimap.put(-1, -1);
		}

		for (int pos = itr; pos < cur.getCount(); pos++) {
			SahLog.debug("SettingsContCursAdap", "element at pos (" + pos
					+ ") belongs to alphabet section: " + getSectionForPosition(pos));
			multimap.put(getSectionForPosition(pos), getSectionForPosition(pos));
		}

		SahLog.debug("SettingsContCursAdap", "createMultimap end");

		return multimap;
	}

	/**
	 * Empties every static map in place, which affects every adapter instance. Maps returned
	 * earlier by getSections or getCursorPositions become empty as well.
	 */
	private void clearCaches() {

		if (null != sections) {
			sections.clear();
		}

		if (null != cursorPositions) {
			cursorPositions.clear();
		}

		if (null != contactsById) {
			contactsById.clear();
		}
		if (null != voxContactsById) {
			voxContactsById.clear();
		}
		if (null != imageLoadedById) {
			imageLoadedById.clear();
		}
		if (null != voxInitialsCache) {
			voxInitialsCache.clear();
		}
		if (null != nameCache) {
			nameCache.clear();
		}
		if (null != smartInitialsCache) {
			smartInitialsCache.clear();
		}
		if (null != voxIndexCache) {
			voxIndexCache.clear();
		}
		if (null != contactIndexById) {
			contactIndexById.clear();
		}
		if (null != sectionForPosition) {
			sectionForPosition.clear();
		}

	}

	private int getSectionForPosition(int itr) {
		// Unboxes the stored section, so the row must have been mapped by
		// createSectionPositionMap: a missing key returns null and fails on unboxing.
		return sectionForPosition.get(itr);
	}

	/**
	 * Builds the initials of the given names, the first one bold and the second
	 * one light, ordered by the display mode.
	 */

	private SpannableStringBuilder buildInitials(Context ctx, String[] names) {
		// names holds the last name, then the first name. Example: in first-name-first mode, first
		// 'anna' and last 'berg' give 'AB'. When only one initial exists it is used alone, bold if
		// it sits in slot 0 and light otherwise. Two empty names give an empty builder.
		String[] initials = new String[] { "", "" };

		if (true == firstNameFirst) {
			// first name - last name mode
			if (names[1].length() > 0) {
				initials[0] = (names[1].charAt(0) + "").toUpperCase();
			}

			if (names[0].length() > 0) {
				initials[1] = (names[0].charAt(0) + "").toUpperCase();
			}

		} else {
			// last name - first name mode
			if (names[0].length() > 0) {
				initials[0] = (names[0].charAt(0) + "").toUpperCase();
			}
			if (names[1].length() > 0) {
				initials[1] = (names[1].charAt(0) + "").toUpperCase();
			}

		}

		// build final display string
		SpannableStringBuilder str = new SpannableStringBuilder("");
		if (initials[0].length() > 0) {
			str = new SpannableStringBuilder(initials[0]);
			str.setSpan(boldSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			if (initials[1].length() > 0) {
				str.append(initials[1]);
				str.setSpan(lightSpan, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else if (initials[1].length() > 0) {
			str = new SpannableStringBuilder(initials[1]);
			str.setSpan(lightSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return str;
	}

	/**
	 * Called by the image loader when loading a contact image has finished.
	 */
	@Override
	public void onImageLoaded(String id, BitmapDrawable bitmap, ImageView v) {
		// v may be null, and the flag is recorded anyway. Only the first result per id is kept, so
		// a later load never changes it. id is the decimal contact id that getView passed, parsed
		// back with Long.valueOf.
		boolean concatLoadBitmap = false;
		concatLoadBitmap = null != bitmap ? true : false;
		if (null != v) {
			// Show the image if one was loaded
			if (concatLoadBitmap) {
				v.setVisibility(View.VISIBLE);
				v.setImageDrawable(bitmap);
			} else {
				v.setVisibility(View.INVISIBLE);
			}
		}

		// Store true/false flag in hashmap to prevent reload in future
		Long contactId = Long.valueOf(id);
		if (!imageLoadedById.containsKey(contactId)) {
			imageLoadedById.put(contactId, concatLoadBitmap);
		}
	}

	public class ClickedVoxObject {

	}

	public class ClickedSmartContactObject {
	}

	/*
	 * View holder
	 */
	final class ListItemHolder {

		/**
		 * Contact rows fill every field except sectionHeader, and header rows fill only
		 * sectionHeader.
		 */
		RelativeLayout extLayout;
		ImageView voxIcon;

		SaHTextView firstName;
		SaHTextView lastName;

		SaHTextView sectionHeader;

		ImageView contactImage;

		SaHTextView initials;

	}

	/**
	 * Called from changeCursor after the new section maps are built, but before the adapter
	 * switches cursors.
	 */
	public interface SahSearchContactCursorAdapterListener {
		void onCursorChanged();

	}

}
