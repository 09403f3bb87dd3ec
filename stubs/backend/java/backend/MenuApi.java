package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The endpoints of the backend replacement that several parts of the app share: the menu with its
 * customizations, the waiters' clocking, and removing a unit of an order line.
 *
 * An order line in "orders": o_id, tb_id, o_unique_nr, w_id, it_menu, it_name, it_description, it_price,
 * it_quantity (a number), o_seen ("2" on the last line of a batch) and o_state (where the line stands).
 */
class MenuApi {

    static void register(Backend b) {
        // The menu categories in tab order, and the currency.
        b.on("appscripts/pos/getMenu.php", call -> {
            JSONObject company = call.db().getJSONObject("company");
            if (!call.param("company_id").equals(company.optString("cp_id"))) {
                return Backend.fail();
            }
            return Backend.ok(call.db().getJSONArray("menus")).put("cp_currency", company.optString("cp_currency"));
        });
        // The items of a category, with their stock.
        b.on("appscripts/pos/getItems.php", call ->
                Backend.ok(Backend.filter(call.db().getJSONArray("items"), "menu_id", call.param("menu_id"))));
        // The customization groups of an item.
        b.on("appscripts/getCustomize.php", call ->
                Backend.ok(Backend.filter(call.db().getJSONArray("customizations"), "it_id", call.param("item_id"))));
        // The options of a customization group.
        b.on("appscripts/getCustomOption.php", call ->
                Backend.ok(Backend.filter(call.db().getJSONArray("options"), "cst_id", call.param("custom_id"))));

        // Every waiter of the company with the clocking status ("1" in, "0" out).
        b.on("appscripts/pos/clocking/getClockingStatus.php", call -> {
            if (!call.param("cp_id").equals(call.db().getJSONObject("company").optString("cp_id"))) {
                return Backend.fail();
            }
            JSONArray data = new JSONArray();
            JSONArray waiters = call.db().getJSONArray("waiters");
            for (int i = 0; i < waiters.length(); i++) {
                JSONObject waiter = waiters.getJSONObject(i);
                data.put(new JSONObject().put("w_id", waiter.optString("w_id"))
                        .put("w_full_name", waiter.optString("w_full_name")).put("status", waiter.optString("status")));
            }
            return Backend.ok(data);
        });
        // Clocks a waiter in or out when the PIN is the waiter's.
        b.on("appscripts/pos/clocking/changeStatus.php", call -> {
            JSONObject waiter = Backend.find(call.db().getJSONArray("waiters"), "w_id", call.param("w_id"));
            if (waiter == null || !waiter.optString("w_pwd").equals(call.param("w_pwd"))
                    || !(call.param("status").equals("0") || call.param("status").equals("1"))) {
                return Backend.fail();
            }
            waiter.put("status", call.param("status"));
            return Backend.ok();
        });

        // One unit less of an order line; the last unit removes the line, and a batch's end mark moves to
        // the line above (to_separate).
        b.on("appscripts/pos/removeOrder.php", call -> {
            JSONArray orders = call.db().getJSONArray("orders");
            for (int i = 0; i < orders.length(); i++) {
                JSONObject line = orders.getJSONObject(i);
                if (!line.optString("o_id").equals(call.param("order_id"))) {
                    continue;
                }
                if (line.optInt("it_quantity", 1) > 1) {
                    line.put("it_quantity", line.optInt("it_quantity") - 1);
                } else {
                    orders.remove(i);
                    JSONObject above = Backend.find(orders, "o_id", call.param("to_separate"));
                    if (line.optString("o_seen").equals("2") && above != null) {
                        above.put("o_seen", "2");
                    }
                }
                return Backend.ok();
            }
            return Backend.fail();
        });
    }
}
