/*
 * Stand-in for Vitamio's MediaPlayer (a native video renderer that no registry serves): it wraps
 * Android's own MediaPlayer, which the stand-in VideoView hands to OnPreparedListener.
 */
package io.vov.vitamio;

public class MediaPlayer {

	private final android.media.MediaPlayer player;

	public MediaPlayer(android.media.MediaPlayer player) {
		this.player = player;
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}
}
