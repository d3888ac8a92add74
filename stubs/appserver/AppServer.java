// Stand-in for the app's server (Constant.ROOT_URL): a small HTTP server on 127.0.0.1 that answers
// every api the app posts, keeps what it is sent in memory and lets tests read what each api received.
// Replies are {"code":0,"data":...}; failures carry a non-zero code and a "msg". Sessions go by cookie.
package appserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppServer {
    public static final String COOKIE = "JSESSIONID";
    public static final int PAGE_SIZE = 10;
    public static final String[] TYPE_NAMES = {"", "北方话", "吴语", "湘语", "赣语", "客家话", "闽语", "粤语",
            "晋语", "徽语", "平话", "其他"};

    static class User {
        int id;
        String username;
        transient String password;
        String name;
        String age;
        String address;
        String icon;
        String nationality;
        String sex;
    }

    static class Res {
        int id, typeId, ownerId, upBase;
        String title, content, creator, createTime, videoId, audioPath, audioName, cover = "", addr;
        String status = "1";
        int audioSize, speakerId;
        double lat, lon;
        final Set<Integer> ups = new HashSet<>();
    }

    private static HttpServer server;
    private static ExecutorService executor;
    private static final Gson gson = new Gson();
    private static final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    private static final Map<String, Integer> sessions = new HashMap<>();
    private static final Map<Integer, User> users = new LinkedHashMap<>();
    private static final Map<Integer, Res> resources = new LinkedHashMap<>();
    private static final List<Map<String, Object>> speakers = new ArrayList<>();
    private static final List<Map<String, Object>> comments = new ArrayList<>();
    private static final List<Map<String, Object>> favourites = new ArrayList<>();
    private static final List<Map<String, Object>> lrcs = new ArrayList<>();
    private static final List<Map<String, Object>> reports = new ArrayList<>();
    private static int nextId;

    /** Starts a fresh server with the seed data on a free loopback port; returns its address. */
    public static synchronized String start() throws IOException {
        stop();
        seed();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", AppServer::handle);
        server.setExecutor(executor = Executors.newCachedThreadPool());
        server.start();
        return address();
    }

    public static synchronized String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdown();
            server = null;
        }
    }

    /** The parameters of every request to the api (e.g. "userapi/login"), oldest first. */
    public static synchronized List<Map<String, String>> received(String api) {
        List<Map<String, String>> list = received.get(api);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    /** A file the server was sent or holds, by its path (e.g. "resfile/audio/13.wav"), or null. */
    public static synchronized byte[] file(String path) {
        return files.get(path.startsWith("/") ? path.substring(1) : path);
    }

    private static void seed() {
        received.clear();
        files.clear();
        sessions.clear();
        users.clear();
        resources.clear();
        speakers.clear();
        comments.clear();
        favourites.clear();
        lrcs.clear();
        reports.clear();
        nextId = 100;
        User demo = new User();
        demo.id = 1;
        demo.username = "demo@example.com";
        demo.password = "123456";
        demo.name = "小明";
        demo.age = "20";
        demo.address = "北京";
        demo.nationality = "北方话";
        demo.sex = "0";
        users.put(1, demo);
        speakers.add(map("id", 1, "name", "小明", "userId", 1));
        String[] titles = {"北京话：吃了吗您", "上海话问路", "长沙话童谣", "南昌话讲古", "客家山歌", "闽南话问候",
                "粤语早茶对话", "太原话数数", "绩溪话家常", "南宁平话故事", "畲话小调", "天津话相声片段"};
        for (int i = 1; i <= titles.length; i++) {
            Res res = new Res();
            res.id = i;
            res.typeId = i <= 11 ? i : 1;
            res.ownerId = 1;
            res.creator = "小明";
            res.title = titles[i - 1];
            res.content = "用" + TYPE_NAMES[res.typeId] + "说的一段话：" + res.title;
            res.createTime = String.format(Locale.US, "2016-03-%02d 10:%02d:00", i, i);
            res.upBase = (i * 7) % 13;
            res.lat = 39.90 + i * 0.001;
            res.lon = 116.40 + i * 0.001;
            res.addr = "北京市东城区";
            if (i == 1 || i == 4 || i == 6 || i == 7) {
                res.videoId = String.format(Locale.US, "VIDEO%04d", i);
            } else {
                res.audioPath = "resfile/audio/" + i + ".mp3";
                res.audioName = i + ".mp3";
            }
            resources.put(i, res);
        }
        comments.add(map("id", 1, "resId", 1, "createUser", 1, "commentInfo", "说得真地道", "pId", 0,
                "createTime", "2016-03-02 09:00:00", "userName", "小明"));
        comments.add(map("id", 2, "resId", 1, "createUser", 1, "commentInfo", "想起了老家", "pId", 1,
                "createTime", "2016-03-03 09:00:00", "userName", "小明"));
        comments.add(map("id", 3, "resId", 2, "createUser", 1, "commentInfo", "阿拉听得懂", "pId", 0,
                "createTime", "2016-03-04 09:00:00", "userName", "小明"));
        String[][] lines = {{"1", "0", "吃了吗您"}, {"1", "2000", "吃了，您呢"}, {"1", "4000", "刚吃完"},
                {"2", "0", "请问去外滩哪能走"}, {"2", "3000", "一直往前走"}};
        for (int i = 0; i < lines.length; i++) {
            lrcs.add(map("id", i + 1, "resId", Integer.parseInt(lines[i][0]), "startTime", Long.parseLong(lines[i][1]),
                    "resAnno", Collections.singletonList(map("id", i + 1, "lrcId", i + 1, "type", 2, "content", lines[i][2]))));
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        int status = 200;
        String type = "application/json; charset=utf-8";
        String setCookie = null;
        try {
            String api = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = readAll(exchange.getRequestBody());
            synchronized (AppServer.class) {
                if ("GET".equals(exchange.getRequestMethod()) && files.containsKey(api)) {
                    reply = files.get(api);
                    type = "application/octet-stream";
                } else {
                    Map<String, String> params = new LinkedHashMap<>();
                    Map<String, byte[]> parts = new LinkedHashMap<>();
                    parseQuery(exchange.getRequestURI().getRawQuery(), params);
                    String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                    if (contentType != null && contentType.startsWith("multipart/form-data")) {
                        parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), params, parts);
                    } else {
                        parseQuery(new String(body, StandardCharsets.UTF_8), params);
                    }
                    List<Map<String, String>> list = received.get(api);
                    if (list == null) {
                        received.put(api, list = new ArrayList<>());
                    }
                    list.add(params);
                    String session = session(exchange.getRequestHeaders().getFirst("Cookie"));
                    Integer userId = session == null ? null : sessions.get(session);
                    Object result;
                    if (api.equals("userapi/login")) {
                        result = login(params);
                        if (result instanceof User) {
                            session = UUID.randomUUID().toString();
                            sessions.put(session, ((User) result).id);
                            setCookie = COOKIE + "=" + session + "; Path=/";
                        }
                    } else if (api.equals("userapi/logout")) {
                        if (session != null) {
                            sessions.remove(session);
                        }
                        result = "";
                    } else {
                        result = answer(api, params, parts, userId == null ? null : users.get(userId));
                    }
                    if (result instanceof Failure) {
                        reply = json(map("code", ((Failure) result).code, "msg", ((Failure) result).msg));
                    } else {
                        reply = json(map("code", 0, "data", result));
                    }
                    if (result instanceof Failure && ((Failure) result).code == 404) {
                        status = 404;
                    }
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            reply = json(map("code", 500, "msg", String.valueOf(e)));
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        if (setCookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", setCookie);
        }
        exchange.sendResponseHeaders(status, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    static class Failure {
        final int code;
        final String msg;

        Failure(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    private static Object login(Map<String, String> p) {
        for (User user : users.values()) {
            if (user.username.equals(p.get("username")) && user.password.equals(p.get("password"))) {
                return user;
            }
        }
        return new Failure(1, "用户名或密码错误");
    }

    private static Object answer(String api, Map<String, String> p, Map<String, byte[]> parts, User user) {
        if (api.equals("userapi/register")) {
            String username = p.get("username");
            if (isEmpty(username) || isEmpty(p.get("password"))) {
                return new Failure(1, "用户名和密码不能为空");
            }
            for (User u : users.values()) {
                if (u.username.equals(username)) {
                    return new Failure(2, "用户名已存在");
                }
            }
            User u = new User();
            u.id = ++nextId;
            u.username = username;
            u.password = p.get("password");
            users.put(u.id, u);
            return u.id;
        }
        if (api.equals("resinfoapi/list")) {
            return list(p, user);
        }
        if (api.equals("resinfoapi/loadbyid")) {
            Res res = resources.get(toInt(p.get("resId")));
            return res == null ? new Failure(1, "资源不存在") : resJson(res, user);
        }
        if (api.equals("rescommentapi/list")) {
            int resId = toInt(first(p, "rescomment.resId", "resId"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = comments.size() - 1; i >= 0; i--) {
                if (comments.get(i).get("resId").equals(resId)) {
                    list.add(comments.get(i));
                }
            }
            return map("list", page(list, p));
        }
        if (api.equals("lrc/list")) {
            int resId = toInt(p.get("reslrc.resId"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> lrc : lrcs) {
                if (lrc.get("resId").equals(resId)) {
                    list.add(lrc);
                }
            }
            Collections.sort(list, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    return Long.compare((Long) a.get("startTime"), (Long) b.get("startTime"));
                }
            });
            return map("list", list);
        }
        if (api.equals("report/add")) {
            if (isEmpty(p.get("resreport.content"))) {
                return new Failure(1, "内容不能为空");
            }
            reports.add(map("id", ++nextId, "content", p.get("resreport.content"), "createUser", user == null ? 0 : user.id,
                    "createTime", now()));
            return nextId;
        }
        if (user == null) {
            if (api.startsWith("userapi/") || api.startsWith("speaker/") || api.startsWith("resinfoapi/")
                    || api.startsWith("rescommentapi/") || api.startsWith("resfavouritesapi/") || api.startsWith("resaudioapi/")) {
                return new Failure(401, "请先登录");
            }
            return new Failure(404, "no such api: " + api);
        }
        if (api.equals("userapi/getuserinfo")) {
            return user;
        }
        if (api.equals("userapi/adduserinfo") || api.equals("userapi/updateuserinfo")) {
            User u = user;
            u.name = valueOr(p, "userInfo.name", u.name);
            u.age = valueOr(p, "userInfo.age", u.age);
            u.address = valueOr(p, "userInfo.address", u.address);
            u.icon = valueOr(p, "userInfo.icon", u.icon);
            u.nationality = valueOr(p, "userInfo.nationality", u.nationality);
            u.sex = valueOr(p, "userInfo.sex", u.sex);
            return u;
        }
        if (api.equals("userapi/uploadIcon")) {
            if (parts.isEmpty()) {
                return new Failure(1, "没有图片");
            }
            String part = parts.keySet().iterator().next();
            String path = "resfile/icon/" + user.id + "_" + (++nextId) + suffix(p.get(part), ".png");
            files.put(path, parts.get(part));
            user.icon = "/" + path;
            return user.icon;
        }
        if (api.equals("speaker/list")) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> speaker : speakers) {
                if (speaker.get("userId").equals(user.id)) {
                    list.add(speaker);
                }
            }
            return map("list", list);
        }
        if (api.equals("speaker/add")) {
            if (isEmpty(p.get("speaker.name"))) {
                return new Failure(1, "名字不能为空");
            }
            Map<String, Object> speaker = map("id", ++nextId, "name", p.get("speaker.name"), "userId", user.id);
            speakers.add(speaker);
            return speaker;
        }
        if (api.equals("resinfoapi/thumbup")) {
            Res res = resources.get(toInt(p.get("resId")));
            if (res == null) {
                return new Failure(1, "资源不存在");
            }
            if ("UP".equals(p.get("type"))) {
                res.ups.add(user.id);
            } else {
                res.ups.remove(user.id);
            }
            return res.upBase + res.ups.size();
        }
        if (api.equals("resinfoapi/add")) {
            if (isEmpty(p.get("resInfo.resTitle"))) {
                return new Failure(1, "标题不能为空");
            }
            Res res = new Res();
            res.id = ++nextId;
            res.typeId = toInt(p.get("resInfo.resTypeId"));
            res.ownerId = user.id;
            res.creator = isEmpty(user.name) ? user.username : user.name;
            res.title = p.get("resInfo.resTitle");
            res.content = p.get("resInfo.content");
            res.cover = valueOr(p, "resInfo.resCoverImg", "");
            res.lon = toDouble(p.get("resInfo.position[0]"));
            res.lat = toDouble(p.get("resInfo.position[1]"));
            res.addr = p.get("resInfo.addr");
            res.speakerId = toInt(p.get("resInfo.speakerId"));
            res.createTime = now();
            res.status = "0";
            resources.put(res.id, res);
            return res.id;
        }
        if (api.equals("resaudioapi/add")) {
            Res res = resources.get(toInt(p.get("resId")));
            if (res == null || res.ownerId != user.id) {
                return new Failure(1, "资源不存在");
            }
            if (!parts.containsKey("filedata")) {
                return new Failure(2, "没有文件");
            }
            res.audioName = p.get("filedata");
            res.audioPath = "resfile/audio/" + res.id + suffix(res.audioName, ".wav");
            res.audioSize = parts.get("filedata").length;
            files.put(res.audioPath, parts.get("filedata"));
            return audioJson(res);
        }
        if (api.equals("resinfoapi/submit")) {
            Res res = resources.get(toInt(p.get("resId")));
            if (res == null || res.ownerId != user.id) {
                return new Failure(1, "资源不存在");
            }
            res.status = "1";
            return res.id;
        }
        if (api.equals("rescommentapi/add")) {
            int resId = toInt(first(p, "rescomment.resId", "resId"));
            String info = first(p, "rescomment.commentInfo", "commentInfo");
            if (!resources.containsKey(resId) || isEmpty(info)) {
                return new Failure(1, "评论失败");
            }
            Map<String, Object> comment = map("id", ++nextId, "resId", resId, "createUser", user.id, "commentInfo", info,
                    "pId", toInt(first(p, "rescomment.pId", "pId")), "createTime", now(),
                    "userName", isEmpty(user.name) ? user.username : user.name);
            comments.add(comment);
            return comment;
        }
        if (api.equals("resfavouritesapi/list")) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = favourites.size() - 1; i >= 0; i--) {
                Map<String, Object> f = favourites.get(i);
                if (f.get("userId").equals(user.id)) {
                    Map<String, Object> row = new LinkedHashMap<>(f);
                    row.put("resInfo", resJson(resources.get((Integer) f.get("resId")), user));
                    list.add(row);
                }
            }
            return map("list", page(list, p));
        }
        if (api.equals("resfavouritesapi/switch")) {
            int resId = toInt(p.get("resId"));
            if (!resources.containsKey(resId)) {
                return new Failure(1, "资源不存在");
            }
            Map<String, Object> f = favourite(user, resId);
            if (f != null) {
                favourites.remove(f);
                return "N";
            }
            favourites.add(map("id", ++nextId, "userId", user.id, "resId", resId, "createTime", now()));
            return "Y";
        }
        return new Failure(404, "no such api: " + api);
    }

    /**
     * Published resources, filtered by resInfo.resTypeId and resInfo.resTitle (contained), ordered by
     * resInfo.orderList[0] ("random", "desc-createTime", "desc-upNumber", else by id) or, with
     * resInfo.position[0]/[1] (lon, lat), nearest first; one page of curPage.
     */
    private static Object list(Map<String, String> p, final User user) {
        String typeId = p.get("resInfo.resTypeId");
        String title = p.get("resInfo.resTitle");
        List<Res> list = new ArrayList<>();
        for (Res res : resources.values()) {
            if ("1".equals(res.status) && (isEmpty(typeId) || res.typeId == toInt(typeId))
                    && (isEmpty(title) || res.title.contains(title))) {
                list.add(res);
            }
        }
        String order = p.get("resInfo.orderList[0]");
        if ("random".equals(order)) {
            Collections.shuffle(list);
        } else if ("desc-createTime".equals(order)) {
            Collections.sort(list, new Comparator<Res>() {
                @Override
                public int compare(Res a, Res b) {
                    return b.createTime.compareTo(a.createTime);
                }
            });
        } else if ("desc-upNumber".equals(order)) {
            Collections.sort(list, new Comparator<Res>() {
                @Override
                public int compare(Res a, Res b) {
                    return (b.upBase + b.ups.size()) - (a.upBase + a.ups.size());
                }
            });
        } else if (p.containsKey("resInfo.position[0]") && p.containsKey("resInfo.position[1]")) {
            final double lon = toDouble(p.get("resInfo.position[0]"));
            final double lat = toDouble(p.get("resInfo.position[1]"));
            Collections.sort(list, new Comparator<Res>() {
                @Override
                public int compare(Res a, Res b) {
                    return Double.compare(Math.hypot(a.lat - lat, a.lon - lon), Math.hypot(b.lat - lat, b.lon - lon));
                }
            });
        }
        List<Object> rows = new ArrayList<>();
        for (Res res : list) {
            rows.add(resJson(res, user));
        }
        return map("list", page(rows, p));
    }

    private static <T> List<T> page(List<T> list, Map<String, String> p) {
        int page = Math.max(1, isEmpty(p.get("curPage")) ? 1 : toInt(p.get("curPage")));
        int from = Math.min(list.size(), (page - 1) * PAGE_SIZE);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
    }

    private static Map<String, Object> resJson(Res res, User user) {
        Map<String, Object> json = map("id", res.id, "resTitle", res.title, "resTypeId", res.typeId,
                "upNumber", res.upBase + res.ups.size(), "resCoverImg", res.cover, "status", res.status,
                "createUser", res.creator, "enableShow", "Y", "createTime", res.createTime,
                "thumbType", user != null && res.ups.contains(user.id) ? "UP" : "",
                "isFavourites", user != null && favourite(user, res.id) != null ? "Y" : "N",
                "resType", map("id", res.typeId, "resTypeName", res.typeId > 0 && res.typeId < TYPE_NAMES.length ? TYPE_NAMES[res.typeId] : "未知"));
        if (res.content != null) {
            json.put("resContent", map("content", res.content));
        }
        if (res.addr != null || res.lat != 0 || res.lon != 0) {
            json.put("resAddress", map("id", res.id, "latitude", res.lat, "longitude", res.lon, "addr", res.addr,
                    "createUser", res.ownerId));
        }
        if (res.videoId != null) {
            json.put("resVideo", map("id", res.id, "videoId", res.videoId, "resId", res.id));
        }
        if (res.audioPath != null) {
            json.put("resAudio", audioJson(res));
        }
        return json;
    }

    private static Map<String, Object> audioJson(Res res) {
        return map("id", res.id, "audioName", res.audioName, "audioPath", res.audioPath, "audioSize", res.audioSize,
                "audioSuffix", suffix(res.audioPath, "").replace(".", ""), "resId", res.id);
    }

    private static Map<String, Object> favourite(User user, int resId) {
        for (Map<String, Object> f : favourites) {
            if (f.get("userId").equals(user.id) && f.get("resId").equals(resId)) {
                return f;
            }
        }
        return null;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static byte[] json(Object o) {
        return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String first(Map<String, String> p, String key, String other) {
        return p.containsKey(key) ? p.get(key) : p.get(other);
    }

    private static String valueOr(Map<String, String> p, String key, String fallback) {
        return p.containsKey(key) ? p.get(key) : fallback;
    }

    private static int toInt(String s) {
        try {
            return s == null ? 0 : (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double toDouble(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String suffix(String name, String fallback) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 || name.indexOf('/', dot) >= 0 ? fallback : name.substring(dot);
    }

    private static String session(String cookieHeader) {
        if (cookieHeader != null) {
            for (String cookie : cookieHeader.split(";")) {
                String[] kv = cookie.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE)) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseQuery(String query, Map<String, String> params) throws UnsupportedEncodingException {
        if (isEmpty(query)) {
            return;
        }
        for (String pair : query.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
    }

    /** Fields go to params; a file part goes to parts, and params holds its file name. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> parts) {
        boundary = boundary.replace("\"", "").split(";")[0].trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int end = next - 2;
            byte[] content = new byte[Math.max(0, end - headerEnd - 4)];
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    parts.put(name, content);
                    params.put(name, fileName);
                    params.put(name + ".size", String.valueOf(content.length));
                } else {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
