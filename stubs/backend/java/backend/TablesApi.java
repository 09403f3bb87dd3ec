package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The endpoints of the backend replacement that the home screen's table grid and its dialogs call.
 * A table order line (the "orders" section, see MenuApi) has o_id, tb_id, user_id (the customer), it_menu, it_name,
 * it_description, it_price, it_quantity, w_id, o_seen ("2" ends a confirmed batch), o_unique_nr, timer and
 * o_state: "new" (sent by the customer, waiting), "preorder" (a pre-order the customer brought to the table
 * by its QR code), "confirmed" (open at the table), "manual" (taken by the staff), "paid" or "closed".
 */
class TablesApi {

    static void register(Backend b) {
        // MainActivity.getData, every 1.5 s: the company's tables by tb_id, and the counts for the badges.
        b.on("appscripts/pos/getTables.php", call -> {
            if (!call.param("cp_id").equals(call.db().getJSONObject("company").optString("cp_id"))) {
                return Backend.fail();
            }
            JSONArray tables = call.db().getJSONArray("tables");
            JSONArray data = new JSONArray();
            for (int i = 0; i < tables.length(); i++) {
                JSONObject table = tables.getJSONObject(i);
                data.put(new JSONObject().put("tb_id", table.getInt("tb_id")).put("tb_nr", table.optString("tb_nr"))
                        .put("tb_status", table.optString("tb_status")));
            }
            return Backend.ok(data)
                    .put("preOrders", String.valueOf(Backend.filter(call.db().getJSONArray("preorders"), "state", "pending").length()))
                    .put("deliveries", String.valueOf(Backend.filter(call.db().getJSONArray("deliveries"), "state", "pending").length()));
        });

        // openOrdersDialog: the table's new order lines; w_id is the waiter already serving the table, if any.
        b.on("appscripts/pos/getOrders.php", call -> {
            JSONArray open = lines(call, call.param("tb_id"), "confirmed");
            String waiter = open.length() > 0 ? open.getJSONObject(0).optString("w_id") : "";
            JSONArray data = new JSONArray();
            JSONArray lines = lines(call, call.param("tb_id"), "new");
            for (int i = 0; i < lines.length(); i++) {
                data.put(item(lines.getJSONObject(i)).put("w_id", waiter));
            }
            return data.length() == 0 ? Backend.fail() : Backend.ok(data);
        });

        // openPreorderDialog: the lines of the pre-order the customer brought to the table.
        b.on("appscripts/pos/getPreorderToQr.php", call -> {
            JSONArray data = new JSONArray();
            JSONArray lines = lines(call, call.param("tb_id"), "preorder");
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                data.put(item(line).put("w_id", line.optString("w_id")).put("o_unique_nr", line.optString("o_unique_nr")));
            }
            return call.param("pr2qr").equals("1") && data.length() > 0 ? Backend.ok(data) : Backend.fail();
        });

        // confirmOrder (a new order, with waiter_id and timer) or confirmPreOrder (confirm_preOrder_table, w_id):
        // the listed lines become one confirmed batch of that waiter and the table is busy.
        b.on("appscripts/pos/confirmOrder.php", call -> {
            boolean preorder = call.param("confirm_preOrder_table").equals("1");
            String tbId = call.param("tb_id");
            String waiter = preorder ? call.param("w_id") : call.param("waiter_id");
            JSONObject table = Backend.find(call.db().getJSONArray("tables"), "tb_id", tbId);
            if (table == null || Backend.find(call.db().getJSONArray("waiters"), "w_id", waiter) == null) {
                return Backend.fail();
            }
            JSONArray listed = new JSONObject(call.param("user_order_array")).getJSONArray("data");
            JSONObject last = null;
            for (int i = 0; i < listed.length(); i++) {
                JSONObject line = Backend.find(call.db().getJSONArray("orders"), "o_id", listed.getJSONObject(i).optString("o_id"));
                if (line != null && line.optString("tb_id").equals(tbId) && line.optString("o_state").equals(preorder ? "preorder" : "new")) {
                    line.put("o_state", "confirmed").put("w_id", waiter).put("o_seen", "1");
                    if (!preorder) {
                        line.put("timer", call.param("timer"));
                    }
                    last = line;
                }
            }
            if (last == null) {
                return Backend.fail();
            }
            last.put("o_seen", "2");
            table.put("tb_status", "3");
            return Backend.ok();
        });

        // openBusyDialog: the table's open lines in batch order; "0" while the customer has none confirmed yet.
        b.on("appscripts/pos/getBusyOrders.php", call -> {
            JSONArray data = new JSONArray();
            JSONArray lines = lines(call, call.param("tb_id"), "confirmed");
            for (int i = 0; i < lines.length(); i++) {
                data.put(item(lines.getJSONObject(i)).put("o_seen", lines.getJSONObject(i).optString("o_seen")));
            }
            return data.length() == 0 ? Backend.fail() : Backend.ok(data);
        });

