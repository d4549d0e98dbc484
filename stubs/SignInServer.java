import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the portal's sign-in service (not rebuilt), on 127.0.0.1. POST /login with the body
 * "nickname\npassword" answers 200 with three lines: the nickname, a user id and a token, both
 * derived from the input. An empty nickname or password is refused with 403.
 * Start: java -cp target/classes SignInServer 18080 (the port the JAD's Login-URL names).
 */
public final class SignInServer {

	/**
	 * Starts the server on port (0 picks a free one) and returns it; getAddress() tells the port.
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/login", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
				int newline = body.indexOf('\n');
				String nickname = newline < 0 ? body : body.substring(0, newline);
				String password = newline < 0 ? "" : body.substring(newline + 1);
				if (nickname.length() == 0 || password.length() == 0) {
					reply(exchange, 403, "Nickname and password are required");
				} else {
					String userId = String.valueOf(nickname.hashCode() & 0x7fffffff);
					String token = Integer.toHexString((userId + ":" + password).hashCode());
					reply(exchange, 200, nickname + "\n" + userId + "\n" + token);
				}
			}
		});
		server.start();
		return server;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[256];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("Sign-in stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/login");
	}
}
