/*
 * Stand-in for Vitamio's MediaController (a native video renderer's controls that no registry
 * serves): Android's own MediaController.
 */
package io.vov.vitamio.widget;

import android.content.Context;

public class MediaController extends android.widget.MediaController {

	public MediaController(Context context) {
		super(context);
	}
}
