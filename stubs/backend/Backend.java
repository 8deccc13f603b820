// Stand-in for the app's backend, which can't be had here: one HTTPS server that answers the five
// host names the app calls (api.example, app-service.example, api.device-portal.example,
// api.tracker.example, tracker.example), all pointed at this machine by a hosts file. It keeps its
// state in memory, seeded from stubs/data.json, and computes each answer from that state. A member's
// track (track-member/all) comes newest first from tracker.example, which Tracking reads, and oldest
// first from api.tracker.example, which History reads; the Host header tells them apart.
//
// Alone: java -cp <org.json on the class path> stubs/backend/Backend.java <keystore.p12> stubs/data.json [port]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {

    private static final Pattern ROUTE = Pattern.compile("/api/v1/([a-z/-]+?)(?:/(\\d+))?");
    private static final String PASSWORD = "changeit";

    private final Path dataFile;
    private final Path photos;
    private JSONObject state;

    private Backend(Path dataFile) throws IOException, JSONException {
        this.dataFile = dataFile;
        this.photos = dataFile.resolveSibling("photos");
        reset();
    }

    public static void main(String[] args) throws Exception {
        start(Path.of(args[0]), Path.of(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : 443);
        System.out.println("Backend stand-in listening");
    }

    public static HttpsServer start(Path keystore, Path dataFile, int port) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);
        // Sets up the JDK's TLS engine now, before Robolectric installs Conscrypt in the same JVM.
        tls.createSSLEngine();

        Backend backend = new Backend(dataFile);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", backend::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return server;
    }

    private void reset() throws IOException, JSONException {
        state = new JSONObject(Files.readString(dataFile));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        byte[] answer;
        String type = "application/json";
        try {
            if (path.startsWith("/photos/") && Files.isRegularFile(photos.resolve(path.substring(8)))) {
                answer = Files.readAllBytes(photos.resolve(path.substring(8)));
                type = "image/png";
            } else {
                Reply reply;
                synchronized (this) {
                    reply = route(exchange.getRequestMethod(), path, new String(body, StandardCharsets.UTF_8),
                            String.valueOf(exchange.getRequestHeaders().getFirst("Host")));
                }
                status = reply.status;
                answer = reply.json.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 400;
            answer = ("{\"success\":false,\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}")
                    .getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static final class Reply {
        final int status;
        final JSONObject json;

        Reply(int status, JSONObject json) {
            this.status = status;
            this.json = json;
        }
    }

    private static Reply ok(JSONObject json) {
        return new Reply(200, json);
    }

    private static Reply fail(int status, String message) throws JSONException {
        return new Reply(status, new JSONObject().put("success", false).put("message", message));
    }

    private Reply route(String method, String path, String body, String host) throws Exception {
        if (path.equals("/stub/reset") && method.equals("POST")) {
            reset();
            return ok(new JSONObject().put("success", true));
        }
        Matcher m = ROUTE.matcher(path);
        if (!m.matches()) return fail(404, "Not found");
        String name = method + " " + m.group(1);
        int id = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
        switch (name) {
            case "POST user-by-identifier": return userByIdentifier(form(body, "identifier"));
            case "POST friend-request/send-by-email": return sendFriendRequest(new JSONObject(body));
            case "GET friend-request/sent-list": return sentList(id);
            case "GET friend-count-summary": return friendCounts(id);
            case "GET activations-by-user": return activation(id);
            case "GET filtered-current-stocks": return currentStocks();
            case "POST buy-licence-by-number": return buyLicence(new JSONObject(body));
            case "GET wallet/balance": return walletBalance(id);
            case "GET wallet/transactions-by-user": return transactions(id);
            case "GET stock-by-user": return stockByUser(id);
            case "POST transfer-licence": return transferLicence(new JSONObject(body));
            case "GET track-member/all": return trackMember(id, host.startsWith("api.tracker.example"));
            default: return fail(404, "Not found");
        }
    }

    // ---------------------------------------------------------------- users and friends

    private static String form(String body, String field) {
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals(field)) return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
        }
        return "";
    }

    /** The rows of a table whose key holds the value, in the table's order. */
    private List<JSONObject> where(String table, String key, Object value) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray rows = state.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (String.valueOf(row.opt(key)).equalsIgnoreCase(String.valueOf(value))) found.add(row);
        }
        return found;
    }

    private JSONObject find(String table, String key, Object value) throws JSONException {
        List<JSONObject> found = where(table, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    private static String photoUrl(JSONObject user) {
        return user.isNull("photo") ? null : "https://api.example/photos/" + user.optString("photo");
    }

    private static JSONObject publicUser(JSONObject user) throws JSONException {
        String url = photoUrl(user);
        return new JSONObject()
                .put("id", user.getInt("id"))
                .put("name", user.getString("name"))
                .put("email", user.getString("email"))
                .put("phone_number", user.getString("phone_number"))
                .put("profile_photo", url == null ? JSONObject.NULL : new JSONObject().put("url", url));
    }

    private Reply userByIdentifier(String identifier) throws JSONException {
        JSONObject user = find("users", "email", identifier);
        if (user == null) user = find("users", "phone_number", identifier);
        if (identifier.isEmpty() || user == null) return fail(404, "User not found");
        return ok(new JSONObject().put("success", true).put("data", publicUser(user)));
    }

    private Reply sendFriendRequest(JSONObject request) throws JSONException {
        JSONObject sender = find("users", "email", request.optString("sender_email"));
        JSONObject receiver = find("users", "email", request.optString("receiver_email"));
        if (sender == null || receiver == null) return new Reply(404, new JSONObject().put("error", "User not found"));
        int from = sender.getInt("id");
        int to = receiver.getInt("id");
        if (from == to) return new Reply(422, new JSONObject().put("error", "You cannot send a request to yourself"));
        JSONArray requests = state.getJSONArray("friend_requests");
        for (int i = 0; i < requests.length(); i++) {
            JSONObject r = requests.getJSONObject(i);
            int a = r.getInt("sender_id");
            int b = r.getInt("receiver_id");
            if ((a == from && b == to) || (a == to && b == from)) {
                return new Reply(409, new JSONObject().put("error", "Friend request already sent"));
            }
        }
        requests.put(new JSONObject().put("id", requests.length() + 1).put("sender_id", from).put("receiver_id", to)
                .put("status", "pending").put("sent_at", now()));
        return ok(new JSONObject().put("success", "Friend request sent to " + receiver.getString("name")));
    }

    private Reply sentList(int userId) throws JSONException {
        JSONArray sent = new JSONArray();
        for (JSONObject r : where("friend_requests", "sender_id", userId)) {
            JSONObject row = publicUser(find("users", "id", r.getInt("receiver_id")));
            sent.put(row.put("id", r.getInt("id")).put("status", r.getString("status")).put("sent_at", r.getString("sent_at")));
        }
        return ok(new JSONObject().put("sent_to", sent));
    }

    private Reply friendCounts(int userId) throws JSONException {
        int friends = 0, sent = 0, incoming = 0;
        JSONArray requests = state.getJSONArray("friend_requests");
        for (int i = 0; i < requests.length(); i++) {
            JSONObject r = requests.getJSONObject(i);
            boolean mine = r.getInt("sender_id") == userId;
            boolean toMe = r.getInt("receiver_id") == userId;
            if (r.getString("status").equals("accepted")) {
                if (mine || toMe) friends++;
            } else if (mine) {
                sent++;
            } else if (toMe) {
                incoming++;
            }
        }
        return ok(new JSONObject().put("friend_count", friends).put("sent_request_count", sent)
                .put("incoming_request_count", incoming));
    }

    // ---------------------------------------------------------------- licences

    private Reply activation(int userId) throws JSONException {
        JSONObject activation = find("activations", "user_id", userId);
        if (activation == null) return ok(new JSONObject().put("success", false).put("message", "No activation found"));
        JSONObject licence = find("licences", "id", activation.getInt("licence_id"));
        return ok(new JSONObject().put("success", true).put("data", new JSONObject()
                .put("licence_number", licence.getString("sku"))
                .put("title", licence.getString("title"))
                .put("activation", activation.getString("activation"))
                .put("activate_date", activation.get("activate_date"))
                .put("expire_date", activation.get("expire_date"))));
    }

    private Reply currentStocks() throws JSONException {
        JSONArray data = new JSONArray();
        JSONArray licences = state.getJSONArray("licences");
        for (int i = 0; i < licences.length(); i++) {
            JSONObject l = licences.getJSONObject(i);
            data.put(new JSONObject().put("id", l.getInt("id")).put("sku", l.getString("sku"))
                    .put("licence_title", l.getString("title")).put("costomer_price", l.getString("price"))
                    .put("validity", l.getInt("validity")).put("licence_status", l.getString("status")));
        }
        return ok(new JSONObject().put("data", data));
    }

    private Reply buyLicence(JSONObject request) throws JSONException {
        JSONObject licence = find("licences", "sku", request.optString("licence_number"));
        JSONObject user = find("users", "id", request.optInt("user_id"));
        String transactionId = request.optString("transaction_id");
        if (licence == null || user == null) return fail(404, "Licence or user not found");
        if (!licence.getString("status").equals("not-use")) return fail(409, "Licence already sold");
        if (transactionId.isEmpty()) return fail(402, "Payment required");
        int userId = user.getInt("id");
        if (request.optString("payment_mode").equals("wallet")) {
            JSONObject wallet = find("wallets", "user_id", userId);
            double price = Double.parseDouble(licence.getString("price"));
            double balance = wallet == null ? 0 : Double.parseDouble(wallet.getString("balance"));
            if (balance < price) return fail(402, "Insufficient wallet balance");
            wallet.put("balance", String.format(Locale.ROOT, "%.2f", balance - price));
            state.getJSONArray("transactions").put(new JSONObject().put("user_id", userId).put("type", "debit")
                    .put("amount", licence.getString("price")).put("transaction_type", "licence purchase")
                    .put("transaction_date", now()).put("note", "Licence " + licence.getString("sku"))
                    .put("transaction_id", transactionId));
        }
        licence.put("status", "sold");
        JSONArray stocks = state.getJSONArray("stocks");
        stocks.put(new JSONObject().put("id", stocks.length() + 1).put("user_id", userId).put("licence_id", licence.getInt("id")));
        return ok(new JSONObject().put("success", true).put("message", "Licence purchased"));
    }

    private Reply stockByUser(int userId) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject s : where("stocks", "user_id", userId)) {
            JSONObject l = find("licences", "id", s.getInt("licence_id"));
            JSONObject inner = new JSONObject().put("licence_number", l.getString("sku"))
                    .put("title", l.getString("title")).put("validity", l.getInt("validity"));
            data.put(new JSONObject().put("id", s.getInt("id")).put("licence_id", l.getInt("id"))
                    .put("licence", new JSONObject().put("licence", inner)));
        }
        return ok(new JSONObject().put("success", true).put("data", data));
    }

    private Reply transferLicence(JSONObject request) throws JSONException {
        JSONObject stock = find("stocks", "licence_id", request.optInt("licence_id"));
        JSONObject receiver = find("users", "id", request.optInt("new_user_id"));
        if (stock == null || receiver == null) return fail(404, "Licence or user not found");
        if (stock.getInt("user_id") == receiver.getInt("id")) return fail(422, "Licence already belongs to this user");
        stock.put("user_id", receiver.getInt("id"));
        return ok(new JSONObject().put("success", true).put("message", "Licence transferred"));
    }

    // ---------------------------------------------------------------- wallet

    private Reply walletBalance(int userId) throws JSONException {
        JSONObject wallet = find("wallets", "user_id", userId);
        if (wallet == null) return ok(new JSONObject().put("success", false).put("message", "Wallet not found"));
        return ok(new JSONObject().put("success", true).put("balance", wallet.getString("balance")).put("message", "Wallet found"));
    }

    private Reply transactions(int userId) throws JSONException {
        JSONArray list = new JSONArray();
        List<JSONObject> newestFirst = where("transactions", "user_id", userId);
        Collections.reverse(newestFirst);
        for (JSONObject t : newestFirst) {
            JSONObject row = new JSONObject(t.toString());
            row.remove("user_id");
            if (row.isNull("transaction_id")) row.remove("transaction_id");
            list.put(row);
        }
        return ok(new JSONObject().put("transactions", list));
    }

    // ---------------------------------------------------------------- tracking

    private Reply trackMember(int userId, boolean oldestFirst) throws JSONException {
        JSONObject user = find("users", "id", userId);
        if (user == null) return fail(404, "Member not found");
        JSONArray locations = new JSONArray();
        List<JSONObject> rows = where("locations", "user_id", userId);
        rows.sort(Comparator.comparing(l -> l.optString("created_at")));
        if (!oldestFirst) Collections.reverse(rows);
        for (JSONObject l : rows) {
            JSONObject row = new JSONObject(l.toString());
            row.remove("user_id");
            locations.put(row);
        }
        String url = photoUrl(user);
        JSONObject member = new JSONObject().put("name", user.getString("name")).put("email", user.getString("email"));
        if (url != null) member.put("profile_image", url);
        return ok(new JSONObject().put("user", member).put("locations", locations));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }
}
