/*
 * Checks searches from MainActivity against SiteServer. It covers each supported site's first
 * page, paging when the list is scrolled to its end, search from the keyboard's search and done
 * keys, the alert and youtube.com fallback for an unknown site, and that an empty keyword sends
 * nothing. searches() reads SiteServer's request log, which setUp empties before each test.
 */
package com.peldanex.onlinevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sites.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		SiteServer.start();
		// The log is cleared after start, so requests left by earlier tests in the same run are
		// not counted.
		SiteServer.requests().clear();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The search addresses asked for, in order, without the thumbnails. */
	private static List<String> searches() {
		List<String> searches = new ArrayList<String>();
		// The loop walks the array that toArray returns, not the log itself.
		for (String r : SiteServer.requests().toArray(new String[0])) {
			// Thumbnail fetches, recognised by default.jpg or /thumb/ in the address, are dropped
			// so that only search pages remain.
			if (!r.contains("default.jpg") && !r.contains("/thumb/")) {
				searches.add(r);
			}
		}
		return searches;
	}

	@Test
	public void eachSiteShowsItsResults() throws Exception {
		// Each pair is a site and the first row as Screen.rows formats it. Formats differ by site:
		// xvideos shows "3 min" and no views, while dailymotion and vimeo pad minutes to 03:12.
		String[][] sites = { { "youtube.com", "River at dawn | LENGTH: 3:12 | VIEWS: 1204" },
				{ "youporn.com", "River at dawn | LENGTH: 3:12 | VIEWS: 1204" },
				{ "xvideos.com", "River at dawn | LENGTH: 3 min | VIEWS: " },
				{ "pornhub.com", "River at dawn | LENGTH: 3:12 | VIEWS: 1204" },
				{ "dailymotion.com", "River at dawn | LENGTH: 03:12 | VIEWS: 1204" },
				{ "vimeo.com", "River at dawn | LENGTH: 03:12 | VIEWS: 1204" } };
		for (String[] site : sites) {
			// The site is typed upper-cased with spaces around it, so the search must trim and
			// lower-case it for the title to equal site[0].
			Screen.search(activity, " " + site[0].toUpperCase() + " ", "RIVER");
			assertEquals(site[0], activity.getTitle().toString());
			List<String> rows = Screen.rows(activity);
			// Every site gives four rows on the first page.
			assertEquals(site[0], 4, rows.size());
			assertEquals(site[0], site[1], rows.get(0));
		}
	}

	@Test
	public void scrollingToTheEndLoadsPagesUntilOneIsEmpty() throws Exception {
		Screen.search(activity, "vimeo.com", "river");
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// The first scroll fetches page 2 and the second fetches page 3. Page 3 being empty, the
		// third scroll must send no request, as the exact list of searches below shows.
		for (int i = 0; i < 3; i++) {
			list.setSelection(list.getCount() - 1);
			Screen.settle(activity);
		}
		List<String> rows = Screen.rows(activity);
		assertEquals(SiteServer.PER_PAGE + 1, rows.size());
		assertEquals("Quiet river evening | LENGTH: 12:30 | VIEWS: 97", rows.get(3));
		String search = "vimeo.com/search?advanced=1&format=detail&q=river";
		// The first page carries no page parameter; later pages add &page=N.
		assertEquals(Arrays.asList(search, search + "&page=2", search + "&page=3"), searches());
	}

	@Test
	public void keyboardActionsSearch() throws Exception {
		EditText keyword = (EditText) activity.findViewById(R.id.txtKeyWord);
		keyword.setText("garden");
		// The search key on the keyword box starts a search by itself; the site box still holds
		// youtube.com, so the row has youtube's 4:20 format.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Screen.settle(activity);
		assertEquals(Arrays.asList("Garden in spring | LENGTH: 4:20 | VIEWS: 2310"), Screen.rows(activity));

		EditText site = (EditText) activity.findViewById(R.id.txtDomain);
		site.setText("dailymotion.com");
		// The done key in the site box searches too, reusing the keyword already typed.
		site.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Screen.settle(activity);
		assertEquals("dailymotion.com", activity.getTitle().toString());
		assertEquals(Arrays.asList("Garden in spring | LENGTH: 04:20 | VIEWS: 2310"), Screen.rows(activity));
	}

	@Test
	public void unknownSiteIsAlertedAndYoutubeSearched() throws Exception {
		// example.org is unknown: an alert names it, and the search falls back to youtube.com with
		// the same keyword.
		Screen.search(activity, "example.org", "river");
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("The site example.org is not supported.",
				((TextView) alert.findViewById(android.R.id.message)).getText().toString());
		assertEquals("youtube.com", activity.getTitle().toString());
		// get(0) is the first search request, which must be youtube's results page for the
		// keyword.
		assertTrue(searches().get(0).startsWith("www.youtube.com/results?search_query=river"));
	}

	@Test
	public void emptyKeywordSendsNoRequest() throws Exception {
		Screen.search(activity, "vimeo.com", "");
		// The raw log is checked rather than searches(), so not even a thumbnail request may be
		// made.
		assertTrue(SiteServer.requests().isEmpty());
		assertEquals(0, Screen.rows(activity).size());
	}
}
