package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * Replacement for the report hosts of com.zendalia.data (data.stats-server.example and
 * api.example): writes the daily start report, the start time and the download report to the
 * server's output and answers each with what the app reads.
 */
final class ContentReportHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = ContentHandler.query(exchange.getRequestURI().getRawQuery());
        String action = String.valueOf(params.get("a"));
        try {
            JSONObject answer = new JSONObject().put("succ", 1);
            if (action.equals("reportactive")) {
                // the settings that the app keeps: no upload of installed apps, new content every 48 hours
                answer.put("up_apps", 0).put("interval", 24).put("new_res_interval", 48)
                        .put("new_res_probability", "0.5");
            } else if (!(action.equals("reportappstarttime") && params.containsKey("client_time"))
                    && !(action.equals("reportdownload") && params.containsKey("package"))) {
                ContentHandler.error(exchange, 404, "no such report: " + exchange.getRequestURI());
                return;
            }
            // succ 1 of reportappstarttime leaves the app on its configured host
            System.out.println("content report: " + params);
            ContentHandler.json(exchange, 200, answer);
        } catch (JSONException e) {
            ContentHandler.error(exchange, 400, String.valueOf(e));
        }
    }
}
