/*
 * Stand-in for Facebook's Graph API, which can't be reached here: a small server on 127.0.0.1 at
 * a free port that takes POST me/feed (the multipart form that com.facebook.android.Facebook
 * sends) and keeps each post made with a token it issued. Point Facebook.GRAPH_BASE_URL at url().
 */
package loopback;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GraphApiServer {
	private static final Pattern PART = Pattern.compile("name=\"([^\"]*)\"\r\n\r\n(.*?)\r\n--", Pattern.DOTALL);

	private final HttpServer server;
	private final Set<String> tokens = new CopyOnWriteArraySet<String>();
	private final List<String> posts = new CopyOnWriteArrayList<String>();

	public GraphApiServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/me/feed", ex -> {
			Map<String, String> p = new HashMap<String, String>();
			Matcher m = PART.matcher(new String(TwitterApiServer.readAll(ex.getRequestBody()), "UTF-8"));
			while (m.find()) {
				p.put(m.group(1), m.group(2));
			}
			if (!"POST".equals(ex.getRequestMethod()) || !tokens.contains(p.get("access_token")) || p.get("message") == null) {
				TwitterApiServer.send(ex, 400, "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}");
				return;
			}
			posts.add(p.get("message"));
			TwitterApiServer.send(ex, 200, "{\"id\":\"1_" + posts.size() + "\"}");
		});
		server.start();
	}

	/** Base address, ending in "/". */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** A new access token that me/feed accepts, as Facebook's login would issue it. */
	public String issueToken() {
		String token = UUID.randomUUID().toString();
		tokens.add(token);
		return token;
	}

	/** The messages posted with an issued token, in order. */
	public List<String> posts() {
		return posts;
	}

	public void stop() {
		server.stop(0);
	}
}
