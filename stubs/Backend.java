// Stand-in for the app's PHP backend (https://{app-backend,backend,cashbook,ledger-api,shop-ledger}
// .example/api/*.php), which can't be had here: one HTTPS server on 127.0.0.1:443 for all five
// names, holding users, customers and entries in memory while it runs and computing every answer
// from them. The JVM reaches it through stubs/hosts (-Djdk.net.hosts.file) and trusts its
// certificate through -Djavax.net.ssl.trustStore; build/android.sh makes that certificate.
// Users come from stubs/users.csv (phone,password). Run alone: java <those -D flags> stubs/Backend.java
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

    static final String CUSTOMER_SALE = "কাস্টমার বেচা", CUSTOMER_PAID = "কাস্টমার পেলাম";
    static final String SUPPLIER_PAYMENT = "সাপ্লায়ার পেমেন্ট", SUPPLIER_PURCHASE = "সাপ্লায়ার কেনা";
    static final String CASH_SALE = "ক্যাশ বেচা", CASH_PURCHASE = "ক্যাশ কেনা";

    static final class User { int id; String phone, password; }
    static final class Customer { int id; String userPhone, name, phone, type, createdAt; }

    /** A cash entry (customer 0) or a customer's transaction; type is income, expense or credit. */
    static final class Entry { int id, userId, customerId; String title, type, note, date, time; double amount; }

    private static HttpsServer server;
    private static final List<User> users = new ArrayList<>();
    private static final List<Customer> customers = new ArrayList<>();
    private static final List<Entry> entries = new ArrayList<>();
    private static int nextId;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in listening on https://127.0.0.1:443");
    }

    /** Starts the server once per JVM, with the users of stubs/users.csv and no other data. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        reset();
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/", Backend::handle);
        server.start();
    }

    /** Forgets all data and reads the users again. */
    public static synchronized void reset() throws Exception {
        users.clear();
        customers.clear();
        entries.clear();
        nextId = 1;
        for (String line : Files.readAllLines(Path.of(System.getProperty("backend.users", "stubs/users.csv")))) {
            String[] f = line.split(",");
            if (f.length < 2 || f[0].equals("phone")) continue;
            User u = new User();
            u.id = users.size() + 1;
            u.phone = f[0].trim();
            u.password = f[1].trim();
            users.add(u);
        }
    }

    private static void handle(HttpExchange ex) {
        try {
            Map<String, String> p = new HashMap<>();
            for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            String path = ex.getRequestURI().getPath();
            Map<String, Object> answer;
            synchronized (Backend.class) {
                answer = answer(path.substring(path.lastIndexOf('/') + 1), p);
            }
            byte[] body = json(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(answer == null ? 404 : 200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static Map<String, Object> answer(String file, Map<String, String> p) {
        switch (file) {
            case "login.php": {
                User u = user(x -> x.phone.equals(p.get("phone")));
                if (u == null || !u.password.equals(p.get("password"))) return fail("ফোন নম্বর বা পাসওয়ার্ড ভুল");
                return ok("user_id", u.id);
            }
            case "change_password.php": {
                User u = user(x -> String.valueOf(x.id).equals(p.get("user_id")));
                if (u == null || !u.password.equals(p.get("old_password"))) return fail("পুরনো পাসওয়ার্ড ভুল");
                u.password = p.get("new_password");
                return ok();
            }
            case "get_customers.php": {
                List<Object> data = new ArrayList<>();
                for (Customer c : customers) {
                    if (!c.userPhone.equals(p.get("user_phone"))) continue;
                    data.add(map("id", c.id, "name", c.name, "phone", c.phone, "user_phone", c.userPhone,
                            "amount", Math.round(balance(c.id)), "created_at", c.createdAt, "type", c.type));
                }
                return ok("data", data);
            }
            case "count_summary.php": {
                int customerCount = 0, supplierCount = 0;
                double pabe = 0, dibe = 0;
                for (Customer c : customers) {
                    if (!c.userPhone.equals(p.get("user_phone"))) continue;
                    if ("supplier".equals(c.type)) supplierCount++; else customerCount++;
                    double b = balance(c.id);
                    if (b > 0) pabe += b; else dibe -= b;
                }
                return ok("customer", customerCount, "supplier", supplierCount,
                        "pabe", Math.round(pabe), "dibe", Math.round(dibe));
            }
            case "add_customer.php": {
                if (blank(p.get("name")) || user(x -> x.phone.equals(p.get("user_phone"))) == null)
                    return fail("নাম বা ইউজার সঠিক নয়");
                Customer c = new Customer();
                c.id = nextId++;
                c.userPhone = p.get("user_phone");
                c.name = p.get("name");
                c.phone = p.getOrDefault("phone", "");
                c.type = "supplier".equals(p.get("type")) ? "supplier" : "customer";
                c.createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
                customers.add(c);
                return ok("id", c.id);
            }
            case "update_customer.php": {
                Customer c = customer(p.get("customer_id"));
                if (c == null) return fail("কাস্টমার পাওয়া যায়নি");
                c.name = p.get("name");
                c.phone = p.get("phone");
                return ok();
            }
            case "delete_customer.php": {
                Customer c = customer(p.get("customer_id"));
                if (c == null) return fail("কাস্টমার পাওয়া যায়নি");
                customers.remove(c);
                entries.removeIf(e -> e.customerId == c.id);
                return ok();
            }
            case "get_customer_balance.php": {
                Customer c = customer(p.get("customer_id"));
                return c == null ? fail("কাস্টমার পাওয়া যায়নি") : ok("amount", Math.round(balance(c.id)));
            }
            case "update_customer_balance.php": {
                Customer c = customer(p.get("customer_id"));
                if (c == null) return fail("কাস্টমার পাওয়া যায়নি");
                String today = day(new Date());
                for (boolean gave : new boolean[]{true, false}) {
                    double amount = number(p.get(gave ? "gave" : "got"));
                    if (amount <= 0) continue;
                    Entry e = newEntry(p.get("user_id"), amount, p.get("note"), today);
                    e.customerId = c.id;
                    setSide(e, c, gave);
                }
                return ok();
            }
            case "get_customer_report.php": {
                List<Object> data = new ArrayList<>();
                for (Entry e : entries) {
                    if (e.customerId == 0 || !String.valueOf(e.customerId).equals(p.get("customer_id"))) continue;
                    boolean gave = gave(e);
                    data.add(map("id", e.id, "date", e.date, "time", e.time,
                            "gave", gave ? e.amount : 0, "got", gave ? 0 : e.amount));
                }
                return ok("data", data);
            }
            case "add_cash_entry.php": {
                if (number(p.get("amount")) <= 0 || blank(p.get("title"))) return fail("পরিমাণ বা শিরোনাম নেই");
                Entry e = newEntry(p.get("user_id"), number(p.get("amount")), p.get("note"), p.get("date"));
                e.title = p.get("title");
                e.type = "expense".equals(p.get("type")) ? "expense" : "income";
                return ok("id", e.id);
            }
            case "update_cashbox_entry.php": {
                Entry e = entry(p.get("id"));
                if (e == null) return fail("এন্ট্রি পাওয়া যায়নি");
                e.amount = number(p.get("amount"));
                if (p.containsKey("note")) e.note = p.get("note");
                // The customer report sends দিলাম / পেলাম, which pick the transaction's side.
                if (e.customerId != 0) setSide(e, customer(String.valueOf(e.customerId)), "দিলাম".equals(p.get("title")));
                else if (!blank(p.get("title"))) e.title = p.get("title");
                return ok();
            }
            case "delete_cashbox_entry.php": {
                Entry e = entry(p.get("id"));
                if (e == null) return fail("এন্ট্রি পাওয়া যায়নি");
                entries.remove(e);
                return ok();
            }
            case "get_cashbox_summary.php": {
                String userId = p.get("user_id"), date = p.get("date");
                double cash = 0, paymentGiven = 0, dueCollection = 0;
                Map<String, Map<String, Object>> byTitle = new LinkedHashMap<>();
                for (Entry e : entries) {
                    if (!String.valueOf(e.userId).equals(userId) || e.date.compareTo(date) > 0) continue;
                    if (e.type.equals("income")) cash += e.amount;
                    if (e.type.equals("expense")) cash -= e.amount;
                    if (!e.date.equals(date)) continue;
                    if (e.title.equals(SUPPLIER_PAYMENT)) paymentGiven += e.amount;
                    if (e.title.equals(CUSTOMER_PAID)) dueCollection += e.amount;
                    Map<String, Object> row = byTitle.computeIfAbsent(e.title,
                            t -> map("title", t, "type", e.type, "amount", 0.0, "scope", "today"));
                    row.put("amount", (Double) row.get("amount") + e.amount);
                }
                return ok("current_cash", cash, "payment_given", paymentGiven, "due_collection", dueCollection,
                        "data", new ArrayList<Object>(byTitle.values()));
            }
            case "get_cashbox_report.php": {
                List<Object> data = new ArrayList<>();
                for (Entry e : entries) {
                    if (!String.valueOf(e.userId).equals(p.get("user_id")) || !e.date.equals(p.get("date"))) continue;
                    if (!blank(p.get("title")) && !e.title.equals(p.get("title"))) continue;
                    data.add(map("id", e.id, "title", e.title, "amount", e.amount, "type", e.type,
                            "time", e.time, "note", e.note));
                }
                return ok("data", data);
            }
            case "get_purchase_sale.php": {
                // The filter is a value of the app's filter_options: সব (all), বেচা (sell), কেনা (buy).
                String filter = p.getOrDefault("filter", "");
                List<Object> data = new ArrayList<>();
                for (Entry e : entries) {
                    if (!String.valueOf(e.userId).equals(p.get("user_id")) || !e.date.equals(p.get("date"))) continue;
                    boolean sell = e.title.equals(CUSTOMER_SALE) || e.title.equals(CASH_SALE);
                    boolean buy = e.title.equals(SUPPLIER_PURCHASE) || e.title.equals(CASH_PURCHASE);
                    if (!(sell && !filter.equals("কেনা") || buy && !filter.equals("বেচা"))) continue;
                    Customer c = customer(String.valueOf(e.customerId));
                    data.add(map("name", c != null ? c.name : e.title, "time", e.time,
                            "type", sell ? "sell" : "buy", "amount", e.amount));
                }
                return ok("data", data);
            }
            default:
                return null;
        }
    }

    private static Entry newEntry(String userId, double amount, String note, String date) {
        Entry e = new Entry();
        e.id = nextId++;
        e.userId = (int) number(userId);
        e.amount = amount;
        e.note = note == null ? "" : note;
        e.date = date == null ? day(new Date()) : date;
        e.time = new SimpleDateFormat("hh:mm a", Locale.US).format(new Date());
        entries.add(e);
        return e;
    }

    /**
     * A customer's gave is a sale on credit and its got is cash in; a supplier's gave is cash out
     * and its got a purchase on credit.
     */
    private static void setSide(Entry e, Customer c, boolean gave) {
        boolean supplier = "supplier".equals(c.type);
        e.title = supplier ? (gave ? SUPPLIER_PAYMENT : SUPPLIER_PURCHASE) : (gave ? CUSTOMER_SALE : CUSTOMER_PAID);
        e.type = supplier ? (gave ? "expense" : "credit") : (gave ? "credit" : "income");
    }

    private static boolean gave(Entry e) {
        return e.title.equals(CUSTOMER_SALE) || e.title.equals(SUPPLIER_PAYMENT);
    }

    /** What the customer's transactions give: gave - got (>= 0: we are owed; < 0: we owe). */
    private static double balance(int customerId) {
        double b = 0;
        for (Entry e : entries) if (e.customerId == customerId) b += gave(e) ? e.amount : -e.amount;
        return b;
    }

    private static User user(Predicate<User> test) {
        return users.stream().filter(test).findFirst().orElse(null);
    }

    private static Customer customer(String id) {
        return customers.stream().filter(c -> String.valueOf(c.id).equals(id)).findFirst().orElse(null);
    }

    private static Entry entry(String id) {
        return entries.stream().filter(e -> String.valueOf(e.id).equals(id)).findFirst().orElse(null);
    }

    private static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map(kv);
        m.put("success", true);
        return m;
    }

    private static Map<String, Object> fail(String message) {
        return map("success", false, "message", message);
    }

    private static String json(Object o) {
        if (o == null) return "{\"success\":false,\"message\":\"not found\"}";
        if (o instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object item : (List<?>) o) sb.append(sb.length() > 1 ? "," : "").append(json(item));
            return sb.append(']').toString();
        }
        if (o instanceof String) {
            return "\"" + ((String) o).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
        }
        return String.valueOf(o);
    }
}
