// Stand-in replacement for the app's backend: parkings, levels, zones, suggestions, app settings and
// floor images (small PNGs drawn in code), read from seed.json at start.
package stubserver;

import static stubserver.Accounts.user;
import static stubserver.BackendServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

final class Parkings {

    static final class Zone {
        int id;
        String name, priceUnit, currency;
        double price;
        List<Map<String, Double>> schedulerHours = new ArrayList<>();   // {"hour_of_the_week": 0..167 from Monday 00:00, "price"}

        double pricePerHour(int hourOfWeek) {
            return schedulerHours.stream().filter(h -> h.get("hour_of_the_week").intValue() == hourOfWeek).map(h -> h.get("price"))
                    .findFirst().orElse("minute".equals(priceUnit) ? price * 60 : price);
        }
    }

    static final class Level {
        int id;
        String name;
        double[] topRight, bottomLeft;
        List<JsonArray> spaces = new ArrayList<>();   // [latitude, longitude, occupied: true|false|null]

        /** Spaces in a state: true occupied, false free, null unknown. */
        int count(Boolean occupied) {
            return (int) spaces.stream().filter(s -> occupied == null ? state(s) == null : occupied.equals(state(s))).count();
        }
    }

    static final class AccessPoint {
        String name, type, macAddress;
        int moduleId;
    }

    static final class Parking {
        int id, zoomLevel = 18;
        String name, type, street, city, country, priceUnit, currency;
        double latitude, longitude;
        Integer zoneId;
        Double defaultPrice;
        Map<String, Boolean> features = new LinkedHashMap<>();
        List<double[]> polygon = new ArrayList<>();
        List<Level> levels = new ArrayList<>();
        List<AccessPoint> accessPoints = new ArrayList<>();

        Zone zone() {
            return zoneId == null ? null : ZONES.get(zoneId);
        }

        String currencyOrZone() {
            return currency != null ? currency : zone() != null ? zone().currency : null;
        }

        int count(Boolean occupied) {
            return levels.stream().mapToInt(l -> l.count(occupied)).sum();
        }
    }

    static final Map<Integer, Parking> PARKINGS = new LinkedHashMap<>();
    static final Map<Integer, Zone> ZONES = new LinkedHashMap<>();
    private static final Map<Integer, byte[]> IMAGES = new LinkedHashMap<>();
    private static JsonObject appSettings;

    static void load(JsonObject seed) {
        appSettings = seed.getAsJsonObject("app_settings");
        List<Zone> zones = GSON.fromJson(seed.get("zones"), new TypeToken<List<Zone>>() { }.getType());
        zones.forEach(z -> ZONES.put(z.id, z));
        List<Parking> parkings = GSON.fromJson(seed.get("parkings"), new TypeToken<List<Parking>>() { }.getType());
        parkings.forEach(p -> PARKINGS.put(p.id, p));
    }

    private static Boolean state(JsonArray space) {
        return space.size() < 3 || space.get(2).isJsonNull() ? null : space.get(2).getAsBoolean();
    }

    static Parking find(int id) {
        check(PARKINGS.containsKey(id), 404, "Parking not found");
        return PARKINGS.get(id);
    }

    static void routes() {
        route("GET", "/api/app_settings", r -> {
            Accounts.checkClient(r);
            return appSettings;
        });
        // Test-only: changes the settings served, e.g. {"enable_on_street": false}.
        route("POST", "/test/app_settings", r -> {
            r.body().entrySet().forEach(e -> appSettings.add(e.getKey(), e.getValue()));
            return appSettings;
        });
        route("GET", "/api/parkings", Parkings::inBounds);
        route("GET", "/api/parkings/suggest/?", Parkings::suggest);
        route("GET", "/api/parkings/(\\d+)", r -> {
            user(r);
            return parkingJson(find(r.pathId(1)));
        });
        route("GET", "/api/parkings/(\\d+)/levels/(-?\\d+)", Parkings::place);
        route("GET", "/api/zones/(\\d+)", r -> {
            user(r);
            check(ZONES.containsKey(r.pathId(1)), 404, "Zone not found");
            return zoneJson(ZONES.get(r.pathId(1)), false);
        });
        route("GET", "/level_images/(\\d+)\\.png", r -> new Resp(200, "image/png", image(r.pathId(1))));
    }

