/*
 * Plays one video full screen: either a local path passed as the VIDEO_URL extra, or a VideoInfo
 * passed as VIDEO whose page must first be fetched to find the stream. For an online video,
 * onCreate fetches the page asynchronously and playCb hands the HTML to Utils.getVideoPath. For
 * the Vimeo type, a VimeoTask then resolves one redirect before openVideo sets the player URI.
 * Playback starts in the prepared listener, which also hides the progress bar. videoPath is the
 * shared state: the play steps read it, and the save action hands it to DownloadManager, whose
 * completion broadcast the receiver matches by the enqueue id. Tapping the video toggles the
 * overlay action bar, which hides itself five seconds after a tap shows it.
 */
package com.peldanex.onlinevideo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.peldanex.onlinevideo.models.VideoInfo;
import com.peldanex.onlinevideo.utils.VideoType;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class PlayerActivity extends SherlockActivity {

	private VideoView videoplayer;

	private AQuery aq;

	private VideoInfo video;

	/**
	 * Local path or resolved stream URL. It is null for an online video until playCb sets it, and
	 * "" when the Vimeo redirect yields nothing; the download step checks both cases.
	 */
	private String videoPath;

	private ProgressBar progress;

	private Handler mHandler;

	private ActionBar actionbar;

	private MenuItem menuSave, menuShow;

	/**
	 * True only for a local path; onCreateOptionsMenu reads it to hide the save item.
	 */
	private Boolean isOffline = false;

	/**
	 * Obtained only when the user confirms a download; the receiver uses it to query that
	 * download's row.
	 */
	private DownloadManager dm;

	/**
	 * Id of the most recent download enqueued here; a second save overwrites it, so the receiver
	 * reports only the latest one.
	 */
	private long enqueue;

	private BroadcastReceiver receiver;

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The receiver is registered in onCreate only after the Vitamio check passes.
		if (receiver != null)
			unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Posted on mHandler when a tap shows the bar and removed when a tap hides it. Without the
	 * removal, a post left over from an earlier show could hide a bar shown again later, before
	 * its own five seconds are up.
	 */
	private final Runnable hideActionBarTask = new Runnable() {

		@Override
		public void run() {
			actionbar.hide();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// long overload of ActionBarSherlock
		requestWindowFeature((long) Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		// When the check returns false, onCreate stops before any view, handler or receiver is set
		// up, so receiver stays null for onDestroy.
		if (!LibsChecker.checkVitamioLibs(this))
			return;

		setContentView(R.layout.activity_player);

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(enqueue);
					Cursor c = dm.query(query);
					// The filter is a single id, so there is at most one row; only a successful
					// download produces the toast with its local URI.
					if (c.moveToFirst()) {
						int columnIndex = c
								.getColumnIndex(DownloadManager.COLUMN_STATUS);
						if (DownloadManager.STATUS_SUCCESSFUL == c
								.getInt(columnIndex)) {
							String uriString = c
									.getString(c
											.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

							Toast.makeText(PlayerActivity.this,
									"Downloaded to: " + uriString,
									Toast.LENGTH_LONG).show();
						}

					}
					c.close();
				}
			}
		};
		registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		mHandler = new Handler();

		aq = new AQuery(PlayerActivity.this);

		progress = (ProgressBar) findViewById(R.id.videoProgress);

		videoplayer = (VideoView) findViewById(R.id.videoplayer);

		videoplayer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (actionbar.isShowing()) {
					actionbar.hide();
					mHandler.removeCallbacks(hideActionBarTask);
				} else {
					actionbar.show();
					mHandler.postDelayed(hideActionBarTask, 5000);
				}
				// Returning false leaves the touch unconsumed, so the VideoView still gets it
				// after the bar is toggled.
				return false;
			}
		});

		// The touch listener above reads actionbar only when a touch arrives, by which point this
		// assignment has run.
		actionbar = getSupportActionBar();
		actionbar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.ab_bg_black));
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.hide();

		// A non-empty VIDEO_URL takes precedence over VIDEO; with neither extra, nothing is loaded
		// and the progress bar is not shown.
		videoPath = getIntent().getStringExtra("VIDEO_URL");
		if (videoPath != null && videoPath.length() > 0) {
			isOffline = true;
			setTitle(videoPath);
			openOfflineVideo();
		} else {
			video = getIntent().getParcelableExtra("VIDEO");
			if (video != null) {
				// With both size limits at 0, AQuery empties its file cache, so a stale copy of
				// the page isn't reused.
				AQUtility.cleanCacheAsync(this, 0, 0);
				setTitle(video.getTitle());
				AjaxCallback<String> cb = new AjaxCallback<String>();
				// weakHandler looks up playCb by name on this activity, so that method must stay
				// public with the (String, String, AjaxStatus) signature.
				cb.url(video.getUrl()).type(String.class)
						.weakHandler(this, "playCb");

				cb.header("Referer", video.getUrl());
				cb.header("User-Agent",
						"Mozilla/5.0 (Windows NT 6.1; WOW64; rv:23.0) Gecko/20100101 Firefox/23.0");

				// Stays visible until a prepared listener hides it.
				progress.setVisibility(View.VISIBLE);
				aq.ajax(cb);
			}
		}
	}

	/**
	 * A null or empty page and a parse exception both show a toast; the progress bar stays
	 * visible.
	 */
	public void playCb(String url, String html, AjaxStatus status) {
		if (html != null && html.length() > 0) {
			try {
				// Dispatches on video.getType(); the site helper may also set video's file name,
				// which the save action later uses as the download file name.
				videoPath = Utils.getVideoPath(video, html);

				// For Vimeo the extracted path is a redirecting URL whose Location header gives
				// the real stream.
				if (video.getType() == VideoType.VIMEO) {
					getVimeoPath(videoPath);
				} else {
					openVideo();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(this, "Cannot open the video", Toast.LENGTH_LONG)
						.show();
			}
		} else {
			Toast.makeText(this, "Cannot open the video", Toast.LENGTH_LONG)
					.show();
		}
	}

	@SuppressLint("NewApi")
	private void getVimeoPath(String url) {
		aq.clear();
		AQUtility.cleanCacheAsync(this, 0, 0);
		// On later platforms plain execute() runs tasks one at a time on a shared serial executor,
		// so the thread-pool executor keeps this request from queuing behind other tasks.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
			new VimeoTask().execute(url);
		} else {
			new VimeoTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, url);
		}
	}

	class VimeoTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String finalLocation = "";
			HttpParams httpParameters = new BasicHttpParams();
			// Redirects are switched off so the first response's Location header can be read
			// rather than followed. If there is no such header or the request fails, "" is
			// returned.
			HttpClientParams.setRedirecting(httpParameters, false);
			// Timeouts are in milliseconds: 5 s to connect and 10 s between reads.
			int timeoutConnection = 5000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient defaultHttpClient = new DefaultHttpClient(
					httpParameters);
			HttpGet httpGet = new HttpGet(url);
			try {
				httpGet.setHeader("Accept",
						"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
				httpGet.setHeader("Accept-Language", "ru,en;q=0.8,en-us;q=0.5,uk;q=0.3");
				httpGet.setHeader("Accept-Encoding", "gzip, deflate");
				httpGet.setHeader("Referer", "http://a.vimeocdn.com/p/flash/moogaloop/5.5.7/moogaloop.swf");
				httpGet.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:23.0) Gecko/20100101 Firefox/23.0");

				HttpResponse httpResponse = defaultHttpClient.execute(httpGet);
				if (httpResponse != null) {
					Header locationHeader = httpResponse
							.getFirstHeader("Location");

					if (locationHeader != null) {
						finalLocation = locationHeader.getValue();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// This client is created per call, so its connection manager is shut down on both
				// the success path and the failure path.
				defaultHttpClient.getConnectionManager().shutdown();
			}
			return finalLocation;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String s) {
			// Runs on the UI thread. An empty result still reaches openVideo, which shows the
			// error toast. Otherwise the last path segment becomes the file name, e.g.
			// ".../v/abc.mp4?t=1" gives "abc.mp4".
			videoPath = s;
			if (videoPath.length() > 0) {
				Uri uri = Uri.parse(videoPath);
				String filename = uri.getLastPathSegment();
				video.setFileName(filename);
			}
			openVideo();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is
		// present.
		getSupportMenuInflater().inflate(R.menu.player, menu);
		menuSave = menu.findItem(R.id.action_save);
		menuShow = menu.findItem(R.id.action_show);
		// onCreate has already set isOffline by the time the menu is built, so a local file gets
		// no save item.
		menuSave.setVisible(!isOffline);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_save:

			downloadUrl();
			break;
		case R.id.action_show:
			Intent i = new Intent();
			i.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
			startActivity(i);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Same player setup as openVideo but without the empty-path check; onCreate calls it only with
	 * a non-empty path.
	 */
	public void openOfflineVideo() {
		try {
			MediaController mc = new MediaController(this);
			mc.setAnchorView(videoplayer);
			Uri uri = Uri.parse(videoPath);
			videoplayer.setMediaController(mc);
			videoplayer.setVideoURI(uri);
			videoplayer.requestFocus();
			videoplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					progress.setVisibility(View.GONE);
					videoplayer.start();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Cannot open the video", Toast.LENGTH_LONG)
					.show();
		}
	}

	public void openVideo() {
		try {
			// videoPath is "" here when VimeoTask found no Location header.
			if (videoPath.length() == 0) {
				Toast.makeText(this, "Cannot open the video", Toast.LENGTH_LONG)
						.show();
			} else {
				MediaController mc = new MediaController(this);
				mc.setAnchorView(videoplayer);
				Uri uri = Uri.parse(videoPath);
				videoplayer.setMediaController(mc);
				videoplayer.setVideoURI(uri);
				videoplayer.requestFocus();
				// start() waits until the player reports it is prepared, and the progress bar is
				// hidden at that moment.
				videoplayer
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								progress.setVisibility(View.GONE);
								videoplayer.start();
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Cannot open the video", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Asks for confirmation, then enqueues videoPath into the public Downloads directory under
	 * video's file name. After that it reveals the menu item that opens the system downloads list.
	 */
	public void downloadUrl() {
		new AlertDialog.Builder(this)
				.setTitle("Download?")
				.setMessage("Do you want to download this video?")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Nothing to download while the page loads or after resolving
								// failed.
								if (videoPath == null || videoPath.length() == 0) {
									Toast.makeText(PlayerActivity.this,
											"Cannot download the video",
											Toast.LENGTH_LONG).show();
									return;
								}
								dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
								DownloadManager.Request request = new DownloadManager.Request(
										Uri.parse(videoPath));
								request.setDestinationInExternalPublicDir(
										Environment.DIRECTORY_DOWNLOADS,
										video.getFileName());
								// The id is kept so the completion receiver can pick out this
								// download.
								enqueue = dm.enqueue(request);
								menuShow.setVisible(true);
							}
						}).setNegativeButton(android.R.string.no, null).show();
	}
}
