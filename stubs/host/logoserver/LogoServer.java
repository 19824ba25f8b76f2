/*
 * Stand-in for the logo server (Data.host + fetch.php), which can't be had here. Written for this
 * project from the app's requests: it serves the data folder stubs/logo-server-data on 127.0.0.1
 * under /onlinelogomaker/ on a four-digit port.
 *   fetch.php?type=symbols                 JSON array of the category names (folders in uploads/symbols)
 *   fetch.php?type=symbols&category=NAME   JSON array of the URLs of that category's .svg files
 *   fetch.php?type=fonts                   JSON array of the URLs of the .ttf files in uploads/fonts
 *   any other path                         the file of that name under the data folder
 * Run alone: java -cp target/test-classes logoserver.LogoServer [PORT]
 */
package logoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogoServer {
    private static final String ROOT = "/onlinelogomaker/";

    private final File data;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final String host;

    private LogoServer(File data, HttpServer server) {
        this.data = data;
        this.server = server;
        this.host = "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
        server.createContext(ROOT, this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts on a free port, or on the given one when port is above 0. */
    public static LogoServer start(File data, int port) throws IOException {
        Random random = new Random();
        for (int attempt = 0; ; attempt++) {
            int tried = port > 0 ? port : 1024 + random.nextInt(8976);
            try {
                return new LogoServer(data, HttpServer.create(new InetSocketAddress("127.0.0.1", tried), 0));
            } catch (BindException e) {
                if (port > 0 || attempt == 50) {
                    throw e;
                }
            }
        }
    }

    public static LogoServer start() throws IOException {
        return start(new File("stubs/logo-server-data"), 0);
    }

    /** The value for Data.host: http://127.0.0.1:PPPP/onlinelogomaker/ */
    public String host() {
        return host;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(ROOT.length());
            if (path.equals("fetch.php")) {
                fetch(exchange, query(exchange.getRequestURI().getRawQuery()));
                return;
            }
            File file = new File(data, path);
            if (!file.getCanonicalPath().startsWith(data.getCanonicalPath() + File.separator) || !file.isFile()) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String type = path.endsWith(".svg") ? "image/svg+xml" : path.endsWith(".ttf") ? "font/ttf" : "application/octet-stream";
            send(exchange, 200, type, Files.readAllBytes(file.toPath()));
        } finally {
            exchange.close();
        }
    }

    private void fetch(HttpExchange exchange, Map<String, String> query) throws IOException {
        List<String> items = new ArrayList<>();
        String type = query.get("type");
        String category = query.get("category");
        if ("symbols".equals(type) && category == null) {
            for (File folder : sorted(new File(data, "uploads/symbols"))) {
                if (folder.isDirectory()) {
                    items.add(folder.getName());
                }
            }
        } else if ("symbols".equals(type)) {
            for (File svg : sorted(new File(data, "uploads/symbols/" + category))) {
                if (svg.getName().endsWith(".svg")) {
                    items.add(host + "uploads/symbols/" + encode(category) + "/" + encode(svg.getName()));
                }
            }
        } else if ("fonts".equals(type)) {
            for (File ttf : sorted(new File(data, "uploads/fonts"))) {
                if (ttf.getName().endsWith(".ttf")) {
                    items.add(host + "uploads/fonts/" + encode(ttf.getName()));
                }
            }
        } else {
            send(exchange, 400, "text/plain", "unknown type".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder json = new StringBuilder("[");
        for (String item : items) {
            json.append(json.length() > 1 ? "," : "").append('"')
                    .append(item.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        send(exchange, 200, "application/json", json.append(']').toString().getBytes(StandardCharsets.UTF_8));
    }

    private static File[] sorted(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private static String encode(String name) {
        return URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        LogoServer server = start(new File("stubs/logo-server-data"), args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Logo server stand-in at " + server.host());
    }
}
