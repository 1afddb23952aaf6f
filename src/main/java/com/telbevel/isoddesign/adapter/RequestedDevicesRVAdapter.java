/*
 * Lists requested devices with their type, brand, status and last update, and passes a tapped item
 * to the IOnItemClick callback. Every bind rewrites each text and the status colour, so a reused
 * row shows nothing left over from its previous item.
 */
package com.telbevel.isoddesign.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telbevel.isoddesign.R;
import com.telbevel.isoddesign.interfaces.IOnItemClick;
import com.telbevel.isoddesign.models.RequestedDevicesListModel;
import com.telbevel.isoddesign.utils.Utils;

import java.util.ArrayList;

public class RequestedDevicesRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Public field; getItemCount and each bind read whatever list it currently points to.
     */
    public ArrayList<RequestedDevicesListModel> arrayList;
    IOnItemClick<RequestedDevicesListModel> iOnItemClick;

    public RequestedDevicesRVAdapter(Context context, ArrayList<RequestedDevicesListModel> arrayList, IOnItemClick<RequestedDevicesListModel> iOnItemClick) {
        this.context = context;
        this.arrayList = arrayList;
        this.iOnItemClick = iOnItemClick;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.items_requested_device, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.deviceName.setText(arrayList.get(position).deviceType);
        viewHolder.deviceBrand.setText(arrayList.get(position).brand);
        // updatedOn is passed through Utils.getDate and shown after the Updated On label.
        viewHolder.updatedOn.setText("Updated On: "+ Utils.getDate(arrayList.get(position).updatedOn));
        // statusCode picks the colour, and status holds the shown words. Code "4" turns the text
        // colorPrimaryDark, and any other code, for example "1", leaves it textColorPrimary.
        viewHolder.status.setTextColor(context.getResources().getColor(arrayList.get(position).statusCode.equals("4") ? R.color.colorPrimaryDark : R.color.textColorPrimary));
        viewHolder.status.setText(arrayList.get(position).status);
        // When the row is tapped, the listener reads the list again at the position bound here.
        viewHolder.itemView.setOnClickListener(v -> iOnItemClick.OnItemClick(arrayList.get(position)));
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        TextView deviceName, deviceBrand, status, updatedOn;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            deviceName = itemView.findViewById(R.id.deviceNameText);
            deviceBrand = itemView.findViewById(R.id.deviceBrandText);
            status = itemView.findViewById(R.id.statusText);
            updatedOn = itemView.findViewById(R.id.updateOnText);
        }
    }
}
