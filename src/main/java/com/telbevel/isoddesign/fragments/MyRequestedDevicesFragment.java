/*
 * Lists the user's requested devices in a RecyclerView filled by MyAPI.requestedDevicesList once
 * the view exists. A new adapter is built for each result, with this fragment as its item-click
 * listener. A click stores the item in a DataMessenger static field and opens
 * RequestDeviceFragment in detail mode. The flag passed to initForDetail is whether the item's
 * statusCode is "6". A logout error navigates to LoginFragment.
 */
package com.telbevel.isoddesign.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ashish.swipecontrollerdemo.SwipeController;
import com.telbevel.isoddesign.R;
import com.telbevel.isoddesign.adapter.RequestedDevicesRVAdapter;
import com.telbevel.isoddesign.interfaces.IAlert;
import com.telbevel.isoddesign.interfaces.IOnItemClick;
import com.telbevel.isoddesign.interfaces.IProgressBar;
import com.telbevel.isoddesign.interfaces.IToolbar;
import com.telbevel.isoddesign.interfaces.I_MyAPI;
import com.telbevel.isoddesign.interfaces.NavigationHost;
import com.telbevel.isoddesign.models.RequestedDevicesListModel;
import com.telbevel.isoddesign.network.DataMessenger;
import com.telbevel.isoddesign.network.MyAPI;

import java.util.ArrayList;

public class MyRequestedDevicesFragment extends Fragment implements IOnItemClick<RequestedDevicesListModel>{
    ImageButton chatButton;
    private RecyclerView recyclerView;
    SwipeController swipeController = null;

    /**
     * Replaced with a fresh adapter each time a result arrives.
     */
    RequestedDevicesRVAdapter productRVAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // Only inflates the layout. Wiring happens in onViewCreated, once the view hierarchy
       // exists.
       return inflater.inflate(R.layout.fragment_all_requested_device, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recyclerView_product);
        // The layout manager is set before any adapter, so rows can be laid out as soon as the
        // result arrives.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        ((IProgressBar)getActivity()).progressBar(View.VISIBLE);
        // The progress bar shown just before this call is hidden by onError and onResult, but not
        // by onLogoutError.
        MyAPI.requestedDevicesList(new I_MyAPI() {
            @Override
            public void onLogoutError() {
                ((NavigationHost)getActivity()).navigateTo(new LoginFragment(), false);
            }

            @Override
            public void onError(String errorMsg) {
                // The error may arrive after the fragment detached.
                if (getActivity() == null) return;
                ((IAlert)getActivity()).alert(errorMsg);
                ((IProgressBar)getActivity()).progressBar(View.GONE);
            }

            @Override
            public <T> void onResult(T model) {

                // Unchecked cast: the generic callback carries no type, so the list type is
                // assumed from this request.
                ArrayList<RequestedDevicesListModel> requestedDevicesListModels = (ArrayList<RequestedDevicesListModel>) model;

                // MyRequestedDevicesFragment.this is needed because a bare this inside the
                // anonymous callback would be the I_MyAPI instance.
                productRVAdapter = new RequestedDevicesRVAdapter(getActivity(), requestedDevicesListModels, MyRequestedDevicesFragment.this);
                recyclerView.setAdapter(productRVAdapter);
                // If the host is gone, the cast failure is swallowed; the adapter has already been
                // set at that point.
                try {
                    ((IProgressBar)getActivity()).progressBar(View.GONE);
                }catch (Exception e){

                }
            }
        });

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Called when a requested Device item is clicked
     */
    @Override
    public void OnItemClick(RequestedDevicesListModel item) {
        // The clicked item travels through a shared static field, and only the boolean flag goes
        // through initForDetail. statusCode "6" gives true, any other value gives false, and a
        // null statusCode throws NullPointerException.
        DataMessenger.selectedRequestedDevicesListModel = item;
        ((NavigationHost)getActivity()).navigateTo(RequestDeviceFragment.initForDetail(item.statusCode.equals("6")), true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        IToolbar iToolbar = (IToolbar) getActivity();
        iToolbar.SetOptionIcon(IToolbar.ToolbarIcon.None);
        iToolbar.SetTitle(getString(R.string.my_requested_devices));
        // Shows back navigation and no option icon, under the requested-devices title.
        iToolbar.SetNavigationback();

        super.onPrepareOptionsMenu(menu);
    }
}
