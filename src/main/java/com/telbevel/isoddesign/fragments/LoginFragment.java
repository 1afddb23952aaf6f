/*
 * Shows a sign-in form, checks that both fields are filled, and calls MyAPI.login. On success it
 * routes the user to one of two screens. The host activity is cast to IOnBackPressedManager,
 * IProgressBar, NavigationHost and IToolbar, so it must implement all four. The forgot-password
 * button shows a sample image overlay. That overlay is closed either by the "got it" button or by
 * a back press, which the fragment receives because it registers itself as the back-press client
 * in onCreateView. After login, doLogin sends users with an incomplete profile to ProfileFragment.
 * Everyone else gets a cleared back stack and MainFragment.
 */
package com.telbevel.isoddesign.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputEditText;
import com.telbevel.isoddesign.R;
import com.telbevel.isoddesign.application.ZaggApplication;
import com.telbevel.isoddesign.interfaces.IOnBackPressedClient;
import com.telbevel.isoddesign.interfaces.IOnBackPressedManager;
import com.telbevel.isoddesign.interfaces.IProgressBar;
import com.telbevel.isoddesign.interfaces.IToolbar;
import com.telbevel.isoddesign.interfaces.I_MyAPI;
import com.telbevel.isoddesign.interfaces.NavigationHost;
import com.telbevel.isoddesign.models.LoginResponse;
import com.telbevel.isoddesign.models.response.ResponseBasic;
import com.telbevel.isoddesign.network.MyAPI;
import com.telbevel.isoddesign.utils.Utils;
import com.testfairy.TestFairy;

public class LoginFragment extends Fragment implements View.OnClickListener, IOnBackPressedClient  {

    private TextInputEditText emailEditText, passwordEditText;
    private View sampleImageV;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        ZaggApplication.setupUI(getActivity(), view);

        emailEditText = view.findViewById(R.id.email_edit_text);
        passwordEditText = view.findViewById(R.id.password_edit_text);

        // All three buttons share the one onClick switch, which picks the action by view id.
        view.findViewById(R.id.login_button).setOnClickListener(this::onClick);
        view.findViewById(R.id.forgotpassword_button).setOnClickListener(this::onClick);

        sampleImageV = view.findViewById(R.id.sampleImageFrameLayout);
        // imageGuideBtn is the package-private field declared further down. It must be assigned
        // before its listener is set here.
        imageGuideBtn = view.findViewById(R.id.gotItBtn);
        imageGuideBtn.setOnClickListener(this::onClick);

        ((IOnBackPressedManager)getActivity()).setBackPressedClient(this);
        return view;
    }


    @Override
    public void onClick(View v) {
        // Any id not listed falls through the switch and does nothing.
        switch (v.getId()){
            case R.id.login_button:
                checkEntries();
                break;
            case R.id.forgotpassword_button:
                // No request is sent here; the button only reveals the sample image overlay.
                sampleImageV.setVisibility(View.VISIBLE);
                break;
            case R.id.gotItBtn:
                sampleImageV.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Validates the fields in order, email first and then password. For the first empty field it
     * shows a single dialog and returns. Text is not trimmed, so a field holding only a space
     * passes. The progress bar is shown and login is called only when both fields are non-empty.
     */
    private void checkEntries(){
        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        if (email.isEmpty()){
            Utils.createDialog(getActivity(), "", getString(R.string.enter_store_id)).show();
            return;
        }

        if (password.isEmpty()){
            Utils.createDialog(getActivity(), "", getString(R.string.enter_password)).show();
            return;
        }

        ((IProgressBar)getActivity()).progressBar(View.VISIBLE);
        // The progress bar is hidden on both the response path and the error path.
        MyAPI.login(email, password, new I_MyAPI() {
            @Override
            public void OnResponseBasic(ResponseBasic response) {
                ((IProgressBar)getActivity()).progressBar(View.GONE);
                // Status is compared as the string "1". Any other value, such as "0", shows the
                // server's message instead of logging in.
                if (response.status.equals("1")){
                    doLogin();
                }else {
                    Utils.createDialog(getActivity(), "", response.message).show();
                }
            }

            @Override
            public void onError(String errorMsg) {
                Utils.createDialog(getActivity(), "", errorMsg).show();
                ((IProgressBar)getActivity()).progressBar(View.GONE);
            }
        });
    }

    /**
     * Hides the keyboard, then reads the logged-in user's info from MyAPI. TestFairy's user id is
     * set to the store ID.
     */
    private void doLogin(){
        ZaggApplication.hideKeyboard(getView());
        LoginResponse userInf = MyAPI.userInf();
        TestFairy.setUserId(MyAPI.userInf().storeID);

        if (userInf.email.isEmpty() || userInf.nickName.isEmpty()
        || userInf.mobile.isEmpty()){
            ((NavigationHost)getActivity()).navigateTo(new ProfileFragment(), false);
        }else{
            // Popping with null and INCLUSIVE removes every back stack entry, so pressing back on
            // MainFragment cannot return to this login screen.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            ((NavigationHost)getActivity()).navigateTo(new MainFragment(), false);
        }
    }

    /**
     * Holds the "got it" button that hides the sample image overlay.
     */
    Button imageGuideBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opting into the options menu makes onPrepareOptionsMenu run, and that is where the
        // shared toolbar is configured.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // The login screen shows its title with no option icon and no navigation icon.
        IToolbar iToolbar = (IToolbar) getActivity();
        iToolbar.SetOptionIcon(IToolbar.ToolbarIcon.None);
        iToolbar.SetTitle(getString(R.string.login));
        iToolbar.SetNavigationIcon(IToolbar.ToolbarIcon.None);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when the overlay was visible and has just been hidden, so the back
        // press is consumed. Returning false leaves the press to the host.
        boolean popBackStack = sampleImageV.getVisibility() == View.VISIBLE;
        if ( popBackStack ) {
            sampleImageV.setVisibility(View.GONE);
        }
        return popBackStack;
    }
}
