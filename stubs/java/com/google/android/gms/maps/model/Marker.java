// Stand-in for Play services' Marker: a marker on a GoogleMap stand-in, dropped from the map's
// list on remove().
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {
    private final List<Marker> mMapMarkers;
    private LatLng mPosition;
    private String mTitle;
    private BitmapDescriptor mIcon;
    private float mZIndex;

    public Marker(List<Marker> mapMarkers, MarkerOptions options) {
        mMapMarkers = mapMarkers;
        mPosition = options.getPosition();
        mTitle = options.getTitle();
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    /**
     * The Maps SDK Marker has no getIcon; here it returns the last setIcon value, null before any.
     */
    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setZIndex(float zIndex) {
        mZIndex = zIndex;
    }

    public float getZIndex() {
        return mZIndex;
    }

    public void remove() {
        mMapMarkers.remove(this);
    }
}
