// Stand-in replacement for the app's backend: a PLAIN STAND-IN for the access-box side (the server
// that commands the gate boxes). Smart keys come from the user's confirmed bookings and from
// invitations by a user holding a key for the parking (the parkings they manage). Command strings
// are made-up hex (opcode, parking id, payload, 4-byte tag), not the real box protocol. It accepts
// box replies (byte 3 = status, 0 = OK) and the box logs the SDK posts, which come back as the
// user's access logs. The SDK's JSON keys are snake_case.
package stubserver;

import static stubserver.Accounts.user;
import static stubserver.BackendServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

final class AccessBox {

    private record SmartKey(int id, Accounts.User user, Parkings.Parking parking, Instant start, Instant end, String type,
                            String description) { }

    private static final String SECRET = token(16);
    private static final Map<String, Integer> OPCODES = Map.of("battery", 0x20, "time", 0x21, "set_time", 0x22, "set_f_key", 0x23,
            "set_module_info", 0x24);
    private static final List<SmartKey> KEYS = new ArrayList<>();
    private static final List<JsonObject> BOX_LOGS = new ArrayList<>();   // as posted, plus "id" and "fo_user_id"

    static void grantBookingKey(Orders.Booking b) {
        KEYS.add(new SmartKey(nextId(), b.user, b.parking, b.start, b.end, "booking", "Booking #" + b.id));
    }

    static void routes() {
        String sp = "/api/car_driver/secured_parkings/(\\d+)/";
        route("GET", "/api/car_driver/smart_keys", r -> {
            var u = user(r);
            boolean activeOnly = "true".equals(r.query.get("is_active"));
            List<JsonElement> out = new ArrayList<>();
            KEYS.stream().filter(k -> k.user == u && (!activeOnly || k.end.isAfter(Instant.now())))
                    .forEach(k -> out.add(obj("smart_key", keyJson(k))));
            return obj("smart_keys", arr(out));
        });
        route("GET", "/api/car_driver/smart_keys/(\\d+)/access_command", r -> {
            var u = user(r);
            return obj("access_command", accessCommand(KEYS.stream().filter(k -> k.id == r.pathId(1) && k.user == u)
                    .findFirst().orElseThrow(() -> fail(404, "Smart key not found"))));
        });
        route("GET", "/api/car_driver/secured_parkings", r -> {
            List<JsonElement> out = new ArrayList<>();
            managed(user(r)).forEach(p -> out.add(obj("parking", obj("id", p.id, "name", p.name))));
            return obj("parkings", arr(out));
        });
        route("POST", "/api/car_driver/invitations", AccessBox::invite);
        route("GET", "/api/ble_detail", r -> {
            user(r);
            String mac = r.query.get("mac_address");
            Parkings.AccessPoint a = Parkings.PARKINGS.values().stream().flatMap(p -> p.accessPoints.stream())
                    .filter(x -> x.macAddress.equalsIgnoreCase(mac)).findFirst().orElseThrow(() -> fail(404, "Module not found"));
            return obj("module_name", a.name, "allow_in", "in".equals(a.type), "allow_out", "out".equals(a.type));
        });
        route("GET", sp + "(battery|time|set_f_key|set_time)_command", r -> {
            String op = r.path(2);
            Instant time = parseTime(r.query.get("time"));
            check(time != null || !op.equals("set_time"), 422, "time", "is invalid");
            String command = command(r, op, op.equals("set_time") ? "" + time.getEpochSecond() : token(8));
            // set_fkey_command is the snake_case of the SDK's field setFkeyCommand
            return op.equals("set_f_key") ? obj("set_f_key_command", command, "set_fkey_command", command) : obj(op + "_command", command);
        });
        route("POST", sp + "set_module_info_command", r -> obj("set_module_info_command", command(r, "set_module_info", r.rawBody)));
        route("GET", sp + "(battery|time|set_f_key|set_time)_response", r -> reply(r, r.path(2), r.query.get("response")));
        route("POST", sp + "set_module_info_response", r -> reply(r, "set_module_info", str(r.body(), "response")));
        route("POST", "/api/box_logs", AccessBox::boxLogs);
        route("GET", "/api/car_driver/access_logs", r -> {
            var u = user(r);
            List<JsonElement> out = new ArrayList<>();
            BOX_LOGS.stream().filter(l -> l.get("fo_user_id").getAsInt() == u.id)
                    .sorted(Comparator.comparing((JsonObject l) -> parseTime(str(l, "created_at"))).reversed())
                    .forEach(l -> out.add(accessLog(l)));
            return page(out, r, "access_logs");
        });
    }

    /** The secured parking of a box path (the user must be logged in). */
    private static Parkings.Parking securedParking(Req r) {
        user(r);
        Parkings.Parking p = Parkings.PARKINGS.get(r.pathId(1));
        check(p != null && "SecuredParking".equals(p.type), 404, "Secured parking not found");
        return p;
    }

    /** The secured parkings the user holds an active key for: the stand-in's parkings a user manages. */
    private static Stream<Parkings.Parking> managed(Accounts.User u) {
        return KEYS.stream().filter(k -> k.user == u && k.end.isAfter(Instant.now())).map(SmartKey::parking).distinct();
    }

