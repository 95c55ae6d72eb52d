/*
 * Searches a chosen video site, lists the results page by page, and opens a picked video or local
 * file in PlayerActivity. performSearch reads the domain from the slide menu and resets the paging
 * state. It records new keywords in both the database and the in-memory history, then calls
 * ajaxSearch. The response arrives in searchCb, which parses the HTML with HtmlCleaner, appends
 * VideoInfo items to the shared videos list, and creates the adapter on first use. Scrolling to
 * the bottom increments page and fetches again until a page yields no item nodes.
 */
package com.peldanex.onlinevideo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.lamerman.FileDialog;
import com.peldanex.onlinevideo.controls.ClearableEditText;
import com.peldanex.onlinevideo.models.VideoInfo;
import com.peldanex.onlinevideo.utils.VideoType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

public class MainActivity extends SlidingFragmentActivity {

	private ListView listview;
	private AQuery aq;
	
	private List<VideoInfo> videos;
	private String query;
	/**
	 * Set true before each request and false in searchCb, so the scroll listener never starts a
	 * second page while one is pending.
	 */
	private Boolean isLoading;
	/**
	 * Set once a page's XPath finds no item nodes; it stops paging until the next performSearch
	 * resets it.
	 */
	private Boolean noMoreData;
	private VideoArrayAdapter aa;
	/**
	 * True only for the first request of a search, so that request shows the full progress view
	 * instead of the load-more indicator.
	 */
	private Boolean isFirst;
	/**
	 * 1-based page number passed to Utils.GetSearchUrl.
	 */
	private int page;
	
	public final int REQUEST_OPEN = 1;
	private ClearableEditText txtKeyWord;
	public int videoType = VideoType.YOUTUBE;
	protected SlideMenuFragment mFrag;
	
	final Context context = this;
	DatabaseHelper dbHelper;
	/**
	 * In-memory copy of the search keywords; it backs the autocomplete adapter and the duplicate
	 * check in existedKeyword.
	 */
	ArrayList<String> history;

	public MainActivity () {
		query = "";
	}
	
	
	/**
	 * A case-insensitive linear scan, so "Cats" counts as already stored when "cats" is present.
	 */
	private Boolean existedKeyword (String str) {
		Boolean existed = false;
		
		for (String s : history) {
			if (s.equalsIgnoreCase(str)) {
				existed = true;
				break;
			}
		}
		return existed;
	}
	
	public void clearHistory(){
		dbHelper.clearHistory();
		// A fresh list replaces the one the old adapter was built on, and rebinding shows the
		// empty suggestions.
		history = new ArrayList<String>();
		bindAutocompleteAdapter();
		Toast.makeText(this, "History is cleared.", Toast.LENGTH_LONG).show();
	}
	
