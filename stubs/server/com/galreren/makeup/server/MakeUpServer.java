package com.galreren.makeup.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Stand-in for the app's HTTP server, which can't be had here. A small working replacement of every
 * endpoint the app calls (index.php?r=controller/action), answering JSON objects
 * {"result":"1"|"0","errorDescription":...,"data":...} with the field names of the app's model
 * classes.
 *
 * It keeps, in memory for the run: users, types and brands per user, products (with their review,
 * rating, colour and collection type), looks with their tagged products. Uploaded files (avatar,
 * product and look photos) are saved under a temp folder and served back by their path
 * (/upload/...); /imgthumb.php answers with the image its Base64 src names.
 *
 * Started by tests and the start example with {@link #start()}: once per JVM, on 127.0.0.1 at the
 * port of the URL in the system property "makeup.server" (a free port, written back to the
 * property, when it is unset). {@link #reset()} clears all data. Only the JDK and Jackson are used.
 */
public class MakeUpServer {
	private static final String PROPERTY = "makeup.server";
	/** Under this key System.getProperties() holds the running server's reset action, so that a
	 * second class loader of this class (a test sandbox) finds the server already started. */
	private static final String RUNNING_KEY = "makeup.server.reset";
	private static final String UPLOAD = "/upload/";
	private static final String EXISTED = "Account already existed. Please login";

	private static final Object LOCK = new Object();
	private static HttpServer sServer;
	private static File sUploadDir;

	private static final Map<String, Map<String, String>> sUsers = new LinkedHashMap<String, Map<String, String>>();
	private static final Map<String, Map<String, String>> sCategories = new LinkedHashMap<String, Map<String, String>>();
	private static final Map<String, Map<String, String>> sProducts = new LinkedHashMap<String, Map<String, String>>();
	private static final Map<String, Map<String, String>> sLooks = new LinkedHashMap<String, Map<String, String>>();
	private static final Map<String, List<String>> sLookTags = new HashMap<String, List<String>>();
	private static final Map<String, Map<String, String>> sCollections = new LinkedHashMap<String, Map<String, String>>();
	private static int sNextId = 1;
	private static int sNextFile = 1;

	/**
	 * Starts the server once per JVM and returns its base URL (no trailing slash).
	 */
	public static synchronized String start() {
		String url = System.getProperty(PROPERTY);
		if (System.getProperties().get(RUNNING_KEY) instanceof Runnable && url != null) {
			return trimUrl(url);
		}
		int port = 0;
		if (url != null) {
			port = URI.create(url).getPort();
			if (port == -1) {
				port = 80;
			}
		}
		try {
			sUploadDir = Files.createTempDirectory("makeup-server").toFile();
			final HttpServer server = HttpServer.create(
					new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
			ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "makeup-server");
					t.setDaemon(true);
					return t;
				}
			});
			server.setExecutor(executor);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					try {
						dispatch(exchange);
					} catch (Exception e) {
						e.printStackTrace();
						sendJson(exchange, fail("Server error: " + e));
					} finally {
						exchange.close();
					}
				}
			});
			// The dispatcher thread takes the daemon flag of the thread that starts the server, so
			// a running server never keeps the JVM alive.
			Thread starter = new Thread(new Runnable() {
				@Override
				public void run() {
					server.start();
				}
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();
			sServer = server;
		} catch (IOException e) {
			throw new IllegalStateException("Cannot start the server stand-in on port " + port, e);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		if (url == null) {
			url = "http://127.0.0.1:" + sServer.getAddress().getPort();
			System.setProperty(PROPERTY, url);
		}
		System.getProperties().put(RUNNING_KEY, new Runnable() {
			@Override
			public void run() {
				clearData();
			}
		});
		return trimUrl(url);
	}

	/**
	 * Clears all data of the running server (users, categories, products, looks, uploads).
	 */
	public static void reset() {
		Object running = System.getProperties().get(RUNNING_KEY);
		if (running instanceof Runnable) {
			((Runnable) running).run();
		} else {
			clearData();
		}
	}

	private static void clearData() {
		synchronized (LOCK) {
			sUsers.clear();
			sCategories.clear();
			sProducts.clear();
			sLooks.clear();
			sLookTags.clear();
			sCollections.clear();
			sNextId = 1;
			if (sUploadDir != null) {
				File[] files = sUploadDir.listFiles();
				if (files != null) {
					for (File f : files) {
						f.delete();
					}
				}
			}
		}
	}

	private static String trimUrl(String url) {
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	// ------------------------------------------------------------------ routing

	private static void dispatch(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		if (path.startsWith(UPLOAD)) {
			sendFile(exchange, path);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		Map<String, String> files = new HashMap<String, String>();
		readParams(exchange, params, files);
		if (path.equals("/imgthumb.php")) {
			sendFile(exchange, decodeImagePath(params.get("src")));
			return;
		}
		if (!path.equals("/index.php")) {
			sendStatus(exchange, 404, "Not found");
			return;
		}
		String route = value(params, "r");
		Map<String, Object> answer;
		synchronized (LOCK) {
			answer = route(route, params, files);
		}
		sendJson(exchange, answer);
	}

	private static Map<String, Object> route(String route, Map<String, String> p, Map<String, String> files) {
		if ("user/login".equals(route)) {
			return userLogin(p);
		} else if ("user/create".equals(route)) {
			return userCreate(p, files);
		} else if ("user/update".equals(route)) {
			return userUpdate(p, files);
		} else if ("user/loginfacebook".equals(route)) {
			return userLoginFacebook(p);
		} else if ("user/resetpassword".equals(route)) {
			return userResetPassword(p);
		} else if ("productCategory/list".equals(route)) {
			return categoryList(p);
		} else if ("productCategory/create".equals(route)) {
			return categoryCreate(p);
		} else if ("product/create".equals(route)) {
			return productCreate(p, files);
		} else if ("product/listProductByType".equals(route)) {
			return productListBy(p, "type");
		} else if ("product/listProductByBrand".equals(route)) {
			return productListBy(p, "brand");
		} else if ("product/productList".equals(route)) {
			return productSearch(p);
		} else if ("product/productByUserid".equals(route)) {
			return productByUser(p);
		} else if ("product/insight".equals(route)) {
			return productInsight(p);
		} else if ("product/delete".equals(route)) {
			return productDelete(p);
		} else if ("product/userWishlist".equals(route)) {
			return productUserWishlist(p);
		} else if ("collection/list".equals(route)) {
			return collectionList(p);
		} else if ("collection/create".equals(route)) {
			return collectionCreate(p);
		} else if ("review/update".equals(route)) {
			return reviewUpdate(p);
		} else if ("look/create".equals(route)) {
			return lookCreate(p, files);
		} else if ("look/update".equals(route)) {
			return lookUpdate(p);
		} else if ("look/listLooks".equals(route)) {
			return lookList(p);
		} else if ("look/delete".equals(route)) {
			return lookDelete(p);
		} else if ("look/shareLook".equals(route)) {
			return lookShare(p);
		}
		return fail("Unknown action " + route);
	}

	// ------------------------------------------------------------------ users

	private static Map<String, Object> userLogin(Map<String, String> p) {
		Map<String, String> user = findUserByEmail(value(p, "email"));
		if (user == null || !user.get("password").equals(value(p, "password"))) {
			return fail("Email or password is incorrect");
		}
		return ok(user);
	}

	private static Map<String, Object> userCreate(Map<String, String> p, Map<String, String> files) {
		String email = value(p, "email");
		String facebookId = value(p, "facebookid");
		if (email.length() == 0) {
			return fail("Email cannot be blank");
		}
		if (findUserByEmail(email) != null
				|| (facebookId.length() > 0 && findUserByFacebookId(facebookId) != null)) {
			return fail(EXISTED);
		}
		Map<String, String> user = new LinkedHashMap<String, String>();
		user.put("id", newId());
		user.put("username", value(p, "username"));
		user.put("email", email);
		user.put("password", value(p, "password"));
		user.put("dateofbirth", value(p, "dateofbirth"));
		user.put("facebookid", facebookId);
		user.put("device", value(p, "device"));
		user.put("avatar", files.containsKey("avatar") ? files.get("avatar") : value(p, "avatar"));
		user.put("createdate", now());
		sUsers.put(user.get("id"), user);
		return ok(user);
	}

	private static Map<String, Object> userUpdate(Map<String, String> p, Map<String, String> files) {
		Map<String, String> user = sUsers.get(value(p, "id"));
		if (user == null) {
			return fail("User does not exist");
		}
		String[] keys = { "username", "email", "password", "dateofbirth", "device" };
		for (String key : keys) {
			if (p.containsKey(key)) {
				user.put(key, p.get(key));
			}
		}
		if (files.containsKey("avatar")) {
			user.put("avatar", files.get("avatar"));
		}
		return ok(user);
	}

	private static Map<String, Object> userLoginFacebook(Map<String, String> p) {
		String facebookId = value(p, "facebookid");
		Map<String, String> user = facebookId.length() == 0 ? null : findUserByFacebookId(facebookId);
		if (user == null) {
			return fail("Facebook account not registered");
		}
		return ok(user);
	}

	private static Map<String, Object> userResetPassword(Map<String, String> p) {
		if (findUserByEmail(value(p, "email")) == null) {
			return fail("Email does not exist");
		}
		return ok(null);
	}

	private static Map<String, String> findUserByEmail(String email) {
		for (Map<String, String> user : sUsers.values()) {
			if (user.get("email").equalsIgnoreCase(email)) {
				return user;
			}
		}
		return null;
	}

	private static Map<String, String> findUserByFacebookId(String facebookId) {
		for (Map<String, String> user : sUsers.values()) {
			if (user.get("facebookid").equals(facebookId)) {
				return user;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ types and brands

	/** type "0" lists the user's product types, "1" the user's brands. */
	private static Map<String, Object> categoryList(Map<String, String> p) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> c : sCategories.values()) {
			if (c.get("createby").equals(value(p, "createby")) && c.get("type").equals(value(p, "type"))) {
				list.add(c);
			}
		}
		return ok(list);
	}

	private static Map<String, Object> categoryCreate(Map<String, String> p) {
		String name = value(p, "name").trim();
		if (name.length() == 0) {
			return fail("Name cannot be blank");
		}
		for (Map<String, String> c : sCategories.values()) {
			if (c.get("createby").equals(value(p, "createby")) && c.get("type").equals(value(p, "type"))
					&& c.get("name").equalsIgnoreCase(name)) {
				return fail("Name \"" + name + "\" has already been taken.");
			}
		}
		Map<String, String> c = new LinkedHashMap<String, String>();
		c.put("id", newId());
		c.put("name", name);
		c.put("type", value(p, "type"));
		c.put("createby", value(p, "createby"));
		c.put("createdate", p.containsKey("createdate") ? p.get("createdate") : today());
		sCategories.put(c.get("id"), c);
		return ok(c);
	}

	// ------------------------------------------------------------------ products

	private static Map<String, Object> productCreate(Map<String, String> p, Map<String, String> files) {
		if (value(p, "name").length() == 0) {
			return fail("Name cannot be blank");
		}
		Map<String, String> product = new LinkedHashMap<String, String>();
		product.put("id", newId());
		product.put("createby", value(p, "createby"));
		product.put("name", value(p, "name"));
		product.put("barcode", value(p, "barcode"));
		product.put("photo", files.containsKey("photo") ? files.get("photo") : "");
		product.put("type", value(p, "type"));
		product.put("brand", value(p, "brand"));
		product.put("published", p.containsKey("published") ? p.get("published") : "1");
		product.put("createdate", p.containsKey("createdate") ? p.get("createdate") : today());
		product.put("color", p.containsKey("color") ? p.get("color") : "0");
		product.put("content", value(p, "content"));
		product.put("rating", p.containsKey("rating") ? p.get("rating") : "0");
		product.put("collection_type", p.containsKey("collection_type") ? p.get("collection_type") : "1");
		sProducts.put(product.get("id"), product);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("product", product);
		return ok(data);
	}

	/** The user's owned products of one type or brand (by name), newest first, in pages. */
	private static Map<String, Object> productListBy(Map<String, String> p, String field) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> product : newestFirst()) {
			if (product.get("createby").equals(value(p, "createby"))
					&& product.get(field).equalsIgnoreCase(value(p, field).trim())
					&& product.get("collection_type").equals("1")) {
				list.add(product);
			}
		}
		return page(list, p);
	}

	/** Owned products of the user whose name contains "name", within a type or a brand. */
	private static Map<String, Object> productSearch(Map<String, String> p) {
		String field = p.containsKey("brand") ? "brand" : "type";
		String name = value(p, "name").trim().toLowerCase(Locale.ROOT);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> product : newestFirst()) {
			if (product.get("createby").equals(value(p, "createby"))
					&& product.get(field).equalsIgnoreCase(value(p, field).trim())
					&& product.get("collection_type").equals("1")
					&& product.get("name").toLowerCase(Locale.ROOT).contains(name)) {
				list.add(product);
			}
		}
		return page(list, p);
	}

	/** All products of the user (owned and wanted), optionally filtered by name. */
	private static Map<String, Object> productByUser(Map<String, String> p) {
		String name = value(p, "name").trim().toLowerCase(Locale.ROOT);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> product : newestFirst()) {
			if (product.get("createby").equals(value(p, "createby"))
					&& product.get("name").toLowerCase(Locale.ROOT).contains(name)) {
				list.add(product);
			}
		}
		return page(list, p);
	}

	private static Map<String, Object> productDelete(Map<String, String> p) {
		Map<String, String> product = sProducts.get(value(p, "id"));
		if (product == null || (p.containsKey("user_id") && !product.get("createby").equals(p.get("user_id")))) {
			return fail("Product does not exist");
		}
		sProducts.remove(product.get("id"));
		for (List<String> tags : sLookTags.values()) {
			tags.remove(product.get("id"));
		}
		return ok(product);
	}

	/** One user's wanted products, or only the product product_id when it is given. */
	private static Map<String, Object> productUserWishlist(Map<String, String> p) {
		String userId = value(p, "user_id");
		String productId = value(p, "product_id");
		List<Object> list = new ArrayList<Object>();
		if (productId.length() > 0) {
			Map<String, String> product = sProducts.get(productId);
			if (product == null || !product.get("createby").equals(userId)) {
				return failList("Product does not exist");
			}
			list.add(product);
		} else {
			if (!sUsers.containsKey(userId)) {
				return failList("User does not exist");
			}
			for (Map<String, String> product : newestFirst()) {
				if (product.get("createby").equals(userId) && product.get("collection_type").equals("0")) {
					list.add(product);
				}
			}
		}
		return ok(list);
	}

	/**
	 * Each type's (type "0") or brand's (type "1") share of the user's owned products, in
	 * percent, in the order of first appearance.
	 */
	private static Map<String, Object> productInsight(Map<String, String> p) {
		String field = "1".equals(value(p, "type")) ? "brand" : "type";
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		int total = 0;
		for (Map<String, String> product : sProducts.values()) {
			if (product.get("createby").equals(value(p, "user_id")) && product.get("collection_type").equals("1")) {
				String key = product.get(field);
				counts.put(key, counts.containsKey(key) ? counts.get(key) + 1 : 1);
				total++;
			}
		}
		if (total == 0) {
			return failList("No products in the collection");
		}
		DecimalFormat df = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, Integer> entry : counts.entrySet()) {
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("name", entry.getKey());
			item.put("num", df.format(entry.getValue() * 100.0 / total));
			list.add(item);
		}
		return ok(list);
	}

	// ------------------------------------------------------------------ collection and review

	/** type "0" lists the wanted (wishlist) products of user_id, "1" the owned ones. */
	private static Map<String, Object> collectionList(Map<String, String> p) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> product : newestFirst()) {
			if (product.get("createby").equals(value(p, "user_id"))
					&& product.get("collection_type").equals(value(p, "type"))) {
				list.add(product);
			}
		}
		return page(list, p);
	}

	/** The own/want switch: sets the product's collection_type to type ("1" own, "0" want). */
	private static Map<String, Object> collectionCreate(Map<String, String> p) {
		Map<String, String> product = sProducts.get(value(p, "product_id"));
		String type = value(p, "type");
		if (product == null) {
			return fail("Product does not exist");
		}
		if (!type.equals("0") && !type.equals("1")) {
			return fail("Type is invalid");
		}
		product.put("collection_type", type);
		Map<String, String> c = new LinkedHashMap<String, String>();
		c.put("id", newId());
		c.put("user_id", value(p, "user_id"));
		c.put("product_id", product.get("id"));
		c.put("type", type);
		c.put("typeName", product.get("type"));
		c.put("brandName", product.get("brand"));
		c.put("createdate", now());
		sCollections.put(c.get("id"), c);
		return ok(c);
	}

	private static Map<String, Object> reviewUpdate(Map<String, String> p) {
		Map<String, String> product = sProducts.get(value(p, "product_id"));
		if (product == null) {
			return fail("Product does not exist");
		}
		product.put("content", value(p, "content"));
		product.put("rating", p.containsKey("rating") ? p.get("rating") : "0");
		Map<String, String> data = new LinkedHashMap<String, String>(product);
		data.put("product_id", product.get("id"));
		return ok(data);
	}

	// ------------------------------------------------------------------ looks

	private static Map<String, Object> lookCreate(Map<String, String> p, Map<String, String> files) {
		if (!sUsers.containsKey(value(p, "user_id"))) {
			return fail("User does not exist");
		}
		if (!files.containsKey("photo")) {
			return fail("Photo cannot be blank");
		}
		Map<String, String> look = new LinkedHashMap<String, String>();
		look.put("id", newId());
		look.put("user_id", value(p, "user_id"));
		look.put("title", value(p, "title"));
		look.put("photo", files.get("photo"));
		look.put("createdate", now());
		sLooks.put(look.get("id"), look);
		sLookTags.put(look.get("id"), splitTags(value(p, "listTag")));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("looks", lookWithProducts(look));
		return ok(data);
	}

	private static Map<String, Object> lookUpdate(Map<String, String> p) {
		Map<String, String> look = sLooks.get(value(p, "id"));
		if (look == null) {
			return fail("Look does not exist");
		}
		if (p.containsKey("title")) {
			look.put("title", p.get("title"));
		}
		sLookTags.put(look.get("id"), splitTags(value(p, "listTag")));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("looks", lookWithProducts(look));
		return ok(data);
	}

	/** The user's looks with their products, newest first. */
	private static Map<String, Object> lookList(Map<String, String> p) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, String> look : sLooks.values()) {
			if (look.get("user_id").equals(value(p, "user_id"))) {
				list.add(0, lookWithProducts(look));
			}
		}
		return page(list, p);
	}

	private static Map<String, Object> lookDelete(Map<String, String> p) {
		Map<String, String> look = sLooks.get(value(p, "id"));
		if (look == null || (p.containsKey("user_id") && !look.get("user_id").equals(p.get("user_id")))) {
			return fail("Look does not exist");
		}
		sLooks.remove(look.get("id"));
		sLookTags.remove(look.get("id"));
		return ok(look);
	}

	private static Map<String, Object> lookShare(Map<String, String> p) {
		Map<String, String> look = sLooks.get(value(p, "look_id"));
		if (look == null || !look.get("user_id").equals(value(p, "user_id"))) {
			return fail("Look does not exist");
		}
		return ok(lookWithProducts(look));
	}

	/** listTag is the tagged product ids joined by commas, e.g. "7,3". */
	private static List<String> splitTags(String listTag) {
		List<String> tags = new ArrayList<String>();
		for (String id : listTag.split(",")) {
			id = id.trim();
			if (id.length() > 0 && !tags.contains(id)) {
				tags.add(id);
			}
		}
		return tags;
	}

	private static Map<String, Object> lookWithProducts(Map<String, String> look) {
		Map<String, Object> result = new LinkedHashMap<String, Object>(look);
		List<Object> products = new ArrayList<Object>();
		List<String> tags = sLookTags.get(look.get("id"));
		if (tags != null) {
			for (String id : tags) {
				if (sProducts.containsKey(id)) {
					products.add(sProducts.get(id));
				}
			}
		}
		result.put("products", products);
		return result;
	}

	// ------------------------------------------------------------------ answers

	private static List<Map<String, String>> newestFirst() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>(sProducts.values());
		Collections.reverse(list);
		return list;
	}

	/**
	 * With a limit above 0, answers the page limit/offset and "0" when that page is empty;
	 * without one, the whole list.
	 */
	private static Map<String, Object> page(List<?> list, Map<String, String> p) {
		int limit = toInt(value(p, "limit"), 0);
		if (limit <= 0) {
			return ok(list);
		}
		int offset = Math.max(0, toInt(value(p, "offset"), 0));
		if (offset >= list.size()) {
			return failList("No more data");
		}
		return ok(new ArrayList<Object>(list.subList(offset, Math.min(list.size(), offset + limit))));
	}

	private static Map<String, Object> ok(Object data) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("result", "1");
		answer.put("errorDescription", "");
		answer.put("data", data);
		return answer;
	}

	private static Map<String, Object> fail(String message) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("result", "0");
		answer.put("errorDescription", message);
		return answer;
	}

	private static Map<String, Object> failList(String message) {
		Map<String, Object> answer = fail(message);
		answer.put("data", new ArrayList<Object>());
		return answer;
	}

	private static String newId() {
		return String.valueOf(sNextId++);
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
	}

	private static int toInt(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static String value(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	private static void sendJson(HttpExchange exchange, Map<String, Object> answer) throws IOException {
		byte[] body = new ObjectMapper().writeValueAsString(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void sendStatus(HttpExchange exchange, int status, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	// ------------------------------------------------------------------ files

	/** Answers with the uploaded file that path (/upload/name) names. */
	private static void sendFile(HttpExchange exchange, String path) throws IOException {
		File file = null;
		if (path != null && path.startsWith(UPLOAD) && sUploadDir != null) {
			file = new File(sUploadDir, path.substring(UPLOAD.length()));
		}
		if (file == null || !file.isFile()) {
			sendStatus(exchange, 404, "Not found");
			return;
		}
		String name = file.getName().toLowerCase(Locale.ROOT);
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
		byte[] body = Files.readAllBytes(file.toPath());
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * src is the Base64 (URL-safe or standard, padding optional) of an image path or of a full URL
	 * whose path is the image path.
	 */
	private static String decodeImagePath(String src) {
		if (src == null) {
			return null;
		}
		String s = src.trim().replace(' ', '+').replace('+', '-').replace('/', '_');
		while (s.endsWith("=")) {
			s = s.substring(0, s.length() - 1);
		}
		String path;
		try {
			path = new String(Base64.getUrlDecoder().decode(s), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
		if (path.startsWith("http://") || path.startsWith("https://")) {
			try {
				path = URI.create(path).getRawPath();
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		return path;
	}

	private static String saveUpload(String kind, String fileName, byte[] data, int start, int end) throws IOException {
		String ext = ".jpg";
		if (fileName != null && fileName.lastIndexOf('.') >= 0) {
			String e = fileName.substring(fileName.lastIndexOf('.')).toLowerCase(Locale.ROOT);
			if (e.matches("\\.[a-z0-9]{1,5}")) {
				ext = e;
			}
		}
		String name;
		synchronized (LOCK) {
			name = kind.replaceAll("[^A-Za-z0-9]", "") + "_" + (sNextFile++) + ext;
		}
		FileOutputStream out = new FileOutputStream(new File(sUploadDir, name));
		try {
			out.write(data, start, end - start);
		} finally {
			out.close();
		}
		return UPLOAD + name;
	}

	// ------------------------------------------------------------------ requests

	/**
	 * Query parameters and then the body's (multipart/form-data or url-encoded) go into params; a
	 * key like User[email] is also kept as email. File parts are saved and their paths go into
	 * files by part name.
	 */
	private static void readParams(HttpExchange exchange, Map<String, String> params, Map<String, String> files)
			throws IOException {
		parseQuery(exchange.getRequestURI().getRawQuery(), params);
		byte[] body = readAll(exchange.getRequestBody());
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType == null || body.length == 0) {
			return;
		}
		String lower = contentType.toLowerCase(Locale.ROOT);
		if (lower.startsWith("multipart/form-data")) {
			parseMultipart(contentType, body, params, files);
		} else if (lower.startsWith("application/x-www-form-urlencoded")) {
			parseQuery(new String(body, StandardCharsets.ISO_8859_1), params);
		}
	}

	/** Lenient: values need not be encoded; only valid %XX escapes are decoded, '+' is a space. */
	private static void parseQuery(String query, Map<String, String> params) {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = decode(eq < 0 ? pair : pair.substring(0, eq));
			String val = eq < 0 ? "" : decode(pair.substring(eq + 1));
			put(params, key, val);
		}
	}

	private static void put(Map<String, String> params, String key, String val) {
		params.put(key, val);
		int open = key.indexOf('[');
		if (open > 0 && key.endsWith("]")) {
			String inner = key.substring(open + 1, key.length() - 1);
			params.put(inner, val);
			params.put(inner.toLowerCase(Locale.ROOT), val);
		}
	}

	private static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				out.write(' ');
			} else if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
				out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
				i += 2;
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int hex(char c) {
		return Character.digit(c, 16);
	}

	private static void parseMultipart(String contentType, byte[] body, Map<String, String> params,
			Map<String, String> files) throws IOException {
		String boundary = null;
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
				boundary = part.substring("boundary=".length()).trim();
				if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
					boundary = boundary.substring(1, boundary.length() - 1);
				}
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			pos += delimiter.length;
			if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
				break;
			}
			int headersStart = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
			if (headersStart < 0) {
				break;
			}
			headersStart += 2;
			int headersEnd = indexOf(body, headerEnd, headersStart);
			if (headersEnd < 0) {
				break;
			}
			int contentStart = headersEnd + headerEnd.length;
			int contentEnd = indexOf(body, nextDelimiter, contentStart);
			if (contentEnd < 0) {
				break;
			}
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
			String name = null;
			String fileName = null;
			for (String line : headers.split("\r\n")) {
				if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
					name = headerParam(line, "name");
					fileName = headerParam(line, "filename");
				}
			}
			if (name != null) {
				if (fileName != null) {
					if (contentEnd > contentStart) {
						files.put(name, saveUpload(name, fileName, body, contentStart, contentEnd));
					}
				} else {
					put(params, name, new String(body, contentStart, contentEnd - contentStart, StandardCharsets.UTF_8));
				}
			}
			pos = contentEnd + 2;
		}
	}

	/** The value of name="..." in a Content-Disposition line (not matching inside filename). */
	private static String headerParam(String line, String param) {
		for (String part : line.split(";")) {
			part = part.trim();
			if (part.startsWith(param + "=")) {
				String v = part.substring(param.length() + 1).trim();
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
