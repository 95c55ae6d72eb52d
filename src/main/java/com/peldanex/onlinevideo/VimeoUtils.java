package com.peldanex.onlinevideo;

import android.text.Html;

import com.peldanex.onlinevideo.models.VideoInfo;
import com.peldanex.onlinevideo.utils.VideoType;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

/**
 * Vimeo's utilities
 * 
 */
public class VimeoUtils {

	/**
	 * Returns null when the node has no title link. Fields whose markup is missing are set to
	 * empty strings, and type is always VIMEO.
	 */
	public static VideoInfo getVideoInfo(TagNode node) throws XPatherException {
		String xpath = ".//p[@class='title']/a";
		Object[] tnodes = node.evaluateXPath(xpath);

		VideoInfo video = null;
		// find title
		if (tnodes.length > 0) {
			video = new VideoInfo();
			TagNode titleNode = (TagNode) tnodes[0];

			// fromHtml unescapes entities in the link text, so "&amp;" becomes "&".
			String title = Html.fromHtml(titleNode.getText().toString())
					.toString();
			video.setTitle(title);
			// find link
			String link = titleNode.getAttributeByName("href");
			link = "http://vimeo.com" + link;
			video.setUrl(link);

			// thumbnail
			String imgSrc = getVideoImage(node);
			video.setImageUrl(imgSrc);

			String length = getVideoLength(node);
			video.setLength(length);

			String views = getVideoViews(node);
			video.setViews(views);

			video.setType(VideoType.VIMEO);
		}

		return video;
	}

	public static String getVideoImage(TagNode node) throws XPatherException {
		String image = "";
		String xpath = ".//img[@class='thumbnail thumbnail_med_wide']";
		Object[] tnodes = node.evaluateXPath(xpath);
		if (tnodes.length > 0) {
			TagNode imageNode = (TagNode) tnodes[0];
			image = imageNode.getAttributeByName("src");
		}

		return image;
	}

	public static String getVideoLength(TagNode node) throws XPatherException {
		String length = "";
		String xpath = ".//div[@class='duration']";
		Object[] tnodes = node.evaluateXPath(xpath);

		if (tnodes.length > 0) {
			TagNode lengthNode = (TagNode) tnodes[0];
			length = lengthNode.getText().toString();
		}

		return length;
	}

	public static String getVideoViews(TagNode node) throws XPatherException {
		String views = "";
		String xpath = ".//span[@class='plays']";
		Object[] tnodes = node.evaluateXPath(xpath);
		if (tnodes.length > 0) {
			TagNode viewsNode = (TagNode) tnodes[0];
			views = viewsNode.getText().toString();
		}

		return views;
	}

	/**
	 * Takes the first match of each key in the page's embedded player config. The URL is built from
	 * the three values even if a marker was not found.
	 */
	public static String getVideoPath(VideoInfo video, String html) {
		String startBlock = "\"clip_id\":";
		String endBlock = ",\"url\"";

		String clip_id = Utils.GetTextBetween(html, startBlock, endBlock);
		startBlock = "\"timestamp\":";
		// The timestamp is an unquoted number, so it ends at the next comma instead of at a quote.
		endBlock = ",";
		String timestamp = Utils.GetTextBetween(html, startBlock, endBlock);
		startBlock = "\"signature\":\"";
		endBlock = "\"";
		String signature = Utils.GetTextBetween(html, startBlock, endBlock);
		String videoUrl = String
				.format("http://player.vimeo.com/play_redirect?clip_id=%s&sig=%s&time=%s&codecs=H264,VP8,VP6&type=moogaloop_local&embed_location=",
						clip_id, signature, timestamp);
		return videoUrl;

	}
}