	public void setVideoType(){
		EditText txtDomain = (EditText)mFrag.getView().findViewById(R.id.txtDomain);
		String domain=txtDomain.getText().toString().trim().toLowerCase(Locale.US);
		videoType = Utils.GetVideoType(domain);
		// 0 means the domain is not recognized. The dialog's button resets the type to YouTube,
		// but show() does not wait, so the lines below run first with type 0.
		if (videoType == 0 ){
			new AlertDialog.Builder(this)
	        .setTitle("Message")
	        .setMessage("The site " + domain + " is not supported.")
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .setPositiveButton(android.R.string.yes, 
	            new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                    videoType = VideoType.YOUTUBE;
	                }
	            }).show();
		}
		// The domain is rebuilt from the type, so the history and the title show the site name for
		// that type rather than the typed text.
		domain = Utils.GetDomainName(videoType);
		mFrag.addHistory(domain);
		setTitle(domain);
	}
	
	public void bindAutocompleteAdapter(){
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, history);
		txtKeyWord.setAdapter(adapter);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);

		setBehindContentView(R.layout.menu_frame);
		
		dbHelper = new DatabaseHelper(this);
		aq = new AQuery(this);
		videos = new ArrayList<VideoInfo>();
	    
		// On recreation the framework restores the fragment, so it is looked up instead of being
		// added a second time.
		if(savedInstanceState == null) {
	        FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
	        mFrag = new SlideMenuFragment();
	        t.replace(R.id.menu_frame, mFrag);
	        t.commit();
		} else {
			mFrag = (SlideMenuFragment)this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		}

		ImageButton btnSlideMenu = (ImageButton) findViewById(R.id.btnSlideMenu);
		btnSlideMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggle();
			}
		});
		
		
		// Loaded before txtKeyWord is bound, because bindAutocompleteAdapter reads history.
		history = dbHelper.getSearchHistory();
		
		txtKeyWord = (ClearableEditText) findViewById(R.id.txtKeyWord);
		// Suggestions appear after the first typed character.
		txtKeyWord.setThreshold(1);
		bindAutocompleteAdapter();
		
		txtKeyWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
				boolean result = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					performSearch();
					txtKeyWord.dismissDropDown();
					result = true;
				}
				return result;
			}
		});
		
		txtKeyWord.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				performSearch();
			}
		});
		
		listview = (ListView) findViewById(R.id.listview);
		ImageButton btnSearch = (ImageButton) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				performSearch();
			}
		});
		
		

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(1);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		setTitle(Utils.GetDomainName(videoType));
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			toggle();
			break;
		case R.id.action_open:
			browseFile();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		// The only request started with a result is REQUEST_OPEN; the picked file path goes to the
		// player as VIDEO_URL.
		if (resultCode == RESULT_OK) {
			String filePath = data.getStringExtra("RESULT_PATH");
			Intent intent = new Intent(this, PlayerActivity.class);
			intent.putExtra("VIDEO_URL", filePath);
			startActivity(intent);
		}
	}


	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	private void hideKeyboard() {
	   InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	   imm.hideSoftInputFromWindow(txtKeyWord.getWindowToken(), 0);
	}
	
	public void performSearch() {
		hideKeyboard();
		
		// Runs before the empty-query check, so the site and title update even when the keyword is
		// blank.
		setVideoType();
	    
		query = txtKeyWord.getText().toString();
		if (query.length() != 0) {
			
			// Clearing and notifying before the new request removes old results from the screen at
			// once.
			videos.clear();
			page = 1;
			isFirst = true;
			isLoading = false;
			noMoreData = false;
			if (aa != null && listview.getAdapter() != null) {
				aa.notifyDataSetChanged();
			}
			
			if (!existedKeyword(query)){
				dbHelper.InsertSearchHistory(query);
				// Both the database and the cached list get the keyword, which keeps
				// existedKeyword in step without a reload.
				history.add(query);
				bindAutocompleteAdapter();
			}
			
			ajaxSearch();
		}
	}

	private void ajaxSearch() {
		isLoading = true;
		String url = Utils.GetSearchUrl(videoType, query, page);
		
		AjaxCallback<String> cb = new AjaxCallback<String>();
		// weakHandler calls the method named "searchCb" on this activity, held weakly, so renaming
		// that method breaks the callback.
		cb.url(url).type(String.class).weakHandler(this, "searchCb");
		cb.header("Referer", url);
		cb.header("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:24.0) Gecko/20100101 Firefox/24.0");
		if (isFirst) {
			isFirst = false;
			aq.progress(R.id.progress).ajax(cb);			
		} else {
			aq.progress(R.id.load_more).ajax(cb);
		}		
	}
	
	public void searchCb(String url, String html, AjaxStatus status) {
		// An empty body falls back to the status error text, which then goes through the same
		// parsing as a page.
		if (html == null || html.length() == 0) {
			html = status.getError();
		}
		if (html != null && html.length() > 0) {	
			try {
				convertAll(html);
					
				// The adapter exists after the first page, so later pages only notify; render runs
				// at most once per activity instance.
				if (aa != null && listview.getAdapter() != null) {
					aa.notifyDataSetChanged();
				} else {
					render();
				}
			} catch (XPatherException e) {
				e.printStackTrace();
			}
		}
		// Reset even when parsing throws or nothing came back, so a later scroll can request
		// again.
		isLoading = false;
	}

	private void convertAll(String html) throws XPatherException {
		HtmlCleaner cleaner = new HtmlCleaner();
		CleanerProperties props = cleaner.getProperties();
		props.setAllowHtmlInsideAttributes(true);
		props.setAllowMultiWordAttributes(true);
		props.setRecognizeUnicodeChars(true);
		props.setOmitComments(true);

		TagNode doc = cleaner.clean(html);
		
		String xpath = Utils.GetXPath(videoType);
		// Each match is one result item; items for which Utils.getVideoInfo returns null are
		// skipped.
		Object[] liNodes = doc.evaluateXPath(xpath);
		if (liNodes.length > 0)	{
			for (Object objNode : liNodes) {
				TagNode li = (TagNode)objNode;
				VideoInfo video = Utils.getVideoInfo(li,videoType);
				
				if (video!= null) {
					videos.add(video);
				}
			}
		} else {
			// Only zero matching nodes ends paging; a page whose nodes all yield null does not set
			// this.
			noMoreData = true;
		}
	}

	private void render() {
		aa = new VideoArrayAdapter(this, videos);
		aq.id(R.id.listview).adapter(aa);
		aq.id(R.id.listview).itemClicked(new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
				VideoInfo video = videos.get(position);
				Intent intent = new Intent(MainActivity.this, PlayerActivity.class);
				intent.putExtra("VIDEO", video);
				intent.putExtra("VIDEO_OFFLINE", false);
				startActivity(intent);
			}
		});
		
		aq.id(R.id.listview).scrolled(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (totalItemCount != 0 && aa != null) {
					// Example: first 5, visible 6, total 11 gives 11, which is at least 11, so the
					// list end is on screen and the next page is requested.
					int lastInScreen = firstVisibleItem + visibleItemCount;
					if (lastInScreen >= totalItemCount) {
						if (!isLoading && !noMoreData) {	
							// Set here before ajaxSearch sets it again, because onScroll keeps
							// firing while the bottom stays visible.
							isLoading = true;
							page++;
							ajaxSearch();		
						}
					}
				}
			}
	    });
	}
	
	public void browseFile(){
		Intent intent = new Intent(this, FileDialog.class);
		intent.putExtra("START_PATH", Environment.getExternalStorageDirectory().getPath());
		intent.putExtra("CAN_SELECT_DIR", false);
		intent.putExtra("SELECTION_MODE", 1);
		intent.putExtra("FORMAT_FILTER", 
				new String[] {"MP4","FLV","WMV", "RMVB","MKV", "MOV","M4V","AVI","3GP","DIVX", "RM","SWF","DV", "MP","MPEG","VOB","VSTREAM","TS"});
		
		// The chosen path comes back in onActivityResult.
		startActivityForResult(intent, REQUEST_OPEN);
	}

}
