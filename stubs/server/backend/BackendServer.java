/*
 * Stand-in for the app's backend (every endpoint HttpHelper names, under /api/) and for WeChat's
 * sign-in service (sns/oauth2/access_token, sns/userinfo). State lives in memory, seeded from
 * stubs/server/seed.json; SMS codes are printed instead of sent; pictures are served at
 * /files/<name> and articles at /share/news|post/<id>, with addresses built from the Host header.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class BackendServer {
    private static final String KEY = "YOUR_SIGN_KEY";
    private static final int PAGE_SIZE = 10;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static class User {
        public int id, sex = 1, source = 160;
        public String mobile, password, nick, birthday = "", head = "", token;
    }

    static class Category { int id; String class_name, class_pic; }
    static class Banner { int id, type; String title, pic_url, href_url, create_time; }
    static class News { int id, class_id, is_top, view_num; String title, author, source, content, create_time; List<String> cover_pic; }
    static class Post { int id, user_id, views, count; String title, content, create_time; List<String> pics; }
    static class Comment { int id, user_id, target, type, count; String content, create_time; }
    /** A like ("fabulous"), collection or share of news (type 1) or a photo post (type 2). */
    static class Record { int id, user_id, target, type; String kind, create_time; }
    static class Seed {
        String about; List<String> pictures; List<User> users; List<Category> categories;
        List<Banner> banners; List<News> news; List<Post> posts; List<Comment> comments;
        List<Post> post_runs = new ArrayList<>(); List<Comment> comment_runs = new ArrayList<>();
    }

    public final List<User> users;
    /** Each: user_id, content, img (as sent), create_time. */
    public final List<Map<String, String>> feedback = new ArrayList<>();
    /** Each: id, user_id, content, img (stored picture names, comma-separated), create_time. */
    public final List<Map<String, String>> mailbox = new ArrayList<>();

    private final Seed seed;
    private final List<Post> posts;
    private final List<Comment> comments;
    private final List<Record> records = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();   // mobile/type -> code still usable
    private final Map<String, String> sentCodes = new HashMap<>();  // mobile/type -> last code sent
    private final Map<String, Integer> bindings = new HashMap<>();  // login_type:openid -> user id
    private final Map<String, String> weChatTokens = new HashMap<>(); // access_token -> openid
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 1000;
    private String base;
    private HttpServer http;

    private BackendServer(String seedJson) throws IOException {
        seed = GSON.fromJson(seedJson, Seed.class);
        users = seed.users;
        posts = seed.posts;
        comments = seed.comments;
        for (Post r : seed.post_runs)
            for (int n = 1; n <= r.count; n++) {
                Post x = GSON.fromJson(GSON.toJson(r), Post.class);
                x.id = r.id + n;
                x.title += " " + n;
                x.content += " " + n;
                posts.add(x);
            }
        for (Comment r : seed.comment_runs)
            for (int n = 1; n <= r.count; n++) {
                Comment c = GSON.fromJson(GSON.toJson(r), Comment.class);
                c.content += " " + n;
                comments.add(c);
            }
        for (Comment c : comments) c.id = nextId++;
        for (String name : seed.pictures) files.put(name, png(name));
    }

    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
            s.http = HttpServer.create(new InetSocketAddress(port), 0);
            s.http.createContext("/", s::handle);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public synchronized String lastSmsCode(String mobile, int type) {
        return sentCodes.get(mobile + "/" + type);
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("http://127.0.0.1:" + s.port() + "/api/");
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            p.putAll(params(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            if (path.startsWith("/files/")) {
                byte[] b = files.get(path.substring(7));
                send(ex, b == null ? 404 : 200, path.endsWith(".png") ? "image/png" : "image/jpeg",
                        b == null ? "no such file".getBytes(StandardCharsets.UTF_8) : b);
            } else if (path.startsWith("/share/")) {
                String html = sharePage(path.substring(7));
                send(ex, html == null ? 404 : 200, "text/html;charset=utf-8",
                        (html == null ? "not found" : html).getBytes(StandardCharsets.UTF_8));
            } else {
                Object r = path.startsWith("/api/") ? api(path.substring(5), p)
                        : path.startsWith("/sns/") ? weChat(path.substring(5), p) : null;
                int status = r == null ? 404 : 200;
                if (r == null) r = fail(404, "no such endpoint: " + path);
                send(ex, status, "application/json;charset=utf-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=utf-8", GSON.toJson(fail(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> params(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i < 0) continue;
            m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    // ---- endpoints ----

    private Object api(String endpoint, Map<String, String> p) {
        switch (endpoint) {
            case "v1.verify/index": {
                String mobile = p.get("mobile");
                int type = num(p, "type", 0);
                if (mobile == null || !mobile.matches("1\\d{10}")) return fail(400, "手机号格式不正确");
                if (type < 1 || type > 3) return fail(400, "验证码类型错误");
                if (type == 2 && user(mobile) == null) return fail(404, "该手机号未注册");
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(mobile + "/" + type, code);
                sentCodes.put(mobile + "/" + type, code);
                System.out.println("SMS code for " + mobile + " type " + type + ": " + code);
                return ok("验证码已发送");
            }
            case "v1.verify/verifyCode":
                return codeOk(p, num(p, "type", 0)) ? ok("验证成功") : fail(400, "验证码错误");
            case "v1.phone/reg": {
                if (!signOk(p, "mac_code", "mobile", "code", "password")) return fail(403, "签名错误");
                if (!codeOk(p, 1)) return fail(400, "验证码错误");
                if (user(p.get("mobile")) != null) return fail(409, "该手机号已注册");
                if (empty(p.get("password"))) return fail(400, "请输入密码");
                smsCodes.remove(p.get("mobile") + "/1");
                return login(newUser(p.get("mobile"), p.get("password"), 160));
            }
            case "v1.phone/forget": {
                if (!signOk(p, "mobile", "password", "code")) return fail(403, "签名错误");
                if (!codeOk(p, 2)) return fail(400, "验证码错误");
                User u = user(p.get("mobile"));
                if (u == null) return fail(404, "该手机号未注册");
                if (empty(p.get("password"))) return fail(400, "请输入密码");
                u.password = p.get("password");
                smsCodes.remove(p.get("mobile") + "/2");
                return ok("密码已重置");
            }
            case "v1.phone/login": {
                if (!signOk(p, "mac_code", "mobile", "password")) return fail(403, "签名错误");
                User u = user(p.get("mobile"));
                if (u == null || !u.password.equals(p.get("password"))) return fail(401, "手机号或密码错误");
                return login(u);
            }
            case "v1.auto/index": {
                User u = null;
                for (User x : users) if (x.token != null && x.token.equals(p.get("token"))) u = x;
                if (u == null) return fail(401, "登录已失效，请重新登录");
                return obj("error_code", 200, "info", info(u), "token", u.token);
            }
            case "v1.threelogin/verify": {
                if (!signOk(p, "mac_code", "login_type", "openid", "access_token", "unionid")) return fail(403, "签名错误");
                if (!thirdOk(p)) return fail(401, "授权无效");
                Integer id = bindings.get(p.get("login_type") + ":" + p.get("openid"));
                if (id == null) return fail(404, "请先绑定手机号");
                return login(userById(id));
            }
            case "v1.threelogin/index": {
                if (!signOk(p, "mac_code", "mobile", "code", "login_type", "openid", "access_token", "unionid", "password"))
                    return fail(403, "签名错误");
                if (!thirdOk(p)) return fail(401, "授权无效");
                int codeType = codeOk(p, 1) ? 1 : codeOk(p, 3) ? 3 : 0;
                if (codeType == 0) return fail(400, "验证码错误");
                if (empty(p.get("password"))) return fail(400, "请输入密码");
                User u = user(p.get("mobile"));
                if (u == null) u = newUser(p.get("mobile"), p.get("password"), num(p, "login_type", 160));
                else u.password = p.get("password");
                bindings.put(p.get("login_type") + ":" + p.get("openid"), u.id);
                smsCodes.remove(p.get("mobile") + "/" + codeType);
                return login(u);
            }
            case "v1.setting/banner":
                return seed.banners.stream().map(b -> obj("id", b.id, "title", b.title, "pic_url", url(b.pic_url), "type", b.type,
                        "href_url", b.href_url.replace("{base}", base), "create_time", b.create_time)).collect(Collectors.toList());
            case "v1.setting/about":
                return obj("error_code", 200, "content", seed.about);
            case "v1.news/category":
                return seed.categories.stream().map(c -> obj("id", c.id, "class_name", c.class_name, "class_pic", url(c.class_pic)))
                        .collect(Collectors.toList());
            case "v1.news/getnewList": {
                int classId = num(p, "class_id", -1);
                Comparator<News> order = p.containsKey("hot") ? Comparator.comparingInt((News n) -> n.view_num)
                        : Comparator.comparingInt((News n) -> commentCount(n.id, 1));
                List<News> list = seed.news.stream().filter(n -> classId == -1 || n.class_id == classId)
                        .sorted(order.thenComparing(n -> n.create_time).reversed()).collect(Collectors.toList());
                return page(list, p).stream().map(n -> obj("id", n.id, "title", n.title, "cover_pic", urls(n.cover_pic),
                        "comment_num", commentCount(n.id, 1), "is_top", n.is_top, "view_num", n.view_num, "create_time", n.create_time))
                        .collect(Collectors.toList());
            }
            case "v1.news/detail": {
                News n = news(num(p, "news_id", 0));
                if (n == null) return fail(404, "新闻不存在");
                n.view_num++;
                int uid = num(p, "user_id", -1);
                return obj("error_code", 200, "id", n.id, "title", n.title, "author", n.author, "source", n.source,
                        "content", n.content.replace("{files}", base + "files/"),
                        "is_fabulous", record("fabulous", uid, n.id, 1) != null, "is_collection", record("collection", uid, n.id, 1) != null,
                        "likes_num", recordCount("fabulous", n.id, 1), "collection_num", recordCount("collection", n.id, 1),
                        "view_num", n.view_num, "class_id", n.class_id, "share_url", base + "share/news/" + n.id);
            }
            case "v1.news/getcomment": {
                int target = num(p, "news_id", 0), type = num(p, "type", 0);
                if (title(target, type) == null) return fail(404, "内容不存在");
                List<Comment> list = comments.stream().filter(c -> c.target == target && c.type == type)
                        .sorted(Comparator.comparingInt((Comment c) -> c.id).reversed()).collect(Collectors.toList());
                return page(list, p).stream().map(c -> {
                    User u = userById(c.user_id);
                    return obj("id", c.id, "head_url", url(u.head), "content", c.content, "user_nick", u.nick, "create_time", c.create_time);
                }).collect(Collectors.toList());
            }
            case "v1.news/fabulou":
            case "v1.news/collection": {
                User u = auth(p);
                if (u == null) return fail(401, "请先登录");
                int target = num(p, "news_id", 0), type = num(p, "type", 0), op = num(p, "operation", 0);
                if (title(target, type) == null) return fail(404, "内容不存在");
                boolean like = endpoint.endsWith("fabulou");
                String kind = like ? "fabulous" : "collection";
                Record r = record(kind, u.id, target, type);
                if (op == 1) {
                    if (r != null) return fail(409, like ? "已经点过赞了" : "已经收藏过了");
                    addRecord(kind, u.id, target, type);
                    return ok(like ? "点赞成功" : "收藏成功");
                } else if (op == 2) {
                    if (r == null) return fail(404, like ? "还没有点赞" : "还没有收藏");
                    records.remove(r);
                    return ok(like ? "已取消点赞" : "已取消收藏");
                }
                return fail(400, "操作类型错误");
            }
            case "v1.news/shareback": {
                User u = auth(p);
                if (u == null) return fail(401, "请先登录");
                int target = num(p, "news_id", 0), type = num(p, "type", 0);
                if (title(target, type) == null) return fail(404, "内容不存在");
                addRecord("share", u.id, target, type);
                return ok("分享成功");
            }
            case "v1.activity/getlist": {
                List<Post> list = posts.stream().sorted(Comparator.comparingInt((Post x) -> x.id).reversed()).collect(Collectors.toList());
                return page(list, p).stream().map(x -> {
                    User a = userById(x.user_id);
                    return obj("id", x.id, "title", x.title, "cover_pic", x.pics.isEmpty() ? "" : url(x.pics.get(0)), "user_id", a.id,
                            "head_url", url(a.head), "user_nick", a.nick, "comment_num", commentCount(x.id, 2), "view_num", x.views,
                            "collection_num", recordCount("collection", x.id, 2), "create_time", x.create_time);
                }).collect(Collectors.toList());
            }
            case "v1.activity/detail": {
                Post x = post(num(p, "news_id", 0));
                if (x == null) return fail(404, "内容不存在");
                x.views++;
                User a = userById(x.user_id);
                return obj("error_code", 200, "id", x.id, "title", x.title, "head_url", url(a.head), "user_id", a.id, "content", x.content,
                        "pic_url", urls(x.pics), "user_nick", a.nick, "is_fabulous", record("fabulous", num(p, "user_id", -1), x.id, 2) != null,
                        "create_time", x.create_time, "share_url", base + "share/post/" + x.id);
            }
            case "v1.activity/release": {
                User u = auth(p);
                if (u == null) return fail(401, "请先登录");
                if (empty(p.get("title")) || empty(p.get("content"))) return fail(400, "请输入标题和内容");
                List<String> pics = savePictures(p.get("img"));
                if (pics == null || pics.isEmpty() || pics.size() > 6) return fail(400, "请上传1到6张图片");
                Post x = new Post();
                x.id = nextId++;
                x.user_id = u.id;
                x.title = p.get("title");
                x.content = p.get("content");
                x.pics = pics;
                x.create_time = now();
                posts.add(x);
                return obj("error_code", 200, "msg", "发布成功", "id", x.id);
            }
            case "v1.upload/index": {
                User u = auth(p);
                if (u == null) return fail(401, "请先登录");
                int type = num(p, "uploadType", 0), id = num(p, "id", -1);
                Post x = type == 2 ? post(id) : null;
                Map<String, String> mail = null;
                for (Map<String, String> m : mailbox) if (type == 1 && m.get("id").equals(String.valueOf(id))) mail = m;
                if (!(type == 3 && id == 0) && (x == null || x.user_id != u.id) && (mail == null || !mail.get("user_id").equals(String.valueOf(u.id))))
                    return fail(404, "上传目标不存在");
                String name = savePicture(p.get("img"));
                if (name == null) return fail(400, "图片格式错误");
                if (type == 3) u.head = name;
                else if (x != null) x.pics.add(name);
                else mail.put("img", mail.get("img").isEmpty() ? name : mail.get("img") + "," + name);
                return ok("上传成功");
            }
            case "v1.user/info": {
                User u = auth(p);
                return u == null ? fail(401, "请先登录") : info(u);
            }
            case "v1.user/edit": {
                User u = auth(p);
                if (u == null) return fail(401, "请先登录");
                if (empty(p.get("user_nick"))) return fail(400, "昵称不能为空");
                if (!"0".equals(p.get("user_sex")) && !"1".equals(p.get("user_sex"))) return fail(400, "性别错误");
                u.nick = p.get("user_nick");
                u.sex = Integer.parseInt(p.get("user_sex"));
                if (p.get("birthday") != null) u.birthday = p.get("birthday");
                return ok("修改成功");
            }
            case "v1.user/logout": {
                User u = auth(p);
                if (u == null) return fail(401, "请先登录");
                u.token = null;
                return ok("已退出登录");
            }
            case "v1.user/publish": {
                User u = auth(p);
                if (u == null) return fail(401, "请先登录");
                int target = num(p, "news_id", 0), type = num(p, "type", 0);
                if (title(target, type) == null) return fail(404, "内容不存在");
                if (empty(p.get("content"))) return fail(400, "评论内容不能为空");
                Comment c = new Comment();
                c.id = nextId++;
                c.user_id = u.id;
                c.target = target;
                c.type = type;
                c.content = p.get("content");
                c.create_time = now();
                comments.add(c);
                return ok("评论成功");
            }
            case "v1.user/collection":
            case "v1.user/share":
            case "v1.user/fabulous": {
                User u = auth(p);
                if (u == null) return fail(401, "请先登录");
                String kind = endpoint.substring(8);
                List<Record> list = records.stream().filter(r -> r.kind.equals(kind) && r.user_id == u.id)
                        .sorted(Comparator.comparingInt((Record r) -> r.id).reversed()).collect(Collectors.toList());
                if (kind.equals("collection")) list = page(list, p);
                return list.stream().map(r -> obj("id", r.id, "title", title(r.target, r.type),
                        "cover_pic", urls(r.type == 1 ? news(r.target).cover_pic : post(r.target).pics), "news_id", r.target,
                        "type", r.type, "create_time", r.create_time, "comment_num", commentCount(r.target, r.type)))
                        .collect(Collectors.toList());
            }
            case "v1.user/delCollection":
            case "v1.user/delShare":
            case "v1.user/delFabulous": {
                User u = auth(p);
                if (u == null) return fail(401, "请先登录");
                String kind = endpoint.substring(11).toLowerCase();
                List<Integer> ids = new ArrayList<>();
                try {
                    for (JsonElement e : JsonParser.parseString(p.get("batch")).getAsJsonObject().getAsJsonArray("ids")) ids.add(e.getAsInt());
                } catch (RuntimeException e) {
                    return fail(400, "请选择要删除的内容");
                }
                if (!records.removeIf(r -> r.kind.equals(kind) && r.user_id == u.id && ids.contains(r.id))) return fail(404, "记录不存在");
                return ok("删除成功");
            }
            case "v1.user/comment": {
                User u = auth(p);
                if (u == null) return fail(401, "请先登录");
                return comments.stream().filter(c -> c.user_id == u.id).sorted(Comparator.comparingInt((Comment c) -> c.id).reversed())
                        .map(c -> obj("id", c.id, "title", title(c.target, c.type), "type", c.type, "content", c.content,
                                "news_id", c.target, "create_time", c.create_time)).collect(Collectors.toList());
            }
            case "v1.user/readily": {
                User u = auth(p);
                if (u == null) return fail(401, "请先登录");
                List<Post> list = posts.stream().filter(x -> x.user_id == u.id)
                        .sorted(Comparator.comparingInt((Post x) -> x.id).reversed()).collect(Collectors.toList());
                return page(list, p).stream().map(x -> obj("id", x.id, "title", x.title, "cover_pic", x.pics.isEmpty() ? "" : url(x.pics.get(0)),
                        "comment_num", commentCount(x.id, 2), "view_num", x.views, "create_time", x.create_time)).collect(Collectors.toList());
            }
            case "v1.msg/feedback":
            case "v1.msg/mailbox": {
                User u = auth(p);
                if (u == null) return fail(401, "请先登录");
                if (empty(p.get("content"))) return fail(400, "请输入内容");
                Map<String, String> m = new LinkedHashMap<>();
                m.put("user_id", String.valueOf(u.id));
                m.put("content", p.get("content"));
                m.put("create_time", now());
                if (endpoint.endsWith("feedback")) {
                    m.put("img", p.get("img") == null ? "" : p.get("img"));
                    feedback.add(m);
                    return ok("感谢您的反馈");
                }
                List<String> pics = empty(p.get("img")) ? new ArrayList<>() : savePictures(p.get("img"));
                if (pics == null || pics.size() > 6) return fail(400, "图片格式错误");
                int id = nextId++;
                m.put("id", String.valueOf(id));
                m.put("img", String.join(",", pics));
                mailbox.add(m);
                return obj("error_code", 200, "msg", "提交成功", "id", id);
            }
            default:
                return null;
        }
    }

    /** WeChat's sign-in service: the openid is derived from the code, so one code is one WeChat user. */
    private Object weChat(String endpoint, Map<String, String> p) {
        // Only appid and code are checked; WeChat's real endpoint also requires the app secret and
        // grant_type=authorization_code, and it rejects an unknown appid.
        if (endpoint.equals("oauth2/access_token")) {
            if (empty(p.get("appid")) || empty(p.get("code"))) return obj("errcode", 40029, "errmsg", "invalid code");
            // Any non-empty code is accepted, may be sent again and always gives the same openid,
            // whereas WeChat's real codes are short-lived and work only once.
            String openid = "o" + md5("wechat:" + p.get("code")).substring(0, 27);
            String token = UUID.randomUUID().toString().replace("-", "");
            // Tokens stay usable for the life of the process: the expires_in of 7200 is reported
            // but never enforced, and no endpoint here honours the refresh_token, whereas WeChat's
            // real tokens stop working once they expire.
            weChatTokens.put(token, openid);
            // The scope is fixed whatever was requested, and a unionid is always included; WeChat
            // gives a unionid only when the app is bound to an open-platform account.
            return obj("access_token", token, "expires_in", 7200, "refresh_token", UUID.randomUUID().toString().replace("-", ""),
                    "openid", openid, "scope", "snsapi_userinfo", "unionid", "u" + openid.substring(1));
        } else if (endpoint.equals("userinfo")) {
            String openid = weChatTokens.get(p.get("access_token"));
            if (openid == null || !openid.equals(p.get("openid"))) return obj("errcode", 40001, "errmsg", "invalid credential");
            // The profile is made up: the nickname is built from the openid, sex and place are
            // fixed, headimgurl is empty and there is no privilege list, whereas WeChat returns
            // the user's own profile.
            return obj("openid", openid, "nickname", "微信用户" + openid.substring(1, 5), "sex", 1, "province", "贵州", "city", "贵阳",
                    "country", "中国", "headimgurl", "", "unionid", "u" + openid.substring(1), "language", "zh_CN");
        }
        return null;
    }

    private String sharePage(String rest) {
        String[] parts = rest.split("/");
        if (parts.length != 2 || !parts[1].matches("\\d+")) return null;
        int id = Integer.parseInt(parts[1]);
        if (parts[0].equals("news") && news(id) != null)
            return "<html><body><h1>" + news(id).title + "</h1>" + news(id).content.replace("{files}", base + "files/") + "</body></html>";
        if (parts[0].equals("post") && post(id) != null) {
            StringBuilder sb = new StringBuilder("<html><body><h1>" + post(id).title + "</h1><p>" + post(id).content + "</p>");
            for (String pic : urls(post(id).pics)) sb.append("<img src=\"").append(pic).append("\">");
            return sb.append("</body></html>").toString();
        }
        return null;
    }

    // ---- state helpers ----

    private User user(String mobile) {
        for (User u : users) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    private User userById(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    /** The user whose user_id and token the request carries, or null. */
    private User auth(Map<String, String> p) {
        User u = userById(num(p, "user_id", -1));
        return u != null && u.token != null && u.token.equals(p.get("token")) ? u : null;
    }

    private User newUser(String mobile, String password, int source) {
        User u = new User();
        u.id = nextId++;
        u.mobile = mobile;
        u.password = password;
        u.nick = "用户" + mobile.substring(mobile.length() - 4);
        u.source = source;
        users.add(u);
        return u;
    }

    private Map<String, Object> login(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        return obj("error_code", 200, "info", info(u), "token", u.token);
    }

    private Map<String, Object> info(User u) {
        return obj("error_code", 200, "user_id", u.id, "user_nick", u.nick, "mobile", u.mobile, "birthday", u.birthday,
                "head_url", url(u.head), "user_sex", u.sex, "source", u.source);
    }

    private boolean codeOk(Map<String, String> p, int type) {
        String code = smsCodes.get(p.get("mobile") + "/" + type);
        return code != null && code.equals(p.get("code"));
    }

    /** sign = md5 of the named fields in HttpHelper's order, then the key. */
    private static boolean signOk(Map<String, String> p, String... fields) {
        StringBuilder sb = new StringBuilder();
        for (String f : fields) sb.append(p.get(f) == null ? "" : p.get(f));
        return md5(sb.append(KEY).toString()).equals(p.get("sign"));
    }

    /** A WeChat login (161) must carry a token the WeChat stand-in gave out for that openid. */
    private boolean thirdOk(Map<String, String> p) {
        return !"161".equals(p.get("login_type")) || String.valueOf(p.get("openid")).equals(weChatTokens.get(p.get("access_token")));
    }

    private News news(int id) {
        for (News n : seed.news) if (n.id == id) return n;
        return null;
    }

    private Post post(int id) {
        for (Post x : posts) if (x.id == id) return x;
        return null;
    }

    /** Title of news (type 1) or a photo post (type 2); null when there is no such thing. */
    private String title(int target, int type) {
        if (type == 1) return news(target) == null ? null : news(target).title;
        if (type == 2) return post(target) == null ? null : post(target).title;
        return null;
    }

    private int commentCount(int target, int type) {
        return (int) comments.stream().filter(c -> c.target == target && c.type == type).count();
    }

    private Record record(String kind, int userId, int target, int type) {
        for (Record r : records) if (r.kind.equals(kind) && r.user_id == userId && r.target == target && r.type == type) return r;
        return null;
    }

    private int recordCount(String kind, int target, int type) {
        return (int) records.stream().filter(r -> r.kind.equals(kind) && r.target == target && r.type == type).count();
    }

    private void addRecord(String kind, int userId, int target, int type) {
        Record r = new Record();
        r.id = nextId++;
        r.kind = kind;
        r.user_id = userId;
        r.target = target;
        r.type = type;
        r.create_time = now();
        records.add(r);
    }

    /** Stores a data URI's picture; answers its file name, or null when it is not a base64 image. */
    private String savePicture(String dataUri) {
        if (dataUri == null || !dataUri.startsWith("data:image/") || !dataUri.contains(";base64,")) return null;
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(dataUri.substring(dataUri.indexOf(";base64,") + 8));
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (bytes.length == 0) return null;
        String name = "up" + (nextId++) + (dataUri.startsWith("data:image/png") ? ".png" : ".jpg");
        files.put(name, bytes);
        return name;
    }

    /** A JSON array of data URIs; null if it is not one or any entry is not a picture. */
    private List<String> savePictures(String json) {
        List<String> names = new ArrayList<>();
        try {
            JsonArray array = JsonParser.parseString(json).getAsJsonArray();
            for (JsonElement e : array) names.add(savePicture(e.getAsString()));
        } catch (RuntimeException e) {
            return null;
        }
        return names.contains(null) ? null : names;
    }

    // ---- small tools ----

    private String url(String name) {
        return empty(name) || name.startsWith("http") ? name : base + "files/" + name;
    }

    private List<String> urls(List<String> names) {
        return names.stream().map(this::url).collect(Collectors.toList());
    }

    private static <T> List<T> page(List<T> list, Map<String, String> p) {
        int from = (Math.max(1, num(p, "page", 1)) - 1) * PAGE_SIZE;
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    private static int num(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(String msg) {
        return obj("error_code", 200, "msg", msg);
    }

    private static Map<String, Object> fail(int code, String msg) {
        return obj("error_code", code, "msg", msg);
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A small solid-colour PNG whose colour follows from the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        for (int y = 0; y < 100; y++) for (int x = 0; x < 160; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
