/*
 * Shows devices with a name and an image, and narrows the list by a text query. The constructor
 * points both the shown list and the full list at the same list. ItemFilter builds a new list of
 * matches from the full list, and publishResults swaps it in as the shown list, so the full list
 * stays the source for every later query. Binding loads each image through Glide, and a tap passes
 * the shown item at that position to the IOnItemClick callback.
 */
package com.telbevel.isoddesign.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telbevel.isoddesign.GlideApp;
import com.telbevel.isoddesign.R;
import com.telbevel.isoddesign.interfaces.IOnItemClick;
import com.telbevel.isoddesign.models.DeviceModel;

import java.util.ArrayList;
import java.util.Locale;

public class DevicesRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    Context context;
    ArrayList<DeviceModel> arrayList;
    ArrayList<DeviceModel> allProductArrayList;
    IOnItemClick<DeviceModel> iOnItemClick;

    /**
     * One filter instance, which getFilter hands out each time.
     */
    private DevicesRVAdapter.ItemFilter mFilter = new DevicesRVAdapter.ItemFilter();

    public DevicesRVAdapter(Context context, ArrayList<DeviceModel> arrayList, IOnItemClick<DeviceModel> iOnItemClick) {
        this.context = context;
        this.allProductArrayList = arrayList;
        this.arrayList = arrayList;
        this.iOnItemClick = iOnItemClick;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.items_devices, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.deviceName.setText(arrayList.get(position).name);
        viewHolder.setImageView(arrayList.get(position).image);
        viewHolder.itemView.setOnClickListener(v -> iOnItemClick.OnItemClick(arrayList.get(position)));
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        TextView deviceName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            deviceName = itemView.findViewById(R.id.deviceNameText);
        }

        /**
         * Loads the image at path into the row's ImageView, scaled with fitCenter so it fits
         * inside the view.
         */
        void setImageView(String path){
            GlideApp.with(context).load(path).fitCenter().into(imageView);
        }
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence filterSequence) {
            //Filter is lower cased because names, brands and tags are lower cased before comparing.
            final String filterString = filterSequence.toString().toLowerCase();
            FilterResults results = new FilterResults();
            final ArrayList<DeviceModel> list = allProductArrayList;

            int count = list.size();
            final ArrayList<DeviceModel> nlist = new ArrayList<>(count);

            // An empty query copies the whole list, so clearing the search brings back every
            // device.
            if (filterString.length() == 0) {
                nlist.addAll(allProductArrayList);
            } else {
                for (DeviceModel item : allProductArrayList) {
                    // A device matches when the query is a substring of its name, brand or tag,
                    // ignoring case. For example, the query MINI becomes mini and keeps a device
                    // whose tag is mini-pro, even if its name and brand do not match.
                    if(item.name.toLowerCase(Locale.getDefault()).contains(filterString) ||
                            item.brandName.toLowerCase(Locale.getDefault()).contains(filterString) ||
                            item.tag.toLowerCase(Locale.getDefault()).contains(filterString))
                        nlist.add(item);
                }
            }
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast holds because performFiltering always stores an ArrayList of DeviceModel in
            // values. The new list replaces only the shown list and leaves allProductArrayList
            // unchanged.
            arrayList = (ArrayList<DeviceModel>) results.values;
            notifyDataSetChanged();
        }
    }
}
