/*
 * Checks the player that MainActivity starts for a tapped result. For each site, the stream
 * address must serve the matching video, and the view must play once prepared. A tap on the video
 * shows the action bar for five seconds. Saving queues one DownloadManager request named from the
 * title and announces completion. A bad page yields error toasts for both opening and saving.
 * tapFirstResult and open share the route from search to a player whose address is set or whose
 * error toast has shown.
 */
package com.peldanex.onlinevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.VideoView;

import com.peldanex.onlinevideo.models.VideoInfo;

import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import sites.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		SiteServer.start();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Searches the site, taps the first row and opens the player that the tap starts. */
	private PlayerActivity tapFirstResult(String site) throws Exception {
		Screen.search(main, site, "bridge");
		ListView list = (ListView) main.findViewById(R.id.listview);
		// performItemClick needs a row view; building row 0 from the adapter makes the list call
		// MainActivity's item listener as a real tap would.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Robolectric records started activities without launching them, so the player is built
		// from the recorded intent.
		return open(shadowOf(main).getNextStartedActivity());
	}

	/** Opens the player and waits until the video view gets an address or a toast shows. */
	private static PlayerActivity open(Intent intent) throws Exception {
		final PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		Screen.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Either outcome ends the wait, so a player that fails to open does not time the
				// test out. Toasts stay recorded within a test until reset.
				return address(player) != null || ShadowToast.getTextOfLatestToast() != null;
			}
		});
		return player;
	}

	/**
	 * Reads, through Robolectric's shadow, the address the player gave its VideoView; it is null
	 * while none has been set.
	 */
	private static String address(PlayerActivity player) {
		return shadowOf((VideoView) player.findViewById(R.id.videoplayer)).getVideoURIString();
	}

	@Test
	public void tappedResultPlaysItsStream() throws Exception {
		String[] sites = { "youtube", "youporn", "xvideos", "pornhub", "dailymotion", "vimeo" };
		for (String site : sites) {
			PlayerActivity player = tapFirstResult(site + ".com");
			assertEquals("River bridge timelapse", player.getTitle().toString());
			// The address is opened as a URL, and its first line must name the site, one word,
			// then the title, for example "stream vimeo abc: River bridge timelapse".
			Scanner stream = new Scanner(new URL(address(player)).openStream());
			assertTrue(site, stream.nextLine().matches("stream " + site + " \\w+: River bridge timelapse"));
			stream.close();

			VideoView view = (VideoView) player.findViewById(R.id.videoplayer);
			// The shadowed VideoView never prepares by itself, so the stored listener is called by
			// hand. That call must start playback and hide videoProgress.
			shadowOf(view).getOnPreparedListener().onPrepared(null);
			assertTrue(view.isPlaying());
			assertEquals(View.GONE, player.findViewById(R.id.videoProgress).getVisibility());
		}
	}

	@Test
	public void tapOnVideoShowsActionBarForFiveSeconds() throws Exception {
		PlayerActivity player = tapFirstResult("youporn.com");
		View view = player.findViewById(R.id.videoplayer);
		// The action bar starts hidden once the player is open.
		assertFalse(player.getSupportActionBar().isShowing());
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(player.getSupportActionBar().isShowing());
		// The bar must be hidden again once the main looper's clock has moved five seconds past
		// the tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(player.getSupportActionBar().isShowing());
	}

	@Test
	public void saveDownloadsTheStreamUnderTheParsedName() throws Exception {
		PlayerActivity player = tapFirstResult("youtube.com");
		RoboMenu menu = new RoboMenu(player);
		player.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// action_show stays hidden until a download has been queued.
		assertFalse(menu.findItem(R.id.action_show).isVisible());
		player.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_save));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Download?", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs anything the button click posted, before the DownloadManager
		// is queried.
		shadowOf(Looper.getMainLooper()).idle();

		DownloadManager dm = (DownloadManager) player.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadowDm = shadowOf(dm);
		assertEquals(1, shadowDm.getRequestCount());
		// The shadow looks requests up by id, so the id is read from the first row of an
		// unfiltered query.
		Cursor downloads = dm.query(new DownloadManager.Query());
		downloads.moveToFirst();
		DownloadManager.Request request = shadowDm.getRequest(downloads.getLong(downloads.getColumnIndex(DownloadManager.COLUMN_ID)));
		assertEquals(address(player), shadowOf(request).getUri().toString());
		// Only the end of the path is compared, leaving the storage root above Download open.
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/River bridge timelapse.mp4"));
		assertTrue(menu.findItem(R.id.action_show).isVisible());

		// The request is marked successful before the completion broadcast, and the toast must
		// then name its destination.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		player.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Downloaded to: " + shadowOf(request).getDestination(), ShadowToast.getTextOfLatestToast());

		player.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_show));
		// action_show opens the system list of downloads.
		assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(player).getNextStartedActivity().getAction());
	}

	@Test
	public void missingPageOrStreamCannotBeOpenedOrSaved() throws Exception {
		// Each row's first field is parsed into VideoInfo's type, and the second becomes its url;
		// for both rows the player is expected to report it cannot open the video.
		String[][] pages = { { "5", "http://www.dailymotion.com/video/none" },
				{ "1", "http://www.youtube.com/results?search_query=river" } };
		for (String[] page : pages) {
			// Reset so that the previous row's toast does not end the wait in open at once.
			ShadowToast.reset();
			VideoInfo video = new VideoInfo();
			video.setType(Integer.parseInt(page[0]));
			video.setUrl(page[1]);
			// The VideoInfo is handed straight to the player under the VIDEO extra, skipping the
			// search and the tap.
			PlayerActivity player = open(new Intent(main, PlayerActivity.class).putExtra("VIDEO", video));
			assertEquals("Cannot open the video", ShadowToast.getTextOfLatestToast());
			// No address is given to the view when opening fails.
			assertNull(address(player));

			RoboMenu menu = new RoboMenu(player);
			player.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
			// Saving still asks for confirmation first; the error toast shows only after the
			// positive button is pressed and the looper is idled.
			player.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_save));
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("Cannot download the video", ShadowToast.getTextOfLatestToast());
		}
	}
}
