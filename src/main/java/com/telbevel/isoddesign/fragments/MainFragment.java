/*
 * Main menu screen: four buttons, each opening a different screen through the host's
 * NavigationHost. The "my requested devices" button is enabled by the static flag
 * DataMessenger.isRequestedDevicesRegistered. While that flag is false at view creation, the
 * button is disabled and the count is fetched from MyAPI. The result then sets both the shared
 * flag and the button. Once the flag is true, later creations skip the request entirely. A logout
 * error sends the user to LoginFragment.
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

import com.telbevel.isoddesign.R;
import com.telbevel.isoddesign.interfaces.IProgressBar;
import com.telbevel.isoddesign.interfaces.IToolbar;
import com.telbevel.isoddesign.interfaces.I_MyAPI;
import com.telbevel.isoddesign.interfaces.NavigationHost;
import com.telbevel.isoddesign.models.RequestedDeviceCount;
import com.telbevel.isoddesign.network.DataMessenger;
import com.telbevel.isoddesign.network.MyAPI;

public class MainFragment extends Fragment implements View.OnClickListener {
    /**
     * Kept as a field because the asynchronous count callback toggles its enabled state after
     * onCreateView has returned.
     */
    Button mrdBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        mrdBtn = view.findViewById(R.id.myRequestedDeviceButton);

        Button button1 = view.findViewById(R.id.requestDeviceButton);
        button1.setOnClickListener(this);

        mrdBtn.setOnClickListener(this);

        Button button3 = view.findViewById(R.id.updateExistingDeviceButton);
        button3.setOnClickListener(this);

        Button button4 = view.findViewById(R.id.myRequestedDesignButton);
        button4.setOnClickListener(this);

        // The flag is static and shared. After it becomes true, the count is never requested again
        // by this screen.
        if (!DataMessenger.isRequestedDevicesRegistered){
            // Disabled until the count arrives, so the button cannot be tapped while the request
            // is pending.
            mrdBtn.setEnabled(false);
            ((IProgressBar)getActivity()).progressBar(View.VISIBLE);
            MyAPI.getRequestedDevicesCount(new I_MyAPI() {
                @Override
                public void onLogoutError() {
                    ((NavigationHost)getActivity()).navigateTo(new LoginFragment(), false);
                }

                @Override
                public void onError(String errorMsg) {
                    // Only the progress bar is hidden here, and any exception from the host cast
                    // is swallowed. The button stays disabled after an error.
                    try {
                        ((IProgressBar)getActivity()).progressBar(View.GONE);
                    }catch (Exception e){

                    }
                }

                @Override
                public <T> void onResult(T model) {
                    RequestedDeviceCount deviceCount = (RequestedDeviceCount) model;
                    // count arrives as a string. null or "0" gives false and "3" gives true. A
                    // non-numeric value makes Integer.parseInt throw NumberFormatException.
                    DataMessenger.isRequestedDevicesRegistered = deviceCount.count != null && (Integer.parseInt(deviceCount.count) != 0);
                    mrdBtn.setEnabled(DataMessenger.isRequestedDevicesRegistered);
                    // getActivity() returns null once the fragment has detached, so the progress
                    // bar is touched only while a host exists.
                    IProgressBar progressBar = (IProgressBar) getActivity();
                    if (progressBar != null)
                        progressBar.progressBar(View.GONE);
                }
            });
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Each button opens its own screen via the host, passing true as the second argument.
        // Unlisted ids do nothing.
        switch (v.getId()){
            case R.id.requestDeviceButton:
                ((NavigationHost)getActivity()).navigateTo(new RequestDeviceFragment(), true);
                break;
            case R.id.myRequestedDeviceButton:
                ((NavigationHost)getActivity()).navigateTo(new MyRequestedDevicesFragment(), true);
                break;
            case R.id.updateExistingDeviceButton:
                ((NavigationHost)getActivity()).navigateTo(new DeviceListFragment(), true);
                break;
            case R.id.myRequestedDesignButton:
                ((NavigationHost)getActivity()).navigateTo(new DesignsRequestedFragment(), true);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // The title is set to a single space and the navigation icon shows the menu.
        IToolbar iToolbar = (IToolbar) getActivity();
        iToolbar.SetOptionIcon(IToolbar.ToolbarIcon.None);
        iToolbar.SetTitle(" ");
        iToolbar.SetNavigationIcon(IToolbar.ToolbarIcon.Menu);

        super.onPrepareOptionsMenu(menu);
    }
}
