/*
 * Stand-in for the outside servers the app talks to: the fuel price API (fuelprices.example/json-api/)
 * and the geocoder (maps.googleapis.com/maps/api/geocode/json). Both can't be had here, so this
 * small server answers them from stubs/server/stations.tsv and a table of country areas.
 * Start: java stubs/server/stubserver/StationServer.java (port 80; stubs/hosts points the host
 * names at this machine).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StationServer {

    static final String DATA = "stubs/server/stations.tsv";

    /** Country areas, checked in order: name, south, north, west, east. */
    static final Object[][] COUNTRIES = {
            {"Czech Republic", 48.6, 50.9, 12.5, 18.8},
            {"Switzerland", 45.8, 47.6, 5.9, 10.5},
            {"Austria", 46.4, 47.6, 10.5, 17.2},
            {"Austria", 47.6, 48.9, 13.0, 17.2},
            {"Italy", 36.6, 46.0, 8.2, 18.6},
            {"Italy", 43.8, 46.0, 6.6, 8.2},
            {"Spain", 36.0, 42.4, -9.3, 3.3},
            {"Spain", 42.4, 43.8, -9.3, -1.8},
            {"Germany", 47.3, 55.1, 5.9, 15.0},
            {"France", 42.3, 51.1, -4.8, 8.2},
    };

    private static HttpServer server;
    /** Stations by id, each a row of the data file; prices sent are kept here. */
    private static Map<Long, String[]> stations;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stand-in station server and geocoder listening on port 80");
    }

    /** Starts the server once, and (re)loads the data file each time. */
    public static synchronized void start() throws IOException {
        Map<Long, String[]> loaded = new LinkedHashMap<>();
        for (String line : Files.readAllLines(Paths.get(DATA), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.isEmpty()) {
                String[] row = Arrays.copyOf(line.split("\t", -1), 12);
                loaded.put(Long.parseLong(row[0]), row);
            }
        }
        stations = loaded;
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(80), 0);
            server.createContext("/json-api/", StationServer::api);
            server.createContext("/maps/api/geocode/json", StationServer::geocode);
            server.start();
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    static void api(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring("/json-api/".length());
        Map<String, String> query = query(exchange);
        String answer;
        try {
            synchronized (StationServer.class) {
                switch (method) {
                    case "stationsByProximity":
                        answer = near(number(query, "lat"), number(query, "lng"), number(query, "distance"));
                        break;
                    case "stationsById":
                        answer = byIds(number(query, "lat"), number(query, "lng"), required(query, "ids"));
                        break;
                    case "sendPrices":
                        answer = sendPrices(required(query, "id"), required(query, "gas1"), required(query, "gas2"));
                        break;
                    default:
                        answer = error("unknown method " + method);
                }
            }
        } catch (IllegalArgumentException e) {
            answer = error(e.getMessage());
        }
        send(exchange, answer);
    }

    static String near(double lat, double lng, double distance) {
        List<String> result = new ArrayList<>();
        for (String[] row : stations.values()) {
            double d = distance(lat, lng, row);
            if (d <= distance) {
                result.add(station(row, d));
            }
        }
        return "{\"result\":[" + String.join(",", result) + "]}";
    }

    static String byIds(double lat, double lng, String ids) {
        List<String> result = new ArrayList<>();
        for (String id : ids.split(",")) {
            String[] row = stations.get(Long.parseLong(id.trim()));
            if (row != null) {
                result.add(station(row, distance(lat, lng, row)));
            }
        }
        return "{\"result\":[" + String.join(",", result) + "]}";
    }

    static String sendPrices(String id, String gas1, String gas2) {
        String[] row = stations.get(Long.parseLong(id));
        if (row == null) {
            return error("unknown station " + id);
        }
        Double.parseDouble(gas1);
        Double.parseDouble(gas2);
        row[9] = gas1;
        row[10] = gas2;
        return "{\"result\":\"0\"}";
    }

    /** Great-circle distance in metres from lat1/lng1 to the station of a row. */
    static double distance(double lat1, double lng1, String[] row) {
        double lat2 = Double.parseDouble(row[4]);
        double lng2 = Double.parseDouble(row[5]);
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String station(String[] row, double distance) {
        long now = System.currentTimeMillis();
        List<String> gases = new ArrayList<>();
        for (int gas = 1; gas <= 2; gas++) {
            if (!row[8 + gas].isEmpty()) {
                gases.add("{\"id\":" + gas + ",\"date\":" + now + ",\"price\":" + row[8 + gas] + "}");
            }
        }
        return "{\"id\":" + row[0] + ",\"name\":" + text(row[1]) + ",\"address\":" + text(row[2])
                + ",\"stationType\":" + text(row[3]) + ",\"lat\":" + row[4] + ",\"lng\":" + row[5]
                + ",\"distance\":" + Math.round(distance) + ",\"open\":" + text(row[6]) + ",\"service\":"
                + text(row[7]) + ",\"actions\":" + text(row[8]) + ",\"ico\":" + text(row[11])
                + ",\"gases\":[" + String.join(",", gases) + "]}";
    }

    static void geocode(HttpExchange exchange) throws IOException {
        // Google's geocoding service always includes a status field, such as OK or ZERO_RESULTS.
        // This empty answer, like the found answer below, carries none.
        String answer = "{\"results\":[]}";
        // Only latlng is read here. Google's service also requires a key and accepts other
        // parameters, and this stub ignores them all.
        String[] latlng = query(exchange).getOrDefault("latlng", "").split(",");
        try {
            double lat = Double.parseDouble(latlng[0]);
            double lng = Double.parseDouble(latlng[1]);
            for (Object[] area : COUNTRIES) {
                if (lat >= (Double) area[1] && lat <= (Double) area[2] && lng >= (Double) area[3]
                        && lng <= (Double) area[4]) {
                    // This gives at most one result, found by the first matching country box. Its
                    // formatted_address is the coordinates to four places plus a country name,
                    // where Google returns street addresses. For example, 52.52, 13.405 gives
                    // "52.5200 13.4050, Germany".
                    answer = "{\"results\":[{\"formatted_address\":"
                            + text(String.format(Locale.ROOT, "%.4f %.4f, %s", lat, lng, area[0])) + "}]}";
                    break;
                }
            }
        } catch (RuntimeException e) {
            // Only an unreadable latlng gets a status here, whereas Google also reports a status
            // on success.
            answer = "{\"results\":[],\"status\":\"INVALID_REQUEST\"}";
        }
        send(exchange, answer);
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    static String required(Map<String, String> query, String name) {
        String value = query.get(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("missing parameter " + name);
        }
        return value;
    }

    static double number(Map<String, String> query, String name) {
        return Double.parseDouble(required(query, name));
    }

    static String error(String message) {
        return "{\"error\":" + text(message) + "}";
    }

    /** A JSON string, or null for an empty field. */
    static String text(String value) {
        if (value == null || value.isEmpty()) {
            return "null";
        }
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange exchange, String answer) throws IOException {
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
