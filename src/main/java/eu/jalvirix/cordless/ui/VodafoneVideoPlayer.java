package eu.jalvirix.cordless.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.utils.SahLog;

import java.util.concurrent.TimeUnit;

/**
 * Compound video player view that wraps a VideoView with a thumbnail, a caption time label and
 * overlay controls (play/pause, elapsed and total time, seek bar, full-screen toggle). An integer
 * playerState (1 to 6, see the field comment) records where playback is, and setUIStatus maps a
 * state number, plus the UI-only 7, to a full set of control visibilities. play, pause, stop and
 * seeking keep playbackPosition in milliseconds and report to the status listener, while a Handler
 * runnable polls the video every 100 ms to move the seek bar. saveState and restoreState carry
 * state through a Bundle. For a saved video, the restore completes only when the VideoView reports
 * it is prepared and handleStateChange runs.
 */
public class VodafoneVideoPlayer extends RelativeLayout {
    private static final String TAG = VodafoneVideoPlayer.class.getSimpleName();
    private ImageView fullScreenToggle;
    private ImageButton playPauseButton;
    private TextView elapsedTimeView;
    private TextView totalTimeView;
    private TextView captureTimeLabel;
    private ImageView capturedTimeImage;
    private SeekBar seekBar;

    private AnimatorSet statusAnimator = null;
    /**
     * Built once on first use and reused; fades the four playback controls together.
     */
    private AnimatorSet controlsAnimator;

    private Uri videoUri;

    /**
     * Resume position in milliseconds. Polling, seeking and pause update it, and stop, load and
     * reset set it back to 0. play seeks to it when the video is elsewhere.
     */
    private int playbackPosition = 0;

    private ToggleFullScreenListener fullScreenListener;
    // 1 uninitialized, 2 loaded, 3 preloaded thumbnail, 4 playing, 5 paused, 6 stopped,
    // 7 playing without changing the stored state (UI only)
    private int playerState;

    private VideoView videoView;
    private ImageView thumbnailView;
    /**
     * True from restoreState until handleStateChange runs. While it is set, seek bar changes do
     * not overwrite playbackPosition, and onPrepared finishes the restore.
     */
    private boolean restoringState = false;
    private Bitmap preloadedThumbnail = null;
    private VodafoneVideoPlayerStatusListener statusListener;
    /**
     * Created on the thread that builds the view, so the progress runnable posts back to that
     * thread and may touch the views.
     */
    private Handler handler = new Handler();
    /**
     * The polling runnable reschedules itself only while this is true, so clearing it ends the
     * loop at the next tick.
     */
    private boolean progressTracking = true;
    private RelativeLayout controlsUnderlay;
    /**
     * When false, playing leaves the controls on screen instead of fading them after the delay.
     */
    private boolean autoHideControls = true;

    public VodafoneVideoPlayer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // attachToRoot is true, so this RelativeLayout is the parent of every inflated control
        // looked up below.
        LayoutInflater.from(context).inflate(R.layout.custom_video_player, this, true);
        videoView = (VideoView) findViewById(R.id.player_video_view);
        thumbnailView = (ImageView) findViewById(R.id.player_thumbnail);
        controlsUnderlay = (RelativeLayout) findViewById(R.id.player_controls_underlay);
        fullScreenToggle = (ImageView) findViewById(R.id.player_toggle_fullscreen);
        playPauseButton = (ImageButton) findViewById(R.id.player_play_pause_button);
        elapsedTimeView = (TextView) findViewById(R.id.player_elapsed_time);
        totalTimeView = (TextView) findViewById(R.id.player_total_time);
        captureTimeLabel = (TextView) findViewById(R.id.player_captured_time_label);
        capturedTimeImage = (ImageView) findViewById(R.id.player_captured_time_image);
        seekBar = (SeekBar) findViewById(R.id.player_seekbar);

        playPauseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaIn) {
                // Reaching the end is handled like a user stop: rewind to 0, black background,
                // play button shown.
                VodafoneVideoPlayer.this.stop();
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaIn) {
                mediaIn.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

                    @Override
                    public void onSeekComplete(MediaPlayer arg0) {
                        SahLog.debug(TAG, "SEEKED >> vv " + videoView.getCurrentPosition() + " cp " + playbackPosition
                                + " sb " + seekBar.getProgress());
                    }
                });
                setTotalTimeOnView(videoView.getDuration());
                SahLog.debug(TAG, "OnPreparedListener finished " + videoView.getDuration() + " " + playbackPosition);
                // Only the restore path needs work here. A saved paused state (5) is started and
                // immediately paused, any other state is only paused, and then the saved position
                // is put back on the seek bar and label before handleStateChange applies the saved
                // state.
                if (restoringState) {
                    if (playerState == 5)
                        videoView.start();
                    videoView.pause();
                    // The seek bar's maximum is the duration, so its progress units are
                    // milliseconds and can be compared directly with playbackPosition.
                    seekBar.setMax(videoView.getDuration());
                    seekBar.setProgress(playbackPosition);
                    setElapsedTimeOnView(playbackPosition);
                    handleStateChange();
                    SahLog.debug(TAG, "OnPreparedListener finished after START PAUSE " + videoView.getDuration() + " "
                            + playbackPosition);
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress from any source, the polling animation included, becomes the resume
                // position while playing or paused. Outside those states, or during a restore,
                // only the elapsed label follows the bar.
                if ((playerState == 4 || playerState == 5)
                        && restoringState == false) {
                    playbackPosition = progress;
                }
                setElapsedTimeOnView(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging begins with a pause, so the polling runnable cannot move the thumb
                // while the user holds it.
                pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the video seeks to where the thumb was dropped, but stays paused
                // until play is called.
                seekTo(seekBar.getProgress());
                playbackPosition = seekBar.getProgress();
                setElapsedTimeOnView(seekBar.getProgress());
                SahLog.debug(TAG, "STOP TOUCH >> vv " + videoView.getCurrentPosition() + " cp " + playbackPosition
                        + " sb " + seekBar.getProgress());
            }
        });

        fullScreenToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullScreenListener != null) {
                    fullScreenListener.onClick();
                }
            }
        });

        // Tapping the video while it plays brings back controls that have faded and restarts the
        // fade timer.
        controlsUnderlay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (playerState == 4) {
                    showControls();
                }
            }
        });
        // A new player starts uninitialized, which hides everything except the underlay.
        playerState = 1;
        setUIStatus(1);
    }

    /**
     * Decides from VideoView.isPlaying rather than playerState; play(true) allows the controls to
     * fade again.
     */
    public void togglePlayback() {
        if (videoView.isPlaying()) {
            pause();
        } else {
            play(true);
        }
    }

    /**
     * Returns the player to state 1: polling and fades stopped, video source cleared, caption set
     * to 00:00 and position 0.
     */
    public void reset() {
        stopProgressUpdates();
        cancelControlsAnimation();
        playerState = 1;
        setUIStatus(1);
        videoUri = null;
        videoView.setVideoURI(null);
        captureTimeLabel.setText("00:00");
        seekBar.setProgress(0);
        playbackPosition = 0;
    }

    public void loadVideo(VideoLoadingListener listener, Uri uri, String captureTime, boolean generateThumbnail) {
        // stop leaves playerState at 6, and prepareVideo below preserves it, so a newly loaded
        // video shows the stopped layout with its play button.
        stop();
        playbackPosition = 0;
        captureTimeLabel.setText(captureTime);
        videoUri = uri;
        prepareVideo(listener, generateThumbnail, true);
        if (statusListener != null)
            statusListener.onLoadStarted();
    }

    /**
     * Sets the bar maximum to the duration, then posts a runnable that reads the video position,
     * slides the bar to it and updates the label every 100 ms until progressTracking is cleared.
     */
    private void startProgressUpdates() {
        SahLog.debug(TAG, "ANIM >> vv " + videoView.getCurrentPosition() + " cp " + playbackPosition + " sb "
                + seekBar.getProgress());
        progressTracking = true;
        seekBar.setMax(videoView.getDuration());
        Runnable progressUpdater = new Runnable() {

            @Override
            public void run() {
                if (progressTracking) {
                    playbackPosition = videoView.getCurrentPosition();
                    animateProgress(seekBar.getProgress(), playbackPosition);
                    setElapsedTimeOnView(playbackPosition);
                    handler.postDelayed(this, 100);
                }
            }
        };
        handler.post(progressUpdater);
    }

    private void animateProgress(int curr, int nex) {
        // The 100 ms animation matches the polling interval, so the thumb moves smoothly between
        // samples; each animated setProgress also reaches onProgressChanged.
        ObjectAnimator animation = ObjectAnimator.ofInt(seekBar, "progress", curr, nex);
        animation.setDuration(100);
        animation.start();
    }

    private void stopProgressUpdates() {
        progressTracking = false;
    }

    /**
     * Clamps to the duration once it is known. For example, a request for 95000 on a 90000 ms clip
     * seeks to 90000.
     */
    private void seekTo(int position) {
        int totalDuration = videoView.getDuration();
        int pos = totalDuration > 0 && position > totalDuration ? totalDuration : position;

        videoView.seekTo(pos);
    }

    /**
     * The transparent background uncovers the video surface that stop blacked out. The flag
     * decides whether the playing layout fades its controls, and setUIStatus(4) starts the
     * position polling.
     */
    public void play(boolean determineVisibilityOnFinish) {
        SahLog.debug(TAG, "PLAY >> vv " + videoView.getCurrentPosition() + " cp " + playbackPosition + " sb "
                + seekBar.getProgress());
        videoView.setBackgroundColor(getResources().getColor(R.color.transparent));
        if (videoView.getCurrentPosition() != playbackPosition)
            seekTo(playbackPosition);
        videoView.start();
        SahLog.debug(TAG, "START AFTER SEEK >> vv " + videoView.getCurrentPosition() + " cp " + playbackPosition
                + " sb " + seekBar.getProgress());
        playerState = 4;
        autoHideControls = determineVisibilityOnFinish;
        setUIStatus(4);
        if (statusListener != null)
            statusListener.onPlayed();
    }

    public void pause() {
        // Polling stops before the position is read, so the runnable cannot overwrite the paused
        // position afterwards.
        stopProgressUpdates();
        videoView.pause();
        playbackPosition = videoView.getCurrentPosition();
        playerState = 5;
        setUIStatus(5);
        if (statusListener != null)
            statusListener.onPaused();
    }

    /**
     * Resets the bar and position to 0, rewinds the video and covers it with black. The order lets
     * the bar reset before playerState leaves 4 or 5, so that change also writes 0 into
     * playbackPosition.
     */
    public void stop() {
        stopProgressUpdates();
        seekBar.setProgress(0);
        videoView.pause();
        seekTo(0);
        videoView.setBackgroundColor(getResources().getColor(R.color.black));
        playerState = 6;
        playbackPosition = 0;
        setUIStatus(6);
        if (statusListener != null)
            statusListener.onStopped();
    }

    /**
     * Shows a ready-made bitmap and caption as state 3 without loading any video.
     */
    public void setPreloadedVideoThumbnail(Bitmap thumbnail, String captureTime) {
        captureTimeLabel.setText(captureTime);
        preloadedThumbnail = thumbnail;
        playerState = 3;
        setUIStatus(3);
    }

    /**
     * Builds the thumbnail from the URI's path, so it works only for URIs whose path is a local
     * file. The listener is called synchronously once the bitmap is set.
     */
    public void setThumbnailFromUri(VideoLoadingListener listener, Uri uri) {
        thumbnailView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(uri.getPath(),
                MediaStore.Video.Thumbnails.MINI_KIND));
        if (listener != null)
            listener.onThumbnailLoaded();
    }

    /**
     * Setting the URI starts preparation, and onPrepared runs when the video is ready. With
     * preserveState false the player moves to state 2; otherwise playerState is left as it is.
     */
    private void prepareVideo(VideoLoadingListener listener, boolean generateThumbnail, boolean preserveState) {
        videoView.setVideoURI(videoUri);
        if (generateThumbnail) {
            setThumbnailFromUri(listener, videoUri);
        }
        seekBar.setProgress(0);
        if (!preserveState) {
            playerState = 2;
            setUIStatus(2);
        }
    }

    /**
     * Stores state, caption, preloaded bitmap, position and URI (empty string when none). If
     * playing or paused, the video is paused first so the stored position is exact; in every other
     * state the position is stored as 0.
     */
    public Bundle saveState() {
        Bundle saveData = new Bundle();
        saveData.putInt("bundle_player_state", playerState);
        saveData.putString("bundle_player_capture_time", captureTimeLabel.getText().toString());
        saveData.putParcelable("bundle_player_preloaded_thumbnail", preloadedThumbnail);
        int currentPosition = 0;
        if (playerState == 4 || playerState == 5) {
            videoView.pause();
            stopProgressUpdates();
            currentPosition = playbackPosition = videoView.getCurrentPosition();
        }

        saveData.putInt("bundle_player_position", currentPosition);
        saveData.putString("bundle_player_uri", videoUri != null ? videoUri.toString() : "");
        return saveData;
    }

    public void restoreState(Bundle savedInstanceState) {
        SahLog.debug(TAG, "Current restored data " + savedInstanceState);
        // The flag is raised before anything else, so onPrepared and the seek bar listener treat
        // the coming events as part of the restore.
        restoringState = true;
        captureTimeLabel.setText(savedInstanceState.getString("bundle_player_capture_time"));
        videoUri = Uri.parse(savedInstanceState.getString("bundle_player_uri"));
        playerState = savedInstanceState.getInt("bundle_player_state");
        playbackPosition = savedInstanceState.getInt("bundle_player_position");
        preloadedThumbnail = savedInstanceState.getParcelable("bundle_player_preloaded_thumbnail");
        // With a saved URI the thumbnail is built, then its callback sets the video source and
        // seeks, and onPrepared later finishes through handleStateChange. Without one, the saved
        // state is applied at once.
        if (!savedInstanceState.getString("bundle_player_uri").equals("")) {
            setThumbnailFromUri(new VideoLoadingListener() {

                @Override
                public void onThumbnailLoaded() {
                    prepareVideo(null, false, true);
                    seekTo(playbackPosition);
                }

            }, videoUri);
        } else {
            handleStateChange();
        }
    }

    /**
     * Applies a restored playerState once and clears restoringState. A restored playing state
     * resumes through play(false) and then shows the UI-only layout 7, so the controls stay hidden
     * while playerState remains 4.
     */
    private void handleStateChange() {
        if (restoringState) {
            restoringState = false;
            SahLog.debug(TAG, "Switching states " + playerState);

            switch (playerState) {
            case 1:
                SahLog.debug(TAG, "uninitialized");
                setUIStatus(playerState);
                reset();
                break;
            case 2:
                SahLog.debug(TAG, "loaded");
                setUIStatus(playerState);
                setThumbnailFromUri(null, videoUri);
                break;
            case 3:
                SahLog.debug(TAG, "preloaded thumbnail");
                setUIStatus(playerState);
                break;
            case 4:
                SahLog.debug(TAG, "playing");
                play(false);
                setUIStatus(7);
                break;
            case 5:
                SahLog.debug(TAG, "paused");
                setUIStatus(playerState);
                break;
            case 6:
                SahLog.debug(TAG, "stopped");
                setUIStatus(playerState);
                setThumbnailFromUri(null, videoUri);
                seekTo(0);
                playbackPosition = 0;
                break;
            }
        }
    }

    private void setTotalTimeOnView(int everything) {
        totalTimeView.setText(formatTime(everything));
    }

    private void setElapsedTimeOnView(int currentPosition) {
        elapsedTimeView.setText(formatTime(currentPosition));
    }

    /**
     * Drops the hour field below one hour: 65000 ms gives "01:05" and 3725000 ms gives "1:02:05".
     */
    private String formatTime(int everything) {
        long hour = TimeUnit.MILLISECONDS.toHours(everything);
        long minute = TimeUnit.MILLISECONDS.toMinutes(everything) % 60;
        long second = TimeUnit.MILLISECONDS.toSeconds(everything) % 60;
        if (hour >= 1) {
            return String.format("%d:%02d:%02d", hour, minute, second);
        } else {
            return String.format("%02d:%02d", minute, second);
        }
    }

    /**
     * Each case sets the whole visibility set for its layout. playerState is never assigned 7;
     * that layout only changes the screen. The playing layout (4) also starts polling and, when
     * autoHideControls allows, the fade timer.
     */
    private void setUIStatus(int status) {
        switch (status) {
        case 1:
            cancelStatusAnimation();
            showControls();
            thumbnailView.setVisibility(View.GONE);
            fullScreenToggle.setVisibility(View.GONE);
            captureTimeLabel.setVisibility(View.GONE);
            capturedTimeImage.setVisibility(View.GONE);
            playPauseButton.setVisibility(View.GONE);
            elapsedTimeView.setVisibility(View.GONE);
            totalTimeView.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            break;
        case 3:
            cancelStatusAnimation();
            showControls();
            thumbnailView.setVisibility(View.VISIBLE);
            fullScreenToggle.setVisibility(View.VISIBLE);
            captureTimeLabel.setVisibility(View.VISIBLE);
            capturedTimeImage.setVisibility(View.VISIBLE);
            playPauseButton.setVisibility(View.GONE);
            elapsedTimeView.setVisibility(View.GONE);
            totalTimeView.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            if (preloadedThumbnail != null)
                thumbnailView.setImageBitmap(preloadedThumbnail);
            break;
        case 6:
        case 2:
            cancelStatusAnimation();
            showControls();
            playPauseButton.setImageResource(R.drawable.play);
            thumbnailView.setVisibility(View.VISIBLE);
            fullScreenToggle.setVisibility(View.VISIBLE);
            captureTimeLabel.setVisibility(View.VISIBLE);
            capturedTimeImage.setVisibility(View.VISIBLE);
            playPauseButton.setVisibility(View.VISIBLE);
            elapsedTimeView.setVisibility(View.GONE);
            totalTimeView.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            break;
        case 4:
            cancelStatusAnimation();
            playPauseButton.setImageResource(R.drawable.pause);
            thumbnailView.setVisibility(View.GONE);
            fullScreenToggle.setVisibility(View.VISIBLE);
            captureTimeLabel.setVisibility(View.VISIBLE);
            capturedTimeImage.setVisibility(View.VISIBLE);
            playPauseButton.setVisibility(View.VISIBLE);
            elapsedTimeView.setVisibility(View.VISIBLE);
            totalTimeView.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.VISIBLE);
            // The playing layout starts the position polling here, so every call to play begins
            // progress updates.
            startProgressUpdates();
            if (autoHideControls)
                startControlsAnimation();
            break;
        case 5:
            cancelStatusAnimation();
            showControls();
            playPauseButton.setImageResource(R.drawable.play);
            thumbnailView.setVisibility(View.GONE);
            fullScreenToggle.setVisibility(View.VISIBLE);
            captureTimeLabel.setVisibility(View.VISIBLE);
            capturedTimeImage.setVisibility(View.VISIBLE);
            playPauseButton.setVisibility(View.VISIBLE);
            elapsedTimeView.setVisibility(View.VISIBLE);
            totalTimeView.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.VISIBLE);
            break;
        // Layout 7 keeps the pause icon and polling of layout 4 but hides the play/pause button,
        // times and seek bar.
        case 7:
            cancelStatusAnimation();
            playPauseButton.setImageResource(R.drawable.pause);
            thumbnailView.setVisibility(View.GONE);
            fullScreenToggle.setVisibility(View.VISIBLE);
            captureTimeLabel.setVisibility(View.VISIBLE);
            capturedTimeImage.setVisibility(View.VISIBLE);
            playPauseButton.setVisibility(View.GONE);
            elapsedTimeView.setVisibility(View.GONE);
            totalTimeView.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            startProgressUpdates();
            break;
        }
    }

    /**
     * Fades a view's alpha from 1 to 0 over 500 ms; the view stays VISIBLE at alpha 0.
     */
    private ObjectAnimator createFadeAnimator(View view) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(view, "Alpha", 1.0f, 0.0f);
        animation.setDuration(500);
        return animation;
    }

    private void cancelStatusAnimation() {
        if (statusAnimator != null) {
            statusAnimator.cancel();
        }
    }

    /**
     * Stops any fade and restarts it when playing, so the controls disappear again after the
     * delay. Alpha is forced back to 1 because a finished fade leaves the controls invisible while
     * still marked VISIBLE.
     */
    private void showControls() {
        cancelControlsAnimation();
        if (playerState == 4) {
            startControlsAnimation();
        }
        playPauseButton.setVisibility(View.VISIBLE);
        playPauseButton.setAlpha(1.0f);
        elapsedTimeView.setVisibility(View.VISIBLE);
        elapsedTimeView.setAlpha(1.0f);
        totalTimeView.setVisibility(View.VISIBLE);
        totalTimeView.setAlpha(1.0f);
        seekBar.setVisibility(View.VISIBLE);
        seekBar.setAlpha(1.0f);
    }

    private void cancelControlsAnimation() {
        if (controlsAnimator != null) {
            controlsAnimator.cancel();
        }
    }

    /**
     * The first call builds the set with a 2000 ms start delay and 500 ms duration; later calls
     * cancel the running set before restarting it. Nothing starts when autoHideControls is false.
     */
    private void startControlsAnimation() {
        if (controlsAnimator == null) {
            controlsAnimator = new AnimatorSet();
            controlsAnimator.setDuration(500);
            controlsAnimator.setStartDelay(2000);
            controlsAnimator.playTogether(createFadeAnimator(playPauseButton), createFadeAnimator(elapsedTimeView),
                    createFadeAnimator(totalTimeView), createFadeAnimator(seekBar));
        } else {
            cancelControlsAnimation();
        }
        if (autoHideControls)
            controlsAnimator.start();
    }

    /**
     * Called after a thumbnail has been placed in the thumbnail view.
     */
    public interface VideoLoadingListener {
        public void onThumbnailLoaded();
    }

    /**
     * Told when playback is played, paused, stopped, or when a load starts.
     */
    public interface VodafoneVideoPlayerStatusListener {
        public void onPlayed();

        public void onPaused();

        public void onStopped();

        public void onLoadStarted();
    }

    /**
     * Receives full-screen toggle taps; taps are ignored while no listener is set.
     */
    public interface ToggleFullScreenListener {
        public void onClick();
    }

    public void setToggleFullScreenListener(ToggleFullScreenListener listener) {
        fullScreenListener = listener;
    }

    public void setVodafoneVideoPlayerStatusListener(VodafoneVideoPlayerStatusListener statusListener) {
        this.statusListener = statusListener;
    }

}
