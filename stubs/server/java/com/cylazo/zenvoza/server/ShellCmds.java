/*
 * Stand-in for the game server's part that the H5 shell (com.zenvoza.usdk) talks to, installed into GameServer:
 * 502 server list (answered AES-encrypted with the shell's key, as its CryptoUtil decrypts), 20101 messages,
 * 2201 pay orders (kept unpaid). The debug plugin's 101 login and 102 register are AccountCmds'; 203 and 602
 * are GameServer's own. Answers come from the input and the state here.
 */
package com.cylazo.zenvoza.server;

import com.zenvoza.usdk.device.CryptoUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ShellCmds {

    private static final Map<GameServer, ShellCmds> installed = Collections.synchronizedMap(new WeakHashMap<>());

    /** The address lists answered to 502; each starts as this server's own address. */
    public final List<String> baseUrls = new CopyOnWriteArrayList<>();
    public final List<String> sdkUrls = new CopyOnWriteArrayList<>();
    public final List<String> pushUrls = new CopyOnWriteArrayList<>();
    /** The messages answered to 20101: {msgtype, msgid, time, showtype, title, content, ...}. */
    public final List<JSONObject> messages = new CopyOnWriteArrayList<>();
    /** The orders made by 2201, by order id; each keeps the cmd's fields and `paid`. */
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final AtomicInteger nextOrder = new AtomicInteger(1);
    private final GameServer server;

    private ShellCmds(GameServer server) {
        this.server = server;
        baseUrls.add(server.url());
        sdkUrls.add(server.url());
        pushUrls.add(server.url());
    }

    public static void install(GameServer server) {
        ShellCmds shell = new ShellCmds(server);
        installed.put(server, shell);
        server.on(502, (p, q) -> shell.serverList());
        server.filter(502, ShellCmds::encrypt);
        server.on(20101, (p, q) -> shell.messages(p));
        server.on(2201, (p, q) -> shell.order(p));
    }

    /** The shell's state of this server. */
    public static ShellCmds of(GameServer server) {
        return installed.get(server);
    }

    private JSONObject serverList() throws Exception {
        return new JSONObject().put("baseurl", urls(baseUrls)).put("sdkurl", urls(sdkUrls)).put("pushurl", urls(pushUrls));
    }

    private static JSONArray urls(List<String> list) throws Exception {
        JSONArray arr = new JSONArray();
        for (String url : list) {
            arr.put(new JSONObject().put("url", url));
        }
        return arr;
    }

    private JSONArray messages(JSONObject p) throws Exception {
        String type = new JSONObject(p.optString("infojson", "{}")).optString("msgtype");
        JSONArray arr = new JSONArray();
        for (JSONObject m : messages) {
            if (type.isEmpty() || type.equals(m.optString("msgtype"))) {
                arr.put(m);
            }
        }
        return arr;
    }

    private JSONObject order(JSONObject p) throws Exception {
        boolean known = false;
        for (GameServer.Account a : server.users.values()) {
            known |= a.userId.equals(p.optString("userid"));
        }
        if (!known) {
            throw new GameServer.Failure("用户不存在");
        }
        if (p.optInt("money") <= 0 || p.optString("outorderid").isEmpty()) {
            throw new GameServer.Failure("订单参数错误");
        }
        String orderId = "U" + p.optLong("appid") + "-" + nextOrder.getAndIncrement();
        orders.put(orderId, new JSONObject(p.toString()).put("paid", false));
        JSONObject payData = new JSONObject().put("orderid", orderId).put("money", p.optInt("money"));
        return new JSONObject().put("orderid", orderId).put("channelorderid", "").put("paydata", payData.toString())
                .put("flag", "");
    }

    /** AES/ECB/PKCS5Padding with the shell's key, Base64 with line breaks (the shell strips them). */
    static String encrypt(String body) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CryptoUtil.DEFAULT_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getMimeEncoder().encodeToString(cipher.doFinal(body.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
