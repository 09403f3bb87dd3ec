/*
 * Turns a list of JSON menu objects into pager pages, one tab per object. Each tab is titled with
 * the object's menu_name. Each page is a new Fragment_Menu whose arguments carry menu_id and
 * menu_name.
 */
package com.garvirex.insuitbusiness;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuFragAdapter extends FragmentPagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;
    Fragment_Menu fragment;

    /**
     * Static, so constructing another MenuFragAdapter replaces the list that every existing
     * instance of this class reads.
     */
    static List<JSONObject> mData;

    private String[] tabTitleser;
    private List<String> tabTitles = new ArrayList<>();

    public MenuFragAdapter(FragmentManager fm, Context context, List<JSONObject> data) {
        super(fm);
        mData = data;
        mContext = context;

        for(int i = 0; i < mData.size(); i++){
            tabTitles.add(i, mData.get(i).optString("menu_name"));
        }

        mLayoutInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // getString throws when menu_name is missing, and that case falls back to "not found".
        String s = "not found";
        try {
            s = mData.get(position).getString("menu_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    @Override
    public Fragment getItem(int position) {

        // Uses optString, so a missing key becomes an empty string in the arguments; the fragment
        // field keeps only the most recently created page.
        fragment = new Fragment_Menu();
        Bundle bundle = new Bundle();
        bundle.putString("menu_id", mData.get(position).optString("menu_id"));
        bundle.putString("menu_name", mData.get(position).optString("menu_name"));
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int getCount() {
        return mData.size();
    }
}
