// Stand-in for the content server that CmsProtocol talks to (../shared/protocol.md): serves its
// config, the five query views and the like and comment posts from data held in memory, loaded
// from a JSON data file (stubs/cms-data.json). It listens on a loopback port; 0 picks a free one.
package server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class ContentServer {

	private static final ObjectMapper JSON = new ObjectMapper();

	private final HttpServer server;
	private final String host;
	private final List<Map<String, Object>> categories;
	private final List<Map<String, Object>> articles;
	private final List<Map<String, Object>> users;
	private final Map<String, Object> frequency;
	private final List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> praises = new ArrayList<Map<String, Object>>();

	public ContentServer(String dataFile, int port) throws IOException {
		Map<String, Object> data = JSON.readValue(new File(dataFile), HashMap.class);
		categories = (List<Map<String, Object>>) data.get("categories");
		articles = (List<Map<String, Object>>) data.get("articles");
		users = (List<Map<String, Object>>) data.get("users");
		frequency = (Map<String, Object>) data.get("frequency");
		InetAddress loopback = InetAddress.getLoopbackAddress();
		host = loopback.getHostAddress();
		server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
		System.out.println("content server stand-in on " + host + ":" + getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Proxied requests name an absolute URL: the route is its path. */
	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		System.out.println(path + " " + text);
		int status = 200;
		Map<String, Object> answer;
		try {
			answer = answer(path, text.isEmpty() ? new HashMap<String, Object>()
					: (Map<String, Object>) JSON.readValue(text, HashMap.class));
		} catch (Exception e) {
			status = 400;
			answer = new HashMap<String, Object>();
			answer.put("error", String.valueOf(e.getMessage()));
		}
		byte[] bytes = JSON.writeValueAsBytes(answer);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private Map<String, Object> answer(String path, Map<String, Object> body) {
		if (path.equals("/cms/conf")) {
			return config();
		} else if (path.equals("/article/praise")) {
			return praise(body);
		} else if (path.equals("/article/comment/add")) {
			return comment(body);
		} else if (path.equals("/q/cms_article_recommend")) {
			return list(page(recommend(body), body));
		} else if (path.startsWith("/q/")) {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : view(path.substring(3))) {
				if (matches(row, (Map<String, Object>) body.get("condition"))) {
					rows.add(row);
				}
			}
			sort(rows, (List<Map<String, Object>>) body.get("sort"));
			rows = page(rows, body);
			List<String> fields = (List<String>) body.get("fields");
			if (fields != null) {
				for (Map<String, Object> row : rows) {
					row.keySet().retainAll(fields);
				}
			}
			return list(rows);
		}
		throw new IllegalArgumentException("unknown path " + path);
	}

	private Map<String, Object> config() {
		Map<String, Object> config = new HashMap<String, Object>();
		config.put("defHost", host);
		config.put("defPort", getPort());
		List<Map<String, Object>> viewConfs = new ArrayList<Map<String, Object>>();
		for (String view : new String[] {"cms_category", "cms_article", "cms_article_comments",
				"cms_article_praise", "cms_article_recommend"}) {
			Map<String, Object> conf = hostAndPort();
			conf.put("view", view);
			viewConfs.add(conf);
		}
		config.put("viewConfs", viewConfs);
		List<Map<String, Object>> putConfs = new ArrayList<Map<String, Object>>();
		putConfs.add(putConf("article_praise", "/article/praise"));
		putConfs.add(putConf("article_comment", "/article/comment/add"));
		config.put("putConfs", putConfs);
		return config;
	}

	private Map<String, Object> putConf(String function, String action) {
		Map<String, Object> conf = hostAndPort();
		conf.put("function", function);
		conf.put("action", action);
		conf.put("frequency", frequency.get(function));
		conf.put("zip", 0);
		return conf;
	}

	private Map<String, Object> hostAndPort() {
		Map<String, Object> conf = new HashMap<String, Object>();
		conf.put("host", host);
		conf.put("port", getPort());
		return conf;
	}

	/** Copies of a view's rows, with the counts that the server keeps. */
	private List<Map<String, Object>> view(String name) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if (name.equals("cms_category")) {
			for (Map<String, Object> category : categories) {
				Map<String, Object> row = new HashMap<String, Object>(category);
				row.put("articleNumber", count(articles, "categoryIds", category.get("id")));
				rows.add(row);
			}
		} else if (name.equals("cms_article")) {
			for (Map<String, Object> article : articles) {
				Map<String, Object> row = new HashMap<String, Object>(article);
				row.put("commentTimes", count(comments, "articleId", article.get("id")));
				row.put("praiseTimes", count(praises, "articleId", article.get("id")));
				rows.add(row);
			}
		} else if (name.equals("cms_article_comments") || name.equals("cms_article_praise")) {
			for (Map<String, Object> row : name.equals("cms_article_praise") ? praises : comments) {
				rows.add(new HashMap<String, Object>(row));
			}
		} else {
			throw new IllegalArgumentException("unknown view " + name);
		}
		return rows;
	}

	private static int count(List<Map<String, Object>> rows, String field, Object value) {
		int count = 0;
		for (Map<String, Object> row : rows) {
			if (has(row.get(field), value)) {
				count++;
			}
		}
		return count;
	}

	/** The field's value, or one of its elements when it is a list, has the value's string form. */
	private static boolean has(Object field, Object value) {
		List<Object> elements = field instanceof List ? (List<Object>) field : Collections.singletonList(field);
		for (Object element : elements) {
			if (String.valueOf(element).equals(String.valueOf(value))) {
				return true;
			}
		}
		return false;
	}

	private static boolean matches(Map<String, Object> row, Map<String, Object> condition) {
		if (condition == null) {
			return true;
		}
		String op = (String) condition.get("op");
		if (op.equals("and")) {
			for (Map<String, Object> c : (List<Map<String, Object>>) condition.get("conditions")) {
				if (!matches(row, c)) {
					return false;
				}
			}
			return true;
		}
		Object value = row.get(condition.get("field"));
		if (op.equals("eq")) {
			return String.valueOf(value).equals(String.valueOf(condition.get("value")));
		} else if (op.equals("in")) {
			for (Object v : (List<Object>) condition.get("values")) {
				if (has(value, v)) {
					return true;
				}
			}
			return false;
		}
		throw new IllegalArgumentException("unknown condition " + op);
	}

	private static void sort(List<Map<String, Object>> rows, final List<Map<String, Object>> keys) {
		if (keys == null) {
			return;
		}
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				for (Map<String, Object> key : keys) {
					Object x = a.get(key.get("field"));
					Object y = b.get(key.get("field"));
					int order = x instanceof Number && y instanceof Number
							? Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue())
							: String.valueOf(x).compareTo(String.valueOf(y));
					if (order != 0) {
						return Boolean.TRUE.equals(key.get("asc")) ? order : -order;
					}
				}
				return 0;
			}
		});
	}

	private static List<Map<String, Object>> page(List<Map<String, Object>> rows, Map<String, Object> body) {
		int offset = body.get("offset") == null ? 0 : ((Number) body.get("offset")).intValue();
		long size = body.get("size") == null ? rows.size() : ((Number) body.get("size")).longValue();
		int from = Math.min(offset, rows.size());
		return new ArrayList<Map<String, Object>>(rows.subList(from, (int) Math.min(rows.size(), from + size)));
	}

	private static Map<String, Object> list(List<Map<String, Object>> rows) {
		Map<String, Object> answer = new HashMap<String, Object>();
		answer.put("list", rows);
		return answer;
	}

	/** The other articles that share a category with the condition's article, newest first. */
	private List<Map<String, Object>> recommend(Map<String, Object> body) {
		Map<String, Object> condition = (Map<String, Object>) body.get("condition");
		Map<String, Object> article = article(condition == null ? null : condition.get("value"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : view("cms_article")) {
			boolean shares = false;
			for (Object category : (List<Object>) article.get("categoryIds")) {
				shares |= has(row.get("categoryIds"), category);
			}
			if (shares && !row.get("id").equals(article.get("id"))) {
				rows.add(row);
			}
		}
		Map<String, Object> newest = new HashMap<String, Object>();
		newest.put("field", "updateAt");
		newest.put("asc", false);
		sort(rows, Collections.singletonList(newest));
		return rows;
	}

	private Map<String, Object> article(Object id) {
		for (Map<String, Object> article : articles) {
			if (article.get("id").equals(id)) {
				return article;
			}
		}
		throw new IllegalArgumentException("unknown article " + id);
	}

	/** The user named by userId, or else by the token of a signed-in user. */
	private Map<String, Object> user(Map<String, Object> body) {
		if (body.get("userId") != null) {
			return body;
		}
		for (Map<String, Object> user : users) {
			if (body.get("token") != null && body.get("token").equals(user.get("token"))) {
				return user;
			}
		}
		throw new IllegalArgumentException("no user");
	}

	private Map<String, Object> praise(Map<String, Object> body) {
		Map<String, Object> article = article(body.get("articleId"));
		Map<String, Object> user = user(body);
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("articleId", article.get("id"));
		row.put("userId", user.get("userId"));
		row.put("nickName", user.get("nickName"));
		row.put("icon", user.get("avatar"));
		row.put("title", article.get("title"));
		row.put("platform", body.get("plat"));
		row.put("updateAt", System.currentTimeMillis());
		praises.add(row);
		return row;
	}

	private Map<String, Object> comment(Map<String, Object> body) {
		Map<String, Object> article = article(body.get("articleId"));
		if (!"1".equals(String.valueOf(article.get("comment")))) {
			throw new IllegalArgumentException("comments are closed on article " + article.get("id"));
		}
		String content = (String) body.get("content");
		if (content == null || content.isEmpty()) {
			throw new IllegalArgumentException("empty content");
		}
		Map<String, Object> user = user(body);
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("id", "c" + (comments.size() + 1));
		row.put("articleId", article.get("id"));
		row.put("userId", user.get("userId"));
		row.put("nickName", user.get("nickName"));
		row.put("avatar", user.get("avatar"));
		row.put("content", content);
		row.put("updateAt", System.currentTimeMillis());
		comments.add(row);
		return row;
	}

}
