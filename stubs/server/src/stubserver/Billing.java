// Stand-in replacement for the app's backend: a PLAIN STAND-IN for billing, which is not rebuilt.
// The pay URLs of on-street orders, bookings and adding a card lead to a page that shows the item
// unpaid and never sends the browser on to the return URL with success. Only a test's own call to
// the test-only /test/... paths below marks something paid. Also serves paid orders' invoices.
package stubserver;

import static stubserver.Accounts.user;
import static stubserver.BackendServer.*;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class Billing {

    private static final Map<Integer, Accounts.User> CARD_FLOWS = new HashMap<>();   // started "add a card" flows
    private static final Set<Integer> CARD_FLOWS_DONE = new HashSet<>();

    static void routes() {
        route("GET", "/api/car_driver/cards/new", r -> {
            int id = nextId();
            CARD_FLOWS.put(id, user(r));
            return obj("pay_url", r.base() + "/billing/cards/" + id);
        });
        route("GET", "/billing/orders/(\\d+)", r -> {
            Orders.Order o = Orders.order(r.pathId(1));
            return page("On-street parking order #" + o.id, o.amount, o.zone.currency, o.paid);
        });
        route("GET", "/billing/bookings/(\\d+)", r -> {
            Orders.Booking b = Orders.booking(null, r.pathId(1));
            return page("Booking #" + b.id + " at " + b.parking.name, b.price, b.parking.currencyOrZone(), b.paid);
        });
        route("GET", "/billing/cards/(\\d+)", r -> page("Adding a card", 0, "", cardFlowDone(r.pathId(1))));

        // Test-only: the only way anything gets paid.
        route("POST", "/test/orders/(\\d+)/paid", r -> {
            Orders.Order o = Orders.order(r.pathId(1));
            check(!o.paid, 409, "The order is already paid");
            o.paid = true;
            o.paidAt = Instant.now();
            o.invoiceToken = token(12);
            return Orders.orderJson(r, o);
        });
        route("POST", "/test/bookings/(\\d+)/paid", r -> {
            Orders.Booking b = Orders.booking(null, r.pathId(1));
            check(!b.paid, 409, "The booking is already paid");
            check(b.price > 0, 422, "The booking is free");
            b.paid = true;
            Orders.confirm(b);
            return Orders.bookingJson(b);
        });
        route("POST", "/test/cards/(\\d+)/paid", r -> {
            int id = r.pathId(1);
            check(!cardFlowDone(id), 409, "The card is already added");
            CARD_FLOWS_DONE.add(id);
            String mask = str(r.body(), "card_mask") != null ? str(r.body(), "card_mask") : String.format("**** **** **** %04d", id % 10000);
            String description = str(r.body(), "description");
            return Accounts.addCard(CARD_FLOWS.get(id), description != null ? description : "Card " + mask.substring(mask.length() - 4), mask);
        });

        route("GET", "/invoices/([0-9A-Fa-f]+)\\.pdf", r -> {
            Orders.Order o = Orders.ORDERS.stream().filter(x -> r.path(1).equals(x.invoiceToken)).findFirst()
                    .orElseThrow(() -> fail(404, "Invoice not found"));
            return new Resp(200, "application/pdf", pdf(String.format("Invoice %d: %s, %s, %d min, %.2f %s",
                    o.id, o.zone.name, o.plate, o.minutes, o.amount, o.zone.currency)));
        });
    }

    private static boolean cardFlowDone(int id) {
        check(CARD_FLOWS.containsKey(id), 404, "Not found");
        return CARD_FLOWS_DONE.contains(id);
    }

    /** The stand-in payment page: what is paid for, the amount and the status, and no way to pay. */
    private static Resp page(String what, double amount, String currency, boolean paid) {
        return html("Payment (stand-in)", "<p>" + what.replace("<", "&lt;") + "</p><p>Amount: " + String.format("%.2f %s", amount, currency)
                + "</p><p id=\"status\">Status: " + (paid ? "paid" : "unpaid") + "</p><p>This stand-in takes no payments.</p>");
    }

    /** A one-page PDF showing one line of text. */
    private static byte[] pdf(String text) {
        String stream = "BT /F1 12 Tf 40 780 Td (" + text.replaceAll("([()\\\\])", "\\\\$1") + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", sb.length()));
            sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = sb.length();
        sb.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private Billing() { }
}
