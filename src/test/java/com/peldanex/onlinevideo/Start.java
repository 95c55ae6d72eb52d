package com.peldanex.onlinevideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sites.SiteServer;

/**
 * The README's start command: starts the stand-in sites, builds MainActivity under Robolectric,
 * as Android would, and, given -Dsite and -Dquery, types them into the slide menu's site box and
 * the keyword box and presses search. Then it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		SiteServer.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String query = System.getProperty("query", "");
		if (query.length() > 0) {
			Screen.search(activity, System.getProperty("site", ""), query);
		}
		System.out.println("Title: " + activity.getTitle());
		for (String row : Screen.rows(activity)) {
			System.out.println(row);
		}
	}
}
