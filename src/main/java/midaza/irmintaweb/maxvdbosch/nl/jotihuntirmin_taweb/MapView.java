/*
 * Shows a Google map with live markers for scouting groups, foxes, hunter teams, points and photo
 * assignments loaded from the Midaza API. Construction asks the map fragment for its map, passing
 * the activity as the callback. Once onMapReady receives the map, it is set up and every marker
 * type is loaded once. Two main-thread timers then refresh foxes and hunters every 10 seconds, and
 * points and photo assignments every 30. Markers are kept by type and then item key, so each
 * reload moves or retitles an existing marker instead of adding a duplicate, and onDestroy saves
 * the camera in a static field and stops the timers.
 */
package midaza.irmintaweb.maxvdbosch.nl.jotihuntirmin_taweb;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.data.kml.KmlLayer;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class MapView extends FragmentHelper {
    /**
     * Request code passed with the location permission request in setMyLocationEnabled.
     */
    public static final int REQUEST_LOCATION_MAP = 2;
    private GoogleMap mGoogleMap;
    private Midaza mMidaza;
    private SupportMapFragment mapFragment;
    public boolean running = true;
    /**
     * Static, so it is shared by every MapView: while true, startRepeatingMarkers will not start
     * another pair of timers, and stopRepeatingMarkers clears it.
     */
    public static boolean gettingApi = false;
    /**
     * Marker type, then item key, then marker. onCreate creates the five type buckets, and
     * getMarker, addMarker and removeMarker expect one of those five types. Any other type gets a
     * null bucket and throws NullPointerException.
     */
    protected HashMap<String, HashMap<String, Marker>> markers = new HashMap<>();
    /**
     * Lookup from a marker to the JSON it was created with, tagged with marker_type. onMarkerClick
     * reads that tag to decide what to open.
     */
    protected HashMap<Marker, JSONObject> markerData = new HashMap<>();
    LatLng clubhuis = new LatLng(52.315395,5.62013);
    /**
     * Camera target used at zoom 9 when no earlier camera position was saved.
     */
    LatLng gebiedcenter = new LatLng(52.24507341923119, 5.8268321523437505);
    /**
     * Seconds between refreshes of the fast set (foxes, hunters) and the slow set (points, photo
     * assignments). They are multiplied by 1000 for postDelayed, so 10 becomes 10000 ms.
     */
    int refreshRateInSeconds = 10;
    int refreshRateInSecondsLow = 30;
    /**
     * Set at the end of initMap, so a later onMapReady neither sets up the map again nor starts
     * another round of loads.
     */
    private boolean initedMap = false;
    private Handler mHandler;
    private Handler mHandlerLow;
    private Runnable mRunnable;
    private Runnable mRunnableLow;
    /**
     * Static, so it outlives this instance: onDestroy stores the last camera here and the next
     * initMap starts from it.
     */
    public static CameraPosition cameraPosition;

    public MapView(View v){
        super(v);
        // This onCreate is a private helper, not a lifecycle callback, and it relies on mActivity.
        onCreate();
    }

    private void onCreate() {
        Log.d("MapView", "Mapview created");
        mMidaza = new Midaza(mActivity.getResources(), mActivity.getApplicationContext());
        mapFragment = getSupportMapFragment();
        try {
            // The activity is the callback for getMapAsync. A failure here is only printed, and
            // the map is then never set.
            mapFragment.getMapAsync(mActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The five buckets must exist before any loader runs, because addMarker and getMarker look
        // them up without a null check.
        markers.put("scoutinggroup", new HashMap<String, Marker>());
        markers.put("fox", new HashMap<String, Marker>());
        markers.put("hunter", new HashMap<String, Marker>());
        markers.put("point", new HashMap<String, Marker>());
        markers.put("photo_assignment", new HashMap<String, Marker>());
        Log.d("MapView", "Created view");
    }

    private SupportMapFragment getSupportMapFragment() {
        return ((SupportMapFragment) mActivity
                .getSupportFragmentManager().findFragmentById(R.id.map));
    }

    void onMapReady(GoogleMap googleMap) {
        // Stored before initMap and the loaders run, because they all draw on this map.
        mGoogleMap = googleMap;
        Log.d("MapView", "Map ready");

        // Set up the map and load all markers once
        if(!initedMap) {
            initMap();
            getScoutingGroups();
            getFoxes();
            getHunters();
            getPoints();
            getPhotoAssignments();
            // Scouting groups are loaded only here, once. The timers refresh the other four types.
            startRepeatingMarkers();
        }
    }

    void startRepeatingMarkers() {
        // A call while timers already run returns at once, so the refreshes are never doubled.
        if(gettingApi)return;
        gettingApi = true;
        // Start updates of foxes and hunters every refreshRateInSeconds seconds
        mHandler = new Handler(Looper.getMainLooper());
        // This runs on the main looper, so runOnUiThread runs the updates at once. It reposts
        // itself after every run, even while the map is null, so the cycle continues until
        // stopRepeatingMarkers removes it.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if(mGoogleMap != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Update foxes
                            getFoxes();

                            // Update hunters
                            getHunters();
                        }
                    });
                }
                // Run this again after refreshRateInSeconds seconds
                mHandler.postDelayed(this, refreshRateInSeconds*1000);
            }
        };
        // The first refresh comes after one full interval, because onMapReady has just loaded
        // every type.
        mHandler.postDelayed(mRunnable, refreshRateInSeconds*1000);

        mHandlerLow = new Handler(Looper.getMainLooper());
        mRunnableLow = new Runnable() {
            @Override
            public void run() {
                if(mGoogleMap != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Update photo_assignments
                            getPhotoAssignments();

                            // Update Points
                            getPoints();
                        }
                    });
                }
                // Run this again after refreshRateInSecondsLow seconds
                mHandlerLow.postDelayed(this, refreshRateInSecondsLow*1000);
            }
        };
        mHandlerLow.postDelayed(mRunnableLow, refreshRateInSecondsLow*1000);
    }

    void stopRepeatingMarkers() {
        // Expects startRepeatingMarkers to have run, since the handlers are null before that.
        // onDestroy checks mHandler before calling this.
        mHandler.removeCallbacks(mRunnable);
        mHandlerLow.removeCallbacks(mRunnableLow);
        gettingApi = false;
    }

    protected void initMap() {
        // Restores the camera saved by an earlier instance's onDestroy; otherwise the map centres
        // on the default area at zoom 9.
        if(cameraPosition != null) {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraPosition.target, cameraPosition.zoom));
        }
        else {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(gebiedcenter, 9));
        }

        // Region outlines from a bundled KML resource are drawn only when the deelgebieden setting
        // is on. A parse or read error just leaves the layer out.
        if(MainActivity.mainActivity.getSetting("deelgebieden")) {
            try {
                KmlLayer layer = new KmlLayer(mGoogleMap, R.raw.deelgebieden, mActivity.getApplicationContext());
                layer.addLayerToMap();
            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
            }
        }

        mGoogleMap.setTrafficEnabled(MainActivity.mainActivity.getSetting("traffic"));
        mGoogleMap.setBuildingsEnabled(true);
        // This may only request permission and return, and then the own-location layer stays off
        // for this map.
        setMyLocationEnabled();
        // Details open when a marker's info window is tapped, not the marker itself.
        mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                onMarkerClick(marker);
            }
        });
        initedMap = true;
        Log.d("MapView", "Inited map");
    }

    public void setMyLocationEnabled() {
        // Permission is requested only when neither fine nor coarse location is granted. Either
        // one is enough to turn on the location layer.
        if (
                ActivityCompat.checkSelfPermission(MainActivity.mainActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(MainActivity.mainActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.mainActivity, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_MAP);
            return;
        }
        // Show the own location on the map
        mGoogleMap.setMyLocationEnabled(true);
    }

    /**
     * Only photo assignment markers react: they open PhotoAssignmentActivity with the item's id,
     * or 0 if the JSON has none. Markers of other types, or without data, do nothing.
     */
    protected void onMarkerClick(Marker marker) {
        if(getMarkerData(marker) != null){
            switch (getMarkerData(marker).optString("marker_type", "")) {
                case "photo_assignment":
                    Intent intent = new Intent(MainActivity.mainActivity, PhotoAssignmentActivity.class);
                    intent.putExtra("id", getMarkerData(marker).optInt("id", 0));
                    MainActivity.mainActivity.startActivity(intent);
                    break;
            }
        }
    }

    protected JSONObject getMarkerData(Marker marker) {
        return markerData.get(marker);
    }

    /**
     * Adds or updates a marker. If one exists for the type and key, only a non-null title or
     * position is applied and data is ignored. Otherwise a new marker is made at latLng with its
     * icon and z-index chosen by type, and data is stored after marker_type is written into it,
     * which changes the passed object. Foxes get z-index 2 so they draw above the other types,
     * which use 1.
     */
    protected void addMarker(String markerType, String markerKey, String title, LatLng latLng, JSONObject data){
        if(getMarker(markerType, markerKey) != null){
            if(title != null){
                markers.get(markerType).get(markerKey).setTitle(title);
            }
            if(latLng != null){
                markers.get(markerType).get(markerKey).setPosition(latLng);
            }
        } else {
            MarkerOptions mo = new MarkerOptions()
                    .position(latLng);
            if(title != null){
                mo.title(title);
            }
            Marker marker = mGoogleMap.addMarker(mo);

            // Set marker icons and zIndexes
            switch (markerType){
                case "scoutinggroup":
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.groep_small));
                    marker.setZIndex(1);
                    break;
                case "fox":
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.fox));
                    marker.setZIndex(2);
                    break;
                case "hunter":
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.hunter));
                    marker.setZIndex(1);
                    break;
                case "point":
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.poi));
                    marker.setZIndex(1);
                    break;
                case "photo_assignment":
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.photo));
                    marker.setZIndex(1);
                    break;
            }
            markers.get(markerType).put(markerKey, marker);
            try {
                data.put("marker_type", markerType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            markerData.put(marker, data);
        }
    }

    /**
     * For types without click data: the marker gets an empty JSON object, which still receives
     * marker_type.
     */
    protected void addMarker(String markerType, String markerKey, String title, LatLng latLng){
        addMarker(markerType, markerKey, title, latLng, new JSONObject());
    }

    /**
     * Removes the marker from the map and from its type bucket. A key that is not present is
     * ignored.
     */
    protected void removeMarker(String markerType, String markerKey){
        if(getMarker(markerType, markerKey) != null){
            getMarker(markerType, markerKey).remove();
            markers.get(markerType).remove(markerKey);
        }
    }

    protected Marker getMarker(String markerType, String markerKey){
        return markers.get(markerType).get(markerKey);
    }

    // ======================= Start load mapsview ===========================
    protected void getScoutingGroups(){
        // Groups are keyed by the id inside location, not by the group's own id. A malformed item
        // is skipped and the rest still load.
        mMidaza.apiArray("/scoutinggroups", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for(int i = 0; i < response.length(); i++){
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        JSONObject loc = obj.getJSONObject("location");
                        LatLng coord = new LatLng(loc.getDouble("latitude"), loc.getDouble("longitude"));
                        addMarker("scoutinggroup", String.valueOf(loc.getInt("id")), obj.getString("name"), coord);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    protected void getFoxes(){
        // Get foxes of the foxhunt
        mMidaza.apiArray("/foxes/status", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for(int i = 0; i < response.length(); i++){
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        // A fox without a location is skipped, and any marker it already has stays
                        // where it was.
                        if(obj.has("location") && !obj.isNull("location")) {
                            JSONObject loc = obj.getJSONObject("location");
                            LatLng coord = new LatLng(loc.getDouble("latitude"), loc.getDouble("longitude"));
                            addMarker("fox", String.valueOf(obj.getInt("id")), obj.getString("name"), coord);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    protected void getHunters(){
        // Get hunter teams of the foxhunt
        mMidaza.apiArray("/hunterteams", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for(int i = 0; i < response.length(); i++){
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        // A hunter team with a null last_location is skipped.
                        if(!obj.isNull("last_location")){
                            JSONObject loc = obj.getJSONObject("last_location");
                            LatLng coord = new LatLng(loc.getDouble("latitude"), loc.getDouble("longitude"));

                            // Get the time of 15 minutes ago
                            Calendar c = Calendar.getInstance();
                            c.setTime(new Date()); // Now use today date.
                            // The cutoff is now minus 15 minutes. At 14:00 the cutoff is 13:45, so
                            // a location from 13:50 is shown and one from 13:40 is not.
                            c.add(Calendar.MINUTE, -15); // Subtract 15 min
                            Date fifteenMinAgo = c.getTime();

                            // Get last time created_at from JSON and compare with the api
                            Date markerTime = mMidaza.parseDate(loc.getString("created_at"));
                            Log.i("Joti", "Last hunter time:" + loc.getString("created_at"));

                            // Only show the marker if it is 15 min old or newer
                            if(markerTime.after(fifteenMinAgo)){
                                addMarker("hunter", String.valueOf(obj.getInt("id")), obj.getString("name"), coord);
                            }

                        }
                    } catch (JSONException | ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    protected void getPoints(){
        // Get points of the foxhunt
        mMidaza.apiArray("/points", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for(int i = 0; i < response.length(); i++){
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        JSONObject loc = obj.getJSONObject("location");
                        LatLng coord = new LatLng(loc.getDouble("latitude"), loc.getDouble("longitude"));
                        // Each point is keyed by its own id. One malformed item is skipped without
                        // stopping the loop.
                        addMarker("point", String.valueOf(obj.getInt("id")), obj.getString("name"), coord);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    protected void getPhotoAssignments(){
        // Get photo assignments of the foxhunt
        mMidaza.apiArray("/photo_assignments", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for(int i = 0; i < response.length(); i++){
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        JSONObject loc = obj.getJSONObject("location");
                        LatLng coord = new LatLng(loc.getDouble("latitude"), loc.getDouble("longitude"));
                        // The full item object is passed as data, so onMarkerClick can later read
                        // its id.
                        addMarker("photo_assignment", String.valueOf(obj.getInt("id")), obj.getString("name"), coord, obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    // ======================= End load mapsview ===========================

    // ======================= Start mapsview lifecycle ===========================
    @Override
    public void onDestroy() {
        if(mGoogleMap != null) {
            // Saved for the next MapView; initMap reads it.
            cameraPosition = mGoogleMap.getCameraPosition();
        }

        try {
            if(mapFragment != null) {
                // Removing the fragment can throw. The error is printed, so the timers are still
                // stopped below.
                mActivity.getSupportFragmentManager().beginTransaction().remove(mapFragment).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // mHandler is null when the timers were never started, and stopRepeatingMarkers cannot run
        // then.
        if(mHandler != null) {
            stopRepeatingMarkers();
        }

        running = false;
        Log.d("MapView", "Destroyed view");
    }
    // ======================= End mapsview lifecycle ===========================
}
