/*
 * Hosts the screens shown after login. onCreate sends the user to LoginActivity unless both login
 * flags are set, then builds the toolbar, drawer, floating action menu and Google API client, and
 * restores the last content page. navigate swaps the content area: it destroys the current
 * FragmentHelper, inflates a layout into frame_layout and creates a MapView, MessagesView or
 * PhotoAssignmentsView on it. Static fields share state with other classes: mainActivity points at
 * the live instance, lastContent remembers the page, loginStarted marks a pending login. The
 * action menu's scan item runs OCRActivity and matches the scanned huntcode against the fox list
 * from the server.
 */
package midaza.irmintaweb.maxvdbosch.nl.jotihuntirmin_taweb;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionButton;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionHelper;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, RapidFloatingActionContentLabelList.OnRapidFloatingActionContentLabelListListener {

    private static final String LOG_TAG = "JotiMainActivity";

    /**
     * The helper for the page now in frame_layout; each navigation destroys it before replacing
     * it, and permission and map callbacks reach it only when it is a MapView.
     */
    private FragmentHelper mFragmentHelper;
    public GoogleApiClient mGoogleApiClient;
    private int mInflatedLayout = 0;

    private Bundle mSavedInstanceState;

    /**
     * Static, so the chosen page outlives this instance within the process; it is also saved to
     * the instance state bundle.
     */
    public static int lastContent = R.id.nav_map;

    private RapidFloatingActionLayout mFabLayout;
    private RapidFloatingActionHelper mFabHelper;

    /**
     * Set false on every onCreate and true by openLoginActivity.
     */
    public static boolean loginStarted = true;
    /**
     * Set in onCreate and cleared in onDestroy; LoginActivity.onDestroy uses it to close this
     * screen when login is abandoned.
     */
    public static MainActivity mainActivity;

    /**
     * Passed to OCRActivity as the pattern a scanned huntcode must match: exactly 11 upper-case
     * letters or digits.
     */
    static String huntcodeRegex = "[A-Z0-9]{11}";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSavedInstanceState = savedInstanceState;
        loginStarted = false;

        // A device logged in only under the old scheme lacks version_2018 and is sent back to
        // login as well.
        if (!checkLoggedIn() || !checkNewVersion()) {
            openLoginActivity();
        }

        // Set before initFab runs, which reads it.
        mainActivity = this;

        setContentView(R.layout.activity_main);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mFabLayout = findViewById(R.id.main_fab_layout);
        if (mFabLayout != null) {
            initFab();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();

        final NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setCheckedItem(lastContent);

        setNavBar();

        restoreSavedInstance(savedInstanceState);

        JotiNotificationManager.createChannels(this);
        SettingsActivity.subscribeFcmChannels(this);
    }

    /**
     * Builds the floating action menu once; if a helper already exists it returns early. The order
     * of the two items sets the positions that fabClick switches on: 0 scans a huntcode, 1 opens
     * the add-location dialog.
     */
    private void initFab() {
        if (mainActivity.mFabHelper != null) {
            return;
        }
        // prepare content
        RapidFloatingActionContentLabelList rfaContent = new RapidFloatingActionContentLabelList(this);

        rfaContent.setOnRapidFloatingActionContentLabelListListener(this);

        List<RFACLabelItem> items = new ArrayList<>();
        items.add(new RFACLabelItem<Integer>()
                .setLabel("Scan huntcode")
                .setResId(R.drawable.ic_camera_white)
                .setIconNormalColor(0xffd84315)
                .setIconPressedColor(0xffbf360c)
                .setWrapper(0)

        );
        items.add(new RFACLabelItem<Integer>()
                .setLabel("Locatie toevoegen")
                .setResId(R.drawable.ic_add_location_white_24dp)
                .setIconNormalColor(0xffd84315)
                .setIconPressedColor(0xffbf360c)
                .setWrapper(1)
        );
        rfaContent.setItems(items);

        mFabHelper = new RapidFloatingActionHelper(
                this,
                mFabLayout,
                (RapidFloatingActionButton) findViewById(R.id.main_fab_btn),
                rfaContent
        ).build();

    }

    public boolean getSetting(String key) {
        // An unset key counts as true, so every setting read here defaults to on.
        return getSharedPreferences("settings", MODE_PRIVATE).getBoolean(key, true);
    }

    @SuppressWarnings("deprecation")
    public void openLayout(int layout) {
        if (mFragmentHelper != null) {
            mFragmentHelper.onDestroy();
        }
        if (getFrameLayout() != null) {
            getFrameLayout().removeAllViews();
        }

        mInflatedLayout = layout;

        try {
            getLayoutInflater().inflate(layout, getFrameLayout(), true);
        } catch (InflateException inflateException) {
            inflateException.printStackTrace();
            snack("Probeer deze pagina opnieuw te openen");
        }
        mFragmentHelper = null;
    }

    protected FrameLayout getFrameLayout() {
        return findViewById(R.id.frame_layout);
    }

    @Override
    protected void onDestroy() {
        if (mFragmentHelper != null) {
            mFragmentHelper.onDestroy();
        }
        // The client was connected in onCreate and is released here with the activity.
        mGoogleApiClient.disconnect();

        super.onDestroy();

        mainActivity = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected boolean checkLoggedIn() {
        SharedPreferences prefs = getSharedPreferences("hunter", MODE_PRIVATE);
        return prefs.getBoolean("logged_in", false);
    }

    protected boolean checkNewVersion() {
        SharedPreferences prefs = getSharedPreferences("hunter", MODE_PRIVATE);
        return prefs.getBoolean("version_2018", false);
    }

    /**
     * Removes the hunter's identity and the SMS state, so LoginActivity starts at the phone step
     * with no old number. auth_key and logged_in are left in place. commit writes before
     * LoginActivity starts and reads the file.
     */
    @SuppressLint("ApplySharedPref")
    protected void openLoginActivity() {
        SharedPreferences.Editor editor = getSharedPreferences("hunter", MODE_PRIVATE).edit();
        editor.remove("hunter_id");
        editor.remove("hunter_name");
        editor.remove("hunter_phone");
        editor.remove("sms_sent");
        editor.commit();

        // Read by Midaza.apiArray, so that further 403s do not open login again.
        loginStarted = true;
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    protected void setNavBar() {
        // The name and phone were saved by LoginActivity; missing keys show as empty text.
        SharedPreferences prefs = getSharedPreferences("hunter", MODE_PRIVATE);

        NavigationView navigationView = findViewById(R.id.nav_view);
        View headerView = navigationView.getHeaderView(0);
        ((TextView) headerView.findViewById(R.id.hunterName)).setText(prefs.getString("hunter_name",""));
        ((TextView) headerView.findViewById(R.id.hunterPhone)).setText(prefs.getString("hunter_phone", ""));
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes the drawer first, then the open action menu, and only then falls through to
        // the default behaviour.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (mFabLayout.isExpanded()) {
            mFabLayout.collapseContent();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        /**
         * Check the result of asked permission
         */
        boolean granted = (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        Log.d(LOG_TAG, "Permissions granted: " + Arrays.toString(permissions));

        // granted is true only when exactly one result came back and it was a grant; a request for
        // several permissions counts as refused.
        switch (requestCode) {
            // The map's request enables the my-location layer only while the current helper is a
            // MapView.
            case LocationTracking.REQUEST_LOCATION_TRACKING:
                if (granted) {
                    /**
                     * If granted, enable location tracking
                     */
                    LocationTracking.startLocationTracking();
                } else {
                    LocationTracking.stopLocationTracking();
                }
                break;
            case MapView.REQUEST_LOCATION_MAP:
                if (granted) {
                    if (mFragmentHelper != null && Objects.equals(mFragmentHelper.getClass().getSimpleName(), "MapView")) {
                        ((MapView) mFragmentHelper).setMyLocationEnabled();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Shows only one of the start and stop items, whichever fits the current service state.
        boolean trackingRunning = LocationTracking.isServiceRunning();
        Log.d("Midaza", "LocationTrackingService running: " + trackingRunning);
        menu.findItem(R.id.action_track).setVisible(!trackingRunning);
        menu.findItem(R.id.action_track_stop).setVisible(trackingRunning);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_track: {
                LocationTracking.startLocationTracking();
                Snackbar.make(findViewById(R.id.drawer_layout), R.string.locationtracking_started, Snackbar.LENGTH_SHORT).show();
                // Makes the menu prepare itself again, which swaps the start item for stop.
                invalidateOptionsMenu();
                break;
            }
            case R.id.action_track_stop: {
                LocationTracking.stopLocationTracking();
                Snackbar.make(findViewById(R.id.drawer_layout), R.string.locationtracking_stopped, Snackbar.LENGTH_SHORT).show();
                invalidateOptionsMenu();
                break;
            }
            case R.id.action_settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.action_call_ops:
                String phoneNumber = getString(R.string.ops_phone_number);

                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
                startActivity(dialIntent);
                break;
        }

        // Reached for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    public boolean snack(String message) {
        // drawer_layout exists only once the main content view is set; without it the call reports
        // false so the caller can choose another way to show the message.
        if (findViewById(R.id.drawer_layout) != null) {
            Snackbar.make(findViewById(R.id.drawer_layout), message, Snackbar.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    public void snackOrToast(String message) {
        if (!snack(message)) {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        return super.getSupportFragmentManager();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        navigate(id);

        // Close the navigation drawer
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    public void navigate(int destination) {
        navigate(destination, true);
    }

    /**
     * Shows the page for destination in frame_layout and records it in lastContent. start controls
     * only the settings entry: false, as used by restoreSavedInstance, keeps a restore from
     * opening SettingsActivity again. The action button stays visible only on the map page. A
     * NullPointerException while switching, for example when frame_layout is not there, is logged
     * and reported with a toast.
     */
    public void navigate(int destination, boolean start) {
        try {
            if (mFabLayout != null) {
                mFabLayout.setVisibility(View.GONE);
            }

            if (mFragmentHelper != null) {
                mFragmentHelper.onDestroy();
            }
            getFrameLayout().removeAllViewsInLayout();

            lastContent = destination;
            switch (destination) {
                case R.id.nav_map:
                    openLayout(R.layout.content_map);

                    mFragmentHelper = new MapView(getFrameLayout());

                    if (mFabLayout != null) {
                        mFabLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.nav_messages:
                    openLayout(R.layout.content_messages);
                    mFragmentHelper = new MessagesView(getFrameLayout());

                    if (mFabLayout != null) {
                        mFabLayout.setVisibility(View.GONE);
                    }
                    break;
                case R.id.nav_photo_assignments:
                    openLayout(R.layout.content_photo_assignments);
                    mFragmentHelper = new PhotoAssignmentsView(getFrameLayout());

                    if (mFabLayout != null) {
                        mFabLayout.setVisibility(View.GONE);
                    }
                    break;
                case R.id.nav_settings:
                    Intent intent = new Intent(this, SettingsActivity.class);
                    if (start) {
                        startActivity(intent);
                    }
                    // Settings is a separate activity, so the map is recorded as the page to
                    // restore instead.
                    lastContent = R.id.nav_map;

                    if (mFabLayout != null) {
                        mFabLayout.setVisibility(View.GONE);
                    }
                    break;
                default:
                    // Unknown ids clear the page and leave lastContent set to that id.
                    snack("Deze pagina is nog niet geïmplementeerd");
            }
        } catch (NullPointerException exception) {
            exception.printStackTrace();

            Toast.makeText(this, "Kon deze pagina niet openen, probeer het opnieuw", Toast.LENGTH_SHORT).show();
        }
    }

    private void fabClick(int position) {
        switch (position) {
            case 0: // ocr scan
                scanHuntcode();
                break;
            case 1:
                // start location adding

                // Open "LocationDialog"
                new AddLocationDialogHelper().create().show();
                break;
        }

        // Collapsed after either action, so the menu does not stay open over the next screen.
        mFabHelper.collapseContent();
    }

    private void scanHuntcode() {
        Intent intent = new Intent(this, OCRActivity.class);
        intent.putExtra("regexPattern", huntcodeRegex);
        // Request code 1 is the value onActivityResult checks to recognise the scan result.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful scan is handled; a cancelled scan or any other request code does
        // nothing.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                final String huntCode = data.getStringExtra("result");

                Midaza midaza = new Midaza(getResources(), this);

                // Fetches the foxes and sends the hunt to the first one whose name starts with the
                // code's first character, then stops. Example: code "A1B2C3D4E5F" and entries
                // named "Bravo" then "Alpha" give the id of "Alpha". A missing name counts as
                // "XX", so it matches only codes starting with 'X'. An entry that throws
                // JSONException is logged and the loop moves on.
                midaza.apiArray("/foxes/status", new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                if (huntCode.substring(0, 1).equals(response.getJSONObject(i).optString("name", "XX").substring(0, 1))) {
                                    AddLocationDialogHelper helper = new AddLocationDialogHelper();

                                    helper.sendHunt(response.getJSONObject(i).getInt("id"), huntCode);
                                    break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map callback reaches the page helper only when it is a MapView; on other pages the
        // map is ignored.
        if (mFragmentHelper != null && Objects.equals(mFragmentHelper.getClass().getSimpleName(), "MapView")) {
            ((MapView) mFragmentHelper).onMapReady(googleMap);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onRFACItemLabelClick(int position, RFACLabelItem item) {
        fabClick(position);
    }

    @Override
    public void onRFACItemIconClick(int position, RFACLabelItem item) {
        fabClick(position);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored so restoreSavedInstance can bring back the same page after re-creation.
        outState.putInt("lastContent", lastContent);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        restoreSavedInstance(savedInstanceState);
    }

    /**
     * Called from onCreate and onRestoreInstanceState, so on re-creation the page is rebuilt
     * twice. It reads lastContent from the bundle when one is given, removes every fragment the
     * manager restored, then calls navigate with start false so settings is not reopened.
     */
    private void restoreSavedInstance(Bundle savedInstanceState) {
        Log.i("Midaza", "Restoring saved instance...");
        if (savedInstanceState != null) {
            lastContent = savedInstanceState.getInt("lastContent");
        }
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        navigate(lastContent, false);
    }
}
