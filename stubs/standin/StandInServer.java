/*
 * Stand-in for the two servers the app talks to: the app's own backend (api/..., BaseResponse JSON
 * {"code","msg","data"}: members, coins, goods, orders, coin records, packages, rewards) and
 * Instagram's private API (api/v1/...: profiles, feed, comments, likers, followers). State lives in
 * memory, starting from a JSON data file (see sample.json). Google Play's purchase check is replaced
 * by markPaid(token); PayPal is unreachable, so its checkout page never completes a payment.
 *
 * In tests:  StandInServer s = StandInServer.start(0, reader); s.port(); s.markPaid(t); s.stop();
 * Alone:     java -cp gson-2.10.1.jar stubs/standin/StandInServer.java [port] [data.json]
 */
package standin;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Collectors;

public class StandInServer {
    static class Data { int startCoins, pageSize = 2; JsonObject settings = new JsonObject();
        Map<String, List<Goods>> goods = new LinkedHashMap<>(); List<Item> coins = new ArrayList<>(); Item offer;
        Set<String> awarded = new HashSet<>(); List<IgUser> users = new ArrayList<>(); List<Media> media = new ArrayList<>(); }
    static class Goods { int goodsId, quantity, price; }
    static class Item { Integer coin, lotteryAmount; String price, iapProductId, itemId; }
    static class IgUser { long pk; String username; int following_count; List<Long> followers = new ArrayList<>(); }
    static class Media { long pk, owner; String code; int media_type; List<Long> likers = new ArrayList<>(), comments = new ArrayList<>(); }
    static class Member { int coins; boolean rated; final LinkedList<Object> orders = new LinkedList<>(), records = new LinkedList<>(); }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create(),
            NULLS = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final Data data;
    private final Map<String, Member> members = new HashMap<>();
    private final Set<String> paid = ConcurrentHashMap.newKeySet(), used = new HashSet<>();
    private final Map<Long, IgUser> usersByPk = new HashMap<>();
    private final Map<String, IgUser> usersByName = new HashMap<>();
    private final Map<Long, Media> mediaByPk = new HashMap<>();
    private int nextOrderId = 1;
    private HttpServer http;
    private ExecutorService executor;

    private StandInServer(Data data) {
        this.data = data;
        for (IgUser u : data.users) { usersByPk.put(u.pk, u); usersByName.put(u.username, u); }
        for (Media m : data.media) mediaByPk.put(m.pk, m);
    }

