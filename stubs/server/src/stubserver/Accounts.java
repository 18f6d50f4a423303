// Stand-in replacement for the app's backend: accounts and sessions (register, log in, access and
// refresh tokens, profile) and each user's cars, cards, car location and support tickets, in memory.
// The Facebook login endpoint is a plain stand-in: it cannot check tokens, so it refuses them all.
package stubserver;

import static stubserver.BackendServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

final class Accounts {

    static final class User {
        final int id = nextId();
        final String salt = token(8);
        byte[] passwordHash;
        JsonObject profile;       // AccountModel JSON, as GET car_driver/edit answers it
        JsonObject carLocation;   // CarPlace JSON
        final List<JsonObject> cars = new ArrayList<>();    // {"id","plate_number","is_default"}
        final List<JsonObject> cards = new ArrayList<>();   // {"id","description","card_mask","is_default"}

        String email() {
            return str(profile, "email");
        }
    }

    private static final class Token {
        final String access = token(24), refresh = token(24);
        final User user;
        Instant expires = Instant.now().plusSeconds(TOKEN_SECONDS);

        Token(User user) {
            this.user = user;
        }
    }

    static final int TOKEN_SECONDS = 7200;
    private static final List<User> USERS = new ArrayList<>();
    private static final Map<String, Token> ACCESS = new HashMap<>();
    private static final Map<String, Token> REFRESH = new HashMap<>();
    private static final List<JsonObject> SUPPORT_ENTRIES = new ArrayList<>();
    private static JsonObject client;
    private static JsonArray categories;

    static void load(JsonObject seed) {
        client = seed.getAsJsonObject("client");
        categories = seed.getAsJsonArray("support_categories");
        seed.getAsJsonArray("accounts").forEach(a -> addUser(a.getAsJsonObject(), str(a.getAsJsonObject(), "password")));
    }

    /** Calls made without a login carry the client id and secret: in the body, or for a GET in the query. */
    static void checkClient(Req r) {
        JsonObject src = "GET".equals(r.method) ? obj("id", r.query.get("client_app_id"), "secret", r.query.get("client_secret"))
                : obj("id", r.body().get("client_app_id"), "secret", r.body().get("client_secret"));
        check(Objects.equals(str(client, "app_id"), str(src, "id")) && Objects.equals(str(client, "secret"), str(src, "secret")),
                401, "error_description", "Invalid client credentials");
    }

    /** The logged-in user: a missing, unknown or expired bearer token is a 401. */
    static User user(Req r) {
        String auth = Objects.requireNonNullElse(r.header("Authorization"), "");
        Token t = auth.startsWith("Bearer ") ? ACCESS.get(auth.substring(7).trim()) : null;
        check(t != null && Instant.now().isBefore(t.expires), 401, auth.isEmpty() ? "The access token is missing"
                : t == null ? "The access token is invalid" : "The access token expired");
        return t.user;
    }

