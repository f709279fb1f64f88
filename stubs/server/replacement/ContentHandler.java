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
        Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
        String kind = String.valueOf(params.get("c")), action = String.valueOf(params.get("a"));
        try {
            JSONObject answer;
            if ((kind.equals("news") || kind.equals("strategy")) && action.equals("getbypackage")) {
                // the thumb list has no page: its first page
                answer = page(select(kind, params.get("package"), "ctime"), number(params, "page", 1),
                        number(params, "page_size", 10), article -> entry(kind, article, false));
            } else if ((kind.equals("news") || kind.equals("strategy")) && action.equals("getbyid")) {
                answer = detail(kind, params.get("id"));
            } else if (kind.equals("ranking") && action.equals("getDetailByType")) {
                answer = ranking(String.valueOf(params.get("type")), number(params, "page", 1),
                        number(params, "page_size", 10));
            } else if (kind.equals("comment") && action.equals("listcommentbypackage")) {
                answer = commentPage(params.get("package"), number(params, "page", 1));
            } else if (kind.equals("comment") && action.equals("publishcomment")) {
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

    /** The articles of one kind ("news" or "strategy") about one package, or all (null), largest key first. */
    private List<JSONObject> select(String kind, String packageName, String key) throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject article : articles) {
            if (article.getString("kind").equals(kind)
                    && (packageName == null || article.getString("package").equals(packageName))) {
                found.add(article);
            }
        }
        sort(found, key);
        return found;
    }

    /** hot_strategy, hot_news, hot_video: most viewed first; new_...: newest first. */
    private JSONObject ranking(String type, int page, int pageSize) throws JSONException {
        String kind = type.substring(type.indexOf('_') + 1);
        return page(select(kind, null, type.startsWith("hot") ? "v_cnt" : "ctime"), page, pageSize,
                article -> entry(kind, article, true));
    }

    /** One page of a list (pages from 1): total_cnt, has_more and the page's entries. */
    private static JSONObject page(List<JSONObject> all, int page, int pageSize, Entry entry)
            throws JSONException {
        JSONArray list = new JSONArray();
        int from = Math.max(0, (page - 1) * pageSize);
        for (int i = from; i < all.size() && i < from + pageSize; i++) {
            list.put(entry.of(all.get(i)));
        }
        return new JSONObject().put("total_cnt", all.size())
                .put("has_more", from + pageSize < all.size() ? 1 : 0).put("list", list);
    }

    /** An article in a list: a game's list carries key_words and v_cnt, a ranking icon and package_name. */
    private static JSONObject entry(String kind, JSONObject article, boolean ranking) throws JSONException {
        JSONObject entry = pick(article, "title", "ctime", "author").put(kind + "_id", article.getString("id"));
        if (ranking) {
            return entry.put("icon", PICTURES + article.getString("id") + ".png")
                    .put("package_name", article.getString("package"));
        }
        return entry.put("key_words", article.getString("key_words")).put("v_cnt", article.getInt("v_cnt"));
    }

    private JSONObject detail(String kind, String id) throws JSONException {
        for (JSONObject article : articles) {
            if (article.getString("kind").equals(kind) && article.getString("id").equals(id)) {
                return new JSONObject().put("info",
                        pick(article, "title", "ctime", "content", "author", "key_words", "v_cnt"));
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
        return page(found, page, COMMENT_PAGE_SIZE,
                c -> pick(c, "comment_id", "visible", "content", "model", "ctime", "game_rating"));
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

    private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
        JSONObject picked = new JSONObject();
        for (String key : keys) {
            picked.put(key, from.get(key));
        }
        return picked;
    }

    private interface Entry {
        JSONObject of(JSONObject item) throws JSONException;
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

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
