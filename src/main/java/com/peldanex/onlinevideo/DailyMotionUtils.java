/*
 * Turns one DailyMotion search-result item, already parsed by HtmlCleaner, into a VideoInfo, and
 * separately pulls a playable video path out of a raw page. getVideoInfo treats the title link as
 * the gate for the whole item, then fills image, length and views from three helpers. Each helper
 * returns an empty string when its node is missing, so only a missing title makes the item
 * unusable. getVideoPath also writes the file name into the VideoInfo it is given.
 */
package com.peldanex.onlinevideo;

import android.net.Uri;
import android.text.Html;

import com.peldanex.onlinevideo.models.VideoInfo;
import com.peldanex.onlinevideo.utils.VideoType;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

public class DailyMotionUtils {
	public static VideoInfo getVideoInfo(TagNode li) throws XPatherException {
		// Stays null when the item has no title link, so callers must skip null results.
		VideoInfo video = null;
		Object[] aNodes = li.evaluateXPath(".//h3[@class='sd_video_wv3title dmco_title dmpi_video_title short_title']/a");
		if (aNodes.length > 0) {
			video = new VideoInfo();
			TagNode aNode = (TagNode)aNodes[0];
			String title = Html.fromHtml(aNode.getText().toString()).toString();
			video.setTitle(title);
			String url = aNode.getAttributeByName("href");
			url = "http://www.dailymotion.com" + url;
			video.setUrl(url);
			String img = getVideoImage(li);
			video.setImageUrl(img);
			String length = getVideoLength(li);
			video.setLength(length);
			String views = getVideoViews(li);
			video.setViews(views);
			
			video.setType(VideoType.DAILYMOTION);
		}
		
		return video;
	}
	public static String getVideoImage(TagNode li) throws XPatherException {
		String result = "";
		Object[] aNodes = li.evaluateXPath(".//img[@class='preview']");
		if (aNodes.length > 0) {
			TagNode aNode = (TagNode)aNodes[0];
			result = aNode.getAttributeByName("data-src");
		}
		return result;
	}
	public static String getVideoLength(TagNode li) throws XPatherException {
		String result = "";
		Object[] aNodes = li.evaluateXPath(".//div[@class='duration tag']");
		if (aNodes.length > 0) {
			TagNode aNode = (TagNode)aNodes[0];
			result = aNode.getText().toString().trim();
		}
		return result;
	}
	public static String getVideoViews(TagNode li) throws XPatherException {
		String result = "";
		Object[] aNodes = li.evaluateXPath(".//b[@class='video_views_value']");
		if (aNodes.length > 0) {
			TagNode aNode = (TagNode)aNodes[0];
			result = aNode.getText().toString();
		}
		return result;
	}
		
	public static String getVideoPath(VideoInfo video, String html) {
		String prefix = "%22video_url%22%3A%22";
		String suffix = "%22%2C%22daily_video_link%22";
		// The text between the two markers goes through two Uri.decode passes, so a value encoded
		// twice comes out plain; its last path segment becomes the file name.
		String path = Utils.GetTextBetween(html, prefix, suffix);
		// When nothing lies between the markers, the empty path is returned and the file name is
		// left as it was.
		if (path.length() > 0) {
			path = Uri.decode(path);
			path = Uri.decode(path);
			Uri uri = Uri.parse(path);
			String fileName = uri.getLastPathSegment();
			video.setFileName(fileName);
		}

		return path;
	}
	

}
