/*
 * Runs as a started, unbound service that acts as its own click, completion and error listener.
 * Items posted on the EventBus reach onMediaItem on the main thread, which plays, queues or asks
 * about each one, and a handled broadcast follows each outcome. play adds the item to the
 * playlist, attaches the floating window once, starts the VideoView and refreshes the foreground
 * notification. The toolbar buttons and the notification's service intents lead to the same
 * previous, play/pause, next and close methods, which share the floatingShown and playing flags.
 */
package com.garnevan.azbrowser.player;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.garnevan.azbrowser.R;
import com.garnevan.azbrowser.app.AzBrowserApp;
import com.garnevan.azbrowser.constant.AppConstants;
import com.garnevan.azbrowser.setting.AppPreferenceManager;
import com.garnevan.azbrowser.utils.AnalyticsUtils;
import com.garnevan.azbrowser.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import javax.inject.Inject;

/**
 * Takes the MediaItems posted on the EventBus, plays, queues or asks about each one as the new
 * link setting says, then broadcasts that it was handled so MainActivity sends the next one.
 * Playback runs in a floating window with a small toolbar, and notification 101 names the current
 * item and carries previous, play/pause, next and stop.
 */
public class PlayerService extends Service implements View.OnClickListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Milliseconds the floating toolbar stays up after it was last shown, when auto-hide is on.
     */
    private static final int TOOLBAR_HIDE_DELAY = 3000;

    @Inject
    AppPreferenceManager preferences;

    /**
     * The default bus, so this service receives what other parts of the app post there.
     */
    private EventBus eventBus = EventBus.getDefault();
    private MediaPlaylist playlist;
    private WindowManager windowManager;
    private Handler handler;
    private View floatingView;
    private VideoView videoView;
    private View toolbar;
    private ImageView btnPrevious;
    private ImageView btnPlayPause;
    private ImageView btnNext;
    private ImageView btnClose;
    /**
     * True while floatingView is attached to the window manager; it keeps the view from being
     * added twice, which would throw, and from being removed when not attached.
     */
    private boolean floatingShown;
    /**
     * Kept by this service alone and not read back from the VideoView; icons and notification are
     * built from it.
     */
    private boolean playing;

    /**
     * Posted on handler with a delay; removing it before each new post keeps at most one hide
     * pending.
     */
    private final Runnable hideToolbar = new Runnable() {
        @Override
        public void run() {
            toolbar.setVisibility(View.GONE);
        }
    };

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service is started and reached only through EventBus events and
        // start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection must come before anything reads preferences.
        AzBrowserApp.getAppComponent().inject(this);
        playlist = new MediaPlaylist();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Created on the main thread, where Service.onCreate runs, so the delayed hide touches the
        // views on their own thread.
        handler = new Handler();

        // Inflated once without a parent and reused each time the window is attached again.
        floatingView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.player_floating_window, null);
        videoView = ButterKnife.findById(floatingView, R.id.floating_video_view);
        toolbar = ButterKnife.findById(floatingView, R.id.floating_toolbar);
        btnPrevious = ButterKnife.findById(floatingView, R.id.btn_floating_previous);
        btnPlayPause = ButterKnife.findById(floatingView, R.id.btn_floating_play_pause);
        btnNext = ButterKnife.findById(floatingView, R.id.btn_floating_next);
        btnClose = ButterKnife.findById(floatingView, R.id.btn_floating_close);

        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        btnPlayPause.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        // Registered last, once the views and playlist that the event handler uses exist.
        eventBus.register(this);
    }

    /**
     * The notification actions arrive here; the start action only keeps the service running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart with a null intent, or a plain start with no action, falls through without
        // acting.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case AppConstants.NOTIFICATION_PREVIOUS_ACTION:
                    playPrevious();
                    break;
                case AppConstants.NOTIFICATION_NEXT_ACTION:
                    playNext();
                    break;
                case AppConstants.NOTIFICATION_PLAY_PAUSE_ACTION:
                    playPause();
                    break;
                case AppConstants.NOTIFICATION_STOP_ACTION:
                    closePlayer();
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops further items from arriving while the service is torn down.
        eventBus.unregister(this);
        closePlayer();
        super.onDestroy();
    }

    /**
     * New link action: 1 plays now, 2 adds to the playlist, anything else asks. VimeoItems arrive
     * here too, as MediaItems.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaItem(final MediaItem mediaItem) {
        // The setting is read for each item, so a change applies from the next link on.
        switch (preferences.getNewLinkAction()) {
            case 1:
                play(mediaItem);
                AnalyticsUtils.sendBackground(this, AnalyticsUtils.CATEGORY_NEW_LINK, AnalyticsUtils.ACTION_NEW_LINK_PLAY);
                // The two direct choices broadcast at once; only the dialog path waits for its
                // dismissal.
                sendHandled();
                break;
            case 2:
                addToPlaylist(mediaItem);
                AnalyticsUtils.sendBackground(this, AnalyticsUtils.CATEGORY_NEW_LINK, AnalyticsUtils.ACTION_NEW_LINK_ADD);
                sendHandled();
                break;
            default:
                showNewLinkDialog(mediaItem);
        }
    }

    /**
     * The item counts as handled once the dialog goes, whichever way it was answered.
     */
    private void showNewLinkDialog(final MediaItem mediaItem) {
        // The dialog gets a system window type below because a service has no activity window to
        // own it.
        AlertDialog.Builder dialogBuilder = Utils.getDialogBuilder(this);
        dialogBuilder.setTitle(R.string.player_dialog_new_link_title)
                .setMessage(mediaItem.getTitle())
                .setPositiveButton(R.string.player_dialog_play, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        play(mediaItem);
                        AnalyticsUtils.sendBackground(PlayerService.this, AnalyticsUtils.CATEGORY_NEW_LINK, AnalyticsUtils.ACTION_NEW_LINK_PLAY);
                    }
                })
                .setNeutralButton(R.string.player_dialog_add_to_list, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addToPlaylist(mediaItem);
                        AnalyticsUtils.sendBackground(PlayerService.this, AnalyticsUtils.CATEGORY_NEW_LINK, AnalyticsUtils.ACTION_NEW_LINK_ADD);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsUtils.sendBackground(PlayerService.this, AnalyticsUtils.CATEGORY_NEW_LINK, AnalyticsUtils.ACTION_NEW_LINK_CANCEL);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Dismissal follows each button as well as a cancel by back or outside
                        // touch, so each dialog yields one handled broadcast.
                        sendHandled();
                    }
                });
        Utils.getDialog(this, dialogBuilder, WindowManager.LayoutParams.TYPE_PHONE).show();
    }

    private void sendHandled() {
        sendBroadcast(new Intent(AppConstants.ACTION_HANDLED_MEDIA_ITEM));
    }

    private void addToPlaylist(MediaItem mediaItem) {
        // An item the playlist already contains is not added again.
        if (!playlist.containsItem(mediaItem)) {
            playlist.add(mediaItem);
        }
    }

    private void play(MediaItem mediaItem) {
        addToPlaylist(mediaItem);
        playlist.setCurrentItem(mediaItem);
        // The window is attached, and the toolbar shown again, before playback starts.
        showFloatingWindow();
        videoView.setVideoURI(Uri.parse(mediaItem.getUrl()));
        videoView.start();
        // The flag is set without waiting for preparation; VideoView.start before the video is
        // prepared only records that playback should begin.
        playing = true;
        updatePlayState();
    }

    private void playNext() {
        // With no next item nothing happens; playPrevious likewise does nothing at the start of
        // the list.
        if (playlist.hasNext()) {
            play(playlist.next());
        }
    }

    private void playPrevious() {
        if (playlist.hasPrevious()) {
            play(playlist.previous());
        }
    }

    private void playPause() {
        if (playing) {
            videoView.pause();
        } else {
            videoView.start();
        }
        // The flag flips after the VideoView call, and the button icon and notification are then
        // rebuilt from it.
        playing = !playing;
        updatePlayState();
    }

    private void updatePlayState() {
        btnPlayPause.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // Calling startForeground again with the same id replaces the notification in place, so
        // each state change refreshes the title and the play/pause action.
        startForeground(AppConstants.NOTIFICATION_ID_PLAY_SERVICE, buildNotification());
    }

    private Notification buildNotification() {
        // The title comes from the playlist's current item, so play must have set one before this
        // runs.
        return new NotificationCompat.Builder(this)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(playlist.getCurrentItem().getTitle())
                .addAction(android.R.drawable.ic_media_previous, getString(R.string.player_action_previous),
                        createServiceIntent(AppConstants.NOTIFICATION_PREVIOUS_ACTION))
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        getString(playing ? R.string.player_action_pause : R.string.player_action_play),
                        createServiceIntent(AppConstants.NOTIFICATION_PLAY_PAUSE_ACTION))
                .addAction(android.R.drawable.ic_media_next, getString(R.string.player_action_next),
                        createServiceIntent(AppConstants.NOTIFICATION_NEXT_ACTION))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.player_action_stop),
                        createServiceIntent(AppConstants.NOTIFICATION_STOP_ACTION))
                .build();
    }

    private PendingIntent createServiceIntent(String action) {
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction(action);
        // Request code and flags are 0 for every action; the intents differ in action, so each
        // gets its own PendingIntent.
        return PendingIntent.getService(this, 0, intent, 0);
    }

    /**
     * As wide as the floating size setting; a window of TYPE_PHONE needs the overlay permission
     * that MainActivity asks for.
     */
    private void showFloatingWindow() {
        if (!floatingShown) {
            // The height follows the video content, and FLAG_NOT_FOCUSABLE leaves key input, such
            // as back, to the window beneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    preferences.getFloatingSize(),
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            windowManager.addView(floatingView, params);
            floatingShown = true;
        }
        showToolbar();
    }

    private void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
        // Any pending hide is cancelled, so each show restarts the full delay: a tap 2 s after
        // showing keeps the toolbar up until 5 s.
        handler.removeCallbacks(hideToolbar);
        // With auto-hide off the toolbar stays visible until the window is closed.
        if (preferences.getAutoHidePopupToolbar()) {
            handler.postDelayed(hideToolbar, TOOLBAR_HIDE_DELAY);
        }
    }

    /**
     * Closes the window and the notification; the service stays to take the next item.
     */
    private void closePlayer() {
        // Only an attached window is torn down, so closing twice, by button and then onDestroy,
        // does nothing more the second time.
        if (floatingShown) {
            handler.removeCallbacks(hideToolbar);
            // Playback stops before the view leaves the window manager.
            videoView.stopPlayback();
            windowManager.removeView(floatingView);
            floatingShown = false;
            playing = false;
        }
        // Runs even without a window; true also removes the notification that startForeground
        // posted.
        stopForeground(true);
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by identity; a tap on the video only brings the toolbar back.
        if (v == videoView) {
            showToolbar();
        } else if (v == btnPrevious) {
            playPrevious();
        } else if (v == btnPlayPause) {
            playPause();
        } else if (v == btnNext) {
            playNext();
        } else if (v == btnClose) {
            closePlayer();
        }
    }

    /**
     * At the end of an item the next one in the playlist plays.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // After the last item playback stops, and the notification switches to the play action.
        if (playlist.hasNext()) {
            playNext();
        } else {
            playing = false;
            updatePlayState();
        }
    }

    /**
     * Handled here, so VideoView does not try to show its own error dialog from a service.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // An error is treated like reaching the end, so the next item plays or playback stops;
        // returning true marks the error as handled.
        onCompletion(mediaPlayer);
        return true;
    }
}
