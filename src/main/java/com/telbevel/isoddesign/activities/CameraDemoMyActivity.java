package com.telbevel.isoddesign.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.telbevel.isoddesign.R;
import com.telbevel.isoddesign.network.DataMessenger;
import com.telbevel.isoddesign.utils.PermissionUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Map screen for picking a store location. Each time the camera settles, its target is
 * reverse-geocoded. The first result goes into DataMessenger.selectedAddress and is shown in
 * addressTV.
 */
public class CameraDemoMyActivity extends AppCompatActivity
        implements GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveCanceledListener,
        GoogleMap.OnCameraIdleListener,
        OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMyLocationClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Leaves without clearing DataMessenger.selectedAddress, unlike onBackPressed, so the picked
     * address survives for the screen that opened this one.
     */
    public void CloseIt(View v){
        if (mMap != null) mMap.clear();
        finish();
    }

    private TextView addressTV;
    private FusedLocationProviderClient fusedLocationClient;
    private Toolbar toolbar;
    private static final String TAG = CameraDemoMyActivity.class.getName();
    private boolean isCanceled = false;
    /** The target of the latest lookup. An older lookup that ends after it is dropped. */
    private volatile LatLng lastTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_my_demo);
        setUpToolbar();

        addressTV = findViewById(R.id.addressTV);


        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        mapFragment.getMapAsync(this);
    }

    @Override
    public boolean onMyLocationButtonClick() {
        return false;
    }

    @Override
    public void onMyLocationClick(@NonNull Location location) {
        Toast.makeText(this, "Current location:\n" + location, Toast.LENGTH_LONG).show();
    }

    /**
     * Flag indicating whether a requested permission has been denied. Only used to determine the app is
     * resuming from grant.
     */
    private boolean mPermissionDenied = false;
    private GoogleMap mMap;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode) {
            // Must match the code passed in enableMyLocation.
            case LOCATION_PERMISSION_REQUEST_CODE:
                if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                        android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // Enable the my location layer if the permission has been granted.
                    enableMyLocation();
                } else {
                    // Display the missing permission error dialog when the fragments resume.
                    mPermissionDenied = true;
                }
                break;
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The dialog waits until fragments have resumed, because committing a dialog fragment from
        // the permission callback can run after state is saved.
        if (mPermissionDenied) {
            // Permission was not granted, display error dialog.
            showMissingPermissionError();
            // Cleared so one denial shows the dialog once.
            mPermissionDenied = false;
        }
    }

    /**
     * Displays a dialog with error message explaining that the location permission is missing.
     */
    private void showMissingPermissionError() {
        PermissionUtils.PermissionDeniedDialog
                .newInstance(true).show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onMapReady(GoogleMap map) {

        mMap = map;

        // Listeners are set before the first camera move below, so that move is also reported to
        // them.
        mMap.setOnCameraIdleListener(this);
        mMap.setOnCameraMoveStartedListener(this);
        mMap.setOnCameraMoveListener(this);
        mMap.setOnCameraMoveCanceledListener(this);
        mMap.setOnMyLocationButtonClickListener(this);
        mMap.setOnMyLocationClickListener(this);
        enableMyLocation();


        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);

        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, location -> {
                    // Got last known location. In some rare situations this can be null.
                    if (location != null) {
                        // Zoom 16.0 is street level. Without a last known location the camera
                        // keeps its default position.
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                                location.getLatitude(),location.getLongitude()),16.0f));
                    }
                });
    }

    private void enableMyLocation() {
        // Without permission this only requests it. The location layer is enabled later from
        // onRequestPermissionsResult, which is why mMap may still be null on that path.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            PermissionUtils.requestPermission(this, LOCATION_PERMISSION_REQUEST_CODE,
                    Manifest.permission.ACCESS_FINE_LOCATION, true);
        } else if (mMap != null) {
            // Access to the location has been granted to the app.
            mMap.setMyLocationEnabled(true);
        }
    }

    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

    @Override
    public void onCameraMoveStarted(int reason) {
        // After a canceled move the map is not cleared on the next start; onCameraIdle resets the
        // flag.
        if (!isCanceled) {
            mMap.clear();
        }
    }

    @Override
    public void onCameraMove() {
        Log.i(TAG, "onCameraMove");
    }

    @Override
    public void onCameraMoveCanceled() {
        isCanceled = true;
        Log.i(TAG, "onCameraMoveCancelled");
    }

    @Override
    public void onCameraIdle() {
        addCameraTargetToPath();
        isCanceled = false;
        Log.i(TAG, "onCameraIdle");
    }

    private void addCameraTargetToPath() {
        // The target is read here on the main thread, because GoogleMap must be accessed there;
        // the worker only receives the LatLng.
        final LatLng target = mMap.getCameraPosition().target;
        lastTarget = target;
        // Geocoder.getFromLocation blocks on I/O, so each idle event gets its own thread. Lookups
        // run independently, and only the one for the latest target stores and shows its address.
        new Thread(){
            @Override
            public void run() {
                findAddress(target);
            }
        }.start();
    }

    private void findAddress(LatLng target){
        double latitude = target.latitude;
        double longitude = target.longitude;

        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(this, Locale.getDefault());

        try {
            // Only one result is requested. With no match (null or empty), nothing is stored or
            // shown and the previous address stays.
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size()>0 && target == lastTarget) {
                // Written from the worker thread and read later by RequestDesignMatFragment in
                // onResume and checkEntries.
                DataMessenger.selectedAddress = addresses.get(0);
                String address = addresses.get(0).getAddressLine(0);
                // Views may only be touched on the UI thread, so the text is set through post.
                addressTV.post(() -> {
                    addressTV.setText(String.format("%1$s", address));
                });
            }
        } catch (IOException e) {
            // On I/O failure the exception is only logged, and the previous address stays.
            e.printStackTrace();
        }
    }

    private void setUpToolbar(){
        toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        // The toolbar arrow goes through onBackPressed, so it also discards the pick.
        toolbar.setNavigationOnClickListener(view -> {
            onBackPressed();
        });
        toolbar.setTitle(R.string.select_store_address);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        toolbar.setNavigationIcon(R.mipmap.back);
        // Hides the first item of the shared toolbar menu on this screen.
        toolbar.getMenu().findItem(R.id.optionMenuItem0).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back discards the pick, so RequestDesignMatFragment.onResume sees null and leaves its
        // fields as they were.
        DataMessenger.selectedAddress = null;
        super.onBackPressed();
    }

}
