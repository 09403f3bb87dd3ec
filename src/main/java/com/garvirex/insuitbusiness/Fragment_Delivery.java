package com.garvirex.insuitbusiness;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

/**
 * The deliveries tab.
 */
public class Fragment_Delivery extends Fragment {

    public Fragment_Delivery() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.UI_STATE = Utils.VAR_STATE_MAIN;
        return new View(getActivity());
    }

    public interface OnLeftListInteractionListener {
        void onLeftListInteractionListener(JSONObject item, int pos);
    }

    public interface OnLeftOnSortListener {
        void onLeftSort(JSONObject item, int pos);
    }

    public interface OnRightListInteractionListener {
        void onRightListInteractionListener(JSONObject item, int pos, boolean b);
    }

    public interface RemovableItemsDialogListener {
        void onRemovableItemListener(int pos, String o_id);
    }
}
