// Stands in for the app's servers (service.example, backend.example, app.example,
// api.chatroom.example, the image hosts, the https look-ups and the NorvoNia track endpoint), which
// can't be had here. Tests and runs start it on a loopback port; the JVM's proxy settings bring the
// app's unchanged URLs to it. State is kept in memory and every answer is computed from it.
package com.example.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplacementServer implements HttpHandler {
	private static final String KEYSTORE = "target/stub-tls.jks";
	private static final String SUCCESS = "{\"success\":{\"message\":\"done\"}}";
	private static final ThreadFactory DAEMONS = new ThreadFactory() {
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "ReplacementServer");
			thread.setDaemon(true);
			return thread;
		}
	};

	private HttpServer http;
	private HttpsServer https;
	private ProxyFront front;
	private final Random random = new Random();
	private int sequence = 1000;

	private final List<JSONObject> users = new ArrayList<JSONObject>();
	private final Map<String, JSONObject> userByToken = new HashMap<String, JSONObject>();
	private final Map<String, String> facebookIds = new HashMap<String, String>();
	private final Map<String, JSONObject> settings = new HashMap<String, JSONObject>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final List<JSONObject> programs = new ArrayList<JSONObject>();
	private final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
	private final Map<String, JSONArray> lists = new HashMap<String, JSONArray>();
	private final JSONObject store = new JSONObject();
	private final Map<String, JSONObject> roomQuizzes = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> chats = new LinkedHashMap<String, JSONObject>();
	private final Map<String, String> authors = new HashMap<String, String>();
	private final Map<String, String> parents = new HashMap<String, String>();
	private final Map<String, Set<String>> likes = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> mentions = new HashMap<String, Set<String>>();
	private final List<JSONObject> quizzes = new ArrayList<JSONObject>();
	private final Map<String, Map<String, Integer>> votes = new HashMap<String, Map<String, Integer>>();
	private final Map<String, JSONObject> votings = new HashMap<String, JSONObject>();
	private final Map<String, Set<String>> ballots = new HashMap<String, Set<String>>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final Map<String, String> videoUrls = new HashMap<String, String>();
	private final JSONArray trackedEvents = new JSONArray();
	private final List<JSONObject> inApps = new ArrayList<JSONObject>();

	/** Binds 127.0.0.1 on a free port and points the JVM's proxy and trust settings at it. */
	public static ReplacementServer start() throws Exception {
		ReplacementServer server = new ReplacementServer();
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.http.createContext("/", server);
		server.http.setExecutor(Executors.newCachedThreadPool(DAEMONS));
		server.http.start();
		int httpsPort = 0;
		File keystore = new File(KEYSTORE);
		if (keystore.exists()) {
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(KeyStore.getInstance(keystore, "changeit".toCharArray()), "changeit".toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			server.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.https.setHttpsConfigurator(new HttpsConfigurator(context));
			server.https.createContext("/", server);
			server.https.setExecutor(Executors.newCachedThreadPool(DAEMONS));
			server.https.start();
			httpsPort = server.https.getAddress().getPort();
			System.setProperty("javax.net.ssl.trustStore", keystore.getAbsolutePath());
			System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		}
		server.front = new ProxyFront(server.http.getAddress().getPort(), httpsPort);
		String port = "" + server.front.socket.getLocalPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("http.nonProxyHosts", "");
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", port);
		return server;
	}

	public void stop() throws Exception {
		front.socket.close();
		http.stop(0);
		if (https != null) {
			https.stop(0);
		}
	}

	// ---------- Seeding by the test or run ----------

	/** A program P (fields as ProgramApi parses them); IsParticipant/ParticipantCount are computed. */
	public synchronized void addProgram(JSONObject program) {
		programs.add(program);
	}

	/** A sticker {Id, Message, Image} of a program. */
	public synchronized void addSticker(String progId, JSONObject sticker) {
		list("sticker/" + progId).put(sticker);
	}

	/** A program button {ButtonId, ListType, Header, ButtonImage} and its rows {Name, Image, Description}. */
	public synchronized void addButton(String progId, JSONObject button, JSONArray rows) throws Exception {
		list("button/" + progId).put(button);
		lists.put("buttondata/" + button.getString("ButtonId"), rows);
	}

	/** A program tab {TabId, TabType, Header} and its sub tabs {ListId, ListType, Header}. */
	public synchronized void addTab(String progId, JSONObject tab, JSONArray subTabs) throws Exception {
		list("tab/" + progId).put(tab);
		lists.put("subtab/" + tab.getString("TabId"), subTabs);
	}

	/** The room quiz {Message, Team1, Team2, Code1, Code2} a schedule's chat starts with. */
	public synchronized void setRoomQuiz(String scheduleId, JSONObject team) {
		roomQuizzes.put(scheduleId, team);
	}

	/** A schedule's voting {Header, IsMultiVote, Contestants: [{ContestantId, Name, Image}]}; IsVoted is computed. */
	public synchronized void setVoting(String scheduleId, JSONObject voting) {
		votings.put(scheduleId, voting);
	}

	/** A part of the store data besides the programs: "app", "brand", "adunit", "message", "event". */
	public synchronized void setStoreData(String key, Object value) throws Exception {
		store.put(key, value);
	}

	/** A timeline feed (fields as TimelineApi parses them, and BannerId for a banner's page); Likes, Replies and IsLike are computed. */
	public synchronized void addFeed(JSONObject feed) {
		list("feed").put(feed);
	}

	/** A chat message of a schedule (fields as ChatRoomApi parses them; a video: MediaType 103, MediaUrl "url#$URL:thumb"); FeedId is given, likes and replies are computed. */
	public synchronized void addChat(String scheduleId, JSONObject message) throws Exception {
		String id = "" + (++sequence);
		chats.put(id, message.put("FeedId", id).put("ScheduleId", scheduleId));
	}

	/** A user notification {NotId, FeedType, Description, DateTime, Url, Header}. */
	public synchronized void addNotification(JSONObject notification) {
		list("notification").put(notification);
	}

	/** An image served at this path (e.g. "img/sticker/1.png") on every image host. */
	public synchronized void putImage(String path, byte[] data) {
		images.put(path, data);
	}

	/** The picture https://graph.facebook.com/me/picture answers for this access token. */
	public synchronized void setFacebookPicture(String accessToken, byte[] data) {
		images.put("me/picture/" + accessToken, data);
	}

	/** The stream URL the https video-token look-ups answer for this content id. */
	public synchronized void setVideoUrl(String contentId, String url) {
		videoUrls.put(contentId, url);
	}

	/** An in-app notification handed out with the next NorvoNia track answer. */
	public synchronized void queueInApp(JSONObject notification) {
		inApps.add(notification);
	}

	// ---------- Recorded state, for tests ----------

	/** The user U known by this token (new, old or dummy), or null. */
	public synchronized JSONObject user(String token) {
		return userByToken.get(token);
	}

	/** The settings a user sent (parameters by name, the last value of each), or null. */
	public synchronized JSONObject settings(String token) throws Exception {
		JSONObject user = userByToken.get(token);
		return user == null ? null : settings.get(user.getString("TokenNumber"));
	}

	/** The votes a contestant of a schedule got. */
	public synchronized int voteCount(String scheduleId, String contestantId) {
		return set(ballots, scheduleId + "/" + contestantId).size();
	}

	public synchronized String verificationCode(String mobile) {
		return codes.get(mobile);
	}

	/** An uploaded or seeded image, by path ("img/profile/NAME", "img/feed/FEEDID.jpg"). */
	public synchronized byte[] image(String path) {
		return images.get(path);
	}

	/** The NorvoNia events posted so far. */
	public synchronized JSONArray trackedEvents() {
		return trackedEvents;
	}

	// ---------- Dispatch ----------

	public void handle(HttpExchange exchange) {
		try {
			byte[] body = exchange.getRequestBody().readAllBytes();
			String path = exchange.getRequestURI().getPath().substring(1);
			Map<String, String> p = query(exchange.getRequestURI().getRawQuery());
			String type = "application/json; charset=utf-8";
			Object answer;
			synchronized (this) {
				answer = answer(path, p, body, exchange.getRequestHeaders().getFirst("Content-Type"));
			}
			if (answer instanceof byte[]) {
				// not image/*: for those the host JVM's URL.getContent() answers an image object, not a stream
				type = "application/octet-stream";
			} else if (answer != null) {
				answer = answer.toString().getBytes("UTF-8");
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			byte[] bytes = (byte[]) answer;
			exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null || bytes.length == 0 ? -1 : bytes.length);
			if (bytes != null) {
				exchange.getResponseBody().write(bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception e2) {
				// already answered
			}
		}
		exchange.close();
	}

	private Object answer(String path, Map<String, String> p, byte[] body, String contentType) throws Exception {
		JSONObject me = userByToken.get(p.get("token"));
		String feedId = p.containsKey("feedid") ? p.get("feedid") : p.get("feedId");
		switch (path + "#" + p.get("actid")) {
		// registration
		case "web_api/api_signup.aspx#1":
			if (empty(p.get("mobile"))) {
				return error("Mobile number missing");
			}
			codes.put(p.get("mobile"), "" + (1000 + random.nextInt(9000)));
			return new JSONObject().put("data", new JSONObject().put("code", codes.get(p.get("mobile"))));
		case "web_api/api_signup.aspx#2": {
			if (!codes.containsKey(p.get("mobile"))) {
				return error("Mobile number not verified");
			}
			JSONObject user = null;
			for (JSONObject u : users) {
				if (u.getString("Mobile").equals(p.get("mobile"))) {
					user = u;
				}
			}
			if (user == null) {
				user = newUser(p.get("mobile"));
			}
			user.put("Name", p.get("name")).put("Email", p.get("email"));
			record(user, p);
			return user;
		}
		case "web_api/api_signup.aspx#23": {
			if (empty(p.get("facebookid"))) {
				return error("Facebook id missing");
			}
			JSONObject user = userByToken.get(facebookIds.get(p.get("facebookid")));
			if (user == null) {
				user = newUser("");
				facebookIds.put(p.get("facebookid"), user.getString("TokenNumber"));
			}
			user.put("Name", p.get("name")).put("Email", p.get("email"));
			record(user, p);
			return new JSONObject().put("data", user);
		}
		case "web_api/api_signup.aspx#21": {
			JSONObject dummy = newUser("");
			users.remove(dummy);
			record(dummy, p);
			return new JSONObject().put("data", new JSONObject().put("TokenNumber", dummy.get("TokenNumber"))
					.put("Image", dummy.get("Image")));
		}
		case "apps_icouch/imageupload.aspx#6":
			if (me == null) {
				return error("Invalid token");
			}
			images.put("img/profile/" + p.get("name"), filePart(body, contentType));
			return SUCCESS;
		case "apps_icouch/imageupload.aspx#3":
			if (me == null) {
				return error("Invalid token");
			}
			images.remove("img/profile/" + p.get("name"));
			return SUCCESS;
		// settings, recorded for the user; some change the user
		case "web_api/api_signup.aspx#6":
			if (me != null) {
				me.put("Gender", p.get("gender")).put("DOB", p.get("age"));
			}
			return record(me, p);
		case "web_api/api_signup.aspx#13":
			if (me != null) {
				me.put("Name", p.get("name"));
			}
			return record(me, p);
		case "web_api/api_signup.aspx#10":
			if (me != null) {
				me.put("IsUpdates", p.get("iu")).put("IsQuizzes", p.get("iq")).put("IsAll", p.get("ia"));
			}
			return record(me, p);
		case "web_api/api_signup.aspx#3":
		case "web_api/api_signup.aspx#4":
		case "web_api/api_signup.aspx#8":
		case "web_api/api_signup.aspx#14":
		case "web_api/api_signup.aspx#15":
		case "apps_api/activity.aspx#3":
		case "apps_api/activity.aspx#7":
		case "apps/activity.aspx#16":
		case "mobile_api/activity.aspx#2":
		case "mobile_api/activity.aspx#8":
		case "mobile_api/activity.aspx#9":
			return record(me, p);
		case "web_api/api_signup.aspx#24": {
			if (me == null) {
				return error("Invalid token");
			}
			int memes = 0;
			int count = 0;
			for (JSONObject m : chats.values()) {
				if (me.getString("TokenNumber").equals(authors.get(m.getString("FeedId")))) {
					count++;
					if (m.getString("MediaType").equals("0") && !empty(m.getString("MediaUrl"))) {
						memes++;
					}
				}
			}
			// the user's counts, with the picture and name a profile shows, for either form of the token
			return data(new JSONArray().put(new JSONObject().put("MemeCount", "" + memes).put("AudioCount", "0")
					.put("ChatCount", "" + count).put("Name", me.get("Name")).put("Image", me.get("Image"))));
		}
		case "web_api/api_signup.aspx#17":
			return new JSONObject().put("data", new JSONObject().put("CurrentDateTime", now()));
		// programs
		case "web_api/api_program.aspx#20":
		case "web_api/api_program.aspx#10": {
			JSONObject answer = new JSONObject(store.toString());
			JSONArray arr = new JSONArray();
			for (JSONObject prog : programs) {
				if (p.get("actid").equals("20") || prog.optString("ScheduleId").equals(p.get("scheduleid"))) {
					Set<String> followers = followers(prog.optString("ScheduleId"));
					arr.put(new JSONObject(prog.toString()).put("ParticipantCount", "" + followers.size())
							.put("IsParticipant", bool(me != null && followers.contains(me.getString("TokenNumber")))));
				}
			}
			return p.get("actid").equals("20") ? answer.put("data", arr) : data(arr);
		}
		case "web_api/api_program.aspx#1":
			return data(list("button/" + p.get("proid")));
		case "web_api/api_program.aspx#2":
			return data(list("buttondata/" + p.get("buttonid")));
		case "web_api/api_program.aspx#3":
			return data(list("tab/" + p.get("proid")));
		case "web_api/api_program.aspx#4":
			return data(list("subtab/" + p.get("tabid")));
		case "apps/activity.aspx#4":
			if (me == null) {
				return error("Invalid token");
			}
			if (bool(p.get("follow"))) {
				followers(p.get("scheduleid")).add(me.getString("TokenNumber"));
			} else {
				followers(p.get("scheduleid")).remove(me.getString("TokenNumber"));
			}
			return SUCCESS;
		case "web_api/api_program.aspx#5": {
			JSONArray arr = new JSONArray();
			Set<String> tokens = new LinkedHashSet<String>();
			for (String scheduleId : schedules(p.get("proid"))) {
				tokens.addAll(followers(scheduleId));
			}
			for (String token : tokens) {
				JSONObject u = userByToken.get(token);
				arr.put(new JSONObject().put("Name", u.get("Name")).put("Image", u.get("Image")).put("TokenNumber", token));
			}
			return data(page(arr, p));
		}
		case "web_api/api_program.aspx#9":
			return new JSONObject().put("sticker", list("sticker/" + p.get("proid")));
		case "mobile_api/detail_program.aspx#1":
			return roomQuizzes.containsKey(p.get("scheduleid")) ? new JSONObject().put("team", roomQuizzes.get(p.get("scheduleid"))) : "";
		// chat
		case "mobile_api/feeds.aspx#4":
		case "mobile_api/feeds.aspx#9": {
			if (me == null) {
				return error("Invalid token");
			}
			String id = "" + (++sequence);
			boolean sticker = p.get("actid").equals("9");
			JSONObject m = new JSONObject().put("FeedId", id).put("ScheduleId", p.get("scheduleid"))
					.put("MediaType", sticker ? "105" : "0").put("MediaUrl", sticker ? p.get("sticimage") : "")
					.put("Name", me.get("Name")).put("Image", me.get("Image")).put("Message", p.get("message"))
					.put("DateTime", now()).put("IsSpam", "0").put("IsFlag", "0");
			chats.put(id, m);
			authors.put(id, me.getString("TokenNumber"));
			if (!empty(feedId)) {
				parents.put(id, feedId);
			}
			return data(new JSONArray().put(message(m, me)));
		}
		case "mobile_api/imageupload.aspx#5": {
			JSONObject m = chats.get(feedId);
			if (me == null || m == null || !me.getString("TokenNumber").equals(authors.get(feedId))) {
				return error("Invalid message");
			}
			// CaptureImage shows the sent photo at img/feed/ID.jpg, whatever its type
			String mediaPath = "img/feed/" + feedId + ".jpg";
			images.put(mediaPath, filePart(body, contentType));
			m.put("MediaUrl", mediaPath);
			return SUCCESS;
		}
		case "mobile_api/feeds.aspx#5":
			if (me == null || !me.getString("TokenNumber").equals(authors.get(feedId))) {
				return error("Not your message");
			}
			chats.remove(feedId);
			return SUCCESS;
		case "mobile_api/feeds.aspx#11":
			if (me == null || !chats.containsKey(feedId)) {
				return error("Invalid message");
			}
			set(mentions, feedId).addAll(List.of(p.get("mention").split(",")));
			return SUCCESS;
		case "mobile_api/activity.aspx#5":
			if (me == null) {
				return error("Invalid token");
			}
			if (bool(p.get("like"))) {
				set(likes, feedId).add(me.getString("TokenNumber"));
			} else {
				set(likes, feedId).remove(me.getString("TokenNumber"));
			}
			return new JSONObject().put("success", new JSONObject().put("LikeCount", "" + set(likes, feedId).size()));
		case "web_api/api_chats.aspx#4":
		case "web_api/api_chats.aspx#10": {
			JSONArray arr = new JSONArray();
			for (JSONObject m : chats.values()) {
				String id = m.getString("FeedId");
				if (p.get("actid").equals("4") ? feedId.equals(parents.get(id))
						: m.getString("ScheduleId").equals(p.get("scheduleid")) && mentioned(id, me, p.get("username"))) {
					arr.put(message(m, me));
				}
			}
			// newest first; a reply page in time order, as ChatPage puts older pages above it
			return data(p.get("actid").equals("4") ? reverse(page(reverse(arr), p)) : page(reverse(arr), p));
		}
		case "web_api/api_chats.aspx#12": {
			int count = 0;
			for (JSONObject m : chats.values()) {
				if (m.getString("ScheduleId").equals(p.get("scheduleid"))
						&& Long.parseLong(m.getString("FeedId")) > Long.parseLong(feedId)) {
					count++;
				}
			}
			return new JSONObject().put("data", new JSONObject().put("chat count", "" + count));
		}
		case "web_api/api_chats.aspx#13":
		case "web_api/api_timeline.aspx#3": {
			JSONArray arr = new JSONArray();
			for (String token : set(likes, feedId)) {
				JSONObject u = userByToken.get(token);
				String image = u.getString("Image");
				arr.put(p.get("actid").equals("13") ? new JSONObject().put("Name", u.get("Name")).put("Image", image).put("TokenNumber", token)
						: new JSONObject().put("Name", u.get("Name")).put("Image", image.substring(0, image.lastIndexOf('.'))));
			}
			return data(arr);
		}
		// timeline and notifications
		case "web_api/api_timeline.aspx#1": {
			JSONArray arr = new JSONArray();
			JSONArray feeds = list("feed");
			for (int i = 0; i < feeds.length(); i++) {
				JSONObject feed = feeds.getJSONObject(i);
				if ((empty(p.get("proid")) || p.get("proid").equals(feed.optString("ProId")))
						&& (empty(p.get("bannerid")) || p.get("bannerid").equals(feed.optString("BannerId")))) {
					String id = feed.getString("FeedId");
					arr.put(new JSONObject(feed.toString()).put("Likes", "" + set(likes, id).size()).put("Replies", "" + replies(id))
							.put("IsLike", bool(me != null && set(likes, id).contains(me.getString("TokenNumber")))));
				}
			}
			return data(page(arr, p));
		}
		case "web_api/api_notification.aspx#1":
			return data(page(list("notification"), p));
		case "web_api/api_leaderboard.aspx#1": {
			// registered users by their chat messages plus quiz answers, most first
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject u : users) {
				String token = u.getString("TokenNumber");
				int count = 0;
				for (JSONObject m : chats.values()) {
					count += token.equals(authors.get(m.getString("FeedId"))) ? 1 : 0;
				}
				int answers = 0;
				for (Map<String, Integer> quizVotes : votes.values()) {
					answers += quizVotes.containsKey(token) ? 1 : 0;
				}
				rows.add(new JSONObject().put("Col2", u.get("Name")).put("Col3", "" + count).put("Col4", "" + answers)
						.put("IsMine", bool(u == me)).put("score", count + answers));
			}
			rows.sort((a, b) -> b.optInt("score") - a.optInt("score"));
			JSONArray arr = new JSONArray();
			for (JSONObject row : rows) {
				row.remove("score");
				arr.put(row.put("Col1", "" + (arr.length() + 1)));
			}
			return data(arr).put("header", new JSONArray().put("#").put("Name").put("Chats").put("Quiz answers"));
		}
		// quizzes
		case "web_api/api_quiz.aspx#1":
		case "web_api/api_quiz.aspx#2": {
			JSONArray arr = new JSONArray();
			Set<String> scheduleIds = schedules(p.get("proid"));
			for (JSONObject quiz : quizzes) {
				if (p.get("actid").equals("1") ? scheduleIds.contains(quiz.getString("ScheduleId")) : quiz.getString("QuizId").equals(p.get("quizid"))) {
					Map<String, Integer> quizVotes = votes(quiz);
					Integer answer = me == null ? null : quizVotes.get(me.getString("TokenNumber"));
					arr.put(new JSONObject(quiz.toString()).put("Answer", "" + (answer == null ? 0 : answer))
							.put("IsSubmit", bool(answer != null)).put("IsResult", "0").put("SubmitCount", "" + quizVotes.size()));
				}
			}
			return data(p.get("actid").equals("1") ? page(reverse(arr), p) : arr);
		}
		case "web_api/api_quiz.aspx#3": {
			for (JSONObject quiz : quizzes) {
				if (quiz.getString("QuizId").equals(p.get("quizid"))) {
					Map<String, Integer> quizVotes = votes(quiz);
					JSONObject result = new JSONObject(quiz.toString()).put("Answer", quiz.get("CorrectAnswer"))
							.put("SubmitCount", "" + quizVotes.size());
					for (int option = 1; option <= 4; option++) {
						int count = 0;
						for (int vote : quizVotes.values()) {
							count += vote == option ? 1 : 0;
						}
						result.put("Opt" + option, "" + (quizVotes.isEmpty() ? 0 : Math.round(100f * count / quizVotes.size())));
					}
					if ("1".equals(p.get("type"))) {
						// a quiz's result: the right answer's text, then the shares of right and wrong answers
						int right = 0;
						for (int vote : quizVotes.values()) {
							right += ("" + vote).equals(quiz.optString("CorrectAnswer")) ? 1 : 0;
						}
						int share = quizVotes.isEmpty() ? 0 : Math.round(100f * right / quizVotes.size());
						result.put("Opt1", quiz.optString("Opt" + quiz.optString("CorrectAnswer"))).put("Opt2", "" + share)
								.put("Opt3", "" + (quizVotes.isEmpty() ? 0 : 100 - share)).put("Opt4", "0");
					}
					return new JSONObject().put("data", result);
				}
			}
			return error("No such quiz");
		}
		case "web_api/api_activity.aspx#5":
			for (JSONObject quiz : quizzes) {
				if (me != null && quiz.getString("QuizId").equals(p.get("quizid"))) {
					votes(quiz).put(me.getString("TokenNumber"), Integer.parseInt(p.get("answerid")));
					return SUCCESS;
				}
			}
			return error("Invalid quiz or token");
		case "web_api/api_activity.aspx#4": {
			if (me == null) {
				return error("Invalid token");
			}
			JSONObject quiz = new JSONObject().put("QuizId", "" + (++sequence)).put("ScheduleId", p.get("scheduleid"))
					.put("Type", p.get("type")).put("Question", p.get("ques")).put("CorrectAnswer", p.get("answerid"))
					.put("CreatedBy", me.get("Name")).put("Time", now());
			for (int option = 1; option <= 4; option++) {
				quiz.put("Opt" + option, p.get("option" + option));
			}
			quizzes.add(quiz);
			return new JSONObject().put("data", new JSONObject(quiz.toString()).put("Answer", "0").put("IsSubmit", "0")
					.put("IsResult", "0").put("SubmitCount", "0"));
		}
		// votes: single vote allows one contestant per user, multi vote one vote per contestant
		case "web_api/api_vote.aspx#1": {
			JSONObject voting = votings.get(p.get("scheduleid"));
			if (voting == null) {
				return error("No voting");
			}
			String token = me == null ? "" : me.getString("TokenNumber");
			JSONArray contestants = new JSONArray();
			boolean voted = false;
			for (int i = 0; i < voting.getJSONArray("Contestants").length(); i++) {
				JSONObject contestant = voting.getJSONArray("Contestants").getJSONObject(i);
				boolean mine = set(ballots, p.get("scheduleid") + "/" + contestant.getString("ContestantId")).contains(token);
				voted |= mine;
				contestants.put(new JSONObject(contestant.toString()).put("IsVoted", bool(mine)));
			}
			return new JSONObject().put("data", new JSONObject().put("Header", voting.get("Header"))
					.put("IsMultiVote", voting.get("IsMultiVote")).put("IsVoted", bool(voted)).put("Contestants", contestants));
		}
		case "web_api/api_activity.aspx#6": {
			JSONObject voting = votings.get(p.get("scheduleid"));
			if (me == null || voting == null) {
				return error("Invalid voting or token");
			}
			boolean known = false;
			boolean voted = false;
			for (int i = 0; i < voting.getJSONArray("Contestants").length(); i++) {
				String id = voting.getJSONArray("Contestants").getJSONObject(i).getString("ContestantId");
				known |= id.equals(p.get("contestantid"));
				voted |= set(ballots, p.get("scheduleid") + "/" + id).contains(me.getString("TokenNumber"));
			}
			if (!known || (voted && !bool(voting.optString("IsMultiVote")))) {
				return error(known ? "Already voted" : "No such contestant");
			}
			set(ballots, p.get("scheduleid") + "/" + p.get("contestantid")).add(me.getString("TokenNumber"));
			return SUCCESS;
		}
		// https look-ups
		case "api/global_api.php#null": {
			JSONObject params = new JSONObject(new String(Base64.getMimeDecoder().decode(p.get("params")), "UTF-8"));
			String url = videoUrls.get(params.optString("content_id"));
			return new JSONObject().put("data", new JSONObject().put("url", url == null ? "" : url));
		}
		case "me/picture#null":
			// The seeded bytes are answered directly with status 200, or 404 when none were set
			// for the token, while the Graph API picture edge by default answers a 302 redirect to
			// the image and honours size options such as type, width and height, which are ignored
			// here.
			return images.get("me/picture/" + p.get("access_token"));
		// NorvoNia
		case "v1/track#null": {
			JSONArray events = new JSONObject(new String(body, "UTF-8")).getJSONArray("events");
			for (int i = 0; i < events.length(); i++) {
				trackedEvents.put(events.get(i));
			}
			if (inApps.isEmpty()) {
				return "{}";
			}
			JSONObject inApp = new JSONObject().put("t", inApps.remove(0)).put("o", new JSONArray(inApps));
			inApps.clear();
			return new JSONObject().put("inApp", inApp);
		}
		default:
			if (path.equals("web_api/api_chats.aspx")) {
				// the chat list of a schedule (replies too, as the app adds them), for any list type
				JSONArray arr = new JSONArray();
				for (JSONObject m : chats.values()) {
					if (m.getString("ScheduleId").equals(p.get("scheduleid"))) {
						arr.put(message(m, me));
					}
				}
				return data(page(reverse(arr), p));
			}
			return images.get(path);
		}
	}

	// ---------- Helpers ----------

	private JSONObject newUser(String mobile) throws Exception {
		String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		JSONObject user = new JSONObject().put("TokenNumber", "" + (++sequence)).put("Image", token + ".jpg")
				.put("Name", "").put("Email", "").put("Mobile", mobile).put("DOB", "").put("Gender", "0")
				.put("IsUpdates", "1").put("IsQuizzes", "1").put("IsAll", "1").put("TwitterHandle", "");
		users.add(user);
		userByToken.put(user.getString("TokenNumber"), user);
		userByToken.put(token, user);
		return user;
	}

	/** Keeps every parameter the user sent besides key, token and actid. */
	private Object record(JSONObject user, Map<String, String> p) throws Exception {
		if (user == null) {
			return error("Invalid token");
		}
		String key = user.getString("TokenNumber");
		if (!settings.containsKey(key)) {
			settings.put(key, new JSONObject());
		}
		for (Map.Entry<String, String> entry : p.entrySet()) {
			if (!entry.getKey().matches("key|token|actid")) {
				settings.get(key).put(entry.getKey(), entry.getValue());
			}
		}
		return SUCCESS;
	}

	/** A stored message as the given user sees it. */
	private JSONObject message(JSONObject m, JSONObject me) throws Exception {
		String id = m.getString("FeedId");
		String token = me == null ? "" : me.getString("TokenNumber");
		return new JSONObject(m.toString()).put("LikeCount", "" + set(likes, id).size())
				.put("IsLike", bool(set(likes, id).contains(token))).put("Me", bool(token.equals(authors.get(id))))
				.put("ReplyCount", "" + replies(id));
	}

	private int replies(String id) {
		int count = 0;
		for (String child : chats.keySet()) {
			count += id.equals(parents.get(child)) ? 1 : 0;
		}
		return count;
	}

	private boolean mentioned(String id, JSONObject me, String userName) throws Exception {
		Set<String> names = set(mentions, id);
		if (me != null && (names.contains(me.getString("TokenNumber")) || names.contains(me.getString("Image").replace(".jpg", "")))) {
			return true;
		}
		return !empty(userName) && names.contains(userName);
	}

	private Set<String> followers(String scheduleId) {
		return set(follows, scheduleId);
	}

	/** The schedule ids of a program: its own id and the ScheduleId of each of its programs. */
	private Set<String> schedules(String progId) {
		Set<String> ids = new LinkedHashSet<String>();
		ids.add(progId);
		for (JSONObject prog : programs) {
			if (prog.optString("ProId").equals(progId)) {
				ids.add(prog.optString("ScheduleId"));
			}
		}
		return ids;
	}

	private Map<String, Integer> votes(JSONObject quiz) throws Exception {
		if (!votes.containsKey(quiz.getString("QuizId"))) {
			votes.put(quiz.getString("QuizId"), new LinkedHashMap<String, Integer>());
		}
		return votes.get(quiz.getString("QuizId"));
	}

	private static Set<String> set(Map<String, Set<String>> map, String key) {
		if (!map.containsKey(key)) {
			map.put(key, new LinkedHashSet<String>());
		}
		return map.get(key);
	}

	private JSONArray list(String key) {
		if (!lists.containsKey(key)) {
			lists.put(key, new JSONArray());
		}
		return lists.get(key);
	}

	private static JSONArray page(JSONArray arr, Map<String, String> p) throws Exception {
		int offset = p.containsKey("offset") ? Integer.parseInt(p.get("offset")) : 0;
		int size = p.containsKey("pagesize") ? Integer.parseInt(p.get("pagesize")) : arr.length();
		JSONArray out = new JSONArray();
		for (int i = offset; i < arr.length() && i < offset + size; i++) {
			out.put(arr.get(i));
		}
		return out;
	}

	private static JSONArray reverse(JSONArray arr) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = arr.length() - 1; i >= 0; i--) {
			out.put(arr.get(i));
		}
		return out;
	}

	private static JSONObject data(JSONArray arr) throws Exception {
		return new JSONObject().put("data", arr);
	}

	private static JSONObject error(String message) throws Exception {
		return new JSONObject().put("error", new JSONObject().put("message", message));
	}

	private static String bool(boolean value) {
		return value ? "1" : "0";
	}

	private static boolean bool(String value) {
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}

	private static boolean empty(String value) {
		return value == null || value.length() == 0;
	}

	private static String now() {
		return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date());
	}

	private static Map<String, String> query(String raw) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int index = pair.indexOf('=');
				if (index > 0) {
					p.put(pair.substring(0, index), URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
				}
			}
		}
		return p;
	}

	/** The content of the multipart/form-data part that carries a file. */
	private static byte[] filePart(byte[] body, String contentType) throws Exception {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
		for (String part : new String(body, "ISO-8859-1").split(Pattern.quote(boundary))) {
			int index = part.indexOf("\r\n\r\n");
			if (index > 0 && part.substring(0, index).contains("filename=")) {
				return part.substring(index + 4, part.lastIndexOf("\r\n")).getBytes("ISO-8859-1");
			}
		}
		return null;
	}
}
