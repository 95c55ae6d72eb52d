/*
 * Pulls listing data and a playable file URL out of XVideos HTML parsed with HtmlCleaner.
 * getVideoInfo takes one listing node and reads the first paragraph link as the title and relative
 * link. It fills the image and length through the helper getters, each of which returns an empty
 * string when its XPath matches nothing. getVideoPath is called separately with a video page's raw
 * HTML. It cleans the page, reads the player embed's flashvars, cuts out the flv_url value,
 * unescapes and URL-decodes it, and records the URL's last path segment as the file name on the
 * given VideoInfo.
 */
package com.peldanex.onlinevideo;

import android.net.Uri;
import android.text.Html;

import com.peldanex.onlinevideo.models.VideoInfo;
import com.peldanex.onlinevideo.utils.VideoType;

import java.net.URLDecoder;
import java.util.Locale;
import java.util.StringTokenizer;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

/**
 * XVideo's utilities
 * 
 */
public class XVideoUtils {

	/**
	 * Returns null when the node has no paragraph link. Views are always empty for this source,
	 * and type is always XVIDEOS.
	 */
	public static VideoInfo getVideoInfo(TagNode node) throws XPatherException {
		String xpath = ".//p/a";
		Object[] tnodes = node.evaluateXPath(xpath);

		VideoInfo video = null;
		// find title
		if (tnodes.length > 0) {
			video = new VideoInfo();
			TagNode titleNode = (TagNode) tnodes[0];
			video.setTitle(titleNode.getText().toString());
			// find link
			String link = titleNode.getAttributeByName("href");
			// The href is site-relative, so the host is put in front of it to make a full URL.
			link = "http://www.xvideos.com" + link;
			video.setUrl(link);

			// thumbnail
			String imgSrc = getVideoImage(node);
			video.setImageUrl(imgSrc);

			String length = getVideoLength(node);
			video.setLength(length);
			video.setViews("");

			video.setType(VideoType.XVIDEOS);

		}

		return video;
	}

	public static String getVideoTitle(TagNode node) throws XPatherException {
		String title = "";
		String xpath = ".//a[@class='videoTitle']";
		Object[] tnodes = node.evaluateXPath(xpath);
		// find title
		if (tnodes.length > 0) {
			TagNode titleNode = (TagNode) tnodes[0];
			title = titleNode.getText().toString();
		}

		return title;
	}

	public static String getVideoId(TagNode node) throws XPatherException {
		String id = "";
		String xpath = ".//a[@class='videoTitle']";
		Object[] tnodes = node.evaluateXPath(xpath);
		// find title
		if (tnodes.length > 0) {

			TagNode titleNode = (TagNode) tnodes[0];
			// find url
			String link = titleNode.getAttributeByName("href");
			// StringTokenizer skips empty tokens, so the second non-empty '/' part is taken; for
			// "/a/b/c" the id is "b".
			if (link.length() > 0) {
				StringTokenizer stringTokenizer = new StringTokenizer(link, "/");
				stringTokenizer.nextToken();
				id = stringTokenizer.nextToken();
			}
		}

		return id;
	}

	public static String getVideoImage(TagNode node) throws XPatherException {
		String image = "";
		String xpath = ".//div[@class='thumb']//img";
		Object[] tnodes = node.evaluateXPath(xpath);
		if (tnodes.length > 0) {
			TagNode imageNode = (TagNode) tnodes[0];
			image = imageNode.getAttributeByName("src");
		}

		return image;
	}

	public static String getVideoLength(TagNode node) throws XPatherException {
		String length = "";
		String xpath = ".//span[@class='duration']";
		Object[] tnodes = node.evaluateXPath(xpath);
		if (tnodes.length > 0) {
			TagNode lengthNode = (TagNode) tnodes[0];
			// The text is trimmed and its parentheses are removed, so " (7 min) " becomes "7 min".
			length = lengthNode.getText().toString().trim()
					.replace("(", "")
					.replace(")", "");
		}

		return length;
	}

	public static String getVideoQuality(TagNode node) throws XPatherException {
		String quality = "";
		String xpath = ".//span[@class='bg']";
		Object[] tnodes = node.evaluateXPath(xpath);
		if (tnodes.length > 0) {
			TagNode qualityNode = (TagNode) tnodes[0];
			// The third child (index 2) of the span is used, and it is upper-cased with Locale.US
			// so the result does not depend on the device locale.
			quality = qualityNode.getAllChildren().get(2).toString().trim()
					.toUpperCase(Locale.US);
		}
		return quality;
	}

	public static String getVideoPath(VideoInfo video, String html)
			throws Exception {
		String path = "";
		HtmlCleaner cleaner = new HtmlCleaner();
		CleanerProperties properties = cleaner.getProperties();
		// These settings keep the embed's long flashvars attribute intact through cleaning, markup
		// and spaces included, and drop comments.
		properties.setAllowHtmlInsideAttributes(true);
		properties.setAllowMultiWordAttributes(true);
		properties.setRecognizeUnicodeChars(true);
		properties.setOmitComments(true);
		TagNode node = cleaner.clean(html);
		String xpath = "//div[@id='player']/embed";
		Object[] tnodes = node.evaluateXPath(xpath);
		if (tnodes.length > 0) {
			TagNode pathNode = (TagNode) tnodes[0];
			String value = pathNode.getAttributeByName("flashvars");
			if (value != null && value.length() > 0) {
				value = Html.fromHtml(Utils.GetTextBetween(value, "flv_url=",
						"url_bigthumb")).toString();
				value = URLDecoder.decode(value, "UTF-8");

				path = value;
			}
		}

		// The file name is set only when a path was found; otherwise the VideoInfo is left
		// unchanged and the empty string is returned.
		if (path.length() > 0) {

			Uri uri = Uri.parse(path);
			String fileName = uri.getLastPathSegment();
			video.setFileName(fileName);

		}

		return path;
	}
}
