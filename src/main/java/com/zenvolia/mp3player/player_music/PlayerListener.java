/*
 * Callbacks the player engine sends to its one listener; playCurrentTrack asks canPlay first and
 * does nothing when it returns false.
 */
package com.zenvolia.mp3player.player_music;

import com.zenvolia.mp3player.model.Track;

public interface PlayerListener {
	public void onTrackChanged(Track track);

	public void onStopped();

	public void onPositionChanged(int position);

	void onBufferingUpdate(int percentage);

	public boolean canPlay();

	public void onPaused();

	public void onError();
}
