/*
 * Stand-in for the game server's pay part (see GameServer): coin balance (104), orders (201, answered with the
 * paydata of their paytype and kept unpaid until the caller that runs the server, playing the payment provider,
 * calls markPaid), order query (202), paying with coins (204), PayPal receipts (205, an approved one pays the order)
 * and the avatar upload of the pay screens (114, a form POST: the image in base64 as `filestream`).
 */
package com.cylazo.zenvoza.server;

import com.cylazo.zenvoza.server.GameServer.Account;
import com.cylazo.zenvoza.server.GameServer.Failure;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class PayCmds {

    /** The WeChat pay plugin the server hands out (paytype 16); the apk is a stand-in: bytes, not installable. */
    public static final String PLUGIN_PACKAGE = "com.cylazo.wxpayplugin", PLUGIN_PATH = "/plugin/wxpayplugin.apk";
    public static final int PLUGIN_VERSION = 3;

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
        s.file(PLUGIN_PATH, ("stand-in apk " + PLUGIN_PACKAGE + " " + PLUGIN_VERSION).getBytes(StandardCharsets.UTF_8));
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
            if (!"approved".equals(receiptState(p.optString("receipt")))) {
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
        return new JSONObject().put("orderid", orderId).put("channelorderid", "c" + orderId)
                .putOpt("paydata", payData(orderId, p));
    }

    /** The paydata in the form the paytype's activity hands to its SDK (gaps/pay.md §1.1); none for the phone card. */
    private String payData(String orderId, JSONObject p) throws Exception {
        int type = p.optInt("paytype");
        String yuan = String.format("%d.%02d", p.optInt("money") / 100, p.optInt("money") % 100);
        switch (type) {
            case 2: // Alipay: the order string PayTask.payV2 takes
                return "app_id=" + p.optLong("appid") + "&method=alipay.trade.app.pay&out_trade_no=" + orderId
                        + "&total_amount=" + yuan;
            case 3: // SwiftPass (WeChat / Alipay wap)
            case 7:
                return new JSONObject().put("token_id", "tk" + orderId).toString();
            case 14: // SwiftPass, WeChat mini program
                return new JSONObject().put("token_id", "tk" + orderId).put("wx_open_appid", "wx" + p.optLong("appid"))
                        .put("wx_miniprogram_appid", "gh_" + p.optLong("appid")).put("wx_miniprogram_type", 0).toString();
            case 8: // SYF wap pay: the order's pay page, URL-encoded (see syfPage)
            case 9:
                return new JSONObject().put("data", URLEncoder.encode(syfPage(orderId), "UTF-8")).toString();
            case 12: // ipaynow, whose payChannelType is 12 for Alipay and 13 for WeChat
            case 13:
                return "mhtOrderNo=" + orderId + "&mhtOrderAmt=" + p.optInt("money") + "&payChannelType=" + type;
            case 16: // WeChat pay plugin (an apk the server hands out, see PLUGIN_*)
                return new JSONObject().put("plugpackage", PLUGIN_PACKAGE).put("plugurl", server.base() + PLUGIN_PATH)
                        .put("plugcode", PLUGIN_VERSION).put("orderid", orderId).put("money", p.optInt("money")).toString();
            case 103: // WeChat QR code: a PNG of the order's code
                return new JSONObject().put("imagedata", Base64.getEncoder().encodeToString(qrImage(orderId))).toString();
            case 1: // Payeco (UnionPay) upPay.Req
                return new JSONObject().put("OrderId", orderId).put("MerchOrderId", p.optString("outorderid"))
                        .put("Amount", yuan).toString();
            case 6: // PayPal, which takes no CNY: overseas the order's unit is the US dollar
                return new JSONObject().put("money", yuan).put("currency", "USD").put("description", "订单" + orderId)
                        .put("custom", orderId).toString();
            case 15: // the card-payment SDK (Brivetor), overseas as PayPal
                return new JSONObject().put("livemode", false).put("apikey", "ak" + p.optLong("appid")).put("amount", yuan)
                        .put("currency", "USD").put("description", "订单" + orderId).put("orderid", orderId)
                        .put("secretkey", "sk" + p.optLong("appid")).toString();
            default:
                return null;
        }
    }

    /** The payment state in a PayPal receipt (Base64 of the SDK's PaymentConfirmation JSON); "" if it is none. */
    private static String receiptState(String receipt) {
        try {
            String json = new String(Base64.getDecoder().decode(receipt), StandardCharsets.UTF_8);
            return new JSONObject(json).getJSONObject("response").optString("state");
        } catch (Exception e) {
            return "";
        }
    }

    /** The SYF pay page of an order (the caller plays the page: paid, it goes on to a URL with "resultCode=200"). */
    public String syfPage(String orderId) {
        return server.base() + "/syfpay?orderid=" + orderId;
    }

    /** A PNG whose modules are drawn from the order id's bits (a stand-in for the QR code). */
    private static byte[] qrImage(String orderId) throws Exception {
        byte[] bits = orderId.getBytes(StandardCharsets.UTF_8);
        BufferedImage image = new BufferedImage(21, 21, BufferedImage.TYPE_BYTE_BINARY);
        for (int i = 0; i < 21 * 21; i++) {
            boolean on = (bits[i / 8 % bits.length] >> (i % 8) & 1) != 0;
            image.setRGB(i % 21, i / 21, on ? 0 : 0xffffff);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
