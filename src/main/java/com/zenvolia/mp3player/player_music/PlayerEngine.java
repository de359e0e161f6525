/*
 * Plays local track files through one MediaPlayer subclass at a time, driven by a PlaybackState
 * playlist. Callers move the position with next, previous or skipTo, and then call
 * playCurrentTrack, which checks the listener's canPlay and passes the current track to play. play
 * creates a player for that file when none exists or when the existing one was made for another
 * track, releasing the old one first, and starts it once asynchronous preparation ends.
 * Completion, errors, buffering, position ticks and stops are reported to the single
 * PlayerListener.
 */
package com.zenvolia.mp3player.player_music;

import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import com.zenvolia.mp3player.app.AppSettings;
import com.zenvolia.mp3player.model.Track;
import com.zenvolia.mp3player.player_music.PlaybackState.PlayMode;

import java.io.File;
import java.io.IOException;

public class PlayerEngine {

	/**
	 * track records which track the player was made for; preparing is true from prepareAsync until
	 * onPrepared, and playWhenReady records a start that was requested during that window.
	 */
	private class TrackPlayer extends MediaPlayer {

		public TrackPlayer() {
			super();
		}

		public Track track;
		public boolean preparing = false;
		public boolean playWhenReady = false;
	}

	private PlayerListener listener;
	private Handler handler;
	/**
	 * Reports the position in whole seconds each second, so 61500 ms is reported as 61; the loop
	 * ends only when listener is null and keeps rescheduling itself while no player exists.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				if (mediaPlayer != null) {
					listener.onPositionChanged(mediaPlayer.getCurrentPosition() / 1000);
				}
				handler.postDelayed(this, 1000);
			}
		}
	};
	private PlaybackState playlist;
	private TrackPlayer mediaPlayer;

	public PlayerEngine() {
		super();

		// Starts with a new PlaybackState, so getPlayMode and setPlayMode have a playlist to work
		// on.
		playlist = new PlaybackState();
		handler = new Handler();
	}

	/**
	 * Returns null, after reporting the error and calling stop(), for an empty path, a missing or
	 * unreadable file or a setup exception; the unused player is released.
	 */
	private TrackPlayer createPlayer(final Track track, final String trackPath) {
		TrackPlayer player = new TrackPlayer();
		Log.d("|||", "current track path " + trackPath);
		if (trackPath == null || trackPath.length() == 0) {
			if (listener != null) {
				listener.onError();
				listener.onTrackChanged(playlist.getCurrentTrack());
			}
			stop();
			player.release();
			return null;

		} else {

			File file = new File(trackPath);
			if (file.exists() && file.canRead()) {
				try {

					player.setDataSource(trackPath);
					player.track = track;
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// Advances unless this is the last track and no repeat mode is set, so
							// the last track stops in SHUFFLE but calls next in REPEAT.
							if (!playlist.isLastTrack(false)
									|| playlist.getPlayMode() == PlayMode.REPEAT || playlist.getPlayMode() == PlayMode.SHUFFLE_AND_REPEAT) {
								next(false);
							} else
								stop();
						}
					});
					final TrackPlayer current = player;
					player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							current.preparing = false;
							// A player prepared for a track that is no longer current is not
							// started; the tracks are compared by reference.
							if (playlist.getCurrentTrack() == current.track) {
								if (current.playWhenReady) {
									current.playWhenReady = false;
									// Goes through play again, which now sees preparing as false
									// and starts this player.
									playCurrentTrack();
								}
							}
						}
					});
					player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
						@Override
						public void onBufferingUpdate(MediaPlayer mp, int percent) {
							if (listener != null) {
								listener.onBufferingUpdate(percent);
							}
						}
					});
					player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							boolean handled = false;
							Log.i("PlayerEngine", "PlayerEngineImpl fail, what (" + what + ") extra (" + extra + ")");
							// Only MEDIA_ERROR_UNKNOWN or -1 stop playback; for other errors this
							// returns false, which makes MediaPlayer call the completion listener.
							if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN
									|| what == -1) {
								handled = true;

								if (listener != null) {
									listener.onError();
								}
								stop();
							}
							return handled;
						}
					});
					// Until onPrepared clears this flag, isPlaying, pause and play treat the
					// player as not ready.
					player.preparing = true;
					player.prepareAsync();
					if (listener != null) {
						// onTrackChanged fires as soon as preparation starts, before any audio
						// plays.
						listener.onTrackChanged(playlist.getCurrentTrack());
					}
					return player;

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (listener != null) {
					listener.onError();
					listener.onTrackChanged(playlist.getCurrentTrack());
				}
				stop();

			} else {
				if (listener != null) {
					listener.onError();
					listener.onTrackChanged(playlist.getCurrentTrack());
				}
				stop();
			}
		}

		player.release();
		return null;
	}

	private void releasePlayer() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				// the player is released below in any case
			} finally {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	public void pause() {
		// While the player is preparing, pause only cancels a pending start; onPaused fires only
		// if a started player was actually playing.
		if (mediaPlayer != null)

			if (mediaPlayer.preparing) {
				mediaPlayer.playWhenReady = false;
			} else if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				if (listener != null) {
					listener.onPaused();
				}
			}
	}

	public void play(Track track, String trackPath) {

		if (mediaPlayer == null) {
			mediaPlayer = createPlayer(track, trackPath);
		}
		// Reuses the player only if it was made for the playlist's current track, so after next
		// moves the position the old player is released and replaced.
		if (mediaPlayer != null && mediaPlayer.track != playlist.getCurrentTrack()) {
			releasePlayer();
			mediaPlayer = createPlayer(track, trackPath);
		}
		if (mediaPlayer == null) {
			return;
		}
		// A start requested during preparation is deferred until onPrepared.
		if (mediaPlayer.preparing) {
			mediaPlayer.playWhenReady = true;
			Log.d("|||", "play() playlist is null");
			return;
		}
		if (!mediaPlayer.isPlaying()) {
			// Removing the callback before posting keeps a single progress loop even when play is
			// called again and again.
			handler.removeCallbacks(progressUpdater);
			handler.postDelayed(progressUpdater, 1000);

			setVolume(AppSettings.getVolume());
			mediaPlayer.start();
		}
	}

	public void next(boolean enable) {
		if (playlist != null) {
			playlist.next(enable);
			playCurrentTrack();
		}
	}

	public void setListener(PlayerListener listener) {
		this.listener = listener;
	}

	public void setPlayMode(PlayMode playMode) {
		playlist.setPlayMode(playMode);
	}

	public void setPlaylist(PlaybackState newPlaylist) {
		// An empty replacement is ignored and the current playlist is kept.
		if (!newPlaylist.isEmpty())
			this.playlist = newPlaylist;
	}

	public boolean skipTo(int position) {
		if (playlist != null) {
			playlist.setPosition(position);
			playCurrentTrack();
			return true;
		}
		return false;
	}

	public void playCurrentTrack() {
		// A listener that refuses blocks next, previous, skipTo and completion playback alike;
		// with no listener set, playback goes ahead.
		if (listener != null && !listener.canPlay()) {
			return;
		}
		if (playlist != null) {
			Track track = playlist.getCurrentTrack();
			if (track != null) {
				play(track, track.getPath());
			}
		}
	}

	public void seek(int ms) {
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(ms);
		}
	}

	public void previous(boolean enable) {
		if (playlist != null) {
			playlist.previous(enable);
			playCurrentTrack();
		}
	}

	public void stop() {
		// Releases the player before notifying the listener, which lets the service cancel its
		// notification.
		releasePlayer();
		if (listener != null)
			listener.onStopped();
	}

	public void setVolume(int volume) {
		if (mediaPlayer != null) {
			// Maps 0 to 100 onto MediaPlayer's 0.0 to 1.0 gain, so 75 gives 0.75 on both channels.
			float vol = (float) (volume / 100.);
			mediaPlayer.setVolume(vol, vol);
		}
	}

	public PlaybackState getCurrentPlaylist() {
		return playlist;
	}

	public boolean isPlaying() {
		// A preparing player reports not playing without calling into MediaPlayer.
		if (mediaPlayer != null && !mediaPlayer.preparing) {
			return mediaPlayer.isPlaying();
		}
		return false;
	}

	public PlayMode getPlayMode() {
		return playlist.getPlayMode();
	}

}
