package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game's server, which does not exist here. A small HTTP server on 127.0.0.1
 * that keeps its state in memory and answers the scripts the app calls (InternetConnection) in
 * the formats the app reads: accounts, match requests, online matches with their moves and chat,
 * the "my team" club with its transfer market, and coin purchases. It is not the real server:
 * no persistence, no e-mail, no ranking maths beyond what a reply needs.
 *
 * Run on its own: java stubs/gameserver/gameserver/GameServer.java PORT
 */
public class GameServer {
	static final String SECRET_SALT = "YOUR_SECRET_SALT";
	static final int START_COINS = 1000;
	static final int NEW_CAP_PRICE = 1500;
	static final String[] COUNTRIES = { "es", "gb", "fr", "it", "de", "br", "ar", "pt" };
	static final String[] NAMES = { "Garcia", "Smith", "Martin", "Rossi", "Muller", "Silva", "Lopez", "Costa", "Dubois", "Brown" };

	final HttpServer http;
	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<Integer, Request> requests = new LinkedHashMap<>();
	final Map<Integer, Match> matches = new LinkedHashMap<>();
	final Map<Integer, Cap> caps = new HashMap<>();
	int nextUser = 1, nextRequest = 1, nextMatch = 1, nextCap = 1, nextMessage = 1, nextName = 0;

	static class User {
		int id, coins = START_COINS, visible = 1, won, lost, goalsFor, goalsAgainst;
		String username, email, password, name, language, facebookId = "", regId = "";
		long dateAdsFree = 0, lastSeen = 0;
		int leagueRequests, cupRequests;
		Club club;
		List<String> history = new ArrayList<>();
	}

	static class Club {
		String name, lstyle = "Plain", lc1 = "FFFFFF", lc2 = "FFFFFF", lnumc = "000000";
		String vstyle = "Plain", vc1 = "000000", vc2 = "000000", vnumc = "FFFFFF", field = "Grass";
		int[] lineup = new int[5], reserve = new int[5];
		List<Cap> caps = new ArrayList<>();
	}

	static class Cap {
		int id, number, size, weight, strength, posesion, value, owner;
		String name, position, country, statistics = "0-0-0";
	}

	/** A team as it plays one match or request. */
	static class Side {
		String name, style, c1, c2, numc;
		int[] numbers = new int[5];
		Cap[] players = new Cap[5];
	}

	static class Request {
		int id, from, to, goalLimit, faults, coins, myteam, reserve, type;
		String field;
		Side team;
	}

	static class Match {
		int id, local, visiting, actualTurn, localGoals, visitingGoals, remainingMoves = 3, goalLimit, faults;
		int coins, myteam, competition, actualMovement;
		String field;
		boolean finished;
		Side localTeam, visitingTeam;
		double[] tactical = new double[20];
		List<int[]> deletedBy = new ArrayList<>();
		List<String[]> movements = new ArrayList<>();
		List<String[]> messages = new ArrayList<>();
		Map<Integer, Integer> viewed = new HashMap<>();
		Map<Integer, Integer> messagesRead = new HashMap<>();

		boolean deleted(int user) {
			for (int[] d : deletedBy) if (d[0] == user) return true;
			return false;
		}
	}

	public GameServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The base URL the app's InternetConnection takes (system property ccs.server.url). */
	public String url() {
		return "http://127.0.0.1:" + port() + "/";
	}

