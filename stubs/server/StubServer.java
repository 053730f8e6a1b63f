package stubs.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers the app reaches over HTTP and that can't be had here: the app's own
 * server (www.appserver.example) and the third-party hosts it reads (emoji pages on pic.sogou.com,
 * the sticker search api.sticker.example, search suggestions on suggestion.baidu.com, the music
 * billboard and song links on tingapi.ting.baidu.com / ting.baidu.com, the app-type lookup on
 * api.wandoujia.com).
 *
 * It listens on 127.0.0.1 and answers by Host header (or by the absolute URI a proxied request
 * carries). The app reaches it without code changes through the JVM proxy properties
 * http.proxyHost=127.0.0.1 and http.proxyPort=the port start() returns. Answers are computed from
 * the data files in stubs/server/data (system property stubserver.data overrides the folder);
 * what statistics_new, static and set_wq_feed receive is stored under the folder in
 * stubserver.store (default: java.io.tmpdir/stubserver-store). The serial activation endpoint is a
 * licence server and always refuses; the pay-order endpoint always answers unpaid.
 *
 * Plain HTTP/1.1 on a ServerSocket, because the app's URLs carry raw spaces, braces and Chinese
 * text that com.sun.net.httpserver rejects as a bad request line.
 */
public final class StubServer {

    private static ServerSocket serverSocket;
    private static ExecutorService pool;

