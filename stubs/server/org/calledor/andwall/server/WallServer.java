/*
 * Server stand-in for the app (the real server is not part of this project and can't be had): a
 * small HTTP server on this machine that answers the app's servlets under /AndWall/servlet/ with
 * state kept in memory. Every servlet takes the POST body HttpPostUtil sends,
 * {"requestCode", "requestParam": {...}}, and answers {"resCode", "resMsg", "property", "list"},
 * resCode "0" meaning success. UploadIcon and UploadWall take a multipart part "file" and answer the
 * stored file's URL as plain text; GET serves icon.png and the uploaded files.
 *
 * Start: mvn -q test-compile exec:java [-Dexec.args=PORT]   (port 8080 by default), then point the
 * app at it with -Dandwall.url=http://127.0.0.1:PORT/AndWall/
 */
package org.calledor.andwall.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallServer {
    public static final String BASE = "/AndWall/";

    private static class User {
        String uid, phone, pass, name, icon;
        int imgNum;
        final Set<String> following = new HashSet<>();
        final Set<String> collected = new HashSet<>();
    }

    private static class Item {
        String id, type, uid, userIcon, image, description, times;
        int collection;
    }

    private static class Comment {
        String uid, text;
    }

    private static class Notice {
        String owner, from, content, type, itemId;
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Item> items = new ArrayList<>();
    private final Map<String, List<Comment>> comments = new HashMap<>();
    private final List<Notice> notices = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private long lastTimes;
    private HttpServer server;

    /**
     * Starts on 127.0.0.1 at the port (0: any free one) and returns the base URL.
     */
    public String start(int port) throws IOException {
        files.put("icon.png", placeholderIcon());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "wall-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext(BASE, this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
    }

    public static void main(String[] args) throws IOException {
        String url = new WallServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Server stand-in at " + url + " (run the app with -Dandwall.url=" + url + ")");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(BASE.length());
        byte[] body = readAll(exchange.getRequestBody());
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                byte[] file;
                synchronized (this) {
                    file = files.get(path);
                }
                send(exchange, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
            } else if (path.equals("servlet/UploadIcon") || path.equals("servlet/UploadWall")) {
                String name = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + BASE + name;
                send(exchange, name == null ? 400 : 200, "text/plain", (name == null ? "" : url).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("servlet/")) {
                JSONObject param = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONObject("requestParam");
                JSONObject answer;
                synchronized (this) {
                    answer = servlet(path.substring("servlet/".length()), param);
                }
                send(exchange, answer == null ? 404 : 200, "application/json; charset=utf-8",
                        answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * One servlet's answer, or null when there is no such servlet.
     */
    private JSONObject servlet(String name, JSONObject p) throws JSONException {
        switch (name) {
            case "Register":
                return register(p);
            case "Login":
                return login(p);
            case "Alter":
                return alter(p);
            case "Release":
                return release(p);
            case "LoadWallpaper":
                return loadWallpaper(p);
            case "Search":
                return search(p);
            case "Attention":
                return attention(p);
            case "Collection":
                return collection(p);
            case "Comment":
                return comment(p);
            case "Notification":
                return notification(p);
            case "Person":
                return person(p);
            default:
                return null;
        }
    }

    private JSONObject register(JSONObject p) throws JSONException {
        String phone = p.optString("userPhone");
        for (User user : users.values()) {
            if (user.phone.equals(phone)) {
                return fail("该手机号已注册");
            }
        }
        if (phone.isEmpty() || p.optString("userPass").isEmpty()) {
            return fail("手机号和密码不能为空");
        }
        User user = new User();
        user.uid = String.valueOf(users.size() + 1);
        user.phone = phone;
        user.pass = p.optString("userPass");
        user.name = phone;
        user.icon = p.optString("userIcon");
        user.imgNum = Integer.parseInt(p.optString("imgNum", "0"));
        users.put(user.uid, user);
        return ok();
    }

    private JSONObject login(JSONObject p) throws JSONException {
        for (User user : users.values()) {
            if (user.phone.equals(p.optString("userPhone")) && user.pass.equals(p.optString("userPass"))) {
                JSONObject answer = ok();
                answer.put("property", profile(user).put("uid", user.uid).put("userPhone", user.phone));
                return answer;
            }
        }
        return fail("手机号或密码错误");
    }

    private JSONObject alter(JSONObject p) throws JSONException {
        User user = users.get(p.optString("uid"));
        if (user == null) {
            return fail("用户不存在");
        }
        user.name = p.optString("userName", user.name);
        user.icon = p.optString("userIcon", user.icon);
        return ok();
    }

    private JSONObject release(JSONObject p) throws JSONException {
        User user = users.get(p.optString("uid"));
        String type = p.optString("type");
        if (user == null || !(type.equals("wall") || type.equals("photo")) || p.optString("image").isEmpty()) {
            return fail("发布失败");
        }
        Item item = new Item();
        item.id = String.valueOf(items.size() + 1);
        item.type = type;
        item.uid = user.uid;
        item.userIcon = p.optString("userIcon");
        item.image = p.optString("image");
        item.description = p.optString("description");
        item.collection = Integer.parseInt(p.optString("collection", "0"));
        lastTimes = Math.max(lastTimes + 1, System.currentTimeMillis());
        item.times = String.valueOf(lastTimes);
        items.add(item);
        user.imgNum++;
        return ok();
    }

    private JSONObject loadWallpaper(JSONObject p) throws JSONException {
        String uid = p.optString("uid");
        User user = users.get(uid);
        List<Item> found = new ArrayList<>();
        for (int i = items.size() - 1; i >= 0; i--) {
            Item item = items.get(i);
            boolean match;
            switch (p.optString("type")) {
                case "wall":
                case "photo":
                    match = item.type.equals(p.optString("type"));
                    break;
                case "hot":
                    match = true;
                    break;
                case "my":
                    match = item.uid.equals(uid);
                    break;
                case "circle":
                    match = user != null && user.following.contains(item.uid);
                    break;
                case "collection":
                    match = user != null && user.collected.contains(item.id);
                    break;
                default:
                    return fail("未知类型");
            }
            if (match) {
                found.add(item);
            }
        }
        if (p.optString("type").equals("hot")) {
            found.sort(Comparator.comparingInt((Item item) -> item.collection).reversed());
        }
        return rows(found, user);
    }

    private JSONObject search(JSONObject p) throws JSONException {
        String text = p.optString("searchContent");
        User me = users.get(p.optString("uid"));
        if (p.optString("type").equals("user")) {
            JSONObject answer = ok();
            JSONArray list = new JSONArray();
            for (User user : users.values()) {
                if (!text.isEmpty() && (user.name.contains(text) || user.phone.contains(text))) {
                    list.put(new JSONObject().put("uidU", user.uid).put("userIconU", user.icon).put("userNameU", user.name)
                            .put("imgNumU", String.valueOf(user.imgNum))
                            .put("attentionU", me != null && me.following.contains(user.uid) ? "yes" : "no"));
                }
            }
            return answer.put("list", list);
        }
        List<Item> found = new ArrayList<>();
        for (int i = items.size() - 1; i >= 0; i--) {
            if (!text.isEmpty() && items.get(i).description.contains(text)) {
                found.add(items.get(i));
            }
        }
        return rows(found, me);
    }

    private JSONObject attention(JSONObject p) throws JSONException {
        User user = users.get(p.optString("uid"));
        if (user == null) {
            return fail("请先登录");
        }
        String other = p.optString("attentionId");
        switch (p.optString("type")) {
            case "query":
                return ok().put("property", new JSONObject().put("type", user.following.contains(other) ? "yes" : "no"));
            case "add":
                return users.containsKey(other) && !other.equals(user.uid) && user.following.add(other) ? ok() : fail("关注失败");
            case "del":
                return user.following.remove(other) ? ok() : fail("未关注");
            case "load":
                JSONArray list = new JSONArray();
                for (String uid : user.following) {
                    User followed = users.get(uid);
                    list.put(profile(followed).put("uid", followed.uid));
                }
                return ok().put("list", list);
            default:
                return fail("未知类型");
        }
    }

    private JSONObject collection(JSONObject p) throws JSONException {
        User user = users.get(p.optString("uid"));
        Item item = item(p.optString("collectionId"));
        if (user == null || item == null) {
            return fail("收藏失败");
        }
        switch (p.optString("CollectType")) {
            case "add":
                if (!user.collected.add(item.id)) {
                    return fail("已收藏");
                }
                item.collection++;
                return ok();
            case "del":
                if (!user.collected.remove(item.id)) {
                    return fail("未收藏");
                }
                item.collection--;
                return ok();
            case "load":
                return ok().put("property", new JSONObject().put("type", user.collected.contains(item.id) ? "yes" : "no"));
            default:
                return fail("未知类型");
        }
    }

    private JSONObject comment(JSONObject p) throws JSONException {
        String id = p.optString("commentId");
        if (item(id) == null) {
            return fail("内容不存在");
        }
        if (!comments.containsKey(id)) {
            comments.put(id, new ArrayList<>());
        }
        if (p.optString("CollectType").equals("add")) {
            if (!users.containsKey(p.optString("uid")) || p.optString("userComment").isEmpty()) {
                return fail("评论失败");
            }
            Comment comment = new Comment();
            comment.uid = p.optString("uid");
            comment.text = p.optString("userComment");
            comments.get(id).add(comment);
            return ok();
        }
        JSONArray list = new JSONArray();
        for (Comment comment : comments.get(id)) {
            User user = users.get(comment.uid);
            list.put(new JSONObject().put("icon", user.icon).put("name", user.name).put("userComment", comment.text));
        }
        return ok().put("list", list);
    }

    private JSONObject notification(JSONObject p) throws JSONException {
        String uid = p.optString("uid");
        if (!users.containsKey(uid)) {
            return fail("请先登录");
        }
        if (p.optString("CollectType").equals("add")) {
            Item item = item(p.optString("notificationId"));
            if (item == null) {
                return fail("内容不存在");
            }
            // Comments on one's own item make no notification.
            if (!item.uid.equals(uid)) {
                Notice notice = new Notice();
                notice.owner = item.uid;
                notice.from = uid;
                notice.content = p.optString("content");
                notice.type = item.type;
                notice.itemId = item.id;
                notices.add(notice);
            }
            return ok();
        }
        JSONArray list = new JSONArray();
        for (int i = notices.size() - 1; i >= 0; i--) {
            Notice notice = notices.get(i);
            if (notice.owner.equals(uid)) {
                User from = users.get(notice.from);
                list.put(new JSONObject().put("icon", from.icon).put("name", from.name).put("content", notice.content)
                        .put("type", notice.type).put("notificationId", notice.itemId));
            }
        }
        return ok().put("list", list);
    }

    private JSONObject person(JSONObject p) throws JSONException {
        User user = users.get(p.optString("uid"));
        return user == null ? fail("用户不存在") : ok().put("property", profile(user));
    }

    private Item item(String id) {
        for (Item item : items) {
            if (item.id.equals(id)) {
                return item;
            }
        }
        return null;
    }

    private static JSONObject profile(User user) throws JSONException {
        return new JSONObject().put("userName", user.name).put("userIcon", user.icon).put("imgNum", String.valueOf(user.imgNum));
    }

    /**
     * LoadWallpaper's rows; isCollection tells whether viewer has favourited each.
     */
    private static JSONObject rows(List<Item> found, User viewer) throws JSONException {
        JSONArray list = new JSONArray();
        for (Item item : found) {
            list.put(new JSONObject().put("type", item.type).put("id", item.id).put("uid", item.uid)
                    .put("userIcon", item.userIcon).put("image", item.image).put("description", item.description)
                    .put("collection", String.valueOf(item.collection)).put("times", item.times)
                    .put("isCollection", viewer != null && viewer.collected.contains(item.id) ? "yes" : "no"));
        }
        return ok().put("list", list);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("resCode", "0").put("resMsg", "成功");
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("resCode", "1").put("resMsg", message);
    }

    /**
     * Stores the multipart part "file" and returns the path it is served under, or null.
     */
    private synchronized String upload(String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        for (int start = indexOf(body, boundary, 0); start >= 0; ) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, start + boundary.length);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            if (headers.contains("name=\"file\"")) {
                byte[] data = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, data, 0, data.length);
                String name = "upload/" + (files.size() + 1) + ".png";
                files.put(name, data);
                return name;
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] placeholderIcon() throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0x90A4AE));
        graphics.fillRect(0, 0, 48, 48);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
