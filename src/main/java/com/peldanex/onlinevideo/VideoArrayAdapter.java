/*
 * Feeds a list of VideoInfo items to an adapter view, binding each to a video_list_item row. The
 * constructor keeps the list and one shared AQuery helper. getView inflates a row only when none
 * is offered for reuse, then points the helper at that row. It then either clears the thumbnail or
 * loads it with caching, and fills in the title, length and views text.
 */
package com.peldanex.onlinevideo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.peldanex.onlinevideo.models.VideoInfo;

import java.util.List;

/**
 * Array adapter to hold video information
 * 
 */
public class VideoArrayAdapter extends ArrayAdapter<VideoInfo> {

	private List<VideoInfo> videos;
	private Context context;
	AQuery aq;

	public VideoArrayAdapter(Context context, List<VideoInfo> items) {
		super(context, R.layout.video_list_item, items);
		this.context = context;
		videos = items;

		aq = new AQuery(this.context);			

	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public VideoInfo getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id stays tied to an item only while the list is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = aq.inflate(convertView, R.layout.video_list_item, parent);
		}
		
		// recycle points the shared helper at this row, so the id() lookups below find this row's
		// children and not those of the row bound before it.
		aq = aq.recycle(convertView);		

		VideoInfo video = getItem(position);

		// When AQuery says to delay, the image is cleared so a reused row does not keep showing
		// another video's thumbnail.
		if (aq.shouldDelay(position, convertView, parent, video.getImageUrl())) {
			aq.id(R.id.image_video).clear();
		} else {
			ImageOptions options = new ImageOptions();
			options.ratio = 1;
			options.anchor = 1;
			options.memCache = true;
			options.fileCache = true;
			// The bitmap is scaled to about 200 px wide and cached in memory and on file, with the
			// video drawable shown if loading fails.
			options.targetWidth = 200;
			options.fallback = R.drawable.video;
			aq.id(R.id.image_video).progress(R.id.progress).image(video.getImageUrl(), options);

		}		

		aq.id(R.id.text_title).text(video.getTitle());
		aq.id(R.id.text_length).text("LENGTH: " + video.getLength());
		aq.id(R.id.text_views).text("VIEWS: " + video.getViews());

		return convertView;
	}

}
