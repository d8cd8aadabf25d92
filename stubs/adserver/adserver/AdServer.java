package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the ad SDK's server, which does not exist here. A small HTTP server on 127.0.0.1:
 * fetchAd answers one ad, for an app that is not installed, whose pictures it serves itself (a
 * plain placeholder); eventTracking answers "ok" and keeps the query of every event it got.
 *
 * Run on its own: java stubs/adserver/adserver/AdServer.java PORT
 */
public class AdServer {
	static final String PACKAGE = "com.example.promoted";

	final HttpServer http;
	private final List<String> events = new ArrayList<>();
	private final byte[] picture;
	private int impressions = 0;

	public AdServer(int port) throws IOException {
		BufferedImage image = new BufferedImage(64, 96, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) for (int y = 0; y < 96; y++) image.setRGB(x, y, new Color(0x7B1FA2).getRGB());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		picture = png.toByteArray();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	/** The host the SDK takes (system property adsdk.host). */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** The queries of the events received so far, oldest first. */
	public synchronized List<String> events() {
		return new ArrayList<>(events);
	}

	public static void main(String[] args) throws IOException {
		AdServer server = new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
		System.out.println("Ad server stand-in on " + server.url());
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type = "text/plain";
		if (path.endsWith("/fetchAd")) {
			body = ad().getBytes(StandardCharsets.UTF_8);
			type = "application/json";
		} else if (path.endsWith("/eventTracking")) {
			synchronized (this) {
				events.add(exchange.getRequestURI().getRawQuery());
			}
			body = "ok".getBytes(StandardCharsets.UTF_8);
		} else if (path.endsWith(".png")) {
			body = picture;
			type = "image/png";
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized String ad() {
		impressions++;
		String picture = "{\"url\":\"" + url() + "sdk/creative-%s.png\",\"w\":%d,\"h\":%d}";
		return "[{\"pkg\":\"" + PACKAGE + "\",\"impr_id\":\"impr-" + impressions + "\",\"img_vert\":"
				+ String.format(picture, "vert", 320, 480) + ",\"img_hori\":" + String.format(picture, "hori", 480, 320)
				+ ",\"click_url\":\"market://details?id=" + PACKAGE + "\"}]";
	}
}
