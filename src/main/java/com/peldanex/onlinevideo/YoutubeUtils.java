/*
 * Pulls YouTube search-result data and a direct stream URL out of page HTML. getVideoInfo reads
 * the lockup title link and takes the id from its query value. It builds the thumbnail URL from
 * that id and reads the length and views from the node. getVideoPath works on the raw watch-page
 * text without parsing it. It cuts out the url_encoded_fmt_stream_map string, splits it into one
 * piece per format, and collects each piece's URL (with its signature added) into a map keyed by
 * itag. It then returns the URL for the first preferred itag that is present, setting a matching
 * file name on the VideoInfo as it goes.
 */
package com.peldanex.onlinevideo;

import android.net.Uri;
import android.text.Html;

import com.peldanex.onlinevideo.models.VideoInfo;
import com.peldanex.onlinevideo.utils.VideoType;

import java.util.HashMap;
import java.util.StringTokenizer;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

/**
 * Youtube's utilities
 * 
 */
public class YoutubeUtils {

	/**
	 * Returns null when there is no title link or the href has no value after "=". The thumbnail
	 * is built from the id, not read from the page; type is always YOUTUBE.
	 */
	public static VideoInfo getVideoInfo(TagNode node) throws XPatherException {
		String xpath = ".//h3[@class='yt-lockup-title']/a";
		Object[] nodes = node.evaluateXPath(xpath);

		VideoInfo video = null;
		// find title
		if (nodes.length > 0) {
			video = new VideoInfo();
			TagNode titleNode = (TagNode) nodes[0];
			String title = Html.fromHtml(titleNode.getText().toString())
					.toString();

			video.setTitle(title);
			// find link
			String link = titleNode.getAttributeByName("href");

			if (link.length() > 0) {
				StringTokenizer stringTokenizer = new StringTokenizer(link,
						"=");
				// At least two tokens means text on both sides of '='; "/watch?v=abc" splits into
				// "/watch?v" and "abc", so the id is "abc". A non-empty href with no '=' drops the
				// whole entry by returning null.
				if (stringTokenizer.countTokens() > 1) {
					stringTokenizer.nextToken();
					String videoId = stringTokenizer.nextToken();

					video.setId(videoId);
				} else {
					return null;
				}

			}

			link = "http://www.youtube.com" + link;
			video.setUrl(link);

			// thumbnail
			String imgSrc = String.format(
					"http://i3.ytimg.com/vi/%s/default.jpg", video.getId());
			video.setImageUrl(imgSrc);

			String length = getVideoLength(node);
			video.setLength(length);
			String views = getVideoViews(node);
			video.setViews(views);
			video.setType(VideoType.YOUTUBE);
		}

		return video;
	}

	public static String getVideoImage(TagNode node) throws XPatherException {
		String image = "";
		String xpath = ".//span[@class='yt-thumb-clip-inner']//img";
		Object[] nodes = node.evaluateXPath(xpath);
		if (nodes.length > 0) {
			TagNode imageNode = (TagNode) nodes[0];
			image = imageNode.getAttributeByName("src");
			if (!image.startsWith("http:")) {
				image = "http:" + image;
			}
		}

		return image;
	}

	public static String getVideoLength(TagNode node) throws XPatherException {
		String length = "";
		String xpath = ".//span[@class='video-time']";
		Object[] nodes = node.evaluateXPath(xpath);
		if (nodes.length > 0) {
			TagNode lengthNode = (TagNode) nodes[0];
			length = lengthNode.getText().toString();
		}

		return length;
	}

	public static String getVideoViews(TagNode node) throws XPatherException {
		String views = "";
		String xpath = ".//ul[@class='yt-lockup-meta-info']/li";
		Object[] nodes = node.evaluateXPath(xpath);
		if (nodes.length > 0) {
			// The last item of the meta list, not the first, is taken as the views text.
			TagNode viewsNode = (TagNode) nodes[nodes.length - 1];
			views = viewsNode.getText().toString();
		}

		return views;
	}

