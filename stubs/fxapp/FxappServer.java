/*
 * Stand-in for the fxapp.example backend, which can't be had here: a small HTTP server on
 * 127.0.0.1 port 80 that lists three effects, makes their thumbnails, applies an effect to an
 * uploaded JPEG and serves the result. Run it alone with: java stubs/fxapp/FxappServer.java
 * (stubs/hosts points fxapp.example at this machine).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class FxappServer {

	private static final String BASE = "http://fxapp.example/rest/";

	private static final String[] NAMES = { "Grayscale", "Sepia", "Negative" };

	private static final String[] RATIOS = { "1", "0.75", "1.5" };

	private static final Pattern THUMB = Pattern.compile("/rest/thumbs/(\\d)/preview([35])\\.jpg");

	private static final Pattern EFFECT = Pattern.compile("/rest/effects/(\\d)");

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");

	private static final Map<String, byte[]> KEPT = new ConcurrentHashMap<String, byte[]>();

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", FxappServer::handle);
		server.start();
		System.out.println("fxapp stand-in listening on 127.0.0.1:80");
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Matcher thumb = THUMB.matcher(path);
		Matcher effect = EFFECT.matcher(path);
		try {
			if (path.equals("/rest/effectsandroid")) {
				send(exchange, 200, "application/json", effects().getBytes(StandardCharsets.UTF_8));
			} else if (thumb.matches() && index(thumb.group(1)) >= 0) {
				int side = thumb.group(2).equals("3") ? 120 : 240;
				send(exchange, 200, "image/jpeg", jpeg(apply(index(thumb.group(1)), sample(side))));
			} else if (effect.matches() && index(effect.group(1)) >= 0
					&& exchange.getRequestMethod().equals("POST")) {
				BufferedImage image = ImageIO.read(new ByteArrayInputStream(imagePart(exchange)));
				if (image == null) {
					send(exchange, 400, "text/plain", new byte[0]);
					return;
				}
				String name = UUID.randomUUID() + ".jpg";
				KEPT.put(name, jpeg(apply(index(effect.group(1)), image)));
				send(exchange, 200, "text/plain",
						("https://fxapp.example/rest/temp/" + name).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/rest/temp/") && KEPT.containsKey(path.substring(11))) {
				send(exchange, 200, "image/jpeg", KEPT.get(path.substring(11)));
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", new byte[0]);
		}
	}

	/** The effect's index for its id in a path, or -1 for no such effect. */
	private static int index(String id) {
		int i = Integer.parseInt(id) - 1;
		return i < NAMES.length ? i : -1;
	}

	private static String effects() {
		StringBuilder json = new StringBuilder("[");
		for (int i = 0; i < NAMES.length; i++) {
			json.append(i == 0 ? "" : ",")
					.append("{\"id\":").append(i + 1)
					.append(",\"thumb_image\":\"").append(BASE).append("thumbs/").append(i + 1).append("/preview.jpg\"")
					.append(",\"time_add\":\"2026-01-0").append(i + 1).append("\"")
					.append(",\"name\":\"").append(NAMES[i]).append("\"")
					.append(",\"ratio\":\"").append(RATIOS[i]).append("\"")
					.append(",\"endpoint\":\"").append(BASE).append("effects/").append(i + 1).append("\"}");
		}
		return json.append("]").toString();
	}

	/** The body of the multipart part named "img", or an empty array when there is none. */
	private static byte[] imagePart(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		Matcher boundary = BOUNDARY.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
		if (!boundary.find()) {
			return new byte[0];
		}
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int part = text.indexOf("name=\"img\"");
		int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
		int end = start < 0 ? -1 : text.indexOf("\r\n--" + boundary.group(1), start);
		if (end < 0) {
			return new byte[0];
		}
		return java.util.Arrays.copyOfRange(body, start + 4, end);
	}

	/** A colour gradient to show an effect on. */
	private static BufferedImage sample(int side) {
		BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				image.setRGB(x, y, (x * 255 / side) << 16 | (y * 255 / side) << 8 | 160);
			}
		}
		return image;
	}

	/** Applies effect 0 (grayscale), 1 (sepia) or 2 (negative) to every pixel. */
	private static BufferedImage apply(int effect, BufferedImage source) {
		int w = source.getWidth();
		int h = source.getHeight();
		BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int rgb = source.getRGB(x, y);
				int r = rgb >> 16 & 0xff;
				int g = rgb >> 8 & 0xff;
				int b = rgb & 0xff;
				int gray = (r * 299 + g * 587 + b * 114) / 1000;
				if (effect == 0) {
					r = g = b = gray;
				} else if (effect == 1) {
					r = Math.min(255, gray + 40);
					g = Math.min(255, gray + 20);
					b = gray;
				} else {
					r = 255 - r;
					g = 255 - g;
					b = 255 - b;
				}
				result.setRGB(x, y, r << 16 | g << 8 | b);
			}
		}
		return result;
	}

	private static byte[] jpeg(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
