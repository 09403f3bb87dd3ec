/*
 * Shows one menu, chosen by the "mnd" argument, and lets the user edit or delete it. onCreateView
 * wires the buttons and calls getCategoryItems. Its Volley GET refills mData, the list shared with
 * the horizontal adapter, and sets the price and description from the first item. The description
 * dialog sends changeDescription, which then reloads the menu; the confirm dialog sends removeMnd,
 * which closes the screen on reply. Each button bounces on touch down and acts on touch up, and
 * every request uses the mnd value fixed when the view is created.
 */
package com.garvirex.insuitbusiness;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garvirex.insuitbusiness.adapters.Adapter_Listmenu_Shmnd;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_ShowMnd extends Fragment {

    View view;
    LayoutInflater mInflater;
    RelativeLayout mContainer;
    String category;
    /**
     * Id of the menu being shown. It starts empty and is replaced in onCreateView only when the
     * "mnd" argument is present; it is then passed to every request and to the next fragment.
     */
    String mnd = "";
    /**
     * Items of the current menu, in server order. The adapter holds this same list, so it is
     * cleared and refilled in place and followed by notifyDataSetChanged rather than being
     * replaced.
     */
    ArrayList<JSONObject> mData;
    Adapter_Listmenu_Shmnd mAdapter;
    static OnListFragmentInteractionListener mListener;
    RecyclerView mList;
    static boolean canclick = false;
    TextView field_desc;
    TextView mPrice;
    public static JSONArray stock_array;
    ViewPager mPager;
    TabLayout mPagerTabs;
    ArrayList<JSONObject> mCurrentItems;
    ArrayList<JSONObject> mPagedata;
    ImageView btn_back;
    /**
     * These button views are static, so each new instance overwrites them with its own views when
     * its view is created.
     */
    public static TextView done_btn;
    public static TextView changedesc_btn;
    public static TextView remove_btn;
    public static GarviRex_Progress mPrg;
    ImageView bg_helper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means no parent applies the root element's layout params
        // here.
        view = inflater.inflate(R.layout.fragment_showmnd, null);
        MainActivity.UI_STATE = Utils.VAR_STATE_MAIN_FRAG_FRAG;
        Bundle bnd = getArguments();
        // The argument bundle is used directly, so the fragment must be created with arguments
        // set; a missing "mnd" key leaves mnd as the empty string.
        if(bnd.getString("mnd") != null){
            mnd = bnd.getString("mnd");
        }
        mInflater = inflater;
        mData = new ArrayList<JSONObject>();
        mPrice = view.findViewById(R.id.shmnd_price);
        mList = view.findViewById(R.id.shmnd_mainlist);
        btn_back = view.findViewById(R.id.shmnd_backbtn);
        done_btn = view.findViewById(R.id.shmnd_changemndbtn);
        changedesc_btn = view.findViewById(R.id.shmnd_descbtn);
        remove_btn = view.findViewById(R.id.shmnd_removebtn);
        field_desc = view.findViewById(R.id.shmnd_desc);
        bg_helper = view.findViewById(R.id.shmnd_bghelper);
        // Setting a click listener, even an empty one, makes the view clickable, so touches on it
        // are consumed here instead of reaching views behind it.
        bg_helper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        mAdapter = new Adapter_Listmenu_Shmnd(mData);
        mList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mList.setAdapter(mAdapter);

        // Returning true consumes the whole gesture, which lets ACTION_UP arrive after
        // ACTION_DOWN. The bounce plays on down and the action runs on up; other actions such as
        // ACTION_CANCEL do nothing. Every button listener in this class follows the same pattern.
        btn_back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:{
                        final Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.button_bounce);
                        MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
                        anim.setInterpolator(interpolator);
                        btn_back.startAnimation(anim);
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        getActivity().getSupportFragmentManager().popBackStack();
                        break;
                    }
                }
                return true;
            }
        });

        // On release, opens Fragment_MenuOfTheDay for the same menu id.
        done_btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:{
                        final Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.button_bounce);
                        MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
                        anim.setInterpolator(interpolator);
                        done_btn.startAnimation(anim);
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        Fragment_MenuOfTheDay frg = new Fragment_MenuOfTheDay();
                        Bundle bnd = new Bundle();
                        bnd.putString("mnd", mnd);
                        frg.setArguments(bnd);
                        // add, unlike replace, keeps this fragment underneath, and the back stack
                        // entry lets back remove the new fragment and return here.
                        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.m_fullscrecontainer, frg).addToBackStack("").commit();
                        break;
                    }
                }
                return true;
            }
        });

        // Opens the edit dialog prefilled with the description currently shown, so the user edits
        // it rather than retyping it.
        changedesc_btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:{
                        final Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.button_bounce);
                        MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
                        anim.setInterpolator(interpolator);
                        changedesc_btn.startAnimation(anim);
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        openSimpleDialog(getActivity(),
                                getString(R.string.txt_changedescmnd), field_desc.getText().toString());
                        break;
                    }
                }
                return true;
            }
        });

        // Only opens a confirmation; the deletion itself happens in the dialog's done button
        // through removeMnd.
        remove_btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:{
                        final Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.button_bounce);
                        MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
                        anim.setInterpolator(interpolator);
                        remove_btn.startAnimation(anim);
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        openConfirmDialog(getActivity(),
                                getString(R.string.txt_rmvmenumnd),
                                getString(R.string.txt_rmvmndhint), getString(R.string.txt_cancelmndbtn), getString(R.string.txt_rmvmndbtn));
                        break;
                    }
                }
                return true;
            }
        });

        // The load starts every time the view is created, so coming back after this fragment's
        // view was destroyed fetches the menu again.
        getCategoryItems(mnd);

        return view;
    }

    /**
     * Builds a two-button dialog from a custom layout, with the title, message and button labels
     * supplied by the caller. Cancel only dismisses it. Done calls removeMnd with this fragment's
     * mnd and dismisses right away, without waiting for the server reply.
     */
    public void openConfirmDialog(Context context, String txt_title, String txt_message, String txt_cancelbtn, String txt_donebtn){
        final Dialog builder = new Dialog(context);
        View dialog = mInflater.inflate(R.layout.util_alertdialog_simple, null);
        // The window feature has to be requested before setContentView, because Android throws if
        // it is requested after the content is set.
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(dialog);

        TextView title = dialog.findViewById(R.id.simpledialog_title);
        TextView messageview = dialog.findViewById(R.id.simpledialog_message);
        final TextView btn_cancel = dialog.findViewById(R.id.simpledialog_cancel);
        final TextView btn_done = dialog.findViewById(R.id.simpledialog_donebtn);
        title.setText(txt_title);
        messageview.setText(txt_message);
        btn_cancel.setText(txt_cancelbtn);
        btn_done.setText(txt_donebtn);

        btn_cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:{
                        final Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.button_bounce);
                        MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
                        anim.setInterpolator(interpolator);
                        btn_cancel.startAnimation(anim);
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        builder.dismiss();
                        break;
                    }
                }
                return true;
            }
        });

        btn_done.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:{
                        final Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.button_bounce);
                        MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
                        anim.setInterpolator(interpolator);
                        btn_done.startAnimation(anim);
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        removeMnd(mnd);
                        builder.dismiss();
                        break;
                    }
                }
                return true;
            }
        });

        // A transparent window background lets the layout's own background and shape show instead
        // of the default dialog frame.
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.show();
    }

    /**
     * Fetches the items of the given menu and refreshes the list, price and description when the
     * reply arrives. It is asynchronous and returns before anything is shown.
     */
    public void getCategoryItems(final String mnd){
        String getmnd_flag = "1";
        // the stored company id is read but not sent: the menu is picked by its id alone, and
        // getmnd_flag fills the getMnd flag
        Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_ID);
        // The format string takes the getMnd flag first and the menu id second, so the argument
        // order must match Utils.URL_GET_MND.
        String url = String.format(Utils.URL_GET_MND, getmnd_flag, mnd);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("cipuli mnd", response);
                try{
                    // Clearing happens before parsing. A reply that fails to parse, or whose
                    // response field is not "1", therefore leaves the list empty while the price
                    // and description keep their previous text.
                    mData.clear();
                    JSONObject obj = new JSONObject(response);
                    JSONArray arr = obj.optJSONArray("data");
                    // Items are only loaded when the response field is "1". The first element of
                    // "data" supplies the price and description for the whole menu. If "data" is
                    // missing or empty, the exception is caught below, where the adapter is
                    // notified as well.
                    if(obj.getString("response").equals("1")) {
                        for (int i = 0; i < arr.length(); i++) {
                            mData.add(arr.optJSONObject(i));
                        }
                        // The price text is the stored currency, a space, then the first item's
                        // it_price; for example, currency "USD" and it_price "12.50" show "USD
                        // 12.50".
                        mPrice.setText(Utils.getStringFromPref(getActivity(), Utils.VAR_COMPANY_CURRENCY) + " " +arr.optJSONObject(0).optString("it_price"));
                        field_desc.setText(arr.optJSONObject(0).optString("it_desc"));
                    }
                    mAdapter.notifyDataSetChanged();
                }catch(Exception e){
                    mAdapter.notifyDataSetChanged();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error, only a toast is shown, and the previous list
                // contents are kept. After the user has left the screen nothing is shown.
                if (!isAdded()) return;
                Utils.showToast(getString(R.string.alert_connectionprb));
                error.printStackTrace();
            }
        });

        VolleyRequestQue.getInstance(GarvirexBusiness.getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Sends the new description for the given menu as a GET query, then reloads the menu so the
     * shown description comes from the server.
     */
    public void changeDescription(final String mnd, final String message){
        String url = "";
        try {
            // The message is URL-encoded as UTF-8 so that spaces and symbols survive in the query;
            // for example, "New lunch" becomes "New+lunch". The arguments fill the flag, menu id
            // and message slots of Utils.URL_DESC_MND in that order.
            url = String.format(Utils.URL_DESC_MND, "1", mnd, URLEncoder.encode(message, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("cipuli mnd", response);
                try{
                    // The reply body is only logged, not checked, so the reload runs on any
                    // successful HTTP reply. The notifyDataSetChanged on the next line runs before
                    // the reload's own reply and only redraws the current list.
                    getCategoryItems(mnd);
                    mAdapter.notifyDataSetChanged();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // getString needs the fragment to be attached to its activity, so the toast is
                // skipped once the user has left the screen.
                if (!isAdded()) return;
                Utils.showToast(getString(R.string.alert_connectionprb));
                error.printStackTrace();
            }
        });

        VolleyRequestQue.getInstance(GarvirexBusiness.getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Sends the delete request for the given menu. The reply body is not inspected, and on any
     * successful HTTP reply the screen is closed by popping the back stack.
     */
    public void removeMnd(final String mnd){
        String deletemnd_flag = "1";
        String url = String.format(Utils.URL_DEL_MND, deletemnd_flag, mnd);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("cipuli mnd", response);
                try{
                    // If the fragment is no longer attached, getActivity() returns null; the
                    // resulting exception is caught and printed, and nothing is popped.
                    getActivity().getSupportFragmentManager().popBackStack();
                    mAdapter.notifyDataSetChanged();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                Utils.showToast(getString(R.string.alert_connectionprb));
                error.printStackTrace();
            }
        });

        VolleyRequestQue.getInstance(GarvirexBusiness.getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Only defers to the base class; nothing is taken from the context here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Callback type for passing an item together with an image view; the static mListener field is
     * declared with this type.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(JSONObject item, ImageView anchor);
    }

    /**
     * Builds an edit dialog whose text field starts with txt_message. Done sends the edited text
     * through changeDescription for this fragment's mnd and closes the dialog; cancel closes it
     * without sending anything.
     */
    private void openSimpleDialog(Context context, String txt_title, String txt_message){
        final Dialog builder = new Dialog(context);
        View dialog = mInflater.inflate(R.layout.util_alertdialog_edittextsimple, null);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(dialog);

        TextView title = dialog.findViewById(R.id.editsimple_title);
        final EditText messageview = dialog.findViewById(R.id.editsimple_message);
        final TextView btn_cancel = dialog.findViewById(R.id.editsimple_cancel);
        final TextView btn_done = dialog.findViewById(R.id.editsimple_donebtn);
        title.setText(txt_title);
        messageview.setText(txt_message);

        btn_cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:{
                        final Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce);
                        MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
                        anim.setInterpolator(interpolator);
                        btn_cancel.startAnimation(anim);
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        builder.dismiss();
                        break;
                    }
                }
                return true;
            }
        });

        btn_done.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:{
                        final Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce);
                        MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
                        anim.setInterpolator(interpolator);
                        btn_done.startAnimation(anim);
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        // The dialog is dismissed immediately, and the new description appears
                        // only after both the update and the following reload have replied.
                        changeDescription(mnd, messageview.getText().toString());
                        builder.dismiss();
                        break;
                    }
                }
                return true;
            }
        });

        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.show();
    }
}
