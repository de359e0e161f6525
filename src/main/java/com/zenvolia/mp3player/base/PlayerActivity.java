/*
 * Base activity that ties a player bar in the layout to the app-wide music engine kept by MyApp.
 * onCreate finds the bar's views, applies theme icons, and routes button taps through one shared
 * listener that either sends action intents to MyPlayerService or opens another screen; it also
 * wires the volume panel and the seek bar. Each onResume installs a fresh PlayerListener on MyApp
 * so engine callbacks drive the play icon, time labels, seek bar and track text, then replays the
 * current track into it. A broadcast receiver, registered from onCreate until onDestroy, keeps the
 * shuffle and repeat icons in step with the engine's play mode. The layout with these ids must
 * already be in place when onCreate reaches its findViewById calls.
 */
package com.zenvolia.mp3player.base;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.app.AppSettings;
import com.zenvolia.mp3player.app.AppTheme;
import com.zenvolia.mp3player.app.MyApp;
import com.zenvolia.mp3player.util.AlbumArtLoader;
import com.zenvolia.mp3player.util.AppUtils;
import com.zenvolia.mp3player.image.PictureActivity;
import com.zenvolia.mp3player.layout.TracksListActivity;
import com.zenvolia.mp3player.model.MediaType;
import com.zenvolia.mp3player.model.Track;
import com.zenvolia.mp3player.player_music.MyPlayerService;
import com.zenvolia.mp3player.player_music.PlaybackState;
import com.zenvolia.mp3player.player_music.PlayerEngine;
import com.zenvolia.mp3player.player_music.PlayerListener;
import com.zenvolia.mp3player.submenu.MenuMusicActivity;

