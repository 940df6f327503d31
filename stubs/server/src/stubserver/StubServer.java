// Stand-in for the app's own PHP server (<server>/AutoTribe/API/), which cannot be had here. It is
// written from what the app's code sends and reads. Accounts, posts, comments and uploaded images
// live in memory while it runs; essays, encyclopedia entries, the newest version and AutoTribe.apk
// come from the data folder. Start: StubServer <host> <port> <data folder>.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
	/** Longest user name and password that register and login accept. */
	public static final int NAME_MAX = 16;
	public static final int PASSWORD_MAX = 20;

	private final File data;
	private final List<JSONObject> users = new ArrayList<>();
	private final List<JSONObject> posts = new ArrayList<>();
	private final List<JSONObject> comments = new ArrayList<>();
	private final Map<String, byte[]> images = new HashMap<>();

	private StubServer(File data) {
		this.data = data;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args[0], Integer.parseInt(args[1]), new File(args[2]));
		System.out.println("stand-in server on http://" + args[0] + ":" + server.getAddress().getPort() + " with data " + args[2]);
	}

	/** Starts a server on host:port (0 picks a free port) that reads its seeds from data. */
	public static HttpServer start(String host, int port, File data) throws IOException {
		StubServer stub = new StubServer(data);
		HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/AutoTribe/", stub::handle);
		server.start();
		return server;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		byte[] body = exchange.getRequestBody().readAllBytes();
		byte[] file = null;
		JSONObject reply = null;
		try {
			if (path.startsWith("/AutoTribe/BBS/Image/")) {
				file = images.get(path.substring("/AutoTribe/BBS/Image/".length()));
			} else if (path.equals("/AutoTribe/API/AutoTribe.apk")) {
				File apk = new File(data, "AutoTribe.apk");
				file = apk.isFile() ? Files.readAllBytes(apk.toPath()) : null;
			} else if (path.startsWith("/AutoTribe/API/")) {
				reply = api(path.substring("/AutoTribe/API/".length()), q, body, exchange.getRequestHeaders().getFirst("Content-Type"));
			}
		} catch (JSONException | RuntimeException e) {
			reply = result("parameter wrong");
		}
		if (reply != null) {
			file = (reply.toString() + "\n").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		}
		exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
		if (file != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(file);
			}
		}
		exchange.close();
	}

	private JSONObject api(String name, Map<String, String> q, byte[] body, String contentType) throws JSONException, IOException {
		switch (name) {
		case "login.php":
			return login(q.get("user_name"), q.get("password"));
		case "register.php":
			return register(q.get("user_name"), q.get("password"), q.get("email"));
		case "check_version.php":
			return readData("version.json").put("result", "get ok");
		case "get_all_essay.php": {
			List<JSONObject> essays = new ArrayList<>();
			JSONArray all = new JSONArray(read("essays.json"));
			for (int i = 0; i < all.length(); i++) {
				essays.add(all.getJSONObject(i));
			}
			return page(essays, "essay_id", q.get("essay_id"), 20, false, "essays");
		}
		case "refresh_all_post.php":
			return page(posts, "post_id", q.get("post_id"), 20, false, "posts");
		case "refresh_my_post.php":
			return page(byOwner(posts, q.get("user_id")), "post_id", q.get("post_id"), 10, false, "posts");
		case "refresh_my_commented_post.php":
			return commented(q.get("user_id"), q.get("comment_id"));
		case "get_post.php": {
			JSONObject post = find(posts, "post_id", q.get("post_id"));
			if (post == null) {
				return result("post not exist");
			}
			return page(byValue(comments, "post_id", q.get("post_id")), "comment_id", q.get("comment_id"), 10, true, "comments");
		}
		case "write_post.php":
		case "write_comment.php":
			return write(new JSONObject(new String(body, StandardCharsets.UTF_8)), name.equals("write_post.php"));
		case "upload_comment_image.php":
			return upload(q.get("comment_id"), body, contentType);
		case "get_encyclopedia_list_by_type.php": {
			JSONObject entries = readData("encyclopedia.json").optJSONObject(q.get("type"));
			if (entries == null) {
				return result("type not exist");
			}
			JSONArray list = new JSONArray();
			for (String title : keys(entries)) {
				list.put(new JSONObject().put("title", title));
			}
			return result("get ok").put("list", list);
		}
		case "get_encyclopedia_by_title.php": {
			JSONObject entries = readData("encyclopedia.json").optJSONObject(q.get("type"));
			String content = entries == null ? null : entries.optString(q.get("title"), null);
			return content == null ? result("title not exist") : result("get ok").put("content", content);
		}
		default:
			return null;
		}
	}

	private JSONObject login(String userName, String password) throws JSONException {
		JSONObject tooLong = tooLong(userName, password);
		if (tooLong != null) {
			return tooLong;
		}
		JSONObject user = find(users, "user_name", userName);
		if (user == null) {
			return result("account not exist");
		}
		if (!user.getString("password").equals(password)) {
			return result("password wrong");
		}
		return result("login ok").put("user_id", user.getString("user_id")).put("user_name", userName);
	}

	private JSONObject register(String userName, String password, String email) throws JSONException {
		JSONObject tooLong = tooLong(userName, password);
		if (tooLong != null) {
			return tooLong;
		}
		if (find(users, "user_name", userName) != null) {
			return result("account exist");
		}
		users.add(new JSONObject().put("user_id", String.valueOf(users.size() + 1)).put("user_name", userName)
				.put("password", password).put("email", email == null ? "" : email));
		return result("register ok");
	}

	private JSONObject tooLong(String userName, String password) throws JSONException {
		if (userName.length() > NAME_MAX) {
			return result("user_name too long");
		}
		return password.length() > PASSWORD_MAX ? result("password too long") : null;
	}

	/** write_post and write_comment: a post's own text is its first floor, and both answer that floor's comment_id. */
	private JSONObject write(JSONObject request, boolean newPost) throws JSONException {
		JSONObject user = find(users, "user_id", request.getString("user_id"));
		if (user == null || !user.getString("password").equals(request.getString("password"))) {
			return result("password wrong");
		}
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		JSONObject post;
		if (newPost) {
			post = new JSONObject().put("post_id", String.valueOf(posts.size() + 1)).put("post_title", request.getString("title"))
					.put("post_owner", user.getString("user_name")).put("owner_id", user.getString("user_id"))
					.put("post_time", now).put("comment_count", "0");
			posts.add(post);
		} else {
			post = find(posts, "post_id", request.getString("post_id"));
			if (post == null) {
				return result("post not exist");
			}
			post.put("comment_count", String.valueOf(post.getInt("comment_count") + 1));
		}
		String commentId = String.valueOf(comments.size() + 1);
		comments.add(new JSONObject().put("comment_id", commentId).put("post_id", post.getString("post_id"))
				.put("comment_text", request.getString("content")).put("comment_time", now)
				.put("comment_owner", user.getString("user_name")).put("owner_id", user.getString("user_id"))
				.put("image_name", "").put("first_floor", newPost));
		return result("send ok").put("comment_id", commentId);
	}

	/** Reads the multipart part named image and keeps it as <comment_id>_<byte size>.jpg, the name the app checks the size by. */
	private JSONObject upload(String commentId, byte[] body, String contentType) throws JSONException {
		JSONObject comment = find(comments, "comment_id", commentId);
		if (comment == null) {
			return result("comment not exist");
		}
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
		int part = text.indexOf(boundary);
		int start = text.indexOf("\r\n\r\n", part) + 4;
		int end = text.indexOf("\r\n" + boundary, start);
		if (part < 0 || start < 4 || end < 0 || !text.substring(part, start).contains("name=\"image\"")) {
			return result("parameter wrong");
		}
		byte[] image = new byte[end - start];
		System.arraycopy(body, start, image, 0, image.length);
		String name = commentId + "_" + image.length + ".jpg";
		images.put(name, image);
		comment.put("image_name", name);
		return result("send ok");
	}

	/** The user's replies (not the first floors of their own posts), newest first, each with its post. */
	private JSONObject commented(String userId, String commentId) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject comment : byOwner(comments, userId)) {
			if (!comment.getBoolean("first_floor")) {
				JSONObject post = find(posts, "post_id", comment.getString("post_id"));
				rows.add(new JSONObject(post, new String[] {"post_id", "post_title", "post_owner", "post_time", "comment_count"})
						.put("comment_content", comment.getString("comment_text"))
						.put("comment_id", comment.getString("comment_id")).put("comment_time", comment.getString("comment_time")));
			}
		}
		return page(rows, "comment_id", commentId, 20, false, "commented");
	}

	/**
	 * One page of rows ordered by idKey: cursor -1 gives the first page, 0 all rows, any other id the
	 * page that follows that row (older ids when newest first, newer ids when ascending).
	 */
	private static JSONObject page(List<JSONObject> rows, String idKey, String cursor, int size, boolean ascending, String key) throws JSONException {
		long after = Long.parseLong(cursor);
		List<JSONObject> sorted = new ArrayList<>(rows);
		sorted.sort((a, b) -> Long.compare(a.optLong(idKey), b.optLong(idKey)) * (ascending ? 1 : -1));
		JSONArray out = new JSONArray();
		for (JSONObject row : sorted) {
			long id = row.getLong(idKey);
			boolean follows = after <= 0 || (ascending ? id > after : id < after);
			if (follows && (after == 0 || out.length() < size)) {
				out.put(row);
			}
		}
		return result("refresh ok").put(key, out);
	}

	private static List<JSONObject> byOwner(List<JSONObject> rows, String userId) {
		return byValue(rows, "owner_id", userId);
	}

	private static List<JSONObject> byValue(List<JSONObject> rows, String key, String value) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject row : rows) {
			if (row.optString(key).equals(value)) {
				out.add(row);
			}
		}
		return out;
	}

	private static JSONObject find(List<JSONObject> rows, String key, String value) {
		List<JSONObject> found = byValue(rows, key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	private static List<String> keys(JSONObject object) {
		List<String> keys = new ArrayList<>();
		object.keys().forEachRemaining(keys::add);
		return keys;
	}

	private static JSONObject result(String result) {
		return new JSONObject(Map.of("result", result));
	}

	private JSONObject readData(String name) throws IOException, JSONException {
		return new JSONObject(read(name));
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}
}
