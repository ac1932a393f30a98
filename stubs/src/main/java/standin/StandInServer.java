/*
 * Stand-in for the live-streaming back end the app talks to (every host of ServerConfig): one small
 * HTTP server on 127.0.0.1 that does each endpoint's work in memory, over the seed data in
 * standin/seed.json. Not the real service. Started by the README command, or in-process by tests
 * with start(0).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    /**
     * An answer with a code other than 0: the code and the message go into the envelope.
     */
    static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * An answer sent as it is, outside the JSON envelope.
     */
    static class Raw {
        final int status;
        final String type;
        final byte[] bytes;

        Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        Raw(String type, String text) {
            this(200, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final long DAY = 24L * 3600 * 1000;
    /** The app's SMS type for registering (StatusCodes.typeText). */
    private static final String REGISTER_SMS = "1";

    private final Random random = new Random();
    private final long startTime = System.currentTimeMillis();
    private HttpServer http;
    private ExecutorService executor;
    private JSONObject seed;
    private String base;

    // accounts and sessions
    private final Map<Long, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, Long> phones = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private long nextUid = 20001;
    // follows and push settings, by user
    private final Map<Long, Set<Long>> follows = new HashMap<>();
    private final Map<Long, Set<Long>> blacklists = new HashMap<>();
    private final Map<Long, Set<Long>> pushOff = new HashMap<>();
    private final Set<Long> pushCancelled = new LinkedHashSet<>();
    private final Set<Long> sleepDisturbOn = new LinkedHashSet<>();
    // rooms, games, chat and bans
    private final Map<String, JSONObject> rooms = new LinkedHashMap<>();
    private final Map<String, JSONObject> games = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> chat = new HashMap<>();
    private final Map<String, Long> bans = new HashMap<>();
    private long nextMessageId = 1;
    // the seed's live events queued so far: each room's show start, how far it is queued, and its background and H5 events
    private final Map<String, Long> showStarts = new HashMap<>();
    private final Map<String, Long> showQueued = new HashMap<>();
    private final Map<String, List<JSONObject>> liveEvents = new HashMap<>();
    // timelines with their likes and comments
    private final Map<Long, JSONObject> timelines = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> ups = new HashMap<>();
    private final Map<Long, List<JSONObject>> comments = new HashMap<>();
    private long nextCommentId = 1000;
    // what the app sent: reports, bans, feedback, QoS, heartbeats, push registrations
    private final Map<String, List<JSONObject>> received = new HashMap<>();
    // uploads: tokens handed out, then the bytes by key
    private final Map<String, Long> uploadTokens = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    // pay orders by trade number; none is ever paid here
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private long nextTradeNo = 1;
    // test hook: the next answers on one path, given in place of its work
    private String hookPath;
    private int hookCode;
    private int hookTimes;
    // test hook: how far this server's clock runs ahead
    private long clockOffset;

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server at " + server.baseUrl());
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer();
        server.load();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server::handle);
        server.executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.http.setExecutor(server.executor);
        server.http.start();
        server.base = "http://127.0.0.1:" + server.http.getAddress().getPort() + "/";
        return server;
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---- what tests read and set

    /** The last SMS code made for this phone number (any area code), or null. */
    public synchronized String smsCode(String phone) {
        for (Map.Entry<String, String> entry : smsCodes.entrySet()) {
            if (entry.getKey().endsWith("-" + phone)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * What was received of one kind: "report", "ban", "feedback", "qos", "heartbeat", "push", "payNotify",
     * "timestamp", "guessPoll", "guessRecommend", "update", "search".
     */
    public synchronized List<JSONObject> received(String kind) {
        return new ArrayList<>(list(received, kind));
    }

    public synchronized JSONObject user(long uid) {
        return users.get(uid);
    }

    public synchronized Set<Long> follows(long uid) {
        return new LinkedHashSet<>(set(follows, uid));
    }

    /** A user's push settings: all push off, night no-disturb on, the creators pushed no more. */
    public synchronized JSONObject pushSettings(long uid) {
        return obj("cancelled", pushCancelled.contains(uid), "sleepDisturb", sleepDisturbOn.contains(uid),
                "off", new ArrayList<>(set(pushOff, uid)));
    }

    public synchronized List<JSONObject> chatMessages(String roomId) {
        return new ArrayList<>(list(chat, roomId));
    }

    public synchronized List<JSONObject> comments(long timelineId) {
        return new ArrayList<>(list(comments, timelineId));
    }

    /** Who liked the post. */
    public synchronized Set<Long> ups(long timelineId) {
        return new LinkedHashSet<>(set(ups, timelineId));
    }

    /** The pay orders, oldest first: tradeNo, uid, kind, amount (money), payType, state. */
    public synchronized List<JSONObject> orders() {
        return new ArrayList<>(orders.values());
    }

    public synchronized byte[] upload(String key) {
        return uploads.get(key);
    }

    /** Test hook: answers the next requests on this path (times of them) with this code, doing nothing. */
    public synchronized void answerNext(String path, int code, int times) {
        hookPath = path;
        hookCode = code;
        hookTimes = times;
    }

    /** Offers this version (versionCode, and level 0 forced / 1 optional) from the update check. */
    public synchronized void setUpdate(int versionCode, int level) {
        seed.getJSONObject("update").put("versionCode", versionCode);
        seed.getJSONObject("update").put("level", level);
    }

    /** A chat line from a viewer of the room, as that viewer's own send would add it. */
    public synchronized JSONObject say(String roomId, long uid, String content) {
        JSONObject room = room(roomId);
        JSONObject message = obj("id", nextMessageId++, "roomId", room.getLongValue("id"), "type", 1,
                "user", userVo(users.get(uid)), "createdTime", System.currentTimeMillis(), "content", content,
                "isManager", managerLevel(room, uid) > 0 ? 1 : 0, "showAvatar", true);
        list(chat, room.getString("id")).add(message);
        return message;
    }

    /**
     * Test hook: from now on this server's clock reads the seconds given since its start, as if
     * that much time had passed (PK moments and phases, the horn, votes and lucky draws follow it).
     */
    public synchronized void setClock(long seconds) {
        clockOffset = startTime + seconds * 1000 - System.currentTimeMillis();
    }

    /** Starts or ends a room's live, as its anchor would from the broadcasting side. */
    public synchronized void setLive(String roomId, boolean live) {
        room(roomId).put("live", live);
    }

    /** Opens a new room for the user and starts its live, as its anchor would from the broadcasting side. */
    public synchronized void addRoom(String roomId, long uid, String name) {
        rooms.put(roomId, obj("id", Long.parseLong(roomId), "uid", uid, "name", name, "announcement", "",
                "gameId", 3, "live", true, "liveType", 2, "onlineCount", 0, "cover", "", "tags", array(),
                "managers", array(), "lastLive", "Live now", "streams", array(obj("protocol", 2, "name", "HD",
                        "definitionType", 1, "bitrate", 1500, "url", "live/" + roomId + "_hd.flv"))));
    }

    /** Sends a system message to every user, as the operators would. */
    public synchronized void addMessage(String title, String content, String url) {
        seed.getJSONArray("messages").add(obj("title", title, "content", content,
                "createdTime", System.currentTimeMillis(), "url", url));
    }

    // ---- seed

    private void load() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/seed.json")) {
            seed = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        for (JSONObject user : objects(seed.getJSONArray("users"))) {
            long uid = user.getLongValue("uid");
            users.put(uid, user);
            phones.put(user.getString("areaCode") + "-" + user.getString("phone"), uid);
            set(follows, uid).addAll(longs(user.getJSONArray("follows")));
            set(blacklists, uid).addAll(longs(user.getJSONArray("blacklist")));
        }
        for (JSONObject room : objects(seed.getJSONArray("rooms"))) {
            rooms.put(room.getString("id"), room);
        }
        for (JSONObject game : objects(seed.getJSONArray("games"))) {
            games.put(game.getString("id"), game);
        }
        for (JSONObject timeline : objects(seed.getJSONArray("timelines"))) {
            long id = timeline.getLongValue("id");
            timelines.put(id, timeline);
            set(ups, id).addAll(longs(timeline.getJSONArray("ups")));
            // newest first
            for (JSONObject comment : objects(timeline.getJSONArray("comments"))) {
                list(comments, id).add(0, comment);
            }
        }
    }

    // ---- transport

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        // "//m/..." (a host ending in "/" plus a path starting with one) parses as an authority
        String path = ((uri.getAuthority() == null ? "" : uri.getAuthority()) + uri.getPath())
                .replaceFirst("^/+", "");
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> params = new HashMap<>();
        parse(uri.getRawQuery(), params);
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), params);
        }
        Object answer;
        synchronized (this) {
            try {
                if (path.equals(hookPath) && hookTimes > 0) {
                    hookTimes--;
                    throw new Failure(hookCode, "Answered by a test");
                }
                answer = "upload".equals(path) ? upload(type, body) : dispatch(path, params);
                if (answer == null) {
                    answer = new Raw(404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
                }
            } catch (Failure failure) {
                answer = envelope(failure.code, failure.getMessage(), null);
            } catch (NumberFormatException e) {
                answer = envelope(1, "Bad parameter: " + e.getMessage(), null);
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer = new Raw(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        }
        Raw raw = answer instanceof Raw ? (Raw) answer : envelope(0, "success", answer);
        exchange.getResponseHeaders().set("Content-Type", raw.type);
        exchange.sendResponseHeaders(raw.status, raw.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(raw.bytes);
        }
    }

    /** This server's clock, in ms. */
    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private static Raw envelope(int code, String message, Object data) {
        JSONObject json = new JSONObject(true);
        json.put("code", code);
        json.put("message", message);
        json.put("data", data);
        return new Raw("application/json", JSON.toJSONString(json, SerializerFeature.DisableCircularReferenceDetect));
    }

    private Object dispatch(String path, Map<String, String> p) {
        switch (path) {
            case "api/timestamp/get.htm":
                record("timestamp", p);
                return new Raw("text/plain", String.valueOf(System.currentTimeMillis()));
            case "osmcommon":
                record("update", p);
                return checkUpdate(p);
            // home list, rooms, chat
            case "liteapi/index.htm":
                // a next page holds the rooms already sent that are still live, then the next ten
                return page(roomItems(liveRooms(0), viewer(p)), "0",
                        (isBlank(p.get("breakpoint")) ? 0 : Integer.parseInt(p.get("breakpoint"))) + 10, "items");
            case "liteapi/online-room/get-id-list.htm":
                return onlineIds(p);
            case "liteapi/online-room/get.htm":
                return roomItem(room(p.get("roomId")), viewer(p));
            case "api/live-room/get-play-url.htm":
                return playUrls(p);
            case "api/room/get.htm":
                return roomInfo(p);
            case "api/room-expand/get.htm":
                return roomExpand(p);
            case "api/pk-live/info.htm":
                return pkInfo(p);
            case "api/room/heartbeat.htm":
                return record("heartbeat", p);
            case "chat/get.htm":
                return chatGet(p);
            case "chat/send.htm":
                return chatSend(p);
            case "api/chat/privilege/ban.htm":
                return ban(p);
            case "api/nav-list.htm":
                return navList(p);
            case "api/live-filter/index.htm":
                return liveFilter();
            case "api/so.htm":
                record("search", p);
                return search(p);
            case "api/so/suggest.htm":
                return suggestions(p);
            case "api/guess/poll.htm":
                return betPoll(p);
            case "api/guess/recommend-list.htm":
                return betRecommend(p);
            case "api/advert/getList.htm":
                return adverts();
            case "api/system-message/play/list.htm":
                return systemMessages(p);
            // accounts
            case "api/sms/send.htm":
                return sendSms(p);
            case "api/register/verify-username.htm":
                return verifyRegister(p);
            case "api/sms/verify.htm":
                return verifyReset(p);
            case "api/register.htm":
                return register(p);
            case "api/miroro-login.htm":
                return login(p);
            case "api/sms-login.htm":
                return smsLogin(p);
            case "api/password/reset.htm":
                return resetPassword(p);
            case "api/logout.htm":
                loginUid(p);
                tokens.remove(p.get("token"));
                return true;
            case "api/i18n/phone/area-list.htm":
                return seed.getJSONArray("areaCodes");
            // follows and push
            case "api/subscriber/subscribe.htm":
                return subscribe(p, true);
            case "api/subscriber/unsubscribe.htm":
                return subscribe(p, false);
            case "api/subscriber/live/list.htm":
                return subscribedLive(p);
            case "api/subscriber/push/list.htm":
                return pushList(p);
            case "api/subscriber/push/save.htm":
                return savePushFlags(p);
            case "api/subscriber/push/config.htm":
                return toggle(pushCancelled, loginUid(p), !"0".equals(p.get("state")));
            case "api/subscriber/push/get-push-cancel-state.htm":
                return pushCancelled.contains(loginUid(p));
            case "api/subscriber/push/config-sleep-disturb.htm":
                // state 0 turns no-disturb on
                return toggle(sleepDisturbOn, loginUid(p), "0".equals(p.get("state")));
            case "api/subscriber/push/get-sleep-disturb-config.htm":
                return obj("state", !sleepDisturbOn.contains(loginUid(p)), "sleepTime", seed.getString("sleepTime"));
            case "liteapi/push/register.htm":
                return record("push", p);
            // users, profile, uploads
            case "api/user-card/get.htm":
                return userCard(p);
            case "api/room-space/get.htm":
                return space(p);
            case "api/profile/update-nickname.htm":
                return updateNickname(p);
            case "api/profile/update-signature.htm":
                return updateSignature(p);
            case "api/profile/get-cost.htm":
                return obj("nicknameCost", nicknameCost(knownUser(loginUid(p))));
            case "api/profile/update-avatar.htm":
                return updateAvatar(p);
            case "api/upload/up-token.htm":
                return uploadToken(p);
            // timelines
            case "api/space/timeline/flow/down.htm":
                return timelineFlow(p);
            case "api/space/timeline/up.htm":
                return like(p);
            case "api/space/timeline/comment/flow/down.htm":
                return commentFlow(p);
            case "api/space/timeline/comment/add.htm":
                return addComment(p);
            case "api/space/timeline/comment/del.htm":
                return deleteComment(p);
            case "api/gamezone/playinfo/get.htm":
                return videoPlayInfo(p);
            // reports and feedback
            case "api/report/add.htm":
                return report(p);
            case "liteapi/feedback.htm":
                return record("feedback", p);
            case "api/qos/play.htm":
                return record("qos", p);
            // pay (a billing stand-in: what the app reports is kept, never acted on)
            case "api/pay/recharge/create.htm":
                return rechargeOrder(p);
            case "api/pay/noble/create.htm":
                return nobleOrder(p);
            case "api/pay/noble/pay-by-point.htm":
                return payNobleByPoints(p);
            case "api/pay/order/create.htm":
            case "api/pay/shenzhou/create.htm":
                return channelOrder(p);
            case "api/pay/shenzhou/submit.htm":
                order(p.get("bill"), p);
                throw new Failure(107, "Phone cards can't be charged here");
            case "api/pay/order/notify.htm":
                return record("payNotify", p);
            case "api/pay/order/cancel.htm":
                return cancelOrder(p);
            default:
                break;
        }
        if (path.startsWith("upload/") && uploads.containsKey(path.substring(7))) {
            return new Raw(200, "application/octet-stream", uploads.get(path.substring(7)));
        }
        if (path.startsWith("m/") || path.startsWith("m-lite/")) {
            return new Raw("text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + path
                    + "</title></head><body><h1>" + path + "</h1><p>Stand-in page.</p></body></html>");
        }
        return null;
    }

    // ---- login

    private Long viewer(Map<String, String> p) {
        String token = p.get("token");
        return token == null ? null : tokens.get(token);
    }

    private long loginUid(Map<String, String> p) {
        Long uid = viewer(p);
        if (uid == null) {
            throw new Failure(401, "Please log in first");
        }
        return uid;
    }

    private JSONObject knownUser(long uid) {
        JSONObject user = users.get(uid);
        if (user == null) {
            throw new Failure(404, "User not found");
        }
        return user;
    }

    private JSONObject session(long uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid);
        return obj("token", token, "user", userVo(knownUser(uid)));
    }

    private Object sendSms(Map<String, String> p) {
        String phone = required(p, "phoneNum", "Please enter your phone number");
        String key = areaCode(p) + "-" + phone;
        if (phones.containsKey(key) && REGISTER_SMS.equals(p.get("sendType"))) {
            throw new Failure(1105, "This phone number is already registered");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        smsCodes.put(key, code);
        System.out.println("[stand-in] SMS to +" + areaCode(p) + " " + phone + ": your code is " + code);
        return true;
    }

    private void checkCode(Map<String, String> p, String phone, boolean consume) {
        String key = areaCode(p) + "-" + phone;
        String code = smsCodes.get(key);
        if (code == null || !code.equals(p.get("verifyCode"))) {
            throw new Failure(1, "The verification code is wrong");
        }
        if (consume) {
            smsCodes.remove(key);
        }
    }

    private Object verifyRegister(Map<String, String> p) {
        String phone = required(p, "username", "Please enter your phone number");
        if (phones.containsKey(areaCode(p) + "-" + phone)) {
            throw new Failure(1105, "This phone number is already registered");
        }
        checkCode(p, phone, false);
        return true;
    }

    private Object verifyReset(Map<String, String> p) {
        String phone = required(p, "phoneNum", "Please enter your phone number");
        account(p, phone);
        checkCode(p, phone, false);
        return true;
    }

    private long account(Map<String, String> p, String phone) {
        Long uid = phones.get(areaCode(p) + "-" + phone);
        if (uid == null) {
            throw new Failure(1, "This phone number is not registered");
        }
        return uid;
    }

    private Object register(Map<String, String> p) {
        String phone = required(p, "username", "Please enter your phone number");
        String password = required(p, "password", "Please enter a password");
        String key = areaCode(p) + "-" + phone;
        if (phones.containsKey(key)) {
            throw new Failure(1105, "This phone number is already registered");
        }
        checkCode(p, phone, true);
        long uid = nextUid++;
        String nickname = p.get("nickname");
        JSONObject user = obj("uid", uid, "nickname", isBlank(nickname) ? "User" + uid : nickname.trim(),
                "gender", p.get("gender") == null ? "" : p.get("gender"), "signature", "", "avatar", "",
                "phone", phone, "areaCode", areaCode(p), "password", password, "points", 0);
        users.put(uid, user);
        phones.put(key, uid);
        return session(uid);
    }

    private Object login(Map<String, String> p) {
        Long uid = phones.get(areaCode(p) + "-" + p.get("username"));
        if (uid == null || !users.get(uid).getString("password").equals(p.get("password"))) {
            throw new Failure(1, "Wrong phone number or password");
        }
        return session(uid);
    }

    private Object smsLogin(Map<String, String> p) {
        String phone = required(p, "phoneNum", "Please enter your phone number");
        long uid = account(p, phone);
        checkCode(p, phone, true);
        return session(uid);
    }

    private Object resetPassword(Map<String, String> p) {
        String phone = required(p, "username", "Please enter your phone number");
        String password = required(p, "password", "Please enter a password");
        long uid = account(p, phone);
        checkCode(p, phone, true);
        users.get(uid).put("password", password);
        return true;
    }

    // ---- users and profile

    private JSONObject userVo(JSONObject user) {
        return obj("uid", user.getLongValue("uid"), "nickname", user.getString("nickname"),
                "avatar", url(user.getString("avatar")), "gender", user.getString("gender"),
                "signature", user.getString("signature"));
    }

    private int fansCount(long uid) {
        int count = 0;
        for (Set<Long> idols : follows.values()) {
            count += idols.contains(uid) ? 1 : 0;
        }
        return count;
    }

    private JSONObject ownRoom(long uid) {
        for (JSONObject room : rooms.values()) {
            if (room.getLongValue("uid") == uid) {
                return room;
            }
        }
        return null;
    }

    /** 2 for the room's owner, 1 for its managers, else 0. */
    private static int managerLevel(JSONObject room, Long uid) {
        if (room == null || uid == null) {
            return 0;
        }
        if (room.getLongValue("uid") == uid) {
            return 2;
        }
        return longs(room.getJSONArray("managers")).contains(uid) ? 1 : 0;
    }

    private Object userCard(Map<String, String> p) {
        Long viewer = viewer(p);
        long uid = Long.parseLong(p.get("uid"));
        JSONObject user = knownUser(uid);
        JSONObject room = rooms.get(String.valueOf(p.get("roomId")));
        JSONObject own = ownRoom(uid);
        JSONObject info = userVo(user);
        info.put("meta", obj("roomId", own == null ? 0 : own.getLongValue("id"),
                "isSubscribed", viewer != null && set(follows, viewer).contains(uid),
                "fansCount", fansCount(uid), "idolsCount", set(follows, uid).size(),
                "giftPointCount", user.getLongValue("giftPointCount"), "managerLevel", managerLevel(room, uid),
                "hiddenList", user.getJSONArray("hiddenList")));
        return obj("managerLevel", managerLevel(room, viewer), "userCardInfo", info);
    }

    private Object space(Map<String, String> p) {
        Long viewer = viewer(p);
        long uid = Long.parseLong(p.get("uid"));
        JSONObject user = knownUser(uid);
        JSONObject room = p.containsKey("roomId") ? room(p.get("roomId")) : ownRoom(uid);
        JSONArray likedGames = new JSONArray();
        for (long gameId : longs(user.getJSONArray("likedGames"))) {
            JSONObject game = games.get(String.valueOf(gameId));
            likedGames.add(obj("id", gameId, "name", game.getString("name"), "targetKey", String.valueOf(gameId),
                    "icon", url(game.getString("icon"))));
        }
        return obj("user", userVo(user),
                "room", room == null ? null : obj("id", room.getLongValue("id"), "announcement",
                        room.getString("announcement"), "lastLiveTimeDesc", room.getString("lastLive")),
                "avatarList", array(obj("avatar", url(user.getString("avatar")))),
                "isOnline", room != null && room.getBooleanValue("live"),
                "isSubscribed", viewer != null && set(follows, viewer).contains(uid),
                "fansCount", fansCount(uid), "idolsCount", set(follows, uid).size(),
                "giftPointCount", user.getLongValue("giftPointCount"), "bangCount", user.getLongValue("bangCount"),
                "hiddenList", user.getJSONArray("hiddenList"), "likedGameList", likedGames, "medalList", new JSONArray());
    }

    /** The first rename is free; later ones cost the seed's nicknameCost in points. */
    private int nicknameCost(JSONObject user) {
        return user.getIntValue("renameCount") > 0 ? seed.getIntValue("nicknameCost") : 0;
    }

    private Object updateNickname(Map<String, String> p) {
        JSONObject user = knownUser(loginUid(p));
        String nickname = required(p, "nickname", "Please enter a nickname").trim();
        int cost = nicknameCost(user);
        if (user.getLongValue("points") < cost) {
            throw new Failure(1, "Not enough points to change the nickname");
        }
        user.put("points", user.getLongValue("points") - cost);
        user.put("renameCount", user.getIntValue("renameCount") + 1);
        user.put("nickname", nickname);
        return userVo(user);
    }

    private Object updateSignature(Map<String, String> p) {
        JSONObject user = knownUser(loginUid(p));
        user.put("signature", p.get("signature") == null ? "" : p.get("signature"));
        return userVo(user);
    }

    /** A Qiniu-shaped token, accessKey:sign:policy, the policy naming this server as the upload host. */
    private Object uploadToken(Map<String, String> p) {
        long uid = loginUid(p);
        String policy = JSON.toJSONString(obj("upHost", base, "scope", "type-" + p.get("type"),
                "deadline", System.currentTimeMillis() / 1000 + 3600));
        // The middle part is a random id, not the HMAC-SHA1 sign of the encoded put policy that a
        // Qiniu upload token carries, so a Qiniu SDK or server could not verify it. Only this
        // server can accept the token, because it keeps its own list of the tokens it has handed
        // out.
        String token = "standin:" + UUID.randomUUID().toString().replace("-", "") + ":"
                + Base64.getUrlEncoder().withoutPadding().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        uploadTokens.put(token, uid);
        return token;
    }

    /** The Qiniu form upload: token, key and file, the bytes then kept under the key. */
    private Raw upload(String type, byte[] body) {
        Map<String, String> parts = multipart(String.valueOf(type), body);
        String key = parts.get("key");
        // This stub checks only that the token is one it handed out. The policy's deadline and
        // scope are never read, so an old token still works, whereas Qiniu rejects an expired or
        // wrongly signed token.
        if (!uploadTokens.containsKey(parts.get("token"))) {
            return qiniuAnswer(401, obj("error", "bad token"));
        }
        // Qiniu accepts a form upload with no key and names the file by its hash. This stub
        // answers 400 instead.
        if (isBlank(key) || parts.get("file") == null) {
            return qiniuAnswer(400, obj("error", "key and file are needed"));
        }
        byte[] bytes = parts.get("file").getBytes(StandardCharsets.ISO_8859_1);
        uploads.put(key, bytes);
        try {
            // The hash here is the hex MD5 of the bytes, while Qiniu answers with its own etag of
            // the file, which is URL-safe Base64 and not hex MD5.
            StringBuilder hash = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hash.append(String.format(Locale.ROOT, "%02x", b));
            }
            return qiniuAnswer(200, obj("key", key, "hash", hash.toString()));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Raw qiniuAnswer(int status, JSONObject json) {
        return new Raw(status, "application/json; charset=utf-8", json.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private Object updateAvatar(Map<String, String> p) {
        JSONObject user = knownUser(loginUid(p));
        String key = required(p, "avatar", "No avatar given");
        if (!uploads.containsKey(key)) {
            throw new Failure(1, "The image was not uploaded");
        }
        user.put("avatar", "upload/" + key);
        return userVo(user);
    }

    // ---- rooms

    private JSONObject room(String roomId) {
        JSONObject room = rooms.get(String.valueOf(roomId));
        if (room == null) {
            throw new Failure(404, "Room not found");
        }
        return room;
    }

    private List<JSONObject> liveRooms(long gameId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject room : rooms.values()) {
            if (room.getBooleanValue("live") && (gameId == 0 || room.getLongValue("gameId") == gameId)) {
                list.add(room);
            }
        }
        return list;
    }

    private List<JSONObject> roomItems(List<JSONObject> rooms, Long viewer) {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject room : rooms) {
            items.add(roomItem(room, viewer));
        }
        return items;
    }

    /** A room as a NavListItemVo. */
    private JSONObject roomItem(JSONObject room, Long viewer) {
        JSONObject owner = users.get(room.getLongValue("uid"));
        JSONObject game = games.get(room.getString("gameId"));
        JSONArray tags = new JSONArray();
        for (Object tag : room.getJSONArray("tags")) {
            tags.add(obj("name", tag));
        }
        String cover = url(room.getString("cover"));
        return obj("type", 1, "style", 1, "name", room.getString("name"), "desc", room.getString("announcement"),
                "targetKey", room.getString("id"), "cover", cover,
                "isSubscribed", viewer != null && set(follows, viewer).contains(owner.getLongValue("uid")),
                "meta", obj("roomId", room.getLongValue("id"), "liveType", room.getIntValue("liveType"),
                        "live", room.getBooleanValue("live"), "screenshot", cover, "avatar", url(owner.getString("avatar")),
                        "creatorUid", owner.getLongValue("uid"), "uid", owner.getLongValue("uid"),
                        "nickname", owner.getString("nickname"), "creator", owner.getString("nickname"),
                        "gender", owner.getString("gender"), "onlineCount", room.getLongValue("onlineCount"),
                        "subscriberCount", fansCount(owner.getLongValue("uid")), "gameId", room.getLongValue("gameId"),
                        "gameName", game == null ? "" : game.getString("name"), "liveTagList", tags));
    }

    /** A game as a NavListItemVo, its live count taken from the live rooms. */
    private JSONObject gameItem(JSONObject game) {
        long id = game.getLongValue("id");
        String icon = url(game.getString("icon"));
        return obj("type", 2, "style", 7, "name", game.getString("name"), "targetKey", String.valueOf(id),
                "cover", icon, "meta", obj("gameId", id, "icon", icon, "indexName", game.getString("indexName"),
                        "gameName", game.getString("name"), "liveCount", liveRooms(id).size()));
    }

    /** A user as a search result row (style 3). */
    private JSONObject userItem(JSONObject user, Long viewer) {
        long uid = user.getLongValue("uid");
        JSONObject own = ownRoom(uid);
        return obj("type", 3, "style", 3, "name", user.getString("nickname"), "cover", url(user.getString("avatar")),
                "targetKey", own == null ? String.valueOf(uid) : own.getString("id"),
                "isSubscribed", viewer != null && set(follows, viewer).contains(uid),
                "meta", obj("uid", uid, "roomId", own == null ? 0 : own.getLongValue("id"),
                        "live", own != null && own.getBooleanValue("live"), "gender", user.getString("gender"),
                        "nickname", user.getString("nickname"), "avatar", url(user.getString("avatar")),
                        "subscriberCount", fansCount(uid)));
    }

    private Object onlineIds(Map<String, String> p) {
        JSONArray live = new JSONArray();
        for (String id : String.valueOf(p.get("roomIds")).split(",")) {
            JSONObject room = rooms.get(id.trim());
            if (room != null && room.getBooleanValue("live")) {
                live.add(id.trim());
            }
        }
        return live;
    }

    private Object playUrls(Map<String, String> p) {
        JSONObject room = room(p.get("roomId"));
        if (!room.getBooleanValue("live")) {
            throw new Failure(404, "The live has ended");
        }
        String protocols = p.get("protocols");
        return lines(room.getJSONArray("streams"), protocols == null ? null : ("," + protocols + ","), 60);
    }

    /** Streams as PlayUrlVo lines, one per protocol, keeping only the wanted protocols when given. */
    private JSONArray lines(JSONArray streams, String wanted, long effectiveTime) {
        Map<Integer, JSONObject> lines = new LinkedHashMap<>();
        for (JSONObject stream : objects(streams)) {
            int protocol = stream.getIntValue("protocol");
            if (wanted != null && !wanted.contains("," + protocol + ",")) {
                continue;
            }
            JSONObject line = lines.get(protocol);
            if (line == null) {
                line = obj("type", 1, "protocol", protocol, "isUseP2p", 0, "name", "Line " + (lines.size() + 1),
                        "effectiveTime", effectiveTime, "urlDetails", new JSONArray());
                lines.put(protocol, line);
            }
            JSONArray details = line.getJSONArray("urlDetails");
            details.add(obj("name", stream.getString("name"), "liveSourceId", details.size() + 1,
                    "bitrate", stream.getIntValue("bitrate"), "definitionType", stream.getIntValue("definitionType"),
                    "url", url(stream.getString("url"))));
        }
        return new JSONArray(new ArrayList<Object>(lines.values()));
    }

    private Object roomInfo(Map<String, String> p) {
        JSONObject room = room(p.get("roomId"));
        JSONObject owner = users.get(room.getLongValue("uid"));
        JSONObject game = games.get(room.getString("gameId"));
        Long viewer = viewer(p);
        return obj("room", obj("id", room.getLongValue("id"), "name", room.getString("name"),
                        "announcement", room.getString("announcement"), "live", room.getBooleanValue("live"),
                        "liveType", room.getIntValue("liveType"), "gameId", room.getLongValue("gameId"),
                        "gameName", game == null ? "" : game.getString("name"), "screenshot", url(room.getString("cover")),
                        "onlineCount", room.getLongValue("onlineCount"), "creatorUid", owner.getLongValue("uid"),
                        "lastLiveTimeDesc", room.getString("lastLive")),
                "user", userVo(owner), "systemAnnouncement", seed.getString("systemAnnouncement"),
                "isSubscribed", viewer != null && set(follows, viewer).contains(owner.getLongValue("uid")),
                "bangList", seed.getJSONArray("bangList"));
    }

    private Object roomExpand(Map<String, String> p) {
        JSONObject room = room(p.get("roomId"));
        Long viewer = viewer(p);
        JSONArray emojiPrivileges = new JSONArray();
        for (JSONObject config : objects(seed.getJSONArray("emojiConfig"))) {
            if (config.getIntValue("enabled") == 1) {
                emojiPrivileges.add(config.getIntValue("id"));
            }
        }
        JSONObject answer = obj("barrageColorMapping", new JSONArray(), "emojiConfig", seed.getJSONArray("emojiConfig"),
                "privileges", obj("emojiPrivileges", emojiPrivileges),
                "iconConfig", obj("bangConfig", new JSONObject(), "bottomList",
                        room.getBooleanValue("live") ? seed.getJSONArray("bottomList") : new JSONArray()),
                "ads", obj("giftBarAdNavList", new JSONArray()), "expandNavList", new JSONArray(),
                "guess", guesses(room).isEmpty() ? null : obj("currentGuess", obj("type", 1,
                        "pollUrl", base + "api/guess/poll.htm?roomId=" + room.getString("id"),
                        "url", base + "m/guess/index.htm?roomId=" + room.getString("id"))),
                "isSubscribed", viewer != null && set(follows, viewer).contains(room.getLongValue("uid")));
        addLiveParts(answer, room);
        return answer;
    }

    /**
     * The room's horn, H5 nav and tips, vote and lucky draws (seed "roomExpands"); the horn sounds
     * every bangEvery seconds and a vote or draw runs until endAfter, on this server's clock.
     */
    private void addLiveParts(JSONObject answer, JSONObject room) {
        JSONObject parts = seed.getJSONObject("roomExpands").getJSONObject(room.getString("id"));
        if (parts == null || !room.getBooleanValue("live")) {
            return;
        }
        long now = now();
        if (parts.containsKey("bang")) {
            long every = parts.getLongValue("bangEvery") * 1000;
            answer.getJSONObject("iconConfig").put("bangConfig", parts.getJSONObject("bang"));
            answer.put("autoBang", obj("bangTime", startTime + ((now - startTime) / every + 1) * every,
                    "currentTime", now, "isDone", false));
        }
        if (parts.containsKey("h5Nav")) {
            JSONObject nav = parts.getJSONObject("h5Nav");
            answer.put("displayH5Nav", obj("type", nav.getIntValue("type"), "name", nav.getString("name"),
                    "targetKey", room.getString("id"), "meta", obj("url", url(nav.getString("url")), "autoDisplay", 1)));
        }
        if (parts.containsKey("h5Tips")) {
            JSONObject tips = (JSONObject) parts.getJSONObject("h5Tips").clone();
            tips.put("url", url(tips.getString("url")));
            answer.put("h5Tips", tips);
        }
        JSONObject vote = interaction(parts.getJSONObject("vote"), now);
        if (vote != null) {
            answer.put("vote", obj("currentVote", vote));
        }
        JSONArray draws = new JSONArray();
        for (JSONObject item : objects(parts.getJSONArray("luckyDraws"))) {
            JSONObject draw = interaction(item, now);
            if (draw != null) {
                draws.add(draw);
            }
        }
        if (!draws.isEmpty()) {
            answer.put("luckyDraw", obj("luckDrawList", draws));
        }
    }

    /** A vote or lucky draw while it runs, its end and the time now in ms; null once over. */
    private JSONObject interaction(JSONObject item, long now) {
        if (item == null || now >= startTime + item.getLongValue("endAfter") * 1000) {
            return null;
        }
        return obj("key", item.getString("key"), "id", item.getString("key"), "title", item.getString("title"),
                "icon", url(item.getString("icon")), "url", url(item.getString("url")), "count", item.getIntValue("count"),
                "endTime", startTime + item.getLongValue("endAfter") * 1000, "currentTime", now, "showClose", 1);
    }

    /** The room's PK from its own side; remaining time runs on this server's clock. */
    private Object pkInfo(Map<String, String> p) {
        long roomId = room(p.get("roomId")).getLongValue("id");
        for (JSONObject pk : objects(seed.getJSONArray("pks"))) {
            List<Long> pair = longs(pk.getJSONArray("rooms"));
            int side = pair.indexOf(roomId);
            if (side < 0) {
                continue;
            }
            JSONObject opponent = rooms.get(String.valueOf(pair.get(1 - side)));
            JSONObject owner = users.get(opponent.getLongValue("uid"));
            long end = startTime + pk.getLongValue("remainDuration") * 1000;
            JSONArray counts = pk.getJSONArray("receiveCounts");
            long mine = counts.getLongValue(side);
            long theirs = counts.getLongValue(1 - side);
            // once the time is up: state 2 (result), result 1 win, 2 lose, 0 tie (StatusCodes)
            boolean over = end <= now();
            return obj("PKInfo", obj("pkId", pk.getLongValue("pkId"), "PKState", over ? 2 : pk.getIntValue("PKState"),
                    "result", over ? (mine > theirs ? 1 : mine < theirs ? 2 : 0) : -1, "pkType", pk.getIntValue("pkType"),
                    "opponentRoom", obj("pkRoomId", opponent.getLongValue("id"), "pkUid", owner.getLongValue("uid"),
                            "pkUserNickname", owner.getString("nickname"), "pkUserAvatar", url(owner.getString("avatar")),
                            "pkStyle", pk.getIntValue("pkType")),
                    "receiveCount", mine, "opponentReceiveCount", theirs,
                    "maxPKDuration", pk.getLongValue("maxPKDuration"),
                    "remainDuration", Math.max(0, (end - now()) / 1000), "endTimeStamp", end,
                    "specialMoment", over ? new JSONArray() : moments(pk.getLongValue("pkId")),
                    "rewardList", fans(roomId), "opponentRewardList", fans(opponent.getLongValue("id"))));
        }
        return new JSONObject();
    }

    /**
     * The PK's special moments so far (seed "pkMoments", at seconds from this server's start): a
     * first kill from then on, a strike while its duration runs, with the seconds left.
     */
    private JSONArray moments(long pkId) {
        long now = now();
        JSONArray moments = new JSONArray();
        for (JSONObject moment : objects(seed.getJSONArray("pkMoments"))) {
            long at = startTime + moment.getLongValue("at") * 1000;
            long end = at + moment.getLongValue("duration") * 1000;
            if (moment.getLongValue("pkId") != pkId || at > now || (moment.containsKey("duration") && end <= now)) {
                continue;
            }
            moments.add(obj("type", moment.getIntValue("type"), "roomId", moment.getLongValue("roomId"),
                    "addition", moment.getFloatValue("addition"), "remainDuration", Math.max(0, (end - now) / 1000),
                    "maxDuration", moment.getLongValue("duration"), "endTime", end));
        }
        return moments;
    }

    /** The room's top PK fans, best first (seed "pkFans"), as UserVo. */
    private JSONArray fans(long roomId) {
        JSONArray fans = new JSONArray();
        for (Long uid : longs(seed.getJSONObject("pkFans").getJSONArray(String.valueOf(roomId)))) {
            fans.add(userVo(users.get(uid)));
        }
        return fans;
    }

    private Object navList(Map<String, String> p) {
        long gameId = Long.parseLong(required(p, "targetKey", "No game given"));
        List<JSONObject> items = roomItems(liveRooms(gameId), viewer(p));
        return page(items, p.get("breakpoint"), pageSize(p, "pageSize"), "navItemList");
    }

    private Object liveFilter() {
        JSONArray panels = new JSONArray();
        for (JSONObject filter : objects(seed.getJSONArray("filters"))) {
            JSONArray items = new JSONArray();
            for (long id : longs(filter.getJSONArray("games"))) {
                items.add(gameItem(games.get(String.valueOf(id))));
            }
            panels.add(obj("name", filter.getString("name"), "items", items));
        }
        JSONArray all = new JSONArray();
        for (JSONObject game : games.values()) {
            all.add(gameItem(game));
        }
        return obj("panels", panels, "allGameList", array(obj("name", "", "items", all)));
    }

    /** Games, users and rooms whose name holds the keyword, paged as one list and grouped back into panels. */
    private Object search(Map<String, String> p) {
        String keyword = required(p, "keyword", "Please enter a keyword").toLowerCase(Locale.ROOT);
        Long viewer = viewer(p);
        List<Object[]> found = new ArrayList<>();
        for (JSONObject game : games.values()) {
            if (game.getString("name").toLowerCase(Locale.ROOT).contains(keyword)) {
                found.add(new Object[]{"Games", gameItem(game)});
            }
        }
        for (JSONObject user : users.values()) {
            if (user.getString("nickname").toLowerCase(Locale.ROOT).contains(keyword)
                    || user.getString("uid").equals(keyword)) {
                found.add(new Object[]{"Users", userItem(user, viewer)});
            }
        }
        for (JSONObject room : rooms.values()) {
            String owner = users.get(room.getLongValue("uid")).getString("nickname");
            if ((room.getString("name") + " " + owner).toLowerCase(Locale.ROOT).contains(keyword)
                    || room.getString("id").equals(keyword)) {
                found.add(new Object[]{"Live", roomItem(room, viewer)});
            }
        }
        JSONObject page = page(found, p.get("breakpoint"), pageSize(p, "pagesize"), "items");
        JSONArray panels = new JSONArray();
        JSONObject panel = null;
        for (Object o : page.getJSONArray("items")) {
            Object[] row = (Object[]) o;
            if (panel == null || !panel.getString("name").equals(row[0])) {
                panel = obj("name", row[0], "navItemList", new JSONArray());
                panels.add(panel);
            }
            panel.getJSONArray("navItemList").add(row[1]);
        }
        return obj("breakpoint", page.getString("breakpoint"), "panels", panels);
    }

    /** Hot words, games, nicknames and room names that start with the keyword (hot words for none). */
    private Object suggestions(Map<String, String> p) {
        String keyword = p.get("keyword") == null ? "" : p.get("keyword").trim().toLowerCase(Locale.ROOT);
        List<String> names = new ArrayList<>();
        for (Object word : seed.getJSONArray("hotWords")) {
            names.add(String.valueOf(word));
        }
        if (!keyword.isEmpty()) {
            for (JSONObject game : games.values()) {
                names.add(game.getString("name"));
            }
            for (JSONObject user : users.values()) {
                names.add(user.getString("nickname"));
            }
            for (JSONObject room : rooms.values()) {
                names.add(room.getString("name"));
            }
        }
        Set<String> found = new LinkedHashSet<>();
        for (String name : names) {
            if (name.toLowerCase(Locale.ROOT).startsWith(keyword) && found.size() < 10) {
                found.add(name);
            }
        }
        return new JSONArray(new ArrayList<Object>(found));
    }

    // ---- bets (read only: the app has no request that places one)

    private List<JSONObject> guesses(JSONObject room) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject guess : objects(seed.getJSONArray("guesses"))) {
            if (guess.getString("roomId").equals(room.getString("id")) && room.getBooleanValue("live")) {
                list.add(guess);
            }
        }
        return list;
    }

    private long coins(Long viewer) {
        return viewer == null ? 0 : users.get(viewer).getLongValue("coins");
    }

    /** A room's bets; each is open until its seal time, sealed after. */
    private Object betPoll(Map<String, String> p) {
        long uid = loginUid(p);
        record("guessPoll", p);
        long now = System.currentTimeMillis();
        JSONArray details = new JSONArray();
        for (JSONObject guess : guesses(room(p.get("roomId")))) {
            long seal = startTime + guess.getLongValue("sealAfter") * 1000;
            // the viewer's stakes per option, placed elsewhere (the app places none)
            JSONArray stakes = guess.containsKey("stakes") ? guess.getJSONObject("stakes").getJSONArray(String.valueOf(uid)) : null;
            long staked = 0;
            JSONArray options = new JSONArray();
            for (JSONObject option : objects(guess.getJSONArray("options"))) {
                long stake = stakes == null ? 0 : stakes.getLongValue(options.size());
                staked += stake;
                options.add(obj("state", -1, "optionContent", option.getString("content"),
                        "odds", option.getDoubleValue("odds"), "totalCoin", option.getLongValue("totalCoin"),
                        "meta", obj("currentUserBetCoin", stake, "currentUserWinCoin", 0)));
            }
            details.add(obj("roomGuessInfo", obj("state", now < seal ? 1 : 2, "subject", guess.getString("subject"),
                    "result", 0, "sealTime", seal, "currentTime", now,
                    "meta", obj("currentUserBetCoin", staked, "currentUserWinCoin", 0)), "options", options));
        }
        return obj("guessDetailList", details, "updatedTime", now, "userCoin", coins(uid), "isEnd", details.isEmpty());
    }

    /** Live rooms with a bet, filtered by game (filterType = game id; -1 for all). */
    private Object betRecommend(Map<String, String> p) {
        record("guessRecommend", p);
        long gameId = isBlank(p.get("filterType")) ? 0 : Long.parseLong(p.get("filterType"));
        List<JSONObject> items = new ArrayList<>();
        JSONArray filters = array(obj("type", -1, "name", "All"));
        Set<Long> filterGames = new LinkedHashSet<>();
        for (JSONObject room : liveRooms(0)) {
            List<JSONObject> guesses = guesses(room);
            if (guesses.isEmpty()) {
                continue;
            }
            JSONObject owner = users.get(room.getLongValue("uid"));
            JSONObject game = games.get(room.getString("gameId"));
            if (filterGames.add(room.getLongValue("gameId"))) {
                filters.add(obj("type", room.getLongValue("gameId"), "name", game.getString("name")));
            }
            if (gameId > 0 && room.getLongValue("gameId") != gameId) {
                continue;
            }
            long joined = 0;
            for (JSONObject guess : guesses) {
                joined += guess.getLongValue("joinUserCount");
            }
            items.add(obj("roomId", room.getString("id"), "liveType", room.getIntValue("liveType"),
                    "anchorAvatar", url(owner.getString("avatar")), "guessStateIcon", "",
                    "anchorGender", owner.getString("gender"), "anchorNickname", owner.getString("nickname"),
                    "joinUserCount", joined, "gameName", game.getString("name")));
        }
        return obj("guessList", page(items, p.get("breakpoint"), 20, "items"), "filterList", filters,
                "userCoin", coins(viewer(p)));
    }

    private Object adverts() {
        JSONArray list = new JSONArray();
        for (JSONObject ad : objects(seed.getJSONArray("adverts"))) {
            list.add(obj("name", ad.getString("name"), "desc", ad.getString("desc"), "type", 1,
                    "cover", url(ad.getString("cover")), "cornerImage", "", "style", 0,
                    "meta", obj("advertLink", url(ad.getString("link")), "advertPositionCode", ad.getString("position"),
                            "advertType", 1, "advertWidth", ad.getIntValue("width"), "advertHeight", ad.getIntValue("height"),
                            "showClose", true, "autoCloseTime", 5)));
        }
        return obj("advertList", list);
    }

    /** System messages, newest first. */
    private Object systemMessages(Map<String, String> p) {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject message : objects(seed.getJSONArray("messages"))) {
            items.add(0, obj("title", message.getString("title"), "content", message.getString("content"),
                    "createdTime", message.getLongValue("createdTime"), "url", url(message.getString("url"))));
        }
        return page(items, p.get("breakpoint"), 20, "items");
    }

    // ---- chat and bans

    private Object chatGet(Map<String, String> p) {
        room(p.get("roomId"));
        queueLiveEvents(p.get("roomId"));
        List<JSONObject> messages = list(chat, p.get("roomId"));
        String breakpoint = p.get("breakpoint");
        JSONArray items = new JSONArray();
        if (isBlank(breakpoint)) {
            // a first poll gets the last 20
            items.addAll(messages.subList(Math.max(0, messages.size() - 20), messages.size()));
        } else {
            long after = Long.parseLong(breakpoint);
            for (JSONObject message : messages) {
                if (message.getLongValue("id") > after) {
                    items.add(message);
                }
            }
        }
        String next = messages.isEmpty() ? (breakpoint == null ? "0" : breakpoint)
                : messages.get(messages.size() - 1).getString("id");
        // background and H5 events after the breakpoint; a first poll starts from now
        JSONObject lists = obj("bgItems", new JSONArray(), "h5Items", new JSONArray());
        for (JSONObject event : list(liveEvents, p.get("roomId"))) {
            if (!isBlank(breakpoint) && event.getLongValue("id") > Long.parseLong(breakpoint)) {
                lists.getJSONArray(event.getString("list")).add(event.get("item"));
            }
            next = String.valueOf(Math.max(Long.parseLong(next), event.getLongValue("id")));
        }
        return obj("breakpoint", next, "items", items, "bgItems", lists.get("bgItems"), "h5Items", lists.get("h5Items"),
                "interval", 1000, "currentTime", System.currentTimeMillis());
    }

    /**
     * Queues the seed's live events of the room that are due by now, in time order: chat items go
     * to the room's chat, background and H5 items to its events, each under the next message id.
     * A room's show starts at its first poll; an event is due "at" seconds into it, and again
     * each "every" seconds when given.
     */
    private void queueLiveEvents(String roomId) {
        long now = System.currentTimeMillis();
        if (!showStarts.containsKey(roomId)) {
            showStarts.put(roomId, now);
            showQueued.put(roomId, now - 1);
        }
        long start = showStarts.get(roomId);
        long queued = showQueued.get(roomId);
        List<Object[]> due = new ArrayList<>();
        for (JSONObject event : objects(seed.getJSONArray("liveEvents"))) {
            if (!roomId.equals(event.getString("roomId"))) {
                continue;
            }
            long every = event.getLongValue("every") * 1000;
            long time = start + event.getLongValue("at") * 1000;
            if (every > 0 && time <= queued) {
                time += ((queued - time) / every + 1) * every;
            }
            for (; time <= now && time > queued; time += every) {
                due.add(new Object[] {time, event});
                if (every <= 0) {
                    break;
                }
            }
        }
        due.sort((a, b) -> Long.compare((Long) a[0], (Long) b[0]));
        for (Object[] entry : due) {
            JSONObject event = (JSONObject) entry[1];
            String kind = event.containsKey("items") ? "items" : event.containsKey("bgItems") ? "bgItems" : "h5Items";
            JSONObject item = new JSONObject(new LinkedHashMap<String, Object>(event.getJSONObject(kind)));
            if (kind.equals("items")) {
                item.put("id", nextMessageId++);
                item.put("roomId", Long.parseLong(roomId));
                item.put("user", userVo(users.get(item.getLongValue("uid"))));
                item.put("createdTime", entry[0]);
                list(chat, roomId).add(item);
            } else {
                for (String key : new String[] {"url", "mvpAvatar"}) {
                    if (item.containsKey(key)) {
                        item.put(key, url(item.getString(key)));
                    }
                }
                list(liveEvents, roomId).add(obj("id", nextMessageId++, "list", kind, "item", item));
            }
        }
        showQueued.put(roomId, now);
    }

    private boolean banned(JSONObject room, long uid) {
        Long until = bans.get(room.getString("id") + "-" + uid);
        return (until != null && until > System.currentTimeMillis())
                || set(blacklists, room.getLongValue("uid")).contains(uid);
    }

    private Object chatSend(Map<String, String> p) {
        long uid = loginUid(p);
        JSONObject room = room(p.get("roomId"));
        if (!room.getBooleanValue("live")) {
            throw new Failure(404, "The live has ended");
        }
        if (banned(room, uid)) {
            throw new Failure(403, "You are banned from chatting in this room");
        }
        return say(room.getString("id"), uid, required(p, "content", "The message is empty"));
    }

    private Object ban(Map<String, String> p) {
        long uid = loginUid(p);
        JSONObject room = room(p.get("roomId"));
        long target = Long.parseLong(p.get("uid"));
        knownUser(target);
        if (managerLevel(room, uid) == 0) {
            throw new Failure(403, "Only room managers can ban");
        }
        if (managerLevel(room, target) > 0) {
            throw new Failure(1, "A manager cannot be banned");
        }
        boolean forever = "2".equals(p.get("type"));
        bans.put(room.getString("id") + "-" + target, forever ? Long.MAX_VALUE : System.currentTimeMillis() + DAY);
        if (forever) {
            set(blacklists, room.getLongValue("uid")).add(target);
        }
        return record("ban", p);
    }

    // ---- follows and push

    private Object subscribe(Map<String, String> p, boolean follow) {
        long uid = loginUid(p);
        long target = p.containsKey("uid") ? Long.parseLong(p.get("uid")) : 0;
        if (target <= 0) {
            target = room(p.get("roomId")).getLongValue("uid");
        }
        knownUser(target);
        if (target == uid) {
            throw new Failure(1, "You cannot follow yourself");
        }
        if (follow && set(blacklists, target).contains(uid)) {
            throw new Failure(403, "You are on this anchor's blacklist");
        }
        if (follow) {
            set(follows, uid).add(target);
        } else {
            set(follows, uid).remove(target);
        }
        return true;
    }

    private Object subscribedLive(Map<String, String> p) {
        long uid = loginUid(p);
        Set<Long> idols = set(follows, uid);
        List<JSONObject> followed = new ArrayList<>();
        List<JSONObject> others = new ArrayList<>();
        for (JSONObject room : liveRooms(0)) {
            long owner = room.getLongValue("uid");
            if (idols.contains(owner)) {
                followed.add(roomItem(room, uid));
            } else if (owner != uid) {
                others.add(roomItem(room, uid));
            }
        }
        return obj("subscriberLiveList", page(followed, p.get("breakpoint"), pageSize(p, "pageSize"), "items"),
                "subscriberCount", idols.size(), "onlineSubscriberCount", followed.size(),
                "recommendLiveList", others);
    }

    private Object pushList(Map<String, String> p) {
        long uid = loginUid(p);
        List<JSONObject> items = new ArrayList<>();
        for (long idol : set(follows, uid)) {
            JSONObject user = users.get(idol);
            items.add(obj("id", idol, "logo", url(user.getString("avatar")),
                    "pushFlag", !set(pushOff, uid).contains(idol), "creator", userVo(user)));
        }
        return page(items, p.get("breakpoint"), 20, "items");
    }

    private Object savePushFlags(Map<String, String> p) {
        long uid = loginUid(p);
        JSONObject configs = JSON.parseObject(required(p, "configs", "No settings given"));
        for (String id : configs.keySet()) {
            toggle(set(pushOff, uid), Long.parseLong(id), !configs.getBooleanValue(id));
        }
        return true;
    }

    private static boolean toggle(Set<Long> set, long id, boolean in) {
        if (in) {
            set.add(id);
        } else {
            set.remove(id);
        }
        return true;
    }

    // ---- timelines

    private JSONObject timeline(String id) {
        JSONObject timeline = timelines.get(Long.parseLong(String.valueOf(id)));
        if (timeline == null) {
            throw new Failure(404, "This post was deleted");
        }
        return timeline;
    }

    private JSONObject commentVo(JSONObject comment) {
        JSONObject vo = obj("id", comment.getLongValue("id"), "content", comment.getString("content"),
                "createdTime", comment.getLongValue("createdTime"), "creator", userVo(users.get(comment.getLongValue("uid"))));
        if (comment.containsKey("replyUid")) {
            vo.put("replyId", comment.getLongValue("replyId"));
            vo.put("replyUser", userVo(users.get(comment.getLongValue("replyUid"))));
        }
        return vo;
    }

    private JSONObject timelineVo(JSONObject timeline, Long viewer, List<JSONObject> replies) {
        long id = timeline.getLongValue("id");
        return obj("main", obj("id", id, "type", timeline.getIntValue("type"), "content", timeline.getString("content"),
                        "createdTime", timeline.getLongValue("createdTime"),
                        "creator", userVo(users.get(timeline.getLongValue("uid"))),
                        "upCount", set(ups, id).size(), "replyCount", list(comments, id).size(),
                        "meta", obj("attachments", attachments(timeline))),
                "hasUp", viewer != null && set(ups, id).contains(viewer), "replyList", replies);
    }

    private JSONArray attachments(JSONObject timeline) {
        JSONArray list = new JSONArray();
        for (JSONObject attachment : objects(timeline.getJSONArray("attachments"))) {
            JSONObject copy = attachment.clone();
            copy.put("url", url(attachment.getString("url")));
            copy.put("thumbnail", url(attachment.getString("thumbnail")));
            list.add(copy);
        }
        return list;
    }

    private Object timelineFlow(Map<String, String> p) {
        long uid = Long.parseLong(p.get("uid"));
        knownUser(uid);
        Long viewer = viewer(p);
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject timeline : timelines.values()) {
            if (timeline.getLongValue("uid") == uid) {
                items.add(0, timelineVo(timeline, viewer, new ArrayList<JSONObject>()));
            }
        }
        return page(items, p.get("breakpoint"), pageSize(p, "pageSize"), "items");
    }

    private Object like(Map<String, String> p) {
        long uid = loginUid(p);
        long id = timeline(p.get("timelineId")).getLongValue("id");
        set(ups, id).add(uid);
        JSONArray upUsers = new JSONArray();
        for (long liker : set(ups, id)) {
            JSONObject vo = userVo(users.get(liker));
            vo.put("professional", 0);
            vo.put("rank", obj("nobleState", 0, "point", 0, "noblePoint", 0));
            upUsers.add(vo);
        }
        return obj("upCount", set(ups, id).size(), "upUserList", upUsers);
    }

    private Object commentFlow(Map<String, String> p) {
        JSONObject timeline = timeline(p.get("timelineId"));
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject comment : list(comments, timeline.getLongValue("id"))) {
            all.add(commentVo(comment));
        }
        JSONObject page = page(all, p.get("breakpoint"), 20, "items");
        List<JSONObject> replies = objects(page.getJSONArray("items"));
        page.put("items", array(timelineVo(timeline, viewer(p), replies)));
        page.put("commentPermissionType", 0);
        return page;
    }

    private Object addComment(Map<String, String> p) {
        long uid = loginUid(p);
        JSONObject timeline = timeline(p.get("timelineId"));
        String content = required(p, "comment", "The comment is empty").trim();
        List<JSONObject> list = list(comments, timeline.getLongValue("id"));
        JSONObject comment = obj("id", nextCommentId++, "uid", uid, "content", content,
                "createdTime", System.currentTimeMillis());
        if (!isBlank(p.get("replyId"))) {
            JSONObject replied = find(list, Long.parseLong(p.get("replyId")));
            if (replied == null) {
                throw new Failure(404, "That comment was deleted");
            }
            comment.put("replyId", replied.getLongValue("id"));
            comment.put("replyUid", replied.getLongValue("uid"));
        }
        list.add(0, comment);
        return commentVo(comment);
    }

    /** A comment goes when its author or the post's owner asks. */
    private Object deleteComment(Map<String, String> p) {
        long uid = loginUid(p);
        long id = Long.parseLong(p.get("commentId"));
        for (JSONObject timeline : timelines.values()) {
            List<JSONObject> list = list(comments, timeline.getLongValue("id"));
            JSONObject comment = find(list, id);
            if (comment != null) {
                if (comment.getLongValue("uid") != uid && timeline.getLongValue("uid") != uid) {
                    throw new Failure(403, "You can only delete your own comments");
                }
                list.remove(comment);
                return true;
            }
        }
        throw new Failure(404, "That comment was deleted");
    }

    private static JSONObject find(List<JSONObject> list, long id) {
        for (JSONObject item : list) {
            if (item.getLongValue("id") == id) {
                return item;
            }
        }
        return null;
    }

    private Object videoPlayInfo(Map<String, String> p) {
        long videoId = Long.parseLong(p.get("videoId"));
        for (JSONObject timeline : timelines.values()) {
            for (JSONObject attachment : objects(timeline.getJSONArray("attachments"))) {
                JSONObject meta = attachment.getJSONObject("meta");
                if (meta != null && meta.getLongValue("videoId") == videoId) {
                    JSONArray streams = array(obj("protocol", 2, "name", "HD", "definitionType", 1, "bitrate", 1500,
                            "url", attachment.getString("url")));
                    return lines(streams, null, 3600);
                }
            }
        }
        throw new Failure(404, "Video not found");
    }

    // ---- pay

    private JSONObject newOrder(long uid, String kind, String amount, Map<String, String> p) {
        String tradeNo = "T" + nextTradeNo++;
        JSONObject order = obj("tradeNo", tradeNo, "uid", uid, "kind", kind, "amount", amount, "roomId", p.get("roomId"),
                "fromView", p.get("_fromView"), "fromPos", p.get("_fromPos"), "state", "created");
        orders.put(tradeNo, order);
        return order;
    }

    private JSONObject order(String tradeNo, Map<String, String> p) {
        JSONObject order = orders.get(String.valueOf(tradeNo));
        if (order == null || order.getLongValue("uid") != loginUid(p)) {
            throw new Failure(1, "Order not found");
        }
        return order;
    }

    private static String money(double value) {
        if (value <= 0) {
            throw new Failure(1, "The amount must be above zero");
        }
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /** A recharge of amount coins for price (money). */
    private Object rechargeOrder(Map<String, String> p) {
        JSONObject order = newOrder(loginUid(p), "recharge", money(Double.parseDouble(required(p, "price", "No price given"))), p);
        order.put("coins", Integer.parseInt(required(p, "amount", "No amount given")));
        return obj("tradeNo", order.getString("tradeNo"), "amount", order.getString("amount"));
    }

    private JSONObject noble(Map<String, String> p) {
        for (JSONObject noble : objects(seed.getJSONArray("nobles"))) {
            if (noble.getString("level").equals(p.get("level"))) {
                return noble;
            }
        }
        throw new Failure(1, "No such noble level");
    }

    /** count months of a noble level, at the seed's monthly price. */
    private Object nobleOrder(Map<String, String> p) {
        int count = Integer.parseInt(required(p, "count", "No duration given"));
        JSONObject order = newOrder(loginUid(p), "noble", money(noble(p).getDoubleValue("price") * count), p);
        order.put("level", p.get("level"));
        order.put("count", count);
        return obj("tradeNo", order.getString("tradeNo"), "amount", order.getString("amount"));
    }

    /** Points are this server's own: count months of the level for the seed's monthly points. */
    private Object payNobleByPoints(Map<String, String> p) {
        JSONObject user = knownUser(loginUid(p));
        long cost = noble(p).getLongValue("points") * Integer.parseInt(required(p, "count", "No duration given"));
        if (cost <= 0 || user.getLongValue("points") < cost) {
            throw new Failure(101900, "Not enough points");
        }
        user.put("points", user.getLongValue("points") - cost);
        user.put("nobleLevel", p.get("level"));
        return true;
    }

    /**
     * A channel's order for the trade (a new recharge trade when none is named): what the channel's
     * app needs to pay it, for phone cards the bill. Nothing here checks the signs.
     */
    private Object channelOrder(Map<String, String> p) {
        long uid = loginUid(p);
        JSONObject order = isBlank(p.get("tradeNo")) ? newOrder(uid, "recharge", p.get("amount"), p) : order(p.get("tradeNo"), p);
        if ("canceled".equals(order.getString("state"))) {
            throw new Failure(1, "The order was cancelled");
        }
        String tradeNo = order.getString("tradeNo");
        String nonce = UUID.randomUUID().toString().replace("-", "");
        long now = System.currentTimeMillis() / 1000;
        Object answer;
        switch (required(p, "payType", "No pay type given")) {
            case "1":
                // This is a bare out_trade_no pair. An Alipay order string also carries the app
                // id, the order content and a sign over them, and this string has none of those.
                answer = obj("alipayPackage", "out_trade_no=" + tradeNo);
                break;
            case "3":
                // tenpaySign is only the nonce in upper case. It is not a sign computed over the
                // prepay id, nonce and timestamp, which is what WeChat Pay checks.
                answer = obj("tenpayPrepayid", tradeNo, "tenpayPackage", "WXPay", "tenpaySign", nonce.toUpperCase(Locale.ROOT),
                        "noncestr", nonce, "timestamp", String.valueOf(now));
                break;
            case "4":
                answer = tradeNo;
                break;
            case "11":
                // qpaySig is the nonce in upper case, not an HMAC-SHA1 over the order fields, even
                // though qpaySigType names that method.
                answer = obj("qpayTokenId", tradeNo, "qpayNonce", nonce, "qpayTimeStamp", now, "qpayBargainorId", "stand-in",
                        "qpaySig", nonce.toUpperCase(Locale.ROOT), "qpaySigType", "HMAC-SHA1");
                break;
            default:
                throw new Failure(1, "Unknown pay type");
        }
        order.put("payType", Integer.parseInt(p.get("payType")));
        order.put("state", "paying");
        return answer;
    }

    /** A cancelled order can't be paid any more. */
    private Object cancelOrder(Map<String, String> p) {
        order(p.get("tradeNo"), p).put("state", "canceled");
        return true;
    }

    // ---- reports, feedback, update check

    private Object report(Map<String, String> p) {
        loginUid(p);
        if (p.containsKey("reportedUid")) {
            knownUser(Long.parseLong(p.get("reportedUid")));
        } else if (p.containsKey("reportedTimelineId")) {
            timeline(p.get("reportedTimelineId"));
        } else {
            room(required(p, "reportedRoomId", "Nothing to report"));
        }
        return record("report", p);
    }

    private Object record(String kind, Map<String, String> p) {
        JSONObject entry = new JSONObject(new LinkedHashMap<String, Object>(p));
        entry.put("viewerUid", viewer(p));
        entry.put("receivedTime", System.currentTimeMillis());
        list(received, kind).add(entry);
        return true;
    }

    private Object checkUpdate(Map<String, String> p) {
        if (!"common.getUpdateVersionInfo".equals(p.get("method"))) {
            return new Raw("text/xml", "<response rc=\"1\"><message>Unknown method</message></response>");
        }
        JSONObject update = seed.getJSONObject("update");
        long current = Long.parseLong(required(p, "app_version", "No app version"));
        boolean newer = update.getLongValue("versionCode") > current;
        return new Raw("text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<response rc=\"0\">"
                + "<uri>" + (newer ? url(update.getString("apk")) : "") + "</uri>"
                + "<apk_version>" + update.getString("versionName") + "</apk_version>"
                + "<apk_versionCode>" + update.getString("versionCode") + "</apk_versionCode>"
                + "<apk_updateDesc>" + update.getString("changeLog") + "</apk_updateDesc>"
                + "<notify notifyid=\"" + update.getString("versionCode") + "\" level=\"" + update.getString("level") + "\"/>"
                + "<message>" + update.getString("size") + "</message></response>");
    }

    // ---- small helpers

    /** A page of the list from the breakpoint (an index), with the next breakpoint and the total count. */
    private static JSONObject page(List<?> all, String breakpoint, int size, String key) {
        int from = isBlank(breakpoint) ? 0 : Math.max(0, Math.min(Integer.parseInt(breakpoint), all.size()));
        int to = Math.min(from + size, all.size());
        return obj("breakpoint", String.valueOf(to), "count", all.size(), key, new JSONArray(new ArrayList<Object>(all.subList(from, to))));
    }

    private static int pageSize(Map<String, String> p, String key) {
        return isBlank(p.get(key)) ? 20 : Math.max(1, Integer.parseInt(p.get(key)));
    }

    /** A seed path made absolute on this server; empty and absolute ones stay as they are. */
    private String url(String path) {
        if (isBlank(path) || path.contains("://")) {
            return path == null ? "" : path;
        }
        return base + path;
    }

    private static String areaCode(Map<String, String> p) {
        return isBlank(p.get("areaCode")) ? "86" : p.get("areaCode");
    }

    private static String required(Map<String, String> p, String key, String message) {
        String value = p.get(key);
        if (isBlank(value)) {
            throw new Failure(1, message);
        }
        return value;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static JSONObject obj(Object... keysAndValues) {
        JSONObject json = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return json;
    }

    private static JSONArray array(Object... items) {
        JSONArray array = new JSONArray();
        for (Object item : items) {
            array.add(item);
        }
        return array;
    }

    private static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                list.add(array.getJSONObject(i));
            }
        }
        return list;
    }

    private static List<Long> longs(JSONArray array) {
        List<Long> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                list.add(array.getLongValue(i));
            }
        }
        return list;
    }

    private static <K> Set<Long> set(Map<K, Set<Long>> map, K key) {
        Set<Long> set = map.get(key);
        if (set == null) {
            set = new LinkedHashSet<>();
            map.put(key, set);
        }
        return set;
    }

    private static <K> List<JSONObject> list(Map<K, List<JSONObject>> map, K key) {
        List<JSONObject> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        return list;
    }

    /** The fields of a multipart/form-data body by name, each as ISO-8859-1 text (so bytes survive). */
    private static Map<String, String> multipart(String type, byte[] body) {
        Map<String, String> parts = new HashMap<>();
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = "--" + type.substring(at + 9).split(";")[0].replace("\"", "").trim();
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher matcher = name.matcher(split < 0 ? "" : part.substring(0, split));
            if (matcher.find()) {
                String content = part.substring(split + 4);
                parts.put(matcher.group(1), content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content);
            }
        }
        return parts;
    }

    private static void parse(String query, Map<String, String> into) {
        if (isBlank(query)) {
            return;
        }
        try {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                if (!key.isEmpty()) {
                    into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // a malformed pair ends the parse; what came before stays
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
