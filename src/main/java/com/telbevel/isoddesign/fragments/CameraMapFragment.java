package com.telbevel.isoddesign.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.telbevel.isoddesign.R;
import com.telbevel.isoddesign.utils.PermissionUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Fragment version of the map picker. Unlike the activity, it only displays the geocoded address
 * and stores nothing in DataMessenger.
 */
public class CameraMapFragment extends Fragment
        implements GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveCanceledListener,
        GoogleMap.OnCameraIdleListener,
        OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMyLocationClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback{

    private static final String TAG = CameraMapFragment.class.getName();

    private TextView addressTV;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_my_demo, container, false);
        addressTV = view.findViewById(R.id.addressTV);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The map fragment comes with this fragment's own layout, so it is in the child manager.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);

        mapFragment.getMapAsync(this);
    }

    @Override
    public boolean onMyLocationButtonClick() {
        Toast.makeText(getContext(), "MyLocation button clicked", Toast.LENGTH_SHORT).show();
        // Return false so that we don't consume the event and the default behavior still occurs
        // (the camera animates to the user's current position).
        return false;
    }

    @Override
    public void onMyLocationClick(@NonNull Location location) {
        Toast.makeText(getContext(), "Current location:\n" + location, Toast.LENGTH_LONG).show();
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
        switch(requestCode) {
            // Must match the code used in enableMyLocation.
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
    public void onResume() {
        super.onResume();
        // The error dialog is deferred to onResume instead of being shown inside the permission
        // callback.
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
                .newInstance(true).show(getActivity().getSupportFragmentManager(), "dialog");
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onMapReady(GoogleMap map) {

        mMap = map;

        mMap.setOnCameraIdleListener(this);
        mMap.setOnCameraMoveStartedListener(this);
        mMap.setOnCameraMoveListener(this);
        mMap.setOnCameraMoveCanceledListener(this);
        mMap.setOnMyLocationButtonClickListener(this);
        mMap.setOnMyLocationClickListener(this);
        enableMyLocation();


        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
    }

    private void enableMyLocation() {
        // Without permission this only requests it through the host activity. mMap may still be
        // null when this is reached from the permission result.
        if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            PermissionUtils.requestPermission((AppCompatActivity) getActivity(), LOCATION_PERMISSION_REQUEST_CODE,
                    Manifest.permission.ACCESS_FINE_LOCATION, true);
        } else if (mMap != null) {
            // Access to the location has been granted to the app.
            mMap.setMyLocationEnabled(true);
        }
    }

    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    private boolean isCanceled = false;
    /** The target of the latest lookup. An older lookup that ends after it is dropped. */
    private volatile LatLng lastTarget;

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
        final LatLng target = mMap.getCameraPosition().target;
        lastTarget = target;
        // Geocoding blocks on I/O, so each idle event runs it on its own thread. The target is
        // read beforehand on the main thread, because GoogleMap must be used there. Only the
        // lookup for the latest target shows its address.
        new Thread(){
            @Override
            public void run() {
                findAddress(target);
            }
        }.start();
    }

    @SuppressLint("SetTextI18n")
    private void findAddress(LatLng target){
        double latitude = target.latitude;
        double longitude = target.longitude;

        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(getContext(), Locale.getDefault());

        try {
            // Only one result is requested. With no match (null or empty), nothing is shown and
            // the old text stays.
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size()>0 && target == lastTarget) {
                String address = addresses.get(0).getAddressLine(0);
                String subLocality = addresses.get(0).getSubLocality();
                String locality = addresses.get(0).getLocality();
                String adminArea = addresses.get(0).getAdminArea();
                String country = addresses.get(0).getCountryName();
                String postCode = addresses.get(0).getPostalCode();
                String knownName = addresses.get(0).getFeatureName();
                String thoroughfare = addresses.get(0).getThoroughfare();
                String subThoroughfare = addresses.get(0).getSubThoroughfare();

                // The line is split on ", ", so segments separated any other way stay joined.
                List<String> strList = Arrays.asList(address.split(", "));

                String addressLine1 = "";
                // indexOf returns -1 when locality is null or not an exact segment, and then the
                // loop adds nothing.
                int index = strList.indexOf(locality);
                for (int i = 0; i < index; i++){
                    addressLine1 += strList.get(i)+ " ";
                }
                // Only the first segment is displayed. For example, "12 High St, Springfield, IL
                // 62701, USA" shows "12 High St".
                String finalAddressLine1 = strList.get(0);
                // Views may only be changed on the UI thread, so the text is set through post.
                addressTV.post(() -> {
                    addressTV.setText(String.format("%1$s", finalAddressLine1, locality, adminArea, country, postCode));
                });
                Log.d("addresses", locality +" : "+addresses.toString());
            }
        } catch (IOException e) {
            // On I/O failure the exception is only logged.
            e.printStackTrace();
        }
    }
}
