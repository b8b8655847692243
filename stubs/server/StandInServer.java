/*
 * Stand-in for the two servers the app talks to (not the real ones), run with the JDK's source
 * launcher: java stubs/server/StandInServer.java <keystore.p12> <password> <data folder> [port]
 * - the event log server, https://log.example/event_log/index: takes each posted JSON event and
 *   prints it as "event <body>"; answers {"code":0,"ascribe":...,"ad_cfg":...}, where ad_cfg is the
 *   text of ad_cfg.json in the data folder and a device is attributed once this server has logged
 *   an install from its device_id;
 * - the config server, https://config.example/<name>: serves the files of the data folder.
 * The hosts file beside it points both names at this machine; it prints "ready" once listening.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    static final Set<String> installedDevices = ConcurrentHashMap.newKeySet();
    static Path data;

    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        data = Path.of(args[2]).toAbsolutePath();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            store.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/event_log/index", StandInServer::event);
        server.createContext("/", StandInServer::file);
        server.start();
        System.out.println("ready");
    }

    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    static void event(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("event " + body);
        String device = field(body, "device_id");
        if (field(body, "event").equals("pb_app_install") && !device.isEmpty()) {
            installedDevices.add(device);
        }
        String cfg = Files.readString(data.resolve("ad_cfg.json")).trim()
                .replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
        answer(exchange, 200, "{\"code\":0,\"ascribe\":" + installedDevices.contains(device)
                + ",\"ad_cfg\":\"" + cfg + "\"}");
    }

    static void file(HttpExchange exchange) throws IOException {
        Path file = data.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        System.out.println("get " + exchange.getRequestURI().getPath());
        if (file.getParent().equals(data) && Files.isRegularFile(file)) {
            answer(exchange, 200, Files.readString(file));
        } else {
            answer(exchange, 404, "not found");
        }
    }

    static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
