/*
 * Stand-in for the publisher's web services, which can't be had here: the rates service
 * (GET /api/rates) and the links service (POST /api/link), answered from rates.properties and
 * apps.tsv beside this file. The app's URLs stay as written; point HTTP at this server with the
 * JVM's proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=<port>), so it receives absolute
 * URLs and answers by path. By hand, from the project root:
 *   java stubs/server/publisher/PublisherServer.java 8080
 */
package publisher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PublisherServer {
    public static final Path DATA = Paths.get("stubs", "server", "publisher");
    private static final int MAX_LINKS = 3;
    private final HttpServer server;
    private final Path data;

    private PublisherServer(HttpServer server, Path data) {
        this.server = server;
        this.data = data;
    }

    /**
     * Starts the server on 127.0.0.1; port 0 takes a free one.
     */
    public static PublisherServer start(int port, Path data) throws IOException {
        PublisherServer publisher = new PublisherServer(
                HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), data);
        publisher.server.createContext("/api/rates", publisher::rates);
        publisher.server.createContext("/api/link", publisher::links);
        publisher.server.start();
        return publisher;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PublisherServer publisher = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, DATA);
        System.out.println("Publisher stand-in on 127.0.0.1:" + publisher.port());
    }

    /**
     * {"date": ..., "rates": {code: rate per one USD}}, only the codes of ?codes=A,B when given.
     */
    private void rates(HttpExchange exchange) throws IOException {
        Properties rates = new Properties();
        try (Reader in = Files.newBufferedReader(data.resolve("rates.properties"))) {
            rates.load(in);
        }
        String date = (String) rates.remove("date");
        String query = exchange.getRequestURI().getQuery();
        List<String> asked = query != null && query.startsWith("codes=")
                ? Arrays.asList(query.substring("codes=".length()).split(",")) : null;
        StringBuilder json = new StringBuilder("{\"date\":" + quote(date) + ",\"rates\":{");
        String separator = "";
        for (String code : rates.stringPropertyNames()) {
            if (asked == null || asked.contains(code)) {
                double rate = Double.parseDouble(rates.getProperty(code).trim());
                json.append(separator).append(quote(code)).append(':').append(rate);
                separator = ",";
            }
        }
        send(exchange, json.append("}}").toString());
    }

    /**
     * Takes {"package", "lang"} and answers title1/link1 ... for up to three of the publisher's
     * other apps, titled in the language before '_' of lang, or else in English.
     */
    private void links(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String caller = field(body, "package");
        String language = field(body, "lang").split("_")[0];
        List<String> lines = Files.readAllLines(data.resolve("apps.tsv"), StandardCharsets.UTF_8);
        lines.removeIf(line -> line.startsWith("#") || line.isEmpty());
        List<String> languages = Arrays.asList(lines.remove(0).split("\t"));
        int column = languages.contains(language) ? languages.indexOf(language) : languages.indexOf("en");
        StringBuilder json = new StringBuilder("{");
        int n = 0;
        for (int i = 0; i < lines.size() && n < MAX_LINKS; i++) {
            String[] app = lines.get(i).split("\t");
            if (!app[0].equals(caller)) {
                n++;
                json.append(n == 1 ? "" : ",").append("\"title").append(n).append("\":").append(quote(app[column]))
                        .append(",\"link").append(n).append("\":").append(quote(app[0]));
            }
        }
        send(exchange, json.append('}').toString());
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
