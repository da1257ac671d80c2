/*
 * Stand-in for the shop's backend server (the API under R.string.base_url = http://localhost:18080/pallet/)
 * and for the outside servers the app calls under http://localhost:18080/ext/<resource name>:
 * the touch-stamp service (NECStampService EC1010 / EC1020 / EC2040), Twitter's OAuth steps and status
 * update (PalletTwitterSender), and the static map picture (google_map).
 *
 * JDK only. The shop's content (settings, themes, shops, coupons, QR stamps, menu, news, ads, beacons,
 * the shop's timeline entries, seed images, the registered touch stamp) is read at start from shop-data.xml (system property
 * stubserver.data, default stubs/server/shop-data.xml under the working directory). What users do
 * (users and their name/value properties, stamps, coupons, reservations, timeline, favourites, ...) is
 * kept in memory and written to the state file after every change; it is read back at start.
 * Maintenance: maintenance="1" on the data file's root, or the system property stubserver.maintenance=1
 * (read on every request), makes every API answer carry maintenance_flg 1. The system property
 * stubserver.app.<name> (read on every request) replaces the app setting <name> in the APPS answer.
 *
 * Run on its own: javac -d target/stub-server stubs/server/stubserver/*.java
 *                 java -cp target/stub-server stubserver.StubServer [port [state file]]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * ショップのバックエンドの代役サーバー
 */
public class StubServer {

    /** パスの末尾に apps_id/&lt;key&gt; または id/&lt;key&gt; を付けて送られるリクエスト */
    private static final Set<String> KEYED = Set.of("user_regist_url", "apps_request", "user_check_request",
            "stamp_coupon_request", "reserve_add_request", "timeline_add_request", "news_read_request",
            "beacon_request", "beacon_ad_request", "beacon_notice_request");
    /**
     * Order matters: stampCoupon keeps the last rank whose threshold is met, so ranks must run
     * from lowest to highest. For example, with stamp_silver=3, stamp_gold=5 and 5 cards, gold
     * wins.
     */
    private static final String[] RANKS = {"bronze", "silver", "gold", "platinum"};
    /**
     * Every timestamp in state comes from this pattern. coupon_request takes the first four
     * characters as the year, so the year must stay first.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer http;
    private final Rec data;          // shop-data.xml（ルートの属性が設定）
    /**
     * Folder of the data file. Seed images and the map picture are resolved against it by their
     * file attribute.
     */
    private final Path dataDir;
    /**
     * Rewritten as a whole by save after each change, then read back by the constructor on the
     * next start.
     */
    private final Path stateFile;
    private final Rec state;         // 利用者の状態
    /**
     * Counted before the request is handled, so failed and rejected requests count too.
     */
    private final AtomicLong requests = new AtomicLong();
    private final AtomicInteger inFlight = new AtomicInteger();

    /** 起動する（テストや起動処理から同じプロセスで使う） */
    public static StubServer start(int port, Path stateFile) throws Exception {
        // The constructor reads both files and binds the port. Nothing is served until
        // http.start().
        StubServer server = new StubServer(port, stateFile);
        server.http.start();
        return server;
    }

    /** 停止する */
    public void stop() {
        // A delay of 0 stops at once without waiting for exchanges still being answered.
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        // Defaults are port 18080 and a state file under target/ in the working directory.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        Path file = Paths.get(args.length > 1 ? args[1] : "target/stub-server-state.xml");
        start(port, file);
        System.out.println("stub server on http://localhost:" + port + "/ (state " + file.toAbsolutePath() + ")");
    }

    private StubServer(int port, Path stateFile) throws Exception {
        // Made absolute so getParent below is never null, even for a bare file name.
        Path dataFile = Paths.get(System.getProperty("stubserver.data", "stubs/server/shop-data.xml")).toAbsolutePath();
        this.data = read(dataFile);
        this.dataDir = dataFile.getParent();
        this.stateFile = stateFile;
        // Without a state file, users start from an empty root. With one, read returns its root
        // element whatever its tag.
        this.state = Files.exists(stateFile) ? read(stateFile) : new Rec("state");
        // Bound to the loopback address only; backlog 0 lets the system pick its default.
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // One context for every path; reply splits /ext/ from /pallet/ itself.
        http.createContext("/", this::handle);
    }

    // ------------------------------------------------------------------ 通信

    private record Reply(int code, String type, byte[] body) {
    }

    /** 受けたリクエストの数（起動処理がアプリの通信が止んだかを見るのに使う） */
    public long requestCount() {
        return requests.get();
    }

    /** 応答を返し終えていないリクエストの数 */
    public int inFlight() {
        return inFlight.get();
    }

    private void handle(HttpExchange ex) throws IOException {
        // Incremented before the work, and inFlight is lowered in finally, so a failed write still
        // brings the count back down.
        requests.incrementAndGet();
        inFlight.incrementAndGet();
        try {
            reply(ex);
        } finally {
            inFlight.decrementAndGet();
        }
    }

