/*
 * Stand-in for Vitamio's MediaPlayer (a native video renderer that no registry serves): only the
 * type that OnPreparedListener hands on; the stand-in VideoView plays through Android's own.
 */
package io.vov.vitamio;

public class MediaPlayer {

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}
}
