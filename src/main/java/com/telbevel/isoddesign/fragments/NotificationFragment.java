/*
 * Shows a notification list built locally, with no network call. It holds three identical entries,
 * each made from the same title resource and a time string formatted with the literal "2". The
 * inner ProductRVAdapter inflates items_notification rows and binds each NotificationModel's title
 * and time into them.
 */
package com.telbevel.isoddesign.fragments;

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

public class NotificationFragment extends Fragment {

    private RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       return inflater.inflate(R.layout.fragment_notification, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recyclerView_product);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        ArrayList<NotificationModel> productModelArrayList = new ArrayList<>();
        // String.format puts the literal "2" into the notification_time template. All three
        // entries get the same title and time.
        productModelArrayList.add(new NotificationModel(getString(R.string.new_notification), String.format(getString(R.string.notification_time),"2")));
        productModelArrayList.add(new NotificationModel(getString(R.string.new_notification), String.format(getString(R.string.notification_time),"2")));
        productModelArrayList.add(new NotificationModel(getString(R.string.new_notification), String.format(getString(R.string.notification_time),"2")));


        // The activity is passed as the context the adapter uses for inflating rows.
        ProductRVAdapter productRVAdapter = new ProductRVAdapter(getActivity(), productModelArrayList);
        recyclerView.setAdapter(productRVAdapter);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        IToolbar iToolbar = (IToolbar) getActivity();
        iToolbar.SetTitle(getString(R.string.notification));
        iToolbar.SetNavigationIcon(IToolbar.ToolbarIcon.Menu);
        iToolbar.SetOptionIcon(IToolbar.ToolbarIcon.None);

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Inner adapter with a single view type. It keeps a reference to the list it is given and
     * reads entries by position.
     */
    class ProductRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        Context context;
        ArrayList<NotificationModel> arrayList;

        public ProductRVAdapter(Context context, ArrayList<NotificationModel> arrayList) {
            this.context = context;
            this.arrayList = arrayList;
        }


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated against the parent for layout params but not attached, because RecyclerView
            // attaches rows itself.
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.items_notification, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever returns this ViewHolder type.
            ViewHolder viewHolder = (ViewHolder) holder;

            viewHolder.title.setText(arrayList.get(position).title);
            viewHolder.time.setText(arrayList.get(position).time);

            viewHolder.itemView.setOnClickListener(v -> {});
        }

        @Override
        public int getItemCount() {
            // Row count equals the list size, which is three here.
            return arrayList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * Caches the two TextViews, looked up once per row view, so binding does not repeat
             * findViewById.
             */
            TextView title, time;

            public ViewHolder(View view) {
                super(view);

                title = view.findViewById(R.id.titleText);
                time = view.findViewById(R.id.dateText);

            }
        }
    }
}
