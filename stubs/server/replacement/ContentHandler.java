package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the articles host (ApiUrls.baseUrl, data.service.example) of com.zendalia.data:
 * news and strategies of a game by package with paging, hot and latest rankings, details by id, and
 * a game's comments, listed and published (kept while the server runs). Reads data/articles.json and
 * data/content-comments.json; every answer is JSON in the shape the app's parsers read.
 */
final class ContentHandler implements HttpHandler {
    private static final String PICTURES = "http://fs1.download.example/img/articles/";
    private static final int COMMENT_PAGE_SIZE = 10;

    private final List<JSONObject> articles = new ArrayList<JSONObject>();
    private final List<JSONObject> comments = new ArrayList<JSONObject>();

    ContentHandler(String dataDir) throws IOException {
        try {
            addAll(articles, new JSONArray(read(dataDir + "articles.json")));
            addAll(comments, new JSONArray(read(dataDir + "content-comments.json")));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String c = String.valueOf(q.get("c")), a = String.valueOf(q.get("a"));
        try {
            JSONObject answer;
            if ((c.equals("news") || c.equals("strategy")) && a.equals("getbypackage")) {
                // the thumb list has no page: its first page
                answer = page(select(c, q.get("package")), c, number(q, "page", 1),
                        number(q, "page_size", 10), false);
            } else if ((c.equals("news") || c.equals("strategy")) && a.equals("getbyid")) {
                answer = detail(c, q.get("id"));
            } else if (c.equals("ranking") && a.equals("getDetailByType")) {
                answer = ranking(String.valueOf(q.get("type")), number(q, "page", 1),
                        number(q, "page_size", 10));
            } else if (c.equals("comment") && a.equals("listcommentbypackage")) {
                answer = commentPage(q.get("package"), number(q, "page", 1));
            } else if (c.equals("comment") && a.equals("publishcomment")) {
                answer = publish(exchange);
            } else {
                answer = null;
            }
            if (answer == null) {
                error(exchange, 404, "no such article or request: " + exchange.getRequestURI());
            } else {
                json(exchange, 200, answer);
            }
        } catch (JSONException e) {
            error(exchange, 400, String.valueOf(e));
        }
    }

    /** The articles of one kind ("news" or "strategy") about one package, newest first. */
    private List<JSONObject> select(String kind, String packageName) throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject article : articles) {
            if (article.getString("kind").equals(kind) && article.getString("package").equals(packageName)) {
                found.add(article);
            }
        }
        sort(found, "ctime");
        return found;
    }

    /** hot_strategy, hot_news, hot_video: most viewed first; new_...: newest first. */
    private JSONObject ranking(String type, int page, int pageSize) throws JSONException {
        int cut = type.indexOf('_');
        String kind = type.substring(cut + 1);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject article : articles) {
            if (article.getString("kind").equals(kind)) {
                found.add(article);
            }
        }
        sort(found, type.startsWith("hot") ? "v_cnt" : "ctime");
        return page(found, kind, page, pageSize, true);
    }

    /** One page of a list: total_cnt, has_more and the entries of that page (pages from 1). */
    private static JSONObject page(List<JSONObject> all, String kind, int page, int pageSize,
            boolean ranking) throws JSONException {
        JSONArray list = new JSONArray();
        int from = Math.max(0, (page - 1) * pageSize);
        for (int i = from; i < all.size() && i < from + pageSize; i++) {
            JSONObject article = all.get(i);
            JSONObject entry = new JSONObject();
            entry.put(kind + "_id", article.getString("id"));
            entry.put("title", article.getString("title"));
            entry.put("ctime", article.getLong("ctime"));
            entry.put("author", article.getString("author"));
            if (ranking) {
                entry.put("icon", PICTURES + article.getString("id") + ".png");
                entry.put("package_name", article.getString("package"));
            } else {
                entry.put("key_words", article.getString("key_words"));
                entry.put("v_cnt", article.getInt("v_cnt"));
            }
            list.put(entry);
        }
        JSONObject answer = new JSONObject();
        answer.put("total_cnt", all.size());
        answer.put("has_more", from + pageSize < all.size() ? 1 : 0);
        answer.put("list", list);
        return answer;
    }

    private JSONObject detail(String kind, String id) throws JSONException {
        for (JSONObject article : articles) {
            if (article.getString("kind").equals(kind) && article.getString("id").equals(id)) {
                JSONObject info = new JSONObject();
                for (String key : new String[] {"title", "ctime", "content", "author", "key_words", "v_cnt"}) {
                    info.put(key, article.get(key));
                }
                return new JSONObject().put("info", info);
            }
        }
        return null;
    }

    /** sort=publish_time: the newest comment first. */
    private JSONObject commentPage(String packageName, int page) throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        synchronized (comments) {
            for (JSONObject comment : comments) {
                if (comment.getString("package").equals(packageName)) {
                    found.add(comment);
                }
            }
        }
        sort(found, "ctime");
        JSONArray list = new JSONArray();
        int from = Math.max(0, (page - 1) * COMMENT_PAGE_SIZE);
        for (int i = from; i < found.size() && i < from + COMMENT_PAGE_SIZE; i++) {
            JSONObject comment = found.get(i);
            JSONObject entry = new JSONObject();
            for (String key : new String[] {"comment_id", "visible", "content", "model", "ctime", "game_rating"}) {
                entry.put(key, comment.get(key));
            }
            list.put(entry);
        }
        return new JSONObject().put("total_cnt", found.size())
                .put("has_more", from + COMMENT_PAGE_SIZE < found.size() ? 1 : 0).put("list", list);
    }

    /**
     * The body is "param=" and a JSON object with content, game_rating and package, not URL-encoded.
     * A comment on a game that has articles is stored and shown at once (result 1); others fail (0).
     */
    private JSONObject publish(HttpExchange exchange) throws IOException, JSONException {
        String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
        JSONObject param = new JSONObject(body.substring(body.indexOf('=') + 1));
        String packageName = param.getString("package");
        boolean known = false;
        for (JSONObject article : articles) {
            known |= article.getString("package").equals(packageName);
        }
        if (known) {
            String model = exchange.getRequestHeaders().getFirst("User-Agent");
            synchronized (comments) {
                comments.add(new JSONObject().put("comment_id", "c" + (comments.size() + 1))
                        .put("package", packageName).put("visible", 1)
                        .put("content", param.getString("content"))
                        .put("model", model == null ? "" : model)
                        .put("ctime", System.currentTimeMillis() / 1000)
                        .put("game_rating", param.getInt("game_rating")));
            }
        }
        return new JSONObject().put("result", known ? 1 : 0);
    }

    /** Largest first. */
    private static void sort(List<JSONObject> list, final String key) {
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                return Long.compare(y.optLong(key), x.optLong(key));
            }
        });
    }

    static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static int number(Map<String, String> q, String key, int otherwise) {
        String value = q.get(key);
        return value == null ? otherwise : Integer.parseInt(value);
    }

    /** The error body that ResponseParser.parseErrorResponse reads. */
    static void error(HttpExchange exchange, int status, String message) throws IOException {
        try {
            json(exchange, status, new JSONObject().put("error_code", status).put("error_msg", message));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Writes JSON with every non-ASCII character as \\uXXXX: the app decodes each 1024-byte read
     * on its own, which would split a UTF-8 character.
     */
    static void json(HttpExchange exchange, int status, JSONObject answer) throws IOException {
        StringBuilder out = new StringBuilder();
        for (char ch : answer.toString().toCharArray()) {
            out.append(ch < 0x80 ? String.valueOf(ch) : String.format("\\u%04x", (int) ch));
        }
        ReplacementServer.send(exchange, status, "application/json", out.toString().getBytes("UTF-8"));
    }

    private static void addAll(List<JSONObject> to, JSONArray from) throws JSONException {
        for (int i = 0; i < from.length(); i++) {
            to.add(from.getJSONObject(i));
        }
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get(file)), "UTF-8");
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
