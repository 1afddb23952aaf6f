/*
 * Lists requested designs with their model, design, status and last update, and passes a tapped
 * item to the IOnItemClick callback. Each bind sets every text and the status colour again, so a
 * reused row carries nothing over from its previous item.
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
import com.telbevel.isoddesign.models.RequestedDesignsListModel;
import com.telbevel.isoddesign.utils.Utils;

import java.util.ArrayList;

public class RequestedDesignsRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Public, so callers can reach the list directly; getItemCount reads its current size.
     */
    public ArrayList<RequestedDesignsListModel> arrayList;
    IOnItemClick<RequestedDesignsListModel> iOnItemClick;

    public RequestedDesignsRVAdapter(Context context, ArrayList<RequestedDesignsListModel> arrayList, IOnItemClick<RequestedDesignsListModel> iOnItemClick) {
        this.context = context;
        this.arrayList = arrayList;
        this.iOnItemClick = iOnItemClick;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.items_requested_design, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.deviceName.setText(arrayList.get(position).model);
        viewHolder.design.setText(arrayList.get(position).design);
        // The colour follows the status code, while the shown words come from statusText. Code "4"
        // gives colorPrimaryDark, and any other code, such as "2", gives textColorPrimary.
        viewHolder.status.setTextColor(context.getResources().getColor(arrayList.get(position).status.equals("4") ? R.color.colorPrimaryDark : R.color.textColorPrimary));
        // The stored updatedOn value goes through Utils.getDate before the Updated On label is put
        // in front of it.
        viewHolder.updatedOn.setText("Updated On: "+ Utils.getDate(arrayList.get(position).updatedOn));
        viewHolder.status.setText(arrayList.get(position).statusText);
        // The item is read from the list at the bound position when the row is tapped, not when it
        // is bound.
        viewHolder.itemView.setOnClickListener(v -> iOnItemClick.OnItemClick(arrayList.get(position)));
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        TextView deviceName, design, status, updatedOn;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            deviceName = itemView.findViewById(R.id.deviceNameText);
            design = itemView.findViewById(R.id.designText);
            status = itemView.findViewById(R.id.statusText);
            updatedOn = itemView.findViewById(R.id.updateOnText);
        }
    }
}
