/*
 * Stand-in for the six video sites that the app searches and plays from (they can't be reached
 * here): a small HTTP server on 127.0.0.1:80 with the catalogue in stubs/sites/catalogue.tsv. The
 * app keeps its own URLs; stubs/hosts, named by the JVM setting jdk.net.hosts.file, points the
 * sites' host names here. For each site it serves the search pages (keyword found in the title,
 * ignoring case; PER_PAGE items a page in that site's page numbering), the video pages, the
 * streams, and Vimeo's play_redirect, in the markup and markers that the app's parsers read.
 */
package sites;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SiteServer implements HttpHandler {

	/**
	 * Fixed at three items a page, far fewer than the result pages of the real sites list.
	 */
	public static final int PER_PAGE = 3;

	/** Each request's host and address, in the order they came, kept for the whole JVM. */
	private final List<String> requests;

	/** site, id, title, length, views */
	private final List<String[]> catalogue = new ArrayList<String[]>();

	/**
	 * Per site: the search address (keyword, page), its first page number, the list around the
	 * items, one item (id, title, length, views, slug), and the video page's address (id).
	 */
	private static final String[][] SITES = {
			{ "youtube", "/results\\?search_query=([^&]*)(?:&p=(\\d+))?", "1",
					"<div id=\"results\"><ol>%s</ol></div>",
					"<li><h3 class=\"yt-lockup-title\"><a href=\"/watch?v=%1$s\">%2$s</a></h3>"
							+ "<span class=\"video-time\">%3$s</span><ul class=\"yt-lockup-meta-info\">"
							+ "<li>uploaded</li><li>%4$s</li></ul></li>",
					"/watch\\?v=([^&]+)" },
			{ "youporn", "/search/relevance/\\?category_id=0&query=([^&]*)(?:&page=(\\d+))?", "1",
					"<div class=\"grid_12 omega\"><div><ul>%s</ul></div></div>",
					"<li><a class=\"videoTitle\" href=\"/watch/%1$s/%5$s/\">%2$s</a>"
							+ "<img class=\"flipbook\" src=\"http://www.youporn.com/thumb/%1$s.jpg\">"
							+ "<div class=\"duration\">%3$s</div><div class=\"views\">%4$s</div></li>",
					"/watch/([^/]+)/.*" },
			{ "xvideos", "/\\?k=([^&]*)(?:&p=(\\d+))?", "0",
					"<div id=\"content\"><div class=\"mozaique\">%s</div></div>",
					"<div class=\"thumbInside\"><div class=\"thumb\"><a href=\"/video%1$s/%5$s\">"
							+ "<img src=\"http://www.xvideos.com/thumb/%1$s.jpg\"></a></div>"
							+ "<p><a href=\"/video%1$s/%5$s\">%2$s</a></p>"
							+ "<p class=\"metadata\"><span class=\"duration\">(%3$s)</span></p></div>",
					"/video([^/]+)/.*" },
			{ "pornhub", "/video/search\\?search=([^&]*)(?:&page=(\\d+))?", "1",
					"<div class=\"videos_wrapper\"><ul class=\"videos row-4-thumbs\">%s</ul></div>",
					"<li><a class=\"img\" href=\"/view_video.php?viewkey=%1$s\">"
							+ "<img data-smallthumb=\"http://www.pornhub.com/thumb/%1$s.jpg\"></a>"
							+ "<a class=\"title\" href=\"/view_video.php?viewkey=%1$s\">%2$s</a>"
							+ "<var class=\"duration\">%3$s</var><span class=\"views\"><var>%4$s</var> views</span></li>",
					"/video/show/vkey/([^/?]+)" },
			{ "dailymotion", "/relevance/search/([^/]*)/(\\d+)", "1",
					"<div id=\"search_results\">%s</div>",
					"<div><h3 class=\"sd_video_wv3title dmco_title dmpi_video_title short_title\">"
							+ "<a href=\"/video/%1$s\">%2$s</a></h3>"
							+ "<img class=\"preview\" data-src=\"http://www.dailymotion.com/thumb/%1$s.jpg\">"
							+ "<div class=\"duration tag\">%3$s</div><b class=\"video_views_value\">%4$s</b></div>",
					"/video/([^/?]+)" },
			{ "vimeo", "/search\\?advanced=1&format=detail&q=([^&]*)(?:&page=(\\d+))?", "1",
					"<div id=\"browse_content\"><ol>%s</ol></div>",
					"<li><img class=\"thumbnail thumbnail_med_wide\" src=\"http://vimeo.com/thumb/%1$s.jpg\">"
							+ "<p class=\"title\"><a href=\"/%1$s\">%2$s</a></p>"
							+ "<div class=\"duration\">%3$s</div><span class=\"plays\">%4$s</span></li>",
					"/(\\d+)" } };

	private static final Pattern STREAM = Pattern.compile("/stream/([^./]+)\\.\\w+(?:\\?.*)?");
	private static final Pattern REDIRECT = Pattern
			.compile("/play_redirect\\?clip_id=([^&]*)&sig=([^&]*)&time=(\\d+)(?:&.*)?");

	/** Starts the server once in this JVM; later calls find it running. */
	public static synchronized void start() throws IOException {
		if (requests() != null) {
			return;
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		List<String> requests = Collections.synchronizedList(new ArrayList<String>());
		server.createContext("/", new SiteServer("stubs/sites/catalogue.tsv", requests));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.getProperties().put("sites.requests", requests);
	}

	/** The requests that the running server has answered, oldest first. */
	@SuppressWarnings("unchecked")
	public static List<String> requests() {
		return (List<String>) System.getProperties().get("sites.requests");
	}

	SiteServer(String cataloguePath, List<String> requests) throws IOException {
		this.requests = requests;
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(cataloguePath), "UTF-8"));
		try {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (line.length() > 0 && !line.startsWith("#")) {
					catalogue.add(line.split("\t"));
				}
			}
		} finally {
			in.close();
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
		String site = host.replaceFirst("^(www|m|player)\\.", "").replaceFirst("\\..*", "");
		String address = exchange.getRequestURI().getRawPath()
				+ (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery());
		requests.add(host + address);
		try {
			answer(exchange, site, address);
		} finally {
			exchange.close();
		}
	}

	private void answer(HttpExchange exchange, String site, String address) throws IOException {
		Matcher m = REDIRECT.matcher(address);
		if (site.equals("vimeo") && m.matches()) {
			String[] video = find(site, m.group(1));
			if (video != null && m.group(2).equals(sign(video[1] + ":" + m.group(3)))) {
				exchange.getResponseHeaders().set("Location", stream("player.vimeo.com", video[1], "mp4"));
				send(exchange, 302, "", "text/plain");
			} else {
				send(exchange, 403, "Forbidden", "text/plain");
			}
			return;
		}
		m = STREAM.matcher(address);
		if (m.matches()) {
			String[] video = find(site, m.group(1));
			if (video != null && (!site.equals("youtube") || address.endsWith("&signature=" + sign(video[1])))) {
				// The body is one line of text naming the site, id and title rather than video
				// data, although it is sent as video/mp4.
				send(exchange, 200, "stream " + site + " " + video[1] + ": " + video[2] + "\n", "video/mp4");
			} else {
				send(exchange, 404, "Not found", "text/plain");
			}
			return;
		}
		for (String[] s : SITES) {
			if (!s[0].equals(site)) {
				continue;
			}
			m = Pattern.compile(s[1]).matcher(address);
			if (m.matches()) {
				int page = m.group(2) == null ? 0 : Integer.parseInt(m.group(2)) - Integer.parseInt(s[2]);
				send(exchange, 200, searchPage(s, URLDecoder.decode(m.group(1), "UTF-8"), page), "text/html");
				return;
			}
			m = Pattern.compile(s[5]).matcher(address);
			String[] video = m.matches() ? find(site, m.group(1)) : null;
			if (video != null) {
				send(exchange, 200, videoPage(video), "text/html");
				return;
			}
		}
		send(exchange, 404, "Not found", "text/plain");
	}

	private String searchPage(String[] site, String keyword, int page) {
		StringBuilder items = new StringBuilder();
		int found = 0;
		for (String[] v : catalogue) {
			if (v[0].equals(site[0]) && v[2].toLowerCase(Locale.US).contains(keyword.toLowerCase(Locale.US))
					&& found++ / PER_PAGE == page) {
				items.append(String.format(site[4], v[1], v[2], v[3], v[4], slug(v[2])));
			}
		}
		return "<html><body>" + String.format(site[3], items) + "</body></html>";
	}

	/** The page of one video, with its stream address where that site's parser reads it. */
	private String videoPage(String[] v) throws IOException {
		String site = v[0], id = v[1];
		String body;
		if (site.equals("youtube")) {
			String map = "";
			for (String itag : new String[] { "5", "18" }) {
				// Only the two formats with itag 5 and 18 are listed, where the real YouTube
				// stream map offers more formats.
				String url = stream("www.youtube.com", id, itag.equals("5") ? "flv" : "mp4") + "?itag=" + itag;
				map += (map.length() > 0 ? "," : "") + "url=" + URLEncoder.encode(url, "UTF-8")
						+ "\\u0026itag=" + itag + "\\u0026sig=" + sign(id);
			}
			body = "<script>var ytplayer = {\"args\": {\"url_encoded_fmt_stream_map\": \"" + map + "\"}};</script>";
		} else if (site.equals("dailymotion")) {
			String url = URLEncoder.encode(URLEncoder.encode(stream("www.dailymotion.com", id, "mp4"), "UTF-8"), "UTF-8");
			body = "<script>var info = \"%7B%22video_url%22%3A%22" + url
					+ "%22%2C%22daily_video_link%22%3A%22%22%7D\";</script>";
		} else if (site.equals("vimeo")) {
			String time = String.valueOf(System.currentTimeMillis() / 1000);
			body = "<script>var config = {\"clip_id\":" + id + ",\"url\":\"http://vimeo.com/" + id
					+ "\",\"timestamp\":" + time + ",\"signature\":\"" + sign(id + ":" + time) + "\"};</script>";
		} else if (site.equals("pornhub")) {
			body = "<div class=\"play_video_link\"><a href=\""
					+ URLEncoder.encode(stream("m.pornhub.com", id, "mp4"), "UTF-8") + "\">Play</a></div>";
		} else if (site.equals("xvideos")) {
			body = "<div id=\"player\"><embed src=\"/player.swf\" flashvars=\"id_video=" + id + "&amp;flv_url="
					+ URLEncoder.encode(stream("www.xvideos.com", id, "flv") + "?e=1", "UTF-8")
					+ "&amp;url_bigthumb=http://www.xvideos.com/thumb/" + id + ".jpg\"></div>";
		} else {
			body = "<ul class=\"downloadList\"><li><a href=\"" + stream("www.youporn.com", id, "flv")
					+ "\">FLV</a></li><li><a href=\"" + stream("www.youporn.com", id, "mp4")
					+ "?s=1&amp;e=2\">MP4</a></li></ul>";
		}
		// Holds only the title and the stream marker that the app's parser reads, unlike the full
		// pages of the real sites.
		return "<html><head><title>" + v[2] + "</title></head><body><h1>" + v[2] + "</h1>" + body + "</body></html>";
	}

	private String[] find(String site, String id) {
		for (String[] v : catalogue) {
			if (v[0].equals(site) && v[1].equals(id)) {
				return v;
			}
		}
		return null;
	}

	private static String stream(String host, String id, String extension) {
		return "http://" + host + "/stream/" + id + "." + extension;
	}

	private static String slug(String title) {
		return title.toLowerCase(Locale.US).replace(' ', '-');
	}

	/**
	 * Gives the hex form of Java's String hash of a fixed prefix and the value, so the server only
	 * accepts signatures that it made itself; the real sites do not compute their signatures this
	 * way.
	 */
	private static String sign(String value) {
		return Integer.toHexString(("stand-in:" + value).hashCode());
	}

	private static void send(HttpExchange exchange, int status, String body, String type) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
