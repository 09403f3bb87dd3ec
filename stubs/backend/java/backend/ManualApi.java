package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The endpoints of the backend replacement that the Manual part of the app calls: the order number of a
 * table, sending a manual order's new lines, and paying (closing) a manual or take-away order.
 *
 * A manual order line is an "orders" row (see MenuApi) with o_state "manual" until it is paid ("paid").
 * Payments are kept in "payments": order_nr, tb_id, w_id, total, card ("1" card, "0" cash).
 */
class ManualApi {

    static void register(Backend b) {
        // Fragment_Manual without an order number: the table's open order number (t_order_nr), else a new one
        // kept on the table until the order is paid. The room order number (r_order_nr) is not used: "0".
        b.on("appscripts/pos/getOrderNr.php", call -> {
            JSONObject table = Backend.find(call.db().getJSONArray("tables"), "tb_id", call.param("tb_id"));
            if (table == null) {
                return Backend.fail();
            }
            JSONArray lines = manualLines(call.db(), call.param("tb_id"));
            String nr = lines.length() > 0 ? lines.getJSONObject(0).optString("o_unique_nr") : table.optString("t_order_nr");
            if (nr.equals("")) {
                nr = b.nextId("order_nr");
                table.put("t_order_nr", nr);
            }
            return Backend.ok(new JSONArray().put(new JSONObject().put("t_order_nr", nr).put("r_order_nr", "0")));
        });

        // Fragment_Manual sends the new lines of order order_nr: one order line each, the last line of the
        // batch marked o_seen "2"; the table becomes a manual-order table (status 4).
        b.on("appscripts/pos/manualPay/sendOrders.php", call -> {
            JSONObject table = Backend.find(call.db().getJSONArray("tables"), "tb_id", call.param("table"));
            JSONObject waiter = Backend.find(call.db().getJSONArray("waiters"), "w_id", call.param("waiter_id"));
            JSONArray rows = new JSONObject(call.param("user_order_array")).optJSONArray("data");
            if (table == null || waiter == null || call.param("order_nr").equals("") || rows == null || rows.length() == 0
                    || !call.param("cp_id").equals(call.db().getJSONObject("company").optString("cp_id"))) {
                return Backend.fail();
            }
            JSONArray orders = call.db().getJSONArray("orders");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                orders.put(new JSONObject().put("o_id", b.nextId("orders")).put("tb_id", call.param("table"))
                        .put("o_unique_nr", call.param("order_nr")).put("w_id", call.param("waiter_id"))
                        .put("it_menu", row.optString("it_menu")).put("it_name", row.optString("it_name"))
                        .put("it_description", row.optString("it_description")).put("it_price", row.optString("it_price"))
                        .put("it_quantity", Integer.parseInt(row.optString("it_quantity")))
                        .put("o_seen", row.optString("separator").equals("1") ? "2" : "1").put("o_state", "manual"));
            }
            table.put("tb_status", "4");
            return Backend.ok();
        });

        // Fragment_Card (card=1) and Fragment_Cash (card=0): the payment is recorded, the order's lines are
        // closed and its table (none for take-away) is freed.
        b.on("appscripts/pos/manualPay/manualPay.php", call -> {
            if (!call.param("close_manual").equals("1") || call.param("order_nr").equals("")
                    || !call.param("cp_id").equals(call.db().getJSONObject("company").optString("cp_id"))) {
                return Backend.fail();
            }
            if (call.param("tb_id").isEmpty()) {
                // Take-away: the open take-away order of that number is marked paid with its total, method and waiter.
                JSONObject order = Backend.find(call.db().getJSONObject("takeaway").getJSONArray("orders"), "order_nr", call.param("order_nr"));
                if (order == null || order.optString("paid").equals("1")) {
                    return Backend.fail();
                }
                order.put("paid", "1").put("total", call.param("total")).put("card", call.param("card")).put("w_id", call.param("w_id"));
            }
            JSONArray payments = call.db().optJSONArray("payments");
            if (payments == null) {
                payments = new JSONArray();
                call.db().put("payments", payments);
            }
            payments.put(new JSONObject().put("order_nr", call.param("order_nr")).put("tb_id", call.param("tb_id"))
                    .put("w_id", call.param("w_id")).put("total", call.param("total")).put("card", call.param("card")));
            JSONArray orders = call.db().getJSONArray("orders");
            for (int i = 0; i < orders.length(); i++) {
                JSONObject line = orders.getJSONObject(i);
                if (line.optString("o_unique_nr").equals(call.param("order_nr")) && line.optString("o_state").equals("manual")) {
                    line.put("o_state", "paid");
                }
            }
            JSONObject table = Backend.find(call.db().getJSONArray("tables"), "tb_id", call.param("tb_id"));
            if (table != null) {
                table.put("tb_status", "0");
                table.remove("t_order_nr");
            }
            return Backend.ok();
        });
    }

    /** The unpaid manual order lines of a table, in sending order. */
    static JSONArray manualLines(JSONObject db, String tbId) throws org.json.JSONException {
        JSONArray out = new JSONArray();
        JSONArray lines = Backend.filter(db.getJSONArray("orders"), "tb_id", tbId);
        for (int i = 0; i < lines.length(); i++) {
            if (lines.getJSONObject(i).optString("o_state").equals("manual")) {
                out.put(lines.getJSONObject(i));
            }
        }
        return out;
    }
}
