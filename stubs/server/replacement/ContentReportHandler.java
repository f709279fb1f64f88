package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the report hosts of com.zendalia.data (data.stats-server.example and
 * api.example): records the daily start report, the start time and the download report (kept while
 * the server runs) and answers each with what the app reads.
 */
final class ContentReportHandler implements HttpHandler {
    /** One line a report: the kind, then the package for a download. */
    private final List<String> reports = new ArrayList<String>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = ContentHandler.query(exchange.getRequestURI().getRawQuery());
        String a = String.valueOf(q.get("a"));
        try {
            JSONObject answer = new JSONObject();
            if (a.equals("reportactive")) {
                // the settings that the app keeps: no upload of installed apps, checks every 48 hours
                answer.put("succ", 1).put("starts", record(a)).put("up_apps", 0).put("interval", 24)
                        .put("new_res_interval", 48).put("new_res_probability", "0.5");
            } else if (a.equals("reportappstarttime") && q.containsKey("client_time")) {
                // 1 leaves the app on its configured host
                answer.put("succ", 1).put("starts", record(a));
            } else if (a.equals("reportdownload") && q.get("package") != null) {
                answer.put("succ", 1).put("downloads", record(a + " " + q.get("package")));
            } else {
                ContentHandler.error(exchange, 404, "no such report: " + exchange.getRequestURI());
                return;
            }
            ContentHandler.json(exchange, 200, answer);
        } catch (JSONException e) {
            ContentHandler.error(exchange, 400, String.valueOf(e));
        }
    }

    /** Records a report; gives how many of the same were recorded, this one included. */
    private synchronized int record(String report) {
        reports.add(report);
        int same = 0;
        for (String r : reports) {
            same += r.equals(report) ? 1 : 0;
        }
        return same;
    }
}
