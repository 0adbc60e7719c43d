/*
 * Shows the call log page of a swipe UI: a list of device and remote call log entries and voice
 * mails, with a notification area for missed calls. Reloads go through updateCallLog, which either
 * starts a VoxClient sync or, when the API cannot be used, rebuilds the list from the local
 * database on a worker thread. Results of loads and deletes come back as messages to
 * callLogHandler, which removes matching local rows and then rebuilds the adapter and list. The
 * loading flag blocks overlapping reloads from updateCallLog until refreshCallLogView clears it,
 * and the receivers registered in onResume are removed in onPause. Edit (selection) mode is read
 * back from the adapter and drives the menu and action bar buttons.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.smartathome.ui.SahUtils;
import eu.jalvirix.cordless.ui.swipe.SwipePageFragment;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomAlertDialogSwipe;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxCallLog;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxDynamicObject;

/**
 * Implements both adapter callback interfaces so list rows can request calls, deletes and mode
 * changes from this page.
 */
public class SahCallLogFragSwipe extends SwipePageFragment implements
        SahCallLogsCursorAdapterSwipe.CallLogCallbacks,
        SahCallLogsCursorAdapterSwipe.OnSahLongPressed
{

    // ------- CONSTANTS ------- //
    public static final String TAG = SahCallLogFragSwipe.class.getSimpleName();

    /**
     * Request code passed to the refresh-error dialog in onOptionsItemSelected; it is static, so
     * all instances share it.
     */
    private static int dialogRequestCode = 10;

    /**
     * Set only by createNotificationAreaFragment and null until then; each use below checks it for
     * null.
     */
    private SahNotificationFragmentSwipe notificationFragment;

    // ------- STATIC VARIABLES ------- //
    public static boolean resumed = false;

    // ------- LISTENERS ------ //
    private OnSahCallLogListener listener;

    // ------- FIELDS ------- //
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause.
     */
    private UpdatePhoneSectionReceiver phoneSectionReceiver;

    /**
     * Shown in place of the list when the adapter has no rows.
     */
    private SaHTextView noHistoryTextView;

    /**
     * Set in onViewCreated; updateMissedCallsNotification changes the notification area only once
     * this is true.
     */
    private boolean viewCreated;

    /**
     * Local copy of selection mode. isEditMode overwrites it from the adapter whenever one exists,
     * and createCallLogAdapter passes it in so a rebuilt adapter keeps the mode.
     */
    private boolean editMode = false;

    /**
     * Computed in onCreateView and copied into each new adapter.
     */
    private boolean voxCallLogSupported = false;

    /**
     * Holds the last dialog shown by UpdatePhoneSectionReceiver.
     */
    private DialogFragment unauthorizedDialog = null;

    // notified when call logs or voice mails have to be updated
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (action.equals("eu.jalvirix.cordless.NOTIF_UPDATE_CALLLOG_ACTION"))
            {
                SahLog.debug(TAG, "mNotificationReceiver NOTIF_UPDATE_CALLLOG_ACTION");
                updateCallLog();

            }
            else if (action.equals("eu.jalvirix.cordless.NOTIF_UPDATE_VOICEMAIL_ACTION"))
            {
                SahLog.debug(TAG, "mNotificationReceiver NOTIF_UPDATE_VOICEMAIL_ACTION");

                // A voice mail update only changes the notification area, not the list; without a
                // notification fragment nothing happens.
                if (notificationFragment != null)
                {
                    notificationFragment.showVoiceMailIcon();
                    closeNotificationArea();
                }
            }
        }
    };

    /**
     * Time of the last finished load in milliseconds. It is 0 until the first load, so the first
     * onHiddenChanged(false) passes the 30-minute age check.
     */
    protected long lastUpdateTime = 0L;

    /**
     * Created without a looper argument, so it is bound to the looper of the thread that builds
     * the fragment. Messages from the worker thread in loadCurrentContactsList therefore run their
     * UI work on that thread.
     */
    private Handler callLogHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {

            switch (msg.what)
            {
            // call logs loaded from the database
            case 0:
                refreshCallLogView();
                break;

            // Posted by updateCallLog when shouldShowApiError is true. The list is emptied and
            // rebuilt from the local database, and that load in turn posts 0.
            case 404:
                clearCallLogAdapter();
                loadCurrentContactsList();
                break;

            // 407: all call logs cleared, 408: single call log deleted
            case 407:
            case 408:
                handleCallLogDeleteResult(msg);

                break;

            // voice mail deleted
            case 411:
                handleVoiceMailDeleteResult(msg);

                break;

            // Any other what value is only logged.
            default:
                SahLog.debug(TAG, "ERROR");
            }
        }
    };
    /**
     * Replaced on every load and set to null while a load runs, so every use checks it for null.
     */
    private SahCallLogsCursorAdapterSwipe callLogAdapter = null;

    // ------- ZONE -------- //
    private ListView callLogList = null;

    // ------- DATA ------- //
    private FragmentActivity fragmentActivity = null;

    private boolean loading = false;

    /**
     * Obtained in loadDatabaseCallLogs. The delete-result handlers skip removing local rows while
     * it is still null.
     */
    private SahDBAdapter dbAdapter = null;

    /**
     * Owned here. It is closed by clearCallLogAdapter, which updateCallLog and the 404 case run
     * before a new cursor is opened in createCallLogAdapter.
     */
    private Cursor callLogCursor = null;

    /**
     * Local row that a pending delete refers to, read by the delete-result handlers when the reply
     * arrives; -1 when no row was found.
     */
    private int keyId = -1;

    /**
     * Line of the last single-entry delete; it starts at 1.
     */
    private int line = 1;

    /**
     * Runs on message 0. It attaches the adapter if the list has none, switches between the list
     * and the empty text by row count, and hides the progress indicator. With a null adapter,
     * after a failed database load, only loading, the timestamp and the notification area are
     * updated.
     */
    private void refreshCallLogView()
    {
        // This is the only place that clears loading, which lets updateCallLog accept requests
        // again. The timestamp feeds the 30-minute check in onHiddenChanged().
        loading = false;
        lastUpdateTime = System.currentTimeMillis();
        SahLog.debug(TAG, "SHOW_ALL_CALL");
        updateMissedCallsNotification();
        try
        {
            if (callLogAdapter != null)
            {
                try
                {
                    if ((callLogList != null) && (callLogList.getAdapter() == null))
                    {
                        callLogList.setAdapter(callLogAdapter);
                    }
                    // Example: an empty cursor gives a count of 0, so the list is hidden and the
                    // no-history text is shown.
                    if (callLogList.getAdapter().getCount() == 0)
                    {
                        callLogList.setVisibility(View.GONE);
                        noHistoryTextView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        callLogList.setVisibility(View.VISIBLE);
                        noHistoryTextView.setVisibility(View.GONE);
                    }
                    SahLog.debug(TAG, "notifyDataSetChanged");
                    callLogAdapter.notifyDataSetChanged();
                    dismissProgressDialog();
                }
                catch (IllegalStateException e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            SahLog.debug(TAG, "Exception : " + e.getMessage());
        }
    }

    /**
     * Handles 411. msg.obj carries a Boolean, and a missing object counts as failure. On success
     * the stored local communication row (keyId) is removed and the list is reloaded; on failure
     * only the progress indicator is hidden.
     */
    private void handleVoiceMailDeleteResult(Message msg)
    {
        // if the delete operation succeded then recreate the cursor
        boolean result = false;
        if (msg.obj != null)
            result = ((Boolean) msg.obj).booleanValue();
        if (result)
        {
            if (dbAdapter != null)
            {
                // Resetting appVisible and lastRotation to -1 stops deleteAllCallLogs from
                // calling deleteMessage again after a voice mail delete.
                dbAdapter.deleteCommunication(getKeyId());
                SahLog.debug(TAG, "deletedVoiceMailCommunication");
                CordlessApplication.appVisible = false;
                CordlessApplication.lastRotation = -1;
            }
            // adjust the notification area
            updateCallLog();
        }
        else
        {
            SahLog.debug(TAG, "ERROR NELLA DELETE");
            dismissProgressDialog();
        }
    }

    /**
     * Shared by 407 and 408; msg.what decides whether one local row (keyId) or every call log row
     * is removed before the reload. Example: a 408 carrying Boolean.TRUE after deleting the entry
     * with keyId 5 removes row 5, then updateCallLog fetches the list again.
     */
    private void handleCallLogDeleteResult(Message msg)
    {
        // if the delete operation succeded then recreate the cursor
        boolean result = false;
        if (msg.obj != null)
            result = ((Boolean) msg.obj).booleanValue();
        if (result)
        {

            if (dbAdapter != null)
            {
                if (msg.what == 408)
                {
                    dbAdapter.deleteCallLog(getKeyId());
                    SahLog.debug(TAG, "deleteVoxCallLog");
                }
                else if (msg.what == 407)
                {
                    dbAdapter.clearCallLogs();
                    SahLog.debug(TAG, "deleteAllVoxCallLogs");
                }
            }
            // adjust the notification area
            updateCallLog();

        }
        else
        {
            SahLog.debug(TAG, "ERROR NELLA DELETE");
            dismissProgressDialog();
        }
    }

    /**
     * Switches the adapter to selection mode.
     */
    public void onEditRequested()
    {
        SahLog.info(TAG, "edit mode");

        // With no adapter, for example during a load, the request is ignored and editMode stays
        // unchanged.
        if (callLogAdapter != null)
        {
            editMode = true;

            callLogAdapter.setSelectionMode(true);
            callLogAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Leaves edit mode and refreshes the action bar.
     */
    public void exitEditMode()
    {
        SahLog.info(TAG, "done mode");

        editMode = false;
        requestActionBarButton();
        requestActionBarMenu();

        if (callLogAdapter != null)
        {

            callLogAdapter.setSelectionMode(false);
            callLogAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Asks VoxClient to delete all remote call logs, with the reply arriving as 407. When a voice
     * mail rotation is recorded for the visible app, it also deletes the voice mail at
     * CordlessApplication.lastRotation, with the reply arriving as 411.
     */
    public void deleteAllCallLogs()
    {
        editMode = true;
        showProgressDialog();
        if (VoxClient.getInstance() != null)
        {
            VoxClient.getInstance().deleteAllCallLogs(callLogHandler);

        }

        // deleteMessage starts only while the app is visible and lastRotation is non-negative.
        // A null client shows up as the NullPointerException below and is only logged.
        if (CordlessApplication.appVisible && CordlessApplication.lastRotation >= 0)
        {
            try
            {
                VoxClient.getInstance().deleteMessage(callLogHandler, CordlessApplication.lastRotation);
            }
            catch (NullPointerException e)
            {
                SahLog.debug(TAG, SahUtils.exceptionToString(e));

            }
        }
    }

    public int getLine()
    {
        return line;
    }

    public void setLine(int ln)
    {
        line = ln;
    }

    public int getKeyId()
    {
        return keyId;
    }

    public void setKeyId(int id)
    {
        keyId = id;
    }

    /**
     * Deletes one entry chosen in the adapter. position becomes keyId, which
     * dbAdapter.deleteCallLog receives on a successful 408. Column 12 separates device entries
     * from remote ones. Column 1 is the device call log _ID in the first case and the first
     * CallLogTag value in the second.
     */
    public void deleteCallLogEntry(int position, int ln, Cursor c)
    {
        SahLog.debug(TAG, "deleteCallLog");

        editMode = true;

        setKeyId(position);
        setLine(ln);

        noHistoryTextView.setVisibility(View.GONE);
        showProgressDialog();

        // entries of the device call log are deleted through the content resolver
        if (c.getInt(12) == 1)
        {
            getActivity().getContentResolver().delete(CallLog.Calls.CONTENT_URI,
                    CallLog.Calls._ID + " = ?", new String[] { String.valueOf(c.getString(1)) });

            // ContentResolver.delete returns only after the delete finishes, so the list is
            // reloaded at once without waiting for a handler reply.
            updateCallLog();
        }
        else
        {
            sendVoxCallLogDelete(c);
        }
    }

    /**
     * Builds a VoxCallLog.CallLogTag from cursor columns 1, 8 and 10 and sends its id, voice
     * profile and line to VoxClient; the reply arrives as 408. A missing client throws
     * NullPointerException, and the empty 408 posted then is read as a failed delete that hides
     * the progress indicator.
     */
    private void sendVoxCallLogDelete(Cursor c)
    {

        try
        {

            VoxClient.getInstance().deleteCallLog(
                    callLogHandler,
                    (new VoxCallLog.CallLogTag(c.getInt(1), c.getInt(8), c.getInt(10))).getCallLogId(),
                    new VoxCallLog.CallLogTag(c.getInt(1), c.getInt(8), c.getInt(10))
                            .getCallLogVoiceProfile(),
                    (new VoxCallLog.CallLogTag(c.getInt(1), c.getInt(8), c.getInt(10))).getCallLogLine());

        }
        catch (NullPointerException e)
        {
            SahLog.debug(TAG, SahUtils.exceptionToString(e));
            callLogHandler.sendEmptyMessage(408);
        }

    }

    /**
     * Single entry point for reloads, ignored while a load is in flight. Otherwise it clears the
     * unknown-call-pending flag and takes one of two paths. It posts 404 to rebuild from the local
     * database when shouldShowApiError is true; if not, it drops the current adapter and cursor
     * and starts a VoxClient sync.
     */
    public void updateCallLog()
    {
        SahLog.debug(TAG, "updateCallLog CALLED!");
        if (loading == true)
            return;
        CordlessApplication.getInstance().setUnknownCallPending(false);
        if (shouldShowApiError())
        {
            callLogHandler.sendEmptyMessage(404);
        }
        else
        {
            clearCallLogAdapter();
            requestCallLogs();
        }
    }

    /**
     * loading is set only once a sync actually starts; with no client nothing is requested and
     * loading stays false.
     */
    private void requestCallLogs()
    {
        if (VoxClient.getInstance() != null)
        {
            showProgressDialog();
            VoxClient.getInstance().startCallLogSync(callLogHandler);
            loading = true;
        }
    }

    /**
     * The list is detached before the cursor is closed, so the list stops reading rows from a
     * cursor that is about to close. Calling this twice does nothing more, since each step checks
     * for null.
     */
    private void clearCallLogAdapter()
    {
        if (callLogList != null)
        {
            callLogList.setAdapter(null);
        }
        callLogAdapter = null;
        if (null != callLogCursor)
        {
            callLogCursor.close();
            callLogCursor = null;
        }
    }

    /**
     * True when the app is disconnected, may not use the remote API, or the user is blacklisted;
     * any one of the three is enough.
     */
    private boolean shouldShowApiError()
    {
        return !CordlessApplication.getInstance().isAppConnected() || !CordlessApplication.getInstance().isCanUseJungoApi()
                || CordlessApplication.getInstance().isUserBlackListed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // registerReceivers and onPause() use these two fields, so they must be set before the page
        // resumes.
        if (!getIsClosing())
        {
            localBroadcastManager = CordlessApplication.getInstance().getLocalBroadcastManager();
            phoneSectionReceiver = new UpdatePhoneSectionReceiver();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    /**
     * Reports whether updateMissedCallsNotification has marked the adapter's missed calls as
     * handled; false when there is no adapter.
     */
    public boolean isVoxCallLogToBeCleared()
    {
        boolean result = false;
        if (callLogAdapter != null)
        {
            SahLog.info(TAG, "isVoxCallLogToBeCleared = " + String.valueOf(callLogAdapter.getMissedCallHandled()));
            result = callLogAdapter.getMissedCallHandled();

        }
        return result;
    }

    /**
     * The adapter is the source of truth. Whenever it exists, its selection mode overwrites
     * editMode, so a selection cleared inside the adapter is seen here.
     */
    public boolean isEditMode()
    {
        if (callLogAdapter != null)
            editMode = callLogAdapter.getSelectionMode();
        return editMode;
    }

    // ------------------------------------------------------- //
    // ------------- Override Activity / View Methods ------------ //
    // ------------------------------------------------------- //

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Kept for loadDatabaseCallLogs, createCallLogAdapter and the refresh-error dialog.
        fragmentActivity = (FragmentActivity) activity;

        SahLog.debug(TAG, "onAttach");

        // The host activity must implement OnSahCallLogListener; otherwise attaching fails with a
        // ClassCastException naming the activity.
        try
        {
            listener = (OnSahCallLogListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement missing listener");
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // The progress indicator is hidden whenever the page stops, even if a load is still
        // running.
        hideLoading();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        SahLog.debug(TAG, "onCreateView");

        // loading is not restored after recreation: a load in flight reports to the previous
        // instance's handler, so this instance starts with loading false and reloads on resume.

        voxCallLogSupported = isVoxCallLogSupported();

        // bindViews needs the view returned by the base class, and that view must contain
        // call_log_list and no_history_textView.
        return bindViews(super.onCreateView(inflater, container, savedInstanceState));
    }

    /**
     * Remote call log features need a model value of at least 3 and a corporate line. For example,
     * model 2 on a corporate line gives false.
     */
    private boolean isVoxCallLogSupported()
    {
        return VoxDynamicObject.getInstance().getModel() >= 3 && CordlessApplication.getInstance().isCorporateLine();
    }

    @Override
    public void onResume()
    {
        SahLog.debug(TAG, "onResume");

        // resumed is static, so it is shared by all instances. It is true between onResume() and onPause().
        resumed = true;
        super.onResume();

        // A reload is requested on each resume. Receivers are registered only afterwards, so
        // broadcasts start arriving after the request.
        updateCallLogOnResume();

        // register receivers
        registerReceivers();
    }

    /**
     * Method used for handling the finish of loading a line.
     */
    public void handleFinishLineLoader()
    {
        // Starts a sync directly, bypassing the loading guard in updateCallLog; the reply goes to
        // callLogHandler.
        SahLog.debug(TAG, "handleFinishLineLoader");
        showProgressDialog();
        VoxClient.getInstance().startCallLogSync(callLogHandler);
    }

    public void updateCallLogOnResume()
    {

        SahLog.debug(TAG, "updateCallLogOnResume");

        // The notification area is updated from the current counters before the reload starts.
        updateMissedCallsNotification();

        updateCallLog();
    }

    private void registerReceivers()
    {
        // SaH phone status has changed
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("eu.jalvirix.cordless.UPDATE_PHONE_SECTION");
        // Both receivers are registered with the app-wide LocalBroadcastManager, so only
        // broadcasts sent inside this process reach them.
        localBroadcastManager.registerReceiver(phoneSectionReceiver, intentFilter);

        // notification has new calllogs
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("eu.jalvirix.cordless.NOTIF_UPDATE_CALLLOG_ACTION");
        intentFilter2.addAction("eu.jalvirix.cordless.NOTIF_UPDATE_VOICEMAIL_ACTION");
        localBroadcastManager.registerReceiver(notificationReceiver, intentFilter2);
    }

    @Override
    public void onPause()
    {
        SahLog.debug(TAG, "onPause");
        resumed = false;
        super.onPause();

        // unregister receivers
        localBroadcastManager.unregisterReceiver(notificationReceiver);
        // Each receiver registered in onResume is removed here, so a paused page ignores update
        // broadcasts.
        localBroadcastManager.unregisterReceiver(phoneSectionReceiver);
    }

    // ------------------------------------------------------- //
    // --------------------- Private Methods ------------------- //
    // ------------------------------------------------------- //
    private View bindViews(View view)
    {
        callLogList = (ListView) view.findViewById(R.id.call_log_list);
        noHistoryTextView = (SaHTextView) view.findViewById(R.id.no_history_textView);

        setListViewForSlidableNotificationArea(callLogList);

        return view;
    }

    /**
     * Reads call logs from the local database on a new thread, then posts 0 so refreshCallLogView
     * runs on callLogHandler's thread. synchronized covers only the start of the thread; each call
     * still starts its own thread.
     */
    public synchronized void loadCurrentContactsList()
    {
        SahLog.debug(TAG, "loadCurrentContactsList CALLED");
        showProgressDialog();
        // Start lengthy operation in a background thread
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                SahLog.debug(TAG, "Thread launched");
                Looper.prepare();
                loading = true;
                loadDatabaseCallLogs();
                callLogHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Drops the old adapter, then builds a new one while holding VoxClient.callLogsLock. Any
     * exception is only printed, which leaves callLogAdapter null, and refreshCallLogView then
     * skips the list update.
     */
    private void loadDatabaseCallLogs()
    {

        try
        {
            callLogAdapter = null;

            dbAdapter = SahDBAdapter.getInstance(fragmentActivity);

            synchronized (VoxClient.callLogsLock)
            {
                createCallLogAdapter();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Queries rows of type 0 and maps the vox_calllog_number column onto the name_or_number view.
     * editMode and voxCallLogSupported are copied in, and this fragment serves as both callback
     * interfaces. Returns true when no database adapter is available.
     */
    private boolean createCallLogAdapter()
    {

        boolean errorOnDB = false;

        if (dbAdapter != null)
        {

            callLogCursor = dbAdapter.queryCallLogsByType(0);

            callLogAdapter = new SahCallLogsCursorAdapterSwipe(fragmentActivity, callLogCursor, new String[] { "vox_calllog_number" },
                    new int[] { R.id.name_or_number }, editMode, voxCallLogSupported, this, this, callLogList);

        }
        else
        {
            SahLog.debug(TAG, "doInBackground: db cannot be opened");
            errorOnDB = true;
        }

        return errorOnDB;
    }

    // ------------------------------------------------------- //
    // -------------- Getters -------------- //
    // ------------------------------------------------------- //

    public ListView getList()
    {
        return callLogList;
    }

    /**
     * Column 1 of the voice mail cursor is both the communication key looked up locally and the
     * message id sent to VoxClient; the reply arrives as 411.
     */
    public void deleteVoiceMail(Cursor c)
    {
        SahLog.debug(TAG, "deleteVoiceMail");

        editMode = true;

        // The local row of the chosen voice mail is stored before the request goes out, because
        // handleVoiceMailDeleteResult deletes it when the result arrives.
        Cursor comm = dbAdapter != null ? dbAdapter.queryCommunication(c.getInt(1)) : null;
        // If the lookup finds no row, keyId becomes -1.
        setKeyId(comm != null && comm.moveToFirst() ? comm.getInt(0) : -1);
        if (comm != null)
            comm.close();
        noHistoryTextView.setVisibility(View.GONE);
        showProgressDialog();

        try
        {
            VoxClient.getInstance().deleteMessage(callLogHandler, c.getInt(1));
        }
        catch (NullPointerException e)
        {
            SahLog.debug(TAG, SahUtils.exceptionToString(e));
            // Posting 411 without a result object makes handleVoiceMailDeleteResult treat the
            // delete as failed and dismiss the progress indicator.
            callLogHandler.sendEmptyMessage(411);
        }
    }

    public void updateMissedCallsNotification()
    {
        int missedCallNum = CordlessApplication.getInstance().getNoMissedCallsLine1()
                + CordlessApplication.getInstance().getNoMissedCallsLine2();
        int vmNum = CordlessApplication.getInstance().getNoVMCalls();

        if (viewCreated)
        {

            if (notificationFragment != null && (missedCallNum > 0 || vmNum > 0))
            {
                if (callLogAdapter != null)
                    callLogAdapter.setMissedCallHandled(true);
                SahLog.debug(TAG, "mNotificationReceiver show missed calls. missed call num = " + missedCallNum);

                notificationFragment.updateNotifications(missedCallNum, vmNum);
                closeNotificationArea();
                setEnableNotificationAreaSlide(true);
            }
            else
            {
                openNotificationArea();
                setEnableNotificationAreaSlide(false);
            }
        }
    }

    /**
     * The platform passes true when the fragment becomes hidden, so the age check runs when it is
     * shown again. Example: with the last update at time t and the page shown at t plus 31
     * minutes, t + 1800000 is less than t + 1860000, so updateCallLog runs.
     */
    @Override
    public void onHiddenChanged(boolean visible)
    {
        // refresh when the last update is older than 30 minutes
        if (!visible)
        {
            if ((lastUpdateTime + 1800000L) < System.currentTimeMillis())
            {
                updateCallLog();
            }
        }

        super.onHiddenChanged(visible);
    }

    public void dismissProgressDialog()
    {
        SahLog.debug(TAG, "--------------- dismissDialog");
        hideLoading();

    }

    // ----- show -----
    private void showProgressDialog()
    {
        showLoading();
        SahLog.debug(TAG, "--------------- showProgressDialog");
    }

    // ------------------------------------------------------- //
    // ------------- Event Receivers ------------------------ //
    // ------------------------------------------------------- //
    private class UpdatePhoneSectionReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (action.equals("eu.jalvirix.cordless.UPDATE_PHONE_SECTION"))
            {

                // When the connection must be reset, an unauthorized-state dialog is shown instead
                // of a reload. A second such broadcast shows another dialog and replaces the
                // stored reference.
                if (SahUtils.shouldResetConnection())
                {
                    unauthorizedDialog = SahCustomAlertDialogSwipe.newInstance(R.string.unauthorized_state_message);

                    unauthorizedDialog.show(getFragmentManager(),
                            "UNAUTHORIZED_STATE_FRAG_DLG");
                }

                else
                {
                    SahLog.debug(TAG, "MESS_CHANGED_VOX -> request to update call log");
                    updateCallLog();
                }
            }
        }
    }

    @Override
    public void onDeleteCallLog(int btn, int which, Cursor c)
    {
        // Adapter callback: btn is the position stored as keyId, and which is the line.
        deleteCallLogEntry(btn, which, c);
    }

    @Override
    public void onEditStarted(){}

    // ------------------------------------------------------- //
    // -------------------- Interface Methods ---------------- //
    // ------------------------------------------------------- //

    public static interface OnSahCallLogListener
    {
        public void onCallRequested(String proto, String uri);

        public boolean getIsVoiceCallActive();

        /**
         * Called from onSlideClose after the notification area has been reopened.
         */
        public void onMissedCallsCleared();

        public void onPageStateChanged(Bundle data);

        public void onEditMenuAction();

        public void onSettingsRequested();

    }

    @Override
    public void onOpenContactEditor(Bundle data)
    {
        // Opening the contact editor is forwarded to the host as a page state change, with the
        // same Bundle.
        listener.onPageStateChanged(data);
    }

    // Call from adapter
    @Override
    public void onCallLogClicked(String proto, String uri)
    {

        listener.onCallRequested(proto, uri);
    }

    @Override
    public boolean hideAddContactButton()
    {
        // The add-contact button is hidden while the host reports an active voice call.
        return listener.getIsVoiceCallActive();
    }

    @Override
    public boolean isWideLayout()
    {

        // Read from the isTablet boolean resource, so the answer follows the device configuration.
        return getResources().getBoolean(R.bool.isTablet);
    }

    @Override
    public void onDeleteVoicemail(Cursor vmCursor)
    {
        deleteVoiceMail(vmCursor);
    }

    @Override
    public boolean canHandleActionButton()
    {
        boolean result = false;
        // In edit mode, the button press is used to leave edit mode and the base class's answer is
        // inverted; otherwise the base class decides.
        if (isEditMode())
        {
            exitEditMode();
            result = !super.canHandleActionButton();
        }
        else
            result = super.canHandleActionButton();

        return result;
    }

    // --- INSTACE METHODS --- //

    @Override
    public String getFragmentTag()
    {
        return TAG;
    }

    @Override
    public int getContentLayoutResId()
    {
        return R.layout.sah_call_log_fragment;
    }

    @Override
    public int getMenuResId()
    {
        // The menu is chosen by isEditMode, which follows the adapter's selection mode when an
        // adapter exists.
        if (isEditMode())
            return R.menu.in_calllog_edit_menu;
        else
            return R.menu.in_calllog_normal_menu;
    }

    // ----- Notifications -----

    @Override
    public Fragment createNotificationAreaFragment(Fragment fragment)
    {

        // A fragment that is handed in is reused instead of creating a new one. Either way it is
        // stored for updateMissedCallsNotification and the voice mail broadcast.
        if (fragment == null)
        {
            notificationFragment = new SahNotificationFragmentSwipe();
        }
        else
        {
            notificationFragment = (SahNotificationFragmentSwipe) fragment;

        }
        return notificationFragment;
    }

    @Override
    public boolean isNotificationAreaAvailable()
    {
        return true;
    }

    @Override
    public boolean isNotificationAreaSlideEnabled()
    {
        return true;
    }

    // ----- SWIPE NAV -----
    @Override
    public void onSlideClose()
    {

        // Missed calls are reported cleared only when no load is running and
        // updateMissedCallsNotification has flagged the adapter. Leaving the page also ends edit
        // mode.
        if (!loading && isVoxCallLogToBeCleared())
        {
            SahLog.debug(TAG, "clearing missed calls");
            openNotificationArea();
            listener.onMissedCallsCleared();
        }

        if (isEditMode())
        {
            exitEditMode();
        }
    }

    @Override
    public void onSlideOpen()
    {
        SahLog.verbose(TAG, "onPageResume");

        // The preference marks a refresh that arrived while the page was not shown. It is removed
        // before the reload, so a later open does not reload again for the same mark.
        if (getSharedPrefs().getBoolean("Refresh_call_log", false))
        {
            SahLog.verbose(TAG, "refresh notification came while user was not viewing this page, refresh now");
            getSharedPrefs().removePref("Refresh_call_log");
            updateCallLog();
        }

    }

    @Override
    public String getSectionTitle()
    {
        return getString(R.string.phone_section_history_label);
    }

    @Override
    public String getTitle()
    {
        return getString(R.string.phone_section_calllog_label);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        boolean result = false;

        // Menu clicks are ignored during a load, and the method returns false in every case.
        if (!loading)
        {
            int clickedId = menuItem.getItemId();

            if (!isEditMode())
            {

                if (clickedId == R.id.calllog_refresh_icon || clickedId == R.id.menu_item_refresh)
                {
                    // The error dialog only informs the user. updateCallLog still runs and, with
                    // the same check true, rebuilds the list from the local database.
                    if (shouldShowApiError())
                    {
                        SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN,
                                dialogRequestCode, TAG, null, R.string.app_name, R.string.api_call_error, R.string.ok, 0, 0).show(
                                fragmentActivity.getSupportFragmentManager(), "unable_to_refresh");
                    }
                    updateCallLog();
                }
                else
                {
                    // Any other item in normal mode switches to selection mode and refreshes the
                    // action bar.
                    onEditRequested();
                    requestActionBarButton();
                    requestActionBarMenu();
                }

            }
            else
            {
                if (clickedId == R.id.menu_item_done)
                {
                    exitEditMode();
                }
                else
                {
                    // In edit mode, every item except Done is handed to the host activity.
                    listener.onEditMenuAction();

                }
            }
        }
        return result;
    }

    // ----- Button Action Bar -----
    @Override
    public boolean isActionButtonEnabled()
    {

        // Has a side effect: in edit mode it leaves edit mode and returns true; otherwise it
        // returns false.
        boolean result = false;
        if (isEditMode())
        {
            exitEditMode();
            result = true;
        }
        return result;
    }

    @Override
    public int getActionBarMenuBtnType()
    {

        // Returns type 2 in edit mode and 0 otherwise.
        int type = 0;
        if (isEditMode())
        {
            type = 2;
        }

        return type;
    }

    @Override
    public void onSelectionCleared()
    {
        // Adapter callback for when nothing is selected any more: the flag drops and the action
        // bar is rebuilt.
        editMode = false;
        requestActionBarButton();
        requestActionBarMenu();
    }

    @Override
    public void onLongPressed()
    {
        // A long press enters edit mode only when not already in it; further long presses during
        // selection do nothing here.
        if (!isEditMode())
        {
            onEditRequested();
            requestActionBarButton();
            requestActionBarMenu();
        }

    }

    @Override
    public void onVoicemailRead()
    {
        // Reading a voice mail asks the host, through the listener, to open its settings.
        listener.onSettingsRequested();
    }

}
