/*
 * Runs music playback as an Android service that sits between the shared PlayerEngine held by the
 * app object and the app's screens, notification and home-screen widgets. onCreate makes itself
 * the engine's listener, registers a call-state listener that pauses playback whenever the phone
 * is not idle, and starts a 10-second notification refresh; onDestroy undoes these steps.
 * onStartCommand maps action strings sent from the notification buttons and widgets to engine
 * calls, then re-enters the foreground with a rebuilt notification. updateNotification builds that
 * notification under id 9123 from the current track and broadcasts widget and track-list
 * refreshes, and the static instance is set only between onCreate and onDestroy.
 */
package com.zenvolia.mp3player.player_music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.app.AppTheme;
import com.zenvolia.mp3player.app.MyApp;
import com.zenvolia.mp3player.base.MainActivity;
import com.zenvolia.mp3player.util.AlbumArtLoader;
import com.zenvolia.mp3player.util.AppUtils;
import com.zenvolia.mp3player.layout.TracksListActivity;
import com.zenvolia.mp3player.model.Track;
import com.zenvolia.mp3player.player_music.PlaybackState.PlayMode;
import com.zenvolia.mp3player.views.PlayerWidget;
import com.zenvolia.mp3player.views.PlayerWidgetNew;

import java.util.concurrent.TimeUnit;

public class MyPlayerService extends Service {

	private PlayerEngine playerEngine;
	private AlbumArtLoader albumArtLoader;
	private NotificationManager notificationManager = null;
	private Handler handler;
	/**
	 * Supplies the engine, the album art loader and the UI listener that playerListener forwards
	 * to; the UI listener is read again on every event, so a listener swapped in later receives
	 * the next events.
	 */
	private MyApp app;
	private TelephonyManager telephonyManager;
	private PhoneStateListener phoneStateListener;
	
	/**
	 * Re-posts itself, so it repeats every 10 seconds from the first post in onCreate until
	 * onDestroy. Passing false skips the extra playing-row broadcast.
	 */
	private Runnable widgetUpdater = new Runnable() {
		
		@Override
		public void run() {
			updateNotification(false);
			Log.i( "updateWidget()", "updateWidget()");
			handler.postDelayed(this, TimeUnit.SECONDS.toMillis(10));
		}
	};
	
	/**
	 * While the service runs, this is the engine's only listener. Each event is forwarded to the
	 * listener the app holds at that moment, which may be null.
	 */
	private PlayerListener playerListener = new PlayerListener() {
		
		@Override
		public void onTrackChanged(Track track) {
			// The app's current track id is stored before forwarding, so the app's listener
			// already sees the new id.
			app.setCurrentTrackId(track.getId());
			if(app.getPlayerListener() != null) {
				app.getPlayerListener().onTrackChanged(track);
			}
			updateNotification(true);
		}
		
		@Override
		public void onStopped() {
			notificationManager.cancel(9123);
			if(app.getPlayerListener() != null) {
				app.getPlayerListener().onStopped();
			}
		}
		
		@Override
		public void onPositionChanged(final int seconds) {
			if(app.getPlayerListener() != null) {
				app.getPlayerListener().onPositionChanged(seconds);
			}
		}
		
		@Override
		public void onBufferingUpdate(int percentage) {
			if(app.getPlayerListener() != null) {
				app.getPlayerListener().onBufferingUpdate(percentage);
			}
		}

		@Override
		public boolean canPlay() {
			return app.getPlayerListener() == null || app.getPlayerListener().canPlay();
		}

		@Override
		public void onPaused() {
			if(app.getPlayerListener() != null) {
				app.getPlayerListener().onPaused();
			}
		}
		
		@Override
		public void onError() {
			if(app.getPlayerListener() != null) {
				app.getPlayerListener().onError();
			}
		}
		
	};

	/**
	 * Assigned as the last step of onCreate and cleared as the first step of onDestroy, so callers
	 * must expect null whenever the service is not running.
	 */
	public static MyPlayerService instance;

	/**
	 * The context argument is not used; this only returns the static field.
	 */
	public static MyPlayerService getInstance(Context context) {
		return instance;
	}

	public MyPlayerService() {
		super();
	}

