/*
 * Stand-in for the app's backend (api.php), which cannot be had here. A small HTTP server on
 * 127.0.0.1 (the JDK's com.sun.net.httpserver and Gson, nothing else) that answers every method the
 * app's tasks send, in the reply shapes they parse, from the data file /backend/data.json on the
 * classpath:
 *   POST /api.php       multipart/form-data, part "data" = Base64 of the JSON the app's request
 *                       builder (AppHelper.getApiRequest) makes: {salt, sign = md5("YOUR_API_SALT"
 *                       + salt), method_name, page, quote_id, ...}, optional part "file" (an image);
 *                       reply {"QUOTES_DIARY": [...]} (an object for get_home and get_cat_list);
 *                       a bad sign or an unknown method gets success "0" with a message.
 *   GET  /images/<name> the placeholder PNG the data points at, or an uploaded image.
 * State (likes, registrations, uploads, deletions) is kept in memory for one run only.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

	static final int PAGE_SIZE = 10;
	static final int HOME_SIZE = 5;
	static final String PLACEHOLDER = "placeholder.png";
	static final String API_SALT = "YOUR_API_SALT";

	// Records of data.json (Gson fills them; missing keys keep these defaults).
	static class Category { String cid, category_name; }
	static class User {
		String user_id, name = "", email = "", password = "", phone = "", auth_id = "", user_profile = "";
		Set<Integer> favourites = new LinkedHashSet<>();
		Set<Integer> likes = new HashSet<>();
	}
	static class Quote {
		int id, cat_id, views, likes, downloads;
		String type = "image", quote = "", tags = "", bg = "#3F51B5", font = "", image = PLACEHOLDER, user_id = "";
		boolean featured, pending;
	}
	static class Data {
		Map<String, String> app_details = new LinkedHashMap<>();
		List<Category> image_categories = new ArrayList<>(), text_categories = new ArrayList<>();
		List<User> users = new ArrayList<>();
		List<Quote> quotes = new ArrayList<>();
	}
	static class Part { String filename; byte[] bytes; }

	static final Comparator<Quote> LATEST = Comparator.comparingInt((Quote q) -> -q.id);
	static final Comparator<Quote> POPULAR = Comparator.comparingInt((Quote q) -> -q.views).thenComparing(LATEST);
	static final Comparator<Quote> TOP_LIKED = Comparator.comparingInt((Quote q) -> -q.likes).thenComparing(LATEST);

	private final HttpServer server;
	private final Data data;
	private final byte[] placeholder;
	private final Map<String, byte[]> uploads = new HashMap<>();
	private int uploadCount = 0;

	private ApiServer(int port) throws IOException {
		data = new Gson().fromJson(new String(resource("data.json"), StandardCharsets.UTF_8), Data.class);
		placeholder = resource(PLACEHOLDER);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/api.php", this::api);
		server.createContext("/images/", this::image);
		server.start();
	}

	public static ApiServer start(int port) {
		try {
			return new ApiServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() { return server.getAddress().getPort(); }

	public String getBaseUrl() { return "http://127.0.0.1:" + getPort() + "/"; }

	public void stop() { server.stop(0); }

	public static void main(String[] args) {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("ApiServer serving " + s.getBaseUrl() + "api.php");
	}

	private static byte[] resource(String name) throws IOException {
		try (InputStream in = ApiServer.class.getResourceAsStream("/backend/" + name)) {
			if (in == null) throw new IOException("/backend/" + name + " is not on the classpath");
			return in.readAllBytes();
		}
	}

	// ---- HTTP ----

	private void api(HttpExchange ex) throws IOException {
		JsonElement reply;
		try {
			Map<String, Part> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
			Part data = parts.get("data");
			if (data == null) {
				reply = fail("No data");
			} else {
				String b64 = new String(data.bytes, StandardCharsets.ISO_8859_1).replaceAll("\\s", "");
				String json = new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
				JsonObject request = JsonParser.parseString(json).getAsJsonObject();
				synchronized (this) {
					reply = handle(request, parts.get("file"));
				}
			}
		} catch (Exception e) {
			reply = fail("Bad request: " + e);
		}
		JsonObject root = new JsonObject();
		root.add("QUOTES_DIARY", reply);
		send(ex, 200, "application/json; charset=utf-8", root.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void image(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/images/".length());
		byte[] bytes;
		synchronized (this) {
			bytes = name.equals(PLACEHOLDER) ? placeholder : uploads.get(name);
		}
		if (bytes == null) {
			send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		} else {
			String type = URLConnection.guessContentTypeFromName(name);
			send(ex, 200, type == null ? "application/octet-stream" : type, bytes);
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// Parts of a multipart/form-data body by name; the boundary comes from the Content-Type.
	static Map<String, Part> multipart(String contentType, byte[] body) {
		Map<String, Part> parts = new HashMap<>();
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
		if (!b.find()) return parts;
		String all = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + b.group(1);
		int at = all.indexOf(delimiter);
		while (at >= 0 && !all.startsWith("--", at + delimiter.length())) {
			int next = all.indexOf("\r\n" + delimiter, at + delimiter.length());
			if (next < 0) break;
			String part = all.substring(at + delimiter.length(), next);
			int split = part.indexOf("\r\n\r\n");
			if (split >= 0) {
				String headers = part.substring(0, split);
				Matcher name = Pattern.compile("(?i)\\bname=\"([^\"]*)\"").matcher(headers);
				Matcher file = Pattern.compile("(?i)\\bfilename=\"([^\"]*)\"").matcher(headers);
				if (name.find()) {
					Part p = new Part();
					p.filename = file.find() ? file.group(1) : null;
					p.bytes = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
					parts.put(name.group(1), p);
				}
			}
			at = next + 2;
		}
		return parts;
	}

	// ---- methods ----

	private JsonElement handle(JsonObject r, Part file) {
		if (!md5(API_SALT + s(r, "salt")).equals(s(r, "sign"))) return fail("Invalid sign");
		String method = s(r, "method_name");
		String uid = s(r, "user_id");
		int page = 1;
		if (r.has("page") && !r.get("page").isJsonNull()) page = Math.max(1, r.get("page").getAsInt());
		String kind = method.contains("image") ? "image" : "text";
		switch (method) {
			case "get_app_details": {
				JsonObject o = status("1", "");
				data.app_details.forEach(o::addProperty);
				return array(o);
			}
			case "user_login": return login(r);
			case "user_register": return register(r, file);
			case "get_home": return home(uid);
			case "get_image_like":
			case "get_text_like": return like(r, uid);
			case "get_cat_list": {
				JsonObject o = new JsonObject();
				o.add("image_categories", categories(data.image_categories));
				o.add("text_categories", categories(data.text_categories));
				return o;
			}
			case "get_category_users": return categories(s(r, "type").equals("text") ? data.text_categories : data.image_categories);
			case "get_image_quotes_cat_id":
			case "get_text_quotes_cat_id": {
				String cat = s(r, "cat_id");
				return paged(quotes(kind, q -> cat.equals("" + q.cat_id), LATEST), page, uid);
			}
			case "get_favourite_list": {
				List<Quote> list = new ArrayList<>();
				User u = user(uid);
				if (u != null) for (int id : u.favourites) {
					Quote q = quote("" + id);
					if (q != null && q.type.equals(s(r, "type"))) list.add(q);
				}
				return paged(list, page, uid);
			}
			case "image_quotes_latest":
			case "text_quotes_latest": return paged(quotes(kind, q -> true, LATEST), page, uid);
			case "image_quotes_top_likes":
			case "text_quotes_top_likes": return paged(quotes(kind, q -> true, TOP_LIKED), page, uid);
			case "image_quotes_popular":
			case "text_quotes_popular": return paged(quotes(kind, q -> true, POPULAR), page, uid);
			case "get_image_quotes":
			case "get_text_quotes": return paged(quotes(kind, q -> !uid.isEmpty() && uid.equals(q.user_id), LATEST), page, uid);
			case "image_quotes_search":
			case "text_quotes_search": {
				String text = s(r, "search_text").trim().toLowerCase();
				return paged(quotes(kind, q -> (q.quote + "\n" + q.tags + "\n" + categoryName(q.cat_id)).toLowerCase().contains(text), LATEST), page, uid);
			}
			case "upload_image_quote": return upload(r, file, uid, "image");
			case "upload_text_quote": return upload(r, file, uid, "text");
			case "delete_quote": {
				Quote q = quote(s(r, "quote_id"));
				if (q == null) return fail("Quote not found");
				if (uid.isEmpty() || !uid.equals(q.user_id)) return fail("You can delete only your own quotes");
				data.quotes.remove(q);
				return array(status("1", "Quote deleted"));
			}
			case "user_profile": {
				User u = user(uid);
				if (u == null) return fail("User not found");
				JsonObject o = status("1", "");
				o.addProperty("user_id", u.user_id);
				o.addProperty("name", u.name);
				o.addProperty("email", u.email);
				o.addProperty("phone", u.phone);
				o.addProperty("user_profile", u.user_profile);
				return array(o);
			}
			case "user_profile_image": {
				User u = user(uid);
				if (u == null) return fail("User not found");
				if (file == null) return fail("Please select an image");
				u.user_profile = store(file);
				JsonObject o = status("1", "Profile image updated");
				o.addProperty("user_profile", u.user_profile);
				return array(o);
			}
			default: return fail("Unknown method " + method);
		}
	}

	private JsonElement login(JsonObject r) {
		String type = s(r, "type");
		boolean social = type.equals("facebook") || type.equals("google");
		for (User u : data.users) {
			boolean match = social ? !u.auth_id.isEmpty() && u.auth_id.equals(s(r, "user_id"))
					: u.email.equalsIgnoreCase(s(r, "email")) && u.password.equals(s(r, "password"));
			if (match) {
				JsonObject o = status("1", "Login successfully");
				o.addProperty("user_id", u.user_id);
				o.addProperty("name", u.name);
				o.addProperty("email", u.email);
				return array(o);
			}
		}
		return fail(social ? "User not found" : "Email or password is incorrect");
	}

	private JsonElement register(JsonObject r, Part file) {
		String email = s(r, "email").trim();
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("Invalid email format");
		if (s(r, "name").trim().isEmpty() || s(r, "password").isEmpty()) return fail("Name and password are required");
		int max = 0;
		for (User u : data.users) {
			if (u.email.equalsIgnoreCase(email)) return fail("Email address already used");
			max = Math.max(max, Integer.parseInt(u.user_id));
		}
		User u = new User();
		u.user_id = "" + (max + 1);
		u.name = s(r, "name").trim();
		u.email = email;
		u.password = s(r, "password");
		u.phone = s(r, "phone");
		if (file != null) u.user_profile = store(file);
		data.users.add(u);
		JsonObject o = status("1", "Registration successful");
		o.addProperty("user_id", u.user_id);
		return array(o);
	}

	private JsonElement home(String uid) {
		List<Quote> featured = quotes("image", q -> q.featured, LATEST);
		JsonObject o = new JsonObject();
		o.add("featured_image_quotes", entries(featured, 0, HOME_SIZE, uid));
		o.add("latest_image_quotes", entries(quotes("image", q -> true, LATEST), 0, HOME_SIZE, uid));
		o.add("popular_image_quotes", entries(quotes("image", q -> true, POPULAR), 0, HOME_SIZE, uid));
		o.add("top_liked_image_quotes", entries(quotes("image", q -> true, TOP_LIKED), 0, HOME_SIZE, uid));
		// The quote of the day: the most viewed approved image quote that isn't featured.
		o.add("today_quote", entries(quotes("image", q -> !q.featured && !q.pending, POPULAR), 0, 1, uid));
		o.add("latest_text_quotes", entries(quotes("text", q -> true, LATEST), 0, HOME_SIZE, uid));
		return o;
	}

	// Likes or unlikes per the flag; success echoes the new state ("1" liked, "0" unliked).
	private JsonElement like(JsonObject r, String uid) {
		User u = user(uid);
		Quote q = quote(s(r, "quote_id"));
		if (u == null) return fail("Please log in to like quotes");
		if (q == null) return fail("Quote not found");
		boolean like = s(r, "like").equals("1");
		if (like && u.likes.add(q.id)) q.likes++;
		if (!like && u.likes.remove(q.id)) q.likes--;
		return array(like ? status("1", "Liked") : status("0", "Unliked"));
	}

	private JsonElement upload(JsonObject r, Part file, String uid, String type) {
		boolean image = type.equals("image");
		if (user(uid) == null) return fail("Please log in to upload quotes");
		if (image && file == null) return fail("Please select an image");
		if (!image && s(r, "quote_text").trim().isEmpty()) return fail("Please enter a quote");
		String cat = s(r, "cat_id");
		if ((image ? data.image_categories : data.text_categories).stream().noneMatch(c -> c.cid.equals(cat))) return fail("Please select a category");
		Quote q = new Quote();
		q.id = data.quotes.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
		q.type = type;
		q.cat_id = Integer.parseInt(cat);
		q.tags = s(r, "quote_tags");
		q.user_id = uid;
		q.pending = true;
		if (image) {
			q.image = store(file);
		} else {
			q.quote = s(r, "quote_text").trim();
			if (s(r, "quote_bg").matches("#([0-9A-Fa-f]{6}|[0-9A-Fa-f]{8})")) q.bg = s(r, "quote_bg");
			q.font = s(r, "quote_font");
		}
		data.quotes.add(q);
		return array(status("1", "Quote uploaded, it will be reviewed"));
	}

	// ---- helpers ----

	private List<Quote> quotes(String type, Predicate<Quote> filter, Comparator<Quote> order) {
		List<Quote> list = new ArrayList<>();
		for (Quote q : data.quotes) if (q.type.equals(type) && filter.test(q)) list.add(q);
		list.sort(order);
		return list;
	}

	// A page of a list after a status entry; an empty page past the end ends the app's paging.
	private JsonArray paged(List<Quote> list, int page, String uid) {
		JsonArray a = array(status("1", ""));
		a.addAll(entries(list, (page - 1) * PAGE_SIZE, PAGE_SIZE, uid));
		return a;
	}

	private JsonArray entries(List<Quote> list, int from, int count, String uid) {
		JsonArray a = new JsonArray();
		for (int i = from; i < Math.min(list.size(), from + count); i++) a.add(entry(list.get(i), uid, list.size()));
		return a;
	}

	private JsonObject entry(Quote q, String uid, int num) {
		User u = user(uid);
		boolean image = q.type.equals("image");
		JsonObject o = new JsonObject();
		o.addProperty("id", "" + q.id);
		o.addProperty("cat_id", "" + q.cat_id);
		o.addProperty("category_name", categoryName(q.cat_id));
		o.addProperty("quote_image_b", image ? imageUrl(q.image) : "");
		o.addProperty("quote_image_s", image ? imageUrl(q.image) : "");
		if (!image) {
			o.addProperty("quote", q.quote);
			o.addProperty("quote_bg", q.bg);
			o.addProperty("quote_font", q.font);
			o.addProperty("quote_font_color", "#FFFFFF");
		}
		o.addProperty("total_views", "" + q.views);
		o.addProperty("quotes_likes", "" + q.likes);
		o.addProperty("total_download", "" + q.downloads);
		o.addProperty("already_like", "" + (u != null && u.likes.contains(q.id)));
		o.addProperty("already_favourite", "" + (u != null && u.favourites.contains(q.id)));
		o.addProperty("quote_status", !q.pending);
		o.addProperty("num", num);
		return o;
	}

	private JsonArray categories(List<Category> list) {
		JsonArray a = new JsonArray();
		for (Category c : list) {
			JsonObject o = new JsonObject();
			o.addProperty("cid", c.cid);
			o.addProperty("category_name", c.category_name);
			o.addProperty("category_image", imageUrl(PLACEHOLDER));
			o.addProperty("category_image_thumb", imageUrl(PLACEHOLDER));
			a.add(o);
		}
		return a;
	}

	private String categoryName(int id) {
		for (List<Category> list : List.of(data.image_categories, data.text_categories))
			for (Category c : list) if (c.cid.equals("" + id)) return c.category_name;
		return "";
	}

	private User user(String id) {
		for (User u : data.users) if (!id.isEmpty() && id.equals(u.user_id)) return u;
		return null;
	}

	private Quote quote(String id) {
		for (Quote q : data.quotes) if (id.equals("" + q.id)) return q;
		return null;
	}

	// Keeps an uploaded file in memory under a name of its own and returns that name.
	private String store(Part file) {
		String name = file.filename == null || file.filename.isEmpty() ? "image.png" : file.filename;
		name = "upload" + (++uploadCount) + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
		uploads.put(name, file.bytes);
		return name;
	}

	private String imageUrl(String name) { return getBaseUrl() + "images/" + name; }

	private static String s(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static JsonObject status(String success, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("success", success);
		o.addProperty("msg", msg);
		return o;
	}

	private static JsonArray array(JsonObject o) {
		JsonArray a = new JsonArray();
		a.add(o);
		return a;
	}

	private static JsonArray fail(String msg) { return array(status("0", msg)); }

	static String md5(String in) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(in.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
