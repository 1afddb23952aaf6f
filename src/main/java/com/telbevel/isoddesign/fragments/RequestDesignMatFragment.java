/*
 * Shows a form for requesting a design mat and sends it with MyAPI.requestMat. The identity fields
 * are read-only and are filled from MyAPI.getProfile. After the profile loads, a new request opens
 * the CameraDemoMyActivity map picker. A resubmission instead loads the stored mat through
 * MyAPI.matDetail. The picker hands its result back through the static
 * DataMessenger.selectedAddress, which onResume reads into the coordinate and address fields.
 * checkEntries sends the picked coordinates if there are any, and otherwise the stored mat's
 * coordinates.
 */
package com.telbevel.isoddesign.fragments;

import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.telbevel.isoddesign.R;
import com.telbevel.isoddesign.activities.CameraDemoMyActivity;
import com.telbevel.isoddesign.application.ZaggApplication;
import com.telbevel.isoddesign.interfaces.IAlert;
import com.telbevel.isoddesign.interfaces.IProgressBar;
import com.telbevel.isoddesign.interfaces.IToolbar;
import com.telbevel.isoddesign.interfaces.I_MyAPI;
import com.telbevel.isoddesign.interfaces.NavigationHost;
import com.telbevel.isoddesign.models.MatDetailModel;
import com.telbevel.isoddesign.models.response.ResponseBasic;
import com.telbevel.isoddesign.models.UserModel;
import com.telbevel.isoddesign.network.DataMessenger;
import com.telbevel.isoddesign.network.MyAPI;
import com.telbevel.isoddesign.utils.Utils;

import java.util.Arrays;
import java.util.List;

public class RequestDesignMatFragment extends Fragment {
    /**
     * Set only on the resubmit path, from the matDetail result. checkEntries uses it as the
     * fallback for coordinates and as the source of laptopSize.
     */
    private MatDetailModel matDetailModel;
    private ImageButton locationBtn;
    private TextInputEditText fullNameET, storeIDET, emailET, phoneET, coordinateET, addressLine1ET, postCodeET;
    private Button countryCodeBtn;

    /**
     * Both are set only by resubmit(). They are plain fields rather than arguments, so a fragment
     * rebuilt by the system through the no-argument constructor gets false and null.
     */
    private boolean resubmit = false;
    private String matID;

    /**
     * With the default constructor, matID stays null, and checkEntries passes that null to
     * requestMat.
     */
    public static RequestDesignMatFragment  resubmit(String matID){
        RequestDesignMatFragment fragment = new RequestDesignMatFragment();
        fragment.resubmit = true;
        fragment.matID = matID;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_request_design_mat, container, false);
        ZaggApplication.setupUI(getActivity(), view);

        fullNameET = view.findViewById(R.id.register_user_full_name);
        storeIDET = view.findViewById(R.id.storeIDTIET);
        countryCodeBtn = view.findViewById(R.id.countryCodeBtn);
        emailET = view.findViewById(R.id.register_user_email);
        phoneET = view.findViewById(R.id.register_user_phone);
        coordinateET = view.findViewById(R.id.coordinateET);
        addressLine1ET = view.findViewById(R.id.addressLine1ET);
        postCodeET = view.findViewById(R.id.postcodeET);
        locationBtn = view.findViewById(R.id.locationBtn);

        // The profile callback fills these four fields, so the user can only view them.
        fullNameET.setEnabled(false);
        emailET.setEnabled(false);
        phoneET.setEnabled(false);
        storeIDET.setEnabled(false);

        // Lets the user pick again at any time; onResume shows the new pick.
        locationBtn.setOnClickListener(v -> {
            Log.d("location btn", "location clicked");

            Intent intent = new Intent(getContext(), CameraDemoMyActivity.class);
            startActivity(intent);
        });

        Button updateBtn = view.findViewById(R.id.updateBtn);
        updateBtn.setOnClickListener(v -> {
            checkEntries();
        });

