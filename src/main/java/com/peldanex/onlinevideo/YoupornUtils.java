/*
 * Pulls listing data and a download URL out of YouPorn HTML parsed with HtmlCleaner. getVideoInfo
 * reads the first videoTitle link of a listing node for the title, id and full URL. It gets the
 * image, length and views from the helper getters, which each fall back to an empty string.
 * getVideoPath is given a video page's raw HTML: it cleans the page, takes the href of one
 * download-list link, unescapes it, and stores its last path segment as the file name.
 */
package com.peldanex.onlinevideo;

import android.net.Uri;
import android.text.Html;

import com.peldanex.onlinevideo.models.VideoInfo;
import com.peldanex.onlinevideo.utils.VideoType;

import java.util.StringTokenizer;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

/**
 * Youporn's utilities
 * 
 */
public class YoupornUtils {

	/**
	 * Returns null when the node has no title link; type is always YOUPORN.
	 */
	public static VideoInfo getVideoInfo(TagNode root) throws XPatherException {
		String xpath = ".//a[@class='videoTitle']";
		Object[] nodes = root.evaluateXPath(xpath);

		VideoInfo video = null;
		if (nodes.length > 0) {
			video = new VideoInfo();
			TagNode titleNode = (TagNode) nodes[0];
			video.setTitle(titleNode.getText().toString());			

			String link = titleNode.getAttributeByName("href");
			// For a non-empty href, the second non-empty '/' token becomes the id, so
			// "/watch/123/title/" gives "123".
			if (link.length() > 0) {
				StringTokenizer stringTokenizer = new StringTokenizer(link, "/");
				stringTokenizer.nextToken();
				video.setId(stringTokenizer.nextToken());
			}

			// The full URL is built from the relative href, not from the id.
			link = "http://www.youporn.com" + link;
			video.setUrl(link);

			String imgSrc = getVideoImage(root);
			video.setImageUrl(imgSrc);

			String length = getVideoLength(root);
			video.setLength(length);

			String views = getVideoViews(root);
			video.setViews(views);
			
			video.setType(VideoType.YOUPORN);
		}

		return video;
	}
	
	public static String getVideoTitle(TagNode root) throws XPatherException {
		String title = "";		
		
		String xpath = ".//a[@class='videoTitle']";
		Object[] nodes = root.evaluateXPath(xpath);
		
		if (nodes.length > 0) {			
			TagNode titleNode = (TagNode) nodes[0];
			title = titleNode.getText().toString();
		}

		return title;
	}

	public static String getVideoImage(TagNode root) throws XPatherException {
		String image = "";
		String xpath = ".//img[@class='flipbook']";
		Object[] nodes = root.evaluateXPath(xpath);
		if (nodes.length > 0) {
			TagNode imageNode = (TagNode) nodes[0];
			image = imageNode.getAttributeByName("src");
		}

		return image;
	}

	public static String getVideoLength(TagNode root) throws XPatherException {
		String length = "";
		String xpath = ".//div[@class='duration']";
		Object[] nodes = root.evaluateXPath(xpath);

		if (nodes.length > 0) {
			TagNode lengthNode = (TagNode) nodes[0];
			// Only the first child of the duration div is read, so text inside any later nested
			// tags is left out.
			length = lengthNode.getAllChildren().get(0).toString();
		}

		return length;
	}

	public static String getVideoViews(TagNode root) throws XPatherException {
		String views = "";
		String xpath = ".//div[@class='views']";
		Object[] nodes = root.evaluateXPath(xpath);
		if (nodes.length > 0) {
			TagNode viewsNode = (TagNode) nodes[0];
			// As with the length, only the first child of the views div is used.
			views = viewsNode.getAllChildren().get(0).toString();
		}

		return views;
	}

	public static String getVideoPath(VideoInfo video, String html)
			throws Exception {
		String videoUrl = "";
		HtmlCleaner cleaner = new HtmlCleaner();
		CleanerProperties properties = cleaner.getProperties();
		properties.setAllowHtmlInsideAttributes(true);
		properties.setAllowMultiWordAttributes(true);
		properties.setRecognizeUnicodeChars(true);
		properties.setOmitComments(true);
		TagNode root = cleaner.clean(html);
		// XPath positions start at 1, so li[2] picks the second entry of the download list, not
		// the first.
		String xpath = "//ul[@class='downloadList']/li[2]/a";
		Object[] nodes = root.evaluateXPath(xpath);
		if(nodes.length > 0){
			TagNode pathNode = (TagNode) nodes[0];
			// fromHtml turns "&amp;" in the href back into "&" before the URL is used.
			videoUrl = Html.fromHtml(pathNode.getAttributeByName("href")).toString();
		}
		
		if (videoUrl.length() > 0) {

			// The last path segment of the download URL, without its query, becomes the file name.
			Uri uri = Uri.parse(videoUrl);
			String fileName = uri.getLastPathSegment();
			video.setFileName(fileName);

		}

		return videoUrl;
	}
}
