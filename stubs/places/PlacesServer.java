// Stand-in for the Places web service, on loopback: nearbysearch, details and the ATMs' icon, over
// stubs/places/atms.tsv (name, vicinity, lat, lng, rating, open now, phone, website, and reviews as
// author~rating~text|...). Only the parameters and fields that the app uses.
package places;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Loads every ATM row at construction, then starts a loopback HTTP server whose one handler picks
 * nearby or details by path and turns any parse failure into INVALID_REQUEST.
 */
public class PlacesServer {
    final List<String[]> atms = new ArrayList<>();
    final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);

    /** Serves on a free loopback port until the JVM ends: icon.png, details/json, else nearbysearch. */
    public PlacesServer() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/places/atms.tsv"))) {
            atms.add(line.split("\t", -1));
        }
        byte[] icon = Files.readAllBytes(Paths.get("stubs/places/icon.png"));
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            try {
                body = path.equals("/icon.png") ? icon
                        : (path.equals("/details/json") ? details(query) : nearby(query)).toString().getBytes("UTF-8");
            } catch (Exception e) {
                body = "{\"status\":\"INVALID_REQUEST\"}".getBytes("UTF-8");
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    /** ATMs within radius metres of location, nearest first, 20 a page; the page token carries the query on. */
    JSONObject nearby(Map<String, String> query) throws Exception {
        // Unlike the Places API, no key is needed here and the page token is a readable string
        // that works at once, whereas real tokens are opaque and valid only after a short delay.
        String[] q = (query.containsKey("pagetoken") ? query.get("pagetoken")
                : query.get("location") + "," + query.get("radius") + ",0").split(",");
        double lat = Double.parseDouble(q[0]), lng = Double.parseDouble(q[1]), radius = Double.parseDouble(q[2]);
        int start = Integer.parseInt(q[3]), end = start + 20;
        // Always nearest first here, unlike the real service, which ranks by prominence unless
        // rankby=distance is given.
        List<String[]> near = atms.stream().filter(atm -> distance(lat, lng, atm) <= radius)
                .sorted(Comparator.comparingDouble(atm -> distance(lat, lng, atm))).collect(Collectors.toList());
        JSONArray results = new JSONArray();
        for (String[] atm : near.subList(Math.min(start, near.size()), Math.min(end, near.size()))) {
            JSONObject location = new JSONObject().put("lat", Double.parseDouble(atm[2])).put("lng", Double.parseDouble(atm[3]));
            JSONObject place = new JSONObject().put("id", "atm" + atms.indexOf(atm)).put("reference", "ref" + atms.indexOf(atm))
                    .put("name", atm[0]).put("vicinity", atm[1]).put("icon", url() + "icon.png")
                    .put("geometry", new JSONObject().put("location", location));
            if (!atm[4].isEmpty()) {
                place.put("rating", Double.parseDouble(atm[4]));
            }
            if (!atm[5].isEmpty()) {
                place.put("opening_hours", new JSONObject().put("open_now", atm[5].equals("1")));
            }
            results.put(place);
        }
        JSONObject page = new JSONObject().put("status", "OK").put("results", results);
        return end < near.size() ? page.put("next_page_token", lat + "," + lng + "," + radius + "," + end) : page;
    }

    JSONObject details(Map<String, String> query) throws Exception {
        for (String[] atm : atms) {
            if (("ref" + atms.indexOf(atm)).equals(query.get("reference"))) {
                JSONArray reviews = new JSONArray();
                for (String review : atm[8].isEmpty() ? new String[0] : atm[8].split("\\|")) {
                    String[] r = review.split("~");
                    reviews.put(new JSONObject().put("author_name", r[0]).put("rating", Integer.parseInt(r[1])).put("text", r[2]));
                }
                JSONObject result = new JSONObject().put("reviews", reviews)
                        .put("formatted_phone_number", atm[6].isEmpty() ? null : atm[6])
                        .put("website", atm[7].isEmpty() ? null : atm[7]);
                return new JSONObject().put("status", "OK").put("result", result);
            }
        }
        return new JSONObject().put("status", "NOT_FOUND");
    }

    /** Metres from lat, lng to the ATM, on a plane: close enough within a city. */
    static double distance(double lat, double lng, String[] atm) {
        return 111320 * Math.hypot(Double.parseDouble(atm[2]) - lat,
                (Double.parseDouble(atm[3]) - lng) * Math.cos(Math.toRadians(lat)));
    }
}
