/*
 * Loads the device list from MyAPI.devices, shows it in a two-column grid and filters it as the
 * user types, waiting 600 ms after the last edit. Each text change cancels the pending Timer and
 * afterTextChanged schedules a new one; when it fires, the search is posted to the main thread and
 * run through the adapter's filter, whose match count toggles between the list and
 * noDeviceTextView. The search also runs once when the data arrives, so text typed during loading
 * still applies. Choosing a device stores it in DataMessenger.selectedDevice and opens
 * DesignSelectionFragment, and onDestroyView cancels the timer.
 */
package com.telbevel.isoddesign.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.telbevel.isoddesign.R;
import com.telbevel.isoddesign.adapter.DevicesRVAdapter;
import com.telbevel.isoddesign.interfaces.IAlert;
import com.telbevel.isoddesign.interfaces.IOnItemClick;
import com.telbevel.isoddesign.interfaces.IProgressBar;
import com.telbevel.isoddesign.interfaces.IToolbar;
import com.telbevel.isoddesign.interfaces.I_MyAPI;
import com.telbevel.isoddesign.interfaces.NavigationHost;
import com.telbevel.isoddesign.models.DeviceModel;
import com.telbevel.isoddesign.network.DataMessenger;
import com.telbevel.isoddesign.network.MyAPI;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceListFragment extends Fragment implements IOnItemClick<DeviceModel> {
    private RecyclerView recyclerView;
    DevicesRVAdapter productRVAdapter;
    private Button searchClose;
    private EditText editTextSearch;
    /**
     * Holds the debounce timer for the latest edit; it is replaced on every afterTextChanged and
     * cancelled on the next edit or when the view is destroyed.
     */
    private Timer timer;
    private TextView noDeviceTextView;

    public DeviceListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_devices, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        editTextSearch = view.findViewById(R.id.search_input);
        searchClose = view.findViewById(R.id.searchCloseBtn);
        noDeviceTextView = view.findViewById(R.id.noDeviceTextView);

        recyclerView = view.findViewById(R.id.recyclerView_product);

        // This linear layout only holds until onResult swaps in a two-column grid.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        ((IProgressBar)getActivity()).progressBar(View.VISIBLE);

        // Clearing the text also triggers the watcher's delayed search, but calling SearchDevice
        // directly applies the empty filter at once.
        searchClose.setOnClickListener(v -> {
            editTextSearch.setText("");
            SearchDevice("");
        });

        // Hidden while the field is empty; SearchDevice shows it again once the text is not empty.
        searchClose.setVisibility(View.GONE);

        searchClose.setBackground(new IconicsDrawable(getContext())
                .icon(GoogleMaterial.Icon.gmd_highlight_off)
                .color(Color.GRAY)
                .paddingDp(16)
                .sizeDp(48));

        editTextSearch.addTextChangedListener(textWatcher);

        MyAPI.devices( new I_MyAPI() {
            @Override
            public void onError(String message) {
                // The error may arrive after the fragment detached.
                if (getActivity() == null) return;
                ((IAlert) getActivity()).alert(message);
                ((IProgressBar)getActivity()).progressBar(View.GONE);

            }

            @Override
            public <T> void onResult(T result) {
                productRVAdapter = new DevicesRVAdapter(getActivity(), (ArrayList<DeviceModel>) result,DeviceListFragment.this);

                /**
                 * Grid layout manager shows the data in 2 columns.
                 */
                RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);
                recyclerView.setLayoutManager(mLayoutManager);

                recyclerView.setAdapter(productRVAdapter);
                // Before this point productRVAdapter was null, so any search started while loading
                // returned early; this call applies the current text to the new data.
                SearchDevice(editTextSearch.getText().toString());

                try{((IProgressBar)getActivity()).progressBar(View.GONE );
                }catch (Exception e){}


            }

            @Override
            public void onLogoutError() {
                ((NavigationHost)getActivity()).navigateTo(new LoginFragment(),false);
            }
        });


        super.onViewCreated(view, savedInstanceState);

    }

    private void SearchDevice(String value) {

        // Searches made before the devices arrive are dropped here and replayed from onResult.
        if(productRVAdapter == null)
            return;

        // The filter works off the main thread and then calls the listener with the match count;
        // for example 0 matches hides the list and shows noDeviceTextView, while 3 matches does
        // the reverse.
        productRVAdapter.getFilter().filter(value, count -> {
            try {

                // Exceptions are swallowed so a result arriving after the views are gone does not
                // crash.
                recyclerView.setVisibility(count == 0 ? View.GONE:View.VISIBLE);
                noDeviceTextView.setVisibility(count == 0 ? View.VISIBLE:View.GONE);


            }catch (Exception e){}
            });

        // The close button updates at once, without waiting for the filter result.
        if (value.length() == 0) {
            searchClose.setVisibility(View.GONE);
        } else {
            searchClose.setVisibility(View.VISIBLE);
        }
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each keystroke cancels the pending search, so typing "abc" within 600 ms of each key
            // leads to a single search for "abc".
            if(timer != null){
                timer.cancel();
            }
        }

        @Override
        public void afterTextChanged(final Editable editable) {
            // A cancelled Timer cannot schedule again, so every edit creates a new one.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread; posting through a view moves the
                    // filter and the visibility changes to the main thread.
                    searchClose.post(() -> {
                        // The Editable is read when the task runs, so the search uses the text as
                        // it is at that moment.
                        String s = editable.toString();
                        SearchDevice(s);
                    });
                }
            }, 600);
        }
    };

    @Override
    public void onDestroyView() {
        // A search still pending would post to the views that go now.
        if (timer != null)
            timer.cancel();
        super.onDestroyView();
    }

    @Override
    public void OnItemClick(DeviceModel model) {

        // DesignSelectionFragment is created without arguments and uses this static field for both
        // its request and its title.
        DataMessenger.selectedDevice = model;
        ((NavigationHost) getActivity()).navigateTo(new DesignSelectionFragment(),true);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onPrepareOptionsMenu set the toolbar title, icons and back navigation for this
        // screen.
        setHasOptionsMenu(true);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        IToolbar toolbar = ((IToolbar) getActivity());

        toolbar.SetOptionIcon(IToolbar.ToolbarIcon.None);
        toolbar.SetTitle(getString(R.string.select_device));
        toolbar.SetNavigationback();

        super.onPrepareOptionsMenu(menu);

    }
}