    private void reply(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            // The body is read outside the lock. All reads and changes of state, and every save,
            // happen under this one monitor because the Rec maps and lists are plain,
            // unsynchronised collections.
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                // substring(5) drops "/ext/", leaving the resource name.
                reply = path.startsWith("/ext/") ? ext(ex, path.substring(5), body) : pallet(ex, path, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from a handler, including a bad date or a missing file, becomes a 500
            // carrying the escaped exception text.
            reply = xml(500, "<error>" + esc(String.valueOf(e)) + "</error>");
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        // Per the HttpServer API, -1 means no body, while 0 would mean chunked encoding. An empty
        // reply must therefore pass -1.
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        ex.getResponseBody().write(reply.body);
        ex.close();
    }

    private static Reply xml(int code, String inner) {
        // Every XML answer, errors included, is wrapped in one root element.
        String text = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + inner + "</root>";
        return new Reply(code, "text/xml; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** 本文を & と = で区切る（アプリはURLエンコードしないので、そのまま UTF-8 で読む。同じキーは後勝ち） */
    private static Map<String, String> params(String text) {
        // LinkedHashMap keeps the order of first appearance even when a later duplicate replaces
        // the value.
        Map<String, String> p = new LinkedHashMap<>();
        for (String part : text.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            // Nothing is percent-decoded here. For example, "a=1&b&a=2" gives {a=2, b=""}.
            p.put(eq < 0 ? part : part.substring(0, eq), eq < 0 ? "" : part.substring(eq + 1));
        }
        return p;
    }

    // ------------------------------------------------------------------ ショップのAPI

    private Reply pallet(HttpExchange ex, String path, byte[] body) throws Exception {
        if (!path.startsWith("/pallet/")) return xml(404, "<error>not found</error>");
        // For "/pallet/apps_request/apps_id/K", seg is [apps_request, apps_id, K]. The request
        // name is seg[0] and the key is seg[2].
        String[] seg = path.substring(8).split("/");
        String name = seg[0];
        Map<String, String> p = params(new String(body, StandardCharsets.UTF_8));
        // 画像はhttpでは認証なしで取りに来る（PalletImageLoader）
        if (name.equals("image_request")) return image(p.get("id"));

        // The only accepted credentials are user_id:user_pass from the data file's root, and the
        // header must match byte for byte.
        String auth = "Basic " + Base64.getEncoder().encodeToString(
                (data.s("user_id") + ":" + data.s("user_pass")).getBytes(StandardCharsets.UTF_8));
        if (!auth.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            return xml(401, "<error>unauthorized</error>");
        }
        String key = seg.length >= 3 ? seg[2] : null;
        String appKey = data.s("app_key");
        // Three ways to get 403: a KEYED request without a key, a key differing from app_key, or
        // an apps_id parameter differing from it. Names outside KEYED may still carry a key, which
        // must then match.
        if ((KEYED.contains(name) && key == null) || (key != null && !key.equals(appKey))
                || (p.containsKey("apps_id") && !appKey.equals(p.get("apps_id")))) {
            return xml(403, "<error>unknown app</error>");
        }
        // Checked after authentication, so a wrong password still gets 401 during maintenance.
        if (data.s("maintenance").equals("1") || "1".equals(System.getProperty("stubserver.maintenance"))) {
            return xml(200, "<maintenance_flg>1</maintenance_flg><maintenance_text>"
                    + esc(data.s("maintenance_text")) + "</maintenance_text>");
        }
        // null means an unknown name. That answer is 404 and nothing is saved; every known request
        // saves, reads included.
        String out = api(name, p, body);
        if (out == null) return xml(404, "<error>unknown request " + esc(name) + "</error>");
        save();
        return xml(200, out);
    }

    private String api(String name, Map<String, String> p, byte[] body) {
        StringBuilder sb = new StringBuilder();
        // The first <app> element under the data root; apps_request copies its attributes as the
        // app settings.
        Rec app = data.first("app");
        switch (name) {
            case "basis_request":
                section(sb, "themes", data.first("themes").kids);
                section(sb, "buttons", data.first("buttons").kids);
                return sb.toString();
            case "apps_request":
                // システムプロパティ stubserver.app.<名前> があればその設定を置き換える（テストが必須入力などを切り替える）
                Rec settings = new Rec("app");
                app.forEach((k, v) -> settings.put(k, System.getProperty("stubserver.app." + k, v)));
                // leaves skips empty values, so a stubserver.app.<name> property set to "" drops
                // that setting from the answer.
                leaves(sb, settings);
                section(sb, "top_images", data.first("top_images").kids);
                section(sb, "qr_stamps", data.first("qr_stamps").kids);
                section(sb, "shops", data.first("shops").kids);
                section(sb, "coupons", data.first("coupons").kids);
                return sb.toString();
            case "menu_request":
                for (Rec category : data.first("menu").kids) {
                    // Each menu category gives its own attributes, then its items inside a <menu>
                    // element.
                    sb.append("<resource>");
                    leaves(sb, category);
                    section(sb, "menu", category.kids);
                    sb.append("</resource>");
                }
                return sb.toString();
            case "news_request":
                rows(sb, data.first("news").kids);
                return sb.toString();
            case "news_read_request": {
                Rec read = state.find("read", r -> r.s("news_id").equals(p.get("news_id")));
                // A first read creates the counter at 0 and the line below raises it to 1.
                if (read == null) read = state.add("read", "news_id", p.get("news_id"), "count", "0");
                read.put("count", String.valueOf(read.i("count") + 1));
                return "<result>ok</result>";
            }
            case "beacon_request":
                for (Rec beacon : data.first("beacons").kids) {
                    sb.append("<resource>");
                    leaves(sb, beacon);
                    for (Rec part : beacon.kids) {
                        // Each child of a beacon becomes an element named after its own tag. A
                        // <list> is added only when that child has children.
                        sb.append('<').append(part.tag).append('>');
                        leaves(sb, part);
                        if (!part.kids.isEmpty()) section(sb, "list", part.kids);
                        sb.append("</").append(part.tag).append('>');
                    }
                    sb.append("</resource>");
                }
                return sb.toString();
            case "beacon_ad_request":
                rows(sb, data.first("ads").kids);
                return sb.toString();
            case "firstboot_regist_url":
                state.add("firstboot", "device_type", p.get("device_type"), "created", now());
                return "<result>ok</result>";
            case "user_regist_url":
                return userRegist();
            case "image_regist": {
                // XML answers from api are sent with status 200, so errors such as this one reach
                // the app as 200 with an <error> element.
                if (body.length == 0) return "<error>no image</error>";
                // Upload ids stay above 1000 and above every seed image id. For example, with
                // seeds up to 1005 and no uploads, nextId gives max(1005, 0)+1 = 1006, and the
                // next upload gives 1007.
                int id = nextId("image", Math.max(1000, maxId(data.first("images").kids)));
                state.add("image", "id", String.valueOf(id), "data", Base64.getEncoder().encodeToString(body));
                return "<id>" + id + "</id>";
            }
        }
        // ここから先は利用者ごとのリクエスト
        Rec user = user(p.containsKey("users_id") ? p.get("users_id") : p.get("id"));
        // These cases run whether or not users_id or id names a known user; user may be null here.
        switch (name) {
            case "user_check_request":
                // Searches the properties of all users: each prop whose name and non-empty value
                // both equal the parameters is returned as a row, users_id included.
                rows(sb, state.all("prop", r -> !r.s("value").isEmpty()
                        && r.s("name").equals(p.get("name")) && r.s("value").equals(p.get("value"))));
                return sb.toString();
            case "user_invite_request":
                if (user == null) return "<error>not found</error>";
                // With no invite_limit in the data root the limit reads as 0, so every invite
                // answers "over".
                if (user.i("invites") >= data.i("invite_limit")) return "<error>over</error>";
                user.put("invites", String.valueOf(user.i("invites") + 1));
                return "<result>ok</result>";
            case "coupon_use_request":
            case "coupon_scratch_request": {
                // The coupon is looked up by its issued id across all users, without checking that
                // it belongs to the caller.
                Rec coupon = state.find("coupon", r -> r.s("id").equals(p.get("id")));
                if (coupon == null) return "<error>not found</error>";
                if (name.equals("coupon_scratch_request")) {
                    // Scratching is allowed even on a used coupon, and the flag takes the sent
                    // value, "1" when absent.
                    coupon.put("scratched_flag", p.getOrDefault("scratched_flag", "1"));
                    return "<result>ok</result>";
                }
                if (coupon.s("used_flag").equals("1")) return "<error>used</error>";
                coupon.put("used_flag", "1");
                coupon.put("modified", now());
                return "<result>ok</result>";
            }
        }
        // From here on the caller must be a known user.
        if (user == null) return "<error>unknown user</error>";
        String uid = user.s("id");
        switch (name) {
            case "user_request":
                return userXml(user);
            case "user_update_request":
                for (Map.Entry<String, String> e : p.entrySet()) {
                    // Every other parameter becomes a property; setProp drops names that could not
                    // serve as XML tags.
                    if (!e.getKey().equals("id")) setProp(uid, e.getKey(), e.getValue());
                }
                return "<result>ok</result>";
            case "news_first_request":
                setProp(uid, "NEWS_FIRST", "1");
                return "<result>ok</result>";
            case "stamp_request":
                stampRows(sb, uid);
                return sb.toString();
            case "stamp_quantity":
                // Counts all of the user's stamps, used ones too, unlike stamp_request, which
                // lists unused ones only.
                return "<result>ok</result><quantity>" + stamps(uid, true).size() + "</quantity>";
            case "stamp_add_request": {
                // A missing or non-numeric quantity means 1; zero or negative adds nothing. A
                // qr_stamps_id of "0" marks a stamp not given by a QR code.
                int quantity = num(p.get("quantity"), 1);
                for (int n = 0; n < quantity; n++) addStamp(uid, p.getOrDefault("author", ""), "0");
                return "<result>ok</result>";
            }
            case "stamp_coupon_request":
                // With no quantity nothing is spent; the answer only reports rank, card count and
                // unused stamps.
                return stampCoupon(user, num(p.get("quantity"), 0), sb);
            case "qrcode_check":
                return qrcode(uid, p.get("qr_codes_id"), sb);
            case "coupon_add_request": {
                // The base coupon is the first one whose category equals the author parameter.
                Rec base = data.first("coupons").find(null, r -> r.s("category").equals(p.get("author")));
                if (base == null) return "<error>no coupon</error>";
                issueCoupon(uid, base);
                return "<result>ok</result>";
            }
            case "coupon_request": {
                Rec birthday = data.first("coupons").find(null, r -> r.s("category").equals("birthday"));
                String year = now().substring(0, 4);
                // The birthday coupon is issued when the list is fetched, at most once per
                // calendar year by its created prefix, and only for users with a non-empty
                // USER_BIRTHDAY.
                if (birthday != null && !prop(uid, "USER_BIRTHDAY").isEmpty() && state.find("coupon", r -> r.s("users_id").equals(uid)
                        && r.s("coupons_id").equals(birthday.s("id")) && r.s("created").startsWith(year)) == null) {
                    issueCoupon(uid, birthday);
                }
                for (Rec coupon : state.all("coupon", r -> r.s("users_id").equals(uid))) {
                    sb.append("<resource>");
                    // Only these fields are sent, so users_id and modified stay on the server.
                    leaves(sb, coupon, "id", "coupons_id", "created", "scratched_flag", "used_flag");
                    sb.append("<current_time>").append(now()).append("</current_time></resource>");
                }
                return sb.toString();
            }
            case "reserve_request":
                rows(sb, state.all("reserve", r -> r.s("users_id").equals(uid)));
                return sb.toString();
            case "reserve_add_request": {
                // Matched by id and owner, so one user cannot change another user's reservation.
                Rec reserve = state.find("reserve", r -> r.s("users_id").equals(uid) && r.s("id").equals(p.get("id")));
                String start = p.getOrDefault("start", "");
                // An existing reservation sent with blank content and no start time is deleted
                // instead of updated.
                if (reserve != null && p.getOrDefault("content", "").trim().isEmpty() && start.isEmpty()) {
                    state.kids.remove(reserve);
                    return "<result>ok</result>";
                }
                // If no reservation matches, a new one is created with the next id, starting at 1,
                // whatever id was sent.
                if (reserve == null) reserve = state.add("reserve", "id", String.valueOf(nextId("reserve", 0)), "users_id", uid);
                reserve.put("content", p.getOrDefault("content", ""));
                reserve.put("author", "user");
                // Missing date fields give zeros, e.g. "0000-00-00".
                reserve.put("reserve_date", date(p));
                reserve.put("reserve_time_start", clock(start));
                reserve.put("reserve_time_end", clock(p.getOrDefault("end", "")));
                reserve.put("modified", now());
                return "<result>ok</result>";
            }
            case "timeline_request":
                rows(sb, data.first("timeline").kids);   // ショップが会員みんなに書いた日記
                rows(sb, state.all("timeline", r -> r.s("users_id").equals(uid)));
                return sb.toString();
            case "timeline_add_request": {
                Rec entry = state.find("timeline", r -> r.s("users_id").equals(uid) && r.s("id").equals(p.get("id")));
                // An image1_id of -1 is the delete signal. It answers ok even when no such entry
                // exists.
                if ("-1".equals(p.get("image1_id"))) {
                    if (entry != null) state.kids.remove(entry);
                    return "<result>ok</result>";
                }
                // New ids start above the shop's own timeline ids so both lists can be shown
                // together. For example, with shop entries up to 12 and none of the user's, the
                // first gets 13.
                if (entry == null) entry = state.add("timeline", "id", String.valueOf(nextId("timeline", maxId(data.first("timeline").kids))), "users_id", uid, "author", "user");
                entry.put("content", p.getOrDefault("content", ""));
                entry.put("reserve_date", date(p));
                // Always writes all four slots; a missing or non-numeric id is stored as "0".
                for (int n = 1; n <= 4; n++) entry.put("image" + n + "_id", String.valueOf(num(p.get("image" + n + "_id"), 0)));
                return "<result>ok</result>";
            }
            case "favorite_request":
                for (Rec favorite : state.all("favorite", r -> r.s("users_id").equals(uid))) {
                    // The shop name is added only while the shop is still in the data file.
                    Rec shop = data.first("shops").find(null, r -> r.s("id").equals(favorite.s("shops_id")));
                    sb.append("<resource>");
                    leaves(sb, favorite, "id", "shops_id");
                    if (shop != null) sb.append("<shop_name>").append(esc(shop.s("shop_name"))).append("</shop_name>");
                    sb.append("</resource>");
                }
                return sb.toString();
            case "favorite_regist_request":
            case "favorite_delete_request": {
                String shopId = p.getOrDefault("shops_id", "");
                // Both registering and deleting need a shop present in the data file.
                if (data.first("shops").find(null, r -> r.s("id").equals(shopId)) == null) return "<error>unknown shop</error>";
                Rec favorite = state.find("favorite", r -> r.s("users_id").equals(uid) && r.s("shops_id").equals(shopId));
                if (name.equals("favorite_delete_request")) {
                    if (favorite != null) state.kids.remove(favorite);
                } else if (favorite == null) {
                    state.add("favorite", "id", String.valueOf(nextId("favorite", 0)), "users_id", uid, "shops_id", shopId);
                }
                return "<result>ok</result>";
            }
            case "beacon_notice_request":
                state.add("notice", "users_id", uid, "ibeacons_id", p.getOrDefault("ibeacons_id", ""), "created", now());
                return "<result>ok</result>";
        }
        // Reaches pallet as 404 "unknown request".
        return null;
    }

    // ------------------------------------------------------------------ 利用者

    private String userRegist() {
        // User ids start at 1000001: max(1000000, the largest existing id)+1.
        int id = nextId("user", 1000000);
        // An empty rank means no rank yet. userXml still writes an empty <stamp_rank> for it.
        Rec user = state.add("user", "id", String.valueOf(id), "rank", "", "cards", "0", "invites", "0", "created", now());
        // 配信中の通常・プロモーション・インストールのクーポンを新しい利用者に配る
        for (Rec base : data.first("coupons").kids) {
            // Only coupons in these three categories are handed out at registration.
            if (Set.of("normal", "sales", "download").contains(base.s("category"))) issueCoupon(user.s("id"), base);
        }
        return userXml(user);
    }

    /** id は数値で照合する（引き継ぎ後は先頭に0が付くことがある） */
    private Rec user(String id) {
        // Compared as numbers, so "0001000001" finds user 1000001. A missing or non-numeric id
        // becomes -1, which matches no user.
        int n = num(id, -1);
        return state.find("user", r -> r.i("id") == n);
    }

    /** UserData が読む形: USER_UPDATE で受け取った名前をそのままタグにする */
    private String userXml(Rec user) {
        StringBuilder sb = new StringBuilder("<resource><id>").append(user.s("id")).append("</id>");
        sb.append("<stamp_rank>").append(esc(user.s("rank"))).append("</stamp_rank>");
        // Each property name is written as a tag of its own, which is why setProp accepts only
        // identifier-like names.
        for (Rec prop : state.all("prop", r -> r.s("users_id").equals(user.s("id")))) {
            sb.append('<').append(prop.s("name")).append('>').append(esc(prop.s("value")))
                    .append("</").append(prop.s("name")).append('>');
        }
        return sb.append("</resource>").toString();
    }

    private String prop(String uid, String name) {
        Rec prop = state.find("prop", r -> r.s("users_id").equals(uid) && r.s("name").equals(name));
        // A missing property reads as "".
        return prop == null ? "" : prop.s("value");
    }

    private void setProp(String uid, String name, String value) {
        // Names that are not identifier-like, such as "user-name", are dropped without error.
        if (!name.matches("[A-Za-z_][A-Za-z0-9_]*")) return;
        Rec prop = state.find("prop", r -> r.s("users_id").equals(uid) && r.s("name").equals(name));
        if (prop == null) {
            // created is set only on the first write; value and modified are refreshed every time.
            prop = state.add("prop", "id", String.valueOf(nextId("prop", 0)), "users_id", uid, "name", name, "value", value, "created", now());
        }
        prop.put("value", value);
        prop.put("modified", now());
    }

    // ------------------------------------------------------------------ スタンプ・クーポン

    private List<Rec> stamps(String uid, boolean withUsed) {
        // The used flag holds "0" or "1"; the list keeps state order, which is the order of
        // adding.
        return state.all("stamp", r -> r.s("users_id").equals(uid) && (withUsed || r.s("used").equals("0")));
    }

    private void addStamp(String uid, String author, String qrId) {
        state.add("stamp", "id", String.valueOf(nextId("stamp", 0)), "users_id", uid, "author", author,
                "qr_stamps_id", qrId, "created", now(), "used", "0");
    }

    /** 1枚分のスタンプを使ってスタンプクーポンを発行し、達成カード数がランクの条件に届けばランクを上げる */
    private String stampCoupon(Rec user, int quantity, StringBuilder sb) {
        String uid = user.s("id");
        List<Rec> unused = stamps(uid, false);
        boolean rankup = false;
        // If fewer unused stamps remain than asked, nothing is spent and rankup is 0, but the
        // current state is still sent.
        if (quantity > 0 && unused.size() >= quantity) {
            // The oldest unused stamps are marked used. For example, quantity 10 with 12 unused
            // leaves the 2 newest.
            for (Rec stamp : unused.subList(0, quantity)) stamp.put("used", "1");
            user.put("cards", String.valueOf(user.i("cards") + 1));
            Rec coupons = data.first("coupons");
            // An expiry coupon for the user's rank before any rank-up is preferred; an expiry
            // coupon with no rank is the fallback.
            Rec base = coupons.find(null, r -> r.s("category").equals("expiry") && r.s("stamp_rank").equals(user.s("rank")));
            if (base == null) base = coupons.find(null, r -> r.s("category").equals("expiry") && r.s("stamp_rank").isEmpty());
            if (base != null) issueCoupon(uid, base);
            String rank = user.s("rank");
            Rec app = data.first("app");
            for (String r : RANKS) {
                // A threshold of 0 or missing is skipped. For example, with stamp_bronze=1,
                // stamp_silver=3 and cards reaching 3, rank becomes silver.
                if (app.i("stamp_" + r) > 0 && user.i("cards") >= app.i("stamp_" + r)) rank = r;
            }
            // Without rankup_stamp_on="1" the stored rank never changes.
            if (app.s("rankup_stamp_on").equals("1") && !rank.equals(user.s("rank"))) {
                user.put("rank", rank);
                rankup = true;
            }
        }
        sb.append("<rankup>").append(rankup ? 1 : 0).append("</rankup><stamp_rank>").append(user.s("rank"))
                .append("</stamp_rank><rankup_count>").append(user.s("cards")).append("</rankup_count>");
        stampRows(sb, uid);
        return sb.toString();
    }

    /** まだ使っていないスタンプ */
    private void stampRows(StringBuilder sb, String uid) {
        for (Rec stamp : stamps(uid, false)) {
            sb.append("<resource>");
            leaves(sb, stamp, "id", "author", "qr_stamps_id", "created");
            sb.append("</resource>");
        }
    }

    /** QRスタンプ: 登録（1）・使用済み（2）・期限切れ（3）を確かめてからスタンプを付ける */
    private String qrcode(String uid, String qrId, StringBuilder sb) {
        // Only QR stamps with enabled="1" count; any other id gives code 1.
        Rec qr = data.first("qr_stamps").find(null, r -> r.s("id").equals(qrId) && r.s("enabled").equals("1"));
        int code = 0;
        LocalDate today = LocalDate.now();
        if (qr == null) {
            // The checks run in order: unknown (1), outside the inclusive date range (3), then
            // one-time and already used by this user (2). A missing or malformed date makes
            // LocalDate.parse throw, which reply turns into a 500.
            code = 1;
        } else if (today.isBefore(LocalDate.parse(qr.s("expiration_date_from"))) || today.isAfter(LocalDate.parse(qr.s("expiration_date_to")))) {
            code = 3;
        } else if (qr.s("onetime_flag").equals("1") && state.find("qruse", r -> r.s("users_id").equals(uid) && r.s("qr_stamps_id").equals(qrId)) != null) {
            code = 2;
        } else {
            // The use is recorded for repeatable QR stamps too; only onetime_flag makes a second
            // scan fail.
            state.add("qruse", "users_id", uid, "qr_stamps_id", qrId, "created", now());
            for (int n = 0; n < qr.i("quantity"); n++) addStamp(uid, "qr," + qrId, qrId);
        }
        sb.append("<result>").append(code == 0 ? "OK" : "NG").append("</result><result_code>").append(code).append("</result_code>");
        if (qr != null) {
            // 日付はアプリが端末のロケールの書式で読む（使うのは題名・個数・画像だけ）ので送らない
            sb.append("<qr_stamp>");
            leaves(sb, qr, "id", "apps_id", "title", "quantity", "onetime_flag", "image_id", "enabled");
            sb.append("</qr_stamp>");
        }
        return sb.toString();
    }

    private void issueCoupon(String uid, Rec base) {
        // Each issued coupon is a separate record. Its id, not coupons_id, is what
        // coupon_use_request and coupon_scratch_request look up.
        state.add("coupon", "id", String.valueOf(nextId("coupon", 0)), "users_id", uid, "coupons_id", base.s("id"),
                "created", now(), "scratched_flag", "0", "used_flag", "0");
    }

    // ------------------------------------------------------------------ 画像と外部サーバー

    private Reply image(String id) throws IOException {
        // An uploaded image wins over a seed image with the same id.
        Rec uploaded = state.find("image", r -> r.s("id").equals(id));
        if (uploaded != null) return png(Base64.getDecoder().decode(uploaded.s("data")));
        Rec seed = data.first("images").find(null, r -> r.s("id").equals(id));
        if (seed == null) return new Reply(404, "text/plain", "no image".getBytes(StandardCharsets.UTF_8));
        // A seed whose file is missing throws, and reply answers 500.
        return png(Files.readAllBytes(dataDir.resolve(seed.s("file"))));
    }

    private static Reply png(byte[] bytes) {
        // Only a leading FF D8 is taken as JPEG; every other body is labelled PNG.
        boolean jpeg = bytes.length > 1 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
        return new Reply(200, jpeg ? "image/jpeg" : "image/png", bytes);
    }

    private Reply ext(HttpExchange ex, String name, byte[] body) throws IOException {
        Map<String, String> p = params(new String(body, StandardCharsets.UTF_8));
        // A function parameter in the body means the touch-stamp service, whatever the resource
        // name; otherwise any name containing "map" gets the map picture.
        if (p.containsKey("function")) return json(touchStamp(p));
        if (name.contains("map")) return png(Files.readAllBytes(dataDir.resolve(data.first("map").s("file"))));

        // Twitter: OAuth の各段階（request token → 認証ページのPIN → access token → 投稿）
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> q = params(query == null ? "" : query);
        String header = ex.getRequestHeaders().getFirst("Authorization");
        Map<String, String> oauth = new LinkedHashMap<>();
        if (header != null && header.startsWith("OAuth ")) {
            // The header reads like `OAuth k="v", k2="v2"`: split on commas, quotes removed, each
            // value percent-decoded.
            for (String part : header.substring(6).split(",\\s*")) {
                int eq = part.indexOf('=');
                if (eq > 0) oauth.put(part.substring(0, eq).trim(), URLDecoder.decode(part.substring(eq + 1).replace("\"", ""), StandardCharsets.UTF_8));
            }
        }
        String token = oauth.getOrDefault("oauth_token", q.getOrDefault("oauth_token", ""));
        // The PIN is derived from the token, so the GET page and the later verifier agree without
        // storing anything. floorMod keeps it in 1000000..9999999 even for a negative hash; a hash
        // of -5 gives 9999995.
        String pin = String.valueOf(1000000 + Math.floorMod(token.hashCode(), 9000000));
        if (ex.getRequestMethod().equals("GET")) {
            // 認証ページはPINを <code> に出す（アプリはその文字をJSで読む）。それ以外はただのページ
            String html = token.isEmpty() ? "<html><body><h1>" + esc(name) + "</h1></body></html>"
                    : "<html><body><p>Clover と連携しました。このPINをアプリに入力してください。</p><code>" + pin + "</code></body></html>";
            return new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
        // Every non-GET step needs an OAuth Authorization header.
        if (header == null) return new Reply(401, "text/plain", "no OAuth header".getBytes(StandardCharsets.UTF_8));
        // HMAC-SHA1 の署名は 20 バイトの Base64（28 文字）。それ以外（改行付きなど）は照合できない
        if (!oauth.getOrDefault("oauth_signature", "").matches("[A-Za-z0-9+/]{27}=")) {
            return new Reply(401, "text/plain", "bad signature".getBytes(StandardCharsets.UTF_8));
        }
        String answer;
        if (oauth.containsKey("oauth_verifier")) {
            // The verifier must be the PIN shown for this same token; the access token and user id
            // are built from it.
            if (!oauth.get("oauth_verifier").equals(pin)) return new Reply(401, "text/plain", "bad PIN".getBytes(StandardCharsets.UTF_8));
            answer = "oauth_token=at" + pin + "&oauth_token_secret=as" + pin + "&user_id=" + pin + "&screen_name=clover_user";
        } else if (q.containsKey("status")) {
            // params does not decode, so the status is decoded here, with "+" becoming a space.
            String status = URLDecoder.decode(q.get("status"), StandardCharsets.UTF_8);
            Rec tweet = state.add("tweet", "id", String.valueOf(nextId("tweet", 0)), "token", token, "status", status, "created", now());
            // Saved here because ext, unlike pallet, saves nothing on its own.
            save();
            return json("{\"id\":" + tweet.s("id") + ",\"text\":\"" + status.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"}");
        } else {
            // Otherwise this is the request-token step: a fresh "rt" plus eight hex characters
            // each time.
            String issued = "rt" + UUID.randomUUID().toString().substring(0, 8);
            answer = "oauth_token=" + issued + "&oauth_token_secret=rs" + issued + "&oauth_callback_confirmed=true";
        }
        return new Reply(200, "text/plain; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply json(String text) {
        return new Reply(200, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** タッチスタンプ: 利用者登録（EC1010）、会員登録（EC1020）、押されたスタンプの照合（EC2040） */
    private String touchStamp(Map<String, String> p) {
        String function = p.get("function");
        Rec stamp = data.first("touch_stamp");
        String code;
        String result = "{}";
        // A wrong service code gives A001 for every function, the same code as a pattern that does
        // not match.
        if (!stamp.s("svc_cd").equals(p.get("svcCd"))) {
            code = "A001";
        } else if (function.equals("EC1010")) {
            String id = String.valueOf(nextId("nec", 0));
            // EC1010 always creates a new customer: cust_id C<id>, with an empty cust_no until
            // EC1020.
            Rec customer = state.add("nec", "id", id, "cust_id", "C" + id, "equip_no", p.getOrDefault("equipNo", ""), "cust_no", "");
            code = "0000";
            result = "{\"custId\":\"" + customer.s("cust_id") + "\"}";
        } else if (function.equals("EC1020")) {
            Rec customer = state.find("nec", r -> r.s("cust_id").equals(p.get("custId")));
            code = customer == null ? "A002" : "0000";
            if (customer != null) {
                customer.put("cust_no", "N" + customer.s("id"));
                result = "{\"custNo\":\"" + customer.s("cust_no") + "\"}";
            }
        } else if (function.equals("EC2040")) {
            // Only customers that finished EC1020 can stamp, since an empty cust_no never matches.
            Rec customer = state.find("nec", r -> !r.s("cust_no").isEmpty() && r.s("cust_no").equals(p.get("custNo")));
            code = customer == null ? "A002" : samePattern(stamp, p) ? "0000" : "A001";
        } else {
            code = "E999";
        }
        // Saved after every call, lookups included.
        save();
        return "{\"resCd\":\"" + code + "\",\"function\":\"" + function + "\",\"result\":" + result + "}";
    }

    /** 点の数が同じで、2点間の距離（mm）がそれぞれ1mm以内なら登録したスタンプとみなす */
    private static boolean samePattern(Rec stamp, Map<String, String> p) {
        String[] want = stamp.s("distances").split("_");
        String[] got = p.getOrDefault("distances", "").split("_");
        // Points must match as strings and both lists must have the same count.
        if (!stamp.s("points").equals(p.get("points")) || want.length != got.length) return false;
        for (int n = 0; n < want.length; n++) {
            // Compared position by position after sorting. Want "12_15_20" against got "12_16_21"
            // passes (differences 0,1,1), while "12_17_20" fails; a non-numeric part becomes -99
            // and fails.
            if (Math.abs(num(want[n], 0) - num(got[n], -99)) > 1) return false;
        }
        return true;
    }

    // ------------------------------------------------------------------ 道具

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static String date(Map<String, String> p) {
        // Each field is zero-padded; for example month "3" gives "03".
        return String.format("%04d-%02d-%02d", num(p.get("year"), 0), num(p.get("month"), 0), num(p.get("date"), 0));
    }

    /** "9:30" → "09:30:00"（予約の時刻は日付と合わせて yyyy-MM-dd HH:mm:ss で読まれる） */
    private static String clock(String time) {
        if (time.isEmpty()) return "";
        // Appending ":00:00" supplies missing parts: "9:30" splits to [9,30,00,00] and gives
        // "09:30:00"; "14" gives "14:00:00".
        String[] part = (time + ":00:00").split(":");
        return String.format("%02d:%02d:%02d", num(part[0], 0), num(part[1], 0), num(part[2], 0));
    }

    private static int num(String text, int other) {
        try {
            // A null text throws NullPointerException, which is caught with the parse error, so
            // null also gives the default.
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return other;
        }
    }

    private int nextId(String tag, int floor) {
        // One above the highest id among state records with this tag, and never below floor+1.
        // After the top record is deleted its id can be handed out again.
        return Math.max(floor, maxId(state.all(tag, r -> true))) + 1;
    }

    private static int maxId(List<Rec> recs) {
        int max = 0;
        for (Rec r : recs) max = Math.max(max, r.i("id"));
        return max;
    }

    static String esc(String text) {
        // & is replaced first so the entities added after it are not escaped twice. Quotes are
        // left alone, and save escapes them itself.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** レコードの属性を順に子要素にする（空の値は書かない: アプリのパーサーでは空要素は何もしないので同じ） */
    private static void leaves(StringBuilder sb, Rec rec, String... only) {
        for (Map.Entry<String, String> e : rec.entrySet()) {
            // The only filter keeps the record's own attribute order, not the order of the names
            // passed.
            if (e.getValue().isEmpty() || (only.length > 0 && !List.of(only).contains(e.getKey()))) continue;
            sb.append('<').append(e.getKey()).append('>').append(esc(e.getValue())).append("</").append(e.getKey()).append('>');
        }
    }

    private static void rows(StringBuilder sb, List<Rec> recs) {
        for (Rec rec : recs) {
            sb.append("<resource>");
            leaves(sb, rec);
            sb.append("</resource>");
        }
    }

    private static void section(StringBuilder sb, String name, List<Rec> recs) {
        sb.append('<').append(name).append('>');
        rows(sb, recs);
        sb.append("</").append(name).append('>');
    }

    private void save() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<state>\n");
        // Each top-level state record becomes one empty element with its attributes; records in
        // state have no children to write.
        for (Rec rec : state.kids) {
            sb.append('<').append(rec.tag);
            for (Map.Entry<String, String> e : rec.entrySet()) {
                // Newline, carriage return and tab become character references, because XML
                // attribute normalisation would turn them into spaces when read back.
                sb.append(' ').append(e.getKey()).append("=\"").append(esc(e.getValue()).replace("\"", "&quot;")
                        .replace("\n", "&#10;").replace("\r", "&#13;").replace("\t", "&#9;")).append('"');
            }
            sb.append("/>\n");
        }
        try {
            // The parent folder is created on first save. A failed write is only printed and the
            // request still succeeds.
            Files.createDirectories(stateFile.toAbsolutePath().getParent());
            Files.writeString(stateFile, sb.append("</state>\n"), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** XMLファイルを要素の木として読む（属性は書かれた順のまま） */
    static Rec read(Path file) throws Exception {
        XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(Files.newInputStream(file));
        Deque<Rec> open = new ArrayDeque<>();
        Rec root = null;
        while (reader.hasNext()) {
            int event = reader.next();
            // Text content is ignored; only elements and their attributes are kept. The first
            // element is the root, and each later one joins the element open above it.
            if (event == XMLStreamConstants.START_ELEMENT) {
                Rec rec = new Rec(reader.getLocalName());
                for (int n = 0; n < reader.getAttributeCount(); n++) rec.put(reader.getAttributeLocalName(n), reader.getAttributeValue(n));
                if (root == null) root = rec; else open.peek().kids.add(rec);
                open.push(rec);
            } else if (event == XMLStreamConstants.END_ELEMENT) {
                open.pop();
            }
        }
        reader.close();
        return root;
    }

    /** 1件のデータ: 名前と値（書かれた順）と子のレコード */
    static class Rec extends LinkedHashMap<String, String> {
        final String tag;
        final List<Rec> kids = new ArrayList<>();

        Rec(String tag) {
            this.tag = tag;
        }

        /** 同じ内容の別レコードと区別する（List.remove 用） */
        @Override
        public boolean equals(Object o) {
            // LinkedHashMap equality compares contents, so two records with the same attributes
            // would be equal and List.remove could take the wrong one. Identity keeps each record
            // distinct.
            return this == o;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(this);
        }

        String s(String key) {
            String value = get(key);
            // Never null, so callers can compare without checks.
            return value == null ? "" : value;
        }

        int i(String key) {
            // A missing or non-numeric value reads as 0.
            return num(s(key), 0);
        }

        Rec first(String tag) {
            // null when no child has this tag.
            return find(tag, r -> true);
        }

        Rec find(String tag, Predicate<Rec> test) {
            // A null tag matches children of any tag, as used for the sections of the data file.
            for (Rec r : kids) if ((tag == null || r.tag.equals(tag)) && test.test(r)) return r;
            return null;
        }

        List<Rec> all(String tag, Predicate<Rec> test) {
            List<Rec> list = new ArrayList<>();
            for (Rec r : kids) if (r.tag.equals(tag) && test.test(r)) list.add(r);
            return list;
        }

        Rec add(String tag, String... pairs) {
            Rec rec = new Rec(tag);
            // A null value is stored as "", and an unpaired last name is ignored.
            for (int n = 0; n + 1 < pairs.length; n += 2) rec.put(pairs[n], pairs[n + 1] == null ? "" : pairs[n + 1]);
            kids.add(rec);
            return rec;
        }
    }
}
