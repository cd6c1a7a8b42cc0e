// Stand-in for the app's album server, which can't be had here: serves the tags and albums of
// stubs/albumserver/albums.json on a free port of this machine, 16 albums a page.
package albumserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class AlbumServer {
	private static final int PAGE_SIZE = 16;
	private final JSONObject data;
	private final HttpServer server;

	/** GET /<appId>?page_id=N: the app's albums; GET /<appId>/category/<position>?page_id=N: a tag's. */
	public AlbumServer() throws IOException {
		data = JSON.parseObject(Files.readString(Path.of("stubs/albumserver/albums.json")));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
		String query = exchange.getRequestURI().getQuery();
		JSONObject answer = new JSONObject();
		try {
			if (!path[0].equals(data.getString("appId")))
				throw new IllegalArgumentException("unknown app " + path[0]);
			Long position = path.length > 2 && path[1].equals("category") ? Long.valueOf(path[2]) : null;
			int page = 1;
			for (String param : query == null ? new String[0] : query.split("&"))
				if (param.startsWith("page_id="))
					page = Integer.parseInt(param.substring(8));
			JSONArray matched = new JSONArray();
			for (Object album : data.getJSONArray("albums"))
				if (position == null || position.equals(((JSONObject) album).getLong("tag")))
					matched.add(album);
			int from = Math.min((page - 1) * PAGE_SIZE, matched.size());
			answer.put("ret", 0);
			answer.put("count", matched.size());
			answer.put("albums", new JSONObject().fluentPut("list",
					matched.subList(from, Math.min(from + PAGE_SIZE, matched.size()))));
			answer.put("tags", data.get("tags"));
		} catch (RuntimeException e) {
			answer.put("ret", 1);
			answer.put("msg", e.toString());
		}
		byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
