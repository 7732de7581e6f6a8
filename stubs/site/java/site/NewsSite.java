/*
 * Stand-in for the news site that the app's URLs name, which no machine here reaches. A small
 * HTTP server that builds every page the app reads from the data in stubs/site/site.xml, per
 * request and in the shapes that the app's selectors expect: listings paged by /page/N (0 and 1
 * both the first page, an empty page past the last) and filtered by /game/ID, articles, video
 * pages, game overviews, the home page's game list, and a plain generated image for any image
 * path. start() points the JVM's proxy settings at it, so the app's own URLs reach it unchanged.
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class NewsSite {
	/** Items on one listing page. */
	public static final int PAGE = 6;

	private final Document data;
	private final HttpServer server;

	private NewsSite(Document data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** Starts the site on a free local port and sends the JVM's HTTP traffic to it. */
	public static NewsSite start() throws IOException {
		File file = new File("stubs/site/site.xml");
		NewsSite site = new NewsSite(Jsoup.parse(file, "UTF-8", "", Parser.xmlParser()));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(site.server.getAddress().getPort()));
		return site;
	}

	public void stop() {
		server.stop(0);
	}

	/** The data file, for tests that check what the site holds. */
	public Document data() {
		return data;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
		byte[] body;
		int status = 200;
		if (path.matches(".*\\.(png|jpg|gif)")) {
			body = image(path);
			// Not image/png: for that type the JVM's URL.getContent() gives an AWT image
			// producer, where Android, and TabNews, expect the stream.
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		} else {
			String html = page(path, base);
			if (html == null) {
				status = 404;
				html = "Not found";
			}
			body = ("<html><head><title>MMORPG</title></head><body>" + html + "</body></html>")
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		}
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/**
	 * A path is a script name followed by name/value pairs, as in
	 * /newsroom.cfm/game/101/page/2. Returns null for what the site does not hold, and for a
	 * path with a pair short of its name or value.
	 */
	private String page(String path, String base) {
		String[] parts = path.replaceFirst("^/", "").split("/", -1);
		Map<String, String> p = new HashMap<String, String>();
		for (int i = 1; i < parts.length; i += 2) {
			if (i + 1 == parts.length || parts[i].isEmpty() || parts[i + 1].isEmpty())
				return null;
			p.put(parts[i], parts[i + 1]);
		}
		String game = p.get("game");
		switch (parts[0]) {
		case "":
			return "<div id=\"footer\">" + gameSelect("") + "</div>";
		case "newsroom.cfm":
			return newsroom(items("news", game, p.get("page")), base);
		case "news.cfm":
			return article(data.selectFirst("news[id=" + p.get("read") + "]"), base);
		case "videos.cfm":
			return videos("entry", items("video", null, p.get("page")), base);
		case "gamelist.cfm":
			if ("videos".equals(p.get("view")))
				return videos("video", items("video", game, p.get("page")), base);
			return overview(data.selectFirst("game[id=" + game + "]"), base);
		case "showVideo.cfm":
			return video(data.selectFirst("video[id=" + p.get("videoId") + "]"));
		default:
			return null;
		}
	}

	/** One page of the items of a kind, of one game or of all. */
	private List<Element> items(String kind, String game, String page) {
		Elements all = data.select(game == null ? kind : kind + "[game=" + game + "]");
		int from = (Math.max(page == null ? 1 : Integer.parseInt(page), 1) - 1) * PAGE;
		return all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size()));
	}

	private String gameSelect(String cssClass) {
		StringBuilder html = new StringBuilder("<select class=\"" + cssClass + "\"><option>Choose a game</option>");
		for (Element game : data.select("game"))
			html.append("<option value=\"").append(game.id()).append("\">")
					.append(esc(game.attr("name"))).append("</option>");
		return html.append("</select>").toString();
	}

	private String newsroom(List<Element> news, String base) {
		StringBuilder html = new StringBuilder(gameSelect("gamelist"));
		for (Element item : news) {
			Element body = body(item, base);
			Element img = body.selectFirst("img");
			html.append("<div class=\"newsitem\"><div class=\"info\"><h1>").append(esc(item.attr("title")))
					.append("</h1><h3>by ").append(esc(item.attr("author"))).append(" on ")
					.append(esc(item.attr("date"))).append("</h3></div>")
					.append("<div class=\"icon\"><img src=\"").append(base).append("/images/games/")
					.append(item.attr("game")).append(".png\"></div>")
					.append("<div class=\"body\">").append(body.selectFirst("p").outerHtml())
					.append(img == null ? "" : img.outerHtml()).append("</div>")
					.append("<div class=\"fimfo\"><a href=\"").append(base).append("/news.cfm/read/")
					.append(item.id()).append("\">permalink</a></div></div>");
		}
		return html.toString();
	}

	private String article(Element item, String base) {
		if (item == null)
			return null;
		return "<div class=\"news\"><h2>" + esc(item.attr("date")) + "</h2></div>"
				+ "<div class=\"info\"><h3>by " + esc(item.attr("author")) + "</h3></div>"
				+ "<div class=\"news_newspost\">" + body(item, base).html() + "</div>";
	}

	private String videos(String cssClass, List<Element> videos, String base) {
		StringBuilder html = new StringBuilder();
		for (Element video : videos) {
			html.append("<div class=\"").append(cssClass).append("\"><div class=\"thumbnail\"><img src=\"")
					.append(base).append("/images/videos/").append(video.id()).append(".png\"></div>")
					.append("<div class=\"details\"><div class=\"title\"><a href=\"").append(base)
					.append("/showVideo.cfm/videoId/").append(video.id()).append("\">")
					.append(esc(video.attr("title"))).append("</a></div><div class=\"info\">")
					.append(esc(gameName(video))).append(" - ").append(esc(video.attr("date")))
					.append("</div></div></div>");
		}
		return html.toString();
	}

	private String video(Element video) {
		if (video == null)
			return null;
		String id = video.attr("youtube");
		return "<div id=\"sectionHeader\"><h1>" + esc(video.attr("title")) + "</h1><h2>" + esc(video.text())
				+ "</h2></div><div class=\"videoplayer player\"><a href=\"#\">Play</a>"
				+ "<a href=\"http://www.youtube.com/watch?v=" + id + "\">Watch</a></div>"
				+ "<div class=\"details\"><a href=\"#\">" + esc(gameName(video)) + "</a> "
				+ "<a href=\"http://youtu.be/" + id + "\">http://youtu.be/" + id + "</a></div>";
	}

	private String overview(Element game, String base) {
		if (game == null)
			return null;
		StringBuilder html = new StringBuilder("<div class=\"iconarea\"><img src=\"" + base + "/images/games/"
				+ game.id() + ".png\"></div><div class=\"ninfo\">");
		for (String field : new String[] { "type", "genre", "status", "pub", "pvp", "distribution" })
			html.append("<span>").append(esc(game.attr(field))).append("</span>");
		return html.append("<a href=\"#\">Out of date info? Let us know!</a></div><div class=\"body\">")
				.append(game.html()).append("</div>").toString();
	}

	/** An item's HTML, its image paths made absolute on this site. */
	private Element body(Element item, String base) {
		Element body = Jsoup.parseBodyFragment(item.html(), base).body();
		for (Element img : body.select("img"))
			img.attr("src", img.absUrl("src"));
		return body;
	}

	private String gameName(Element item) {
		return data.selectFirst("game[id=" + item.attr("game") + "]").attr("name");
	}

	private static String esc(String text) {
		return Entities.escape(text);
	}

	/** A plain image in one colour, which the path chooses. */
	private static byte[] image(String path) throws IOException {
		BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				image.setRGB(x, y, color.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
