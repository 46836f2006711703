// Stand-in for the app's offers backend, which can't be had here: a small in-memory HTTP server
// that speaks the same form-encoded / JSON protocol under /offers/<name>/ and holds real state
// (users, cards, friends, groups, notifications) seeded from /backend-data.json on the class path.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendServer {
    /** eolreturn value that tells the client the page holds the last match. */
    public static final String EOL_DONE = "123456789";

    public final Map<String, String> passwords = new ConcurrentHashMap<>();
    public final Map<String, Set<String>> cards = new ConcurrentHashMap<>();
    public final Map<String, Set<String>> friends = new ConcurrentHashMap<>();
    public final Map<String, List<String>> notifications = new ConcurrentHashMap<>();
    public final Map<String, Set<String>> groups = new ConcurrentHashMap<>();

    private final Map<String, String> groupNames = new ConcurrentHashMap<>();
    private final Map<String, String> groupOwners = new ConcurrentHashMap<>();
    private int nextGroupId = 1;

    private final List<String> bankNames = new ArrayList<>();
    private final List<String> cardTypes = new ArrayList<>();
    private final Map<String, JSONObject> cardById = new LinkedHashMap<>();
    private final List<JSONObject> offers = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();

    private final HttpServer server;
    private final ExecutorService pool;

    private BackendServer(int port) throws IOException {
        loadData();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
        System.out.println("Backend stand-in on http://127.0.0.1:" + s.port() + "/");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- data

    private void loadData() throws IOException {
        try {
            readData();
        } catch (JSONException e) {
            throw new IOException("bad /backend-data.json: " + e.getMessage(), e);
        }
    }

    private void readData() throws IOException, JSONException {
        JSONObject data;
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json")) {
            if (in == null) throw new IOException("/backend-data.json is not on the class path");
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        Set<String> imageNames = new LinkedHashSet<>();
        JSONArray a = data.getJSONArray("banks");
        for (int i = 0; i < a.length(); i++) bankNames.add(a.getString(i));
        a = data.getJSONArray("cardtype");
        for (int i = 0; i < a.length(); i++) cardTypes.add(a.getString(i));
        a = data.getJSONArray("cards");
        for (int i = 0; i < a.length(); i++) {
            JSONObject c = a.getJSONObject(i);
            cardById.put(c.getString("id"), c);
            imageNames.add(c.getString("image"));
        }
        a = data.getJSONArray("offers");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            offers.add(o);
            imageNames.add(o.getString("merchant_logo"));
            imageNames.add(o.getString("bank_logo"));
        }
        for (String name : imageNames) images.put(name, png(name));
    }

    /** A small solid square whose colour follows from the name. */
    private static byte[] png(String name) throws IOException {
        int rgb = (name.hashCode() & 0xFFFFFF) | 0x404040;
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Object reply = null;
            if (path.startsWith("/offers/")) {
                String name = path.substring("/offers/".length());
                if (name.endsWith("/")) name = name.substring(0, name.length() - 1);
                Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
                if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                    p.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                }
                synchronized (this) {
                    reply = dispatch(name, p);
                }
            }
            if (reply instanceof JSONObject) {
                send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (reply instanceof byte[]) {
                send(ex, 200, "image/png", (byte[]) reply);
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            m.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s; // not valid %-encoding: take it as it is
        }
    }

    private Object dispatch(String name, Map<String, String> p) throws JSONException {
        switch (name) {
            case "signup": return signup(p.getOrDefault("username", ""), p.getOrDefault("password", ""));
            case "banks": return ok().put("banks", arr(bankNames)).put("cardtype", arr(cardTypes));
            case "get_cards": return getCards(p.getOrDefault("bankname", ""), p.getOrDefault("cardtype", ""));
            case "add_card": return addCards(p.getOrDefault("username", ""), split(p.get("cardid")));
            case "get_my_cards": return ok().put("cards", describeCards(cardsOf(p.getOrDefault("username", ""))));
            case "delete_cards": cardsOf(p.getOrDefault("username", "")).removeAll(split(p.get("cardid"))); return ok();
            case "add_friends": return addFriends(p.getOrDefault("username", ""), split(p.get("friends")));
            case "create_group": return createGroup(p.getOrDefault("username", ""), p.getOrDefault("groupname", ""), split(p.get("groupmembers")));
            case "add_members_to_group": return setMembers(p.getOrDefault("group_id", ""), split(p.get("members")), true);
            case "delete_members_from_group": return setMembers(p.getOrDefault("group_id", ""), split(p.get("members")), false);
            case "notifications": return ok().put("notifications", arr(notesOf(p.getOrDefault("username", ""))));
            case "tags": return tags(p.getOrDefault("q", ""));
            case "image": return image(p.getOrDefault("q", ""));
            case "profilepic": return null; // no profile pictures are held
            case "searchnewv2": return search(p);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- state helpers

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "OK");
    }

    private static JSONObject status(String s) throws JSONException {
        return new JSONObject().put("status", s);
    }

    /** "a;b;" or "a;b" -> [a, b], blanks dropped, order kept. */
    private static List<String> split(String s) {
        List<String> out = new ArrayList<>();
        if (s == null) return out;
        for (String part : s.split(";")) {
            String t = part.trim();
            if (!t.isEmpty() && !out.contains(t)) out.add(t);
        }
        return out;
    }

    private static JSONArray arr(Iterable<String> items) {
        JSONArray a = new JSONArray();
        for (String s : toList(items)) a.put(s);
        return a;
    }

    private static Set<String> newSet() {
        return Collections.synchronizedSet(new LinkedHashSet<>());
    }

    private Set<String> cardsOf(String user) {
        return cards.computeIfAbsent(user, k -> newSet());
    }

    private Set<String> friendsOf(String user) {
        return friends.computeIfAbsent(user, k -> newSet());
    }

    private List<String> notesOf(String user) {
        return notifications.computeIfAbsent(user, k -> new CopyOnWriteArrayList<>());
    }

    private boolean registered(String number) {
        return passwords.containsKey(number);
    }

    private String bankOf(String cardId) throws JSONException {
        JSONObject c = cardById.get(cardId);
        return c == null ? null : c.getString("bank");
    }

    private JSONArray describeCards(Iterable<String> ids) throws JSONException {
        JSONArray out = new JSONArray();
        for (String id : toList(ids)) {
            JSONObject c = cardById.get(id);
            if (c == null) continue;
            out.put(new JSONObject().put("cardid", id).put("cardname", c.getString("name"))
                    .put("cardtype", c.getString("type")).put("bank", c.getString("bank")));
        }
        return out;
    }

    private static List<String> toList(Iterable<String> it) {
        List<String> l = new ArrayList<>();
        synchronized (it) {
            for (String s : it) l.add(s);
        }
        return l;
    }

    // ---------------------------------------------------------------- endpoints

    private JSONObject signup(String user, String password) throws JSONException {
        if (user.isEmpty()) return status("Missing username");
        String known = passwords.get(user);
        if (known != null && !known.equals(password)) return status("Wrong password");
        passwords.put(user, password);
        return ok();
    }

    private JSONObject getCards(String bank, String type) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : cardById.values()) {
            if ((bank.isEmpty() || c.getString("bank").equalsIgnoreCase(bank))
                    && (type.isEmpty() || c.getString("type").equalsIgnoreCase(type))) {
                out.put(new JSONObject().put("cardid", c.getString("id")).put("cardname", c.getString("name"))
                        .put("weblink", c.getString("image")));
            }
        }
        return ok().put("cards", out);
    }

    private JSONObject addCards(String user, List<String> ids) throws JSONException {
        if (user.isEmpty()) return status("Missing username");
        for (String id : ids) if (cardById.containsKey(id)) cardsOf(user).add(id); // unknown ids are ignored
        return ok();
    }

    /** Makes each number a friend of user; returns the registered ones in "registered", the rest in otherKey. */
    private JSONObject befriend(String user, List<String> numbers, String otherKey, String note) throws JSONException {
        JSONArray reg = new JSONArray(), notReg = new JSONArray();
        for (String n : numbers) {
            boolean isNew = friendsOf(user).add(n);
            if (registered(n)) {
                reg.put(n);
                if (note != null) notesOf(n).add(note);
                else if (isNew) notesOf(n).add(user + " added you as a friend");
            } else {
                notReg.put(n);
            }
        }
        return ok().put("registered", reg).put(otherKey, notReg);
    }

    private JSONObject addFriends(String user, List<String> numbers) throws JSONException {
        if (user.isEmpty()) return status("Missing username");
        return befriend(user, numbers, "not_registered", null);
    }

    private JSONObject createGroup(String user, String name, List<String> members) throws JSONException {
        if (user.isEmpty()) return status("Missing username");
        String id = String.valueOf(nextGroupId++);
        Set<String> set = newSet();
        set.addAll(members);
        groups.put(id, set);
        groupNames.put(id, name);
        groupOwners.put(id, user);
        return befriend(user, members, "notregistered", user + " added you to the group " + name)
                .put("group_id", id);
    }

    private JSONObject setMembers(String groupId, List<String> members, boolean report) throws JSONException {
        Set<String> set = groups.get(groupId);
        if (set == null) return status("No such group");
        List<String> before = toList(set);
        set.clear();
        set.addAll(members);
        if (!report) return ok();
        JSONArray reg = new JSONArray(), notReg = new JSONArray();
        String note = groupOwners.get(groupId) + " added you to the group " + groupNames.get(groupId);
        for (String n : members) {
            if (registered(n)) {
                reg.put(n);
                if (!before.contains(n)) notesOf(n).add(note);
            } else {
                notReg.put(n);
            }
        }
        return ok().put("registered", reg).put("notregistered", notReg);
    }

    private JSONObject tags(String q) throws JSONException {
        String needle = q.trim().toLowerCase(Locale.ROOT);
        Set<String> found = new LinkedHashSet<>();
        for (JSONObject o : offers) {
            JSONArray t = o.getJSONArray("tags");
            for (int i = 0; i < t.length(); i++) {
                if (t.getString(i).toLowerCase(Locale.ROOT).contains(needle)) found.add(t.getString(i));
            }
        }
        return new JSONObject().put("tags", arr(found));
    }

    private byte[] image(String q) {
        byte[] b = images.get(q);
        if (b == null && q.endsWith(".png")) b = images.get(q.substring(0, q.length() - 4));
        return b;
    }

    // ---------------------------------------------------------------- search

    private static final String[] OFFER_KEYS = {"offer_name", "offer_detail_heading", "offer_details",
        "merchant_name", "bank_name", "offer_end_date", "merchant_logo", "bank_logo", "weblink", "lat", "lng"};

    private static boolean matches(JSONObject o, String needle) throws JSONException {
        if (needle.isEmpty()) return true;
        for (String k : new String[] {"offer_name", "offer_detail_heading", "offer_details", "merchant_name"}) {
            if (o.getString(k).toLowerCase(Locale.ROOT).contains(needle)) return true;
        }
        JSONArray t = o.getJSONArray("tags");
        for (int i = 0; i < t.length(); i++) if (t.getString(i).toLowerCase(Locale.ROOT).contains(needle)) return true;
        return false;
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Double number(String s) {
        try {
            return s == null || s.trim().isEmpty() ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private JSONObject search(Map<String, String> p) throws JSONException {
        String needle = p.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        String user = p.getOrDefault("username", "");
        List<String> listed = split(p.get("friends"));
        List<String> searched = new ArrayList<>();   // whose cards decide the banks
        List<String> shown = new ArrayList<>();      // who may appear under "users"
        if (listed.isEmpty()) {
            searched.add(user);
            for (String f : toList(friendsOf(user))) if (registered(f)) shown.add(f);
        } else {
            for (String f : listed) if (registered(f)) searched.add(f);
            shown.addAll(searched);
        }
        Set<String> cardIds = new LinkedHashSet<>();
        for (String u : searched) cardIds.addAll(toList(cardsOf(u)));
        Set<String> banks = new LinkedHashSet<>();
        for (String id : cardIds) if (bankOf(id) != null) banks.add(bankOf(id));

        Double lat = number(p.get("latitude")), lng = number(p.get("longitude")), radius = number(p.get("radius"));
        boolean geo = lat != null && lng != null;
        double r = radius == null ? 2.0 : radius;
        List<JSONObject> hits = new ArrayList<>();
        Map<JSONObject, Double> dist = new HashMap<>();
        for (JSONObject o : offers) {
            if (!banks.contains(o.getString("bank_name")) || !matches(o, needle)) continue;
            if (geo) {
                double d = km(lat, lng, Double.parseDouble(o.getString("lat")), Double.parseDouble(o.getString("lng")));
                if (d > r) continue;
                dist.put(o, d);
            }
            hits.add(o);
        }
        if (geo) hits.sort((a, b) -> Double.compare(dist.get(a), dist.get(b)));

        int total = hits.size();
        Double startD = number(p.get("start")), stopD = number(p.get("stop"));
        int start = startD == null ? 0 : Math.max(0, startD.intValue());
        int stop = stopD == null ? start + 9 : stopD.intValue();
        String eol = p.getOrDefault("eol", "0");
        String count = String.valueOf(total);
        JSONArray out = new JSONArray();
        if (start >= total || stop < start) {
            out.put(new JSONObject().put("count", count).put("eolreturn", EOL_DONE));
            return new JSONObject().put("offers", out);
        }
        int last = Math.min(stop, total - 1);
        String eolReturn = last == total - 1 ? EOL_DONE : eol;
        for (int i = start; i <= last; i++) {
            JSONObject o = hits.get(i), item = new JSONObject();
            for (String k : OFFER_KEYS) item.put(k, o.getString(k));
            String bank = o.getString("bank_name");
            JSONArray users = new JSONArray();
            for (String u : shown) {
                for (String id : toList(cardsOf(u))) {
                    if (bank.equals(bankOf(id))) {
                        users.put(new JSONObject().put("username", u));
                        break;
                    }
                }
            }
            List<String> bankCards = new ArrayList<>();
            for (String id : cardIds) if (bank.equals(bankOf(id))) bankCards.add(id);
            item.put("count", count).put("eolreturn", eolReturn).put("users", users).put("cards", describeCards(bankCards));
            if (geo) item.put("dist", String.format(Locale.ROOT, "%.3f", dist.get(o)));
            out.put(item);
        }
        return new JSONObject().put("offers", out);
    }
}