	/** The push registration id the app last sent for this user; "" when none. */
	public synchronized String registrationId(String username) {
		User u = byName(username);
		return u == null ? "" : u.regId;
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Game server stand-in on " + server.url());
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String script = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
		Map<String, List<String>> q = parse(exchange.getRequestURI().getRawQuery());
		String body;
		try {
			synchronized (this) {
				body = answer(script, q);
			}
		} catch (RuntimeException e) {
			body = "0";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static Map<String, List<String>> parse(String query) {
		Map<String, List<String>> q = new HashMap<>();
		if (query == null) return q;
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			q.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
		}
		return q;
	}

	static String s(Map<String, List<String>> q, String key) {
		List<String> v = q.get(key);
		return v == null ? "" : v.get(0);
	}

	static int i(Map<String, List<String>> q, String key) {
		String v = s(q, key);
		return v.isEmpty() ? 0 : (int) Double.parseDouble(v);
	}

	static String md5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			String hex = new BigInteger(1, md.digest(text.getBytes(StandardCharsets.UTF_8))).toString(16);
			while (hex.length() < 32) hex = "0" + hex;
			return hex;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String join(List<?> fields) {
		StringBuilder b = new StringBuilder();
		for (Object f : fields) {
			if (b.length() > 0) b.append(";;");
			b.append(f);
		}
		return b.toString();
	}

	static String lines(List<String> lines) {
		return String.join("\n", lines);
	}

	User byName(String username) {
		for (User u : users.values()) if (u.username.equalsIgnoreCase(username)) return u;
		return null;
	}

	String answer(String script, Map<String, List<String>> q) {
		User me = users.get(i(q, q.containsKey("user") ? "user" : "user_id"));
		if (me != null) me.lastSeen = System.currentTimeMillis();
		switch (script) {
		// Accounts
		case "get-server-option":
			return "0";
		case "user-register":
			return register(s(q, "username"), s(q, "email"), s(q, "password"), s(q, "name"), s(q, "language"), s(q, "facebook_id"));
		case "user-login": {
			User u = byName(s(q, "username"));
			if (u == null || !u.password.equals(s(q, "password"))) return "0";
			return u.id + ";;" + md5(u.id + u.password + s(q, "username") + SECRET_SALT);
		}
		case "fb-login": {
			String fbId = s(q, "id");
			User u = null;
			for (User x : users.values()) if (x.facebookId.equals(fbId) && !fbId.isEmpty()) u = x;
			if (u == null) {
				String base = (s(q, "name").isEmpty() ? s(q, "email").replaceAll("@.*", "") : s(q, "name")).replaceAll("[^A-Za-z0-9]", "");
				String username = base;
				for (int n = 2; byName(username) != null; n++) username = base + n;
				if (!register(username, s(q, "email"), "facebook", s(q, "name"), s(q, "language"), fbId).equals("1")) return "0";
				u = byName(username);
			}
			return u.id + ";;" + md5(u.id + u.password + u.username + SECRET_SALT) + ";;" + u.username + ";;" + u.password;
		}
		case "remember-password":
			return "1";
		case "update-reg-id": {
			User u = byName(s(q, "username"));
			if (u == null || !u.password.equals(s(q, "password"))) return "0";
			u.regId = s(q, "regid");
			return "1";
		}
		case "get-profile": {
			User u = users.get(i(q, "id"));
			if (u == null) return "0";
			int ranking = 1;
			for (User x : users.values()) if (x.won > u.won) ranking++;
			return join(List.of(u.id, u.visible, ranking, u.won, u.lost, u.goalsFor, u.goalsAgainst));
		}
		case "change-name": {
			User u = users.get(i(q, "id"));
			if (u == null) return "0";
			if (!s(q, "password").isEmpty()) u.password = s(q, "password");
			u.visible = i(q, "visible");
			return "1";
		}
		case "get-user-id-by-username": {
			User u = byName(s(q, "username"));
			return u == null ? "0" : Integer.toString(u.id);
		}
		case "inapp-purchase":
			return purchase(me, s(q, "option"));
		// Online menu
		case "get-matches":
			return matchList(me);
		case "get-match-requests":
			return requestList(me);
		case "get-tip":
			return "Place your goalkeeper before the kick-off";
		case "send-match-request":
			return sendRequest(users.get(i(q, "user_local")), q);
		case "reject-game-request":
			requests.remove(i(q, "request"));
			return "1";
		case "create-game":
			return createGame(q);
		case "delete-match": {
			Match m = matches.get(i(q, "match_id"));
			if (m != null && me != null) m.deletedBy.add(new int[] { me.id });
			return "1";
		}
		case "finish-league-request-new":
			return "1";
		case "get-recent-users":
			return recentUsers(users.get(i(q, "id")));
		case "fb-get-friends": {
			List<String> out = new ArrayList<>();
			for (String fbId : s(q, "query").split(","))
				for (User u : users.values()) if (!fbId.isEmpty() && u.facebookId.equals(fbId)) out.add(fbId + ";;" + u.username);
			return lines(out);
		}
		// A match
		case "get-match": {
			Match m = matches.get(i(q, "match"));
			return m == null || me == null ? "0" : matchInfo(m, me);
		}
		case "upload-movement":
			return uploadMovement(me, q);
		case "get-movement":
			return movementList(matches.get(i(q, "match_id")), i(q, "match_movement"));
		case "upload-match-movement-log": {
			Match m = matches.get(i(q, "match_id"));
			if (m != null && me != null) m.viewed.put(me.id, Math.max(m.viewed.getOrDefault(me.id, 0), i(q, "match_move")));
			return "1";
		}
		case "upload-unfinished-movement":
			return "1";
		case "upload-match-message": {
			Match m = matches.get(i(q, "match_id"));
			if (m == null || me == null) return "0";
			int id = nextMessage++;
			m.messages.add(new String[] { Integer.toString(id), Integer.toString(me.id), me.username, s(q, "message"), Integer.toString(m.id) });
			return Integer.toString(id);
		}
		case "get-match-messages": {
			Match m = matches.get(i(q, "match_id"));
			List<String> out = new ArrayList<>();
			if (m == null) return "";
			int last = i(q, "last_viewed");
			for (String[] msg : m.messages) if (Integer.parseInt(msg[0]) > last) out.add(String.join(";;", msg));
			if (me != null && !m.messages.isEmpty()) m.messagesRead.put(me.id, Integer.parseInt(m.messages.get(m.messages.size() - 1)[0]));
			return lines(out);
		}
		// My team
		case "get-myteam-team":
			return myTeam(me);
		case "update-myteam-team":
			return updateMyTeam(me, q);
		case "myteam-new-player":
			return newCap(me);
		case "myteam-delete-player": {
			Cap c = caps.get(i(q, "player"));
			if (me == null || c == null || c.owner != me.id) return "0";
			me.club.caps.remove(c);
			caps.remove(c.id);
			me.coins += 100;
			me.history.add(transferLine(c, me, 0));
			return "1";
		}
		case "myteam-transfer-player": {
			Cap c = caps.get(i(q, "player"));
			if (me == null || c == null || c.owner != me.id || me.coins < 100) return "0";
			c.value = i(q, "value");
			me.coins -= 100;
			return "1";
		}
		case "get-myteam-transfers": {
			List<String> out = new ArrayList<>();
			for (Cap c : caps.values()) {
				if (c.value > 0 && me != null && c.owner != me.id) out.add(transferLine(c, users.get(c.owner), c.value));
			}
			return out.isEmpty() ? "0" : lines(out);
		}
		case "myteam-transfer-player-offert":
			return buy(me, caps.get(i(q, "player")));
		case "get-myteam-transfers-history":
			return me == null || me.history.isEmpty() ? "0" : lines(me.history);
		default:
			return "0";
		}
	}

	String register(String username, String email, String password, String name, String language, String facebookId) {
		if (username.isEmpty() || byName(username) != null) return "This username is already taken";
		for (User u : users.values()) if (!email.isEmpty() && u.email.equalsIgnoreCase(email)) return "This e-mail is already registered";
		User u = new User();
		u.id = nextUser++;
		u.username = username;
		u.email = email;
		u.password = password;
		u.name = name;
		u.language = language;
		u.facebookId = facebookId;
		u.club = newClub(u);
		users.put(u.id, u);
		return "1";
	}

	/** A new user's club: two keepers and seven field players, two of them in no line-up. */
	Club newClub(User u) {
		Club club = new Club();
		club.name = u.username.length() > 3 ? u.username.substring(0, 3).toUpperCase() : u.username.toUpperCase();
		for (int n = 0; n < 9; n++) {
			Cap c = cap(u, n < 2 ? "GK" : "PL", n + 1);
			club.caps.add(c);
		}
		int[] first = { 0, 2, 3, 4, 5 };
		for (int n = 0; n < 5; n++) {
			club.lineup[n] = club.caps.get(first[n]).id;
			club.reserve[n] = club.caps.get(n == 0 ? 1 : n + 2).id;
		}
		return club;
	}

	Cap cap(User owner, String position, int number) {
		Cap c = new Cap();
		c.id = nextCap++;
		c.owner = owner.id;
		c.position = position;
		c.number = number;
		c.name = NAMES[nextName++ % NAMES.length];
		c.country = COUNTRIES[c.id % COUNTRIES.length];
		c.size = position.equals("GK") ? 22 : 20 + c.id % 4;
		c.weight = 1 + c.id % 5;
		c.strength = 1 + (c.id + 2) % 5;
		c.posesion = 1 + (c.id + 4) % 5;
		caps.put(c.id, c);
		return c;
	}

	String purchase(User u, String option) {
		if (u == null) return "0";
		if (option.endsWith("coins")) {
			u.coins += Integer.parseInt(option.replace("coins", ""));
			return "1";
		}
		int days = option.equals("ads1m") ? 30 : option.equals("ads6m") ? 182 : option.equals("ads1y") ? 365 : 0;
		if (days == 0) return "0";
		long now = System.currentTimeMillis() / 1000;
		u.dateAdsFree = Math.max(now, u.dateAdsFree) + days * 86400L;
		return "1";
	}

	String matchList(User me) {
		if (me == null) return "0";
		List<String> out = new ArrayList<>();
		out.add(join(List.of("info", me.username, me.coins, me.dateAdsFree, 10, 0, 0, 0, me.leagueRequests, running(me, 1), 0, 0, me.cupRequests, running(me, 2), 1)));
		for (Match m : matches.values()) {
			if ((m.local == me.id || m.visiting == me.id) && !m.deleted(me.id)) out.add(join(matchFields(m, me, false)));
		}
		return lines(out);
	}

	/** How many of this user's league (1) or cup (2) matches are still being played. */
	int running(User me, int competition) {
		int n = 0;
		for (Match m : matches.values()) {
			if (m.competition == competition && !m.finished && (m.local == me.id || m.visiting == me.id) && !m.deleted(me.id)) n++;
		}
		return n;
	}

	List<Object> matchFields(Match m, User me, boolean full) {
		User rival = users.get(m.local == me.id ? m.visiting : m.local);
		boolean rivalDeleted = m.deleted(rival.id);
		List<Object> f = new ArrayList<>();
		f.add(m.id);
		f.add(rival.username);
		f.add(rivalDeleted ? -1 : m.actualTurn);
		f.add(m.localGoals);
		f.add(m.visitingGoals);
		f.add(m.local);
		f.add(m.visiting);
		f.add(rivalDeleted ? 0 : m.remainingMoves);
		f.add(Math.max(0, m.actualMovement - m.viewed.getOrDefault(me.id, 0)));
		side(f, m.localTeam);
		side(f, m.visitingTeam);
		f.add(m.goalLimit);
		f.add(m.faults);
		for (double t : m.tactical) f.add(t);
		f.add(m.actualMovement);
		f.add(full ? 1440 : (System.currentTimeMillis() - rival.lastSeen < 300000 ? 1 : 0));
		int lastMessage = m.messages.isEmpty() ? 0 : Integer.parseInt(m.messages.get(m.messages.size() - 1)[0]);
		boolean rivalWrote = !m.messages.isEmpty() && !m.messages.get(m.messages.size() - 1)[1].equals(Integer.toString(me.id));
		f.add(rivalWrote && lastMessage > m.messagesRead.getOrDefault(me.id, 0) ? 1 : 0);
		f.add(m.field);
		f.add(m.competition == 1 ? 1 : 0);
		f.add(2 * m.coins); // the pot: both bets
		f.add(m.myteam);
		f.add(m.competition);
		return f;
	}

	static void side(List<Object> f, Side s) {
		f.add(s.name);
		f.add(s.style);
		f.add(s.c1);
		f.add(s.c2);
		f.add(s.numc);
		for (int n : s.numbers) f.add(n);
	}

	String matchInfo(Match m, User me) {
		List<Object> f = matchFields(m, me, true);
		for (Side s : new Side[] { m.localTeam, m.visitingTeam })
			for (Cap c : s.players) {
				f.add(c.size);
				f.add(c.weight);
				f.add(c.strength);
				f.add(c.posesion);
			}
		for (Side s : new Side[] { m.localTeam, m.visitingTeam })
			for (Cap c : s.players) f.add(c.name);
		return join(f);
	}

	/** The players of a side: the club's line-up for a "my team" side, plain caps otherwise. */
	Side side(User u, int myteam, boolean reserve, String name, String style, String c1, String c2, String numc, int[] numbers) {
		Side s = new Side();
		s.name = name;
		s.style = style;
		s.c1 = c1;
		s.c2 = c2;
		s.numc = numc;
		s.numbers = numbers;
		for (int n = 0; n < 5; n++) {
			if (myteam == 1 && u.club != null && caps.containsKey((reserve ? u.club.reserve : u.club.lineup)[n])) {
				s.players[n] = caps.get((reserve ? u.club.reserve : u.club.lineup)[n]);
			} else {
				Cap c = new Cap();
				c.number = numbers[n];
				c.name = "Player " + numbers[n];
				c.size = n == 0 ? 22 : 20;
				c.weight = 3;
				c.strength = 3;
				c.posesion = 3;
				c.country = COUNTRIES[n];
				s.players[n] = c;
			}
		}
		return s;
	}

	static int[] numbers(Map<String, List<String>> q, String prefix) {
		int[] n = new int[5];
		for (int k = 0; k < 5; k++) n[k] = i(q, prefix + (k + 1));
		return n;
	}

	boolean playing(int a, int b) {
		for (Match m : matches.values()) {
			if (!m.finished && m.deletedBy.isEmpty() && ((m.local == a && m.visiting == b) || (m.local == b && m.visiting == a))) return true;
		}
		return false;
	}

	String sendRequest(User me, Map<String, List<String>> q) {
		if (me == null) return "0";
		int to = i(q, "user_visiting");
		if (to != 0 && (users.get(to) == null || to == me.id || playing(me.id, to))) return "0";
		Request r = new Request();
		r.id = nextRequest++;
		r.from = me.id;
		r.to = to;
		r.goalLimit = i(q, "goal_limit");
		r.faults = i(q, "faults");
		r.field = s(q, "field");
		r.coins = i(q, "coins");
		r.myteam = i(q, "myteam");
		r.reserve = i(q, "reserve");
		r.type = i(q, "type");
		r.team = side(me, r.myteam, r.reserve == 1, s(q, "local_team_name"), s(q, "local_team_style"), s(q, "local_team_color1"),
				s(q, "local_team_color2"), s(q, "local_team_number_color"), numbers(q, "local_team_number"));
		if (r.type != 0) {
			// League and cup entries wait for another user's entry of the same kind, then play.
			for (Request other : requests.values()) {
				if (other.type == r.type && other.from != me.id) {
					requests.remove(other.id);
					users.get(other.from).leagueRequests -= other.type == 1 ? 1 : 0;
					users.get(other.from).cupRequests -= other.type == 2 ? 1 : 0;
					play(other, users.get(other.from), me, r.team);
					return "1";
				}
			}
			if (r.type == 1) me.leagueRequests++;
			if (r.type == 2) me.cupRequests++;
		}
		requests.put(r.id, r);
		return "1";
	}

	/** Requests sent to this user, and open ones for a random rival from anyone else. */
	String requestList(User me) {
		List<String> out = new ArrayList<>();
		if (me == null) return "";
		for (Request r : requests.values()) {
			if (r.to != me.id && !(r.to == 0 && r.type == 0 && r.from != me.id)) continue;
			List<Object> f = new ArrayList<>();
			f.add(r.id);
			f.add(r.from);
			f.add(users.get(r.from).username);
			f.add(0);
			f.add(r.goalLimit);
			f.add(r.team.name);
			f.add(r.team.style);
			f.add(r.team.c1);
			f.add(r.team.c2);
			f.add(r.team.numc);
			f.add(r.faults);
			f.add(r.coins);
			f.add(r.myteam);
			for (Cap c : r.team.players) {
				f.add(c.number);
				f.add(c.name);
				f.add(c.size);
				f.add(c.weight);
				f.add(c.strength);
				f.add(c.posesion);
			}
			for (Cap c : r.team.players) f.add(c.country);
			out.add(join(f));
		}
		return lines(out);
	}

	String createGame(Map<String, List<String>> q) {
		Request r = requests.get(i(q, "request"));
		User visiting = users.get(i(q, "visiting_user"));
		if (r == null || visiting == null || users.get(r.from).coins < r.coins || visiting.coins < r.coins) return "0";
		requests.remove(r.id);
		play(r, users.get(r.from), visiting, side(visiting, r.myteam, i(q, "reserve_team") == 1, s(q, "visiting_team_name"),
				s(q, "visiting_team_style"), s(q, "visiting_team_color1"), s(q, "visiting_team_color2"), s(q, "visiting_team_number_color"),
				numbers(q, "visiting_team_number")));
		return "1";
	}

	/** Turns a request into a match; both users pay the bet. */
	void play(Request r, User local, User visiting, Side visitingTeam) {
		local.coins -= r.coins;
		visiting.coins -= r.coins;
		Match m = new Match();
		m.id = nextMatch++;
		m.local = local.id;
		m.visiting = visiting.id;
		m.actualTurn = local.id;
		m.goalLimit = r.goalLimit;
		m.faults = r.faults;
		m.field = r.field;
		m.coins = r.coins;
		m.myteam = r.myteam;
		m.competition = r.type;
		m.localTeam = r.team;
		m.visitingTeam = visitingTeam;
		matches.put(m.id, m);
	}

	String recentUsers(User me) {
		List<String> out = new ArrayList<>();
		if (me == null) return "";
		List<Integer> seen = new ArrayList<>();
		for (Match m : matches.values()) {
			int other = m.local == me.id ? m.visiting : m.visiting == me.id ? m.local : 0;
			if (other != 0 && !seen.contains(other)) {
				seen.add(other);
				User u = users.get(other);
				out.add(u.id + ";;" + u.name + ";;" + u.username);
			}
		}
		return lines(out);
	}

	String uploadMovement(User me, Map<String, List<String>> q) {
		Match m = matches.get(i(q, "match_id"));
		if (m == null || me == null) return "x";
		int id = i(q, "match_movement");
		List<String> post = pairs(q, "player_x[]", "player_y[]");
		List<String> pre = pairs(q, "pre_player_x[]", "pre_player_y[]");
		if (pre.isEmpty()) pre = post;
		if (id < 0 && post.size() == 20) {
			// The placement: the uploader's own caps are its tactical positions.
			int from = me.id == m.local ? 0 : 10;
			for (int k = from; k < from + 10; k++) m.tactical[k] = Double.parseDouble(post.get(k));
		}
		double bx = Double.parseDouble(s(q, "ball_x")), by = Double.parseDouble(s(q, "ball_y"));
		double bxPost = Double.parseDouble(s(q, "ball_x_post")), byPost = Double.parseDouble(s(q, "ball_y_post"));
		int player = i(q, "player_selected");
		List<String> r = new ArrayList<>(List.of(Integer.toString(player), s(q, "angle"), s(q, "touch_start_x"), s(q, "touch_start_y"),
				s(q, "touch_end_x"), s(q, "touch_end_y"), s(q, "timediff"), s(q, "ball_x"), s(q, "ball_y"), Integer.toString(id),
				s(q, "actual_turn"), s(q, "remaining_moves"), s(q, "local_goals"), s(q, "visiting_goals"), s(q, "ball_x_post"),
				s(q, "ball_y_post"), player == 0 ? "1" : "0", flag(s(q, "goal")), flag(s(q, "tactical")),
				Integer.toString((int) Math.hypot(bxPost - bx, byPost - by)), flag(s(q, "passive")), "0"));
		r.addAll(pre);
		r.addAll(post);
		m.movements.add(r.toArray(new String[0]));
		m.actualMovement = Math.max(m.actualMovement, id);
		m.actualTurn = i(q, "actual_turn");
		m.remainingMoves = i(q, "remaining_moves");
		m.localGoals = i(q, "local_goals");
		m.visitingGoals = i(q, "visiting_goals");
		if (!m.finished && m.goalLimit > 0 && (m.localGoals >= m.goalLimit || m.visitingGoals >= m.goalLimit)) finish(m);
		return Integer.toString(id);
	}

	static String flag(String bool) {
		return bool.equals("true") || bool.equals("1") ? "1" : "0";
	}

	static List<String> pairs(Map<String, List<String>> q, String xs, String ys) {
		List<String> out = new ArrayList<>();
		List<String> x = q.getOrDefault(xs, List.of()), y = q.getOrDefault(ys, List.of());
		for (int k = 0; k < Math.min(x.size(), y.size()); k++) {
			out.add(x.get(k));
			out.add(y.get(k));
		}
		return out;
	}

	/** The winner takes both bets; both players' records count the match. */
	void finish(Match m) {
		m.finished = true;
		User local = users.get(m.local), visiting = users.get(m.visiting);
		User winner = m.localGoals > m.visitingGoals ? local : visiting, loser = winner == local ? visiting : local;
		winner.won++;
		loser.lost++;
		winner.coins += 2 * m.coins;
		local.goalsFor += m.localGoals;
		local.goalsAgainst += m.visitingGoals;
		visiting.goalsFor += m.visitingGoals;
		visiting.goalsAgainst += m.localGoals;
	}

	String movementList(Match m, int from) {
		List<String> out = new ArrayList<>();
		if (m == null) return "";
		for (String[] r : m.movements) if (Integer.parseInt(r[9]) >= from) out.add(String.join(";;", r));
		return lines(out);
	}

	String myTeam(User me) {
		if (me == null || me.club == null) return "0";
		Club c = me.club;
		List<Object> f = new ArrayList<>(List.of(c.name, c.lstyle, c.lc1, c.lc2, c.lnumc, c.vstyle, c.vc1, c.vc2, c.vnumc, c.field));
		for (int id : c.lineup) f.add(id);
		f.add(NEW_CAP_PRICE);
		for (int id : c.reserve) f.add(id);
		List<String> out = new ArrayList<>();
		out.add(join(f));
		for (Cap cap : c.caps) out.add(join(List.of(cap.id, cap.number, cap.name, cap.size, cap.weight, cap.strength, cap.posesion,
				cap.position, cap.statistics, cap.value, cap.country)));
		return lines(out);
	}

	String updateMyTeam(User me, Map<String, List<String>> q) {
		if (me == null) return "0";
		Club c = me.club;
		c.name = s(q, "name");
		c.lstyle = s(q, "local_team_style");
		c.lc1 = s(q, "local_team_color1");
		c.lc2 = s(q, "local_team_color2");
		c.lnumc = s(q, "local_team_number_color");
		c.vstyle = s(q, "visiting_team_style");
		c.vc1 = s(q, "visiting_team_color1");
		c.vc2 = s(q, "visiting_team_color2");
		c.vnumc = s(q, "visiting_team_number_color");
		c.field = s(q, "field");
		for (int k = 0; k < 5; k++) {
			c.lineup[k] = i(q, "player" + (k + 1));
			Cap cap = caps.get(c.lineup[k]);
			if (cap != null) cap.number = i(q, "player_number" + (k + 1));
			// With the reserves hidden the app sends none: the reserve line-up is then the starters'.
			c.reserve[k] = q.containsKey("player" + (k + 1) + "b") ? i(q, "player" + (k + 1) + "b") : c.lineup[k];
		}
		return "1";
	}

	String newCap(User me) {
		if (me == null || me.coins < NEW_CAP_PRICE) return "0";
		me.coins -= NEW_CAP_PRICE;
		Cap c = cap(me, "PL", 10 + me.club.caps.size());
		me.club.caps.add(c);
		return join(List.of(c.name, c.number, c.position, c.size, c.weight, c.strength, c.posesion, c.id, c.statistics, c.country));
	}

	String transferLine(Cap c, User other, int value) {
		Club club = users.get(c.owner) != null ? users.get(c.owner).club : other.club;
		return join(List.of(c.id, c.number, c.name, c.size, c.weight, c.strength, c.posesion, c.position, c.statistics, other.username,
				club.lstyle, club.lc1, club.lc2, club.lnumc, value, c.country));
	}

	String buy(User me, Cap c) {
		if (me == null || c == null || c.value <= 0 || c.owner == me.id || me.coins < c.value) return "0";
		User seller = users.get(c.owner);
		me.coins -= c.value;
		seller.coins += c.value;
		seller.club.caps.remove(c);
		seller.history.add(transferLine(c, me, c.value));
		me.history.add(transferLine(c, seller, -c.value));
		c.owner = me.id;
		c.value = 0;
		me.club.caps.add(c);
		return "1";
	}
}
