/*
 * Stand-in for the startup API that MowanHttpUtils.getDownloadUrl posts to. It is not that
 * service: a small HTTP server on this machine that answers
 * POST /index.php?m=api&c=home&a=get_startup with a JSON record made from the posted
 * package_name, and with 400 when package_name is missing. A JVM reaches it through the standard
 * proxy settings, -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 * Start it by hand: java stubs/startup/StartupApiStub.java [port, default 8089]
 */
package startup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StartupApiStub {

    /** Starts the stand-in on 127.0.0.1 at port (0: any free port). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/index.php", StartupApiStub::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String packageName = parse(new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8)).get("package_name");
        if (!"POST".equals(exchange.getRequestMethod()) || !"api".equals(query.get("m"))
                || !"home".equals(query.get("c")) || !"get_startup".equals(query.get("a"))) {
            reply(exchange, 404, "{\"code\":404,\"msg\":\"no such api\"}");
        } else if (packageName == null || packageName.isEmpty()) {
            reply(exchange, 400, "{\"code\":400,\"msg\":\"package_name is missing\"}");
        } else {
            String name = packageName.replace("\\", "\\\\").replace("\"", "\\\"");
            String host = exchange.getRequestHeaders().getFirst("Host");
            reply(exchange, 200, "{\"code\":200,\"msg\":\"ok\",\"data\":{\"package_name\":\"" + name
                    + "\",\"download_url\":\"http://" + host + "/download/" + name + ".apk\"}}");
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> values = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return values;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Startup API stand-in listening on 127.0.0.1:" + port);
    }
}
