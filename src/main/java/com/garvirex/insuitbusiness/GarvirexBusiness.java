/*
 * Holds the running Application in a static field set in onCreate, so getContext and getInstance
 * reach it without a Context.
 */
package com.garvirex.insuitbusiness;

import android.app.Application;

public class GarvirexBusiness extends Application {

    private static GarvirexBusiness instance;

    public static GarvirexBusiness getInstance() {
        return instance;
    }

    public static GarvirexBusiness getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }
}
