package com.peldanex.onlinevideo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What a person does on the main screen, and what it shows, for the tests and the launcher. */
class Screen {

	/**
	 * Runs the main looper, frames included, while requests are answered, until the condition
	 * has held three times in a row.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		int held = 0;
		for (int i = 0; i < 500 && held < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			held = condition.call() ? held + 1 : 0;
			Thread.sleep(20);
		}
		if (held < 3) {
			fail("timed out");
		}
	}

	/** Types the site and the keyword, presses search, and waits until no page is loading. */
	static void search(Activity activity, String site, String keyword) throws Exception {
		((EditText) activity.findViewById(R.id.txtDomain)).setText(site);
		((EditText) activity.findViewById(R.id.txtKeyWord)).setText(keyword);
		activity.findViewById(R.id.btnSearch).performClick();
		settle(activity);
	}

	/** Waits until no page of results is loading. */
	static void settle(final Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.progress).getVisibility() == View.GONE
						&& activity.findViewById(R.id.load_more).getVisibility() == View.GONE;
			}
		});
	}

	/** Each row's title, length and views, as the list shows them. */
	static List<String> rows(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.listview);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			rows.add(text(row, R.id.text_title) + " | " + text(row, R.id.text_length) + " | "
					+ text(row, R.id.text_views));
		}
		return rows;
	}

	private static CharSequence text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText();
	}
}