    /** ?top&bottom (latitudes)&left&right (longitudes; left > right crosses 180°) → {"parkings_in_range": [...]}. */
    private static Object inBounds(Req r) {
        user(r);
        double top = r.need("top"), bottom = r.need("bottom"), left = r.need("left"), right = r.need("right");
        List<JsonElement> out = new ArrayList<>();
        PARKINGS.values().stream().filter(p -> p.latitude <= top && p.latitude >= bottom && (left <= right
                        ? p.longitude >= left && p.longitude <= right : p.longitude >= left || p.longitude <= right))
                .forEach(p -> out.add(parkingJson(p)));
        return obj("parkings_in_range", arr(out));
    }

    /** ?lat&lng → the nearest parkings (not payment machines), at most app_settings.suggestions_count. */
    private static Object suggest(Req r) {
        user(r);
        double lat = r.need("lat"), lng = r.need("lng");
        List<JsonElement> out = new ArrayList<>();
        PARKINGS.values().stream().filter(p -> !"PaymentMachine".equals(p.type))
                .sorted(Comparator.comparingDouble(p -> distance(lat, lng, p))).limit(appSettings.get("suggestions_count").getAsInt())
                .forEach(p -> {
                    double m = distance(lat, lng, p);
                    JsonObject o = parkingJson(p);
                    o.addProperty("distance_text", m < 1000 ? Math.round(m) + " m" : String.format("%.1f km", m / 1000));
                    o.add("currency", GSON.toJsonTree(p.currencyOrZone()));
                    out.add(o);
                });
        return obj("suggested_parkings", arr(out));
    }

    /** A parking's places on one level; a level id of 0 or less means the default (first) level. */
    private static Object place(Req r) {
        user(r);
        Parking p = find(r.pathId(1));
        int index = -1;
        for (int i = 0; i < p.levels.size(); i++) {
            index = p.levels.get(i).id == r.pathId(2) || (r.pathId(2) <= 0 && i == 0) ? i : index;
        }
        check(index >= 0, 404, "Level not found");
        Level l = p.levels.get(index);
        JsonArray spaces = new JsonArray();
        l.spaces.forEach(s -> spaces.add(obj("parking_space", obj("latitude", s.get(0), "longitude", s.get(1), "occupied", state(s)))));
        JsonArray polygon = new JsonArray();
        p.polygon.forEach(pt -> polygon.add(point(pt[0], pt[1])));
        double[] tr = l.topRight;
        double[] bl = l.bottomLeft;
        JsonObject image = obj("url", r.base() + "/level_images/" + l.id + ".png", "top_right_point", point(tr[0], tr[1]),
                "bottom_left_point", point(bl[0], bl[1]), "center_point", point((tr[0] + bl[0]) / 2, (tr[1] + bl[1]) / 2));
        JsonObject level = obj("level_id", l.id, "name", l.name, "free_spaces", l.count(false), "occupied_spaces", l.count(true),
                "default_level", levelConfig(p.levels.get(0)), "previous_level", levelConfig(index > 0 ? p.levels.get(index - 1) : null),
                "next_level", levelConfig(index + 1 < p.levels.size() ? p.levels.get(index + 1) : null), "image", image);
        return obj("id", p.id, "name", p.name, "type", p.type, "latitude", p.latitude, "longitude", p.longitude,
                "zoomLevel", p.zoomLevel, "is_favorite", false, "location", location(p), "price_unit", p.priceUnit,
                "default_price", p.defaultPrice, "currency", p.currencyOrZone(), "use_polygon", !p.polygon.isEmpty(),
                "polygon", polygon, "zone", lightZone(p.zone()), "level", level, "parking_spaces", spaces, "features", p.features);
    }

