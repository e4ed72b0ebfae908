package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the app market's server, outside this project. It serves the catalogue in
 * stubs/market/catalogue.json and the files beside it on a free port of 127.0.0.1:
 * GET /apps?type=T answers a JSON array of the catalogue's apps of type T, each as
 * {"appName", "packageName", "versionName", "versionCode", "iconUrl", "apkUrl"} with the URLs
 * absolute on this server; GET /files/NAME answers that file; anything else is a 404. It answers
 * one request at a time, and none while a caller holds its lock.
 */
public class MarketServer implements HttpHandler {
    private final File dir;
    private final HttpServer server;

    public MarketServer(File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        File file = new File(dir, path.substring(path.lastIndexOf('/') + 1));
        try {
            if (path.equals("/apps") && query != null && query.startsWith("type=")) {
                String type = URLDecoder.decode(query.substring(5), "UTF-8");
                send(exchange, 200, apps(type).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/") && file.isFile()) {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        } catch (JSONException e) {
            send(exchange, 500, new byte[0]);
        }
    }

    private JSONArray apps(String type) throws IOException, JSONException {
        String text = new String(Files.readAllBytes(new File(dir, "catalogue.json").toPath()), StandardCharsets.UTF_8);
        JSONArray catalogue = new JSONArray(text);
        JSONArray apps = new JSONArray();
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject entry = catalogue.getJSONObject(i);
            if (entry.getString("type").equals(type)) {
                JSONObject app = new JSONObject();
                for (String key : new String[]{"appName", "packageName", "versionName", "versionCode"}) {
                    app.put(key, entry.get(key));
                }
                app.put("iconUrl", url() + "files/" + entry.getString("icon"));
                app.put("apkUrl", url() + "files/" + entry.getString("apk"));
                apps.put(app);
            }
        }
        return apps;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
