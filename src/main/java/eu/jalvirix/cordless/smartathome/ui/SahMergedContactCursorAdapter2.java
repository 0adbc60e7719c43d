/*
 * Turns one sorted contact cursor into a list with section headers: leading favorite rows sit
 * under a favorites header, and the rest sit under letter headers from an AlphabetIndexer on the
 * title-character column. sortCursor, run by the constructor and by changeCursor, rebuilds three
 * maps in order: sectionForPosition (cursor row to section), sectionPositions (header list
 * position to character, 99999 for favorites) and cursorPositions (list position to cursor row, -1
 * for headers). getCount, getItemViewType, isEnabled and getView all read cursorPositions. Rows
 * show names, cached bold/light initials and images from ContactImageLoader, whose results return
 * through onImageLoaded; header views are also handed to the sticky-header plugin.
 */
package eu.jalvirix.cordless.smartathome.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.constants.VoxDataConstants;
import eu.jalvirix.cordless.ui.swipe.ListStickyHeaderPlugin;
import eu.jalvirix.cordless.ui.swipe.widgets.ListHeaderItemLayout;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.imagecache.ContactImageLoader;
import eu.jalvirix.cordless.utils.imagecache.ImageWorker;

import java.util.HashMap;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.collections4.map.MultiValueMap;

