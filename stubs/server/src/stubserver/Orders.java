// Stand-in replacement for the app's backend: bookings of secured parkings and on-street parking
// orders (the payment form's zones and cars, create, extend, paid transactions), in memory.
// Paying goes through the stand-in billing pages of Billing.java, which never take a payment.
package stubserver;

import static stubserver.Accounts.user;
import static stubserver.BackendServer.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

final class Orders {

    static final class Booking {
        final int id = nextId();
        Accounts.User user;
        Parkings.Parking parking;
        Instant start, end;
        double price;
        boolean confirmed, paid;
    }

    static final class Order {
        final int id = nextId();
        int minutes;
        Accounts.User user;
        Parkings.Zone zone;
        String plate, invoiceToken;
        JsonObject car;
        Instant start, paidAt;
        double amount;
        boolean paid;

        Instant end() {
            return start.plusSeconds(60L * minutes);
        }
    }

    static final List<Booking> BOOKINGS = new ArrayList<>();
    static final List<Order> ORDERS = new ArrayList<>();

    static void routes() {
        route("POST", "/api/car_driver/bookings", Orders::createBooking);
        route("PUT", "/api/car_driver/bookings/(\\d+)/confirm", r -> {
            Booking b = booking(user(r), r.pathId(1));
            check(b.price <= 0 || b.paid, 422, "The booking must be paid first");
            confirm(b);
            return bookingJson(b);
        });
        route("GET", "/api/car_driver/bookings", Orders::bookings);
        route("GET", "/api/car_driver/bookings/paid", r -> {
            var u = user(r);
            return page(bookingList(b -> b.user == u && b.paid), r, "bookings");
        });

        route("GET", "/api/car_driver/order_pscs/new", Orders::paymentForm);
        route("POST", "/api/car_driver/order_pscs", r -> created(orderJson(r, saveOrder(r, null))));
        route("PUT", "/api/car_driver/order_pscs/(\\d+)", r -> {
            var u = user(r);
            Order old = order(r.pathId(1));
            check(old.user == u, 404, "Order not found");
            check(old.paid, 422, "Only a paid order can be extended");
            return orderJson(r, saveOrder(r, old));
        });
        route("GET", "/api/car_driver/order_pscs_transactions", r -> {
            var u = user(r);
            List<JsonElement> list = new ArrayList<>();
            ORDERS.stream().filter(o -> o.user == u && o.paid).sorted(Comparator.comparing((Order o) -> o.paidAt).reversed())
                    .forEach(o -> list.add(obj("id", o.id, "zone", Parkings.lightZone(o.zone), "car", obj("plate_number", o.plate),
                            "start_time", appTime(o.start), "end_time", appTime(o.end()), "total_duration", o.minutes,
                            "total_amount", o.amount, "invoice_filename", "invoice-" + o.id + ".pdf",
                            "invoice_pdf_url", r.base() + "/invoices/" + o.invoiceToken + ".pdf")));
            return page(list, r, "order_pscs_transactions");
        });
    }

    /** Body {"booking": {"parking_id","parking_type","start_time","end_time"}, "return_url"};
     * answers {"booking": {...}, "pay_url": url (only when it costs something)}. */
    private static Object createBooking(Req r) {
        var u = user(r);
        JsonObject b = child(r.body(), "booking");
        check(b != null, 422, "booking", "is missing");
        Errors errors = new Errors();
        Double parkingId = num(b, "parking_id");
        Parkings.Parking parking = parkingId == null ? null : Parkings.PARKINGS.get(parkingId.intValue());
        errors.add(parking == null || !"SecuredParking".equals(parking.type), "parking_id", "is not a parking that takes bookings");
        Instant start = time(errors, b, "start_time");
        Instant end = time(errors, b, "end_time");
        errors.add(start != null && end != null && !end.isAfter(start), "end_time", "must be after the start time");
        errors.add(start != null && start.isBefore(Instant.now().minusSeconds(86400)), "start_time", "can't be more than 24 hours ago");
        errors.check();
        Booking k = new Booking();
        k.user = u;
        k.parking = parking;
        k.start = start;
        k.end = end;
        double perHour = parking.defaultPrice == null ? 0 : parking.defaultPrice * ("minute".equals(parking.priceUnit) ? 60 : 1);
        k.price = round2(perHour * (end.getEpochSecond() - start.getEpochSecond()) / 3600.0);
        BOOKINGS.add(k);
        return created(obj("booking", bookingJson(k), "pay_url", k.price > 0 ? r.base() + "/billing/bookings/" + k.id : null));
    }

    static Booking booking(Accounts.User u, int id) {
        return BOOKINGS.stream().filter(b -> b.id == id && (u == null || b.user == u)).findFirst()
                .orElseThrow(() -> fail(404, "Booking not found"));
    }

    /** Confirming a booking (free, or paid) grants the user a smart key for the booked time. */
    static void confirm(Booking b) {
        if (!b.confirmed) {
            b.confirmed = true;
            AccessBox.grantBookingKey(b);
        }
    }

    static Order order(int id) {
        return ORDERS.stream().filter(o -> o.id == id).findFirst().orElseThrow(() -> fail(404, "Order not found"));
    }

