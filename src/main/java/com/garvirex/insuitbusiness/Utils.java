/*
 * Holds the backend request URL templates, the preference key names, and static helpers that read,
 * write and clear the app's default SharedPreferences and show short toasts. Every URL is built
 * once, when the class loads, by putting a path after VAR_HTTP, and callers fill its %s
 * placeholders in order. Plain strings go straight into preferences. Lists of JSONObject are
 * turned into one string by ObjectSerializer when stored and back when read, so a key written with
 * storeListData must be read with getListFromPref.
 */
package com.garvirex.insuitbusiness;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class Utils {
    // The backend address: the system property garvirex.backend when it is set, else the company's server.
    public static String VAR_HTTP = System.getProperty("garvirex.backend", "https://pos-backend.example/");
    /**
     * Each template is meant for String.format, where the arguments replace %s in order: VAR_LOGIN
     * takes the tablet_login value first and the username second.
     */
    public static String VAR_LOGIN = VAR_HTTP+"appscripts/pos/login_auth.php?tablet_login=%s&username=%s";
    public static String URL_GETDATA = VAR_HTTP+"appscripts/pos/getTables.php?cp_id=%s";
    public static String URL_GETBUSYORDER = VAR_HTTP+"appscripts/pos/getBusyOrders.php?tb_id=%s";
    public static String URL_GETMANUALORDER = VAR_HTTP+"appscripts/pos/getManualOrders.php?tb_id=%s";
    public static String URL_RELEASE_TABLE = VAR_HTTP+"appscripts/pos/releaseTable.php?release=%s&tbid=%s";
    public static String URL_GET_REGCASH = VAR_HTTP+"appscripts/pos/cash_register.php?get_solde=%s&cp_id=%s";
    public static String URL_REGISTER_CASH = VAR_HTTP+"appscripts/pos/cash_register.php?register_solde=%s&cp_id=%s&init_solde=%s";
    /**
     * This template takes seven values, in the order of its query parameters from close_manual to
     * cp_id. If an argument is missing, String.format throws MissingFormatArgumentException
     * instead of building a short URL.
     */
    public static String URL_SEND_MANUALPAYMENT = VAR_HTTP+"appscripts/pos/manualPay/manualPay.php?close_manual=%s&order_nr=%s&w_id=%s&total=%s&tb_id=%s&card=%s&cp_id=%s";
    /**
     * Several templates point at one script, such as getPreOrders.php here and on the next two
     * lines. They differ only in the query parameter names, starting with the first, so the right
     * template must be picked for each request.
     */
    public static String URL_GET_PREORDER = VAR_HTTP+"appscripts/pos/preOrders/getPreOrders.php?pre_bill=%s&cp_id=%s";
    public static String URL_SEND_PREORDER = VAR_HTTP+"appscripts/pos/preOrders/getPreOrders.php?confirm_preOrder=%s&orderNr=%s&user_id=%s";
    public static String URL_GET_LEFTPREORDER = VAR_HTTP+"appscripts/pos/preOrders/getPreOrders.php?confirmed_bill=%s&cp_id=%s";
    public static String URL_GET_EXTRAPREORDER = VAR_HTTP+"appscripts/pos/preOrders/addExtraTime.php?add_extra_time=%s&extraTime=%s&orderNr=%s&cp_id=%s&c_timer=%s&user_id=%s";
    public static String URL_GET_PREORDER_PAUSE = VAR_HTTP+"appscripts/pos/preOrders/checkPreOrder_status.php?checkStatus=%s&cp_id=%s";
    public static String URL_GET_DELIVERY_PAUSE = VAR_HTTP+"appscripts/pos/delivery/checkDelivery_status.php?checkStatus=%s&cp_id=%s";
    public static String URL_GET_DELIVERY = VAR_HTTP+"appscripts/pos/delivery/getDelivery.php?delivery_bills=%s&cp_id=%s";
    public static String URL_CLOSE_DELIVERY = VAR_HTTP+"appscripts/pos/delivery/finishDelivery.php?finish_delivery=%s&deliveryOrder_nr=%s&user_id=%s";
    public static String URL_ACCEPT_DELIVERY = VAR_HTTP+"appscripts/pos/delivery/getDelivery.php?confirm_delivery=%s&orderNr=%s&timer=%s&user_id=%s";
    public static String URL_CHECK_CLOCKIN =  VAR_HTTP+"appscripts/pos/clocking/getClockingStatus.php?get_clocking_status=%s&cp_id=%s";
    public static String URL_SEND_CLOCKIN =  VAR_HTTP+"appscripts/pos/clocking/changeStatus.php?waiter_clocking_change=%s&w_id=%s&status=%s";
    public static String URL_CHECK_PWD =  VAR_HTTP+"appscripts/pos/waitersSettings/checkOldPwd.php?checkOldPwd=%s&w_id=%s";
    public static String URL_UPDATE_PWD =  VAR_HTTP+"appscripts/pos/waitersSettings/updatePassword.php?updatePwd=%s&w_id=%s";
    public static String URL_PAUSE_PREORDER =  VAR_HTTP+"appscripts/pos/preOrders/pausePreOrders.php?pause=%s&cp_id=%s&getvalue=%s";
    public static String URL_PAUSE_DELIVERY =  VAR_HTTP+"appscripts/pos/preOrders/pauseDelivery.php?pause=%s&cp_id=%s&getvalue=%s";
    public static String URL_DECLINE_PREORDER =  VAR_HTTP+"appscripts/pos/preOrders/declinePreOrder.php?decline_preorder=%s&preorder_nr=%s&user_id=%s";
    public static String URL_DECLINE_DELIVERY =  VAR_HTTP+"appscripts/pos/delivery/declineDelivery.php?decline_delivery=%s&delivery_nr=%s&user_id=%s";
    public static String URL_NOTIFY_USER_PRE =  VAR_HTTP+"appscripts/pos/preOrders/instantOrder.php?callUser=%s&orderNr=%s&user_id=%s";
    public static String URL_DELETE_IMAGE =  VAR_HTTP+"appscripts/pos/explorer/removePhoto.php?removeImage=%s&photo_id=%s";
    public static String URL_CLOSE_PREORDER =  VAR_HTTP+"appscripts/pos/preOrders/finishPreOrder.php?finish_preOrder=%s&preOrder_nr=%s&user_id=%s";
    public static String URL_CHECK_MND =  VAR_HTTP+"appscripts/pos/mnd/checkMnd.php?checkMnd=%s&cp_id=%s";
    public static String URL_GET_ACC_DELIVERY =  VAR_HTTP+"appscripts/pos/delivery/getDelivery.php?confirmed_delivery=%s&cp_id=%s";
    public static String URL_SEND_EXPLORE_PICS =  VAR_HTTP+"appscripts/pos/explorer/addPhoto.php?imagesUpload=%s&cp_id=%s&username=%s";
    public static String URL_GET_STOCK =  VAR_HTTP+"appscripts/pos/stock.php?get_stock=%s&cp_id=%s";
    public static String URL_SEND_STOCK =  VAR_HTTP+"appscripts/pos/stock.php?set_stock=%s&cp_id=%s";
    public static String URL_GET_TAWAY_ORDERNR =  VAR_HTTP+"appscripts/pos/takeAway/getOrderNr.php?takeAwayOrder=%s";
    public static String URL_SEND_TAKEAWAY =  VAR_HTTP+"appscripts/pos/sendTakeAwayOrders.php?order_nr=%s&cp_id=%s&w_id=%s";
    public static String URL_SEND_MND =  VAR_HTTP+"appscripts/pos/mnd/sendOrders.php?mnd=%s&mnd_id=%s&cp_id=%s&total=%s&desc=%s";
    public static String URL_SEND_IG =  VAR_HTTP+"appscripts/pos/sendIg.php?sendIgPic=%s&cp_id=%s&desc=%s";
    public static String URL_GET_REMAINING_TIME =  VAR_HTTP+"appscripts/pos/preOrders/getRemainingTime.php?orderNr=%s";
    public static String URL_GET_REMDEL_TIME =  VAR_HTTP+"appscripts/pos/delivery/getRemainingTime.php?orderNr=%s";
    public static String URL_GET_ORDER =  VAR_HTTP+"appscripts/pos/getOrders.php?tb_id=%s";
    public static String URL_GET_PREQR =  VAR_HTTP+"appscripts/pos/getPreorderToQr.php?pr2qr=%s&tb_id=%s";
    public static String URL_CONFIRM_ORDER =  VAR_HTTP+"appscripts/pos/confirmOrder.php?tb_id=%s&timer=%s&waiter_id=%s&cp_id=%s";
    public static String URL_CONFIRM_PREORDER =  VAR_HTTP+"appscripts/pos/confirmOrder.php?confirm_preOrder_table=%s&tb_id=%s&w_id=%s";
    public static String URL_BILL_CONFIRM =  VAR_HTTP+"appscripts/pos/billConfirm.php?b_id=%s&ordernr=%s&b_tb_id=%s&b_group=%s&user_id=%s&cp_id=%s";
    public static String URL_GET_BILLS =  VAR_HTTP+"appscripts/pos/getBillOrders.php?tb_id=%s";
    public static String URL_REMOVE_ITEM =  VAR_HTTP+"appscripts/pos/removeOrder.php?order_id=%s&to_separate=%s&quantity=%s";
    public static String URL_GET_ITEMS =  VAR_HTTP+"appscripts/pos/getItems.php?menu_id=%s";
    public static String URL_GET_CUSTOMIZABLE =  VAR_HTTP+"appscripts/getCustomize.php?item_id=%s";
    public static String URL_SEND_ORDER =  VAR_HTTP+"appscripts/pos/manualPay/sendOrders.php?cp_id=%s&table=%s&rm_id=%s&user_id=%s&order_nr=%s&waiter_id=%s";
    public static String URL_GET_EXPLORE =  VAR_HTTP+"appscripts/pos/explorer/getCpInfo.php?getCompanyInfos=%s&cp_id=%s";
    public static String URL_UPDATE_EXPLORE =  VAR_HTTP+"appscripts/pos/explorer/updateCpInfos.php?updateCompanyInfos=%s&cp_id=%s&description=%s&address=%s&city=%s&phone=%s&email=%s";
    public static String URL_GET_MND =  VAR_HTTP+"appscripts/pos/mnd/getMnd.php?getMnd=%s&mnd_id=%s";
    public static String URL_DESC_MND =  VAR_HTTP+"appscripts/pos/mnd/editDescription.php?editDesc=%s&mnd_id=%s&desc=%s";
    public static String URL_DEL_MND =  VAR_HTTP+"appscripts/pos/mnd/deleteMnd.php?deleteMnd=%s&mnd_id=%s";

    public static String URL_GET_MENU = VAR_HTTP + "appscripts/pos/getMenu.php?company_id=%s";
    public static String URL_GET_CUSTOM_OPTIONS = VAR_HTTP + "appscripts/getCustomOption.php?custom_id=%s";

    /**
     * Takes two values, the table id first and then rm_id.
     */
    public static String URL_GET_ORDER_UNIQUEID = VAR_HTTP + "appscripts/pos/getOrderNr.php?tb_id=%s&rm_id=%s";


    // Keys used for values stored in the default shared preferences
    public static String VAR_COMPANY_NAME = "AAasfJkOP";
    /**
     * These strings are the real SharedPreferences keys. Changing one leaves any data saved under
     * the old key unreachable by the helpers below.
     */
    public static String VAR_COMPANY_UNAME = "AAapmJkOP";
    public static String VAR_COMPANY_ID = "AAaigkOP";
    public static String VAR_COMPANY_LOGO = "AAaglJkOP";
    public static String VAR_USERNAME = "AAaUnJkOP";
    public static String VAR_PASSWORD = "AAaPwJkOP";
    public static String VAR_COMPANY_TOKEN = "AAaroJkOP";
    public static String VAR_COMPANY_CURRENCY = "AAaCuJkOP";
    public static String VAR_WAITER_LIST = "AAaWlJkOP";
    /**
     * Each deeper state name adds a suffix to the one before it: "main", then "mainfrag", then
     * "mainfragfrag", then "mainfragfragexplore".
     */
    public static String VAR_STATE_TOPOPBACK = "goBack";
    public static String VAR_STATE_MAIN = "main";
    public static String VAR_STATE_MAIN_FRAG = "mainfrag";
    public static String VAR_STATE_MAIN_FRAG_FRAG = "mainfragfrag";
    public static String VAR_STATE_MAIN_FRAG_FRAG_EXPLORE = "mainfragfragexplore";


    /**
     * Every member is static, so no instance is needed to use the class.
     */
    public Utils() {
    }

    /**
     * Returns "" when the key was never stored or after deleteData, so a caller cannot tell a
     * missing value from a stored empty string.
     */
    public static String getStringFromPref(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String value = prefs.getString(key, "");
        return value;
    }
    /**
     * When the key is absent, the default handed to getString is a newly serialized empty list, so
     * the result is an empty ArrayList and not null. That serialization runs on every call, even
     * when the key exists.
     */
    public static ArrayList<JSONObject> getListFromPref(Context context, String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<JSONObject> value = null;

        // If reading fails with IOException or ClassNotFoundException, only the stack trace is
        // printed and null is returned, so callers must handle null as well as an empty list.
        try {
            // The cast is unchecked: whatever the stored string decodes to is returned as
            // ArrayList<JSONObject>, so the key must have been written by storeListData.
            value = (ArrayList<JSONObject>) ObjectSerializer.deserialize(prefs.getString(key,
                    ObjectSerializer.serialize(new ArrayList<JSONObject>())));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Removes every key in the default preferences, not only the ones named in this class. apply()
     * updates the values in memory at once and writes them to disk in the background.
     */
    public static void deleteData(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().clear().apply();
    }

    /**
     * Stores the whole list as one serialized string under the key. If serialization throws
     * IOException, only the stack trace is printed and the earlier value stays in place.
     */
    public static void storeListData(Context context, String key, ArrayList<JSONObject> data){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            prefs.edit().putString(key, (ObjectSerializer.serialize(data))).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Replaces any earlier value under the key, including a list written by storeListData.
     */
    public static void storeStringData(Context context, String key, String data){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(key,  data).apply();
    }

    /**
     * Uses the context from GarvirexBusiness.getContext(), so no Activity is needed. Toast still
     * needs a thread with a Looper, which is normally the main thread.
     */
    public static void showToast(String message){
        Toast.makeText(GarvirexBusiness.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