	/**
	 * Returning null means clients cannot bind, so the service is driven only by started intents
	 * handled in onStartCommand.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.i("PlayerService", "Player Service onCreate");

		// Created on the thread running onCreate, which for a service is the main thread, so
		// widgetUpdater runs there.
		handler = new Handler();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		app = MyApp.getInstance();
		playerEngine = app.getMusicPlayer();
		// The engine holds a single listener, so this replaces any earlier one and the engine's
		// callbacks reach the app only through playerListener from here on.
		playerEngine.setListener(playerListener);
		albumArtLoader = app.getAlbumArtLoader();

		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				Log.i("PlayerService", "PlayerService::onCallStateChanged");
				// Both ringing and off-hook count as non-idle and pause playback; nothing here
				// resumes playback when the call ends.
				if(state != TelephonyManager.CALL_STATE_IDLE && playerEngine != null) {
					playerEngine.pause();
				}
			}
		};

		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		handler.postDelayed(widgetUpdater, TimeUnit.SECONDS.toMillis(10));
		// Set last, so getInstance never returns a service whose fields are still unset.
		instance = this;
	}

	@Override
	public void onDestroy() {
		instance = null;
		Log.i("PlayerService", "Player Service onDestroy");
		// Stops the self-reposting widgetUpdater; without this it would keep firing on a destroyed
		// service.
		handler.removeCallbacks(widgetUpdater);
		// The engine's stop reports onStopped to playerListener, which cancels notification 9123
		// before the engine reference is dropped.
		playerEngine.stop();
		playerEngine = null;
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	/**
	 * Does nothing unless autoplay is true and a playlist exists; then it shuffles the playlist
	 * and uses skipTo(0) to play whatever track is now first.
	 */
	private void resetPlayback(boolean autoplay) {
		PlaybackState currentPlaylist = getPlayerEngine().getCurrentPlaylist();
		if (autoplay && currentPlaylist != null) {
			currentPlaylist.shuffle();
			getPlayerEngine().skipTo(0);
		}
	}

	private void notifyWidgets() {
		Intent widgetIntent = new Intent(this, PlayerWidget.class);
		widgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		Intent widgetNewIntent = new Intent(this, PlayerWidgetNew.class);
		widgetNewIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// The ids extra holds the single value 0 rather than ids looked up from AppWidgetManager.
		int[] ids = { 0 };
		widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		widgetNewIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(widgetIntent);
		sendBroadcast(widgetNewIntent);
		// Update the playing row in the track list
		sendBroadcast(new Intent("ACTION_UPDATE_PLAYING_ROW"));
	}

