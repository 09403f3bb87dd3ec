package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The endpoints of the backend replacement that the main menu and its screens call: the register
 * balance, the waiters' PINs and the stock. The clocking endpoints are shared (MenuApi).
 */
class MainMenuApi {

    static void register(Backend b) {
        // Fragment_MainMenu and Fragment_CashRegister: the stored register amount ("" when none).
        // Fragment_CashRegister: stores the typed amount, which the app sends as its field shows it
        // (e.g. "$1,234.50"); only its digits and point are kept.
        b.on("appscripts/pos/cash_register.php", call -> {
            if (!call.param("cp_id").equals(call.db().getJSONObject("company").optString("cp_id"))) {
                return Backend.fail();
            }
            JSONObject register = call.db().getJSONObject("register");
            if (call.param("get_solde").equals("1")) {
                return Backend.ok().put("init_solde", register.optString("init_solde"));
            }
            String amount = call.param("init_solde").replaceAll("[^0-9.]", "");
            if (!call.param("register_solde").equals("1") || !amount.matches("\\d+\\.?\\d*|\\.\\d+")) {
                return Backend.fail();
            }
            register.put("init_solde", amount);
            return Backend.ok();
        });

        // Fragment_Clockin: is this the waiter's PIN ("1"), or not ("0")?
        b.on("appscripts/pos/waitersSettings/checkOldPwd.php", call -> {
            JSONObject waiter = Backend.find(call.db().getJSONArray("waiters"), "w_id", call.param("w_id"));
            boolean right = waiter != null && waiter.optString("w_pwd").equals(call.param("old_pwd"));
            return call.param("checkOldPwd").equals("1") && right ? Backend.ok() : Backend.fail();
        });
        // Fragment_Clockin: the waiter's new PIN, which clocking then asks for.
        b.on("appscripts/pos/waitersSettings/updatePassword.php", call -> {
            JSONObject waiter = Backend.find(call.db().getJSONArray("waiters"), "w_id", call.param("w_id"));
            if (!call.param("updatePwd").equals("1") || waiter == null || call.param("new_pwd").isEmpty()) {
                return Backend.fail();
            }
            waiter.put("w_pwd", call.param("new_pwd"));
            return Backend.ok();
        });

        // Fragment_Stock (POST, form field stock_array = {"data":[items]}): each item's new stock;
        // an empty field disables the item's stock ("-1").
        b.on("appscripts/pos/stock.php", call -> {
            if (!call.param("set_stock").equals("1")
                    || !call.param("cp_id").equals(call.db().getJSONObject("company").optString("cp_id"))) {
                return Backend.fail();
            }
            JSONArray edits = new JSONObject(call.param("stock_array")).getJSONArray("data");
            JSONArray items = call.db().getJSONArray("items");
            for (int i = 0; i < edits.length(); i++) {
                String stock = edits.getJSONObject(i).optString("stock").trim();
                if (!stock.isEmpty() && !stock.matches("-?\\d+")) {
                    return Backend.fail();
                }
            }
            for (int i = 0; i < edits.length(); i++) {
                JSONObject edit = edits.getJSONObject(i);
                JSONObject item = Backend.find(items, "it_id", edit.optString("it_id"));
                if (item != null) {
                    String stock = edit.optString("stock").trim();
                    item.put("stock", stock.isEmpty() ? "-1" : stock);
                }
            }
            return Backend.ok();
        });
    }
}