    /** Starts listening on 127.0.0.1:port (0 picks a free port, see port()). */
    public static StandInServer start(int port, Reader dataJson) throws IOException {
        StandInServer s = new StandInServer(GSON.fromJson(dataJson, Data.class));
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.executor = Executors.newFixedThreadPool(8);
        s.http.setExecutor(s.executor);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    /** Stand-in for Google Play confirming the purchase with this token. */
    public void markPaid(String purchaseToken) { paid.add(purchaseToken); }

    public void stop() { http.stop(0); executor.shutdownNow(); }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        String file = args.length > 1 ? args[1] : "stubs/standin/sample.json";
        try (Reader r = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            StandInServer s = start(port, r);
            System.out.println("Stand-in server listening on http://127.0.0.1:" + s.port() + "/");
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/api/v1/")) instagram(ex, path.substring(8), q);
            else if (path.startsWith("/api/")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject in = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                Object out;
                synchronized (this) { out = backend(path.substring(5).replaceAll("/+$", ""), in); }
                send(ex, 200, "application/json", NULLS.toJson(out));
            } else if (path.equals("/paypal/checkout")) {
                send(ex, 200, "text/html", "<html><body><h1>Payment not completed</h1>"
                        + "<p>PayPal cannot be reached, so no coins were credited.</p></body></html>");
            } else send(ex, 404, "text/plain", "Not found");
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // ---- the app's backend ----

    private Object backend(String path, JsonObject in) {
        String user = str(in, "username");
        Member m = user == null ? null : members.get(user);
        if (path.startsWith("goods/list/")) {
            List<Goods> g = data.goods.get(path.substring(11));
            return g == null ? fail(404, "Unknown goods type") : ok(g);
        }
        switch (path) {
            case "member/info/submit":
                if (user == null || user.isBlank()) return fail(400, "username is required");
                members.computeIfAbsent(user, k -> { Member n = new Member(); n.coins = data.startCoins; return n; });
                return ok(List.of());
            case "recharge/item/list": return ok(data.coins);
            case "recharge/item/lottery": return ok(data.offer);
            case "system/sysparamsAll": return ok(data.settings);
            case "follow/isAward": return ok(Map.of("isAward", user != null && data.awarded.contains(user)));
            case "rate/isRateBonus": return ok(Map.of("isRate", m != null && m.rated));
        }
        if (m == null) return fail(404, "Member not found");
        switch (path) {
            case "member/info": return ok(Map.of("amount", m.coins));
            case "order/list": return ok(m.orders);
            case "recharge/changeList": {
                int page = Math.max(1, in.has("pageNum") ? in.get("pageNum").getAsInt() : 1), from = (page - 1) * 100;
                return ok(Map.of("list", from >= m.records.size() ? List.of() : m.records.subList(from, Math.min(from + 100, m.records.size()))));
            }
            case "order/submit": {
                String id = str(in, "goodsId");
                for (Map.Entry<String, List<Goods>> e : data.goods.entrySet())
                    for (Goods g : e.getValue())
                        if (String.valueOf(g.goodsId).equals(id)) {
                            if (m.coins < g.price) return notEnough();
                            String biz = g.quantity + " " + e.getKey();
                            m.coins -= g.price;
                            m.orders.addFirst(map("biz", biz, "coin", g.price, "progress", "pending", "time", now(), "bizType", e.getKey()));
                            record(m, biz, -g.price);
                            return ok(Map.of("orderId", nextOrderId++));
                        }
                return fail(404, "Goods not found");
            }
            case "recharge/googlePay/verify": {
                Item item = item(str(in, "itemId"));
                if (item == null) return fail(404, "Item not found");
                String token = str(in, "purchaseToken");
                if (token == null || !paid.contains(token) || !used.add(token)) return fail(612, "Purchase not confirmed");
                int c = item == data.offer && item.lotteryAmount != null ? item.lotteryAmount : item.coin;
                m.coins += c;
                record(m, "Buy " + c + " coins", c);
                return ok(Map.of("lotteryAmount", c));
            }
            case "recharge/paypal/checkout": {
                String itemId = str(in, "itemId");
                if (item(itemId) == null) return fail(404, "Item not found");
                return ok("http://127.0.0.1:" + port() + "/paypal/checkout?itemId=" + enc(itemId) + "&username=" + enc(user));
            }
            case "rate/submit": {
                if (m.rated) return fail(613, "Rate reward already given");
                int bonus = data.settings.get("rate").getAsInt();
                m.rated = true;
                m.coins += bonus;
                record(m, "Rate reward", bonus);
                return ok(Map.of("bonus", bonus));
            }
            case "item/audit/buy": {
                int price = Integer.parseInt(str(in, "price"));
                if (m.coins < price) return notEnough();
                m.coins -= price;
                record(m, "Secret admirers unlock", -price);
                return ok(Map.of("lotteryAmount", 0));
            }
        }
        return fail(404, "Unknown path");
    }

    private Item item(String itemId) {
        for (Item i : data.coins) if (i.itemId.equals(itemId)) return i;
        return data.offer != null && data.offer.itemId.equals(itemId) ? data.offer : null;
    }

    private void record(Member m, String biz, int amount) { m.records.addFirst(map("biz", biz, "amount", amount, "time", now())); }

    private static Object ok(Object d) { return map("code", 200, "msg", "success", "data", GSON.toJsonTree(d)); }
    private static Object fail(int code, String msg) { return map("code", code, "msg", msg, "data", null); }
    private static Object notEnough() { return fail(611, "Not enough coins, please buy coins first"); }

    // ---- Instagram ----

    private void instagram(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        String[] p = Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
        String route = p.length == 3 ? p[0] + "/" + (p[0].equals("feed") ? p[1] : p[2]) : "";
        String id = p.length == 3 ? (p[0].equals("feed") ? p[2] : p[1]) : "";
        IgUser u = route.equals("users/usernameinfo") ? usersByName.get(id) : usersByPk.get(num(id));
        Media m = mediaByPk.get(num(id));
        int start = (int) Math.max(0, num(q.get("max_id")));
        Map<String, Object> out = null;
        if ((route.equals("users/usernameinfo") || route.equals("users/info")) && u != null)
            out = map("user", map("pk", u.pk, "username", u.username, "follower_count", u.followers.size(),
                    "following_count", u.following_count, "profile_pic_url", pic(u.username)), "status", "ok");
        else if (route.equals("feed/user") && u != null)
            out = page("items", data.media.stream().filter(x -> x.owner == u.pk).map(x -> map("pk", x.pk, "code", x.code,
                    "media_type", x.media_type, "like_count", x.likers.size(), "comment_count", x.comments.size(),
                    "image_versions", List.of(map("url", pic(x.code))))).collect(Collectors.toList()), start);
        else if (route.equals("media/comments") && m != null)
            out = page("comments", m.comments.stream().map(pk -> map("user", userJson(pk))).collect(Collectors.toList()), start);
        else if (route.equals("media/likers") && m != null)
            out = map("users", users(m.likers), "status", "ok");
        else if (route.equals("friendships/followers") && u != null) {
            out = page("users", users(u.followers), start);
            out.put("big_list", out.containsKey("next_max_id"));
        }
        if (out != null) send(ex, 200, "application/json", GSON.toJson(out));
        else send(ex, 404, "application/json", GSON.toJson(map("status", "fail",
                "message", route.startsWith("media") ? "Media not found" : route.isEmpty() ? "Not found" : "User not found")));
    }

    private Map<String, Object> page(String key, List<?> all, int start) {
        int end = Math.min(all.size(), start + Math.max(1, data.pageSize));
        Map<String, Object> r = map(key, start >= all.size() ? List.of() : all.subList(start, end));
        if (end < all.size()) r.put("next_max_id", String.valueOf(end));
        r.put("status", "ok");
        return r;
    }

    private List<Object> users(List<Long> pks) { return pks.stream().map(this::userJson).collect(Collectors.toList()); }

    private Object userJson(long pk) {
        String name = usersByPk.get(pk).username;
        return map("pk", pk, "username", name, "profile_pic_url", pic(name));
    }

    private String pic(String name) { return "http://127.0.0.1:" + port() + "/img/" + name + ".png"; }

    // ---- helpers ----

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String part : raw.split("&")) if (!part.isEmpty()) {
            String[] kv = part.split("=", 2);
            q.put(dec(kv[0]), kv.length > 1 ? dec(kv[1]) : "");
        }
        return q;
    }

    private static long num(String s) { try { return Long.parseLong(s); } catch (Exception e) { return -1; } }
    private static String now() { return LocalDateTime.now().format(TIME); }
    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
    private static String enc(String s) { return URLEncoder.encode(String.valueOf(s), StandardCharsets.UTF_8); }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
    }
}
