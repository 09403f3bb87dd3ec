/*
 * Multiple-choice adapter for Fragment_MenuOfTheDay. Passing true makes Adapter_Options toggle the
 * tapped row alone. The option goes to the fragment's OnListOptionsMultiListener after each
 * toggle, on and off alike.
 */
package com.garvirex.insuitbusiness.adapters;

import com.garvirex.insuitbusiness.Fragment_MenuOfTheDay;

import java.util.ArrayList;

import org.json.JSONObject;

/** The options of a customization group of Fragment_MenuOfTheDay, several to choose. */
public class Adapter_CustomizableOptions_MultiSelection_Mnd extends Adapter_Options {

    private final Fragment_MenuOfTheDay.OnListOptionsMultiListener mListener;

    public Adapter_CustomizableOptions_MultiSelection_Mnd(ArrayList<JSONObject> items, Fragment_MenuOfTheDay.OnListOptionsMultiListener listener) {
        super(items, true);
        mListener = listener;
    }

    @Override
    void onOptionSelected(JSONObject item) {
        mListener.onListOptionsMultiListener(item);
    }
}
