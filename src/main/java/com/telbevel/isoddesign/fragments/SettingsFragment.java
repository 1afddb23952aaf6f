/*
 * Shows a settings screen as a vertical list and sets up the host activity's toolbar for it.
 * onCreate turns on the options menu so that onPrepareOptionsMenu is called, and there the host
 * activity, which must implement IToolbar, gets the settings title, a menu navigation icon and no
 * option icon. onViewCreated fills the list with one row titled with the language string and hands
 * it to the inner adapter, whose view holder shows each model's title.
 */
package com.telbevel.isoddesign.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telbevel.isoddesign.R;
import com.telbevel.isoddesign.interfaces.IToolbar;
import com.telbevel.isoddesign.models.NotificationModel;

import java.util.ArrayList;

public class SettingsFragment extends Fragment {

    /**
     * Assigned in onViewCreated, so it is null until the view exists.
     */
    private RecyclerView recyclerView;

    public SettingsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_notification, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

       recyclerView = view.findViewById(R.id.recyclerView_product);

        // LinearLayoutManager stacks the rows vertically by default.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        ArrayList<NotificationModel> list = new ArrayList<>();

        // The time argument is empty because the adapter only reads the title.
        list.add(new NotificationModel(getString(R.string.language),""));


        ProductRVAdapter adapter = new ProductRVAdapter(getActivity(), list);
        recyclerView.setAdapter(adapter);

        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment gets no onPrepareOptionsMenu calls, so this screen's
        // toolbar setup would never run.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The cast throws ClassCastException if the host activity does not implement IToolbar.
        IToolbar activity = (IToolbar) getActivity();
        activity.SetTitle(getString(R.string.settings));
        activity.SetNavigationIcon(IToolbar.ToolbarIcon.Menu);
        activity.SetOptionIcon(IToolbar.ToolbarIcon.None);

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Binds NotificationModel rows to the items_settings layout. It keeps a reference to the
     * caller's list, so rows added to that list later only appear after the adapter is notified.
     */
    class ProductRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;
        ArrayList<NotificationModel> arrayList;

        public ProductRVAdapter(Context context, ArrayList<NotificationModel> arrayList) {
            this.context = context;
            this.arrayList = arrayList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is ignored, so every row uses the same layout and holder type.
            return new ProductRVAdapter.ViewHolder((LayoutInflater.from(context).inflate(R.layout.items_settings, parent, false)));
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // This cast holds because onCreateViewHolder only creates this ViewHolder type.
            ViewHolder itemHolder = (ViewHolder) holder;

            itemHolder.title.setText(arrayList.get(position).title);

            itemHolder.itemView.setOnClickListener(view -> {



            });
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView title;

            public ViewHolder(View view) {
                super(view);

                // The title view is looked up once per holder, so binding does not repeat
                // findViewById for every row.
                title = view.findViewById(R.id.menuItemTitle);

            }
        }
    }



}
