/*
 * Maps between domains, VideoType codes and per-site helpers. Given a type, it picks the search
 * URL, the XPath for result items, the domain name, and which site helper parses a result node or
 * a video page. Any type none of the branches names, including 0 from an unrecognised domain,
 * falls to the YouTube branch in every dispatcher. It also holds small helpers for integer parsing
 * and substring extraction.
 */
package com.peldanex.onlinevideo;

import com.peldanex.onlinevideo.models.VideoInfo;
import com.peldanex.onlinevideo.utils.VideoType;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

public class Utils {

	public static int parseInteger(String number) {
		return parseInteger(number, 0);
	}

	/**
	 * Any parse failure returns defaultValue, including null, non-numeric or out-of-range text,
	 * e.g. "12" gives 12 and "1.5" gives the default.
	 */
	public static int parseInteger(String number, int defaultValue) {
		try {
			defaultValue = Integer.valueOf(number);
		} catch (Exception ex) {
		}
		return defaultValue;
	}

	/**
	 * Returns the text after the first start up to the next end. It returns "" if start is absent
	 * and the rest of input if end is absent, e.g. ("a[b]c", "[", "]") gives "b".
	 */
	public static String GetTextBetween(String input, String start, String end) {
		String result = "";
		int pos1 = input.indexOf(start);
		if (pos1 < 0)
			return result;
		int pos2 = pos1 + start.length();
		// The search for end begins after start, so an end string that overlaps start isn't
		// matched.
		int pos3 = input.indexOf(end, pos2);
		if (pos3 == -1)
			return input.substring(pos2);
		return input.substring(pos2, pos3);
	}

	public static VideoInfo getVideoInfo(TagNode node, int type)
			throws XPatherException {
		if (type == VideoType.PORNHUB) {
			return PornHubUtils.getVideoInfo(node);
		} else if (type == VideoType.YOUPORN) {
			return YoupornUtils.getVideoInfo(node);
		} else if (type == VideoType.XVIDEOS) {
			return XVideoUtils.getVideoInfo(node);
		} else if (type == VideoType.DAILYMOTION) {
			return DailyMotionUtils.getVideoInfo(node);
		} else if (type == VideoType.VIMEO) {
			return VimeoUtils.getVideoInfo(node);
		} else {
			return YoutubeUtils.getVideoInfo(node);
		}
	}

	/**
	 * The first substring match in this order wins, e.g. "m.youtube.com" gives YOUTUBE; a domain
	 * that matches none returns 0.
	 */
	public static int GetVideoType(String domain) {
		int type = 0;
		if (domain.contains("pornhub")) {
			type = VideoType.PORNHUB;
		} else if (domain.contains("youporn")) {
			type = VideoType.YOUPORN;
		} else if (domain.contains("xvideos")) {
			type = VideoType.XVIDEOS;
		} else if (domain.contains("youtube")) {
			type = VideoType.YOUTUBE;
		} else if (domain.contains("dailymotion")) {
			type = VideoType.DAILYMOTION;
		} else if (domain.contains("vimeo")) {
			type = VideoType.VIMEO;
		}
		return type;
	}

	public static String GetDomainName(int type) {
		if (type == VideoType.PORNHUB) {
			return "pornhub.com";
		} else if (type == VideoType.YOUPORN) {
			return "youporn.com";
		} else if (type == VideoType.XVIDEOS) {
			return "xvideos.com";
		} else if (type == VideoType.DAILYMOTION) {
			return "dailymotion.com";
		} else if (type == VideoType.VIMEO){
			return "vimeo.com";
		} else {
			return "youtube.com";
		}
	}

	/**
	 * The query is appended without encoding. Most types omit the page for page 1. XVIDEOS is
	 * zero-based (page 2 gives "&p=1"), and DAILYMOTION always adds the page as a path segment.
	 */
	public static String GetSearchUrl(int type, String query, int page) {
		String url;
		if (type == VideoType.PORNHUB) {
			url = "http://www.pornhub.com/video/search?search=" + query;
			if (page > 1) {
				url += ("&page=" + String.valueOf(page));
			}
		} else if (type == VideoType.YOUPORN) {
			url = "http://www.youporn.com/search/relevance/?category_id=0&query="
					+ query;
			if (page > 1) {
				url += ("&page=" + String.valueOf(page));
			}
		} else if (type == VideoType.XVIDEOS) {
			url = "http://www.xvideos.com/?k=" + query;
			if (page > 1) {
				url += ("&p=" + String.valueOf(page - 1));
			}
		} else if (type == VideoType.DAILYMOTION) {
			url = "http://www.dailymotion.com/relevance/search/" + query;
			url += ("/" + String.valueOf(page));
		} else if (type == VideoType.VIMEO) {
			url = "http://vimeo.com/search?advanced=1&format=detail&q=" + query;
			if (page > 1) {
				url += ("&page=" + String.valueOf(page));
			}
		} else {
			// Here "&p=" carries the page number itself, e.g. page 3 gives "&p=3", unlike the
			// zero-based XVIDEOS form.
			url = "http://www.youtube.com/results?search_query=" + query;
			if (page > 1) {
				url += ("&p=" + String.valueOf(page));
			}
		}

		return url;
	}

	/**
	 * Returns the XPath that selects one node per search result; each node is then passed to
	 * getVideoInfo with the same type.
	 */
	public static String GetXPath(int type) {
		if (type == VideoType.PORNHUB) {
			return "//div[@class='videos_wrapper']//ul[@class='videos row-4-thumbs']/li";
		} else if (type == VideoType.YOUPORN) {
			return "//div[@class='grid_12 omega']//div/ul/li";
		} else if (type == VideoType.XVIDEOS) {
			return "//div[@id='content']//div[@class='thumbInside']";
		} else if (type == VideoType.DAILYMOTION) {
			return "//div[@id='search_results']/div";
		} else if (type == VideoType.VIMEO) {
			return "//div[@id='browse_content']/ol/li";
		} else {
			return "//div[@id='results']//ol/li";
		}
	}

	/**
	 * Dispatches on the video's own type rather than on a parameter; the helper may set video's
	 * file name as a side effect.
	 */
	public static String getVideoPath(VideoInfo video, String html)
			throws Exception {
		int type = video.getType();

		if (type == VideoType.PORNHUB) {
			return PornHubUtils.getVideoPath(video, html);
		} else if (type == VideoType.YOUPORN) {
			return YoupornUtils.getVideoPath(video, html);
		} else if (type == VideoType.XVIDEOS) {
			return XVideoUtils.getVideoPath(video, html);
		} else if (type == VideoType.DAILYMOTION) {
			return DailyMotionUtils.getVideoPath(video, html);
		} else if (type == VideoType.VIMEO) {
			return VimeoUtils.getVideoPath(video, html);
		} else {
			return YoutubeUtils.getVideoPath(video, html);
		}
	}
}
