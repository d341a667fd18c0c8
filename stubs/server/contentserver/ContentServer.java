// Stand-in for the menu's content server (menu descriptor, icons, JADs, callback URL), for runs
// and tests on this machine. JDK only; Java 8 source.
//   java stubs/server/contentserver/ContentServer.java [port] [root]   (defaults: 8765 stubs/content)
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves the files under a root directory by path (GET and HEAD, 404 when missing, "Range: bytes=N-"
 * answered with 206). In .xml, .jad and .txt files the token @BASE@ is replaced by this server's
 * base URL. Requests to /callback are answered 200 with an empty body and recorded.
 */
public class ContentServer {
	private static final String TOKEN = "@BASE@";

	private final File root;
	private final int port;
	private final List<String> callbacks = new ArrayList<String>();
	private HttpServer server;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		File root = new File(args.length > 1 ? args[1] : "stubs/content");
		ContentServer contentServer = new ContentServer(root, port);
		contentServer.start();
		System.out.println("content server: " + root.getAbsolutePath() + " at " + contentServer.getBaseUrl());
	}

	/**
	 * @param root directory whose files are served
	 * @param port port to listen on, 0 for any free port
	 */
	public ContentServer(File root, int port) {
		this.root = root;
		this.port = port;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
	}

	public int getPort() {
		return server != null ? server.getAddress().getPort() : port;
	}

	public String getBaseUrl() {
		return "http://localhost:" + getPort() + "/";
	}

	/**
	 * The callback requests received so far (path plus query), in order.
	 */
	public List<String> getCallbacks() {
		synchronized (callbacks) {
			return new ArrayList<String>(callbacks);
		}
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();

		if ("/callback".equals(path)) {
			String query = exchange.getRequestURI().getRawQuery();
			String callback = query == null ? path : path + "?" + query;
			synchronized (callbacks) {
				callbacks.add(callback);
			}
			System.out.println("callback: " + callback);
			exchange.sendResponseHeaders(200, -1);
			return;
		}

		boolean head = "HEAD".equals(method);
		if (!head && !"GET".equals(method)) {
			respond(exchange, method, path, 405, null);
			return;
		}

		File file = new File(root, path);
		if (!file.isFile()) {
			respond(exchange, method, path, 404, null);
			return;
		}

		byte[] body = Files.readAllBytes(file.toPath());
		String name = file.getName();
		if (name.endsWith(".xml") || name.endsWith(".jad") || name.endsWith(".txt")) {
			body = new String(body, StandardCharsets.UTF_8).replace(TOKEN, getBaseUrl())
					.getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", contentType(name));
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");

		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
			long offset = Long.parseLong(range.substring("bytes=".length(), range.length() - 1).trim());
			if (offset >= body.length) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
				respond(exchange, method, path + " [" + range + "]", 416, null);
				return;
			}
			exchange.getResponseHeaders().set("Content-Range",
					"bytes " + offset + "-" + (body.length - 1) + "/" + body.length);
			byte[] part = new byte[body.length - (int) offset];
			System.arraycopy(body, (int) offset, part, 0, part.length);
			respond(exchange, method, path + " [" + range + "]", 206, part);
			return;
		}
		respond(exchange, method, path, 200, body);
	}

	/**
	 * Sends the status and body (none for HEAD or when body is null) and prints one line.
	 */
	private static void respond(HttpExchange exchange, String method, String what, int status, byte[] body)
			throws IOException {
		System.out.println(method + " " + what + " " + status + (body == null ? "" : " " + body.length + " bytes"));
		if (body == null) {
			exchange.sendResponseHeaders(status, -1);
		} else if ("HEAD".equals(method)) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			exchange.sendResponseHeaders(status, -1);
		} else {
			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static String contentType(String name) {
		if (name.endsWith(".xml")) {
			return "text/xml; charset=utf-8";
		} else if (name.endsWith(".jad")) {
			return "text/vnd.sun.j2me.app-descriptor; charset=utf-8";
		} else if (name.endsWith(".txt")) {
			return "text/plain; charset=utf-8";
		} else if (name.endsWith(".html")) {
			return "text/html; charset=utf-8";
		} else if (name.endsWith(".png")) {
			return "image/png";
		} else if (name.endsWith(".jar")) {
			return "application/java-archive";
		}
		return "application/octet-stream";
	}
}
