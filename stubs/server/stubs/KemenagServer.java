/*
 * Stand-in for the Kemenag "sihat" site (simbi.kemenag.go.id), run in-process by the tests and the
 * start. get_kota_lintang answers a select of the cities in stubs/kemenag/kota.csv, a placeholder
 * option first; get_sholat answers a month of times for one city (lokasi), computed with adhan
 * from the city's coordinates by Indonesia's rule. stubs/hosts points the site's name here.
 */
package stubs;

import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

public class KemenagServer {

    /**
     * Shared by start and stop, and null means not running. Both methods are synchronized on the
     * class, so concurrent callers cannot create two servers. If create throws, the field stays
     * null and a later start tries again.
     */
    private static HttpServer server;

    /** Starts the site on port 80 of the address stubs/hosts gives it; does nothing if it runs. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        // Backlog 0 means the system default. The bind goes to whatever address the name resolves
        // to, so the hosts entry must be in effect before this runs.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("simbi.kemenag.go.id"), 80), 0);
        server.createContext("/sihat/site/get_kota_lintang", KemenagServer::cityList);
        server.createContext("/sihat/site/get_sholat", KemenagServer::month);
        // No executor is set, so requests are handled one at a time on the thread start creates.
        server.start();
    }

    public static synchronized void stop() {
        if (server == null) return;
        // A delay of 0 closes at once without waiting for open exchanges. Resetting to null lets
        // start build a new server.
        server.stop(0);
        server = null;
    }

    /** The cities by id, in the file's order: name, latitude, longitude, time zone. */
    public static Map<String, String[]> cities() throws IOException {
        // A LinkedHashMap keeps the file's order for the select. A repeated id replaces the
        // earlier entry's fields but keeps its first position.
        Map<String, String[]> cities = new LinkedHashMap<>();
        // The file is read again on each call, so edits show up on the next request without a
        // restart.
        for (String line : Files.readAllLines(Paths.get("stubs/kemenag/kota.csv"))) {
            if (line.startsWith("#") || line.isEmpty()) continue;
            // Each remaining line needs five ;-separated fields: id, name, latitude, longitude,
            // time zone. split drops trailing empty fields, so an empty time zone leaves only four
            // and f[4] throws.
            String[] f = line.split(";");
            cities.put(f[0], new String[]{f[1], f[2], f[3], f[4]});
        }
        return cities;
    }

    private static void cityList(HttpExchange exchange) throws IOException {
        // The placeholder option has an empty value and always comes first, ahead of one option
        // per city.
        StringBuilder html = new StringBuilder("<select name=\"lokasi\" id=\"lokasi\">"
                + "<option value=\"\">-- Pilih Kabupaten/Kota --</option>");
        for (Map.Entry<String, String[]> city : cities().entrySet()) {
            html.append("<option value=\"").append(city.getKey()).append("\">")
                    .append(city.getValue()[0]).append("</option>");
        }
        answer(exchange, 200, html.append("</select>").toString());
    }

    private static void month(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        // The city is looked up first, but the bad-date answer is sent before the unknown-city
        // one. A request wrong in both therefore gets 400. A missing lokasi gives a null key,
        // which finds nothing and leads to 404.
        String[] city = cities().get(query.get("lokasi"));
        YearMonth month;
        try {
            // A missing tahun or bulan throws NumberFormatException, and bulan=13 throws
            // DateTimeException. Both are RuntimeExceptions, so both give 400.
            month = YearMonth.of(Integer.parseInt(query.get("tahun")), Integer.parseInt(query.get("bulan")));
        } catch (RuntimeException e) {
            answer(exchange, 400, "tahun/bulan salah");
            return;
        }
        if (city == null) {
            answer(exchange, 404, "lokasi tidak dikenal");
            return;
        }
        Coordinates coordinates = new Coordinates(Double.parseDouble(city[1]), Double.parseDouble(city[2]));
        // Indonesia's rule: Fajr at 20 degrees, Isha at 18 degrees.
        CalculationParameters parameters = new CalculationParameters(20.0, 18.0);
        // The time zone comes from the city's fourth field. An ID TimeZone does not know gives
        // GMT, so the times would shift without any error.
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        hhmm.setTimeZone(TimeZone.getTimeZone(city[3]));
        StringBuilder html = new StringBuilder("<table id=\"data_jadwal_item\"><tr><th>Tanggal</th>"
                + "<th>Imsak</th><th>Subuh</th><th>Terbit</th><th>Duha</th><th>Zuhur</th>"
                + "<th>Asar</th><th>Magrib</th><th>Isya</th></tr>");
        // One row per day of the month, using lengthOfMonth: bulan=2 gives 29 rows in a leap year
        // and 28 otherwise.
        for (int day = 1; day <= month.lengthOfMonth(); day++) {
            PrayerTimes t = new PrayerTimes(coordinates,
                    new DateComponents(month.getYear(), month.getMonthValue(), day), parameters);
            // The order must match the header columns. Imsak is 10 minutes before Fajr and Duha 15
            // minutes after sunrise, so a 04:30 Fajr and 05:45 sunrise give 04:20 and 06:00.
            Date[] times = {minutes(t.fajr, -10), t.fajr, t.sunrise, minutes(t.sunrise, 15),
                    t.dhuhr, t.asr, t.maghrib, t.isha};
            // Dates are written day/month/year with two-digit padding, so day 5 of month 3 starts
            // with 05/03/.
            html.append(String.format("<tr><td>%02d/%02d/%d</td>", day, month.getMonthValue(), month.getYear()));
            for (Date time : times) {
                html.append("<td>").append(hhmm.format(time)).append("</td>");
            }
            html.append("</tr>");
        }
        answer(exchange, 200, html.append("</table>").toString());
    }

    /** The request's query parameters, undecoded. */
    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return query;
    }

    private static Date minutes(Date time, int minutes) {
        // The multiplication is done in long, so -10 gives -600000 ms added to the instant.
        return new Date(time.getTime() + minutes * 60000L);
    }

    private static void answer(HttpExchange exchange, int status, String html) throws IOException {
        answer(exchange, status, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // The length is sent as fixed. An empty body sends 0, which HttpServer takes as chunked,
        // and closing the stream still ends it.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
