/*
 * Stand-in for Google's geocoding web service (http://maps.googleapis.com/maps/api/geocode/json),
 * which can't be reached here. A small com.sun.net.httpserver server on 127.0.0.1 port 80; the
 * file stubs/hosts (named by -Djdk.net.hosts.file) points maps.googleapis.com at 127.0.0.1, so the
 * project's fixed URL reaches it. Port 80 needs root: the test JVM is root in a network namespace
 * of its own. /maps/api/geocode/json?latlng=LAT,LNG answers status OK with the formatted_address
 * of the nearest city of the list below when one lies within MAX_KM, else ZERO_RESULTS;
 * INVALID_REQUEST when latlng is missing or not two numbers.
 */
package com.google.maps;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class GeocodeServer {
	/** Farthest a city may lie from the asked point, in km. */
	static final double MAX_KM = 50;

	/** formatted_address, latitude, longitude. */
	private static final Object[][] CITIES = {
		{ "Paris, France", 48.8566, 2.3522 },
		{ "Berlin, Germany", 52.5200, 13.4050 },
		{ "London, UK", 51.5074, -0.1278 },
		{ "New York, NY, USA", 40.7128, -74.0060 },
		{ "Tokyo, Japan", 35.6762, 139.6503 },
		{ "Shanghai, China", 31.2304, 121.4737 },
		{ "Beijing, China", 39.9042, 116.4074 },
	};

	private static HttpServer server;

	private GeocodeServer() {
	}

	/** Starts listening on 127.0.0.1:80; does nothing when already running. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		s.createContext("/maps/api/geocode/json", GeocodeServer::handle);
		s.start();
		server = s;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String status = "INVALID_REQUEST";
		String address = null;
		String[] latlng = param(exchange.getRequestURI().getRawQuery(), "latlng");
		try {
			double lat = Double.parseDouble(latlng[0].trim());
			double lng = Double.parseDouble(latlng[1].trim());
			// A point farther than MAX_KM from all seven listed cities gets ZERO_RESULTS here,
			// whereas Google's service names an address for nearly any point on land.
			status = "ZERO_RESULTS";
			double best = MAX_KM;
			for (Object[] city : CITIES) {
				double km = distanceKm(lat, lng, (Double) city[1], (Double) city[2]);
				if (km <= best) {
					best = km;
					address = (String) city[0];
					status = "OK";
				}
			}
		}
		catch (RuntimeException e) {
			// no latlng, or not two numbers: INVALID_REQUEST
		}
		// At most one result, holding only formatted_address; Google's service answers with a list
		// of results that also carry address_components, geometry, place_id and types.
		String json = "{\"results\":[" + (address == null ? "" : "{\"formatted_address\":\"" + address + "\"}")
				+ "],\"status\":\"" + status + "\"}";
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The value of name in a raw query string, split at commas; null when absent. */
	private static String[] param(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).equals(name))
					return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).split(",");
			}
		}
		return null;
	}

	/** Great-circle distance (haversine, mean Earth radius 6371 km). */
	private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(a)));
	}
}
