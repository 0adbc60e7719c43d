/*
 * Runs the address book settings section, which has a settings page with a reminder switch and
 * import, export and delete entries, and a contact list page where contacts are checked for the
 * chosen operation. Each time the view is built or the settings page comes back, an address book
 * sync starts through VoxClient behind a spinner, and message 401 on mHandler ends it. Choosing an
 * entry stores the operation in mOperation, sets mPage to 1 and starts a cursor loader, and
 * onLoadFinished shows the list. Worker threads report completion and per-item progress to
 * mHandler, and all UI changes for the operations happen in its handleMessage; the public
 * executeOperation starts the stored operation.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Switch;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.communication.BaseThread;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.utils.contacts.Contact;
import eu.jalvirix.cordless.utils.contacts.SahContactsPhone;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxPreferences;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is the address book settings section fragment
 */
public class AddressBookFragmentSwipe extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Log tag used by every debug line in this fragment.
     */
    public static String TAG = "AddressBookFragmentSwipe";

    // interfaces
    private OnAddressBookOperationConfirm mListener;

    // keys
    private final String mPageKey = "CURRENT_PAGE";
    /**
     * Used both as the saved-state key and as the loader argument key, so the contact type travels
     * the same way in both bundles.
     */
    private final String mContactTypeKey = "CONTACT_TYPE";
    /**
     * Single loader id, so loadContacts can find an earlier loader and restart it instead of
     * creating a second one.
     */
    private final int mLoaderId = 99;

    /**
     * Static, so every instance of this fragment passes the same lock object to copyContactsToVox.
     */
    private static Object sSyncLock = new Object();

    // 0 = delete, 1 = export, 2 = import, -1 = none
    private int mOperation = -1;
    /**
     * 0 is the settings page and 1 is the contact list; the title, menu, action button type and
     * back handling all branch on it.
     */
    private int mPage = 0;
    // 0 = vox contacts, 1 = smartphone contacts, -1 = none
    private int mContactType = -1;

    /**
     * Bounds of the horizontal progress dialog; mTotalItems is set before a thread starts and
     * mProcessedItems grows by one per message 431.
     */
    private int mTotalItems = 0;
    private int mProcessedItems = 0;

    /**
     * Volatile because they are read and written on more than one path; mStopRequested asks for a
     * stop that takes effect on the next progress message, and mStopped then makes the completion
     * messages 428 and 402 do nothing.
     */
    private volatile boolean mStopRequested = false;
    private volatile boolean mStopped = false;
    private Handler mHandler;

    // controls
    private Switch mReminderSwitch;
	private VoxPreferences mVoxPreferences;
	
    private LinearLayout mImportLayout;
    private LinearLayout mExportLayout;
    private LinearLayout mDeleteLayout;
    private LinearLayout mUpdateLayout;
    private ScrollView mSettingsScrollView;

    private ListView mContactList;
    private AddressBookAdapter mContactAdapter;

    private FragmentActivity mActivity;

    // reference to the thread running the copy operation
    private BaseThread mThread;

    // progress dialog
    private SahFragmentProgressDialogSwipe mProgressFragment;
    private ProgressDialog mProgressDialog;

    // vox client - used for startAddressBookSync
    private VoxClient mVoxClient;

    private SahDBAdapter mDbAdapter;

    /**
     * Replaces the switch's own touch handling: only ACTION_UP flips the switch and saves the new
     * state, and returning true for every event keeps the switch from also toggling itself.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {

                case MotionEvent.ACTION_UP:
                    boolean swState = mReminderSwitch.isChecked();
                    mReminderSwitch.setChecked(!swState);
                    setAddressBookReminderState();
                    break;

                default:
                    break;

            }

            return true;
        }
    };

    public AddressBookFragmentSwipe() {
        super();
        // Handler bound to the Looper of the thread that constructs the fragment; codes 401 (sync
        // done), 428 (copy to box done), 430 (copy to phone done), 402 (delete done) and 431 (one
        // item processed) arrive here.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message aMessage) {

                switch (aMessage.what) {

                    // address book sync done
                    case 401:

                        // startMergeContacts runs only when the sync message carries a result
                        // object. The spinner is dismissed in either case.
                        if (aMessage.obj != null) {
                            if (mVoxClient != null) {
                                mVoxClient.startMergeContacts(mActivity);
                            }
                        }

                        dismissDialog();

                        break;

                    default:
                        break;

                    // Copy to the box uses the horizontal task dialog, so it is hidden here; after
                    // a stop took effect the message is ignored and the list page stays.
                    case 428:
                        SahLog.debug(TAG, "MSG_CONTACT_TO_VOX_COPY_DONE");
                        if (!mStopped) {
                            hideProgressDialog();
                            CordlessApplication.getInstance().setContactsChanged(true);
                            finishOperation();

                            mContactType = -1;
                        }
                        break;
                    // Import shows the spinner fragment rather than the task dialog, so
                    // dismissDialog closes it; this case does not look at mStopped.
                    case 430:
                        SahLog.debug(TAG,
                                "MSG_CONTACT_TO_SMARTPHONE_COPY_DONE");
                        dismissDialog();
                        CordlessApplication.getInstance().setContactsChanged(true);
                        finishOperation();

                        mContactType = -1;

                        break;

                    case 402:
                        SahLog.debug(TAG, "MSG_ADDRESSBOOK_CONTACT_DELETE_DONE");
                        if (!mStopped) {
                            hideProgressDialog();

                            CordlessApplication.getInstance().setContactsChanged(true);
                            finishOperation();

                            mContactType = -1;
                        }
                        break;
                    // one more item copied or deleted
                    case 431:
                        // A stop is checked only here, so a cancel waits for the next processed
                        // item before the thread is cancelled; otherwise the bar moves, e.g. 3 of
                        // 5.
                        mProcessedItems++;
                        if (mStopRequested)
                            stopThread();
                        else
                            updateProgress();
                        break;
                }
            }
        };
    }

    @Override
    public void onAttach(Activity activity) {
        SahLog.debug(TAG, "onAttach");

        // The host must be a FragmentActivity, because the dialogs here use its support fragment
        // manager.
        mActivity = (FragmentActivity) activity;

        try {
            // Rethrown with a message naming the activity, so a host that lacks
            // OnAddressBookOperationConfirm fails at attach time.
            mListener = (OnAddressBookOperationConfirm) mActivity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement missing listener");
        }

        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SahLog.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // mPage starts at 0 each time the fragment is created; a rotation restores it later in
        // onCreateView from the saved bundle.
        mVoxClient = VoxClient.getInstance();

        mPage = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        SahLog.debug(TAG, "onCreateView");

        // The same adapter instance is handed to ContactCursorLoader through onCreateLoader.
        mDbAdapter = SahDBAdapter.getInstance(mActivity);

        // vox database is synced with smartphone every time the
        // address book section is started
        showProgressDialog();
        // Without a client no sync can report back, so an empty 401 is sent; its null obj skips
        // the merge and only dismisses the spinner.
        if (mVoxClient != null) {
            mVoxClient.startAddressBookSync(mHandler);
        }

        else {
            mHandler.sendEmptyMessage(401);
        }

        // Wrapping the inflated layout in a FrameLayout gives attachStickyHeader a parent in which
        // it can overlay the list.
        FrameLayout mainLayout = new FrameLayout(mActivity);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(fl);
        // transparent background
        mainLayout.setBackgroundColor(0x00FFFFFF);

        View layout = inflater.inflate(R.layout.sah_ab_settings_layout,
                container, false);

        mainLayout.addView(layout);

        // retrieve views used by this section
        bindViews(layout);
        
        
        // add sticky header
        this.attachStickyHeader(mainLayout, mContactList);

        // init the contact adapter
        mContactAdapter = new AddressBookAdapter(mActivity, null, true, getListStickyHeaderPlugin(), mContactList);
        // The adapter starts with a null cursor; onLoadFinished supplies one.
        mContactList.setAdapter(mContactAdapter);

        
        
        // restore section UI state
        if (savedInstanceState != null) {
            // if returning from a device rotation, restore pointer
            mPage = savedInstanceState.getInt(mPageKey);
            // Restores the page and contact type after a rotation.
            mContactType = savedInstanceState
                    .getInt(mContactTypeKey);
        }

        if (mVoxPreferences == null) {
            mVoxPreferences = new VoxPreferences(mActivity);
        }

        // The switch shows the stored reminder setting; setAddressBookReminderState writes it back
        // on each tap.
        mReminderSwitch.setChecked(mVoxPreferences.getAddressBookReminderSetting());

        // Returning to the list page while an operation was running: the list is shown again and
        // click handling is reattached.
        if (mPage != 0) {
            // needed when running process on contact table is interrupted by
            // moving to another section and returning to address book
            mContactAdapter.setListClickListener(mContactList);
            showContactListLayout();

            if (mProgressFragment != null) {
                SahLog.debug(TAG, "onCreateView: thread already running");
            } else if (mContactType == -1) {
                SahLog.debug(TAG, "onCreateView: thread completed");
            }
        }

        setListeners();

        return mainLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(mPageKey, mPage);
        outState.putInt(mContactTypeKey, mContactType);
    }

    @Override
    public void onDestroy() {
        // Drops pending messages, so a late sync or copy result does not touch views or dialogs
        // after destruction.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Every view looked up here must exist in the layout, because the show layout methods use them
     * without null checks.
     */
    private void bindViews(View v) {
        SahLog.debug(TAG, "getViewsReferences ");

        mReminderSwitch = (Switch) v.findViewById(R.id.switch1);
        mImportLayout = (LinearLayout) v
                .findViewById(R.id.ab_import_layout);
        mExportLayout = (LinearLayout) v
                .findViewById(R.id.ab_export_layout);
        mDeleteLayout = (LinearLayout) v
                .findViewById(R.id.ab_delete_layout);
        mUpdateLayout = (LinearLayout) v
                .findViewById(R.id.ab_update_layout);
        mSettingsScrollView = (ScrollView) v
                .findViewById(R.id.sett_scroll_view);
        mContactList = (ListView) v.findViewById(R.id.contact_list);
    }

    /**
     * The update entry gets no click listener; only import, export and delete reach onClick.
     */
    private void setListeners() {
        SahLog.debug(TAG, "setListeners");
        if (mReminderSwitch != null)
            mReminderSwitch.setOnTouchListener(mTouchListener);

        if (mImportLayout != null)
            mImportLayout.setOnClickListener(this);

        if (mExportLayout != null)
            mExportLayout.setOnClickListener(this);

        if (mDeleteLayout != null)
            mDeleteLayout.setOnClickListener(this);
    }

    /**
     * The host activity receives onConfirm when the action button is pressed on the contact list
     * page.
     */
    public interface OnAddressBookOperationConfirm {

        public void onConfirm();

    }

    /**
     * Dispatches on mOperation; -1 or any other value does nothing.
     */
    public void executeOperation() {

        switch (mOperation) {
            case 0:
                SahLog.debug(TAG, "OPERATION_DELETE ");
                deleteVoxContacts();
                break;
            case 1:
                SahLog.debug(TAG, "OPERATION_EXPORT ");
                exportToVoxContacts();
                break;
            case 2:
                SahLog.debug(TAG, "OPERATION_IMPORT ");

                importVoxContacts();
                break;
            default:
                break;
        }

    }

    /**
     * Returns to the settings page, which also starts a new sync through showSettingsLayout.
     */
    private void finishOperation() {
        mContactAdapter.clearSelection();
        mPage = 0;
        showSettingsLayout();
        resetContactAdapter();
    }

    /**
     * Deletes the checked box contacts on a thread from VoxClient; ids equal to -1 are skipped,
     * but mTotalItems counts every checked id, so for ids 5, -1 and 7 the bar maximum is 3 while
     * two ids are passed.
     */
    public void deleteVoxContacts() {
        SahLog.debug(TAG, "deleteVoxContacts ");

        long[] selItems = mContactAdapter.getCheckItemIds();
        mTotalItems = selItems.length;
        mProcessedItems = 0;

        ArrayList<Integer> checkedItems = new ArrayList<Integer>(
                selItems.length);
        Integer id;

        for (int i = 0; i < selItems.length; i++) {
            // The long id is narrowed to int for the box contact list.
            id = (int) selItems[i];

            if (id != -1) {
                checkedItems.add(id);

                SahLog.debug(TAG, "adding vox id to the list of items to delete: " + id);
            }

        }

        // Must follow the counter updates, because showTaskDialog reads mTotalItems and
        // mProcessedItems when it builds the dialog.
        showTaskDialog(getString(R.string.progress_bar_deleting_title));

        // Any earlier thread is cancelled first, so mThread refers to one running operation.
        if (mThread != null) {
            mThread.cancel();
            mThread = null;
        }

        // Cleared before the new thread starts, so its completion message is handled.
        mStopped = false;
        mThread = mVoxClient.deleteContacts(mHandler, checkedItems);
    }

    /**
     * Copies checked smartphone contacts to the box; ids go into a map with null values, so a
     * repeated id or -1 is skipped, and the map is passed with the shared lock to
     * copyContactsToVox.
     */
    @SuppressLint("UseSparseArrays")
    public void exportToVoxContacts() {
        SahLog.debug(TAG, "exportToVoxContacts ");

        long[] selItems = mContactAdapter.getCheckItemIds();
        mTotalItems = selItems.length;
        mProcessedItems = 0;

        HashMap<Long, Contact> checkedItems = new HashMap<Long, Contact>(
                selItems.length);
        Long id;

        for (int i = 0; i < selItems.length; i++) {
            id = selItems[i];

            if (!checkedItems.containsKey(id)
                    && id != -1L) {
                checkedItems.put(id, null);

                SahLog.debug(TAG, "adding smart id to the list of items to import: " + id);
            }
        }

        showTaskDialog(getString(R.string.progress_bar_exporting_title));

        if (mThread != null) {
            mThread.cancel();
            mThread = null;
        }

        mStopped = false;
        mThread = mVoxClient.copyContactsToVox(mActivity, mHandler, sSyncLock,
                checkedItems);
    }

    /**
     * Copies checked box contacts to the phone behind the spinner; it sets no counters and leaves
     * mThread untouched, so the task dialog's stop path does not apply, and message 430 ends it.
     */
    public void importVoxContacts() {
        SahLog.debug(TAG, "importVoxContacts ");

        long[] selItems = mContactAdapter.getCheckItemIds();

        ArrayList<Integer> checkedItems = new ArrayList<Integer>(
                selItems.length);
        Integer id;

        for (int i = 0; i < selItems.length; i++) {
            id = (int) selItems[i];

            if (id != -1) {
                checkedItems.add(id);

                SahLog.debug(TAG, "adding vox id to the list of items to import: " + id);
            }

        }

        showProgressDialog();

        mVoxClient.copyContactsToPhone(mHandler, checkedItems);

    }

    // dismisses the progress fragment displayed during the sync
    private void dismissDialog() {
        // Closes the dialog fragment by the tag that showProgressDialog uses and clears
        // mProgressFragment, so the next showProgressDialog creates a new one; nothing happens
        // while detached.
        Fragment frag;
        SahLog.debug(TAG, "--------------- dismissDialog");
        if (mActivity != null) {
            frag = mActivity.getSupportFragmentManager().findFragmentByTag("DIALOG");
            if (frag != null) {
                ((DialogFragment) frag).dismiss();
            }
            mProgressFragment = null;
        }
    }

    /**
     * Shows at most one spinner, because a second call does nothing while mProgressFragment is
     * set; a failure in show is printed and the reference stays set.
     */
    private void showProgressDialog() {
        SahLog.debug(TAG, "--------------- showProgressDialog");
        if (mProgressFragment == null) {
            mProgressFragment = SahFragmentProgressDialogSwipe
                    .newInstance();

            try {
                mProgressFragment.show(
                        mActivity.getSupportFragmentManager(),
                        "DIALOG");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only when a stop was requested; it cancels the thread, clears the request and sets
     * mStopped so later completion messages are ignored.
     */
    private void stopThread() {
        if (mStopRequested) {
            if (mHandler != null)
                mHandler.removeCallbacks(null);

            if (mThread != null) {
                mThread.cancel();
                mThread = null;
            }

            mStopRequested = false;
            mStopped = true;
            SahLog.debug(TAG, "Thread stopped at "
                    + mProcessedItems + "/" + mTotalItems);
        }
    }

    /**
     * Builds the horizontal progress dialog once, using the current counters; cancelling it only
     * sets mStopRequested when a thread exists, and the thread is cancelled on the next message
     * 431.
     */
    private void showTaskDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setMessage(message);
            mProgressDialog.setProgress(mProcessedItems);
            mProgressDialog.setMax(mTotalItems);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setProgressDrawable(getResources().getDrawable(
                    R.drawable.progress_bar));
            mProgressDialog
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (mThread != null) {
                                mStopRequested = true;
                            }
                            mProgressDialog = null;
                        }
                    });
            mProgressDialog.show();
        }
    }

    /**
     * Called for each message 431; does nothing once the dialog was cancelled or hidden.
     */
    private void updateProgress() {
        if (mProgressDialog != null)
            mProgressDialog.setProgress(mProcessedItems);
    }

    /**
     * The reference is cleared even when no dialog exists, so showTaskDialog can build a fresh one
     * next time.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        mProgressDialog = null;
    }

    /**
     * Stores the type in mContactType, which onLoadFinished reads, and passes it in the loader
     * args; restartLoader drops an earlier loader's results so the new type is queried.
     */
    private void loadContacts(int contactType) {
        SahLog.debug(TAG, "loadContacts");
        showProgressDialog();

        mContactType = contactType;
        
        Bundle args = new Bundle();
        args.putInt(mContactTypeKey, contactType);
        
        LoaderManager loaderManager = getLoaderManager();
        Loader<Cursor> loader = loaderManager.getLoader(mLoaderId);
        if(loader != null) {
            // if we previously created a loader, force reset
            loaderManager.restartLoader(mLoaderId, args, this);
        }
        else {
            // actually start the query
            loaderManager.initLoader(mLoaderId, args, this);
        }
    }

    /**
     * Posted to the UI thread; the list is invalidated only when the adapter already holds a
     * cursor.
     */
    private void resetContactAdapter() {
        SahLog.debug(TAG, "resetContactAdapter");
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {

                    if (mContactAdapter != null
                            && mContactAdapter.getCursor() != null)
                        mContactAdapter.notifyDataSetInvalidated();
                } catch (NullPointerException e) {
                    SahLog.debug(TAG, "resetVoxInternalContactAdapter null pointer");
                }
            }
        });
    }

    /**
     * Saves the switch's current checked state, which the touch listener has just flipped.
     */
    private void setAddressBookReminderState() {
        SahLog.debug(TAG, "setAddressBookReminderState ");
		if (mVoxPreferences == null) {
			mVoxPreferences = new VoxPreferences(mActivity);
		}
		mVoxPreferences.setAddressBookReminderSetting(mReminderSwitch.isChecked());
    }

    /**
     * Hides the settings controls and shows only the contact list, then asks the base fragment to
     * refresh the action bar.
     */
    private void showContactListLayout() {
        SahLog.debug(TAG, "setLayout ");
        mReminderSwitch.setVisibility(View.GONE);
        mImportLayout.setVisibility(View.GONE);
        mExportLayout.setVisibility(View.GONE);
        mDeleteLayout.setVisibility(View.GONE);
        mUpdateLayout.setVisibility(View.GONE);
        mSettingsScrollView.setVisibility(View.GONE);
        mContactList.setVisibility(View.VISIBLE);

        requestActionBarFull();
    }

    /**
     * Each return to the settings page starts a sync behind the spinner and resets the sticky
     * header before the settings controls are shown again.
     */
    private void showSettingsLayout() {
        showProgressDialog();

        if (mVoxClient != null) {

            mVoxClient.startAddressBookSync(mHandler);
        }
        SahLog.debug(TAG, "setLayout ");
        getListStickyHeaderPlugin().reset();
        mReminderSwitch.setVisibility(View.VISIBLE);
        mImportLayout.setVisibility(View.VISIBLE);
        mExportLayout.setVisibility(View.VISIBLE);
        mDeleteLayout.setVisibility(View.VISIBLE);
        mUpdateLayout.setVisibility(View.VISIBLE);
        mSettingsScrollView.setVisibility(View.VISIBLE);
        mContactList.setVisibility(View.GONE);
        requestActionBarFull();
    }

    private void selectAll() {
        mContactAdapter.checkAll();
    }

    private void deselectAll() {
        mContactAdapter.clearSelection();
    }

    /**
     * On the list page this calls onConfirm as a side effect and returns true; on the settings
     * page it returns false and calls nothing.
     */
    @Override
    public boolean isActionButtonEnabled() {
        boolean isEnabled = false;
        if (mPage == 1) {
            mListener.onConfirm();
            isEnabled = true;
        }

        return isEnabled;
    }

    
    /**
     * Select all and deselect all are handled only on the list page.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isEnabled = false;
        if (mPage == 1) {
            if (item.getItemId() == R.id.menu_item_select_all) {
                selectAll();
                isEnabled = true;
            } else if (item.getItemId() == R.id.menu_item_deselect_all) {
                deselectAll();
                isEnabled = true;
            }
        }
        return isEnabled;
    }

    /**
     * On the list page the title follows mOperation: 0 delete, 1 export, 2 import; any other case
     * uses the section label.
     */
    @Override
    public String getTitle() {

        if (mPage == 1) {
            switch (mOperation) {
                case 0:
                    return getString(R.string.label_delete);
                case 2:
                    return getString(R.string.actionbar_title_settings_import_string);
                case 1:
                    return getString(R.string.actionbar_title_settings_export_string);
                default:
                    break;
            }
        }
        return getString(R.string.settings_section_address_book_label);
    }

    /**
     * 2 on the list page and 1 on the settings page.
     */
    @Override
    public int getActionBarMenuBtnType() {
        return mPage == 1 ? 2 : 1;
    }

    @Override
    public int getMenuResId() {
        // The address book menu exists only on the list page; 0 means no menu.
        return mPage == 1 ? R.menu.in_settings_address_book_menu : 0;
    }

    /**
     * On the list page it returns to settings and returns false; otherwise it closes the task
     * dialog, cancels any thread and lets the base fragment decide.
     */
    @Override
    public boolean canHandleActionButton() {

        boolean handled = false;
        if (mPage == 1) {
            mPage = 0;
            showSettingsLayout();
            mContactType = -1;
        } else 
        {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            if (mThread != null) {
                mStopRequested = true;
                mThread.cancel();
                mThread = null;
            }
            handled = super.canHandleActionButton();
        }
        return handled;
    }

    @Override
    public void onClick(final View view) {
        // Without authorization no entry opens, and an unauthorized message is shown instead.
        if (CordlessApplication.getInstance().isAuthorized()) {
            int layoutId = view.getId();

            switch (layoutId) {
                case R.id.ab_import_layout:
                    SahLog.debug(TAG, "onClick ab_import_layout");
                    resetContactAdapter();

                    mOperation = 2;
                    mPage = 1;
                    // Import and delete both list box contacts (type 0), while export lists
                    // smartphone contacts (type 1).
                    loadContacts(0);
                    break;
                case R.id.ab_export_layout:
                    SahLog.debug(TAG, "onClick ab_export_layout");
                    resetContactAdapter();

                    mOperation = 1;
                    mPage = 1;
                    loadContacts(1);
                    break;
                case R.id.ab_delete_layout:
                    SahLog.debug(TAG, "onClick ab_delete_layout");
                    resetContactAdapter();

                    mOperation = 0;
                    mPage = 1;
                    loadContacts(0);
                    break;
                default:
                    break;
            }
        } else {
            Util.showMixedDialogNoCallback(mActivity.getSupportFragmentManager(),
                    R.string.unauthorized_state_message, false);
        }
    }
    
    /**
     * Static, so the background load holds no reference to the fragment; setQueryParams must be
     * called before loading, as onCreateLoader does.
     */
    private static class ContactCursorLoader extends AsyncTaskLoader<Cursor> {
        private SahDBAdapter mDbAdapter;
        private int mContactType;
        
        public ContactCursorLoader(Context context) {
            super(context);
        }

        public void setQueryParams(SahDBAdapter dbAdapter, int contactType) {
            mDbAdapter = dbAdapter;
            mContactType = contactType;
        }

        @Override
        protected void onStartLoading() {
            // Forces a new query every time loading starts; no earlier result is kept.
            forceLoad();
        }
        
        @Override
        public Cursor loadInBackground() {
            Cursor contCur = null;
            
            // Type 0 queries box contacts; any other type builds a list from the phone's contacts
            // and queries the merged contacts.
            if(mContactType == 0) {
                contCur = mDbAdapter.queryVoxContactsForList(true);
            }
            else {
                SahContactsPhone phoneManager = SahContactsPhone.getInstance();
                Cursor phoneCursor = phoneManager.queryContacts(getContext());

                if (phoneCursor != null) {
                    // Column 0 of each phone row is joined into an id list, e.g. 4, 9 and 12 give
                    // "(4,9,12)".
                    StringBuilder contactList = new StringBuilder();
                    boolean contains = false;
                    if (phoneCursor.moveToFirst()) {
                        contactList.append("(");
                        contactList.append(phoneCursor.getInt(0));

                        while (phoneCursor.moveToNext()) {
                            contactList.append(",");
                            contactList.append(phoneCursor.getInt(0));
                        }

                        contactList.append(")");
                        contains = true;
                    }
                    // The cursor is closed before the merged query, since the string already holds
                    // every id; with no phone rows the loader returns null.
                    phoneCursor.close();

                    if (contains)
                        contCur = mDbAdapter.queryMergedContactsForList(
                                true, contactList.toString());
                }
            }
            
            return contCur;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A missing type in args falls back to 0, the box contacts.
        ContactCursorLoader loader = new ContactCursorLoader(this.getActivity());
        
        loader.setQueryParams(mDbAdapter, 
                                  args.getInt(mContactTypeKey, 0));
        
        return loader;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // dismiss progress dialog
        dismissDialog();
        
        // Reads the fragment's mContactType rather than the loader's, and only box contacts get
        // the section wrapper.
        if (mContactType == 0) {
            // == true swap cursor with cursor wrapper for sections
            mContactAdapter.changeCursorWithSections(cursor, mContactList, true);
        } else {
            mContactAdapter.changeCursorWithSections(cursor, mContactList, false);
        }

        // Scrolls back to the top for the new result.
        mContactList.setSelection(0);

        // change layout when cursor is updated
        showContactListLayout();        
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // clear cursor
        mContactAdapter.changeCursorWithSections(null, mContactList, true);
    }
}