public abstract class PlayerActivity extends AdActivity {
    private ImageButton menuFullButton;
    private TextView artistText;
    private MyApp myApp;
    /**
     * The listener most recently installed by onResume, kept so onDestroy can compare it by
     * identity with the one MyApp currently holds.
     */
    private PlayerListener playerListener;
    protected ImageView songImage;
    protected LinearLayout playerBar;
    private ImageButton playlistButton;
    private ImageButton playButton;
    private ImageButton shuffleButton;
    private ImageButton repeatButton;
    private ImageButton nextButton;
    private ImageButton prevButton;
    private ImageButton menuPlayerButton;
    private ImageButton soundButton;
    /**
     * Posts the delayed hide of the volume panel; assigned at the end of onCreate, and
     * setupSoundControls only uses it inside later callbacks.
     */
    private Handler handler;
    private SeekBar progressSeekBar;
    private SeekBar volumeSeekBar;
    private ToggleButton soundToggle;
    private RelativeLayout soundSection;
    private TextView currentTimeText;
    private TextView fullTimeText;
    private TextView titleText;
    protected AlbumArtLoader coverLoader;
    /**
     * One listener shared by all player-bar buttons, dispatching on the tapped view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerActivity activity = PlayerActivity.this;
            // Read on every tap; the menu, full-player and image cases do nothing when there is no
            // current track.
            Track track = PlayerActivity.this.getPlayer().getCurrentPlaylist().getCurrentTrack();
            switch (v.getId()) {
                case R.id.shuffle:
                    // startService only queues the intent, so the mode read just below is still
                    // the old one and the icon is chosen for the state after the toggle: NORMAL or
                    // REPEAT becomes shuffle-on and gets the active icon.
                    activity.startService(new Intent(activity, MyPlayerService.class).setAction("com.tricode.mp3_player.player.shuffle"));
                    switch (PlayerActivity.this.getPlayer().getPlayMode()) {
                        case NORMAL:
                        case REPEAT:
                            shuffleButton.setImageResource(R.drawable.ic_shuffle_active);
                            break;
                        case SHUFFLE:
                        case SHUFFLE_AND_REPEAT:
                            shuffleButton.setImageResource(AppTheme.shuffleIcon);
                            break;
                    }
                    break;
                case R.id.menuPlayerButton:
                    if (track != null) {
                        // Only the track id is passed here, whereas the image case passes the
                        // whole Track.
                        activity.startActivity(new Intent(activity, MenuMusicActivity.class).putExtra("EXTRA_TRACK", track.getId()));
                        track.refresh();
                        break;
                    }
                    break;
                case R.id.menuFullPlayerButton:
                    if (track != null) {
                        activity.startActivity(new Intent(activity, FullPlayerActivity.class));
                        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        break;
                    }
                    break;
                case R.id.play:
                    // The play icon is not changed here; it follows later from the listener's
                    // canPlay, onPaused and onStopped callbacks.
                    activity.startService(new Intent(activity, MyPlayerService.class).setAction("com.tricode.mp3_player.player.toggle_play"));
                    break;
                case R.id.prev:
                    activity.startService(new Intent(activity, MyPlayerService.class).setAction("com.tricode.mp3_player.player.prev"));
                    break;
                case R.id.next:
                    activity.startService(new Intent(activity, MyPlayerService.class).setAction("com.tricode.mp3_player.player.next"));
                    break;
                case R.id.repeat:
                    activity.startService(new Intent(activity, MyPlayerService.class).setAction("com.tricode.mp3_player.player.repeat"));
                    // Same prediction as for shuffle: NORMAL or SHUFFLE is about to gain repeat,
                    // so the active icon is shown.
                    switch (PlayerActivity.this.getPlayer().getPlayMode()) {
                        case NORMAL:
                        case SHUFFLE:
                            repeatButton.setImageResource(R.drawable.ic_repeat_active);
                            break;
                        case REPEAT:
                        case SHUFFLE_AND_REPEAT:
                            repeatButton.setImageResource(AppTheme.repeatIcon);
                            break;
                    }
                    break;
                case R.id.playlist:
                    // With FLAG_ACTIVITY_CLEAR_TOP, if the track list is already in the task, the
                    // activities above it are finished instead of another copy being stacked on
                    // top.
                    activity.startActivity(new Intent(activity, TracksListActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    break;
                case R.id.imageSong:
                    if (track != null) {
                        activity.startActivity(new Intent(activity, PictureActivity.class).putExtra("EXTRA_TRACK", track).putExtra("EXTRA_TYPE", MediaType.MUSIC));
                        break;
                    }
                    break;
            }
        }
    };
    private IntentFilter updateFilter = new IntentFilter("com.tricode.mp3_player.ACTION_UPDATE_PLAYER_BAR");
    /**
     * Re-syncs both mode icons whenever something broadcasts the player-bar update action.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateModeIcons();
        }
    };
    private TextView albumText;

    /**
     * Maps the four play modes onto two icons: repeat is active for REPEAT and SHUFFLE_AND_REPEAT,
     * shuffle is active for SHUFFLE and SHUFFLE_AND_REPEAT, and otherwise the theme icon is used.
     */
    private void updateModeIcons() {
        switch (getPlayer().getPlayMode()) {
            case NORMAL:
                repeatButton.setImageResource(AppTheme.repeatIcon);
                shuffleButton.setImageResource(AppTheme.shuffleIcon);
                return;
            case REPEAT:
                repeatButton.setImageResource(R.drawable.ic_repeat_active);
                shuffleButton.setImageResource(AppTheme.shuffleIcon);
                return;
            case SHUFFLE:
                repeatButton.setImageResource(AppTheme.repeatIcon);
                shuffleButton.setImageResource(R.drawable.ic_shuffle_active);
                return;
            case SHUFFLE_AND_REPEAT:
                shuffleButton.setImageResource(R.drawable.ic_shuffle_active);
                repeatButton.setImageResource(R.drawable.ic_repeat_active);
                return;
            default:
                return;
        }
    }

    /**
     * Loads the cover through the shared loader, keyed by artist and album id; protected so
     * subclasses can show covers differently.
     */
    protected void showTrack(Track track) {
        this.songImage.setImageBitmap(this.coverLoader.loadCover(track.getArtist(), track.getAlbumId()));
    }

