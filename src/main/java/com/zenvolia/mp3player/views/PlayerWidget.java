/*
 * Home-screen widget provider that draws the current track and playback controls through
 * RemoteViews. onUpdate fetches the service, its engine and the current track when a service
 * instance is available, marks the widget enabled and calls pushUpdate; other code can call the
 * public static pushUpdate directly with its own track and engine. The static widgetEnabled flag
 * is set by onEnabled and onUpdate, cleared by onDisabled, and gates every rebuild. Each rebuild
 * sets default icons, fills in a prompt or the track details, binds button taps to service actions
 * or activities, then applies the engine's play state and play mode.
 */
package com.zenvolia.mp3player.views;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.app.MyApp;
import com.zenvolia.mp3player.app.AppTheme;
import com.zenvolia.mp3player.base.MainActivity;
import com.zenvolia.mp3player.layout.TracksListActivity;
import com.zenvolia.mp3player.model.Track;
import com.zenvolia.mp3player.player_music.MyPlayerService;
import com.zenvolia.mp3player.player_music.PlayerEngine;
import com.zenvolia.mp3player.player_music.PlaybackState;

public class PlayerWidget extends AppWidgetProvider
{
	/**
	 * Shared by every call in the process; while false, pushUpdate returns without touching the
	 * widget.
	 */
	private static boolean	widgetEnabled;

	@Override
	public void onDisabled(Context context)
	{
		widgetEnabled = false;
	}

	@Override
	public void onEnabled(Context context)
	{
		widgetEnabled = true;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		Track track = null;
		PlayerEngine player = null;
		// When no service instance is returned, track and player stay null, so the widget shows
		// the song-choice prompt with default icons.
		MyPlayerService service = MyPlayerService.getInstance(context);
		if (service != null) {
			player = service.getPlayerEngine();
			PlaybackState state = player.getCurrentPlaylist();
			if (state != null) track = state.getCurrentTrack();
		}

		// Set here as well as in onEnabled so that an update request always leaves the flag on
		// before pushUpdate checks it.
		widgetEnabled = true;
		pushUpdate(context, appWidgetManager, track, player);
	}
	