    /** Body {"smart_key": {"email", "secured_parking_id", "start_time", "end_time"}}: a short access key for a
     * registered user to a parking the inviter manages. Answers {"smart_key": {...}}. */
    private static Object invite(Req r) {
        var u = user(r);
        JsonObject k = child(r.body(), "smart_key");
        check(k != null, 422, "smart_key", "is missing");
        Errors errors = new Errors();
        Accounts.User invitee = Accounts.byEmail(String.valueOf(str(k, "email")));
        errors.add(invitee == null, "email", "is not a registered user");
        Double pid = num(k, "secured_parking_id");
        Parkings.Parking p = pid == null ? null : Parkings.PARKINGS.get(pid.intValue());
        errors.add(p == null || managed(u).noneMatch(m -> m == p), "secured_parking_id", "is not a parking you manage");
        Instant start = parseTime(str(k, "start_time"));
        Instant end = parseTime(str(k, "end_time"));
        errors.add(start == null || end == null || !end.isAfter(start), "end_time", "must be after the start time");
        errors.check();
        SmartKey key = new SmartKey(nextId(), invitee, p, start, end, "short_access", "Invited by " + u.email());
        KEYS.add(key);
        return created(obj("smart_key", keyJson(key)));
    }

    private static JsonObject keyJson(SmartKey k) {
        JsonArray points = new JsonArray();
        k.parking.accessPoints.forEach(a -> points.add(obj("access_point", obj("mac_address", a.macAddress, "module_id", a.moduleId,
                "name", a.name, "type", a.type))));
        return obj("id", k.id, "secured_parking_id", k.parking.id, "name", k.parking.name, "description", k.description,
                "is_online", false, "is_active", k.end.isAfter(Instant.now()), "start_time", sdkTime(k.start), "end_time", sdkTime(k.end),
                "email", k.user.email(), "access_command", accessCommand(k), "type", k.type, "access_points", points);
    }

    /** Key id, end time and a tag over the key (the app sends "10" + this to the box). */
    private static String accessCommand(SmartKey k) {
        return hex(ByteBuffer.allocate(16).putInt(k.id).putInt((int) k.end.getEpochSecond())
                .put(sha256(SECRET, "" + k.id, "" + k.parking.id, "" + k.start, "" + k.end), 0, 8).array());
    }

    /** Opcode, parking id, 4 bytes derived from the operation's input, and a 4-byte tag. */
    private static String command(Req r, String op, String input) {
        byte[] body = ByteBuffer.allocate(7).put(OPCODES.get(op).byteValue()).putShort((short) securedParking(r).id)
                .put(sha256(input), 0, 4).array();
        return hex(body) + hex(sha256(SECRET, hex(body))).substring(0, 8);
    }

    /** Reads a box reply: byte 3 is the status (0 = OK); a battery reply has the level in byte 4.
     * Answers {"success","message","response"}. */
    private static JsonObject reply(Req r, String op, String response) {
        securedParking(r);
        byte[] b = unhex(response);
        check(b != null && b.length >= 4, 422, "response", "is not a box reply (hex, at least 4 bytes)");
        String message = b[3] != 0 ? String.format("The box refused the command (code 0x%02X)", b[3])
                : op.equals("battery") && b.length > 4 ? "Battery at " + (b[4] & 0xFF) + "%" : "Done";
        return obj("success", b[3] == 0, "message", message, "response", response.toUpperCase());
    }

    /** Body {"box_logs": [{"box_log": {...}}]}; stores them for the user and answers them back with ids. */
    private static Object boxLogs(Req r) {
        var u = user(r);
        JsonElement list = r.body().get("box_logs");
        check(list != null && list.isJsonArray(), 400, "box_logs", "is missing");
        List<JsonObject> logs = new ArrayList<>();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject log = e.isJsonObject() ? child(e.getAsJsonObject(), "box_log") : null;
            check(log != null, 400, "box_log", "is missing");
            log = log.deepCopy();
            log.addProperty("id", nextId());
            log.addProperty("fo_user_id", u.id);
            Instant at = parseTime(str(log, "created_at"));
            log.addProperty("created_at", sdkTime(at != null ? at : Instant.now()));
            logs.add(log);
        }
        BOX_LOGS.addAll(logs);
        List<JsonElement> out = new ArrayList<>();
        logs.forEach(l -> out.add(obj("box_log", l)));
        return created(obj("box_logs", arr(out)));
    }

    /** A box log as the app's AccessLog row. */
    private static JsonObject accessLog(JsonObject l) {
        Double pid = num(l, "secured_parking_id");
        Double module = num(l, "equipment_id");
        Parkings.Parking p = pid == null ? null : Parkings.PARKINGS.get(pid.intValue());
        Parkings.AccessPoint ap = p == null || module == null ? null
                : p.accessPoints.stream().filter(a -> a.moduleId == module.intValue()).findFirst().orElse(null);
        byte[] reply = unhex(str(l, "response"));
        String message = str(l, "response_decrypted") != null ? str(l, "response_decrypted")
                : str(l, "command_decrypted") != null ? str(l, "command_decrypted")
                : reply != null && reply.length > 3 ? (reply[3] == 0 ? "Opened" : "Refused") : "No response";
        return obj("parking_name", p == null ? "Unknown parking" : p.name, "module_name", ap == null ? null : ap.name,
                "access_point_type", ap == null ? str(l, "type") : ap.type, "created_at", appTime(parseTime(str(l, "created_at"))),
                "command_message", message);
    }

    private AccessBox() { }
}
