// Stand-in for Play services' GoogleMap: draws no tiles (no map service here), but keeps its
// markers, camera, flags and KML shapes where a run can read them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Shape> mShapes = new ArrayList<>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private boolean mTrafficEnabled;
    private boolean mBuildingsEnabled;
    private boolean mMyLocationEnabled;
    private OnInfoWindowClickListener mInfoWindowClickListener;

    public void moveCamera(CameraUpdate update) {
        // The zoom is kept as given in this stub, while the real map clamps it to its minimum and
        // maximum zoom levels.
        mCameraPosition = update.mPosition;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        // A null position is accepted in this stub, while the real map throws
        // IllegalArgumentException when the options carry no position.
        Marker marker = new Marker(mMarkers, options);
        mMarkers.add(marker);
        return marker;
    }

    public void setTrafficEnabled(boolean enabled) {
        mTrafficEnabled = enabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
        mBuildingsEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only the flag is stored in this stub, while the real map throws SecurityException when
        // no location permission is granted.
        mMyLocationEnabled = enabled;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    /** Called by KmlLayer for each polygon it puts on the map. */
    public void addShape(String name, List<LatLng> outline) {
        mShapes.add(new Shape(name, outline));
    }

    // Read by runs: what the map shows.

    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    public List<Shape> getShapes() {
        return new ArrayList<>(mShapes);
    }

    public boolean isTrafficEnabled() {
        return mTrafficEnabled;
    }

    public boolean isBuildingsEnabled() {
        return mBuildingsEnabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    /** Plays the user's tap on a marker's info window. */
    public void clickInfoWindow(Marker marker) {
        if (mInfoWindowClickListener != null) {
            mInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** A named polygon's outer boundary. */
    public static class Shape {
        public final String name;
        public final List<LatLng> outline;

        Shape(String name, List<LatLng> outline) {
            this.name = name;
            this.outline = outline;
        }
    }
}
