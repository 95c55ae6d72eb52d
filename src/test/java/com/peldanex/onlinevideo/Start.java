package com.peldanex.onlinevideo;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: builds MainActivity under Robolectric, as Android would, and prints
 * what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("Title: " + activity.getTitle());
		ListView list = (ListView) activity.findViewById(R.id.listview);
		ListAdapter rows = list.getAdapter();
		System.out.println("Rows: " + (rows == null ? 0 : rows.getCount()));
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			System.out.println(text(row, R.id.text_title) + " | " + text(row, R.id.text_length)
					+ " | " + text(row, R.id.text_views));
		}
	}

	private static CharSequence text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText();
	}
}
