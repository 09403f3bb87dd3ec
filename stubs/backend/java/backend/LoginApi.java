/*
 * Sign-in endpoint: right credentials return the company minus its password and each waiter's id
 * and name; anything else fails.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/** The endpoints of the backend replacement that the sign-in screen calls. */
class LoginApi {

    static void register(Backend b) {
        // LoginActivity: the company's credentials -> its data and its waiters.
        b.on("appscripts/pos/login_auth.php", call -> {
            JSONObject company = call.db().getJSONObject("company");
            if (!call.param("tablet_login").equals("1")
                    || !call.param("username").equals(company.optString("cp_username"))
                    || !call.param("password").equals(company.optString("password"))) {
                return Backend.fail();
            }
            JSONObject data = new JSONObject(company.toString());
            data.remove("password");
            JSONArray waiters = new JSONArray();
            JSONArray all = call.db().getJSONArray("waiters");
            for (int i = 0; i < all.length(); i++) {
                JSONObject waiter = all.getJSONObject(i);
                waiters.put(new JSONObject().put("w_id", waiter.optString("w_id")).put("w_full_name", waiter.optString("w_full_name")));
            }
            return Backend.ok(new JSONArray().put(data)).put("waiters", waiters);
        });
    }
}