	public static String getVideoPath(VideoInfo video, String html) {
		HashMap<String, String> format_url_map = new HashMap<String, String>();
		String videoUrl = "";
		String startBlock = "\"url_encoded_fmt_stream_map\": \"";
		String endBlock = "\"";
		// Extract the fmt_url_map
		String afterFmtUrlMapStr = Uri.decode(Utils.GetTextBetween(html,
				startBlock, endBlock));
		// Split the fmt_url_map into elements at each occurrence of its first key
		String separator = afterFmtUrlMapStr
				.substring(0, afterFmtUrlMapStr.indexOf('=') + 1);
		// The separator is everything up to and including the first '=', such as "url=". Splitting
		// "url=A,url=B" on it gives "", "A," and "B", so the separator is added back to every
		// piece, giving "url=", "url=A," and "url=B".
		String[] afterFmtUrlMapList = afterFmtUrlMapStr.split(separator);
		for (int i = 0; i < afterFmtUrlMapList.length; ++i) {
			afterFmtUrlMapList[i] = separator + afterFmtUrlMapList[i];
		}

		for (String afterFmtUrlMap : afterFmtUrlMapList) {
			if (!afterFmtUrlMap.contains("url=")) // this format_url_map doesn't
													// contain any URL
				continue;

			String encodedUrl = Utils.GetTextBetween(afterFmtUrlMap, "url=",
					"\\u0026");

			if (encodedUrl == "") {
				encodedUrl = Utils.GetTextBetween(afterFmtUrlMap, "url=",
						",url");
			}

			if (encodedUrl == "") {
				encodedUrl = Utils.GetTextBetween(afterFmtUrlMap, "url=",
						"\",");
			}

			String signature = Utils.GetTextBetween(afterFmtUrlMap, "sig=",
					"\\u0026");
			if (signature == "") {
				signature = Utils.GetTextBetween(afterFmtUrlMap, "sig=", ",sig");
			}

			if (signature == "") {
				signature = Utils.GetTextBetween(afterFmtUrlMap, "sig=", "\",");
			}

			// Characters left behind by the looser end markers are stripped one at a time from the
			// end, so "abc\"," becomes "abc".
			while (encodedUrl.endsWith(",") || encodedUrl.endsWith(".")
					|| encodedUrl.endsWith("\"")) {
				encodedUrl = encodedUrl.substring(0, encodedUrl.length() - 1);
			}

			while (signature.endsWith(",") || signature.endsWith(".")
					|| signature.endsWith("\"")) {
				signature = signature.substring(0, signature.length() - 1);
			}

			if (encodedUrl.length() != 0) {
				if (signature.length() > 0) {
					// The signature is appended as a query parameter of the stream URL itself.
					encodedUrl += "&signature=" + signature;
				}

				String itag = "";
				try {
					// The itag is read from the finished URL up to the next '&' and used as the
					// map key, so a repeated itag replaces the URL stored earlier.
					itag = Utils.GetTextBetween(encodedUrl, "itag=", "&");
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				if (itag.length() > 0) {					
					format_url_map.put(itag, encodedUrl);
				}
			}

		}

		if (!format_url_map.isEmpty()) {

			// The file name starts as title + ".mp4" and is changed to ".flv" and then ".webm" as
			// each fixed group of itags misses.
			String fileName = video.getTitle() + ".mp4";
			video.setFileName(fileName);

			// get first video given there's a match of itag
			// which represents a specified video format

			// MP4
			videoUrl = format_url_map.get("37");
			if (videoUrl != null && videoUrl.length() > 0)
				return videoUrl;

			videoUrl = format_url_map.get("22");
			if (videoUrl != null && videoUrl.length() > 0)
				return videoUrl;

			videoUrl = format_url_map.get("18");
			if (videoUrl != null && videoUrl.length() > 0)
				return videoUrl;

			// FLV
			fileName = video.getTitle() + ".flv";
			video.setFileName(fileName);
			videoUrl = format_url_map.get("35");
			if (videoUrl != null && videoUrl.length() > 0)
				return videoUrl;

			videoUrl = format_url_map.get("34");
			if (videoUrl != null && videoUrl.length() > 0)
				return videoUrl;

			videoUrl = format_url_map.get("6");
			if (videoUrl != null && videoUrl.length() > 0)
				return videoUrl;

			videoUrl = format_url_map.get("5");
			if (videoUrl != null && videoUrl.length() > 0)
				return videoUrl;

			// webm
			fileName = video.getTitle() + ".webm";
			video.setFileName(fileName);

			// just get first video in map list
			for (String key : format_url_map.keySet()) {
				videoUrl = format_url_map.get(key);
				return videoUrl;
			}
		}

		// An empty string means no stream URL was collected, and in that case the file name is
		// left unchanged.
		return "";
	}
}