    /** A neighbouring level; "none" is level_id 0, since the app reads these objects unchecked. */
    private static JsonObject levelConfig(Level l) {
        return obj("level_id", l == null ? 0 : l.id, "free_spaces", l == null ? 0 : l.count(false),
                "occupied_spaces", l == null ? 0 : l.count(true), "sensor_id", 0);
    }

    static JsonObject parkingJson(Parking p) {
        return obj("id", p.id, "name", p.name, "type", p.type, "all_spaces", p.levels.stream().mapToInt(l -> l.spaces.size()).sum(),
                "free_spaces", p.count(false), "unknown_spaces", p.count(null), "occupied_spaces", p.count(true), "is_favorite", false,
                "location", location(p), "price_unit", p.priceUnit, "default_price", p.defaultPrice, "zone", lightZone(p.zone()));
    }

    private static JsonObject location(Parking p) {
        return obj("point", point(p.latitude, p.longitude), "street", p.street, "city", p.city, "country", p.country);
    }

    private static JsonObject point(double lat, double lng) {
        return obj("latitude", lat, "longitude", lng);
    }

    /** The zone as embedded in parkings, suggestions and transactions. */
    static JsonObject lightZone(Zone z) {
        return z == null ? null : obj("id", z.id, "name", z.name, "price", z.price, "price_unit", z.priceUnit, "currency", z.currency);
    }

    /** The payment form's zone: the light zone plus server time, selected flag and hour-of-week prices. */
    static JsonObject zoneJson(Zone z, boolean selected) {
        JsonArray hours = new JsonArray();
        z.schedulerHours.forEach(h -> hours.add(obj("scheduler_hour", obj("price", h.get("price"), "hour_of_the_week", h.get("hour_of_the_week").intValue()))));
        JsonObject o = lightZone(z);
        o.addProperty("current_time", appTime(Instant.now()));
        o.addProperty("selected", selected);
        o.add("scheduler_hours", hours);
        return o;
    }

    /** Parking in a zone from start for the given minutes, minute by minute at the hour-of-week price. */
    static double cost(Zone z, Instant start, int minutes) {
        double total = 0;
        for (int i = 0; i < minutes; i++) {
            ZonedDateTime t = start.plusSeconds(60L * i).atZone(ZONE);
            total += z.pricePerHour((t.getDayOfWeek().getValue() - 1) * 24 + t.getHour()) / 60;
        }
        return round2(total);
    }

    private static double distance(double lat, double lng, Parking p) {
        double a = Math.pow(Math.sin(Math.toRadians(p.latitude - lat) / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(p.latitude)) * Math.pow(Math.sin(Math.toRadians(p.longitude - lng) / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A 64x64 floor plan: one small rectangle per space, red occupied, green free, grey unknown. */
    private static byte[] image(int levelId) throws Exception {
        if (!IMAGES.containsKey(levelId)) {
            Level level = PARKINGS.values().stream().flatMap(p -> p.levels.stream()).filter(l -> l.id == levelId)
                    .findFirst().orElseThrow(() -> fail(404, "Image not found"));
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0xE0E0E0));
            g.fillRect(0, 0, 64, 64);
            for (int i = 0; i < level.spaces.size(); i++) {
                Boolean occupied = state(level.spaces.get(i));
                g.setColor(occupied == null ? Color.GRAY : occupied ? Color.RED : Color.GREEN);
                g.fillRect(4 + (i % 6) * 10, 4 + (i / 6) * 14, 8, 12);
            }
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            IMAGES.put(levelId, out.toByteArray());
        }
        return IMAGES.get(levelId);
    }

    private Parkings() { }
}
