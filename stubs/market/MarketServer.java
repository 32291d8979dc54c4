/*
 * Stand-in for the market server behind mainscrenn.market_app_url, which can't be had here. It
 * serves the app catalog at /apps/speedgun/homepage.php and a placeholder icon for each app,
 * on the JDK's own HTTP server.
 * Start: java stubs/market/MarketServer.java PORT
 */
package market;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public class MarketServer {

	/** Name, package, description and icon colour of each app in the catalog. */
	private static final String[][] APPS = {
			{ "Speed Gun", "com.branevio.speedgun", "Measures speed with the camera", "D32F2F" },
			{ "Level Tool", "com.example.level", "A bubble level", "388E3C" },
			{ "Night Compass", "com.example.compass", "A compass for the dark", "1976D2" } };

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/apps/speedgun/homepage.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String host = exchange.getRequestHeaders().getFirst("Host");
				StringBuilder json = new StringBuilder("{\"data\":[");
				for (int i = 0; i < APPS.length; i++) {
					json.append(i == 0 ? "" : ",").append("{\"app_name\":\"").append(APPS[i][0])
							.append("\",\"package_name\":\"").append(APPS[i][1])
							.append("\",\"app_icon\":\"http://").append(host).append("/icons/")
							.append(APPS[i][1]).append(".png\",\"app_desc\":\"")
							.append(APPS[i][2]).append("\"}");
				}
				send(exchange, "application/json", json.append("]}").toString()
						.getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/icons/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				for (String[] app : APPS) {
					if (path.equals("/icons/" + app[1] + ".png")) {
						send(exchange, "image/png", icon(Color.decode("#" + app[3])));
						return;
					}
				}
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	/** A plain square of one colour. */
	private static byte[] icon(Color color) throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(color);
		graphics.fillRect(0, 0, 48, 48);
		graphics.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("Market stand-in on port " + args[0]);
	}
}
