/*
 * Holds the data for one order shown on a map: label, order number, address, coordinates and an
 * accepted flag. A Google Maps Marker is attached afterwards through addMarker and read back with
 * getMarker.
 */
package com.garvirex.insuitbusiness;

import com.google.android.gms.maps.model.Marker;

public class NearbyMarkers {

    private Marker marker;
    private String mType;
    private String mLabel;
    private Double mLatitude;
    private Double mLongitude;
    private boolean acc;
    private String mAddress, ordernr;

    /**
     * Takes no Marker, so getMarker returns null until addMarker is called.
     */
    public NearbyMarkers(String label, String ordernr, String add, Double latitude, Double longitude, boolean accepted) {
        this.mLabel = label;
        this.mAddress = add;
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        this.ordernr = ordernr;
        this.acc = accepted;
    }

    public void addMarker(Marker mrk){
        marker = mrk;
    }

    public Marker getMarker(){
        return marker;
    }

    public String getOrdernr() {
        return ordernr;
    }

    /**
     * Returns the label given to the constructor or to setmLabel; no separate time value is
     * stored.
     */
    public String getmTime() {
        return mLabel;
    }

    public String getmAddress() {
        return mAddress;
    }

    public boolean getAccepted(){ return acc; }

    public String getmType() {
        return mType;
    }

    public void setmLabel(String mLabel) {
        this.mLabel = mLabel;
    }

    /**
     * Coordinates are boxed Double values, so they can hold null if null was passed in.
     */
    public Double getmLatitude() {
        return mLatitude;
    }

    public void setAccepted(boolean value) { this.acc = value; }

    public void setmLatitude(Double mLatitude) {
        this.mLatitude = mLatitude;
    }

    public Double getmLongitude() {
        return mLongitude;
    }

    public void setmLongitude(Double mLongitude) {
        this.mLongitude = mLongitude;
    }
}