        ((IProgressBar)getActivity()).progressBar(View.VISIBLE);
        // Each progress and alert call sits in a try, so an exception from a detached or
        // non-IProgressBar activity is dropped instead of ending the callback.
        MyAPI.getProfile(new I_MyAPI() {
            @Override
            public void onError(String errorStr) {
                try {
                    ((IProgressBar) getActivity()).progressBar(View.GONE);
                    ((IAlert) getActivity()).alert(errorStr);
                } catch (Exception e) {}
            }

            @Override
            public <T> void onResult(T resultObject) {
                try {
                    ((IProgressBar) getActivity()).progressBar(View.GONE);
                } catch (Exception e) {}
                UserModel userModel = (UserModel) resultObject;
                fullNameET.setText(userModel.nickName);
                emailET.setText(userModel.email);
                phoneET.setText(userModel.mobile);
                countryCodeBtn.setText(userModel.getCallingCode());
                storeIDET.setText(userModel.storeID);

                // For a new request, the picker opens as soon as the profile arrives.
                if (!resubmit) {
                    Intent intent = new Intent(getContext(), CameraDemoMyActivity.class);
                    startActivity(intent);
                } else {
                    // Only onResult is overridden here. With a null result, the address fields
                    // stay empty and matDetailModel stays null.
                    MyAPI.matDetail(matID, new I_MyAPI() {

                        @Override
                        public <T1> void onResult(T1 resultObject) {
                            matDetailModel = (MatDetailModel) resultObject;
                            if (matDetailModel != null) {
                                // The stored lat and lng strings are shown as given, unlike the
                                // four-decimal format used in onResume.
                                coordinateET.setText("Lat: "+matDetailModel.lat+", Long: "+matDetailModel.lng);
                                addressLine1ET.setText(matDetailModel.storeAddress);
                                postCodeET.setText(matDetailModel.postCode);
                            }
                        }
                    });
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Non-null only if the picker was left through CloseIt, since back clears it. The value is
        // static; a new form clears it in onCreate, so a pick made for an earlier form is not used.
        if (DataMessenger.selectedAddress != null) {
            Address obj = DataMessenger.selectedAddress;
            Log.d("selectedAddress", DataMessenger.selectedAddress.getAddressLine(0));
            String address = getAddressString(obj.getAddressLine(0));
            String coordinate = "";
            try {
                // %.4f rounds each value; for example, a latitude of 1.23456 shows as "1.2346".
                coordinate = String.format("Lat: %1$.4f, Long: %2$.4f", obj.getLatitude(), obj.getLongitude());
            } catch (Exception e) {}
            coordinateET.setText(coordinate);
            addressLine1ET.setText(address);
        }
    }

    /**
     * Splits the geocoder line on ", " and puts a newline before the last part and the
     * third-from-last part. For "12 Main St, Springfield, IL 62701, USA" (four parts), it returns
     * "12 Main St, \nSpringfield, IL 62701, \nUSA".
     */
    private String getAddressString(String fullAddress){
        List<String> strList = Arrays.asList(fullAddress.split(", "));

        int count = strList.size();
        // count-1 > 0 needs at least two parts. count-3 > 0 needs at least four parts, so index 0
        // never gets a newline. A one-part line comes back unchanged.
        if (count-1 > 0) {
            strList.set(count - 1, "\n" + strList.get(count - 1));
        }
        if (count-3 >0) {
            strList.set(count - 3, "\n" + strList.get(count - 3));
        }

        String addressLine1 = "";
        for (String str:strList){
            addressLine1 += str+", ";
        }
        // Removes the trailing ", " added after the last part. An empty input splits to one empty
        // part and returns "".
        return addressLine1.substring(0, addressLine1.length()-2);
    }

    /**
     * The address is checked without trimming, while the postal code is trimmed. A blank address
     * therefore fails only when it is truly empty.
     */
    private void checkEntries(){
        String addressLine1 = addressLine1ET.getText().toString();
        String postalCode = postCodeET.getText().toString().trim();

        if (addressLine1.isEmpty()){
            alert(getString(R.string.please_enter_store_address));
        } else if (postalCode.isEmpty()){
            alert(getString(R.string.please_enter_postal));
        } else {
            ((IProgressBar)getActivity()).progressBar(View.VISIBLE);
            String lat = "";
            String lng = "";
            // A pick made on this screen overrides the stored mat's coordinates. With neither,
            // both values are sent as empty strings. The concatenation here keeps full double
            // precision, not the four decimals shown in the field.
            if (DataMessenger.selectedAddress != null){
                lat = DataMessenger.selectedAddress.getLatitude()+"";
                lng = DataMessenger.selectedAddress.getLongitude()+"";
            } else if (matDetailModel != null){
                lat = matDetailModel.lat;
                lng = matDetailModel.lng;
            }
            // For a new request, matDetailModel is null, so the laptop size is sent as "".
            MyAPI.requestMat(matID, addressLine1, postalCode, lat, lng, matDetailModel != null ? matDetailModel.laptopSize : "", new I_MyAPI() {

                @Override
                public void OnResponseBasic(ResponseBasic basic) {
                    // If the fragment has been detached before the response arrives, all UI work
                    // is skipped.
                    if (getActivity() == null) return;
                    ((IProgressBar)getActivity()).progressBar(View.GONE);
                    // The status "1" counts as success; any other status shows the server's
                    // message and keeps the form.
                    if (basic.status.equals("1")) {
                        alertAndGoMain(basic.message);
                    } else {
                        Log.d("update user", basic.message);
                        alert(basic.message);
                    }
                }

                @Override
                public void onError(String errorStr) {
                    if (getActivity() == null) return;
                    alert(errorStr);
                    ((IProgressBar)getActivity()).progressBar(View.GONE);
                }

                // Unlike the other callbacks, this one has no detached-activity check before
                // navigating to login.
                @Override
                public void onLogoutError() {
                    ((NavigationHost)getActivity()).navigateTo(new LoginFragment(), false);
                }
            });
        }
    }

    /**
     * The dialog cannot be cancelled, so only OK dismisses it, and OK also navigates to
     * MainFragment.
     */
    private void alertAndGoMain(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AlertDialogTheme));
        builder.setMessage(message);

        builder.setCancelable(false);
        builder.setPositiveButton(
                R.string.ok,
                (dialog, id) -> {
                    dialog.dismiss();
                    ((NavigationHost)getActivity()).navigateTo(new MainFragment(), false, true);
                });

        builder.show();
    }

    private void alert(String msg){
        // Shows the message with an empty title.
        Utils.createDialog(getActivity(), "", msg).show();
    }

    /**
     * A fragment recreated with saved state keeps the current pick, because onResume will read it
     * back.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new form starts without an address picked for an earlier one.
        if (savedInstanceState == null)
            DataMessenger.selectedAddress = null;
        setHasOptionsMenu(true);
    }

    /**
     * The title and icons are set through the host activity, which must implement IToolbar or the
     * cast throws.
     */
    @Override public void onPrepareOptionsMenu(Menu menu) {
        IToolbar iToolbar = (IToolbar) getActivity();
        iToolbar.SetTitle(getString(R.string.request_a_design_mat));
        iToolbar.SetNavigationback();
        iToolbar.SetOptionIcon(IToolbar.ToolbarIcon.None);
        super.onPrepareOptionsMenu(menu);
    }
}
