/*
 * Checks MainActivity's first state with no search made: the title is youtube.com, and the site
 * box offers exactly two sites, youtube.com then dailymotion.com.
 */
package com.peldanex.onlinevideo;

import static org.junit.Assert.assertEquals;

import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void opensOnYoutubeWithSeededSites() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("youtube.com", activity.getTitle().toString());
		ListAdapter sites = ((AutoCompleteTextView) activity.findViewById(R.id.txtDomain)).getAdapter();
		// The count is checked first so that no other seeded site can hide behind the two item
		// checks.
		assertEquals(2, sites.getCount());
		assertEquals("youtube.com", sites.getItem(0));
		assertEquals("dailymotion.com", sites.getItem(1));
	}
}
