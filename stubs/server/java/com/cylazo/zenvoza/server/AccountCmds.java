/*
 * Stand-in for the game server's account part (see GameServer): registration and login (101, 102, 112 guest,
 * 118 by phone), password change and reset (105, 107, 113, 402), phone binding (110, 111), real name (115, 116, 119),
 * SMS codes (401) and the after-login queries (801, 802, 803). Passwords are kept as the client sends them.
 * SMS codes are made here and read by the caller that runs the server with smsCode(phone).
 */
package com.cylazo.zenvoza.server;

import com.cylazo.zenvoza.server.GameServer.Account;
import com.cylazo.zenvoza.server.GameServer.Failure;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AccountCmds {

    private static final Map<GameServer, AccountCmds> installed = Collections.synchronizedMap(new WeakHashMap<>());

    private final GameServer server;
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final AtomicInteger nextCode = new AtomicInteger(123456);
    private final AtomicInteger nextGuest = new AtomicInteger(1);
    /** 801: the account state answered after login ({state, title, tip}); state 1 asks for a contact */
    public final JSONObject accountState = new JSONObject();
    /** 803: the anti-addiction answer ({fcmstate, fcminterval, fcmtype, fcmtip, fcmtip2}) */
    public final JSONObject antiAddiction = new JSONObject();
    /** 116: set to 1 to answer that the player must go offline */
    public volatile int forceOffline;

    private AccountCmds(GameServer server) {
        this.server = server;
    }

    public static AccountCmds of(GameServer server) {
        return installed.get(server);
    }

    public static void install(GameServer s) {
        AccountCmds a = new AccountCmds(s);
        installed.put(s, a);
        s.on(101, (p, q) -> s.login(p.optString("username"), p.optString("password")).toJson());
        s.on(102, (p, q) -> a.register(p.optString("username"), p.optString("password"), p, 0).toJson());
        s.on(112, (p, q) -> {
            // a guest gets a password made here; the client keeps it as given and sends it back encoded (md5)
            String password = "g" + a.nextCode.getAndIncrement();
            return a.register("guest" + a.nextGuest.getAndIncrement(), md5(password), p, 1).toJson().put("password", password);
        });
        s.on(118, (p, q) -> {
            a.checkSms(p, 1);
            Account u = a.register(p.optString("phone"), p.optString("password"), p, 0);
            u.phone = p.optString("phone");
            return u.toJson();
        });
        s.on(105, (p, q) -> new JSONObject().put("phone", s.user(p.optString("username")).phone));
        s.on(401, (p, q) -> a.sendSms(p));
        s.on(402, (p, q) -> {
            String phone = p.optString("phone");
            a.checkSms(p, 2);
            String token = "r" + a.nextCode.getAndIncrement();
            a.tokens.put(phone, token);
            return new JSONObject().put("token", token).put("unixtime", String.valueOf(System.currentTimeMillis() / 1000));
        });
        s.on(107, (p, q) -> {
            Account u = s.user(p.optString("username"));
            if (!p.optString("token").equals(a.tokens.remove(u.phone))) {
                throw new Failure("验证已过期，请重新获取验证码");
            }
            u.password = p.optString("password");
            return new JSONObject().put("userid", u.userId);
        });
        s.on(113, (p, q) -> a.upgrade(p));
        s.on(111, (p, q) -> {
            Account u = s.login(p.optString("username"), p.optString("password"));
            a.checkSms(p, 3);
            u.phone = p.optString("phone");
            return new JSONObject().put("phone", u.phone);
        });
        s.on(110, (p, q) -> {
            Account u = s.login(p.optString("username"), p.optString("password"));
            a.checkSms(p, 4);
            u.phone = "";
            return null;
        });
        s.on(115, (p, q) -> {
            Account u = s.login(p.optString("username"), p.optString("password"));
            return new JSONObject().put("state", u.realNameState).put("name", u.name).put("idcard", u.idCard);
        });
        s.on(116, (p, q) -> {
            Account u = s.login(p.optString("username"), p.optString("password"));
            checkIdentity(p);
            u.name = p.optString("name");
            u.idCard = p.optString("idcard");
            u.realNameState = 1;
            return new JSONObject().put("state", a.forceOffline).put("tip", a.forceOffline == 1 ? "您已被强制下线" : "");
        });
        s.on(119, (p, q) -> {
            checkIdentity(p);
            return new JSONObject().put("state", 1);
        });
        s.on(801, (p, q) -> {
            s.user(p.optString("username"));
            return a.accountState;
        });
        s.on(802, (p, q) -> {
            s.login(p.optString("username"), p.optString("password"));
            if (p.optString("phone").isEmpty() && p.optString("qq").isEmpty()) {
                throw new Failure("请填写手机号或QQ号");
            }
            return null;
        });
        s.on(803, (p, q) -> {
            s.user(p.optString("username"));
            return a.antiAddiction;
        });
    }

    /** The last SMS code sent to this phone. */
    public String smsCode(String phone) {
        String sent = smsCodes.get(phone);
        return sent == null ? null : sent.substring(sent.indexOf(':') + 1);
    }

    private Account register(String userName, String password, JSONObject p, int isAuto) throws Exception {
        if (userName.isEmpty() || (isAuto == 0 && password.isEmpty())) {
            throw new Failure("用户名和密码不能为空");
        }
        if (!p.optString("idcard").isEmpty() || isAuto == 1 && !p.optString("name").isEmpty()) {
            checkIdentity(p);
        }
        synchronized (server) {
            if (server.users.containsKey(userName)) {
                throw new Failure("用户名已存在");
            }
            Account u = server.addUser(userName, password);
            u.isAuto = isAuto;
            u.name = p.optString("name");
            u.idCard = p.optString("idcard");
            u.realNameState = u.idCard.isEmpty() ? 0 : 1;
            return u;
        }
    }

    /** 113: a guest account gets its own name and password. */
    private JSONObject upgrade(JSONObject p) throws Exception {
        synchronized (server) {
            Account u = null;
            for (Account a : server.users.values()) {
                if (a.userId.equals(p.optString("userid"))) {
                    u = a;
                }
            }
            if (u == null || !u.password.equals(p.optString("password"))) {
                throw new Failure("用户不存在或密码错误");
            }
            String name = p.optString("username");
            if (name.isEmpty() || !name.equals(u.userName) && server.users.containsKey(name)) {
                throw new Failure("用户名已存在");
            }
            server.users.remove(u.userName);
            u.userName = name;
            u.password = p.optString("newpassword");
            u.isAuto = 0;
            server.users.put(name, u);
            return u.toJson();
        }
    }

    private JSONObject sendSms(JSONObject p) throws Exception {
        String phone = p.optString("phone");
        if (!phone.matches("1\\d{10}")) {
            throw new Failure("手机号格式错误");
        }
        int type = p.optInt("smstype");
        boolean bound = false;
        for (Account a : server.users.values()) {
            bound |= phone.equals(a.phone);
        }
        if (type == 1 && server.users.containsKey(phone) || type == 3 && bound) {
            throw new Failure("该手机号已被使用");
        }
        smsCodes.put(phone, type + ":" + nextCode.getAndIncrement());
        return null;
    }

    private void checkSms(JSONObject p, int type) throws Failure {
        String sent = smsCodes.get(p.optString("phone"));
        if (sent == null || !sent.equals(type + ":" + p.optString("smscode"))) {
            throw new Failure("验证码错误");
        }
        smsCodes.remove(p.optString("phone"));
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static void checkIdentity(JSONObject p) throws Failure {
        if (p.optString("name").isEmpty() || !p.optString("idcard").matches("\\d{17}[\\dXx]")) {
            throw new Failure("姓名或身份证号错误");
        }
    }
}
