/*
 * Stand-in for the game's server, which is not part of this project: a small in-process HTTP server
 * (127.0.0.1, a free port) that speaks the SDKs' protocol. A request carries `jsonparam`, a JSON array
 * of {cmd,...} (GET query, or a form POST body); the answer is a JSON array of {cmd, code, message, data},
 * code 1 = success. It keeps users, SMS codes, orders and coins in memory and answers each cmd from them,
 * and serves the update package that 302 offers (/files/).
 * The cmds of each part are registered by the classes beside this one.
 */
package com.cylazo.zenvoza.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.UnaryOperator;

public class GameServer {

    /** Answers one cmd: returns its `data` (or null), or throws Failure for a code other than 1. */
    public interface Cmd {
        Object handle(JSONObject param, Map<String, String> query) throws Exception;
    }

    /** A refused cmd: answered with `code` and `message`. */
    public static class Failure extends Exception {
        final int code;

        public Failure(String message) {
            this(0, message);
        }

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One account as the server keeps it; the password is kept as the client sends it. */
    public static class Account {
        public String userId, userName, password, phone = "", name = "", idCard = "", token = "", headUrl = "";
        public int coin, isAuto, realNameState;

        public JSONObject toJson() throws Exception {
            return new JSONObject().put("userid", userId).put("username", userName).put("nickname", userName)
                    .put("password", password).put("phone", phone).put("coin", coin).put("isauto", isAuto)
                    .put("realnamestate", realNameState).put("token", token)
                    .put("unixtime", String.valueOf(System.currentTimeMillis() / 1000)).put("sex", 2).put("headurl", headUrl);
        }
    }

    private final HttpServer http;
    private final Map<Integer, Cmd> cmds = new ConcurrentHashMap<>();
    private final Map<Integer, UnaryOperator<String>> bodyFilters = new ConcurrentHashMap<>();
    private final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> queries = new CopyOnWriteArrayList<>();

    public final Map<String, Account> users = new ConcurrentHashMap<>();
    /** the 501 config answered to every client; tests change it before they start the SDK */
    public final JSONObject config = new JSONObject();
    /** the 203 pay modes: {paytype, state, payrange, coinrange} */
    public final JSONArray payModes = new JSONArray();
    /** 302: the update offered ({appname, packagename, versioncode, versionname, icon, tip, forceshow}) */
    public final JSONObject update = new JSONObject();
    /** the update's package, served at /files/; no update is offered while it is null */
    public volatile byte[] updatePackage;
    private int nextUserId = 10001;

    public GameServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        on(501, (p, q) -> config);
        on(601, (p, q) -> null);
        on(602, (p, q) -> null);
        on(203, (p, q) -> payModes);
        on(302, (p, q) -> updateInfo());
        http.createContext("/files/", ex -> {
            byte[] file = updatePackage;
            ex.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(file == null ? new byte[0] : file);
            }
        });
        AccountCmds.install(this);
        PayCmds.install(this);
        ShellCmds.install(this);
    }

    public static GameServer start() throws Exception {
        GameServer server = new GameServer();
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The interface address, in the form the SDKs use. */
    public String url() {
        return base() + "/index.php?r=dispatch/index";
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void on(int cmd, Cmd handler) {
        cmds.put(cmd, handler);
    }

    /** Serves these bytes at this path (a file the server hands out, e.g. an apk). */
    public void file(String path, byte[] bytes) {
        http.createContext(path, ex -> {
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        });
    }

    /** Transforms the whole answer of a request that carries this cmd (e.g. encrypts it). */
    public void filter(int cmd, UnaryOperator<String> bodyFilter) {
        bodyFilters.put(cmd, bodyFilter);
    }

    /** The cmd objects received so far with this cmd, oldest first. */
    public List<JSONObject> received(int cmd) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : received) {
            if (o.optInt("cmd") == cmd) {
                list.add(o);
            }
        }
        return list;
    }

    /** The query parameters (less jsonparam) of every request, oldest first. */
    public List<Map<String, String>> queries() {
        return queries;
    }

    public synchronized Account addUser(String userName, String password) {
        Account a = new Account();
        a.userId = String.valueOf(nextUserId++);
        a.userName = userName;
        a.password = password;
        a.token = "t" + a.userId;
        users.put(userName, a);
        return a;
    }

    private JSONObject updateInfo() throws Exception {
        byte[] file = updatePackage;
        if (file == null) {
            throw new Failure("已是最新版本");
        }
        String hash = new BigInteger(1, MessageDigest.getInstance("MD5").digest(file)).toString(16);
        return new JSONObject(update.toString()).put("downloadurl", base() + "/files/" + hash + ".apk")
                .put("filesize", file.length).put("hash", hash);
    }

    public Account user(String userName) throws Failure {
        Account a = users.get(userName);
        if (a == null) {
            throw new Failure("用户不存在");
        }
        return a;
    }

    /** The account whose name and password match, as the client sends them. */
    public Account login(String userName, String password) throws Failure {
        Account a = user(userName);
        if (!a.password.equals(password)) {
            throw new Failure("密码错误");
        }
        return a;
    }

    private void serve(HttpExchange ex) {
        try {
            Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                q.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            }
            String jsonParam = q.remove("jsonparam");
            queries.add(q);
            JSONArray in = new JSONArray(jsonParam == null || jsonParam.isEmpty() ? "[]" : jsonParam);
            JSONArray out = new JSONArray();
            UnaryOperator<String> bodyFilter = null;
            for (int i = 0; i < in.length(); i++) {
                JSONObject p = in.getJSONObject(i);
                received.add(p);
                int cmd = p.optInt("cmd");
                bodyFilter = bodyFilters.getOrDefault(cmd, bodyFilter);
                out.put(answer(cmd, p, q));
            }
            String body = bodyFilter == null ? out.toString() : bodyFilter.apply(out.toString());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private JSONObject answer(int cmd, JSONObject p, Map<String, String> q) throws Exception {
        JSONObject r = new JSONObject().put("cmd", cmd);
        Cmd handler = cmds.get(cmd);
        if (handler == null) {
            return r.put("code", 0).put("message", "unknown cmd " + cmd);
        }
        try {
            Object data = handler.handle(p, q);
            r.put("code", 1).put("message", "ok");
            if (data != null) {
                r.put("data", data);
            }
        } catch (Failure f) {
            r.put("code", f.code).put("message", f.getMessage());
        }
        return r;
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    static Map<String, String> parse(String query) throws Exception {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }
}
