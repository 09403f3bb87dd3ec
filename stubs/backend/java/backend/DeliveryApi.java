package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The endpoints of the backend replacement that the Delivery part of the app calls.
 * A delivery row of the state ("deliveries") has a "state": "pending" (ordered by the customer, not yet seen to),
 * "accepted" (being prepared; "started_at" in ms and "arrival_time" in minutes give its countdown), "finished"
 * or "declined". The company's pause flag is "delivery_paused" ("1" paused, "0" taking deliveries).
 */
class DeliveryApi {

    /** Kept in the state, not sent to the app. */
    private static final String[] INNER = {"state", "cp_id", "started_at"};

    static void register(Backend b) {
        // Fragment_Delivery: the incoming deliveries (delivery_bills), accepting one with a preparation time
        // (confirm_delivery), the accepted ones (confirmed_delivery).
        b.on("appscripts/pos/delivery/getDelivery.php", call -> {
            if (call.param("confirm_delivery").equals("1")) {
                JSONObject row = delivery(call, call.param("orderNr"), "pending");
                int minutes = minutes(call.param("timer"));
                if (row == null || minutes <= 0) {
                    return failed();
                }
                row.put("state", "accepted").put("arrival_time", String.valueOf(minutes))
                        .put("started_at", System.currentTimeMillis());
                return done();
            }
            String state = call.param("delivery_bills").equals("1") ? "pending"
                    : call.param("confirmed_delivery").equals("1") ? "accepted" : null;
            if (state == null) {
                return Backend.fail();
            }
            JSONArray data = new JSONArray();
            JSONArray rows = Backend.filter(call.db().getJSONArray("deliveries"), "cp_id", call.param("cp_id"));
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                if (row.optString("state").equals(state)) {
                    JSONObject shown = new JSONObject(row.toString());
                    for (String key : INNER) {
                        shown.remove(key);
                    }
                    data.put(shown);
                }
            }
            return Backend.ok(data);
        });

        // A customer's delivery refused, while it waits or once accepted.
        b.on("appscripts/pos/delivery/declineDelivery.php", call -> {
            JSONObject row = delivery(call, call.param("delivery_nr"), "pending");
            if (row == null) {
                row = delivery(call, call.param("delivery_nr"), "accepted");
            }
            if (!call.param("decline_delivery").equals("1") || row == null) {
                return failed();
            }
            row.put("state", "declined");
            return done();
        });

        // An accepted delivery handed over.
        b.on("appscripts/pos/delivery/finishDelivery.php", call -> {
            JSONObject row = delivery(call, call.param("deliveryOrder_nr"), "accepted");
            if (!call.param("finish_delivery").equals("1") || row == null) {
                return failed();
            }
            row.put("state", "finished");
            return done();
        });

        // The countdown of an accepted delivery: minutes and seconds left, 0 and 0 once its time is over.
        b.on("appscripts/pos/delivery/getRemainingTime.php", call -> {
            JSONObject row = delivery(call, call.param("orderNr"), "accepted");
            if (row == null) {
                return new JSONObject().put("response", "false");
            }
            long left = row.getLong("started_at") + minutes(row.optString("arrival_time")) * 60000L - System.currentTimeMillis();
            long seconds = Math.max(0, left / 1000);
            return new JSONObject().put("response", "true").put("m", String.valueOf(seconds / 60))
                    .put("s", String.valueOf(seconds % 60)).put("items", new JSONArray());
        });

        // The pause flag of the company's deliveries: read, and set to getvalue.
        b.on("appscripts/pos/delivery/checkDelivery_status.php", call -> {
            if (!call.param("checkStatus").equals("1") || !company(call)) {
                return Backend.fail();
            }
            return Backend.ok().put("pause", call.db().optString("delivery_paused", "0"));
        });
        b.on("appscripts/pos/preOrders/pauseDelivery.php", call -> {
            String value = call.param("getvalue");
            if (!call.param("pause").equals("1") || !company(call) || !(value.equals("0") || value.equals("1"))) {
                return failed();
            }
            call.db().put("delivery_paused", value);
            return done().put("pause", value);
        });
    }

    /** The delivery of that order number in that state, or null. */
    private static JSONObject delivery(Backend.Call call, String orderNr, String state) throws JSONException {
        JSONArray rows = Backend.filter(call.db().getJSONArray("deliveries"), "b_ordernr", orderNr);
        return Backend.find(rows, "state", state);
    }

    private static boolean company(Backend.Call call) throws JSONException {
        return call.param("cp_id").equals(call.db().getJSONObject("company").optString("cp_id"));
    }

    private static int minutes(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject done() throws JSONException {
        return Backend.ok().put("success", "1");
    }

    private static JSONObject failed() throws JSONException {
        return Backend.fail().put("success", "0");
    }
}
