/*
 * Binds call log rows from a cursor into list items, showing the caller's name or number, phone
 * type and line, date and time, duration, a call type icon, and a photo or initials. bindView
 * reads each row through a VoxCallLog and fills per-row caches keyed by call log id (contact info
 * is keyed by number), so later binds of the same row skip contact provider and database lookups.
 * Fields such as callLogId hold the row currently being bound, and the helper methods bindView
 * calls read them, so those helpers only give correct results inside a bind. A selection mode,
 * switched through setSelectionMode and row taps, turns each row's edit button into a delete
 * button. CallLogCallbacks receives the resulting clicks, deletions, editor requests and voicemail
 * events.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.models.SahContactInfo;
import eu.jalvirix.cordless.smartathome.ui.CustomTypefaceSpan;
import eu.jalvirix.cordless.smartathome.ui.SahCallLogCursorViewHolder;
import eu.jalvirix.cordless.smartathome.ui.SahUtils;
import eu.jalvirix.cordless.utils.DateTimeUtils;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahGenericFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahListFromCallLogToContactFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.contacts.SahContacts;
import eu.jalvirix.cordless.vox.VoxCallLog;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxCommunication;
import eu.jalvirix.cordless.vox.VoxContact;
import eu.jalvirix.cordless.vox.VoxDataItemIds;
import eu.jalvirix.cordless.vox.VoxDynamicObject;
import eu.jalvirix.cordless.vox.VoxPhone;
import eu.jalvirix.cordless.vox.VoxPreferences;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.HashMap;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expects a cursor whose column 0 is the call log id, column 1 the communication id and column 10
 * the line number. The context must be a FragmentActivity, because it is cast to Activity for
 * contact lookups and to FragmentActivity to show dialogs.
 */
class SahCallLogsCursorAdapterSwipe extends SimpleCursorAdapter {

    // cache
    int cacheSize = 100;
    /**
     * Contact info is keyed by caller number, so rows from the same number share one lookup; the
     * other per-row caches are keyed by call log id. Every map starts with room for half of
     * cacheSize, which is 50 entries.
     */
    private WeakHashMap<String, SahContactInfo> contactInfoCache = new WeakHashMap<String, SahContactInfo>(cacheSize / 2);
    private WeakHashMap<Integer, VoxCallLog> voxCallLogCache = new WeakHashMap<Integer, VoxCallLog>(
            cacheSize / 2);
    /**
     * Holds the number that extractNumber pulled out of the raw call log value, so the SIP pattern
     * runs once per row.
     */
    private WeakHashMap<Integer, String> numberCache = new WeakHashMap<Integer, String>(cacheSize / 2);
    /**
     * Each value is either a decoded Bitmap or noPhotoMarker; the marker records a lookup that
     * found no photo, so that row is not queried again.
     */
    private WeakHashMap<Integer, Object> photoCache = new WeakHashMap<Integer, Object>(cacheSize / 2);

    // name parts cache
    private WeakHashMap<Integer, String[]> namePartsCache = new WeakHashMap<Integer, String[]>(
            cacheSize / 2);
    /**
     * Soft references let the built spans be dropped under memory pressure; a cleared reference is
     * handled like a miss, and the text is rebuilt and stored again.
     */
    private HashMap<Integer, SoftReference<SpannableStringBuilder>> nameCache = new HashMap<Integer, SoftReference<SpannableStringBuilder>>(
            cacheSize / 2);
    /**
     * Each entry holds two builders: index 0 is the date label, or null when the date could not be
     * parsed, and index 1 is the time.
     */
    private HashMap<Integer, SoftReference<SpannableStringBuilder[]>> dateCache = new HashMap<Integer, SoftReference<SpannableStringBuilder[]>>(
            cacheSize / 2);

    /**
     * Keyed by the label text rather than by row, so every row showing the same phone type reuses
     * one styled builder.
     */
    private HashMap<String, SoftReference<SpannableStringBuilder>> phoneTypeCache =
            new HashMap<String, SoftReference<SpannableStringBuilder>>(50 / 5);

    /**
     * Holds the contact or Vox display name per row; setEditButtonState uses it to choose between
     * the add-contact and the more-details button.
     */
    private WeakHashMap<Integer, String> displayNameCache = new WeakHashMap<Integer, String>(
            cacheSize / 2);

    /**
     * Set when a narrow selection layout has moved the details block to the left edge;
     * applySwipeLayout reads it outside selection mode to restore the 83 dp left margin.
     */
    private boolean swipeOpen = false;

    /**
     * -1 means no row is selected; otherwise it holds the cursor position of the row whose edit
     * button currently reads "delete".
     */
    private int selectedPosition = -1;
    /**
     * Kept so that when a different row is tapped, the previously selected row's button can be set
     * back to the delete icon.
     */
    private SahCallLogCursorViewHolder selectedHolder = null;

    // Save appropriate size of edit button
    private static int savedButtonWidth = 0;
    /**
     * Width in pixels of the edit button outside the delete state; applySwipeLayout and
     * applyNormalStyle restore it.
     */
    private static int editButtonSizePx = 0;
    private static int deleteStringWidthDp = 0;
    private static int deleteButtonWidthDp = 0;

    /**
     * Notified when a row's details area is held for the long-press time.
     */
    private OnSahLongPressed longPressListener;
    /**
     * The list whose children CallLogItemClickListener hit-tests to find the tapped row.
     */
    private ListView listView;

    /**
     * Notified by the row touch listener when a press lasts 2000 ms without moving past the touch
     * slop.
     */
    public interface OnSahLongPressed {
        public void onLongPressed();
    }

    /**
     * Receives every user action the adapter does not handle itself: row taps, deletions, contact
     * editor and add-contact requests, voicemail reads and the end of a selection.
     */
    public interface CallLogCallbacks {
        public void onCallLogClicked(String number, String name);

        public void onEditStarted();

        public boolean isWideLayout();

        public void onVoicemailRead();

        public void onDeleteCallLog(int assetID, int communicationFdn, Cursor cursor);

        public boolean hideAddContactButton();

        public void onDeleteVoicemail(Cursor currentItem);

        public void onOpenContactEditor(Bundle arguments);

        public void onSelectionCleared();
    }

    private Context context = null;
    private final SahContacts contactsManager = SahContacts.getInstance();
    /**
     * True while rows show delete controls in place of the normal edit button; set from the
     * constructor and setSelectionMode.
     */
    private boolean selectionMode = false;
    /**
     * When true, each row also shows which line (1 or 2) the call used, and the phone type label
     * gets a trailing comma.
     */
    private boolean showSecondLine = false;

    private ContentResolver contentResolver = null;
    private String displayName = null;
    /**
     * Per-bind scratch values: bindView sets them for the row being bound, and setCallTime and
     * buildNameOrNumber read callLogId from here rather than from a parameter.
     */
    private Integer callLogId;
    private VoxCallLog voxCallLog;
    private String callerNumber;
    private String[] nameParts;

    private String logTag = "SahCallLogsCursorAdapter";

    // font and span
    private Typeface boldTypeface = null;
    /**
     * Bold span for first names and first initials; light span for last names, dates, times and
     * phone types.
     */
    private CustomTypefaceSpan boldSpan = null;
    private Typeface lightTypeface = null;
    private CustomTypefaceSpan lightSpan = null;
    private Typeface lightItalicTypeface = null;

    private EditButtonClickListener editButtonListener = null;
    private OutsideClickListener outsideClickListener = null;

    /**
     * Becomes true once any bound row is a missed call not yet displayed; only the constructor and
     * setMissedCallHandled change it.
     */
    private boolean missedCallHandled = false;
    private VoxPreferences preferences;

    private SahDBAdapter dbAdapter = null;
    private Bitmap unknownPhotoBitmap = null;
    private Bitmap voicemailBitmap = null;
    private Object cachedPhoto;
    /**
     * Stored in photoCache in place of a Bitmap to mean "looked up, no photo"; only its type
     * matters, since bindView checks for Bitmap with instanceof.
     */
    private Integer noPhotoMarker = 999;
    private Bitmap photoBitmap;
    private SahContactInfo contactInfo;

    /**
     * Base of the contacts phone-lookup URI; the encoded caller number is appended to it when the
     * phone type label is fetched.
     */
    private Uri phoneLookupUri;

    private Resources resources;
    private String newVoicemailLabel;
    private String voicemailLabel;
    private String unknownLabel;
    private String unknownContactLabel;
    /**
     * Line labels come from user preferences when set, otherwise from default strings; they are
     * only filled when showSecondLine is true.
     */
    private String line1Label;
    private String line2Label;

    private CallLogCallbacks callbacks;

    int dateColor;
    int userNameColor;
    int missedColor;
    int unknownBackgroundColor;

