/*
 * Single-choice adapter for Fragment_Manual. Passing false makes Adapter_Options keep at most one
 * check mark. Every tapped option is forwarded to the fragment's OnListOptionsListener.
 */
package com.garvirex.insuitbusiness.adapters;

import com.garvirex.insuitbusiness.Fragment_Manual;

import java.util.ArrayList;

import org.json.JSONObject;

/** The options of a customization group of Fragment_Manual, one to choose. */
public class Adapter_CustomizableOptions extends Adapter_Options {

    private final Fragment_Manual.OnListOptionsListener mListener;

    public Adapter_CustomizableOptions(ArrayList<JSONObject> items, Fragment_Manual.OnListOptionsListener listener) {
        super(items, false);
        mListener = listener;
    }

    @Override
    void onOptionSelected(JSONObject item) {
        mListener.onListOptionsListener(item);
    }
}
