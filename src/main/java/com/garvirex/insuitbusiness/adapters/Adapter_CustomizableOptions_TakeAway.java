/*
 * Single-choice adapter for Fragment_TakeAway. Passing false makes Adapter_Options clear the
 * previous mark on each tap. Every tapped option is forwarded to the fragment's
 * OnListOptionsListener.
 */
package com.garvirex.insuitbusiness.adapters;

import com.garvirex.insuitbusiness.Fragment_TakeAway;

import java.util.ArrayList;

import org.json.JSONObject;

/** The options of a customization group of Fragment_TakeAway, one to choose. */
public class Adapter_CustomizableOptions_TakeAway extends Adapter_Options {

    private final Fragment_TakeAway.OnListOptionsListener mListener;

    public Adapter_CustomizableOptions_TakeAway(ArrayList<JSONObject> items, Fragment_TakeAway.OnListOptionsListener listener) {
        super(items, false);
        mListener = listener;
    }

    @Override
    void onOptionSelected(JSONObject item) {
        mListener.onListOptionsListener(item);
    }
}
