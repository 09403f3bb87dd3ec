package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The endpoints of the backend replacement that the TakeAway part of the app calls.
 *
 * The state's "takeaway" section: last_order_nr (the last number handed out) and orders, each
 * {order_nr, cp_id, w_id, lines (the order lines as the app sent them), paid ("0"/"1"), total, card}.
 */
class TakeAwayApi {

    static void register(Backend b) {
        // A new take-away order number, "TA" + the next number, so it never equals a table's order number.
        b.on("appscripts/pos/takeAway/getOrderNr.php", call -> {
            if (!call.param("takeAwayOrder").equals("1")) {
                return Backend.fail();
            }
            JSONObject takeaway = call.db().getJSONObject("takeaway");
            int next = takeaway.optInt("last_order_nr", 0) + 1;
            takeaway.put("last_order_nr", String.valueOf(next));
            return Backend.ok(new JSONArray().put(new JSONObject().put("orderNr", "TA" + next)));
        });

        // The lines of a take-away order (form field user_order_array = {"data": [lines]}), stored as the
        // open order of that number; sending the same number again replaces its lines.
        b.on("appscripts/pos/sendTakeAwayOrders.php", call -> {
            JSONObject takeaway = call.db().getJSONObject("takeaway");
            String orderNr = call.param("order_nr");
            boolean handedOut = orderNr.matches("TA\\d{1,9}") && Integer.parseInt(orderNr.substring(2)) <= takeaway.optInt("last_order_nr");
            JSONArray lines = new JSONObject(call.param("user_order_array")).optJSONArray("data");
            if (!call.param("cp_id").equals(call.db().getJSONObject("company").optString("cp_id"))
                    || !handedOut
                    || Backend.find(call.db().getJSONArray("waiters"), "w_id", call.param("w_id")) == null
                    || lines == null || lines.length() == 0) {
                return Backend.fail();
            }
            JSONArray orders = takeaway.getJSONArray("orders");
            JSONObject order = Backend.find(orders, "order_nr", orderNr);
            if (order == null) {
                order = new JSONObject().put("order_nr", orderNr).put("paid", "0");
                orders.put(order);
            } else if (order.optString("paid").equals("1")) {
                return Backend.fail();
            }
            order.put("cp_id", call.param("cp_id")).put("w_id", call.param("w_id")).put("lines", lines);
            return Backend.ok();
        });
    }
}
