/*
 * Checks that searched keywords and sites are kept and offered back as suggestions by a newly
 * built MainActivity. It also checks that the clear-history button empties both the suggestion box
 * and the stored rows. Before each test, setUp starts SiteServer and builds a fresh activity.
 * Searches go through Screen.search, which returns once loading has ended.
 */
package com.peldanex.onlinevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sites.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		SiteServer.start();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Collects every item of the adapter behind the auto-complete box with the given resource id,
	 * in adapter order.
	 */
	private static List<Object> offered(MainActivity activity, int box) {
		ListAdapter adapter = ((AutoCompleteTextView) activity.findViewById(box)).getAdapter();
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add(adapter.getItem(i));
		}
		return items;
	}

	@Test
	public void keywordsAndSitesAreKeptAndOffered() throws Exception {
		Screen.search(activity, "vimeo.com", "River");
		Screen.search(activity, "xvideos.com", "river");

		// A second activity is built so the suggestions can only come from what the first one
		// stored, not from its boxes.
		final MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// "River" and "river" were both searched, yet one keyword is offered, the first spelling.
		// Sites are offered latest first, followed by the two sites the activity starts with.
		assertEquals(Arrays.<Object>asList("River"), offered(again, R.id.txtKeyWord));
		assertEquals(Arrays.<Object>asList("xvideos.com", "vimeo.com", "dailymotion.com", "youtube.com"),
				offered(again, R.id.txtDomain));
		// From the first typed character, the suggestions are filtered: none for "q", "River" for "r".
		for (final String typed : new String[] { "q", "r" }) {
			((AutoCompleteTextView) again.findViewById(R.id.txtKeyWord)).setText(typed);
			// Filter results do not arrive within setText, so the count is polled through
			// Screen.waitFor rather than read at once.
			Screen.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return offered(again, R.id.txtKeyWord).size() == (typed.equals("r") ? 1 : 0);
				}
			});
		}
	}

	@Test
	public void clearHistoryEmptiesStoredRows() throws Exception {
		Screen.search(activity, "vimeo.com", "river");
		activity.findViewById(R.id.clearHistory).performClick();
		// The toast, the on-screen adapter and both database lists are all checked, so clearing
		// must reach storage as well as the box.
		assertEquals("History is cleared.", ShadowToast.getTextOfLatestToast());
		assertTrue(offered(activity, R.id.txtKeyWord).isEmpty());
		DatabaseHelper db = new DatabaseHelper(activity);
		assertTrue(db.getSearchHistory().isEmpty());
		assertTrue(db.getDomainHistory().isEmpty());
	}
}
