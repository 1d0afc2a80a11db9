/*
 * Stand-in for the app's two services, which can't be reached here: the hotspot service
 * (/monitoring/hotspot/getlfhs) and the catalogue service (/monitoring/hotspot/gethishs).
 * It answers both paths from a CSV file (id,lat,lon,date,satime,fdc,sat,lokasi,sb) and is reached
 * as the app JVM's HTTP proxy, so the app's addresses stay as written.
 * Run: java stubs/server/StubServer.java [port, default 18089] [csv, default stubs/server/hotspots.csv]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Reads the CSV once at start, skipping its header, splitting each line on commas outside quotes,
 * stripping quotes, and keying the first nine fields by KEYS; then it sorts the rows newest first
 * by date plus satime and shares that list with both handlers. Each request becomes a predicate:
 * latest keeps rows within a window before the newest row or a date span, in the requested area
 * unless INDONESIA; history keeps rows from deftime back timerng days within the radius by
 * haversine distance. Both also require fdc strictly above conflvl. answer writes the matches as a
 * JSON array of string values.
 */
public class StubServer {
    static final String[] KEYS = {"id", "lat", "lon", "date", "satime", "fdc", "sat", "lokasi", "sb"};

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        start(port, Path.of(args.length > 1 ? args[1] : "stubs/server/hotspots.csv"));
        System.out.println("stub server on port " + port);
    }

    public static HttpServer start(int port, Path csv) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        List<String> lines = Files.readAllLines(csv);
        for (String line : lines.subList(1, lines.size())) {
            List<String> fields = new ArrayList<>();
            for (String field : line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")) {
                fields.add(field.replace("\"", ""));
            }
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < KEYS.length; i++) {
                row.put(KEYS[i], fields.get(i));
            }
            rows.add(row);
        }
        rows.sort(Comparator.comparing(StubServer::time).reversed());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/monitoring/hotspot/getlfhs", exchange -> answer(exchange, rows, latest(exchange, rows.get(0))));
        server.createContext("/monitoring/hotspot/gethishs", exchange -> answer(exchange, rows, history(exchange)));
        server.start();
        return server;
    }

    static LocalDateTime time(Map<String, String> row) {
        return LocalDateTime.parse(row.get("date") + "T" + row.get("satime"));
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return query;
    }

    /** getlfhs?area=A&timerng=T&conflvl=C: T is "<n>h", "<n>d" back from the newest row, or "Y/M/D-Y/M/D". */
    static Predicate<Map<String, String>> latest(HttpExchange exchange, Map<String, String> newest) {
        Map<String, String> q = query(exchange);
        String area = q.get("area");
        String range = q.get("timerng");
        Predicate<Map<String, String>> inTime;
        if (range.contains("-")) {
            DateTimeFormatter ymd = DateTimeFormatter.ofPattern("y/M/d");
            LocalDate from = LocalDate.parse(range.split("-")[0], ymd);
            LocalDate until = LocalDate.parse(range.split("-")[1], ymd);
            inTime = row -> !LocalDate.parse(row.get("date")).isBefore(from) && !LocalDate.parse(row.get("date")).isAfter(until);
        } else {
            int n = Integer.parseInt(range.substring(0, range.length() - 1));
            LocalDateTime since = range.endsWith("h") ? time(newest).minusHours(n) : time(newest).minusDays(n);
            inTime = row -> !time(row).isBefore(since);
        }
        return inTime.and(confidence(q)).and(row -> area.equals("INDONESIA")
                || row.get("lokasi").split(",")[1].trim().replace(' ', '_').toUpperCase(Locale.ROOT).equals(area));
    }

    /** gethishs?timerng=7days&radius=10km&conflvl=C&deflat=..&deflon=..&deftime=yyyy-MM-dd */
    static Predicate<Map<String, String>> history(HttpExchange exchange) {
        Map<String, String> q = query(exchange);
        LocalDate until = LocalDate.parse(q.get("deftime"));
        LocalDate from = until.minusDays(Integer.parseInt(q.get("timerng").replaceAll("\\D", "")));
        double km = Double.parseDouble(q.get("radius").replaceAll("km", ""));
        double lat = Double.parseDouble(q.get("deflat"));
        double lon = Double.parseDouble(q.get("deflon"));
        return confidence(q).and(row -> {
            LocalDate date = LocalDate.parse(row.get("date"));
            return !date.isBefore(from) && !date.isAfter(until)
                    && distanceKm(lat, lon, Double.parseDouble(row.get("lat")), Double.parseDouble(row.get("lon"))) <= km;
        });
    }

    static Predicate<Map<String, String>> confidence(Map<String, String> q) {
        int min = Integer.parseInt(q.get("conflvl"));
        return row -> Integer.parseInt(row.get("fdc")) > min;
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    /** A JSON array of the matching rows, newest first; an empty body where none matches. */
    static void answer(HttpExchange exchange, List<Map<String, String>> rows, Predicate<Map<String, String>> filter)
            throws IOException {
        List<Map<String, String>> found = rows.stream().filter(filter).collect(Collectors.toList());
        String body = found.isEmpty() ? "" : found.stream()
                .map(row -> Arrays.stream(KEYS).map(k -> "\"" + k + "\":\"" + row.get(k) + "\"")
                        .collect(Collectors.joining(",", "{", "}")))
                .collect(Collectors.joining(",", "[", "]"));
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