	/**
	 * The engine creates a playlist in its constructor, and setPlaylist only swaps in a non-empty
	 * one, so getCurrentPlaylist returns a playlist here.
	 */
	private void setRepeatEnabled(boolean enable) {
		getPlayerEngine().getCurrentPlaylist().setRepeat(enable);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// A null intent or action returns early, without rebuilding the notification or calling
		// startForeground.
		if(intent == null) {
			return START_NOT_STICKY;
		}
		String action = intent.getAction();
		if(action == null) {
			return START_NOT_STICKY;
		}

		Log.i("PlayerService", "Player Service onStart - " + action);

		// Stop pauses the player instead of releasing it, removes the notification, refreshes the
		// widgets and returns before the startForeground call at the end; stopSelfResult stops the
		// service only if no newer start command has arrived.
		if (action.equals("com.tricode.mp3_player.player.stop")) {

			playerEngine.pause();
			notificationManager.cancel(9123);
			notifyWidgets();
			
			stopSelfResult(startId);
			return START_NOT_STICKY;
			
		}	else if (action.equals("com.tricode.mp3_player.player.toggle_play")) {
				Log.i("PlayerService", "PLAYER ACTION_TOGGLE_PLAYBACK");
				if (playerEngine.isPlaying()) {
					playerEngine.pause();
				} else {
					playerEngine.playCurrentTrack();
				}
			
		} else if (action.equals("com.tricode.mp3_player.player.play")) {
				Log.i("PlayerService", "ACTION_PLAY");
				playerEngine.playCurrentTrack();
			
		} else if (action.equals("com.tricode.mp3_player.player.pause")) {
				Log.i("PlayerService", "ACTION_PAUSE");
				playerEngine.pause();
			
		} else if (action.equals("com.tricode.mp3_player.player.next")) {
				Log.i("PlayerService", "ACTION_NEXT");
				playerEngine.next(false);
		
		} else if (action.equals("com.tricode.mp3_player.player.prev")) {
			
				Log.i("PlayerService", "ACTION_PREV");
				playerEngine.previous(false);
			
		} else if (action.equals("com.tricode.mp3_player.player.skip_to")) {
			Log.i("PlayerService", "ACTION_SKIP_TO");
			// A missing extra defaults to index 0, the first track.
			int index = intent.getIntExtra("EXTRA_INDEX", 0);
			getPlayerEngine().skipTo(index);
		
		} else if (action.equals("com.tricode.mp3_player.player.shuffle")) {

			Log.i("PlayerService", "ACTION_SHUFFLE");
			// Shuffle flips independently of repeat; turning it on restarts at a freshly shuffled
			// index 0, so REPEAT becomes SHUFFLE_AND_REPEAT, while turning it off keeps the
			// current position and does not call resetPlayback.
			switch (getPlayerEngine().getPlayMode()) {

			case NORMAL:
				getPlayerEngine().setPlayMode(PlayMode.SHUFFLE);
				resetPlayback(true);
				break;
			case REPEAT:
				getPlayerEngine().setPlayMode(PlayMode.SHUFFLE_AND_REPEAT);
				resetPlayback(true);
				break;
			case SHUFFLE:
				getPlayerEngine().setPlayMode(PlayMode.NORMAL);
				break;
			case SHUFFLE_AND_REPEAT:
				getPlayerEngine().setPlayMode(PlayMode.REPEAT);
				break;
			default:
				break;
			}
			sendBroadcast(new Intent("com.tricode.mp3_player.ACTION_UPDATE_PLAYER_BAR"));
			
		} else if (action.equals("com.tricode.mp3_player.player.repeat")) {
			Log.i("PlayerService", "ACTION_REPEAT");
			// Repeat flips independently of shuffle, and the playlist's repeat flag is set
			// together with the mode, so SHUFFLE becomes SHUFFLE_AND_REPEAT with repeat set to
			// true.
			switch (getPlayerEngine().getPlayMode()) {

			case NORMAL:
				setRepeatEnabled(true);
				getPlayerEngine().setPlayMode(PlayMode.REPEAT);
				break;
			case REPEAT:
				setRepeatEnabled(false);
				getPlayerEngine().setPlayMode(PlayMode.NORMAL);
				break;
			case SHUFFLE:
				setRepeatEnabled(true);
				getPlayerEngine().setPlayMode(PlayMode.SHUFFLE_AND_REPEAT);
				break;
			case SHUFFLE_AND_REPEAT:
				setRepeatEnabled(false);
				getPlayerEngine().setPlayMode(PlayMode.SHUFFLE);
				break;
			default:
				break;
			}
			
			sendBroadcast(new Intent("com.tricode.mp3_player.ACTION_UPDATE_PLAYER_BAR"));
		}
		// Every handled action except stop, and any unrecognised action, ends here, where the
		// notification is rebuilt, posted and made the foreground notification under the same id
		// 9123.
		startForeground(9123, updateNotification(true));

		return START_NOT_STICKY;
	}

	/**
	 * Returns a bare builder notification and posts nothing when there is no engine, playlist or
	 * current track; otherwise it posts the built notification, refreshes the widgets and, when
	 * asked, sends the playing-row broadcast on top of the one notifyWidgets already sent.
	 */
	private Notification updateNotification(boolean updatePlayerBar) {
		Notification notification = null;
		PlayerEngine musicPlayer = getPlayerEngine();
		if (musicPlayer == null) {
			return new NotificationCompat.Builder(MyPlayerService.this).build();
		}
		PlaybackState playlist = musicPlayer.getCurrentPlaylist();
		if (playlist == null) {
			return new NotificationCompat.Builder(MyPlayerService.this).build();
		} else {

			Track track = playlist.getCurrentTrack();
			if (track == null) {
				return new NotificationCompat.Builder(MyPlayerService.this).build();
				
			} else {

				notification = this.buildNotification(track);
				if (notificationManager != null && notification != null) {
					notificationManager.notify(9123, notification);
				}

				notifyWidgets();
				if(updatePlayerBar) {
					sendBroadcast(new Intent("ACTION_UPDATE_PLAYING_ROW"));
				}
			}
		}
		return notification;
	}

