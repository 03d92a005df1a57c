/*
 * Stands in for the shop's backend (the API hosts backend.example, api.mall-service.example, api.example,
 * api.shop.example and the image host): one HTTP server on 127.0.0.1 that the app reaches as its HTTP proxy, and
 * the same answers over TLS behind an HTTPS proxy (CONNECT) for the hosts the app asks over https, with a
 * certificate made by keytool at start for those hosts; tls() is the context that trusts it.
 * It answers by path (/Module/action) with {"code","message","data"}, computing each reply from the request and
 * its in-memory state (loaded from shop.json), and serves every image path as a small placeholder PNG.
 * Verify codes stand in for the SMS: they are printed to stdout and kept for the tests (verifyCode).
 */
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ShopServer {
    static final String IMG = "http://img.shop.example/";
    static final int PAGE = 6;
    static final Map<String, String> STATUS = map("1", "待付款", "2", "待发货", "3", "待收货", "4", "待评价",
            "6", "已取消", "7", "退款中", "8", "已退款", "10", "已完成");

    private final HttpServer http;
    private final HttpsServer https;
    private final ServerSocket tunnel;
    private final SSLContext tls;
    private final AtomicInteger received = new AtomicInteger(), answered = new AtomicInteger();
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> checked = new HashSet<>();
    private final Set<String> secure = new HashSet<>();
    private final Random random = new Random();
    private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");
    private Map<String, String> q;
    private String msg;
    /** The whole state: tables as arrays of objects with string values, see shop.json. */
    public JSONObject db;

    static class Err extends RuntimeException {
        Err(String message) { super(message); }
    }

    public ShopServer() throws IOException {
        reset();
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "shop-server"); t.setDaemon(true); return t; });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        tls = certificate("backend.example", "api.mall-service.example", "api.shop.example");
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::handle);
        https.setExecutor(pool);
        https.start();
        tunnel = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) connect(tunnel.accept());
        });
    }

    public int port() { return http.getAddress().getPort(); }

    /** The HTTPS proxy's port: it answers CONNECT and joins the connection to the TLS server. */
    public int tlsPort() { return tunnel.getLocalPort(); }

    /** A TLS context that trusts this server's certificate, for the app's side. */
    public SSLContext tls() { return tls; }

    private interface Io { void run() throws IOException; }

    private static void daemon(Io io) {
        Thread t = new Thread(() -> { try { io.run(); } catch (IOException ignored) { } }, "shop-tunnel");
        t.setDaemon(true);
        t.start();
    }

    private void connect(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        for (int c, n = 0; n < 4 && (c = in.read()) >= 0; ) n = c == '\r' || c == '\n' ? n + 1 : 0;
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(ISO_8859_1));
        Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort());
        pipe(in, server.getOutputStream(), server);
        pipe(server.getInputStream(), client.getOutputStream(), client);
    }

    /** Copies until either side closes, then closes the receiving socket. */
    private static void pipe(InputStream from, OutputStream to, Socket receiver) {
        daemon(() -> {
            try {
                from.transferTo(to);
            } finally {
                receiver.close();
            }
        });
    }

    /** A key pair and self-signed certificate for the hosts, made by the JDK's keytool into a temporary store. */
    private static SSLContext certificate(String... hosts) throws IOException {
        File dir = Files.createTempDirectory("shop").toFile(), store = new File(dir, "shop.p12");
        String pass = UUID.randomUUID().toString();
        try {
            Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "shop", "-keyalg", "EC", "-dname", "CN=" + hosts[0], "-validity", "30",
                    "-ext", "SAN=dns:" + String.join(",dns:", hosts), "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", pass).inheritIO().start();
            if (p.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, pass.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass.toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        } finally {
            store.delete();
            dir.delete();
        }
    }

    /** True while a request it has received is not answered yet. */
    public boolean busy() { return received.get() != answered.get(); }

    public synchronized void reset() {
        try (InputStream in = ShopServer.class.getResourceAsStream("shop.json")) {
            db = new JSONObject(new String(read(in), UTF_8));
            JSONObject tables = db.getJSONObject("tables");
            for (Iterator<String> it = tables.keys(); it.hasNext(); ) {
                String name = it.next();
                String[] keys = tables.getString(name).split(",");
                JSONArray src = db.getJSONArray(name), rows = new JSONArray();
                for (int i = 0; i < src.length(); i++) {
                    JSONObject row = new JSONObject();
                    for (int k = 0; k < keys.length; k++) {
                        Object v = src.getJSONArray(i).get(k);
                        row.put(keys[k], v instanceof JSONArray ? v : String.valueOf(v));
                    }
                    rows.put(row);
                }
                db.put(name, rows);
            }
            JSONArray orders = new JSONArray();
            for (JSONObject s : rows("orders")) {
                JSONObject o = makeOrder(s.getString("m_id"), defaultAddress(s.getString("m_id")), s.getJSONArray("goods"), null, "");
                for (String k : new String[]{"order_id", "status", "logistics_number", "is_comm", "create_time"}) o.put(k, s.get(k));
                o.put("order_sn", "SO" + (10000000 + s.getInt("order_id")));
                if (s.getString("status").equals("7")) o.put("prev_status", "2");
                if (s.getString("status").equals("8")) o.put("refund_amounts", o.get("pay_amounts"));
                orders.put(o);
            }
            db.put("orders", orders);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        codes.clear();
        checked.clear();
        secure.clear();
    }

    /** The last verify code made for this account and purpose (unique_code), as the SMS would carry it. */
    public synchronized String verifyCode(String account, String purpose) { return codes.get(account + "|" + purpose); }

    /** True when the last request for this path (Module/action) came over TLS. */
    public synchronized boolean overTls(String action) { return secure.contains(action); }

    public synchronized JSONObject member(String account) { return one("members", "account", account); }

    public synchronized JSONObject order(String orderId) { return one("orders", "order_id", orderId); }

    /** The member's info as Passport/login and Center/getInfo give it. */
    public synchronized Map<String, String> memberInfo(String account) {
        try {
            JSONObject info = info(member(account));
            Map<String, String> map = new HashMap<>();
            for (Iterator<String> it = info.keys(); it.hasNext(); ) { String k = it.next(); map.put(k, info.getString(k)); }
            return map;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        received.incrementAndGet();
        try {
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                if (ex instanceof HttpsExchange) secure.add(path.substring(1));
                else secure.remove(path.substring(1));
            }
            byte[] body;
            if (path.matches("(?i).*\\.(png|jpe?g|gif)$")) {
                body = PNG;
                ex.getResponseHeaders().set("Content-Type", "image/png");
            } else {
                Map<String, String> params = new HashMap<>();
                byte[] in = read(ex.getRequestBody());
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                if (type.startsWith("multipart/")) multipart(in, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), params);
                else form(new String(in, UTF_8), params);
                body = answer(path.substring(1), params).getBytes(UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
            answered.incrementAndGet();
        }
    }

    private static void form(String s, Map<String, String> params) throws IOException {
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) params.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    /** Fields of a multipart body (a file's content is kept as text too). */
    private static void multipart(byte[] in, String boundary, Map<String, String> params) {
        for (String part : new String(in, ISO_8859_1).split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String name = part.substring(0, split).replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            params.put(name, new String(part.substring(split + 4).replaceAll("\r\n$", "").getBytes(ISO_8859_1), UTF_8));
        }
    }

    synchronized String answer(String action, Map<String, String> params) {
        q = params;
        msg = "操作成功";
        try {
            Object data = call(action);
            return o("code", "200", "message", msg, "data", data == null ? "" : data).toString();
        } catch (Err e) {
            return "{\"code\":\"400\",\"message\":" + JSONObject.quote(e.getMessage()) + "}";
        } catch (Exception e) {
            e.printStackTrace();
            return "{\"code\":\"500\",\"message\":\"服务器错误\"}";
        }
    }

    private Object call(String action) throws Exception {
        JSONObject m, x;
        switch (action) {
            // ---- members and verify codes
            case "Verify/getVerify": {
                String account = p("account"), purpose = p("unique_code");
                need(account.matches("1\\d{10}"), "请输入正确的手机号");
                need(purpose.equals("register") == (member(account) == null), purpose.equals("register") ? "该手机号已注册" : "该手机号未注册");
                String code = String.valueOf(100000 + random.nextInt(900000));
                codes.put(account + "|" + purpose, code);
                System.out.println("[shop] SMS to " + account + " (" + purpose + "): " + code);
                msg = "验证码已发送";
                return null;
            }
            case "Verify/checkVerify":
                verify(p("account"), p("verify"), p("unique_code"));
                checked.add(p("account") + "|" + p("unique_code"));
                msg = "验证成功";
                return null;
            case "Passport/login":
                m = member(p("account"));
                need(m != null, "该账号不存在");
                need(m.getString("password").equals(p("password")), "密码错误");
                msg = "登录成功";
                return info(m);
            case "Passport/register": {
                need(member(p("account")) == null, "该手机号已注册");
                verify(p("account"), p("code"), "register");
                int id = nextId("members", "m_id");
                m = add("members", "m_id", o("account", p("account"), "password", p("password"), "pay_pass", "",
                        "nickname", "用户" + p("account").substring(7), "head", "", "balance", "0.00", "member_sn", "M" + (100000 + id),
                        "inviter", "0", "create_time", now()));
                codes.remove(p("account") + "|register");
                msg = "注册成功";
                return info(m);
            }
            case "Passport/findPass":
                m = member(p("account"));
                need(m != null, "该手机号未注册");
                need(checked.remove(p("account") + "|find_pass"), "请先验证手机号");
                m.put("password", p("password"));
                msg = "密码已重置";
                return null;
            case "Center/getInfo":
                return info(me());
            case "Center/modifyHead":
                m = me();
                m.put("head", IMG + "head/" + m.getString("m_id") + "_" + received.get() + ".jpg");
                msg = "头像已更新";
                return o("head", m.get("head"));
            case "Center/modifyInfo":
                me().put("nickname", p("value"));
                msg = "修改成功";
                return null;
            case "Center/modifyPass":
                m = me();
                need(m.getString("password").equals(p("password")), "原密码错误");
                m.put("password", p("new_password"));
                msg = "密码修改成功";
                return null;
            case "Center/modifyPayPass":
                m = me();
                need(p("pay_pass").matches("\\d{6}"), "支付密码须为6位数字");
                m.put("pay_pass", p("pay_pass"));
                msg = "支付密码设置成功";
                return null;
            case "Center/modifyAccount":
                m = me();
                need(m.getString("account").equals(p("account")), "原手机号不正确");
                need(p("new_account").matches("1\\d{10}") && member(p("new_account")) == null, "新手机号不可用");
                verify(p("new_account"), p("verify"), "register");
                m.put("account", p("new_account"));
                msg = "手机号修改成功";
                return null;
            case "Center/myInvites": {
                m = me();
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject i : rows("members", "inviter", m.getString("m_id")))
                    l.add(pick(info(i), "nickname", "head", "create_time"));
                return page(l);
            }

            // ---- goods
            case "Index/index": {
                JSONObject d = new JSONObject(db.getJSONObject("index").toString());
                JSONObject spe = rows("topics").get(0);
                d.put("goods", o("spe_name", spe.get("spe_name"), "list", goodsRows(topicGoods(spe))));
                return d;
            }
            case "Goods/getAllGoodsCate":
                return cateTree("0");
            case "Goods/getGoodsCateByID": {
                x = one("cates", "goods_cate_id", p("goods_cate_id"));
                need(x != null, "分类不存在");
                JSONArray list = new JSONArray();
                for (JSONObject c : rows("cates", "parent_id", x.getString("parent_id"))) list.put(pick(c, "goods_cate_id", "name"));
                return o("cate_name", x.get("name"), "list", list);
            }
            case "Goods/goodsList": {
                String cate = p("goods_cate_id"), key = p("keywords");
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject g : rows("goods"))
                    if ((cate.isEmpty() || inCate(g.getString("goods_cate_id"), cate)) && g.getString("goods_name").contains(key)) l.add(g);
                Comparator<JSONObject> by = Comparator.comparingInt(g -> Integer.parseInt(g.optString("goods_id")));
                switch (p("sort")) {
                    case "2": by = Comparator.comparingInt((JSONObject g) -> Integer.parseInt(g.optString("sales"))).reversed(); break;
                    case "3": by = by.reversed(); break;
                    case "4": by = Comparator.comparingDouble(g -> num(g.optString("price"))); break;
                    case "5": by = Comparator.comparingDouble((JSONObject g) -> num(g.optString("price"))).reversed(); break;
                }
                l.sort(by);
                return page(goodsRows(l));
            }
            case "Goods/speGoodsList":
                x = one("topics", "spe_id", p("spe_id"));
                need(x != null, "专题不存在");
                return o("spe_name", x.get("spe_name"), "list", page(goodsRows(topicGoods(x))));
            case "Goods/detail": {
                x = one("goods", "goods_id", p("goods_id"));
                need(x != null, "该商品不存在或已下架");
                String id = x.getString("goods_id"), cover = IMG + "goods/" + id + ".jpg";
                JSONArray pictures = new JSONArray();
                for (int i = 1; i <= 3; i++) pictures.put(o("abs_url", IMG + "goods/" + id + "_" + i + ".jpg"));
                List<JSONObject> comments = comments(id);
                int pieces = 0;
                for (JSONObject c : rows("cart", "m_id", p("m_id"))) pieces += c.getInt("number");
                return pick(x, "goods_name", "price", "market_price").put("pictures", pictures).put("goods_desc", "<p>" + x.getString("goods_desc") + "</p><img src=\"" + IMG + "goods/" + id + "_d.jpg\"/>")
                        .put("comm_count", String.valueOf(comments.size())).put("comments", new JSONArray(comments.subList(0, Math.min(2, comments.size()))))
                        .put("carts", String.valueOf(pieces)).put("share_url", "http://m.shop.example/goods/" + id + ".html")
                        .put("share_cover", cover).put("share_title", x.get("goods_name")).put("share_content", "仅售¥" + x.get("price"));
            }
            case "Goods/getGoodsComments": {
                int best = 0, better = 0, bad = 0;
                for (JSONObject c : rows("comments", "goods_id", p("goods_id"))) { int s = c.getInt("star"); if (s >= 4) best++; else if (s == 3) better++; else bad++; }
                return o("count", o("best", "" + best, "better", "" + better, "bad", "" + bad), "list", page(comments(p("goods_id"))));
            }
            case "System/getHotSearch":
                return db.get("hot");

            // ---- cart and orders
            case "Cart/addToCart": {
                m = me();
                need(one("goods", "goods_id", p("goods_id")) != null, "商品不存在");
                int n = count(p("number"));
                x = null;
                for (JSONObject c : rows("cart", "m_id", m.getString("m_id"))) if (c.getString("goods_id").equals(p("goods_id"))) x = c;
                if (x == null) x = add("cart", "cart_id", o("m_id", m.get("m_id"), "goods_id", p("goods_id"), "number", "0"));
                x.put("number", String.valueOf(x.getInt("number") + n));
                msg = "已加入购物车";
                return null;
            }
            case "Cart/cartList": {
                JSONArray a = new JSONArray();
                for (JSONObject c : rows("cart", "m_id", me().getString("m_id"))) a.put(cartRow(c));
                return a;
            }
            case "Cart/updCart": {
                me();
                JSONArray data = new JSONArray(p("data"));
                for (int i = 0; i < data.length(); i++)
                    cartRows(data.getJSONObject(i).optString("cart_id")).get(0).put("number", String.valueOf(count(data.getJSONObject(i).optString("number"))));
                msg = "修改成功";
                return null;
            }
            case "Cart/delFromCart":
                for (JSONObject c : cartRows(p("cart_ids"))) remove("cart", c);
                msg = "删除成功";
                return null;
            case "Cart/getTotal":
                return o("total", money(total(cartRows(p("cart_ids")))));
            case "Flow/confirmOrder": {
                m = me();
                JSONArray list = new JSONArray();
                List<JSONObject> cart = cartRows(p("cart_ids"));
                for (JSONObject c : cart) list.put(cartRow(c));
                double total = total(cart);
                JSONArray usable = new JSONArray();
                for (JSONObject c : usableCoupons(m, total)) usable.put(couponRow(c));
                JSONObject adr = defaultAddress(m.getString("m_id"));
                return o("address", adr == null ? new JSONObject() : pick(adr, "adr_id", "contacts", "mobile").put("address", fullAddress(adr)),
                        "goods_list", list, "goods_amounts", money(total), "coupons", usable);
            }
            case "Flow/submitOrder": {
                m = me();
                x = mine("addresses", "adr_id", m);
                need(x != null, "请选择收货地址");
                JSONArray items = new JSONArray();
                List<JSONObject> cart = cartRows(p("cart_ids"));
                for (JSONObject c : cart) items.put(new JSONArray().put(c.get("goods_id")).put(c.get("number")));
                JSONObject cpn = coupon(m, total(cart));
                JSONObject order = add("orders", "order_id", makeOrder(m.getString("m_id"), x, items, cpn, p("remark")));
                order.put("order_sn", "SO" + (10000000 + order.getInt("order_id")));
                if (cpn != null) cpn.put("used", "1");
                for (JSONObject c : cart) remove("cart", c);
                msg = "下单成功";
                return pick(order, "order_id");
            }
            case "Flow/pay":
                x = myOrder(me());
                need(x.getString("status").equals("1"), "订单已支付或状态已改变");
                return pick(x, "pay_amounts");
            case "Flow/doPay":
                m = me();
                x = myOrder(m);
                need(x.getString("status").equals("1"), "订单已支付或状态已改变");
                if (!p("payment").equals("3")) return null;
                payPass(m);
                need(num(m.getString("balance")) >= num(x.getString("pay_amounts")), "余额不足，请先充值 #1187107");
                balance(m, -num(x.getString("pay_amounts")), "订单支付");
                x.put("status", "2");
                msg = "支付成功";
                return null;
            case "Flow/appCallback":
                x = myOrder(me());
                need(!x.getString("status").equals("1"), "订单尚未支付");
                msg = "支付成功";
                return null;
            case "OrderInfo/myOrders": {
                String tab = p("status");
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject o : rows("orders", "m_id", me().getString("m_id"))) {
                    String s = o.getString("status");
                    if (tab.isEmpty() || (tab.equals("5") ? s.equals("7") || s.equals("8")
                            : s.equals(tab) && !(s.equals("4") && o.getString("is_comm").equals("1")))) l.add(0, orderRow(o));
                }
                return page(l);
            }
            case "OrderInfo/orderDetail":
                return orderRow(myOrder(me()));
            case "OrderInfo/cancelOrder":
                m = me();
                x = myOrder(m);
                need(x.getString("status").equals("1"), "该订单不能取消");
                JSONObject used = one("coupons", "m_cpn_id", x.getString("m_cpn_id"));
                if (used != null) used.put("used", "0");
                x.put("status", "6");
                msg = "订单已取消";
                return null;
            case "OrderInfo/applyRefund":
                x = myOrder(me());
                need(x.getString("status").matches("[23]"), "该订单不能申请退款");
                x.put("prev_status", x.get("status")).put("status", "7").put("refund_reason", p("reason"));
                msg = "退款申请已提交";
                return null;
            case "OrderInfo/cancelRefund":
                x = myOrder(me());
                need(x.getString("status").equals("7"), "该订单没有退款申请");
                x.put("status", x.getString("prev_status"));
                msg = "已取消退款";
                return null;
            case "OrderInfo/signFor":
                x = myOrder(me());
                need(x.getString("status").matches("3|7"), "该订单不能确认收货");
                x.put("status", "4");
                msg = "已确认收货";
                return null;
            case "OrderInfo/comment": {
                m = me();
                x = myOrder(m);
                need(x.getString("status").equals("4") && x.getString("is_comm").equals("0"), "该订单不能评价");
                JSONArray data = new JSONArray(p("data"));
                for (int i = 0; i < data.length(); i++) {
                    JSONObject c = data.getJSONObject(i);
                    db.getJSONArray("comments").put(o("goods_id", c.optString("goods_id"), "m_id", m.get("m_id"),
                            "star", c.optString("star"), "content", c.optString("content"), "create_time", now()));
                }
                x.put("is_comm", "1").put("status", "10");
                msg = "评价成功";
                return null;
            }
            case "OrderInfo/getLogistics": {
                me();
                x = db.getJSONObject("logistics").optJSONObject(p("logistics_number"));
                need(x != null, "没有该物流单");
                JSONArray list = new JSONArray();
                for (int i = 0; i < x.getJSONArray("list").length(); i++)
                    list.put(o("time", x.getJSONArray("list").getJSONArray(i).get(0), "context", x.getJSONArray("list").getJSONArray(i).get(1)));
                return o("info", o("mobile", x.get("mobile"), "can_urge", x.get("can_urge")), "list", list);
            }

            // ---- addresses, regions, coupons, bank cards
            case "Center/addresses": {
                List<JSONObject> l = rows("addresses", "m_id", me().getString("m_id"));
                l.sort(Comparator.comparing((JSONObject a) -> a.optString("is_default")).reversed());
                JSONArray a = new JSONArray();
                for (JSONObject r : l) a.put(addressRow(r));
                return a;
            }
            case "Center/address":
                x = mine("addresses", "adr_id", me());
                need(x != null, "地址不存在");
                return addressRow(x);
            case "Center/updAddress": {
                m = me();
                need(p("mobile").matches("1\\d{10}"), "请输入正确的手机号");
                x = p("adr_id").isEmpty() ? add("addresses", "adr_id", o("m_id", m.get("m_id"))) : mine("addresses", "adr_id", m);
                need(x != null, "地址不存在");
                for (String k : new String[]{"contacts", "mobile", "province_id", "province_name", "city_id", "city_name", "area_id", "area_name", "address"})
                    x.put(k, p(k));
                x.put("is_default", x.optString("is_default", "0"));
                if (p("is_default").equals("1") || defaultAddress(m.getString("m_id")) == null) setDefault(m, x);
                msg = "保存成功";
                return null;
            }
            case "Center/setDefault":
                m = me();
                x = mine("addresses", "adr_id", m);
                need(x != null, "地址不存在");
                setDefault(m, x);
                msg = "已设为默认地址";
                return null;
            case "Center/delAddress":
                m = me();
                x = mine("addresses", "adr_id", m);
                need(x != null, "地址不存在");
                remove("addresses", x);
                if (defaultAddress(m.getString("m_id")) == null && !rows("addresses", "m_id", m.getString("m_id")).isEmpty())
                    setDefault(m, rows("addresses", "m_id", m.getString("m_id")).get(0));
                msg = "删除成功";
                return null;
            case "System/getRegion": {
                JSONArray a = new JSONArray();
                for (JSONObject r : rows("regions", "parent_id", p("reg_id"))) a.put(pick(r, "reg_id", "reg_name"));
                return a;
            }
            case "Center/myCoupons": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject c : rows("coupons", "m_id", me().getString("m_id"))) l.add(couponRow(c));
                return page(l);
            }
            case "Center/myCards":
                return new JSONArray(rows("bank_cards", "m_id", me().getString("m_id")));
            case "Center/card":
                x = mine("bank_cards", "u_card_id", me());
                need(x != null, "银行卡不存在");
                return x;
            case "Center/updBankcard": {
                m = me();
                need(p("card_number").matches("\\d{12,19}"), "请输入正确的银行卡号");
                x = p("u_card_id").isEmpty() ? add("bank_cards", "u_card_id", o("m_id", m.get("m_id"))) : mine("bank_cards", "u_card_id", m);
                need(x != null, "银行卡不存在");
                for (String k : new String[]{"open_name", "card_number", "mobile", "bank_name", "bank_short", "bank_logo"}) x.put(k, p(k));
                msg = "保存成功";
                return null;
            }
            case "Center/delCard":
                x = mine("bank_cards", "u_card_id", me());
                need(x != null, "银行卡不存在");
                remove("bank_cards", x);
                msg = "删除成功";
                return null;
            case "System/getBanks": {
                JSONArray a = new JSONArray();
                for (JSONObject b : rows("banks")) a.put(bankRow(b));
                return a;
            }
            case "System/getBankByNumber":
                for (JSONObject b : rows("banks")) if (p("number").startsWith(b.getString("prefix"))) return bankRow(b);
                throw new Err("未能识别该卡号所属银行，请选择银行");

            // ---- wallet: balance, recharges, recharge cards, withdrawals
            case "Center/balanceTurnover": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject b : rows("balance_logs", "m_id", me().getString("m_id"))) l.add(0, b);
                return page(l);
            }
            case "Center/doBR": {
                m = me();
                String amount;
                if (p("order_type").equals("2")) {
                    x = one("rec_cards", "rec_card_id", p("rec_card_id"));
                    need(x != null, "储值卡不存在");
                    amount = x.getString("price");
                } else {
                    need(p("recharge_amounts").matches("\\d+(\\.\\d{1,2})?") && num(p("recharge_amounts")) > 0, "请输入正确的充值金额");
                    amount = money(num(p("recharge_amounts")));
                }
                x = add("rec_orders", "rec_order_id", o("m_id", m.get("m_id"), "rec_card_id", p("rec_card_id"), "pay_amounts", amount, "status", "0"));
                return pick(x, "rec_order_id", "pay_amounts");
            }
            case "Center/doBRPay":
                x = mine("rec_orders", "rec_order_id", me());
                need(x != null, "充值订单不存在");
                need(x.getString("status").equals("0"), "该充值订单已支付");
                return null;
            case "Center/appCallback":
                x = mine("rec_orders", "rec_order_id", me());
                need(x != null, "充值订单不存在");
                need(x.getString("status").equals("1"), "充值尚未完成");
                msg = "充值成功";
                return null;
            case "Center/recCards":
                return page(rows("rec_cards"));
            case "Center/myRecCards": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject c : rows("rec_codes", "m_id", me().getString("m_id"))) {
                    JSONObject card = one("rec_cards", "rec_card_id", c.getString("rec_card_id"));
                    l.add(0, pick(c, "rec_code_id", "create_time").put("name", card.get("name")).put("face_value", card.get("face_value"))
                            .put("status_name", c.getString("status").equals("0") ? "未使用" : "已使用"));
                }
                return page(l);
            }
            case "Center/seeCode":
                m = me();
                x = mine("rec_codes", "rec_code_id", m);
                need(x != null, "储值卡不存在");
                payPass(m);
                msg = "验证成功";
                return pick(x, "code");
            case "Center/rechargeByCode": {
                m = me();
                x = one("rec_codes", "code", p("code"));
                need(x != null && x.getString("status").equals("0"), "卡密无效或已被使用");
                x.put("status", "1");
                String face = one("rec_cards", "rec_card_id", x.getString("rec_card_id")).getString("face_value");
                balance(m, num(face), "卡密充值");
                msg = "充值成功，到账" + face + "元";
                return null;
            }
            case "Center/withdraw": {
                m = me();
                x = mine("bank_cards", "u_card_id", m);
                need(x != null, "请选择银行卡");
                need(p("amounts").matches("\\d+(\\.\\d{1,2})?") && num(p("amounts")) > 0, "请输入正确的提现金额");
                double amount = num(p("amounts"));
                need(amount <= num(m.getString("balance")), "提现金额不能超过可提现余额" + m.getString("balance") + "元");
                balance(m, -amount, "提现");
                String card = x.getString("card_number");
                db.getJSONArray("wd_logs").put(o("m_id", m.get("m_id"), "amounts", money(amount), "bank_name", x.get("bank_name"),
                        "card_number", "**** " + card.substring(card.length() - 4), "status_name", "审核中", "create_time", now()));
                msg = "提现申请已提交";
                return null;
            }
            case "Center/wdLogs": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject w : rows("wd_logs", "m_id", me().getString("m_id"))) l.add(0, w);
                return page(l);
            }

            // ---- messages, articles, system
            case "SiteMessage/messages": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject s : rows("messages", "m_id", me().getString("m_id"))) l.add(0, pick(s, "site_msg_id", "subject", "create_time"));
                return page(l);
            }
            case "SiteMessage/detail":
                x = mine("messages", "site_msg_id", me());
                need(x != null, "消息不存在");
                x.put("is_read", "1");
                return pick(x, "subject", "content", "create_time");
            case "SiteMessage/notRead": {
                int n = 0;
                for (JSONObject s : rows("messages", "m_id", me().getString("m_id"))) if (s.getString("is_read").equals("0")) n++;
                return o("not_read", String.valueOf(n));
            }
            case "Article/artInfo":
                need(db.getJSONObject("articles").has(p("flag")), "文章不存在");
                return o("content", db.getJSONObject("articles").get(p("flag")));
            case "System/getConfig": {
                JSONObject d = new JSONObject();
                for (String k : p("identifier").split(",")) d.put(k, db.getJSONObject("config").opt(k));
                return d;
            }
            case "System/getReason":
                return db.get("reasons");
            case "System/feedback":
                db.getJSONArray("feedbacks").put(o("m_id", p("m_id"), "content", p("content"), "contact", p("contact"), "create_time", now()));
                msg = "感谢您的反馈";
                return null;
            case "System/getStartUpAd":
                return db.getJSONObject("startup");
            case "System/checkVersion":
                return db.getJSONObject("version");
            default:
                throw new Err("接口不存在：" + action);
        }
    }

    // ---- helpers

    private String p(String k) { String v = q.get(k); return v == null ? "" : v.trim(); }

    private static void need(boolean ok, String message) { if (!ok) throw new Err(message); }

    private static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private static JSONObject pick(JSONObject from, String... keys) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, from.opt(k));
        return o;
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static double num(String s) { try { return Double.parseDouble(s); } catch (Exception e) { return 0; } }

    private static String money(double v) { return String.format(Locale.US, "%.2f", v); }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()); }

    private List<JSONObject> rows(String table) { return rows(table, null, null); }

    private List<JSONObject> rows(String table, String key, String value) {
        JSONArray a = db.optJSONArray(table);
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++)
            if (key == null || a.optJSONObject(i).optString(key).equals(value)) l.add(a.optJSONObject(i));
        return l;
    }

    private JSONObject one(String table, String key, String value) {
        List<JSONObject> l = rows(table, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    /** The row of the table whose key is the request's parameter of that name and that belongs to the member. */
    private JSONObject mine(String table, String key, JSONObject m) {
        JSONObject r = one(table, key, p(key));
        return r != null && r.optString("m_id").equals(m.optString("m_id")) ? r : null;
    }

    private JSONObject add(String table, String key, JSONObject row) throws Exception {
        int id = nextId(table, key);
        row.put(key, String.valueOf(id));
        db.getJSONArray(table).put(row);
        return row;
    }

    private int nextId(String table, String key) {
        int max = 0;
        for (JSONObject r : rows(table)) max = Math.max(max, Integer.parseInt(r.optString(key, "0")));
        return max + 1;
    }

    private void remove(String table, JSONObject row) {
        JSONArray a = db.optJSONArray(table);
        for (int i = 0; i < a.length(); i++) if (a.opt(i) == row) { a.remove(i); return; }
    }

    private int page() { return Math.max(1, (int) num(p("p"))); }

    private JSONArray page(List<JSONObject> l) {
        int from = (page() - 1) * PAGE;
        return new JSONArray(from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + PAGE)));
    }

    private JSONObject me() {
        JSONObject m = one("members", "m_id", p("m_id"));
        need(!p("m_id").isEmpty() && m != null, "请先登录");
        return m;
    }

    private JSONObject info(JSONObject m) throws Exception {
        String account = m.getString("account"), head = m.getString("head");
        return pick(m, "m_id", "account", "nickname", "balance", "member_sn", "create_time")
                .put("account_format", account.length() == 11 ? account.substring(0, 3) + "****" + account.substring(7) : account)
                .put("head", head.isEmpty() ? IMG + "head/default.png" : head)
                .put("is_pay_pass", m.getString("pay_pass").isEmpty() ? "0" : "1");
    }

    private void verify(String account, String code, String purpose) {
        need(!code.isEmpty() && code.equals(codes.get(account + "|" + purpose)), "验证码错误");
    }

    private void payPass(JSONObject m) throws Exception {
        need(!m.getString("pay_pass").isEmpty(), "请先设置支付密码");
        need(m.getString("pay_pass").equals(p("pay_pass")), "支付密码错误");
    }

    private void balance(JSONObject m, double delta, String note) throws Exception {
        m.put("balance", money(num(m.getString("balance")) + delta));
        db.getJSONArray("balance_logs").put(o("m_id", m.get("m_id"), "amounts", (delta >= 0 ? "+" : "-") + money(Math.abs(delta)),
                "note", note, "create_time", now()));
    }

    private boolean inCate(String id, String cate) {
        for (JSONObject c; id != null && !id.equals("0"); id = c == null ? null : c.optString("parent_id")) {
            if (id.equals(cate)) return true;
            c = one("cates", "goods_cate_id", id);
        }
        return false;
    }

    private JSONArray cateTree(String parent) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject c : rows("cates", "parent_id", parent)) {
            String id = c.getString("goods_cate_id");
            JSONObject n = o("goods_cate_id", id, "name", c.get("name"), "icon", IMG + "cate/" + id + ".png");
            JSONArray children = cateTree(id);
            if (children.length() > 0) n.put("_child", children);
            if (db.getJSONObject("cate_ads").has(id)) n.put("ad", db.getJSONObject("cate_ads").get(id));
            a.put(n);
        }
        return a;
    }

    private JSONObject goodsRow(JSONObject g) throws Exception {
        return pick(g, "goods_id", "goods_name", "price", "market_price").put("cover", IMG + "goods/" + g.getString("goods_id") + ".jpg");
    }

    private List<JSONObject> goodsRows(List<JSONObject> goods) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject g : goods) l.add(goodsRow(g));
        return l;
    }

    private List<JSONObject> topicGoods(JSONObject topic) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < topic.getJSONArray("goods").length(); i++) l.add(one("goods", "goods_id", topic.getJSONArray("goods").getString(i)));
        return l;
    }

    private JSONObject goods(JSONObject cartRow) { return one("goods", "goods_id", cartRow.optString("goods_id")); }

    private double total(List<JSONObject> cart) {
        double total = 0;
        for (JSONObject c : cart) total += num(goods(c).optString("price")) * c.optInt("number");
        return total;
    }

    private List<JSONObject> comments(String goodsId) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : rows("comments", "goods_id", goodsId)) {
            JSONObject author = info(one("members", "m_id", c.getString("m_id")));
            l.add(0, pick(c, "content", "create_time").put("nickname", author.get("nickname")).put("head", author.get("head")));
        }
        return l;
    }

    private JSONObject cartRow(JSONObject c) throws Exception {
        return goodsRow(goods(c)).put("cart_id", c.get("cart_id")).put("number", c.get("number"));
    }

    /** The member's cart rows named by a comma-separated id list; every id must be one of them. */
    private List<JSONObject> cartRows(String ids) {
        List<JSONObject> l = new ArrayList<>();
        for (String id : ids.split(",")) {
            JSONObject c = one("cart", "cart_id", id);
            need(c != null && c.optString("m_id").equals(me().optString("m_id")), "购物车中没有该商品");
            l.add(c);
        }
        return l;
    }

    private static int count(String number) {
        need(number.matches("\\d{1,4}") && Integer.parseInt(number) >= 1, "商品数量不能小于1");
        return Integer.parseInt(number);
    }

    private String couponStatus(JSONObject c) {
        return c.optString("used").equals("1") ? "1" : c.optString("invalid_date").compareTo(now().substring(0, 10)) < 0 ? "2" : "0";
    }

    private JSONObject couponRow(JSONObject c) throws Exception {
        return pick(c, "m_cpn_id", "face_value", "use_condition", "can_use", "invalid_date").put("status", couponStatus(c));
    }

    private List<JSONObject> usableCoupons(JSONObject m, double total) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : rows("coupons", "m_id", m.optString("m_id")))
            if (couponStatus(c).equals("0") && num(c.optString("use_condition")) <= total) l.add(c);
        return l;
    }

    /** The coupon the request names (m_cpn_id), checked against the total; null when none is named. */
    private JSONObject coupon(JSONObject m, double total) {
        if (p("m_cpn_id").isEmpty()) return null;
        for (JSONObject c : usableCoupons(m, total)) if (c.optString("m_cpn_id").equals(p("m_cpn_id"))) return c;
        throw new Err("该优惠券不可用");
    }

    private JSONObject defaultAddress(String mId) {
        for (JSONObject a : rows("addresses", "m_id", mId)) if (a.optString("is_default").equals("1")) return a;
        return null;
    }

    private void setDefault(JSONObject m, JSONObject adr) throws Exception {
        for (JSONObject a : rows("addresses", "m_id", m.getString("m_id"))) a.put("is_default", a == adr ? "1" : "0");
    }

    private static String fullAddress(JSONObject a) {
        return a.optString("province_name") + a.optString("city_name") + a.optString("area_name") + a.optString("address");
    }

    private JSONObject addressRow(JSONObject a) throws Exception {
        return new JSONObject(a.toString()).put("full_address", fullAddress(a));
    }

    private static JSONObject bankRow(JSONObject b) throws Exception {
        return pick(b, "bank_name", "bank_short").put("bank_logo", IMG + "bank/" + b.getString("bank_short") + ".png");
    }

    private JSONObject makeOrder(String mId, JSONObject adr, JSONArray items, JSONObject cpn, String remark) throws Exception {
        JSONArray list = new JSONArray();
        double total = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject g = one("goods", "goods_id", items.getJSONArray(i).getString(0));
            list.put(goodsRow(g).put("number", items.getJSONArray(i).getString(1)));
            total += num(g.getString("price")) * items.getJSONArray(i).getInt(1);
        }
        double cut = cpn == null ? 0 : num(cpn.getString("face_value"));
        return o("m_id", mId, "status", "1", "goods_list", list, "goods_amounts", money(total), "coupon_amounts", money(cut),
                "pay_amounts", money(total - cut), "refund_amounts", "0.00", "remark", remark, "consignee", adr.get("contacts"),
                "mobile", adr.get("mobile"), "address", fullAddress(adr), "logistics_number", "", "is_comm", "0",
                "create_time", now(), "m_cpn_id", cpn == null ? "" : cpn.get("m_cpn_id"));
    }

    private JSONObject myOrder(JSONObject m) {
        JSONObject o = mine("orders", "order_id", m);
        need(o != null, "订单不存在");
        return o;
    }

    private JSONObject orderRow(JSONObject o) throws Exception {
        return new JSONObject(o.toString()).put("status_name", STATUS.get(o.getString("status")));
    }
}
