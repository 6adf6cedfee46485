// Stand-in for the SDK's account and pay server (a game's sign-in and billing server, not here).
// A small HTTP server on 127.0.0.1 that keeps accounts, SMS codes and tokens in memory and answers
// every WebManager request from them as {code (1 = ok), msg, data}; its pay page answers unpaid.
// Point the SDK at it with WebCfg.initWebConfiguration(server.url(), server.url()).
package com.welterex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer {
    /** One player's account. */
    public static class Account {
        public String uid, userName, password = "", mobile = "", token = "", thirdKey = "";
        public int age;
        public boolean certified;
    }

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Long> smsExpiry = new HashMap<>();
    /** Every report received: "action_type content", "data_type device ids" or "heartbeat uid". */
    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    // The server's settings, as its operators would set them.
    public volatile int authWinOpen = 0, forceUpdate = 0, tapTapUpdate = 0, heartIntervals = 0, iapVer = 2;
    /** Uncertified players may not play; certified minors may play only when minorsMayPlay. */
    public volatile boolean mustCertify = false, minorsMayPlay = false;
    public volatile long smsLifetimeMillis = 5 * 60 * 1000;

    public SdkServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last code sent to this phone, as its owner reads it. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public synchronized Account account(String userName) {
        for (Account a : accounts) {
            if (a.userName.equals(userName)) {
                return a;
            }
        }
        return null;
    }

    private Account find(String field, String value) {
        for (Account a : accounts) {
            String v = field.equals("uid") ? a.uid : field.equals("mobile") ? a.mobile : a.thirdKey;
            if (!value.isEmpty() && v.equals(value)) {
                return a;
            }
        }
        return null;
    }

    private Account newAccount(String userName) {
        Account a = new Account();
        a.uid = "" + (100001 + accounts.size());
        a.userName = userName == null ? "player" + a.uid : userName;
        accounts.add(a);
        return a;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> p = parse(body.isEmpty() ? exchange.getRequestURI().getRawQuery() : body);
        byte[] out;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("pay/h5")) {
            type = "text/html; charset=utf-8";
            out = ("<html><body>订单 " + p.get("cp_order_id") + " 未支付</body></html>").getBytes(StandardCharsets.UTF_8);
        } else {
            try {
                synchronized (this) {
                    out = answer(path, p).toString().getBytes(StandardCharsets.UTF_8);
                }
            } catch (JSONException e) {
                out = "{\"code\":0,\"msg\":\"server error\"}".getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> p = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                String v = super.get(key);
                return v == null ? "" : v;
            }
        };
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return p;
    }

    private static JSONObject reply(int code, String msg, JSONObject data) throws JSONException {
        JSONObject json = new JSONObject().put("code", code).put("msg", msg);
        return data == null ? json : json.put("data", data);
    }

    private static JSONObject fail(String msg) throws JSONException {
        return reply(0, msg, null);
    }

    private boolean out(Account a) {
        return a.certified ? a.age < 18 && !minorsMayPlay : mustCertify;
    }

    private static String why(Account a) {
        return a.certified ? "您今日的游戏时间已用完" : "根据国家规定，请先完成实名认证";
    }

    private JSONObject login(Account a, boolean newToken) throws JSONException {
        if (newToken || a.token.isEmpty()) {
            a.token = UUID.randomUUID().toString();
        }
        JSONObject data = new JSONObject().put("token", a.token).put("uid", a.uid).put("user_name", a.userName)
                .put("age", a.age).put("is_certified", a.certified ? 1 : 0).put("heart_intervals", heartIntervals)
                .put("is_bind_mobile", !a.mobile.isEmpty()).put("mobile", a.mobile).put("is_customer_out", out(a) ? 1 : 0);
        if (a.certified && a.age < 18) {
            data.put("tips_win_open", 1).put("tips", "您是未成年用户，游戏时间和充值金额受到限制");
        }
        return reply(1, out(a) ? why(a) : "登录成功", data);
    }

    /** Null when the code is right (and uses it up), else why not. */
    private String checkCode(String mobile, String code) {
        String sent = smsCodes.get(mobile);
        if (sent == null || !sent.equals(code)) {
            return "验证码错误";
        }
        smsCodes.remove(mobile);
        return System.currentTimeMillis() > smsExpiry.get(mobile) ? "验证码已过期，请重新获取" : null;
    }

    private JSONObject answer(String path, Map<String, String> p) throws JSONException {
        Account me = find("uid", p.get("uid"));
        boolean signedIn = me != null && !p.get("token").isEmpty() && me.token.equals(p.get("token"));
        switch (path) {
            case "sdk/init":
                return reply(1, "ok", new JSONObject().put("auth_win_open", authWinOpen).put("is_force_update", forceUpdate));
            case "sdk/taptap_update":
                return reply(1, "ok", new JSONObject().put("is_force_update", tapTapUpdate));
            case "sms/send": {
                if (!p.get("mobile").matches("1[3-9]\\d{9}")) {
                    return fail("手机号码格式错误");
                }
                smsCodes.put(p.get("mobile"), String.format("%06d", random.nextInt(1000000)));
                smsExpiry.put(p.get("mobile"), System.currentTimeMillis() + smsLifetimeMillis);
                return reply(1, "验证码已发送", null);
            }
            case "user/register": {
                if (p.get("user_name").isEmpty() || p.get("password").isEmpty()) {
                    return fail("账号和密码不能为空");
                }
                if (account(p.get("user_name")) != null) {
                    return fail("该账号已被注册");
                }
                Account a = newAccount(p.get("user_name"));
                a.password = p.get("password");
                return reply(1, "注册成功", new JSONObject().put("uid", a.uid));
            }
            case "user/login": {
                if (!p.get("token").isEmpty()) {
                    return signedIn ? login(me, false) : fail("登录已失效，请重新登录");
                }
                if (p.get("login_type").equals("2")) {
                    String wrong = checkCode(p.get("mobile"), p.get("code"));
                    if (wrong != null) {
                        return fail(wrong);
                    }
                    Account a = find("mobile", p.get("mobile"));
                    if (a == null) {
                        a = newAccount("m" + p.get("mobile"));
                        a.mobile = p.get("mobile");
                    }
                    return login(a, true);
                }
                Account a = account(p.get("user_name"));
                if (a == null) {
                    return fail("账号不存在");
                }
                return a.password.equals(p.get("password")) ? login(a, true) : fail("密码错误");
            }
            case "user/wechat_login":
            case "user/taptap_login": {
                boolean wechat = path.equals("user/wechat_login");
                String key = wechat ? "wx:" + p.get("code") : "tap:" + p.get("kid");
                if (key.endsWith(":") || (!wechat && p.get("mac_key").isEmpty())) {
                    return fail("授权信息无效");
                }
                Account a = find("third", key);
                if (a == null) {
                    a = newAccount(null);
                    a.thirdKey = key;
                }
                return login(a, true);
            }
            case "user/change_password": {
                Account a = account(p.get("user_name"));
                if (a == null || !a.password.equals(p.get("old_password"))) {
                    return fail("原密码错误");
                }
                a.password = p.get("new_password");
                a.token = UUID.randomUUID().toString();
                return reply(1, "密码修改成功", new JSONObject().put("token", a.token));
            }
            case "user/reset_password": {
                Account a = find("mobile", p.get("mobile"));
                if (a == null) {
                    return fail("该手机号未绑定账号");
                }
                String wrong = checkCode(p.get("mobile"), p.get("code"));
                if (wrong != null) {
                    return fail(wrong);
                }
                a.password = p.get("new_password");
                return reply(1, "密码重置成功", new JSONObject().put("uid", a.uid).put("user_name", a.userName));
            }
            case "log/action":
                reports.add(p.get("action_type") + " " + p.get("content"));
                return reply(1, "ok", null);
            case "log/sdk_action":
                reports.add(p.get("data_type") + " " + p.get("device_id") + " " + p.get("android_id") + " " + p.get("oaid"));
                return reply(1, "ok", null);
            case "pay/setting":
                return reply(1, "ok", new JSONObject().put("iap_ver", iapVer)
                        .put("iap_name", URLEncoder.encode("/pay/h5", StandardCharsets.UTF_8)));
            default:
                break;
        }
        if (!signedIn) {
            return fail("登录已失效，请重新登录");
        }
        switch (path) {
            case "user/heartbeat":
                reports.add("heartbeat " + me.uid);
                return reply(1, out(me) ? why(me) : "ok", new JSONObject().put("is_customer_out", out(me) ? 1 : 0));
            case "user/bind_mobile": {
                Account owner = find("mobile", p.get("mobile"));
                if (owner != null && owner != me) {
                    return fail("该手机号已绑定其他账号");
                }
                String wrong = checkCode(p.get("mobile"), p.get("code"));
                if (wrong != null) {
                    return fail(wrong);
                }
                me.mobile = p.get("mobile");
                return reply(1, "绑定成功", new JSONObject().put("mobile", me.mobile));
            }
            case "user/real_name": {
                String id = p.get("card_id");
                LocalDate birth;
                try {
                    birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
                } catch (RuntimeException e) {
                    return fail("身份证号无效");
                }
                if (!id.matches("\\d{17}[\\dX]") || p.get("card_name").isEmpty() || birth.isAfter(LocalDate.now())) {
                    return fail("身份证号无效");
                }
                me.age = Period.between(birth, LocalDate.now()).getYears();
                me.certified = true;
                return reply(1, "实名认证成功", new JSONObject().put("age", me.age).put("is_certified", 1));
            }
            case "pay/anti_addiction": {
                int amount = (int) Double.parseDouble(p.get("amount").isEmpty() ? "0" : p.get("amount"));
                String refusal = !me.certified ? "未实名用户无法充值"
                        : me.age < 8 ? "未满8周岁的用户无法充值"
                        : me.age < 16 && amount > 50 ? "未满16周岁的用户单次充值不得超过50元"
                        : me.age < 18 && amount > 100 ? "未满18周岁的用户单次充值不得超过100元" : null;
                return reply(1, refusal == null ? "ok" : refusal,
                        new JSONObject().put("can_recharge", refusal == null ? 1 : 0));
            }
            default:
                return fail("unknown request " + path);
        }
    }
}
