/*
 * Stand-in for the game's ranking server, which is not to be had: a plain HTTP server on this
 * machine that answers the three requests of RaceCanvas.run(). Start it with
 * `java stubs/server/RankServer.java [port]` (8090 by default, 0 for any free port); it prints
 * the port it listens on, and the password it would send by SMS.
 *   pn alone          -> "1", or "0" for an empty number
 *   pn, pw, gid       -> "1|" and a user id when pw is the one given to pn, else "0"
 *   uid, sc and more  -> the rank of sc among the scores received, or "0" for an unknown uid
 */
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RankServer {

	private static final Map<String, String> passwords = new HashMap<>();	//Phone number -> password sent
	private static final Map<String, String> users = new HashMap<>();		//Phone number -> user id
	private static final List<Integer> scores = new ArrayList<>();
	private static final Random random = new Random();

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			byte[] reply = answer(parse(exchange.getRequestBody())).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		System.out.println("listening on port " + server.getAddress().getPort());
	}

	private static Map<String, String> parse(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		Map<String, String> fields = new HashMap<>();
		for (String pair : body.toString("UTF-8").split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0)
				fields.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
		}
		return fields;
	}

	private static synchronized String answer(Map<String, String> fields) {
		if (fields.containsKey("uid")) {
			if (!users.containsValue(fields.get("uid")))
				return "0";
			int score = Integer.parseInt(fields.get("sc"));
			scores.add(score);
			int rank = 1;
			for (int other : scores)
				if (other > score)
					rank++;
			return String.valueOf(rank);
		}
		String number = fields.getOrDefault("pn", "");
		if (fields.containsKey("pw")) {
			if (number.isEmpty() || !fields.get("pw").equals(passwords.get(number)))
				return "0";
			users.putIfAbsent(number, "u" + (users.size() + 1));
			return "1|" + users.get(number);
		}
		if (number.isEmpty())
			return "0";
		String password = String.valueOf(1000 + random.nextInt(9000));
		passwords.put(number, password);
		System.out.println("password for " + number + ": " + password);
		return "1";
	}
}
