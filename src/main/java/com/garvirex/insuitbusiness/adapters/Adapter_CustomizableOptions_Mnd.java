/*
 * Single-choice adapter for Fragment_MenuOfTheDay. Passing false makes Adapter_Options clear the
 * other marks on each tap. The tapped option goes to the fragment's OnListOptionsListener.
 */
package com.garvirex.insuitbusiness.adapters;

import com.garvirex.insuitbusiness.Fragment_MenuOfTheDay;

import java.util.ArrayList;

import org.json.JSONObject;

/** The options of a customization group of Fragment_MenuOfTheDay, one to choose. */
public class Adapter_CustomizableOptions_Mnd extends Adapter_Options {

    private final Fragment_MenuOfTheDay.OnListOptionsListener mListener;

    public Adapter_CustomizableOptions_Mnd(ArrayList<JSONObject> items, Fragment_MenuOfTheDay.OnListOptionsListener listener) {
        super(items, false);
        mListener = listener;
    }

    @Override
    void onOptionSelected(JSONObject item) {
        mListener.onListOptionsListener(item);
    }
}
