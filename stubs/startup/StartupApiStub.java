/*
 * Stand-in for the startup API that MowanHttpUtils.getDownloadUrl posts to. It is not that
 * service: a small HTTPS server on this machine that answers
 * POST /index.php?m=api&c=home&a=get_startup with a JSON record made from the posted
 * package_name, and with 400 when package_name is missing. Its certificate for api.startup.example
 * is self-signed, made by the JDK's keytool at each start. A JVM reaches it through the standard
 * proxy settings, -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=<port>: the port takes the proxy's
 * CONNECT and tunnels it to the HTTPS server.
 * Start it by hand: java stubs/startup/StartupApiStub.java [port, default 8089]
 */
package startup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StartupApiStub implements Closeable {

    private static final String HOST = "api.startup.example";
    private static final String PASSWORD = "stand-in";

    /** Holds the stand-in's key, and trusts its certificate: a client may use it as is. */
    public final SSLContext sslContext;
    /** The keystore with the key and certificate, also usable as a client's trust store. */
    public final File keyStore;
    private final HttpsServer server;
    private final ServerSocket proxy;

    private StartupApiStub(int port) throws Exception {
        keyStore = File.createTempFile("startup-api", ".p12");
        keyStore.delete();
        keyStore.deleteOnExit();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-alias", "api",
                "-keyalg", "RSA", "-validity", "2", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST)
                .inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance(keyStore, PASSWORD.toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/index.php", StartupApiStub::handle);
        server.start();
        proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!proxy.isClosed()) {
                try {
                    Socket client = proxy.accept();
                    new Thread(() -> tunnel(client)).start();
                } catch (IOException closed) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts the stand-in with its proxy on 127.0.0.1 at port (0: any free port). */
    public static StartupApiStub start(int port) throws Exception {
        return new StartupApiStub(port);
    }

    /** The port of the proxy that leads to the stand-in. */
    public int port() {
        return proxy.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        proxy.close();
        server.stop(0);
    }

    /** Answers one proxy connection: a CONNECT is tunnelled to the HTTPS server, anything else refused. */
    private void tunnel(Socket client) {
        try (Socket from = client; Socket to = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = from.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            OutputStream out = from.getOutputStream();
            if (!head.toString().startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread back = new Thread(() -> {
                try {
                    to.getInputStream().transferTo(out);
                } catch (IOException closed) {
                    // The other side ended the tunnel.
                }
            });
            back.start();
            in.transferTo(to.getOutputStream());
        } catch (IOException closed) {
            // The client or the server ended the tunnel.
        }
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
                    + "\",\"download_url\":\"https://" + host + "/download/" + name + ".apk\"}}");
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

    public static void main(String[] args) throws Exception {
        StartupApiStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Startup API stand-in: -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + stub.port()
                + " -Djavax.net.ssl.trustStore=" + stub.keyStore + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD);
    }
}
