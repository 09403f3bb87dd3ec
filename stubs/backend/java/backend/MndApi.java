package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The endpoints of the backend replacement that the menu-of-the-day screens call.
 *
 * A menu of the day in "mnd"."menus": mnd_id, cp_id, total (the price as typed), desc, and its items
 * (it_menu, it_name, it_description, it_price, img_url, as the builder sends them).
 */
class MndApi {

    static void register(Backend b) {
        // Whether the company has a menu of the day ("mnd" "1") and its id.
        b.on("appscripts/pos/mnd/checkMnd.php", call -> {
            JSONObject menu = Backend.find(menus(call), "cp_id", call.param("cp_id"));
            return Backend.ok().put("mnd", menu == null ? "0" : "1").put("mnd_id", menu == null ? "" : menu.optString("mnd_id"));
        });
        // The items of a menu; each carries the menu's price and description.
        b.on("appscripts/pos/mnd/getMnd.php", call -> {
            JSONObject menu = Backend.find(menus(call), "mnd_id", call.param("mnd_id"));
            if (menu == null) {
                return Backend.fail();
            }
            JSONArray data = new JSONArray();
            JSONArray items = menu.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                data.put(new JSONObject().put("it_name", item.optString("it_name")).put("img_url", item.optString("img_url"))
                        .put("it_price", menu.optString("total")).put("it_desc", menu.optString("desc")));
            }
            return Backend.ok(data);
        });
        // A new menu (mnd_id "0") or the new items, price and description of an existing one.
        b.on("appscripts/pos/mnd/sendOrders.php", call -> {
            JSONObject menu;
            if (call.param("mnd_id").equals("0")) {
                menu = new JSONObject().put("mnd_id", call.backend.nextId("mnd")).put("cp_id", call.param("cp_id"));
            } else {
                menu = Backend.find(menus(call), "mnd_id", call.param("mnd_id"));
                if (menu == null) {
                    return Backend.fail();
                }
            }
            JSONArray items = new JSONObject(call.param("user_order_array")).getJSONArray("data");
            menu.put("total", call.param("total")).put("desc", call.param("desc")).put("items", items);
            if (call.param("mnd_id").equals("0")) {
                menus(call).put(menu);
            }
            return Backend.ok();
        });
        // A new description for a menu.
        b.on("appscripts/pos/mnd/editDescription.php", call -> {
            JSONObject menu = Backend.find(menus(call), "mnd_id", call.param("mnd_id"));
            if (menu == null) {
                return Backend.fail();
            }
            menu.put("desc", call.param("desc"));
            return Backend.ok();
        });
        // Removes a menu with its items.
        b.on("appscripts/pos/mnd/deleteMnd.php", call -> {
            JSONArray menus = menus(call);
            for (int i = 0; i < menus.length(); i++) {
                if (menus.getJSONObject(i).optString("mnd_id").equals(call.param("mnd_id"))) {
                    menus.remove(i);
                    return Backend.ok();
                }
            }
            return Backend.fail();
        });
    }

    private static JSONArray menus(Backend.Call call) throws org.json.JSONException {
        return call.db().getJSONObject("mnd").getJSONArray("menus");
    }
}
