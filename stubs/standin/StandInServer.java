package standin;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the publisher's content, auth and push servers, which cannot be had here. It is a
 * small working replacement on this machine (the JDK's HTTP server and Jackson): it answers every
 * route the app's cfg_* strings name from the data of a JSON file given at start (stubs/standin-data.json),
 * and keeps in memory what the app sends (comments, users, push devices and their channels).
 * Run: java standin.StandInServer [port] [data file]; the app's strings point at localhost:18089.
 */
public class StandInServer {

    public static final int PORT = 18089;
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Pattern SUBJECTS = Pattern.compile("cms-subjects\\.name IN \\(([^)]*)\\)");
    private static final Pattern SITE = Pattern.compile("site_external_id\\.meta_value LIKE '([^']*)'");

    private final Map<String, Object> data;
    private final Map<String, String> devices = new HashMap<>();
    public final Map<String, Set<String>> channels = new HashMap<>();
    public final List<String> passwordRequests = new ArrayList<>();
    private HttpServer server;

    public StandInServer(File dataFile) throws IOException {
        data = MAPPER.readValue(dataFile, new TypeReference<Map<String, Object>>() {});
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new StandInServer(new File(args.length > 1 ? args[1] : "stubs/standin-data.json")).start(port);
        System.out.println("stand-in server on http://localhost:" + port + "/");
    }

    public StandInServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) data.get(key);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            q.putAll(form(ex));
        }
        Object answer;
        try {
            answer = route(path, q);
        } catch (RuntimeException e) {
            answer = status(400);
        }
        int code = answer == null ? 404 : 200;
        byte[] body = answer instanceof String ? ((String) answer).getBytes(StandardCharsets.UTF_8)
                : MAPPER.writeValueAsBytes(answer == null ? status(404) : answer);
        ex.getResponseHeaders().set("Content-Type", answer instanceof String ? "text/html" : "application/json");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private Object route(String path, Map<String, String> q) {
        switch (path) {
            case "/content/categories":
                return list("categories");
            case "/content/news/category":
                return news(byCategory(q.get("where")));
            case "/content/news/top":
                return news(flagged("top"));
            case "/content/news/home":
                return news(flagged("home"));
            case "/content/news/video":
                return news(ofType("video"));
            case "/content/video/home":
                return response(data.get("video_home"));
            case "/content/news/related":
                return news(related(q.get("ids")));
            case "/content/article":
                return article(q.get("id"));
            case "/content/article/box-video":
                return Collections.singletonMap("documentiSezione", ofType("video"));
            case "/content/search":
                return search(q.get("text"), Integer.parseInt(q.get("page")));
            case "/content/comments":
                return response(comments(q.get("post")));
            case "/content/comments/add":
                return addComment(q);
            case "/content/members":
                return response(list("members"));
            case "/content/members/news":
                return news(match("main_site", q.get("member")));
            case "/content/teams":
                return response(list("teams"));
            case "/content/teams/news":
                return news(ofTeam(q.get("team")));
            case "/auth/login":
                return login(q.get("username"), q.get("password"));
            case "/auth/register":
                return register(q);
            case "/auth/rsle/serviceLayer/password.action":
                return retrievePassword(q.get("email"));
            case "/push/token":
                return Collections.singletonMap("deviceid", device(q.get("token")));
            case "/push/subscribe":
                return subscribe(q.get("deviceid"), q.get("channels"), true);
            case "/push/unsubscribe":
                return subscribe(q.get("deviceid"), q.get("channels"), false);
            default:
                return path.startsWith("/pages/") ? "<html><body><h1>" + path.substring(7) + "</h1></body></html>" : null;
        }
    }

    private static Map<String, Object> status(int status) {
        return Collections.singletonMap("status", status);
    }

    private static Map<String, Object> response(Object response) {
        Map<String, Object> map = new LinkedHashMap<>(status(200));
        map.put("response", response);
        return map;
    }

    /** News items, newest first. */
    private static Map<String, Object> news(List<Map<String, Object>> items) {
        List<Map<String, Object>> sorted = new ArrayList<>(items);
        sorted.sort((a, b) -> String.valueOf(b.get("news_modified_date")).compareTo(String.valueOf(a.get("news_modified_date"))));
        return response(sorted);
    }

    private List<Map<String, Object>> flagged(String flag) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> item : list("news")) {
            if (Boolean.TRUE.equals(item.get(flag))) {
                result.add(item);
            }
        }
        return result;
    }

    private List<Map<String, Object>> match(String key, String value) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> item : list("news")) {
            if (String.valueOf(item.get(key)).equals(value)) {
                result.add(item);
            }
        }
        return result;
    }

    private List<Map<String, Object>> ofType(String type) {
        return match("news_type", type);
    }

    /** Items whose subjects meet the IN list and whose site meets the LIKE value, either part optional. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> byCategory(String where) {
        Matcher subjects = SUBJECTS.matcher(where);
        Matcher site = SITE.matcher(where);
        Set<String> wanted = new LinkedHashSet<>();
        if (subjects.find()) {
            for (String s : subjects.group(1).split(",")) {
                wanted.add(s.replace("'", ""));
            }
        }
        String siteValue = site.find() ? site.group(1).replace("%", "") : null;
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> item : list("news")) {
            List<String> itemSubjects = (List<String>) item.getOrDefault("subjects", Collections.emptyList());
            boolean subjectOk = wanted.isEmpty() || !Collections.disjoint(wanted, itemSubjects);
            boolean siteOk = siteValue == null || siteValue.equals(item.get("site"));
            if (subjectOk && siteOk && (!wanted.isEmpty() || siteValue != null)) {
                result.add(item);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> ofTeam(String team) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> item : list("news")) {
            if (((List<String>) item.getOrDefault("teams", Collections.emptyList())).contains(team)) {
                result.add(item);
            }
        }
        return result;
    }

    private List<Map<String, Object>> related(String ids) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (String id : ids.split(",")) {
            result.addAll(match("news_id", id.trim().replace("\"", "")));
        }
        return result;
    }

    private Object article(String id) {
        List<Map<String, Object>> found = match("id", id);
        return found.isEmpty() ? null : found.get(0);
    }

    private Map<String, Object> search(String text, int page) {
        String needle = text.toLowerCase();
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> item : list("news")) {
            if ((item.get("post_title") + " " + item.get("lead")).toLowerCase().contains(needle)) {
                hits.add(item);
            }
        }
        int size = (Integer) data.get("search_page_size");
        List<Map<String, Object>> sorted = (List<Map<String, Object>>) news(hits).get("response");
        Map<String, Object> map = response(sorted.subList(Math.min((page - 1) * size, sorted.size()), Math.min(page * size, sorted.size())));
        map.put("count", String.valueOf(hits.size()));
        return map;
    }

    private List<Map<String, Object>> comments(String post) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> comment : list("comments")) {
            if (String.valueOf(comment.get("comment_post_ID")).equals(post)) {
                result.add(comment);
            }
        }
        return result;
    }

    /** Keeps a comment with text; "status" 1 refuses one without text or for an unknown post. */
    private Map<String, Object> addComment(Map<String, String> q) {
        String content = q.get("comment_content");
        if (content == null || content.trim().isEmpty() || match("id", q.get("comment_post_ID")).isEmpty()) {
            return status(1);
        }
        Map<String, Object> comment = new LinkedHashMap<>(q);
        comment.put("comment_ID", String.valueOf(100 + list("comments").size()));
        SimpleDateFormat rome = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        rome.setTimeZone(TimeZone.getTimeZone("Europe/Rome"));
        comment.put("comment_date", rome.format(new Date()));
        comment.put("comment_approved", "1");
        list("comments").add(comment);
        Map<String, Object> answer = new LinkedHashMap<>(status(0));
        answer.put("response", comment);
        return answer;
    }

    public Map<String, Object> user(String key, String value) {
        for (Map<String, Object> user : list("users")) {
            if (value != null && value.equalsIgnoreCase(String.valueOf(user.get(key)))) {
                return user;
            }
        }
        return null;
    }

    private Map<String, Object> login(String username, String password) {
        Map<String, Object> user = user("username", username);
        if (user == null) {
            user = user("email", username);
        }
        if (user == null || !user.get("password").equals(password)) {
            return status(401);
        }
        return response(Collections.singletonMap("user_id", user.get("user_id")));
    }

    private Map<String, Object> register(Map<String, String> form) {
        if (form.get("email") == null || user("email", form.get("email")) != null) {
            return status(409);
        }
        Map<String, Object> user = new LinkedHashMap<>(form);
        user.put("user_id", String.valueOf(1000 + list("users").size()));
        list("users").add(user);
        return status(200);
    }

    private Map<String, Object> retrievePassword(String email) {
        if (user("email", email) == null) {
            return status(404);
        }
        passwordRequests.add(email);
        return status(200);
    }

    private String device(String token) {
        return devices.computeIfAbsent(token, t -> "device-" + (devices.size() + 1));
    }

    private Map<String, Object> subscribe(String deviceId, String list, boolean add) {
        if (deviceId == null || !devices.containsValue(deviceId)) {
            return status(404);
        }
        Set<String> held = channels.computeIfAbsent(deviceId, d -> new LinkedHashSet<>());
        List<String> given = list == null || list.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(list.split(","));
        if (add) {
            held.addAll(given);
        } else {
            held.removeAll(given);
        }
        return response(new ArrayList<>(held));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The fields of a multipart/form-data or url-encoded body. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return query(body);
        }
        Map<String, String> map = new LinkedHashMap<>();
        for (String part : body.split("--" + type.substring(b + 9))) {
            Matcher m = Pattern.compile("name=\"([^\"]*)\".*?\r\n\r\n(.*)\r\n$", Pattern.DOTALL).matcher(part);
            if (m.find()) {
                map.put(m.group(1), m.group(2));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