    private LayoutInflater inflater;
    private Drawable deleteIcon;
    private Drawable deleteBackground;
    private Drawable addIcon;
    private Drawable moreIcon;
    private Drawable outgoingIcon;
    private Drawable incomingIcon;
    private Drawable missedIcon;
    private Drawable voicemailIcon;
    /**
     * Checked once at construction, so a permission granted or revoked later is not seen by this
     * adapter. When false, rows get no contact info, empty name parts and no photo.
     */
    private boolean hasContactsPermission;

    public SahCallLogsCursorAdapterSwipe(Context context, Cursor cursor, String[] from, int[] to,
                                         boolean selectionMode, boolean showSecondLine, CallLogCallbacks callbacks, OnSahLongPressed longPressedListener, ListView listView) {
        // The same layout is inflated again in newView, which replaces the default inflation of
        // the parent class.
        super(context, R.layout.sah_call_log_list_item, cursor, from, to);
        this.callbacks = callbacks;
        this.longPressListener = longPressedListener;
        this.listView = listView;

        preferences = new VoxPreferences(context);
        missedCallHandled = false;
        this.selectionMode = selectionMode;
        this.showSecondLine = showSecondLine;
        this.context = context;
        contentResolver = this.context.getContentResolver();
        resources = this.context.getResources();

        // define font
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");

        boldSpan = new CustomTypefaceSpan("Roboto", boldTypeface);
        phoneLookupUri =
                Uri.parse("content://com.android.contacts/phone_lookup");

        lightTypeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");

        lightSpan = new CustomTypefaceSpan("Roboto", lightTypeface);

        lightItalicTypeface = Typeface.createFromAsset(context.getAssets(), "Roboto-LightItalic.ttf");

        // The button size dimension is already in pixels, so it can be assigned straight to
        // LayoutParams.width.
        this.editButtonSizePx = (int) context.getResources().getDimension(
                R.dimen.call_log_edit_button_size);

        this.deleteStringWidthDp = (int) (context.getResources().getDimension(
                R.dimen.delete_string_width) / this.context.getResources().getDisplayMetrics().density);

        newVoicemailLabel =
                this
                        .context
                        .getResources()
                        .getString(
                                R.string.phone_section_new_voicemail_label);

        voicemailLabel = this.context.getResources().getString(R.string.voice_mail);

        unknownLabel =
                this
                        .context
                        .getResources()
                        .getString(
                                R.string.phone_section_unknown_label);
        unknownContactLabel =
                this
                        .context
                        .getResources()
                        .getString(
                                R.string.str_unknown_contact);

        // Reserved preference strings 1 and 2 hold custom names for the two lines; an empty or
        // missing value falls back to the default label.
        if (showSecondLine) {

            // line labels from the preferences, with default labels as fallback
            String str = preferences.getReservedString(1);

            if (!TextUtils.isEmpty(str)) {
                line1Label = str;
            } else {
                line1Label = this.context.getResources().getString(
                        R.string.settings_section_line_one_label);
            }

            str = preferences.getReservedString(2);

            if (!TextUtils.isEmpty(str)) {
                line2Label = str;

            } else {
                line2Label =
                        this.context.getResources().getString(
                                R.string.settings_section_line_two_label);
            }
        }

        // One listener instance serves every row; it finds the clicked row from the button's
        // parent tag instead of holding a holder.
        this.editButtonListener = new EditButtonClickListener(this);
        this.outsideClickListener = new OutsideClickListener();

        // instantiate colors

        dateColor =
                this.context.getResources().getColor(
                        R.color.phone_call_date_color);

        userNameColor = this.context.getResources().getColor(
                R.color.user_name_color);

        missedColor =
                this.context.getResources().getColor(
                        R.color.missed_call__new_voicemail_color);

        unknownBackgroundColor =
                this.context.getResources().getColor(
                        R.color.unknow_user_background_color);

        // Local database used to look up Vox phones and contacts, communications and voicemail
        // state.
        dbAdapter = SahDBAdapter.getInstance(this.context);


        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Shown when a row has no photo and no initials; voicemailBitmap plays the same role for
        // voicemail rows.
        unknownPhotoBitmap =
                BitmapFactory.decodeResource(this.context.getResources(),
                        R.drawable.iconbox_calllog_unknown);


        // resources drawables
        deleteIcon = this.context.getResources().getDrawable(R.drawable.list_delete);
        deleteBackground = this.context.getResources().getDrawable(R.drawable.delete_round_rect_shape);
        addIcon = this.context.getResources().getDrawable(R.drawable.list_add);
        moreIcon = this.context.getResources().getDrawable(R.drawable.lists_more);

        outgoingIcon = this.context.getResources().getDrawable(R.drawable.calllog_history_outgoing);
        incomingIcon = this.context.getResources().getDrawable(R.drawable.calllog_history_incoming);
        missedIcon = this.context.getResources().getDrawable(R.drawable.calllog_history_missed_red);
        voicemailIcon = this.context.getResources().getDrawable(R.drawable.calllog_notification_voicemail);

        // The dimension is divided by the screen density to turn pixels into dp; for example 120
        // px at density 2 gives 60.
        deleteButtonWidthDp = (int) (this.context.getResources()
                .getDimension(R.dimen.delete_string_width) / this.context
                .getResources().getDisplayMetrics().density);

        voicemailBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.iconbox_calllog_voicemail);