    /** Confirmed bookings by ?type: none = all; actual = not over and starting today at the latest;
     * future = starting after today; past = over. */
    private static Object bookings(Req r) {
        var u = user(r);
        String type = r.query.getOrDefault("type", "");
        Instant now = Instant.now();
        Instant tomorrow = LocalDate.now(ZONE).plusDays(1).atStartOfDay(ZONE).toInstant();
        Predicate<Booking> filter = switch (type) {
            case "" -> b -> true;
            case "actual" -> b -> b.end.isAfter(now) && b.start.isBefore(tomorrow);
            case "future" -> b -> !b.start.isBefore(tomorrow);
            case "past" -> b -> !b.end.isAfter(now);
            default -> throw error(422, "type", "is not included in the list");
        };
        return page(bookingList(b -> b.user == u && b.confirmed && filter.test(b)), r, "bookings");
    }

    /** Newest start first. */
    private static List<JsonElement> bookingList(Predicate<Booking> filter) {
        List<JsonElement> out = new ArrayList<>();
        BOOKINGS.stream().filter(filter).sorted(Comparator.comparing((Booking b) -> b.start).reversed()).forEach(b -> out.add(bookingJson(b)));
        return out;
    }

    static JsonObject bookingJson(Booking b) {
        return obj("id", b.id, "name", b.parking.name, "parking_id", b.parking.id, "parking_type", b.parking.type,
                "start_time", appTime(b.start), "end_time", appTime(b.end), "price", b.price,
                "currency", b.parking.currencyOrZone(), "requires_payment", b.price > 0);
    }

    /** ?zone_id=N (-1 = none) → {"zones": [{"zone": {...}}], "cars": [{"car": {"id","plate_number","is_default"}}]}. */
    private static Object paymentForm(Req r) {
        var u = user(r);
        int selected = r.queryNum("zone_id") == null ? -1 : r.queryNum("zone_id").intValue();
        check(selected <= 0 || Parkings.ZONES.containsKey(selected), 404, "Zone not found");
        List<JsonElement> zones = new ArrayList<>();
        // Only the selected zone comes with its hours; the app fetches another zone's on choosing it.
        Parkings.ZONES.values().forEach(z -> {
            JsonObject zone = Parkings.zoneJson(z, z.id == selected);
            if (z.id != selected) {
                zone.remove("scheduler_hours");
            }
            zones.add(obj("zone", zone));
        });
        List<JsonElement> cars = new ArrayList<>();
        u.cars.forEach(c -> cars.add(obj("car", c)));
        return obj("zones", arr(zones), "cars", arr(cars));
    }

    /** A new order, or the extension of a paid one, from {"zone_id","car_id","start_time","duration_minutes"}. */
    private static Order saveOrder(Req r, Order previous) {
        var u = user(r);
        JsonObject b = r.body();
        Double zoneId = num(b, "zone_id");
        Double carId = num(b, "car_id");
        Double minutes = num(b, "duration_minutes");
        Parkings.Zone zone = zoneId == null ? null : Parkings.ZONES.get(zoneId.intValue());
        JsonObject car = carId == null ? null : Accounts.car(u, carId.intValue());
        Errors errors = new Errors();
        errors.add(zone == null, "zone_id", "is invalid");
        errors.add(car == null, "car_id", "is invalid");
        errors.add(minutes == null || minutes < 1, "duration_minutes", "must be greater than 0");
        Instant start = b.has("start_time") || previous == null ? time(errors, b, "start_time") : previous.end();
        errors.check();
        Order o = new Order();
        o.user = u;
        o.zone = zone;
        o.plate = str(car, "plate_number");
        o.car = car;
        o.start = start;
        o.minutes = minutes.intValue();
        o.amount = Parkings.cost(zone, start, o.minutes);
        ORDERS.add(o);
        return o;
    }

    /** The PscsCreateResponse JSON. */
    static JsonObject orderJson(Req r, Order o) {
        return obj("id", o.id, "duration_minutes", o.minutes, "start_time", appTime(o.start), "end_time", appTime(o.end()),
                "pay_amount", o.amount, "pay_url", r.base() + "/billing/orders/" + o.id, "is_card_verification", false);
    }

    /** The login's last_payment_info: the user's paid session still running (the paid order ending last), or null. */
    static JsonObject lastPaymentInfo(Accounts.User u) {
        return ORDERS.stream().filter(o -> o.user == u && o.paid && o.end().isAfter(Instant.now())).max(Comparator.comparing(Order::end))
                .map(o -> obj("id", o.id, "duration_minutes", o.minutes, "start_time", appTime(o.start), "end_time", appTime(o.end()),
                        "pay_amount", o.amount, "duration_until_end_seconds", Instant.now().until(o.end(), ChronoUnit.SECONDS),
                        "car", o.car, "zone", Parkings.zoneJson(o.zone, false)))
                .orElse(null);
    }

    private static Instant time(Errors errors, JsonObject o, String field) {
        Instant t = parseTime(str(o, field));
        errors.add(t == null, field, str(o, field) == null ? "can't be blank" : "is invalid");
        return t;
    }

    private Orders() { }
}