    private StubServer() {
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port) and returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        if (serverSocket != null) {
            return serverSocket.getLocalPort();
        }
        final ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        serverSocket = ss;
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        final ExecutorService p = pool;
        p.execute(() -> {
            while (!ss.isClosed()) {
                try {
                    final Socket s = ss.accept();
                    p.execute(() -> serve(s));
                } catch (Exception e) {
                    // closed by stop()
                }
            }
        });
        return ss.getLocalPort();
    }

    public static synchronized void stop() {
        if (serverSocket == null) {
            return;
        }
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
        pool.shutdownNow();
        serverSocket = null;
        pool = null;
    }

    /** Manual check: starts on args[0] (default 0) and prints the port. */
    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(port);
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP

    static final class Request {
        String method;
        String host;
        String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>();
        String body = "";

        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }
    }

    static final class Response {
        final int status;
        final String type;
        final byte[] body;

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static void serve(Socket s) {
        try (Socket socket = s) {
            socket.setSoTimeout(15000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            Response res;
            try {
                Request req = read(in);
                res = req == null ? null : dispatch(req);
            } catch (Exception e) {
                res = text(400, "bad request: " + e);
            }
            if (res == null) {
                return;
            }
            OutputStream out = socket.getOutputStream();
            String head = "HTTP/1.1 " + res.status + " " + (res.status == 200 ? "OK" : "Error") + "\r\n"
                    + "Content-Type: " + res.type + "\r\n"
                    + "Content-Length: " + res.body.length + "\r\n"
                    + "Connection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.UTF_8));
            out.write(res.body);
            out.flush();
        } catch (IOException e) {
            // client went away
        }
    }

    private static Request read(InputStream in) throws IOException {
        String line = readLine(in);
        if (line == null || line.isEmpty()) {
            return null;
        }
        Request r = new Request();
        int sp1 = line.indexOf(' ');
        int sp2 = line.lastIndexOf(' ');
        r.method = line.substring(0, sp1);
        // The target may hold raw spaces (the app does not encode its query values).
        String target = sp2 > sp1 && line.substring(sp2 + 1).startsWith("HTTP/")
                ? line.substring(sp1 + 1, sp2) : line.substring(sp1 + 1);
        for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
            int c = h.indexOf(':');
            if (c > 0) {
                r.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
            }
        }
        String host = r.headers.get("host");
        String lower = target.toLowerCase(Locale.ROOT);
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            // Absolute form, as sent through a proxy.
            int from = target.indexOf("//") + 2;
            int slash = target.indexOf('/', from);
            int query = target.indexOf('?', from);
            int end = slash < 0 ? (query < 0 ? target.length() : query) : (query < 0 ? slash : Math.min(slash, query));
            host = target.substring(from, end);
            target = end < target.length() && target.charAt(end) == '?' ? "/" + target.substring(end) : target.substring(end);
        }
        if (host == null) {
            host = "";
        }
        int colon = host.lastIndexOf(':');
        r.host = (colon > 0 ? host.substring(0, colon) : host).toLowerCase(Locale.ROOT);
        int q = target.indexOf('?');
        r.path = (q < 0 ? target : target.substring(0, q)).replaceAll("/{2,}", "/");
        if (q >= 0) {
            parseForm(target.substring(q + 1), r.params);
        }
        r.body = new String(readBody(in, r.headers), StandardCharsets.UTF_8);
        String type = r.headers.getOrDefault("content-type", "");
        String trimmed = r.body.trim();
        if (trimmed.startsWith("{")) {
            // Volley's JsonObjectRequest posts a JSON object.
            Object o = Json.parse(trimmed);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                Object v = e.getValue();
                r.params.put(String.valueOf(e.getKey()), v == null ? "" : v instanceof String ? (String) v : Json.write(v));
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(r.body, r.params);
        }
        return r;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                b.write(c);
            }
        }
        if (c == -1 && b.size() == 0) {
            return null;
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); n > 0;
                 n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                b.write(readN(in, n));
                readLine(in);
            }
            return b.toByteArray();
        }
        String len = headers.get("content-length");
        return len == null ? new byte[0] : readN(in, Integer.parseInt(len));
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] buf = new byte[n];
        int off = 0;
        while (off < n) {
            int k = in.read(buf, off, n - off);
            if (k < 0) {
                break;
            }
            off += k;
        }
        return buf;
    }

    private static void parseForm(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int e = pair.indexOf('=');
            into.put(decode(e < 0 ? pair : pair.substring(0, e)), e < 0 ? "" : decode(pair.substring(e + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ------------------------------------------------------------------ dispatch

    static Response dispatch(Request r) throws IOException {
        switch (r.host) {
            case "www.appserver.example":
                return appServer(r);
            case "pic.sogou.com":
                return emojiSite(r);
            case "api.sticker.example":
                return stickerApi(r);
            case "suggestion.baidu.com":
                return "/su".equals(r.path) ? suggestions(r) : notFound(r);
            case "tingapi.ting.baidu.com":
                return "/v1/restserver/ting".equals(r.path) ? musicApi(r) : notFound(r);
            case "ting.baidu.com":
                return musicSite(r);
            case "api.wandoujia.com":
                return "/v1/apps".equals(r.path) ? appTypes(r) : notFound(r);
            default:
                return text(502, "no stand-in for host " + r.host);
        }
    }

    private static Response appServer(Request r) throws IOException {
        switch (r.path) {
            case "/api/get_banner_v1":
                return banner(r);
            case "/api/query_wq_last_version":
                return lastVersion(r);
            case "/api/get_common":
                return common(r);
            case "/api/activate":
                return activate(r);
            case "/api/mobileconfig":
                return mobileConfig(r);
            case "/api/recappgroup":
                return recAppGroup(r);
            case "/api/leCheck":
                return leCheck(r);
            case "/api/statistics_new":
                return statistics(r);
            case "/api/static":
                return dayFlags(r);
            case "/api/get_buy_url":
                return buyUrl(r);
            case "/api/set_wq_feed":
                return feedback(r);
            case "/api/small_app_config":
                return smallApps(r);
            case "/api/pay_order":
                return payOrder(r);
            default:
                if (r.path.startsWith("/img/")) {
                    return file("app/img", r.path.substring(5));
                }
                if (r.path.startsWith("/download/")) {
                    return download(r);
                }
                return notFound(r);
        }
    }

    // ------------------------------------------------------------------ www.appserver.example

    /** Banners of the given app and position, in file order. */
    private static Response banner(Request r) throws IOException {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> row : tsv("app/banner.tsv")) {
            if (row.get("app").equals(r.param("app")) && row.get("position").equals(r.param("position"))) {
                list.add(obj("title", row.get("title"), "icon", row.get("icon"), "url", row.get("url")));
            }
        }
        return json(obj("code", 200, "message", "", "data", list));
    }

    /**
     * The latest release of the app type, offered when it is newer than the request's version. The
     * reply carries the release twice: as "message" for UpdateBean (ScanActivity,
     * FloatWindowService) and as "data" with code 200 for CheckVersionResult (DowloadService).
     */
    private static Response lastVersion(Request r) throws IOException {
        Map<?, ?> latest = null;
        for (Object o : (List<?>) jsonFile("app/version.json")) {
            if (String.valueOf(((Map<?, ?>) o).get("apptype")).equals(r.param("apptype"))) {
                latest = (Map<?, ?>) o;
            }
        }
        if (latest == null) {
            return json(obj("ret", 1, "code", 404, "msg", "未知的应用类型"));
        }
        String version = String.valueOf(latest.get("version"));
        if (compareVersions(r.param("version"), version) >= 0) {
            return json(obj("ret", 1, "code", 204, "msg", "已是最新版本"));
        }
        return json(obj("ret", 0, "code", 200,
                "message", obj("current_roule", latest.get("current_roule"), "version_num", latest.get("version_num"),
                        "version", version, "desc", latest.get("desc"), "downloadurl", latest.get("downloadurl"),
                        "filename", latest.get("filename")),
                "data", obj("version", version, "version_code", String.valueOf(latest.get("version_num")),
                        "url", latest.get("downloadurl"), "name", latest.get("filename"), "description", latest.get("desc"))));
    }

    /** The update file a release of version.json names as its downloadurl, from app/download. */
    private static Response download(Request r) throws IOException {
        for (Object o : (List<?>) jsonFile("app/version.json")) {
            String url = String.valueOf(((Map<?, ?>) o).get("downloadurl"));
            if (url.endsWith("://" + r.host + r.path)) {
                return file("app/download", r.path.substring("/download/".length()));
            }
        }
        return notFound(r);
    }

    /** Dotted versions compared number by number; missing or non-numeric parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+");
        String[] y = b.split("[^0-9]+");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            long m = k < x.length && !x[k].isEmpty() ? Long.parseLong(x[k]) : 0;
            long n = k < y.length && !y[k].isEmpty() ? Long.parseLong(y[k]) : 0;
            if (m != n) {
                return m < n ? -1 : 1;
            }
        }
        return 0;
    }

    /** The common entry with the requested title (hot search words, the emoji switch). */
    private static Response common(Request r) throws IOException {
        for (Object o : (List<?>) jsonFile("app/common.json")) {
            if (r.param("title").equals(((Map<?, ?>) o).get("name"))) {
                return json(obj("ret", 0, "message", Arrays.asList(o)));
            }
        }
        return json(obj("ret", 1, "message", new ArrayList<>()));
    }

    /** The serial activation is a licence server: every serial is refused. */
    private static Response activate(Request r) {
        if (r.param("serial").isEmpty()) {
            return json(obj("code", 400, "message", "缺少序列号", "data", ""));
        }
        return json(obj("code", 403, "message", "序列号无效，激活失败", "data", ""));
    }

    /** The device's settings (by imei, else "default"); floats goes out as JSON text. */
    private static Response mobileConfig(Request r) throws IOException {
        Map<?, ?> cfg = (Map<?, ?>) byDevice("app/mobileconfig.json", r.param("imei"));
        if (cfg == null) {
            return json(obj("code", 404, "message", "没有该设备的配置", "data", ""));
        }
        return json(obj("code", 200, "message", "", "data", obj("broken", cfg.get("broken"), "points", cfg.get("points"),
                "floats", Json.write(cfg.get("floats")), "prompt", cfg.get("prompt"))));
    }

    /** The device's recommended apps (by imei, else "default"). */
    private static Response recAppGroup(Request r) throws IOException {
        Object apps = byDevice("app/recappgroup.json", r.param("imei"));
        return json(obj("code", 200, "message", "", "data", apps == null ? new ArrayList<>() : apps));
    }

    private static Object byDevice(String file, String imei) throws IOException {
        Map<?, ?> all = (Map<?, ?>) jsonFile(file);
        return all.containsKey(imei) ? all.get(imei) : all.get("default");
    }

    /** ret 0 when the aid names an open LeTV offer, else 1. */
    private static Response leCheck(Request r) throws IOException {
        for (Map<String, String> row : tsv("app/le_offers.tsv")) {
            if (row.get("aid").equals(r.param("aid")) && !r.param("aid").isEmpty()) {
                boolean open = "open".equals(row.get("status"));
                return json(obj("ret", open ? 0 : 1, "message", open ? "可领取" : "活动已结束"));
            }
        }
        return json(obj("ret", 1, "message", "没有该活动"));
    }

    /** Stores each action of the uploaded log ({"actionlist":[...]}) as a row of statistics.tsv. */
    private static Response statistics(Request r) throws IOException {
        List<?> actions;
        try {
            actions = (List<?>) ((Map<?, ?>) Json.parse(r.param("data"))).get("actionlist");
        } catch (Exception e) {
            actions = null;
        }
        if (actions == null || actions.isEmpty()) {
            return json(obj("code", 400, "message", "没有数据", "data", ""));
        }
        StringBuilder rows = new StringBuilder();
        for (Object o : actions) {
            Map<?, ?> a = (Map<?, ?>) o;
            rows.append(row(now(), a.get("imei"), a.get("model"), a.get("brand"), a.get("version"), a.get("type"),
                    a.get("appname"), a.get("actionTime")));
        }
        store("statistics.tsv", "received\timei\tmodel\tbrand\tversion\ttype\tappname\tactionTime\n", rows.toString());
        return json(obj("code", 200, "message", "", "data", String.valueOf(actions.size())));
    }

    /** Stores a day's action flags as a row of static.tsv. */
    private static Response dayFlags(Request r) throws IOException {
        if (r.param("imei").isEmpty() || r.param("time").isEmpty()) {
            return json(obj("ret", 1, "code", 400, "message", "缺少imei或日期"));
        }
        store("static.tsv", "received\timei\tversion\ttime\tact\n",
                row(now(), r.param("imei"), r.param("version"), r.param("time"), r.param("act")));
        return json(obj("ret", 0, "code", 200, "message", ""));
    }

    /** Stores a feedback message (FeedBackActivity) as a row of feedback.tsv; an empty one is refused. */
    private static Response feedback(Request r) throws IOException {
        if (r.param("content").isEmpty()) {
            return json(obj("ret", 1, "code", 400, "message", "反馈内容为空"));
        }
        store("feedback.tsv", "received\timei\tmodel\tversion\tcontact\tcontent\n",
                row(now(), r.param("imei"), r.param("model"), r.param("version"), r.param("contact"), r.param("content")));
        return json(obj("ret", 0, "code", 200, "message", ""));
    }

    /** The shop link for the model, else the "*" row. */
    private static Response buyUrl(Request r) throws IOException {
        String url = null;
        for (Map<String, String> row : tsv("app/buy_url.tsv")) {
            if (row.get("model").equalsIgnoreCase(r.param("model")) || (url == null && row.get("model").equals("*"))) {
                url = row.get("url");
            }
        }
        return url == null ? json(obj("ret", 1, "message", "")) : json(obj("ret", 0, "message", url));
    }

    /** The small-app list (cache.ApiConfig.APP_CONFIG_URL), grouped by section. */
    private static Response smallApps(Request r) throws IOException {
        Map<String, List<Object>> data = new LinkedHashMap<>();
        for (String section : new String[]{"default", "hot", "new"}) {
            data.put(section, new ArrayList<>());
        }
        for (Map<String, String> row : tsv("app/small_apps.tsv")) {
            data.computeIfAbsent(row.get("section"), k -> new ArrayList<>()).add(obj("name", row.get("name"), "icon", row.get("icon"), "url", row.get("url")));
        }
        return json(obj("code", 200, "message", "", "data", data));
    }

    /** No payment can be made here: every order is answered unpaid, with no prepay data. */
    private static Response payOrder(Request r) {
        return json(obj("ret", 1, "code", 402, "message", "订单未支付", "data", null,
                "order", obj("body", r.param("body"), "total_fee", r.param("total_fee"), "trade_state", "NOTPAY")));
    }

    // ------------------------------------------------------------------ pic.sogou.com (emoji pages)

    private static final String EMOJI_PAGES = "http://pic.sogou.com/pic/emo/";

    private static Response emojiSite(Request r) throws IOException {
        switch (r.path) {
            case "/pic/emo/classify.jsp":
                return classifyPage(r);
            case "/pic/emo/groupDetail.jsp":
                return groupPage(r);
            case "/pic/emo/searchList.jsp":
                return searchPage(r);
            default:
                if (r.path.startsWith("/pic/emo/img/")) {
                    return file("emoji/img", r.path.substring("/pic/emo/img/".length()));
                }
                return notFound(r);
        }
    }

    /**
     * The groups of one category (classify.tsv maps id + tagname to it): per group a title
     * anchor, a count link and a list of three previews, in the markup SosoEmojiParser walks.
     */
    private static Response classifyPage(Request r) throws IOException {
        String category = null;
        for (Map<String, String> row : tsv("emoji/classify.tsv")) {
            if (row.get("id").equals(r.param("id")) && row.get("tagname").equals(r.param("tagname"))) {
                category = row.get("category");
            }
        }
        if (category == null) {
            return html(404, "表情分类", "<p>没有该分类</p>\n");
        }
        StringBuilder b = new StringBuilder();
        for (Map<String, String> group : tsv("emoji/groups.tsv")) {
            if (!Arrays.asList(group.get("categories").split(",")).contains(category)) {
                continue;
            }
            List<Map<String, String>> images = groupImages(group.get("id"));
            String link = EMOJI_PAGES + "groupDetail.jsp?id=" + group.get("id");
            b.append("<div class=\"emo-group\">\n")
                    .append("<a class=\"emo-tit-recall\" href=\"").append(link).append("\">").append(esc(group.get("title"))).append("</a>\n")
                    .append("<a href=\"").append(link).append("\" class=\"more-emo\">").append(images.size()).append("张</a>\n")
                    .append("<ul class=\"noscroll-list\">\n");
            for (Map<String, String> image : images.subList(0, Math.min(3, images.size()))) {
                b.append("<li> <a href=\"").append(link).append("\">").append(img(image)).append("</a></li>");
            }
            b.append("\n</ul>\n</div>\n");
        }
        return html(200, category, b.toString());
    }

    /** Every image of one group, as "show-layer" items. */
    private static Response groupPage(Request r) throws IOException {
        for (Map<String, String> group : tsv("emoji/groups.tsv")) {
            if (group.get("id").equals(r.param("id"))) {
                return html(200, group.get("title"), layers(groupImages(group.get("id"))));
            }
        }
        return html(404, "表情", "<p>没有该表情包</p>\n");
    }

    /** The images whose name, tags or group title hold the keyword, as "show-layer" items. */
    private static Response searchPage(Request r) throws IOException {
        List<Map<String, String>> found = search(r.param("keyword"));
        return html(200, r.param("keyword"), "<p class=\"search-count\">共" + found.size() + "张</p>\n" + layers(found));
    }

    private static String layers(List<Map<String, String>> images) {
        StringBuilder b = new StringBuilder("<div class=\"emo-list\">\n");
        for (Map<String, String> image : images) {
            b.append("<a class=\"show-layer\" href=\"").append(emojiUrl(image)).append("\">").append(img(image)).append("</a>\n");
        }
        return b.append("</div>\n").toString();
    }

    private static String img(Map<String, String> image) {
        return "<img rsrc=\"" + emojiUrl(image) + "\" src=\"" + emojiUrl(image) + "\" alt=\"" + esc(image.get("name")) + "\">";
    }

    private static String emojiUrl(Map<String, String> image) {
        return EMOJI_PAGES + "img/" + image.get("file");
    }

    private static List<Map<String, String>> groupImages(String groupId) throws IOException {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> image : tsv("emoji/images.tsv")) {
            if (image.get("group").equals(groupId)) {
                list.add(image);
            }
        }
        return list;
    }

    private static List<Map<String, String>> search(String keyword) throws IOException {
        List<Map<String, String>> found = new ArrayList<>();
        if (keyword.isEmpty()) {
            return found;
        }
        Map<String, String> titles = new LinkedHashMap<>();
        for (Map<String, String> group : tsv("emoji/groups.tsv")) {
            titles.put(group.get("id"), group.get("title"));
        }
        String k = keyword.toLowerCase(Locale.ROOT);
        for (Map<String, String> image : tsv("emoji/images.tsv")) {
            String text = image.get("name") + "," + image.get("tags") + "," + titles.get(image.get("group"));
            if (text.toLowerCase(Locale.ROOT).contains(k)) {
                found.add(image);
            }
        }
        return found;
    }

    private static Response html(int status, String title, String body) {
        String page = "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n<title>" + esc(title) + "</title>\n</head>\n<body>\n"
                + body + "</body>\n</html>\n";
        return new Response(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------ api.sticker.example

    /**
     * GET /stickers?tag=&page=&size= : the emoji images matching the tag, one page (1-based) of
     * {"datas":[{"main": image url, ...}]}. Images are served by this host under /img/.
     */
    private static Response stickerApi(Request r) throws IOException {
        if (r.path.startsWith("/img/")) {
            return file("emoji/img", r.path.substring(5));
        }
        if (!"/stickers".equals(r.path)) {
            return notFound(r);
        }
        int page = Math.max(1, number(r.param("page"), 1));
        int size = Math.max(1, number(r.param("size"), 20));
        List<Map<String, String>> found = search(r.param("tag"));
        List<Object> datas = new ArrayList<>();
        for (int k = (page - 1) * size; k < Math.min(found.size(), page * size); k++) {
            Map<String, String> image = found.get(k);
            datas.add(obj("guid", image.get("file"), "name", image.get("name"),
                    "main", "http://api.sticker.example/img/" + image.get("file"), "tags", Arrays.asList(image.get("tags").split(","))));
        }
        return json(obj("code", 0, "message", "", "page", page, "size", size, "total", found.size(), "datas", datas));
    }

    // ------------------------------------------------------------------ suggestion.baidu.com

    /** JSONP "window.baidu.sug({...});" with up to ten words: those starting with wd, then those holding it. */
    private static Response suggestions(Request r) throws IOException {
        String wd = r.param("wd");
        List<String> first = new ArrayList<>();
        List<String> then = new ArrayList<>();
        if (!wd.isEmpty()) {
            for (String word : lines("suggest/words.txt")) {
                if (word.startsWith(wd)) {
                    first.add(word);
                } else if (word.contains(wd)) {
                    then.add(word);
                }
            }
        }
        first.addAll(then);
        Object sug = obj("q", wd, "p", false, "s", first.subList(0, Math.min(10, first.size())));
        return new Response(200, "text/javascript; charset=utf-8",
                ("window.baidu.sug(" + Json.write(sug) + ");").getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ tingapi.ting.baidu.com / ting.baidu.com

    private static final String MUSIC_SITE = "http://ting.baidu.com/data/music/";

    /** method=baidu.ting.billboard.billList (type, size, offset) or baidu.ting.song.play (songid). */
    private static Response musicApi(Request r) throws IOException {
        List<Map<String, String>> songs = tsv("music/songs.tsv");
        if ("baidu.ting.billboard.billList".equals(r.param("method"))) {
            List<Map<String, String>> board = new ArrayList<>();
            for (Map<String, String> song : songs) {
                if (song.get("billboard").equals(r.param("type"))) {
                    board.add(song);
                }
            }
            int offset = Math.max(0, number(r.param("offset"), 0));
            int size = Math.max(0, number(r.param("size"), 20));
            List<Object> list = new ArrayList<>();
            for (int k = offset; k < Math.min(board.size(), offset + size); k++) {
                Map<String, String> s = board.get(k);
                list.add(obj("song_id", s.get("song_id"), "title", s.get("title"), "author", s.get("author"),
                        "album_title", s.get("album"), "pic_small", MUSIC_SITE + "pic/" + s.get("pic"),
                        "pic_big", MUSIC_SITE + "pic/" + s.get("pic"), "rank", String.valueOf(k + 1)));
            }
            return json(obj("song_list", list, "billboard", obj("billboard_type", r.param("type"),
                    "billboard_songnum", String.valueOf(board.size())), "error_code", 22000));
        }
        if ("baidu.ting.song.play".equals(r.param("method"))) {
            for (Map<String, String> s : songs) {
                if (s.get("song_id").equals(r.param("songid"))) {
                    File audio = dataFile("music/file", s.get("file"));
                    return json(obj("songinfo", obj("song_id", s.get("song_id"), "title", s.get("title"), "author", s.get("author"),
                                    "album_title", s.get("album"), "pic_premium", MUSIC_SITE + "pic/" + s.get("pic")),
                            "bitrate", obj("file_link", MUSIC_SITE + "file/" + s.get("file"), "file_bitrate", number(r.param("bit"), 128),
                                    "file_size", audio == null ? 0 : audio.length(), "file_extension", extension(s.get("file"))),
                            "error_code", 22000));
                }
            }
            return json(obj("error_code", 22005, "error_message", "没有该歌曲"));
        }
        return json(obj("error_code", 22005, "error_message", "未知的方法"));
    }

    /** /data/music/links?songIds=a,b (song links), plus the audio files and covers they name. */
    private static Response musicSite(Request r) throws IOException {
        if (r.path.startsWith("/data/music/file/")) {
            return file("music/file", r.path.substring("/data/music/file/".length()));
        }
        if (r.path.startsWith("/data/music/pic/")) {
            return file("music/pic", r.path.substring("/data/music/pic/".length()));
        }
        if (!"/data/music/links".equals(r.path)) {
            return notFound(r);
        }
        List<String> ids = Arrays.asList(r.param("songIds").split(","));
        List<Object> list = new ArrayList<>();
        for (Map<String, String> s : tsv("music/songs.tsv")) {
            if (ids.contains(s.get("song_id"))) {
                File audio = dataFile("music/file", s.get("file"));
                list.add(obj("songId", s.get("song_id"), "songName", s.get("title"), "artistName", s.get("author"),
                        "albumName", s.get("album"), "songPicSmall", MUSIC_SITE + "pic/" + s.get("pic"),
                        "songLink", MUSIC_SITE + "file/" + s.get("file"), "format", extension(s.get("file")),
                        "size", audio == null ? 0 : audio.length()));
            }
        }
        return json(obj("errorCode", 22000, "data", obj("songList", list)));
    }

    // ------------------------------------------------------------------ api.wandoujia.com

    /** The known apps among pns ("{,pkg1,pkg2,}"), as a JSON array of {appType, packageName, title}. */
    private static Response appTypes(Request r) throws IOException {
        List<String> asked = Arrays.asList(r.param("pns").replaceAll("[{}]", "").split(","));
        List<Object> list = new ArrayList<>();
        for (Map<String, String> row : tsv("wandoujia/apps.tsv")) {
            if (asked.contains(row.get("packageName"))) {
                list.add(obj("appType", row.get("appType"), "packageName", row.get("packageName"), "title", row.get("title")));
            }
        }
        return json(list);
    }

    // ------------------------------------------------------------------ data, storage, helpers

    static File dataDir() {
        String dir = System.getProperty("stubserver.data");
        return dir != null ? new File(dir) : new File(System.getProperty("user.dir"), "stubs/server/data");
    }

    static File storeDir() {
        String dir = System.getProperty("stubserver.store");
        return dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "stubserver-store");
    }

    /** Rows of a tab-separated file under their header names; '#' lines and blank lines are skipped. */
    private static List<Map<String, String>> tsv(String name) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        String[] header = null;
        for (String line : lines(name)) {
            String[] cells = line.split("\t", -1);
            if (header == null) {
                header = cells;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int k = 0; k < header.length; k++) {
                row.put(header[k], k < cells.length ? cells[k].trim() : "");
            }
            rows.add(row);
        }
        return rows;
    }

    private static List<String> lines(String name) throws IOException {
        List<String> out = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dataDir(), name).toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                out.add(line);
            }
        }
        return out;
    }

    private static Object jsonFile(String name) throws IOException {
        return Json.parse(new String(Files.readAllBytes(new File(dataDir(), name).toPath()), StandardCharsets.UTF_8));
    }

    private static synchronized void store(String name, String header, String rows) throws IOException {
        File dir = storeDir();
        dir.mkdirs();
        File f = new File(dir, name);
        boolean fresh = !f.exists();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(f, true), StandardCharsets.UTF_8)) {
            if (fresh) {
                w.write(header);
            }
            w.write(rows);
        }
    }

    private static String row(Object... cells) {
        StringBuilder b = new StringBuilder();
        for (Object c : cells) {
            b.append(b.length() == 0 ? "" : "\t").append(c == null ? "" : String.valueOf(c).replaceAll("[\t\r\n]", " "));
        }
        return b.append('\n').toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    /** A file of the data folder by plain name (no path parts), or null. */
    private static File dataFile(String dir, String name) {
        if (!name.matches("[A-Za-z0-9_.-]+") || name.startsWith(".")) {
            return null;
        }
        File f = new File(new File(dataDir(), dir), name);
        return f.isFile() ? f : null;
    }

    private static Response file(String dir, String name) throws IOException {
        File f = dataFile(dir, name);
        if (f == null) {
            return text(404, "not found: " + name);
        }
        String ext = extension(name);
        String type = ext.equals("gif") ? "image/gif" : ext.equals("png") ? "image/png" : ext.equals("wav") ? "audio/wav"
                : ext.equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        return new Response(200, type, Files.readAllBytes(f.toPath()));
    }

    private static String extension(String name) {
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) {
            m.put((String) kv[k], kv[k + 1]);
        }
        return m;
    }

    private static Response json(Object value) {
        return new Response(200, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private static Response text(int status, String message) {
        return new Response(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
    }

    private static Response notFound(Request r) {
        return text(404, "no such path on " + r.host + ": " + r.path);
    }
}
