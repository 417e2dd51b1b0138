/*
 * Stand-in for the game server's pay part (see GameServer): coin balance (104), orders (201, kept unpaid until the
 * caller that runs the server calls markPaid), order query (202), paying with coins (204), PayPal receipts (205)
 * and the avatar upload of the pay screens (114, a form POST: the image in base64 as `filestream`).
 */
package com.cylazo.zenvoza.server;

import com.cylazo.zenvoza.server.GameServer.Account;
import com.cylazo.zenvoza.server.GameServer.Failure;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PayCmds {

    private static final Map<GameServer, PayCmds> installed = Collections.synchronizedMap(new WeakHashMap<>());

    private final GameServer server;
    /** the orders made by 201 and 204, by order id; each keeps the cmd's fields and `paid` */
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    /** the avatar images uploaded by 114, by user id */
    public final Map<String, byte[]> avatars = new ConcurrentHashMap<>();
    private final AtomicInteger nextOrder = new AtomicInteger(1);

    private PayCmds(GameServer server) {
        this.server = server;
    }

    public static PayCmds of(GameServer server) {
        return installed.get(server);
    }

    public static void install(GameServer s) {
        PayCmds pay = new PayCmds(s);
        installed.put(s, pay);
        s.on(104, (p, q) -> new JSONObject().put("coin", s.login(p.optString("username"), p.optString("password")).coin));
        s.on(201, (p, q) -> pay.order(p));
        s.on(202, (p, q) -> {
            if (!pay.order(p.optString("orderid")).optBoolean("paid")) {
                throw new Failure("订单未支付");
            }
            return null;
        });
        s.on(204, (p, q) -> {
            Account u = s.login(p.optString("username"), p.optString("password"));
            synchronized (u) {
                int coin = p.optInt("coin");
                if (coin <= 0 || coin > u.coin) {
                    throw new Failure("C币余额不足");
                }
                u.coin -= coin;
                pay.orders.put("C" + pay.nextOrder.getAndIncrement(), new JSONObject(p.toString()).put("paid", true));
                return new JSONObject().put("coin", u.coin);
            }
        });
        s.on(114, (p, q) -> {
            Account u = s.login(p.optString("username"), p.optString("password"));
            byte[] image = Base64.getDecoder().decode(p.optString("filestream"));
            if (image.length == 0 || !u.userId.equals(p.optString("userid"))) {
                throw new Failure("头像上传失败");
            }
            pay.avatars.put(u.userId, image);
            u.headUrl = s.base() + "/head/" + u.userId + "_" + Integer.toHexString(Arrays.hashCode(image)) + "." + p.optString("fileext");
            return new JSONObject().put("headurl", u.headUrl);
        });
        s.on(205, (p, q) -> {
            JSONObject order = pay.order(p.optString("orderid"));
            if (p.optString("receipt").isEmpty()) {
                throw new Failure("凭证错误");
            }
            pay.markPaid(order.getString("orderid"));
            return null;
        });
    }

    /**
     * The order paid: a coin top-up (target other than 1) credits the coins of its pay mode (203) for its yuan:
     * the exchange (payrange) plus the present (coinrange).
     */
    public void markPaid(String orderId) throws Exception {
        JSONObject order = order(orderId);
        synchronized (order) {
            if (!order.optBoolean("paid")) {
                order.put("paid", true);
                if (order.optInt("target") != 1) {
                    int yuan = order.optInt("money") / 100, payType = order.optInt("paytype");
                    server.user(order.optString("username")).coin += byRange(payType, "payrange", yuan) + byRange(payType, "coinrange", yuan);
                }
            }
        }
    }

    /** yuan times the value of the pay mode's range ("min|max|value") that holds yuan; 0 outside every range. */
    private int byRange(int payType, String key, int yuan) {
        for (int i = 0; i < server.payModes.length(); i++) {
            JSONObject mode = server.payModes.optJSONObject(i);
            JSONArray ranges = mode.optInt("paytype") == payType ? mode.optJSONArray(key) : null;
            for (int j = 0; ranges != null && j < ranges.length(); j++) {
                String[] r = ranges.optString(j).split("\\|");
                if (yuan >= Integer.parseInt(r[0]) && yuan <= Integer.parseInt(r[1])) {
                    return (int) (yuan * Float.parseFloat(r[2]));
                }
            }
        }
        return 0;
    }

    public JSONObject order(String orderId) throws Failure {
        JSONObject order = orders.get(orderId);
        if (order == null) {
            throw new Failure("订单不存在");
        }
        return order;
    }

    private JSONObject order(JSONObject p) throws Exception {
        server.user(p.optString("username"));
        if (p.optInt("money") <= 0 || p.optString("outorderid").isEmpty() && p.optInt("target") == 1) {
            throw new Failure("订单参数错误");
        }
        if (p.optInt("paytype") == 104 && (p.optString("cardnumber").length() < 10 || p.optString("cardpassword").length() < 8)) {
            throw new Failure("充值卡号或密码错误");
        }
        String orderId = "P" + nextOrder.getAndIncrement();
        orders.put(orderId, new JSONObject(p.toString()).put("orderid", orderId).put("paid", false));
        JSONObject payData = new JSONObject().put("orderid", orderId).put("money", p.optInt("money"))
                .put("paytype", p.optInt("paytype"));
        return new JSONObject().put("orderid", orderId).put("channelorderid", "c" + orderId).put("paydata", payData.toString());
    }
}