public class SahMergedContactCursorAdapter2
        extends ResourceCursorAdapter implements ListStickyHeaderPlugin.StickyHeaderPluginCallbacks, ImageWorker.OnImageWorkerFinishLoadListener {

    /**
     * One holder class serves both layouts: contact rows fill every field except sectionHeader,
     * and header rows fill only sectionHeader.
     */
    private class ViewHolder {
        RelativeLayout extLayout;

        ImageView voxIcon;

        SaHTextView firstName;
        SaHTextView lastName;

        ImageView contactImage;
        SaHTextView initials;

        SaHTextView sectionHeader;

    }

    private static final String TAG = "ContactListAdapter";

    /**
     * Letters used by the alphabet indexer, followed by the section character for non-alphabetic names
     */
    private static final CharSequence sectionIndexChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + VoxDataConstants.NON_ALPHABETIC_SECTION_CHAR;

    /**
     * Chooses whether the first name comes before the last name, both in the two name views and in
     * the order of the initials.
     */
    private boolean firstNameFirst = true;

    private Context context = null;

    private ContactImageLoader imageLoader;

    private LayoutInflater inflater;

    private ListStickyHeaderPlugin stickyHeaderPlugin;

    /**
     * Picks the columns getView reads: 2 reads only a vox id from column 1, while other values
     * read smart id, vox id and favorite flag from columns 3, 4 and 6; 1 leaves names, initials
     * and images unbound. Static, so every instance shares it.
     */
    private static int displayMode;

    /**
     * Spans used by buildInitialsSpan: bold for the leading initial, light for the trailing one.
     */
    private CustomTypefaceSpan boldSpan = null;
    private CustomTypefaceSpan lightSpan = null;
    /**
     * Maps a smart contact id to whether its first image load found a bitmap; a stored false stops
     * getView from requesting that image again.
     */
    private HashMap<Long, Boolean> imageLoadState = new HashMap<Long, Boolean>(100);

    /**
     * Initials spans cached by smart contact id; they survive the re-sort in changeCursor and are
     * emptied only when sortCursor resets structures.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Long, SpannableStringBuilder> smartInitialsCache = new HashMap<Long, SpannableStringBuilder>();
    /**
     * Index of the vox_merged_title_char column the AlphabetIndexer groups on, looked up again
     * whenever the indexer is rebuilt.
     */
    private int titleCharColumn = 1;
    /**
     * Same kind of cache keyed by vox contact id, kept apart from the smart-id cache so equal ids
     * from the two sources do not share an entry.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, SpannableStringBuilder> voxInitialsCache = new HashMap<Integer, SpannableStringBuilder>();
    /**
     * Cursor position to AlphabetIndexer section index, filled by buildSectionPositionMap and read
     * through sectionOf.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Integer> sectionForPosition = new HashMap<Integer, Integer>();

    /**
     * Set to null by sortCursor so that applySortedCursor builds a new indexer, and a new
     * sectionForPosition, for the current cursor.
     */
    private AlphabetIndexer sectionIndexer = null;

    /**
     * List positions of the section headers and their section characters
     */
    private SparseIntArray sectionPositions;

    /**
     * Maps list positions to cursor positions (-1 for section headers)
     */
    private SparseIntArray cursorPositions;

    private Cursor cursor;

    /**
     * Number of leading cursor rows shown under the favorites header rather than in a letter
     * section; 0 means there is no favorites header.
     */
    private int sectionOffset;

    /**
     * Loads both Roboto typefaces before any initials are built, computes all position maps with a
     * full cache reset, then gives the list view and the section height dimension to the
     * sticky-header plugin. Registering as the image loader's listener routes finished loads to
     * onImageLoaded.
     */
    public SahMergedContactCursorAdapter2(final Context context, final Cursor cursor, int sectionOffset,
                                          ContactImageLoader imageLoader,
                                          ListStickyHeaderPlugin listStickyHeaderPlugin, ListView listView) {
        super(context, R.layout.sah_contact_list_item, cursor);

        this.context = context;
        this.imageLoader = imageLoader;
        this.imageLoader.setOnImageLoadListener(this);

        SahLog.debug(TAG, "SahMergedContactCursorAdapter");

        final Typeface boldTypeFace = Typeface.createFromAsset(this.context.getAssets(), "Roboto-Bold.ttf");
        boldSpan = new CustomTypefaceSpan("Roboto", boldTypeFace);

        final Typeface lightTypeFace = Typeface.createFromAsset(this.context.getAssets(), "Roboto-Light.ttf");
        lightSpan = new CustomTypefaceSpan("Roboto", lightTypeFace);

        this.inflater = LayoutInflater.from(context);

        this.cursor = cursor;
        this.sectionOffset = sectionOffset;
        sortCursor(this.cursor, true);

        stickyHeaderPlugin = listStickyHeaderPlugin;
        stickyHeaderPlugin.setPluginParams(listView, this, (int) this.context.getResources().getDimension(R.dimen.section_height));

    }

    /**
     * Only stores the value; the maps change at the next changeCursor, which re-sorts with it.
     */
    public void setSectionOffset(int sectionOffset) {

        this.sectionOffset = sectionOffset;
    }

    /**
     * A reset (from the constructor) drops initials, image-load state, section lookups and the
     * loader's image cache. Without a reset (from changeCursor), only the two position maps are
     * cleared, so cached initials and image states survive. Either way the indexer is discarded so
     * applySortedCursor rebuilds it.
     */
    private void sortCursor(Cursor cursor, boolean resetStructures) {
        SahLog.debug(TAG, "SahMergedContactCursorAdapter sort");

        this.sectionIndexer = null;

        if (resetStructures) {
            clearCaches();

            imageLoader.clearCache();

        } else {
            clearPositions();
        }

        this.applySortedCursor(cursor, this.sectionOffset);

    }

    @Override
    public int getCount() {

        // cursorPositions stays null until a non-null cursor has been sorted, so the list starts
        // empty; afterwards its size equals cursor rows plus header rows.
        return cursorPositions == null ? 0 : cursorPositions.size();
    }

    /**
     * Returns the positions in the list view where sections exist
     *
     * @return SparseIntArray with each section character and its position
     */
    public SparseIntArray getSections() {
        return this.sectionPositions;
    }

    public SparseIntArray getCursorPositions() {
        return this.cursorPositions;
    }

    /**
     * getViewTypeCount returns 3, so a recycled convertView always comes from the same type and
     * its tag is the matching ViewHolder. Type 2 gets an empty ViewStub with no holder, and
     * nothing is bound to it.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final int viewType = getItemViewType(position);


        ViewHolder viewHolder = null;
        View view = null;

        if (convertView == null) {

            if (viewType == 0) {
                view = inflater.inflate(R.layout.sah_contact_list_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.extLayout = ((RelativeLayout) view.findViewById(R.id.ext_layout));
                viewHolder.voxIcon = ((ImageView) view.findViewById(R.id.vox_icon));
                viewHolder.firstName = ((SaHTextView) view.findViewById(R.id.contact_first_name));
                viewHolder.lastName = ((SaHTextView) view.findViewById(R.id.contact_last_name));
                viewHolder.contactImage = ((ImageView) view.findViewById(R.id.contact_image));
                viewHolder.initials = ((SaHTextView) view.findViewById(R.id.initials));

                view.setTag(viewHolder);

            } else if (viewType == 1) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.sah_contact_list_header, parent, false);
                viewHolder.sectionHeader = ((SaHTextView) view.findViewById(R.id.section_header));

                view.setTag(viewHolder);

            } else {
                view = new ViewStub(context);
            }

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        if (viewType == 0) {

            Cursor cursor = getCursor();
            // Translates the list position to its cursor row; header positions never reach this
            // branch because they map to -1.
            cursor.moveToPosition(cursorPositions.get(position));


            viewHolder.extLayout.setVisibility(View.VISIBLE);

            // -1 marks an id the row lacks; the branches below use it to tell smart contacts from
            // vox contacts.
            long smartContactId = -1;
            int voxContactId = -1;
            boolean isFavorite = false;

            if (2 != displayMode) {

                smartContactId = cursor.getLong(3);
                voxContactId = cursor.getInt(4);
                isFavorite = 1 == cursor.getInt(6);
            } else {

                voxContactId = cursor.getInt(1);
            }

            // Ids and the favorite flag ride on keyed tags, separate from the ViewHolder tag, so
            // they travel with the row view.
            view.setTag(R.id.MERGED_SMART_CONTACT_ID, smartContactId);
            view.setTag(R.id.MERGED_VOX_CONTACT_ID, voxContactId);
            view.setTag(R.id.MERGED_CONTACT_ID, isFavorite);

            if (1 != displayMode) {

                String firstName = cursor.getString(1);
                String lastName = cursor.getString(2);


                // A row that has both ids is drawn as a smart contact.
                if (smartContactId != -1) {

                    viewHolder.voxIcon.setVisibility(View.GONE);
                    boolean missingName = false;
                    // With at least one name part present, both parts are shown in display order,
                    // and the trailing space separates the two text views. With both parts empty,
                    // column 5 goes into whichever view would hold the first name, and the
                    // initials fall back to "-".
                    if (!firstName.isEmpty() || !lastName.isEmpty()) {
                        if (true == firstNameFirst) {
                            viewHolder.firstName.setText(firstName + " ");
                            viewHolder.lastName.setText(lastName);
                        } else {
                            viewHolder.firstName.setText(lastName + " ");
                            viewHolder.lastName.setText(firstName);
                        }
                    } else {
                        missingName = true;
                        String unknown = cursor.getString(5);
                        if (true == firstNameFirst) {
                            viewHolder.firstName.setText(unknown);
                            viewHolder.lastName.setText("");
                        } else {
                            viewHolder.lastName.setText(unknown);
                            viewHolder.firstName.setText("");
                        }

                    }


                    // The initials show until onImageLoaded makes the image visible; starting
                    // INVISIBLE hides a recycled row's previous picture.
                    viewHolder.contactImage.setVisibility(View.INVISIBLE);
                    viewHolder.initials.setVisibility(View.VISIBLE);

                    if (missingName) {
                        viewHolder.initials.setText("-");
                    } else {

                        SpannableStringBuilder initials;

                        // names is passed as {last, first}, and buildInitialsSpan reorders it by
                        // firstNameFirst. Example: first "anna", last "berg" gives "AB", with A
                        // bold and B light.
                        if (!smartInitialsCache.containsKey(smartContactId)) {

                            String[] names = new String[2];
                            names[0] = lastName != null ? lastName : "";
                            names[1] = firstName != null ? firstName : "";
                            initials = buildInitialsSpan(context,
                                    names);

                            smartInitialsCache.put(smartContactId, initials);

                        } else {
                            initials = smartInitialsCache.get(smartContactId);

                        }

                        viewHolder.initials.setText(initials);
                    }

                    // An absent state (never loaded) or true (had an image) starts a load; false,
                    // recorded when the first load found no bitmap, skips it and leaves the
                    // initials showing.
                    boolean propagate = imageLoadState.containsKey(smartContactId) ? imageLoadState.get(smartContactId) : true;
                    if (propagate) {
                        this.imageLoader.loadImage(String.valueOf(smartContactId), viewHolder.contactImage);
                    }

                    // The vox icon, hidden at the top of this branch, marks favorites here.
                    viewHolder.voxIcon.setVisibility(true == isFavorite ? View.VISIBLE : View.GONE);

                } else if (voxContactId != -1) {

                    // Vox-only contacts show their names without the empty-name fallback, use
                    // initials cached by vox id and always show the vox icon; no image is
                    // requested.
                    viewHolder.contactImage.setVisibility(View.INVISIBLE);
                    viewHolder.initials.setVisibility(View.VISIBLE);

                    if (firstNameFirst) {
                        viewHolder.firstName.setText(firstName + " ");
                        viewHolder.lastName.setText(lastName);
                    } else {
                        viewHolder.firstName.setText(lastName + " ");
                        viewHolder.lastName.setText(firstName);
                    }


                    SpannableStringBuilder initials;
                    if (!voxInitialsCache.containsKey(voxContactId)) {

                        String[] names = new String[2];
                        names[0] = lastName == null ? "" : lastName;
                        names[1] = firstName == null ? "" : firstName;
                        initials = buildInitialsSpan(context,
                                names);
                        voxInitialsCache.put(voxContactId, initials);

                    } else {
                        initials = voxInitialsCache.get(voxContactId);
                    }


                    viewHolder.initials.setText(initials);
                    viewHolder.voxIcon.setVisibility(View.VISIBLE);
                }
            }


        } else if (viewType == 1) {
            // The cast requires the header layout's root to be a ListHeaderItemLayout; the plugin
            // learns which list position this header view holds.
            this.stickyHeaderPlugin.registerHeader((ListHeaderItemLayout) view, position);

            bindSectionHeader(viewHolder, position);

        }
        return view;
    }


    /**
     * Builds or reuses the pinned header the plugin draws; headerPosition is a header's list
     * position and keys into sectionPositions.
     */
    @Override
    public View getHeaderView(int headerPosition, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.sah_contact_list_header, parent, false);
            viewHolder.sectionHeader = ((SaHTextView) convertView.findViewById(R.id.section_header));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bindSectionHeader(viewHolder, headerPosition);
        return convertView;
    }


    /**
     * 99999 is the favorites marker set by createSections; any other value is the character code
     * of a section letter, and the non-alphabetic section is shown as '#'.
     */
    private void bindSectionHeader(ViewHolder viewHolder, int headerPosition) {
        if (sectionPositions.get(headerPosition) == 99999)
        {
            viewHolder.sectionHeader.setText(R.string.phone_section_favorites_label);
            viewHolder.sectionHeader.setTextColor(Color.parseColor("#00b9ca"));
        }
        else{
            Character c = (char) sectionPositions.get(headerPosition);
            if (c.equals(VoxDataConstants.NON_ALPHABETIC_SECTION_CHAR)) {
                c = '#';
            }

            viewHolder.sectionHeader.setText(c + "               ");
            viewHolder.sectionHeader.setTextColor(Color.parseColor("#4a4d4e"));
        }
    }

    /**
     * url is the smart contact id string that getView passed to loadImage. The view is shown or
     * hidden to match each result, but only the first result per id is stored, so later loads
     * never change a recorded state.
     */
    @Override
    public void onImageLoaded(String url, BitmapDrawable image, ImageView imageView) {

        boolean hasImage = image != null ? true : false;

        if (imageView != null) {
            if (hasImage) {

                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(image);
            } else {

                imageView.setVisibility(View.INVISIBLE);

            }
        }

        Long smartContactId = Long.valueOf(url).longValue();
        if (!this.imageLoadState.containsKey(smartContactId)) {
            this.imageLoadState.put(smartContactId, hasImage);
        }

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Blank on purpose -- see getView method
    }

    /**
     * Re-sorts before super.changeCursor, which swaps the cursor and notifies the list, so the
     * position maps already describe the new cursor when the list calls getCount and getView. The
     * plugin is reset before the header positions change.
     */
    @Override
    public void changeCursor(Cursor cursor) {


        SahLog.debug(TAG, "changeCursor start");
        stickyHeaderPlugin.reset();

        this.sortCursor(cursor, false);

        SahLog.debug(TAG, "changeCursor finish");

        super.changeCursor(cursor);


    }

    /**
     * Does nothing for a null cursor, which leaves the cleared maps. Order matters:
     * sectionForPosition feeds buildSectionMultimap, whose counts feed createSections, whose
     * header positions feed buildCursorPositionMap. The cursor must hold the favorite rows first
     * and the rest in the indexer's alphabet order, because each section is laid out as one
     * contiguous block.
     */
    public void applySortedCursor(Cursor cursor, int sectionOffset) {
        SahLog.debug(TAG, "setSortedCursorColumn start");


        if (cursor != null) {

            // Rebuilt only after sortCursor has nulled it; AlphabetIndexer expects the cursor
            // sorted on titleCharColumn.
            if (this.sectionIndexer == null) {

                this.titleCharColumn = cursor.getColumnIndex("vox_merged_title_char");
                this.sectionIndexer = new AlphabetIndexer(cursor, titleCharColumn, sectionIndexChars);

                buildSectionPositionMap(this.sectionIndexer, cursor.getCount());
            }

            Object[] sections = this.sectionIndexer.getSections();


            MultiValueMap<Integer, Integer> multimap = buildSectionMultimap(cursor, sectionOffset);
            createSections(multimap, sections, sectionOffset);

            buildCursorPositionMap(cursor, sectionOffset);

            SahLog.debug(TAG, "setSortedCursorColumn end");
        }
    }

    /**
     * Returning false makes ListView consult isEnabled for each position.
     */
    @Override
    public boolean areAllItemsEnabled() {

        return false;
    }

    @Override
    public boolean isEnabled(int position) {

        // Only rows backed by a cursor row are enabled; headers map to -1.
        return this.cursorPositions.get(position) >= 0 ? true : false;
    }

    @Override
    public int getItemViewType(int position) {

        // 0 means a contact row, 1 a header (mapped to -1), and 2 any other stored value.
        int viewTypeFlag = 2;
        if (this.cursorPositions.get(position) >= 0)
        {
            viewTypeFlag = 0;
        } else if (this.cursorPositions.get(position) == -1) {
            viewTypeFlag = 1;
        }

        return viewTypeFlag;
    }

    @Override
    public int getViewTypeCount() {

        return 3;
    }

    /**
     * Stores the indexer's section index for each cursor row; sectionOf unboxes it, so it may be
     * read only for rows below cursorCount.
     */
    private void buildSectionPositionMap(AlphabetIndexer sectionIndexer, int cursorCount) {
        SahLog.debug(TAG, "createSectionPositionMap start");

        for (int i = 0; i < cursorCount; i++) {
            this.sectionForPosition.put(i, sectionIndexer.getSectionForPosition(i));
        }

        SahLog.debug(TAG, "createSectionPositionMap end");
    }

    /**
     * sectionNo is one more than the headers met so far. Example with sectionOffset 2 and
     * sectionPositions {0: favorites, 3: A, 7: C} over 6 rows: 0→-1, 1→0, 2→1, 3→-1, 4→2, 5→3,
     * 6→4, 7→-1, 8→5.
     */
    private void buildCursorPositionMap(Cursor cursor, int sectionOffset) {

        this.cursorPositions = new SparseIntArray();

        int sectionNo = 1;

        // The favorites header always sits at list position 0 and is written directly, so favorite
        // rows map to i - 1 without checking sectionPositions.
        if (sectionOffset > 0) {

            this.cursorPositions.put(0, -1);

            int i = 1;
            for (; i <= sectionOffset; i++) {

                this.cursorPositions.put(i, i - 1);

            }

            for (; i < cursor.getCount() + this.sectionPositions.size(); i++) {

                // get(i, -1) tests whether a header key exists; stored values are 99999 or
                // character codes, never -1.
                if (this.sectionPositions.get(i, -1) != -1) {
                    sectionNo++;

                    this.cursorPositions.put(i, -1);
                } else {

                    this.cursorPositions.put(i, i - sectionNo);
                }
            }

        } else {
            // Without favorites, i - sectionNo + 1 subtracts the headers already passed. Example
            // with A at 0 and B at 3: 0→-1, 1→0, 2→1, 3→-1, 4→2.
            int i = 0;
            for (; i < cursor.getCount() + this.sectionPositions.size(); i++) {

                if (this.sectionPositions.get(i, -1) != -1) {
                    sectionNo++;

                    this.cursorPositions.put(i, -1);
                } else {

                    this.cursorPositions.put(i, i - sectionNo + 1);
                }
            }
        }

    }

    /**
     * Sorting the keys puts -1, the favorites key, first. Each header's list position is the
     * previous header's position plus that section's rows plus one. Example: sectionOffset 2, A
     * with 3 rows and C with 1 row gives {0: 99999, 3: 'A', 7: 'C'}.
     */
    private void createSections(MultiValueMap<Integer, Integer> multimap,
                                Object[] sections, int sectionOffset) {
        SahLog.debug(TAG, "createSections start");

        Set<Integer> keySet = multimap.keySet();

        SortedSet<Integer> treeSet = new TreeSet<Integer>();
        this.sectionPositions = new SparseIntArray();

        for (Integer key : keySet) {
            treeSet.add(key);
        }

        int sectionCounter = 0;

        for (Integer i : treeSet) {

            if (i.compareTo(-1) == 0) {

                this.sectionPositions.put(sectionCounter, 99999);
                // sectionOffset equals the number of -1 entries buildSectionMultimap added, so it
                // counts the favorite rows.
                sectionCounter += sectionOffset + 1;
            } else {
                this.sectionPositions.put(sectionCounter, getSectionChar(sections, i).charValue());
                sectionCounter += multimap.size(i) + 1;

            }


        }

        SahLog.debug(TAG, "createSections end");
    }

    private Character getSectionChar(Object[] sections, Object obj) {

        // AlphabetIndexer sections are one-character strings; the section index picks one, and its
        // first char is returned.
        String str = (String) sections[(Integer) obj];
        return str.charAt(0);
    }

    /**
     * Rows before sectionOffset are filed under -1 whatever their title character, and every later
     * row goes under its alphabet section. The values serve only as counters: multimap.size(key)
     * gives the row count of each section.
     */
    private MultiValueMap<Integer, Integer> buildSectionMultimap(Cursor cursor, int sectionOffset) {
        SahLog.debug(TAG, "createMultimap start");

        MultiValueMap<Integer, Integer> multimap = new MultiValueMap<Integer, Integer>();
        int i = 0;
        for (; i < sectionOffset; i++) {

            multimap.put(-1, -1);

        }

        for (int position = i; position < cursor.getCount(); position++)
            multimap.put(this.sectionOf(position), this.sectionOf(position));


        SahLog.debug(TAG, "createMultimap end");
        return multimap;
    }

    /**
     * Full reset used on the constructor path; besides the two maps, it clears the caches that
     * clearPositions keeps.
     */
    private void clearCaches() {

        if (this.sectionPositions != null) {
            this.sectionPositions.clear();
        }
        if (this.cursorPositions != null) {
            this.cursorPositions.clear();
        }

        if (this.imageLoadState != null) {
            this.imageLoadState.clear();
        }
        if (this.voxInitialsCache != null) {
            this.voxInitialsCache.clear();
        }
        if (this.smartInitialsCache != null) {
            this.smartInitialsCache.clear();
        }
        if (this.sectionForPosition != null) {
            this.sectionForPosition.clear();
        }
    }

    /**
     * Clears only the layout maps, keeping initials and image-load state across cursor changes.
     */
    private void clearPositions() {

        if (this.sectionPositions != null) {
            this.sectionPositions.clear();
        }
        if (this.cursorPositions != null) {
            this.cursorPositions.clear();
        }
    }

    private int sectionOf(int position) {

        return this.sectionForPosition.get(position);


    }

    /**
     * name is {last, first}. The leading initial gets the bold span and the trailing one the light
     * span; when one side is empty, a lone leading initial is bold and a lone trailing one is
     * light. Example with firstNameFirst: {"smith", ""} yields a light "S", and {"", ""} yields an
     * empty span.
     */
    private SpannableStringBuilder buildInitialsSpan(Context context, String[] name) {

        String[] initials = new String[2];
        initials[0] = "";
        initials[1] = "";

        if (true == firstNameFirst) {

            if (name[1].length() > 0) {
                initials[0] = ("" + name[1].charAt(0)).toUpperCase();
            }
            if (name[0].length() > 0) {
                initials[1] = ("" + name[0].charAt(0)).toUpperCase();
            }
        } else {

            if (name[0].length() > 0) {
                initials[0] = ("" + name[0].charAt(0)).toUpperCase();
            }
            if (name[1].length() > 0) {
                initials[1] = ("" + name[1].charAt(0)).toUpperCase();
            }
        }

        SpannableStringBuilder span;

        if (initials[0].length() > 0) {
            span = new SpannableStringBuilder(initials[0]);
            span.setSpan(boldSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (initials[1].length() > 0) {
                span.append(initials[1]);
                span.setSpan(this.lightSpan, 1, 2,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else if (initials[1].length() > 0) {
            span = new SpannableStringBuilder(initials[1]);
            span.setSpan(lightSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            span = new SpannableStringBuilder("");
        }

        return span;
    }

}
