/*
 * Stand-in for Vitamio (a native video renderer that no registry serves). Vitamio checks here
 * that its native libraries are installed; the stand-in plays through Android's own VideoView,
 * which needs none, so the check passes.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity context) {
		return true;
	}
}