        // openSimpleDialog's release: the table's open lines are closed and the table is free.
        b.on("appscripts/pos/releaseTable.php", call -> {
            JSONObject table = Backend.find(call.db().getJSONArray("tables"), "tb_id", call.param("tbid"));
            if (!call.param("release").equals("1") || table == null) {
                return Backend.fail();
            }
            JSONArray lines = lines(call, call.param("tbid"), "confirmed");
            for (int i = 0; i < lines.length(); i++) {
                lines.getJSONObject(i).put("o_state", "closed");
            }
            table.put("tb_status", "0");
            return Backend.ok();
        });

        // openBillDialog: the bill the customer asked for, its header on every line, and the fees when the bill has them.
        b.on("appscripts/pos/getBillOrders.php", call -> {
            JSONObject bill = bill(call, call.param("tb_id"));
            if (bill == null) {
                return Backend.fail();
            }
            JSONArray data = new JSONArray();
            JSONArray lines = billLines(call, bill);
            for (int i = 0; i < lines.length(); i++) {
                JSONObject row = item(lines.getJSONObject(i));
                for (String key : new String[]{"b_id", "b_tb_id", "b_ordernr", "b_group", "b_user_id", "b_invoice", "b_card"}) {
                    row.put(key, bill.optString(key));
                }
                data.put(row.put("b_grp", bill.optString("b_group")));
            }
            if (data.length() == 0) {
                return Backend.fail();
            }
            JSONObject answer = Backend.ok(data);
            if (bill.has("garvirexPreorderFees")) {
                answer.put("garvirexPreorderFees", bill.optString("garvirexPreorderFees"))
                        .put("payment_gateway_fees", bill.optString("payment_gateway_fees"))
                        .put("payment_gateway_percentage", bill.optString("payment_gateway_percentage"));
            }
            return answer;
        });

        // confirmBill: the bill is paid, its lines too; the table is free when nothing is left open, else busy.
        b.on("appscripts/pos/billConfirm.php", call -> {
            JSONObject bill = Backend.find(call.db().getJSONArray("bills"), "b_id", call.param("b_id"));
            if (bill == null || !bill.optString("b_state").equals("requested") || !bill.optString("b_tb_id").equals(call.param("b_tb_id"))
                    || !bill.optString("b_user_id").equals(call.param("user_id"))) {
                return new JSONObject().put("success", "0").put("response", "0");
            }
            JSONArray lines = billLines(call, bill);
            for (int i = 0; i < lines.length(); i++) {
                lines.getJSONObject(i).put("o_state", "paid");
            }
            bill.put("b_state", "paid");
            String tbId = bill.optString("b_tb_id");
            Backend.find(call.db().getJSONArray("tables"), "tb_id", tbId)
                    .put("tb_status", lines(call, tbId, "confirmed").length() == 0 ? "0" : "3");
            return new JSONObject().put("success", "1").put("response", "1");
        });

        // getManualOrders: the manual order lines already sent for the table, for Fragment_Manual.
        b.on("appscripts/pos/getManualOrders.php", call -> {
            JSONArray data = new JSONArray();
            JSONArray lines = lines(call, call.param("tb_id"), "manual");
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                data.put(item(line).put("o_seen", line.optString("o_seen")).put("w_id", line.optString("w_id"))
                        .put("o_unique_nr", line.optString("o_unique_nr")));
            }
            return data.length() == 0 ? Backend.fail() : Backend.ok(data);
        });
    }

    /** The table's order lines in the given o_state, in their order. */
    private static JSONArray lines(Backend.Call call, String tbId, String status) {
        return Backend.filter(Backend.filter(call.db().optJSONArray("orders"), "tb_id", tbId), "o_state", status);
    }

    /** The table's requested bill, or null. */
    private static JSONObject bill(Backend.Call call, String tbId) {
        return Backend.find(Backend.filter(call.db().optJSONArray("bills"), "b_tb_id", tbId), "b_state", "requested");
    }

    /** The open lines a bill covers: the whole table's for a group bill, else its customer's. */
    private static JSONArray billLines(Backend.Call call, JSONObject bill) {
        JSONArray lines = lines(call, bill.optString("b_tb_id"), "confirmed");
        return bill.optString("b_group").equals("1") ? lines : Backend.filter(lines, "user_id", bill.optString("b_user_id"));
    }

    /** The fields of a line that every list of the home screen shows. */
    private static JSONObject item(JSONObject line) throws org.json.JSONException {
        JSONObject row = new JSONObject();
        for (String key : new String[]{"o_id", "it_name", "it_description", "it_price", "it_quantity"}) {
            row.put(key, line.optString(key));
        }
        return row;
    }
}