        // A package-level check for READ_CONTACTS; its result gates every contacts lookup in
        // bindView.
        hasContactsPermission = (this.context.getPackageManager().checkPermission(Manifest.permission.READ_CONTACTS, this.context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }


    /**
     * Inflates a call log row and attaches a new view holder to it.
     *
     * @param context the context
     * @param cursor  the cursor
     * @param parent  the parent view
     * @return a view for the call log item
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list view attaches the row itself; the parent only
        // supplies the layout params.
        final View view = this.inflater.inflate(R.layout.sah_call_log_list_item, parent, false);
        SahCallLogCursorViewHolder viewHolder = createViewHolder(context, cursor, view);

        // Store the holder with the view.
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        try {
            // The holder was attached by newView; rows are recycled, so every field set below must
            // be set on every bind or the previous row's value stays visible.
            final SahCallLogCursorViewHolder h = (SahCallLogCursorViewHolder) view.getTag();
            // Column 1 is the communication id used to mark voicemail read, and column 10 is the
            // line number chosen between line1Label and line2Label.
            h.communicationId = cursor.getInt(1);
            h.line = cursor.getInt(10);
            h.position = cursor.getPosition();
            // Runs first because it needs h.position, and later steps such as setPhoto depend on
            // the visibility it sets for selection mode.
            applySwipeLayout(h, context);

            // Stored in the field so that setCallTime and buildNameOrNumber can key their caches
            // without taking it as a parameter.
            callLogId = cursor.getInt(0);
            h.dataIds.setKeyId(callLogId);

            // The VoxCallLog is built from the cursor once per call log id and reused on later
            // binds of the same row.
            voxCallLog = voxCallLogCache.get(callLogId);
            if (voxCallLog == null) {
                SahLog.debug(logTag, "caching vox call id = " + callLogId);
                voxCallLog = new VoxCallLog(cursor);
                voxCallLogCache.put(callLogId, voxCallLog);
            }

            // Only records that an unseen missed call exists; whoever reads getMissedCallHandled
            // acts on it.
            if ((voxCallLog.getCallType() == Calls.MISSED_TYPE)
                    && (voxCallLog.isDisplayed() == false)
                    && (getMissedCallHandled() == false)) {
                setMissedCallHandled(true);
            }

            // retrieve caller number
            callerNumber = numberCache.get(callLogId);
            // extractNumber reduces a SIP address to its user part, so lookups and display use the
            // same number form.
            if (callerNumber == null) {
                callerNumber = extractNumber(h, voxCallLog);
                numberCache.put(callLogId, callerNumber);
            }

            // Compares the raw number, not the extracted one, against the unknown-contact string
            // and "anonymous".
            if (isAnonymousCaller(voxCallLog.getNumber())) {
                h.isAnonymous = true;
                SahLog.debug(logTag, "caller is anonymous");
            } else {
                h.isAnonymous = false;
            }

            // Date and time are shown for voicemail and ordinary calls alike, so this step comes
            // before the branch.
            setCallTime(h, voxCallLog);

            // voicemail
            if (voxCallLog.getCallType() == 5) {
                SahLog.debug(logTag, "voicemail - calllogId:" +
                        voxCallLog.getCallLogId());
                // Clearing callerInfo keeps a recycled holder from carrying contact data from
                // another row; state 2 matches no case in the edit button's non-selection switch,
                // so the button does nothing.
                setVoicemailLayout(h);
                h.callerInfo = null;
                h.editButtonState = 2;

                // Unread voicemail is shown with the "new voicemail" label in the missed color and
                // bold; read voicemail uses the normal name color.
                if (true == voxCallLog.isVoicemailUnread()) {
                    h.voicemailCallType.setText(newVoicemailLabel);
                    h.voicemailCallType.setTextColor(missedColor);
                    h.voicemailCallType.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    h.voicemailCallType.setText(voicemailLabel);
                    h.voicemailCallType.setTextColor(userNameColor);
                    h.voicemailCallType.setTypeface(Typeface.DEFAULT);
                }

            } else {
                // contact info
                contactInfo = contactInfoCache.get(callerNumber);
                // SahContactInfo.lookupByNumber fills the contact id, name and number; the phone
                // type label is then fetched separately through the phone-lookup URI.
                if ((contactInfo == null) && (hasContactsPermission)) {
                    SahLog.debug(logTag, "caching caller info of number " + callerNumber);
                    contactInfo = SahContactInfo.lookupByNumber(this.context, callerNumber);
                    contactInfo.label = contactsManager.getPhoneTypeLabel((Activity) this.context, resources, Uri.withAppendedPath(phoneLookupUri, Uri.encode(callerNumber)));
                    contactInfoCache.put(callerNumber, contactInfo);
                }
                // Stays null when contacts permission is missing and nothing is cached; the touch
                // handler skips non-voicemail taps in that case.
                h.callerInfo = contactInfo;

                // Must follow the callerInfo assignment, since it reads and may fill in
                // callerInfo.label.
                setCallTypeIcon(h, voxCallLog, callerNumber);

                // name - number
                nameParts = namePartsCache.get(callLogId);
                // A copy of the two parts is cached, so later changes to the returned array do not
                // alter the cache.
                if ((nameParts == null) && (hasContactsPermission)) {
                    nameParts = lookupNameParts(callerNumber, h.callerInfo);
                    SahLog.debug(logTag, "inserting in cache key = " + callLogId + "(" + nameParts[0] + ") (" + nameParts[1] + ")");
                    namePartsCache.put(callLogId, new String[]{nameParts[0], nameParts[1]});
                } else if (nameParts == null) {
                    // Without permission the name is treated as empty, so buildNameOrNumber falls
                    // back to the number.
                    nameParts = new String[]{"", ""};
                }
                // Besides setting the text, this step records the first and last initials on the
                // holder, which setPhoto needs below.
                setNameText(h, callerNumber, nameParts, voxCallLog);

                // duration - as string
                setDurationText(h, voxCallLog);

                // Same cached-or-looked-up pattern as the other caches; a null value found here
                // triggers a new lookup.
                displayName = displayNameCache.get(callLogId);
                if ((displayName == null) && (hasContactsPermission)) {

                    displayName = lookupDisplayName(callerNumber);

                    // Only a non-empty Vox display name from the call record replaces a missing
                    // address book name.
                    if (true == TextUtils.isEmpty(displayName) && (!voxCallLog.getDisplayName().equals(""))) {
                        // if the caller is not found in
                        // the addressbook of the phone
                        // the (vox) display name of the returned
                        // communication is set
                        displayName = voxCallLog.getDisplayName();
                    }

                    displayNameCache.put(callLogId, displayName);
                }
                // if displayName is null or the empty string you will have tapping the button the 'Add contact'
                // the other way you will have more button
                setEditButtonState(h, displayName);

                // photo
                cachedPhoto = photoCache.get(callLogId);
                // Reset for each bind, because the field may still hold the previous row's photo.
                photoBitmap = null;
                if ((cachedPhoto == null) && (hasContactsPermission)) {
                    // Reads callerInfo.contactId; a contact with no photo gives null, which is
                    // cached as noPhotoMarker.
                    photoBitmap = loadContactPhoto(h.callerInfo.contactId);

                    if (photoBitmap == null) {
                        photoCache.put(callLogId, noPhotoMarker);
                    }
                } else if (cachedPhoto instanceof Bitmap) {
                    photoBitmap = (Bitmap) cachedPhoto;
                }

                // In a narrow selection layout the photo area was hidden by applySwipeLayout, so
                // setPhoto is skipped to keep it hidden.
                if (!getSelectionMode() || this.callbacks.isWideLayout()) {
                    setPhoto(h, photoBitmap);
                }
            }

            // set initials
            clearInitials(h);

        } catch (Exception e) {
            // Any failure while binding is logged and swallowed, so the row keeps whatever values
            // were already set on its recycled views.
            e.printStackTrace();
            SahLog.warn(logTag, "bindView exception: " + e.getMessage());
        }
    }

    /**
     * Called at the end of bindView, after setPhoto has used the initials, so a recycled holder
     * starts the next bind blank; with blank initials setPhoto shows the unknown image.
     */
    private void clearInitials(SahCallLogCursorViewHolder h) {
        // reset initials
        h.firstInitial = ' ';
        h.lastInitial = ' ';
    }

    /**
     * Lets the owner reset the missed-call flag after acting on it; bindView only ever sets it to
     * true.
     */
    public void setMissedCallHandled(boolean value) {
        this.missedCallHandled = value;
    }

    public boolean getMissedCallHandled() {
        return this.missedCallHandled;
    }

    /**
     * Apply the right swipe layout for the call list
     * <p/>
     * If selection mode is active for the item Toggle more button to delete
     * and change properties of details layout
     * <p/>
     * else  then apply normal layout
     *
     * @param h       the view holder of the row
     * @param context the context
     */
    private void applySwipeLayout(SahCallLogCursorViewHolder h,
                                  Context context) {

        // In selection mode the photo and details area get the outside click listener, and the
        // edit button becomes a delete control.
        if (getSelectionMode()) {
            // set listeners if wide or not
            setClickListenersEnabled(h, true);
            if (!callbacks.isWideLayout()) {

                // In a narrow layout the photo and initials are hidden to make room for the delete
                // button, and the details block moves to the left edge.
                if (h.initials.getVisibility() == View.VISIBLE) {
                    h.initials.setVisibility(View.GONE);
                }
                if (h.profileImage.getVisibility() == View.VISIBLE) {
                    h.profileImage.setVisibility(View.GONE);
                }
                // The layout params are changed in place and set back; setSwipeOpen records that
                // the layout was moved so it can be restored later.
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) h.statusLayout.getLayoutParams();
                if (rl != null) {
                    setSwipeOpen(true);
                    rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    rl.setMargins(15, 15, 0, 13);
                    h.statusLayout.setLayoutParams(rl);
                }

            }

            //Now set parameters for button
            ViewGroup.LayoutParams params = h.editButton.getLayoutParams();
            // Rows other than the selected one show the delete icon at the fixed button size with
            // no text.
            if (h.position != getSelectedPosition()) {

                if (params != null) {
                    // The edit button keeps the edit button size
                    params.width = editButtonSizePx;
                }
                h.editButton.setText("");
                h.editButton.setLayoutParams(params);

                h.editButton.setBackgroundDrawable(deleteIcon);
            } else {
                // change more button to delete button
                if (params != null) {
                    // Let the button be wide enough for the delete string
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                h.editButton.setLayoutParams(params);

                h.editButton.setBackgroundDrawable(deleteBackground);
                h.editButton.setBackgroundResource(R.drawable.delete_round_rect_shape);
                h.editButton.setText(R.string.phone_section_delete_label);
                h.editButton.setTextSize(16);
                h.editButton.setTextColor(this.context.getResources().getColor(R.color.white));
            }
        } else {
            // else Remove listener from ViewHolder
            setClickListenersEnabled(h, false);
            //Clear current selection.
            clearSelection();

            //Current button MUST not be the delete button.
            h.editButton.setText("");
            h.editButton.setBackgroundDrawable(null);
            // The width is reset to the configured edit button size, undoing the WRAP_CONTENT set
            // for a delete label.
            ViewGroup.LayoutParams params = h.editButton.getLayoutParams();
            if (params != null) {
                // We must reset the button layout. The button width must not be more than edit_button_size parameter.
                params.width = (int) this.context.getResources().getDimension(
                        R.dimen.call_log_edit_button_size);
                h.editButton.setLayoutParams(params);
            }

            // Only when a narrow selection layout moved the details block is its left margin
            // restored, to 83 dp converted to pixels.
            if (getSwipeOpen()) {
                // Reset detail layout
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) h.statusLayout.getLayoutParams();
                if (params != null) {
                    rl.setMargins(SahUtils.dpToPx(context, 83), 15, 0, 13);

                    //Reset fixed parameter
                    h.statusLayout.setLayoutParams(rl);
                }
            }
        }
    }


    public boolean getSwipeOpen() {
        return this.swipeOpen;
    }

    public void setSwipeOpen(boolean value) {
        this.swipeOpen = value;
    }

    public boolean getSelectionMode() {
        return this.selectionMode;
    }