	/**
	 * Fills the notify_player layout with the theme's default icons first; for a non-null track it
	 * then adds the text, the cover, the click targets and the state icons that override those
	 * defaults.
	 */
	public Notification buildNotification(Track track) {
		RemoteViews rv = new RemoteViews(getPackageName(), R.layout.notify_player);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(MyPlayerService.this).setSmallIcon(R.drawable.ic_launcher).setPriority(NotificationCompat.PRIORITY_HIGH).setContent(rv);

		rv.setImageViewResource(R.id.play, AppTheme.playIcon);
		rv.setImageViewResource(R.id.next, AppTheme.nextIcon);
		rv.setImageViewResource(R.id.prev, AppTheme.prevIcon);
		rv.setImageViewResource(R.id.playlist, AppTheme.playlistIcon);
		rv.setImageViewResource(R.id.stop, AppTheme.stopIcon);
		rv.setImageViewResource(R.id.shuffle, AppTheme.shuffleIcon);
		rv.setImageViewResource(R.id.repeat, AppTheme.repeatIcon);
		if (track != null) {
			// Shows artist and title joined by " - ", so artist A and title B read "A - B".
			rv.setTextViewText(R.id.title, track.getArtist() + " - " + track.getTitle());
			rv.setTextViewText(R.id.time, AppUtils.formatTime(track.getDuration()));
			
			rv.setImageViewBitmap(R.id.image, albumArtLoader.loadCover(track.getArtist(), track.getAlbumId()));

			// Each control button starts this service with an action string that onStartCommand
			// handles.
			Intent intent = new Intent(this, MyPlayerService.class);
			intent.setAction("com.tricode.mp3_player.player.shuffle");
			rv.setOnClickPendingIntent(R.id.shuffle, PendingIntent.getService(this, 0, intent, 0));

			intent = new Intent(this, MyPlayerService.class);
			intent.setAction("com.tricode.mp3_player.player.repeat");
			rv.setOnClickPendingIntent(R.id.repeat, PendingIntent.getService(this, 0, intent, 0));

			intent = new Intent(this, MyPlayerService.class);
			intent.setAction("com.tricode.mp3_player.player.stop");
			rv.setOnClickPendingIntent(R.id.stop, PendingIntent.getService(this, 0, intent, 0));

			intent = new Intent(this, MyPlayerService.class);
			intent.setAction("com.tricode.mp3_player.player.prev");
			rv.setOnClickPendingIntent(R.id.prev, PendingIntent.getService(this, 0, intent, 0));

			intent = new Intent(this, MyPlayerService.class);
			intent.setAction("com.tricode.mp3_player.player.next");
			rv.setOnClickPendingIntent(R.id.next, PendingIntent.getService(this, 0, intent, 0));

			intent.setAction("com.tricode.mp3_player.player.toggle_play");
			rv.setOnClickPendingIntent(R.id.play, PendingIntent.getService(this, 0, intent, 0));

			// The playlist button opens the track list, and the cover image opens the main
			// launcher activity.
			rv.setOnClickPendingIntent(R.id.playlist,
					PendingIntent.getActivity(this, 0, new Intent(this, TracksListActivity.class), PendingIntent.FLAG_IMMUTABLE));

			intent = new Intent(this, MainActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			rv.setOnClickPendingIntent(R.id.image, PendingIntent.getActivity(this, 0, intent, 0));

			// isPlaying is false while the player is still preparing, so a start that is still
			// pending shows the play icon.
			if (getPlayerEngine().isPlaying()) {
				rv.setImageViewResource(R.id.play, AppTheme.pauseIcon);
			} else {
				rv.setImageViewResource(R.id.play, AppTheme.playIcon);
			}

			// Each mode selects the active or plain icon separately for shuffle and repeat, so
			// SHUFFLE_AND_REPEAT shows both as active.
			switch (getPlayerEngine().getPlayMode()) {

			case NORMAL:
				rv.setImageViewResource(R.id.shuffle, AppTheme.shuffleIcon);
				rv.setImageViewResource(R.id.repeat, AppTheme.repeatIcon);
				break;
			case REPEAT:
				rv.setImageViewResource(R.id.shuffle, AppTheme.shuffleIcon);
				rv.setImageViewResource(R.id.repeat, AppTheme.repeatActiveIcon);
				break;
			case SHUFFLE:
				rv.setImageViewResource(R.id.shuffle, AppTheme.shuffleActiveIcon);
				rv.setImageViewResource(R.id.repeat, AppTheme.repeatIcon);
				break;
			case SHUFFLE_AND_REPEAT:
				rv.setImageViewResource(R.id.shuffle, AppTheme.shuffleActiveIcon);
				rv.setImageViewResource(R.id.repeat, AppTheme.repeatActiveIcon);
				break;
			}

		}
		return builder.build();
	}

	public PlayerEngine getPlayerEngine() {
		return playerEngine;
	}

}
