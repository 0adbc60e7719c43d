package eu.jalvirix.cordless.ui.swipe.childsection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.constants.VoxDataConstants;
import eu.jalvirix.cordless.ui.swipe.ListStickyHeaderPlugin;
import eu.jalvirix.cordless.ui.swipe.widgets.ListHeaderItemLayout;
import eu.jalvirix.cordless.utils.SahLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.collections4.map.MultiValueMap;

/**
 * List rows are "virtual positions": section header rows interleaved with cursor rows.
 * cursorPositions maps each virtual position to a cursor row, or to -1 for a header.
 */
public class AddressBookAdapter extends ResourceCursorAdapter implements AdapterView.OnItemClickListener, ListStickyHeaderPlugin.StickyHeaderPluginCallbacks {

    private static String TAG = "AddressBookAdapter";

    private AlphabetIndexer alphabetIndexer = null;
    /**
     * The separator is the last section letter. bindSectionHeader shows it as '#'.
     */
    private CharSequence alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + VoxDataConstants.separator;

    private int idColumn;
    private int firstNameColumn;
    private int lastNameColumn;
    private int displayNameColumn;
    private int titleCharColumn;

    private SparseIntArray sectionLetters;
    private SparseBooleanArray checkedItems;
    private SparseIntArray cursorPositions;

    private Context context;
    private boolean showVoxIcon;
    private String headerPadding;
    private HashMap<Integer, Integer> sectionForPosition;
    private LayoutInflater layoutInflater;
    private ListStickyHeaderPlugin stickyHeaderPlugin;

    public AddressBookAdapter(Context context, Cursor c, boolean showVoxIcon, ListStickyHeaderPlugin stickyHeaderPlugin, ListView list) {
        super(context, R.layout.sah_contact_list_settings_item, c);
        this.context = context;
        this.showVoxIcon = showVoxIcon;
        this.stickyHeaderPlugin = stickyHeaderPlugin;
        layoutInflater = LayoutInflater.from(context);

        headerPadding = "               ";

        this.stickyHeaderPlugin = stickyHeaderPlugin;
        // The plugin must be non-null, and it is configured before any cursor data is built.
        this.stickyHeaderPlugin.setPluginParams(list, this, (int) context.getResources().getDimension(R.dimen.section_height));

        if (c != null) {
            // With a null cursor the maps stay null, and getCount returns 0 so no rows are
            // requested.
            updateCursorData(c, null);
        }
    }

    /**
     * @see ResourceCursorAdapter#bindView(android.view.View, android.content.Context, android.database.Cursor)
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // do nothing, view are directly managed by this class
    }

    /**
     * @see ResourceCursorAdapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position) {
        // Type 0 is a contact (cursor row 0 or above), type 1 is a header (-1), and type 2 is
        // anything else. SparseIntArray.get returns 0 for a missing key, so an unmapped position
        // reads as a contact.
        return (cursorPositions.get(position) >= 0 ? 0 : (cursorPositions.get(position) == -1 ? 1 : 2));
    }

    /**
     * @see ResourceCursorAdapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {
        // This must match the number of types returned by getItemViewType. ListView keeps a
        // separate recycle pool per type, so convertView always has the same type as the row.
        return 3;
    }

    /**
     * @see ResourceCursorAdapter#getCount()
     */
    @Override
    public int getCount() {
        // The count covers cursor rows plus header rows.
        return (cursorPositions == null ? 0 : cursorPositions.size());
    }

