/*
 * Shows one camera's recorded events as a list and plays the chosen event in an embedded video
 * player, with download, conversion, deletion and screen-orientation handling around it. onCreate
 * loads the camera from the database and starts LoadEventsTask, whose result builds the adapter;
 * the adapter's first bind of row 0 then selects and plays that event. Selection state
 * (selectedHolder, selectedPosition) is shared between the fragment and the adapter's getView, and
 * is always changed through clearSelection followed by setSelected. Playing uses a local recording
 * if one exists; otherwise DownloadEventTask fetches it, a conversion may follow, and a local
 * broadcast finally starts playback. Full-screen and rotation state is driven by the player's
 * toggle listener and an orientation sensor, and is saved and restored across recreation.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.network.camera.IPCameraConnectionClient;
import eu.jalvirix.cordless.network.camera.IPCameraObject;
import eu.jalvirix.cordless.network.camera.dlink.ConnectionClientDLink;
import eu.jalvirix.cordless.service.FFmpegConversionService;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.ui.VodafoneVideoPlayer;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.ui.swipe.ListStickyHeaderPlugin;
import eu.jalvirix.cordless.utils.DateTimeUtils;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.vox.CameraEventsHost;
import eu.jalvirix.cordless.widgets.DownloadIndicator;

import java.io.File;
import java.util.List;

public class SahCameraEventHistoryFragment extends BaseFragment {

    /**
     * Used as the log tag and also passed to every error and info dialog this fragment creates.
     */
    public static final String LOG_TAG = SahCameraEventHistoryFragment.class.getName();
    private ListView eventListView = null;
    /**
     * Null until LoadEventsTask finishes or onCreateView picks up the adapter retained by the
     * application; getSelectedEvent and the selection helpers check for null before using it.
     */
    private SahEventsHistoryAdapter eventAdapter = null;
    /**
     * Set in onAttach, which runs before onCreate, so onCreate can already use it for the database
     * adapter and the orientation listener.
     */
    private FragmentActivity activity = null;
    /**
     * Read from the fragment arguments in onCreate and used only by loadCameraObject to find the
     * camera row.
     */
    private String cameraMacAddress;
    /**
     * Null when the database has no matching row; every download, play and conversion path reads
     * it.
     */
    private IPCameraObject camera;
    private SahDBAdapter dbAdapter;
    /**
     * Assigned by the adapter constructor, so each newly built adapter resets and reconfigures the
     * same plugin instance.
     */
    private ListStickyHeaderPlugin stickyHeaderPlugin;
    /**
     * Renders one row per event, keeps each row's holder in sync with the shared selection and
     * edit state, and routes all row clicks through onClick by view id.
     */
    public class SahEventsHistoryAdapter extends ArrayAdapter implements View.OnClickListener, ListStickyHeaderPlugin.StickyHeaderPluginCallbacks{

        private List<CameraEventsHost> events;
        private Context context;
        private int itemLayoutId;
        /**
         * One-shot flag: set after a fresh list is attached so the first bind of row 0
         * auto-selects and plays it, then cleared so later rebinds do not replay.
         */
        private boolean selectFirstPending = false;

        /**
         * The constructor resets the sticky-header plugin before configuring it with this list
         * view, this adapter as callback and the section header height.
         */
        public SahEventsHistoryAdapter(Context context, int itemLayoutId,
                                       List<CameraEventsHost> cameraEvents, ListStickyHeaderPlugin pluginInstance, ListView listView) {
            super(context, itemLayoutId, cameraEvents);
            this.context = context;
            this.events = cameraEvents;
            this.itemLayoutId = itemLayoutId;
            stickyHeaderPlugin=pluginInstance;
            stickyHeaderPlugin.reset();
            // getDimension returns pixels as a float; the cast drops the fraction, so for example
            // 48.75 becomes 48.
            int headerHeight = (int) context.getResources().getDimension(R.dimen.section_height);
            stickyHeaderPlugin.setPluginParams(listView, this, headerHeight);
            selectFirstPending = false;
        }

        /**
         * Called right after setAdapter in LoadEventsTask, so the first getView for row 0 that
         * follows triggers selectAndPlayEvent.
         */
        public void enableFirstItemSelection(){
            selectFirstPending = true;
        }

        /**
         * ArrayAdapter keeps the passed list as its backing store, so remove() on the adapter in
         * onDeleteSucceeded also shrinks events and this count.
         */
        @Override
        public int getCount() {
            return events.size();
        }

        @Override
        public Object getItem(int position) {
            return getEvent(position);
        }

        public CameraEventsHost getEvent(int position) {
            return events.get(position);
        }

        /**
         * Ids are plain positions, so after a deletion every later row takes a new id.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds a row: reuses or creates the holder, sets type label and icon kind, text, then
         * picks one of four visual states from selection and edit mode.
         */
        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            // Binding is skipped while the fragment is not attached, because the holder methods
            // need the fragment's resources.
            if (isDetached() || !isAdded()) {
                return contentView;
            }

            CameraEventViewHolder holder = null;
            // the contentView can be recycled, so it can have inconsistent invisible views
            if (contentView == null) {
                holder = null;
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                contentView = inflater.inflate(itemLayoutId, parent, false);
                holder = new CameraEventViewHolder(contentView);
                holder.setItemOnClickListener(this);
                contentView.setTag(holder);
            } else {
                holder = (CameraEventViewHolder) contentView.getTag();
            }
            // A recycled holder may have shown another row before, so its position is refreshed on
            // every bind; selection and deletion look up events through this position.
            holder.setPosition(position);

            String eventName = "";
            CameraEventsHost event = getEvent(position);
            // Event types other than manual, motion and audio fall back to the manual label and
            // icon kind; the kind stored in the holder picks the icon in the layout methods.
            if ("manual".equals(event.getEventType())) {
                eventName = context.getString(R.string.camera_history_manual_event);
                holder.setImageType("manual");
            }
            else if ("motion".equals(event.getEventType())) {
                eventName = context.getString(R.string.camera_history_event_motion);
                holder.setImageType("motion");
            }
            else if ("audio".equals(event.getEventType())) {
                eventName = context.getString(R.string.camera_history_sound_event);
                holder.setImageType("audio");
            }
            else{
                eventName = context.getString(R.string.camera_history_manual_event);
                holder.setImageType("manual");
            }
            // Every bind hides the progress indicator and shows the download icon, so a recycled
            // row never carries another row's download state.
            holder.downloadIndicator.setVisibility(View.INVISIBLE);
            holder.downloadImage.setVisibility(View.VISIBLE);
            holder.setEventNameText(eventName);
            // Example: an event of 12 seconds is shown as its dotted trigger date followed by "
            // (12 sec)".
            holder.setEventTimeText(DateTimeUtils.formatDottedDate(event.getTriggerTime()) + " (" +
                    event.getDuration() + " sec)");

            // Selected row in edit mode shows the confirm control if its removing flag is set,
            // else the remove control; selected row outside edit mode shows the highlighted
            // layout; other rows show the unselected edit or normal layout.
            if (position == getSelectedPosition()) {
                if (isEditMode()) {
                    if (event.getRemoving()) {
                        holder.showConfirmRemoveState();
                    }
                    else {
                        holder.showSelectedRemoveState();
                    }
                }
                else {
                    holder.setSelectedLayout(event);
                }
            }
            else {
                if (isEditMode()) {
                    holder.showUnselectedRemoveState();
                }
                else {
                    holder.setNormalLayout(event);
                }
            }

            // Needs selectedPosition 0, which is both the initial value and what clearSelection
            // resets to; the flag is cleared before the call so binds triggered during selection
            // cannot run it again.
            if (position == 0 && selectedPosition == 0 && selectFirstPending){
                selectFirstPending = false;
                selectAndPlayEvent(contentView);
            }
            return contentView;
        }

        /**
         * Makes the holder in the view's tag the selection, then plays the local recording,
         * converts it first when it is not a video file, or downloads it quietly when it is
         * missing.
         */
        private void selectAndPlayEvent(View view) {
            if (view != null){
                clearSelection();
                setSelected((CameraEventViewHolder)view.getTag());
                CameraEventsHost event = getSelectedEvent();
                if (event != null) {
                    // The player is reset before the progress dialog so the previous clip stops
                    // while the next one is prepared; playback or conversion later dismisses the
                    // dialog.
                    videoPlayer.reset();
                    showProgressDialog(true);
                    File eventFile = Util.getRecordingFile(camera, event.getFilename());
                    if ((eventFile != null) && (eventFile.exists())){
                        // Without a local file, the download runs with downloadMode true and in
                        // the background, so success leads to startConversion rather than the
                        // completion dialog and no row progress is shown.
                        if (isVideoFile(eventFile.getPath()))
                            playEventVideo(event);
                        else
                            startConversion(getActivity());
                    }else
                        downloadEvent(true, true, (CameraEventViewHolder) view.getTag());
                }
            }
        }

        /**
         * All four clickable areas of every row share this listener; the clicked view's id tells
         * which action was meant.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // selectAndPlayEvent casts the clicked view's tag to the row holder.
                case R.id.event_item_layout: {
                    selectAndPlayEvent(view);
                    break;
                }
                // The remove control sits inside the row, so its parent's tag yields the holder;
                // the row is selected first and then switched to the confirm state.
                case R.id.remove_layout: {
                    CameraEventViewHolder holder = (CameraEventViewHolder)((View)view.getParent()).getTag();
                    if (holder != null) {
                        clearSelection();
                        setSelected(holder);
                        showRemoveConfirm();
                    }
                    break;
                }
                // Deletes whatever is selected, which the preceding remove click has set to this
                // row.
                case R.id.confirm_remove_layout: {
                    deleteSelectedEvent();
                    break;
                }
                // A missing local file is downloaded in the foreground with downloadMode false, so
                // the row shows progress and success ends in the completion dialog instead of
                // playback.
                case R.id.download_layout: {
                    if (view.getParent() != null) {
                        clearSelection();
                        setSelected((CameraEventViewHolder)((View) view.getParent()).getTag());
                        CameraEventsHost event = getSelectedEvent();
                        if (event != null) {
                            File eventFile = Util.getRecordingFile(camera, event.getFilename());
                            // if the requested file does not exist we download it from the camera
                            // otherwise we take the file from the local memory
                            if (((eventFile != null) && (!eventFile.exists()))) {
                                downloadEvent(false, false, (CameraEventViewHolder) ((View) view.getParent()).getTag());
                            }else{
                                showDownloadCompleteDialog();
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * No sticky header view is supplied for any position.
         */
        @Override
        public View getHeaderView(int position, View recycledView, ViewGroup parent) {
            return null;
        }
    }

    /**
     * Caches the views of one row and remembers the row's bound position and event kind; its
     * layout methods read the fragment's compactLayout and resources.
     */
    public class CameraEventViewHolder {
        private String _imageType;
        private SaHTextView eventNameText = null;
        private SaHTextView eventTimeText = null;
        private RelativeLayout itemLayout = null;
        private ImageView eventImage = null;
        private RelativeLayout eventImageLayout = null;
        private RelativeLayout downloadLayout = null;
        public DownloadIndicator downloadIndicator;
        public ImageView downloadImage;
        private LinearLayout removeLayout = null;
        private LinearLayout confirmRemoveLayout = null;
        /**
         * -1 until getView assigns the real row position.
         */
        private int position = -1;

        public CameraEventViewHolder(View view) {
            eventNameText = (SaHTextView) view.findViewById(R.id.event_name_text);
            eventTimeText = (SaHTextView) view.findViewById(R.id.event_time_text);
            itemLayout = (RelativeLayout) view.findViewById(R.id.event_item_layout);
            eventImage = (ImageView) view.findViewById(R.id.event_image);
            eventImageLayout = (RelativeLayout) view.findViewById(R.id.event_image_layout);
            downloadLayout = (RelativeLayout) view.findViewById(R.id.download_layout);
            downloadIndicator = (DownloadIndicator) view.findViewById(R.id.download_indicator);
            downloadImage = (ImageView) view.findViewById(R.id.download_image);
            removeLayout = (LinearLayout) view.findViewById(R.id.remove_layout);
            confirmRemoveLayout = (LinearLayout) view.findViewById(R.id.confirm_remove_layout);
            position = -1;
            // Default kind until getView sets the real one during binding.
            _imageType = "motion";
        }

        public void setEventNameText(String text) {
            eventNameText.setText(text);
        }

        public void setEventTimeText(String text) {
            eventTimeText.setText(text);
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setImageType(String imageType){
            _imageType = imageType;
        }

        /**
         * One listener for item, remove, confirm and download areas; the adapter's onClick tells
         * them apart by view id.
         */
        public void setItemOnClickListener(View.OnClickListener ocl) {
            itemLayout.setOnClickListener(ocl);
            removeLayout.setOnClickListener(ocl);
            confirmRemoveLayout.setOnClickListener(ocl);
            downloadLayout.setOnClickListener(ocl);
        }

        /**
         * Highlighted normal-mode layout: the download control shows only when no local recording
         * exists, including when the event is null, and the active icon variant matches the event
         * kind.
         */
        public void setSelectedLayout(CameraEventsHost event) {
            // Fragment resources cannot be fetched while detached or not added, so these early
            // returns keep the method from reaching getResources().
            if (isDetached()) {
                return;
            }
            if (!isAdded()) {
                return;
            }
            File eventFile = null;
            if (event != null)
                eventFile = Util.getRecordingFile(camera, event.getFilename());
            if ((eventFile != null) && (eventFile.exists())) {
                downloadLayout.setVisibility(View.GONE);
            }
            else {
                downloadLayout.setVisibility(View.VISIBLE);
            }
            removeLayout.setVisibility(View.GONE);
            // Compact (non-tablet) layouts hide the event image in the remove states, so it is
            // shown again here.
            if (compactLayout)
                eventImageLayout.setVisibility(View.VISIBLE);

            itemLayout.setBackgroundColor(getResources().getColor(R.color.camera_event_selected_item));
            if ("manual".equals(_imageType)){
                eventImage.setImageDrawable(getResources().getDrawable(R.drawable.iconbox_manual_event_active));
            }else if("motion".equals(_imageType)){
                eventImage.setImageDrawable(getResources().getDrawable(R.drawable.iconbox_motion));
            }else if("audio".equals(_imageType)){
                eventImage.setImageDrawable(getResources().getDrawable(R.drawable.iconbox_sound_event_active));
            }else{
                eventImage.setImageDrawable(getResources().getDrawable(R.drawable.iconbox_manual_event_active));
            }
        }

        /**
         * Same visibility rules as setSelectedLayout but with the unselected colour and the
         * inactive icon variants; unknown kinds still get the active manual icon.
         */
        public void setNormalLayout(CameraEventsHost event) {
            if (isDetached()) {
                return;
            }
            if (!isAdded()) {
                return;
            }
            File eventFile = null;
            if (event != null)
                eventFile = Util.getRecordingFile(camera, event.getFilename());
            if ((eventFile != null) && (eventFile.exists())) {
                downloadLayout.setVisibility(View.GONE);
            }
            else {
                downloadLayout.setVisibility(View.VISIBLE);
            }
            removeLayout.setVisibility(View.GONE);
            if (compactLayout)
                eventImageLayout.setVisibility(View.VISIBLE);
            itemLayout.setBackgroundColor(getResources().getColor(R.color.camera_event_unselected_item));
            if ("manual".equals(_imageType)){
                eventImage.setImageDrawable(getResources().getDrawable(R.drawable.iconbox_manual_event));
            }else if("motion".equals(_imageType)){
                eventImage.setImageDrawable(getResources().getDrawable(R.drawable.iconbox_motion_grey));
            }else if("audio".equals(_imageType)){
                eventImage.setImageDrawable(getResources().getDrawable(R.drawable.iconbox_sound_event));
            }else{
                eventImage.setImageDrawable(getResources().getDrawable(R.drawable.iconbox_manual_event_active));
            }
        }

        /**
         * Edit-mode state for the selected row: the remove control replaces download and confirm,
         * and compact layouts hide the event image to make room for it.
         */
        public void showSelectedRemoveState() {
            if (isDetached()) {
                return;
            }
            if (!isAdded()) {
                return;
            }
            removeLayout.setVisibility(View.VISIBLE);
            confirmRemoveLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            if (compactLayout)
                eventImageLayout.setVisibility(View.GONE);
            itemLayout.setBackgroundColor(getResources().getColor(R.color.camera_event_selected_item));
            if ("manual".equals(_imageType)){
                eventImage.setImageDrawable(getResources().getDrawable(R.drawable.iconbox_manual_event_active));
            }else if("motion".equals(_imageType)){
                eventImage.setImageDrawable(getResources().getDrawable(R.drawable.iconbox_motion));
            }else if("audio".equals(_imageType)){
                eventImage.setImageDrawable(getResources().getDrawable(R.drawable.iconbox_sound_event_active));
            }else{
                eventImage.setImageDrawable(getResources().getDrawable(R.drawable.iconbox_manual_event_active));
            }
        }

        /**
         * Same visibilities as showSelectedRemoveState, with the unselected colour and inactive
         * icons.
         */
        public void showUnselectedRemoveState() {
            if (isDetached()) {
                return;
            }
            if (!isAdded()) {
                return;
            }
            removeLayout.setVisibility(View.VISIBLE);
            confirmRemoveLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            if (compactLayout)
                eventImageLayout.setVisibility(View.GONE);
            itemLayout.setBackgroundColor(getResources().getColor(R.color.camera_event_unselected_item));
            if ("manual".equals(_imageType)){
                eventImage.setImageDrawable(getResources().getDrawable(R.drawable.iconbox_manual_event));
            }else if("motion".equals(_imageType)){
                eventImage.setImageDrawable(getResources().getDrawable(R.drawable.iconbox_motion_grey));
            }else if("audio".equals(_imageType)){
                eventImage.setImageDrawable(getResources().getDrawable(R.drawable.iconbox_sound_event));
            }else{
                eventImage.setImageDrawable(getResources().getDrawable(R.drawable.iconbox_manual_event_active));
            }
        }

        /**
         * Only swaps the remove control for the confirm control; colour and icon stay as the
         * previous state set them.
         */
        public void showConfirmRemoveState() {
            if (isDetached()) {
                return;
            }
            if (!isAdded()) {
                return;
            }
            removeLayout.setVisibility(View.GONE);
            confirmRemoveLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The progress dialog is dismissed by DeleteEventTask.onPostExecute on success and on failure
     * alike.
     */
    private void deleteSelectedEvent() {
        showProgressDialog(true);
        CameraEventsHost event = getSelectedEvent();
        if (event != null) {
            DeleteEventTask task = new DeleteEventTask(camera, event);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Called from onCreate; the dialog is cancelable and is dismissed in
     * LoadEventsTask.onPostExecute.
     */
    private void loadEventHistory() {
        showProgressDialog(true);
        LoadEventsTask task = new LoadEventsTask(camera);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches the event list off the main thread, then builds and attaches a new adapter on the
     * main thread.
     */
    private class LoadEventsTask extends AsyncTask<Void, Void, Void> {
        private IPCameraObject camera;
        private List<CameraEventsHost> events = null;

        LoadEventsTask(IPCameraObject cam) {
            super();
            camera = cam;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A null list means the fetch failed; an empty list still produces an empty adapter.
            events = IPCameraConnectionClient.getCameraEvents(camera);
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            if (events != null) {
                // Each successful load replaces any adapter retained from an earlier instance.
                eventAdapter = new SahEventsHistoryAdapter(activity, R.layout.sah_camera_event_host_item, events, getListStickyHeaderPlugin(), eventListView);
                eventListView.setAdapter(eventAdapter);
                eventAdapter.enableFirstItemSelection();
            }
            else {
                // The error dialog needs the fragment manager of an attached fragment, so it is
                // skipped when detached.
                if (isDetached() || !isAdded()) {
                    // do nothing
                }
                else {
                    SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, 0, LOG_TAG, null, R.string.error, R.string.connection_error, R.string.ok, 0, 0).show(activity.getSupportFragmentManager(), "load_failed");
                }
            }
            // Runs on both branches, so the loading dialog never outlives the task's result.
            dismissProgressDialog();
        }
    }

    /**
     * The progress dialog is dismissed before the attachment checks, so it goes away even when no
     * completion dialog can be shown.
     */
    private void showDownloadCompleteDialog() {
        dismissProgressDialog();
        if (isDetached()) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, 0, LOG_TAG, null, R.string.clip_download, R.string.clip_download_complete, R.string.ok, 0, 0).show(activity.getSupportFragmentManager(), "download_ok");
    }

    /**
     * Success is only the exact string "OK"; a null result is turned into an empty string so the
     * comparison cannot throw.
     */
    private class DeleteEventTask extends AsyncTask<Void, Void, String> {
        private IPCameraObject camera;
        private CameraEventsHost event;

        DeleteEventTask(IPCameraObject cam, CameraEventsHost evt) {
            super();
            camera = cam;
            event = evt;
        }

        @Override
        protected String doInBackground(Void... voids) {
            return IPCameraConnectionClient.getCameraEventData(camera, event);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                result = "";
            }
            if (result.equals("OK")) {
                // On success the selected row is removed from the list and the selection cleared.
                onDeleteSucceeded();
            }
            else {
                if (isDetached() || !isAdded()) {
                    // do nothing
                }
                else {
                    SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, 0, LOG_TAG, null, R.string.error, R.string.connection_error, R.string.ok, 0, 0).show(activity.getSupportFragmentManager(), "delete_failed");
                }
            }
            dismissProgressDialog();
        }
    }

    /**
     * Downloads one event's recording; in foreground mode it mirrors progress on the captured row
     * holder, in background mode it leaves the row untouched.
     */
    private class DownloadEventTask extends AsyncTask<Void, Float, String> {
        private IPCameraObject camera;
        private boolean background;
        private CameraEventsHost event;
        private CameraEventViewHolder holder;

        DownloadEventTask(IPCameraObject cam, boolean back, CameraEventsHost evt, CameraEventViewHolder hold) {
            super();
            camera = cam;
            background = back;
            event = evt;
            holder = hold;
        }

        @Override
        protected void onPreExecute() {
            // Foreground downloads swap the download icon for the progress indicator before the
            // work starts.
            if( !background ) {
                holder.downloadImage.setVisibility(View.GONE);
                holder.downloadIndicator.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The progress callback runs on the download thread, so publishProgress hands the
            // value to onProgressUpdate on the main thread.
            return IPCameraConnectionClient.downloadCameraFile(camera, background, event, new ConnectionClientDLink.OnFileDownloadProgressListener() {
                @Override
                public void onProgress(float progress) {
                    if( !background ) {
                        publishProgress(progress);
                    }
                }
            });
        }

        @Override
        protected void onProgressUpdate(Float... progress) {
            if( !background ) {
                // Each publish carries one value, so only the first element is read.
                holder.downloadIndicator.animateProgress(progress[0]);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                result = "";
            }
            // When the fragment is gone no UI is touched; any progress dialog still showing is
            // left to onPause, which dismisses it.
            if (!isAdded() || isDetached()) {
                return;
            }
            if (result.equals("OK")) {
                // downloadMode is a fragment field set by the latest downloadEvent call: true when
                // the download came from selecting a row, false when it came from the download
                // control.
                if (downloadMode)
                    startConversion(getActivity());
                else
                    showDownloadCompleteDialog();
                // After a foreground success both icon and indicator are hidden, matching the row
                // layouts, which hide the download control once the file exists.
                if (!background) {
                    holder.downloadImage.setVisibility(View.GONE);
                    holder.downloadIndicator.setVisibility(View.GONE);
                }
            }
            else {
                // On failure the dialog is dropped and, for foreground downloads, the download
                // icon is restored so the user can try again.
                dismissProgressDialog();
                if (isDetached() || !isAdded()) {
                    // do nothing
                }
                else {
                    SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, 0, LOG_TAG, null, R.string.error, R.string.clip_download_error, R.string.ok, 0, 0).show(activity.getSupportFragmentManager(), "download_failed");
                    if (!background) {
                        holder.downloadImage.setVisibility(View.VISIBLE);
                        holder.downloadIndicator.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * True between choosing edit in the menu and leaving edit mode; rows render remove controls
     * while it is set.
     */
    private boolean editMode = false;
    /**
     * True on non-tablets; recomputed in onCreateView from the isTablet resource.
     */
    private boolean compactLayout = true;
    /**
     * True from the moment a remove confirmation is shown until the delete succeeds or edit mode
     * is entered or left again.
     */
    private boolean removeMode = false;
    /**
     * Holder of the selected row; since holders are recycled, the event is always looked up
     * through the holder's current position at the time of use.
     */
    private CameraEventViewHolder selectedHolder = null;
    /**
     * Compared against each row's position in getView; 0 also stands for no selection after
     * clearSelection.
     */
    private int selectedPosition = 0;
    /**
     * Non-null while this fragment has a progress dialog showing, which stops showProgressDialog
     * from opening a second one.
     */
    private SahFragmentProgressDialogSwipe progressDialog = null;
    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Steps back from the confirm state to the plain remove state of the selected row and clears
     * its removing flag.
     */
    public void enterEditModeForSelected() {
        editMode = true;
        removeMode = false;
        if (selectedHolder != null) {
            selectedHolder.showSelectedRemoveState();
            CameraEventsHost tag = eventAdapter.getEvent(selectedHolder.getPosition());
            tag.setRemoving(false);
        }
    }

    /**
     * Pauses playback, redraws all rows in their edit states and refreshes the action bar, whose
     * menu then becomes done/cancel through getMenuResId.
     */
    public void enterEditMode() {
        videoPlayer.pause();
        editMode = true;
        removeMode = false;
        eventAdapter.notifyDataSetChanged();
        requestActionBarMenuType();
        requestActionBarMenuResId();
    }

    /**
     * The selected holder and its removing flag are reset first; notifyDataSetChanged then rebinds
     * every row in its normal layout because editMode is already false.
     */
    public void exitEditMode() {
        editMode = false;
        removeMode = false;
        if (selectedHolder != null) {
            selectedHolder.showSelectedRemoveState();
            CameraEventsHost tag = eventAdapter.getEvent(selectedHolder.getPosition());
            tag.setRemoving(false);
        }
        eventAdapter.notifyDataSetChanged();
        requestActionBarMenuType();
        requestActionBarMenuResId();
    }

    public boolean isRemoveMode() {
        return removeMode;
    }

    public void setRemoveMode( boolean removeMode ) { this.removeMode = removeMode; }

    /**
     * Removes the selected event, then clears the selection; clearSelection copes with a holder
     * position that is now past the end of the list.
     */
    private void onDeleteSucceeded() {
        if (selectedHolder != null) {
            CameraEventsHost tag = eventAdapter.getEvent(selectedHolder.getPosition());
            eventAdapter.remove(tag);
        }
        clearSelection();
        eventAdapter.notifyDataSetChanged();
        requestActionBarMenuType();
        requestActionBarMenuResId();
        removeMode = false;
    }

    /**
     * Returns null when there is no adapter or no selection; otherwise the event at the selected
     * holder's current position.
     */
    private CameraEventsHost getSelectedEvent() {
        if (eventAdapter == null || selectedHolder == null) {
            return null;
        }
        return eventAdapter.getEvent(selectedHolder.getPosition());
    }

    /**
     * Records the holder and its position as the selection and restyles it; a holder whose
     * position is past the end of the list gets the normal layout with no event.
     */
    public void setSelected(CameraEventViewHolder holder) {
        if (holder != null) {
            selectedHolder = holder;
            selectedPosition = holder.getPosition();
            if (isEditMode()) {
                selectedHolder.showSelectedRemoveState();
            }
            else {
                if (selectedHolder.getPosition() < eventAdapter.getCount()) {
                    CameraEventsHost event = eventAdapter.getEvent(selectedHolder.getPosition());
                    selectedHolder.setSelectedLayout( event );
                }
                else {
                    selectedHolder.setNormalLayout(null);
                }
            }
        }
    }

    /**
     * The removing flag makes getView render the confirm state again if the row is rebound;
     * removeMode is set even when nothing is selected.
     */
    public void showRemoveConfirm() {
        if ((selectedHolder != null) && (eventAdapter != null)) {
            selectedHolder.showConfirmRemoveState();
            CameraEventsHost event = eventAdapter.getEvent(selectedHolder.getPosition());
            event.setRemoving(true);
        }
        setRemoveMode( true );
    }

    /**
     * Restores the old selected row's look for the current mode, then forgets it; a holder
     * position beyond the list end is not used to read an event.
     */
    public void clearSelection() {
        if ((selectedHolder != null) && (eventAdapter != null)) {
            if (isEditMode()) {
                if (selectedHolder.getPosition() < eventAdapter.getCount()) {
                    CameraEventsHost event = eventAdapter.getEvent( selectedHolder.getPosition() );
                    event.setRemoving( false );
                }
                selectedHolder.showUnselectedRemoveState();
            }
            else {
                // Example: with three events and position 2 just deleted, the count is 2, so 2 < 2
                // fails and setNormalLayout(null) is used instead of reading an event.
                if (selectedHolder.getPosition() < eventAdapter.getCount()) {
                    CameraEventsHost event = eventAdapter.getEvent( selectedHolder.getPosition() );
                    selectedHolder.setNormalLayout( event );
                }
                else {
                    selectedHolder.setNormalLayout(null);
                }
            }
        }
        selectedHolder = null;
        // Because the position falls back to 0, getView afterwards treats row 0 as the selected
        // position; this is also what lets the first-item auto-selection fire.
        selectedPosition = 0;
    }

    public int getSelectedPosition() { return selectedPosition; }

    public CameraEventViewHolder getSelectedHolder() { return selectedHolder; }

    /**
     * Order matters: the activity from onAttach is needed for the database adapter, the camera
     * must be loaded before loadEventHistory uses it, and the listener must exist before
     * disableOrientationListener touches it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle extras = getArguments();
        localBroadcastManager = CordlessApplication.getInstance().getLocalBroadcastManager();
        // The fragment must be created with arguments holding this key; getArguments() is
        // dereferenced without a check.
        cameraMacAddress = extras.getString("eu.jalvirix.cordless.ARG_CAMERA_MACADDRESS");
        dbAdapter = SahDBAdapter.getInstance(activity);
        camera = loadCameraObject();
        loadEventHistory();
        orientationListener = new OrientationEventListener(activity, SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged( int orientation ) {
                if( !orientationListenerPaused ) {
                    SahLog.debug(LOG_TAG, "MANAGING");
                    // Only near-portrait (about 0 degrees) and near-landscape (about 270 degrees)
                    // readings are pushed; other angles are ignored.
                    if (Util.isNear0Degrees(orientation))
                        orientationBuffer.push(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    if(Util.isNear270Degrees(orientation))
                        orientationBuffer.push(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                    // once the device has been rotated back and forth, give the orientation back to the user
                    if(orientationBuffer.isAlternatingPattern()){
                        // The listener is stopped and the buffer emptied before the
                        // non-full-screen orientation is reapplied, so the next full-screen toggle
                        // starts from a clean buffer.
                        disableOrientationListener();
                        orientationBuffer.reset();
                        applyOrientationState( isPhoneLayout(), false, hasHorizontalFlipper(), isAutoRotationEnabled() );
                        SahLog.debug(LOG_TAG, "User mode set and sensor disabled");
                    }
                }
            }
        };
        // The sensor listener stays off until a phone-layout full-screen toggle enables it; this
        // call also leaves autoRotationEnabled true.
        disableOrientationListener();
        clearSelection();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Which layout resource is picked decides, through bindViews, whether the flipper and
        // which player and list views exist.
        View view = inflater.inflate(R.layout.sah_camera_event_history_layout, container, false);

        bindViews(view);

        compactLayout = !getResources().getBoolean(R.bool.isTablet);
        editMode = false;
        removeMode = false;
        // Equivalent to not (phone layout with flipper): tablets and flipper layouts on tablets
        // reuse the adapter the application kept in onSaveInstanceState.
        if( !hasHorizontalFlipper() || (hasHorizontalFlipper()&&!isPhoneLayout()) ) {
            eventAdapter = CordlessApplication.getInstance().getRetainedCameraEventHistoryListViewAdapter();
            eventListView.setAdapter(eventAdapter);
        }

        // Keys match the ones written in onSaveInstanceState, so player, rotation, buffer,
        // download mode and tablet full-screen flags all come back after recreation.
        if (savedInstanceState != null) {
            videoPlayer.restoreState(savedInstanceState.getBundle("vodafone-player"));
            autoRotationEnabled = savedInstanceState.getBoolean("auto-rotation-is-not-disabled-temporary");
            orientationBuffer.restoreState(savedInstanceState.getIntArray("orientation-buffer"));
            downloadMode = savedInstanceState.getBoolean("video-download-mode");
            fullScreenTabletMode = savedInstanceState.getBoolean("shouldToggleFullScreenTabletMode");
            SahLog.debug(LOG_TAG, "temprary disabled autorotation: " + autoRotationEnabled);
        }

        return view;
    }

    /**
     * While the sensor listener drives rotation, autoRotationEnabled is false, which stops
     * applyOrientationState from handing rotation back to the user.
     */
    private void enableOrientationListener() {
        orientationListenerPaused = false;
        autoRotationEnabled = false;
        orientationListener.enable();
    }

    /**
     * Inverse of enableOrientationListener; onPause only disables the listener and leaves
     * orientationListenerPaused alone so onResume can restart it.
     */
    private void disableOrientationListener() {
        orientationListenerPaused = true;
        autoRotationEnabled = true;
        orientationListener.disable();
    }

    /**
     * Returns null when there is no database adapter or no cursor; the cursor is closed right
     * after the camera object is built from it.
     */
    private IPCameraObject loadCameraObject() {
        IPCameraObject inputCamera = null;
        if (dbAdapter != null) {
            Cursor dbCursor = dbAdapter.queryCameraByMac(cameraMacAddress);
            if (dbCursor != null) {
                inputCamera = new IPCameraObject(dbCursor);
                dbCursor.close();
            }
        }

        return inputCamera;
    }

    /**
     * A null argument plays the converted preview file of the selected event, as the conversion
     * receiver requests; otherwise the event's own recording file is played.
     */
    private void playEventVideo( CameraEventsHost eventIn ) {
        File file = null;
        String formittedTriggerTime = null;
        String filename = null;
        CameraEventsHost event=null;
        if(eventIn==null){
            filename = "preview.mp4";
            event = getSelectedEvent();
        }else{
            event=eventIn;
            filename = event.getFilename();
        }

        showProgressDialog(true);
        if (event != null) {
            formittedTriggerTime = DateTimeUtils.formatTime(event.getTriggerTime()).toString();
            file = Util.getRecordingFile(camera, filename);
            // The progress dialog is dismissed only once the player reports its thumbnail, posted
            // through the player's queue.
            videoPlayer.loadVideo(new VodafoneVideoPlayer.VideoLoadingListener() {
                @Override
                public void onThumbnailLoaded() {
                    videoPlayer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    }, 0);
                }
            }, Uri.fromFile(file), formittedTriggerTime, true);
        }
    }

    /**
     * Changes the existing layout params in place; bindViews calls it before the first layout
     * pass.
     */
    public void updatePlayerHeight() {
        videoPlayer.getLayoutParams().height = computePlayerHeight();
    }

    /**
     * Height of a 16:9 player across the screen width minus the left container's width plus one
     * pixel when that container is shown on a tablet with the flipper. Example: screen 1280 wide,
     * container 399 wide gives (1280 - 400) * 9 / 16 = 495.
     */
    private int computePlayerHeight() {
        View v = activity.findViewById(R.id.landscape_leftContainer);
        int playerHeight = 0;
        int fragmentWidth = 0;
        if( !isPhoneLayout() && hasHorizontalFlipper() && v.getVisibility() == View.VISIBLE ) {
            fragmentWidth = v.getLayoutParams().width + 1;
        }
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        // 16:9 player, never taller than the available width
        playerHeight = ((screenWidth - fragmentWidth) * 9) / 16;
        if (playerHeight > (screenWidth - fragmentWidth)) {
            playerHeight = screenWidth - fragmentWidth;
        }
        return playerHeight;
    }

    private boolean isPhoneLayout() {
        return !activity.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Reads the system auto-rotate setting; a missing setting counts as 0, so as off.
     */
    private boolean isAutoRotationEnabled() {
        return Settings.System.getInt( activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0 ) == 1;
    }

    /**
     * On phones, entering full screen starts the sensor listener and locks orientation; otherwise
     * rotation returns to the user only when system auto-rotate is on and the listener is not
     * driving it. Tablets enter full screen through setFullScreenLandscape, reading the layout
     * through the methods rather than the parameters.
     */
    private void applyOrientationState( boolean isPhoneLayout, boolean shouldToggleFullScreenTabletMode, boolean hasHorizontalFlipper, boolean isAutoRotationEnabled ) {
        if( isPhoneLayout ) {
            if( shouldToggleFullScreenTabletMode ) {
                enableOrientationListener();
                setScreenOrientation( hasHorizontalFlipper );
            }
            else {
                if( isAutoRotationEnabled && autoRotationEnabled ) {
                    Util.setOrientationLock( activity, ActivityInfo.SCREEN_ORIENTATION_USER );
                }
            }
        }
        else {
            if( shouldToggleFullScreenTabletMode ) {
                // Passes true only on a tablet with the flipper whose left container is hidden;
                // that case shows the container again.
                setFullScreenLandscape( ( !isPhoneLayout() && hasHorizontalFlipper() && activity.findViewById(R.id.landscape_leftContainer).getVisibility() == View.GONE ) );
            }
            else {
                if( isAutoRotationEnabled && autoRotationEnabled ) {
                    Util.setOrientationLock( activity, ActivityInfo.SCREEN_ORIENTATION_USER );
                }
            }
        }
    }

    /**
     * layoutMode is set in bindViews from whether the inflated layout contains the flipper.
     */
    private boolean hasHorizontalFlipper() { return layoutMode == LAYOUT_PHONE_HORIZONTAL_FLIPPER; }

    /**
     * true shows the left container, resizes the player and unlocks rotation; false hides the
     * container and locks the current orientation when there is a flipper, or forces landscape
     * otherwise.
     */
    private void setFullScreenLandscape(boolean fullScreenLandscape) {
        SahLog.debug(LOG_TAG, "FULLSCREENLAND toggle fullscreen Landscape");
        if (fullScreenLandscape) {
            SahLog.debug(LOG_TAG, "FULLSCREENLAND full screen landscape mode + width " + videoPlayer.getMeasuredWidth()
                    + " - " + videoPlayer.getMeasuredHeight());
            activity.findViewById(R.id.landscape_leftContainer).setVisibility(View.VISIBLE);
            updatePlayerLayout();
            Util.setOrientationLock( activity, ActivityInfo.SCREEN_ORIENTATION_USER );
        } else {
            if( hasHorizontalFlipper() ) {
                SahLog.debug(LOG_TAG, "FULLSCREENLAND landscape + width " + videoPlayer.getMeasuredWidth()
                        + " - " + videoPlayer.getMeasuredHeight());
                activity.findViewById(R.id.landscape_leftContainer).setVisibility(View.GONE);
                updatePlayerLayout();
                // Any orientation other than landscape is locked as portrait.
                Util.setOrientationLock( activity, activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
            } else {
                // A tablet without a flipper only forces landscape and records
                // fullScreenTabletMode. The next onResume() call then leaves this mode through
                // exitFullScreenLandscape.
                fullScreenTabletMode = true;
                Util.setOrientationLock(activity, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                SahLog.debug( LOG_TAG, "FULLSCREENLAND portrait + orientation " + activity.getResources().getConfiguration().orientation );
            }
        }
    }

    /**
     * Undoes the forced landscape of a tablet without a flipper: clears the flag, hides the left
     * container and recomputes the player height.
     */
    private void exitFullScreenLandscape() {
        fullScreenTabletMode = false;
        activity.findViewById(R.id.landscape_leftContainer).setVisibility(View.GONE);
        updatePlayerLayout();
    }

    /**
     * Replaces the player's params with a new object holding only match-parent width and the
     * computed height.
     */
    private void updatePlayerLayout() {
        int playerHeight = computePlayerHeight();
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                playerHeight);
        videoPlayer.setLayoutParams(rlp);
    }

    /**
     * A phone with the flipper locks to portrait for full screen; without it, full screen locks to
     * landscape.
     */
    private void setScreenOrientation(boolean adaptToHorizontal ) {
        if( adaptToHorizontal ) {
            Util.setOrientationLock( activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        }
        else {
            Util.setOrientationLock( activity, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
        }
    }

    private ViewFlipper horizontalViewFlipper;
    private static final int LAYOUT_PHONE_HORIZONTAL_FLIPPER = 0;
    private static final int LAYOUT_TABLET = 1;
    /**
     * Assigned in bindViews and read only through hasHorizontalFlipper.
     */
    private int layoutMode;

    /**
     * Looks the flipper up once and chooses the layout mode from its presence; in the phone
     * flipper case eventListView is not touched by this method.
     */
    private void bindViews( View view ) {
        horizontalViewFlipper = (ViewFlipper) view.findViewById(R.id.horizontal_view_flipper);
        if( view.findViewById(R.id.horizontal_view_flipper) == null ) {
            eventListView = (ListView) view.findViewById(R.id.event_history_list);
            layoutMode = LAYOUT_TABLET;
            requestActionBarHide();
        }
        else {
            layoutMode = LAYOUT_PHONE_HORIZONTAL_FLIPPER;
            requestActionBarRefresh();
            if( !isPhoneLayout() ) {
                // Tablets with the flipper show the second child, which holds the event list.
                horizontalViewFlipper.setDisplayedChild(1);
                eventListView = (ListView) view.findViewById(R.id.event_history_list);
            }
        }
        // Tablets with the flipper use the horizontal player view; every other layout uses the
        // standard one.
        if( !isPhoneLayout() && hasHorizontalFlipper() ) {
            videoPlayer = (VodafoneVideoPlayer) view.findViewById(R.id.event_history_video_player_horizontal);
        }
        else {
            videoPlayer = (VodafoneVideoPlayer) view.findViewById(R.id.event_history_video_player);
        }

        // Needs both videoPlayer and the attached activity, since computePlayerHeight reads the
        // activity's window size.
        updatePlayerHeight();

        videoPlayer.setToggleFullScreenListener( createToggleFullScreenListener() );
    }

    private VodafoneVideoPlayer videoPlayer = null;
    private boolean downloadMode = false;

    /**
     * Stores the mode in the shared downloadMode field that DownloadEventTask.onPostExecute reads,
     * then starts the task for the selected event.
     */
    private void downloadEvent(boolean _downloadMode, boolean background, CameraEventViewHolder holder ) {
        showProgressDialog(true);

        downloadMode = _downloadMode;
        // Foreground downloads hide the icon here already; the task's onPreExecute then shows the
        // progress indicator.
        if( !background )
            holder.downloadImage.setVisibility( View.GONE );
        CameraEventsHost event = getSelectedEvent();
        if (event != null) {
            DownloadEventTask task = new DownloadEventTask(camera, background, event, holder);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Matches either of the service's first two output extensions anywhere in the path, not only
     * at its end.
     */
    private boolean isVideoFile(String filePath)
    {
        return (filePath.contains(FFmpegConversionService.outputExtensions[0]) || filePath.contains(FFmpegConversionService.outputExtensions[1]));
    }

    /**
     * Obtained from the application in onCreate and used for the conversion receiver in onResume
     * and onPause.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Registered in onResume() and unregistered in onPause(), so broadcasts are handled only in between. A
     * false result only drops the progress dialog. A thumbnail is shown with the selected event's
     * time.
     */
    private BroadcastReceiver conversionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            // A true result plays the selected event's converted preview; a false result only
            // drops the dialog.
            if(b.containsKey("result")){
                boolean result = b.getBoolean("result");
                if(result){
                    playEventVideo(null);
                }else{
                    dismissProgressDialog();
                }
            }

            if(b.containsKey("conversion-toast")){

            }

            // The thumbnail arrives as a parcelable bitmap and is shown only when an event is
            // still selected.
            if(b.containsKey("video-thumbnail")){
                CameraEventsHost host = getSelectedEvent();
                if (host != null) {
                    videoPlayer.setPreloadedVideoThumbnail(
                            (Bitmap) b.getParcelable("video-thumbnail"),
                            DateTimeUtils.formatTime(host.getTriggerTime()).toString());
                }
            }
        }
    };

    /**
     * For cameras of the type checked first no conversion service is started and a successful
     * result is reported straight away; other cameras start the service with the selected file
     * name behind a non-cancelable dialog.
     */
    private void startConversion(Context context) {
        if(camera.getCameraType()==IPCameraObject.CameraType.DLINK) {
            FFmpegConversionService.notifyConversionResult(true, getActivity());
        }else {
            showProgressDialog(false);
            Intent convIntent = new Intent(context, FFmpegConversionService.class);
            CameraEventsHost host = getSelectedEvent();
            if (host != null) {
                convIntent.putExtra("fileName", host.getFilename());
                context.startService(convIntent);
            }
        }
    }

    /**
     * Set when a tablet without a flipper is forced into landscape; saved with the instance state
     * and cleared by the next onResume through exitFullScreenLandscape.
     */
    private boolean fullScreenTabletMode = false;
    /**
     * True while rotation may be handed back to the user, false while the sensor listener drives
     * it; saved and restored with the instance state.
     */
    private boolean autoRotationEnabled = true;
    private boolean orientationListenerPaused = false;
    private OrientationEventListener orientationListener;

    /**
     * Odd click counts enter full screen and even counts leave it. Example: first click makes the
     * count 1 and applies the full-screen state; the second makes it 2, stops the sensor listener
     * and reapplies the normal state.
     */
    private VodafoneVideoPlayer.ToggleFullScreenListener createToggleFullScreenListener() {
        return
            new VodafoneVideoPlayer.ToggleFullScreenListener() {

                @Override
                public void onClick() {
                    // every second click leaves full screen mode
                    orientationBuffer.incrementClickCount();
                    if(orientationBuffer.isClickCountEven()){
                        disableOrientationListener();
                        applyOrientationState(isPhoneLayout(), false, hasHorizontalFlipper(), isAutoRotationEnabled());
                    }else{
                        applyOrientationState(isPhoneLayout(), true, hasHorizontalFlipper(), isAutoRotationEnabled());
                    }
                }
            };
    }

    /**
     * Holds pushed orientations and the toggle click count; it is saved and restored as an int
     * array.
     */
    private Util.OrientationStateBuffer orientationBuffer = new Util.OrientationStateBuffer();

    /**
     * The activity must be a FragmentActivity; updateDrawerLockMode further casts it to the main
     * swipe activity.
     */
    @Override
    public void onAttach(Activity activity) {
        this.activity = (FragmentActivity)activity;
        super.onAttach(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Parks the adapter in the application so the recreated view can show the list again in
        // onCreateView.
        CordlessApplication.getInstance().setRetainedCameraEventHistoryAdapter(eventAdapter);
        outState.putBundle("vodafone-player", videoPlayer.saveState());
        outState.putBoolean("auto-rotation-is-not-disabled-temporary", autoRotationEnabled);
        outState.putIntArray("orientation-buffer", orientationBuffer.saveState());
        outState.putBoolean("video-download-mode", downloadMode);
        outState.putBoolean("shouldToggleFullScreenTabletMode", fullScreenTabletMode);
        super.onSaveInstanceState(outState);
    }

    /**
     * Refreshes the drawer lock, registers the conversion receiver, restarts the sensor listener
     * if it was running, then either leaves tablet full screen or reapplies the normal orientation
     * rules.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateDrawerLockMode();

        localBroadcastManager.registerReceiver(conversionReceiver, new IntentFilter(FFmpegConversionService.class.getName()));

        if( !orientationListenerPaused ) {
            orientationListener.enable();
        }

        if( fullScreenTabletMode ) {
            exitFullScreenLandscape();
        }
        else {
            applyOrientationState( isPhoneLayout(), false, hasHorizontalFlipper(), isAutoRotationEnabled() );
        }
    }

    /**
     * Unregisters the receiver in step with onResume() and drops any progress dialog left showing.
     */
    @Override
    public void onPause() {

        localBroadcastManager.unregisterReceiver(conversionReceiver);

        // Only the listener is stopped; orientationListenerPaused is unchanged, so onResume knows
        // whether to enable it again.
        orientationListener.disable();

        dismissProgressDialog();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Portrait unlocks the drawer; any other orientation closes it and locks it closed.
     */
    public void updateDrawerLockMode() {
        if (activity != null) {
            DrawerLayout drawerLayout = ((SahMainActSwipe) activity).getmDrawerLayout();
            if (drawerLayout != null) {
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                } else {
                    drawerLayout.closeDrawers();
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            }
        }
    }

    /**
     * Opens at most one progress dialog; the tag "camera dialog" is what dismissProgressDialog
     * searches for.
     */
    private void showProgressDialog( boolean cancelable ) {
        SahLog.debug(LOG_TAG, "--------------- showProgressDialog");
        if( progressDialog == null ) {
            progressDialog = SahFragmentProgressDialogSwipe.newInstanceWithCancelable(cancelable);
            progressDialog.setOnCancelListener( null );
            progressDialog.show(activity.getSupportFragmentManager(), "camera dialog");
        }
    }

    public void dismissProgressDialog() {
        SahLog.debug(LOG_TAG, "--------------- dismissDialog");
        // Looking the dialog up by tag also finds one the fragment manager restored after
        // recreation, which the field would not reference.
        DialogFragment fragment = (DialogFragment)activity.getSupportFragmentManager().findFragmentByTag("camera dialog");
        if (fragment != null) {
            fragment.dismiss();
        }
        progressDialog = null;
    }

    @Override
    public String getTitle() {
        return getString(R.string.homecamera_section_event_history_label);
    }

    /**
     * 2 in edit mode, 1 otherwise; the host reads it after requestActionBarMenuType.
     */
    @Override
    public int getActionBarMenuBtnType() {
        return isEditMode() ? 2 : 1;
    }

    @Override
    public int getMenuResId() {
        // return right R.menu resource (depending on edit mode)
        return !isEditMode() ?
                R.menu.simple_edit_menu : R.menu.simple_done_cancel_menu;
    }

    /**
     * Has side effects: in edit mode it leaves edit mode and returns true; otherwise it drops the
     * retained adapter and returns false.
     */
    @Override
    public boolean isActionButtonEnabled() {
        if( editMode ) {
            exitEditMode();
            return true;
        }
        else {
            CordlessApplication.getInstance().clearRetainedCameraEventHistoryAdapter();
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the edit item reports the event as handled; done and cancel both leave edit mode
        // and return false.
        if (id == R.id.menu_item_edit) {
            enterEditMode();
            return true;
        } else if (id == R.id.menu_item_done) {
            exitEditMode();
            return false;
        } else if (id == R.id.menu_item_cancel) {
            exitEditMode();
        }
        return false;
    }

    /**
     * In edit mode a pending confirmation steps back to the remove state, else edit mode ends;
     * outside edit mode the retained adapter is dropped and the base class decides.
     */
    @Override
    public boolean canHandleActionButton() {
        if (editMode) {
            if (isRemoveMode()) {
                enterEditModeForSelected();
            }
            else
                exitEditMode();
            return false;
        } else {
            CordlessApplication.getInstance().clearRetainedCameraEventHistoryAdapter();
            return super.canHandleActionButton();
        }
    }
}
