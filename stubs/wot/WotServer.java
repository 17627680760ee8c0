/*
 * Stand-in for the game's web API and web pages (api.worldoftanks.SERVER and worldoftanks.SERVER),
 * which can't be reached here. It is a small HTTP server on this machine that the app reaches
 * through the JVM's HTTP proxy setting, so the app's own URLs stay as they are: a proxied request
 * arrives with its whole URL, whose host names the server (eu, com, asia, ru or kr). Every answer is
 * computed from the request and the clans in the data file beside it (or the file named by the
 * system property "wot.data"). A clan without "created_at" has no date on its page.
 */
package wot;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WotServer implements HttpHandler {

	/** Role names from the highest to the lowest, the order of "-role_hierarchy". */
	private static final List<String> ROLES = Arrays.asList("Commander", "Executive Officer",
			"Personnel Officer", "Combat Officer", "Intelligence Officer", "Quartermaster",
			"Recruitment Officer", "Junior Officer", "Private", "Recruit", "Reservist");
	private static final String[] STATS = {"battles_count", "hits_ratio", "frags_count",
			"wins_ratio", "damage_dealt", "xp_max", "xp_avg"};

	private static HttpServer running;

	private final JSONObject data;

	private WotServer(JSONObject data) {
		this.data = data;
	}

	/**
	 * Starts the server on a free port of this machine, once, and points the JVM's HTTP proxy at
	 * it.
	 */
	public static synchronized void start() throws IOException, JSONException {
		if (running == null) {
			String file = System.getProperty("wot.data", "stubs/wot/clans.json");
			JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
			running = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			running.createContext("/", new WotServer(data));
			running.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(running.getAddress().getPort()));
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		String server = host.substring(host.indexOf("worldoftanks.") + "worldoftanks.".length());
		String[] path = uri.getPath().split("/");
		String body;
		String type = "application/json";
		try {
			JSONArray clans = data.optJSONArray(server);
			if (clans == null) {
				clans = new JSONArray();
			}
			// Only the path and the "search" or "clan_id" query value choose the answer here, and
			// every other query parameter is ignored, so a request without an application_id still
			// gets data, while the real game API rejects such a request with an error.
			if (host.startsWith("api.") && uri.getPath().equals("/wot/clan/list/")) {
				body = clanList(clans, param(uri, "search"));
			} else if (host.startsWith("api.") && uri.getPath().equals("/wot/clan/battles/")) {
				body = battles(clans, param(uri, "clan_id"));
			} else if (path.length == 5 && path[2].equals("clans") && path[4].equals("members")) {
				body = items(sortedMembers(find(clans, path[3])));
			} else if (path.length == 6 && path[2].equals("clans") && path[4].equals("provinces")) {
				body = items(sortedProvinces(find(clans, path[3])));
			} else if (path.length == 5 && path[2].equals("accounts") && path[4].equals("account_ratings")) {
				body = ratings(clans, path[3].replace("-", ""));
			} else if (path.length == 4 && path[2].equals("clans") && find(clans, path[3].split("-")[0]) != null) {
				body = clanPage(find(clans, path[3].split("-")[0]));
				type = "text/html";
			} else {
				send(exchange, 404, "text/plain", "Not Found");
				return;
			}
		} catch (JSONException e) {
			send(exchange, 500, "text/plain", e.toString());
			return;
		}
		send(exchange, 200, type + "; charset=utf-8", body);
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String param(URI uri, String name) {
		String query = uri.getQuery() == null ? "" : uri.getQuery();
		for (String pair : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return "";
	}

	private static JSONObject find(JSONArray clans, String id) throws JSONException {
		for (int i = 0; i < clans.length(); i++) {
			if (clans.getJSONObject(i).getString("clan_id").equals(id)) {
				return clans.getJSONObject(i);
			}
		}
		return null;
	}

	/** Writes whole seconds as a number with a fraction, as the real API sends its dates. */
	private static String seconds(long value) {
		return value + ".0";
	}

	private static String clanList(JSONArray clans, String search) throws JSONException {
		StringBuilder out = new StringBuilder("{\"data\":[");
		String wanted = search.toLowerCase(Locale.ROOT);
		String comma = "";
		for (int i = 0; i < clans.length(); i++) {
			JSONObject clan = clans.getJSONObject(i);
			if (!clan.getString("name").toLowerCase(Locale.ROOT).contains(wanted)
					&& !clan.getString("abbreviation").toLowerCase(Locale.ROOT).contains(wanted)) {
				continue;
			}
			List<JSONObject> members = sortedMembers(clan);
			JSONObject row = new JSONObject();
			row.put("emblems", new JSONObject().put("large", clan.getString("emblem")));
			row.put("clan_id", clan.getLong("clan_id"));
			row.put("members_count", members.size());
			row.put("owner_name", members.isEmpty() ? "" : members.get(0).getString("name"));
			for (String key : new String[] {"color", "abbreviation", "name", "motto"}) {
				row.put(key, clan.getString(key));
			}
			String json = row.toString();
			out.append(comma).append(json, 0, json.length() - 1)
					.append(clan.has("created_at") ? ",\"created_at\":" + seconds(clan.getLong("created_at")) : "").append('}');
			comma = ",";
		}
		return out.append("]}").toString();
	}

	private static String battles(JSONArray clans, String id) throws JSONException {
		JSONObject clan = find(clans, id);
		JSONObject byClan = new JSONObject();
		if (clan != null) {
			byClan.put(id, clan.optJSONArray("battles") == null ? new JSONArray() : clan.getJSONArray("battles"));
		}
		return new JSONObject().put("data", byClan).toString();
	}

	private static List<JSONObject> list(JSONObject clan, String key) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray array = clan == null ? null : clan.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			rows.add(array.getJSONObject(i));
		}
		return rows;
	}

	private static List<JSONObject> sortedMembers(JSONObject clan) throws JSONException {
		List<JSONObject> members = list(clan, "members");
		Collections.sort(members, Comparator.comparingInt(m -> ROLES.indexOf(m.optString("role_name"))));
		return members;
	}

	private static List<JSONObject> sortedProvinces(JSONObject clan) throws JSONException {
		List<JSONObject> provinces = list(clan, "provinces");
		Collections.sort(provinces, Comparator.comparing(p -> p.optString("name")));
		return provinces;
	}

	/** Lists members or provinces, their date fields written as seconds with a fraction. */
	private static String items(List<JSONObject> rows) throws JSONException {
		StringBuilder out = new StringBuilder("{\"request_data\":{\"items\":[");
		for (int i = 0; i < rows.size(); i++) {
			JSONObject row = new JSONObject(rows.get(i).toString());
			String date = row.has("member_since") ? "member_since" : "prime_time";
			long value = row.getLong(date);
			row.remove(date);
			row.remove("stats");
			String json = row.toString();
			out.append(i == 0 ? "" : ",").append(json, 0, json.length() - 1)
					.append(",\"").append(date).append("\":").append(seconds(value)).append('}');
		}
		return out.append("]}}").toString();
	}

	/** One account's statistics, each with its rank among the accounts of the same server. */
	private static String ratings(JSONArray clans, String accountId) throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>();
		JSONObject account = null;
		for (int i = 0; i < clans.length(); i++) {
			for (JSONObject member : list(clans.getJSONObject(i), "members")) {
				all.add(member.getJSONObject("stats"));
				if (member.getString("account_id").equals(accountId)) {
					account = member.getJSONObject("stats");
				}
			}
		}
		JSONArray rating = new JSONArray();
		if (account != null) {
			JSONObject row = new JSONObject();
			for (String stat : STATS) {
				int rank = 1;
				for (JSONObject other : all) {
					if (other.getDouble(stat) > account.getDouble(stat)) {
						rank++;
					}
				}
				row.put(stat, account.get(stat));
				row.put(stat + "_rank", rank);
			}
			rating.put(row);
		}
		return new JSONObject().put("user_rating", rating).toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String clanPage(JSONObject clan) throws JSONException {
		List<JSONObject> members = sortedMembers(clan);
		return "<html><head><title>" + escape(clan.getString("name")) + "</title></head><body>"
				+ "<div class=\"b-clan-profile\">"
				+ "<h1>[" + escape(clan.getString("abbreviation")) + "] " + escape(clan.getString("name")) + "</h1>"
				+ "<p class=\"b-motto\">" + escape(clan.getString("motto")) + "</p>"
				+ "<p>Commander: " + escape(members.isEmpty() ? "" : members.get(0).getString("name")) + "</p>"
				+ "<p>Members: " + members.size() + "</p>"
				+ (clan.has("created_at") ? "<p>Created: <span class=\"js-date-format\" data-timestamp=\""
						+ seconds(clan.getLong("created_at")) + "\">---</span> <span class=\"b-ondate\">on date</span></p>" : "")
				+ "<div id=\"clans_info_content\">Loading...</div>"
				+ "</div></body></html>";
	}
}