    /**
     * @see ResourceCursorAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        int viewType = getItemViewType(position);

        ViewHolder holder = null;

        if (convertView == null) {
            if (viewType == 0) { // contact record
                holder = new ViewHolder();
                view = layoutInflater.inflate(R.layout.sah_contact_list_settings_item, parent, false);
                holder.nameView = (TextView) view.findViewById(R.id.contact_first_name);
                holder.lastNameView = (TextView) view.findViewById(R.id.contact_last_name);
                holder.voxIconView = (ImageView) view.findViewById(R.id.vox_icon);
            } else if (viewType == 1) { // section header
                holder = new ViewHolder();
                view = layoutInflater.inflate(R.layout.sah_contact_list_header, parent, false);
                holder.nameView = (TextView) view.findViewById(R.id.section_header);
            } else { // invalid position
                view = new ViewStub(context);
            }
            // ViewStub rows get a null tag. Recycled rows reuse the stored holder.
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        if (viewType == 0) {
            Cursor cursor = getCursor();
            cursor.moveToPosition(cursorPositions.get(position));
            ((Checkable) view).setChecked(checkedItems.get(position, false));

            String firstName = cursor.getString(firstNameColumn);
            String lastName = cursor.getString(lastNameColumn);

            // When both name columns are empty, the display name column fills the first field. The
            // trailing space separates first and last name, which use two TextViews.
            if (firstName.isEmpty() && lastName.isEmpty()) {
                holder.nameView.setText(cursor.getString(displayNameColumn));
                holder.lastNameView.setText("");
            } else {
                holder.nameView.setText(firstName + " ");
                holder.lastNameView.setText(lastName);
            }

            if (showVoxIcon) {
                holder.voxIconView.setVisibility(View.VISIBLE);
            } else {
                holder.voxIconView.setVisibility(View.GONE);
            }
        } else if (viewType == 1) {
            // The header row layout root must be a ListHeaderItemLayout. The plugin tracks header
            // rows by virtual position.
            stickyHeaderPlugin.registerHeader((ListHeaderItemLayout) view, position);
            bindSectionHeader(position, holder);
        }
        return view;
    }

    /**
     * @see ListStickyHeaderPlugin.StickyHeaderPluginCallbacks
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.sah_contact_list_header, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.section_header);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindSectionHeader(position, holder);
        return convertView;
    }

    /**
     * Sets the section header for the given record
     *
     * @param position virtual position, including both sections and records
     * @param holder   view holder for the header
     */
    private void bindSectionHeader(int position, ViewHolder holder) {
        // Header letters are stored as int character codes at header positions.
        Character sectionLetter = (char) sectionLetters.get(position);
        if (sectionLetter.equals(VoxDataConstants.separator)) {
            sectionLetter = '#';
        }
        holder.nameView.setText(Character.toString(sectionLetter) + headerPadding);
    }

    /**
     * Swaps the current cursor with the new one and loads the sections of this cursor
     *
     * @param newCursor     the new cursor
     * @param list          the list view listened by this adapter
     * @param showVoxUserID true to show the vox icon on the contact rows
     * @return the old cursor
     */
    public Cursor changeCursorWithSections(Cursor newCursor, ListView list, boolean showVoxUserID) {
        showVoxIcon = showVoxUserID;
        // The plugin and the maps are cleared before the new data is built. swapCursor returns the
        // old cursor without closing it, so the caller must close it.
        stickyHeaderPlugin.reset();
        clearSectionMaps();

        if (newCursor != null) {
            updateCursorData(newCursor, list);
        }
        return super.swapCursor(newCursor);
    }

    /**
     * Returns the item id at virtual position
     *
     * @param index virtual position
     * @return the item id or -1 if not available
     */
    private long getItemIdAt(int index) {
        long itemId = -1;
        Cursor cursor = getCursor();
        // getColumnIndex returns -1 for a missing column, so this returns -1 when there is no id
        // column or no cursor.
        if (cursor != null && idColumn >= 0) {
            cursor.moveToPosition(cursorPositions.get(index));
            itemId = cursor.getLong(idColumn);
        }
        return itemId;
    }

    /**
     * Clear the list of checked items
     */
    public void clearCheckedItems() {
        if (checkedItems != null)
            checkedItems.clear();
    }

    /**
     * Gets the id of all the checked items
     *
     * @return the id array
     */
    public long[] getCheckItemIds() {
        long[] checkedItemIds;
        if (checkedItems != null) {
            final SparseBooleanArray checked = checkedItems;
            int size = checked.size();
            checkedItemIds = new long[size];
            for (int i = 0; i < size; i++) {
                // SparseBooleanArray keys are in ascending order, so ids come back in list order.
                // Only checked positions are stored, so size equals the number of checked rows.
                checkedItemIds[i] = getItemIdAt(checked.keyAt(i));
            }
        } else {
            checkedItemIds = new long[0];
        }

        return checkedItemIds;
    }

