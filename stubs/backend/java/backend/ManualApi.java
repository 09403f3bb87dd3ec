package backend;

import org.json.JSONObject;

/** The endpoints of the backend replacement that the Manual part of the app calls. */
class ManualApi {

    static void register(Backend b) {
        // Pays an order by card ("1") or cash ("0"). Take-away (no tb_id): the open take-away order of that
        // number is marked paid with its total, method and waiter.
        b.on("appscripts/pos/manualPay/manualPay.php", call -> {
            if (!call.param("close_manual").equals("1")
                    || !call.param("cp_id").equals(call.db().getJSONObject("company").optString("cp_id"))
                    || !(call.param("card").equals("0") || call.param("card").equals("1"))
                    || !call.param("tb_id").isEmpty()) {
                return Backend.fail();
            }
            JSONObject order = Backend.find(call.db().getJSONObject("takeaway").getJSONArray("orders"), "order_nr", call.param("order_nr"));
            if (order == null || order.optString("paid").equals("1")) {
                return Backend.fail();
            }
            order.put("paid", "1").put("total", call.param("total")).put("card", call.param("card")).put("w_id", call.param("w_id"));
            return Backend.ok();
        });
    }
}
