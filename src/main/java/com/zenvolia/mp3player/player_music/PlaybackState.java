/*
 * The engine and the screens share one instance. addTracks appends, next and previous move the
 * position with modulo arithmetic, shuffle reorders the queue and resets it to the start, and
 * getCurrentTrack reads the track at the position. getTracks hands out the queue list itself, so a
 * change made through it changes the queue.
 */
package com.zenvolia.mp3player.player_music;

import com.zenvolia.mp3player.model.Track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The play queue: its tracks in play order, the position of the current one and the play mode.
 * Stepping past either end wraps around; whether playback goes on after the last track is left to
 * PlayerEngine, which asks isLastTrack.
 */
public class PlaybackState {

    public enum PlayMode {
        NORMAL, REPEAT, SHUFFLE, SHUFFLE_AND_REPEAT
    }

    /**
     * The same list that getTracks returns.
     */
    private ArrayList<Track> tracks = new ArrayList<Track>();
    private int position;
    /**
     * A new queue starts in NORMAL mode at position 0.
     */
    private PlayMode playMode = PlayMode.NORMAL;

    public void addTracks(List<Track> list) {
        // Appends after the existing tracks without moving the position, so the current track
        // stays current.
        tracks.addAll(list);
    }

    public boolean isEmpty() {
        return tracks.isEmpty();
    }

    public List<Track> getTracks() {
        return tracks;
    }

    /**
     * Null while the queue is empty.
     */
    public Track getCurrentTrack() {
        return tracks.isEmpty() ? null : tracks.get(position);
    }

    /**
     * A position outside the queue is ignored.
     */
    public void setPosition(int position) {
        if (position >= 0 && position < tracks.size()) {
            this.position = position;
        }
    }

    /**
     * The flag is accepted as the callers pass it; a step is always one track.
     */
    public void next(boolean enable) {
        if (!tracks.isEmpty()) {
            // With 5 tracks, position 4 wraps to (4+1)%5 = 0.
            position = (position + 1) % tracks.size();
        }
    }

    public void previous(boolean enable) {
        if (!tracks.isEmpty()) {
            // Adding the size before the modulo keeps the result non-negative: with 5 tracks,
            // position 0 gives (0-1+5)%5 = 4.
            position = (position - 1 + tracks.size()) % tracks.size();
        }
    }

    public boolean isLastTrack(boolean enable) {
        // On an empty queue size minus one is -1, so this is false while the position is 0.
        return position == tracks.size() - 1;
    }

    /**
     * Reorders the queue at random and starts it again from the first track.
     */
    public void shuffle() {
        // Position 0 now names whichever track came first after the reorder, not the track that
        // was playing.
        Collections.shuffle(tracks);
        position = 0;
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    public void setPlayMode(PlayMode playMode) {
        this.playMode = playMode;
    }

    /**
     * The flag is accepted as the service passes it; PlayerEngine reads repeat from the play mode.
     */
    public void setRepeat(boolean repeat) {
    }
}