    /**
     * Setting true only changes the flag, and rows change on their next bind; setting false also
     * clears the selected position and holder and tells callbacks that the selection ended.
     */
    public void setSelectionMode(boolean isSelecting) {
        this.selectionMode = isSelecting;
        if (false == isSelecting) {
            clearSelection();

            // reset the selected holder too
            clearSelectedHolder();

            this.callbacks.onSelectionCleared();
        }
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    /**
     * Clears only the position; selectedHolder is cleared separately by clearSelectedHolder.
     */
    public void clearSelection() {
        this.selectedPosition = -1;
    }

    public void setSelectedHolder(SahCallLogCursorViewHolder h) {
        this.selectedHolder = h;
    }

    public void clearSelectedHolder() {
        this.selectedHolder = null;
    }

    // outside click listener
    private void setClickListenersEnabled(SahCallLogCursorViewHolder h, boolean isEnabled) {

        // In selection mode, taps on the photo or details area go to OutsideClickListener; outside
        // it the listeners are removed.
        if (isEnabled) {
            h.profileImage.setOnClickListener(outsideClickListener);
            h.statusLayout.setOnClickListener(outsideClickListener);
        } else {
            h.profileImage.setOnClickListener(null);
            h.statusLayout.setOnClickListener(null);
        }
    }

    /**
     * Called once per holder from createViewHolder; the shared listener then serves the row for as
     * long as its view is recycled.
     */
    private void setEditButtonListener(SahCallLogCursorViewHolder holder) {
        holder.editButton.setOnClickListener(editButtonListener);
    }

    /**
     * Reacts to edit button taps according to the adapter's selection state: select a row for
     * deletion, confirm the deletion, or outside selection mode add a contact or open its details.
     */
    private class EditButtonClickListener implements View.OnClickListener {

        private SahCallLogsCursorAdapterSwipe outerAdapter = null;

        EditButtonClickListener(SahCallLogsCursorAdapterSwipe outerAdapter) {

            this.outerAdapter = outerAdapter;
        }


        @Override
        public void onClick(View view) {

            // The button must be a direct child of the row root view, because the holder is read
            // from the parent's tag.
            SahCallLogCursorViewHolder h = (SahCallLogCursorViewHolder) ((View) view.getParent()).getTag();

            try {


                // The state comes from the adapter's selection mode and selected position, not
                // from the tapped row.
                switch (getButtonState()) {

                    // selection mode, nothing selected
                    case 0:
                        // The first tap in selection mode marks this row as the one about to be
                        // deleted and turns its button into the delete label.
                        SahLog.debug(logTag, "CustomEditButtonClickListener NORMAL cursor pos = " + h.position);
                        // notify a new item is getting ready to be deleted
                        setSelectedPosition(h.position);
                        setSelectedHolder(h);
                        applyDeleteStyle(h);
                        break;

                    // selection mode, a row is selected
                    case 1:
                        // A tap on the row that is already selected confirms the delete; a tap on
                        // any other row moves the selection there.
                        if (h.position == getSelectedPosition()) {
                            // Voicemail deletion passes only the cursor at the row's position; the
                            // selection state is left as it is.
                            if (true == h.isVoicemail) {
                                SahLog.debug(logTag, "CustomEditButtonClickListener DELETE_ENABLED voicemail cursor pos = " + h.position);
                                callbacks.onDeleteVoicemail((Cursor) this.outerAdapter.getItem(h.position));
                            } else {
                                SahLog.debug(logTag, "CustomEditButtonClickListener DELETE_ENABLED cursor pos = " + h.position);
                                // The call log is identified by its key id and line; the selection
                                // is then fully cleared and selection mode ends, which notifies
                                // onSelectionCleared.
                                callbacks.onDeleteCallLog(h.dataIds.getKeyId(), h.line,
                                        (Cursor) this.outerAdapter.getItem(h.position));

                                // we must clear the current state in order to
                                // activate a new selection operation
                                clearSelection();
                                clearSelectedHolder();
                                setSelectionMode(false);

                            }
                        } else {
                            // The previous row's button returns to the delete icon before the new
                            // row takes the delete label.
                            applyNormalStyle(selectedHolder);

                            SahLog.debug(logTag, "CustomEditButtonClickListener DELETE_ENABLED cursor pos = " + h.position);
                            // notify a new item is getting ready to be deleted
                            setSelectedPosition(h.position);
                            setSelectedHolder(h);
                            applyDeleteStyle(h);
                        }
                        break;

                    // not in selection mode
                    case 3:
                        SahLog.debug(logTag, " holder edit btn status = " + h.editButtonState);
                        // Uses the state stored by setEditButtonState during the last bind: 0 adds
                        // a contact and 1 opens the contact details; state 2 matches no case.
                        switch (h.editButtonState) {
                            // add contact
                            case 0:
                                callbacks.onEditStarted();
                                // The add-contact dialog starts from the text currently shown in
                                // the name field, which for unknown callers is the number.
                                SahListFromCallLogToContactFragmentDialogSwipe.newInstance(h.nameOrNumber.getText()).show(
                                        ((FragmentActivity) context).getSupportFragmentManager(), "TAG");
                                break;
                            // view details
                            case 1:

                                // Opens the contact editor with the phone contact id, the list
                                // type 0 and the number from the call log.
                                final Bundle arguments = new Bundle();
                                arguments.putInt("eu.jalvirix.cordless.EXTRA_OPENING_MODE", 0);
                                arguments.putLong("eu.jalvirix.cordless.EXTRA_SMARTPHONE_CONTACT_ID",
                                        h.callerInfo.contactId);
                                // A contact id of -1 means no phone contact is linked, so the Vox
                                // contact id is looked up in the local database by full name and
                                // sent as well.
                                if (h.callerInfo.contactId == -1) {
                                    int voxContactId = dbAdapter.getVoxContactIdByFullName(h.callerInfo.contactName);
                                    arguments.putInt(
                                            "eu.jalvirix.cordless.EXTRA_VOX_CONTACT_ID",
                                            voxContactId);
                                }

                                arguments.putInt(
                                        "eu.jalvirix.cordless.EXTRA_LIST_TYPE",
                                        0);

                                arguments.putString("eu.jalvirix.cordless.EXTRA_CALL_LOG_NUMBER", h.callerInfo.number);
                                callbacks.onOpenContactEditor(arguments);
                                break;
                        }
                        break;
                    // getButtonState returns 2 only when none of its other three tests match, and
                    // this branch then just logs.
                    default:
                        SahLog.debug(logTag,
                                " STATO BOTTONE SBAGLIATOOOOOOO");
                        break;
                }
            } catch (Exception e) {
                // Failures while handling the tap are logged with which holder fields were null;
                // the tap has no further effect.
                SahUtils.exceptionToString(e);
                SahLog.debug(logTag, "eccezione check args ");
                SahLog.debug(logTag, "eccezione holder != null = " + (h != null ? "yes" : "no"));
                if (h != null) {
                    SahLog.debug(logTag, "eccezione holder.callerInfo != null = " + (h.callerInfo != null ? "yes" : "no"));
                    if (h.callerInfo != null) {
                        SahLog.debug(logTag, "eccezione holder.callerInfo.mContactName != null = " + (h.callerInfo.contactName != null ? "yes" : "no"));
                    }

                }
            }
        }

        /**
         * Returns the edit button state: 0 in selection mode with no selected
         * row, 1 in selection mode with a selected row, 3 outside selection
         * mode, 2 otherwise.
         *
         * @return the button state
         */
        public int getButtonState() {

            //No element selected
            if (getSelectionMode()
                    && getSelectedPosition() == -1)
                return 0;
            else if (getSelectionMode()
                    && getSelectedPosition() >= 0) {
                return 1;
            }
            else if (!getSelectionMode()) {
                return 3;
            } else {
                return 2;
            }
        }


        /**
         * Changes button icon to delete and adapts button dimension to delete
         * string dimension
         *
         * @param holder the view holder of the row
         */
        private void applyDeleteStyle(SahCallLogCursorViewHolder holder) {
            // adapt button dimension to delete string dimension
            ViewGroup.LayoutParams params = holder.editButton.getLayoutParams();

            // The old width is saved in a static field, and the final width is WRAP_CONTENT so the
            // whole delete label fits.
            if (params != null) {
                savedButtonWidth = params.width;

                params.width = deleteButtonWidthDp;

                // set button width to long
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            holder.editButton.setLayoutParams(params);
            // add delete background and text
            holder.editButton.setBackgroundResource(R.drawable.delete_round_rect_shape
            );
            holder.editButton.setText(R.string.phone_section_delete_label);
            holder.editButton.setTextSize(16);
            holder.editButton.setTextColor(context.getResources().getColor(R.color.white));

            // In a narrow layout the photo and initials stay hidden while the row shows the delete
            // label.
            if (callbacks.isWideLayout() == false) {
                if (holder.initials.getVisibility() == View.VISIBLE) {
                    holder.initials.setVisibility(View.GONE);
                }

                if (holder.profileImage.getVisibility() == View.VISIBLE) {
                    holder.profileImage.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Returns a row that was selected for deletion to the delete icon at the fixed button
         * size, used when another row becomes the selection.
         */
        private void applyNormalStyle(SahCallLogCursorViewHolder holder) {
            // get the layout params of the button
            ViewGroup.LayoutParams params = holder.editButton.getLayoutParams();
            if (params != null) {
                // reset the layout parameters of the button
                params.width = editButtonSizePx;
            }

            // remove delete background and text
            holder.editButton.setText("");
            holder.editButton.setLayoutParams(params);
            holder.editButton.setBackgroundDrawable(deleteIcon);

            if (false == callbacks.isWideLayout()) {
                if (holder.initials.getVisibility() == View.VISIBLE) {
                    holder.initials.setVisibility(View.GONE);
                }
                if (holder.profileImage.getVisibility() == View.VISIBLE) {
                    holder.profileImage.setVisibility(View.GONE);
                }

            }

        }
    }

    /**
     * Attached to the photo and details area only in selection mode; it only logs the tap.
     */
    private class OutsideClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            SahLog.info(logTag, "cliked outside button");
        }

    }

    /**
     * Touch handler on each row's details area: a tap either leaves selection mode or acts on the
     * row under the finger, and a long press goes to the long-press listener.
     */
    private class CallLogItemClickListener extends
            SwipeTouchListener {

        private MotionEvent lastTouchEvent = null;
        private View pressedView = null;

        public CallLogItemClickListener(Context ctx) {
            super(ctx);
        }

        @Override
        public void onClick(View clickedView) {

            SahLog.debug(logTag, "click");
            // The event stored by onTouch is the one that ended the tap, and handleItemClick uses
            // its screen coordinates.
            lastTouchEvent = getCurrentEvent();

            // A tap anywhere on a row while selecting ends selection mode and rebinds all rows
            // instead of acting on the row.
            if (getSelectionMode()) {
                setSelectionMode(false);
                notifyDataSetChanged();
            } else {
                handleItemClick(clickedView);
            }

        }

        @Override
        public void onLongPress(View view) {

            SahLog.debug(logTag, "on long click");

            longPressListener.onLongPressed();
        }

        /**
         * Finds the tapped row by hit-testing rather than from the view passed in. Voicemail rows
         * are reported and marked read; other rows go to the callback only when contact info
         * exists.
         */
        private void handleItemClick(View v) {

            //Get clicked row view
            Rect viewRect = new Rect();
            int listChildCount = listView.getChildCount();
            int[] listViewRawOffset = new int[2];
            listView.getLocationOnScreen(listViewRawOffset);
            //Get click position
            int x = (int) lastTouchEvent.getRawX() - listViewRawOffset[0];
            int y = (int) lastTouchEvent.getRawY() - listViewRawOffset[1];
            View child;
            //Cycle rows searching for clicked one
            for (int i = 0; i < listChildCount; i++) {
                child = listView.getChildAt(i);
                // getHitRect gives the child's bounds in its parent's coordinates, which here is
                // the list itself.
                child.getHitRect(viewRect);
                if (viewRect.contains(x, y)) {
                    pressedView = child;
                    SahCallLogCursorViewHolder h = (SahCallLogCursorViewHolder) pressedView
                            .getTag();
                    // The name sent to the callback is the contact name when present, otherwise
                    // the number; it stays empty when callerInfo is null, as on voicemail rows.
                    String name = "";

                    if (null != h.callerInfo) {
                        if (h.callerInfo.contactName != null && !h.callerInfo.contactName.isEmpty()) {
                            name = h.callerInfo.contactName;
                        } else {
                            name = h.callerInfo.number;
                        }
                    }

                    if (true == h.isVoicemail) {
                        SahLog.info(logTag, "voicemail clicked");
                        // Voicemail rows pass a fixed number in place of the caller's, then mark
                        // the message read.
                        callbacks.onCallLogClicked("41010", name);
                        // The message is marked read through the Vox client, and then the matching
                        // communication's type is updated in the local database.
                        VoxClient.getInstance().markMessageRead(h.communicationId);

                        // mark voice mail as read
                        if (dbAdapter != null) {
                            VoxCommunication comm = null;
                            // The communication is read from the first row of the query, and the
                            // cursor is closed whether or not a row was found.
                            Cursor cursor = dbAdapter.queryCommunication(h.communicationId);
                            if (cursor != null && cursor.moveToFirst()) {
                                comm = new VoxCommunication(cursor);
                            }
                            if (cursor != null) {
                                cursor.close();
                            }

                            if (comm != null) {
                                // Only when the communication was found is its type updated; for a
                                // Vox model value of 3 or more, callbacks are also told that a
                                // voicemail was read.
                                dbAdapter.setCommunicationType(comm.getCommunicationKeyId());
                                // newer VOX models need the voicemail list refreshed
                                if (VoxDynamicObject.getInstance().getModel() >= 3) {
                                    SahLog.debug(logTag,
                                            "voice mail read and VOX > 2.5");
                                    callbacks.onVoicemailRead();
                                }
                            } else {
                                // Here it means that the voicemail
                                // communication
                                // was not found
                                SahLog.debug(logTag,
                                        "Can not mark voice mail as read!");
                            }
                        }
                        return;
                    }

                    // Rows without contact info, for example when contacts permission is missing,
                    // do nothing on tap.
                    if (h.callerInfo != null) {

                        // With the connection neither pending nor failed, a non-anonymous caller
                        // goes straight to onCallLogClicked.
                        if (!(CordlessApplication.getInstance()
                                .isConnectionStatusPending())
                                && !(CordlessApplication.getInstance()
                                .isConnectionFailed())) {
                            SahLog.debug(logTag,
                                    " num = " + h.callerInfo.number);
                            if (!h.isAnonymous) {
                                callbacks.onCallLogClicked(h.callerInfo.number, name);
                            }
                        } else {

                            // While the connection is pending or failed, an operator code other
                            // than 2 combined with a number containing "+3" or starting with "3"
                            // shows generic dialog kind 8 in place of the click callback.
                            if (VoxClient.getInstance().getConfiguration(context)
                                    .getOpco() != 2
                                    && (h.callerInfo.number.contains("+3") || h.callerInfo.number
                                    .startsWith("3"))) {
                                SahGenericFragmentDialogSwipe dialog = SahGenericFragmentDialogSwipe.newInstance(8, h.callerInfo.number, name);
                                dialog.setContext(context);
                                dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "TAG");
                            } else {
                                // normal behave
                                SahLog.debug(logTag,
                                        " num = " + h.callerInfo.number);
                                if (!h.isAnonymous) {
                                    callbacks.onCallLogClicked(h.callerInfo.number, name);
                                }
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Turns raw touches into click and long-press calls: a press released within 2000 ms is a
     * click, a press held for 2000 ms is a long press, and moving past 50 dp cancels both.
     */
    private abstract class SwipeTouchListener implements View.OnTouchListener {

        private float downX;
        private float downY;
        private float touchSlopSquared;
        private boolean pressed;
        private boolean longPressFired;
        private long downTime;
        private View downView;
        private MotionEvent currentEvent;

        private TouchHandler handler;

        /**
         * Receives the delayed long-press message posted on ACTION_DOWN on the thread that created
         * the listener.
         */
        private class TouchHandler extends Handler {
            @Override
            public void handleMessage(Message m) {
                switch (m.what) {
                    // Case 1 has no break, so the timeout also runs the case 2 check and calls
                    // onLongPress on the pressed view at once.
                    case 1: {
                        longPressFired = true;
                        pressed = false;
                    }
                    case 2: {
                        if (longPressFired) {
                            onLongPress(downView);
                        }
                    }
                }
            }
        }

        /**
         * The slop is 50 dp in pixels, squared so that onTouch can compare squared distances
         * without a square root; at density 2 it is 100 px, stored as 10000.
         */
        public SwipeTouchListener(Context ctx) {
            float density = ctx.getResources().getDisplayMetrics().density;
            touchSlopSquared = (50 * density);
            touchSlopSquared *= touchSlopSquared;

            handler = new TouchHandler();
        }

        /*
        Return current event
         */
        public MotionEvent getCurrentEvent() {
            return currentEvent;
        }

        /*
        Set last event
         */
        public void setCurrentEvent(MotionEvent event) {
            this.currentEvent = event;
        }

        public abstract void onClick(View v);

        public abstract void onLongPress(View v);

        /**
         * Every event is stored first so that subclasses can read it during onClick.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();

            setCurrentEvent(event);

            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    longPressFired = false;
                    pressed = true;
                    downX = event.getX();
                    downY = event.getY();
                    downTime = event.getEventTime();
                    downView = view;

                    // Posts the long-press timeout; a release, a cancel or a move past the slop
                    // removes it.
                    handler.sendEmptyMessageDelayed(1, 2000);
                }
                break;
                // ACTION_CANCEL has no break and continues into the ACTION_UP code with pressed
                // false, so pending messages are removed and no click fires.
                case MotionEvent.ACTION_CANCEL: {
                    pressed = false;
                }
                case MotionEvent.ACTION_UP: {
                    handler.removeMessages(1);
                    handler.removeMessages(2);
                    long eventTime = event.getEventTime() - downTime;
                    // The 2000 ms check repeats the timeout, so a release arriving just after a
                    // long press never counts as a click too.
                    if (pressed && eventTime < 2000) {
                        onClick(view);
                    }
                }
                break;

                // Moving more than the slop from the down point, e.g. dx 80 and dy 70 gives 11300
                // > 10000 at density 2, drops both the click and the long press.
                case MotionEvent.ACTION_MOVE: {
                    if (pressed || longPressFired) {
                        float x = event.getX() - downX;
                        float y = event.getY() - downY;
                        if (x * x + y * y > touchSlopSquared) {
                            handler.removeMessages(1);
                            handler.removeMessages(2);
                            pressed = longPressFired = false;
                        }
                    }
                }
            }
            // Returns false so the event is not consumed here and the view's own touch handling
            // still runs.
            return false;
        }
    }

    /**
     * Stores the action for the edit button in the holder and picks its icon: 2 in selection mode,
     * 1 with a more-details icon when a display name exists, otherwise 0 for add contact.
     */
    private void setEditButtonState(SahCallLogCursorViewHolder holder,
                                    String displayName) {
        if (getSelectionMode()) {
            // Layout in selection mode. Nothing to show.
            holder.editButtonState = 2;
        }

        else {
            if (TextUtils.isEmpty(displayName) == true) {
                // Anonymous callers, or an owner that asks for it, get no add icon, but the state
                // is still 0.
                if ((holder.isAnonymous) || (callbacks.hideAddContactButton() == true)) {
                    // display hidden button
                    holder.editButton.setBackgroundDrawable(null);
                    holder.editButtonState = 0;
                } else {
                    // add contact
                    holder.editButton.setBackgroundDrawable(addIcon);
                    holder.editButtonState = 0;
                }
            } else {
                // view details
                holder.editButton.setBackgroundDrawable(moreIcon);
                holder.editButtonState = 1;
            }
        }
    }

    //Load and set Photo
    private void setPhoto(SahCallLogCursorViewHolder holder, Bitmap photo) {
        // A photo replaces the initials; the background is cleared because the unknown image sets
        // a background color.
        if (photo != null) {
            SahLog.debug(logTag, "setImage = thumbnail not null");
            holder.profileImage.setBackgroundDrawable(null);
            holder.profileImage.setVisibility(View.VISIBLE);
            holder.initials.setVisibility(View.GONE);
            holder.profileImage.setImageBitmap(photo);

        } else {
            // Blank initials, meaning no name parts were found, show the unknown image on the
            // unknown-user background; otherwise the built initials are shown instead of the
            // photo.
            if (holder.firstInitial == ' ' && holder.lastInitial == ' ') {
                holder.profileImage.setVisibility(View.VISIBLE);
                holder.initials.setVisibility(View.GONE);
                holder.profileImage.setImageBitmap(unknownPhotoBitmap);
                holder.profileImage.setBackgroundColor(unknownBackgroundColor);
            } else {
                SahLog.debug(logTag, "setImage = thumbnail  null");
                holder.profileImage.setVisibility(View.GONE);
                holder.initials.setVisibility(View.VISIBLE);
                holder.initials.setText(this.buildInitials(holder));
            }
        }
    }

    /**
     * Shows "date,time" where the date part is "today", a weekday within
     * DateTimeUtils.defaultDays, or a dotted date; if the date cannot be parsed only the time is
     * shown.
     */
    private void setCallTime(SahCallLogCursorViewHolder holder, VoxCallLog voxCallLog) {

        SoftReference<SpannableStringBuilder[]> softRefElement =
                dateCache.get(callLogId);
        // The cached pair is joined the same way as on a fresh build; joining with a string yields
        // plain text, so the spans are not shown on either path.
        if (softRefElement != null && softRefElement.get() != null) {
            SpannableStringBuilder[] dateAndTimeStringBuilder =
                    softRefElement.get();
            if (dateAndTimeStringBuilder[0] != null) {
                holder.dateTime.setText(dateAndTimeStringBuilder[0] + "," + dateAndTimeStringBuilder[1]);
            } else {
                holder.dateTime.setText(dateAndTimeStringBuilder[1]);
            }
        } else {
            SpannableStringBuilder dateStringBuilder = null;
            SpannableStringBuilder timeString = null;
            SpannableStringBuilder[] dateAndTimeStringBuilder =
                    new SpannableStringBuilder[2];

            // The call's date and time are joined with a space, parsed for the date label, and
            // later split again to get the time text.
            String stationDateAndTime = voxCallLog.joinDateTime(" ");
            String dateString = "";

            SahLog.debug(logTag, "vox station date and time = " + stationDateAndTime);
            Date date = DateTimeUtils.parseShortDateTime(stationDateAndTime);

            if (date != null) {
                SahLog.debug(logTag, " converted vox time = " + DateTimeUtils.formatTime(date));

                // Checked in order: today, then within the recent-days range, then a dotted date;
                // the first match wins.
                if (DateTimeUtils.isToday(date) == true) {
                    SahLog.debug(logTag, "is Today");
                    String data = this.context.getResources().getString(
                            R.string.phone_section_today_label);
                    dateStringBuilder = new SpannableStringBuilder(data);
                    dateStringBuilder.setSpan(lightSpan, 0,
                            data.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                } else if (DateTimeUtils.isWithinLastDays(date, DateTimeUtils.defaultDays) == true) {
                    SahLog.debug(logTag, "is within " + DateTimeUtils.defaultDays + " days");
                    String data = DateTimeUtils.getWeekdayLabel(this.context, date);
                    dateStringBuilder = new SpannableStringBuilder(data);
                    dateStringBuilder.setSpan(lightSpan, 0,
                            data.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                } else {
                    SahLog.debug(logTag, "is after " + DateTimeUtils.defaultDays + " days");
                    String data = DateTimeUtils.formatDottedDate(date);
                    dateStringBuilder = new SpannableStringBuilder(data);
                    dateStringBuilder.setSpan(lightSpan, 0,
                            data.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                dateAndTimeStringBuilder[0] = dateStringBuilder;
                dateString = dateStringBuilder + ",";
            }

            // The time is the second space-separated token of the joined string, for example
            // "10:42" in a date followed by "10:42".
            String[] stationDateAndTimeArray = stationDateAndTime.split(" ");

            String data = stationDateAndTimeArray[1];
            timeString = new SpannableStringBuilder(data);
            timeString.setSpan(lightSpan, 0, data.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            dateAndTimeStringBuilder[1] = timeString;

            // A parsed date ends dateString with a comma, so the header reads like "Today,10:42";
            // an unparsed date leaves only the time.
            String header = dateString + timeString;
            holder.dateTime.setText(header);

            // Both parts are cached even when the date slot is null, which makes the cached path
            // take its time-only branch.
            dateCache.put(callLogId, new SoftReference<SpannableStringBuilder[]>(dateAndTimeStringBuilder));

            SahLog.debug(logTag, "call log time visualized: = " + stationDateAndTime);
        }

    }

    // name number
    private void setNameText(SahCallLogCursorViewHolder holder, String callerNumber, String[] callerNames, VoxCallLog voxCallLog) {
        // Anonymous callers always show the unknown-contact label, whatever the name parts hold.
        if (holder.isAnonymous) {
            holder.nameOrNumber.setText(unknownContactLabel);
        } else {
            holder.nameOrNumber.setText(this.buildNameOrNumber(holder, callerNumber, callerNames));
        }

        // Only missed calls not yet displayed get the missed color on the name; the phone type of
        // every missed call is colored in setCallTypeIcon.
        if (voxCallLog.getCallType() == Calls.MISSED_TYPE && (voxCallLog.isDisplayed() == false)) {
            holder.nameOrNumber.setTextColor(missedColor);
        } else {
            holder.nameOrNumber.setTextColor(userNameColor);
        }

        if (voxCallLog.getCallType() == Calls.MISSED_TYPE) {
        }
    }

    /**
     * Zero billable seconds shows "-". Otherwise minutes and seconds are zero-padded and hours
     * appear only when non-zero: 65 s gives "01:05", and 3725 s gives 1 hour, 125 s left, 2 min
     * and 5 s, so "1:02:05".
     */
    private void setDurationText(SahCallLogCursorViewHolder holder, VoxCallLog voxCallLog) {
        int duration = voxCallLog.getBillableDuration();
        if (duration == 0) {
            holder.callDuration.setText("-");
        } else {
            // HH:MM:ss
            int hours = duration / 3600;
            int remainder = duration - hours * 3600;
            int mins = remainder / 60;
            remainder = remainder - mins * 60;
            int secs = remainder;
            String durationString = "";

            if (hours > 0) {
                durationString = hours + ":";
            }
            if (mins < 10) {
                durationString += "0";
            }
            durationString += mins + ":";

            if (secs < 10) {
                durationString += "0";
            }
            durationString += secs;
            holder.callDuration.setText(durationString);
        }
    }

    /**
     * Voicemail rows hide the call type icon, phone type and name, and show the voicemail label,
     * the optional line label and the voicemail image.
     */
    private void setVoicemailLayout(SahCallLogCursorViewHolder holder) {
        // phone type icon
        holder.callTypeImage.setVisibility(View.GONE);

        // phone type label
        holder.phoneType.setVisibility(View.GONE);
        holder.voicemailCallType.setVisibility(View.VISIBLE);

        if (showSecondLine) {
            holder.phoneLine.setVisibility(View.VISIBLE);
            holder.phoneLine.setText(holder.line == 2 ? line2Label : line1Label);
        } else {
            holder.phoneLine.setVisibility(View.GONE);
        }

        // caller name or number
        holder.nameOrNumber.setVisibility(View.GONE);

        // profile image
        if (getSelectionMode()) {
            // In selection mode the image is hidden only in a narrow layout; the edit button
            // background is cleared only outside selection mode.
            if (false == callbacks.isWideLayout()) {
                holder.profileImage.setVisibility(View.GONE);
            }
        } else {
            holder.profileImage.setVisibility(View.VISIBLE);
            holder.profileImage.setImageBitmap(voicemailBitmap);
            holder.profileImage.setBackgroundColor(unknownBackgroundColor);
            holder.editButton.setBackgroundDrawable(null);
        }

        holder.initials.setVisibility(View.GONE);
        holder.isVoicemail = true;
    }

    /**
     * Sets up the non-voicemail row: shows the phone type label and call type icon and clears
     * isVoicemail, which a recycled voicemail holder may still have set.
     */
    private void setCallTypeIcon(SahCallLogCursorViewHolder h, VoxCallLog voxCallLog, String callerNumber) {
        // icon call type + label
        h.callTypeImage.setVisibility(View.VISIBLE);
        h.phoneType.setVisibility(View.VISIBLE);
        h.phoneType.setTextColor(userNameColor);
        h.voicemailCallType.setVisibility(View.GONE);
        h.nameOrNumber.setVisibility(View.VISIBLE);
        h.isVoicemail = false;

        SpannableStringBuilder spannableStrUnk = null;
        // Without contacts permission callerInfo may be null, so the label work is skipped and the
        // phone type shows "-".
        if (hasContactsPermission) {
            // An empty contact label is first replaced by the call record's phone type in lower
            // case, then by the unknown label if that is empty too.
            if (h.callerInfo.label.compareTo("") == 0) {
                h.callerInfo.label = voxCallLog.getPhoneType().toLowerCase();
            }

            SahLog.debug(logTag, "getCallPhoneType=" + h.callerInfo.label);

            if (h.callerInfo.label.compareTo("") == 0) {
                h.callerInfo.label = unknownLabel;
            }

            // The styled label is cached by its text; a cleared soft reference is rebuilt with a
            // leading space and the light span.
            SoftReference<SpannableStringBuilder> softRefElem =
                    phoneTypeCache.get(h.callerInfo.label);
            if (softRefElem != null && softRefElem.get() != null) {
                spannableStrUnk = softRefElem.get();

            } else {
                spannableStrUnk = new SpannableStringBuilder(" " + h.callerInfo.label);
                spannableStrUnk.setSpan(lightSpan, 0,
                        spannableStrUnk.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // With the line shown, the label ends in a comma, e.g. " mobile," followed by the
                // line label.
                if (showSecondLine) {
                    spannableStrUnk.append(',');
                }
                SoftReference<SpannableStringBuilder> softRef = new SoftReference<SpannableStringBuilder>(spannableStrUnk);
                phoneTypeCache.put(h.callerInfo.label, softRef);
            }
        }

        // phone line
        if (showSecondLine) {
            h.phoneLine.setVisibility(View.VISIBLE);
            h.phoneLine.setText(h.line == 2 ? line2Label : line1Label);
        } else {
            h.phoneLine.setVisibility(View.GONE);
        }

        // phone type label
        h.phoneType.setText(spannableStrUnk == null ? "-" : spannableStrUnk);

        // sets the call type icon
        switch (voxCallLog.getCallType()) {
            // Each call type gets its own icon; missed calls also color the phone type, and type 5
            // is the voicemail icon; any other type keeps the icon from the previous bind.
            case Calls.INCOMING_TYPE:
                h.callTypeImage.setImageDrawable(incomingIcon);
                break;

            case Calls.OUTGOING_TYPE:
                h.callTypeImage.setImageDrawable(outgoingIcon);
                break;

            case Calls.MISSED_TYPE:
                h.phoneType.setTextColor(missedColor);
                h.callTypeImage.setImageDrawable(missedIcon);
                break;

            // voicemail
            case 5:
                h.callTypeImage.setImageDrawable(voicemailIcon);
                break;

            default:
                break;
        }


    }

    /**
     * Looks up the row's views once and attaches the per-row touch listener and the shared edit
     * button listener, so bindView only sets values.
     */
    private SahCallLogCursorViewHolder createViewHolder(
            Context context, Cursor cursor, View view) {
        SahCallLogCursorViewHolder holder = new SahCallLogCursorViewHolder();
        holder.statusLayout =
                (RelativeLayout) view
                        .findViewById(R.id.call_log_status_layout);

        holder.profileImage = (ImageView) view.findViewById(R.id.image_profile);
        holder.nameOrNumber = (SaHTextView) holder.statusLayout.findViewById(R.id.name_or_number);

        holder.callDuration = (SaHTextView) holder.statusLayout.findViewById(R.id.call_duration);

        holder.phoneType = (SaHTextView) holder.statusLayout.findViewById(R.id.status_call_phone_type);
        // The phone type field gets the light italic font here once, since bindView does not set
        // it again.
        holder.phoneType.setTypeface(lightItalicTypeface);
        holder.phoneLine = (SaHTextView) holder.statusLayout.findViewById(R.id.call_phone_line);

        holder.callTypeImage = (ImageView) holder.statusLayout.findViewById(R.id.status_call_image);
        holder.dateTime = (SaHTextView) holder.statusLayout.findViewById(R.id.call_log_date_time);
        holder.editButton =
                (Button) view.findViewById(R.id.call_log_edit_btn);

        holder.initials =
                (SaHTextView) view.findViewById(R.id.initials);
        // Holds the call log key id that bindView sets and the delete callback reads.
        holder.dataIds = new VoxDataItemIds();
        // handles clicks and long presses on the details layout
        holder.statusLayout
                .setOnTouchListener(new CallLogItemClickListener(context));

        holder.isAnonymous = false;

        holder.editButton.setText("");

        holder.editButton.setBackgroundDrawable(null);

        holder.voicemailCallType =
                (SaHTextView) view.findViewById(R.id.voicemail_call_type);

        this.setEditButtonListener(holder);
        // Outside click listeners match the selection mode at creation; applySwipeLayout updates
        // them on every bind.
        if (getSelectionMode()) {
            setClickListenersEnabled(holder, true);
        } else {
            setClickListenersEnabled(holder, false);
        }
        return holder;
    }

    /**
     * Builds the name text from name parts with a bold first name and a light last name, e.g.
     * "First Last" gets bold on 0–5 and light on 6–10. With no name the number is used, and with
     * no number the unknown label.
     */
    private SpannableStringBuilder buildNameOrNumber(SahCallLogCursorViewHolder holder, String number, String[] nameParts) {

        SpannableStringBuilder spannableStrNum;
        boolean hasLastName = true;
        boolean hasFirstName = true;
        SpannableStringBuilder spannableResultName = null;
        SoftReference<SpannableStringBuilder> softRefElement = null;

        try {

            if ((nameParts[1] != null) && (nameParts[1].compareTo("") != 0)) {
                hasLastName = true;
            } else {
                hasLastName = false;
            }

            if ((nameParts[0] != null) && (nameParts[0].compareTo("") != 0)) {
                hasFirstName = true;
            } else {
                hasFirstName = false;
            }

            // Initials are recorded before the cache check, so they are set on every bind even
            // when the text comes from the cache.
            if (hasLastName) {
                holder.lastInitial = nameParts[1].charAt(0);
            }

            if (hasFirstName) {
                holder.firstInitial = nameParts[0].charAt(0);
            }

            // The cache is keyed by the callLogId field, so this method is only valid while
            // bindView is binding that row.
            softRefElement = nameCache.get(callLogId);
            if (softRefElement != null && softRefElement.get() != null) {
                spannableResultName = softRefElement.get();
            } else {

                spannableStrNum = new SpannableStringBuilder(number);
                spannableResultName = new SpannableStringBuilder("");

                // An empty number shows the unknown label no matter what the name parts hold.
                if (spannableStrNum == null || spannableStrNum.toString().compareTo("") == 0) {
                    spannableResultName = new SpannableStringBuilder(
                            context
                                    .getResources()
                                    .getString(
                                            R.string.phone_section_unknown_label));
                } else {
                    SahLog.debug(logTag, "buildNameOrNumber spannableStrNum.toString() ");
                    if (true == hasFirstName) {
                        spannableResultName = new SpannableStringBuilder(nameParts[0]);

                        spannableResultName.setSpan(boldSpan, 0,
                                nameParts[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    if (true == hasLastName) {
                        if (true == hasFirstName) {
                            spannableResultName.append(" ");
                        }
                        spannableResultName.append(nameParts[1]);

                        if (true == hasFirstName) {
                            // The light span starts one past the first name, skipping the joining
                            // space, and runs to the end of the text.
                            spannableResultName.setSpan(
                                    lightSpan,
                                    nameParts[0] != null ? (nameParts[0].length() + 1) : 2,
                                    spannableResultName.toString().length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                    // If neither name part is present, the result is the number itself with no
                    // styling.
                    if (spannableResultName.toString().compareTo("") == 0) {
                        spannableResultName = spannableStrNum;
                    }
                }

                softRefElement = new SoftReference<SpannableStringBuilder>(spannableResultName);
                nameCache.put(callLogId, softRefElement);
            }

        } catch (NullPointerException e) {
            // A null name part array ends here and gives empty text, which is not cached.
            SahLog.debug(logTag, "exception = " + e.getMessage());
            spannableResultName = new SpannableStringBuilder("");
        }

        return spannableResultName;

    }

    /**
     * Opens the contact's photo stream through the contacts provider and decodes it; any failure
     * is logged and null is returned, as is a contact with no photo.
     */
    private Bitmap loadContactPhoto(long contactId) {
        Bitmap result = null;

        try {

            Uri contactPhotoUri =
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);

            if (contactPhotoUri != null) {
                InputStream photoDataStream =
                        ContactsContract.Contacts.openContactPhotoInputStream(contentResolver,
                                contactPhotoUri);
                if (photoDataStream != null) {
                    result =
                            BitmapFactory.decodeStream(photoDataStream);
                }
            }

        } catch (Exception e) {
            SahLog.debug(logTag, "getPhoto exception: " + SahUtils.exceptionToString(e));
        }

        return result;
    }

    /**
     * Returns the raw number, or the user part of a SIP or SIPS address in it, or the display name
     * when the user part is empty; a null number gives an empty string.
     */
    private String extractNumber(SahCallLogCursorViewHolder holder, VoxCallLog call) {
        String userNumber;
        try {
            userNumber = call.getNumber();
            userNumber = (userNumber == null) ? "" : userNumber;
            /**
             * Matches an optional display name followed by a sip(s) address
             * and extracts the user part of the address; if that is empty the
             * display name is used.
             */
            Pattern p =
                    Pattern.compile("^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?sip(?:s)?:([^@]*)@[^>]*(?:>)?");

            Matcher m = p.matcher(userNumber);
            if (m.matches() == true) {

                // The user part wins when present: an address with user part 200 yields "200"; a
                // value that does not match the pattern is returned unchanged.
                if (!TextUtils.isEmpty(m.group(2))) {
                    userNumber = m.group(2);
                } else if (!TextUtils.isEmpty(m.group(1))) {
                    userNumber = m.group(1);
                }
            }
        } catch (NullPointerException e) {
            SahLog.debug(logTag, "exception npe = " + e.getMessage());
            userNumber = "";
        }

        return userNumber;
    }

    /**
     * Looks up the display name for the number through the contacts phone-lookup URI; the context
     * cast requires an Activity.
     */
    private String lookupDisplayName(String number) {
        String displayName;

        Uri phoneLookupUri =
                Uri.withAppendedPath(
                        Uri.parse("content://com.android.contacts/phone_lookup"),
                        Uri.encode(number));

        displayName = contactsManager.getDisplayName((Activity) context, phoneLookupUri);
        return displayName;
    }

    /**
     * First asks the address book for the structured name; if that is null or both parts are
     * empty, it looks up a Vox phone in the local database by number and uses its Vox contact's
     * first and last names.
     */
    private String[] lookupNameParts(String number, SahContactInfo callerInfo) {
        String[] result = {"", ""};

        try {
            Uri phoneLookupUri =
                    Uri.withAppendedPath(
                            Uri.parse("content://com.android.contacts/phone_lookup"),
                            Uri.encode(number));

            result = contactsManager.getStructuredName((Activity) context, phoneLookupUri, callerInfo.contactId);

            // Reaching the Vox lookup requires no address book name; a Vox phone whose contact is
            // missing leaves the result from the address book, which may be null.
            if (result == null || (result[0].isEmpty() && result[1].isEmpty())) {

                // The number is not in the address book of the phone.
                // Checking into the DB for a Vox number
                SahLog.debug(logTag, "no number " + number + " in address book. Searching on VOX");
                VoxPhone voxPhone = null;
                VoxContact voxContact = null;

                if (dbAdapter != null) {
                    voxPhone = dbAdapter.getVoxPhone(number);
                }

                if (voxPhone != null) {
                    // The number is associated to a VoxConctact.
                    // Looking it on Vox DB
                    voxContact = dbAdapter.getVoxContact((int) voxPhone.getContactId());
                    if (voxContact != null) {
                        SahLog.debug(logTag, "voxContact found: firtsname = " + result[0] + " last name = " + result[1]);
                        result = voxContact.getFirstLastNameArray();
                    }
                }
            }

        } catch (NullPointerException e) {
            // A null part anywhere in the lookup, such as a null callerInfo, gives two empty
            // parts.
            SahLog.debug(logTag, "exception npe = " + e.getMessage());
            result = new String[]{"", ""};
        }
        return result;
    }

    /**
     * Case-insensitive match against the unknown-contact string resource or the word "anonymous";
     * a null number throws, which bindView catches.
     */
    private boolean isAnonymousCaller(String callerNumber) {
        return (callerNumber.equalsIgnoreCase(context.getString(R.string.unknown_contact)) || callerNumber.equalsIgnoreCase("anonymous"));
    }

    //Set initials for grey background icon
    private SpannableStringBuilder buildInitials(SahCallLogCursorViewHolder holder) {

        // Builds up to two upper-case letters: the first initial in bold and the last initial in
        // the light span, so "First Last" gives "FL". A last initial alone is light, and with
        // neither the result is empty.
        SpannableStringBuilder f_k_spannable = new SpannableStringBuilder("");
        SpannableStringBuilder l_k_spannable;
        try {

            if (holder.firstInitial != ' ') {
                f_k_spannable = new SpannableStringBuilder("" + holder.firstInitial);
                f_k_spannable = new SpannableStringBuilder(f_k_spannable.toString().toUpperCase());
                SahLog.debug(logTag, "getInitialsFont firstname letter = " + f_k_spannable.toString());
                f_k_spannable
                        .setSpan(boldSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (holder.lastInitial != ' ') {
                    l_k_spannable = new SpannableStringBuilder("" + holder.lastInitial);
                    l_k_spannable = new SpannableStringBuilder(l_k_spannable.toString().toUpperCase());
                    f_k_spannable.append(l_k_spannable);
                    f_k_spannable
                            .setSpan(lightSpan, 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            } else if (holder.lastInitial != ' ') {
                f_k_spannable = new SpannableStringBuilder("" + holder.lastInitial);
                f_k_spannable = new SpannableStringBuilder(f_k_spannable.toString().toUpperCase());
                f_k_spannable.setSpan(lightSpan, 0, 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SahLog.debug(logTag, "getInitialsFont last name letter only = " + f_k_spannable.toString());
            }

        } catch (NullPointerException e) {
            SahLog.debug(logTag, "getInitialsFont npe= " + e.getMessage());
        }

        SahLog.debug(logTag, "getInitialsFont ret = " + f_k_spannable.toString());
        return f_k_spannable;

    }

}
