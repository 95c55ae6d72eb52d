/*
 * Stand-in for the android-file-dialog library's FileDialog (not served by any registry): lists
 * the folders of START_PATH and the files whose extension FORMAT_FILTER names, ignoring case.
 * Tapping a folder opens it; tapping a file returns it as RESULT_PATH with RESULT_OK.
 */
package com.lamerman;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FileDialog extends ListActivity {

	public static final String START_PATH = "START_PATH";
	public static final String FORMAT_FILTER = "FORMAT_FILTER";
	public static final String RESULT_PATH = "RESULT_PATH";

	private String[] formatFilter;
	private final List<File> entries = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		formatFilter = getIntent().getStringArrayExtra(FORMAT_FILTER);
		String start = getIntent().getStringExtra(START_PATH);
		showDir(new File(start == null ? "/" : start));
	}

	private void showDir(File dir) {
		setTitle(dir.getPath());
		entries.clear();
		List<String> names = new ArrayList<String>();
		if (dir.getParentFile() != null) {
			entries.add(dir.getParentFile());
			names.add("../");
		}
		File[] files = dir.listFiles();
		if (files == null) {
			files = new File[0];
		}
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				entries.add(f);
				names.add(f.getName() + "/");
			}
		}
		for (File f : files) {
			if (f.isFile() && accepts(f.getName())) {
				entries.add(f);
				names.add(f.getName());
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	private boolean accepts(String name) {
		if (formatFilter == null) {
			return true;
		}
		String lower = name.toLowerCase(Locale.US);
		for (String ext : formatFilter) {
			if (lower.endsWith("." + ext.toLowerCase(Locale.US))) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File f = entries.get(position);
		if (f.isDirectory()) {
			showDir(f);
		} else {
			setResult(RESULT_OK, new Intent().putExtra(RESULT_PATH, f.getPath()));
			finish();
		}
	}
}
