/*
 * Profile editor. It loads the current values via MyAPI.getProfile into the form, validates the
 * edits, and sends them with MyAPI.updateProfile. The store ID is displayed but not editable or
 * sent. The "fromRDM" argument sets comingFromRDM, which decides two things: the toolbar's
 * navigation icon, and whether a successful update goes back or switches the host menu. The
 * country code comes from a CountryPicker dialog that writes the dial code into the button text.
 * That text is read back as the code on submit.
 */
package com.telbevel.isoddesign.fragments;

import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;

import com.ashish.countrypicker.CountryPicker;
import com.google.android.material.textfield.TextInputEditText;
import com.telbevel.isoddesign.R;
import com.telbevel.isoddesign.application.ZaggApplication;
import com.telbevel.isoddesign.interfaces.IAlert;
import com.telbevel.isoddesign.interfaces.IProgressBar;
import com.telbevel.isoddesign.interfaces.IToolbar;
import com.telbevel.isoddesign.interfaces.I_MyAPI;
import com.telbevel.isoddesign.interfaces.NavigationHost;
import com.telbevel.isoddesign.models.UserModel;
import com.telbevel.isoddesign.models.response.ResponseBasic;
import com.telbevel.isoddesign.network.MyAPI;
import com.telbevel.isoddesign.utils.Utils;

public class ProfileFragment extends Fragment{
    /**
     * Set only when the "fromRDM" argument is true; it stays false otherwise.
     */
    boolean comingFromRDM;

    private TextInputEditText fullNameET, emailET, phoneET, storeIDET;
    private Button countryCodeBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_update_profile, container, false);
        ZaggApplication.setupUI(getActivity(), rootView);

        // Arguments are null when the fragment is built with new ProfileFragment(), as
        // LoginFragment does.
        Bundle args = getArguments();
        if (args != null)
            if (args.getBoolean("fromRDM")) {
                comingFromRDM = true;
            }

        fullNameET = rootView.findViewById(R.id.register_user_full_name);
        emailET = rootView.findViewById(R.id.register_user_email);
        phoneET = rootView.findViewById(R.id.register_user_phone);
        storeIDET = rootView.findViewById(R.id.storeIDTIET);
        // The store ID field is filled from the profile but disabled, and it is not part of the
        // update call.
        storeIDET.setEnabled(false);

        Button updateBtn = rootView.findViewById(R.id.updateBtn);
        updateBtn.setOnClickListener(v -> checkEntries());

        countryCodeBtn = rootView.findViewById(R.id.countryCodeBtn);
        // The button's text is the single source of the country code that checkEntries validates
        // and sends.
        countryCodeBtn.setOnClickListener(v -> {
            CountryPicker picker = new CountryPicker.Builder().with(getContext())
                    .listener(country -> countryCodeBtn.setText(country.getDialCode()))
                    .build();

            picker.showDialog(getFragmentManager());
        });

        ((IProgressBar)getActivity()).progressBar(View.VISIBLE);
        // The loaded values overwrite anything the user typed before the result arrived.
        MyAPI.getProfile(new I_MyAPI() {
            @Override
            public void onLogoutError() {
                ((NavigationHost)getActivity()).navigateTo(new LoginFragment(), false);
            }

            @Override
            public void onError(String errorMsg) {
                // Hiding the progress bar and alerting are skipped silently if the host cast
                // fails.
                try {
                    ((IProgressBar)getActivity()).progressBar(View.GONE);
                    ((IAlert)getActivity()).alert(errorMsg);
                }catch (Exception e){

                }
            }

            @Override
            public <T> void onResult(T model) {
                try {
                    ((IProgressBar)getActivity()).progressBar(View.GONE);
                }catch (Exception e){

                }
                UserModel response = (UserModel) model;
                fullNameET.setText(response.nickName);
                emailET.setText(response.email);
                phoneET.setText(response.mobile);
                countryCodeBtn.setText(response.getCallingCode());
                storeIDET.setText(response.storeID);
            }
        });

        return rootView;
    }


    /**
     * Checks in order: full name, email, contact and country code must be non-empty, then the
     * email must match Patterns.EMAIL_ADDRESS. Only the first failure is shown. For example, a
     * name, email "abc", a contact and "+1" pass the emptiness checks but fail the pattern.
     */
    private void checkEntries(){
        String fullName, email, contact, countryCode;
        fullName = fullNameET.getText().toString();
        email = emailET.getText().toString();
        contact = phoneET.getText().toString();
        countryCode = countryCodeBtn.getText().toString();

        if (fullName.isEmpty()){
            alert(getString(R.string.enter_full_name));
            return;
        }

        if (email.isEmpty()){
            alert(getString(R.string.enter_email));
            return;
        }

        if (contact.isEmpty()){
            alert(getString(R.string.enter_mobile));
            return;
        }

        if (countryCode.isEmpty()){
            alert(getString(R.string.select_calling_code));
            return;
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            alert(getString(R.string.enter_valid_email));
            return;
        }

        ((IProgressBar)getActivity()).progressBar(View.VISIBLE);
        MyAPI.updateProfile(fullName, email, contact, countryCode, new I_MyAPI() {
            @Override
            public void onLogoutError() {
                ((NavigationHost)getActivity()).navigateTo(new LoginFragment(), false);
            }

            @Override
            public void OnResponseBasic(ResponseBasic response) {
                // Returns without touching the UI when the fragment has detached.
                if (getActivity() == null) return;
                ((IProgressBar)getActivity()).progressBar(View.GONE);
                // Status "1" shows the success dialog; any other status logs the message and
                // alerts it.
                if (response.status.equals("1")){
                    alertAndGoMain(response.message);
                }else{
                    Log.d("update user", response.message);
                    alert(response.message);
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (getActivity() == null) return;
                alert(errorMsg);
                ((IProgressBar)getActivity()).progressBar(View.GONE);
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so the user must press OK. OK goes back through the activity
     * when the screen was opened with fromRDM, and otherwise asks the host to change the menu to
     * 1.
     */
    private void alertAndGoMain(String msg){
        // ContextThemeWrapper applies AlertDialogTheme to this dialog only.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AlertDialogTheme));
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(
                R.string.ok,
                (dialog, id) -> {
                    dialog.dismiss();
                    if (comingFromRDM){
                        getActivity().onBackPressed();
                    }else {
                        ((NavigationHost) getActivity()).changeMenu(1);
                    }
                });

        builder.show();
    }


    /**
     * Shows a dialog with an empty title and the given message.
     */
    private void alert(String msg){
        Utils.createDialog(getActivity(), "", msg).show();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        IToolbar iToolbar = (IToolbar) getActivity();
        iToolbar.SetTitle(getString(R.string.profile));

        // No navigation icon is shown while the stored user info has an empty email. Otherwise the
        // icon is Back when opened with fromRDM and Menu in every other case.
        if (MyAPI.userInf().email.isEmpty()){
            iToolbar.SetNavigationIcon(IToolbar.ToolbarIcon.None);
        }else {
            iToolbar.SetNavigationIcon(comingFromRDM ? IToolbar.ToolbarIcon.Back : IToolbar.ToolbarIcon.Menu);
        }
        iToolbar.SetOptionIcon(IToolbar.ToolbarIcon.None);


        super.onPrepareOptionsMenu(menu);
    }

}
