package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The endpoints of the backend replacement that the Preorders part of the app calls.
 * A pre-order's "state": "pending" (placed by the customer), "extra_time" (more time proposed, waiting for
 * the customer), "customer_accepted" (the customer took the new time), "running" (accepted: its countdown
 * runs from "started_at", epoch seconds, for "arrival_time" minutes), then "finished" or "declined".
 * The app reads the state as b_seen ("0", "3", "2", "1").
 */
class PreordersApi {

    static void register(Backend b) {
        // Fragment_Preorders: the incoming ones (pre_bill), accept one (confirm_preOrder), the running ones (confirmed_bill).
        b.on("appscripts/pos/preOrders/getPreOrders.php", call -> {
            if (call.param("pre_bill").equals("1")) {
                return Backend.ok(list(call, "pending", "extra_time", "customer_accepted"));
            }
            if (call.param("confirmed_bill").equals("1")) {
                return Backend.ok(list(call, "running"));
            }
            JSONObject row = find(call, "orderNr");
            if (!call.param("confirm_preOrder").equals("1") || row == null
                    || !(row.optString("state").equals("pending") || row.optString("state").equals("customer_accepted"))) {
                return failed();
            }
            row.put("state", "running").put("started_at", String.valueOf(System.currentTimeMillis() / 1000));
            return done();
        });

        // More time proposed to the customer: the new time is the one asked plus the extra minutes.
        b.on("appscripts/pos/preOrders/addExtraTime.php", call -> {
            JSONObject row = find(call, "orderNr");
            if (!call.param("add_extra_time").equals("1") || row == null || !row.optString("state").equals("pending")
                    || !call.param("cp_id").equals(row.optString("cp_id"))) {
                return failed();
            }
            int minutes = Integer.parseInt(call.param("c_timer")) + Integer.parseInt(call.param("extraTime"));
            row.put("state", "extra_time").put("arrival_time", String.valueOf(minutes));
            return done();
        });

        b.on("appscripts/pos/preOrders/declinePreOrder.php", call -> {
            JSONObject row = find(call, "preorder_nr");
            if (!call.param("decline_preorder").equals("1") || row == null
                    || row.optString("state").equals("running") || row.optString("state").equals("finished")
                    || row.optString("state").equals("declined")) {
                return failed();
            }
            row.put("state", "declined");
            return done();
        });

        // A running pre-order's countdown: the minutes and seconds left, none below zero.
        b.on("appscripts/pos/preOrders/getRemainingTime.php", call -> {
            JSONObject row = Backend.find(call.db().getJSONArray("preorders"), "b_ordernr", call.param("orderNr"));
            if (row == null || !row.optString("state").equals("running")) {
                return new JSONObject().put("response", "false");
            }
            long left = Long.parseLong(row.optString("started_at")) + Long.parseLong(row.optString("arrival_time")) * 60
                    - System.currentTimeMillis() / 1000;
            left = Math.max(0, left);
            return new JSONObject().put("response", "true").put("m", String.valueOf(left / 60))
                    .put("s", String.valueOf(left % 60)).put("items", new JSONArray());
        });

        // Tells the customer the order is ready.
        b.on("appscripts/pos/preOrders/instantOrder.php", call -> {
            JSONObject row = find(call, "orderNr");
            if (!call.param("callUser").equals("1") || row == null || !row.optString("state").equals("running")) {
                return failed();
            }
            row.put("notified", "1");
            return done();
        });

        b.on("appscripts/pos/preOrders/finishPreOrder.php", call -> {
            JSONObject row = find(call, "preOrder_nr");
            if (!call.param("finish_preOrder").equals("1") || row == null || !row.optString("state").equals("running")) {
                return failed();
            }
            row.put("state", "finished");
            return done();
        });

        // The pause flag: while "1", customers cannot place pre-orders.
        b.on("appscripts/pos/preOrders/checkPreOrder_status.php", call -> {
            if (!call.param("checkStatus").equals("1") || !company(call)) {
                return Backend.fail();
            }
            return Backend.ok().put("pause", call.db().optString("preorders_pause"));
        });

        b.on("appscripts/pos/preOrders/pausePreOrders.php", call -> {
            String value = call.param("getvalue");
            if (!call.param("pause").equals("1") || !company(call) || !(value.equals("0") || value.equals("1"))) {
                return failed();
            }
            call.db().put("preorders_pause", value);
            return done().put("pause", value);
        });
    }

    private static boolean company(Backend.Call call) throws JSONException {
        return call.param("cp_id").equals(call.db().getJSONObject("company").optString("cp_id"));
    }

    /** The company's pre-orders in the given states, as the app reads them. */
    private static JSONArray list(Backend.Call call, String... states) throws JSONException {
        JSONArray all = Backend.filter(call.db().getJSONArray("preorders"), "cp_id", call.param("cp_id"));
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.getJSONObject(i);
            for (String state : states) {
                if (row.optString("state").equals(state)) {
                    JSONObject shown = new JSONObject(row.toString());
                    shown.remove("state");
                    shown.remove("started_at");
                    shown.remove("cp_id");
                    shown.remove("notified");
                    shown.put("b_seen", state.equals("extra_time") ? "3" : state.equals("customer_accepted") ? "2"
                            : state.equals("running") ? "1" : "0");
                    out.put(shown);
                }
            }
        }
        return out;
    }

    /** The pre-order named by the parameter, when it is the customer's (user_id). */
    private static JSONObject find(Backend.Call call, String nrParam) throws JSONException {
        JSONObject row = Backend.find(call.db().getJSONArray("preorders"), "b_ordernr", call.param(nrParam));
        return row != null && row.optString("b_user_id").equals(call.param("user_id")) ? row : null;
    }

    private static JSONObject done() throws JSONException {
        return Backend.ok().put("success", "1");
    }

    private static JSONObject failed() throws JSONException {
        return Backend.fail().put("success", "0");
    }
}
