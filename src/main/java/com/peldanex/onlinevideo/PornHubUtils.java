/*
 * Reads one search-result node into a VideoInfo and finds the stream URL on a video page, using
 * XPath over HtmlCleaner trees. getVideoInfo returns null when the node has no title link; the
 * image, length and views fields come back "" when their nodes are absent. getVideoPath also
 * stores the URL's last path segment as the video's file name, which the player uses when saving.
 */
package com.peldanex.onlinevideo;

import android.net.Uri;
import android.text.Html;

import com.peldanex.onlinevideo.models.VideoInfo;
import com.peldanex.onlinevideo.utils.VideoType;

import java.net.URLDecoder;
import java.util.StringTokenizer;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

/**
 * Parses search-result items and video pages for VideoType.PORNHUB.
 */
public class PornHubUtils {

	public static VideoInfo getVideoInfo(TagNode node) throws XPatherException {
		String url;
		VideoInfo video = null;
		Object[] tnodes = node.evaluateXPath(".//a[@class='title']");
		if (tnodes.length > 0) {
			video = new VideoInfo();

			// get title
			TagNode titleNode = (TagNode) tnodes[0];
			video.setTitle(titleNode.getText().toString());

			// set url
			url = titleNode.getAttributeByName("href");
			// The id is the text after the first "=" up to the next "=", e.g. "/view?key=abc"
			// gives "abc". An href with no "=" makes the second nextToken throw
			// NoSuchElementException.
			if (url.length() > 0) {
				// get id from url
				StringTokenizer tokens = new StringTokenizer(url, "=");
				tokens.nextToken();
				video.setId(tokens.nextToken());
				// set url
				url = "http://m.pornhub.com/video/show/vkey/"
						+ video.getId();
				video.setUrl(url);
			}

			video.setImageUrl(getVideoImage(node));

			video.setLength(getVideoLength(node));

			video.setViews(getVideoViews(node));

			video.setType(VideoType.PORNHUB);
		}
		return video;
	}

	private static String getVideoImage(TagNode node) throws XPatherException {
		String res = "";
		Object[] tnodes = node.evaluateXPath(".//a[@class='img']/img");
		if (tnodes.length > 0) {
			TagNode videoImageNode = (TagNode) tnodes[0];
			res = videoImageNode.getAttributeByName("data-smallthumb");
		}
		return res;
	}

	private static String getVideoLength(TagNode node) throws XPatherException {
		String res = "";
		Object[] tnodes = node.evaluateXPath(".//var[@class='duration']");
		if (tnodes.length > 0) {
			TagNode durationNode = (TagNode) tnodes[0];
			res = durationNode.getText().toString();
		}
		return res;
	}

	private static String getVideoViews(TagNode node) throws XPatherException {
		String res = "";
		Object[] tnodes = node.evaluateXPath(".//span[@class='views']/var");
		if (tnodes.length > 0) {
			TagNode viewNode = (TagNode) tnodes[0];
			res = viewNode.getText().toString().trim();
		}
		return res;
	}

	public static String getVideoPath(VideoInfo video, String html)
			throws Exception {
		String videoPath = "", xpath;

		HtmlCleaner cleaner = new HtmlCleaner();
		CleanerProperties props = cleaner.getProperties();

		// These settings let the cleaner accept loose markup in attributes and drop comments
		// before the XPath runs.
		props.setAllowHtmlInsideAttributes(true);
		props.setAllowMultiWordAttributes(true);
		props.setRecognizeUnicodeChars(true);
		props.setOmitComments(true);

		TagNode doc = cleaner.clean(html);

		xpath = "//div[@class='play_video_link']//a";
		Object[] tnodes = doc.evaluateXPath(xpath);
		// Only the first link under the play_video_link div is used. With none, "" is returned and
		// no file name is set.
		if (tnodes.length > 0) {
			TagNode node = (TagNode) tnodes[0];
			// get video url
			videoPath = node.getAttributeByName("href");
			// Html.fromHtml unescapes entities before URL-decoding, e.g. "a%2Fb&amp;c" becomes
			// "a/b&c".
			videoPath = URLDecoder.decode(
					Html.fromHtml(videoPath).toString(), "UTF-8");
		}
		if (videoPath.length() > 0) {
			Uri uri = Uri.parse(videoPath);
			String filename = uri.getLastPathSegment();
			video.setFileName(filename);
		}
		return videoPath;
	}
}
