// Stand-in for DuckDNS.org (update API and DNS) and the public-IP echo service, JDK only:
//   java stubs/duckdns/DuckDns.java PORT HOSTS_FILE domain:token:ip ...
// GET / answers the caller's address. GET /update?domains=D&token=T&ip=X answers OK when T is D's
// token, and D's record becomes X (or the caller's address), else KO. The records are written to
// HOSTS_FILE as "IP D.duckdns.org" lines. PORT 0 takes a free one; the URL is printed first.
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class DuckDns {

    static final Map<String, String[]> accounts = new TreeMap<>(); // domain -> token, ip
    static String hostsFile;

    public static void main(String[] args) throws IOException {
        hostsFile = args[1];
        for (int i = 2; i < args.length; i++) {
            String[] account = args[i].split(":", 3);
            accounts.put(account[0], new String[] {account[1], account[2]});
        }
        writeRecords();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String answer = exchange.getRemoteAddress().getAddress().getHostAddress();
            if (exchange.getRequestURI().getPath().equals("/update")) {
                Map<String, String> query = new HashMap<>();
                String raw = exchange.getRequestURI().getRawQuery();
                for (String pair : raw == null ? new String[0] : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
                // The whole domains value is one lookup key, so a comma-separated list gets KO
                // here, while DuckDNS updates each listed domain.
                String[] account = accounts.get(query.get("domains"));
                if (account != null && account[0].equals(query.get("token"))) {
                    String ip = query.getOrDefault("ip", "");
                    account[1] = ip.isEmpty() ? answer : ip;
                    writeRecords();
                    answer = "OK";
                } else {
                    answer = "KO";
                }
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort());
    }

    static void writeRecords() throws IOException {
        StringBuilder records = new StringBuilder();
        accounts.forEach((domain, account) -> records.append(account[1]).append(' ').append(domain).append(".duckdns.org\n"));
        Files.write(Paths.get(hostsFile), records.toString().getBytes(StandardCharsets.UTF_8));
    }
}
