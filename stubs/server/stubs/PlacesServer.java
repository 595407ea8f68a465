/*
 * Stand-in for the Google Places web service (maps.googleapis.com), run in-process over HTTPS by the
 * tests and the start. The nearby search answers the mosques of stubs/places/mosques.csv that lie
 * within the radius of the asked location (status OK, or ZERO_RESULTS); the photo endpoint answers
 * a plain placeholder PNG for a known photo reference. stubs/hosts points the name here, and its
 * certificate is target/stubs.p12 (made by build/aar.sh), the JVM's trust store.
 */
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PlacesServer {

    /**
     * Same lifecycle as KemenagServer's field: null means not running, and start is synchronized.
     */
    private static HttpsServer server;

    /** Starts the service on port 443 of the address stubs/hosts gives it; does nothing if it runs. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        // The same password opens both the PKCS12 store and the key inside it. It must be the one
        // the store was made with, or load throws.
        char[] password = "stubstub".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("target/stubs.p12")) {
            keys.load(in, password);
        }
        // Naming the SunJSSE provider makes getInstance throw NoSuchProviderException on a JVM
        // without it.
        KeyManagerFactory managers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        managers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        // Null trust managers and a null random source select the defaults. The server only
        // presents its own certificate.
        ssl.init(managers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("maps.googleapis.com"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // Contexts match by path prefix, so any longer path starting with one of these reaches the
        // same handler.
        server.createContext("/maps/api/place/nearbysearch/json", PlacesServer::nearby);
        server.createContext("/maps/api/place/photo", PlacesServer::photo);
        server.start();
    }

    private static List<String[]> mosques() throws IOException {
        List<String[]> mosques = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/places/mosques.csv"))) {
            // The -1 limit keeps trailing empty fields, so a mosque with no photo reference still
            // has m[4] as "". Without it, m[4] would throw for those rows.
            if (!line.startsWith("#") && !line.isEmpty()) mosques.add(line.split(";", -1));
        }
        return mosques;
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static void nearby(HttpExchange exchange) throws IOException {
        Map<String, String> query = KemenagServer.query(exchange);
        // location must be lat,lng with a literal comma, since the query is not decoded; an
        // encoded %2C leaves one field and at[1] throws.
        String[] at = query.get("location").split(",");
        double lat = Double.parseDouble(at[0]), lng = Double.parseDouble(at[1]);
        // radius is read in metres to match distance. A mosque exactly at the radius is kept,
        // because only strictly greater distances are skipped.
        double radius = Double.parseDouble(query.get("radius"));
        List<Map<String, Object>> results = new ArrayList<>();
        // Columns are name, vicinity, latitude, longitude, photo reference. Kept results stay in
        // file order.
        for (String[] m : mosques()) {
            double mLat = Double.parseDouble(m[2]), mLng = Double.parseDouble(m[3]);
            if (distance(lat, lng, mLat, mLng) > radius) continue;
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("name", m[0]);
            result.put("vicinity", m[1]);
            Map<String, Object> location = new LinkedHashMap<>();
            location.put("lat", mLat);
            location.put("lng", mLng);
            result.put("geometry", Collections.singletonMap("location", location));
            // photos is added only for a non-empty reference, so rows without one produce no photo
            // entry at all.
            if (!m[4].isEmpty()) {
                result.put("photos", Collections.singletonList(Collections.singletonMap("photo_reference", m[4])));
            }
            results.add(result);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("results", results);
        // Even with no matches the HTTP status stays 200; only the status field says ZERO_RESULTS.
        body.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
        KemenagServer.answer(exchange, 200, "application/json", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void photo(HttpExchange exchange) throws IOException {
        String reference = KemenagServer.query(exchange).get("photoreference");
        boolean known = false;
        // Every row is scanned, with no early exit. A missing photoreference is null, matches
        // nothing, and gets 404.
        for (String[] m : mosques()) known |= !m[4].isEmpty() && m[4].equals(reference);
        if (!known) {
            KemenagServer.answer(exchange, 404, "text/plain", "unknown photo".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // Every known reference gets the same 64 by 64 opaque image, since TYPE_INT_RGB has no
        // alpha channel.
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D paint = image.createGraphics();
        paint.setColor(new Color(0x2E7D32));
        paint.fillRect(0, 0, 64, 64);
        paint.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        KemenagServer.answer(exchange, 200, "image/png", png.toByteArray());
    }
}