    /**
     * Select all the items
     */
    public void checkAll() {
        int i = 0;
        int count = getCount();
        while (i < count) {
            // Only contact rows are checked, never headers. This needs updateCursorData to have
            // run already.
            if(getItemViewType(i) == 0)
                checkedItems.put(i, true);
            i++;
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the selection status
     */
    public void clearSelection() {
        clearCheckedItems();
        notifyDataSetChanged();
    }


    /**
     * Sets the current list view listener
     *
     * @param list the list view or null
     */
    public void setListClickListener(ListView list) {
        if (list != null)
            list.setOnItemClickListener(this);
    }

    ////////////////////////////////////////////////////////////////////////////////

    /**
     * Updates the internal data
     *
     * @param newCursor the new cursor
     * @param list      the list view or null if no update needed
     */
    private void updateCursorData(Cursor newCursor, ListView list) {
        firstNameColumn = newCursor.getColumnIndex(VoxDataConstants.contactFirstNameKey);
        lastNameColumn = newCursor.getColumnIndex(VoxDataConstants.contactLastNameKey);
        displayNameColumn = newCursor.getColumnIndex("vox_merged_ab_smartphone_display_name");
        idColumn = newCursor.getColumnIndex(VoxDataConstants.contactIdKey);
        titleCharColumn = newCursor.getColumnIndex("vox_merged_title_char");

        if (alphabetIndexer != null)
            alphabetIndexer.onInvalidated();
        if (list != null)
            list.setOnItemClickListener(this);
        // Virtual positions change with every cursor, so the old selection is dropped.
        if (checkedItems == null)
            checkedItems = new SparseBooleanArray(newCursor.getCount());
        else
            checkedItems.clear();
        alphabetIndexer = new AlphabetIndexer(newCursor, titleCharColumn, alphabet);
        // Order matters. Sections per row must exist before buildSectionMap reads them, and
        // createSections fills sectionLetters, which createCursorPositionMap needs for the total
        // row count.
        createSectionPositionMap(alphabetIndexer, newCursor.getCount());
        Object[] sections = alphabetIndexer.getSections();
        MultiValueMap<Integer, Integer> sectionsMap = buildSectionMap(newCursor, 0);
        createSections(sectionsMap, sections, 0);
        createCursorPositionMap(newCursor, 0);
    }

    /**
     * Builds the section map
     *
     * @param contactsCursor the contacts cursor
     * @param skipSpecials   unused
     * @return a map containing all sections starting char
     */
    private MultiValueMap<Integer, Integer> buildSectionMap(Cursor contactsCursor, int skipSpecials) {
        MultiValueMap<Integer, Integer> map = new MultiValueMap<Integer, Integer>();
        int index = 0;
        int count = contactsCursor.getCount();
        for (int i = index; i < count; i++) {
            // Each cursor row contributes its section index as both key and value, so rows of the
            // same section share a key.
            map.put(getSectionForPosition(i), getSectionForPosition(i));
        }
        return map;
    }

    /**
     * Clears the sections maps
     */
    private void clearSectionMaps() {
        // All three maps are created together in updateCursorData, so a non-null sectionLetters
        // implies the other two exist.
        if (sectionLetters != null) {
            sectionLetters.clear();
            sectionForPosition.clear();
            cursorPositions.clear();
        }
    }

    /**
     * Creates the section's map
     *
     * @param alphabetIndexer the alphabet indexer
     * @param count           the sections count
     */
    @SuppressLint("UseSparseArrays")
    private void createSectionPositionMap(AlphabetIndexer alphabetIndexer, int count) {
        SahLog.debug(TAG, "createSectionPositionMap start");
        int i = 0;
        sectionForPosition = new HashMap<Integer, Integer>(count);
        while (i < count) {
            // The section of every cursor row is computed once here, so later lookups do not query
            // the indexer.
            sectionForPosition.put(i, alphabetIndexer.getSectionForPosition(i));
            i += 1;
        }
        SahLog.debug(TAG, "createSectionPositionMap end");
    }

    /**
     * Map to associate virtual positions to real position
     *
     * @param cursor       the contacts cursor
     * @param skipSpecials unused
     */
    private void createCursorPositionMap(Cursor cursor, int skipSpecials) {
        cursorPositions = new SparseIntArray(cursor.getCount());
        int skipped = 0;
        int i = 0;
        // For example, 5 cursor rows with headers at 0 and 3 give 7 virtual rows, mapped as -1, 0,
        // 1, -1, 2, 3, 4. Headers are found by the -1 default, so no stored letter may be -1.
        int max = cursor.getCount() + sectionLetters.size();
        while (i < max) {
            if (sectionLetters.get(i, -1) != -1) {
                skipped += 1;
                cursorPositions.put(i, -1);
            } else {
                cursorPositions.put(i, (i - skipped));
            }
            i += 1;
        }
    }


    /**
     * Builds the sections to present
     *
     * @param sectionMap    the sections map
     * @param sections      the sections char
     * @param favoriteCount the favorite count list
     * @return the virtual position following the last section
     */
    private int createSections(MultiValueMap<Integer, Integer> sectionMap, Object[] sections, int favoriteCount) {
        SahLog.debug(TAG, "createSections start");
        int section = 0;
        int currentPos = 0;

        Set<Integer> keyCollection = sectionMap.keySet();
        // Sorting the section indexes puts headers in alphabet order.
        SortedSet sortedKeySet = new TreeSet<Integer>();
        sectionLetters = new SparseIntArray(keyCollection.size());

        Iterator<Integer> keyIterator = keyCollection.iterator();
        while (keyIterator.hasNext()) {
            sortedKeySet.add(keyIterator.next());
        }

        for (Integer i : (SortedSet<Integer>)sortedKeySet) {
            if (i.compareTo(-1) == 0) {
                sectionLetters.put(section, 99999);
                SahLog.debug(TAG, "sezione favoriti pos = " + section + " key = -1, elementi: " + favoriteCount);
                // Key -1 reserves favoriteCount rows plus its header row. The only caller passes
                // 0.
                currentPos += (favoriteCount + 1);
                section = currentPos;
            } else {
                sectionLetters.put(section, getSectionChar(sections, i).charValue());
                // The next header sits one row past this header plus the amount returned by
                // sectionMap.size for this key. For example, a header at 0 with 2 added puts the next
                // header at 3.
                currentPos += sectionMap.size(i) + 1;
                section = currentPos;
            }
        }
        SahLog.debug(TAG, "createSections end");
        return section;
    }

    /**
     * Returns the section head char
     *
     * @param sections the section array
     * @param section  the section to search
     * @return the first char
     */
    private Character getSectionChar(Object[] sections, Object section) {
        // The section index must lie within the sections array. The header shows the first
        // character of that section's label.
        return ((String) sections[((Integer) section).intValue()]).charAt(0);
    }

    /**
     * Returns the section for the given position
     *
     * @param section the section to search
     * @return the index or 0
     */
    private int getSectionForPosition(int section) {
        int result = 0;
        try {
            // HashMap.get returns null for an unknown position, and unboxing that throws. The
            // exception is logged and section 0 is returned.
            result = sectionForPosition.get(section).intValue();
        } catch (NullPointerException ex) {
            SahLog.debug(TAG, "getSectionForPosition npe : " + ex.getMessage());
        }
        return result;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // view holder

    private class ViewHolder {
        TextView nameView;
        TextView lastNameView;
        ImageView voxIconView;
    }

    /**
     * @see AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view instanceof Checkable) {
            // Unchecking deletes the entry instead of storing false, so checkedItems holds only
            // checked positions. Only Checkable rows toggle.
            boolean result = checkedItems.get(position, false);
            if (result)
                checkedItems.delete(position);
            else
                checkedItems.put(position, true);
            ((Checkable) view).setChecked(result == false);
        }
    }

}
