/*
 * Stand-in for the app's update server (api.update-server.example, port 80), JDK only. It serves
 * a folder:
 *   /v1/?c=Public&a=latest_version  the newest APK in the folder (its version code is the number
 *                                   that ends its file name) and the address it is served at;
 *                                   status 0 when the folder holds none
 *   /v1/?c=Public&a=feedback        appends the parameter content to feedback.txt in the folder;
 *                                   status 1, or 0 for an empty text
 *   /files/<name>                   the file itself, with its length
 * Start: java -cp target/test-classes updateserver.UpdateServer <folder> (as root, for port 80).
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {

    private static final Pattern VERSION = Pattern.compile("(\\d+)\\.apk$");

    private final File folder;
    private final HttpServer server;

    public UpdateServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/v1/", this::api);
        server.createContext("/files/", this::file);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String json;
        if ("latest_version".equals(query.get("a"))) {
            json = latestVersion();
        } else if ("feedback".equals(query.get("a"))) {
            json = feedback(query.get("content"));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, json.getBytes(StandardCharsets.UTF_8));
    }

    private String latestVersion() {
        File newest = null;
        int newestCode = 0;
        File[] files = folder.listFiles();
        for (File f : files == null ? new File[0] : files) {
            Matcher m = VERSION.matcher(f.getName());
            if (m.find() && Integer.parseInt(m.group(1)) > newestCode) {
                newestCode = Integer.parseInt(m.group(1));
                newest = f;
            }
        }
        if (newest == null) {
            return "{\"status\":0}";
        }
        return "{\"status\":1,\"result\":{\"version_code\":" + newestCode
                + ",\"address\":\"http://api.update-server.example/files/" + newest.getName() + "\"}}";
    }

    private synchronized String feedback(String content) throws IOException {
        if (content == null || content.isEmpty()) {
            return "{\"status\":0}";
        }
        Files.write(new File(folder, "feedback.txt").toPath(), (content + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return "{\"status\":1}";
    }

    private void file(HttpExchange exchange) throws IOException {
        File f = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
        if (!f.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        new UpdateServer(new File(args[0]));
        System.out.println("update server on 127.0.0.1:80 serving " + args[0]);
    }
}