	// Rebuilds the widget views for the given track and player state; does nothing while the widget is disabled
	public static void pushUpdate(Context context, AppWidgetManager appWidgetManager, Track track, PlayerEngine playerEngine)
	{
		if (widgetEnabled) {
			RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_player);
			
			// Default icons come first; the play, shuffle and repeat ones are replaced further
			// down when an engine is passed.
			updateViews.setImageViewResource(R.id.play, AppTheme.playIcon);
			updateViews.setImageViewResource(R.id.next, AppTheme.nextIcon);
			updateViews.setImageViewResource(R.id.prev, AppTheme.prevIcon);
			updateViews.setImageViewResource(R.id.playlist, AppTheme.playlistIcon);
			updateViews.setImageViewResource(R.id.stop, AppTheme.stopIcon);
			updateViews.setImageViewResource(R.id.shuffle, AppTheme.shuffleIcon);
			updateViews.setImageViewResource(R.id.repeat, AppTheme.repeatIcon);
			
			// With no track, the controls bar is hidden and the title shows a prompt string
			// instead of track details.
			if (track==null)
			{
				updateViews.setViewVisibility(R.id.title, View.VISIBLE);
				updateViews.setViewVisibility(R.id.playerBarControlls, View.GONE);
				updateViews.setTextViewText(R.id.title, context.getText(R.string.choose_songs));
			}
			else
			{
				updateViews.setViewVisibility(R.id.playerBarControlls, View.VISIBLE);
				updateViews.setViewVisibility(R.id.title, View.VISIBLE);
				updateViews.setTextViewText(R.id.title, track.getTitle());
				updateViews.setTextViewText(R.id.desc, track.getArtist());
				// The cover bitmap is looked up by artist and album id through the app's album-art
				// loader.
				updateViews.setImageViewBitmap(R.id.image, MyApp.getInstance().getAlbumArtLoader().loadCover(track.getArtist(), track.getAlbumId()));
			}
	
			Intent mainIntent = new Intent(context, MainActivity.class);
			mainIntent.setAction(Intent.ACTION_MAIN);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	
			// Tapping the cover opens the main activity the same way a launcher would.
			updateViews.setOnClickPendingIntent(R.id.image, PendingIntent.getActivity(context, 0, mainIntent, 0));
	
			// Each control sends an intent with its own action string to the player service; all
			// use request code 0, and the differing actions keep their PendingIntents distinct.
			Intent in = new Intent(context, MyPlayerService.class);
	
			in.setAction("com.tricode.mp3_player.player.shuffle");
			updateViews.setOnClickPendingIntent(R.id.shuffle, PendingIntent.getService(context, 0, in, 0));
			in = new Intent(context, MyPlayerService.class);
			in.setAction("com.tricode.mp3_player.player.repeat");
			updateViews.setOnClickPendingIntent(R.id.repeat, PendingIntent.getService(context, 0, in, 0));
			in = new Intent(context, MyPlayerService.class);
			in.setAction("com.tricode.mp3_player.player.stop");
			updateViews.setOnClickPendingIntent(R.id.stop, PendingIntent.getService(context, 0, in, 0));
			in = new Intent(context, MyPlayerService.class);
			in.setAction("com.tricode.mp3_player.player.prev");
			updateViews.setOnClickPendingIntent(R.id.prev, PendingIntent.getService(context, 0, in, 0));
			in = new Intent(context, MyPlayerService.class);
			in.setAction("com.tricode.mp3_player.player.next");
			updateViews.setOnClickPendingIntent(R.id.next, PendingIntent.getService(context, 0, in, 0));
			in.setAction("com.tricode.mp3_player.player.toggle_play");
			updateViews.setOnClickPendingIntent(R.id.play, PendingIntent.getService(context, 0, in, 0));
	
			in = new Intent(context, TracksListActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			updateViews.setOnClickPendingIntent(R.id.playlist, PendingIntent.getActivity(context, 0, in, 0));
			if (playerEngine != null)
			{
				// The play button shows the pause icon while playing, so one button serves both
				// states.
				if (playerEngine.isPlaying())
					updateViews.setImageViewResource(R.id.play, AppTheme.pauseIcon);
				else
					updateViews.setImageViewResource(R.id.play, AppTheme.playIcon);
	
				// Each play mode marks shuffle, repeat, both or neither with its active icon; any
				// other mode keeps the defaults set above.
				switch (playerEngine.getPlayMode())
				{
					case NORMAL:
						updateViews.setImageViewResource(R.id.shuffle, AppTheme.shuffleIcon);
						updateViews.setImageViewResource(R.id.repeat, AppTheme.repeatIcon);
						break;
					case SHUFFLE:
						updateViews.setImageViewResource(R.id.shuffle, AppTheme.shuffleActiveIcon);
						updateViews.setImageViewResource(R.id.repeat, AppTheme.repeatIcon);
						break;
					case REPEAT:
						updateViews.setImageViewResource(R.id.shuffle, AppTheme.shuffleIcon);
						updateViews.setImageViewResource(R.id.repeat, AppTheme.repeatActiveIcon);
						break;
					case SHUFFLE_AND_REPEAT:
						updateViews.setImageViewResource(R.id.shuffle, AppTheme.shuffleActiveIcon);
						updateViews.setImageViewResource(R.id.repeat, AppTheme.repeatActiveIcon);
						break;
					default:
						break;
				}
			}
			// The update is addressed by provider class, so every placed instance of this widget
			// gets the same views rather than only the ids passed to onUpdate.
			ComponentName widget = new ComponentName(context, PlayerWidget.class);
			appWidgetManager.updateAppWidget(widget, updateViews);
		}
	}
}
