package com.mineto.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the maker's ad, config and stats server, which can't be had. JDK only, listening on
 * loopback (127.0.0.1). A request whose path names a file in the data folder gets that file (the
 * folder holds the config list, the ad list and the article list, each named by the encrypted path
 * Controller asks for). Any other request is written to the log (System.out) and answered as an
 * accepting stats server does: {"result":true,"message":"ok","data":null}.
 *
 * Start: java stubs/com/mineto/server/StandInServer.java 8080 stubs/server-data
 * then give the app the system property mineto.server=http://127.0.0.1:8080 (see DesUtils).
 */
public class StandInServer {

	private static final String ACCEPTED = "{\"result\":true,\"message\":\"ok\",\"data\":null}";

	public static void main(String[] args) throws IOException {
		File dataDir = new File(args.length > 1 ? args[1] : "stubs/server-data");
		HttpServer server = start(Integer.parseInt(args[0]), dataDir);
		System.out.println("listening on 127.0.0.1:" + server.getAddress().getPort()
				+ ", data folder " + dataDir);
	}

	/**
	 * Starts the server; port 0 takes a free port, which getAddress().getPort() then tells.
	 */
	public static HttpServer start(int port, final File dataDir) throws IOException {
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = readAll(exchange.getRequestBody());
				String name = exchange.getRequestURI().getPath().substring(1);
				File file = new File(dataDir, name);
				byte[] answer;
				if (name.length() > 0 && name.indexOf('/') < 0 && file.isFile()) {
					answer = Files.readAllBytes(file.toPath());
				} else {
					System.out.println(exchange.getRequestMethod() + " "
							+ exchange.getRequestURI() + " " + new String(body, "UTF-8"));
					answer = ACCEPTED.getBytes("UTF-8");
				}
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				exchange.sendResponseHeaders(200, answer.length);
				OutputStream os = exchange.getResponseBody();
				os.write(answer);
				os.close();
			}
		});
		server.start();
		return server;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
