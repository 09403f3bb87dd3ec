/*
 * Multiple-choice adapter for Fragment_TakeAway. Passing true makes each tap toggle that row's
 * mark. The option is forwarded to OnListOptionsMultiListener after every toggle, whether it was
 * checked or unchecked.
 */
package com.garvirex.insuitbusiness.adapters;

import com.garvirex.insuitbusiness.Fragment_TakeAway;

import java.util.ArrayList;

import org.json.JSONObject;

/** The options of a customization group of Fragment_TakeAway, several to choose. */
public class Adapter_CustomizableOptions_MultiSelection_TakeAway extends Adapter_Options {

    private final Fragment_TakeAway.OnListOptionsMultiListener mListener;

    public Adapter_CustomizableOptions_MultiSelection_TakeAway(ArrayList<JSONObject> items, Fragment_TakeAway.OnListOptionsMultiListener listener) {
        super(items, true);
        mListener = listener;
    }

    @Override
    void onOptionSelected(JSONObject item) {
        mListener.onListOptionsMultiListener(item);
    }
}
