/*
 * Stand-in for the smart-home cloud server (http://<hostip>/msvweb/<method>), which can't be had.
 * A plain stand-in: a com.sun.net.httpserver server on 127.0.0.1 that holds one user (uid, token)
 * and a small list of switches ("ep") and scenes ("ai") in the shapes the notification bar reads.
 * Each request's system.sign is checked by the rule of CommUtils.generate_json_sign; a bad one is
 * refused. POST query.QueryWidget answers the list, POST query.EpCmd applies rfSetA / RunA to it.
 * Login infos point the app at it with hostip() ("127.0.0.1:PORT").
 */
package com.calvoria.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudServer {
	private final HttpServer server;
	private final String uid;
	private final String token;
	private final JSONArray items = new JSONArray();

	/** Starts serving on 127.0.0.1:port (0 = any free port) for the user uid with token. */
	public CloudServer(int port, String uid, String token) throws Exception {
		this.uid = uid;
		this.token = token;
		String now = String.valueOf(System.currentTimeMillis());
		items.put(new JSONObject().put("id", "AGT1/ep/2F01").put("cgy", "ep").put("cls", "SL_SW_IF2")
				.put("agtid", "AGT1").put("me", "2F01").put("name", "Hall").put("stat", 1)
				.put("data", new JSONObject()
						.put("L1", new JSONObject().put("type", 129).put("v", 1).put("valts", now))
						.put("L2", new JSONObject().put("type", 128).put("v", 0).put("valts", now))));
		items.put(new JSONObject().put("id", "AGT1/ep/2F02").put("cgy", "ep").put("cls", "SL_OL")
				.put("agtid", "AGT1").put("me", "2F02").put("name", "Plug").put("stat", 1)
				.put("data", new JSONObject()
						.put("O", new JSONObject().put("type", 128).put("v", 0).put("valts", now))));
		items.put(new JSONObject().put("id", "AGT1/ai/home").put("cgy", "ai").put("cls", "scene")
				.put("agtid", "AGT1").put("name", "Home").put("stat", 1)
				.put("stat_ts", String.valueOf(System.currentTimeMillis() / 1000)));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/msvweb/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String hostip() {
		return "127.0.0.1:" + getPort();
	}

	/** The list the server holds (live; read it under synchronized (items())). */
	public JSONArray items() {
		return items;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String answer;
		int code = 200;
		try {
			String path = ex.getRequestURI().getPath();
			JSONObject req = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			if (!"POST".equals(ex.getRequestMethod()))
				throw new IllegalArgumentException("POST only");
			if (!signOk(req)) {
				answer = new JSONObject().put("status", "error").put("message", "invalid sign").toString();
			} else if (path.equals("/msvweb/query.QueryWidget")) {
				synchronized (items) {
					answer = new JSONObject().put("status", "ok").put("message", items.toString()).toString();
				}
			} else if (path.equals("/msvweb/query.EpCmd")) {
				answer = epCmd(req.getJSONObject("params"));
			} else {
				code = 404;
				answer = new JSONObject().put("status", "error").put("message", "no method").toString();
			}
		} catch (Exception e) {
			code = 400;
			answer = "{\"status\":\"error\",\"message\":\"bad request\"}";
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	// method:<method>,<scalar params sorted by key as k:v>,time:<t>,uid:<uid>[,cid:<cid>],token:<token>, md5 lower hex
	private boolean signOk(JSONObject req) throws Exception {
		JSONObject system = req.getJSONObject("system");
		JSONObject params = req.optJSONObject("params");
		if (params == null)
			params = new JSONObject();
		if (!uid.equals(system.optString("uid")))
			return false;
		ArrayList<String> keys = new ArrayList<String>();
		for (Iterator<String> it = params.keys(); it.hasNext();) {
			String k = it.next();
			Object v = params.get(k);
			if (v instanceof String || v instanceof Integer || v instanceof Long || v instanceof Boolean)
				keys.add(k);
		}
		Collections.sort(keys);
		StringBuilder s = new StringBuilder("method:").append(req.getString("method"));
		for (String k : keys)
			s.append(',').append(k).append(':').append(params.get(k));
		s.append(",time:").append(system.get("time")).append(",uid:").append(system.get("uid"));
		if (system.has("cid"))
			s.append(",cid:").append(system.get("cid"));
		s.append(",token:").append(token);
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.toString().getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString().equals(system.optString("sign"));
	}

	// rfSetA: the IO args.idx of the ep args.me takes args.type and args.val; RunA: scene args.id runs
	private String epCmd(JSONObject params) throws Exception {
		JSONObject args = params.getJSONObject("args");
		String act = params.getString("act");
		synchronized (items) {
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				if (!item.getString("agtid").equals(args.getString("agt")))
					continue;
				if ("rfSetA".equals(act) && "ep".equals(item.getString("cgy"))
						&& item.getString("me").equals(args.getString("me"))
						&& item.getJSONObject("data").has(args.getString("idx"))) {
					item.getJSONObject("data").getJSONObject(args.getString("idx"))
							.put("type", args.getInt("type")).put("v", args.getInt("val"))
							.put("valts", String.valueOf(System.currentTimeMillis()));
					return "{\"status\":\"ok\"}";
				}
				if ("RunA".equals(act) && "ai".equals(item.getString("cgy"))
						&& item.getString("id").endsWith("/" + args.getString("id"))) {
					item.put("stat_ts", String.valueOf(System.currentTimeMillis() / 1000));
					return "{\"status\":\"ok\"}";
				}
			}
		}
		return "{\"status\":\"error\",\"message\":\"no such item\"}";
	}
}
