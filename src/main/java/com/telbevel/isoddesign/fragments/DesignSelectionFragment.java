/*
 * Fetches the designs for the device stored in DataMessenger.selectedDevice through MyAPI.designs
 * and shows them as a vertical list. The host activity must implement IProgressBar, IAlert,
 * NavigationHost and IToolbar, since each callback casts getActivity() to them. Tapping a design
 * stores it in DataMessenger.selectedDesign and opens DesignRequestFragment, and a logout error
 * replaces the screen with LoginFragment.
 */
package com.telbevel.isoddesign.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telbevel.isoddesign.R;
import com.telbevel.isoddesign.adapter.DesignsRVAdapter;
import com.telbevel.isoddesign.interfaces.IAlert;
import com.telbevel.isoddesign.interfaces.IOnItemClick;
import com.telbevel.isoddesign.interfaces.IProgressBar;
import com.telbevel.isoddesign.interfaces.IToolbar;
import com.telbevel.isoddesign.interfaces.I_MyAPI;
import com.telbevel.isoddesign.interfaces.NavigationHost;
import com.telbevel.isoddesign.models.DesignModel;
import com.telbevel.isoddesign.network.DataMessenger;
import com.telbevel.isoddesign.network.MyAPI;

import java.util.ArrayList;

/**
 * Acts as the click listener handed to DesignsRVAdapter, so taps on rows arrive in OnItemClick
 * below.
 */
public class DesignSelectionFragment extends Fragment implements IOnItemClick<DesignModel> {
    private RecyclerView recyclerView;
    DesignsRVAdapter designRVAdapter;
    ImageButton chatButton;

    public DesignSelectionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_designs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The list uses a linear layout for the whole life of the view, unlike the grid used for
        // devices.
        recyclerView = view.findViewById(R.id.recyclerView_product);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));



        ((IProgressBar)getActivity()).progressBar(View.VISIBLE);

            // The progress bar shown just before this call is hidden again in onError and in
            // onResult.
            MyAPI.designs(DataMessenger.selectedDevice.id, new I_MyAPI() {
                @Override
                public void onError(String message) {
                    ((IAlert)getActivity()).alert(message);
                    ((IProgressBar)getActivity()).progressBar(View.GONE);

                }

                @Override
                public <T> void onResult(T result) {
                    // The result is cast unchecked to ArrayList<DesignModel>; passing
                    // DesignSelectionFragment.this rather than the anonymous I_MyAPI makes this
                    // fragment the row listener.
                    designRVAdapter = new DesignsRVAdapter(getActivity(), (ArrayList<DesignModel>) result,DesignSelectionFragment.this);
                    recyclerView.setAdapter(designRVAdapter);

                    // Any exception here is swallowed, for example a NullPointerException if
                    // getActivity() returns null because the fragment has already left its
                    // activity.
                    try{((IProgressBar)getActivity()).progressBar( View.GONE );
                    }catch (Exception e){}


                }

                @Override
                public void onLogoutError() {
                    ((NavigationHost)getActivity()).navigateTo(new LoginFragment(),false);
                }
            });


        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void OnItemClick(DesignModel model) {

        // DesignRequestFragment is created with no arguments, so the chosen design reaches it only
        // through this static field, which must be set before navigating.
        DataMessenger.selectedDesign = model;
        ((NavigationHost) getActivity()).navigateTo(new DesignRequestFragment(),true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework would not invoke onPrepareOptionsMenu below for this
        // fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        IToolbar toolbar = ((IToolbar) getActivity());

        toolbar.SetOptionIcon(IToolbar.ToolbarIcon.None);
        // The title is the name of the device chosen on the previous screen, so selectedDevice
        // must be non-null here as well.
        toolbar.SetTitle(DataMessenger.selectedDevice.name);
        toolbar.SetNavigationback();

        super.onPrepareOptionsMenu(menu);

    }
}