    /**
     * Wires the volume panel, the volume and progress seek bars and the mute toggle; soundButton
     * must already be found because a listener is attached to it here.
     */
    protected void setupSoundControls() {
        this.soundSection = (RelativeLayout) findViewById(R.id.soundSec);
        // Animates the panel's alpha from 0 to 1 over 1000 ms.
        final ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(this.soundSection, "alpha", 0.0f, 1.0f).setDuration(1000L);
        // The volume panel is hidden once the animation has finished
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                PlayerActivity.this.soundSection.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Posted through handler by the sound button and the volume bar to start the hide sequence
        // later.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The fade runs only if the panel is still shown when the delayed runnable fires.
                if (PlayerActivity.this.soundSection.getVisibility() == View.VISIBLE) {
                    fadeAnimator.start();
                }
            }
        };
        this.soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the panel also schedules it to hide after 5000 ms.
                if (PlayerActivity.this.soundSection.getVisibility() == View.GONE) {
                    PlayerActivity.this.soundSection.setVisibility(View.VISIBLE);
                    PlayerActivity.this.handler.postDelayed(runnable, 5000L);
                    return;
                }
                // A second tap on the sound button hides the panel at once instead of waiting for
                // the timer.
                PlayerActivity.this.soundSection.clearAnimation();
                PlayerActivity.this.soundSection.setVisibility(View.GONE);
            }
        });
        this.volumeSeekBar = (SeekBar) findViewById(R.id.volumSeekBar);
        // Volume uses a 0 to 100 scale, and the same number goes to the player and to AppSettings.
        this.volumeSeekBar.setMax(100);
        this.volumeSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press keeps the panel up and cancels the pending hide, and lifting restarts
                // the 5000 ms timer.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    PlayerActivity.this.handler.postDelayed(runnable, 5000L);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    PlayerActivity.this.soundSection.clearAnimation();
                    PlayerActivity.this.soundSection.setVisibility(View.VISIBLE);
                    PlayerActivity.this.handler.removeCallbacks(runnable);
                }
                // Returning false leaves the touch to the SeekBar, so dragging still works after
                // the panel bookkeeping.
                return false;
            }
        });
        // The saved volume is applied by setProgress further down, after the change listener
        // exists: a saved 60 moves progress from 0 to 60 and calls setVolume(60); a saved 0 causes
        // no change event because progress is already 0.
        final int volume = AppSettings.getVolume();
        this.volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change, whether from the user or from code, reaches the player at once; it
                // is saved only when a drag ends.
                PlayerActivity.this.getPlayer().setVolume(progress);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                AppSettings.instance.setVolume(PlayerActivity.this, progress);
                // The toggle follows the saved level: dragging to 0 unchecks it, any other value
                // checks it; setChecked runs the toggle's listener only when its state actually
                // flips.
                if (progress == 0) {
                    PlayerActivity.this.soundToggle.setChecked(false);
                } else {
                    PlayerActivity.this.soundToggle.setChecked(true);
                }
            }
        });
        this.volumeSeekBar.setProgress(volume);
        this.soundToggle = (ToggleButton) findViewById(R.id.soundImage);
        this.soundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Unmuting restores the level saved in AppSettings; muting sets the player to
                    // 0 without changing the saved value or the seek bar position.
                    PlayerActivity.this.getPlayer().setVolume(AppSettings.getVolume());
                    PlayerActivity.this.soundToggle.setButtonDrawable(AppTheme.soundIcon);
                    PlayerActivity.this.soundButton.setImageResource(AppTheme.soundIcon);
                    return;
                }
                PlayerActivity.this.getPlayer().setVolume(0);
                PlayerActivity.this.soundButton.setImageResource(AppTheme.soundOffIcon);
                PlayerActivity.this.soundToggle.setButtonDrawable(AppTheme.soundOffIcon);
            }
        });
        // Starts with the sound-on icon whatever the saved volume is.
        this.soundToggle.setButtonDrawable(AppTheme.soundIcon);
        this.progressSeekBar = (SeekBar) findViewById(R.id.seekBar);
        // Progress is kept in seconds, the player seeks in milliseconds
        this.progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, the player seeks only on multiples of 10 s; dragging across 37
                // to 43 seeks once, at 40, and the exact final position is sent when the drag
                // ends.
                if (fromUser && progress % 10 == 0) {
                    PlayerActivity.this.getPlayer().seek(progress * 1000);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                PlayerActivity.this.getPlayer().seek(seekBar.getProgress() * 1000);
            }
        });
        // Both bars get their theme drawables, each from its own getDrawable call rather than one
        // shared object.
        int scrubberProgress = AppTheme.scrubberProgress;
        int scrubberControl = AppTheme.scrubberControl;
        Resources resources = getResources();
        this.progressSeekBar.setProgressDrawable(resources.getDrawable(scrubberProgress));
        this.volumeSeekBar.setProgressDrawable(resources.getDrawable(scrubberProgress));
        this.progressSeekBar.setThumb(resources.getDrawable(scrubberControl));
        this.volumeSeekBar.setThumb(resources.getDrawable(scrubberControl));
    }

    /**
     * Every read goes through MyApp, so all screens control the same engine.
     */
    protected PlayerEngine getPlayer() {
        return this.myApp.getMusicPlayer();
    }

    public LinearLayout getPlayerBar() {
        return this.playerBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app singleton holds the engine, the cover loader and the active player listener.
        this.myApp = MyApp.getInstance();
        this.coverLoader = this.myApp.getAlbumArtLoader();
        this.playerBar = (LinearLayout) findViewById(R.id.playerBar);
        AppUtils.applyStyle(this.playerBar);
        this.menuPlayerButton = (ImageButton) findViewById(R.id.menuPlayerButton);
        this.menuFullButton = (ImageButton) findViewById(R.id.menuFullPlayerButton);
        this.playButton = (ImageButton) findViewById(R.id.play);
        this.nextButton = (ImageButton) findViewById(R.id.next);
        this.prevButton = (ImageButton) findViewById(R.id.prev);
        this.shuffleButton = (ImageButton) findViewById(R.id.shuffle);
        this.repeatButton = (ImageButton) findViewById(R.id.repeat);
        this.soundButton = (ImageButton) findViewById(R.id.sound);
        this.currentTimeText = (TextView) findViewById(R.id.currentTime);
        this.fullTimeText = (TextView) findViewById(R.id.fullTime);
        this.titleText = (TextView) findViewById(R.id.titleSong);
        this.albumText = (TextView) findViewById(R.id.albumSong);
        this.artistText = (TextView) findViewById(R.id.artistSong);
        // A clickable view consumes taps, so touches on the player area do not fall through to the
        // views beneath it.
        findViewById(R.id.player).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        this.songImage = (ImageView) findViewById(R.id.imageSong);
        this.playlistButton = (ImageButton) findViewById(R.id.playlist);
        this.playButton.setOnClickListener(this.clickListener);
        this.nextButton.setOnClickListener(this.clickListener);
        this.prevButton.setOnClickListener(this.clickListener);
        this.shuffleButton.setOnClickListener(this.clickListener);
        this.repeatButton.setOnClickListener(this.clickListener);
        this.playlistButton.setOnClickListener(this.clickListener);
        this.playerBar.setOnClickListener(this.clickListener);
        this.songImage.setOnClickListener(this.clickListener);
        this.menuPlayerButton.setOnClickListener(this.clickListener);
        // Some layouts have no full-player button, so findViewById can return null here.
        if (this.menuFullButton != null) {
            this.menuFullButton.setOnClickListener(this.clickListener);
        }
        this.titleText.setTextColor(AppTheme.accentColor);
        this.playButton.setImageResource(AppTheme.playIcon);
        this.menuPlayerButton.setImageResource(AppTheme.menuIcon);
        this.playlistButton.setImageResource(AppTheme.playlistIcon);
        this.soundButton.setImageResource(AppTheme.soundIcon);
        this.shuffleButton.setImageResource(AppTheme.shuffleIcon);
        this.repeatButton.setImageResource(AppTheme.repeatIcon);
        this.nextButton.setImageResource(AppTheme.nextIcon);
        this.prevButton.setImageResource(AppTheme.prevIcon);
        // Must run after soundButton is found above, since it attaches a click listener to it.
        setupSoundControls();
        // Registered here and unregistered in onDestroy, so mode icons keep updating while the
        // screen is paused.
        registerReceiver(this.updateReceiver, this.updateFilter);
        this.handler = new Handler();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(this.updateReceiver);
        // The app lets go of this screen's listener unless a later screen has set its own.
        if (this.myApp.getPlayerListener() == this.playerListener) {
            this.myApp.setPlayerListener(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new listener is built on every resume and stays installed through onPause, until
        // another screen's onResume replaces it or onDestroy clears it.
        this.myApp.setPlayerListener(this.playerListener = new PlayerListener() {
            @Override
            public void onStopped() {
                PlayerActivity.this.playButton.setImageResource(AppTheme.playIcon);
            }

            @Override
            public void onPositionChanged(int pos) {
                PlayerActivity.this.currentTimeText.setText(AppUtils.formatTime(pos));
                // pos goes straight onto the seek bar, whose max onTrackChanged sets to the track
                // length in seconds.
                PlayerActivity.this.progressSeekBar.setProgress(pos);
            }

            @Override
            public void onTrackChanged(Track track) {
                // A null track leaves the previous labels and cover in place.
                if (track != null) {
                    PlayerActivity.this.currentTimeText.setText(AppUtils.formatTime(0));
                    PlayerActivity.this.fullTimeText.setText(AppUtils.formatTime(track.getDuration()));
                    PlayerActivity.this.progressSeekBar.setProgress(0);
                    // Progress is reset to 0 before the new max is set, so the old position never
                    // sits beyond the new range.
                    PlayerActivity.this.progressSeekBar.setMax(track.getDurationSeconds());
                    if (PlayerActivity.this.getPlayer() != null) {
                        if (PlayerActivity.this.getPlayer().isPlaying()) {
                            PlayerActivity.this.playButton.setImageResource(AppTheme.pauseIcon);
                        } else {
                            PlayerActivity.this.playButton.setImageResource(AppTheme.playIcon);
                        }
                    }
                    track.refresh();
                    PlayerActivity.this.showTrack(track);
                    PlayerActivity.this.titleText.setText(track.getTitle());
                    PlayerActivity.this.albumText.setText(track.getAlbum());
                    PlayerActivity.this.artistText.setText(track.getArtist());
                    // Announces the track change to any receiver of this action elsewhere in the
                    // app.
                    PlayerActivity.this.sendBroadcast(new Intent("ACTION_UPDATE_PLAYING_ROW"));
                    updateModeIcons();
                }
            }

            @Override
            public void onBufferingUpdate(int percent) {
                // Buffering percent is scaled onto the bar's range: 50 percent of a max of 240
                // gives a secondary progress of 120.
                PlayerActivity.this.progressSeekBar.setSecondaryProgress((int) ((percent / 100.0f) * PlayerActivity.this.progressSeekBar.getMax()));
            }

            @Override
            public boolean canPlay() {
                // Switches to the pause icon and always lets playback go ahead.
                PlayerActivity.this.playButton.setImageResource(AppTheme.pauseIcon);
                return true;
            }

            @Override
            public void onPaused() {
                PlayerActivity.this.playButton.setImageResource(AppTheme.playIcon);
            }

            @Override
            public void onError() {
                PlayerActivity activity = PlayerActivity.this;
                if (activity != null) {
                    // On a playback error the service is asked to pause rather than the engine
                    // being called directly.
                    activity.startService(new Intent(activity, MyPlayerService.class).setAction("com.tricode.mp3_player.player.pause"));
                }
            }
        });
        // Replays the current track into the new listener so a screen resumed mid-song shows it at
        // once instead of waiting for the next engine callback.
        PlaybackState playlist = getPlayer().getCurrentPlaylist();
        if (playlist != null) {
            Track track = playlist.getCurrentTrack();
            this.playerListener.onTrackChanged(track);
        }
        // Runs even when there is no playlist or track, so the mode icons are always refreshed on
        // resume.
        updateModeIcons();
    }
}
