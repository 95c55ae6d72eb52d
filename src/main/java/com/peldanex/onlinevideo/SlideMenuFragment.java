/*
 * Builds the side menu of MainActivity: a domain box with autocomplete from stored history, and
 * rows that clear history, open a file or show the system downloads list. onCreateView loads the
 * history list from DatabaseHelper. addHistory keeps that list in step with the database and
 * rebinds the adapter after each insert. Pressing Done or picking a suggestion calls
 * MainActivity.performSearch.
 */
package com.peldanex.onlinevideo;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldanex.onlinevideo.controls.ClearableEditText;

import java.util.ArrayList;

public class SlideMenuFragment extends Fragment {

	DatabaseHelper dbHelper;

	ArrayList<String> history;

	private ClearableEditText txtDomain;

	private MainActivity activity;

	public void bindAutocompleteAdapter() {
		txtDomain.setAdapter(new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, history));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.category_list, null);

		// The cast requires the host to be MainActivity; any other host throws ClassCastException.
		activity = (MainActivity) getActivity();

		dbHelper = new DatabaseHelper(activity);
		
		LinearLayout clearHistory = (LinearLayout) v
				.findViewById(R.id.clearHistory);
		clearHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.clearHistory();
			}
		});

		LinearLayout openFile = (LinearLayout) v.findViewById(R.id.openFile);
		openFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.browseFile();
			}
		});
		
		LinearLayout showDownload = (LinearLayout) v.findViewById(R.id.showDownload);
		showDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
				startActivity(i);
			}
		});

		// history must be loaded before the adapter is bound and before onActivityCreated calls
		// addHistory, which scans it.
		history = dbHelper.getDomainHistory();
		txtDomain = (ClearableEditText) v.findViewById(R.id.txtDomain);
		// Suggestions appear after a single typed character.
		txtDomain.setThreshold(1);
		bindAutocompleteAdapter();

		txtDomain.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							final InputMethodManager imm = (InputMethodManager) activity
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									txtDomain.getWindowToken(), 0);

							// Closes the suggestion list so it doesn't stay open over the results
							// once the search starts.
							txtDomain.dismissDropDown();

							activity.performSearch();
							handled = true;
						}
						// Other editor actions return false and keep their default handling.
						return handled;
					}
				});

		txtDomain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				activity.performSearch();
			}
		});

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs each time the activity is created; existedDomain keeps these defaults from being
		// inserted twice.
		addHistory("youtube.com");
		addHistory("dailymotion.com");
	}

	/**
	 * Linear, case-insensitive scan, so "YouTube.com" counts as already stored when "youtube.com"
	 * is.
	 */
	private Boolean existedDomain(String keyword) {
		for (String key : history) {
			if (key.equalsIgnoreCase(keyword))
				return true;
		}
		return false;
	}

	public void addHistory(String domain) {
		if (existedDomain(domain) == false) {
			dbHelper.InsertDomainHistory(domain);

			history.add(domain);

			// A new adapter is built over the updated list so the suggestions include the new
			// domain.
			bindAutocompleteAdapter();
		}
	}

	/**
	 * Clears only the database; the in-memory history list and its adapter keep their entries.
	 */
	public void onClearHistory(View view) {
		dbHelper.clearHistory();
	}
}
