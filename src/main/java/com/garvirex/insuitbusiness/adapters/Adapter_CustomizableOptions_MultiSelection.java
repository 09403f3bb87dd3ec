/*
 * Multiple-choice adapter for Fragment_Manual. Passing true makes each tap toggle only that row's
 * mark. The tapped option is sent to OnListOptionsMultiListener whether it was just checked or
 * unchecked.
 */
package com.garvirex.insuitbusiness.adapters;

import com.garvirex.insuitbusiness.Fragment_Manual;

import java.util.ArrayList;

import org.json.JSONObject;

/** The options of a customization group of Fragment_Manual, several to choose. */
public class Adapter_CustomizableOptions_MultiSelection extends Adapter_Options {

    private final Fragment_Manual.OnListOptionsMultiListener mListener;

    public Adapter_CustomizableOptions_MultiSelection(ArrayList<JSONObject> items, Fragment_Manual.OnListOptionsMultiListener listener) {
        super(items, true);
        mListener = listener;
    }

    @Override
    void onOptionSelected(JSONObject item) {
        mListener.onListOptionsMultiListener(item);
    }
}