    static User byEmail(String email) {
        return USERS.stream().filter(u -> u.email().equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    static JsonObject car(User u, int id) {
        return u.cars.stream().filter(c -> c.get("id").getAsInt() == id).findFirst().orElse(null);
    }

    static JsonObject addCard(User u, String description, String mask) {
        JsonObject card = obj("id", nextId(), "description", description, "card_mask", mask, "is_default", u.cards.isEmpty());
        u.cards.add(card);
        return card;
    }

    static void routes() {
        route("POST", "/api/car_driver/token", Accounts::login);
        route("POST", "/api/car_driver/fo_users/logins/facebook2", r -> {
            checkClient(r);
            check(str(r.body(), "facebook_access_token") != null, 422, "facebook_access_token", "can't be blank");
            throw fail(401, "The Facebook token could not be verified");
        });
        route("POST", "/api/car_driver", Accounts::register);
        route("PUT", "/api/car_driver", Accounts::updateProfile);
        route("GET", "/api/car_driver/edit", r -> user(r).profile);

        route("GET", "/api/cars", r -> {
            JsonArray out = new JsonArray();
            user(r).cars.forEach(c -> out.add(obj("is_default", c.get("is_default"), "car", obj("plate_number", c.get("plate_number")))));
            return out;
        });
        route("POST", "/api/cars", Accounts::addCar);
        route("POST", "/api/cars/set_default", r -> {
            JsonObject car = carByPlate(user(r), str(r.body(), "plate_number"));
            user(r).cars.forEach(c -> c.addProperty("is_default", c == car));
            return obj("plate_number", car.get("plate_number"));
        });
        route("DELETE", "/api/cars/([^/]+)", r -> remove(user(r).cars, carByPlate(user(r), r.path(1))));

        route("GET", "/api/car_driver/cards", r -> arr(user(r).cards));
        route("PUT", "/api/car_driver/cards/(\\d+)", Accounts::updateCard);
        route("DELETE", "/api/car_driver/cards/(\\d+)", r -> remove(user(r).cards, card(user(r), r.pathId(1))));

        route("GET", "/api/car_driver/car_location", r -> {
            check(user(r).carLocation != null, 404, "No car location saved");
            return user(r).carLocation;
        });
        route("POST", "/api/car_driver/car_location", Accounts::saveCarLocation);
        route("DELETE", "/api/car_driver/car_location", r -> user(r).carLocation = null);

        route("GET", "/api/support/new", r -> {
            checkClient(r);
            return categories;
        });
        route("POST", "/api/support", Accounts::support);
        // The terms page that the register form and the side menu open in a WebView.
        route("GET", "/terms_and_conditions_mobile", r -> html("Terms of use (stand-in)",
                "<p><em>This is the stand-in backend's page, not the real terms.</em></p>"
                + "<p>The app shows parkings, lets you pay for on-street parking by the minute, book a place in a parking "
                + "and open its gates. Prices and free places are those the parking states when you pay or book.</p>"
                + "<p>Payments are made by card through the payment page; a paid parking time or booking is not refunded "
                + "once it has started. A booking that is not paid is not confirmed and gives no access.</p>"
                + "<p>You keep your account's data and your cars' plates correct, and keep your password to yourself. "
                + "Access logs and the car's location are kept to give the service and to answer support tickets.</p>"));

        // Test-only: makes access tokens expire ({"access_token": t} for one token, {} for all).
        route("POST", "/test/tokens/expire", r -> {
            String one = str(r.body(), "access_token");
            List<Token> hit = ACCESS.values().stream().filter(t -> one == null || one.equals(t.access)).toList();
            hit.forEach(t -> t.expires = Instant.now().minusSeconds(1));
            return obj("expired", hit.size());
        });
        // Test-only: ends every session, refresh tokens included, as a logout on the server would.
        route("POST", "/test/tokens/revoke", r -> {
            ACCESS.clear();
            REFRESH.clear();
            return null;
        });
    }

    /** grant_type "password" (username = e-mail) or "refresh_token"; answers the LoginResponse JSON. */
    private static Object login(Req r) {
        checkClient(r);
        JsonObject b = r.body();
        User user;
        if ("password".equals(str(b, "grant_type"))) {
            user = byEmail(String.valueOf(str(b, "username")));
            String password = str(b, "password");
            check(user != null && password != null && MessageDigest.isEqual(user.passwordHash, sha256(user.salt, password)),
                    401, "error_description", "Invalid email or password");
        } else {
            check("refresh_token".equals(str(b, "grant_type")), 400, "grant_type", "is not supported");
            Token old = REFRESH.remove(String.valueOf(str(b, "refresh_token")));
            check(old != null, 401, "The refresh token is invalid");
            ACCESS.remove(old.access);
            user = old.user;
        }
        Token t = new Token(user);
        ACCESS.put(t.access, t);
        REFRESH.put(t.refresh, t);
        return obj("token_info", obj("access_token", t.access, "refresh_token", t.refresh, "token_type", "bearer",
                "scope", "car_driver", "expires_in", TOKEN_SECONDS), "account", user.profile,
                "last_payment_info", Orders.lastPaymentInfo(user));
    }

    /** Body {"api_car_driver_fo_user": {"first_name","last_name","email","password","password_confirmation","phone"}} */
    private static Object register(Req r) {
        checkClient(r);
        JsonObject b = wrapped(r, "api_car_driver_fo_user");
        Errors errors = checkProfile(b, null);
        String password = Objects.requireNonNullElse(str(b, "password"), "");
        errors.add(password.length() < 6, "password", password.isEmpty() ? "can't be blank" : "is too short (minimum is 6 characters)");
        errors.add(!password.equals(str(b, "password_confirmation")), "password_confirmation", "doesn't match Password");
        errors.check();
        addUser(b, password);
        return created(null);
    }

    private static void addUser(JsonObject b, String password) {
        User u = new User();
        u.passwordHash = sha256(u.salt, password);
        u.profile = obj("id", u.id, "first_name", str(b, "first_name"), "last_name", str(b, "last_name"),
                "email", str(b, "email"), "phone", str(b, "phone"), "newsletter", false, "is_deleted", false);
        USERS.add(u);
    }

    /** Updates the profile keys the body holds; answers {"api_car_driver_fo_user": {...}}. */
    private static Object updateProfile(Req r) {
        User u = user(r);
        JsonObject b = wrapped(r, "api_car_driver_fo_user");
        checkProfile(b, u).check();
        for (String key : new String[] {"first_name", "last_name", "email", "phone", "birthdate", "gender", "newsletter"}) {
            String v = str(b, key);
            if (b.has(key)) {
                u.profile.add(key, key.equals("newsletter") ? GSON.toJsonTree(bool(b, key))
                        : v == null ? null : GSON.toJsonTree(key.equals("birthdate") ? v.substring(0, 10) : v));
            }
        }
        return obj("api_car_driver_fo_user", u.profile);
    }

    /** Checks the profile fields given; a new account (self == null) must give names and e-mail. */
    private static Errors checkProfile(JsonObject b, User self) {
        Errors errors = new Errors();
        for (String key : new String[] {"first_name", "last_name", "email"}) {
            errors.add((self == null || b.has(key)) && str(b, key) == null, key, "can't be blank");
        }
        String email = str(b, "email");
        errors.add(email != null && !isEmail(email), "email", "is invalid");
        errors.add(isEmail(email) && byEmail(email) != null && byEmail(email) != self, "email", "has already been taken");
        try {
            LocalDate.parse(Objects.requireNonNullElse(str(b, "birthdate"), "2000-01-01").substring(0, 10));
        } catch (RuntimeException e) {
            errors.add(true, "birthdate", "is invalid");
        }
        return errors;
    }

    private static JsonObject wrapped(Req r, String key) {
        check(child(r.body(), key) != null, 422, key, "is missing");
        return child(r.body(), key);
    }

    private static Object addCar(Req r) {
        User u = user(r);
        String plate = Objects.requireNonNullElse(str(r.body(), "plate_number"), "").trim().toUpperCase().replaceAll("\\s+", " ");
        Errors errors = new Errors();
        errors.add(plate.isEmpty(), "plate_number", "can't be blank");
        errors.add(!plate.isEmpty() && !plate.matches("[A-Z0-9][A-Z0-9 -]{1,14}"), "plate_number", "is invalid");
        errors.add(find(u, plate) != null, "plate_number", "has already been taken");
        errors.check();
        u.cars.add(obj("id", nextId(), "plate_number", plate, "is_default", u.cars.isEmpty()));
        return created(obj("plate_number", plate));
    }

    private static JsonObject find(User u, String plate) {
        return u.cars.stream().filter(c -> str(c, "plate_number").equalsIgnoreCase(String.valueOf(plate).trim())).findFirst().orElse(null);
    }

    private static JsonObject carByPlate(User u, String plate) {
        return Optional.ofNullable(find(u, plate)).orElseThrow(() -> error(404, "plate_number", "not found"));
    }

    private static JsonObject card(User u, int id) {
        return u.cards.stream().filter(c -> c.get("id").getAsInt() == id).findFirst().orElseThrow(() -> fail(404, "Card not found"));
    }

    /** Removes a car or card; when it was the default, the first one left becomes the default. */
    private static Object remove(List<JsonObject> items, JsonObject item) {
        items.remove(item);
        if (bool(item, "is_default") && !items.isEmpty()) {
            items.get(0).addProperty("is_default", true);
        }
        return null;
    }

    /** Body {"card": {"description", "is_default"}}; answers the updated card. */
    private static Object updateCard(Req r) {
        User u = user(r);
        JsonObject card = card(u, r.pathId(1));
        JsonObject b = wrapped(r, "card");
        check(!b.has("description") || str(b, "description") != null, 422, "description", "can't be blank");
        if (b.has("description")) {
            card.addProperty("description", str(b, "description"));
        }
        if (b.has("is_default")) {
            u.cards.forEach(c -> c.addProperty("is_default", c == card ? bool(b, "is_default") : bool(c, "is_default") && !bool(b, "is_default")));
        }
        return card;
    }

    /** Body {"latitude","longitude","parking_id"?,"level_id"?}; answers the CarPlace JSON. */
    private static Object saveCarLocation(Req r) {
        User u = user(r);
        Double lat = num(r.body(), "latitude");
        Double lng = num(r.body(), "longitude");
        Double parkingId = num(r.body(), "parking_id");
        Double levelId = num(r.body(), "level_id");
        Parkings.Parking p = parkingId == null ? null : Parkings.PARKINGS.get(parkingId.intValue());
        Errors errors = new Errors();
        errors.add(lat == null || Math.abs(lat) > 90, "latitude", "is invalid");
        errors.add(lng == null || Math.abs(lng) > 180, "longitude", "is invalid");
        errors.add(parkingId != null && p == null, "parking_id", "is invalid");
        errors.add(levelId != null && p != null && p.levels.stream().noneMatch(l -> l.id == levelId.intValue()), "level_id", "is invalid");
        errors.check();
        u.carLocation = obj("fo_user_id", u.id, "latitude", lat, "longitude", lng, "level_id", levelId == null ? 0 : levelId.intValue(),
                "parking", p == null ? null : obj("id", p.id, "latitude", p.latitude, "longitude", p.longitude));
        return created(u.carLocation);
    }

    /** Body {"support_entry": {"email","phone","problem","support_entry_type_id"}}; a login is optional. */
    private static Object support(Req r) {
        checkClient(r);
        JsonObject e = wrapped(r, "support_entry").deepCopy();
        Errors errors = new Errors();
        for (String key : new String[] {"email", "phone", "problem"}) {
            errors.add(str(e, key) == null, key, "can't be blank");
        }
        errors.add(str(e, "email") != null && !isEmail(str(e, "email")), "email", "is invalid");
        boolean known = false;
        for (JsonElement c : categories) {
            known |= str(c.getAsJsonObject(), "id").equals(str(e, "support_entry_type_id"));
        }
        errors.add(!known, "support_entry_type_id", "is invalid");
        errors.check();
        e.addProperty("id", nextId());
        if (r.header("Authorization") != null) {
            e.addProperty("fo_user_id", user(r).id);
        }
        SUPPORT_ENTRIES.add(e);
        return created(null);
    }

    private Accounts() { }
}
