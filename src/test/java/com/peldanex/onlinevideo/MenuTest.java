/*
 * Drives MainActivity's options menu and slide menu under Robolectric. The first test follows a
 * file pick end to end: the open item starts FileDialog at external storage, and the dialog's
 * result is fed back to MainActivity. The activity that MainActivity then starts is built as
 * PlayerActivity, whose title, video address, hidden save item and download receiver are checked
 * across recreate and destroy. The second test checks that the slide menu opens and closes, and
 * that its buttons start the file dialog and the system downloads screen.
 */
package com.peldanex.onlinevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.VideoView;

import com.lamerman.FileDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private MainActivity main;

	@Before
	public void setUp() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Lists the names the dialog shows, in adapter order, as strings; folders carry a trailing
	 * slash, as the "Movies/" lookup relies on.
	 */
	private static List<String> shown(FileDialog dialog) {
		ListAdapter adapter = dialog.getListAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(adapter.getItem(i).toString());
		}
		return names;
	}

	@Test
	public void openPlaysThePickedFileTitledWithItsPath() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		File movies = new File(storage, "Movies");
		movies.mkdirs();
		File video = new File(movies, "trip.mkv");
		video.createNewFile();
		// notes.txt is created so that the Movies listing asserted below shows it left out, with
		// only trip.mkv beside ../.
		new File(movies, "notes.txt").createNewFile();

		RoboMenu menu = new RoboMenu(main);
		// onCreatePanelMenu fills the RoboMenu from the activity's own menu, so findItem can reach
		// action_open.
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_open));
		// The open item starts another activity, and its intent names the start folder under the
		// key START_PATH.
		Intent browse = shadowOf(main).getNextStartedActivity();
		assertEquals(storage.getPath(), browse.getStringExtra("START_PATH"));

		// FileDialog is built from that very intent, so it opens at storage and applies whatever
		// filter MainActivity put in the intent.
		FileDialog dialog = Robolectric.buildActivity(FileDialog.class, browse).setup().get();
		// Movies/ is found by name rather than by a fixed position, since other folders may sit
		// beside it in storage.
		shadowOf(dialog.getListView()).performItemClick(shown(dialog).indexOf("Movies/"));
		assertEquals(Arrays.asList("../", "trip.mkv"), shown(dialog));
		// Position 1 is trip.mkv, as the assertion above shows; tapping a file ends the dialog
		// with RESULT_OK and the path in its result intent.
		shadowOf(dialog.getListView()).performItemClick(1);
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		Intent picked = shadowOf(dialog).getResultIntent();

		// receiveResult matches the browse intent to MainActivity's request, so onActivityResult
		// runs, and its next started activity is the player built below.
		shadowOf(main).receiveResult(browse, Activity.RESULT_OK, picked);
		ActivityController<PlayerActivity> opened = Robolectric.buildActivity(PlayerActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		PlayerActivity player = opened.get();
		assertEquals(video.getPath(), player.getTitle().toString());
		assertEquals(video.getPath(), shadowOf((VideoView) player.findViewById(R.id.videoplayer)).getVideoURIString());
		RoboMenu playerMenu = new RoboMenu(player);
		player.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, playerMenu);
		// For a picked local file, the player's save item must be hidden.
		assertFalse(playerMenu.findItem(R.id.action_save).isVisible());

		// Turning or closing the player leaves no download receiver behind.
		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// After recreate exactly one completion receiver is registered, so the old instance
		// dropped its own. After destroy none remain.
		opened.recreate();
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(done).size());
		opened.destroy();
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(done).size());
	}

	@Test
	public void slideMenuTogglesAndOpensFilesAndDownloads() {
		// txtDomain lives in the slide menu, so whether it is shown tells whether the menu is
		// open.
		assertFalse(main.findViewById(R.id.txtDomain).isShown());
		main.findViewById(R.id.btnSlideMenu).performClick();
		assertTrue(main.findViewById(R.id.txtDomain).isShown());
		// The action bar's home item closes the menu again, the same toggle as btnSlideMenu.
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		assertFalse(main.findViewById(R.id.txtDomain).isShown());

		main.findViewById(R.id.openFile).performClick();
		assertEquals(FileDialog.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.showDownload).performClick();
		assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(main).getNextStartedActivity().getAction());
	}
}
