/*
 * Fetches the designs the user has already requested through MyAPI.requestedDesignList and lists
 * them vertically, with progress shown until the request ends. Like the other list screens it
 * casts the host activity to IProgressBar, IAlert, NavigationHost and IToolbar. Tapping an entry
 * stores it in DataMessenger.selectedRequestedDesign and opens DesignRequestFragment built by
 * initForDetail(true) rather than the plain constructor.
 */
package com.telbevel.isoddesign.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telbevel.isoddesign.R;
import com.telbevel.isoddesign.adapter.RequestedDesignsRVAdapter;
import com.telbevel.isoddesign.interfaces.IAlert;
import com.telbevel.isoddesign.interfaces.IOnItemClick;
import com.telbevel.isoddesign.interfaces.IProgressBar;
import com.telbevel.isoddesign.interfaces.IToolbar;
import com.telbevel.isoddesign.interfaces.I_MyAPI;
import com.telbevel.isoddesign.interfaces.NavigationHost;
import com.telbevel.isoddesign.models.RequestedDesignsListModel;
import com.telbevel.isoddesign.network.DataMessenger;
import com.telbevel.isoddesign.network.MyAPI;

import java.util.ArrayList;

/**
 * Registered with RequestedDesignsRVAdapter as its click listener through
 * DesignsRequestedFragment.this in onResult.
 */
public class DesignsRequestedFragment extends Fragment implements IOnItemClick<RequestedDesignsListModel> {
    private RecyclerView recyclerView;
    RequestedDesignsRVAdapter productRVAdapter;


    public DesignsRequestedFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_requested_design, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        recyclerView = view.findViewById(R.id.recyclerView_product);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        ((IProgressBar)getActivity()).progressBar( View.VISIBLE);

            // The request takes no device, unlike MyAPI.designs, so this screen does not depend on
            // DataMessenger.selectedDevice.
            MyAPI.requestedDesignList( new I_MyAPI() {
                @Override
                public void onError(String message) {
                    ((IAlert)getActivity()).alert(message);
                    ((IProgressBar)getActivity()).progressBar(View.GONE);
                }

                @Override
                public <T> void onResult(T result) {
                    // The result is cast unchecked to ArrayList<RequestedDesignsListModel>; a
                    // different element type would only fail later, when the adapter reads an
                    // item.
                    productRVAdapter = new RequestedDesignsRVAdapter(getActivity(), (ArrayList<RequestedDesignsListModel>) result, DesignsRequestedFragment.this);
                    recyclerView.setAdapter(productRVAdapter);

                    // Exceptions from hiding the progress bar are ignored, for example when
                    // getActivity() has become null after the fragment detached.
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
    public void OnItemClick(RequestedDesignsListModel requestedDesignsListModel) {
        // The static field must be written before navigating, because the detail fragment receives
        // only the boolean flag from initForDetail.
        DataMessenger.selectedRequestedDesign = requestedDesignsListModel;
        ((NavigationHost) getActivity()).navigateTo(DesignRequestFragment.initForDetail(true),true);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu runs and can set this screen's toolbar.
        setHasOptionsMenu(true);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        IToolbar toolbar = ((IToolbar) getActivity());
        toolbar.SetOptionIcon(IToolbar.ToolbarIcon.None);
        // A fixed string resource is used as the title, so this screen does not depend on any
        // selection in DataMessenger.
        toolbar.SetTitle( getString( R.string.my_requested_designs ));
        toolbar.SetNavigationback();
        super.onPrepareOptionsMenu(menu);
    }
}
